package com.bradanor.webapi;

import java.util.LinkedList;

/*
 * This class is thread safe.
 */
public class Util$Cache<U>
{
    boolean flushed = false;
    final int capacity;
    /**
     * Returned items go to the front and trimming removes from the back, so the most recently used
     * items are reused first.
     */
    final LinkedList<U> pool = new LinkedList<U>();
    final Util$Factory<U> factory;
    
    public Util$Cache(int capacity, Util$Factory<U> factory)
    {
        this.capacity = capacity;
        this.factory = factory;
    }

    private synchronized U takeFirst()
    {            
        return pool.isEmpty() ? null : pool.removeFirst();
    }

    // Returns the item that has to be recycled, if any
    private synchronized U addAndTrim(U item)
    {
        // After flush, items are handed back for recycling instead of being pooled.
        if (!flushed)
        {
            pool.addFirst(item);
            if (pool.size() > capacity)
                return pool.removeLast();
            return null;
        }
        return item;
    }

    /**
     * An empty pool yields factory.create(); capacity limits only idle items, not items in use.
     */
    public U get()
    {
    	U item = takeFirst();
        return item == null ? factory.create() : item;
    }

    /**
     * recycle runs outside the lock.
     */
    public void put(U item)
    {        
        item = addAndTrim(item);
        if (item != null)
            factory.recycle(item);
    }

    /**
     * Flushing is permanent: later puts recycle at once, while get still creates new items.
     */
    public void flush()
    {
        flushed = true;
        U item;
        while ((item = takeFirst()) != null)
            factory.recycle(item);
    }    
}
