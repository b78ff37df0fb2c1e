// Stand-in for Fabric API's Event: listeners in the order registered, and an invoker that hands a
// call to all of them (built by the event's own factory over the listener array).
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

public final class Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private volatile T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.handlers = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(handlers);
    }

    /** Calls every registered listener, as the event's factory combines them. */
    public T invoker() {
        return invoker;
    }

    /**
     * Unlike Fabric API, this stub has no event phases: no phased register and no phase ordering.
     */
    public synchronized void register(T listener) {
        Objects.requireNonNull(listener, "Tried to register a null listener");
        handlers = Arrays.copyOf(handlers, handlers.length + 1);
        handlers[handlers.length - 1] = listener;
        invoker = invokerFactory.apply(handlers);
    }
}
