/*
 * Holds one text value, empty by default, which the nested builder fills through the static setter
 * and then returns as the same mutable instance.
 */
package app.config3;

public class Caption {
    public String text = "";

    public Caption() {
    }

    public static class CaptionBuilder {
        public final Caption caption;

        public CaptionBuilder() {
            this.caption = new Caption();
        }

        public CaptionBuilder withText(String text) {
            setText(this.caption, text);
            return this;
        }

        /**
         * Returns the builder's single instance, so calling build twice hands back the same
         * object.
         */
        public Caption build() {
            return caption;
        }
    }

    public String getText() {
        return text;
    }

    public static void setText(Caption instance, String text) {
        instance.text = text;
    }
}
