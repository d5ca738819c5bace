package com.bradanor.mobilemet;

import android.os.Binder;

/**
 * Has no methods; clients can bind but get nothing to call.
 */
public class MediaPlayerService$MediaPlayerBinder extends Binder {
}
