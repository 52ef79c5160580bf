/*
 * Runs the app once from its launcher entry under Robolectric and prints what its list shows. main
 * drives the test through JUnitCore so that the Robolectric runner builds the Android environment,
 * then prints any failure traces and sets the exit code. The test starts SplashActivity from the
 * launch intent and lets 3500 ms of simulated time pass so the splash hands over. It then builds
 * MainActivity from the intent the splash started and prints the title and one line per visible
 * row.
 */
package com.Talsavio.musiksoz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric plays the device. It launches SplashActivity as the launcher
 * would, follows the activity it opens and prints what MainActivity shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // Set before runClasses, since the runner reads this property when it loads the Android
        // framework jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(main.getClass().getSimpleName() + ": " + main.getTitle());
        RecyclerView list = main.findViewById(R.id.rv);
        // getChildCount counts only the rows the RecyclerView has laid out, so rows beyond the
        // simulated screen height are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtSong);
            TextView artist = list.getChildAt(i).findViewById(R.id.txtArtist);
            System.out.println("  " + title.getText() + " - " + artist.getText());
        }
    }
}
