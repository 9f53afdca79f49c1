/*
 * Carries one server id string, set at construction.
 */
package app.event;

public class ServerIdEvent {

    public String serverId;

    public ServerIdEvent(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }
}
