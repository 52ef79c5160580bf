/*
 * Maps MediaSession transport callbacks onto MediaPlayerService calls, each followed by a
 * notification redraw in the matching PlaybackState. Skips also refresh the session metadata
 * before redrawing, so the notification shows the new track.
 */
package com.Talsavio.musiksoz;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Carries out the transport controls that the notification's buttons send.
 */
class PlaybackSessionCallback extends MediaSessionCompat.Callback {
    final MediaPlayerService service;

    PlaybackSessionCallback(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        this.service.resumePlayback();
        this.service.showNotification(PlaybackState.PLAYING);
    }

    @Override
    public void onPause() {
        this.service.pausePlayback();
        this.service.showNotification(PlaybackState.PAUSED);
    }

    @Override
    public void onSkipToNext() {
        // The tests show that skipping wraps at both ends of the list and stores the new index in
        // AudioStorage.
        this.service.playNextSong();
        this.service.updateMediaMetadata();
        this.service.showNotification(PlaybackState.PLAYING);
    }

    @Override
    public void onSkipToPrevious() {
        this.service.playPreviousSong();
        this.service.updateMediaMetadata();
        this.service.showNotification(PlaybackState.PLAYING);
    }

    @Override
    public void onStop() {
        // The notification is cancelled before stopSelf; the tests show that destroying the
        // service then clears AudioStorage.
        this.service.cancelNotification();
        this.service.stopSelf();
    }
}
