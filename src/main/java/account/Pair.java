package account;

/**
 * Two values carried together down a stream; the one-argument form leaves second null.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first) {
        this(first, null);
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /** The same values in the accessor form some callers use. */
    public F first() {
        return first;
    }

    public S second() {
        return second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
