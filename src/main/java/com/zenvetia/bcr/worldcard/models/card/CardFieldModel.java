package com.zenvetia.bcr.worldcard.models.card;

import java.io.Serializable;

/**
 * One field of a card, stored as WCCardField rows of the same CardID and FieldID. mType is the
 * field type (FieldType), mValue is FieldValue, mData[1..12] are Data1..Data12 and mData[0] is
 * kept in Data13.
 */
public class CardFieldModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int DATA_COUNT = 13;

    public String mCardID;
    public int mFieldID;
    public int mType;
    public int mSubtype;
    public String mValue;
    /** A slot where nothing was stored reads as an empty string, as the callers read them. */
    public String[] mData = new String[DATA_COUNT];
    {
        java.util.Arrays.fill(mData, "");
    }

    /** mSource of a field recognized from a rectangle drawn on the front or the back image. */
    public static final int SOURCE_FRONT_RECT = 1;
    public static final int SOURCE_BACK_RECT = 2;

    /** Where the field comes from (FieldSource): 0 typed in, imported or recognized whole. */
    public int mSource;
}
