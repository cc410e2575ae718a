package com.zentelio.racingcar;

import android.app.Activity;
import android.content.Intent;

import com.dm.doodlestorelibrary.Goods;
import com.dm.doodlestorelibrary.Store;

/**
 * Joins the game's coin SKUs to the store: each SKU becomes a CustomGoods, and every paid purchase
 * is also sent to Unity for certification.
 */
public class PurchaseHelper {
    String[] coinSkus = new String[0];
    Store store;
    private final Activity activity;

    public PurchaseHelper(Activity activity) {
        this.activity = activity;
    }

    public void createBilling() {
        Goods[] goods = new Goods[coinSkus.length];
        for (int i = 0; i < coinSkus.length; i++) {
            goods[i] = new CustomGoods(activity, coinSkus[i], 0, false);
        }
        onDestroy();
        store = new Store(goods, CustomGoods::Verify);
    }

    public void callBilling(String sku) {
        store.purchase(sku);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return store != null && store.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (store != null) {
            store.dispose();
            store = null;
        }
    }
}
