package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch2's callback (com.tonyodev.fetch2core), which no registry serves.
 */
public interface Func<R> {

    void call(R result);
}
