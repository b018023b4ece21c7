/*
 * Holds at most one owner id behind synchronized methods. claim succeeds when the slot is free or
 * the candidate is already the owner, and release succeeds only for the current owner.
 */
package com.talvalor.ouvinte;

import java.util.UUID;

/** Thread-safe holder for a single owner identity. */
public final class PresenceSlot {
    private UUID owner;

    public PresenceSlot() {}

    public PresenceSlot(UUID restored) {
        owner = restored;
    }

    public synchronized UUID owner() {
        return owner;
    }

    public synchronized boolean claim(UUID candidate) {
        // A null candidate throws an exception instead of being stored.
        if (candidate == null) throw new IllegalArgumentException("Missing identity");
        if (owner != null && !owner.equals(candidate)) return false;
        owner = candidate;
        return true;
    }

    public synchronized boolean release(UUID expected) {
        // A null or different expected id leaves the owner in place and returns false.
        if (owner == null || !owner.equals(expected)) return false;
        owner = null;
        return true;
    }
}
