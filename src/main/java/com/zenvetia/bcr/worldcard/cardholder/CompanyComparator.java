package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders the cards of one section by company, ignoring case; cards without a company go last.
 */
public class CompanyComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return compareText(aItem1.getCompany(), aItem2.getCompany());
	}

	/**
	 * Case-insensitive order of two texts, with null and "" after every other text.
	 */
	static int compareText(String aText1, String aText2) {
		boolean empty1 = (aText1 == null || aText1.length() == 0);
		boolean empty2 = (aText2 == null || aText2.length() == 0);
		if (empty1 || empty2)
			return (empty1 == empty2) ? 0 : (empty1 ? 1 : -1);
		return Integer.signum(aText1.compareToIgnoreCase(aText2));
	}
}
