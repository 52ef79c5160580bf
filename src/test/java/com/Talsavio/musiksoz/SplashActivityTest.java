/*
 * Starts SplashActivity under Robolectric and checks the BasicTrack it passes to MainActivity in
 * the "config" extra. bundle packs a JSON string as assets/Data.json into a temporary zip and adds
 * that zip to the application's AssetManager, so activities built later in the same test read it;
 * tests that skip bundle see the app's own Data.json. openedConfig takes the intent the splash
 * started, requires that it targets MainActivity and returns its config. The interstitial test
 * builds two splashes in one test because the second relies on what the first kept.
 */
package com.Talsavio.musiksoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** Lays json over the bundled Data.json for the running test. */
    static void bundle(String json) throws Exception {
        // deleteOnExit removes the file only when the JVM exits, not at the end of the test.
        File zip = File.createTempFile("data", ".zip");
        zip.deleteOnExit();
        // The stream must be closed before the path is added, because closing writes the zip's
        // central directory, without which the zip cannot be opened as an asset path.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/Data.json"));
            out.write(json.getBytes("UTF-8"));
        }
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // addAssetPath is reached by reflection because it is hidden from the SDK classes the test
        // compiles against.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
    }

    private static BasicTrack openedConfig(Activity splash) {
        // The shadow removes the intent it returns, so each started activity can be read only
        // once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return (BasicTrack) next.getSerializableExtra("config");
    }

    @Test
    public void opensMainAtOnceWithTheBundledSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BasicTrack config = openedConfig(splash);
        assertTrue(splash.isFinishing());
        assertFalse(config.bannerEnabled);
        assertFalse(config.interstitialEnabled);
        assertFalse(config.viralityEnabled);
        assertFalse(config.moreAppsEnabled);
        assertNull(config.item1Title);
    }

    @Test
    public void settingsTurnFeaturesOnAndLinksNeedBothParts() throws Exception {
        // item2_text has no item2_url, which is why item2Title stays null, and Virality is
        // switched on by the string "1".
        bundle("{\"AdmobBanner\": \"banner-1\", \"Virality\": \"1\", \"MoreAppsUrl\": \"https://more.example\","
                + " \"item1_text\": \"Site\", \"item1_url\": \"https://site.example\", \"item2_text\": \"No link\", \"data\": []}");
        BasicTrack config = openedConfig(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(config.bannerEnabled);
        assertEquals("banner-1", config.bannerId);
        assertTrue(config.viralityEnabled);
        assertTrue(config.moreAppsEnabled);
        assertEquals("https://more.example", config.moreAppsUrl);
        assertEquals("Site", config.item1Title);
        assertEquals("https://site.example", config.item1Url);
        assertNull(config.item2Title);
    }

    @Test
    public void interstitialOpensMainAfterTheDelayOrWhenTheAdCloses() throws Exception {
        bundle("{\"AdmobInterstitial\": \"interstitial-1\", \"data\": []}");
        // First start: no id is kept yet, so no ad has loaded and MainActivity opens after 3500 ms.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(first).getNextStartedActivity());
        // The main looper is paused, so the splash's delayed start runs only when idleFor moves
        // the clock past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("interstitial-1", openedConfig(first).interstitialId);
        // A later start loads the kept id; MainActivity opens once the shown ad closes.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(later.interstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // The stub's show() clears the loaded flag and calls onAdClosed at once, so a false here
        // shows that the ad was shown within the delay and that closing it opened MainActivity.
        assertFalse(later.interstitialAd.isLoaded());
        assertTrue(openedConfig(later).interstitialEnabled);
    }
}
