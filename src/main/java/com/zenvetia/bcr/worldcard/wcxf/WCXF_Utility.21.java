package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

public class WCXF_Utility
{

    /**
     * Writes one WCCardField row per exported field, then an optional type 103 row, then one
     * WCCard row per group ID. Returns the row id of the last insert, or -1 if the insert checked
     * at line 257 or 350 fails. A null aSQL makes the method open the database itself and close it
     * at the end. A null aCardModel means the global current card model is used.
     */
    public static long saveSyncFieldToDatabase(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel)
    {
        int                  getVersion=Define.getAppVersion(aContext);
        Global               getGlobal = (Global) aContext.getApplicationContext();
        WCXF_CardModel       ptrCardModel;
        long                 rtn = -1;
        boolean              isAutoClose = false;

        if (aSQL == null)
        {
            aSQL = getSQLiteDatabase(aContext, true);
            isAutoClose = true;
        }
            
        if (aSQL != null)
        {
            // With a null aCardModel, the model is taken from the global list at mCardModelIndex.
            if (aCardModel == null)
                ptrCardModel = getGlobal.mCardModel.get(getGlobal.mCardModelIndex);
            else
                ptrCardModel = aCardModel;

            if (ptrCardModel != null && ptrCardModel.mWCCardField != null)
            {
                // Replace any existing hidden data field with a freshly built one
                for (WCCardField ptrField: ptrCardModel.mWCCardField)
                {
                    // Breaking right after the removal is what keeps the enhanced for loop from
                    // continuing over a list it has just changed, which would throw
                    // ConcurrentModificationException. Only the first matching hidden field is
                    // removed.
                    if (ptrField.mFieldType == 102 && ptrField.mData1.equalsIgnoreCase("[ppext1]"))
                    {
                        ptrCardModel.mWCCardField.remove(ptrField);
                        break;
                    }
                }
                
                {
                    WCCardField getHideField;

                    // The hidden field is rebuilt from the current groups, account ID, languages
                    // and UDIDs. It is appended, so it is inserted along with the other fields.
                    getHideField = getHideField(ptrCardModel, false);
                    if (getHideField != null)
                    {
                        ptrCardModel.mWCCardField.add(getHideField);
                    }
                }
                try
                {
                    short				 getErrorCode=0;
                    boolean				 isInserted = false;
                    boolean              isUnverified=false;
                    ContentValues        setValues = new ContentValues();
                    int                  i, nFieldSize, nGroupSize, nCountTagGroup;
                    String				 getFieldValue;
                    
                    nFieldSize = ptrCardModel.mWCCardField.size();
                    if (nFieldSize == 0)
                    	isInserted = true;
                    
                    for (i = 0; i < nFieldSize; i++)
                    {
                        WCCardField ptrField = ptrCardModel.mWCCardField.get(i);
                        if (ptrField != null && ptrField.mIsExport)
                        {
                            if (getGlobal.mEditorMode == 4)
                            {
                                ptrField.mDataSync1 = "";
                                setValues.put("data_sync1", ptrField.mDataSync1);
                            }
                                
                            setValues.put("CardID", ptrCardModel.mWCCardInfo.mCardID);
                            setValues.put("FieldSource", ptrField.mFieldSource);
                            setValues.put("FieldType", ptrField.mFieldType);
                            getFieldValue = "";
                            // Every space becomes 'T' and a trailing "Z" is added if missing. For
                            // example, "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ssZ". The
                            // same rule is applied to the three card times at lines 325 to 344.
                            if (ptrField.mFieldType == 10)
                            {
                                if (ptrField.mFieldValue.endsWith("Z") == false)
                                    getFieldValue = ptrField.mFieldValue.replace(' ', 'T') + "Z";
                                else
                                    getFieldValue = ptrField.mFieldValue.replace(' ', 'T');
                            }
                            else if (ptrField.mFieldType == 1)
                            {
                                // Version 0 builds the name with the viewer order only. Other
                                // versions also take the east name order from preferences. The
                                // result overwrites mFieldValue on the model.
                                if (getVersion == 0)
                                    ptrField.mFieldValue = WCXF_Utility.getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext));
                                else
                                    ptrField.mFieldValue = WCXF_Utility.getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
                                    
                                if (ptrField.mFieldValue != null)
                                    getFieldValue = ptrField.mFieldValue;
                            }
                            else if (ptrField.mFieldType == 3)
                            {
                                // The combined address overwrites mFieldValue, so the model itself
                                // holds the stored value.
                                ptrField.mFieldValue = WCXF_Utility.getCombinedAddress(aContext, ptrField, ptrCardModel.mWCCardInfo.mCardFrontRecogLang, ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                                if (ptrField.mFieldValue != null)
                                    getFieldValue = ptrField.mFieldValue;
                            }
                            else
                            {
                                if (ptrField.mFieldValue != null)
                                    getFieldValue = ptrField.mFieldValue;
                            }
                            // Any exported field allows the WCCard rows below to be written, even
                            // one with an empty value.
                            isInserted = true;                            
                            // An empty value leaves the FieldValue column out of the row instead
                            // of storing "".
                            if (getFieldValue.length() > 0)
                                setValues.put("FieldValue", getFieldValue);
                            
                            setValues.put("FieldSubtype", ptrField.mFieldSubtype);
                            setValues.put("FieldOrder", ptrField.mFieldOrder);
                            setValues.put("MainField", ptrField.mIsMain);
                            setValues.put("ValueType", ptrField.mValueType);
                            if (ptrField.mFieldType == 2)
                            {
                                setValues.put("Data1", ptrField.mData1);
                                setValues.put("Data11", ptrField.mData11);
                                
                                if (ptrField.mIsMain)
                                {
                                    ptrCardModel.mWCCardInfo.mDisplayCompany = ptrField.mFieldValue;
                                    if (ptrField.mFieldValue != null && ptrField.mFieldValue.length() > 0)
                                    {
                                        char getFirstPhonetic = '\uFFFF';
                                        
                                        if (ptrField.mData1 != null && ptrField.mData1.length() > 0)
                                            getFirstPhonetic = ptrField.mData1.charAt(0);
                                        ptrCardModel.mWCCardInfo.mCompanySectionTitle = getPhoneticSection(aContext, ptrField.mFieldValue.charAt(0), getFirstPhonetic);
                                    }
                                }
                            }
                            else if (ptrField.mFieldType == 4)
                            {
                                setValues.put("Data11", ptrField.mData11);
                            }
                            else if (ptrField.mFieldType == 5)
                            {
                                setValues.put("Data11", ptrField.mData11);
                            }
                            else if (ptrField.mFieldType == 3)
                            {
                                int										getSystemLang=-1, getRecogLang=-1;
                                
                                setValues.put("Data1", ptrField.mData1);
                                setValues.put("Data2", ptrField.mData2);
                                setValues.put("Data3", ptrField.mData3);
                                setValues.put("Data4", ptrField.mData4);
                                setValues.put("Data5", ptrField.mData5);
                                setValues.put("Data6", ptrField.mData6);
                                // The address format is computed only when Data8 is missing, so a
                                // stored format is kept. The recognition language is used only in
                                // editor modes 1, 3, 4, 5 and 6; in other modes it stays -1.
                                if (ptrField.mData8 == null)
                                {
                                	getSystemLang = getSystemLanguage();
                                	if (getGlobal.mEditorMode == 4 || getGlobal.mEditorMode == 1 || getGlobal.mEditorMode == 3 || getGlobal.mEditorMode == 5 || getGlobal.mEditorMode == 6)
                                	{
                                		if (ptrField.mIsRear)
                                			getRecogLang = ptrCardModel.mWCCardInfo.mCardRearRecogLang;
                                		else
                                			getRecogLang = ptrCardModel.mWCCardInfo.mCardFrontRecogLang;
                                	}
                                    ptrField.mData8 = String.valueOf(getAddressFormat(ptrField.mData1, ptrField.mData2, ptrField.mData3, ptrField.mData4, ptrField.mData5, -1, ptrField.mData6, getRecogLang, getSystemLang));
                                }       
                                setValues.put("Data7", ptrField.mData7);
                                setValues.put("Data8", ptrField.mData8);
                                
                                if (ptrField.mIsMain)
                                    ptrCardModel.mWCCardInfo.mDisplayAddress = WCXF_Utility.getCombinedAddress(aContext, ptrField, ptrCardModel.mWCCardInfo.mCardFrontRecogLang, ptrCardModel.mWCCardInfo.mCardRearRecogLang);
                            }
                            else if (ptrField.mFieldType == 1)
                            {
                                String                                  getValue;
                                                    
                                // Store both name orders, separated by "|"
                                getValue = WCXF_Utility.getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, 0);
                                // The type 1 FieldValue stored earlier in the preferred name order
                                // is replaced here by both orders joined by "|". For example,
                                // order 0 "X" and order 1 "Y" become "X|Y". If the order 0 name is
                                // empty, the earlier value stays.
                                if (getValue.length() > 0)
                                {
                                    getValue = getValue + "|";
                                    getValue = getValue + WCXF_Utility.getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, 1);
                                    
                                    setValues.put("FieldValue", getValue);
                                }
                                // Data10 receives the name in the preferred order, the same text
                                // written to mFieldValue at line 94.
                                if (getVersion == 0)
                                    ptrField.mData10 = WCXF_Utility.getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext));
                                else
                                    ptrField.mData10 = WCXF_Utility.getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
                                setValues.put("Data1", ptrField.mData1);
                                setValues.put("Data2", ptrField.mData2);
                                setValues.put("Data3", ptrField.mData3);
                                setValues.put("Data4", ptrField.mData4);
                                setValues.put("Data5", ptrField.mData5);
                                setValues.put("Data6", ptrField.mData6);
                                setValues.put("Data7", ptrField.mData7);
                                setValues.put("Data8", ptrField.mData8);
                                setValues.put("Data9", ptrField.mData9);
                                setValues.put("Data10", ptrField.mData10);
                                setValues.put("Data11", ptrField.mData11);
                                    
                                if (ptrField.mIsMain)
                                {
                                    if (getVersion == 0)
                                        ptrCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext));
                                    else
                                        ptrCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));

                                    // The first name combines Data2 and Data3. The last name is
                                    // Data4 alone.
                                    ptrCardModel.mWCCardInfo.mFirstName = getCombinedFirstName(ptrField.mData2, ptrField.mData3);
                                    ptrCardModel.mWCCardInfo.mLastName = ptrField.mData4;
                                    {
                                        char                getFirstPhonetic = '\uFFFF';
                                        
                                        if (ptrField.mData2 != null && ptrField.mData2.length() > 0)
                                        {
                                            if (ptrField.mData3 != null && ptrField.mData3.length() > 0)
                                            {
                                                ptrCardModel.mWCCardInfo.mFirstNameSectionTitle = getPhoneticSection(aContext, ptrCardModel.mWCCardInfo.mFirstName.charAt(0), getFirstPhonetic);
                                            }
                                            else
                                            {
                                                if (ptrField.mData6 != null && ptrField.mData6.length() > 0)
                                                    getFirstPhonetic = ptrField.mData6.charAt(0);
                                                ptrCardModel.mWCCardInfo.mFirstNameSectionTitle = getPhoneticSection(aContext, ptrField.mData2.charAt(0), getFirstPhonetic);
                                            }
                                        }
                                        else if (ptrField.mData3 != null && ptrField.mData3.length() > 0)
                                        {
                                            ptrCardModel.mWCCardInfo.mFirstNameSectionTitle = getPhoneticSection(aContext, ptrCardModel.mWCCardInfo.mFirstName.charAt(0), getFirstPhonetic);
                                        }
                                        else
                                            ptrCardModel.mWCCardInfo.mFirstNameSectionTitle = getPhoneticSection(aContext, getFirstPhonetic, getFirstPhonetic);
                                    }
                                    
                                    {
                                        char                getFirstPhonetic = '\uFFFF';
                                        
                                        // The last name title uses the first character of Data8 as
                                        // its phonetic hint when there is one.
                                        if (ptrField.mData4 != null && ptrField.mData4.length() > 0)
                                        {
                                            if (ptrField.mData8 != null && ptrField.mData8.length() > 0)
                                                getFirstPhonetic = ptrField.mData8.charAt(0);
                                            ptrCardModel.mWCCardInfo.mLastNameSectionTitle = getPhoneticSection(aContext, ptrField.mData4.charAt(0), getFirstPhonetic);
                                        }
                                        else
                                        	ptrCardModel.mWCCardInfo.mLastNameSectionTitle = getPhoneticSection(aContext, getFirstPhonetic, getFirstPhonetic);
                                    }
                                }
                            }
                            else if (ptrField.mFieldType == 101 || ptrField.mFieldType == 102)
                            {
                                // Apart from the common columns, only Data1 is stored for these
                                // types. This covers the hidden field, which is type 102 with
                                // Data1 "[ppext1]".
                                setValues.put("Data1", ptrField.mData1);
                            }
                                                        
                            // setValues is cleared only after a successful insert, so each field
                            // row starts with no columns carried over. On failure the field list
                            // is emptied and -1 is returned before any WCCard row is written. Rows
                            // inserted for earlier fields remain in the table.
                            rtn = aSQL.insert("WCCardField", null, setValues);
                            if (rtn == -1)
                            {
                            	ptrCardModel.mWCCardField.clear();
                            	return (rtn);
                            }
                            setValues.clear();
                        }
                    }
                    
                    {
                    	// The account ID gets its own type 103 row. Its insert result is not
                    	// checked, and rtn is overwritten later if WCCard rows are written.
                    	if (ptrCardModel.mPPAccountID != null && ptrCardModel.mPPAccountID.length() > 0)
	                    {
	                        setValues.clear();
	                        setValues.put("CardID", ptrCardModel.mWCCardInfo.mCardID);
	                        setValues.put("FieldType", 103);
	                        setValues.put("FieldValue", ptrCardModel.mPPAccountID);
	                        rtn = aSQL.insert("WCCardField", null, setValues);
	                    }
                    }
                    
                    if (getErrorCode == 0)
                    {
                        WCXF_CardModel.WCCardInfo ptrCardInfo;
                    
                        ptrCardInfo = ptrCardModel.mWCCardInfo;
                        if (ptrCardInfo != null && isInserted)
                        {
    	                    setValues.clear();
                            // An empty group list is given "100". After the loop, a list holding
                            // only "2" and/or "3" also gets "100". For example, ["2","3"] becomes
                            // ["2","3","100"] and ["2"] becomes ["2","100"].
                            if (ptrCardInfo.mGroupID.size() == 0)
   	                    		ptrCardInfo.mGroupID.add("100");
    	                    nCountTagGroup = 0;
    	                    for (String ptrGroupID: ptrCardInfo.mGroupID)
    	                    {
    	                        if (ptrGroupID.equals(String.valueOf(2)))
    	                        	nCountTagGroup++;
    	                        else if (ptrGroupID.equals(String.valueOf(3)))
    	                        	nCountTagGroup++;
    	                    }
    	                    // A card that is only in tag groups also goes into group 100
    	                    if (nCountTagGroup == ptrCardInfo.mGroupID.size())
    	                    	ptrCardInfo.mGroupID.add(String.valueOf(100));
    	                   
    	                    // Editor mode 0 gives the card the same create and modified time.
    	                    // Other modes only update the modified time.
    	                    if (getGlobal.mEditorMode == 0)
                            {
                                ptrCardInfo.mCreateTime = DateUtility.getNowDateInfo();
                                ptrCardInfo.mModifiedTime = ptrCardInfo.mCreateTime;
                            }
    	                    else
    	                    	ptrCardInfo.mModifiedTime = DateUtility.getNowDateInfo();
                                        
    	                    // One WCCard row is inserted per group ID. Each row repeats the same
    	                    // display, section title and time columns.
    	                    nGroupSize = ptrCardInfo.mGroupID.size();
    	                    for (i = 0; i < nGroupSize; i++)
    	                    {
    	                        if (getGlobal.mEditorMode == 4 && nGroupSize == 1 && ptrCardInfo.mGroupID.get(i).compareTo("3") == 0)	
    	                        {
    	                        	ptrCardInfo.mGroupID.set(i, "100");
    	                        }
                                setValues.put("CardID", ptrCardInfo.mCardID);
                                setValues.put("GroupID", ptrCardInfo.mGroupID.get(i));
                                setValues.put("DisplayName", ptrCardInfo.mDisplayName);
                                setValues.put("FirstName", ptrCardInfo.mFirstName);
                                setValues.put("LastName", ptrCardInfo.mLastName);
                                setValues.put("DisplayCompany", ptrCardInfo.mDisplayCompany);
                                setValues.put("DisplayAddress", ptrCardInfo.mDisplayAddress);
                                setValues.put("DisplayGPS", ptrCardInfo.mDisplayGPS);
                                setValues.put("FirstNameSectionTitle", ptrCardInfo.mFirstNameSectionTitle);
                                setValues.put("LastNameSectionTitle", ptrCardInfo.mLastNameSectionTitle);
                                setValues.put("CompanySectionTitle", ptrCardInfo.mCompanySectionTitle);
                                if (ptrCardInfo.mCreateTime != null && ptrCardInfo.mCreateTime.length() > 0)
                                {
                                    if (ptrCardInfo.mCreateTime.endsWith("Z") == false)
                                        setValues.put("CreateTime", ptrCardInfo.mCreateTime.replace(' ', 'T') + "Z");
                                    else
                                        setValues.put("CreateTime", ptrCardInfo.mCreateTime.replace(' ', 'T'));
                                }
                                if (ptrCardInfo.mModifiedTime != null && ptrCardInfo.mModifiedTime.length() > 0)
                                {
                                    if (ptrCardInfo.mModifiedTime.endsWith("Z") == false)
                                        setValues.put("ModifiedTime", ptrCardInfo.mModifiedTime.replace(' ', 'T') + "Z");
                                    else
                                        setValues.put("ModifiedTime", ptrCardInfo.mModifiedTime.replace(' ', 'T'));
                                }
                                if (ptrCardInfo.mRecognizedTime != null && ptrCardInfo.mRecognizedTime.length() > 0)
                                {
                                    if (ptrCardInfo.mRecognizedTime.endsWith("Z") == false)
                                        setValues.put("RecognizedTime", ptrCardInfo.mRecognizedTime.replace(' ', 'T') + "Z");
                                    else
                                        setValues.put("RecognizedTime", ptrCardInfo.mRecognizedTime.replace(' ', 'T'));
                                }
                                setValues.put("FrontRecogLang", ptrCardInfo.mCardFrontRecogLang);
                                setValues.put("RearRecogLang", ptrCardInfo.mCardRearRecogLang);
                                
                                // On failure the group list is emptied and -1 is returned. WCCard
                                // rows already written for earlier groups stay.
                                rtn = aSQL.insert("WCCard", null, setValues);
                                if (rtn == -1)
                                {
                                    ptrCardInfo.mGroupID.clear();
                                    return (rtn);
                                }
                                setValues.clear();
    	                    }
    	                    if (isUnverified)
    	                        saveWCCardBatchToDatabase(aContext, aSQL, ptrCardModel, 0, 1);
                        }
                        // The group list on the card info is cleared once it has been written.
                        // Here and at line 368 the model's fields are consumed, so the caller must
                        // fill them again before saving the same card a second time.
                        ptrCardInfo.mGroupID.clear();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                ptrCardModel.mWCCardField.clear();
                
                if (isAutoClose)
                    closeDatabase(aContext);                    
            }
        }
        
        return (rtn);
    }

    /**
     * Reads the star-separated "&KEY=value" pairs written by getHideField into the model. Unknown
     * tokens are ignored, and a null aValue leaves the model unchanged. Each key must start its
     * token, so index is always 0 and the substring is the text after the prefix.
     */
    public static void parserHideFieldInfo(WCXF_CardModel aCardModel, String aValue)
    {
        String                tokens[];
        
        if (aValue != null)
        {
            // split takes a regular expression, and a bare "*" is not a valid pattern, so the star
            // is wrapped in a character class. Trailing empty tokens are dropped, so the closing
            // "*" written by getHideField adds nothing.
            tokens = aValue.split("[*]");
            for (String ptrToken: tokens)
            {
                if (ptrToken.startsWith("&TAG="))
                {
                    int             index;
                    
                    index = ptrToken.indexOf("&TAG=");
                    aCardModel.mTag = ptrToken.substring(index + 5);
                }
                else if (ptrToken.startsWith("&PPID="))
                {
                    int             index;
                    
                    index = ptrToken.indexOf("&PPID=");
                    aCardModel.mPPAccountID = ptrToken.substring(index + 6);
                }
                else if (ptrToken.startsWith("&FLANG="))
                {
                    int             index;
                    String          getLang;
                    
                    index = ptrToken.indexOf("&FLANG=");
                    getLang = ptrToken.substring(index + 7);
                    // A non-numeric FLANG value makes Integer.valueOf throw NumberFormatException,
                    // which this method does not catch.
                    if (getLang != null && getLang.length() > 0)
                        aCardModel.mWCCardRecogInfo.mCardFrontRecogLang = Integer.valueOf(getLang);
                }
                else if (ptrToken.startsWith("&RLANG="))
                {
                    int             index;
                    String          getLang;
                    
                    index = ptrToken.indexOf("&RLANG=");
                    getLang = ptrToken.substring(index + 7);
                    if (getLang != null && getLang.length() > 0)
                        aCardModel.mWCCardRecogInfo.mCardRearRecogLang = Integer.valueOf(getLang);
                }
                else if (ptrToken.startsWith("&UDID1="))
                {
                    int             index;
                    
                    index = ptrToken.indexOf("&UDID1=");
                    aCardModel.mUDID1 = ptrToken.substring(index + 7);
                }
                else if (ptrToken.startsWith("&UDID2="))
                {
                    int             index;
                    
                    index = ptrToken.indexOf("&UDID2=");
                    aCardModel.mUDID2 = ptrToken.substring(index + 7);
                }
                else if (ptrToken.startsWith("&UDID3="))
                {
                    int             index;
                    
                    index = ptrToken.indexOf("&UDID3=");
                    aCardModel.mUDID3 = ptrToken.substring(index + 7);
                }
            }
        }
    }
    
    /**
     * Builds a type 102 field whose value holds star-separated pairs, for example
     * "&TAG=00000011*&PPID=a*&FLANG=1*&RLANG=2*". FLANG and RLANG are always written, while PPID
     * and the UDIDs are written only when they are not null. The method also overwrites
     * aCardModel.mTag.
     */
    private static WCCardField getHideField(WCXF_CardModel aCardModel, boolean aIsBatch)
    {
        int                                         getTag=0;
        WCCardField                                 getField;
        String                                      getValue="", tmp;
        
        getField = new WCCardField();
        // mTag is reset to "" here, so the check at line 467 always passes. A card with no tag
        // groups is therefore written as "&TAG=*".
        aCardModel.mTag = "";
        // Each group "2" adds 2 to getTag and each group "3" adds 1. In batch mode every other
        // group, null included, adds 1 as well.
        for (String ptr: aCardModel.mWCCardInfo.mGroupID)
        {
            if (ptr != null && ptr.equals(String.valueOf(2)))
                getTag += 2;
            else if ((ptr != null && ptr.equals(String.valueOf(3))) || aIsBatch)
                getTag++;
        }
        if (getTag > 0)
        {
            // Tag bits as an 8-digit binary string
            tmp = Integer.toBinaryString(getTag);
            // Pads the binary form of getTag to eight digits. For example, groups "2" and "3" give
            // 3, which is "11" in binary and becomes "00000011". Only values up to 255 fit in
            // eight digits; a longer binary string gives substring a negative end index, and
            // substring throws.
            aCardModel.mTag = "00000000".substring(0, 8 - tmp.length()) + tmp;
        }
        if (aCardModel.mTag != null)
            getValue += "&TAG=" + aCardModel.mTag + "*";
        
        if (aCardModel.mPPAccountID != null)
            getValue += "&PPID=" + aCardModel.mPPAccountID + "*";
        
        getValue += "&FLANG=" + aCardModel.mWCCardRecogInfo.mCardFrontRecogLang + "*";	
        getValue += "&RLANG=" + aCardModel.mWCCardRecogInfo.mCardRearRecogLang + "*";
        
        if (aCardModel.mUDID1 != null)
            getValue += "&UDID1=" + aCardModel.mUDID1 + "*";
        
        if (aCardModel.mUDID2 != null)
            getValue += "&UDID2=" + aCardModel.mUDID2 + "*";

        if (aCardModel.mUDID3 != null)
            getValue += "&UDID3=" + aCardModel.mUDID3 + "*";
        
        getField.mCardID = aCardModel.mWCCardInfo.mCardID;
        getField.mValueType = 1;
        getField.mData1 = "[ppext1]";
        getField.mFieldValue = getValue;
        getField.mFieldType = 102;
        
        return (getField);
    }
}
