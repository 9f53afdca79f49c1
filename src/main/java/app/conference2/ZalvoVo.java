/*
 * ZalvoVo is a plain mutable record of numeric, boolean and string fields. It has public fields
 * and no behavior of its own.
 */
package app.conference2;

public class ZalvoVo {
    public int op;
    public int confId;
    public boolean enable;
    public String uri;
    public int pictureSize;
    public int fps;
    public String streamUri;
    public String json;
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
