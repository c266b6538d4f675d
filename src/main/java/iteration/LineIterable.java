package iteration;

import java.util.Iterator;

/**
 * A source of text lines, handed out in order by iterator().
 */
public interface LineIterable {

    /**
     * TextLineReader's iterators share one reader, so its lines are consumed once.
     */
    Iterator<String> iterator();
}
