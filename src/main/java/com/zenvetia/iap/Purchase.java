/*
 * Parses the purchase JSON once in the constructor, keeping the raw text and signature for
 * toString and the product id and payload for the getters; Inventory keys purchases by getSku.
 */
package com.zenvetia.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service describes it: the signed JSON purchase data
 * (productId, developerPayload, ...) and its signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String aJsonPurchaseData, String aSignature) throws JSONException {
        JSONObject data = new JSONObject(aJsonPurchaseData);
        mOriginalJson = aJsonPurchaseData;
        mSignature = aSignature;
        // getString throws JSONException when productId is missing, so no Purchase is built
        // without a sku.
        mSku = data.getString("productId");
        // optString gives "" when developerPayload is absent.
        mDeveloperPayload = data.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson + " signature: " + mSignature;
    }
}
