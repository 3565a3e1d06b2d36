package com.ralterix.smoothieapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the IAB TCF v2 values that the consent SDK stores in the default SharedPreferences.
 */
public class GDRPHelper {

    private static final int GOOGLE_VENDOR_ID = 755;

    public static boolean isGDPR(Context context) {
        return prefs(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /**
     * Google may serve ads with consent for purpose 1 and, for purposes 2, 7, 9 and 10, consent
     * or legitimate interest; the same holds for Google as a vendor.
     */
    public static boolean canShowAds(Context context) {
        SharedPreferences prefs = prefs(context);
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String purposeInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        boolean vendorConsent = has(prefs.getString("IABTCF_VendorConsents", ""), GOOGLE_VENDOR_ID);
        boolean vendorInterest = has(prefs.getString("IABTCF_VendorLegitimateInterests", ""), GOOGLE_VENDOR_ID);
        if (!(vendorConsent && has(purposeConsents, 1)))
            return false;
        for (int purpose : new int[]{2, 7, 9, 10}) {
            if (!(vendorConsent && has(purposeConsents, purpose))
                    && !(vendorInterest && has(purposeInterests, purpose)))
                return false;
        }
        return true;
    }

    /** The TCF strings hold one '0' or '1' per id, the first for id 1. */
    private static boolean has(String bits, int id) {
        return bits.length() >= id && bits.charAt(id - 1) == '1';
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
