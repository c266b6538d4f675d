package iteration;

import app.guard.IoGuard;

import java.util.Iterator;

/**
 * Hands out the lines of the LineIterable it wraps.
 */
public final class LineIterableAdapter implements LineIterable {
    private final LineIterable lines;

    public LineIterableAdapter(LineIterable lines) {
        // A null source fails here, at construction, rather than at the first iterator() call.
        IoGuard.checkParameterNotNull(lines, "lines");
        this.lines = lines;
    }

    @Override
    public final Iterator<String> iterator() {
        return lines.iterator();
    }
}
