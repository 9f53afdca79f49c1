/*
 * Plain holder tying a participant's identity and role to a conference id.
 */
package app.conference2;

public class ParticipantInfo {
    public int confId;
    public String json;
    public String toUri;
    public String content;
    public String uid;
    public String name;
    public String phone;
    public int role;
}
