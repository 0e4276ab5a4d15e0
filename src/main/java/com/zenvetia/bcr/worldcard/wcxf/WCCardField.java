/*
 * Holds one field of a card: the owning card ID, type, order, value and data slots of the
 * WCCardField table, plus a bounding box and data_sync1 as in WCCardField_Batch, along with
 * several boolean flags.
 */
package com.zenvetia.bcr.worldcard.wcxf;

public class WCCardField {
	public String mCardID;
	public int mFieldID;
	public int mFieldSource;
	public int mFieldType;
	public int mFieldSubtype;
	public int mFieldOrder;
	public int mValueType;
	public String mFieldValue;
	public String mData1;
	public String mData2;
	public String mData3;
	public String mData4;
	public String mData5;
	public String mData6;
	public String mData7;
	public String mData8;
	public String mData9;
	public String mData10;
	public String mData11;
	public String mDataSync1;
	public int mLeft;
	public int mTop;
	public int mRight;
	public int mBottom;
	public boolean mIsEnglish;
	public boolean mIsMain;
	public boolean mIsExpand;
	public boolean mIsExport;
	public boolean mIsRear;
	
	/**
	 * The ID and each box edge start at -1, and the strings start empty rather than null.
	 * mIsExport starts true while the other flags start false, and the type, subtype, order and
	 * value type stay 0.
	 */
	public WCCardField() {
		this.mCardID = new String();
		this.mFieldID = -1;
		this.mFieldSource = 0;
		this.mFieldValue = new String();
		this.mData1 = new String();
		this.mData2 = new String();
		this.mData3 = new String();
		this.mData4 = new String();
		this.mData5 = new String();
		this.mData6 = new String();
		this.mData7 = new String();
		this.mData8 = new String();
		this.mData9 = new String();
		this.mData10 = new String();
		this.mData11 = new String();
		this.mDataSync1 = new String();
		this.mLeft = -1;
		this.mTop = -1;
		this.mRight = -1;
		this.mBottom = -1;
		this.mIsEnglish = false;
		this.mIsMain = false;
		this.mIsExpand = false;
		this.mIsExport = true;
		this.mIsRear = false;
	}
}
