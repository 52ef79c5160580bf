/*
 * Splash screen that turns the settings JSON passed to onDataReady into a BasicTrack config and
 * then opens MainActivity with it. Empty or missing ad ids disable that ad. With an interstitial
 * the screen waits 3.5 seconds, then shows the ad if it has loaded and moves on when it closes, or
 * moves on at once when it has not loaded.
 */
package com.Talsavio.musiksoz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends BaseAdActivity {
    public void openMainActivity(BasicTrack value) {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.putExtra("config", value);
        startActivity(mainIntent);
        // Finishing the splash keeps Back from returning to it.
        finish();
    }

    @Override
    public void onDataReady(String json) {
        String bannerId = this.apiClient.getJsonValue(json, "AdmobBanner");
        String interstitialId = this.apiClient.getJsonValue(json, "AdmobInterstitial");
        String virality = this.apiClient.getJsonValue(json, "Virality");
        String moreAppsUrl = this.apiClient.getJsonValue(json, "MoreAppsUrl");
        String item1Title = this.apiClient.getJsonValue(json, "item1_text");
        String item2Title = this.apiClient.getJsonValue(json, "item2_text");
        String item3Title = this.apiClient.getJsonValue(json, "item3_text");
        String item1Url = this.apiClient.getJsonValue(json, "item1_url");
        String item2Url = this.apiClient.getJsonValue(json, "item2_url");
        String item3Url = this.apiClient.getJsonValue(json, "item3_url");
        BasicTrack config = new BasicTrack();
        if (bannerId == null || bannerId.isEmpty()) {
            config.setBannerEnabled(false);
        } else {
            config.setBannerEnabled(true);
            config.setBannerId(bannerId);
        }
        if (interstitialId == null || interstitialId.isEmpty()) {
            config.setInterstitialEnabled(false);
        } else {
            // Handed to the base activity as well as kept in the config.
            saveInterstitialId(interstitialId);
            config.setInterstitialEnabled(true);
            config.setInterstitialId(interstitialId);
        }
        // Only "1" enables virality; any other non-empty value besides "0" leaves the flag at
        // BasicTrack's default.
        if (virality == null || virality.isEmpty() || virality.equalsIgnoreCase("0")) {
            config.setViralityEnabled(false);
        } else if (virality.equalsIgnoreCase("1")) {
            config.setViralityEnabled(true);
        }
        // "0" counts as no more-apps link, just like an empty value.
        if (moreAppsUrl == null || moreAppsUrl.isEmpty() || moreAppsUrl.equalsIgnoreCase("0")) {
            config.setMoreAppsEnabled(false);
        } else {
            config.setMoreAppsEnabled(true);
            config.setMoreAppsUrl(moreAppsUrl);
        }
        // A menu item is set only when both its title and url are present, so MainActivity can
        // hide items by a null title alone.
        if (!(item1Title == null || item1Url == null)) {
            config.setItem1Title(item1Title);
            config.setItem1Url(item1Url);
        }
        if (!(item2Title == null || item2Url == null)) {
            config.setItem2Title(item2Title);
            config.setItem2Url(item2Url);
        }
        if (!(item3Title == null || item3Url == null)) {
            config.setItem3Title(item3Title);
            config.setItem3Url(item3Url);
        }
        // Two routes lead on: SplashAdListener after the ad closes, and AdDelayRunnable after 3500
        // ms when the ad never loaded.
        if (config.interstitialEnabled) {
            Handler handler = new Handler();
            this.interstitialAd.setAdListener(new SplashAdListener(this, config));
            handler.postDelayed(new AdDelayRunnable(this, config), 3500);
        } else {
            openMainActivity(config);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
