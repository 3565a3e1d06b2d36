// Stand-in for the ads library (com.adslibrary), which no registry serves. Ads are a service that
// is not rebuilt: the builders keep what they are given, load* makes an ad the loaded one of its
// kind, and the Show* calls tell the listener what a user who closes or watches the ad would cause.
package com.adslibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adslibrary.AppOpen.AppOpenAdListener;
import com.adslibrary.Banner.BannerAdListener;
import com.adslibrary.Interstitial.InterstitialAdListener;
import com.adslibrary.Native.NativeAdListener;
import com.adslibrary.Rewarded.RewardedAdListener;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ads {

    public enum InterstitialType {ADMOBNATIVEINTERSTITIAL}

    public enum BannerType {ADMOBBANNER, ADMOBNATIVEBANNER}

    public enum NativeType {ADMOBNATIVE}

    public enum RewardedType {ADMOBREWARDED, ADMOBNATIVEREWARDED}

    public enum AppOpenType {ADMOBAPPOPEN, ADMOBNATIVEAPPOPEN}

    private static InterstitialAdBuilder interstitial;
    private static BannerAdBuilder banner;
    private static NativeAdBuilder nativeAd;
    private static RewardedAdBuilder rewarded;
    private static AppOpenAdBuilder appOpen;
    private static View bannerView;

    /** With an interstitial loaded, a user sees it and closes it at once. */
    public static void ShowInterstitial(Activity activity, boolean isNative) {
        if (interstitial == null) return;
        InterstitialAdListener l = interstitial.listener;
        interstitial.tell(l::onAdShowed, l::onAdClosed);
    }

    public static void ShowBanner(Activity activity, int containerId) {
        if (banner == null) return;
        HideBanner();
        TextView view = new TextView(activity);
        view.setText("Ad");
        bannerView = view;
        ((ViewGroup) activity.findViewById(containerId)).addView(bannerView);
        banner.tell(banner.listener::onAdShowed);
    }

    public static void HideBanner() {
        if (bannerView != null && bannerView.getParent() != null)
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        bannerView = null;
    }

    public static List<NativeAd> GetNativeAds() {
        return nativeAd == null ? new ArrayList<>() : new ArrayList<>(nativeAd.ads);
    }

    public static boolean HaveRewarded() {
        return rewarded != null;
    }

    /** With a rewarded ad loaded, a user watches it through. */
    public static void ShowRewarded(Activity activity) {
        if (rewarded == null) return;
        RewardedAdListener l = rewarded.listener;
        rewarded.tell(l::onAdShowed, l::onAdRewarded, l::onAdClosed);
    }

    interface Event<T> {
        void on(T type, int branch, int position);
    }

    /** What every builder keeps: ad units and branch per type, show order, show timer, listener. */
    @SuppressWarnings("unchecked")
    static class AdBuilder<T, L, B extends AdBuilder<T, L, B>> {
        final Map<T, List<String>> adUnits = new HashMap<>();
        final Map<T, Integer> branches = new HashMap<>();
        List<T> showOrder = new ArrayList<>();
        int showTimer;
        L listener;
        private int shown;

        B unit(T type, String adUnit) {
            adUnits.computeIfAbsent(type, t -> new ArrayList<>()).add(adUnit);
            return (B) this;
        }

        B branch(T type, int branch) {
            branches.put(type, branch);
            return (B) this;
        }

        B order(T[] order) {
            showOrder = Arrays.asList(order);
            return (B) this;
        }

        public B setShowTimer(int seconds) {
            showTimer = seconds;
            return (B) this;
        }

        /** Shows the next type of the show order, in turn, and tells each event of it. */
        @SafeVarargs
        final void tell(Event<T>... events) {
            int position = shown++ % showOrder.size();
            T type = showOrder.get(position);
            Integer branch = branches.get(type);
            for (Event<T> event : events)
                event.on(type, branch == null ? 0 : branch, position);
        }
    }

    public static class InterstitialAdBuilder extends AdBuilder<InterstitialType, InterstitialAdListener, InterstitialAdBuilder> {
        public InterstitialAdBuilder addAdmobNativeInterstitialAdUnit(String adUnit) {
            return unit(InterstitialType.ADMOBNATIVEINTERSTITIAL, adUnit);
        }

        public InterstitialAdBuilder setAdmobNativeInterstitialBranch(int branch) {
            return branch(InterstitialType.ADMOBNATIVEINTERSTITIAL, branch);
        }

        public InterstitialAdBuilder setInterstitialShowOrder(InterstitialType... order) {
            return order(order);
        }

        public void addInterstitialAdListener(InterstitialAdListener listener) {
            this.listener = listener;
        }

        public InterstitialAdBuilder createInterstitial() {
            return this;
        }

        public void loadInterstitial(Activity activity) {
            interstitial = this;
        }
    }

    public static class BannerAdBuilder extends AdBuilder<BannerType, BannerAdListener, BannerAdBuilder> {
        int rotationCount;

        public BannerAdBuilder addAdmobBannerAdUnit(String adUnit) {
            return unit(BannerType.ADMOBBANNER, adUnit);
        }

        public BannerAdBuilder addAdmobNativeBannerAdUnit(String adUnit) {
            return unit(BannerType.ADMOBNATIVEBANNER, adUnit);
        }

        public BannerAdBuilder setAdmobBannerBranch(int branch) {
            return branch(BannerType.ADMOBBANNER, branch);
        }

        public BannerAdBuilder setAdmobNativeBannerBranch(int branch) {
            return branch(BannerType.ADMOBNATIVEBANNER, branch);
        }

        public BannerAdBuilder setBannerShowOrder(BannerType... order) {
            return order(order);
        }

        public BannerAdBuilder setRotationCount(int count) {
            rotationCount = count;
            return this;
        }

        public void addBannerAdListener(BannerAdListener listener) {
            this.listener = listener;
        }

        public BannerAdBuilder createBanner() {
            return this;
        }

        public void loadBanner(Activity activity) {
            banner = this;
        }
    }

    public static class NativeAdBuilder extends AdBuilder<NativeType, NativeAdListener, NativeAdBuilder> {
        int adCount;
        final List<NativeAd> ads = new ArrayList<>();

        public NativeAdBuilder addAdmobNativeAdUnit(String adUnit) {
            return unit(NativeType.ADMOBNATIVE, adUnit);
        }

        public NativeAdBuilder setAdmobNativeAdBranch(int branch) {
            return branch(NativeType.ADMOBNATIVE, branch);
        }

        public NativeAdBuilder setNativeAdShowOrder(NativeType... order) {
            return order(order);
        }

        public NativeAdBuilder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public void addNativeAdListener(NativeAdListener listener) {
            this.listener = listener;
        }

        public NativeAdBuilder createNativeAd() {
            return this;
        }

        public void loadNativeAd(Activity activity) {
            ads.clear();
            for (int i = 0; i < adCount; i++)
                ads.add(new NativeAd());
            nativeAd = this;
        }
    }

    public static class RewardedAdBuilder extends AdBuilder<RewardedType, RewardedAdListener, RewardedAdBuilder> {
        public RewardedAdBuilder addAdmobRewardedAdUnit(String adUnit) {
            return unit(RewardedType.ADMOBREWARDED, adUnit);
        }

        public RewardedAdBuilder addAdmobNativeRewardedAdUnit(String adUnit) {
            return unit(RewardedType.ADMOBNATIVEREWARDED, adUnit);
        }

        public RewardedAdBuilder setAdmobRewardedBranch(int branch) {
            return branch(RewardedType.ADMOBREWARDED, branch);
        }

        public RewardedAdBuilder setAdmobNativeRewardedBranch(int branch) {
            return branch(RewardedType.ADMOBNATIVEREWARDED, branch);
        }

        public RewardedAdBuilder setRewardedShowOrder(RewardedType... order) {
            return order(order);
        }

        public void addRewardedAdListener(RewardedAdListener listener) {
            this.listener = listener;
        }

        public RewardedAdBuilder createRewarded() {
            return this;
        }

        public void loadRewarded(Activity activity) {
            rewarded = this;
        }
    }

    public static class AppOpenAdBuilder extends AdBuilder<AppOpenType, AppOpenAdListener, AppOpenAdBuilder> {
        public AppOpenAdBuilder addAdmobAppOpenAdUnit(String adUnit) {
            return unit(AppOpenType.ADMOBAPPOPEN, adUnit);
        }

        public AppOpenAdBuilder addAdmobNativeAppOpenAdUnit(String adUnit) {
            return unit(AppOpenType.ADMOBNATIVEAPPOPEN, adUnit);
        }

        public AppOpenAdBuilder setAdmobAppOpenBranch(int branch) {
            return branch(AppOpenType.ADMOBAPPOPEN, branch);
        }

        public AppOpenAdBuilder setAdmobNativeAppOpenBranch(int branch) {
            return branch(AppOpenType.ADMOBNATIVEAPPOPEN, branch);
        }

        public AppOpenAdBuilder setAppOpenShowOrder(AppOpenType... order) {
            return order(order);
        }

        public void addAppOpenAdListener(AppOpenAdListener listener) {
            this.listener = listener;
        }

        public AppOpenAdBuilder createAppOpen() {
            return this;
        }

        /** Kept loaded: the app has no call that shows it. */
        public void loadAppOpen(Activity activity) {
            appOpen = this;
        }
    }
}
