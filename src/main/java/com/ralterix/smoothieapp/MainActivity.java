/*
 * Hosts the app's navigation shell, a drawer around a navigation controller, along with the
 * purchase, consent and ad flows behind the InterfaceMain methods. Startup wires topic messaging,
 * billing and navigation, then runs consent; only when consent allows ad requests does
 * initializeMobileAdsSdk start the mobile ads SDK and load each ad format in stages. The isPro
 * flag, set by finishPurshase when billing reports a purchase, blocks interstitials, banners, the
 * exit dialog and consent. Interstitial pacing is shared by the static lastTime, waitTime and
 * adsCount and the instance counter showRecipeCount, so isTime, decShowRecipes and the ad-closed
 * and rewarded callbacks all move the same state. The rewarded flow needs openRewardedVideoDialog
 * to store rewardedId before the ad shows, because onAdRewarded unlocks and opens whatever id is
 * stored.
 */
package com.ralterix.smoothieapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.adslibrary.Ads;
import com.adslibrary.AppOpen.AppOpenAdListener;
import com.adslibrary.Banner.BannerAdListener;
import com.adslibrary.Interstitial.InterstitialAdListener;
import com.adslibrary.Native.NativeAdListener;
import com.adslibrary.Rewarded.RewardedAdListener;
import com.ralterix.smoothieapp.analytics.Analytics;
import com.ralterix.smoothieapp.ui.premium.PremiumFragment;
import com.ralterix.smoothieapp.ui.recipes.RecipesFragment;
import com.billinglibrary.Billing;
import com.billinglibrary.IBilling;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity implements InterfaceMain {

    /**
     * Static, so the interstitial window survives activity recreation within the same process; it
     * starts at class-load time, so the first elapsed time isTime sees is measured from then.
     */
    public static long lastTime = System.currentTimeMillis();
    /**
     * Zero at first, so the first isTime call passes as soon as any time has elapsed; isTime then
     * sets it to 60 000 ms (60 s) for every later window.
     */
    private static long waitTime = 0 * 1000;
    /**
     * Counts how many times isTime has opened a window in this process.
     */
    private static int adsCount = 0;
    /**
     * 3 × 1000 × 60 × 60 × 10 = 108 000 000 ms, which is 30 hours and still fits in an int before
     * widening to long.
     */
    private static long videoWaitTime = 3 * 1000 * 60 * 60 * 10; //30 h
    private SharedPreferencesUtil sharedPreferencesUtil;
    private AppBarConfiguration mAppBarConfiguration;
    private DrawerLayout drawer;
    private NavController navController;
    private NavigationView navigationView;
    private MainViewModel viewModel;
    /**
     * Recipe views left before showInterstitial shows an ad regardless of the timer;
     * decShowRecipes lowers it, the interstitial close callback resets it to 6 and a reward raises
     * it to at least 2.
     */
    private int showRecipeCount = 6;
    private MenuItem nav_pro_item;
    /**
     * Held in memory for this instance only; each new instance starts false, and it becomes true
     * through finishPurshase.
     */
    private boolean isPro = false;
    /**
     * Kept as a field so finishPurshase can dismiss it; it stays null until
     * showMessageForNotConsent runs, which is why that dismiss is wrapped in a try.
     */
    private Dialog consentDialog;
    private ConsentInformation consentInformation;
    /**
     * Id chosen in openRewardedVideoDialog and read later by onAdRewarded; it holds one id at a
     * time.
     */
    String rewardedId = "";
    /**
     * Built once by loadExitBanner, seven seconds after ads initialize, and reused by every exit
     * dialog; it is null before then.
     */
    private AdView exitAdView;
    /**
     * Lets initializeMobileAdsSdk run its body once per activity instance, although both the
     * consent-form callback and the parallel check in showConsent call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All of setup runs inside one try that swallows any Exception or Error, so a failure
        // part-way leaves later fields such as drawer, navController or viewModel unset without a
        // crash here.
        try {

            setContentView(R.layout.activity_main);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Subscribes to the "default" messaging topic; the result is only logged.
            FirebaseMessaging.getInstance().subscribeToTopic("default")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "Subscribed";
                            if (!task.isSuccessful()) {
                                msg = "Subscribe failed";
                            }
                            Log.e("FCMTest333", "subscribe to topic: " + msg);
                        }
                    });

            sharedPreferencesUtil = new SharedPreferencesUtil(MainActivity.this);
            // Clears the stored pro flag on each launch; in this class, finishPurshase sets it
            // back to true when billing reports a purchase.
            sharedPreferencesUtil.setProPurshased(false);
            // Seeds the last video time on first run (stored value -1), so isVideoTime measures
            // its wait from the first launch rather than from time zero.
            if (sharedPreferencesUtil.getLastVideoTime() == -1)
                sharedPreferencesUtil.setLastVideoTIme(System.currentTimeMillis());

            Billing.BillingBuilder billingBuilder = new Billing.BillingBuilder();
            // Registers the in-app and subscription product ids for the billing library; both
            // kinds of purchase arrive at the same listener below.
            billingBuilder.addProductInappId("cocktail_shelf_pro")
                    .addProductInappId("article_lifetime_id")
                    .addProductSubId("sub_monthly_id").addProductSubId("sub_yearly_id")
                    .addProductSubId("lifetime_50p_id");
            // Both callbacks end in finishPurshase: a new purchase also logs an analytics event,
            // while a purchase found by the check is posted with runOnUiThread because
            // finishPurshase changes views and fragments.
            billingBuilder.addBillingListener(new IBilling() {
                @Override
                public void OnPurchased(String inappId

                ) {
                    Log.e("BillingFinalT", "onPurchase:" + inappId);
                    finishPurshase();
                    Analytics.PurchaseEventLog(inappId);
                }

                @Override
                public void OnCheckPurchased(String inappId) {
                    Log.e("BillingFinalT", "checkPurshased:" + inappId);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishPurshase();
                        }
                    });
                }
            });
            billingBuilder.initBilling(MainActivity.this);
            drawer = findViewById(R.id.drawer_layout);
            navigationView = findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            // Kept so finishPurshase can hide the upgrade entry once the user is pro.
            nav_pro_item = menu.findItem(R.id.nav_pro);

            // nav_recipes is the only top-level destination, so the toolbar shows the drawer icon
            // there and an up arrow on every other screen.
            mAppBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_recipes).setDrawerLayout(drawer).build();
            navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
            // setupWithNavController installs its own item listener, which setNavView replaces a
            // few lines later.
            NavigationUI.setupWithNavController(navigationView, navController);

            // The view model is scoped to this activity, so anything requesting MainViewModel from
            // this activity gets the same instance; initializeMainViewModel is handed this
            // activity.
            viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
            viewModel.initializeMainViewModel(this);
            // Consent, and through it all ad loading, is skipped when isPro is already true.
            if (!isPro)
                startConsent();

            setGlobalBackground(R.drawable.green_gradient2);
            setNavView();
        } catch (Exception | Error ex) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period counts as one analytics
        // session.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Draws the given drawable across the whole window, including under the status bar: system bar
     * backgrounds are enabled, the status bar is made transparent and the drawer's status bar
     * scrim is set to #00111111, whose 00 alpha makes it fully transparent.
     */
    @Override
    public void setGlobalBackground(int resourceId) {
        Window window = this.getWindow();
        Drawable background = getResources().getDrawable(resourceId);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(background);
        drawer.setStatusBarBackgroundColor(Color.parseColor("#00111111"));
    }

    /**
     * Paints the app bar with the same gradient that onCreate gives the window.
     */
    private void setActionBarBackground() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.setBackground(getResources().getDrawable(R.drawable.green_gradient2));
    }

    /**
     * With the drawer in the configuration, navigateUp opens the drawer on nav_recipes and pops
     * the back stack elsewhere; super handles what the controller cannot.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.nav_host_fragment),
                mAppBarConfiguration) || super.onSupportNavigateUp();
    }

    /**
     * Handles every drawer item here instead of through NavigationUI's default listener, because
     * several items open the premium screen, system settings, rating or sharing rather than a
     * plain destination.
     */
    private void setNavView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.e("!!!!!!!!!!", "onNavigationItemSelected test: ");
                switch (item.getItemId()) {
                    case R.id.nav_favorite:
                        Log.e("favoriteClick123", "onNavigationItemSelected: ");
                        Bundle bundleFavorite = new Bundle();
                        // Favourites reuse the category recipes screen, passed position 1 and
                        // favorite=true.
                        bundleFavorite.putLong("position", 1);
                        bundleFavorite.putBoolean("favorite", true);
                        navController.navigate(R.id.action_nav_category_recipes, bundleFavorite);
                        break;
                    case R.id.nav_about:
                        // About opens the system settings page for this app's own package.
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())
                        );
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.nav_rate:
                        rate();
                        break;
                    case R.id.nav_share:
                        share();
                        break;
                    case R.id.nav_pro: {
                        openProUpgradeDialog();
                        // Marks the drawer as the source of this premium visit and logs the panel
                        // as shown from there.
                        Analytics.purchaseLocation = "drawer";

                        Map<String, String> params = new HashMap<>();
                        params.put("position", "drawer");
                        Analytics.FlurryLog("PremiupPanelShowed", params);
                        break;
                    }
                    default:
                        // Any other item id is used directly as a navigation destination id, so
                        // those menu ids must match ids in the navigation graph.
                        navController.navigate(item.getItemId());
                        break;
                }
                drawer.closeDrawer(GravityCompat.START);
                // The drawer closes for every item, and returning false leaves no item shown as
                // checked.
                return false;
            }
        });
    }

    /**
     * Opens the premium screen with closeWithBack set; navigation happens first, and a failure in
     * the event logger afterwards is ignored.
     */
    @Override
    public void openProUpgradeDialog() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("closeWithBack", true);
        navController.navigate(R.id.action_nav_premium, bundle);
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("Open_Pro_Dialog");
        } catch (Exception | Error ignored) {
        }
    }

    /**
     * Applies the pro state throughout: persists it, tells the view model, hides the drawer entry
     * and the banner, closes the premium screen if it is on top and dismisses the consent message
     * dialog. startSplash and the dismiss each sit in their own try, so a failure in one does not
     * stop the rest or the final log.
     */
    private void finishPurshase() {
        sharedPreferencesUtil.setProPurshased(true);
        viewModel.setProUpgradeFlag(true);
        isPro = true;
        nav_pro_item.setVisible(false);
        hideBanner();
        // Only the fragment of the current destination is checked; a premium screen lower on the
        // back stack is not closed here.
        Fragment homeFragment = getForegroundFragment();
        if (homeFragment != null && homeFragment instanceof PremiumFragment) {
            PremiumFragment premiumFragment = (PremiumFragment) homeFragment;
            if (premiumFragment != null)
                premiumFragment.closePremium();
        }
        try {
            viewModel.startSplash();
        } catch (Throwable ignored) {
        }
        try {
            consentDialog.dismiss();
        } catch (Throwable ignored) {
        }
        Log.e("BillingFinalT", "finish: purchased");
    }

    /**
     * Shows the interstitial requested at start, passing true to the ad library, without
     * consulting isTime or the recipe counter; only isPro blocks it, and the call is logged even
     * for pro users.
     */
    @Override
    public void showNativeInterstitial() {
        Log.e("nativeTest123", "showInterstitial: origin");
        Map<String, String> params = new HashMap<>();
        params.put("position", "start");
        flurryLog("InterstitialCall", params);
        if (!isPro)
            Ads.ShowInterstitial(this, true);
    }

    /**
     * Paced interstitial: isTime is evaluated first and, when due, also starts the next 60 s
     * window; if not due, an ad still shows once showRecipeCount is 0 or below. Example: 30 s
     * after the last ad with showRecipeCount 0, the ad shows but lastTime is not moved.
     */
    @Override
    public void showInterstitial() {
        if (isPro)
            return;

        if (isTime() || showRecipeCount <= 0) {
            Map<String, String> params = new HashMap<>();
            params.put("position", "back");
            flurryLog("InterstitialCall", params);
            Ads.ShowInterstitial(this, false);
        }
    }

    @Override
    public void hideBanner() {
        Ads.HideBanner();
    }

    /**
     * Fills R.id.banner_container with the ad library's banner unless the user is pro.
     */
    @Override
    public void showBanner() {
        if (!isPro) {
            Log.e("BannerTest123&^$^^%", "showBanner: ");
            Ads.ShowBanner(this, R.id.banner_container);
        }
    }

    /**
     * Returns the ad library's native ad list, or an empty list if the call throws, so callers can
     * iterate without a null check.
     */
    @Override
    public List<NativeAd> getNativeAdsList() {
        Log.e("NativeListTEst567", "getNativeAdsList: ");
        try {
            return Ads.GetNativeAds();
        } catch (Throwable ex) {
            return new ArrayList<NativeAd>();
        }
    }

    /**
     * Called per recipe view; there is no lower bound, so the value can go negative, which
     * showInterstitial still treats as due.
     */
    @Override
    public void decShowRecipes() {
        showRecipeCount--;
    }

    /**
     * Returns true when more than waitTime has passed since lastTime, and then restarts the window
     * at now with a 60 s wait. Example: with lastTime at 0, a call at 59 s returns false and
     * changes nothing; a call at 61 s returns true and sets lastTime to 61 s, so the next true
     * comes after 121 s.
     */
    public boolean isTime() {
        Log.e("Interstitial", "isTime: " + (System.currentTimeMillis() - lastTime));
        if (System.currentTimeMillis() - lastTime > waitTime) {
            waitTime = 60 * 1000;//60 sec
            lastTime = System.currentTimeMillis();
            adsCount++;
            if (adsCount > 1)
                waitTime = 60 * 1000;
            else if (adsCount > 0)
                waitTime = 60 * 1000;
            return true;
        }
        return false;
    }

    /**
     * True once the stored wait has passed since the stored last video time; openVideoDialog sets
     * both, a 5-minute wait counted from the moment the dialog opens.
     */
    public boolean isVideoTime() {
        return (System.currentTimeMillis() - sharedPreferencesUtil.getLastVideoTime())
                > sharedPreferencesUtil.getVideoWaitTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the drawer closed and ignores swipes; any failure, such as drawer being unset after a
     * failed onCreate, is ignored, and the same holds in unlockDrawer.
     */
    @Override
    public void lockDrawer() {
        try {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } catch (Exception | Error ignored) {
        }
    }

    @Override
    public void unlockDrawer() {
        try {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } catch (Exception | Error ignored) {
        }
    }

    /**
     * Asks the ad library whether a rewarded ad is ready; any throw counts as no.
     */
    @Override
    public boolean haveVideo() {
        try {
            return Ads.HaveRewarded();
        } catch (Throwable ex) {
            return false;
        }
    }

    @Override
    public boolean isPro() {
        return isPro;
    }

    /**
     * Offers a rewarded ad to unlock the recipe with this id. The id goes into rewardedId before
     * ShowRewarded because onAdRewarded reads it to unlock and open the recipe; the later button
     * only closes the dialog.
     */
    @Override
    public void openRewardedVideoDialog(final String id) {
        final Dialog rewardedDialog = new Dialog(MainActivity.this);
        rewardedDialog.setContentView(R.layout.rewarded_video_dialog);
        // The dialog is 95 % of the physical screen width from the system display metrics, and its
        // height wraps the content.
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.95);
        rewardedDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button ok = rewardedDialog.findViewById(R.id.upgrade_button);
        TextView cancel = rewardedDialog.findViewById(R.id.later_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardedId = id;
                Ads.ShowRewarded(MainActivity.this);
                rewardedDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardedDialog.dismiss();
            }
        });
        rewardedDialog.show();
    }

    /**
     * Opens this package's store page through whichever app handles the web link.
     */
    private void rate() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
    }

    private void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String body = getResources().getString(R.string.share_body);
        // The share subject string is followed directly by the package name, with no separator.
        String sub = getResources().getString(R.string.share_subject) + getPackageName();

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, body);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sub);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    @Override
    public void showVideo() {
        openVideoDialog();
    }

    /**
     * Shows a countdown dialog and records the video time at once, so isVideoTime stays false for
     * the next 5 minutes (5 × 60 × 1000 = 300 000 ms) even if the user cancels.
     */
    public void openVideoDialog() {
        final Dialog videoDialog = new Dialog(MainActivity.this);
        videoDialog.setContentView(R.layout.show_video_dialog);
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.95);
        videoDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView cancel = videoDialog.findViewById(R.id.cancel_btn);
        final TextView time = videoDialog.findViewById(R.id.time_btn);
        // A one-element array lets the timer's anonymous class change the counter, which a
        // captured local variable cannot; the first tick shows 5 and each later tick one less.
        final int[] counter = {5};
        // Runs for 6 s with 1 s ticks; onFinish does nothing, so the dialog stays up until the
        // user cancels it.
        final CountDownTimer countDownTimer = new CountDownTimer(6 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText(getResources().getString(R.string.video_starting_in) + " " + counter[0] + " ...");
                counter[0]--;
            }

            @Override
            public void onFinish() {

            }
        };
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                videoDialog.dismiss();
            }
        });
        countDownTimer.start();
        videoDialog.show();

        sharedPreferencesUtil.setLastVideoTIme(System.currentTimeMillis());
        sharedPreferencesUtil.setVideoWaitTime(5 * 60 * 1000);
    }

    /**
     * Exit confirmation for non-pro users on the recipes screen. The single exitAdView is moved
     * into this dialog's wrapper, and because a view can have only one parent, the cancel button,
     * back and outside touch all detach it so the next exit dialog can add it again.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(MainActivity.this);
        exitDialog.setContentView(R.layout.exit_dialog);
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.98);
        exitDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout bannerWrapper = exitDialog.findViewById(R.id.banner_wraper);
        exitDialog.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        exitDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                bannerWrapper.removeAllViews();
            }
        });
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The back key and a touch outside cancel the dialog: detach the banner as well.
                bannerWrapper.removeAllViews();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 20 px margin below the banner.
        layoutParams.setMargins(0, 0, 0, 20);
        // If exitAdView is still null or still attached elsewhere, addView throws, the catch logs
        // it and the dialog shows without a banner.
        try {
            bannerWrapper.removeAllViews();
            bannerWrapper.addView(exitAdView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitDialog.show();
    }

    /**
     * Builds one medium-rectangle banner for the exit dialog and starts loading it; every listener
     * callback is empty.
     */
    private void loadExitBanner() {
        exitAdView = new AdView(this);
        exitAdView.setAdUnitId("<EXIT_BANNER_AD_UNIT_ID>");
        exitAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        exitAdView.loadAd(adRequest);
        exitAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * On the recipes screen a non-pro user gets the exit dialog instead of leaving; pro users, and
     * every other screen, use the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (getForegroundFragment() != null &&
                getForegroundFragment() instanceof RecipesFragment) {
            Log.e("testBack123", "onBackPressed: ");
            if (!isPro) {
                showExitDialog();
            } else super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the first fragment in the navigation host's child manager, which holds the fragment
     * of the current destination, or null when the host fragment is not found.
     */
    public Fragment getForegroundFragment() {
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment == null) return null;
        List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
        return fragments.get(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends the event on AsyncTask's default background executor so logging stays off the calling
     * thread; a failure to schedule is ignored.
     */
    private void flurryLog(final String name, final Map<String, String> params) {
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.logEvent(name, params);
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Configures the interstitial ad units, the order in which the library uses them and its
     * timer, then starts loading. Closing an interstitial resets showRecipeCount to 6 and calls
     * isTime, which restarts the 60 s window only if it has already run out.
     */
    private void initInterstitial() {

        Ads.InterstitialAdBuilder adBuilder = new Ads.InterstitialAdBuilder();

        adBuilder.addAdmobNativeInterstitialAdUnit("<NATIVE_INTERSTITIAL_AD_UNIT_ID_1>")
                .addAdmobNativeInterstitialAdUnit("<NATIVE_INTERSTITIAL_AD_UNIT_ID_2>")
                .addAdmobNativeInterstitialAdUnit("xxx")
                .addAdmobNativeInterstitialAdUnit("xxx")
                .setAdmobNativeInterstitialBranch(4)
                .setInterstitialShowOrder(Ads.InterstitialType.ADMOBNATIVEINTERSTITIAL,
                        Ads.InterstitialType.ADMOBNATIVEINTERSTITIAL, Ads.InterstitialType.ADMOBNATIVEINTERSTITIAL, Ads.InterstitialType.ADMOBNATIVEINTERSTITIAL)
                .setShowTimer(40);

        adBuilder.addInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdShowed(Ads.InterstitialType type, int branch, int position) {
                Log.e("Interstitial", "onAdShowed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClicked(Ads.InterstitialType type, int branch, int position) {
                Log.e("Interstitial", "onAdClicked:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClosed(Ads.InterstitialType type, int branch, int position) {
                Log.e("Interstitial", "onAdClosed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
                showRecipeCount = 6;
                MainActivity.this.isTime();
            }
        });

        adBuilder.createInterstitial().loadInterstitial(MainActivity.this);
    }

    /**
     * Same pattern for rewarded ads. Only onAdRewarded acts: it saves the unlock for rewardedId,
     * opens that recipe, raises showRecipeCount to at least 2 and calls isTime; a navigation error
     * is swallowed after the unlock has already been saved.
     */
    private void initRewarded() {

        Ads.RewardedAdBuilder adBuilder = new Ads.RewardedAdBuilder();

        adBuilder.addAdmobNativeRewardedAdUnit("ca-app-pub-3940256099942544/2247696110")
                .addAdmobNativeRewardedAdUnit("ca-app-pub-3940256099942544/2247696110")
                .addAdmobRewardedAdUnit("ca-app-pub-3940256099942544/5224354917")
                .addAdmobRewardedAdUnit("ca-app-pub-3940256099942544/5224354917")
                .addAdmobNativeRewardedAdUnit("ca-app-pub-3940256099942544/2247696110")
                .addAdmobNativeRewardedAdUnit("ca-app-pub-3940256099942544/2247696110")
                .setAdmobRewardedBranch(1).setAdmobNativeRewardedBranch(2)
                .setRewardedShowOrder(Ads.RewardedType.ADMOBNATIVEREWARDED, Ads.RewardedType.ADMOBREWARDED, Ads.RewardedType.ADMOBNATIVEREWARDED)
                .setShowTimer(40);

        adBuilder.addRewardedAdListener(new RewardedAdListener() {
            @Override
            public void onAdShowed(Ads.RewardedType type, int branch, int position) {
                Log.e("Rewarded", "onAdShowed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClicked(Ads.RewardedType type, int branch, int position) {
                Log.e("Rewarded", "onAdClicked:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClosed(Ads.RewardedType type, int branch, int position) {
                Log.e("Rewarded", "onAdClosed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdRewarded(Ads.RewardedType type, int branch, int position) {
                Log.e("Rewarded", "onAdRewarded:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
                sharedPreferencesUtil.setUnlock(rewardedId, true);
                try {
                    Bundle bundleReceipe = new Bundle();
                    bundleReceipe.putString("id", rewardedId);
                    navController.navigate(R.id.action_nav_receipe, bundleReceipe);
                    // Example: a count of 0 becomes 2, while a count of 5 stays 5.
                    if (showRecipeCount < 2) showRecipeCount = 2;
                    MainActivity.this.isTime();
                } catch (Exception | Error ignored) {
                }
            }
        });

        adBuilder.createRewarded().loadRewarded(MainActivity.this);
    }

    /**
     * Banner ad units, branches, show order, timer and rotation settings for the library; the
     * listener only logs.
     */
    private void initBanner() {

        Ads.BannerAdBuilder adBuilder = new Ads.BannerAdBuilder();

        adBuilder.addAdmobNativeBannerAdUnit("xxx")
                .addAdmobNativeBannerAdUnit("xxx")
                .addAdmobBannerAdUnit("<BANNER_AD_UNIT_ID_1>")
                .addAdmobBannerAdUnit("<BANNER_AD_UNIT_ID_2>")
                .addAdmobBannerAdUnit("xxx")
                .addAdmobBannerAdUnit("xxx").setAdmobBannerBranch(2)
                .setAdmobNativeBannerBranch(4)
                .setBannerShowOrder(Ads.BannerType.ADMOBNATIVEBANNER, Ads.BannerType.ADMOBNATIVEBANNER, Ads.BannerType.ADMOBBANNER, Ads.BannerType.ADMOBBANNER, Ads.BannerType.ADMOBBANNER, Ads.BannerType.ADMOBBANNER)
                .setShowTimer(3).setRotationCount(2);

        adBuilder.addBannerAdListener(new BannerAdListener() {
            @Override
            public void onAdShowed(Ads.BannerType type, int branch, int branchOrderItem) {
                Log.e("Banner", "onAdShowed:  type: " + type + "   branch: " + branch + "  position: " + branchOrderItem + "!!!!!!!");
            }

            @Override
            public void onAdClicked(Ads.BannerType type, int branch, int branchOrderItem) {
                Log.e("Banner", "onAdClicked:  type: " + type + "   branch: " + branch + "  position: " + branchOrderItem + "!!!!!!!");
            }

            @Override
            public void onAdClosed(Ads.BannerType type, int branch, int branchOrderItem) {
                Log.e("Banner", "onAdClosed:  type: " + type + "   branch: " + branch + "  position: " + branchOrderItem + "!!!!!!!");
            }
        });

        adBuilder.createBanner().loadBanner(MainActivity.this);
    }

    /**
     * App-open ad units, branches, show order and timer for the library; the listener only logs.
     */
    private void initAppOpen() {

        Ads.AppOpenAdBuilder adBuilder = new Ads.AppOpenAdBuilder();


        adBuilder.addAdmobAppOpenAdUnit("<APP_OPEN_AD_UNIT_ID_1>")
                .addAdmobAppOpenAdUnit("<APP_OPEN_AD_UNIT_ID_2>")
                .addAdmobNativeAppOpenAdUnit("xxx")
                .addAdmobNativeAppOpenAdUnit("xxx")
                .addAdmobAppOpenAdUnit("xxx")
                .addAdmobAppOpenAdUnit("xxx").setAdmobAppOpenBranch(2)
                .setAdmobNativeAppOpenBranch(1)
                .setAppOpenShowOrder(Ads.AppOpenType.ADMOBAPPOPEN, Ads.AppOpenType.ADMOBNATIVEAPPOPEN, Ads.AppOpenType.ADMOBAPPOPEN)
                .setShowTimer(40);

        adBuilder.addAppOpenAdListener(new AppOpenAdListener() {
            @Override
            public void onAdShowed(Ads.AppOpenType type, int branch, int position) {
                Log.e("AppOpen", "onAdShowed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClicked(Ads.AppOpenType type, int branch, int position) {
                Log.e("AppOpen", "onAdClicked:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClosed(Ads.AppOpenType type, int branch, int position) {
                Log.e("AppOpen", "onAdClosed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }
        });

        adBuilder.createAppOpen().loadAppOpen(MainActivity.this);
    }

    /**
     * Native ad units, show order and ad count for the library; getNativeAdsList later returns the
     * library's list.
     */
    private void initNative() {

        Ads.NativeAdBuilder adBuilder = new Ads.NativeAdBuilder();

        adBuilder.addAdmobNativeAdUnit("<NATIVE_AD_UNIT_ID_1>")
                .addAdmobNativeAdUnit("<NATIVE_AD_UNIT_ID_2>")
                .addAdmobNativeAdUnit("xxx")
                .addAdmobNativeAdUnit("xxx").setAdmobNativeAdBranch(4)
                .setNativeAdShowOrder(Ads.NativeType.ADMOBNATIVE, Ads.NativeType.ADMOBNATIVE, Ads.NativeType.ADMOBNATIVE, Ads.NativeType.ADMOBNATIVE)
                .setAdCount(3);

        adBuilder.addNativeAdListener(new NativeAdListener() {
            @Override
            public void onAdShowed(Ads.NativeType type, int branch, int position) {
                Log.e("Native", "onAdShowed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClicked(Ads.NativeType type, int branch, int position) {
                Log.e("Native", "onAdClicked:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }

            @Override
            public void onAdClosed(Ads.NativeType type, int branch, int position) {
                Log.e("Native", "onAdClosed:  type: " + type + "   branch: " + branch + "  position: " + position + "!!!!!!!");
            }
        });

        adBuilder.createNativeAd().loadNativeAd(MainActivity.this);
    }

    /**
     * After a restart from initializeMobileAdsSdk the intent carries startForConsentRefresh, and
     * the user sees the explanation dialog instead of the consent form; any other launch goes
     * straight to showConsent.
     */
    private void startConsent() {
        if (isPro) return;

        boolean startForConsentRefresh = false;
        Intent i = getIntent();
        if (i != null) startForConsentRefresh = i.getBooleanExtra("startForConsentRefresh", false);
        if (startForConsentRefresh) {
            showMessageForNotConsent();
        } else {
            showConsent(false);
        }
    }

    /**
     * Requests a consent status update and, on success, shows the form if one is required, then
     * starts ads once requests are allowed. With reset true the stored consent is cleared first,
     * so the form asks again; showMessageForNotConsent passes true.
     */
    private void showConsent(boolean reset) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        if (reset)
            consentInformation.reset();
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        MainActivity.this,
                        formError -> {
                            if (formError != null) {
                                Log.e("ConsentTTT 2", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                // Consent has not been gathered.
                            }
                            // Checked after the form step ends, whether or not it reported an
                            // error.
                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk(1);
                            }
                        }), formError -> {
                    // Handle the error.
                    Log.e("ConsentTTT 3", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                });

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk(2);
        }
    }

    /**
     * Full-screen dialog that cannot be cancelled and leaves two choices: reopen consent with the
     * stored answers cleared, or go to the premium screen with showMessageForNotConsent set. It is
     * stored in consentDialog so a completed purchase can close it.
     */
    @Override
    public void showMessageForNotConsent() {
        consentDialog = new Dialog(this, android.R.style.Theme_Light);
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentDialog.setContentView(R.layout.consent_dialog);
        consentDialog.setCancelable(false);
        consentDialog.findViewById(R.id.cancel_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsent(true);
                consentDialog.dismiss();
            }
        });
        consentDialog.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putBoolean("closeWithBack", true);
                bundle.putBoolean("showMessageForNotConsent", true);
                navController.navigate(R.id.action_nav_premium, bundle);
            }
        });
        consentDialog.show();
    }

    /**
     * getAndSet makes only the first call per instance proceed; callers pass 1 from the form
     * callback and 2 from the parallel check.
     */
    private void initializeMobileAdsSdk(int s) {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        Log.e("ConsentTTT", "Can show ads!!!!!!!" + "   -   "+GDRPHelper.isGDPR(this) +"   -   "+GDRPHelper.canShowAds(this));

        // Without consent under GDPR, restart so the consent message is shown instead.
        if (GDRPHelper.isGDPR(this) && (!GDRPHelper.canShowAds(this))) {
            // The new instance reads this extra in startConsent, and its own flag starts false, so
            // it can initialize ads later.
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("startForConsentRefresh", true);
            startActivity(i);
            finish();
        } else {
            // startSplash is called before MobileAds.initialize, not from its completion callback.
            viewModel.startSplash();
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                    // Ad formats start in stages after the SDK reports ready: the interstitial at
                    // once, then the banner at 3 s, native at 4 s, rewarded at 5 s, app open at 6 s
                    // and the exit banner at 7 s. new Handler() binds to the looper of the thread
                    // running this callback.
                    MainActivity.this.initInterstitial();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.initBanner();
                        }
                    }, 3000);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.initNative();
                        }
                    }, 4000);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.initRewarded();
                        }
                    }, 5000);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.initAppOpen();
                        }
                    }, 6000);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.loadExitBanner();
                        }
                    }, 7000);
                }
            });
        }
    }

}
