package lines;

import app.guard.IoGuard;
import iteration.LineIterable;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The lines of a BufferedReader, read one at a time with readLine until the end. The reader is
 * not closed here; its owner closes it.
 */
public final class TextLineReader implements LineIterable {
    private final BufferedReader reader;

    public TextLineReader(BufferedReader reader) {
        IoGuard.checkParameterNotNull(reader, "reader");
        this.reader = reader;
    }

    @Override
    public final Iterator<String> iterator() {
        return new Iterator<String>() {
            // One line read ahead by hasNext, held until next() hands it out.
            private String nextLine;
            // Set at end of stream so readLine is never called again after it returned null.
            private boolean ended;

            @Override
            public boolean hasNext() {
                // Repeated hasNext() calls read nothing more while a line is still held.
                if (nextLine == null && !ended) {
                    try {
                        nextLine = reader.readLine();
                    } catch (IOException exception) {
                        // A read failure reaches the caller as the IOException it is.
                        throw sneakyThrow(exception);
                    }
                    ended = nextLine == null;
                }
                return nextLine != null;
            }

            @Override
            public String next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                String line = nextLine;
                // Cleared so the following hasNext() reads the next line.
                nextLine = null;
                return line;
            }
        };
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast never fails at runtime. Callers write "throw
        // sneakyThrow(...)" only to satisfy the compiler, since this never returns.
        throw (T) thrown;
    }
}
