/*
 * Bounded LIFO pool of reusable objects backed by a factory. get hands out the most recently
 * returned item, or a newly created one when the pool is empty. put pushes an item to the front
 * and passes any overflow, the oldest item, to factory.recycle. flush marks the pool closed and
 * drains every held item through recycle.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import java.util.LinkedList;

public class Util$Cache<U> {
    boolean closed = false;
    final LinkedList<U> items = new LinkedList<U>();
    final int capacity;
    final Util$Factory<U> factory;

    public Util$Cache(int capacity, Util$Factory<U> factory) {
        this.capacity = capacity;
        this.factory = factory;
    }

    private synchronized U takeFirst() {
        return items.isEmpty() ? null : items.removeFirst();
    }

    /**
     * Example with capacity 5: holding five, adding one more returns the last (oldest) item for
     * recycling. Holding four, it returns null and nothing is recycled.
     */
    private synchronized U addAndTrim(U v) {
        if (!closed) {
            items.addFirst(v);
            return items.size() > capacity ? items.removeLast() : null;
        }
        // Once flushed, returned items are handed straight back for recycling.
        return v;
    }

    /**
     * Creation runs outside the lock, so a slow create does not block other threads' get or put.
     */
    public U get() {
        final U item = takeFirst();
        return item == null ? factory.create() : item;
    }

    /**
     * Recycling also runs outside the lock, after addAndTrim has released it.
     */
    public void put(U v) {
        final U u = addAndTrim(v);
        if (null != u) {
            factory.recycle(u);
        }
    }

    public void flush() {
        closed = true;

        while (true) {
            final U u = takeFirst();
            if (null != u) {
                factory.recycle(u);
            } else {
                return;
            }
        }
    }
}
