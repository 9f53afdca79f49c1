package com.zenrimex.cyvabex;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Remembers the last time a key was recorded and reports whether one minute has not yet passed. It
 * uses elapsedRealtime, which is unaffected by wall-clock changes.
 */
public abstract class ActionThrottle {

    // Time interval for throttling (in milliseconds)
    public static final long INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    // Structure to store timestamps for each key
    public static final Map timestamps = new HashMap();

    /**
     * Checks if the current time for a key is within the 1-minute interval.
     * @param key Identifier for the action
     * @return true if current time is within 1 minute, false otherwise
     */
    public static boolean isWithinInterval(String key) {
        // Get the stored timestamp for the key
        Long lastTimestamp = (Long) timestamps.get(key);

        // If the key doesn't exist, return false
        if (lastTimestamp == null) {
            // A key that was never recorded is outside the interval, so the first action always
            // passes.
            return false;
        }

        // Get the current time
        long currentTimestamp = SystemClock.elapsedRealtime();

        // Check if the difference between current time and stored timestamp is less than the interval
        return (currentTimestamp - lastTimestamp) < INTERVAL_MS;
    }

    /**
     * Stores the current timestamp for a key.
     * @param key Identifier for the action
     */
    public static void recordTime(String key) {
        // Get the current time and store it as a Long for the key
        long currentTimestamp = SystemClock.elapsedRealtime();
        // Each call overwrites the earlier time and restarts the window. For example, recorded at
        // 10,000 ms, a check at 69,999 returns true and a check at 70,000 returns false.
        timestamps.put(key, currentTimestamp);
    }
}
