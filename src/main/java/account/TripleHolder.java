/*
 * Mutable holder of three values of independent types, used to pass grouped arguments into tasks
 * and streams. Values are public fields and can also be reached through getters and chaining
 * setters.
 */
package account;

public class TripleHolder<F, S, T> {
    public F first;
    public S second;
    public T third;

    /**
     * Shorter constructors leave the missing values null.
     */
    public TripleHolder(F first) {
        this(first, null);
    }

    public TripleHolder(F first, S second) {
        this(first, second, null);
    }

    public TripleHolder(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** Replaces the third value and returns this holder. */
    public TripleHolder<F, S, T> withThird(T third) {
        this.third = third;
        return this;
    }

    public F getFirst() {
        return this.first;
    }

    public S getSecond() {
        return this.second;
    }

    public T getThird() {
        return this.third;
    }

    /**
     * Setters change this instance and return it for chaining; withThird does the same as
     * setThird.
     */
    public TripleHolder<F, S, T> setFirst(F first) {
        this.first = first;
        return this;
    }

    public TripleHolder<F, S, T> setSecond(S second) {
        this.second = second;
        return this;
    }

    public TripleHolder<F, S, T> setThird(T third) {
        this.third = third;
        return this;
    }
}
