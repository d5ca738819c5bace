package com.bradanor.webapi;

/**
 * create fills an empty cache; recycle receives items evicted, or returned after a flush.
 */
public interface Util$Factory<U> {
	U create();
	void recycle(U item);
}
