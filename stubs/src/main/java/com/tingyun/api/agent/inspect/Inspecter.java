/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent.inspect;

import java.util.concurrent.Callable;

/**
 * The host registers the original method of the current call with {@link #weave}, then calls the
 * wrapping method, whose {@link #callOriginal()} runs it. Exceptions of the original pass through
 * unchanged.
 */
public final class Inspecter {
    private static final ThreadLocal<Callable<?>> ORIGINAL = new ThreadLocal<Callable<?>>();

    private Inspecter() {
    }

    public static Object callOriginal() {
        Callable<?> original = ORIGINAL.get();
        if (original == null) {
            throw new IllegalStateException("no original registered for this call");
        }
        try {
            return original.call();
        } catch (Exception e) {
            throw Inspecter.<RuntimeException>sneaky(e);
        }
    }

    /** Runs wrapped, in which callOriginal() runs original; returns what wrapped returns. */
    public static <T> T weave(Callable<?> original, Callable<T> wrapped) throws Exception {
        Callable<?> outer = ORIGINAL.get();
        ORIGINAL.set(original);
        try {
            return wrapped.call();
        } finally {
            ORIGINAL.set(outer);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E sneaky(Exception e) throws E {
        throw (E) e;
    }
}
