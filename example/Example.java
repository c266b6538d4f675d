import com.galvira.kt.NovelUtil;
import com.galvira.kt.Unpack;

import java.util.List;

/**
 * Usage: Example TEXT CHARSET ZIP TARGET/
 * Splits TEXT into sections, prints each with its heading, looks one up by heading, then
 * extracts ZIP under TARGET (which should end with a separator).
 */
public final class Example {

    /**
     * Splits before printing, so index() and content(int) below see the loaded sections.
     */
    public static void main(String[] args) throws Exception {
        NovelUtil novel = new NovelUtil(args[0], args[1]);
        novel.load();
        List<String> index = novel.index();
        for (int i = 0; i < index.size(); i++) {
            System.out.println("[" + i + "] heading: \"" + index.get(i) + "\"");
            System.out.println(novel.content(i));
        }
        // Fails with IndexOutOfBoundsException if index() is empty.
        String heading = index.get(index.size() - 1);
        System.out.println("content(\"" + heading + "\"):");
        System.out.println(novel.content(heading));

        // TARGET is passed as given; UnpackTest also appends a separator.
        new Unpack(args[2], args[3]).start();
        System.out.println("extracted " + args[2] + " into " + args[3]);
    }
}
