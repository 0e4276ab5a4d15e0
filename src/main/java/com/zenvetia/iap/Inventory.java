package com.zenvetia.iap;

import java.util.HashMap;
import java.util.Map;

/**
 * The items that the user owns, as the billing service reported them (only purchases whose
 * signature was verified).
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase aPurchase) {
        mPurchases.put(aPurchase.getSku(), aPurchase);
    }

    public boolean hasPurchase(String aSku) {
        return mPurchases.containsKey(aSku);
    }
}
