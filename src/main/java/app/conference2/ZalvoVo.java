package app.conference2;

/**
 * Plain data holder; no field is validated or given a default.
 */
public class ZalvoVo {
    public String uuid;
    public String subject;
    public int maxMembers;
    public boolean locked;
    public String chairman;
    public int duration;
    public String creator;
    public int status;
    public int type;
}
