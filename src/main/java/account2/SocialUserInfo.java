/*
 * Mutable holder for one social identity passed through the bind chain. The type is fixed by the
 * constructor, and the setters return the same object so calls can be chained. getAccount and
 * getId both read id, and getLoginType and getMtcUserType both read the type.
 */
package account2;

public class SocialUserInfo {
    public String id;
    public String name;
    public String url;
    public String email;
    public String mtcUserType;

    /**
     * Only the type is set here; id, name, url and email stay null until their setters run.
     */
    public SocialUserInfo(String type) {
        mtcUserType = type;
    }

    /** The account type and id as a login takes them (login name and key). */
    public String getLoginType() {
        return mtcUserType;
    }

    public String getAccount() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getMtcUserType() {
        return mtcUserType;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public SocialUserInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public SocialUserInfo setId(String id) {
        this.id = id;
        return this;
    }

    public SocialUserInfo setName(String name) {
        this.name = name;
        return this;
    }

    public SocialUserInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        return "SocialUserInfo{" + "mtcUserType='" + mtcUserType + '\'' + ", id='" + id
                + '\'' + ", name='" + name + '\'' + ", url='" + url + '\'' + ", email='"
                + email + '\'' + '}';
    }
}
