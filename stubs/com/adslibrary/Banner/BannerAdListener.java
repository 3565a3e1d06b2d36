// Stand-in for the ads library's Banner listener (com.adslibrary is not served by any registry).
package com.adslibrary.Banner;

import com.adslibrary.Ads;

public interface BannerAdListener {

    void onAdShowed(Ads.BannerType type, int branch, int position);

    void onAdClicked(Ads.BannerType type, int branch, int position);

    void onAdClosed(Ads.BannerType type, int branch, int position);
}
