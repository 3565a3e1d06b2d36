// Stand-in for the ads library's Native listener (com.adslibrary is not served by any registry).
package com.adslibrary.Native;

import com.adslibrary.Ads;

public interface NativeAdListener {

    void onAdShowed(Ads.NativeType type, int branch, int position);

    void onAdClicked(Ads.NativeType type, int branch, int position);

    void onAdClosed(Ads.NativeType type, int branch, int position);
}
