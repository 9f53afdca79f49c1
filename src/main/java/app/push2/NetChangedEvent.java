package app.push2;

/**
 * Posted by MtcDelegate when the network type changes: the new type and the one before it
 * (-1 unknown, -2 unavailable, 0 mobile, 1 to 255 mobile subtypes, 256 wifi).
 */
public class NetChangedEvent {
    public final int netType;
    public final int oldNetType;

    public NetChangedEvent(int netType, int oldNetType) {
        this.netType = netType;
        this.oldNetType = oldNetType;
    }

    public int getNetType() {
        return netType;
    }
}
