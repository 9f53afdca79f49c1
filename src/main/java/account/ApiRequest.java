package account;

/**
 * A ContextArgTask whose two arguments are typed, as UeRequests' requests read them.
 */
public abstract class ApiRequest<A, B> extends ContextArgTask {

    public ApiRequest(A first) {
        super(first);
    }

    public ApiRequest(A first, B second) {
        super(first, second);
    }

    @SuppressWarnings("unchecked")
    @Override
    public A getFirst() {
        return (A) first;
    }

    @SuppressWarnings("unchecked")
    @Override
    public B getSecond() {
        return (B) second;
    }
}
