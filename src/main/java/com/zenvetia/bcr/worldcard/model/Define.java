package com.zenvetia.bcr.worldcard.model;

import android.content.Context;

import java.util.Locale;

/**
 * The build's switchboard: which language edition (app version) and market this package is, the UI
 * language and the index-bar tables of the card holder.
 */
public final class Define {
	/**
	 * The package prefixes that name each edition. Version 0 is the English edition.
	 */
	private static final String PACKAGE_CHINESE = "com.zenvetia.bcr.worldcard.chinese";
	private static final String PACKAGE_JAPANESE = "com.zenvetia.bcr.worldcard.japanese";
	private static final String PACKAGE_KOREAN = "com.zenvetia.bcr.worldcard.korean";
	private static final String PACKAGE_AMAZON = "com.zenvetia.bcr.worldcard.amazon";
	private static final String PACKAGE_CHINA = "com.zenvetia.bcr.worldcard.chinese.cn";

	/**
	 * Index bars of the card holder, in the order the comparators sort the sections. English
	 * letters are grouped A-D, E-H, I-L, M-Q, R-U, V-Y and Z behind the native letters, and '#'
	 * (everything else) is last. The stroke bar holds stroke counts as raw char values.
	 */
	public static final char[] ENGLISH_INDEX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
	public static final char[] HANPIN_INDEX = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
	public static final char[] ZHUYIN_INDEX = "\u3105\u3109\u310d\u3110\u3113\u3117\u311a\u311e\u3122\u3126\u3127AEIMRVZ#".toCharArray();
	public static final char[] STROKE_INDEX = "\u0001\u0004\u0007\n\r\u0010\u0013AEIMRVZ#".toCharArray();
	public static final char[] JAPANESE_INDEX = "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fAEIMRVZ#".toCharArray();
	public static final char[] KOREAN_INDEX = "\u3131\u3134\u3137\u3139\u3141\u3142\u3145\u3147\u3148\u314a\u314b\u314c\u314d\u314eAEIMRVZ#".toCharArray();

	/**
	 * Katakana and the hiragana at the same position.
	 */
	public static final char[] JAPAN_KATAKANA = new char[0x30F6 - 0x30A1 + 1];
	public static final char[] JAPAN_HIRAGANA = new char[0x3096 - 0x3041 + 1];

	static {
		for (int i = 0; i < JAPAN_KATAKANA.length; i++) {
			JAPAN_KATAKANA[i] = (char) (0x30A1 + i);
			JAPAN_HIRAGANA[i] = (char) (0x3041 + i);
		}
	}

	private Define() {
	}

	private static String getPackage(Context aContext) {
		return aContext.getApplicationInfo().packageName;
	}

	/**
	 * 1 = Chinese, 2 = Japanese, 3 = Korean edition; 0 = English edition (every other package).
	 */
	public static int getAppVersion(Context aContext) {
		String pkg = getPackage(aContext);
		if (pkg.startsWith(PACKAGE_CHINESE))
			return 1;
		if (pkg.startsWith(PACKAGE_JAPANESE))
			return 2;
		if (pkg.startsWith(PACKAGE_KOREAN))
			return 3;
		return 0;
	}

	/**
	 * The device's UI language on the same scale: 1 Chinese, 2 Japanese, 3 Korean, 0 other.
	 */
	public static int getUILanguage(Context aContext) {
		String lang = aContext.getResources().getConfiguration().locale.getLanguage();
		if (lang.equalsIgnoreCase(Locale.CHINESE.getLanguage()))
			return 1;
		if (lang.equalsIgnoreCase(Locale.JAPANESE.getLanguage()))
			return 2;
		if (lang.equalsIgnoreCase(Locale.KOREAN.getLanguage()))
			return 3;
		return 0;
	}

	/**
	 * The edition's part of the storage folder names ("" for the English edition).
	 */
	public static String getLanguagePath(Context aContext) {
		switch (getAppVersion(aContext)) {
		case 1:
			return "_CH";
		case 2:
			return "_JP";
		case 3:
			return "_KR";
		default:
			return "";
		}
	}

	/**
	 * Lite packages are the unpaid editions; their paid functions need a purchase or activation.
	 */
	public static boolean isLiteVersion(Context aContext) {
		return getPackage(aContext).endsWith(".lite");
	}

	public static boolean isAmazonMarket(Context aContext) {
		return getPackage(aContext).startsWith(PACKAGE_AMAZON);
	}

	public static boolean isTStoreMarket(Context aContext) {
		return getPackage(aContext).contains(".tstore");
	}

	/**
	 * Play is every package that is neither Amazon, TStore nor the China edition (which sells
	 * through activation codes).
	 */
	public static boolean isPlayMarket(Context aContext) {
		return !isAmazonMarket(aContext) && !isTStoreMarket(aContext)
				&& !getPackage(aContext).startsWith(PACKAGE_CHINA);
	}

	/**
	 * The Dropbox app key and secret are not part of the source: placeholders.
	 */
	public static String getDropBoxKey(Context aContext) {
		return "YOUR_DROPBOX_APP_KEY";
	}

	public static String getDropBoxSecret(Context aContext) {
		return "YOUR_DROPBOX_APP_SECRET";
	}
}
