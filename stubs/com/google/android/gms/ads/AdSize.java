package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner sizes, which are not served here.
 */
public final class AdSize {
    /**
     * Carries no width or height, unlike the SDK's constant, which asks for a full-width banner.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
