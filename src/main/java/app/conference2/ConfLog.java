/*
 * Formats a tagged message with Locale.US and sends it as a LogRequest through the ConfService
 * singleton, at level 1 for errors and level 0 for info.
 */
package app.conference2;

import java.util.Locale;

public abstract class ConfLog {

  public static void logError(String tag, String message, Object... args) {
    LogRequest request = new LogRequest();
    request.level = 1;
    // The message is itself a format string filled from args, so a literal percent sign must be
    // written as %%.
    request.message = String.format(Locale.US, "JCLogError:%s %s", tag, String.format(Locale.US, message, args));
    ConfService.getInstance().log(request);
  }

  public static void logInfo(String tag, String message, Object... args) {
    LogRequest request = new LogRequest();
    request.level = 0;
    request.message = String.format(Locale.US, "JCLogInfo:%s %s", tag, String.format(Locale.US, message, args));
    ConfService.getInstance().log(request);
  }
}
