package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders cards by index letter: Hangul consonants (U+3131-U+314E) first, then Latin A-Z; "#" last.
 */
public class KoreanComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return EnglishComparator.compareLetter(aItem1.getLetter(), aItem2.getLetter(), '\u3131', '\u314e');
	}
}
