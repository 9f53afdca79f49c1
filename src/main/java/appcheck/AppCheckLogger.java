package appcheck;

/**
 * Logger for App Check. Messages below the minimum level are still written when
 * {@link android.util.Log#isLoggable} allows them for the tag.
 */
public class AppCheckLogger {
  public static final AppCheckLogger INSTANCE = new AppCheckLogger("FirebaseAppCheck");

  public final String tag;

  public int minLevel;

  public static AppCheckLogger getInstance() {
    return INSTANCE;
  }

  public AppCheckLogger(String tag) {
    this.tag = tag;
    // Default threshold: errors pass, and debug passes only if the platform enables it for the
    // tag.
    minLevel = android.util.Log.INFO;
  }

  /**
   * Either check is enough, so raising minLevel never hides a level the platform enables for this
   * tag.
   */
  public final boolean isLoggable(int level) {
    return minLevel <= level || android.util.Log.isLoggable(tag, level);
  }

  public void debug(String message) {
    debug(message, null);
  }

  public void debug(String message, Throwable tr) {
    if (isLoggable(android.util.Log.DEBUG)) {
      android.util.Log.d(tag, message, tr);
    }
  }

  public void error(String message) {
    error(message, null);
  }

  public void error(String message, Throwable tr) {
    if (isLoggable(android.util.Log.ERROR)) {
      android.util.Log.e(tag, message, tr);
    }
  }
}
