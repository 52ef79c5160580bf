/*
 * Serializable holder of ad, sharing and menu settings that travels between activities as the
 * "config" Intent extra. Every field is public and also has a plain setter, and nothing checks the
 * values. Unset fields stay false or null, and the tests use a fresh instance as the bare
 * configuration that shows no banner and hides the optional menu items.
 */
package com.Talsavio.musiksoz;

import java.io.Serializable;

/**
 * The settings that SplashActivity builds and hands on under the "config" extra.
 */
public class BasicTrack implements Serializable {
    /**
     * In the tests, enabling the banner with an id makes MainActivity and NowPlaying each add one
     * view to adContainer.
     */
    public boolean bannerEnabled;
    public String bannerId;
    /**
     * In the tests, enabling this with an id leaves MainActivity's interstitial loaded and ready
     * to show on a tap.
     */
    public boolean interstitialEnabled;
    public String interstitialId;
    public boolean viralityEnabled;
    /**
     * In the tests, moreAppsEnabled makes the more-apps menu item visible, and clicking it opens
     * moreAppsUrl.
     */
    public boolean moreAppsEnabled;
    public String moreAppsUrl;
    /**
     * The tests show that an item appears once its title is set and opens its URL, while a title
     * without a URL shows the item but starts nothing.
     */
    public String item1Title;
    public String item1Url;
    public String item2Title;
    public String item2Url;
    public String item3Title;
    public String item3Url;

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setInterstitialEnabled(boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public void setViralityEnabled(boolean viralityEnabled) {
        this.viralityEnabled = viralityEnabled;
    }

    public void setMoreAppsEnabled(boolean moreAppsEnabled) {
        this.moreAppsEnabled = moreAppsEnabled;
    }

    public void setMoreAppsUrl(String moreAppsUrl) {
        this.moreAppsUrl = moreAppsUrl;
    }

    public void setItem1Title(String item1Title) {
        this.item1Title = item1Title;
    }

    public void setItem1Url(String item1Url) {
        this.item1Url = item1Url;
    }

    public void setItem2Title(String item2Title) {
        this.item2Title = item2Title;
    }

    public void setItem2Url(String item2Url) {
        this.item2Url = item2Url;
    }

    public void setItem3Title(String item3Title) {
        this.item3Title = item3Title;
    }

    public void setItem3Url(String item3Url) {
        this.item3Url = item3Url;
    }
}
