package com.zenvetia.bcr.worldcard.cardholder;

import com.zenvetia.bcr.worldcard.utility.CommonUtility;

import java.util.Comparator;

/**
 * Orders cards by index letter, katakana read as hiragana: hiragana (U+3042-U+3093) first, then
 * Latin A-Z; "#" last.
 */
public class HiraganaComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return EnglishComparator.compareLetter(toHiragana(aItem1.getLetter()), toHiragana(aItem2.getLetter()), '\u3042', '\u3093');
	}

	private static String toHiragana(String aLetter) {
		if (aLetter == null || aLetter.length() == 0)
			return aLetter;
		return String.valueOf(CommonUtility.getHiragana(aLetter.charAt(0)));
	}
}
