package app.ui.item;

/**
 * Pairs an integer code with a display label. Both fields are public and mutable.
 */
public class TitledOption {
    public int code;
    public CharSequence label;

    public TitledOption(int code, CharSequence label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public CharSequence getLabel() {
        return label;
    }

    /** The code and label as the launch pages read them: the raw animation and its title. */
    public int getAnimation() {
        return code;
    }

    public CharSequence getTitle() {
        return label;
    }
}
