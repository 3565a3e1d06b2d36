package com.ralterix.smoothieapp.analytics;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /** Where the premium screen that led to a purchase was opened from. */
    public static String purchaseLocation = "";

    public static void FlurryLog(String name, Map<String, String> params) {
        FlurryAgent.logEvent(name, params);
    }

    public static void PurchaseEventLog(String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("product", productId);
        params.put("location", purchaseLocation);
        FlurryLog("Purchase", params);
    }
}
