// Stand-in for Play Billing (not served by any registry here): a product the store offers. Its details JSON is built from its id and type alone: the
// stand-in sets no price.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String originalJson;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        try {
            originalJson = new JSONObject().put("productId", sku).put("type", type).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
