package com.zenvetia.bcr.worldcard.models.card;

import java.io.Serializable;

/**
 * One WCCardField row: mValue is FieldValue, mData[0..12] are Data1..Data13.
 */
public class CardFieldModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int DATA_COUNT = 13;

    public String mCardID;
    public int mFieldID;
    public int mType;
    public int mSubtype;
    public String mValue;
    public String[] mData = new String[DATA_COUNT];
}
