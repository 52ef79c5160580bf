/*
 * Runs after the splash delay: shows the interstitial if it has loaded, otherwise opens the main
 * screen with the config.
 */
package com.Talsavio.musiksoz;

class AdDelayRunnable implements Runnable {
    final  SplashActivity activity;
    final BasicTrack config;

    AdDelayRunnable(SplashActivity activity,BasicTrack config) {
        this.activity = activity;
        this.config=config;
    }

    @Override
    public void run() {
        // Closing a shown ad continues through SplashAdListener instead.
        if(this.activity.interstitialAd.isLoaded()){
            this.activity.interstitialAd.show();
        }
        else{
            this.activity.openMainActivity(this.config);
        }

    }
}
