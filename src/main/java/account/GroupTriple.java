package account;

/**
 * The untyped three-slot holder that tasks and flows hand between their steps (a value with its
 * emitter, an ad with its flag, a payload with its pending data).
 */
public class GroupTriple extends TripleHolder<Object, Object, Object> {

    public GroupTriple(Object first) {
        super(first);
    }

    public GroupTriple(Object first, Object second) {
        super(first, second);
    }

    public GroupTriple(Object first, Object second, Object third) {
        super(first, second, third);
    }
}
