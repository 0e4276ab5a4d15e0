package com.zenvetia.bcr.worldcard.models.card;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One card: the WCCard row values and its fields. mNormalizedFields holds one list of fields per
 * field category (0 name, 1 phone, 2 email, 3 company, 4 address, 5 website, 6 IM, 7 birthday,
 * 8 anniversary, 9 nickname, 10 registration numbers, 11 note, 12 other, 15 hidden sync fields).
 */
public class CardModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Number of field category lists in mNormalizedFields. */
    public static final int NORMALIZED_FIELDS_COUNT = 16;

    public String mID;
    /** 1 = insert a new raw contact, 2 = update an existing one (contact export). */
    public int mType;
    public String mDisplayName;
    public String mFirstName;
    public String mLastName;
    public String mDisplayCompany;
    public String mDisplayJobTitle;
    public String mCreatedTime;
    public String mModifiedTime;
    public String mRecognizedTime;
    public String mFrontRecognizedLang;
    public String mRearRecognizedLang;
    public String mRawContactID;
    /** Raw contact id of the synced contact, "" when none. */
    public String mRawId = "";
    /** Google contact id of the synced contact, "" when none. */
    public String mSync1 = "";
    /** Index letter of the card list. */
    public String mLetter;
    /** Favorites quick action. */
    public int mPrefAction;
    public ArrayList<GroupModel> mGroups = new ArrayList<GroupModel>();
    public ArrayList<ArrayList<CardFieldModel>> mNormalizedFields = new ArrayList<ArrayList<CardFieldModel>>();

    public CardModel() {
        for (int i = 0; i < NORMALIZED_FIELDS_COUNT; i++) {
            mNormalizedFields.add(new ArrayList<CardFieldModel>());
        }
    }
}
