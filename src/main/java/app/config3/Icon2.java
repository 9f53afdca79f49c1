/*
 * Holds display data for an icon: two bitmaps, a label, a count and an enabled flag. The nested
 * builder sets only the label and the secondary image, through static setters, and returns the
 * same mutable instance.
 */
package app.config3;

import android.graphics.Bitmap;

public class Icon2 {
    /**
     * Nothing in this class assigns primaryImage, count or enabled, so they keep null, 0 and false
     * unless other code writes the public fields directly.
     */
    public Bitmap primaryImage = null;
    public Bitmap secondaryImage = null;

    public String label = "";

    public int count = 0;

    public boolean enabled = false;

    public Icon2() {
    }

    public static class IconBuilder {
        public final Icon2 icon;

        public IconBuilder() {
            this.icon = new Icon2();
        }

        public IconBuilder withLabel(String label) {
            setLabel(this.icon, label);
            return this;
        }

        public IconBuilder withSecondaryImage(Bitmap secondaryImage) {
            setSecondaryImage(this.icon, secondaryImage);
            return this;
        }

        /**
         * Returns the builder's single instance; later builder calls would change an icon already
         * returned.
         */
        public Icon2 build() {
            return icon;
        }
    }

    public static void setLabel(Icon2 instance, String label) {
        instance.label = label;
    }

    public static void setSecondaryImage(Icon2 instance, Bitmap secondaryImage) {
        instance.secondaryImage = secondaryImage;
    }

    public Bitmap getPrimaryImage() {
        return primaryImage;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public Bitmap getSecondaryImage() {
        return secondaryImage;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
