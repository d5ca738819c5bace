/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric: starts each kit once, the first time
 * with() is called.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits)
                kit.onStart(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context);
        }
        return singleton;
    }
}
