package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders cards by index letter: Bopomofo (U+3105-U+3129) first, then Latin A-Z; "#" last.
 */
public class ZhuyinComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return EnglishComparator.compareLetter(aItem1.getLetter(), aItem2.getLetter(), '\u3105', '\u3129');
	}
}
