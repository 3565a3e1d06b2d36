// Stand-in for the ads library's Interstitial listener (com.adslibrary is not served by any registry).
package com.adslibrary.Interstitial;

import com.adslibrary.Ads;

public interface InterstitialAdListener {

    void onAdShowed(Ads.InterstitialType type, int branch, int position);

    void onAdClicked(Ads.InterstitialType type, int branch, int position);

    void onAdClosed(Ads.InterstitialType type, int branch, int position);
}
