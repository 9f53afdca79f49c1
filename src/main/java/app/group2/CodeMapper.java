/*
 * Translates integer codes through one shared instance: 2 becomes 259, 10 becomes 4097, and every
 * other value, negatives included, comes back unchanged.
 */
package app.group2;

public final class CodeMapper {
    public static final CodeMapper INSTANCE = new CodeMapper();

    public final int mapCode(int code) {
        if (code == 2) {
            return 259;
        } else if (code == 10) {
            return 4097;
        } else {
            return code;
        }
    }
}
