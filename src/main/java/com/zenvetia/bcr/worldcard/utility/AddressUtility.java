/*
 * Builds country pickers from Android string-array resources. One array holds country codes; one
 * array per language number holds localized country names, matched to the codes by index.
 * getLocalDefaultLanguage turns the device locale into that language number. The name and code
 * lookups fall back to the first entry when a code is not found. A comma-separated list of
 * user-chosen codes in PreferenceInfo is rewritten by updateUserDefineCountryCode with the newest
 * code first, and read by the two "frequently" methods, which return parallel arrays ending in a
 * "More" entry and a "1" entry.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;

import java.util.ArrayList;
import java.util.Locale;

public class AddressUtility {
	/**
	 * Picks the name table by language number: 0 and 1 share the Traditional Chinese table, and
	 * any value not listed falls into the final branch. That includes 3, the default of
	 * getLocalDefaultLanguage, and 8, 10, 11, 13, 14, 17 and 18, which it can also return. Each
	 * call returns a new list whose position i is the name for position i of
	 * getAllCountryCodeTable; every lookup in this class relies on that alignment.
	 */
	private static ArrayList<String> getAllCountryNameTable(Context aContext, int aLanguage) {
		String[] ptrCountryNameTable = null;
		String ptrCountry = null;
		ArrayList<String> getCountryNameTable = new ArrayList<String>();
		
		if(aLanguage==0 || 
				aLanguage==1) { // Traditional Chinese
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.TRADITIONAL_CHINESE_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==2) { // Simplified Chinese
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.SIMPLIFIED_CHINESE_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==4) { // German
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.GERMAN_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==5) { // France
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.FRANCE_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==6) { // Italy
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.ITALY_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==7) { // Spanish
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.SPANISH_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==12) { // Dutch
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.DUTCH_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==19) { // Portuguese
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.PORTUGUESE_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==15) { // Japanese
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.JAPANESE_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else if(aLanguage==16) { // Korean
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.KOREAN_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		} else { // Any other language uses the United States table
			ptrCountryNameTable = 
				aContext.getResources().getStringArray(R.array.UNITED_STATES_ADDRESS_COUNTRY_STRING_TABLE);
				
			for(int i=0; i<ptrCountryNameTable.length; i++) {
				ptrCountry = ptrCountryNameTable[i];
				getCountryNameTable.add(ptrCountry);	
			}
		}
		
		return getCountryNameTable;
	}
	
	/**
	 * Copies the code array into a new list; its order defines the index used to read the name
	 * tables.
	 */
	private static ArrayList<String> getAllCountryCodeTable(Context aContext) {
		ArrayList<String> getCountryCodeTable = new ArrayList<String>();
		String ptrCountry = null;
		String[] ptrCountryCodeTable = aContext.getResources().getStringArray(R.array.ADDRESS_COUNTRY_CODE_TABLE);
		for(String tmp : ptrCountryCodeTable) {
			ptrCountry = tmp;
			getCountryCodeTable.add(ptrCountry);
		}
		
		return getCountryCodeTable;
	}
	
	/**
	 * Maps the locale's language and country to a language number, starting from 3 and changing it
	 * only on a listed match. For example, zh_CN gives 2, zh_TW gives 0, pt_BR gives 19 because
	 * both Portuguese branches set 19, and fr_CA stays 3 because only France matches for French.
	 * The Ukrainian branch sets nothing, so it also returns 3.
	 */
	public static int getLocalDefaultLanguage(Context aContext) {
		int getDefaultLanguage = 3;
		
		String getCountryCode = aContext.getResources().getConfiguration().locale.getCountry();
		String getLanguageCode = aContext.getResources().getConfiguration().locale.getLanguage();

		if(getLanguageCode.compareToIgnoreCase(Locale.CHINESE.getLanguage())==0) { // Chinese(Traditional and Simplified)
			if(getCountryCode.compareToIgnoreCase(Locale.PRC.getCountry())==0) {
				getDefaultLanguage = 2;
			} else {
				getDefaultLanguage = 0;
			}
		} else if(getLanguageCode.compareToIgnoreCase(Locale.ENGLISH.getLanguage())==0) { // English
			if(getCountryCode.compareToIgnoreCase(Locale.UK.getCountry())==0) { // Great Britain
				getDefaultLanguage = 3;
			} else if(getCountryCode.compareToIgnoreCase(Locale.US.getCountry())==0) { // The United States
				getDefaultLanguage = 3;
			}
		} else if(getLanguageCode.compareToIgnoreCase(Locale.FRENCH.getLanguage())==0) { // French
			if(getCountryCode.compareToIgnoreCase(Locale.FRANCE.getCountry())==0) {
				getDefaultLanguage = 5;
			}
		} else if(getLanguageCode.compareToIgnoreCase(Locale.GERMAN.getLanguage())==0) { // German
			if(getCountryCode.compareToIgnoreCase(Locale.GERMANY.getCountry())==0) {
				getDefaultLanguage = 4;
			}
		} else if(getLanguageCode.compareToIgnoreCase(Locale.JAPANESE.getLanguage())==0) { // Japanese
			if(getCountryCode.compareToIgnoreCase(Locale.JAPAN.getCountry())==0) {
				getDefaultLanguage = 15;
			}
		} else if(getLanguageCode.compareToIgnoreCase(Locale.KOREAN.getLanguage())==0) { // Korean
			if(getCountryCode.compareToIgnoreCase(Locale.KOREA.getCountry())==0) {
				getDefaultLanguage = 16;
			}
		} else if(getLanguageCode.compareToIgnoreCase(Locale.ITALIAN.getLanguage())==0) { // Italian
			if(getCountryCode.compareToIgnoreCase(Locale.ITALY.getCountry())==0) {
				getDefaultLanguage = 6;
			}
		} else if(getLanguageCode.compareToIgnoreCase("pt")==0) { // Portuguese
			if(getCountryCode.compareToIgnoreCase("PT")==0) {
				getDefaultLanguage = 19; 
			} else {
				getDefaultLanguage = 19; 
			}
		} else if(getLanguageCode.compareToIgnoreCase("ru")==0) { // Russian
			if(getCountryCode.compareToIgnoreCase("RU")==0) {
				getDefaultLanguage = 14;
			}
		} else if(getLanguageCode.compareToIgnoreCase("es")==0) { // Spanish
			if(getCountryCode.compareToIgnoreCase("ES")==0) {
				getDefaultLanguage = 7;
			}
		} else if(getLanguageCode.compareToIgnoreCase("sv")==0) { // Swedish
			if(getCountryCode.compareToIgnoreCase("SE")==0) {
				getDefaultLanguage = 11;
			}
		} else if(getLanguageCode.compareToIgnoreCase("nl")==0) { // Dutch
			if(getCountryCode.compareToIgnoreCase("NL")==0) {
				getDefaultLanguage = 12;
			}
		} else if(getLanguageCode.compareToIgnoreCase("da")==0) { // Danish(Denmark)
			if(getCountryCode.compareToIgnoreCase("DK")==0) {
				getDefaultLanguage = 17;
			}
		} else if(getLanguageCode.compareToIgnoreCase("fi")==0) { // Finnish
			if(getCountryCode.compareToIgnoreCase("FI")==0) {
				getDefaultLanguage = 18;
			}
		} else if(getLanguageCode.compareToIgnoreCase("no")==0) { // Norwegian
			if(getCountryCode.compareToIgnoreCase("NO")==0) {
				getDefaultLanguage = 8;
			}
		} else if(getLanguageCode.compareToIgnoreCase("pl")==0) { // Polish
			if(getCountryCode.compareToIgnoreCase("PL")==0) {
				getDefaultLanguage = 10;
			}
		} else if(getLanguageCode.compareToIgnoreCase("tr")==0) { // Turkish
			if(getCountryCode.compareToIgnoreCase("TR")==0) {
				getDefaultLanguage = 13;
			}
		} else if(getLanguageCode.compareToIgnoreCase("uk")==0) { // Ukrainian
			if(getCountryCode.compareToIgnoreCase("UA")==0) {
			}
		}
		
		return getDefaultLanguage;
	}
	
	/**
	 * Builds display names for the user's stored codes, in stored order, plus a trailing "More"
	 * entry. The result has the same length and order as getFrequentlyDisplayCountryCodeTable, so
	 * index i in both arrays refers to the same country.
	 */
	public static String[] getFrequentlyCountryNameTable(Context aContext, String aCountryCode, int aKernelLanguage) {
		String[] getDisplayCountryNameTable = null;
		int nSize = 0;
		
		String getCustomCountryCode = PreferenceInfo.getInstance().getCustomCountryCodeValue(aContext);
		if(getCustomCountryCode!=null && getCustomCountryCode.length()>0) {
			// split drops trailing empty strings, so a stored value of "us,tw," yields two codes
			// and an array of three: name(us), name(tw), "More".
			String[] ptrCustomCountryCodeTable = getCustomCountryCode.split(",");			
			nSize = ptrCustomCountryCodeTable.length;
			getDisplayCountryNameTable = new String[nSize+1]; // Add 'More'
			int getIndex =0;
			int nCount = 0;
			
			ArrayList<String> getCountryNameTable = getAllCountryNameTable(aContext, aKernelLanguage);
			ArrayList<String> getCountryCodeTable = getAllCountryCodeTable(aContext);
			
			for(int i=0; i<nSize; i++) {
				// The lookup uses the lowercase code. An unknown code, or one past the end of the
				// name list, shows the first name instead of being skipped, so the positions stay
				// aligned with the code array.
				getIndex = getCountryCodeTable.indexOf(ptrCustomCountryCodeTable[i].toLowerCase());
				if(getIndex==-1 || getIndex>=getCountryNameTable.size()) {
					getIndex = 0;
				}
				getDisplayCountryNameTable[nCount++] = getCountryNameTable.get(getIndex);
			}
		} else {
			getDisplayCountryNameTable = new String[1]; // Add 'More'
		}
		// In the empty-preference branch nSize is still 0, so the single slot becomes "More".
		getDisplayCountryNameTable[nSize] = "More";
		
		return getDisplayCountryNameTable;
	}
	
	/**
	 * Returns the stored codes as written, not lowercased, followed by "1" at the same index where
	 * the name array holds "More".
	 */
	public static String[] getFrequentlyDisplayCountryCodeTable(Context aContext, String aCountryCode, int aKernelLanguage) {
		String[] getDisplayCountryCodeTable = null;
		int nSize = 0;
		
		String getCustomCountryCode = PreferenceInfo.getInstance().getCustomCountryCodeValue(aContext);
		if(getCustomCountryCode!=null && getCustomCountryCode.length()>0) {
			String[] ptrCustomCountryCodeTable = getCustomCountryCode.split(",");
			nSize = ptrCustomCountryCodeTable.length;
			getDisplayCountryCodeTable = new String[nSize+1]; // Add '1'
			
			for(int i=0; i<nSize; i++) {
				getDisplayCountryCodeTable[i] = ptrCustomCountryCodeTable[i];
			}
		} else {
			getDisplayCountryCodeTable = new String[1]; // Add '1'
		}
		
		getDisplayCountryCodeTable[nSize] = "1";
		
		return getDisplayCountryCodeTable;
	}
	
	/**
	 * Returns the full name table for the language as an array, in the same order as
	 * getSecondDisplayCountryCodeTable.
	 */
	public static String[] getSecondDisplayCountryNameTable(Context aContext, int aKernelLanguage) {
		ArrayList<String> getCountryNameTable = getAllCountryNameTable(aContext, aKernelLanguage);
		
		int nSize = getCountryNameTable.size();
		String[] ptrCountryNameTable = new String[nSize];
		for(int i=0; i<nSize; i++) {
			ptrCountryNameTable[i] = getCountryNameTable.get(i);
		}
		
		return ptrCountryNameTable;
	}
		
	/**
	 * Returns the full code table as an array; an index chosen in the full name array selects the
	 * matching code here.
	 */
	public static String[] getSecondDisplayCountryCodeTable(Context aContext) {
		ArrayList<String> getCountryCodeTable = getAllCountryCodeTable(aContext);
		
		int nSize = getCountryCodeTable.size();
		String[] ptrDisplayCountryCodeTable = new String[nSize];
		for(int i=0; i<nSize; i++) {
			ptrDisplayCountryCodeTable[i] = getCountryCodeTable.get(i); 
		}
		
		return ptrDisplayCountryCodeTable;
	}
	
	/**
	 * Returns the device country in lowercase when the code table contains it; otherwise returns
	 * the lowercased country of Locale.ENGLISH.
	 */
	public static String getDefaultCountryCode(Context aContext) {
		ArrayList<String> getCountryCodeTable = getAllCountryCodeTable(aContext);
		String getCountryCode = null;
		getCountryCode = aContext.getResources().getConfiguration().locale.getCountry().toLowerCase();
		if(getCountryCode==null || getCountryCode.length()<=0 || !getCountryCodeTable.contains(getCountryCode)) {
			getCountryCode = Locale.ENGLISH.getCountry().toLowerCase(); // Locale.ENGLISH has no country, so this is empty
		}

		return getCountryCode;		
	}
	
	/**
	 * Passing -1 as the language number means "use the device locale". The method returns null
	 * only when either table is empty. A null, empty or unknown code returns the first name. For
	 * example, "DE" is lowercased to "de", found at index k, and the name at index k is returned.
	 */
	public static String queryCountryNameByCode(Context aContext, String aCountryCode, int aKernelLanguage) {
		String getCountryName = null;
		
		if(aKernelLanguage==-1) {
			aKernelLanguage = getLocalDefaultLanguage(aContext);
		}
		
		ArrayList<String> getCountryNameTable = getAllCountryNameTable(aContext, aKernelLanguage);
		ArrayList<String> getCountryCodeTable = getAllCountryCodeTable(aContext);
		if(getCountryNameTable==null || getCountryNameTable.size()==0 ||
				getCountryCodeTable==null || getCountryCodeTable.size()==0) {
			return getCountryName;	
		}
		
		int getIndex = 0;
		// getIndex stays 0 when no usable code is given, so the first name is the default answer.
		if(getCountryCodeTable!=null && aCountryCode!=null && aCountryCode.length()>0) {
			getIndex = getCountryCodeTable.indexOf(aCountryCode.toLowerCase());
			if(getIndex==-1 || getIndex>=getCountryNameTable.size()) {
				getIndex = 0;
			}
		}
		getCountryName = getCountryNameTable.get(getIndex);
		
		return getCountryName;
	}
	
	/**
	 * Puts aNewCountryCode at the front of the stored list. For example, with "jp,us,tw," stored,
	 * adding "us" gives "us,jp,tw," and adding "de" gives "de,jp,us,tw,".
	 */
	public static void updateUserDefineCountryCode(Context aContext, String aNewCountryCode) {
		String ptrCustomCountryCode = PreferenceInfo.getInstance().getCustomCountryCodeValue(aContext);
		
		// When the preference returns null, nothing is written, so no list is created here.
		if(ptrCustomCountryCode!=null) {
			String[] ptrCustomCountryCodeTable = ptrCustomCountryCode.split(",");
			boolean IsDuplicated = false;
			for(int i=0; i<ptrCustomCountryCodeTable.length; i++) {
				// The comparison ignores case, so "US" counts as a duplicate of "us".
				if(aNewCountryCode.compareToIgnoreCase(ptrCustomCountryCodeTable[i])==0) {
					IsDuplicated = true;
				}
			}
			
			// The new code goes first, followed by the previous codes
			ptrCustomCountryCode = aNewCountryCode+",";

			for(int i=0; i<ptrCustomCountryCodeTable.length; i++) {
				if(IsDuplicated==false) {
					// For a code not already stored, only the first 24 old entries are kept, so
					// the list holds at most 25 codes after the update.
					if(i<24 &&
							aNewCountryCode.compareToIgnoreCase(ptrCustomCountryCodeTable[i])!=0) {
						ptrCustomCountryCode += ptrCustomCountryCodeTable[i]+",";								
					}  
				} else {
					// For a code already stored, every other entry is kept and only its old
					// position is removed, which moves it to the front without changing the count.
					if(aNewCountryCode.compareToIgnoreCase(ptrCustomCountryCodeTable[i])!=0) {
						ptrCustomCountryCode += ptrCustomCountryCodeTable[i]+",";
					}
				}
			}
			
			// The saved string always ends with a comma; the readers above split it, and split
			// drops the trailing empty piece.
			PreferenceInfo.getInstance().setCustomCountryCodeValue(aContext, ptrCustomCountryCode);
		}
	}
}
