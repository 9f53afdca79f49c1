/*
 * Holds one notice: a numeric type (1 unless set), texts, a Description, icon, action, caption and
 * an address, all public fields written through static setters. NoticeBuilder takes the type and
 * description up front and sets the rest through chained calls that return the builder. build
 * hands back that same object. getTypeLabel turns the type code into display text through
 * Description's helpers.
 */
package app.config3;

public class Notice {
    public int type = 1;
    public String title = "";
    public String subtitle = "";
    public Description description = null;
    public Icon2 icon = null;
    public Action action = null;
    public Caption caption = null;
    public String address = "";

    public Notice() {
    }

    public static class NoticeBuilder {
        public final Notice notice;

        public NoticeBuilder(int type, Description description) {
            this.notice = new Notice();
            setType(this.notice, type);
            setDescription(this.notice, description);
        }

        public NoticeBuilder withTitle(String title) {
            setTitle(this.notice, title);
            return this;
        }

        public NoticeBuilder withIcon(Icon2 icon) {
            setIcon(this.notice, icon);
            return this;
        }

        public NoticeBuilder withAction(Action action) {
            setAction(this.notice, action);
            return this;
        }

        public NoticeBuilder withCaption(Caption caption) {
            setCaption(this.notice, caption);
            return this;
        }

        /** The phone number or address that the notice is about. */
        public NoticeBuilder setAddress(String address) {
            // The class name is needed because, inside the builder, its own one-argument
            // setAddress hides the outer static method of the same name.
            Notice.setAddress(this.notice, address);
            return this;
        }

        public Notice build() {
            return notice;
        }
    }

    public static void setDescription(Notice instance, Description description) {
        instance.description = description;
    }

    public static void setTitle(Notice instance, String title) {
        instance.title = title;
    }

    public static void setIcon(Notice instance, Icon2 icon) {
        instance.icon = icon;
    }

    public static void setType(Notice instance, int type) {
        instance.type = type;
    }

    public static void setAction(Notice instance, Action action) {
        instance.action = action;
    }

    public static void setCaption(Notice instance, Caption caption) {
        instance.caption = caption;
    }

    public static void setAddress(Notice instance, String address) {
        instance.address = address;
    }

    public String getAddress() {
        return address;
    }

    public Caption getCaption() {
        return caption;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Type 2 gives the self title, types 5 and 6 give the unknown text, and every other type,
     * including the default 1, gives the empty text. For type 6 the first check fails and the
     * second condition is false, so the method reaches unknownText.
     */
    public String getTypeLabel() {
        if (isTypeTwo()) {
            return Description.selfTitle();
        }
        if (!isTypeFive() && !isTypeSix()) {
            return Description.emptyText();
        }
        return Description.unknownText();
    }

    public Icon2 getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public Action getAction() {
        return action;
    }

    public boolean isTypeTwo() {
        return getType() == 2;
    }

    public boolean isTypeSix() {
        return getType() == 6;
    }

    public boolean isTypeFive() {
        return getType() == 5;
    }
}
