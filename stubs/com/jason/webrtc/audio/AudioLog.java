/*
 * Stand-in for the com.jason.webrtc audio library (unpublished; no registry serves it).  The library's log, handed to the listeners that the app adds.
 */
package com.jason.webrtc.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioLog {
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }

    public interface AudioLogListener {
        void onLog(LogLevel level, String message, Throwable t);
    }

    private static final List<AudioLogListener> listeners = new CopyOnWriteArrayList<>();

    private AudioLog() {
    }

    public static void addListener(AudioLogListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(AudioLogListener listener) {
        listeners.remove(listener);
    }

    static void log(LogLevel level, String message, Throwable t) {
        for (AudioLogListener listener : listeners) {
            listener.onLog(level, message, t);
        }
    }
}
