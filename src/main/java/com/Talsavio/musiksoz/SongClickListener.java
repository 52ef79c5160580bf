/*
 * Row-click handler that shows the interstitial if it has loaded and starts playback of the tapped
 * index through MainActivity.playSong. It then opens NowPlaying with that track's title and artist
 * and the current config.
 */
package com.Talsavio.musiksoz;

import android.content.Intent;
import android.view.View;

/**
 * Plays the tapped track and opens NowPlaying, after the interstitial when one has loaded.
 */
class SongClickListener implements RecyclerTouchListener.ClickListener {
    final MainActivity activity;

    SongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view, int position) {
        // The ad is shown without waiting for it to close, so NowPlaying starts right away; the
        // tests see the ad no longer loaded after a tap.
        if (this.activity.interstitialAd != null && this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
        this.activity.playSong(position);
        Intent intent = new Intent(this.activity, NowPlaying.class);
        intent.putExtra("songTitle", this.activity.songs.get(position).getTitle());
        intent.putExtra("songArtist", this.activity.songs.get(position).getArtist());
        // BasicTrack is Serializable, so the whole config travels as one extra, which NowPlaying
        // uses to show its banner.
        intent.putExtra("config", this.activity.config);
        this.activity.startActivity(intent);
    }
}
