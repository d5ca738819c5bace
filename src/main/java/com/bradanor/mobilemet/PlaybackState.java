/*
 * Integer constants for the media player's lifecycle states, from IDLE 0 to ERROR 8. The class has
 * no instances.
 */
package com.bradanor.mobilemet;

/**
 * States of the media player as MediaPlayerService tracks them.
 */
final class PlaybackState {
    static final int IDLE = 0;
    static final int INITIALIZED = 1;
    static final int PREPARING = 2;
    static final int PREPARED = 3;
    static final int STARTED = 4;
    static final int PAUSED = 5;
    static final int STOPPED = 6;
    static final int COMPLETED = 7;
    static final int ERROR = 8;

    private PlaybackState() {
    }
}
