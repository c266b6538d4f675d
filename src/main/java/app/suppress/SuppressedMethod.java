/*
 * Finds, once at class load, the public addSuppressed method of Throwable taking a single
 * Throwable, so IoGuard.closeWithSuppressed can call it by reflection on Android below API 19;
 * addSuppressedMethod stays null when no such method exists.
 */
package app.suppress;

import app.guard.IoGuard;

import java.lang.reflect.Method;

public abstract class SuppressedMethod {
    /*-addSuppressed через рефлексию, используется при SDK ниже 19*/
    public static final Method addSuppressedMethod;

    static {
        Method addSuppressed = null;
        Method[] methods = Throwable.class.getMethods();
        if (methods == null) {
            NullPointerException exception = new NullPointerException();
            IoGuard.sanitizeStackTrace(exception);
            throw exception;
        }

        for (Method method : methods) {
            String name = method.getName();
            if (name != null && name.equals("addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                IoGuard.checkNotNull(parameterTypes, "getParameterTypes(...)");
                Class<?> parameterClass = null;
                if (parameterTypes.length == 1) {
                    parameterClass = parameterTypes[0];
                }

                // Both the name and exactly one Throwable parameter are required, and the first
                // such method ends the search.
                if (parameterClass != null && parameterClass.equals(Throwable.class)) {
                    addSuppressed = method;
                    break;
                }
            }
        }
        // Set once after the loop, since a static final field can be assigned only once in the
        // initializer.
        addSuppressedMethod = addSuppressed;

        for (Method method : methods) {
            String name = method.getName();
            if (name != null && name.equals("getSuppressed")) {
                break;
            }
        }
    }
}
