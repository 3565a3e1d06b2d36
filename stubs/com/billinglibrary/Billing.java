// Stand-in for the billing library (com.billinglibrary), which no registry serves. A store is a
// service that is not rebuilt: this one holds nothing and answers unpaid. Only a test's own call
// to setOwned() puts a product there, and only its call to purchase() completes a purchase.
package com.billinglibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Billing {

    private static final Set<String> owned = new CopyOnWriteArraySet<>();
    private static BillingBuilder connected;

    /** Sets the products the store holds as owned by this user; none when called with none. */
    public static void setOwned(String... productIds) {
        owned.clear();
        owned.addAll(Arrays.asList(productIds));
    }

    /** Completes a purchase of the product: the connected listener hears of it on the main thread. */
    public static void purchase(String productId) {
        IBilling listener = connected.listener;
        new Handler(Looper.getMainLooper()).post(() -> listener.OnPurchased(productId));
    }

    public static class BillingBuilder {
        private final List<String> inappIds = new ArrayList<>();
        private final List<String> subIds = new ArrayList<>();
        private IBilling listener;

        public BillingBuilder addProductInappId(String id) {
            inappIds.add(id);
            return this;
        }

        public BillingBuilder addProductSubId(String id) {
            subIds.add(id);
            return this;
        }

        public void addBillingListener(IBilling listener) {
            this.listener = listener;
        }

        /** Connects off the main thread, then reports each of its products the store holds as owned. */
        public void initBilling(Activity activity) {
            connected = this;
            new Thread(() -> {
                List<String> ids = new ArrayList<>(inappIds);
                ids.addAll(subIds);
                for (String id : ids)
                    if (owned.contains(id)) listener.OnCheckPurchased(id);
            }).start();
        }
    }
}
