package app.conference2;

/**
 * Plain data holder; fields are public and unchecked.
 */
public class ParticipantInfo {
    public String uid;
    public String name;
    public String phone;
    public int role;
}
