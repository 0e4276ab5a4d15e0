package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders cards by index letter: stroke counts (chars 1-'0') first, then Latin A-Z; "#" last.
 */
public class StrokeComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return EnglishComparator.compareLetter(aItem1.getLetter(), aItem2.getLetter(), '\u0001', '0');
	}
}
