/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve.  Time text.
 */
package com.shuyu.gsyvideoplayer.utils;

import java.util.Locale;

public class CommonUtil {
    /** mm:ss, or h:mm:ss from one hour on; negative or unknown times show as 00:00. */
    public static String stringForTime(long timeMs) {
        if (timeMs <= 0 || timeMs >= 24L * 60 * 60 * 1000) {
            return "00:00";
        }
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String stringForTime(int timeMs) {
        return stringForTime((long) timeMs);
    }
}
