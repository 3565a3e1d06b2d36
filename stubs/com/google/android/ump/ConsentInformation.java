// Stand-in for the consent SDK's consent state (com.google.android.ump is not served by any
// registry). Consent is a service that is not rebuilt: no consent is required here, so an update
// always succeeds. What a user chose is in the IAB TCF values of the default SharedPreferences.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private boolean updated;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Answers on the main thread, as the SDK does once its request returns. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            updated = true;
            success.onConsentInfoUpdateSuccess();
        });
    }

    /** True once an update has succeeded since the last reset. */
    public boolean canRequestAds() {
        return updated;
    }

    public void reset() {
        updated = false;
    }
}
