/*
 * Robolectric tests of MediaPlayerService, driven through its notification actions, its session
 * callback, broadcasts and audio focus changes. Each test starts with the service playing track a
 * of three tracks stored in AudioStorage, each with a 60-second ShadowMediaPlayer entry, so
 * main-looper time moves the playback position. Controls go through a directly built
 * PlaybackSessionCallback, and receivers through sendBroadcast on the service.
 */
package com.Talsavio.musiksoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    /**
     * The middle button carries one of these two actions, which shows whether the notification is
     * in the playing or the paused state.
     */
    private static final String PLAY = "com.sampleapps.audioplayer.ACTION_PLAY";
    private static final String PAUSE = "com.sampleapps.audioplayer.ACTION_PAUSE";
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;
    private PlaybackSessionCallback controls;

    /**
     * Stores the list and index 0 before create and start, so the service reads them as
     * MainActivity would leave them.
     */
    @Before
    public void startService() {
        ArrayList<Track> list = new ArrayList<>();
        for (String name : new String[] {"a", "b", "c"}) {
            list.add(new Track("/music/" + name + ".mp3", "Title " + name, "Album", "Artist " + name));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + name + ".mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        AudioStorage storage = new AudioStorage(RuntimeEnvironment.getApplication());
        storage.saveAudioList(list);
        storage.saveAudioIndex(0);
        // Start id 1; other tests build extra services with ids 2 and 3.
        this.controller = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 1);
        this.service = this.controller.get();
        // Under Robolectric the transport controls do not reach the session, so the test plays the
        // system's part and calls the session's callback.
        this.controls = new PlaybackSessionCallback(this.service);
        // Runs the zero-delay preparation, so playback has already begun when each test starts.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The notification the service posts under id 101; this is null once it is cancelled.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    /**
     * Returns the action string behind a notification button's PendingIntent: button 0 is
     * previous, 1 is play or pause, 2 is next.
     */
    private String action(int button) {
        return shadowOf(notification().actions[button].actionIntent).getSavedIntent().getAction();
    }

    @Test
    public void notificationShowsTheTrackAndPauseKeepsThePosition() {
        assertEquals("Title a", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist a", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.sampleapps.audioplayer.ACTION_PREVIOUS", action(0));
        assertEquals(PAUSE, action(1));
        assertEquals("com.sampleapps.audioplayer.ACTION_NEXT", action(2));
        // Five seconds of looper time move the shadow player to 5000 ms.
        idle(Duration.ofSeconds(5));
        this.controls.onPause();
        int position = this.service.player.getCurrentPosition();
        assertEquals(5000, position);
        assertFalse(this.service.player.isPlaying());
        assertEquals(PLAY, action(1));
        assertEquals(android.R.drawable.ic_media_play, notification().actions[1].getIcon().getResId());
        // Another five seconds while paused must not move the position, so resuming continues at
        // 5000.
        idle(Duration.ofSeconds(5));
        this.controls.onPlay();
        assertTrue(this.service.player.isPlaying());
        assertEquals(position, this.service.player.getCurrentPosition());
        assertEquals(PAUSE, action(1));
    }

    @Test
    public void nextAndPreviousWrapRoundTheList() {
        // Previous from index 0 wraps to 2 and stores that index; next from 2 then wraps to 0.
        this.controls.onSkipToPrevious();
        assertEquals(2, this.service.currentIndex);
        assertEquals(2, new AudioStorage(this.service).loadAudioIndex());
        assertEquals("Title c", notification().extras.getString(Notification.EXTRA_TITLE));
        this.controls.onSkipToNext();
        assertEquals(0, this.service.currentIndex);
        this.controls.onSkipToNext();
        // The idle lets the new track finish preparing before isPlaying is checked.
        idle(Duration.ZERO);
        assertEquals("Title b", this.service.currentSong.getTitle());
        assertTrue(this.service.player.isPlaying());
    }

    @Test
    public void unpluggingTheHeadphonesPauses() {
        this.service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(Duration.ZERO);
        assertFalse(this.service.player.isPlaying());
        assertEquals(PLAY, action(1));
    }

    @Test
    public void audioFocusLossPausesDucksOrReleasesAndGainRestarts() {
        // Ducking lowers the volume to 0.1, a transient loss pauses, a gain resumes at full
        // volume, a permanent loss releases and nulls the player, and a later gain builds a new
        // one.
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(this.service.player).getLeftVolume(), 0);
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(this.service.player.isPlaying());
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(this.service.player.isPlaying());
        assertEquals(1f, shadowOf(this.service.player).getLeftVolume(), 0);
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(this.service.player);
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(Duration.ZERO);
        assertTrue(this.service.player.isPlaying());
    }

    @Test
    public void controlsAfterAPermanentFocusLossRebuildThePlayer() {
        // After a permanent loss the player is null; the duck, the second loss and the noisy
        // broadcast must not throw, and play, next and PlayNewAudio each build a new player.
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        this.service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(Duration.ZERO);
        this.controls.onPlay();
        idle(Duration.ZERO);
        assertTrue(this.service.player.isPlaying());
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        this.controls.onSkipToNext();
        idle(Duration.ZERO);
        assertEquals("Title b", this.service.currentSong.getTitle());
        assertTrue(this.service.player.isPlaying());
        this.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        new AudioStorage(this.service).saveAudioIndex(2);
        this.service.sendBroadcast(new Intent("com.sampleapps.musiksoz.PlayNewAudio"));
        idle(Duration.ZERO);
        assertTrue(this.service.player.isPlaying());
    }

    @Test
    public void aTrackThatCannotBeOpenedStopsTheService() {
        // Opening b.mp3 throws IOException, and the player's invalid-state behaviour is set to
        // EMULATE; skipping to b then ends with the service stopping itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/b.mp3"), new IOException("unreadable"));
        shadowOf(this.service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        this.controls.onSkipToNext();
        assertTrue(shadowOf(this.service).isStoppedBySelf());
    }

    @Test
    public void startingWithoutAListOrAValidIndexStopsTheService() {
        AudioStorage storage = new AudioStorage(this.service);
        // Index 3 is past the three-track list, and a cleared list with index 0 gives no list;
        // both services stop themselves at start.
        storage.saveAudioIndex(3);
        ServiceController<MediaPlayerService> outOfRange = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 2);
        assertTrue(shadowOf(outOfRange.get()).isStoppedBySelf());
        // Destroying a service also clears AudioStorage, as the stop test shows, which is why
        // index 0 is saved again after clearStorage.
        outOfRange.destroy();
        storage.clearStorage();
        storage.saveAudioIndex(0);
        ServiceController<MediaPlayerService> noList = Robolectric.buildService(MediaPlayerService.class).create().startCommand(0, 3);
        assertTrue(shadowOf(noList.get()).isStoppedBySelf());
        noList.destroy();
    }

    @Test
    public void aFinishedTrackStopsTheService() {
        // 61 seconds passes the 60-second duration, so completion stops the service and removes
        // its notification.
        idle(Duration.ofSeconds(61));
        assertTrue(shadowOf(this.service).isStoppedBySelf());
        assertNull(notification());
    }

    @Test
    public void stopEndsTheServiceAndItsEndClearsAudioStorage() {
        this.controls.onStop();
        assertTrue(shadowOf(this.service).isStoppedBySelf());
        assertNull(notification());
        // Destroying the service clears AudioStorage, leaving the -1 and null defaults.
        this.controller.destroy();
        assertEquals(-1, new AudioStorage(this.service).loadAudioIndex());
        assertNull(new AudioStorage(this.service).loadAudioList());
    }

    @Test
    public void switchingToAnIndexOutOfRangeStopsTheService() {
        // Index 3 is out of range, so the service stops while currentSong keeps track a.
        new AudioStorage(this.service).saveAudioIndex(3);
        this.service.sendBroadcast(new Intent("com.sampleapps.musiksoz.PlayNewAudio"));
        idle(Duration.ZERO);
        assertTrue(shadowOf(this.service).isStoppedBySelf());
        assertEquals("Title a", this.service.currentSong.getTitle());
    }
}
