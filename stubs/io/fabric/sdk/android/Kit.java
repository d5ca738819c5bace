/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit: a part that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The library's Kit is generic and does its setup in doInBackground on a background thread; this
 * stub has only a single onStart hook.
 */
public abstract class Kit {
    /** Called once by Fabric.with. */
    protected abstract void onStart(Context context);
}
