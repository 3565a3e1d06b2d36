// Stand-in for the ads library's AppOpen listener (com.adslibrary is not served by any registry).
package com.adslibrary.AppOpen;

import com.adslibrary.Ads;

public interface AppOpenAdListener {

    void onAdShowed(Ads.AppOpenType type, int branch, int position);

    void onAdClicked(Ads.AppOpenType type, int branch, int position);

    void onAdClosed(Ads.AppOpenType type, int branch, int position);
}
