package com.zenvetia.cardviewer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What CardViewerMain shows, handed over in the extra CARDVIEWER.
 */
public class CardViewerPref implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CardCount> mCardList;

	public CardViewerPref(ArrayList<CardCount> aCardList) {
		mCardList = aCardList;
	}
}
