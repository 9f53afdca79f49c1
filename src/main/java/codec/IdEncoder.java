package codec;

/**
 * Turns a non-negative number into a short id of letters and digits. The alphabet is shuffled by
 * the salt, so the same number gives different ids under different salts (e.g. a file name made
 * from a user id that does not show the id itself).
 */
public final class IdEncoder {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    private final String alphabet;

    public IdEncoder(String salt) {
        this.alphabet = shuffle(ALPHABET, salt == null ? "" : salt);
    }

    public String encode(long number) {
        if (number < 0) {
            throw new IllegalArgumentException("number must not be negative: " + number);
        }
        int base = alphabet.length();
        StringBuilder id = new StringBuilder();
        do {
            id.append(alphabet.charAt((int) (number % base)));
            number /= base;
        } while (number > 0);
        return id.reverse().toString();
    }

    // The same salt always gives the same order.
    private static String shuffle(String alphabet, String salt) {
        if (salt.isEmpty()) {
            return alphabet;
        }
        char[] chars = alphabet.toCharArray();
        for (int i = chars.length - 1, v = 0, p = 0; i > 0; i--, v++) {
            v %= salt.length();
            int c = salt.charAt(v);
            p += c;
            int j = (c + v + p) % i;
            char t = chars[j];
            chars[j] = chars[i];
            chars[i] = t;
        }
        return new String(chars);
    }
}
