/*
 * Immutable pair of a notification type string and its payload string, dispatched by type in
 * PushNotifyHelper.handleNotification.
 */
package app.push2;

public class NotifyPayload {
    public final String type;
    public final String payload;

    public NotifyPayload(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public String getType() {
        return type;
    }
}
