package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import java.util.ArrayList;

/**
 * Static helpers that read card data from the WCCard and WCCardField tables into a WCXF_CardModel
 * and update WCCardField, WCCard section titles and GoogleContactSync in place.
 */
public class WCXF_Utility
{
    /**
     * Fills aCardModel from the WCCard rows and all WCCardField rows of aCardID. Nothing happens
     * when aCardModel is null or no database can be obtained. mWCCardInfo is only created when a
     * WCCard row exists.
     */
    private static void queryCardRecordForWCXF(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel,
            String aCardID)
    {
        if (null == aCardModel)
        {
            return;
        }
        
        if (null == aSQL)
        {
            aSQL = getSQLiteDatabase(aContext, false);
        }
        
        if (null == aSQL)
        {
            return;
        }
        
        boolean bFound = false;
        // A card has one WCCard row per group it belongs to. A null aCardID is bound as the text
        // "null" by String.valueOf.
        Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { String.valueOf(aCardID) });
        while (getCursor != null && getCursor.moveToNext())
        {
            // Card info comes from the first row only. Every row, the first included, adds its
            // GroupID, so a card in three groups gets three entries.
            if (!bFound)
            {
                aCardModel.mWCCardInfo = aCardModel.new WCCardInfo();
                aCardModel.mWCCardInfo.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
                aCardModel.mWCCardInfo.mEncodeCardID = aCardModel.mWCCardInfo.mCardID;
                aCardModel.mWCCardInfo.mDisplayName = getCursor.getString(getCursor.getColumnIndex("DisplayName"));
                aCardModel.mWCCardInfo.mFirstName = getCursor.getString(getCursor.getColumnIndex("FirstName"));
                aCardModel.mWCCardInfo.mLastName = getCursor.getString(getCursor.getColumnIndex("LastName"));
                aCardModel.mWCCardInfo.mDisplayCompany = getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
                aCardModel.mWCCardInfo.mDisplayAddress = getCursor
                        .getString(getCursor.getColumnIndex("DisplayAddress"));                
                aCardModel.mWCCardInfo.mDisplayGPS = getCursor.getString(getCursor.getColumnIndex("DisplayGPS"));

                aCardModel.mWCCardInfo.mFirstNameSectionTitle = getCursor
                        .getString(getCursor.getColumnIndex("FirstNameSectionTitle"));
                aCardModel.mWCCardInfo.mLastNameSectionTitle = getCursor
                        .getString(getCursor.getColumnIndex("LastNameSectionTitle"));
                aCardModel.mWCCardInfo.mCompanySectionTitle = getCursor
                        .getString(getCursor.getColumnIndex("CompanySectionTitle"));

                String getDate = getCursor.getString(getCursor.getColumnIndex("CreateTime"));
                if (getDate != null)
                {
                    // Each uppercase letter becomes a space and trim drops the ends. A 'T' between
                    // date and time turns into a space, and a trailing 'Z' disappears. A null
                    // column leaves the field unset.
                    aCardModel.mWCCardInfo.mCreateTime = getDate.replaceAll("[A-Z]", " ").trim();
                }

                getDate = getCursor.getString(getCursor.getColumnIndex("ModifiedTime"));
                if (getDate != null)
                {                    
                    aCardModel.mWCCardInfo.mModifiedTime = getDate.replaceAll("[A-Z]", " ").trim();
                }

                getDate = getCursor.getString(getCursor.getColumnIndex("RecognizedTime"));
                if (getDate != null)
                {
                    aCardModel.mWCCardInfo.mRecognizedTime = getDate.replaceAll("[A-Z]", " ").trim();
                }

                aCardModel.mWCCardInfo.mCardFrontRecogLang = getCursor.getInt(getCursor
                        .getColumnIndex("FrontRecogLang"));
                aCardModel.mWCCardInfo.mCardRearRecogLang = getCursor.getInt(getCursor
                        .getColumnIndex("RearRecogLang"));

                bFound = true;
            }

            aCardModel.mWCCardInfo.mGroupID.add(String.valueOf(getCursor
                    .getInt(getCursor.getColumnIndex("GroupID"))));
        }

        if (getCursor != null)
        {
            getCursor.close();
        }

        // query "WCCardField" table
        getCursor = aSQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { String.valueOf(aCardID) });
        while (getCursor.moveToNext())
        {
            WCCardField object = new WCCardField();
            if (object != null)
            {
                object.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
                object.mFieldID = getCursor.getInt(getCursor.getColumnIndex("FieldID"));
                object.mFieldSource = getCursor.getInt(getCursor.getColumnIndex("FieldSource"));
                object.mFieldSubtype = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                object.mFieldType = getCursor.getInt(getCursor.getColumnIndex("FieldType"));

                // Only type 10 values get the same letter stripping as the card times. A null
                // value of that type leaves mFieldValue unset.
                if (object.mFieldType == 10)
                {
                    String getDate = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                    if (getDate != null)
                    {
                        object.mFieldValue = getDate.replaceAll("[A-Z]", " ").trim();
                    }
                }
                else
                {
                    object.mFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                }

                object.mFieldOrder = getCursor.getInt(getCursor.getColumnIndex("FieldOrder"));
                object.mIsMain = getCursor.getInt(getCursor.getColumnIndex("MainField")) > 0;
                object.mValueType = getCursor.getInt(getCursor.getColumnIndex("ValueType"));
                object.mData1 = getCursor.getString(getCursor.getColumnIndex("Data1"));
                object.mData2 = getCursor.getString(getCursor.getColumnIndex("Data2"));
                object.mData3 = getCursor.getString(getCursor.getColumnIndex("Data3"));
                object.mData4 = getCursor.getString(getCursor.getColumnIndex("Data4"));
                object.mData5 = getCursor.getString(getCursor.getColumnIndex("Data5"));
                object.mData6 = getCursor.getString(getCursor.getColumnIndex("Data6"));
                object.mData7 = getCursor.getString(getCursor.getColumnIndex("Data7"));
                object.mData8 = getCursor.getString(getCursor.getColumnIndex("Data8"));
                object.mData9 = getCursor.getString(getCursor.getColumnIndex("Data9"));
                object.mData10 = getCursor.getString(getCursor.getColumnIndex("Data10"));
                object.mData11 = getCursor.getString(getCursor.getColumnIndex("Data11"));

                // Check if the country code is in there, and the country column is empty or not.
                // If so, update the value by the country code so that it won't get lost.
                if (object.mFieldType == 3
                        && (object.mData5 == null || object.mData5.length() == 0) && object.mData6 != null
                        && object.mData6.length() > 0)
                {
                    // The country name is looked up from the code in Data6, and the combined
                    // address is rebuilt from the updated field. The card's display address is
                    // then replaced, so with several such address fields the last one wins. Only
                    // the model changes; the database row is not written.
                    object.mData5 = AddressUtility.queryCountryNameByCode(aContext, object.mData6, -1);
                    object.mFieldValue = getCombinedAddress(aContext, object, -1, -1);
                    aCardModel.mWCCardInfo.mDisplayAddress = object.mFieldValue;
                }

                // Fields are appended, so calling this twice on the same model duplicates them.
                aCardModel.mWCCardField.add(object);
            }
        }
        if (getCursor != null)
        {
            getCursor.close();
        }
    }
    
    /** Updates the created WCCardField table. */
    public static void updateDatabaseField(Context aContext, SQLiteDatabase aSQL)
    {
        // A database opened here is closed at the end. One passed in by the caller is left open.
        boolean isAutoClose = false;
        if (null == aSQL)
        {
            isAutoClose = true;
            aSQL = getSQLiteDatabase(aContext, true);            
        }
        
        if (null == aSQL)
        {
            return;
        }
        
        // Get max FieldID here to prevent adding the same FieldID.
        int getMaxFiieldID = 1;
        Cursor getCursor = aSQL.rawQuery("SELECT FieldID FROM WCCardField ORDER BY FieldID COLLATE NOCASE DESC", null);
        if (getCursor != null && getCursor.moveToNext())
        {
            int getFieldID = getCursor.getInt(getCursor.getColumnIndex("FieldID"));
            if (getFieldID > getMaxFiieldID)
            {
                getMaxFiieldID = getFieldID; 
            }
        }
        if (getCursor != null)
        {
            getCursor.close();
        }
        
        // Step 1: Parse the name fields to add the middle name phonetic from data7 as an independent field.
        getCursor = aSQL.rawQuery("SELECT * FROM WCCardField WHERE FieldType=1", null);
        while (getCursor != null && getCursor.moveToNext())
        {
            WCCardField object = new WCCardField();
            object.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
            object.mFieldID = getCursor.getInt(getCursor.getColumnIndex("FieldID"));
            object.mFieldSource = getCursor.getInt(getCursor.getColumnIndex("FieldSource"));
            object.mFieldSubtype = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
            object.mFieldType = getCursor.getInt(getCursor.getColumnIndex("FieldType"));
            object.mFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
            object.mFieldOrder = getCursor.getInt(getCursor.getColumnIndex("FieldOrder"));
            object.mIsMain = getCursor.getInt(getCursor.getColumnIndex("MainField")) > 0;
            object.mValueType = getCursor.getInt(getCursor.getColumnIndex("ValueType"));
            object.mData1 = getCursor.getString(getCursor.getColumnIndex("Data1"));
            object.mData2 = getCursor.getString(getCursor.getColumnIndex("Data2"));
            object.mData3 = getCursor.getString(getCursor.getColumnIndex("Data3"));
            object.mData4 = getCursor.getString(getCursor.getColumnIndex("Data4"));
            object.mData5 = getCursor.getString(getCursor.getColumnIndex("Data5"));
            object.mData6 = getCursor.getString(getCursor.getColumnIndex("Data6"));
            object.mData7 = getCursor.getString(getCursor.getColumnIndex("Data7"));
            object.mData8 = getCursor.getString(getCursor.getColumnIndex("Data8"));
            object.mData9 = getCursor.getString(getCursor.getColumnIndex("Data9"));
            object.mData10 = getCursor.getString(getCursor.getColumnIndex("Data10"));
            object.mData11 = getCursor.getString(getCursor.getColumnIndex("Data11"));
            
            ContentValues getValues = new ContentValues();
            if (object.mData7 != null && object.mData7.length() > 0) // Check data7 which saves the middle name phonetic
            {                
                // New IDs continue from the maximum read above. For example, a maximum of 57 gives
                // 58, then 59 for the next name field that has a middle name phonetic.
                getMaxFiieldID++;
                
                // Insert the middle name phonetic as a new phonetic field.
                getValues.put("CardID", object.mCardID);
                getValues.put("FieldID", getMaxFiieldID);
                // The new phonetic field always takes source 0 and order 0. It copies subtype,
                // main flag and value type from its name field.
                getValues.put("FieldSource", 0);
                getValues.put("FieldSubtype", object.mFieldSubtype);
                getValues.put("FieldType", 101);
                getValues.put("FieldValue", object.mData7);
                getValues.put("FieldOrder", 0);
                getValues.put("MainField", object.mIsMain);
                getValues.put("ValueType", object.mValueType);

                // The label comes from the app's string resources, so its text follows the device
                // locale at the time this runs.
                String getTitle = aContext.getResources().getString(R.string.editor_hint_name_phonetic_middle_label);                
                getValues.put("Data1", getTitle);                
                aSQL.insert("WCCardField", null, getValues);
                
                // Write back the origin name field.
                getValues.clear();
                getValues.put("CardID", object.mCardID);
                getValues.put("FieldSource", object.mFieldSource);
                getValues.put("FieldSubtype", object.mFieldSubtype);
                getValues.put("FieldType", object.mFieldType);
                getValues.put("FieldValue", object.mFieldValue);
                getValues.put("FieldOrder", object.mFieldOrder);
                getValues.put("MainField", object.mIsMain);
                getValues.put("ValueType", object.mValueType);                
                getValues.put("Data1", object.mData1);
                getValues.put("Data2", object.mData2);
                getValues.put("Data3", object.mData3);
                getValues.put("Data4", object.mData4);
                getValues.put("Data5", object.mData5);
                getValues.put("Data6", object.mData6);
                getValues.put("Data7", object.mData7);
                getValues.put("Data8", object.mData8);
                getValues.put("Data9", object.mData9);
                getValues.put("Data10", object.mData10);
                getValues.put("Data11", object.mData11);     
                // FieldID is left out of the values, so the row keeps its key. Every column is
                // written back as it was read, Data7 included.
                aSQL.update("WCCardField", getValues, "CardID=? AND FieldID="+ object.mFieldID, new String[] { String.valueOf(object.mCardID) });
            }            
        }
        
        if (getCursor != null)
        {
            getCursor.close();
        }
        
        // Step 2: Collect the birthday fields and check whether a main birthday already exists.
        boolean hasMainBirthday = false;
        ArrayList<WCCardField> getBirthdays = new ArrayList<WCCardField>();        
        getCursor = aSQL.rawQuery("SELECT * FROM WCCardField WHERE FieldType=10", null);        
        while (getCursor != null && getCursor.moveToNext())
        {
            WCCardField object = new WCCardField();
            object.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
            object.mFieldID = getCursor.getInt(getCursor.getColumnIndex("FieldID"));
            object.mFieldSource = getCursor.getInt(getCursor.getColumnIndex("FieldSource"));
            object.mFieldSubtype = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
            object.mFieldType = getCursor.getInt(getCursor.getColumnIndex("FieldType"));
            object.mFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
            object.mFieldOrder = getCursor.getInt(getCursor.getColumnIndex("FieldOrder"));
            object.mIsMain = getCursor.getInt(getCursor.getColumnIndex("MainField")) > 0;
            object.mValueType = getCursor.getInt(getCursor.getColumnIndex("ValueType"));
            object.mData1 = getCursor.getString(getCursor.getColumnIndex("Data1"));
            object.mData2 = getCursor.getString(getCursor.getColumnIndex("Data2"));
            object.mData3 = getCursor.getString(getCursor.getColumnIndex("Data3"));
            object.mData4 = getCursor.getString(getCursor.getColumnIndex("Data4"));
            object.mData5 = getCursor.getString(getCursor.getColumnIndex("Data5"));
            object.mData6 = getCursor.getString(getCursor.getColumnIndex("Data6"));
            object.mData7 = getCursor.getString(getCursor.getColumnIndex("Data7"));
            object.mData8 = getCursor.getString(getCursor.getColumnIndex("Data8"));
            object.mData9 = getCursor.getString(getCursor.getColumnIndex("Data9"));
            object.mData10 = getCursor.getString(getCursor.getColumnIndex("Data10"));
            object.mData11 = getCursor.getString(getCursor.getColumnIndex("Data11"));
            
            // hasMainBirthday is set at most once for the whole query result, whichever card the
            // row belongs to. That first main subtype-1001 row is skipped and left as it is.
            if (object.mFieldSubtype == 1001
                    && object.mIsMain == true
                    && hasMainBirthday == false)
            {
                hasMainBirthday = true;                
                continue;
            }
            
            // Birthdays of other subtypes are neither collected nor changed.
            if (object.mFieldSubtype == 1001)
            {
                getBirthdays.add(object);
            }
        }
        
        if (getCursor != null)
        {
            getCursor.close();
        }
        
        // Step 3: Set the first one as main field if there is no main birthday so far; change the others' subtype.
        boolean isFirst = true;
        // Runs over the rows collected in step 2, in cursor order. When no main birthday was
        // found, the first row gets MainField set and keeps subtype 1001. Every other collected
        // row is rewritten with subtype 1003 and its MainField as read.
        for (WCCardField object : getBirthdays)
        {                
            if (hasMainBirthday == false && isFirst == true)
            {
                isFirst = false;
                object.mIsMain = true;
                
                ContentValues getValues = new ContentValues();
                getValues.put("CardID", object.mCardID);
                getValues.put("MainField", object.mIsMain);
                // Only MainField changes here; CardID is written back with its own value.
                aSQL.update("WCCardField", getValues, "CardID=? AND FieldID="+ object.mFieldID, new String[] { String.valueOf(object.mCardID) });
                continue;
            }
            
            ContentValues getValues = new ContentValues();
            getValues.put("CardID", object.mCardID);
            getValues.put("FieldSource", object.mFieldSource);
            getValues.put("FieldSubtype", 1003);
            getValues.put("FieldType", 10);
            getValues.put("FieldValue", object.mFieldValue);
            getValues.put("FieldOrder", object.mFieldOrder);
            getValues.put("MainField", object.mIsMain);
            getValues.put("ValueType", object.mValueType);                
            getValues.put("Data1", object.mData1);
            getValues.put("Data2", object.mData2);
            getValues.put("Data3", object.mData3);
            getValues.put("Data4", object.mData4);
            getValues.put("Data5", object.mData5);
            getValues.put("Data6", object.mData6);
            getValues.put("Data7", object.mData7);
            getValues.put("Data8", object.mData8);
            getValues.put("Data9", object.mData9);
            getValues.put("Data10", object.mData10);
            getValues.put("Data11", object.mData11);     
            aSQL.update("WCCardField", getValues, "CardID=? AND FieldID="+ object.mFieldID, new String[] { String.valueOf(object.mCardID) });            
        }
        
        if (isAutoClose)
        {
            closeDatabase(aContext);
        }
    }
    
    /** Updates the created phonetic section fields in WCCard table. */
    public static void updatePhoneticSection(Context aContext, SQLiteDatabase aSQL)
    {        
        // A database opened here is closed at the end. One passed in by the caller is left open.
        boolean isAutoClose = false;
        if (aSQL == null)
        {
            isAutoClose = true;
            aSQL = getSQLiteDatabase(aContext, true);
        }
        
        if (aSQL == null)
        {
            return;
        }
        
        // DISTINCT folds a card's per-group rows into one when these columns match. The update
        // below is keyed by CardID, so it reaches all rows of that card.
        Cursor getCursor = aSQL.rawQuery("SELECT DISTINCT CardID, FirstName, LastName, DisplayCompany, " + 
                                         "FirstNameSectionTitle, LastNameSectionTitle, CompanySectionTitle " +
                                         "FROM WCCard", null);
        
        /* Section titles shorter than 6 characters are computed again. */
        while (getCursor != null && getCursor.moveToNext()) 
        {            
            // All three titles are recomputed when any one of them is non-null, shorter than 6
            // characters and belongs to a non-empty name. A one-letter title on a non-empty first
            // name is one example. A null title never triggers this.
            boolean isUpdate = false;
            String getCardID = getCursor.getString(0);
            String getFirstName = getCursor.getString(1);
            String getLastName = getCursor.getString(2);
            String getDisplayCompany = getCursor.getString(3);
            String getFirstNameSection = getCursor.getString(4);
            String getLastNameSection = getCursor.getString(5);
            String getDisplayCompanySection = getCursor.getString(6);
            
            // Check the values and get updated if needed.
            if (getFirstName != null && getFirstName.length() > 0 && (getFirstNameSection != null) && getFirstNameSection.length() < 6)
            {
                isUpdate = true;
            }
            if (!isUpdate && getLastName != null && getLastName.length() > 0 && (getLastNameSection != null) && getLastNameSection.length() < 6)
            {
                isUpdate = true;
            }
            if (!isUpdate && getDisplayCompany != null && getDisplayCompany.length() > 0 && (getDisplayCompanySection != null) && getDisplayCompanySection.length() < 6)
            {
                isUpdate = true;
            }
            
            if (isUpdate)
            {
                // A title whose name is empty keeps its stored value.
                if (getFirstName != null && getFirstName.length() > 0)
                {
                    getFirstNameSection = getPhoneticSection(aContext, getFirstName.charAt(0), '\uFFFF');
                }                
                if (getLastName != null && getLastName.length() > 0)
                {
                    getLastNameSection = getPhoneticSection(aContext, getLastName.charAt(0), '\uFFFF');
                }
                if (getDisplayCompany != null && getDisplayCompany.length() > 0)
                {
                    getDisplayCompanySection = getPhoneticSection(aContext, getDisplayCompany.charAt(0), '\uFFFF');
                }
            }

            // Update the phonetic section fields.
            
            ContentValues getValues = new ContentValues();
            // The row is written for every card, with unchanged values when nothing was
            // recomputed.
            getValues.put("FirstNameSectionTitle", getFirstNameSection);
            getValues.put("LastNameSectionTitle", getLastNameSection);
            getValues.put("CompanySectionTitle", getDisplayCompanySection);
            aSQL.update("WCCard", getValues, "CardID=?", new String[] { String.valueOf(getCardID) });
        }
        
        if (getCursor != null)
        {
            getCursor.close();
        }
        
        if (isAutoClose)
        {
            closeDatabase(aContext);
        }
    }
    
    /** Rebuilds the GoogleContactSync table from the card IDs in WCCard. */
    public static void rebuildContactSyncTable(Context aContext, SQLiteDatabase aSQL)
    {        
        // A database opened here is closed at the end. One passed in by the caller is left open.
        boolean isAutoClose = false;
        if (null == aSQL)
        {
            isAutoClose = true;
            aSQL = getSQLiteDatabase(aContext, true);            
        }
        
        if (null == aSQL)
        {
            return;
        }

        // Collect the original card IDs.
        ArrayList<String> getOrgCardIDTable = new ArrayList<String>(); 
        // All IDs are gathered and the cursor closed before the delete and inserts below.
        Cursor getCursor = aSQL.rawQuery("SELECT DISTINCT CardID FROM WCCard", null);
        while (getCursor != null && getCursor.moveToNext())
        {
            String getCardID = getCursor.getString(0);
            // Null or empty CardIDs get no sync row.
            if (getCardID != null && getCardID.length() > 0)
            {
                getOrgCardIDTable.add(getCardID);
            }            
        }
        
        if (getCursor != null)
        {
            getCursor.close();
        }
        
        // Rebuild the skeleton of the original status.
        aSQL.delete("GoogleContactSync", null, null);        
        // The delete above removes every row, so the table ends with exactly one row per collected
        // card ID. It stays empty when WCCard has no usable IDs.
        for (String ptrNow : getOrgCardIDTable)
        {
            ContentValues getValues = new ContentValues();
            getValues.put("CardID", ptrNow);
            getValues.put("Status", 1);
            getValues.put("Action", 2);
            getValues.put("GoogleID", "");
            getValues.put("ETag", "");
            getValues.put("ModifiedTime", "");
            getValues.put("ContactPhotoETag", "");
            getValues.put("FrontCardETag", "");
            getValues.put("RearCardETag", "");
            
            aSQL.insert("GoogleContactSync", null, getValues);
        }
        
        if (isAutoClose)
        {
            closeDatabase(aContext);
        }
    }
}
