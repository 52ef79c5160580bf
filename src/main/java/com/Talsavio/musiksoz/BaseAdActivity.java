/*
 * Abstract base activity whose onCreate creates an ApiClient and an InterstitialAd. When an ad
 * unit id was saved in its own preferences file, it sets that id and starts loading the ad. It
 * then calls onDataReady with the JSON from MainActivity.loadDataJson. An id saved by
 * saveInterstitialId takes effect only on a later onCreate, because the current ad is already set
 * up by then.
 */
package com.Talsavio.musiksoz;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Reads the bundled settings and hands them to onDataReady. The interstitial id kept by
 * saveInterstitialId is loaded at once, so that a later start has an ad ready to show.
 */
public abstract class BaseAdActivity extends AppCompatActivity {
    private static final String PREFS = "com.Talsavio.musiksoz.ADS";
    private static final String INTERSTITIAL_ID = "interstitialId";
    ApiClient apiClient;
    InterstitialAd interstitialAd;

    public abstract void onDataReady(String json);

    final void saveInterstitialId(String interstitialId) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(INTERSTITIAL_ID, interstitialId).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiClient = new ApiClient();
        this.interstitialAd = new InterstitialAd(this);
        // With no saved id, the ad gets no unit id and loadAd is never called, so it never loads.
        String interstitialId = getSharedPreferences(PREFS, MODE_PRIVATE).getString(INTERSTITIAL_ID, null);
        if (interstitialId != null) {
            this.interstitialAd.setAdUnitId(interstitialId);
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // Called last, so the subclass already finds apiClient and interstitialAd set.
        onDataReady(MainActivity.loadDataJson(getApplicationContext()));
    }
}
