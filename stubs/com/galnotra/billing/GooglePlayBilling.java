/*
 * Stand-in for Google Play's billing service, which is not rebuilt here: it sells nothing. Every
 * purchase is answered unpaid, no product has details, and no purchase waits to be consumed.
 */
package com.galnotra.billing;

import java.util.Collections;
import java.util.List;

public final class GooglePlayBilling {
    public static final int OK = 0;
    /** The product is not for sale. */
    public static final int ITEM_UNAVAILABLE = 4;

    private GooglePlayBilling() {
    }

    /** Buys [productId] (a one-time product or a subscription); Play's response code. */
    public static int purchase(String productId) {
        return ITEM_UNAVAILABLE;
    }

    /** The details of those of [productIds] that are for sale. */
    public static List<String> productDetails(String[] productIds) {
        return Collections.emptyList();
    }

    /** The product ids of purchases paid but not consumed yet. */
    public static List<String> unconsumedPurchases() {
        return Collections.emptyList();
    }

    /** Consumes the purchase [purchaseToken] stands for; false when there is none. */
    public static boolean consume(String purchaseToken) {
        return false;
    }
}
