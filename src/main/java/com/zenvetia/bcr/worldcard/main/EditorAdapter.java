package com.zenvetia.bcr.worldcard.main;

/**
 * The editor's rows: the data every row of EditorActivity keeps for one card field.
 */
public class EditorAdapter {

	/**
	 * One editor row: the label of its label button, the field type and order, up to nine values
	 * (what each holds depends on the type, e.g. the name parts or the address parts) and the most
	 * lines a multi-line row may grow to.
	 */
	public static class Entry {
		public String mButtonLabel = "";
		public int mFieldType = 0;
		public int mFieldOrder = 0;
		public int mMaxLines = 10;
		public String mData1 = "";
		public String mData2 = "";
		public String mData3 = "";
		public String mData4 = "";
		public String mData5 = "";
		public String mData6 = "";
		public String mData7 = "";
		public String mData8 = "";
		public String mData9 = "";
	}
}
