package rxutil;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A consumer that carries a shared counter for its subclass to step.
 */
public abstract class AtomicCounterConsumer implements Consumer<Object> {
    public final AtomicInteger counter;

    public AtomicCounterConsumer(AtomicInteger counter) {
        this.counter = counter;
    }

    public Object getArg() {
        return counter;
    }
}
