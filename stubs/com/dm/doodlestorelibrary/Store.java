// Stand-in for the store library: there is no billing service here, so every purchase it is asked
// for is answered unpaid. Paid purchases come in only through onPurchasesUpdated, the billing
// library's listener, which nothing here calls but a test.
package com.dm.doodlestorelibrary;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class Store implements PurchasesUpdatedListener {
    public static final int REQUEST_CODE = 10001;

    public interface VerifyListener {
        void onVerify(Purchase purchase);
    }

    private final Goods[] goods;
    private final VerifyListener verifyListener;

    public Store(Goods[] goods, VerifyListener verifyListener) {
        this.goods = goods;
        this.verifyListener = verifyListener;
    }

    public void purchase(String sku) {
        Log.i("Store", "purchase " + sku);
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage("no billing service").build(), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE;
    }

    public void dispose() {
        Log.i("Store", "disposed");
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingResponseCode.OK || purchases == null) {
            Log.i("Store", "unpaid: " + result.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (Goods item : goods) {
                if (purchase.getSkus().contains(item.sku)) {
                    item.onPurchaseSuccess(purchase);
                }
            }
            verifyListener.onVerify(purchase);
        }
    }
}
