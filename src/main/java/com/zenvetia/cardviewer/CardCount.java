package com.zenvetia.cardviewer;

import java.io.Serializable;

/**
 * One card of the image viewer: the paths of its virtual (text) card, front and back images, and
 * which of them is shown (0 virtual, 1 front, 2 back).
 */
public class CardCount implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mVirtualCard;
	public String mPositiveCard;
	public String mNegativeCard;
	public int mWhichShow;

	public CardCount(String aVirtualCard, String aPositiveCard, String aNegativeCard, int aWhichShow) {
		mVirtualCard = aVirtualCard;
		mPositiveCard = aPositiveCard;
		mNegativeCard = aNegativeCard;
		mWhichShow = aWhichShow;
	}
}
