/*
 * Requests a chunk future from a server chunk source for given coordinates and status, calling the
 * scheduler method by reflection. The call must come from the source's main thread, and the method
 * is located once and cached for later calls.
 */
package com.talvalor.ouvinte.flesh;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

public final class ChunkFuture442 {
    static Method request;

    public static CompletableFuture<?> request(Object source, int x, int z, Object status) {
        // Compares the current thread with the chunk source's main-thread field and rejects calls
        // from any other thread.
        if (Thread.currentThread() != Reflect.field(source, "f_8330_|mainThread"))
            throw new IllegalStateException("Chunk requests must originate on the server thread");
        try {
            // Takes the first declared method with either name and four parameters. If neither
            // exists, it throws on every call because request stays null.
            if (request == null) {
                for (Method method : source.getClass().getDeclaredMethods())
                    if ((method.getName().equals("m_8456_")
                        || method.getName().equals("getChunkFutureMainThread"))
                        && method.getParameterCount() == 4) {
                        method.setAccessible(true);
                        request = method;
                        break;
                    }
                if (request == null) throw new IllegalStateException("Missing 1.20.1 chunk scheduler");
            }
            // Passes the coordinates, the status and true as the fourth argument.
            return (CompletableFuture<?>) request.invoke(source, x, z, status, true);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Chunk scheduling failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
