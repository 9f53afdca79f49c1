package app.version;

public abstract class LibraryVersion {
    public static String getVersion() {
        // Returns null instead of failing when kotlin.KotlinVersion is absent at runtime.
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
