/*
 * Broadcast receiver tied to one MediaPlayerService: every intent it receives pauses playback and
 * redraws the notification with the play button.
 */
package com.Talsavio.musiksoz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses playback when the headphones are unplugged (AUDIO_BECOMING_NOISY).
 */
class PauseReceiver extends BroadcastReceiver {
    final MediaPlayerService service;

    PauseReceiver(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.service.pausePlayback();
        this.service.showNotification(PlaybackState.PAUSED);
    }
}
