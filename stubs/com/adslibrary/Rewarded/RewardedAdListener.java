// Stand-in for the ads library's Rewarded listener (com.adslibrary is not served by any registry).
package com.adslibrary.Rewarded;

import com.adslibrary.Ads;

public interface RewardedAdListener {

    void onAdShowed(Ads.RewardedType type, int branch, int position);

    void onAdClicked(Ads.RewardedType type, int branch, int position);

    void onAdClosed(Ads.RewardedType type, int branch, int position);

    void onAdRewarded(Ads.RewardedType type, int branch, int position);
}
