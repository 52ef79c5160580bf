/*
 * Background player for the stored playlist. Each start command reloads the list and index from
 * AudioStorage. The first one also creates the media session, prepares the current track and posts
 * the notification, and then any notification button action is mapped onto the session's transport
 * controls. prepareSong resets the single MediaPlayer, sets the current track's path and prepares
 * asynchronously, and onPrepared starts playback. Audio focus changes duck, pause, release or
 * rebuild that player; a finished track stops the service, whose onDestroy releases the player,
 * focus, notification, receivers and stored playlist.
 */
package com.Talsavio.musiksoz;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Handed to every client in onBind.
     */
    private final IBinder binder = new PlayerBinder(this);
    Track currentSong;
    /**
     * -1 means no track chosen; onStartCommand stops the service when the stored index is -1 or
     * past the list end.
     */
    int currentIndex = -1;
    /**
     * Milliseconds recorded by pausePlayback and sought to by resumePlayback.
     */
    private int resumePosition;
    private boolean isStarted = false;
    private BroadcastReceiver noisyReceiver = new PauseReceiver(this);
    /**
     * Single player for the service; set to null after a permanent focus loss so later code
     * rebuilds it through prepareSong.
     */
    MediaPlayer player;
    ArrayList<Track> playlist;
    private BroadcastReceiver playNewAudioReceiver = new TrackChangeReceiver(this);
    private AudioManager audioManager;
    private MediaSessionCompat mediaSession;
    private MediaSessionManager mediaSessionManager;
    /**
     * Taken from the session's own controller, so each call reaches the callback set in
     * initMediaSession.
     */
    private android.support.v4.media.session.MediaControllerCompat.TransportControls transportControls;

    /**
     * Numbers 0 to 3 select play, pause, next and previous; the number is also the request code,
     * keeping the four PendingIntents distinct, and any other number gives null. Each intent
     * targets this service, so a tap arrives in onStartCommand.
     */
    private PendingIntent createActionIntent(int actionNumber) {
        PendingIntent pendingIntent = null;
        Intent notificationIntent = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                notificationIntent.setAction("com.sampleapps.audioplayer.ACTION_PLAY");
                pendingIntent = PendingIntent.getService(this, actionNumber, notificationIntent, 0);
                break;
            case 1:
                notificationIntent.setAction("com.sampleapps.audioplayer.ACTION_PAUSE");
                pendingIntent = PendingIntent.getService(this, actionNumber, notificationIntent, 0);
                break;
            case 2:
                notificationIntent.setAction("com.sampleapps.audioplayer.ACTION_NEXT");
                pendingIntent = PendingIntent.getService(this, actionNumber, notificationIntent, 0);
                break;
            case 3:
                notificationIntent.setAction("com.sampleapps.audioplayer.ACTION_PREVIOUS");
                pendingIntent = PendingIntent.getService(this, actionNumber, notificationIntent, 0);
                break;
        }
        return pendingIntent;
    }

    /**
     * Intents with no action, such as the plain start intent from MainActivity, are ignored;
     * matching ignores case.
     */
    private void handleActionIntent(Intent playbackAction) {
        if (playbackAction != null && playbackAction.getAction() != null) {
            String actionString = playbackAction.getAction();
            if (actionString.equalsIgnoreCase("com.sampleapps.audioplayer.ACTION_PLAY")) {
                this.transportControls.play();
            } else if (actionString.equalsIgnoreCase("com.sampleapps.audioplayer.ACTION_PAUSE")) {
                this.transportControls.pause();
            } else if (actionString.equalsIgnoreCase("com.sampleapps.audioplayer.ACTION_NEXT")) {
                this.transportControls.skipToNext();
            } else if (actionString.equalsIgnoreCase("com.sampleapps.audioplayer.ACTION_PREVIOUS")) {
                this.transportControls.skipToPrevious();
            } else if (actionString.equalsIgnoreCase("com.sampleapps.audioplayer.ACTION_STOP")) {
                this.transportControls.stop();
            }
        }
    }

    /**
     * PLAYING shows a pause button sending the pause action and PAUSED a play button sending the
     * play action; any other state keeps the pause icon with no action attached. Needs
     * mediaSession and currentSong already set, and posts under id 101, the id cancelNotification
     * removes.
     */
    void showNotification(PlaybackState playbackStatus) {
        PendingIntent play_pauseAction = null;
        int notificationAction = android.R.drawable.ic_media_pause;
        if (playbackStatus == PlaybackState.PLAYING) {
            play_pauseAction = createActionIntent(1);
        } else if (playbackStatus == PlaybackState.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;
            play_pauseAction = createActionIntent(0);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The compact view shows actions 0 to 2 in the order added: previous, play or pause, next.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setShowWhen(false).setStyle(new MediaStyle().setMediaSession(this.mediaSession.getSessionToken()).setShowActionsInCompactView(0, 1, 2)).setColor(getResources().getColor(R.color.colorPrimary)).setLargeIcon(largeIcon).setSmallIcon(android.R.drawable.stat_sys_headset).setContentText(this.currentSong.getArtist()).setContentTitle(this.currentSong.getTitle()).setContentInfo(this.currentSong.getTitle()).addAction(android.R.drawable.ic_media_previous, "previous", createActionIntent(3)).addAction(notificationAction, "pause", play_pauseAction).addAction(android.R.drawable.ic_media_next, "next", createActionIntent(2));
        ((NotificationManager) getSystemService("notification")).notify(101, notificationBuilder.build());
    }

    /**
     * Keeps the manager so abandonAudioFocus can release the same listener later.
     */
    private boolean requestAudioFocus() {
        this.audioManager = (AudioManager) getSystemService("audio");
        return this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private boolean abandonAudioFocus() {
        // audioManager is assigned only in requestAudioFocus; a start that stopped before that
        // holds no focus to give up.
        return this.audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Values are the AudioManager focus constants: -3 transient loss that allows ducking, -2
        // transient loss, -1 permanent loss, 1 gain.
        switch (focusChange) {
            case -3:
                if (this.player != null && this.player.isPlaying()) {
                    // Ducks to a tenth of full volume until focus returns.
                    this.player.setVolume(0.1f, 0.1f);
                }
                break;
            case -2:
                if (this.player != null && this.player.isPlaying()) {
                    this.player.pause();
                }
                break;
            case -1:
                if (this.player == null) {
                    break;
                }
                if (this.player.isPlaying()) {
                    this.player.stop();
                }
                // Permanent loss frees the player entirely; a later gain or resume builds a new
                // one.
                this.player.release();
                this.player = null;
                break;
            case 1:
                if (this.player == null) {
                    // A released player is rebuilt, and playback then starts from onPrepared at
                    // the track start.
                    prepareSong();
                } else if (!this.player.isPlaying()) {
                    this.player.start();
                }
                // Restores full volume after any ducking.
                this.player.setVolume(1.0f, 1.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the player when present; reset returns it to the idle state that setDataSource
     * requires. Needs currentSong set. A path that cannot be set stops the service, otherwise
     * onPrepared starts playback once preparation finishes.
     */
    final void prepareSong() {
        if (this.player == null) {
            this.player = new MediaPlayer();
        }
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnPreparedListener(this);
        this.player.setOnBufferingUpdateListener(this);
        this.player.setOnSeekCompleteListener(this);
        this.player.setOnInfoListener(this);
        this.player.reset();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            this.player.setDataSource(this.currentSong.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        this.player.prepareAsync();
    }

    private void playSong() {
        if (!this.player.isPlaying()) {
            this.player.start();
        }
    }

    final void stopPlayback() {
        // A paused player is left as is; prepareSong resets it anyway.
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
        }
    }

    final void pausePlayback() {
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
            // The position is captured after pausing so resumePlayback seeks back to it.
            this.resumePosition = this.player.getCurrentPosition();
        }
    }

    final void resumePlayback() {
        // After a permanent focus loss the player is gone, so playback restarts from the track
        // start rather than resumePosition.
        if (this.player == null) {
            prepareSong();
        } else if (!this.player.isPlaying()) {
            this.player.seekTo(this.resumePosition);
            this.player.start();
        }
    }

    final void playNextSong() {
        // Wraps from the last track to the first: with 3 tracks, index 2 becomes 0.
        if (this.currentIndex == this.playlist.size() - 1) {
            this.currentIndex = 0;
            this.currentSong = this.playlist.get(this.currentIndex);
        } else {
            this.currentIndex++;
            this.currentSong = this.playlist.get(this.currentIndex);
        }
        // Persisted so a later start command reloads this track.
        new AudioStorage(getApplicationContext()).saveAudioIndex(this.currentIndex);
        stopPlayback();
        prepareSong();
    }

    final void playPreviousSong() {
        // Wraps from the first track to the last: with 3 tracks, index 0 becomes 2.
        if (this.currentIndex == 0) {
            this.currentIndex = this.playlist.size() - 1;
            this.currentSong = this.playlist.get(this.currentIndex);
        } else {
            this.currentIndex--;
            this.currentSong = this.playlist.get(this.currentIndex);
        }
        new AudioStorage(getApplicationContext()).saveAudioIndex(this.currentIndex);
        stopPlayback();
        prepareSong();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished track ends the service instead of advancing to the next one.
        stopPlayback();
        cancelNotification();
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playSong();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case 1:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
            case 100:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case 200:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
        }
        // Returning false makes MediaPlayer call onCompletion next, which stops the service.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    private void registerNoisyReceiver() {
        // Paired with the unregister call in onDestroy.
        registerReceiver(this.noisyReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
    }

    private void initMediaSession() {
        // A null mediaSessionManager also marks the first start command in onStartCommand, so the
        // session is built only once.
        if (this.mediaSessionManager == null) {
            this.mediaSessionManager = (MediaSessionManager) getSystemService("media_session");
            this.mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
            this.transportControls = this.mediaSession.getController().getTransportControls();
            this.mediaSession.setActive(true);
            this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Needs currentSong, which onStartCommand sets before calling this.
            updateMediaMetadata();
            this.mediaSession.setCallback(new PlaybackSessionCallback(this));
        }
    }

    final void updateMediaMetadata() {
        // Album art is always the app logo; artist, album and title come from currentSong, which
        // must be set.
        this.mediaSession.setMetadata(new MediaMetadataCompat.Builder().putBitmap("android.media.metadata.ALBUM_ART", BitmapFactory.decodeResource(getResources(), R.drawable.logo)).putString("android.media.metadata.ARTIST", this.currentSong.getArtist()).putString("android.media.metadata.ALBUM", this.currentSong.getAlbum()).putString("android.media.metadata.TITLE", this.currentSong.getTitle()).build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerNoisyReceiver();
        registerPlayNewAudioReceiver();
    }

    /**
     * Same id that showNotification posts under.
     */
    final void cancelNotification() {
        ((NotificationManager) getSystemService("notification")).cancel(101);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is null after a permanent focus loss, when it was already released.
        if (this.player != null) {
            stopPlayback();
            this.player.release();
        }
        abandonAudioFocus();
        cancelNotification();
        unregisterReceiver(this.noisyReceiver);
        unregisterReceiver(this.playNewAudioReceiver);
        // Wipes the stored playlist and index so they do not outlive the service.
        new AudioStorage(getApplicationContext()).clearStorage();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            AudioStorage storage = new AudioStorage(getApplicationContext());
            // Reloaded on every start command, including notification button taps, so a list or
            // index stored since then is picked up.
            this.playlist = storage.loadAudioList();
            this.currentIndex = storage.loadAudioIndex();
            if (this.currentIndex == -1 || this.currentIndex >= this.playlist.size()) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            } else {
                this.currentSong = this.playlist.get(this.currentIndex);
            }
        } catch (NullPointerException e) {
            // A null playlist fails at size() with NullPointerException, caught here to stop the
            // service.
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        if (!requestAudioFocus()) {
            stopSelf();
        }
        // Only the first start command builds the session, prepares the track and posts a PLAYING
        // notification; later ones just run the requested action.
        if (this.mediaSessionManager == null) {
            initMediaSession();
            prepareSong();
            showNotification(PlaybackState.PLAYING);
        }
        handleActionIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the session and removes the notification once all clients have unbound.
        this.mediaSession.release();
        cancelNotification();
        return super.onUnbind(intent);
    }

    private void registerPlayNewAudioReceiver() {
        registerReceiver(this.playNewAudioReceiver, new IntentFilter("com.sampleapps.musiksoz.PlayNewAudio"));
    }
}
