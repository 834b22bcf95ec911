/*
 * Walks the billing module through the stub store in one ordered test, because the store's
 * purchase list, paid flag and order counter are static and each step depends on the last. It
 * initialises, asks for a product before and after RefreshProducts, buys once unpaid and once
 * paid, and checks that QueryPurchase reports the paid purchase. It then checks that only the
 * purchase's real order id consumes it.
 */
package com.gallaria.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.gallaria.cisframework.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class GoogleIABTest extends AppTestBase {
    private static final String IAB = "com.gallaria.google.iab";

    @Test
    public void productsPurchasesQueriesAndConsumption() throws Exception {
        send(IAB, "InitSDK");
        JSONObject init = lastSent("OnInitSDK");
        assertTrue(init.getBoolean("success"));
        assertEquals(0, init.getInt("code"));

        // Asked before RefreshProducts has loaded gems_100, the purchase is answered with code
        // 9001.
        send(IAB, "PurchaseItem", "sku", "gems_100");
        assertEquals(9001, lastSent("OnPurchaseResult").getInt("code"));

        send(IAB, "RefreshProducts", "skus", Arrays.asList("gems_100"));
        JSONObject product = new JSONObject(lastSent("OnProductsResult").getJSONArray("products").getString(0));
        assertEquals("gems_100", product.getString("productId"));

        // Once the product is known, the stub ends an unpaid flow as cancelled by the user, and
        // the module reports that as failure with code 9004.
        send(IAB, "PurchaseItem", "sku", "gems_100");
        JSONObject unpaid = lastSent("OnPurchaseResult");
        assertFalse(unpaid.getBoolean("success"));
        assertEquals(9004, unpaid.getInt("code"));
        send(IAB, "QueryPurchase");
        // With nothing owned, QueryPurchase sends no OnQueryPurchase message at all rather than an
        // empty one.
        assertTrue(sent("OnQueryPurchase").isEmpty());

        // Only the next flow ends paid; the stub then stores the purchase with an order id of the
        // form order-N and a non-empty signature.
        BillingClient.payNextPurchase();
        send(IAB, "PurchaseItem", "sku", "gems_100");
        JSONObject paid = lastSent("OnPurchaseResult");
        assertTrue(paid.getBoolean("success"));
        assertEquals(0, paid.getInt("code"));
        JSONObject purchase = new JSONObject(paid.getString("purchase"));
        assertEquals("gems_100", purchase.getString("productId"));
        assertFalse(paid.getString("signature").isEmpty());

        send(IAB, "QueryPurchase");
        // The owned purchase is reported with the same JSON and signature the purchase result
        // carried.
        assertEquals(paid.getString("purchase"), lastSent("OnQueryPurchase").getString("purchase"));
        assertEquals(paid.getString("signature"), lastSent("OnQueryPurchase").getString("signature"));

        // Neither an empty nor an unknown transaction id consumes the purchase, so the next query
        // still reports it and the message count goes from 1 to 2.
        send(IAB, "ConfirmPurchase", "transId", "");
        send(IAB, "ConfirmPurchase", "transId", "no-such-order");
        send(IAB, "QueryPurchase");
        assertEquals(2, sent("OnQueryPurchase").size());

        // The real order id consumes it; the stub drops it from its list, so this query sends
        // nothing and the count stays at 2.
        send(IAB, "ConfirmPurchase", "transId", purchase.getString("orderId"), "userId", "player-1");
        send(IAB, "QueryPurchase");
        assertEquals(2, sent("OnQueryPurchase").size());
    }
}
