package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders the cards of one section by display name, ignoring case; cards without a name go last.
 */
public class NameComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return CompanyComparator.compareText(aItem1.getDisplayName(), aItem2.getDisplayName());
	}
}
