/*
 * Plain holder for one member change: action, identifiers, name and state.
 */
package app.conference2;

public class MemberEntry2 {
    public int action;
    public String uuid;
    public String json;
    public String uid;
    public String name;
    public int state;
}
