package com.zenvetia.amazon.iap;

import java.util.HashSet;
import java.util.Set;

/**
 * The items this app sells in the Amazon Appstore: the full version.
 */
public enum MySKU {
	IAP_ITEM("bcr_license_amazon");

	private final String mSku;

	MySKU(String aSku) {
		mSku = aSku;
	}

	public String getSku() {
		return mSku;
	}

	public static Set<String> getAll() {
		Set<String> skus = new HashSet<String>();
		for (MySKU item : values())
			skus.add(item.getSku());
		return skus;
	}
}
