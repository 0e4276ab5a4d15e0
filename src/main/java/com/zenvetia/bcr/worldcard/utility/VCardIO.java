/*
 * Writes one stored contact card as a vCard 3.0 text block into a caller-supplied BufferedWriter.
 * doExport loads the card model by ID and then walks its field list once per property kind: name,
 * e-mail, phone, organization, address, instant messaging, URL, memo and birthday. Where a card
 * holds several fields of one kind, it picks a main one. isCJKString chooses how the formatted
 * name is joined, and appendField writes escaped single-value properties. The class keeps no state
 * beyond one lazily created shared instance.
 */
package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.BufferedWriter;
import java.io.IOException;

public class VCardIO {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static VCardIO 	mInstance = null;
	
	/**
	 * vCard lines end in CRLF, so every property and the BEGIN/END markers are closed with this.
	 */
	private static final String NL = "\r\n";
	private static final String LABEL_PARAM = "LABEL";
	private static final String IMPROP = "X-IM-NICK";
	
    /**
     * Private so that instances come only through getInstance.
     */
    private VCardIO() {

    }

    public static VCardIO getInstance() {
        if (mInstance == null)
        	mInstance = new VCardIO();
        return mInstance;
    }

	/**
	 * Returns true as soon as any UTF-16 char falls in one of the listed ranges, and false for
	 * null or empty input. Example: "Li 王" is true because 王 is U+738B, inside 4E00–9FBB, even
	 * though the rest is ASCII.
	 */
	public static boolean isCJKString(String aFieldValue) {
    	boolean result = false;
    	if (aFieldValue==null || aFieldValue.length()==0)
    		return result;
    	for(char ptrChar : aFieldValue.toCharArray())
    	{
    		// CJK range: 4E00 ~ 9FBB, F900 ~ FAD9, 3400 ~ 4DB5
    		// Hangul Jamo range: 1100 ~ 11FF
    		// Hangul Syllables range: AC00 ~ D7AF
    		// Hangul Compatibility Jamo range: 3130 ~ 318F    		
    		// Katakana and Hiragana: 3040 ~ 30FF
			if ( (ptrChar >= 0x3040 && ptrChar <= 0x30FF)
					|| (ptrChar >= 0x3100 && ptrChar <= 0x312F)
					|| (ptrChar >= 0x31F0 && ptrChar <= 0x31FF)
    				|| (ptrChar >= 0x4E00 && ptrChar <= 0x9FBB)
    				|| (ptrChar >= 0xF900 && ptrChar <= 0xFA2D)
    				|| (ptrChar >= 0xFA30 && ptrChar <= 0xFA6A)
    				|| (ptrChar >= 0xFA70 && ptrChar <= 0xFAD9)
    				|| (ptrChar >= 0x3400 && ptrChar <= 0x4DB5)
		    		|| (ptrChar >= 0xFF66 && ptrChar <= 0xFF9D) // Halfwidth Katakana
    				|| (ptrChar >= 0xFFA1 && ptrChar <= 0xFFDC) // Halfwidth Hangul
		    		
		    		|| (ptrChar >= 0xAC00 && ptrChar <= 0xD7AF) 	
    				|| (ptrChar >= 0x1100 && ptrChar <= 0x11FF)    			
        			|| (ptrChar >= 0x3130 && ptrChar <= 0x318F)
					)
    		{
    			return true;
    		}
    	}
        return result;
	}	
	
	/**
	 * Always writes BEGIN and VERSION. It writes card properties only when a database handle is
	 * obtained, and it always finishes with END. Values are read from the model returned by
	 * queryCardRecord for aCardID.
	 */
	public void doExport(Context aContext, BufferedWriter aCardBuff, String aCardID, byte[] aPhoto) {
		try {
			aCardBuff.append("BEGIN:VCARD").append(NL);
			aCardBuff.append("VERSION:3.0").append(NL);
			
			SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
			if (mySQL != null) {
				WCXF_CardModel ptrCardModel = WCXF_Utility.queryCardRecord(aContext, null, aCardID);
				
				//handle name
				boolean hasName = false;
				WCCardField ptrMainField = null;
				
		        // find the main name field
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if (ptrField.mFieldType != 1) // name
						continue;
					hasName = true;
					if (ptrMainField == null)
						ptrMainField = ptrField;
					if (ptrField.mIsMain) {
						ptrMainField = ptrField;
						break;
					}
					
				}
				
				if(hasName) {
					// Name parts sit in fixed data slots: 1 prefix, 2 first, 3 middle, 4 last, 5
					// suffix, 9 nickname.
					String prefixName = ptrMainField.mData1;//prefix_name
					String firstName = ptrMainField.mData2;
					String middleName = ptrMainField.mData3;
					String lastName = ptrMainField.mData4;
					String suffixName = ptrMainField.mData5;
					String nickName = ptrMainField.mData9;
					
					boolean IsUTF8 = false;
					
					
					aCardBuff.append("FN");
					// The charset is decided once from the five name parts and reused for N below;
					// the nickname gets its own check inside appendField.
					if(!StringUtil.isASCII(lastName)|| !StringUtil.isASCII(firstName) || !StringUtil.isASCII(middleName)
						|| !StringUtil.isASCII(prefixName)|| !StringUtil.isASCII(suffixName)) {
						aCardBuff.append(";CHARSET=UTF-8");
						IsUTF8 = true;
					}			

					// Null parts become the text "null" in this concatenation, but those letters
					// are ASCII, so they never change the CJK test result.
					String connectName = prefixName + firstName + middleName + lastName + suffixName;
				
					// Example: last "王", first "小明", other parts empty gives
					// "FN;CHARSET=UTF-8:王小明".
					if(VCardIO.isCJKString(connectName))/*CJK names: last name before first name, no spaces*/
					{
				
						if(prefixName != null && prefixName.length() > 0)
							prefixName = prefixName.trim();
						else
							prefixName = "";
						if(lastName != null && lastName.length() > 0)
							lastName = lastName.trim();
						else
							lastName  = "";
						if(middleName != null && middleName.length() > 0)
							middleName = middleName.trim();
						else
							middleName  = "";
						if(firstName != null && firstName.length() > 0)
							firstName = firstName.trim();
						else
							firstName  = "";
						if(suffixName != null && suffixName.length() > 0)
							suffixName = suffixName.trim();
						else
							suffixName  = "";	
											
						

						aCardBuff.append(":").append(prefixName).append(lastName).append(middleName).append(firstName).append(suffixName).append(NL);
					}
					else{
					
						if(prefixName != null && prefixName.length() > 0)
							prefixName = prefixName.trim();
						else
							prefixName = "";
						if(lastName != null && lastName.length() > 0)
							lastName = lastName.trim();
						else
							lastName  = "";
						if(middleName != null && middleName.length() > 0)
							middleName = middleName.trim();
						else
							middleName  = "";
						if(firstName != null && firstName.length() > 0)
							firstName = firstName.trim();
						else
							firstName  = "";
						if(suffixName != null && suffixName.length() > 0)
							suffixName = suffixName.trim();
						else
							suffixName  = "";						
						

						// Empty parts still leave their separating spaces. Example: first "John",
						// last "Smith" gives ": John  Smith " with a leading space, a double space
						// and a trailing space.
						aCardBuff.append(":").append(prefixName).append(" ").append(firstName).append(" ").append(middleName).append(" ").append(lastName).append(" ").append(suffixName).append(NL);
					}
					
					// Reuses IsUTF8 from the FN line, so FN and N always carry the same charset
					// parameter.
					aCardBuff.append("N");
					if(IsUTF8) {
						aCardBuff.append(";CHARSET=UTF-8");
					}
					
					
					if(lastName != null && lastName.length() > 0)
						lastName = lastName.trim();
					else
						lastName = "";						
					if(firstName != null && firstName.length() > 0)
						firstName = firstName.trim();
					else
						firstName  = "";
					if(middleName != null && middleName.length() > 0)
						middleName = middleName.trim();
					else
						middleName  = "";
					if(prefixName != null && prefixName.length() > 0)
						prefixName = prefixName.trim();
					else
						prefixName  = "";
					if(suffixName != null && suffixName.length() > 0)
						suffixName = suffixName.trim();
					else
						suffixName  = "";

					// Structured name in vCard order: family;given;additional;prefix;suffix.
					// Example "Smith;John;;;".
					aCardBuff.append(":").append(lastName).append(";").append(firstName).append(";").append(middleName).append(";").append(prefixName).append(";").append(suffixName).append(NL);
					
					// Skipped when the nickname is null or empty; otherwise written with vCard
					// escaping.
					appendField(aCardBuff, "NICKNAME", nickName);
				}				
					
				// Every e-mail field is written in list order, not only the main one.
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if (ptrField.mFieldType != 7) // e-mail
						continue;
					
					aCardBuff.append("EMAIL;TYPE=INTERNET");
					
					if (ptrField.mIsMain)
					{//write main label
						aCardBuff.append(";TYPE=PREF");
					}
					
					// 701 and 702 map to WORK and HOME, and 703 adds a LABEL parameter. Any other
					// subtype gets no type beyond INTERNET.
					switch (ptrField.mFieldSubtype) {

					case 701: 
						aCardBuff.append(";TYPE=WORK");
						break;
					case 702: 
						aCardBuff.append(";TYPE=HOME");
									break;
					case 703:
						aCardBuff.append(";").append(LABEL_PARAM).append("=");
						aCardBuff.append("Unknow");
					default: 
						break;
					}
					
					if(!StringUtil.isASCII(ptrField.mFieldValue))
					{
						aCardBuff.append(";CHARSET=UTF-8");
					}
					// Unlike appendField, this value is only trimmed, not escaped, and mFieldValue
					// is dereferenced directly.
					aCardBuff.append(":").append(ptrField.mFieldValue.trim()).append(NL);
					
				}
				
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if (ptrField.mFieldType != 6) // telephone
						continue;
					
					aCardBuff.append("TEL");
					// 605 and 609 both get the LABEL parameter, 607 and 608 add FAX plus WORK or
					// HOME, and any other subtype writes a bare TEL.
					switch (ptrField.mFieldSubtype) {
					case 601: 
						aCardBuff.append(";TYPE=WORK");
						break;
					case 602: 
						aCardBuff.append(";TYPE=HOME");
						break;
					case 603: 
						aCardBuff.append(";TYPE=CELL");
						break;
					case 604: 
						aCardBuff.append(";TYPE=MAIN");
						break;
					case 605: 
					case 609:
						aCardBuff.append(";").append(LABEL_PARAM).append("=");
						aCardBuff.append("Unknow");
						break;					
					case 606: 
						aCardBuff.append(";TYPE=PAGER");
						break;
					case 607: 
						aCardBuff.append(";TYPE=FAX;TYPE=WORK");
						break;
					case 608: 
						aCardBuff.append(";TYPE=FAX;TYPE=HOME");
						break;
					default: 
						break;
					}
					if(!StringUtil.isASCII(ptrField.mFieldValue))
					{
						aCardBuff.append(";CHARSET=UTF-8");
					}
					aCardBuff.append(":").append(ptrField.mFieldValue.trim()).append(NL);
					
				}
				
				// Each kind keeps its first field, and every later main-flagged field replaces it
				// without stopping the loop. Example: companies [A, B(main), C(main)] select C.
				WCCardField ptrMainCompanyField = null;
				WCCardField ptrMainDepartmentField = null;
				WCCardField ptrMainJobTitleField = null;
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					
					if (ptrField.mFieldType == 2) // company
					{
						if (ptrMainCompanyField == null)
						{
							ptrMainCompanyField = ptrField;
						}
						
						if (ptrField.mIsMain)
						{
							ptrMainCompanyField = ptrField;
						}
					}
					else if (ptrField.mFieldType == 4) // department
					{
						if (ptrMainDepartmentField == null)
						{
							ptrMainDepartmentField = ptrField;
						}
						
						if (ptrField.mIsMain)
						{
							ptrMainDepartmentField = ptrField;
						}
					}
					else if (ptrField.mFieldType == 5) // job title
					{
						if (ptrMainJobTitleField == null)
						{
							ptrMainJobTitleField = ptrField;
						}
						
						if (ptrField.mIsMain)
						{
							ptrMainJobTitleField = ptrField;
						}
					}
				}
				
				if(ptrMainCompanyField != null || ptrMainDepartmentField != null || ptrMainJobTitleField != null){
					boolean isNewFormat = false;
					// The group ID is the first non-empty mData11 in the order company,
					// department, title; any non-empty one switches on the grouped path.
					String getOrgID = null;
					if(ptrMainCompanyField != null)
					{						
						if(ptrMainCompanyField.mData11 != null && ptrMainCompanyField.mData11.length() > 0)
						{
							getOrgID = ptrMainCompanyField.mData11;
							isNewFormat = true;
						}						
					}
					
					if(ptrMainDepartmentField != null)
					{						
						if(ptrMainDepartmentField.mData11 != null && ptrMainDepartmentField.mData11.length() > 0)
						{
							if(getOrgID == null)
								getOrgID = ptrMainDepartmentField.mData11;
							isNewFormat = true;
						}						
					}
					
					if(ptrMainJobTitleField != null)
					{						
						if(ptrMainJobTitleField.mData11 != null && ptrMainJobTitleField.mData11.length() > 0)
						{
							if(getOrgID == null)
								getOrgID = ptrMainJobTitleField.mData11;
							isNewFormat = true;
						}						
					}
					
					// With no group IDs and no company, a company with an empty name is
					// synthesized to carry the department and title values. When a company does
					// exist, that field itself is written, so its own mData2 and mData3 supply the
					// department and title.
					if(!isNewFormat && ptrMainCompanyField == null)
					{
						ptrMainCompanyField = new WCCardField();
						ptrMainCompanyField.mFieldValue = "";
						if(ptrMainDepartmentField != null)
							ptrMainCompanyField.mData2 = ptrMainDepartmentField.mFieldValue;
						if(ptrMainJobTitleField != null)
							ptrMainCompanyField.mData3 = ptrMainJobTitleField.mFieldValue;
					}
					// Builds a fresh field from every field that shares the group ID. A later
					// match of the same kind overwrites an earlier one.
					if(isNewFormat)
					{
						ptrMainCompanyField = new WCCardField();
						for (WCCardField ptrField : ptrCardModel.mWCCardField) {
							if(ptrField.mData11 != null && ptrField.mData11.equals(getOrgID))// In the same organization
							{						
								if (ptrField.mFieldType == 2)
									ptrMainCompanyField.mFieldValue = ptrField.mFieldValue;
								else if (ptrField.mFieldType == 4)
									ptrMainCompanyField.mData2 = ptrField.mFieldValue;
								else if(ptrField.mFieldType == 5)
									ptrMainCompanyField.mData3 = ptrField.mFieldValue;
							} 
						}
					}
					
					if(ptrMainCompanyField != null)
					{		
						aCardBuff.append("ORG");
	
						if(!StringUtil.isASCII(ptrMainCompanyField.mFieldValue))
						{
							aCardBuff.append(";CHARSET=UTF-8");
						}	
						
						// Example: company "Acme", department "Sales" gives "ORG:Acme;Sales"; with
						// no department it gives "ORG:Acme".
						if(ptrMainCompanyField.mData2 != null)
						{
							aCardBuff.append(":").append(ptrMainCompanyField.mFieldValue.trim()); //company
							aCardBuff.append(";").append(ptrMainCompanyField.mData2.trim()).append(NL);	//department					
						}
						else
						{
							aCardBuff.append(":").append(ptrMainCompanyField.mFieldValue.trim()).append(NL); //company
						}

						// TITLE is written only when a title value was collected into mData3.
						if(ptrMainCompanyField.mData3 != null)
						{
							aCardBuff.append("TITLE");
							if(!StringUtil.isASCII(ptrMainCompanyField.mData3))
							{
								aCardBuff.append(";CHARSET=UTF-8");
							}
							aCardBuff.append(":").append(ptrMainCompanyField.mData3.trim()).append(NL);//job_title
						}						
					}					
				}
				
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if (ptrField.mFieldType != 3) // address
						continue;
					
					String street = ptrField.mData1;
					String city = ptrField.mData2;
					String region = ptrField.mData3;
					String zipcode = ptrField.mData4;
					String country = (ptrField.mData5);
					// A non-empty country code in mData6 takes precedence over the stored country
					// name in mData5.
					if(ptrField.mData6 != null && ptrField.mData6.length() > 0)
					{// If there is a country code, look up the country name by it.
						country = AddressUtility.queryCountryNameByCode(aContext, ptrField.mData6, -1);
					}	
					String gps = ptrField.mData7;
					
					aCardBuff.append("ADR");
					
					if (ptrField.mIsMain)
					{//write main label
						aCardBuff.append(";TYPE=PREF");
					}				
					
					switch (ptrField.mFieldSubtype) {
					case 301: 
						aCardBuff.append(";TYPE=WORK");
						break;
					case 302: 
						aCardBuff.append(";TYPE=HOME");
						break;
					case 303:
						aCardBuff.append(";").append(LABEL_PARAM).append("=");
						aCardBuff.append("Unknow");
					default: 
						break;
					}
					if(!StringUtil.isASCII(street) || !StringUtil.isASCII(city) || !StringUtil.isASCII(region) || !StringUtil.isASCII(zipcode) || !StringUtil.isASCII(country))
					{
						aCardBuff.append(";CHARSET=UTF-8");
					}
					if(street != null && street.length() > 0)
						street = street.trim();
					else
						street  = "";
					if(city != null && city.length() > 0)
						city = city.trim();
					else
						city  = "";
					if(region != null && region.length() > 0)
						region = region.trim();
					else
						region  = "";
					if(zipcode != null && zipcode.length() > 0)
						zipcode = zipcode.trim();
					else
						zipcode = "";	
					if(country != null && country.length() > 0)
						country = country.trim();
					else
						country  = "";						
					
					// The two leading empty components are the post-office box and the extended
					// address. Example: ":;;1 Main St;Springfield;;12345;USA".
					aCardBuff.append(":").append(";").append(";").append(street).append(";").append(city).append(";").append(region).append(";").append(zipcode).append(";").append(country).append(NL);
					
					// The stored coordinates are written as they are, without trimming or
					// escaping.
					if(gps != null && gps.length() > 0)
					{
						aCardBuff.append("GEO");
						aCardBuff.append(":").append(gps).append(NL);
					}					

				}
				
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if (ptrField.mFieldType != 9) // instant messaging
						continue;
					
					// The subtype picks the property name, and unlisted subtypes fall back to
					// plain IM with no parameters.
					switch (ptrField.mFieldSubtype) {
					case 901: 
						aCardBuff.append("X-SKYPE");
						break;						
					case 902: 
						aCardBuff.append("X-MSN");
						break;
					case 903: 
						aCardBuff.append("X-YAHOO");
						break;	
					case 904: 
						aCardBuff.append("X-ICQ");
						break;
					case 905: 
						aCardBuff.append("X-QQ");
						break;
					case 906: 
						aCardBuff.append("X-JABBER");
						break;
					case 907: 
						aCardBuff.append("X-GTALK");
						break;
					case 908: 
						aCardBuff.append("X-AIM");
						break;
					case 909:
						aCardBuff.append("IM");
						aCardBuff.append(";").append(LABEL_PARAM).append("=");
						aCardBuff.append("Unknow");
						break;
					default: 
						aCardBuff.append("IM");
						break;
					}
					if(!StringUtil.isASCII(ptrField.mFieldValue))
					{
						aCardBuff.append(";CHARSET=UTF-8");
					}
					aCardBuff.append(":").append(ptrField.mFieldValue.trim()).append(NL);
					
				}
				
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if (ptrField.mFieldType != 8) // URL
						continue;
					
					aCardBuff.append("URL");
					if(!StringUtil.isASCII(ptrField.mFieldValue))
					{
						aCardBuff.append(";CHARSET=UTF-8");
					}					
					aCardBuff.append(":").append(ptrField.mFieldValue.trim()).append(NL);
				}
				
				// Notes go through appendField, so a multi-line memo becomes a single line
				// containing \n escapes.
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if (ptrField.mFieldType != 11) // memo
						continue;
					
					appendField(aCardBuff, "NOTE", ptrField.mFieldValue);
				}
				
				for (WCCardField ptrField : ptrCardModel.mWCCardField) {
					if(ptrField.mFieldType != 10) // date
						continue;
					
					// Only subtype 1001 is exported; other date subtypes are skipped.
					if(ptrField.mFieldSubtype == 1001) // birthday
					{
						if(ptrField.mFieldValue != null && ptrField.mFieldValue.length() > 0)
						{

							// Turning a space into T lets one split drop the time in either form.
							// Example: "1990-05-01 08:00" and "1990-05-01T08:00" both give
							// "1990-05-01", and a date without a time passes through unchanged.
							String date_string = ptrField.mFieldValue.replace(" ", "T");
							// Get birthday and remove the time.
							String getDate = date_string.split("T")[0].trim();									
							appendField(aCardBuff, "BDAY", getDate);

							
						}							
					}
					
				}
			}
			
			// Also reached when no database handle was obtained, which yields a card holding only
			// BEGIN, VERSION and END.
			aCardBuff.append("END:VCARD").append(NL);
		} catch(IOException e) {
			// The error is printed and the method returns, so anything already appended stays in
			// the writer without an END line.
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes nothing when the value is null or empty. Otherwise it writes NAME, optionally
	 * ;CHARSET=UTF-8, then :value with backslashes, semicolons and line breaks escaped, and CRLF.
	 */
	private static void appendField(final Appendable aOut,final String aName,final String aValue)
			throws IOException {
		if (aValue!=null && aValue.length() > 0) {
			aOut.append(aName);
			
			if(!StringUtil.isASCII(aValue))
			{
				aOut.append(";CHARSET=UTF-8");
			}
			
			// Backslashes are escaped first so the backslashes added next are not doubled. CRLF is
			// replaced before a lone CR or LF so that each line break becomes one \n. Example:
			// "a;b\r\nc" becomes "a\;b\nc".
			String escaped = aValue.replace("\\", "\\\\").replace(";", "\\;")
					.replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n");
			aOut.append(":").append(escaped).append(NL);
		}
	}
}
