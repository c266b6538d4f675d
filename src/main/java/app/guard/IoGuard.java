/*
 * Null checks that throw NullPointerException naming the value, and for parameters also the
 * calling method, with this class's own frames cut so the trace starts at the caller.
 * closeWithSuppressed closes a stream and, given an earlier failure, attaches any close failure to
 * it instead of letting it escape; writeBytes uses it on both its success and failure paths.
 */
package app.guard;

import app.sdk.AndroidSdk;
import app.suppress.SuppressedMethod;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public abstract class IoGuard {

    public static void checkNotNull(Object obj, String name) {
        if (obj == null) {
            NullPointerException exception = new NullPointerException(name.concat(" must not be null"));
            sanitizeStackTrace(exception);
            throw exception;
        }
    }

    public static void checkParameterNotNull(Object obj, String name) {
        if (obj == null) {
            StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
            int index = 0;
            String guardClassName = IoGuard.class.getName();
            // The current thread's trace begins with frames of the trace call itself, so the first
            // loop moves to the first IoGuard frame and the second past every IoGuard frame,
            // reaching the caller; e.g. a null line in NovelUtil.load yields "method
            // com.galvira.kt.NovelUtil.load, parameter it".
            while (!stacktrace[index].getClassName().equals(guardClassName)) {
                index++;
            }
            while (stacktrace[index].getClassName().equals(guardClassName)) {
                index++;
            }

            StackTraceElement stackTraceElement = stacktrace[index];
            String methodName = stackTraceElement.getClassName()
                    .concat(".")
                    .concat(stackTraceElement.getMethodName());
            String message = "Parameter specified as non-null is null: method " + methodName + ", parameter " + name;
            NullPointerException exception = new NullPointerException(message);
            sanitizeStackTrace(exception);
            throw exception;
        }
    }

    public static final void closeWithSuppressed(Closeable closeable, Throwable suppressed) throws IOException, IllegalAccessException, InvocationTargetException {
        // With no earlier failure a close exception propagates; otherwise it is only recorded on
        // the earlier failure, which the caller rethrows.
        if (suppressed == null) {
            closeable.close();
        } else {
            try {
                closeable.close();
            } catch (Throwable closeException) {
                // Throwable.addSuppressed rejects adding a throwable to itself, so that case is
                // skipped.
                if (suppressed != closeException) {
                    // A null version means not Android or unknown, so the direct call is used;
                    // below 19 the reflected method is used, and the close failure is dropped if
                    // it was not found.
                    if (AndroidSdk.sdkVersion != null && AndroidSdk.sdkVersion < 19) {
                        if (SuppressedMethod.addSuppressedMethod != null) {
                            SuppressedMethod.addSuppressedMethod.invoke(suppressed, closeException);
                        }
                    } else {
                        suppressed.addSuppressed(closeException);
                    }
                }
            }
        }
    }

    public static void sanitizeStackTrace(NullPointerException exception) {
        String fileClassName = IoGuard.class.getName();
        int classIndex = -1;
        StackTraceElement[] stackTrace = exception.getStackTrace();
        int length = stackTrace.length;
        /*-Находим нужную позицию*/
        for (int i = 0; i < length; i++) {
            StackTraceElement element = stackTrace[i];
            if (fileClassName.equals(element.getClassName())) {
                classIndex = i;
            }
        }
        // Keeps only frames after the last IoGuard frame, e.g. [IoGuard.checkNotNull,
        // NovelUtil.load, ...] becomes [NovelUtil.load, ...]; with no IoGuard frame classIndex
        // stays -1 and the whole trace is kept.
        exception.setStackTrace(Arrays.copyOfRange(stackTrace, classIndex + 1, length));
    }

    public static void writeBytes(File file, byte[] array) throws IOException, IllegalAccessException, InvocationTargetException {
        checkParameterNotNull(array, "array");
        // FileOutputStream truncates an existing file; a failed write closes the stream with that
        // failure attached and rethrows it.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(array);
        } catch (Throwable exception) {
            closeWithSuppressed(outputStream, exception);
            throw exception;
        }
        closeWithSuppressed(outputStream, null);
    }
}
