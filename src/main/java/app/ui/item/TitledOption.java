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
}
