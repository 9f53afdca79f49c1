package app.conference2;

/**
 * Plain data holder with uid, name and int state.
 */
public class MemberRecord {
    public String uid;
    public String name;
    public int state;
}
