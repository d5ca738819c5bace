package com.bradanor.mobilemet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

/**
 * Pauses playback when audio is about to move to the speaker, such as when headphones are
 * unplugged.
 */
final class MediaPlayerService$1 extends BroadcastReceiver {
    final MediaPlayerService service;

    MediaPlayerService$1(final MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.d("BaronWx:MediaPlayerService", intent.getAction());
        String action = intent.getAction();
        if (action != null && action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Goes through the static helper, so the pause runs as a start command with its
            // exception handling.
            MediaPlayerService.pause(context);
        }
    }
}
