/*
 * Sends every log line to two places: the crashlog Logger and the XLog file printer. initLogger
 * must run before printLog can write through XLog; until then, printLog falls back to Log.e. XLog
 * writes one file per day into the Mtc log directory and deletes aged files. Each line is
 * Base64-encoded so that it stays on one line. In test mode, lines also go to logcat.
 */
package app.util2;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.CleanStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import crashlog.Logger;

import app.system.LogArchiver;
import app.system.MtcDelegate;

public abstract class LogUtil {
    /**
     * Set once XLog.init has run, and read by printLog to choose between XLog and logcat.
     */
    public static boolean initialized;

    public static String formatPadded(String input, int length) {
        return padRight(input, length);
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
        printLog(Log.DEBUG, tag, message);
    }

    public static void error(String tag, String message) {
        Logger.error(tag, message);
        printLog(Log.ERROR, tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        errorWithThrowable(tag, message, throwable);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        Logger.errorWithThrowable(tag, message, throwable);
        // The throwable is appended through its toString, so the XLog copy has no stack trace.
        printLog(Log.ERROR, tag, message + ":" + throwable);
    }

    /**
     * Quiet events go only to LogArchiver, never to XLog or the crash log.
     */
    public static void logQuiet(String id, String message) {
        LogArchiver.uploadArchive(id, message, false);
    }

    /**
     * Shorter input is padded with spaces, so "main(2)" at length 20 gains 13 spaces. Input
     * already at or over the length is returned unchanged, not truncated.
     */
    public static String padRight(String input, int length) {
        if (input.length() >= length) return input;
        StringBuilder builder = new StringBuilder(input);
        while (builder.length() < length) {
            builder.append(" ");
        }
        return builder.toString();
    }

    public static void initLogger(Context app) {
        // Integer.MIN_VALUE as the level lets every priority through to the printers.
        LogConfiguration config = new LogConfiguration.Builder()
            .logLevel(Integer.MIN_VALUE)
            .tag("CyvaBex")
            .build();
        Printer fileInterceptor = new FilePrinter.Builder(MtcDelegate.getLogDir(app))
            .fileNameGenerator(new LogFileNameFormat())
            .backupStrategy(new NeverBackupStrategy())
            .cleanStrategy(new OldLogFileFilter())
            .flattener(new LogFormatter())
            .build();
        // Test mode adds logcat output beside the file printer.
        Printer[] interceptors = AdvancedSettingsActivity.isTestMode()
            ? new Printer[]{new AndroidPrinter(), fileInterceptor}
            : new Printer[]{fileInterceptor};
        XLog.init(config, interceptors);
        // The flag is set only after init, so the debug line below is the first to go through
        // XLog.
        initialized = true;
        debug("JTLog", "init ok");
    }

    public static void logMessage(String event) {
        Logger.reportException(event);
    }

    public static void logException(Throwable throwable) {
        Logger.reportThrowable(throwable);
    }

    public static void printLog(int priority, String tag, String message) {
        if (initialized) {
            Thread currentThread = Thread.currentThread();
            // The thread column is the name and id padded to 20 characters, and the tag is padded
            // to 20 as well, so that messages line up.
            String threadName = formatPadded(String.format(Locale.US, "%s(%d)", currentThread.getName(), currentThread.getId()), 20);
            String paddedTag = padRight(tag, 20);
            XLog.log(priority, threadName + " " + paddedTag + " " + message);
        } else {
            // Before initLogger, every priority is written at error level to logcat.
            Log.e(tag, "printLog when XLog not initialed, " + message);
        }
    }

    public static void info(String tag, String message) {
        // Info and warn go to Logger.debug, but printLog still gets their own priority.
        Logger.debug(tag, message);
        printLog(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        Logger.debug(tag, message);
        printLog(Log.WARN, tag, message);
    }

    // The same levels under the short names and the other names that callers use.
    public static void d(String tag, String message) { debug(tag, message); }
    public static void i(String tag, String message) { info(tag, message); }
    public static void w(String tag, String message) { warn(tag, message); }
    public static void e(String tag, String message) { error(tag, message); }
    /**
     * At debug level the stack trace is appended to the message after a newline, whereas e with a
     * throwable goes through errorWithThrowable.
     */
    public static void d(String tag, String message, Throwable throwable) { debug(tag, message + "\n" + Log.getStackTraceString(throwable)); }
    public static void e(String tag, String message, Throwable throwable) { errorWithThrowable(tag, message, throwable); }
    public static void debugInfo(String tag, String message) { debug(tag, message); }
    public static void log(String tag, String message) { debug(tag, message); }
    public static void log(String tag, String message, Throwable throwable) { errorWithThrowable(tag, message, throwable); }
    public static void eWithThrowable(String tag, String message, Throwable throwable) { errorWithThrowable(tag, message, throwable); }
    public static void exception(String tag, String message, Throwable throwable) { errorWithThrowable(tag, message, throwable); }
    public static void logFailure(String tag, String message, Throwable throwable) { errorWithThrowable(tag, message, throwable); }

    /**
     * Logs an event under its name and reports its message to the crash log.
     */
    public static void logEvent(String message, String event) {
        // The event name becomes the tag, and only the message text is reported.
        error(event, message);
        logMessage(message);
    }

    public static void report(String message, String event) { logEvent(message, event); }
    public static void reportIssue(String message, String event) { logEvent(message, event); }

    public static class LogFileNameFormat implements FileNameGenerator {
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);

        @Override
        public String generateFileName(int logLevel, long timeMillis) {
            // One file per day, named CyvaBex, then yyyy_MM_dd, then .log.
            return "CyvaBex" + dateFormat.format(new Date(timeMillis)) + ".log";
        }

        @Override
        public boolean isFileNameChangeable() {
            // Returning true makes FilePrinter regenerate the name for each write, so logging
            // moves to a new file when the date changes.
            return true;
        }
    }

    public static class OldLogFileFilter implements CleanStrategy {
        // Removes log files older than seven days.
        @Override
        public boolean shouldClean(File file) {
            // Files without the CyvaBex prefix are never deleted.
            if (!file.getName().startsWith("CyvaBex")) return false;
            long age = System.currentTimeMillis() - file.lastModified();
            // 604800000 ms is 7 × 24 × 3600 × 1000.
            return age > 604800000L;
        }
    }

    public static class LogFormatter implements Flattener2 {
        public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ", Locale.US);

        @Override
        public CharSequence flatten(long timeMillis, int level, String tag, String message) {
            String time = dateFormat.format(new Date(timeMillis));
            // Level names are padded to 10 characters so that the message column lines up.
            String levelName = formatPadded(LogLevel.getLevelName(level), 10);
            String content = time + " " + levelName + " " + message;
            // NO_WRAP keeps each encoded entry on a single line, with no inserted line breaks.
            // getBytes uses the platform default charset.
            byte[] encoded = Base64.encode(content.getBytes(), Base64.NO_WRAP);
            return new String(encoded);
        }
    }
}
