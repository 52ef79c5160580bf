/*
 * Robolectric tests of the track list screen. They cover loading the list once the storage
 * permission is granted, the two refusal paths, banner and interstitial ads, tap-to-play through
 * MediaPlayerService into NowPlaying, the config-driven menu, and saving the serviceRunning flag.
 * Helpers open MainActivity with a BasicTrack config, optionally with the permission granted
 * beforehand, read the shown rows, synthesise a tap, and read the link a menu item opens. Tests
 * that do not call SplashActivityTest.bundle expect the same three-track default list.
 */
package com.Talsavio.musiksoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test grants or withholds this permission to choose whether MainActivity loads the list
     * at once or asks first.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup drives create, start and resume; idling the main looper afterwards runs work those
     * steps posted, so later assertions see its effects.
     */
    private MainActivity open(BasicTrack config) {
        Intent intent = new Intent(this.app, MainActivity.class).putExtra("config", config);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Granting before launch lets the permission check pass, so the list loads without any
     * request.
     */
    private MainActivity openWithStorage(BasicTrack config) {
        shadowOf(this.app).grantPermissions(STORAGE);
        return open(config);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the attached child views, so it reports the rows laid out on screen, each as
     * title, a dash and artist.
     */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.txtSong) + " - " + text(list.getChildAt(i), R.id.txtArtist));
        }
        return rows;
    }

    /**
     * Sends a down and an up 50 ms apart at the row's centre, which GestureDetector reads as a
     * single tap, the one gesture RecyclerTouchListener reports. getX and getY are relative to the
     * list, so the points are in the list's own coordinates.
     */
    private static void tap(MainActivity main, int row) {
        View child = ((RecyclerView) main.findViewById(R.id.rv)).getChildAt(row);
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.rv).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.findViewById(R.id.rv).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs work the click posted, such as starting the service or sending the track-change
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the data URI of the activity the click started, or null if it started none.
     * getNextStartedActivity consumes the intent, so each call sees only its own click.
     */
    private static String clicked(MainActivity main, int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void listsTheTracksOfDataJsonAndSkipsIncompleteEntries() throws Exception {
        // The second entry has no artist, so the expected rows show it dropped while the other two
        // keep their order.
        SplashActivityTest.bundle("{\"data\": [{\"url\": \"/a.mp3\", \"title\": \"A\", \"album\": \"X\", \"artist\": \"Ann\"},"
                + " {\"url\": \"/b.mp3\", \"title\": \"B\", \"album\": \"X\"},"
                + " {\"url\": \"/c.mp3\", \"title\": \"C\", \"album\": \"X\", \"artist\": \"Cem\"}]}");
        MainActivity main = openWithStorage(new BasicTrack());
        assertEquals(Arrays.asList("A - Ann", "C - Cem"), rows(main));
        assertNotNull(((ImageView) main.findViewById(R.id.imageLogo)).getDrawable());
        assertNotNull(main.getSupportActionBar());
        // A default config adds no banner view.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adContainer)).getChildCount());
    }

    @Test
    public void listWaitsForTheStoragePermissionAndLoadsWhenGranted() {
        MainActivity main = open(new BasicTrack());
        assertNull(((RecyclerView) main.findViewById(R.id.rv)).getAdapter());
        // Request code 1 is the code the test replays in onRequestPermissionsResult below.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(this.app).grantPermissions(STORAGE);
        // A grant result of 0 is PERMISSION_GRANTED; the shadow grant above makes the permission
        // check agree with it.
        main.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Morning - Aylin", "River - Deniz", "Night - Aylin"), rows(main));
    }

    @Test
    public void refusalShowsTheRationaleDialogOrAToast() {
        MainActivity main = open(new BasicTrack());
        // The first request is kept so that an identity check can show a new request was made.
        Object firstRequest = shadowOf(main).getLastRequestedPermission();
        // With the rationale allowed, a denial (-1, PERMISSION_DENIED) opens an AlertDialog whose
        // OK button asks again through PermissionDialogListener.
        shadowOf(this.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        main.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(main).getLastRequestedPermission());
        // Asking again loads nothing, because the permission is still not granted.
        assertNull(((RecyclerView) main.findViewById(R.id.rv)).getAdapter());

        // With the rationale suppressed, the same denial shows a toast instead of the dialog.
        shadowOf(this.app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        main.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {-1});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapPlaysTheTrackAndOpensNowPlaying() {
        BasicTrack config = new BasicTrack();
        // Both ad kinds are enabled with ids, so one banner view appears and the interstitial is
        // loaded before the tap.
        config.setBannerEnabled(true);
        config.setBannerId("banner-1");
        config.setInterstitialEnabled(true);
        config.setInterstitialId("interstitial-1");
        MainActivity main = openWithStorage(config);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adContainer)).getChildCount());
        for (Track track : main.songs) {
            // Gives each track path a 60-second duration and no preparation delay, so
            // ShadowMediaPlayer has media info for the source and can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The test plays the system's part: it creates the started service and hands its binder
        // to the binding.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class);
        // Any bind to MediaPlayerService now gets this service's binder, so
        // PlayerServiceConnection receives a real service when MainActivity binds.
        shadowOf(this.app).setComponentNameAndServiceForBindService(new ComponentName(this.app, MediaPlayerService.class), service.get().onBind(null));
        assertTrue(main.interstitialAd.isLoaded());

        // Tapping row 1, the second track, shows the loaded ad, starts the service and binds to
        // it.
        tap(main, 1);
        assertFalse(main.interstitialAd.isLoaded());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(this.app).getNextStartedService().getComponent().getClassName());
        assertTrue(main.serviceRunning);
        // The start command is delivered by hand with start id 1, after the binding, so the
        // service reads the list and index MainActivity saved.
        service.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("River", service.get().currentSong.getTitle());
        assertTrue(service.get().player.isPlaying());

        Intent nowPlaying = shadowOf(main).getNextStartedActivity();
        NowPlaying screen = Robolectric.buildActivity(NowPlaying.class, nowPlaying).setup().get();
        assertEquals("River", text(screen.getWindow().getDecorView(), R.id.txtSong));
        assertEquals("Deniz", text(screen.getWindow().getDecorView(), R.id.txtArtist));
        // NowPlaying hides its action bar and, because the passed config enables the banner, shows
        // one banner view.
        assertFalse(screen.getSupportActionBar().isShowing());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.adContainer)).getChildCount());

        // A second tap while the service runs switches the track by broadcast.
        tap(main, 2);
        assertEquals("Night", service.get().currentSong.getTitle());
        // Index 2 reached the service through AudioStorage, because the receiver reads the index
        // from there, not from the intent.
        assertEquals(2, service.get().currentIndex);
    }

    @Test
    public void menuFollowsTheConfig() {
        BasicTrack config = new BasicTrack();
        config.setItem1Title("Site");
        config.setItem1Url("https://site.example");
        // Item 3 has a title but no URL and item 2 has no title, so 3 shows and 2 does not, and
        // clicking 3 starts nothing.
        config.setItem3Title("No link");
        config.setMoreAppsEnabled(true);
        config.setMoreAppsUrl("https://more.example");
        MainActivity main = openWithStorage(config);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Site", menu.findItem(R.id.action_item1).getTitle().toString());
        assertFalse(menu.findItem(R.id.action_item2).isVisible());
        assertTrue(menu.findItem(R.id.action_item3).isVisible());
        assertTrue(menu.findItem(R.id.action_more_apps).isVisible());
        // Rate opens the store page for the app's own package, compared as an exact string.
        assertEquals("https://play.google.com/store/apps/details?id=com.Talsavio.musiksoz", clicked(main, R.id.action_rate));
        assertEquals("https://site.example", clicked(main, R.id.action_item1));
        assertNull(clicked(main, R.id.action_item3));
        // The privacy policy opens a fixed link even though the config sets none.
        assertEquals("https://app-policies.example/privacy-policy", clicked(main, R.id.action_privacy_policy));
        assertEquals("https://more.example", clicked(main, R.id.action_more_apps));
        // The home button finishes the activity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());

        // A bare config hides item 1 and the more-apps item.
        Menu bare = ((Toolbar) open(new BasicTrack()).findViewById(R.id.toolbar)).getMenu();
        assertFalse(bare.findItem(R.id.action_item1).isVisible());
        assertFalse(bare.findItem(R.id.action_more_apps).isVisible());
    }

    @Test
    public void serviceStatusIsSavedAndRestored() {
        shadowOf(this.app).grantPermissions(STORAGE);
        Intent intent = new Intent(this.app, MainActivity.class).putExtra("config", new BasicTrack());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Sets the flag directly, saves the state, then builds a second activity from that bundle
        // to show the flag is read back on creation.
        controller.get().serviceRunning = true;
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertTrue(Robolectric.buildActivity(MainActivity.class, intent).setup(state).get().serviceRunning);
    }
}
