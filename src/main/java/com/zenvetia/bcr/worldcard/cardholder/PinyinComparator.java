package com.zenvetia.bcr.worldcard.cardholder;

import java.util.Comparator;

/**
 * Orders cards by index letter, the pinyin initial A-Z of a Chinese name; "#" (names written in
 * Latin letters and everything else) last.
 */
public class PinyinComparator implements Comparator<CardInfoItem> {

	@Override
	public int compare(CardInfoItem aItem1, CardInfoItem aItem2) {
		return EnglishComparator.compareLetter(aItem1.getLetter(), aItem2.getLetter(), 'A', 'Z');
	}
}
