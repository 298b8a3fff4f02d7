package com.jaldeza.apps.yaarri;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer the swipe cards share for voice intros, so that starting one card's audio
 * and stopping it from the pager act on the same player.
 */
public class MediaPlayerYaarri extends MediaPlayer {

    private static MediaPlayerYaarri instance;

    private MediaPlayerYaarri() {
    }

    public static synchronized MediaPlayerYaarri getInstance() {
        if (instance == null) {
            instance = new MediaPlayerYaarri();
        }
        return instance;
    }
}
