/*
 * Streams audio from a URL with MediaPlayer inside a started service, driven by intents that the
 * static play, pause, stop and volume helpers send. onStartCommand turns each intent into a call
 * on the matching instance method. playbackState mirrors MediaPlayer's state machine so that
 * player calls are made only in states that accept them. audioFocusState decides whether a
 * prepared stream starts and at what volume. initMediaPlayer requests focus and creates the Wi-Fi
 * lock and the player, and destroyMediaPlayer tears them all down and leaves the foreground. A
 * headphone-unplug receiver, registered for the service's lifetime, pauses playback through the
 * same intent path.
 */
package com.bradanor.mobilemet;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    private final static String TAG = "BaronWx:MediaPlayerService";
    private final static String ACTION_PLAY = "com.bradanor.mobilemet.MediaPlayerService.Play";
    private final static String ACTION_PAUSE = "com.bradanor.mobilemet.MediaPlayerService.Pause";
    private final static String ACTION_STOP = "com.bradanor.mobilemet.MediaPlayerService.Stop";
    private final static String ACTION_VOLUME = "com.bradanor.mobilemet.MediaPlayerService.Volume";

    /**
     * Returned by onBind; the binder class declares no methods of its own.
     */
    private final IBinder binder = new MediaPlayerBinder();
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager = null;
    private WifiManager.WifiLock wifiLock = null;
    /**
     * Volume the caller asked for. It is kept apart from the ducked level so that adjustVolume can
     * restore it once full focus returns.
     */
    private float volumeLevel = 1.0f;
    private String currentUrl = null;
    private String notifyTitle = null;
    private String notifySubtitle = null;
    /**
     * Starts as a loss so that nothing plays until initMediaPlayer has been granted focus.
     */
    private int audioFocusState = AudioManager.AUDIOFOCUS_LOSS;
    private int playbackState = PlaybackState.IDLE;
    private final BroadcastReceiver noisyReceiver = new NoisyAudioReceiver(this);

    @Override
    public void onAudioFocusChange(final int focusChange) {
        Log.d(TAG, "onAudioFocusChange");
        try {
            // Recorded before acting, because gain, duck and adjustVolume all read this field to
            // choose a volume.
            audioFocusState = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    gain();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss releases the player and focus entirely; a later play
                    // request has to start over from scratch.
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A preparing player is left to finish; onPrepared waits for focus to return.
                    if (playbackState != PlaybackState.PREPARING) {
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    duck();
                    break;
                default:
                    break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroyMediaPlayer();
        }
    }

    @Override
    public void onPrepared(final MediaPlayer player) {
        playbackState = PlaybackState.PREPARED;
        Log.d(TAG, ".onPrepared");
        try {
            // Without focus the player stays PREPARED, and gain starts it once focus comes back.
            // The foreground notification is only posted after playback has actually begun.
            if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN ||
                    audioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                adjustVolume();
                player.start();
                playbackState = PlaybackState.STARTED;
                setupForeground();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            destroyMediaPlayer();
        }
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer player, final int position) {
    }

    @Override
    public void onCompletion(final MediaPlayer player) {
        playbackState = PlaybackState.COMPLETED;
        // The player is released at the end of the stream, so replaying the same URL goes through
        // a full setup again.
        destroyMediaPlayer();
    }

    @Override
    public boolean onError(final MediaPlayer player, final int what, final int extra) {
        playbackState = PlaybackState.ERROR;
        destroyMediaPlayer();
        // Returning true marks the error as handled, which stops MediaPlayer from going on to call
        // onCompletion.
        return true;
    }

    @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Title and subtitle are added only when non-null. onStartCommand reads absent extras as null,
     * so a call without them clears the previous notification text.
     */
    public static void play(final Context context, final Uri data,
            final String notifyTitle, final String notifySubtitle) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_PLAY);
        intent.setData(data);
        if (notifyTitle != null) {
            intent.putExtra("notify_title", notifyTitle);
        }
        if (notifySubtitle != null) {
            intent.putExtra("notify_subtitle", notifySubtitle);
        }
        context.startService(intent);
    }

    public static void pause(final Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_PAUSE);
        context.startService(intent);
    }

    public static void stop(final Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    public static void volume(final Context context, final float volume) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(ACTION_VOLUME);
        intent.putExtra("volume", volume);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        unregisterReceiver(noisyReceiver);
    }

    /**
     * Reports true when the connectivity service is unavailable, and otherwise true only if some
     * connected network is Wi-Fi.
     */
    protected boolean hasWifi() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] ni = cm.getAllNetworkInfo();
            if (ni != null) {
                for (NetworkInfo e : ni) {
                    if (e.isConnected() && e.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    protected void acquireLocks() {
        Log.d(TAG, "acquireLocks");
        // The lock exists only after initMediaPlayer, and it is taken only while on Wi-Fi, so
        // mobile-data streams hold no Wi-Fi lock.
        if (wifiLock != null && hasWifi()) {
            wifiLock.acquire();
        }
    }

    protected void releaseLocks() {
        Log.d(TAG, "releaseLocks");
        // The isHeld check lets this be called from any path, including one where the lock was
        // never taken.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    protected boolean initMediaPlayer() {
        // Focus is requested once per player lifetime. On refusal audioManager goes back to null,
        // so the next play request asks again, and play does nothing this time.
        if (audioManager == null) {
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN) ==
                            AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                Log.d(TAG, "Audio focus request failed");
                audioManager = null;
                return false;
            }
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
        }
        if (wifiLock == null) {
            wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                    WifiManager.WIFI_MODE_FULL, "baronwx_wifi_lock");
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnInfoListener(this);
            // A fresh player is IDLE; play then moves it through INITIALIZED and PREPARING.
            playbackState = PlaybackState.IDLE;
        }
        return true;
    }

    protected void destroyMediaPlayer() {
        // Locks are released before wifiLock is dropped, so the held lock is not lost while still
        // acquired.
        releaseLocks();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
        if (wifiLock != null) {
            wifiLock = null;
        }
        // Removes the ongoing notification along with the foreground status.
        stopForeground(true);
        // Clearing the state and URL makes the next play treat any URL as new.
        playbackState = PlaybackState.IDLE;
        currentUrl = null;
    }

    protected void setupForeground() {
        Intent intent = new Intent(getApplicationContext(), LandingPageActivity.class);
        // The notification opens the landing page on a tab chosen by the tab_3_1 resource flag.
        if (getApplicationContext().getResources().getBoolean(R.bool.tab_3_1)) {
            intent.putExtra("tab", SybeMexApplication.TabType.STD_TILES.toString());
        } else {
            intent.putExtra("tab", SybeMexApplication.TabType.STD_MEDIA.toString());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes a reused pending intent carry the tab extra chosen here.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        if (notifyTitle != null) {
            builder.setContentTitle(notifyTitle);
        }
        if (notifySubtitle != null) {
            builder.setContentText(notifySubtitle);
        }
        builder.setSmallIcon(R.drawable.ic_stat_play_over_video);
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntent);
        // Uses the fixed id 1, so each call replaces the same notification.
        startForeground(1, builder.build());
    }

    protected void play(final String url) {
        Log.d(TAG, String.format("Play %s", url));
        if (mediaPlayer != null) {
            // With an active stream, the same URL either resumes from pause or is ignored, and a
            // different URL tears the old player down first. An IDLE player is reused as it
            // stands.
            if (playbackState != PlaybackState.IDLE) {
                if (currentUrl != null && currentUrl.compareTo(url) == 0) {
                    if (playbackState == PlaybackState.PAUSED) {
                        unpause();
                    } else {
                        Log.d(TAG, "Already playing requested url. Ignoring play command");
                    }
                    return;
                } else {
                    Log.d(TAG, "Cleanup existing stream");
                    destroyMediaPlayer();
                }
            }
        }
        if (initMediaPlayer()) {
            acquireLocks();
            try {
                currentUrl = url;
                // The state is moved to INITIALIZED right after setDataSource and to PREPARING
                // after prepareAsync. The outcome then arrives in onPrepared or onError.
                mediaPlayer.setDataSource(currentUrl);
                playbackState = PlaybackState.INITIALIZED;
                mediaPlayer.prepareAsync();
                playbackState = PlaybackState.PREPARING;
            } catch (Exception e) {
                // On failure the URL and locks are dropped, but the player object is left in
                // place.
                currentUrl = null;
                releaseLocks();
                e.printStackTrace();
            }
        }
    }

    protected void stop() {
        if (mediaPlayer != null) {
            // MediaPlayer.stop is only called from states that accept it; in every case the player
            // is then fully torn down.
            if (playbackState == PlaybackState.STARTED || playbackState == PlaybackState.PREPARED ||
                    playbackState == PlaybackState.PAUSED) {
                mediaPlayer.stop();
            }
            destroyMediaPlayer();
        }
    }

    protected void pause() {
        if (mediaPlayer != null) {
            // A real pause keeps the player and only frees the Wi-Fi lock. An existing pause is
            // left alone, and any other state, such as PREPARING, is stopped outright.
            if (playbackState == PlaybackState.STARTED) {
                mediaPlayer.pause();
                playbackState = PlaybackState.PAUSED;
                releaseLocks();
            } else if (playbackState != PlaybackState.PAUSED) {
                stop();
            }
        }
    }

    protected void unpause() {
        if (mediaPlayer != null) {
            if (playbackState == PlaybackState.PAUSED) {
                // The lock is retaken and the volume set for the current focus before playback
                // resumes.
                acquireLocks();
                adjustVolume();
                mediaPlayer.start();
                playbackState = PlaybackState.STARTED;
            }
        }
    }

    protected void duck() {
        // Called after audioFocusState has been set to the duckable loss, so adjustVolume lowers
        // the player to 0.1.
        adjustVolume();
    }

    protected void gain() {
        if (mediaPlayer != null) {
            // A stream that finished preparing while focus was away is started here; a paused
            // stream is resumed.
            if (playbackState == PlaybackState.PREPARED) {
                Log.d(TAG, "gained audio focus - state is prepared");
                adjustVolume();
                mediaPlayer.start();
                playbackState = PlaybackState.STARTED;
                setupForeground();
            } else if (playbackState == PlaybackState.PAUSED) {
                Log.d(TAG, "gained audio focus - state is paused");
                unpause();
            }
        }
    }

    protected void volume(final float volume) {
        // Stored even when no player exists, so the level applies the next time adjustVolume runs
        // under full focus.
        volumeLevel = volume;
        setVolume(volumeLevel);
    }

    // Only applies the volume in states where MediaPlayer accepts setVolume.
    protected void setVolume(final float volume) {
        if (mediaPlayer != null) {
            if (playbackState == PlaybackState.IDLE ||
                    playbackState == PlaybackState.INITIALIZED ||
                    playbackState == PlaybackState.STOPPED ||
                    playbackState == PlaybackState.PREPARED ||
                    playbackState == PlaybackState.STARTED ||
                    playbackState == PlaybackState.PAUSED ||
                    playbackState == PlaybackState.COMPLETED) {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    protected void adjustVolume() {
        // For example, with volumeLevel 0.8 the player sits at 0.1 while ducked and goes back to
        // 0.8 under full focus. Any other focus state leaves the volume as it is.
        if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
            setVolume(volumeLevel);
        } else if (audioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            float duckVolume = 0.1f;
            setVolume(duckVolume);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky restart can deliver a null intent, and unknown actions match no branch; both
        // are ignored apart from returning START_STICKY.
        if (intent != null && intent.getAction() != null) {
            Log.d(TAG, String.format(".onStartCommand %s", intent.getAction()));
            try {
                if (intent.getAction().equals(ACTION_PLAY)) {
                    notifyTitle = intent.getStringExtra("notify_title");
                    notifySubtitle = intent.getStringExtra("notify_subtitle");
                    play(intent.getDataString());
                } else if (intent.getAction().equals(ACTION_STOP)) {
                    stop();
                } else if (intent.getAction().equals(ACTION_VOLUME)) {
                    float volume = intent.getFloatExtra("volume", 1.0f);
                    volume(volume);
                } else if (intent.getAction().equals(ACTION_PAUSE)) {
                    pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                destroyMediaPlayer();
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.d(TAG, ".onBind");
        return binder;
    }

    static final class NoisyAudioReceiver extends BroadcastReceiver {
        final MediaPlayerService service;

        NoisyAudioReceiver(final MediaPlayerService service) {
            this.service = service;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, intent.getAction());
            String action = intent.getAction();
            if (action != null && action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Pausing goes through a service intent, so it is handled in onStartCommand like
                // any other command.
                MediaPlayerService.pause(context);
            }
        }
    }

    public static class MediaPlayerBinder extends Binder {
    }
}
