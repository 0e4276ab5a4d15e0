package com.zenvetia.bcr.worldcard.main;

import android.content.Context;

import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

/**
 * Saves a card typed in (given and family name, company) the way the editor hands it to the
 * database, into the group aGroupID.
 */
final class CardStore {

	static String save(Context aContext, String aGiven, String aFamily, String aCompany, String aGroupID) {
		WCXF_CardModel card = new WCXF_CardModel(aContext);
		WCCardField name = new WCCardField();
		name.mFieldType = 1;
		name.mData2 = aGiven;
		name.mData4 = aFamily;
		name.mIsMain = true;
		card.mWCCardField.add(name);
		WCCardField company = new WCCardField();
		company.mFieldType = 2;
		company.mFieldValue = aCompany;
		company.mIsMain = true;
		card.mWCCardField.add(company);
		if (WCXF_Utility.saveFieldToDatabase(aContext, null, card, false, aGroupID, false, false) < 0)
			throw new AssertionError("the card was not saved");
		return card.mWCCardInfo.mCardID;
	}
}
