package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

/**
 * This class is tool to handle database process
 */
public class WCXF_Utility {

	/**
	 * Pending groups are only held in memory until saveGroupToDatabase writes them. Group IDs are
	 * looked up here so cards parsed before that save share one ID per name.
	 */
	private static LinkedList<WCXF_CardModel.WCGroup> mCardGroup = new LinkedList<WCXF_CardModel.WCGroup>(); // Groups collected but not yet saved to the database
	/**
	 * Holds the last ID handed out. New groups get IDs above 100, which is reserved for "Other
	 * Contacts".
	 */
	private static int mGroupID = 100; // Start from 100

	/**
	 * Insert group into the database
	 *
	 * @param aContext
	 * @param aSQL
	 */
	private static void saveGroupToDatabase(Context aContext, SQLiteDatabase aSQL) {
		// A database opened here is closed here. A database passed in by the caller is left open.
		boolean isAutoClose = false;
		if (aSQL == null) {
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}

		if (aSQL != null) {
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null) {
				ContentValues values = new ContentValues();

				int nGroupSize = mCardGroup.size();
				for (int i = 0; i < nGroupSize; i++) {
					WCXF_CardModel.WCGroup ptrGroup = mCardGroup.get(i);
					// Group 100 is the built-in "Other Contacts" group, so it is never inserted.
					// Any other pending group is inserted only if the database has no group with
					// that name yet.
					if (ptrGroup != null && ptrGroup.mGroupID != 100) { // Non User group
						int getGroupID = queryGroupID(aContext, aSQL, ptrGroup.mGroupName);
						if (getGroupID == -1) {
							// GroupName must be unique, so the current time in milliseconds is
							// appended to it, and the plain name goes to GroupNameExt. For
							// example, "Clients" becomes "Clients" followed by the millisecond
							// count.
							String getUnique = ptrGroup.mGroupName + new Date().getTime();
							values.put("GroupName", getUnique);
							values.put("GroupNameExt", ptrGroup.mGroupName);
							values.put("GroupID", ptrGroup.mGroupID);
							aSQL.insert("WCGroup", null, values);

							SyncUtility.insertGroupSync(aContext, aSQL, String.valueOf(ptrGroup.mGroupID), 1, 2);
						}

						values.clear();
					}
				}

				// The pending list is emptied even for groups that already existed. It is kept
				// only when the WCGroup query returns no cursor.
				mCardGroup.clear();
				getCursor.close();
			}
		}

		if (isAutoClose)
			closeDatabase(aContext);
	}

	/**
	 * Return the group id for the corresponding group name
	 */
	private static int getWCGroupID(Context aContext, SQLiteDatabase aSQL, String aGroupName) {
		// Lookup order is the database first, then groups still pending, then built-in names, and
		// only then a new ID. Changing this order can create duplicate IDs for the same name.
		int getGroupID = queryGroupID(aContext, aSQL, aGroupName);
		if (getGroupID == -1) {
			int nSize = mCardGroup.size();
			for (int i = 0; i < nSize; i++) {
				if (aGroupName.equalsIgnoreCase(mCardGroup.get(i).mGroupName)) {
					getGroupID = mCardGroup.get(i).mGroupID;
					break;
				}
			}

			if (getGroupID == -1) {
				// These first three names match without regard to case. The Gmail names below must
				// match case exactly.
				if (aGroupName.equalsIgnoreCase("Other Contacts"))
					getGroupID = 100;
				else if (aGroupName.equalsIgnoreCase("Favorites"))
					getGroupID = 2;
				else if (aGroupName.equalsIgnoreCase("Unverified"))
					getGroupID = 3;
				else if(aGroupName.equals("My Contacts(Gmail)"))
					getGroupID = 4;
				else if(aGroupName.equals("Friends(Gmail)"))
					getGroupID = 5;
				else if(aGroupName.equals("Family(Gmail)"))
					getGroupID = 6;
				else if(aGroupName.equals("Coworkers(Gmail)"))
					getGroupID = 7;
				else {
					// The counter is increased before use, so the first new group gets 101 and
					// never takes the reserved 100.
					mGroupID++;
					WCXF_CardModel ptrCardModel = new WCXF_CardModel(aContext); // Create a non static object to use the data member inside
					if (ptrCardModel != null) {
						WCXF_CardModel.WCGroup object = ptrCardModel.new WCGroup();
						if (object != null) {
							object.mGroupName = aGroupName;
							object.mGroupID = mGroupID;
							mCardGroup.addLast(object);
						}
					}
					getGroupID = mGroupID;
				}
			}
		}

		return getGroupID;
	}

	/**
	 * Concatenate the different address in address format
	 *
	 * @param aContext
	 * @param aFieldInfo
	 * @return string of concatenated address
	 */
	public static String getCombinedAddress(Context aContext, WCCardField aFieldInfo, int aFrontLang, int aRearLang) {
		String address = "";
		Global ptrAppInfo = (Global) aContext.getApplicationContext();
		if (aFieldInfo != null) {
			// Which language should recognize?
			int getRecogLang = -1;
			// The recognition language is chosen only in editor modes 1, 3, 4, 5 and 6. In other
			// modes it stays -1.
			if (ptrAppInfo.mEditorMode == 4 || ptrAppInfo.mEditorMode == 1 || ptrAppInfo.mEditorMode == 3
					|| ptrAppInfo.mEditorMode == 5 || ptrAppInfo.mEditorMode == 6) {
				if (aFieldInfo.mIsRear)
					getRecogLang = aRearLang;
				else
					getRecogLang = aFrontLang;
			}

			// Get address format
			int getSystemLang = WCXF_Utility.getSystemLanguage();
			int addrFormat = 1;
			// mData8 holds the address format ID as a decimal string. When it is empty, the format
			// is worked out from the parts, and any other value must parse as an integer.
			if (aFieldInfo.mData8 == null || aFieldInfo.mData8.length() == 0) {
				char[] ptrData1 = null, ptrData2 = null, ptrData3 = null, ptrData4 = null, ptrData5 = null, ptrData6 = null;
				if (aFieldInfo.mData1 != null)
					ptrData1 = aFieldInfo.mData1.trim().toCharArray();
				if (aFieldInfo.mData2 != null)
					ptrData2 = aFieldInfo.mData2.trim().toCharArray();
				if (aFieldInfo.mData3 != null)
					ptrData3 = aFieldInfo.mData3.trim().toCharArray();
				if (aFieldInfo.mData4 != null)
					ptrData4 = aFieldInfo.mData4.trim().toCharArray();
				if (aFieldInfo.mData5 != null)
					ptrData5 = aFieldInfo.mData5.trim().toCharArray();
				if (aFieldInfo.mData6 != null)
					ptrData6 = aFieldInfo.mData6.trim().toCharArray();

				// When neither mData5 nor mData6 is set, a 128-character zero-filled buffer is
				// passed as the fifth part for the native call to fill in.
				if (ptrData5 == null && ptrData6 == null) {
					ptrData5 = new char[128];
					Arrays.fill(ptrData5, (char) 0);
					addrFormat = JNISDK_ADDR.AddressFormatID(ptrData1, ptrData2, ptrData3, ptrData4, ptrData5, -1, ptrData6, -1, getSystemLang);
					// This writes back into the caller's field. trim() drops the unused zero
					// characters, so an untouched buffer gives an empty string.
					aFieldInfo.mData5 = String.valueOf(ptrData5).trim();
				} else {
					addrFormat = JNISDK_ADDR.AddressFormatID(ptrData1, ptrData2, ptrData3, ptrData4, ptrData5, -1, ptrData6, -1, getSystemLang);
				}
			} else
				addrFormat = Integer.valueOf(aFieldInfo.mData8.trim()).intValue();

			// Concatenate address
			address = WCXF_Utility.getFullAddress(aFieldInfo.mData1, aFieldInfo.mData2, aFieldInfo.mData3, aFieldInfo.mData4, aFieldInfo.mData5, aFieldInfo.mData6, addrFormat, getRecogLang, (short) getSystemLang, true);
		}

		address = address.trim();
		return address;
	}

	/**
	 * Get the main name object in the card model
	 *
	 * @param aCardModel
	 * @return pointer of WCCardField
	 */
	public static WCCardField getMainName(WCXF_CardModel aCardModel) {
		WCCardField ptrField = null;

		int nFieldSize = aCardModel.mWCCardField.size();
		for (int i = 0; i < nFieldSize; i++) {
			ptrField = (WCCardField) aCardModel.mWCCardField.get(i);
			// Only the first main name field (type 1) is returned. ptrField is reset on every
			// miss, so null means there is none.
			if (ptrField != null && ptrField.mFieldType == 1 && ptrField.mIsMain)
				break;
			ptrField = null;
		}

		return ptrField;
	}

	/**
	 * Remove the main name object in the card model
	 *
	 * @param aCardModel
	 */
	public static boolean removeMainName(WCXF_CardModel aCardModel) {
		boolean getValue = false;

		WCCardField ptrField = null;
		int nFieldSize = aCardModel.mWCCardField.size();
		for (int i = 0; i < nFieldSize; i++) {
			ptrField = (WCCardField) aCardModel.mWCCardField.get(i);
			if (ptrField != null && ptrField.mFieldType == 1 && ptrField.mIsMain) {
				// Only the first main name is removed. Stopping here also keeps the loop from
				// running past the shortened list.
				aCardModel.mWCCardField.remove(i);
				getValue = true;
				break;
			}
		}

		return getValue;
	}

	/**
	 * Return the combined string for first name and middle name (split with blank or empty character)
	 *
	 * @param aFirstName String first name
	 * @param aMiddleName String middle name
	 * @return the combined string of first and middle name
	 */
	public static String getCombinedFirstName(String aFirstName, String aMiddleName) {
		String getFullName = "";

		if (aFirstName == null || aFirstName.length() <= 0) {
			if (aMiddleName != null && aMiddleName.length() > 0)
				getFullName = aMiddleName;
		} else {
			// CJK names put the middle name first and use no space, for example middle + first.
			// Other names give "John Paul" for "John" and "Paul".
			if (isCJKString(aFirstName)) {
				if (aMiddleName != null && aMiddleName.length() > 0)
					getFullName = aMiddleName;

				if (aFirstName != null && aFirstName.length() > 0)
					getFullName += aFirstName;
			} else {
				if (aFirstName != null && aFirstName.length() > 0)
					getFullName = aFirstName;

				if (aMiddleName != null && aMiddleName.length() > 0)
					getFullName += " " + aMiddleName;
			}
		}

		return getFullName;
	}

	/**
	 * Return the combined string for first name and last name (split with blank or space character)
	 *
	 * @param aFirstName
	 * @param aLastName
	 * @param aMiddleName
	 * @param aIsFirstLast
	 * @return
	 */
	public static String getViewerCombinedName(String aFirstName, String aMiddleName, String aLastName, int aIsFirstLast) {
		String getFullName = "";

		// With 0, the order is first, middle, last, with a space before the last name unless the
		// joined first part is CJK. Otherwise the last name is followed directly by the first
		// part, with no separator.
		if (aIsFirstLast == 0) {
			getFullName = getCombinedFirstName(aFirstName, aMiddleName);

			if (aLastName != null && aLastName.length() > 0) {
				if (getFullName != null && getFullName.length() > 0) {
					if (!isCJKString(getFullName))
						getFullName += " ";
				}
				getFullName += aLastName;
			}
		} else {
			if (aLastName != null && aLastName.length() > 0)
				getFullName = aLastName;

			getFullName += getCombinedFirstName(aFirstName, aMiddleName);
		}

		return getFullName;
	}

	/**
	 * Return the combined string for first name and last name (split with blank or space character)
	 *
	 * @param aFirstName
	 * @param aLastName
	 * @param aIsFirstLast
	 * @return
	 */
	public static String getCombinedName(String aFirstName, String aLastName, int aIsFirstLast) {
		String getFullName = "";

		// The separator space is left out when the leading part is CJK. For example, "John" and
		// "Smith" give "John Smith", or "Smith John" when aIsFirstLast is not 0.
		if (aIsFirstLast == 0) {
			if (aFirstName != null && aFirstName.length() > 0)
				getFullName = aFirstName;

			if (aLastName != null && aLastName.length() > 0) {
				if (aFirstName != null && aFirstName.length() > 0) {
					if (!isCJKString(aFirstName))
						getFullName += " ";
				}
				getFullName += aLastName;
			}
		} else {
			if (aLastName != null && aLastName.length() > 0)
				getFullName = aLastName;

			if (aFirstName != null && aFirstName.length() > 0) {
				if (aLastName != null && aLastName.length() > 0) {
					if (!isCJKString(aLastName))
						getFullName += " ";
				}
				getFullName += aFirstName;
			}
		}

		return getFullName;
	}

	/**
	 * Return the combined string for first name and last name (based on last name for English format)
	 *
	 * @param aFirstName
	 * @param aLastName
	 * @param aIsEastFirstLast
	 * @return
	 */
	public static String getCombinedName(String aFirstName, String aLastName, int aIsWestFirstLast, int aIsEastFirstLast) {
		String getCombinedName = "";
		boolean getIsFirstCJK = isCJKString(aFirstName);
		boolean getIsLastCJK = isCJKString(aLastName);

		// The western order is used only when neither part is CJK. One CJK part is enough to use
		// the eastern order.
		if (!getIsFirstCJK && !getIsLastCJK) // all not CJK
			getCombinedName = getCombinedName(aFirstName, aLastName, aIsWestFirstLast);
		else if (getIsFirstCJK || getIsLastCJK) // anyone is CJK
			getCombinedName = getCombinedName(aFirstName, aLastName, aIsEastFirstLast);

		return getCombinedName;
	}

	/**
	 * Return the combined string for first name and last name (based on last name for English format)
	 *
	 * @param aFirstName
	 * @param aMiddleName
	 * @param aLastName
	 * @param aIsWestFirstLast
	 * @param aIsEastFirstLast
	 * @return
	 */
	public static String getCombinedName3(String aFirstName, String aMiddleName, String aLastName, int aIsWestFirstLast, int aIsEastFirstLast) {
		String getCombinedName = "";
		boolean getIsFirstCJK = isCJKString(aFirstName);
		boolean getIsLastCJK = isCJKString(aLastName);

		// Same CJK rule as the two-part version, but the middle name is kept.
		if (!getIsFirstCJK && !getIsLastCJK) // all not CJK
			getCombinedName = getViewerCombinedName(aFirstName, aMiddleName, aLastName, aIsWestFirstLast);
		else if (getIsFirstCJK || getIsLastCJK) // anyone is CJK
			getCombinedName = getViewerCombinedName(aFirstName, aMiddleName, aLastName, aIsEastFirstLast);

		return getCombinedName;
	}

	/**
	 * Return the combined string for name object and the corresponding name field (title + first name + middle name + last name + suffix)
	 *
	 * @param aContext
	 * @param aCardField
	 * @param aIsFirstLast
	 * @return the combined string
	 */
	public static String getViewerCombinedName(Context aContext, WCCardField aCardField, int aIsFirstLast) {
		String getFullName = "";

		if (aCardField != null) {
			// The title goes first and the suffix last. The nickname (mData9) goes on its own line
			// in quotes.
			if (aCardField.mData1 != null && aCardField.mData1.length() > 0)
				getFullName += aCardField.mData1 + " ";

			String getDisplayName = getViewerCombinedName(aCardField.mData2, aCardField.mData3, aCardField.mData4, aIsFirstLast);
			if (getDisplayName != null && getDisplayName.length() > 0)
				getFullName += getDisplayName + " ";

			if (aCardField.mData5 != null && aCardField.mData5.length() > 0)
				getFullName += aCardField.mData5;

			if (aCardField.mData9 != null && aCardField.mData9.length() > 0)
				getFullName += "\n\"" + aCardField.mData9 + "\"";

			int getVersion = Define.getAppVersion(aContext);
			// Only app versions 1 to 3 add a further line, with mData6 and mData8 joined by a
			// space. Their order follows aIsFirstLast.
			if (getVersion == 1 || getVersion == 2 || getVersion == 3) {
				if (aIsFirstLast == 0) {
					boolean isHaveData = false; // Has data or not in data6
					if (aCardField.mData6 != null && aCardField.mData6.length() > 0) {
						isHaveData = true;
						getFullName += "\n" + aCardField.mData6;
					}

					if (aCardField.mData8 != null && aCardField.mData8.length() > 0) {
						if (!isHaveData)
							getFullName += "\n";
						else
							getFullName += " ";
						getFullName += aCardField.mData8;
					}
				} else {
					boolean isHaveData = false; // Has data or not in data8
					if (aCardField.mData8 != null && aCardField.mData8.length() > 0) {
						isHaveData = true;
						getFullName += "\n" + aCardField.mData8;
					}

					if (aCardField.mData6 != null && aCardField.mData6.length() > 0) {
						if (!isHaveData)
							getFullName += "\n";
						else
							getFullName += " ";
						getFullName += aCardField.mData6;
					}
				}
			}
		}

		return getFullName;
	}

	/**
	 * Concatenate the street, city, state, zip code and country for address field
	 *
	 * @return String string of concatenated address
	 */
	public static String getCombinAddress(WCCardField aField) {
		// mFieldValue must be non-null; its text is the fallback result.
		String getValue = aField.mFieldValue.toString();
		String street = aField.mData1;
		if (street != null)
			street = street.trim();
		else
			street = "";
		String city = aField.mData2;
		if (city != null)
			city = city.trim();
		else
			city = "";
		String state = aField.mData3;
		if (state != null)
			state = state.trim();
		else
			state = "";
		String zipcode = aField.mData4;
		if (zipcode != null)
			zipcode = zipcode.trim();
		else
			zipcode = "";
		String country = aField.mData6;
		if (country != null)
			country = country.trim();
		else
			country = "";

		int getAddrLength = street.length();
		getAddrLength += city.length();
		getAddrLength += state.length();
		getAddrLength += zipcode.length();
		getAddrLength += country.length();
		if (getAddrLength < aField.mFieldValue.length())
			getAddrLength = aField.mFieldValue.length();
		// The buffer is twice the larger of the summed part lengths and the current text. For
		// example, parts of 40 characters and a field value of 50 give a 100-character buffer.
		char[] aAddress = new char[getAddrLength * 2];
		int rtn = JNISDK_ADDR.GoogleMapAddress(street.toCharArray(), city.toCharArray(), state.toCharArray(), zipcode.toCharArray(), country.toCharArray(), aAddress);
		// A negative result keeps the field's existing text. trim() removes the unused zero
		// characters at the end of the buffer.
		if (rtn >= 0)
			getValue = String.valueOf(aAddress).trim();

		return getValue;
	}

	/**
	 * Read the card image into the byte array
	 *
	 * @param aContext
	 * @param aCardModel
	 * @param aIsRear
	 * @return true if the file exists
	 */
	public static boolean readCardImage(Context aContext, WCXF_CardModel aCardModel, boolean aIsRear) {
		boolean getValue = false;
		if (aCardModel != null) {
			int nResult;
			// With no SD card mounted, nothing is read and false is returned.
			boolean hasMount = CommonUtility.hasMountedSDCard();

			try {
				if (hasMount) { // Read from SD card
					String getFileName = CommonUtility.getAbsoluteFileName(aContext, 0, aCardModel.mWCCardInfo.mCardID, "Front.jpg");
					if (aIsRear == true)
						getFileName = CommonUtility.getAbsoluteFileName(aContext, 0, aCardModel.mWCCardInfo.mCardID, "Back.jpg");

					File ptrInputFile = new File(getFileName);
					if (ptrInputFile != null && ptrInputFile.exists() == true) {
						// Get image source resolution
						ExifInterface ptrExif = new ExifInterface(getFileName);
						if (ptrExif != null) {
							if (aIsRear == true) {
								aCardModel.mWCCardRecogInfo.mCardImageBackWidth = Integer.valueOf(ptrExif.getAttribute("ImageWidth"));
								aCardModel.mWCCardRecogInfo.mCardImageBackHeight = Integer.valueOf(ptrExif.getAttribute("ImageLength"));
							} else {
								aCardModel.mWCCardRecogInfo.mCardImageFrontWidth = Integer.valueOf(ptrExif.getAttribute("ImageWidth"));
								aCardModel.mWCCardRecogInfo.mCardImageFrontHeight = Integer.valueOf(ptrExif.getAttribute("ImageLength"));
							}
						}

						InputStream getInputStream = new FileInputStream(ptrInputFile);
						if (getInputStream != null) {
							if (aIsRear == false) {
								// The buffer is sized from available() before the first read.
								aCardModel.mWCCardRecogInfo.mCardImageFront = new byte[getInputStream.available()];
								while (true) {
									if (getInputStream.available() <= 0)
										break;
									nResult = getInputStream.read(aCardModel.mWCCardRecogInfo.mCardImageFront);
									if (nResult == -1)
										break;
								}
							} else {
								aCardModel.mWCCardRecogInfo.mCardImageRear = new byte[getInputStream.available()];
								while (true) {
									if (getInputStream.available() <= 0)
										break;
									nResult = getInputStream.read(aCardModel.mWCCardRecogInfo.mCardImageRear);
									if (nResult == -1)
										break;
								}
							}
							getInputStream.close();
						}

						// True means the file existed and no IOException occurred. Any IOException
						// leaves the result false.
						getValue = true;
					}
				}
			} catch (IOException e) {
			}
		}

		return getValue;
	}

	/**
	 * Read the front, rear and photo images into the card model
	 *
	 * @param aImageDirectory directory of the image file
	 * @param aCardID
	 * @param aCardModel Pointer of card model to save the card image
	 * @return true if the SD card is mounted and the card model is not null
	 */
	public static boolean readItemImage(String aImageDirectory, String aCardID, WCXF_CardModel aCardModel) {
		boolean getValue = false;

		if (CommonUtility.hasMountedSDCard()) {
			if (aCardModel != null) {
				// Read front image
				try {
					int nResult;
					InputStream ptrInputStream;

					// Image files are named by the card ID followed by "Front.jpg", "Back.jpg" or
					// "Photo.jpg".
					String getFileName = aImageDirectory + File.separator + aCardID + "Front.jpg";
					File ptrInputFile = new File(getFileName);
					if (ptrInputFile != null && ptrInputFile.exists()) {
						// Get image source resolution
						ExifInterface ptrExif = new ExifInterface(getFileName);
						aCardModel.mWCCardRecogInfo.mCardImageFrontWidth = Integer.valueOf(ptrExif.getAttribute("ImageWidth"));
						aCardModel.mWCCardRecogInfo.mCardImageFrontHeight = Integer.valueOf(ptrExif.getAttribute("ImageLength"));

						ptrInputStream = new FileInputStream(ptrInputFile);
						if (ptrInputStream != null) {
							aCardModel.mWCCardRecogInfo.mCardImageFront = new byte[ptrInputStream.available()];
							while (true) {
								if (ptrInputStream.available() <= 0)
									break;
								nResult = ptrInputStream.read(aCardModel.mWCCardRecogInfo.mCardImageFront);
								if (nResult == -1)
									break;
							}
							ptrInputStream.close();
						}
					}
				} catch (IOException e) {
				}

				// Read rear image
				try {
					int nResult;
					InputStream ptrInputStream;

					String getFileName = aImageDirectory + File.separator + aCardID + "Back.jpg";
					File ptrInputFile = new File(getFileName);
					if (ptrInputFile != null && ptrInputFile.exists()) {
						// Get image source resolution
						ExifInterface ptrExif = new ExifInterface(getFileName);
						aCardModel.mWCCardRecogInfo.mCardImageBackWidth = Integer.valueOf(ptrExif.getAttribute("ImageWidth"));
						aCardModel.mWCCardRecogInfo.mCardImageBackHeight = Integer.valueOf(ptrExif.getAttribute("ImageLength"));

						ptrInputStream = new FileInputStream(ptrInputFile);
						if (ptrInputStream != null) {
							aCardModel.mWCCardRecogInfo.mCardImageRear = new byte[ptrInputStream.available()];
							while (true) {
								if (ptrInputStream.available() <= 0)
									break;
								nResult = ptrInputStream.read(aCardModel.mWCCardRecogInfo.mCardImageRear);
								if (nResult == -1)
									break;
							}
							ptrInputStream.close();
						}
					}
				} catch (IOException e) {
				}

				// Read photo image
				try {
					int nResult;
					InputStream ptrInputStream;

					// No size is taken for the photo, only its bytes.
					String getFileName = aImageDirectory + File.separator + aCardID + "Photo.jpg";
					File ptrInputFile = new File(getFileName);
					if (ptrInputFile != null && ptrInputFile.exists()) {
						ptrInputStream = new FileInputStream(ptrInputFile);
						if (ptrInputStream != null) {
							aCardModel.mWCCardInfo.mPhotoImage = new byte[ptrInputStream.available()];
							while (true) {
								if (ptrInputStream.available() <= 0)
									break;
								nResult = ptrInputStream.read(aCardModel.mWCCardInfo.mPhotoImage);
								if (nResult == -1)
									break;
							}
							ptrInputStream.close();
						}
					}
				} catch (Exception e) {
				}

				// This is true whenever the SD card is mounted and the model is set, even if none
				// of the image files existed.
				getValue = true;
			}
		}

		return getValue;
	}
}
