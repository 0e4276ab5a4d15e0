/*
 * Orders cards by index letter with case-sensitive String.compareTo. Cards that are null, have no
 * letter or carry "#" go after every lettered card and tie with each other.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CardModel> {

	@Override
	public int compare(CardModel o1, CardModel o2) {
		int result = 0;

		if (o1 != o2) {
			// This is checked first, so two unlettered cards give 0 and a lettered o1 gives -1.
			if (o2 == null || o2.mLetter == null || o2.mLetter.equals("#")) {
				result = (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) ? 0 : -1;
				return result;
			}

			if (o1 == null || o1.mLetter == null || o1.mLetter.equals("#")) {
				result = 1;
				return result;
			}

			if (!o1.mLetter.equals(o2.mLetter)) {
				int rtn = o1.mLetter.compareTo(o2.mLetter);
				if (rtn > 0)
					result = 1;
				else if (rtn < 0)
					result = -1;
			}
		}

		return result;
	}

}
