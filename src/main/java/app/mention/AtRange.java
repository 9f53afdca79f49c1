package app.mention;

/**
 * One mention in a message text: the range [start, end) and the user it names.
 */
public class AtRange {
    private final int start;
    private final int end;
    private final String uid;
    private final String name;

    public AtRange(int start, int end, String uid, String name) {
        this.start = start;
        this.end = end;
        this.uid = uid;
        this.name = name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
