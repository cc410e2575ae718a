/*
 * Relays Play Billing purchase events to the Unity object named Platform: a successful purchase
 * reports the item's sku, and Verify forwards a purchase's identifying fields for certification.
 */
package com.zentelio.racingcar;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Goods;
import com.unity3d.player.UnityPlayer;

public class CustomGoods extends Goods{

    private boolean adFree;
    private Activity mainActivity;
    private int increment;
    public CustomGoods(Activity mainActivity, String sku, int increment, boolean adFree)
    {
        super(sku);
        this.mainActivity = mainActivity;
        this.increment = increment;
        this.adFree = adFree;

    }
    @Override
    public final void onPurchaseSuccess(Purchase purchase)
    {
        // Only the sku inherited from Goods is sent; the Purchase argument is not forwarded.
        UnityPlayer.UnitySendMessage("Platform", "OnPurchaseSuccess", sku);
    }

    public static void Verify(Purchase purchase) {
        // Fields are '#'-separated for the Unity side to split and certify
        String msg = purchase.getSkus().get(0) + "#" + purchase.getPackageName() + "#"
                + purchase.getPurchaseToken() + "#" + purchase.getDeveloperPayload() + "#"
                + purchase.getAccountIdentifiers().getObfuscatedAccountId() +
                "#" + purchase.getAccountIdentifiers().getObfuscatedProfileId();
        UnityPlayer.UnitySendMessage("Platform", "Callback_CertifyPurchase", msg);
    }

}
