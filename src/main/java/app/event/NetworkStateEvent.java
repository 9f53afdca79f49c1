/*
 * Carries whether the network is connected, fixed at construction.
 */
package app.event;

public class NetworkStateEvent {

    public boolean connected;

    public NetworkStateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
