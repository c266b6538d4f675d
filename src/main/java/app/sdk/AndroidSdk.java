/*
 * Reads android.os.Build.VERSION.SDK_INT by reflection once at class load; sdkVersion is null off
 * Android, on any lookup failure, or when the value is not a positive Integer.
 */
package app.sdk;

public abstract class AndroidSdk {

    public static final Integer sdkVersion;

    static {
        Integer sdk;
        try {
            Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
            Object sdkInt = buildVersionClass.getField("SDK_INT").get(null);
            sdk = sdkInt instanceof Integer ? ((Integer) sdkInt) : null;
        } catch (Throwable exception) {
            sdk = null;
        }
        sdkVersion = (sdk == null || sdk <= 0) ? null : sdk;
    }
}
