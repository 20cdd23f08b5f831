// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The store answers from these fields: by default the environment is ready, the product loads and
 * the user owns nothing (unpaid).
 */
public final class Iap {
    /** 0: isEnvReady succeeds; any other value: it fails with this status code. */
    public static volatile int envReadyStatusCode = 0;
    /** true: obtainProductInfo fails. */
    public static volatile boolean productInfoFails = false;
    /** Purchase data of the subscriptions the user owns. */
    public static final List<String> ownedPurchases = new ArrayList<>();

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
