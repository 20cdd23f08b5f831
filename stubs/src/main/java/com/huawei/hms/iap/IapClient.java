// Stand-in for HMS Core, which is not served: only what the app calls, enough for its code to run.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers in-app purchase calls without HMS Core: readiness and product lookup follow flags on
 * Iap, and the purchase screen is a plain Intent whose result this class reads back.
 */
public class IapClient {
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";

    public static final class PriceType {
        public static final int IN_APP_SUBSCRIPTION = 2;

        private PriceType() {
        }
    }

    IapClient() {
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        int code = Iap.envReadyStatusCode;
        if (code != 0) {
            return Task.forException(new IapApiException(new Status(code)));
        }
        return Task.forResult(new IsEnvReadyResult(0));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        if (Iap.productInfoFails) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED)));
        }
        List<ProductInfo> products = new ArrayList<>();
        for (String productId : req.getProductIds()) {
            // Every requested ID gets the same fixed description, price and period in this stub,
            // unlike HMS, which returns each product's own store listing.
            products.add(new ProductInfo(productId, "Offline IPA with no Ads", "$1.99", "P1Y"));
        }
        return Task.forResult(new ProductInfoResult(products));
    }

    /** The purchase screen is the resolution of the result's status. */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent purchase = new Intent(ACTION_PURCHASE).putExtra("productId", req.getProductId());
        return Task.forResult(new PurchaseIntentResult(new Status(0, purchase)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(new OwnedPurchasesResult(new ArrayList<>(Iap.ownedPurchases)));
    }

    /** Reads the purchase screen's result: no result, or none that says otherwise, is a cancel. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL);
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL));
    }
}
