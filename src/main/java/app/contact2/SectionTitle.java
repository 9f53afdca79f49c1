/*
 * Wraps one section title string.
 */
package app.contact2;

public class SectionTitle {

    public String title;

    public SectionTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
