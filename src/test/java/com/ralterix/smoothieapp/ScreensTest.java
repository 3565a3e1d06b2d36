/*
 * Robolectric tests of MainActivity's screens and flows. They cover pro detection through Billing,
 * each navigation drawer item, closing the premium screen, the GDPR restart when consent is
 * missing, GDRPHelper's reading of the TCF strings, the video countdown dialog and the drawer
 * lock. StartTest supplies start and idle. slide plays the drawer animation, which Robolectric
 * does not run by itself. waitForBilling lets the store's background thread report back before the
 * asserts.
 */
package com.ralterix.smoothieapp;

import static com.ralterix.smoothieapp.StartTest.idle;
import static com.ralterix.smoothieapp.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.billinglibrary.Billing;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.UserMessagingPlatform;
import com.ralterix.smoothieapp.analytics.Analytics;
import com.ralterix.smoothieapp.ui.categoryrecipes.CategoryRecipesFragment;
import com.ralterix.smoothieapp.ui.premium.PremiumFragment;
import com.ralterix.smoothieapp.ui.recipes.RecipesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String PACKAGE = "com.ralterix.smoothieapp";

    /** Lets the store stand-in's connection thread report, then runs what it posted. */
    private static void waitForBilling(MainActivity activity) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 s, and stops early once isPro is true. Each pass
        // runs the main looper so that a result posted from the billing thread is delivered. If
        // pro never arrives it returns quietly and the caller's asserts decide.
        for (int i = 0; i < 200 && !activity.isPro(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    @Test
    public void ownedProductOrPurchaseMakesThePro() throws Exception {
        MainActivity activity;
        // Marks sub_yearly_id as already owned for the next start. The finally clears the owned
        // ids so later activities start unpaid, even if start throws.
        Billing.setOwned("sub_yearly_id");
        try {
            activity = start();
            waitForBilling(activity);
        } finally {
            Billing.setOwned();
        }
        assertTrue(activity.isPro());
        // Owning a product must both persist pro_purchased and set the view model's pro flag.
        assertTrue(activity.getSharedPreferences("smoothie_app", Context.MODE_PRIVATE)
                .getBoolean("pro_purchased", false));
        assertTrue(ViewModelProviders.of(activity).get(MainViewModel.class).getProUpgradeFlag().getValue());
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The pro menu item is hidden once the user is pro.
        assertFalse(navigationView.getMenu().findItem(R.id.nav_pro).isVisible());

        MainActivity unpaid = start();
        waitForBilling(unpaid);
        assertFalse(unpaid.isPro());
        unpaid.openProUpgradeDialog();
        idle(0);
        // A purchase made from the premium screen must make the user pro and return to
        // RecipesFragment.
        Billing.purchase("cocktail_shelf_pro");
        idle(0);
        assertTrue(unpaid.isPro());
        assertTrue(unpaid.getForegroundFragment() instanceof RecipesFragment);
    }

    /** Robolectric draws no frames, and a frame is what moves the drawer: play them here. */
    private static void slide(DrawerLayout drawer) {
        // 60 steps of 16 ms, about one second. computeScroll moves the drawer's scroller on at
        // each step.
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    /** Taps a drawer item with the drawer open; checks it closes; returns the screen in front. */
    private static Fragment select(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Fires the item as a tap would; the drawer is then expected to close.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return activity.getForegroundFragment();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = start();
        Fragment favorites = select(activity, R.id.nav_favorite);
        assertTrue(favorites instanceof CategoryRecipesFragment);
        // Favorites opens CategoryRecipesFragment with position 1 and favorite set to true.
        assertEquals(1, favorites.requireArguments().getLong("position"));
        assertTrue(favorites.requireArguments().getBoolean("favorite"));
        // onSupportNavigateUp returns true when it pops back to RecipesFragment.
        assertTrue(activity.onSupportNavigateUp());
        idle(0);
        assertTrue(activity.getForegroundFragment() instanceof RecipesFragment);

        select(activity, R.id.nav_about);
        // getNextStartedActivity removes the oldest started intent, so each item's intent is read
        // right after its tap.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, about.getAction());
        assertEquals("package:" + PACKAGE, about.getDataString());

        select(activity, R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, rate.getDataString());

        select(activity, R.id.nav_share);
        // Share goes through a chooser; the send intent itself is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_subject) + PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        Fragment premium = select(activity, R.id.nav_pro);
        assertTrue(premium instanceof PremiumFragment);
        // Opening premium from the drawer passes closeWithBack and records "drawer" as the
        // purchase location that PurchaseEventLog reports.
        assertTrue(premium.requireArguments().getBoolean("closeWithBack"));
        assertEquals("drawer", Analytics.purchaseLocation);

        assertTrue(select(activity, R.id.nav_recipes) instanceof RecipesFragment);
    }

    @Test
    public void closePremiumGoesBack() {
        MainActivity activity = start();
        activity.openProUpgradeDialog();
        idle(0);
        PremiumFragment premium = (PremiumFragment) activity.getForegroundFragment();
        // closePremium pops the back stack, returning to the screen that opened premium.
        premium.closePremium();
        idle(0);
        assertTrue(activity.getForegroundFragment() instanceof RecipesFragment);
    }

    @Test
    public void gdprWithoutConsentRestartsIntoNotConsentDialog() {
        // commit() writes synchronously, so the flag is in place before the activity reads it.
        // With gdprApplies at 1 and no consent strings, every has() call sees an empty string, so
        // canShowAds is false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("IABTCF_gdprApplies", 1).commit();
        MainActivity first = start();
        // The test expects the activity to restart itself with startForConsentRefresh and finish
        // the first instance.
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("startForConsentRefresh", false));
        assertTrue(first.isFinishing());

        // Builds the restarted activity from the captured intent so it receives the extra.
        MainActivity refreshed = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "Buy" in the consent dialog must open PremiumFragment with showMessageForNotConsent set.
        dialog.findViewById(R.id.buy).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        Fragment premium = refreshed.getForegroundFragment();
        assertTrue(premium instanceof PremiumFragment);
        assertTrue(premium.requireArguments().getBoolean("showMessageForNotConsent"));

        refreshed.showMessageForNotConsent();
        // Cancelling the not-consent message leaves ads unrequestable and leads to one more
        // consent-refresh restart.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_b).performClick();
        assertFalse(UserMessagingPlatform.getConsentInformation(refreshed).canRequestAds());
        idle(0);
        assertTrue(shadowOf(refreshed).getNextStartedActivity().getBooleanExtra("startForConsentRefresh", false));
    }

    @Test
    public void gdprHelperReadsTcfConsent() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(context);
        assertFalse(GDRPHelper.isGDPR(context));
        // 754 '\0' characters become '0', and '1' is appended at index 754. That makes a 755-long
        // string whose only '1' is id 755, GOOGLE_VENDOR_ID.
        String google = new String(new char[754]).replace('\0', '0') + "1";
        tcf.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_VendorConsents", google)
                .putString("IABTCF_PurposeConsents", "1111111111").commit();
        assertTrue(GDRPHelper.isGDPR(context));
        assertTrue(GDRPHelper.canShowAds(context));
        // A leading '0' clears purpose 1, which only consent can satisfy, so the other purposes no
        // longer matter.
        tcf.edit().putString("IABTCF_PurposeConsents", "0111111111").commit();
        assertFalse("purpose 1 missing", GDRPHelper.canShowAds(context));
        // "1" covers purpose 1 only, and has() is false for ids past the string's length, so
        // purposes 2, 7, 9 and 10 must come from legitimate interest. "0100001011" has '1' at
        // indexes 1, 6, 8 and 9, which are purposes 2, 7, 9 and 10, and the vendor interest string
        // covers id 755.
        tcf.edit().putString("IABTCF_PurposeConsents", "1").putString("IABTCF_VendorLegitimateInterests", google)
                .putString("IABTCF_PurposeLegitimateInterests", "0100001011").commit();
        assertTrue("legitimate interest for 2, 7, 9, 10", GDRPHelper.canShowAds(context));
    }

    @Test
    public void videoDialogCountsDownAndStoresWait() {
        MainActivity activity = start();
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(activity);
        // A last video time of 0 is long past any wait, so a video is due.
        prefs.setLastVideoTIme(0);
        assertTrue(activity.isVideoTime());
        activity.showVideo();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = dialog.findViewById(R.id.time_btn);
        // The dialog counts down from 5, one step per second of looper time.
        assertEquals(activity.getString(R.string.video_starting_in) + " 5 ...", time.getText().toString());
        idle(1000);
        assertEquals(activity.getString(R.string.video_starting_in) + " 4 ...", time.getText().toString());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling still records the video time, so no video is due right after.
        assertFalse(activity.isVideoTime());
        // 5 * 60 * 1000 = 300,000 ms, plus 1 ms. The test expects the wait after this dialog to be
        // at most 5 minutes, not the 30 h default.
        prefs.setLastVideoTIme(System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        assertTrue(activity.isVideoTime());
    }

    @Test
    public void drawerLocksAndUnlocks() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.lockDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.unlockDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }
}
