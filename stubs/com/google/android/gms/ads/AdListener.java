package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener, which is not served here: only the callback the app uses.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
