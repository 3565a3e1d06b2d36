/*
 * Declares what a hosted screen may ask of its activity: the background, the pro and
 * rewarded-video dialogs, showing and hiding ads, native ads, drawer locking, and checks for pro
 * status and a ready video.
 */
package com.ralterix.smoothieapp;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

/**
 * What the app's screens call on the activity that hosts them.
 */
public interface InterfaceMain {

    void setGlobalBackground(int resourceId);

    void openProUpgradeDialog();

    void showNativeInterstitial();

    void showInterstitial();

    void hideBanner();

    void showBanner();

    List<NativeAd> getNativeAdsList();

    void decShowRecipes();

    void lockDrawer();

    void unlockDrawer();

    boolean haveVideo();

    boolean isPro();

    void openRewardedVideoDialog(String id);

    void showMessageForNotConsent();

    void showVideo();
}
