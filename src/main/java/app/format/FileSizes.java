/*
 * Turns a byte count into a short readable size, dividing by 1024 while the value stays above 900,
 * up to PB.
 */
package app.format;

public abstract class FileSizes {
    public static String format(long bytes) {
        return formatSize(bytes);
    }

    public static String formatSize(long bytes) {
        boolean negative = bytes < 0;
        // The sign is stripped so the thresholds compare the magnitude, and it is restored just
        // before formatting.
        float result = negative ? -bytes : bytes;
        String suffix = "B";
        long divider = 1;
        if (result > 900) {
            suffix = "KB";
            divider = 1024;
            result /= 1024;
        }
        if (result > 900) {
            suffix = "MB";
            divider *= 1024;
            result /= 1024;
        }
        if (result > 900) {
            suffix = "GB";
            divider *= 1024;
            result /= 1024;
        }
        if (result > 900) {
            suffix = "TB";
            divider *= 1024;
            result /= 1024;
        }
        if (result > 900) {
            suffix = "PB";
            divider *= 1024;
            result /= 1024;
        }

        // Plain bytes get no decimals and scaled values under 100 get two, e.g. 1536 bytes becomes
        // 1.5 KB, printed "1.50 KB", while 500 bytes prints "500 B".
        String format = "%.0f %s";
        if (divider != 1) {
            if (result < 100) {
                format = "%.2f %s";
            }
        }

        if (negative) {
            result = -result;
        }

        return String.format(format, result, suffix);
    }
}
