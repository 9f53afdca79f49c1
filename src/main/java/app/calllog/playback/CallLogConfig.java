/*
 * Holds one static id from SessionManager, generated at class initialization.
 */
package app.calllog.playback;

import app.group.SessionManager;

public abstract class CallLogConfig {

    public static int value = SessionManager.generateId();
}
