/*
 * Opens the main screen with the config once the splash interstitial is closed.
 */
package com.Talsavio.musiksoz;

import com.google.android.gms.ads.AdListener;

class SplashAdListener extends AdListener {
    final  SplashActivity activity;
    final BasicTrack config;

    SplashAdListener(SplashActivity activity,BasicTrack config) {
        this.activity = activity;
        this.config=config;
    }

    @Override
    public void onAdClosed() {
        this.activity.openMainActivity(this.config);
    }
}
