package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VNode;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.cpn.JNISDK_CPN;
import java.util.ArrayList;
import java.util.List;

public class WCXF_Utility {
	/**
	 * Builds one card model per contact, in input order, mapping each vCard property to a
	 * WCCardField; an empty contact list returns an empty list.
	 */
	public static ArrayList<WCXF_CardModel> parseVCardFields(
			Context aContext, 
			List<VNode> aContacts,
			boolean aIsImport) {
		ArrayList<WCXF_CardModel> getModels = new ArrayList<WCXF_CardModel>();
		WCXF_CardModel object = null;
		for (VNode ptrContact : aContacts) {
			// Each model is added only when the next contact starts, and the last one after the
			// loop, so both adds are needed or a card is lost.
			if (object != null) {
				getModels.add(object);
			}
			object = new WCXF_CardModel(aContext);
			object.mWCCardInfo.mEncodeCardID = object.mWCCardInfo.mCardID;
			
			boolean hasName = false, hasAddress = false;
			ArrayList<PropertyNode> props = ptrContact.propList;
			String getNickName = "";
			WCCardField getFullNameObject = null;
			WCCardField getMainNameObject = new WCCardField();
			getMainNameObject.mIsMain = true;
			getMainNameObject.mFieldSource = 0;
			getMainNameObject.mFieldType = 1;
			
			// indexNode has to advance for every property, empty ones included, because props.get
			// uses it to peek at the property after a URL or X-ABDATE.
			int indexNode = 0, nNodeSize = props.size();
			for (PropertyNode prop : props) {
				// Properties with a null or empty value are skipped entirely.
				if (prop.propValue != null && prop.propValue.length() != 0) {
					if ("N".equalsIgnoreCase(prop.propName)) {
						WCCardField getNameObject;
						if (!hasName) {
							getNameObject = getMainNameObject;
						} else {
							getNameObject = new WCCardField();
							getNameObject.mFieldSource = 0;
							getNameObject.mFieldType = 1;
						}

						// Components follow vCard N order, so "Doe;John;Q;Dr.;Jr." gives mData4
						// Doe, mData2 John, mData3 Q, mData1 Dr. and mData5 Jr.; further
						// components are ignored.
						if (prop.propValue_vector.size() > 2) {
							int index = 0;
							for (String item : prop.propValue_vector) {
								if (index == 0) {
									getNameObject.mData4 = item;
								} else if (index == 1) {
									getNameObject.mData2 = item;
								} else if (index == 2) {
									getNameObject.mData3 = item;
								} else if (index == 3) {
									getNameObject.mData1 = item;
								} else if (index == 4) {
									getNameObject.mData5 = item;
								}
								++index;
							}
						} else if (prop.propValue_vector.size() == 2) {
							getNameObject.mData4 = prop.propValue_vector.get(0);
							getNameObject.mData2 = prop.propValue_vector.get(1);
						} else if (prop.propValue_vector.size() == 1) {
							String getName = prop.propValue_vector.get(0);
							// A lone component is split on comma, space or ideographic space and
							// read first name first: "John Smith" gives mData2 John and mData4
							// Smith; tokens after the second are dropped.
							String[] getSplitNames = getName.split("[, \u3000]");
							if (getSplitNames != null && getSplitNames.length > 1) {
								getNameObject.mData2 = getSplitNames[0];
								getNameObject.mData4 = getSplitNames[1];
							} else if (getSplitNames != null && getSplitNames.length == 1) {
								getNameObject.mData2 = getSplitNames[0];
							}
						}
						
						// Only the first N becomes the main name; later N properties are kept as
						// extra non-main name fields.
						if (!hasName) {
							hasName = true;
							getMainNameObject = getNameObject;
						} else {
							object.mWCCardField.add(getNameObject);
						}

					} else if ("FN".equalsIgnoreCase(prop.propName)) {
						getFullNameObject = new WCCardField();
						getFullNameObject.mIsMain = true;
						getFullNameObject.mFieldSource = 0;
						getFullNameObject.mFieldType = 1;
						getFullNameObject.mFieldValue = prop.propValue;

					} else if ("ADR".equalsIgnoreCase(prop.propName)) {
						WCCardField getAddrObject = new WCCardField();
						getAddrObject.mFieldSource = 0;
						getAddrObject.mFieldType = 3;
						getAddrObject.mFieldSubtype = 301;
						// Default subtype is 301; the last HOME or OTHER in the TYPE list decides.
						for (String item : prop.paramMap_TYPE) {
							if ("HOME".equalsIgnoreCase(item)) {
								getAddrObject.mFieldSubtype = 302;
							} else if ("OTHER".equalsIgnoreCase(item)) {
								getAddrObject.mFieldSubtype = 303;
							}
						}
						
						// Only the first address of a contact is marked main.
						if (!hasAddress) {
							getAddrObject.mIsMain = true;
							hasAddress = true;
						}
						
						// ADR components 0 and 1 are dropped and 2 through 6 fill mData1 to
						// mData5; a single component puts the whole value in mData1.
						if (prop.propValue_vector.size() > 1) {
							int index = 0;
							for (String item : prop.propValue_vector) {
								if (index == 2) {
									getAddrObject.mData1 = item;
								} else if (index == 3) {
									getAddrObject.mData2 = item;
								} else if (index == 4) {
									getAddrObject.mData3 = item;
								} else if (index == 5) {
									getAddrObject.mData4 = item;
								} else if (index == 6) {
									getAddrObject.mData5 = item;
								}
								++index;
							}
						} else {
							getAddrObject.mData1 = prop.propValue;
						}
						
						object.mWCCardField.add(getAddrObject);
					} else if ("NICKNAME".equalsIgnoreCase(prop.propName)) {
						getNickName = prop.propValue;
					
					} else if ("NOTE".equalsIgnoreCase(prop.propName)) {
						WCCardField getNoteObject = new WCCardField();
						getNoteObject.mFieldSource = 0;
						getNoteObject.mFieldType = 11;
						getNoteObject.mFieldValue = prop.propValue;
						object.mWCCardField.add(getNoteObject);
						
					} else if ("TEL".equalsIgnoreCase(prop.propName)) {
						boolean hasWork = false, hasHome = false, hasFax = false;
						WCCardField getPhoneObject = new WCCardField();
						getPhoneObject.mFieldSource = 0;
						getPhoneObject.mFieldType = 6;
						// Formatting runs only when not importing and the preference is on, and it
						// overwrites prop.propValue, so the caller's VNode changes too.
						if (!aIsImport) {
							if (PreferenceInfo.getInstance().getAutoPhoneFormatValue()) {
								// The 16 spare chars let the formatted number grow past the input;
								// trim then drops the unused NUL tail of the buffer.
								char[] ptrOutput = new char[prop.propValue.length() + 16];
								byte getSystemCode = getSystemCountryCode(AddressUtility.getDefaultCountryCode(aContext));
								boolean isAddCountryCode = false;
								if (PreferenceInfo.getInstance().getAutoPhoneCountryCodeValue()) {
									isAddCountryCode = true;
								}
								JNISDK_CPN.CutPhoneNumber(prop.propValue.toCharArray(), ptrOutput, getSystemCode, isAddCountryCode);
								prop.propValue = String.valueOf(ptrOutput).trim();
							}
						}
						getPhoneObject.mFieldValue = prop.propValue;
						getPhoneObject.mFieldSubtype = 601;
						for (String item : prop.paramMap_TYPE) {
							if ("WORK".equalsIgnoreCase(item)) {
								getPhoneObject.mFieldSubtype = 601;
								hasWork = true;
								
							} else if ("HOME".equalsIgnoreCase(item)) {
								getPhoneObject.mFieldSubtype = 602;
								hasHome = true;
								
							} else if ("FAX".equalsIgnoreCase(item)) {
								getPhoneObject.mFieldSubtype = 607;
								hasFax = true;
								
							} else if ("CELL".equalsIgnoreCase(item)) {
								getPhoneObject.mFieldSubtype = 603;
								
							} else if ("PAGER".equalsIgnoreCase(item)) {
								getPhoneObject.mFieldSubtype = 606;
								
							} else if ("MAIN".equalsIgnoreCase(item)) {
								getPhoneObject.mFieldSubtype = 604;
							}
						}
						
						// A FAX type overrides the loop's choice: HOME with FAX gives 608, any
						// other fax 607, so WORK,HOME,FAX gives 607 and FAX,CELL gives 607.
						if (hasFax) {
							if (hasWork) {
								getPhoneObject.mFieldSubtype = 607;
							} else if (hasHome) {
								getPhoneObject.mFieldSubtype = 608;
							} else {
								getPhoneObject.mFieldSubtype = 607;
							}
						}
						object.mWCCardField.add(getPhoneObject);
					} else if ("EMAIL".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 7;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 703;
						// IM moves the entry to field type 9 while the last matching TYPE still
						// picks the subtype.
						for (String item : prop.paramMap_TYPE) {
							if ("IM".equalsIgnoreCase(item)) {
								getEmailObject.mFieldType = 9;
								getEmailObject.mFieldSubtype = 908;
							} else if ("Home".equalsIgnoreCase(item)) {
								getEmailObject.mFieldSubtype = 702;
							} else if ("Work".equalsIgnoreCase(item)) {
								getEmailObject.mFieldSubtype = 701;
							}
						}
						object.mWCCardField.add(getEmailObject);
						
					} else if ("URL".equalsIgnoreCase(prop.propName)) {
						WCCardField getWebObject = new WCCardField();
						getWebObject.mFieldSource = 0;
						getWebObject.mFieldType = 8;

						// Strip regular and malformed (escaped) scheme prefixes from the URL.
						if (prop.propValue != null && prop.propValue.length() > 0) {
							// This pattern matches the literal text http\:// ; all three patterns
							// are case-sensitive, so an upper-case scheme is kept.
							String getValue = prop.propValue.replaceAll("http\\\\://", "");
							getValue = getValue.replaceAll("http://", "");
							getValue = getValue.replaceAll("https://", "");
							getWebObject.mFieldValue = getValue;
						}
						
						getWebObject.mFieldSubtype = 802;
						// The subtype comes from an X-ABLabel directly after the URL: the HomePage
						// label gives 801, any other label 804, no label 802.
						if (indexNode < nNodeSize - 1) {
							PropertyNode propNext = props.get(indexNode + 1);
							if ("X-ABLabel".equalsIgnoreCase(propNext.propName)) {
								if ("_$!<HomePage>!$_".equalsIgnoreCase(propNext.propValue)) {
									getWebObject.mFieldSubtype = 801;
								} else {
									getWebObject.mFieldSubtype = 804;
								}
							}
						}
						object.mWCCardField.add(getWebObject);

					} else if ("ORG".equalsIgnoreCase(prop.propName)) {
						int index = 0;
						// The first ORG component is the company and also the display company, the
						// second the department; more are ignored.
						for (String item : prop.propValue_vector) {
							if (index == 0) {
								WCCardField getCompanyObject = new WCCardField();
								getCompanyObject.mFieldSource = 0;
								getCompanyObject.mFieldType = 2;
								getCompanyObject.mFieldValue = item;
								object.mWCCardField.add(getCompanyObject);
								object.mWCCardInfo.mDisplayCompany = item;
							} else if (index == 1) {
								WCCardField getDepartmentObject = new WCCardField();
								getDepartmentObject.mFieldSource = 0;
								getDepartmentObject.mFieldType = 4;
								getDepartmentObject.mFieldValue = item;
								object.mWCCardField.add(getDepartmentObject);
							}
							++index;
						}
						
					} else if ("TITLE".equalsIgnoreCase(prop.propName)) {
						WCCardField getJobTitleObject = new WCCardField();
						getJobTitleObject.mFieldSource = 0;
						getJobTitleObject.mFieldType = 5;
						getJobTitleObject.mFieldValue = prop.propValue;
						object.mWCCardField.add(getJobTitleObject);
						
					} else if ("IM".equalsIgnoreCase(prop.propName)) {
						WCCardField getIMObject = new WCCardField();
						getIMObject.mFieldSource = 0;
						getIMObject.mFieldType = 9;
						getIMObject.mFieldValue = prop.propValue;
						getIMObject.mFieldSubtype = 909;
						// No TYPE leaves 909, an unrecognized TYPE gives 905, and the last TYPE
						// wins.
						for (String item : prop.paramMap_TYPE) {
							if ("X-AIM".equalsIgnoreCase(item)) {
								getIMObject.mFieldSubtype = 908;
							} else if ("X-GTALK".equalsIgnoreCase(item)) {
								getIMObject.mFieldSubtype = 907;
							} else if ("X-ICQ".equalsIgnoreCase(item)) {
								getIMObject.mFieldSubtype = 904;
							} else if ("X-JABBER".equalsIgnoreCase(item)) {
								getIMObject.mFieldSubtype = 906;
							} else if ("X-MSN".equalsIgnoreCase(item)) {
								getIMObject.mFieldSubtype = 902;
							} else if ("X-SKYPE".equalsIgnoreCase(item)) {
								getIMObject.mFieldSubtype = 901;
							} else if ("X-YAHOO".equalsIgnoreCase(item)) {
								getIMObject.mFieldSubtype = 903;
							} else {
								getIMObject.mFieldSubtype = 905;
							}
						}
						object.mWCCardField.add(getIMObject);

					} else if ("BDAY".equalsIgnoreCase(prop.propName)) {
						WCCardField getBirthdayObject = new WCCardField();
						getBirthdayObject.mFieldSource = 0;
						getBirthdayObject.mFieldType = 10;
						getBirthdayObject.mFieldSubtype = 1001;
						getBirthdayObject.mFieldValue = DateUtility.convertDayToDate(prop.propValue);
						object.mWCCardField.add(getBirthdayObject);

					} else if ("ANNIVERSARY".equalsIgnoreCase(prop.propName)) {
						WCCardField getAnniversaryObject = new WCCardField();
						getAnniversaryObject.mFieldSource = 0;
						getAnniversaryObject.mFieldType = 10;
						getAnniversaryObject.mFieldSubtype = 1002;
						getAnniversaryObject.mFieldValue = DateUtility.convertDayToDate(prop.propValue);
						object.mWCCardField.add(getAnniversaryObject);

					} else if ("X-ABDATE".equalsIgnoreCase(prop.propName)) {
						WCCardField getAnniversaryObject = new WCCardField();
						getAnniversaryObject.mFieldSource = 0;
						getAnniversaryObject.mFieldType = 10;
						getAnniversaryObject.mFieldSubtype = 1002;
						if (indexNode < nNodeSize - 1) {
							PropertyNode propNext = props.get(indexNode + 1);
							if ("X-ABLabel".equalsIgnoreCase(propNext.propName)) {
								if ("_$!<Anniversary>!$_".equalsIgnoreCase(propNext.propValue)) {
									getAnniversaryObject.mFieldSubtype = 1002;
								}
							}
						}
						getAnniversaryObject.mFieldValue = DateUtility.convertDayToDate(prop.propValue);
						object.mWCCardField.add(getAnniversaryObject);
						
					} else if ("X-GTALK".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 907;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-AIM".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 908;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-YAHOO".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 903;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-SKYPE".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 901;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-QQ".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 905;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-MSN".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 902;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-ICQ".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 904;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-JABBER".equalsIgnoreCase(prop.propName)) {
						WCCardField getEmailObject = new WCCardField();
						getEmailObject.mFieldSource = 0;
						getEmailObject.mFieldType = 9;
						getEmailObject.mFieldValue = prop.propValue;
						getEmailObject.mFieldSubtype = 906;
						object.mWCCardField.add(getEmailObject);
						
					} else if ("X-PHONETIC-FIRST-NAME".equalsIgnoreCase(prop.propName)) {
						// Phonetic names land on the main name object, so they survive only when
						// an N exists; the FN fallback replaces that object.
						getMainNameObject.mData6 = prop.propValue;

					} else if ("X-PHONETIC-LAST-NAME".equalsIgnoreCase(prop.propName)) {
						getMainNameObject.mData8 = prop.propValue;

					} else if ("SOUND".equalsIgnoreCase(prop.propName)) {
						// Writes into the FN field, so this expects FN earlier in the same
						// contact; the values reach the card only when FN becomes the main name.
						String[] getSplitNames = prop.propValue.split("[, \u3000]");
						if (getSplitNames != null && getSplitNames.length > 1) {
							getFullNameObject.mData6 = getSplitNames[0];
							getFullNameObject.mData8 = getSplitNames[1];
						} else if (getSplitNames != null && getSplitNames.length == 1) {
							getFullNameObject.mData6 = getSplitNames[0];
						}
					}
				}
				++indexNode;
			}
			
			// FN is used only when no N was seen, and the last FN of the contact is the one kept.
			if (!hasName && getFullNameObject != null) {
				if (isJKPhonetic(getFullNameObject.mFieldValue)) {
					getFullNameObject.mData2 = getFullNameObject.mFieldValue;
				} else if (isCJKString(getFullNameObject.mFieldValue)) {
					if (getFullNameObject.mFieldValue.contains(",") || 
							getFullNameObject.mFieldValue.contains("\u3000") || getFullNameObject.mFieldValue.contains(" ")) {
						String[] getSplitNames = getFullNameObject.mFieldValue.split("[, \u3000]");
						if (getSplitNames != null && getSplitNames.length > 1) {
							getFullNameObject.mData2 = getSplitNames[0];
							getFullNameObject.mData4 = getSplitNames[1];
						} else if (getSplitNames != null && getSplitNames.length == 1) {
							getFullNameObject.mData2 = getSplitNames[0];
						}
					} else {
						// An unseparated CJK name longer than 3 chars gives its first 2 chars to
						// mData4 and the rest to mData2; 3 chars or fewer give 1 char and the
						// rest.
						if (getFullNameObject.mFieldValue.length() > 3) {
							getFullNameObject.mData4 = getFullNameObject.mFieldValue.substring(0, 2);
							getFullNameObject.mData2 = getFullNameObject.mFieldValue.substring(2);
						} else {
							getFullNameObject.mData4 = getFullNameObject.mFieldValue.substring(0, 1);
							getFullNameObject.mData2 = getFullNameObject.mFieldValue.substring(1);
						}
					}
				} else {
					// For example "John Ronald Smith" gives mData2 John and mData4 "Ronald Smith".
					String[] getSplitNames = getFullNameObject.mFieldValue.split("[, \u3000]");
					if (getSplitNames != null && getSplitNames.length > 1) {
						getFullNameObject.mData4 = "";
						getFullNameObject.mData2 = getSplitNames[0];
						for (int i = 1; i < getSplitNames.length; ++i) {
							if (getSplitNames[i] != null && getSplitNames[i].length() > 0) {
								getFullNameObject.mData4 += getSplitNames[i];
							}
							if (i < getSplitNames.length - 1) {
								getFullNameObject.mData4 += " ";
							}
						}
					} else if (getSplitNames != null && getSplitNames.length == 1) {
						getFullNameObject.mData2 = getSplitNames[0];
					} 
				}
				getMainNameObject = getFullNameObject;
				hasName = true;
			}
			
			// Nickname, first and last name and timestamps are set only when a name was found;
			// mData2 becomes the first name and mData4 the last name.
			if (hasName) {
				getMainNameObject.mData9 = getNickName;
				object.mWCCardInfo.mFirstName = getMainNameObject.mData2;
				object.mWCCardInfo.mLastName = getMainNameObject.mData4;
				object.mWCCardInfo.mCreateTime = DateUtility.getNowDateInfo();
				object.mWCCardInfo.mModifiedTime = object.mWCCardInfo.mCreateTime;
			}
			// The main name field is always added last, even as an empty placeholder when the
			// contact has neither N nor FN.
			object.mWCCardField.add(getMainNameObject);
		}
		if (object != null) {
			getModels.add(object);
		}
		return getModels;
	}
	

}
