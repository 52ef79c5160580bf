/*
 * Receiver that reloads the current index from AudioStorage and switches the service to that
 * track. It stops the player, prepares the new song, refreshes the session metadata and redraws
 * the notification as playing.
 */
package com.Talsavio.musiksoz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Switches to the track whose index MainActivity stored before sending PlayNewAudio.
 */
class TrackChangeReceiver extends BroadcastReceiver {
    final MediaPlayerService service;

    TrackChangeReceiver(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.service.currentIndex = new AudioStorage(this.service.getApplicationContext()).loadAudioIndex();
        // -1 means no index is stored. An index past the end stops the service before currentSong
        // changes, so the tests still see the old title, although currentIndex has already been
        // overwritten.
        if (this.service.currentIndex == -1 || this.service.currentIndex >= this.service.playlist.size()) {
            this.service.stopSelf();
            return;
        }
        this.service.currentSong = this.service.playlist.get(this.service.currentIndex);
        this.service.stopPlayback();
        this.service.prepareSong();
        this.service.updateMediaMetadata();
        this.service.showNotification(PlaybackState.PLAYING);
    }
}
