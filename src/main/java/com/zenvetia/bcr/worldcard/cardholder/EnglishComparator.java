package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders cards by index letter (A-Z); "#" goes last.
 */
public class EnglishComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return compareLetter(aItem1.getLetter(), aItem2.getLetter(), 'A', 'Z');
	}

	/**
	 * Compares the first chars of the index letters. Chars in aFirst..aLast (the edition's own
	 * letters) come first in char order, then Latin A-Z (moved behind the block), then every other
	 * char; "#" and a missing letter always go last.
	 */
	static int compareLetter(String aLetter1, String aLetter2, char aFirst, char aLast) {
		return Integer.signum(getKey(aLetter1, aFirst, aLast) - getKey(aLetter2, aFirst, aLast));
	}

	private static int getKey(String aLetter, char aFirst, char aLast) {
		if (aLetter == null || aLetter.length() == 0 || aLetter.equals("#"))
			return Integer.MAX_VALUE / 2 + 1;
		char c = aLetter.charAt(0);
		if (c >= aFirst && c <= aLast)
			return c;
		if (c >= 'A' && c <= 'Z')
			return aLast + 1 + (c - 'A');
		return Integer.MAX_VALUE / 2;
	}
}
