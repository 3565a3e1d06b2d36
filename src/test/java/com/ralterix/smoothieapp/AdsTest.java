/*
 * Robolectric tests of how MainActivity loads and shows ads and how being pro turns them off. Each
 * test starts the activity with StartTest.start and moves the main looper's clock with idle so the
 * staged ad loads fall due. Loaded ads live in static fields of Ads, read here by reflection and
 * cleared before each test. MainActivity.lastTime is static as well, so the tests set it
 * themselves before they rely on it.
 */
package com.ralterix.smoothieapp;

import static com.ralterix.smoothieapp.StartTest.idle;
import static com.ralterix.smoothieapp.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.adslibrary.Ads;
import com.billinglibrary.Billing;
import com.google.android.gms.ads.AdView;
import com.ralterix.smoothieapp.ui.receipe.ReceipeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The ads stand-in keeps its loaded ads in statics, which outlive a test in this JVM. */
    @Before
    public void unloadAds() throws Exception {
        // Every field Ads declares is static, so set(null, null) clears each loaded builder and
        // the banner view; without this an ad loaded in an earlier test would count as loaded.
        for (Field field : Ads.class.getDeclaredFields()) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Pass owner null to read a static field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** How many interstitials the loaded one has shown. */
    private static int interstitialsShown() throws Exception {
        // The "shown" counter is declared in AdBuilder, the superclass of InterstitialAdBuilder,
        // so the field is looked up on that class. The owner is the interstitial currently loaded,
        // and each ShowInterstitial adds one to its counter through tell.
        return (int) field(Ads.InterstitialAdBuilder.class.getSuperclass(),
                field(Ads.class, null, "interstitial"), "shown");
    }

    @Test
    public void consentStartsAdsInStages() throws Exception {
        MainActivity activity = start();
        // The index is the second by which each ad must be loaded: interstitial at 0, banner at 3,
        // nativeAd at 4, rewarded at 5, appOpen at 6 and the activity's own exitAdView at 7. The
        // null entries are seconds that add nothing new.
        String[] loadedAt = {"interstitial", null, null, "banner", "nativeAd", "rewarded", "appOpen", "exitAdView"};
        for (int second = 0; second < loadedAt.length; second++) {
            for (int stage = 0; stage < loadedAt.length; stage++) {
                String name = loadedAt[stage];
                if (name == null) continue;
                Object ad = name.equals("exitAdView") ? field(MainActivity.class, activity, name)
                        : field(Ads.class, null, name);
                // An ad must be present exactly when its stage has come. At second 3, for example,
                // banner (stage 3) is loaded but nativeAd (stage 4) is still null.
                assertEquals(name + " at " + second + " s", stage <= second, ad != null);
            }
            // One second per outer pass, so the checks run at 0 through 7 seconds.
            idle(1000);
        }
    }

    @Test
    public void interstitialFollowsWindowCountAndPro() throws Exception {
        MainActivity activity = start();
        // 0 puts the last show far in the past.
        MainActivity.lastTime = 0;
        // The test expects true here and false right after, so a true result starts a new window;
        // a lastTime 61 s old is already outside that window.
        assertTrue(activity.isTime());
        assertFalse(activity.isTime());
        MainActivity.lastTime = System.currentTimeMillis() - 61_000;
        assertTrue(activity.isTime());

        // The window was just restarted and the count is not used up, so nothing may show.
        activity.showInterstitial();
        assertEquals("inside the window", 0, interstitialsShown());
        // Six calls use up the recipe count that holds the interstitial back.
        for (int i = 0; i < 6; i++) activity.decShowRecipes();
        activity.showInterstitial();
        assertEquals("count used up", 1, interstitialsShown());
        activity.showInterstitial();
        // Ads.ShowInterstitial reports onAdClosed straight after onAdShowed. The test expects the
        // activity to set the count back to 6 on close, so this call shows nothing.
        assertEquals("closed ad set the count back to 6", 1, interstitialsShown());
        MainActivity.lastTime = 0;
        activity.showInterstitial();
        assertEquals("window over", 2, interstitialsShown());
        activity.showNativeInterstitial();
        // The native path shows even inside the window and with a fresh count.
        assertEquals("native ignores window and count", 3, interstitialsShown());

        Billing.purchase("cocktail_shelf_pro");
        // idle(0) runs what the purchase posted to the main looper, so the activity sees pro
        // before the next calls.
        idle(0);
        MainActivity.lastTime = 0;
        activity.showInterstitial();
        activity.showNativeInterstitial();
        assertEquals("none for pro", 3, interstitialsShown());
    }

    @Test
    public void bannerShowsInContainerUntilHiddenOrPro() {
        MainActivity activity = start();
        // Three seconds is enough for the banner, which loads at stage 3 above.
        idle(3000);
        ViewGroup container = activity.findViewById(R.id.banner_container);
        activity.showBanner();
        // Ads.ShowBanner first removes any earlier banner view and then adds one, so the container
        // holds exactly one view.
        assertEquals(1, container.getChildCount());
        activity.hideBanner();
        assertEquals(0, container.getChildCount());

        Billing.purchase("cocktail_shelf_pro");
        idle(0);
        activity.showBanner();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeAdsListIsEmptyUntilLoaded() {
        MainActivity activity = start();
        assertTrue(activity.getNativeAdsList().isEmpty());
        // Ads.loadNativeAd makes one NativeAd per setAdCount, so three here means the activity
        // asked for three.
        idle(4000);
        assertEquals(3, activity.getNativeAdsList().size());
    }

    @Test
    public void rewardedVideoUnlocksAndOpensRecipe() {
        MainActivity activity = start();
        // The rewarded ad loads at 5 s, which makes haveVideo true.
        idle(5000);
        assertTrue(activity.haveVideo());
        activity.openRewardedVideoDialog("later-id");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Later" only closes the dialog; the check below shows that no unlock key was written for
        // this id.
        dialog.findViewById(R.id.later_button).performClick();
        assertFalse(dialog.isShowing());

        activity.openRewardedVideoDialog("some-id");
        dialog = ShadowDialog.getLatestDialog();
        // The rewarded show reports onAdShowed, onAdRewarded and onAdClosed in that order. The
        // test expects the reward to store the unlock for "some-id" and open ReceipeFragment with
        // that id.
        dialog.findViewById(R.id.upgrade_button).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSharedPreferences("smoothie_app", Context.MODE_PRIVATE)
                .getBoolean("unlock_some-id", false));
        assertFalse(activity.getSharedPreferences("smoothie_app", Context.MODE_PRIVATE)
                .contains("unlock_later-id"));
        assertTrue(activity.getForegroundFragment() instanceof ReceipeFragment);
        assertEquals("some-id", activity.getForegroundFragment().requireArguments().getString("id"));
    }

    @Test
    public void backOnRecipesOffersExitDialogToNonPro() {
        MainActivity activity = start();
        // Seven seconds lets every stage load, up to exitAdView.
        idle(7000);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup bannerWrapper = dialog.findViewById(R.id.banner_wraper);
        // The exit dialog hosts the activity's exitAdView inside banner_wraper.
        assertTrue(bannerWrapper.getChildAt(0) instanceof AdView);
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // cancel() closes the dialog the way the back key does.
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        activity.onBackPressed();
        assertTrue("banner back after the back key closed the dialog", ((ViewGroup)
                ShadowDialog.getLatestDialog().findViewById(R.id.banner_wraper)).getChildAt(0) instanceof AdView);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
        assertTrue(activity.isFinishing());

        // A second activity starts here, and the purchase makes this one pro.
        MainActivity pro = start();
        Billing.purchase("cocktail_shelf_pro");
        idle(0);
        Dialog last = ShadowDialog.getLatestDialog();
        pro.onBackPressed();
        // For a pro user, back opens no new dialog (the latest is still the old one) and finishes
        // at once.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(pro.isFinishing());
    }
}
