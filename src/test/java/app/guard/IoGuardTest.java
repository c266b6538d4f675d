/*
 * Tests the IoGuard helpers, the null checks that NovelUtil relies on, and the reflective
 * addSuppressed lookup in SuppressedMethod. The last two tests share one Closeable, failingClose,
 * which always throws the same closeFailure instance, so they can check that exception by
 * identity. One test covers writeBytes. One checks how the null checks word their messages and
 * which stack frames they keep. One checks that closeWithSuppressed either attaches the close
 * failure to an earlier failure or throws it.
 */
package app.guard;

import app.sdk.AndroidSdk;
import app.suppress.SuppressedMethod;
import com.galvira.kt.NovelUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class IoGuardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final IOException closeFailure = new IOException("close");
    private final Closeable failingClose = () -> {
        throw closeFailure;
    };

    @Test
    public void writeBytesWritesTheArrayAndRejectsNullBeforeCreatingTheFile() throws Exception {
        File file = new File(folder.getRoot(), "data.bin");
        IoGuard.writeBytes(file, new byte[]{7, 8, 9});
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(file.toPath()));

        File missing = new File(folder.getRoot(), "none.bin");
        // A null array must fail before the file is opened, so no empty file is left behind.
        assertThrows(NullPointerException.class, () -> IoGuard.writeBytes(missing, null));
        assertFalse(missing.exists());
    }

    @Test
    public void nullChecksNameTheCallerAndHideTheirOwnFrames() {
        NullPointerException exception = assertThrows(NullPointerException.class, () -> new NovelUtil(null, "UTF-8"));
        // The message names the declaring class, uses <init> for a constructor, and ends with the
        // parameter name.
        assertEquals("Parameter specified as non-null is null: method com.galvira.kt.NovelUtil.<init>, parameter path",
                exception.getMessage());
        // The top frame is the caller, and no IoGuard frame appears anywhere, so the trace points
        // at the method that received the null.
        assertEquals(NovelUtil.class.getName(), exception.getStackTrace()[0].getClassName());
        for (StackTraceElement element : exception.getStackTrace()) {
            assertFalse(element.getClassName().equals(IoGuard.class.getName()));
        }

        // checkNotNull uses its own shorter message, built as the name followed by "must not be
        // null".
        assertEquals("x must not be null",
                assertThrows(NullPointerException.class, () -> IoGuard.checkNotNull(null, "x")).getMessage());
    }

    @Test
    public void closeFailureIsSuppressedUnderAnOriginalFailureAndThrownWithout() throws Exception {
        Exception original = new Exception("original");
        // When an original failure is given, the close failure is attached to it as suppressed and
        // is not thrown.
        IoGuard.closeWithSuppressed(failingClose, original);
        assertArrayEquals(new Throwable[]{closeFailure}, original.getSuppressed());

        // With no original failure, the close failure itself is thrown.
        assertSame(closeFailure, assertThrows(IOException.class, () -> IoGuard.closeWithSuppressed(failingClose, null)));
    }

    @Test
    public void offAndroidTheSuppressedMethodIsThrowableAddSuppressed() throws Exception {
        // A null sdkVersion means the test is not running on Android, and in that case the
        // resolved method must be Throwable.addSuppressed.
        assertNull(AndroidSdk.sdkVersion);
        assertEquals(Throwable.class.getMethod("addSuppressed", Throwable.class), SuppressedMethod.addSuppressedMethod);
        Exception original = new Exception("original");
        SuppressedMethod.addSuppressedMethod.invoke(original, closeFailure);
        assertArrayEquals(new Throwable[]{closeFailure}, original.getSuppressed());
    }
}
