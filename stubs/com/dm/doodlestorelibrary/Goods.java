// Stand-in for the store library's goods: one SKU and what a paid purchase of it gives.
package com.dm.doodlestorelibrary;

import com.android.billingclient.api.Purchase;

public abstract class Goods {
    public final String sku;

    public Goods(String sku) {
        this.sku = sku;
    }

    public abstract void onPurchaseSuccess(Purchase purchase);
}
