/*
 * Plain holder for a member's type, group, URI, uid, name and state.
 */
package app.conference2;

public class MemberRecord {
    public int type;
    public String groupId;
    public String uri;
    public String uid;
    public String name;
    public int state;
}
