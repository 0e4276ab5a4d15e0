package com.zenvetia.bcr.worldcard.wcxf;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.api.services.model.SyncEntry;
import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VNode;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardAddressDetail;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardCompany;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardName;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardTag;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardUserDefine;
import com.zenvetia.bcr.wcxf.WCXFModel.WCCardV2Group;
import com.zenvetia.bcr.wcxf.WCXFModel.WCXFDate;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Utility functions for WCXF card models.
 *
 * Converts a parsed WCXF card into rows of the WCCard and WCCardField tables.
 *
 * Static helpers for WCXF import: card image files, address format lookup, and the WCGroup and
 * WCCardField tables. Group IDs used here: 1 All, 2 Favorites, 3 Unverified, 100 Unfiled, and 4 to
 * 7 My Contacts, Friends, Family, Coworkers.
 *
 * This class is tool to handle database process
 *
 * Static helpers that read and change the WCCard and WCCardField tables and keep the sync entries
 * in step.
 *
 * Static helpers over the shared SQLite handle kept on the application's Global object, plus
 * character tests used for sorting and indexing card names.
 *
 * Static helpers that read card data from the WCCard and WCCardField tables into a WCXF_CardModel
 * and update WCCardField, WCCard section titles and GoogleContactSync in place.
 *
 * Static helpers that tidy a card's field list and fetch field values through the native
 * JNISDK_LITE library.
 *
 * Static helpers that write a WCXF card model into the WCCardField and WCCard tables.
 *
 * Helpers for reading cards into WCXF card models.
 */
public class WCXF_Utility {
    public static int mImportTotal = 0;
    private static int mImportCount = 0;

	/**
	 * Holds the last ID handed out. New groups get IDs above 100, which is reserved for "Other
	 * Contacts".
	 */
	private static int mGroupID = 100; // Start from 100


	/**
	 * Pending groups are only held in memory until saveGroupToDatabase writes them. Group IDs are
	 * looked up here so cards parsed before that save share one ID per name.
	 */
	private static LinkedList<WCXF_CardModel.WCGroup> mCardGroup = new LinkedList<WCXF_CardModel.WCGroup>(); // Groups collected but not yet saved to the database

    // Parse Recognize Fields
    public static void parseRecognizeFields(Context aContext,
                                            WCXF_CardModel aCardModel, boolean aIsPartial, boolean aIsNewUUID,
                                            boolean aIsBatch, int aFieldType, boolean aIsRear) {
        // Parses one side's recognition buffer into aCardModel.mWCCardField. With aIsPartial, the
        // fields of a single rescan join an existing card and take the focus. Otherwise all fields
        // are built, and for a new UUID the group membership is reset. The application context
        // must be a Global, and the cast runs before the null check on aCardModel.
        Global global = (Global) aContext.getApplicationContext();
        if (null == aCardModel) {
            return;
        }
        // A partial scan sets the focus itself further down, while a full parse clears it.
        if (!aIsPartial) {
            global.mFocusFieldID = -1;
        }
        int rawTextIndex = 0;
        int recogLang = aCardModel.mWCCardRecogInfo.mCardFrontRecogLang;
        char[] recogResult = aCardModel.mWCCardRecogInfo.mCardRecogFrontResult;
        int fieldSource = 1;
        // fieldSource 1 marks front fields and 2 marks rear fields. The rear side also switches
        // the language and the buffer.
        if (aIsRear) {
            recogLang = aCardModel.mWCCardRecogInfo.mCardRearRecogLang;
            recogResult = aCardModel.mWCCardRecogInfo.mCardRecogRearResult;
            fieldSource = 2;
        }
        // Returning here leaves the card's group IDs untouched.
        if (null == recogResult) {
            return;
        }
        int lastVersion = Define.getAppVersion(aContext);
        // The group reset applies only to a full parse with a new UUID. Batch gives group "3" and
        // contact insertion gives "100". Otherwise the cardholder category from preferences is
        // used: 1 or 3 map to "100", 100 adds nothing, and any other value is added as stored.
        // That preference must parse as an integer, or Integer.valueOf throws
        // NumberFormatException.
        if (!aIsPartial && aIsNewUUID) {
            aCardModel.mWCCardInfo.mEncodeCardID = aCardModel.mWCCardInfo.mCardID;
            aCardModel.mWCCardInfo.mGroupID.clear();
            if (aIsBatch) {
                aCardModel.mWCCardInfo.mGroupID.add(String.valueOf(3));
            } else {
                if (global.mIsInsertContact) {
                    aCardModel.mWCCardInfo.mGroupID.add("100");
                } else {
                    int defaultCategory = Integer
                            .valueOf(PreferenceInfo.getInstance()
                                    .getCardholderCategoryID(aContext));
                    if (defaultCategory == 1
                            || defaultCategory == 3) {
                        aCardModel.mWCCardInfo.mGroupID.add(String
                                .valueOf(100));
                    } else {
                        if (defaultCategory != 100) {
                            aCardModel.mWCCardInfo.mGroupID.add(PreferenceInfo
                                    .getInstance().getCardholderCategoryID(
                                            aContext));
                        }
                    }
                }
            }
        }
        // Parse Recog Result Field
        boolean isCurrentLineHasMainName = false;
        boolean isCurrentLineHasMainAddress = false;
        boolean isCurrentLineHasCompany = false;
        int currentNameID = 0;
        // Check which main fields the card already has
        for (WCCardField field : aCardModel.mWCCardField) {
            if (field.mFieldType == 1 && field.mIsMain) {
                isCurrentLineHasMainName = true;
            }
            if (field.mFieldType == 2 && field.mIsMain) {
                isCurrentLineHasCompany = true;
            }
            if (field.mFieldType == 3 && field.mIsMain) {
                isCurrentLineHasMainAddress = true;
            }
        }
        int currentOriginalID = -1;
        int currentEnglishID = 0;
        ArrayList<WCCardField> NameFieldList = new ArrayList<WCCardField>();
        LinkedList<WCCardField> mCompareCompanys = new LinkedList<WCCardField>();
        LinkedList<WCCardField> mCompareAddressArray = new LinkedList<WCCardField>();
        LinkedList<WCCardField> mCompareJobTitileArray = new LinkedList<WCCardField>();
        WCCardField recognizeField = null;
        // The buffer opens with the record count, stored as a char value. Each record then holds
        // left, top, right, bottom, type, length and that many text chars. In e-signature mode the
        // four bounds are absent and a record starts at its type. Example: a record starting at
        // index 1 has its bounds at 1 to 4, its type at 5 and its length at 6, its text starts at
        // 7, and the next record begins at 7 plus the length.
        int fieldCount = (int) recogResult[rawTextIndex];
        rawTextIndex++;
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            int fieldType = 0;
            if (!aCardModel.mWCCardRecogInfo.mIsESignature) {
                if (!aIsPartial) {
                    // The type is peeked four slots ahead because the four bounds come first. Each
                    // branch below must consume exactly those four slots, by reading them or
                    // skipping them, so that the reads after this block land on the type and the
                    // length.
                    fieldType = recogResult[rawTextIndex + 4];
                } else {
                    fieldType = recogResult[rawTextIndex + 4];
                }
                if (fieldType == 5063) {
                    // currentNameID and currentOriginalID rise together here and in the two
                    // branches below, while 5051 raises only currentOriginalID. So currentNameID
                    // never exceeds currentOriginalID + 1, and only the first 5063, 5077 or 5076
                    // record creates a name entry. Later ones reuse the entry at currentEnglishID.
                    if (currentNameID == 0
                            || currentNameID > (currentOriginalID + 1)) {
                        currentNameID++;
                        currentOriginalID++;
                        currentEnglishID = currentOriginalID;
                        recognizeField = new WCCardField();
                        recognizeField.mFieldSource = fieldSource;
                        recognizeField.mLeft = recogResult[rawTextIndex];
                        rawTextIndex++;
                        recognizeField.mTop = recogResult[rawTextIndex];
                        rawTextIndex++;
                        recognizeField.mRight = recogResult[rawTextIndex];
                        rawTextIndex++;
                        recognizeField.mBottom = recogResult[rawTextIndex];
                        rawTextIndex++;
                        recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                        recognizeField.mIsEnglish = true;
                        recognizeField.mIsMain = false;
                        recognizeField.mIsExport = true;
                        if (currentNameID == 0) {
                            recognizeField.mIsMain = true;
                        }
                        NameFieldList.add(recognizeField);
                    } else {
                        // Reusing the entry moves its bounds to this record. Its text is replaced
                        // further down, so the last such record wins.
                        recognizeField = NameFieldList
                                .get(currentEnglishID);
                        recognizeField.mFieldSource = fieldSource;
                        recognizeField.mLeft = recogResult[rawTextIndex];
                        rawTextIndex++;
                        recognizeField.mTop = recogResult[rawTextIndex];
                        rawTextIndex++;
                        recognizeField.mRight = recogResult[rawTextIndex];
                        rawTextIndex++;
                        recognizeField.mBottom = recogResult[rawTextIndex];
                        rawTextIndex++;
                    }
                } else if (fieldType == 5077) {
                    rawTextIndex += 4;
                    int currentMaxID = currentOriginalID + 1;
                    if (currentNameID == 0 || currentNameID > currentMaxID) {
                        currentNameID++;
                        currentOriginalID++;
                        currentEnglishID = currentOriginalID;
                        recognizeField = new WCCardField();
                        recognizeField.mFieldSource = fieldSource;
                        recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                        recognizeField.mIsEnglish = true;
                        recognizeField.mIsMain = false;
                        recognizeField.mIsExport = true;
                        if (currentNameID == 0) {
                            recognizeField.mIsMain = true;
                        }
                        NameFieldList.add(recognizeField);
                    }
                } else if (fieldType == 5076) {
                    rawTextIndex += 4;
                    int currentMaxID = currentOriginalID + 1;
                    if (currentNameID == 0 || currentNameID > currentMaxID) {
                        currentNameID++;
                        currentOriginalID++;
                        currentEnglishID = currentOriginalID;
                        recognizeField = new WCCardField();
                        recognizeField.mFieldSource = fieldSource;
                        recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                        recognizeField.mIsEnglish = true;
                        recognizeField.mIsMain = false;
                        recognizeField.mIsExport = true;
                        if (currentNameID == 0) {
                            recognizeField.mIsMain = true;
                        }
                        NameFieldList.add(recognizeField);
                    }
                } else if (fieldType == 5051) {
                    // Each 5051 record adds its own name entry. currentOriginalID then points at
                    // that entry, both for the text read below and for any 5082 or 5081 record
                    // that follows.
                    currentOriginalID++;
                    recognizeField = new WCCardField();
                    recognizeField.mFieldSource = fieldSource;
                    recognizeField.mLeft = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mTop = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mRight = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mBottom = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mIsEnglish = false;
                    recognizeField.mIsMain = false;
                    recognizeField.mIsExport = true;
                    if (currentNameID == 0) {
                        recognizeField.mIsMain = true;
                    }
                    recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                    NameFieldList.add(recognizeField);
                } else {
                    // For 5082 and 5081 this field is replaced further down by the list entry at
                    // currentOriginalID. Such a record therefore needs an earlier record that
                    // added a name entry, or the lookup at index -1 throws
                    // IndexOutOfBoundsException.
                    recognizeField = new WCCardField();
                    recognizeField.mFieldSource = fieldSource;
                    recognizeField.mLeft = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mTop = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mRight = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mBottom = recogResult[rawTextIndex];
                    rawTextIndex++;
                    recognizeField.mIsEnglish = false;
                    recognizeField.mIsMain = false;
                    recognizeField.mIsExport = true;
                    recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                }
            } else {
                // E-signature records carry no bounds. 5077, 5082, 5076 and 5081 create nothing
                // here and rely on entries already in NameFieldList.
                fieldType = recogResult[rawTextIndex];
                if (fieldType == 5063) {
                    currentOriginalID++;
                    currentEnglishID = currentOriginalID;
                    recognizeField = new WCCardField();
                    recognizeField.mFieldSource = fieldSource;
                    recognizeField.mIsEnglish = true;
                    recognizeField.mIsMain = false;
                    recognizeField.mIsExport = true;
                    recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                    NameFieldList.add(recognizeField);
                } else if (fieldType != 5077
                        && fieldType != 5082
                        && fieldType != 5076
                        && fieldType != 5081) {
                    // Name parts reuse the field of their name line
                    if (fieldType == 5051) {
                        currentOriginalID++;
                        recognizeField = new WCCardField();
                        recognizeField.mFieldSource = fieldSource;
                        recognizeField.mIsEnglish = false;
                        recognizeField.mIsMain = false;
                        recognizeField.mIsExport = true;
                        recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                        NameFieldList.add(recognizeField);
                    } else {
                        recognizeField = new WCCardField();
                        recognizeField.mFieldSource = fieldSource;
                        recognizeField.mIsEnglish = false;
                        recognizeField.mIsMain = false;
                        recognizeField.mIsExport = true;
                        recognizeField.mCardID = aCardModel.mWCCardInfo.mCardID;
                    }
                }
            }
            // In both layouts the index now points at the type slot, so the type is read again
            // here and consumed along with the length after it. Every branch below must advance
            // rawTextIndex by exactly fieldLenght, or every later record is read from the wrong
            // offset.
            fieldType = (int) recogResult[rawTextIndex];
            rawTextIndex++;
            // Each record's field gets a new ID from the shared counter and becomes the focus,
            // until the organization step below moves it.
            if (aIsPartial) {
                global.mRecordFieldID++;
                recognizeField.mFieldID = global.mRecordFieldID;
                global.mFocusFieldID = recognizeField.mFieldID;
            }
            int fieldLenght = (int) recogResult[rawTextIndex];
            rawTextIndex++;
            if (fieldType == 5051
                    || fieldType == 5082
                    || fieldType == 5081
                    || fieldType == 5063
                    || fieldType == 5077
                    || fieldType == 5076) {
                if (fieldType != 5063
                        && fieldType != 5077
                        && fieldType != 5076) {
                    // 5051, 5082 and 5081 resolve to the entry at currentOriginalID, and 5063,
                    // 5077 and 5076 to the entry at currentEnglishID. The text therefore lands on
                    // the entry created or reused above.
                    recognizeField = NameFieldList
                            .get(currentOriginalID);
                } else {
                    recognizeField = NameFieldList
                            .get(currentEnglishID);
                }
                if (fieldType == 5051) {
                    if (!aCardModel.mWCCardRecogInfo.mIsESignature) {
                        // First line is the last name, the rest the first name
                        int paragraphIdx = 0;
                        // A newline counts toward fieldLenght and is consumed without being
                        // stored. A third line is appended to mData2 without a separator, so
                        // "A\nB\nC" gives mData4 "A" and mData2 "BC".
                        for (int i = 0; i < fieldLenght; i++) {
                            if (recogResult[rawTextIndex] == '\n') {
                                rawTextIndex++;
                                paragraphIdx++;
                                continue;
                            }
                            if (paragraphIdx == 0) {
                                recognizeField.mData4 += recogResult[rawTextIndex];
                            } else {
                                recognizeField.mData2 += recogResult[rawTextIndex];
                            }
                            rawTextIndex++;
                        }
                        int country_id = Define
                                .getUILanguage(aContext);
                        // Phonetic readings go into mData6 for mData2 and into mData8 for mData4,
                        // only for UI languages 2 and 3.
                        if (country_id == 3
                                || country_id == 2) {
                            if (recognizeField.mData2.length() > 0) {
                                recognizeField.mData6 = CommonUtility
                                        .getPhonetic(aContext,
                                                recognizeField.mData2);
                            }
                            if (recognizeField.mData4.length() > 0) {
                                recognizeField.mData8 = CommonUtility
                                        .getPhonetic(aContext,
                                                recognizeField.mData4);
                            }
                        }

                        recognizeField.mFieldSource = fieldSource;
                        recognizeField.mValueType = 4;
                        recognizeField.mFieldValue = recognizeField.mData4
                                + recognizeField.mData2;
                        recognizeField.mFieldType = 1;
                        // In partial mode, an existing main name with every data slot empty is
                        // filled in place instead of a second name being created. Otherwise the
                        // new name becomes main only for the listed recognition languages, and
                        // only when no main name exists yet.
                        if (aIsPartial) {
                            int mainFieldID = 0;
                            boolean isFoundMainName = false;
                            int recordMainFieldCount = aCardModel.mWCCardField
                                    .size();
                            for (int i = 0; i < recordMainFieldCount; i++) {
                                WCCardField fieldInfo = aCardModel.mWCCardField
                                        .get(i);
                                if (fieldInfo.mFieldType != 1) {
                                    continue;
                                }
                                // Only one name field is main
                                if (fieldInfo.mIsMain) {
                                    mainFieldID = i;
                                    isCurrentLineHasMainName = true;
                                    recognizeField.mIsMain = false;
                                    if (fieldInfo.mData1.length() == 0
                                            && fieldInfo.mData2.length() == 0
                                            && fieldInfo.mData3.length() == 0
                                            && fieldInfo.mData4.length() == 0
                                            && fieldInfo.mData5.length() == 0
                                            && fieldInfo.mData6.length() == 0
                                            && fieldInfo.mData7.length() == 0
                                            && fieldInfo.mData8.length() == 0
                                            && fieldInfo.mData9.length() == 0
                                            && fieldInfo.mData10.length() == 0
                                            && fieldInfo.mData11.length() == 0) {
                                        isFoundMainName = true;
                                    }
                                    break;
                                }
                            }
                            if (isFoundMainName) {
                                WCCardField mainField = aCardModel.mWCCardField
                                        .get(mainFieldID);
                                mainField.mFieldValue = recognizeField.mFieldValue;
                                mainField.mData1 = recognizeField.mData1;
                                mainField.mData2 = recognizeField.mData2;
                                mainField.mData3 = recognizeField.mData3;
                                mainField.mData4 = recognizeField.mData4;
                                mainField.mData5 = recognizeField.mData5;
                                mainField.mData6 = recognizeField.mData6;
                                mainField.mData7 = recognizeField.mData7;
                                mainField.mData8 = recognizeField.mData8;
                                mainField.mData9 = recognizeField.mData9;
                                mainField.mData10 = recognizeField.mData10;
                                mainField.mData11 = recognizeField.mData11;
                                aCardModel.mWCCardInfo.mFirstName = recognizeField.mData2;
                                aCardModel.mWCCardInfo.mLastName = recognizeField.mData4;
                            } else {
                                if (recogLang == 0
                                        || recogLang == 2
                                        || recogLang == 1
                                        || recogLang == 15
                                        || recogLang == 16) {
                                    if (!isCurrentLineHasMainName) {
                                        recognizeField.mIsMain = true;
                                        aCardModel.mWCCardInfo.mFirstName = recognizeField.mData2;
                                        aCardModel.mWCCardInfo.mLastName = recognizeField.mData4;
                                    }
                                }
                                // Example: record 3 gives "<card ID>_3", tying the field to its
                                // record index.
                                recognizeField.mDataSync1 = recognizeField.mCardID
                                        + "_"
                                        + fieldIndex;
                                // Inside this branch fieldType is always 5051, so the field is not
                                // added here. It reaches the card only through NameFieldList in
                                // the final name loop.
                                if (fieldType != 5051) {
                                    aCardModel.mWCCardField
                                            .add(recognizeField);
                                }
                            }
                        } else {
                            if (recogLang == 0
                                    || recogLang == 2
                                    || recogLang == 1
                                    || recogLang == 15
                                    || recogLang == 16) {
                                if (!isCurrentLineHasMainName) {
                                    recognizeField.mIsMain = true;
                                    aCardModel.mWCCardInfo.mFirstName = recognizeField.mData2;
                                    aCardModel.mWCCardInfo.mLastName = recognizeField.mData4;
                                }
                            }
                            recognizeField.mDataSync1 = recognizeField.mCardID
                                    + "_"
                                    + fieldIndex;
                        }
                    } else {
                        recognizeField = NameFieldList
                                .get(currentOriginalID);
                        // The text is taken whole, with no split at newlines, and replaces any
                        // earlier value of the entry.
                        recognizeField.mFieldValue = "";
                        for (int i = 0; i < fieldLenght; i++) {
                            recognizeField.mFieldValue += recogResult[rawTextIndex];
                            rawTextIndex++;
                        }
                    }
                } else if (fieldType == 5063) {
                    recognizeField = NameFieldList
                            .get(currentEnglishID);
                    // mFieldValue is cleared first, so when several records share one entry only
                    // the last text is kept.
                    recognizeField.mFieldValue = "";
                    for (int i = 0; i < fieldLenght; i++) {
                        recognizeField.mFieldValue += recogResult[rawTextIndex];
                        rawTextIndex++;
                    }
                } else {
                    String sBuffer = "";
                    for (int i = 0; i < fieldLenght; i++) {
                        sBuffer += recogResult[rawTextIndex];
                        rawTextIndex++;
                    }
                    // 5077 and 5082 fill mData2, while 5076 and 5081 fill mData4. In each pair the
                    // first type targets currentEnglishID and the second targets
                    // currentOriginalID.
                    if (fieldType == 5077 || fieldType == 5082) {
                        if (fieldType == 5077) {
                            recognizeField = NameFieldList
                                    .get(currentEnglishID);
                        } else {
                            recognizeField = NameFieldList
                                    .get(currentOriginalID);
                        }
                        recognizeField.mData2 = sBuffer;
                    } else if (fieldType == 5076 || fieldType == 5081) {
                        if (fieldType == 5076) {
                            recognizeField = NameFieldList
                                    .get(currentEnglishID);
                        } else {
                            recognizeField = NameFieldList
                                    .get(currentOriginalID);
                        }
                        recognizeField.mData4 = sBuffer;
                    }
                }
            } else if (fieldType == 5054
                    || fieldType == 5066) {
                recognizeField.mFieldType = 3;
                recognizeField.mFieldSubtype = 301;
                int pharse = 0;
                String sBuffer = "";
                // Segments end at newlines and go into mData1 to mData4 in order. The fifth
                // segment goes through the country lookup into mData5, with its raw text kept in
                // mData6. Segments past the fifth are dropped.
                for (int j = 0; j < fieldLenght; j++) {
                    if (recogResult[rawTextIndex] == '\n') {
                        switch (pharse) {
                            case 0:
                                recognizeField.mData1 = sBuffer;
                                break;
                            case 1:
                                recognizeField.mData2 = sBuffer;
                                break;
                            case 2:
                                recognizeField.mData3 = sBuffer;
                                break;
                            case 3:
                                recognizeField.mData4 = sBuffer;
                                break;
                            case 4:
                                if (fieldType == 5066) {
                                    recognizeField.mData5 = AddressUtility
                                            .queryCountryNameByCode(
                                                    aContext, sBuffer,
                                                    3);
                                } else {
                                    recognizeField.mData5 = AddressUtility
                                            .queryCountryNameByCode(
                                                    aContext, sBuffer,
                                                    recogLang);
                                }
                                recognizeField.mData6 = sBuffer;
                                break;
                        }
                        pharse++;
                        sBuffer = "";
                    } else {
                        sBuffer += recogResult[rawTextIndex];
                    }
                    rawTextIndex++;
                }
                // Text after the last newline is kept only when it is the fifth segment (here) or
                // the only segment (the pharse == 0 check below). So "Street\nCity" keeps only
                // "Street".
                if ((pharse == 4) && (sBuffer.length() > 0)) {
                    if (fieldType == 5066) {
                        recognizeField.mData5 = AddressUtility
                                .queryCountryNameByCode(aContext,
                                        sBuffer, 3);
                    } else {
                        recognizeField.mData5 = AddressUtility
                                .queryCountryNameByCode(aContext,
                                        sBuffer, recogLang);
                    }
                    recognizeField.mData6 = sBuffer;
                }
                // Set default country
                if ((recognizeField.mData5 == null)
                        || (recognizeField.mData5.length() == 0)) {
                    recognizeField.mData6 = AddressUtility
                            .getDefaultCountryCode(aContext);
                    recognizeField.mData5 = AddressUtility
                            .queryCountryNameByCode(aContext,
                                    recognizeField.mData6, recogLang);
                }
                if (pharse == 0) {
                    recognizeField.mData1 = sBuffer;
                }
                char[] strPostAddr = null;
                if (recognizeField.mData1 != null) {
                    strPostAddr = recognizeField.mData1.trim()
                            .toCharArray();
                }
                char[] strCity = null;
                if (recognizeField.mData2 != null) {
                    strCity = recognizeField.mData2.trim().toCharArray();
                }
                char[] strState = null;
                if (recognizeField.mData3 != null) {
                    strState = recognizeField.mData3.trim().toCharArray();
                }
                char[] strZip = null;
                if (recognizeField.mData4 != null) {
                    strZip = recognizeField.mData4.trim().toCharArray();
                }
                char[] strCountry = null;
                if (recognizeField.mData5 != null) {
                    strCountry = recognizeField.mData5.trim().toCharArray();
                }
                char[] strCountryCode = null;
                if (recognizeField.mData6 != null) {
                    strCountryCode = recognizeField.mData6.trim().toCharArray();
                }
                int addrIdx = 0;
                boolean IsHaveMainAddrType = true;
                int sys_language_id = getSystemLanguage();
                // mData5 is null here only when the country lookups returned null. The zero-filled
                // 128-char buffer then takes the country slot. Whatever the call leaves in it
                // becomes mData5, with the trailing NUL chars removed by trim.
                if (strCountry == null) {
                    char strFullAddr[] = new char[128];
                    Arrays.fill(strFullAddr, '\0');
                    addrIdx = JNISDK_ADDR.AddressFormatID(strPostAddr,
                            strCity, strState, strZip, strFullAddr,
                            -1, strCountryCode, recogLang,
                            sys_language_id);
                    recognizeField.mData5 = String
                            .valueOf(strFullAddr).trim();
                } else {
                    addrIdx = JNISDK_ADDR.AddressFormatID(strPostAddr,
                            strCity, strState, strZip, strCountry,
                            -1, strCountryCode, recogLang,
                            sys_language_id);
                }
                recognizeField.mData8 = String.valueOf(addrIdx);
                recognizeField.mFieldValue = getFullAddress(
                        recognizeField.mData1, recognizeField.mData2,
                        recognizeField.mData3, recognizeField.mData4,
                        recognizeField.mData5, recognizeField.mData6,
                        -1, recogLang,
                        (short) sys_language_id, true);
                recognizeField.mValueType = 4;
                // IsHaveMainAddrType is always true, so the first parsed address becomes main
                // unless the card already had a main address.
                if (!isCurrentLineHasMainAddress
                        && IsHaveMainAddrType) {
                    isCurrentLineHasMainAddress = true;
                    recognizeField.mIsMain = true;
                }
                recognizeField.mDataSync1 = recognizeField.mCardID
                        + "_"
                        + fieldIndex;
                aCardModel.mWCCardField.add(recognizeField);
            } else {
                String sBuffer = "";
                for (int j = 0; j < fieldLenght; j++) {
                    sBuffer += recogResult[rawTextIndex];
                    rawTextIndex++;
                }
                switch (fieldType) {
                    case 5052:
                    case 5064:
                        recognizeField.mFieldType = 5;
                        recognizeField.mValueType = 1;
                        break;
                    case 5053:
                    case 5065:
                        recognizeField.mIsMain = false;
                        if (!isCurrentLineHasCompany) {
                            recognizeField.mIsMain = true;
                            isCurrentLineHasCompany = true;
                        }
                        recognizeField.mValueType = 4;
                        recognizeField.mFieldType = 2;
                        recognizeField.mFieldSubtype = 2001;
                        break;
                    case 5055:
                        // '#' becomes ',' only for 5055, 5058 and 5067. Other types keep their
                        // text as read.
                        sBuffer = sBuffer.replace('#', ',');
                        recognizeField.mFieldType = 6;
                        recognizeField.mFieldSubtype = 601;
                        recognizeField.mValueType = 1;
                        break;
                    case 5056:
                        recognizeField.mFieldType = 6;
                        recognizeField.mFieldSubtype = 607;
                        recognizeField.mValueType = 1;
                        break;
                    case 5057:
                        recognizeField.mFieldType = 6;
                        recognizeField.mFieldSubtype = 606;
                        recognizeField.mValueType = 1;
                        break;
                    case 5058:
                        sBuffer = sBuffer.replace('#', ',');
                        recognizeField.mFieldSubtype = 603;
                        recognizeField.mFieldType = 6;
                        recognizeField.mValueType = 1;
                        break;
                    case 5059:
                        recognizeField.mFieldType = 7;
                        recognizeField.mFieldSubtype = 701;
                        recognizeField.mValueType = 1;
                        break;
                    case 5060:
                        recognizeField.mFieldType = 14;
                        recognizeField.mValueType = 1;
                        // A 5060 field is always marked main, with no check for an existing main
                        // field of its type.
                        recognizeField.mIsMain = true;
                        break;
                    case 5061:
                        recognizeField.mFieldType = 8;
                        recognizeField.mFieldSubtype = 802;
                        recognizeField.mValueType = 1;
                        break;
                    case 5067:
                        sBuffer = sBuffer.replace('#', ',');
                        recognizeField.mFieldType = 11;
                        recognizeField.mValueType = 1;
                        break;
                    case 5069:
                        recognizeField.mFieldType = 9;
                        recognizeField.mFieldSubtype = 901;
                        recognizeField.mValueType = 1;
                        break;
                    case 5070:
                        recognizeField.mFieldType = 9;
                        recognizeField.mFieldSubtype = 902;
                        recognizeField.mValueType = 1;
                        break;
                    case 5071:
                    case 5072:
                        recognizeField.mFieldType = 4;
                        recognizeField.mValueType = 1;
                        break;
                    default:
                        break;
                }
                recognizeField.mFieldValue = sBuffer;
                int country_id = Define
                        .getUILanguage(aContext);
                // The phonetic reading goes into mData1 only for 5053 under UI language 2. 5065
                // companies and other languages get none.
                if (fieldType == 5053 && country_id == 2
                        && recognizeField.mFieldValue.length() > 0) {
                    String trimCompany = getTrimCompany(recognizeField.mFieldValue);
                    recognizeField.mData1 = CommonUtility
                            .getPhonetic(aContext, trimCompany);
                }
                recognizeField.mDataSync1 = recognizeField.mCardID
                        + "_"
                        + fieldIndex;
                // Company, department and job title are grouped after all fields are read
                if (fieldType == 5053 || fieldType == 5065) {
                    mCompareCompanys.add(recognizeField);
                } else if (fieldType == 5071 || fieldType == 5072) {
                    mCompareAddressArray.add(recognizeField);
                } else if (fieldType == 5052 || fieldType == 5064) {
                    mCompareJobTitileArray.add(recognizeField);
                } else {
                    aCardModel.mWCCardField.add(recognizeField);
                }
            }

        }
        if (aIsPartial) {
            boolean scanCompanyField = false;
            boolean scanDeptField = false;
            boolean scanJobTitleField = false;
            // aFieldType picks which organization part a partial scan added. Exactly one of
            // mCompareCompanys, mCompareAddressArray and mCompareJobTitileArray is read below, and
            // its get(0) throws IndexOutOfBoundsException if the scan produced no record of that
            // kind.
            if (aFieldType == 5053
                    || aFieldType == 5065) {
                scanCompanyField = true;
            }
            if (aFieldType == 5071
                    || aFieldType == 5072) {
                scanDeptField = true;
            }
            if (aFieldType == 5052
                    || aFieldType == 5064) {
                scanJobTitleField = true;
            }
            ArrayList<String> companyKeyList = new ArrayList<String>();
            boolean isCheckOrganizationField = (scanCompanyField
                    | scanDeptField | scanJobTitleField);
            if (isCheckOrganizationField) {
                // Collect the organization keys of the existing fields
                for (WCCardField field : aCardModel.mWCCardField) {
                    if (field.mFieldType == 2) {
                        boolean findCompanyKey = false;
                        // Keys are compared with equals, so each distinct mData11 is listed once,
                        // in card order.
                        for (String temp : companyKeyList) {
                            if (temp == null ? field.mData11 == null : temp.equals(field.mData11)) {
                                findCompanyKey = true;
                                break;
                            }
                        }
                        if (!findCompanyKey) {
                            companyKeyList.add(field.mData11);
                        }
                    } else if (field.mFieldType == 4) {
                        boolean findCompanyKey = false;
                        for (String temp : companyKeyList) {
                            if (temp == null ? field.mData11 == null : temp.equals(field.mData11)) {
                                findCompanyKey = true;
                                break;
                            }
                        }
                        if (!findCompanyKey) {
                            companyKeyList.add(field.mData11);
                        }
                    } else if (field.mFieldType == 5) {
                        boolean findCompanyKey = false;
                        for (String temp : companyKeyList) {
                            if (temp == null ? field.mData11 == null : temp.equals(field.mData11)) {
                                findCompanyKey = true;
                                break;
                            }
                        }
                        if (!findCompanyKey) {
                            companyKeyList.add(field.mData11);
                        }
                    }
                }
                // Insert the recognized field into the first organization missing it
                boolean isInsertData = false;
                boolean isFindCompany = false;
                boolean isFindDepartment = false;
                // Only the first key whose group lacks the scanned kind receives the new field,
                // because the loop breaks right after the insert. Focus goes to that group's
                // company if it has one, else to its department when a job title was added, else
                // to the new field.
                for (String tempCompany : companyKeyList) {
                    boolean isFoundField = false;
                    for (WCCardField field : aCardModel.mWCCardField) {
                        if (scanCompanyField
                                && field.mFieldType == 2) {
                            if (tempCompany == null ? field.mData11 == null : tempCompany.equals(field.mData11)) {
                                isFoundField = true;
                                break;
                            }
                        } else if (scanDeptField
                                && field.mFieldType == 4) {
                            if (tempCompany == null ? field.mData11 == null : tempCompany.equals(field.mData11)) {
                                isFoundField = true;
                                break;
                            }
                        } else if (scanJobTitleField
                                && field.mFieldType == 5) {
                            if (tempCompany == null ? field.mData11 == null : tempCompany.equals(field.mData11)) {
                                isFoundField = true;
                                break;
                            }
                        }
                    }
                    int setFoucField = -1;
                    for (WCCardField field : aCardModel.mWCCardField) {
                        if (field.mFieldType == 2) {
                            if (tempCompany == null ? field.mData11 == null : tempCompany.equals(field.mData11)) {
                                isFindCompany = true;
                                setFoucField = field.mFieldID;
                                break;
                            }
                        } else if (field.mFieldType == 4) {
                            if (tempCompany == null ? field.mData11 == null : tempCompany.equals(field.mData11)) {
                                if (!isFindCompany) {
                                    isFindDepartment = true;
                                    setFoucField = field.mFieldID;
                                }
                                break;
                            }
                        } else if (field.mFieldType == 5) {
                            if (tempCompany == null ? field.mData11 == null : tempCompany.equals(field.mData11)) {
                                if (!isFindCompany && !isFindDepartment) {
                                    setFoucField = field.mFieldID;
                                }
                                break;
                            }
                        }
                    }
                    if (!isFoundField) {
                        isInsertData = true;
                        if (scanCompanyField) {
                            WCCardField tempField = mCompareCompanys
                                    .get(0);
                            tempField.mData11 = tempCompany;
                            global.mFocusFieldID = tempField.mFieldID;
                            aCardModel.mWCCardField.add(tempField);
                        } else if (scanDeptField) {
                            WCCardField tempField = mCompareAddressArray
                                    .get(0);
                            tempField.mData11 = tempCompany;
                            if (isFindCompany) {
                                global.mFocusFieldID = setFoucField;
                            } else {
                                global.mFocusFieldID = tempField.mFieldID;
                            }
                            aCardModel.mWCCardField.add(tempField);
                        } else if (scanJobTitleField) {
                            WCCardField tempField = mCompareJobTitileArray
                                    .get(0);
                            tempField.mData11 = tempCompany;
                            if (isFindCompany || isFindDepartment) {
                                global.mFocusFieldID = setFoucField;
                            } else {
                                global.mFocusFieldID = tempField.mFieldID;
                            }
                            aCardModel.mWCCardField.add(tempField);
                        }
                        break;
                    }
                }
                if (!isInsertData) {
                    if (scanCompanyField) {
                        WCCardField tempField = mCompareCompanys
                                .get(0);
                        // When every group already has this kind, the field starts a new group.
                        // The "+ 0" appends the character '0' to the millisecond count, so 1234
                        // becomes "12340".
                        tempField.mData11 = String
                                .valueOf(new Date().getTime()) + 0;
                        aCardModel.mWCCardField.add(tempField);
                    } else if (scanDeptField) {
                        WCCardField tempField = mCompareAddressArray
                                .get(0);
                        tempField.mData11 = String
                                .valueOf(new Date().getTime()) + 0;
                        aCardModel.mWCCardField.add(tempField);
                    } else if (scanJobTitleField) {
                        WCCardField tempField = mCompareJobTitileArray
                                .get(0);
                        tempField.mData11 = String
                                .valueOf(new Date().getTime()) + 0;
                        aCardModel.mWCCardField.add(tempField);
                    }
                }
            }
        } else {
            // A full parse with no company record still gets an empty main company, so that
            // departments and job titles share a group key. The length check below keeps the empty
            // company itself out of the card.
            if (mCompareCompanys.size() == 0) {
                WCCardField tempField = new WCCardField();
                tempField.mFieldSource = fieldSource;
                tempField.mValueType = 4;
                tempField.mFieldValue = "";
                tempField.mFieldType = 2;
                tempField.mIsMain = true;
                tempField.mCardID = aCardModel.mWCCardInfo.mCardID;
                tempField.mIsExport = true;
                global.mRecordFieldID++;
                tempField.mFieldID = global.mRecordFieldID;
                mCompareCompanys.add(tempField);
            }
            int companyID = 0;
            for (WCCardField tempField : mCompareCompanys) {
                // This is string concatenation, not addition. With a millisecond count of 1234,
                // company 0 gets "12340" and company 1 gets "12341".
                String tempCompanyID = String.valueOf(new Date().getTime())
                        + companyID;
                String deptValue = "";
                // Every company gets the same joined department and job title text, with parts
                // separated by "/", for example "Sales" and "East" become "Sales/East". Each
                // company also gets its own department and job title fields carrying its key.
                for (WCCardField tempDept : mCompareAddressArray) {
                    if (deptValue.length() > 0) {
                        deptValue += "/";
                    }
                    deptValue += tempDept.mFieldValue;
                }
                tempField.mData2 = deptValue;
                String jobTitleValue = "";
                for (WCCardField tempJobTitle : mCompareJobTitileArray) {
                    if (jobTitleValue.length() > 0) {
                        jobTitleValue += "/";
                    }
                    jobTitleValue += tempJobTitle.mFieldValue;
                }
                tempField.mData3 = jobTitleValue;
                tempField.mData11 = tempCompanyID;
                tempField.mFieldOrder = companyID;
                if (tempField.mFieldValue.length() > 0) {
                    tempField.mFieldID = global.mRecordFieldID;
                    aCardModel.mWCCardField.add(tempField);
                }
                if ((deptValue != null) && (deptValue.length() > 0)) {
                    WCCardField tempDeptField = new WCCardField();
                    tempDeptField.mCardID = tempField.mCardID;
                    tempDeptField.mFieldType = 4;
                    tempDeptField.mFieldValue = deptValue;
                    tempDeptField.mFieldSource = fieldSource;
                    tempDeptField.mIsMain = tempField.mIsMain;
                    tempDeptField.mData11 = tempCompanyID;
                    global.mRecordFieldID++;
                    tempDeptField.mFieldID = global.mRecordFieldID;
                    tempDeptField.mIsExport = true;
                    tempDeptField.mValueType = 1;
                    tempDeptField.mDataSync1 = tempField.mDataSync1;
                    aCardModel.mWCCardField.add(tempDeptField);
                }
                if ((jobTitleValue != null) && (jobTitleValue.length() > 0)) {
                    WCCardField tempJobTitleField = new WCCardField();
                    tempJobTitleField.mCardID = tempField.mCardID;
                    tempJobTitleField.mFieldType = 5;
                    tempJobTitleField.mFieldValue = jobTitleValue;
                    tempJobTitleField.mFieldSource = fieldSource;
                    tempJobTitleField.mFieldOrder = companyID;
                    tempJobTitleField.mIsMain = tempField.mIsMain;
                    tempJobTitleField.mData11 = tempCompanyID;
                    global.mRecordFieldID++;
                    tempJobTitleField.mFieldID = global.mRecordFieldID;
                    tempJobTitleField.mIsExport = true;
                    tempJobTitleField.mValueType = 1;
                    tempJobTitleField.mDataSync1 = tempField.mDataSync1;
                    aCardModel.mWCCardField.add(tempJobTitleField);
                }
                companyID++;
            }
        }
        if (PreferenceInfo.getInstance().getAutoPhoneFormatValue()) {
            boolean removeAreaCode = false;
            if (PreferenceInfo.getInstance().getAutoPhoneCountryCodeValue()) {
                removeAreaCode = true;
            }
            String findNativeCode = "";
            // The phone country comes from the main address's code, or from the first address when
            // none is main. It stays empty when the card has no address.
            for (WCCardField tempField : aCardModel.mWCCardField) {
                if (tempField.mFieldType != 3) {
                    continue;
                }
                if (findNativeCode.length() == 0) {
                    findNativeCode = tempField.mData6;
                }
                if (tempField.mIsMain) {
                    findNativeCode = tempField.mData6;
                    break;
                }
            }
            for (WCCardField tempField : aCardModel.mWCCardField) {
                if (tempField.mFieldType != 6) {
                    continue;
                }
                if (tempField.mFieldSubtype == 602
                        || tempField.mFieldSubtype == 601
                        || tempField.mFieldSubtype == 603
                        || tempField.mFieldSubtype == 607
                        || tempField.mFieldSubtype == 608) {
                    if (tempField.mFieldValue != null) {
                        int phoneLength = tempField.mFieldValue.length();
                        // The output buffer is 16 chars longer than the input. trim removes the
                        // unused NUL tail afterwards.
                        char[] strPhone = new char[phoneLength + 16];
                        byte countryCode = getSystemCountryCode(findNativeCode);
                        JNISDK_CPN.CutPhoneNumber(tempField.mFieldValue.toCharArray(), strPhone, countryCode, removeAreaCode);
                        tempField.mFieldValue = String.valueOf(strPhone).trim();
                    }
                }
            }
        }
        // calculate should set what main name
        for (WCCardField tempField : aCardModel.mWCCardField) {
            if (tempField.mFieldType == 1
                    && tempField.mIsMain) {
                isCurrentLineHasMainName = true;
                break;
            }
        }
        // Names are added last, after the organization, address and other fields, so they follow
        // those fields in mWCCardField order. Each entry is copied into a fresh field rather than
        // added directly.
        for (int index = 0; index < NameFieldList.size(); index++) {
            boolean isReplace = false;
            int replaceIndex = 0;
            WCCardField tempField = NameFieldList
                    .get(index);
            WCCardField insertField = new WCCardField();
            if (insertField != null) {
                insertField.mFieldSource = fieldSource;
                insertField.mLeft = tempField.mLeft;
                insertField.mTop = tempField.mTop;
                insertField.mRight = tempField.mRight;
                insertField.mBottom = tempField.mBottom;
                insertField.mFieldValue = tempField.mFieldValue;
                if (aIsPartial) {
                    int recordMainFieldCount = aCardModel.mWCCardField
                            .size();
                    for (int i = 0; i < recordMainFieldCount; i++) {
                        WCCardField fieldInfo = aCardModel.mWCCardField
                                .get(i);
                        if (fieldInfo.mFieldType != 1) {
                            continue;
                        }
                        // Only set one label mark
                        if (fieldInfo.mIsMain) {
                            isCurrentLineHasMainName = true;
                            insertField.mIsMain = false;
                            if (fieldInfo.mData1.length() == 0
                                    && fieldInfo.mData2.length() == 0
                                    && fieldInfo.mData3.length() == 0
                                    && fieldInfo.mData4.length() == 0
                                    && fieldInfo.mData5.length() == 0
                                    && fieldInfo.mData6.length() == 0
                                    && fieldInfo.mData7.length() == 0
                                    && fieldInfo.mData8.length() == 0
                                    && fieldInfo.mData9.length() == 0
                                    && fieldInfo.mData10.length() == 0
                                    && fieldInfo.mData11.length() == 0) {
                                isReplace = true;
                                replaceIndex = i;
                            }
                            break;
                        }
                    }
                    if (tempField.mFieldValue != null) {
                        // Example: "a;b;c;d" gives mData2 "b" and mData4 "d". With fewer than four
                        // parts, the entry's own mData2 and mData4 are kept.
                        String[] nameResult = tempField.mFieldValue.split(";");
                        if (nameResult != null && nameResult.length >= 4) {
                            insertField.mData2 = nameResult[1];
                            insertField.mData4 = nameResult[3];
                        } else {
                            insertField.mData2 = tempField.mData2;
                            insertField.mData4 = tempField.mData4;
                        }
                    }
                } else {
                    insertField.mData2 = tempField.mData2;
                    insertField.mData4 = tempField.mData4;
                }
                // A name whose two parts are both empty falls back to its full text in mData2.
                if (insertField.mData2.length() == 0
                        && insertField.mData4.length() == 0) {
                    insertField.mData2 = insertField.mFieldValue;
                }
                int country_id = Define
                        .getUILanguage(aContext);
                if (country_id == 2
                        || country_id == 3) {
                    if (insertField.mData2.length() > 0) {
                        if (isCString(insertField.mData2)) {
                            insertField.mData6 = CommonUtility
                                    .getPhonetic(aContext, insertField.mData2);
                        }
                    }
                    if (insertField.mData4.length() > 0) {
                        if (isCString(insertField.mData4)) {
                            insertField.mData8 = CommonUtility
                                    .getPhonetic(aContext,
                                            insertField.mData4);
                        }
                    }
                }
                insertField.mFieldType = 1;
                insertField.mValueType = 4;
                insertField.mCardID = aCardModel.mWCCardInfo.mCardID;
                // Replacement fills the empty main name in place, bounds included, and updates the
                // card's first, last and display names. No new field is added.
                if (isReplace) {
                    WCCardField mainField = aCardModel.mWCCardField
                            .get(replaceIndex);
                    if (mainField != null) {
                        mainField.mFieldValue = insertField.mFieldValue;
                        mainField.mData1 = insertField.mData1;
                        mainField.mData2 = insertField.mData2;
                        mainField.mData3 = insertField.mData3;
                        mainField.mData4 = insertField.mData4;
                        mainField.mData5 = insertField.mData5;
                        mainField.mData6 = insertField.mData6;
                        mainField.mData7 = insertField.mData7;
                        mainField.mData8 = insertField.mData8;
                        mainField.mData9 = insertField.mData9;
                        mainField.mData10 = insertField.mData10;
                        mainField.mData11 = insertField.mData11;
                        mainField.mLeft = insertField.mLeft;
                        mainField.mTop = insertField.mTop;
                        mainField.mRight = insertField.mRight;
                        mainField.mBottom = insertField.mBottom;
                    }
                    aCardModel.mWCCardInfo.mFirstName = insertField.mData2;
                    aCardModel.mWCCardInfo.mLastName = insertField.mData4;
                    aCardModel.mWCCardInfo.mDisplayName = getCombinedName3(
                            insertField.mData2, insertField.mData3,
                            insertField.mData4,
                            PreferenceInfo.getInstance()
                                    .getIndexByName(aContext),
                            PreferenceInfo.getInstance()
                                    .getIndexByEastName(aContext));
                } else {
                    // Only the first name added here becomes main, and only when the card had no
                    // main name before.
                    if (!isCurrentLineHasMainName) {
                        insertField.mIsMain = true;
                        isCurrentLineHasMainName = true;
                        aCardModel.mWCCardInfo.mFirstName = insertField.mData2;
                        aCardModel.mWCCardInfo.mLastName = insertField.mData4;
                        aCardModel.mWCCardInfo.mDisplayName = getCombinedName3(
                                insertField.mData2, insertField.mData3,
                                insertField.mData4,
                                PreferenceInfo.getInstance()
                                        .getIndexByName(aContext),
                                PreferenceInfo.getInstance()
                                        .getIndexByEastName(aContext));
                    }
                    aCardModel.mWCCardField.add(insertField);
                }
            }
        }
        // changeCardMainField and changeMainField run only for partial scans and for app versions
        // 1, 2 and 3.
        if (aIsPartial || lastVersion == 1 || lastVersion == 3 || lastVersion == 2) {
            changeCardMainField(aContext, aCardModel);
            changeMainField(aContext, aCardModel);
        }
        // calculate should set what main address
        if (!isCurrentLineHasMainAddress) {
            int fieldCount2 = aCardModel.mWCCardField.size();
            for (int i = 0; i < fieldCount2; i++) {
                WCCardField fieldInfo = aCardModel.mWCCardField.get(i);
                if (fieldInfo.mFieldType == 3) {
                    fieldInfo.mIsMain = true;
                    aCardModel.mWCCardInfo.mDisplayAddress = getCombinedAddress(aContext, fieldInfo, aCardModel.mWCCardRecogInfo.mCardFrontRecogLang, aCardModel.mWCCardRecogInfo.mCardRearRecogLang);
                    break;
                }
            }
        }
        // For e-Signature
        if (aCardModel.mWCCardRecogInfo.mIsESignature) {
            WCCardField tempField = new WCCardField();
            if (tempField != null) {
                if (aCardModel.mWCCardRecogInfo.mEsignature != null) {
                    tempField.mFieldValue = String
                            .valueOf(aCardModel.mWCCardRecogInfo.mEsignature);
                }
                tempField.mFieldSource = fieldSource;
                tempField.mFieldType = 11;
                tempField.mValueType = 1;
                tempField.mIsEnglish = false;
                tempField.mCardID = aCardModel.mWCCardInfo.mCardID;
                // The signature field is added last and is exported only when the card had no
                // other fields.
                if (aCardModel.mWCCardField.size() > 0) {
                    tempField.mIsExport = false;
                } else {
                    tempField.mIsExport = true;
                }
                aCardModel.mWCCardField.add(tempField);
            }
        }
    }


	static public boolean haveOverMaxFieldNumberByType(Context aContext, int aType) {
		int max = 0;
		int getFiledType = 0;
		// Map the requested field action to the field type it counts and the limit for that type
		switch (aType) {
		case 5051:
		case 5063:
			max = 4;
			getFiledType = 1;
			break;
		case 5052:
		case 5064:
			max = 6;
			getFiledType = 5;
			break;
		case 5053:
		case 5065:
			max = 6;
			getFiledType = 2;
			break;
		case 5054:
		case 5066:
			max = 6;
			getFiledType = 3;
			break;
		case 5055:
		case 5056:
		case 5058:
			max = 16;
			getFiledType = 6;
			break;
		case 5059:
			max = 6;
			getFiledType = 7;
			break;
		case 5061:
			max = 6;
			getFiledType = 8;
			break;
		case 5070:
			max = 10;
			getFiledType = 9;
			break;
		case 5071:
		case 5072:
			max = 6;
			getFiledType = 4;
			break;
		// An unmapped type leaves max at 0, so the count check always returns true for it.
		default:
			break;
		}
		int number = 0;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext);
		if (ptrCardModel != null) {
			int nFieldSize = ptrCardModel.mWCCardField.size();
			for (int i = 0; i < nFieldSize; i += 1) {
				WCCardField ptrFieldInfo = ptrCardModel.mWCCardField.get(i);
				if ((ptrFieldInfo != null) && (ptrFieldInfo.mFieldType == getFiledType)) {
					number += 1;
				}
			}
		}
		// The limit counts every field of the mapped type in the current card model. A null model
		// counts as zero fields.
		if (number >= max) {
			return true;
		}

		return false;
	}

	static public Bitmap getFakeCard(Context aContext, LayoutInflater aInflater, WCXF_CardModel aCardModel) {
		// Inflated without a parent, so the root's layout params are ignored and its size comes
		// only from the exact measure in getBitmapFromView.
		ViewGroup fakeCard = (ViewGroup) aInflater.inflate(R.layout.fake_card, null);
		ImageView fakeThumbnail = (ImageView) fakeCard.findViewById(R.id.fake_card_thumbnail);
		TextView fakeCompany = (TextView) fakeCard.findViewById(R.id.fake_card_company);
		TextView fakeAddress = (TextView) fakeCard.findViewById(R.id.fake_card_address1);
		TextView fakeMobile = (TextView) fakeCard.findViewById(R.id.fake_card_mobile);
		TextView fakePhone = (TextView) fakeCard.findViewById(R.id.fake_card_phone);
		TextView fakeEmail = (TextView) fakeCard.findViewById(R.id.fake_card_email);
		TextView fakeWebsite = (TextView) fakeCard.findViewById(R.id.fake_card_website);
		TextView fakeName = (TextView) fakeCard.findViewById(R.id.fake_card_name);
		TextView fakeDepartment = (TextView) fakeCard.findViewById(R.id.fake_card_department);
		TextView fakeJobTitle = (TextView) fakeCard.findViewById(R.id.fake_card_job_title);
		// Setup photo
		if (aCardModel != null && aCardModel.mWCCardInfo.mPhotoImage != null) {
			Bitmap pic = WCXF_Utility.getResizedPic(aContext, aCardModel, 5000, R.drawable.cu_default_id_photo);
			fakeThumbnail.setImageBitmap(pic);

		}
		String getDisplayName = "";
		String getPhoneFax = "";
		String getPhone = "";
		String getWeb = "";
		String getEmail = "";
		String getAddressString = "";
		String getOtherPhone = "";
		boolean hasName = false;
		boolean hasEmail = false;
		boolean hasWeb = false;
		boolean hasPhoneFax = false;
		boolean hasPhone = false;
		boolean hasAddress = false;
		String getOrgID = "";
		for (WCCardField ptrField : aCardModel.mWCCardField) {
			if (ptrField.mFieldType == 1) {
				// The first main name field wins. Until one appears, each non-main name overwrites
				// the displayed text, so the last non-main name is shown when there is no main
				// name.
				if (hasName == false && ptrField.mIsMain) {
					hasName = true;
					String getTmpName = WCXF_Utility.getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
					getDisplayName = getTmpName;
					fakeName.setText(getDisplayName);
				} else {
					if (getDisplayName.length() == 0) {
						String getTmpName = WCXF_Utility.getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
						fakeName.setText(getTmpName);
					}
				}
			} else if (ptrField.mFieldType == 2) {
				// A main organisation field always replaces the group id. A non-main one only
				// fills an empty id. Company, department and title are then taken from the fields
				// sharing that id.
				if (ptrField.mIsMain) {
					getOrgID = ptrField.mData11;
				} else {
					if (getOrgID == null || getOrgID.length() == 0) {
						getOrgID = ptrField.mData11;
					}
				}
			} else if (ptrField.mFieldType == 4) {
				if (ptrField.mIsMain) {
					getOrgID = ptrField.mData11;
				} else {
					if (getOrgID == null || getOrgID.length() == 0) {
						getOrgID = ptrField.mData11;
					}
				}
			} else if (ptrField.mFieldType == 5) {
				if (ptrField.mIsMain) {
					getOrgID = ptrField.mData11;
				} else {
					if (getOrgID == null || getOrgID.length() == 0) {
						getOrgID = ptrField.mData11;
					}
				}
			} else if (ptrField.mFieldType == 7) {
				if (hasEmail == false && ptrField.mFieldSubtype == 701) {
					getEmail = ptrField.mFieldValue;
					fakeEmail.setText(ptrField.mFieldValue);
					hasEmail = true;
				} else {
					if (getEmail.length() == 0) {
						fakeEmail.setText(ptrField.mFieldValue);
					}
				}
			} else if (ptrField.mFieldType == 8) {
				if (hasWeb == false && ptrField.mFieldSubtype == 802) {
					getWeb = ptrField.mFieldValue;
					fakeWebsite.setText(ptrField.mFieldValue);
					hasWeb = true;
				} else {
					if (getWeb.length() == 0) {
						fakeWebsite.setText(ptrField.mFieldValue);
					}
				}
			} else if (ptrField.mFieldType == 6) {
				if (fakeMobile.length() == 0 && ptrField.mFieldSubtype == 603) {
					fakeMobile.setText(ptrField.mFieldValue);
				}
				else if (ptrField.mFieldSubtype == 608 || ptrField.mFieldSubtype == 607) {
					// Subtype 607 takes the fax slot for good. 608 is used only while the slot is
					// still empty.
					if (hasPhoneFax == false && getPhoneFax.length() == 0 && ptrField.mFieldSubtype == 608) {
						getPhoneFax = "Fax: " + ptrField.mFieldValue;
					}
					else if (hasPhoneFax == false && ptrField.mFieldSubtype == 607) {
						getPhoneFax = "Fax: " + ptrField.mFieldValue;
						hasPhoneFax = true;
					}
				}
				else if (ptrField.mFieldSubtype == 602 || ptrField.mFieldSubtype == 601) {
					// Subtype 601 takes the phone slot for good. 602 fills an empty slot, and any
					// later number is kept in getOtherPhone as a fallback.
					if (hasPhone == false && getPhone.length() == 0 && ptrField.mFieldSubtype == 602) {
						getPhone = "Tel: " + ptrField.mFieldValue;
					}
					else if (hasPhone == false && ptrField.mFieldSubtype == 601) {
						getPhone = "Tel: " + ptrField.mFieldValue;
						hasPhone = true;
					}
					else {
						if (getOtherPhone.length() == 0) {
							getOtherPhone = "Tel: " + ptrField.mFieldValue;
						}
					}
				}
			} else if (ptrField.mFieldType == 3) {
				short getSystemLang = WCXF_Utility.getSystemLanguage();
				int getFormat = -1;
				// The address format comes from mData8. It stays -1 when mData8 is missing or not
				// a number.
				if (ptrField.mData8 != null && ptrField.mData8.length() > 0) {
					Integer getInt = null;
					try {
						getInt = Integer.valueOf(ptrField.mData8.trim());
					} catch (NumberFormatException e) {
						// Not a number, keep the default format
					}
					if (getInt != null) {
						getFormat = getInt.intValue();
					}
				}
				if (hasAddress == false && ptrField.mFieldSubtype == 301) {
					getAddressString = WCXF_Utility.getFullAddress(ptrField.mData1, ptrField.mData2, ptrField.mData3, ptrField.mData4, "", ptrField.mData6, getFormat, -1, getSystemLang, false);
					hasAddress = true;
				} else {
					if (getAddressString.length() == 0) {
						getAddressString = WCXF_Utility.getFullAddress(ptrField.mData1, ptrField.mData2, ptrField.mData3, ptrField.mData4, "", ptrField.mData6, getFormat, -1, getSystemLang, false);
					}
				}
			}
		}

		// Without a phone, fall back to the first extra number, which may itself be empty.
		if (getPhone.length() == 0) {
			getPhone = getOtherPhone;
			hasPhone = true;
		}
		if (hasPhone == true || hasPhoneFax == true) {
			String getDisplayPhone = "";
			if (hasPhone) {
				getDisplayPhone += getPhone;
				if (hasPhoneFax) {
					getDisplayPhone += "  ";
				}
			}
			if (hasPhoneFax) {
				getDisplayPhone += getPhoneFax;
			}
			// Show phone number
			fakePhone.setText(getDisplayPhone);
		}
		if (getAddressString != null && getAddressString.length() > 0) {
			fakeAddress.setText(getAddressString);
		}
		if (getOrgID != null && getOrgID.length() > 0) {
			for (WCCardField ptrField : aCardModel.mWCCardField) {
				if ((ptrField.mFieldType == 2) && (getOrgID.equals(ptrField.mData11))) {
					fakeCompany.setText(ptrField.mFieldValue);
				} else if ((ptrField.mFieldType == 4) && (getOrgID.equals(ptrField.mData11))) {
					fakeDepartment.setText(ptrField.mFieldValue);
				} else if ((ptrField.mFieldType == 5) && (getOrgID.equals(ptrField.mData11))) {
					fakeJobTitle.setText(ptrField.mFieldValue);
				}
			}
		}

		return WCXF_Utility.getBitmapFromView(fakeCard, 480, 320);
	}

	private static Bitmap getResizedPic(Context aContext, WCXF_CardModel aCardModel, int aImageSize, int aDefaultImageResource) {
		Bitmap result;
		if (aCardModel.mWCCardInfo.mPhotoImage == null) {
			result = BitmapFactory.decodeResource(aContext.getResources(), aDefaultImageResource);
		} else {
			BitmapFactory.Options option = getCompusteSizeOptions(aCardModel.mWCCardInfo.mPhotoImage);
			int width = option.outWidth;
			int height = option.outHeight;

			// Example with aImageSize 5000 and a 400x300 photo: area 120000 gives d = 24 and
			// sqrt(d) ≈ 4.9, so the target is 81x61. The loop below halves 400x300 to 200x150 and
			// then to 100x75, ending with scale 3, and the matrix then stretches the decoded
			// bitmap to exactly 81x61.
			if (width * height > aImageSize) {
				int scaledWidth = width;
				int scaledHeight = height;
				float d = (width * height) / (float) aImageSize;
				if (d > 1) {
					scaledWidth = (int) ((float) scaledWidth / Math.sqrt(d));
					scaledHeight = (int) ((float) scaledHeight / Math.sqrt(d));
				}

				int scale = 1;
				while (true) {
					// Stop halving before either side would drop below its target, so the
					// subsampled decode is never smaller than the final size.
					if (width / 2 < scaledWidth || height / 2 < scaledHeight) {
						break;
					}
					width /= 2;
					height /= 2;
					scale++;
				}

				BitmapFactory.Options option1 = new BitmapFactory.Options();
				option1.inSampleSize = scale;
				Bitmap originalBitmap = BitmapFactory.decodeByteArray(aCardModel.mWCCardInfo.mPhotoImage, 0, aCardModel.mWCCardInfo.mPhotoImage.length, option1);
				if (originalBitmap != null) {
					Matrix scaleMatrix = new Matrix();
					// The ratios use the decoded size, not the halved width and height, because
					// the decoder may not subsample by exactly the requested factor.
					float scaleWidthRatio = (float) scaledWidth / (float) originalBitmap.getWidth();
					float scaleHeightRatio = (float) scaledHeight / (float) originalBitmap.getHeight();
					scaleMatrix.postScale(scaleWidthRatio, scaleHeightRatio);
					Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), scaleMatrix, true);
					result = resizedBitmap;
				} else {
					result = BitmapFactory.decodeResource(aContext.getResources(), aDefaultImageResource);
				}
			} else {
				// Photos already within the pixel budget are decoded at full size. Undecodable
				// data falls back to the default image, the same as in the scaled branch.
				result = BitmapFactory.decodeByteArray(aCardModel.mWCCardInfo.mPhotoImage, 0, aCardModel.mWCCardInfo.mPhotoImage.length);
				if (result == null) {
					result = BitmapFactory.decodeResource(aContext.getResources(), aDefaultImageResource);
				}
			}
		}
		return result;
	}

	private static BitmapFactory.Options getCompusteSizeOptions(byte[] aJpegData) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixels are
		// allocated and the decode returns null.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(aJpegData, 0, aJpegData.length, option);
		return option;
	}

	private static Bitmap getBitmapFromView(View aView, int aWidth, int aHeight) {
		// Measure for resolution
		int widthSpec = View.MeasureSpec.makeMeasureSpec(aWidth, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(aHeight, View.MeasureSpec.EXACTLY);
		// The view is never attached to a window, so it must be measured and laid out by hand.
		// Without this its size is zero and nothing is drawn.
		aView.measure(widthSpec, heightSpec);
		aView.layout(0, 0, aWidth, aHeight);
		// RGB_565 has no alpha and uses 2 bytes per pixel, so 480x320 takes 307200 bytes.
		Bitmap getBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.RGB_565);
		// Draw view on canvas
		Canvas getCanvas = new Canvas(getBitmap);
		aView.draw(getCanvas);
		return getBitmap;
	}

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

					} else if ("SOUND".equalsIgnoreCase(prop.propName) && getFullNameObject != null) {
						// Writes into the FN field, so it is skipped without an FN earlier in the
						// same contact; the values reach the card only when FN becomes the main name.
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

    
    public static void updateCardInfoGroupRecord(WCXF_CardModel aCardModel, boolean aAddFavorites) {
        if(aCardModel == null || aCardModel.mWCCardInfo.mGroupID == null) {
            return;
        }
                
        // Group ID 2 is the favorites group
        if(aAddFavorites) {
            aCardModel.mWCCardInfo.mGroupID.add(0, String.valueOf(2));
        }
        else if(!aAddFavorites) {
            boolean bFound = false;
            int nSize = aCardModel.mWCCardInfo.mGroupID.size();
            int index = -1;
            for(int i = 0; i < nSize; i++) {
                // Every entry must parse as an integer, or this throws NumberFormatException. Only
                // the first entry equal to 2 is removed.
                int nID = Integer.valueOf(aCardModel.mWCCardInfo.mGroupID.get(i));
                if(nID == 2) {
                    index = i;
                    bFound = true;
                    break;
                }            
            }
            
            if(bFound && (index != -1)) {
                aCardModel.mWCCardInfo.mGroupID.remove(index);
            }
        }
    }
    
    public static void updateCardInfoGroupRecord(Context aContext,  List<String> aGroupIDList) {
        
        WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext);
        if((ptrCardModel == null) || (ptrCardModel.mWCCardInfo.mGroupID == null)) {
            return ;
        }
        
        // The current card's group list is replaced wholesale, keeping the order of aGroupIDList.
        ptrCardModel.mWCCardInfo.mGroupID.clear();
        int nListSize = aGroupIDList.size();
        for(int i = 0; i < nListSize; i++) {
            ptrCardModel.mWCCardInfo.mGroupID.add(aGroupIDList.get(i));
        }        
    }
    
    /**
     * The argument must be 0 to 15; 10 to 15 map to lowercase 'a' to 'f'.
     */
    private static char toHexChar(int i) {
       if ((i >= 0) && (i <= 9)) { return (char)(i + '0'); } 
       else { return (char)((i - 10) + 'a'); }
    }

    private static String byteToHex(byte b) {
       StringBuffer buf = new StringBuffer();    
       // A byte is sign-extended to int before the shift, so the mask is what keeps one hex digit.
       // For example, (byte)-1 gives "ff" and 0x0A gives "0a".
       buf.append(toHexChar((b >>> 4) & 0x0F));    
       buf.append(toHexChar(b & 0x0F));
    
       return buf.toString();
    }
    
    public static String getUniqueID(int aLength) {
        long getTimeSeed = 0;
        int getCheckSum = 0;
        
        Date getDate = new Date();
        getTimeSeed = getDate.getTime();
        
        SecureRandom random = new SecureRandom();
        random.setSeed(getTimeSeed);
        
        byte [] tmpUUID = new byte [10];
        tmpUUID[0] = (byte)( ( getTimeSeed >> 8 ) % 0xFF );
        tmpUUID[1] = (byte)( getTimeSeed % 0xFF );
        tmpUUID[2] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[3] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[4] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[5] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[6] = (byte)( random.nextLong() % 0xFF );
        tmpUUID[7] = (byte)( random.nextLong() % 0xFF );
        // aLength must be at most 10, or the loops below index past the 10-byte buffer. The
        // checksum covers the first aLength-2 bytes, so a length of 10 sums bytes 0 to 7.
        for(int i = 0; i < aLength-2; i++ ) {
            getCheckSum  += tmpUUID[ i ];  
        }
        tmpUUID[ 8 ] = (byte)( ( getCheckSum >> 8 ) % 0xFF );
        tmpUUID[ 9 ] = (byte)( getCheckSum % 0xFF );
        
        String getUUID = "";
        // Each byte becomes two hex digits, so getUniqueID(10) returns a 20-character string.
        for(int i = 0; i < aLength; i++ ) {
            getUUID += byteToHex(tmpUUID[i]);
        }
        return getUUID;
    }
    
    private static void getGroupMaxID(Context aContext) {
        SQLiteDatabase mySQL = getSQLiteDatabase(aContext, false);
        if(mySQL != null) {
            Cursor getCursor = mySQL.rawQuery("SELECT * FROM WCGroup", null);
            if(getCursor != null && getCursor.getCount() > 0) {
                int maxID = 0;
                while(getCursor.moveToNext()) {
                    int groupID = getCursor.getInt(getCursor.getColumnIndex("GroupID"));
                    if(groupID > maxID) maxID = groupID;
                }
                // The next group ID is one above the highest stored ID. With no rows, the previous
                // static value is just incremented.
                mGroupID = maxID + 1;
            } else {
                mGroupID++;
            }
            
            if(getCursor != null) getCursor.close();
        }
    }
    
    public static int getWCXFRecordNumber(Context aContext, String aInputFileName) {
        int getRtn = 0;
        int getNumber = 0;
        Global getGlobal = (Global)aContext.getApplicationContext();
        
        getRtn = JNISDK_WCXF.OpenWCXFFile(aInputFileName.getBytes(), 0);
        if(getRtn >= 0) {
            JNISDK_WCXF.GetRootInfo(getGlobal.mWCXFModel);
            getNumber = getGlobal.mWCXFModel.mWCXFHeaderInfo.mCardCount;
            
            JNISDK_WCXF.CloseWCXFFile(0);
        }
        
        // Returns 0 when the file cannot be opened. Otherwise the header is read into the shared
        // global model.
        return getNumber;
    }
    
    public static int WCXFImport(Context aContext, Handler aHandler, String aInputFileName, String aGroupID, 
    							boolean aChangeDefault, boolean aAutoFilter, boolean aIsSync) throws UnsupportedEncodingException {
        Global getGlobal = (Global)aContext.getApplicationContext();
        // The file is opened once here only to read the card count, which becomes the progress
        // total. The import then reopens it.
        mImportTotal = getWCXFRecordNumber(aContext, aInputFileName);        
        
        getGroupMaxID(aContext);
        mImportCount = 0;
        
        int nDuplicateCount = 0;
        LinkedList<WCXF_CardModel> getDBCardModels = LoadAllCardModel(aContext, String.valueOf(getGlobal.mDefaultGroupID), getGlobal.mDefaultChange);
        
        SQLiteDatabase mySQL = getSQLiteDatabase(aContext, true);
        if(mySQL != null) {
            WCXFModel mWCXFModel = new WCXFModel("WCXF_Front.jpg", "WCXF_Back.jpg", "WCXF_Photo.jpg");
            mWCXFModel.setImagePath(CommonUtility.getStorageCardDirectory(aContext));

            int rtn = JNISDK_WCXF.OpenWCXFFile(aInputFileName.getBytes(), 0);
            if(rtn >= 0) {
                JNISDK_WCXF.GetRootInfo(mWCXFModel);

                int nSize = mWCXFModel.mWCXFHeaderInfo.mCardCount;
                // The global stop flag is checked before each card, so a stop request ends the
                // import after the current card.
                for(int cardIndex = 0; cardIndex < nSize && !getGlobal.mIsWCXFStop; cardIndex++) {
                    if(mWCXFModel != null) {
                        mWCXFModel.mWCCardRecord.clear();
                    }

                    mWCXFModel.mWCCardRecord.mUniqueID = getUniqueID(10);
                    
                    // If this is lite version, go check if there's payment file.
                    if(Define.isLiteVersion(aContext)) {
                        // Verify the payment file here
                        int getActiveMode = PreferenceInfo.getInstance().getActivationMode(aContext);
                        if(getActiveMode == 0) {
                            String getPath = aContext.getApplicationInfo().dataDir + File.separator;
                            int getLanguage = CommonUtility.getLiteLanguage(aContext);
                            String getAccount = Define.isAmazonMarket(aContext) ? PreferenceInfo.getInstance().getIAPAccount(aContext):
                                                                                  CommonUtility.getBuyAccount(aContext);

                            int retcode = JNISDK_LITE.VerifyPaymentFile(getPath.getBytes(), getAccount.getBytes(), getLanguage);
                            if(retcode != 0) {
                                int getReturn = JNISDK_LITE.GetCount(getPath.getBytes(), 2);
                                // Returns -1 from the whole import, which the caller can tell
                                // apart from a duplicate count, since that is never negative.
                                if(getReturn <= 0) return -1;
                            }
                        }
                    }
                    
                    JNISDK_WCXF.ParseOneCardData(mWCXFModel);
                    splitOnlyFullName(mWCXFModel);
                    
                    // A result of -1 counts as a duplicate and skips the group save. A result of 1
                    // also counts as a duplicate, but the group is still saved.
                    long rtnCode = AutoDuplicateFilter(aContext, mySQL, mWCXFModel, getDBCardModels, getGlobal.mDefaultChange, String.valueOf(getGlobal.mDefaultGroupID), aIsSync);
                    if(rtnCode == -1) {
                        nDuplicateCount++;
                    } else {
                        saveGroupToDatabase(aContext, mySQL);
                    }
                    
                    if(rtnCode == 1)
                        nDuplicateCount++;
                    mImportCount++;
                    if (aHandler != null)
                        aHandler.obtainMessage(R.id.udm_import_wcxf_step, mImportCount, 0).sendToTarget();
                }
                
                JNISDK_WCXF.CloseWCXFFile(0);
            }
            closeDatabase(aContext);
        }
        
        // The database card models were only needed for duplicate matching, so they are emptied
        // once the import ends.
        if(getDBCardModels != null) {
            for(WCXF_CardModel ptrCardModelFromDatabase: getDBCardModels) {
                if(ptrCardModelFromDatabase != null) {
                    ptrCardModelFromDatabase.mWCCardInfo.mGroupID.clear();
                    ptrCardModelFromDatabase.mWCCardField.clear();
                    ptrCardModelFromDatabase.clear();
                }
            }
            
            getDBCardModels.clear();
        }
        
        return nDuplicateCount;
    }
    
    // Names that only have a full name are split into first and last.
    private static void splitOnlyFullName(WCXFModel aWCXFModel) {
        int nNameSize = aWCXFModel.mWCCardRecord.mNameArray.size();
        for(int i = 0; i < nNameSize; i++) {
            String ptrFirst = aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst;
            String ptrLast = aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast;
            String ptrFull = aWCXFModel.mWCCardRecord.mNameArray.get(i).mFull;
            
            // A name is split only when First and Last are both empty and Full has text. Names
            // that already have parts are left alone.
            if(((ptrFirst == null) || (ptrFirst.length() == 0)) && 
               ((ptrLast == null) || (ptrLast.length() == 0)) && 
               (ptrFull != null) && (ptrFull.length() > 0)) {
                
                // 含有漢字時, 依字數切割姓(Last)與名(First)
                if(haveHanzi(ptrFull)) {
                    if(ptrFull.length() == 1) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = ptrFull;
                    } else if(ptrFull.length() == 2) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = String.valueOf(ptrFull.toCharArray()[1]);
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = String.valueOf(ptrFull.toCharArray()[0]);
                    } else if(ptrFull.length() == 3){
                        // Example: a three-character name gives Last = character 0 and First =
                        // characters 1 and 2.
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = String.valueOf(ptrFull.toCharArray(), 1, 2);
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = String.valueOf(ptrFull.toCharArray()[0]);
                    } else {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = String.valueOf(ptrFull.toCharArray(), 2, 2);
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = String.valueOf(ptrFull.toCharArray(), 0, 2);
                    }
                } 
                // Split by space: the first word is First, the rest is Last
                else {   
                    // Example: "John Ronald Smith" gives First "John" and Last "Ronald Smith".
                    // Consecutive spaces produce empty pieces, which are kept.
                    String[] getStrings = ptrFull.split(" ");
                    if(getStrings.length == 1) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = getStrings[0];
                    } else if(getStrings.length == 2) {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = getStrings[0];
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = getStrings[1];
                    } else {
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mFirst = getStrings[0];
                        aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast = getStrings[1];
                        for(int j = 2; j < getStrings.length; j++ ) {            	
                            aWCXFModel.mWCCardRecord.mNameArray.get(i).mLast += " " + getStrings[j];
                        }
                    }
                }
            }
            
        }            
    }
    
    public static boolean haveHanzi(String aName) {
        boolean bResult = false;
    
        char[] nameToCharArray = aName.toCharArray();
        for (char ptrChar : nameToCharArray) {
            // One character in U+4E00 to U+9FA5 is enough to treat the name as Hanzi. aName must
            // not be null.
            if ((ptrChar >= '\u4E00') && (ptrChar <= '\u9FA5')) {
                bResult = true;
                break;
            }
        }
            
        return bResult;
    }

	/**
	  * Save WCXF model to database.
	  * @param aContext The context.
	  * @param aSQL The reference of the database.
	  * @param aWCXFModel The WCXF model.
	  * @param aDBCardModel The card model already in the database, or null.
	  * @param aIsSync To indicate whether the given card is recorded for sync or not.
	  * @param aGroupIDs The group ID's.
	  * @return The result of the last insert, or an error code.
	  */
	 public static long saveFieldToDatabase(Context aContext, SQLiteDatabase aSQL, WCXFModel aWCXFModel, WCXF_CardModel aDBCardModel, boolean aIsSync, ArrayList<String> aGroupIDs)
	 {
		// The application object must be a Global, or this cast throws before the try block and
		// before any insert.
		Global getGlobal = (Global)aContext.getApplicationContext();
		// Never changed, so every exit path that checks it closes the database.
		boolean isAutoClose = true;
		long getCode = 0;
		
		// Callers may pass no database. One is then opened here, and it is closed on every exit
		// through closeDatabase.
		if(aSQL == null)
		{
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
		}
		
		try
		{
			// Trimmed once here and used as CardID for every WCCard and WCCardField row written
			// below.
			String UniqueId = aWCXFModel.mWCCardRecord.mUniqueID.trim();
			
			// ===== Save the first PP account to my settings.
			for (String ptrAccount : aWCXFModel.mWCCardRecord.mPPAccountArray)
			{
				MySettingUtility.updateMySetting(aContext, aSQL, 102, ptrAccount);
				break;
			}
			
			// ===== Build the group ids when none are given.
			if(aGroupIDs.size() == 0)
			{
				// ====== Collect the group names from the model.
				ArrayList<String> getGroupArray = new ArrayList<String>();
				// With mDefaultChange set, the model's own group lists are ignored. The card goes
				// to Favorites or Unverified according to its tags, plus the default group if that
				// group has a name.
				if(getGlobal.mDefaultChange == true)
				{
					if(aWCXFModel.mWCCardRecord.mTagArray.size() > 0)
					{
						for(WCCardTag ptrTag : aWCXFModel.mWCCardRecord.mTagArray)
						{
							if(ptrTag.mName != null)
							{
								if(ptrTag.mName.equals("FAVOR"))
								{
									getGroupArray.add("Favorites");
								}
								else if(ptrTag.mName.equals("unVRF"))
								{
									getGroupArray.add("Unverified");
								}
							}
						}
					}

					String getGroupName = null;
					
					// Reads the default group's row. Its name is taken only when exactly one row
					// matches, from column index 2.
					Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID = " + getGlobal.mDefaultGroupID, null);
					if(getCursor != null)
					{
						if(getCursor.getCount() == 1)
						{
							if(getCursor.moveToNext() == true)
							{
								getGroupName = getCursor.getString(2);
							}
						}
						getCursor.close();
					}	
					if(getGroupName != null && getGroupName.length() > 0)
					{
						getGroupArray.add(getGroupName);
					}			
				}
				else
				{
					// V2 groups take precedence. The legacy group list is used only when no V2
					// groups exist, and in that case Unverified and Unfiled are dropped, compared
					// without regard to case.
					if(aWCXFModel.mWCCardRecord.mV2GroupArray.size() == 0)
					{
						for(String ptr : aWCXFModel.mWCCardRecord.mGroupArray)
						{
							if(ptr.equalsIgnoreCase("Unverified") == false && ptr.equalsIgnoreCase("Unfiled") == false)
							{
								getGroupArray.add(ptr);
							}
						}
					}
					else
					{
						for(WCCardV2Group ptrV2Group : aWCXFModel.mWCCardRecord.mV2GroupArray)
						{
							for(String ptr : ptrV2Group.mDefaults)
							{
								getGroupArray.add(ptr);
							}
							for(String ptr : ptrV2Group.mDefines)
							{
								getGroupArray.add(ptr);
							}
						}
					}

					boolean hasFavorites = false;
					boolean hasUnverified = false;
					// Group IDs "2" and "3" already stored for this card are carried over as
					// Favorites and Unverified. The flags set here keep the tags below from adding
					// a second entry for those two groups.
					if(aDBCardModel != null)
					{
						for(String ptrGroupID : aDBCardModel.mWCCardInfo.mGroupID)
						{
							if(ptrGroupID.equals(String.valueOf(2)) == true)
							{
								hasFavorites = true;
								getGroupArray.add("Favorites");
							}
							else if(ptrGroupID.equals(String.valueOf(3)) == true)
							{
								hasUnverified = true;
								getGroupArray.add("Unverified");
							}
						}
					}

					if(aWCXFModel.mWCCardRecord.mTagArray.size() > 0)
					{
						for(WCCardTag ptrTag : aWCXFModel.mWCCardRecord.mTagArray)
						{
							if(ptrTag.mName != null)
							{
								if(hasFavorites == false && ptrTag.mName.equals("FAVOR"))
								{
									getGroupArray.add("Favorites");
								}
								else if(hasUnverified == false && ptrTag.mName.equals("unVRF"))
								{
									getGroupArray.add("Unverified");
								}
							}
						}
					}
				}

				// Every collected name being Favorites or Unverified, including an empty list
				// because 0 equals 0, puts group ID 100 ahead of the looked-up IDs. For example
				// ["Favorites"] gives ["100", Favorites' ID], and [] gives just ["100"]. So when
				// the caller passes an empty list, the card still gets at least one WCCard row.
				int nCountTagGroup = 0;
				for(String ptrGroupName : getGroupArray)
				{
					if(ptrGroupName.equals("Favorites") == true)
					{
						nCountTagGroup ++;
					}
					else if(ptrGroupName.equals("Unverified") == true)
					{
						nCountTagGroup ++;
					}
				}	
				if(nCountTagGroup == getGroupArray.size())
				{
					aGroupIDs.add(String.valueOf(100));
				}
				
				for(int k = 0; k < getGroupArray.size(); k++)
				{
					int getGroupID = getWCGroupID(aContext, aSQL, getGroupArray.get(k));
					aGroupIDs.add(String.valueOf(getGroupID));
				}
			}
			
			String getGPSLocation = "";
			
			// Writes one WCCard row per group ID, all with the same CardID. The display values are
			// rebuilt each pass from the same model, so every row gets the same values apart from
			// GroupID.
			for(int k = 0; k < aGroupIDs.size(); k++)
			{
				ContentValues values = new ContentValues();
				values.clear();
				// ===== GroupID
				values.put("GroupID",Integer.valueOf(Integer.valueOf(aGroupIDs.get(k)).intValue()));
				
				// ===== Name.
				if(aWCXFModel.mWCCardRecord.mNameArray.size() > 0)
				{
					// Only the first name entry feeds the display, sort and section columns of
					// WCCard.
					String getFirst = aWCXFModel.mWCCardRecord.mNameArray.get(0).mFirst;
					String getLast = aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast;
					String getMiddle = aWCXFModel.mWCCardRecord.mNameArray.get(0).mMiddle;
					
					String getCombinedFirstName = WCXF_Utility.getCombinedFirstName(getFirst, getMiddle);
					
					// ===== FirstName & MiddleName & LastName
					String getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, getCombinedFirstName);
					values.put("FirstName", getValue);
					
					getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, getLast);
					values.put("LastName", getValue);
					
					if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mFull != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mFull.length() > 0)
					{
						// ===== Full name
						getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, aWCXFModel.mWCCardRecord.mNameArray.get(0).mFull);
						values.put("DisplayName", getValue);
					}				
					
					// 0xFFFF serves here as the placeholder for "no phonetic character" when
					// building section titles.
					char getFirstPhonetic = (char)0xFFFF;
					String getFirstNameSection = null;
					
					if(getCombinedFirstName != null && getCombinedFirstName.length() > 0)
					{
						// A phonetic middle name takes precedence over a phonetic first name for
						// the first-name section.
						if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticMiddle != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticMiddle.length() > 0)
						{
							// ===== PhoneticFirstNameSection
							getFirstPhonetic = aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticMiddle.charAt(0);
						}
						else if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticFirst != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticFirst.length() > 0)
						{
							// ===== PhoneticFirstNameSection
							getFirstPhonetic = aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticFirst.charAt(0);
						}		
		
				        // ===== FirstNameSectionTitle
						getFirstNameSection = WCXF_Utility.getPhoneticSection(aContext, getCombinedFirstName.charAt(0), getFirstPhonetic);
					}
					else
					{
						// Without a first name there is no character to section on, so the
						// placeholder is passed for both arguments.
						getFirstNameSection = WCXF_Utility.getPhoneticSection(aContext, getFirstPhonetic, getFirstPhonetic);
					}
					
					values.put("FirstNameSectionTitle", getFirstNameSection);
					
					// Reset before the last name so a phonetic character taken for the first name
					// cannot leak into the last-name section title.
					getFirstPhonetic = (char)0xFFFF;
					String getLastNameSection = null;
					if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast.length() > 0)
					{
						if(aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticLast != null && aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticLast.length() > 0)
						{
							getFirstPhonetic = aWCXFModel.mWCCardRecord.mNameArray.get(0).mPhoneticLast.charAt(0);
						}	
						
						// ===== LastNameSection
						getLastNameSection = WCXF_Utility.getPhoneticSection(aContext, aWCXFModel.mWCCardRecord.mNameArray.get(0).mLast.charAt(0), getFirstPhonetic);
					}
					else
					{
						getLastNameSection = WCXF_Utility.getPhoneticSection(aContext, getFirstPhonetic, getFirstPhonetic);
					}
					values.put("LastNameSectionTitle", getLastNameSection);
				}
				
				// ===== Company
				if(aWCXFModel.mWCCardRecord.mCompanyArray.size() > 0 && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName != null && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName.length() > 0)
				{
					String getValue = WCXF_Utility.getFieldValue(aContext, UniqueId, aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName);
					values.put("DisplayCompany", getValue);
				
					char getPhonetic = (char)0xFFFF;	
					String getCompanyNameSection = null;
					if(aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName != null && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName.length() > 0)
					{
						if(aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mPhonetic != null && aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mPhonetic.length() > 0)
						{
							// ===== Company phonetic
							getPhonetic = aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mPhonetic.charAt(0);
						}
	
				        // ===== CompanySectionTitle
						getCompanyNameSection = WCXF_Utility.getPhoneticSection(aContext, aWCXFModel.mWCCardRecord.mCompanyArray.get(0).mName.charAt(0), getPhonetic);
					}
					else
					{
						getCompanyNameSection = WCXF_Utility.getPhoneticSection(aContext, getPhonetic, getPhonetic);
					}

					values.put("CompanySectionTitle", getCompanyNameSection);
				}
				
				// Only the first non-empty address list is consulted: work, else home, else other.
				// If every work entry builds an empty address, the home and other lists are not
				// tried. The loop stops at the first entry that yields a non-empty address.
				String getFullAddress = "";
				if(aWCXFModel.mWCCardRecord.mAddress.mWorkArray.size() > 0)
				{
					for(int i = 0; i < aWCXFModel.mWCCardRecord.mAddress.mWorkArray.size(); i++)
					{
						WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mWorkArray.get(i);
						if(getDetail != null)
						{
							short getSystemLang = WCXF_Utility.getSystemLanguage();
							getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
									  getDetail.mCity, 
									  getDetail.mState,
									  getDetail.mZIP,
								      getDetail.mCountry,
								      getDetail.mCountryCode,
								      getDetail.mFormat,
								      -1,
								      getSystemLang,
								      true);							
							// The GPS value comes from the last non-null entry examined. That
							// entry may be one whose address came out empty.
							getGPSLocation = getDetail.mGPS;
						}
						if(getFullAddress != null && getFullAddress.length() > 0)
						{
							break;
						}
					}
				}
				else if(aWCXFModel.mWCCardRecord.mAddress.mHomeArray.size() > 0)
				{
					for(int i = 0; i < aWCXFModel.mWCCardRecord.mAddress.mHomeArray.size(); i++)
					{
						WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mHomeArray.get(i);
						
						if(getDetail != null)
						{
							short getSystemLang = WCXF_Utility.getSystemLanguage();
							getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
									  getDetail.mCity, 
									  getDetail.mState,
									  getDetail.mZIP,
								      getDetail.mCountry,
								      getDetail.mCountryCode,
								      getDetail.mFormat,
								      -1,
								      getSystemLang,
								      true);						
 							getGPSLocation = getDetail.mGPS;
						}
						if(getFullAddress != null && getFullAddress.length() > 0)
						{
							break;
						}
					}
				}
				else if(aWCXFModel.mWCCardRecord.mAddress.mOtherArray.size() > 0)
				{
					for(int i = 0; i < aWCXFModel.mWCCardRecord.mAddress.mOtherArray.size(); i++)
					{
						WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mOtherArray.get(i);
						if(getDetail != null)
						{
							short getSystemLang = WCXF_Utility.getSystemLanguage();
							getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
									  getDetail.mCity, 
									  getDetail.mState,
									  getDetail.mZIP,
								      getDetail.mCountry,
								      getDetail.mCountryCode,
								      getDetail.mFormat,
								      -1,
								      getSystemLang,
								      true);							
 							getGPSLocation = getDetail.mGPS;
						}
						if(getFullAddress != null && getFullAddress.length() > 0)
						{
							break;
						}
					}
				}
				
				// ===== Display address. 
				values.put("DisplayAddress", getFullAddress);
								
				values.put("CardID", UniqueId);
				
				values.put("DisplayGPS", getGPSLocation);
				
				values.put("CreateTime", aWCXFModel.mWCCardRecord.mCreateTime.getDateString());
				values.put("ModifiedTime", aWCXFModel.mWCCardRecord.mModifiedTime.getDateString());
				values.put("RecognizedTime", aWCXFModel.mWCCardRecord.mRecognizedTime.getDateString());
				values.put("FrontRecogLang", aWCXFModel.mWCCardRecord.mFrontRecogLang);
				values.put("RearRecogLang", aWCXFModel.mWCCardRecord.mBackRecogLang);
							
				// The licence check runs inside the per-group loop, before each WCCard insert. A
				// failing check returns its own code, not a row ID. WCCard rows already inserted
				// for earlier group IDs stay in the table.
				if(Define.isLiteVersion(aContext) == true)
				{
					int getActiveMode = PreferenceInfo.getInstance().getActivationMode(aContext);
					if(getActiveMode == 0)
					{
						String getPath = aContext.getApplicationInfo().dataDir + File.separator;
						int getLanguage = CommonUtility.getLiteLanguage(aContext);
						
						String getAccount = "";
						if(Define.isAmazonMarket(aContext) == true)
						{
							// It is Amazon market.
							getAccount = PreferenceInfo.getInstance().getIAPAccount(aContext);
						}
						else
						{
							// It is purchase account.
							getAccount = CommonUtility.getBuyAccount(aContext);
						}
					
						int retcode = JNISDK_LITE.VerifyPaymentFile(getPath.getBytes(), getAccount.getBytes(), getLanguage);
						// A non-zero result here does not end the save by itself. Only a negative
						// count from GetCount aborts it, and that count is returned to the caller.
						if(retcode != 0)
						{
							int getReturn = JNISDK_LITE.GetCount(getPath.getBytes(), 2);
							if(getReturn < 0)
							{
								if(isAutoClose == true)
								{
									closeDatabase(aContext);
								}
								return getReturn;
							}
						}
					}
					else
					{
						// ===== Check file for 2nd license.
						String getPath = aContext.getApplicationInfo().dataDir + File.separator;
						String getHWID = PreferenceInfo.getInstance().getActivationAccount(aContext).toUpperCase();
						int getRtnCode = JNISDK_LITE.VerifyPaymentFile2(getPath.getBytes(), getHWID.toCharArray());
						// Any result other than 1 or 3 aborts the save, and that raw result is
						// returned to the caller.
						if(getRtnCode != 1 && getRtnCode != 3)
						{
							if(isAutoClose == true)
							{
								closeDatabase(aContext);
							}
							return getRtnCode;
						}
					}
				}
				
				// SQLiteDatabase.insert returns the new row ID, or -1 on failure. The -1 is passed
				// straight back to the caller.
				getCode = aSQL.insert("WCCard", null, values);
				values.clear();
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== User_define.
			int nSize = aWCXFModel.mWCCardRecord.mUserDefineArray.size();
			// User-defined fields use a 1-based FieldOrder, unlike the 0-based order of the other
			// field types.
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();
				values.clear();
				
				WCCardUserDefine getUserDefine = aWCXFModel.mWCCardRecord.mUserDefineArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(101));
				values.put("FieldOrder", Integer.valueOf(i+1));
				values.put("FieldValue", getUserDefine.mContent);
				values.put("Data1", getUserDefine.mLabel);
				
				getCode = aSQL.insert("WCCardField", null, values);
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Name.
			nSize = aWCXFModel.mWCCardRecord.mNameArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();			
			
				WCCardName getName = aWCXFModel.mWCCardRecord.mNameArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(1));
				values.put("FieldOrder", Integer.valueOf(i));
				
				// FieldValue is "<style 0>|<style 1>" of the combined name. If style 0 is empty,
				// FieldValue is left unset for this row.
				String getValue = WCXF_Utility.getViewerCombinedName(getName.mFirst, getName.mMiddle, getName.mLast, 0);
				if(getValue.length() > 0)
				{
					getValue += "|";
					getValue += WCXF_Utility.getViewerCombinedName(getName.mFirst, getName.mMiddle, getName.mLast, 1);
					values.put("FieldValue", getValue);
				}
				values.put("ValueType", Integer.valueOf(4));
				
				// Only the first name is flagged as the main name.
				if(i == 0)
				{
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}				
				
				values.put("Data1", getName.mPrefix);
				values.put("Data2", getName.mFirst);
				values.put("Data3", getName.mMiddle);
				values.put("Data4", getName.mLast);
				values.put("Data5", getName.mSuffix);
				values.put("Data6", getName.mPhoneticFirst);
				values.put("Data7", getName.mPhoneticMiddle);
				values.put("Data8", getName.mPhoneticLast);
				
				// Nickname i is stored on name row i. Nicknames beyond the number of names are not
				// stored.
				if(aWCXFModel.mWCCardRecord.mNickNameArray.size() > 0 && i < aWCXFModel.mWCCardRecord.mNickNameArray.size())
				{
					values.put("Data9", aWCXFModel.mWCCardRecord.mNickNameArray.get(i));
				}
				
				values.put("Data10", getName.mFull);
				values.put("Data11", getName.mPhoneticFull);
				
				getCode = aSQL.insert("WCCardField", null, values);
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// Shared by the work, home and other address loops. Only index 0 of the first
			// non-empty array among them, in that order, is flagged as the main address. If that
			// entry's full address comes out empty, its row is skipped below, and then no stored
			// address carries the main flag.
			boolean isFoundMain = false;
			// ====== Address.
			nSize = aWCXFModel.mWCCardRecord.mAddress.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(3));
				values.put("FieldSubtype", Integer.valueOf(301));							
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(4));
				
				if(i == 0 && isFoundMain == false)
				{
					isFoundMain = true;
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
		
				String getFullAddress = "";

				WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mWorkArray.get(i);
				if(getDetail != null)
				{
					short getSystemLang = WCXF_Utility.getSystemLanguage();
					getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
							getDetail.mCity, 
							getDetail.mState,
							getDetail.mZIP,
							getDetail.mCountry,
							getDetail.mCountryCode,
							getDetail.mFormat,
							-1,
							getSystemLang,
							true);						
					String getGPS = getDetail.mGPS;
					
					values.put("Data1", getDetail.mStreet);
					values.put("Data2", getDetail.mCity);
					values.put("Data3", getDetail.mState);
					values.put("Data4", getDetail.mZIP);
					values.put("Data5", getDetail.mCountry);						
					values.put("Data6", getDetail.mCountryCode);
					values.put("Data7", getDetail.mGPS);
					values.put("Data8", getDetail.mFormat);
				}
				
				// A row whose full address comes out empty is not inserted. getCode then still
				// holds the previous insert's result, so only a real failed insert triggers the
				// early return below.
				if(getFullAddress.length() > 0)
				{
					values.put("FieldValue", getFullAddress);
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
			
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}				
			}
			
			// ====== Address.
			nSize = aWCXFModel.mWCCardRecord.mAddress.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(3));
				values.put("FieldSubtype", Integer.valueOf(302));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(4));
				
				if(i == 0 && isFoundMain == false)
				{
					isFoundMain = true;
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
				
				String getFullAddress = "";

				WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mHomeArray.get(i);
				if(getDetail != null)
				{
					short getSystemLang = WCXF_Utility.getSystemLanguage();
					getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
							getDetail.mCity, 
							getDetail.mState,
							getDetail.mZIP,
							getDetail.mCountry,
							getDetail.mCountryCode,
							getDetail.mFormat,
							-1,
							getSystemLang,
							true);						
					String getGPS = getDetail.mGPS;
					
					values.put("Data1", getDetail.mStreet);
					values.put("Data2", getDetail.mCity);
					values.put("Data3", getDetail.mState);
					values.put("Data4", getDetail.mZIP);
					values.put("Data5", getDetail.mCountry);					
					values.put("Data6", getDetail.mCountryCode);
					values.put("Data7", getDetail.mGPS);
					values.put("Data8", getDetail.mFormat);
				}
				
				if(getFullAddress.length() > 0)
				{
					values.put("FieldValue", getFullAddress);
					getCode = aSQL.insert("WCCardField", null, values);
				}

				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}				
			}
		 
			// ====== Address.
			nSize = aWCXFModel.mWCCardRecord.mAddress.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(3));
				values.put("FieldSubtype", Integer.valueOf(303));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(4));
				
				if(i == 0 && isFoundMain == false)
				{
					isFoundMain = true;
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
				
				String getFullAddress = "";

				WCCardAddressDetail getDetail = aWCXFModel.mWCCardRecord.mAddress.mOtherArray.get(i);
				if(getDetail != null)
				{
					values.put("Data1", getDetail.mStreet);
					values.put("Data2", getDetail.mCity);
					values.put("Data3", getDetail.mState);
					values.put("Data4", getDetail.mZIP);
					values.put("Data5", getDetail.mCountry);					
					values.put("Data6", getDetail.mCountryCode);
					values.put("Data7", getDetail.mGPS);
					values.put("Data8", getDetail.mFormat);
					
					short getSystemLang = WCXF_Utility.getSystemLanguage();
					getFullAddress = WCXF_Utility.getFullAddress(getDetail.mStreet, 
							getDetail.mCity, 
							getDetail.mState,
							getDetail.mZIP,
							getDetail.mCountry,
							getDetail.mCountryCode,
							getDetail.mFormat,
							-1,
							getSystemLang,
							true);						
					String getGPS = getDetail.mGPS;
				}
				
				if(getFullAddress.length() > 0)
				{
					values.put("FieldValue", getFullAddress);	
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}				
			}
			
			// ===== Company.
			nSize = aWCXFModel.mWCCardRecord.mCompanyArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();				
			
				WCCardCompany getCompany = aWCXFModel.mWCCardRecord.mCompanyArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(2));
				values.put("FieldSubtype", Integer.valueOf(0));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getCompany.mName);
				values.put("ValueType", Integer.valueOf(4));
				// Company, department and position rows all use the card ID plus the list index
				// here. For card "X", entry 0 of each becomes "X0", which ties entries with the
				// same position across the three lists.
				values.put("Data11", String.valueOf(UniqueId) + i);
				
				if(i == 0)
				{
					values.put("MainField", true);
				}
				else
				{
					values.put("MainField", false);
				}
				
				values.put("Data1", getCompany.mPhonetic);
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Department.
			nSize = aWCXFModel.mWCCardRecord.mDepartmentArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();		
								
				String getDepartment = aWCXFModel.mWCCardRecord.mDepartmentArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(4));
				values.put("FieldSubtype", Integer.valueOf(0));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getDepartment);
				values.put("ValueType", Integer.valueOf(1));
				values.put("Data11", String.valueOf(UniqueId) + i);
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
				
			// ===== Position.
			nSize = aWCXFModel.mWCCardRecord.mPositionArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
								
				String getPosition = aWCXFModel.mWCCardRecord.mPositionArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(5));
				values.put("FieldSubtype", Integer.valueOf(0));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPosition);
				values.put("ValueType", Integer.valueOf(1));
				values.put("Data11", String.valueOf(UniqueId) + i);
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
														
			// ===== Tel - WorkPhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mWorkArray.get(i);
				if(getPhoneString.length() > 0)
				{
					// The output buffers are one character longer than the input. String.valueOf
					// keeps the unused trailing '\0' characters, and trim() strips them because
					// they sort below a space. A number "123" with extension "45" is stored as
					// "123,45".
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(601));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - WorkFax.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mWorkFaxArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mWorkFaxArray.get(i);
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(607));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - HomePhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mHomeArray.get(i);
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(602));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - HomeFax.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mHomeFaxArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mHomeFaxArray.get(i);
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(608));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - iPhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mIPhoneArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				// Phone kinds that skip CutExtension, such as iPhone, main, mobile, pager and
				// Google Voice, are stored exactly as given.
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mIPhoneArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(605));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - Main.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mMainArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mMainArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(604));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - Mobile
			nSize = aWCXFModel.mWCCardRecord.mPhone.mMobileArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mMobileArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(603));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - OtherPhone.
			nSize = aWCXFModel.mWCCardRecord.mPhone.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhoneString = aWCXFModel.mWCCardRecord.mPhone.mOtherArray.get(i);				
				if(getPhoneString.length() > 0)
				{
					char[] getPhone = new char[getPhoneString.length() + 1];
					char[] getExt = new char[getPhoneString.length() + 1];
					
					JNISDK_CPN.CutExtension(getPhoneString.toCharArray(), getPhone, getExt);						
					
					String getPhoneNum = String.valueOf(getPhone).trim();
					String getPhoneExt = String.valueOf(getExt).trim();
												
					if(getPhoneExt != null && getPhoneExt.length() > 0)
					{
						values.put("FieldValue", getPhoneNum + "," + getPhoneExt);
					}
					else
					{
						values.put("FieldValue", getPhoneNum);
					}
				}
				else
				{
					// just fill the string when it's ""
					values.put("FieldValue", getPhoneString);
				}
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(609));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("ValueType", Integer.valueOf(1));
									
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Tel - Pager
			nSize = aWCXFModel.mWCCardRecord.mPhone.mPagerArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mPagerArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(606));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Tel - Google Voice
			nSize = aWCXFModel.mWCCardRecord.mPhone.mGoogleVoiceArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getPhone = aWCXFModel.mWCCardRecord.mPhone.mGoogleVoiceArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(6));
				values.put("FieldSubtype", Integer.valueOf(611));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getPhone);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
														
			// ===== Web - Home.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mHomeArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(803));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Web - WorkPage.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mWorkArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(802));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Web - HomePage.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mHomePageArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mHomePageArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(801));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Web - Blog.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mBlogArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mBlogArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(809));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					return getCode;
				}
			}
			
			// ===== Web - Profile.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mProfileArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mProfileArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(810));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					return getCode;
				}
			}
			
			// ===== Web - Other.			
			nSize = aWCXFModel.mWCCardRecord.mURL.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getWeb = aWCXFModel.mWCCardRecord.mURL.mOtherArray.get(i);
					
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(8));
				values.put("FieldSubtype", Integer.valueOf(804));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getWeb);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ====== Write Email - Home.
			nSize = aWCXFModel.mWCCardRecord.mEmail.mHomeArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getEmail = aWCXFModel.mWCCardRecord.mEmail.mHomeArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(7));
				values.put("FieldSubtype", Integer.valueOf(702));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getEmail);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
									
			// ====== Write Email - Work.
        	nSize = aWCXFModel.mWCCardRecord.mEmail.mWorkArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getEmail = aWCXFModel.mWCCardRecord.mEmail.mWorkArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(7));
				values.put("FieldSubtype", Integer.valueOf(701));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getEmail);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
         	
        	// ====== Write Email - Other.
        	nSize = aWCXFModel.mWCCardRecord.mEmail.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getEmail = aWCXFModel.mWCCardRecord.mEmail.mOtherArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(7));
				values.put("FieldSubtype", Integer.valueOf(703));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getEmail);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}       	        	
         	
  			// ===== IM.				
 			// ====== IM - WorkAIM.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mAIMArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mAIMArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(908));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkGoogleTalk.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(907));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkICQ.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mICQArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mICQArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(904));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkJabber.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mJabberArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mJabberArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(906));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkMSN.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mMSNArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mMSNArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(902));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
 			// ====== IM - WorkQQ.
 			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mQQArray.size();;
 			for(int i = 0; i < nSize; i++)
 			{
 				ContentValues values = new ContentValues();		
 				values.clear();
 				
 				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mQQArray.get(i);
 									
 				values.put("CardID", UniqueId);
 				values.put("FieldSource", Integer.valueOf(0));
 				values.put("FieldType", Integer.valueOf(9));
 				values.put("FieldSubtype", Integer.valueOf(905));
 				values.put("FieldOrder", Integer.valueOf(i));
 				values.put("FieldValue", getIM);
 				values.put("ValueType", Integer.valueOf(1));
 				
 				getCode = aSQL.insert("WCCardField", null, values);
 				
 				if(getCode == -1)
 				{
 					if(isAutoClose == true)
 					{
 						closeDatabase(aContext);
 					}
 					return getCode;
 				}
 			}
 			
			// ====== IM - WorkYahooMessenger.
			nSize = aWCXFModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.size();;
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getIM = aWCXFModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.get(i);
									
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(9));
				values.put("FieldSubtype", Integer.valueOf(903));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getIM);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ====== IM - Skype
			nSize = aWCXFModel.mWCCardRecord.mSkypeArray.size();;
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getSkype = aWCXFModel.mWCCardRecord.mSkypeArray.get(i);
									
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(9));
				values.put("FieldSubtype", Integer.valueOf(901));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getSkype);
				values.put("ValueType", Integer.valueOf(1));

				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Unified Business Number
			nSize = aWCXFModel.mWCCardRecord.mUnifiedBusinessNumberArray.size();
			for(int i = 0; i < nSize; i++)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				String getValue = aWCXFModel.mWCCardRecord.mUnifiedBusinessNumberArray.get(i);
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(14));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getValue);
				values.put("ValueType", Integer.valueOf(1));

				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
				
			// ===== Date
			// ===== Anniversary
 			nSize = aWCXFModel.mWCCardRecord.mDate.mAnniversaryArray.size();
			for(int i = 0; i < nSize; i++)
			{				
				ContentValues values = new ContentValues();		
				values.clear();
				
				WCXFDate getDdate = aWCXFModel.mWCCardRecord.mDate.mAnniversaryArray.get(i);	
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(10));
				values.put("FieldSubtype", Integer.valueOf(1002));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getDdate.getDateString());
				values.put("ValueType", Integer.valueOf(3));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
			
			// ===== Other
 			nSize = aWCXFModel.mWCCardRecord.mDate.mOtherArray.size();
			for(int i = 0; i < nSize; i++)
			{				
				ContentValues values = new ContentValues();		
				values.clear();
				
				WCXFDate getDdate = aWCXFModel.mWCCardRecord.mDate.mOtherArray.get(i);	
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(10));
				values.put("FieldSubtype", Integer.valueOf(1003));
				values.put("FieldOrder", Integer.valueOf(i));
				values.put("FieldValue", getDdate.getDateString());
				values.put("ValueType", Integer.valueOf(3));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}
				
 			// ===== Birthday.
			if(aWCXFModel.mWCCardRecord.mBirthday.mMonth > 0)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				WCXFDate getDdate = aWCXFModel.mWCCardRecord.mBirthday;
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(10));
				values.put("FieldSubtype", Integer.valueOf(1001));
				values.put("FieldOrder", Integer.valueOf(0));
				values.put("FieldValue", getDdate.getDateString());
				values.put("ValueType", Integer.valueOf(3));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
 			}
			
 			// ===== Note.
			if(aWCXFModel.mWCCardRecord.mNote.length() > 0)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(11));
				values.put("FieldOrder", Integer.valueOf(0));
				values.put("FieldValue", aWCXFModel.mWCCardRecord.mNote);
				values.put("ValueType", Integer.valueOf(1));
				
				getCode = aSQL.insert("WCCardField", null, values);
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
 			}
						
			// ===== Sex.
			if(aWCXFModel.mWCCardRecord.mSex.length() > 0)
			{
				ContentValues values = new ContentValues();		
				values.clear();
				
				values.put("CardID", UniqueId);
				values.put("FieldSource", Integer.valueOf(0));
				values.put("FieldType", Integer.valueOf(12));
				values.put("FieldOrder", Integer.valueOf(0));
				values.put("ValueType", Integer.valueOf(1));
				// Only these two exact strings produce a row, stored as "0" or "1". Any other
				// value writes nothing and leaves getCode as it was.
				if(aWCXFModel.mWCCardRecord.mSex.compareTo("vWCXF_SEX_Male") == 0)
				{
					values.put("FieldValue", "0");
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
				else if(aWCXFModel.mWCCardRecord.mSex.compareTo("vWCXF_SEX_Female") == 0)
				{
					values.put("FieldValue", "1");
					
					getCode = aSQL.insert("WCCardField", null, values);
				}
				
				if(getCode == -1)
				{
					if(isAutoClose == true)
					{
						closeDatabase(aContext);
					}
					return getCode;
				}
			}	
			
			// ===== Hide fields.
			String getHideFieldString = getHideField(aWCXFModel);
			ContentValues values = new ContentValues();	
			values.put("CardID", UniqueId);
			values.put("FieldSource", Integer.valueOf(0));
			values.put("FieldType", Integer.valueOf(102));
			values.put("FieldOrder", Integer.valueOf(0));
			values.put("FieldValue", getHideFieldString);
			values.put("Data1", "[ppext1]");
			values.put("ValueType", Integer.valueOf(1));
									
			getCode = aSQL.insert("WCCardField", null, values);
			
			if(getCode == -1)
			{
				if(isAutoClose == true)
				{
					closeDatabase(aContext);
				}
				return getCode;
			}
			
			// Each unVRF tag triggers one batch record, so a card with the tag twice records the
			// batch twice.
			for(WCCardTag ptrTag : aWCXFModel.mWCCardRecord.mTagArray)
			{
				if(ptrTag.mName.equals("unVRF") == true)
				{
					// Save the batch record of an unverified card.
					WCXF_Utility.saveWCCardBatchToDatabase(aContext, aSQL, aWCXFModel, 0, 1);
				}
			}
		
		} 
		catch (Exception e)
		{
			// Any exception is swallowed, including a null list, a null string or a non-numeric
			// group ID. The rows inserted before the failure stay in the table. Execution falls
			// through to the sync step, and the method returns the last insert result, or 0 if
			// nothing was inserted.
			e.printStackTrace();
		}
		
		// This runs after the try/catch, so the sync record is written or updated even when saving
		// the card threw part way. It is keyed by the untrimmed mUniqueID, not by the trimmed
		// UniqueId used as CardID.
		if(aIsSync)
		{
			SyncEntry getEntry = SyncUtility.querySyncContact(aContext, aSQL, aWCXFModel.mWCCardRecord.mUniqueID);
			if(getEntry == null)
			{
				// This contact is new contact.
				SyncEntry getEntry1 = new SyncEntry();
				getEntry1.mLocalID = aWCXFModel.mWCCardRecord.mUniqueID;
				getEntry1.mModifiedTime = DateUtility.getSyncNowDate();
				getEntry1.mStatus = 1;
				// A card with no sync record yet is recorded with action 2. An existing record is
				// updated with action 1. Both get status 1 and the current sync time.
				getEntry1.mAction = 2;
				SyncUtility.insertSyncContact(aContext, aSQL, getEntry1);
			}
			else
			{			
				getEntry.mLocalID = aWCXFModel.mWCCardRecord.mUniqueID;
				getEntry.mModifiedTime = DateUtility.getSyncNowDate();
				getEntry.mStatus = 1;
				getEntry.mAction = 1;
				SyncUtility.updateSyncContactByLocal(aContext, aSQL, getEntry);
			}
		}
	
		// Returns the row ID of the last insert, which is the hidden-field row unless a batch,
		// sync or later step is the one that throws.
		if(isAutoClose == true)
		{
			closeDatabase(aContext);
		}
		
		return getCode;
	}	 
	
	/**
	 * Get hide field.
	 * @param aCardModel The WCXF model.
	 * @return The value string.
	 */
	private static String getHideField(WCXFModel aCardModel)
	{
		// Builds the "&KEY=value*" string stored in the hidden-field row. For example, one
		// Favorites group and no account gives "&TAG=00000010*&PPID=*" followed by the FLANG,
		// RLANG and three empty UDID entries.
		String getValue = "";

		int getTag = 0;
		String getTagString = "";
		
		// Only the legacy group list counts here; V2 groups and tags do not. Each Favorites adds 2
		// and each Unverified adds 1, compared without regard to case, so repeated names add up.
		for(String ptr : aCardModel.mWCCardRecord.mGroupArray)
		{
			if(ptr.equalsIgnoreCase("Favorites"))
			{
				getTag += 2;
			}
			else if(ptr.equalsIgnoreCase("Unverified"))
			{
				getTag += 1;
			}
		}
		
		if(getTag > 0)
		{
			String str = Integer.toBinaryString(getTag);
			// Left-pads the binary sum to eight digits. Favorites plus Unverified gives 3, then
			// "11", then "00000011". Favorites alone gives "00000010". The padding only covers
			// sums up to 255; a longer binary string would make the substring length negative and
			// throw.
			getTagString = "00000000".substring(0, 8 - str.length()) + str;
		}
		
		// getTagString starts as "" and is never null, so a TAG entry is always written. It reads
		// "&TAG=*" when no group counted.
		if(getTagString != null)
		{
			getValue += "&TAG=" + getTagString + "*";
		}
		
		if(aCardModel.mWCCardRecord.mPPAccountArray != null)
		{
			String getPPAccount = "";
			if(aCardModel.mWCCardRecord.mPPAccountArray.size() > 0)
			{
				getPPAccount = aCardModel.mWCCardRecord.mPPAccountArray.get(0);
			}
			// PPID holds the first account, or nothing after "=" when the list is empty.
			getValue += "&PPID=" + getPPAccount + "*";
		}
		
		getValue += "&FLANG=" + aCardModel.mWCCardRecord.mFrontRecogLang + "*";
		
		getValue += "&RLANG=" + aCardModel.mWCCardRecord.mBackRecogLang + "*";
		
		getValue += "&UDID1=*";
		getValue += "&UDID2=*";
		getValue += "&UDID3=*";
		
		return getValue;
	}


    /**
     * Writes the given cards into one WCXF file through the native SDK: open, header, one record
     * per card ID, then close. A stop request (mIsWCXFStop) ends the card loop but still closes
     * the file. If the open fails, the open code is returned and nothing else runs.
     */
    public static int exportWCXF(Context aContext, String aFileName, ArrayList<String> aCardIDs, Handler aHandler, boolean aIsMyCard) {
        Global getGlobal = ((Global) aContext.getApplicationContext());
        WCXFModel getCardModel = null;
        WCXF_CardModel ptrCardModel = null;
        String getImagePath = null;
        // Zero means the file opened. Any other value skips the whole export and is returned as
        // is. The mode argument 1 matches CloseWCXFFile(1) below, so keep the two paired.
        int write_rtn = JNISDK_WCXF.OpenWCXFFile(aFileName.getBytes(), 1);
        if (write_rtn == 0) {
            // These three image names must stay the same as the ones looked up per card further
            // down; the record only carries sizes, matched to these names.
            getCardModel = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");
            SQLiteDatabase mySQL = null;
            int nSize = aCardIDs.size();
            getCardModel.mWCXFHeaderInfo.mGenerator = aContext.getResources().getString(R.string.wcxf_generator_label) + " " + DateUtility.getBuildVersion(aContext);
            // The count comes from the ID list before any card is read. It stays nSize even if the
            // loop stops early or cards are skipped.
            getCardModel.mWCXFHeaderInfo.mCardCount = nSize;
            getCardModel.mWCXFHeaderInfo.mFormatVersion = 105;
            getCardModel.mWCXFHeaderInfo.mFileID = getUniqueID(10);
            getCardModel.mWCXFHeaderInfo.mFileCreateTime = DateUtility.getWCXFDate(new Date());
            write_rtn = JNISDK_WCXF.WriteRootInfo(getCardModel);
            // The stop flag is checked before each card, so a stop takes effect between records,
            // never in the middle of one.
            for (int i = 0; i < nSize && getGlobal.mIsWCXFStop == false; i++) {
                // Once a native write returns a negative value, the remaining cards are skipped.
                // Progress messages are still sent for every index.
                if (write_rtn >= 0) {
                    // One WCXFModel is reused for every record, so the record is cleared first.
                    // Otherwise arrays would carry the previous card's values over.
                    if (getCardModel != null) getCardModel.mWCCardRecord.clear();
                    ptrCardModel = new WCXF_CardModel(aContext);
                    if ((mySQL = getSQLiteDatabase(aContext, false)) != null) {
                        getCardModel.mWCCardRecord.mUniqueID = aCardIDs.get(i).trim();
                        boolean bFound = false;
                        // This can return several rows for one card. Only the first row fills the
                        // card info, but every row contributes its GroupID.
                        Cursor getCursor = mySQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { getCardModel.mWCCardRecord.mUniqueID });
                        while (getCursor != null && getCursor.moveToNext()) {
                            // bFound makes sure the card info is built once, from the first row,
                            // so later rows only add group IDs.
                            if (bFound == false)                {
                                ptrCardModel.mWCCardInfo = ptrCardModel.new WCCardInfo();
                                ptrCardModel.mWCCardInfo.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
                                ptrCardModel.mWCCardInfo.mDisplayName = getCursor.getString(getCursor.getColumnIndex("DisplayName"));
                                ptrCardModel.mWCCardInfo.mFirstName = getCursor.getString(getCursor.getColumnIndex("FirstName"));
                                ptrCardModel.mWCCardInfo.mLastName = getCursor.getString(getCursor.getColumnIndex("LastName"));
                                ptrCardModel.mWCCardInfo.mDisplayCompany = getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
                                ptrCardModel.mWCCardInfo.mDisplayAddress = getCursor.getString(getCursor.getColumnIndex("DisplayAddress"));
                                ptrCardModel.mWCCardInfo.mDisplayGPS = getCursor.getString(getCursor.getColumnIndex("DisplayGPS"));
                                ptrCardModel.mWCCardInfo.mFirstNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("FirstNameSectionTitle"));
                                ptrCardModel.mWCCardInfo.mLastNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("LastNameSectionTitle"));
                                ptrCardModel.mWCCardInfo.mCompanySectionTitle = getCursor.getString(getCursor.getColumnIndex("CompanySectionTitle"));
                                ptrCardModel.mWCCardInfo.mCreateTime = getCursor.getString(getCursor.getColumnIndex("CreateTime"));
                                ptrCardModel.mWCCardInfo.mModifiedTime = getCursor.getString(getCursor.getColumnIndex("ModifiedTime"));
                                ptrCardModel.mWCCardInfo.mRecognizedTime = getCursor.getString(getCursor.getColumnIndex("RecognizedTime"));
                                ptrCardModel.mWCCardInfo.mCardFrontRecogLang = getCursor.getInt(getCursor.getColumnIndex("FrontRecogLang"));
                                ptrCardModel.mWCCardInfo.mCardRearRecogLang = getCursor.getInt(getCursor.getColumnIndex("RearRecogLang"));
                                bFound = true;
                            }
                            // Group 1 is not kept in the card's group list.
                            int getGroupID = getCursor.getInt(getCursor.getColumnIndex("GroupID"));
                            if (getGroupID != 1) {
                                ptrCardModel.mWCCardInfo.mGroupID.add(String.valueOf(getGroupID));
                            }
                        }
                        if (getCursor != null) getCursor.close();
                        // Field rows are exported in the order this query returns them. For
                        // single-valued targets (note, birthday) the last row wins.
                        getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { getCardModel.mWCCardRecord.mUniqueID });
                        while (getCursor != null && getCursor.moveToNext()) {
                            WCCardField object = new WCCardField();
                            object.mCardID  = getCursor.getString(getCursor.getColumnIndex("CardID"));
                            object.mFieldID  = getCursor.getInt(getCursor.getColumnIndex("FieldID"));
                            object.mFieldSource = getCursor.getInt(getCursor.getColumnIndex("FieldSource"));
                            object.mFieldSubtype = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
                            object.mFieldType = getCursor.getInt(getCursor.getColumnIndex("FieldType"));
                            object.mFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
                            object.mFieldOrder = getCursor.getInt(getCursor.getColumnIndex("FieldOrder"));
                            // MainField is stored as an integer; any positive value counts as
                            // main.
                            object.mIsMain = (getCursor.getInt(getCursor.getColumnIndex("MainField")) > 0);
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
                            ptrCardModel.mWCCardField.add(object);
                        }
                        if (getCursor != null) getCursor.close();
                    }
                    if (ptrCardModel != null) {
                        // Recognition languages come from the first WCCard row read above.
                        getCardModel.mWCCardRecord.mFrontRecogLang = ptrCardModel.mWCCardInfo.mCardFrontRecogLang;
                        getCardModel.mWCCardRecord.mBackRecogLang = ptrCardModel.mWCCardInfo.mCardRearRecogLang;

                        // An empty timestamp, or one starting with "0000-00-00" such as
                        // "0000-00-00 00:00:00", is treated as unset and written as null rather
                        // than parsed.
                        if (ptrCardModel.mWCCardInfo.mCreateTime != null) {
                            if (ptrCardModel.mWCCardInfo.mCreateTime.length() > 0 &&
                                    ptrCardModel.mWCCardInfo.mCreateTime.startsWith("0000-00-00") == false) {
                                WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrCardModel.mWCCardInfo.mCreateTime);
                                if (getRecordDate != null) getCardModel.mWCCardRecord.mCreateTime = getRecordDate;
                                getCardModel.mWCCardRecord.mCreateTime = getRecordDate;

                            } else {
                                getCardModel.mWCCardRecord.mCreateTime = null;
                            }
                        } else {
                            getCardModel.mWCCardRecord.mCreateTime = null;
                        }

                        // If parsing returns null here, the field keeps whatever clear() left in
                        // it instead of being set explicitly.
                        if (ptrCardModel.mWCCardInfo.mModifiedTime != null) {
                            if (ptrCardModel.mWCCardInfo.mModifiedTime.length() > 0 &&
                                    ptrCardModel.mWCCardInfo.mModifiedTime.startsWith("0000-00-00") == false) {
                                WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrCardModel.mWCCardInfo.mModifiedTime);
                                if (getRecordDate != null) getCardModel.mWCCardRecord.mModifiedTime = getRecordDate;
                            } else {
                                getCardModel.mWCCardRecord.mModifiedTime = null;
                            }
                        } else {
                            getCardModel.mWCCardRecord.mModifiedTime = null;
                        }

                        if (ptrCardModel.mWCCardInfo.mRecognizedTime != null) {
                            if (ptrCardModel.mWCCardInfo.mRecognizedTime.length() > 0 &&
                                    ptrCardModel.mWCCardInfo.mRecognizedTime.startsWith("0000-00-00") == false) {
                                WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrCardModel.mWCCardInfo.mRecognizedTime);
                                if (getRecordDate != null) getCardModel.mWCCardRecord.mRecognizedTime = getRecordDate;
                            } else {
                                getCardModel.mWCCardRecord.mRecognizedTime = null;
                            }
                        } else {
                            getCardModel.mWCCardRecord.mRecognizedTime = null;
                        }

                        // Each field is dispatched on FieldType, then FieldSubtype picks the
                        // bucket. Types not listed are dropped. Unknown subtypes of types 3, 6, 7
                        // and 8 go to Other, while unknown subtypes of types 9 and 10 are dropped.
                        LinkedList<WCCardField> getFields = ptrCardModel.mWCCardField;
                        for (int j = 0; j < getFields.size(); j++) {
                            WCCardField ptrField = getFields.get(j);
                            if (ptrField.mFieldType == 1) {
                                WCXFModel.WCCardName object = new WCXFModel.WCCardName();
                                object.mPrefix = ptrField.mData1;
                                object.mFirst = ptrField.mData2;
                                object.mMiddle = ptrField.mData3;
                                object.mLast = ptrField.mData4;
                                object.mSuffix = ptrField.mData5;
                                object.mPhoneticFirst = ptrField.mData6;
                                object.mPhoneticMiddle = ptrField.mData7;
                                object.mPhoneticLast = ptrField.mData8;
                                object.mPhoneticFull = ptrField.mData11;
                                // The non-short-circuit | evaluates both checks. If either part is
                                // CJK, the east-name ordering preference decides how first and
                                // last are combined.
                                if (isCJKString(object.mFirst) | isCJKString(object.mLast)) {
                                    object.mFull = getCombinedName(object.mFirst, object.mLast, PreferenceInfo.getInstance().getIndexByEastName(aContext));
                                } else {
                                    object.mFull = getCombinedName(object.mFirst, object.mLast, PreferenceInfo.getInstance().getIndexByName(aContext));
                                }
                                getCardModel.mWCCardRecord.mNameArray.add(object);
                                // The nickname lives in Data9 of the name field and is added only
                                // when non-empty.
                                if (ptrField.mData9 != null && ptrField.mData9.length() > 0) {
                                    getCardModel.mWCCardRecord.mNickNameArray.add(ptrField.mData9);
                                }
                            } else if (ptrField.mFieldType == 14) {
                                getCardModel.mWCCardRecord.mUnifiedBusinessNumberArray.add(ptrField.mFieldValue);
                            } else if (ptrField.mFieldType == 2) {
                                WCXFModel.WCCardCompany object = new WCXFModel.WCCardCompany();
                                object.mName = ptrField.mFieldValue;
                                object.mPhonetic = ptrField.mData1;
                                getCardModel.mWCCardRecord.mCompanyArray.add(object);
                            } else if (ptrField.mFieldType == 3) {
                                WCXFModel.WCCardAddressDetail getDetail = new WCXFModel.WCCardAddressDetail();
                                getDetail.mStreet = ptrField.mData1;
                                getDetail.mCity = ptrField.mData2;
                                getDetail.mState = ptrField.mData3;
                                getDetail.mZIP = ptrField.mData4;
                                getDetail.mCountry = ptrField.mData5;
                                getDetail.mCountryCode = ptrField.mData6;
                                getDetail.mGPS = ptrField.mData7;
                                if (ptrField.mData8 != null && ptrField.mData8.length() > 0) {
                                    // Data8 must be decimal text. Integer.valueOf throws
                                    // NumberFormatException on anything else, which ends the whole
                                    // export.
                                    getDetail.mFormat = Integer.valueOf(ptrField.mData8);
                                }
                                if (ptrField.mFieldSubtype == 302) {
                                    getCardModel.mWCCardRecord.mAddress.mHomeArray.add(getDetail);
                                } else if (ptrField.mFieldSubtype == 301) {
                                    getCardModel.mWCCardRecord.mAddress.mWorkArray.add(getDetail);
                                } else {
                                    getCardModel.mWCCardRecord.mAddress.mOtherArray.add(getDetail);
                                }
                            } else if (ptrField.mFieldType == 4) {
                                getCardModel.mWCCardRecord.mDepartmentArray.add(ptrField.mFieldValue);
                            } else if (ptrField.mFieldType == 5) {
                                getCardModel.mWCCardRecord.mPositionArray.add(ptrField.mFieldValue);
                            } else if (ptrField.mFieldType == 11) {
                                // The note is single-valued, so with several type-11 fields the
                                // last one read is kept.
                                getCardModel.mWCCardRecord.mNote = ptrField.mFieldValue;
                            } else if (ptrField.mFieldType == 7) {
                                if (ptrField.mFieldSubtype == 702) {
                                    getCardModel.mWCCardRecord.mEmail.mHomeArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 701) {
                                    getCardModel.mWCCardRecord.mEmail.mWorkArray.add(ptrField.mFieldValue);
                                } else {
                                    getCardModel.mWCCardRecord.mEmail.mOtherArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 9) {
                                if (ptrField.mFieldSubtype == 908) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mAIMArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 907) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mGoogleTalkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 904) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mICQArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 906) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mJabberArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 902) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mMSNArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 903) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 905) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mQQArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 909) {
                                    getCardModel.mWCCardRecord.mIM.mWork.mYahooMessengerArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 901) {
                                    getCardModel.mWCCardRecord.mSkypeArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 6) {
                                if (ptrField.mFieldSubtype == 602) {
                                    getCardModel.mWCCardRecord.mPhone.mHomeArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 601) {
                                    getCardModel.mWCCardRecord.mPhone.mWorkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 608) {
                                    getCardModel.mWCCardRecord.mPhone.mHomeFaxArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 607) {
                                    getCardModel.mWCCardRecord.mPhone.mWorkFaxArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 605) {
                                    getCardModel.mWCCardRecord.mPhone.mIPhoneArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 604) {
                                    getCardModel.mWCCardRecord.mPhone.mMainArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 603) {
                                    getCardModel.mWCCardRecord.mPhone.mMobileArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 606) {
                                    getCardModel.mWCCardRecord.mPhone.mPagerArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 611) {
                                    getCardModel.mWCCardRecord.mPhone.mGoogleVoiceArray.add(ptrField.mFieldValue);
                                } else {
                                    getCardModel.mWCCardRecord.mPhone.mOtherArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 8) {
                                if (ptrField.mFieldSubtype == 803) {
                                    getCardModel.mWCCardRecord.mURL.mHomeArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 802) {
                                    getCardModel.mWCCardRecord.mURL.mWorkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 801) {
                                    getCardModel.mWCCardRecord.mURL.mHomePageArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 805) {
                                    getCardModel.mWCCardRecord.mURL.mFacebookArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 806) {
                                    getCardModel.mWCCardRecord.mURL.mTwitterArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 807) {
                                    getCardModel.mWCCardRecord.mURL.mPlurkArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 808) {
                                    getCardModel.mWCCardRecord.mURL.mLinkedInArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 809) {
                                    getCardModel.mWCCardRecord.mURL.mBlogArray.add(ptrField.mFieldValue);
                                } else if (ptrField.mFieldSubtype == 810) {
                                    getCardModel.mWCCardRecord.mURL.mProfileArray.add(ptrField.mFieldValue);
                                } else {
                                    getCardModel.mWCCardRecord.mURL.mOtherArray.add(ptrField.mFieldValue);
                                }
                            } else if (ptrField.mFieldType == 10) {
                                if (ptrField.mFieldSubtype == 1002) {
                                    WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrField.mFieldValue);
                                    if (getRecordDate != null) getCardModel.mWCCardRecord.mDate.mAnniversaryArray.add(getRecordDate);
                                } else if (ptrField.mFieldSubtype == 1001) {
                                    WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrField.mFieldValue);
                                    // The birthday is single-valued, and a value that fails to
                                    // parse leaves it unset.
                                    if (getRecordDate != null) getCardModel.mWCCardRecord.mBirthday = getRecordDate;
                                } else if (ptrField.mFieldSubtype == 1003) {
                                    WCXFModel.WCXFDate getRecordDate = DateUtility.getWCXFDate(ptrField.mFieldValue);
                                    if (getRecordDate != null) getCardModel.mWCCardRecord.mDate.mOtherArray.add(getRecordDate);
                                }
                            } else if (ptrField.mFieldType == 12) {
                                // Only "0" and "1" are mapped. Any other value leaves mSex as
                                // clear() left it.
                                if (ptrField.mFieldValue.equalsIgnoreCase("0")) {
                                    getCardModel.mWCCardRecord.mSex = "vWCXF_SEX_Male";
                                } else if (ptrField.mFieldValue.equalsIgnoreCase("1")) {
                                    getCardModel.mWCCardRecord.mSex = "vWCXF_SEX_Female";
                                }
                            } else if (ptrField.mFieldType == 101) {
                                WCXFModel.WCCardUserDefine getUserDefine = new WCXFModel.WCCardUserDefine();
                                getUserDefine.mLabel = ptrField.mData1;
                                getUserDefine.mContent = ptrField.mFieldValue;
                                getCardModel.mWCCardRecord.mUserDefineArray.add(getUserDefine);
                            } else if (ptrField.mFieldType == 103) {
                                if (aIsMyCard == false) {
                                    // Do not export PPAccountID field for my card.
                                    getCardModel.mWCCardRecord.mPPAccountArray.add(ptrField.mFieldValue);
                                }
                            }
                        }

                        // For my card, the account ID is read from setting 102 using the same
                        // database handle, and only a non-empty value is added.
                        if (aIsMyCard) {
                            // Export PPAccountID field for my card.
                            String getPPAccountID = MySettingUtility.queryMySetting(aContext, mySQL, 102);
                            if (getPPAccountID != null && getPPAccountID.length() > 0) {
                                getCardModel.mWCCardRecord.mPPAccountArray.add(getPPAccountID);
                            }
                        }

                        // Group IDs 2 and 3 become the tags "FAVOR" and "unVRF". IDs 4 to 7 become
                        // fixed Gmail group names listed as defaults. Any other ID is looked up by
                        // name and listed as user-defined, and it is dropped when the lookup
                        // returns null.
                        int getGroupID = 0;
                        boolean hasV2Group = false;
                        WCXFModel.WCCardV2Group getV2Group = new WCXFModel.WCCardV2Group();
                        for (String ptr : ptrCardModel.mWCCardInfo.mGroupID) {
                            // These strings were built from ints when the rows were read, so
                            // parsing them back cannot fail.
                            getGroupID = Integer.valueOf(ptr).intValue();
                            if (getGroupID == 2) {
                                WCXFModel.WCCardTag getTag = new WCXFModel.WCCardTag();
                                getTag.mName = "FAVOR";
                                getCardModel.mWCCardRecord.mTagArray.add(getTag);
                            } else if (getGroupID == 3) {
                                WCXFModel.WCCardTag getTag = new WCXFModel.WCCardTag();
                                getTag.mName = "unVRF";
                                getCardModel.mWCCardRecord.mTagArray.add(getTag);
                            } else if (getGroupID == 4) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("My Contacts(Gmail)");
                                getV2Group.mDefaults.add("My Contacts(Gmail)");
                            } else if (getGroupID == 5) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("Friends(Gmail)");
                                getV2Group.mDefaults.add("Friends(Gmail)");
                            } else if (getGroupID == 6) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("Family(Gmail)");
                                getV2Group.mDefaults.add("Family(Gmail)");
                            } else if (getGroupID == 7) {
                                hasV2Group = true;
                                getCardModel.mWCCardRecord.mGroupArray.add("Coworkers(Gmail)");
                                getV2Group.mDefaults.add("Coworkers(Gmail)");
                            } else {
                                String getGroupName = queryExportGroupName(aContext, ptr);
                                if (getGroupName != null) {
                                    hasV2Group = true;
                                    getCardModel.mWCCardRecord.mGroupArray.add(getGroupName);
                                    getV2Group.mDefines.add(getGroupName);
                                }
                            }
                        }
                        // A V2 group entry is written only when at least one named group was
                        // added; tags alone do not create one.
                        if (hasV2Group) getCardModel.mWCCardRecord.mV2GroupArray.add(getV2Group);
                        getCardModel.mImageFilePath = CommonUtility.getStorageCardDirectory(aContext);
                        {
                            // Image sizes are taken from files on disk, found by card ID. A
                            // missing file gives size 0. The (int) cast wraps lengths above
                            // Integer.MAX_VALUE.
                            getImagePath = CommonUtility.getAbsoluteFileName(aContext, 0, getCardModel.mWCCardRecord.mUniqueID, "Front.jpg");
                            File getFile = new File(getImagePath);
                            if (getFile.exists()) {
                                getCardModel.mWCCardRecord.mFrontImageSize = (int)getFile.length();
                                // ImageFlag is assigned 1 for a front image and 3 for a back
                                // image, and 4 is ORed in for a photo. For example: front only
                                // gives 1, front and back give 3, all three give 7, and front plus
                                // photo give 5.
                                getCardModel.mWCCardRecord.mImageFlag = 1;
                            } else {
                                getCardModel.mWCCardRecord.mFrontImageSize = 0;
                            }
                        }
                        {
                            getImagePath = CommonUtility.getAbsoluteFileName(aContext, 0, getCardModel.mWCCardRecord.mUniqueID, "Back.jpg");
                            File getFile = new File(getImagePath);
                            if (getFile.exists()) {
                                getCardModel.mWCCardRecord.mBackImageSize = (int)getFile.length();
                                getCardModel.mWCCardRecord.mImageFlag = 3;
                            } else {
                                getCardModel.mWCCardRecord.mBackImageSize = 0;
                            }
                        }
                        {
                            getImagePath = CommonUtility.getAbsoluteFileName(aContext, 0, getCardModel.mWCCardRecord.mUniqueID, "Photo.jpg");
                            File getFile = new File(getImagePath);
                            if (getFile.exists()) {
                                getCardModel.mWCCardRecord.mIDPhotoImageSize = (int)getFile.length();
                                getCardModel.mWCCardRecord.mImageFlag |= 4;
                            } else {
                                getCardModel.mWCCardRecord.mIDPhotoImageSize = 0;
                            }
                        }
                        // write_rtn is reused, so a negative result here stops the records for the
                        // cards that follow.
                        write_rtn = JNISDK_WCXF.WriteOneRecord(getCardModel);
                    }
                }
                // Progress carries the card index i as arg1. It is sent for every index, even when
                // the card was skipped or not written.
                if (aHandler != null) aHandler.obtainMessage(R.id.udm_export_wcxf_step, i, 0).sendToTarget();
            }
            // The close result replaces the last write result, so the caller sees the close code
            // rather than the per-record codes.
            write_rtn = JNISDK_WCXF.CloseWCXFFile(1);
        }

        // Either the failed open code or the close result.
        return write_rtn;
    }


    /**
     * Gets system country code.
     *
     * @param aCountryCode if aCountryCode is NULL, will use system default value.
     * @return country code
     */
    public static byte getSystemCountryCode(String aCountryCode) {
        // 0 is returned for any country not listed, including an empty default locale country.
        byte rtn = (byte)   0;

        // Null or empty input falls back to the default locale's country. Matching ignores case,
        // so "tw" and "TW" both give 1.
        if (aCountryCode == null || aCountryCode.length() == 0)
            aCountryCode = Locale.getDefault().getCountry();

        // Each number is what every caller receives for that country, so changing an existing
        // assignment changes their results. New countries need a number not yet used.
        if (aCountryCode.compareToIgnoreCase("TW") == 0)
            rtn = (byte)    1;
        else if (aCountryCode.compareToIgnoreCase("US") == 0)
            rtn = (byte)    2;
        else if (aCountryCode.compareToIgnoreCase("CN") == 0)
            rtn = (byte)    3;
        else if (aCountryCode.compareToIgnoreCase("HK") == 0)
            rtn = (byte)    4;
        else if (aCountryCode.compareToIgnoreCase("CA") == 0)
            rtn = (byte)    5;
        else if (aCountryCode.compareToIgnoreCase("UK") == 0)
            rtn = (byte)    6;
        else if (aCountryCode.compareToIgnoreCase("IN") == 0)
            rtn = (byte)    7;
        else if (aCountryCode.compareToIgnoreCase("SG") == 0)
            rtn = (byte)    8;
        else if (aCountryCode.compareToIgnoreCase("MY") == 0)
            rtn = (byte)    9;
        else if (aCountryCode.compareToIgnoreCase("ID") == 0)
            rtn = (byte)    10;
        else if (aCountryCode.compareToIgnoreCase("JP") == 0)
            rtn = (byte)    11;
        else if (aCountryCode.compareToIgnoreCase("KR") == 0)
            rtn = (byte)    12;
        else if (aCountryCode.compareToIgnoreCase("AU") == 0)
            rtn = (byte)    13;
        else if (aCountryCode.compareToIgnoreCase("DE") == 0)
            rtn = (byte)    14;
        else if (aCountryCode.compareToIgnoreCase("FR") == 0)
            rtn = (byte)    15;
        else if (aCountryCode.compareToIgnoreCase("IT") == 0)
            rtn = (byte)    16;
        else if (aCountryCode.compareToIgnoreCase("ES") == 0)
            rtn = (byte)    17;
        else if (aCountryCode.compareToIgnoreCase("PT") == 0)
            rtn = (byte)    18;
        else if (aCountryCode.compareToIgnoreCase("NL") == 0)
            rtn = (byte)    19;
        else if (aCountryCode.compareToIgnoreCase("BR") == 0)
            rtn = (byte)    20;
        else if (aCountryCode.compareToIgnoreCase("AT") == 0)
            rtn = (byte)    21;
        else if (aCountryCode.compareToIgnoreCase("BE") == 0)
            rtn = (byte)    22;
        else if (aCountryCode.compareToIgnoreCase("CH") == 0)
            rtn = (byte)    23;
        else if (aCountryCode.compareToIgnoreCase("NO") == 0)
            rtn = (byte)    24;
        else if (aCountryCode.compareToIgnoreCase("HU") == 0)
            rtn = (byte)    25;
        else if (aCountryCode.compareToIgnoreCase("PL") == 0)
            rtn = (byte)    26;
        else if (aCountryCode.compareToIgnoreCase("SE") == 0)
            rtn = (byte)    27;
        else if (aCountryCode.compareToIgnoreCase("DK") == 0)
            rtn = (byte)    28;
        else if (aCountryCode.compareToIgnoreCase("FI") == 0)
            rtn = (byte)    29;
        else if (aCountryCode.compareToIgnoreCase("TR") == 0)
            rtn = (byte)    30;
        else if (aCountryCode.compareToIgnoreCase("RU") == 0)
            rtn = (byte)    31;
        else if (aCountryCode.compareToIgnoreCase("GR") == 0)
            rtn = (byte)    32;
        else if (aCountryCode.compareToIgnoreCase("MX") == 0)
            rtn = (byte)    33;
        else if (aCountryCode.compareToIgnoreCase("CZ") == 0)
            rtn = (byte)    34;
        else if (aCountryCode.compareToIgnoreCase("SK") == 0)
            rtn = (byte)    35;
        else if (aCountryCode.compareToIgnoreCase("NZ") == 0)
            rtn = (byte)    36;
        else if (aCountryCode.compareToIgnoreCase("PH") == 0)
            rtn = (byte)    37;
        else if (aCountryCode.compareToIgnoreCase("TH") == 0)
            rtn = (byte)    38;
        else if (aCountryCode.compareToIgnoreCase("VN") == 0)
            rtn = (byte)    39;
        else if (aCountryCode.compareToIgnoreCase("BG") == 0)
            rtn = (byte)    40;
        else if (aCountryCode.compareToIgnoreCase("CY") == 0)
            rtn = (byte)    41;
        else if (aCountryCode.compareToIgnoreCase("SI") == 0)
            rtn = (byte)    42;
        else if (aCountryCode.compareToIgnoreCase("RO") == 0)
            rtn = (byte)    43;
        else if (aCountryCode.compareToIgnoreCase("HR") == 0)
            rtn = (byte)    44;
        else if (aCountryCode.compareToIgnoreCase("IE") == 0)
            rtn = (byte)    45;
        else if (aCountryCode.compareToIgnoreCase("LI") == 0)
            rtn = (byte)    46;
        else if (aCountryCode.compareToIgnoreCase("LU") == 0)
            rtn = (byte)    47;
        else if (aCountryCode.compareToIgnoreCase("BY") == 0)
            rtn = (byte)    48;
        else if (aCountryCode.compareToIgnoreCase("UA") == 0)
            rtn = (byte)    49;
        else if (aCountryCode.compareToIgnoreCase("EE") == 0)
            rtn = (byte)    50;
        else if (aCountryCode.compareToIgnoreCase("KZ") == 0)
            rtn = (byte)    51;
        else if (aCountryCode.compareToIgnoreCase("LV") == 0)
            rtn = (byte)    52;
        else if (aCountryCode.compareToIgnoreCase("LT") == 0)
            rtn = (byte)    53;
        return  (rtn);
    }   //  getSystemCountryCode

    /**
     * Gets system language.
     */
    public static short getSystemLanguage() {
        // This is the value for any language not listed below.
        short rtn = (short) 0x0409;   //  ENGLISH-US

        String  aLanguage_2 = Locale.getDefault().getLanguage();
        String  aCountryCode = Locale.getDefault().getCountry();


        // The language is matched first, and only Chinese and Portuguese also look at the country.
        // Locale returns lowercase codes, which compareToIgnoreCase handles.
        if (aLanguage_2.compareToIgnoreCase("AF") == 0)
            rtn = (short)   0x0436;
        else if (aLanguage_2.compareToIgnoreCase("SQ") == 0)
            rtn = (short)   0x041C;
        else if (aLanguage_2.compareToIgnoreCase("AR") == 0)
            rtn = (short)   0x0401;
        else if (aLanguage_2.compareToIgnoreCase("HY") == 0)
            rtn = (short)   0x042B;
        else if (aLanguage_2.compareToIgnoreCase("AZ") == 0)
            rtn = (short)   0x042C;
        else if (aLanguage_2.compareToIgnoreCase("EU") == 0)
            rtn = (short)   0x042D;
        else if (aLanguage_2.compareToIgnoreCase("BE") == 0)
            rtn = (short)   0x0423;
        else if (aLanguage_2.compareToIgnoreCase("BG") == 0)
            rtn = (short)   0x0402;
        else if (aLanguage_2.compareToIgnoreCase("CA") == 0)
            rtn = (short)   0x0403;
        else if (aLanguage_2.compareToIgnoreCase("ZH") == 0)
        {
            // For Chinese, CN gives 0x0804, TW or HK give 0x0404, and any other country gives
            // 0x0004.
            if (aCountryCode.compareToIgnoreCase("CN") == 0)
                rtn = (short)   0x0804;
            else if (aCountryCode.compareToIgnoreCase("TW") == 0 || aCountryCode.compareToIgnoreCase("HK") == 0)
                rtn = (short)   0x0404;
            else
                rtn = (short)   0x0004;
        }
        else if (aLanguage_2.compareToIgnoreCase("HR") == 0)
            rtn = (short)   0x041A;
        else if (aLanguage_2.compareToIgnoreCase("CS") == 0)
            rtn = (short)   0x0405;
        else if (aLanguage_2.compareToIgnoreCase("DA") == 0)
            rtn = (short)   0x0406;
        else if (aLanguage_2.compareToIgnoreCase("NL") == 0)
            rtn = (short)   0x0413;
        else if (aLanguage_2.compareToIgnoreCase("EN") == 0)
            rtn = (short)   0x0409;
        else if (aLanguage_2.compareToIgnoreCase("ET") == 0)
            rtn = (short)   0x0425;
        else if (aLanguage_2.compareToIgnoreCase("FO") == 0)
            rtn = (short)   0x0438;
        else if (aLanguage_2.compareToIgnoreCase("FA") == 0)
            rtn = (short)   0x0429;
        else if (aLanguage_2.compareToIgnoreCase("FI") == 0)
            rtn = (short)   0x040B;
        else if (aLanguage_2.compareToIgnoreCase("FR") == 0)
            rtn = (short)   0x040C;
        else if (aLanguage_2.compareToIgnoreCase("KA") == 0)
            rtn = (short)   0x0437;
        else if (aLanguage_2.compareToIgnoreCase("DE") == 0)
            rtn = (short)   0x0407;
        else if (aLanguage_2.compareToIgnoreCase("EL") == 0)
            rtn = (short)   0x0408;
        else if (aLanguage_2.compareToIgnoreCase("IW") == 0)
            rtn = (short)   0x040D;
        else if (aLanguage_2.compareToIgnoreCase("HI") == 0)
            rtn = (short)   0X0439;
        else if (aLanguage_2.compareToIgnoreCase("HU") == 0)
            rtn = (short)   0x040E;
        else if (aLanguage_2.compareToIgnoreCase("IS") == 0)
            rtn = (short)   0x040F;
        else if (aLanguage_2.compareToIgnoreCase("IN") == 0)
            rtn = (short)   0x0421;
        else if (aLanguage_2.compareToIgnoreCase("IT") == 0)
            rtn = (short)   0x0410;
        else if (aLanguage_2.compareToIgnoreCase("JA") == 0)
            rtn = (short)   0x0411;
        else if (aLanguage_2.compareToIgnoreCase("KK") == 0)
            rtn = (short)   0x043F;
        else if (aLanguage_2.compareToIgnoreCase("KY") == 0)
            rtn = (short)   0x0457;
        else if (aLanguage_2.compareToIgnoreCase("KO") == 0)
            rtn = (short)   0x0412;
        else if (aLanguage_2.compareToIgnoreCase("LV") == 0)
            rtn = (short)   0x0426;
        else if (aLanguage_2.compareToIgnoreCase("LT") == 0)
            rtn = (short)   0x0427;
        else if (aLanguage_2.compareToIgnoreCase("MK") == 0)
            rtn = (short)   0x042F;
        else if (aLanguage_2.compareToIgnoreCase("ML") == 0)
            rtn = (short)   0x043E;
        else if (aLanguage_2.compareToIgnoreCase("MR") == 0)
            rtn = (short)   0x044E;
        else if (aLanguage_2.compareToIgnoreCase("NO") == 0)
            rtn = (short)   0x0414;
        else if (aLanguage_2.compareToIgnoreCase("PL") == 0)
            rtn = (short)   0x0415;
        else if (aLanguage_2.compareToIgnoreCase("PT") == 0)
        {
            if (aCountryCode.compareToIgnoreCase("BZ") == 0)
                rtn = (short)   0x0416;
            else
                rtn = (short)   0x0816;
        }
        else if (aLanguage_2.compareToIgnoreCase("RO") == 0)
            rtn = (short)   0x0418;
        else if (aLanguage_2.compareToIgnoreCase("RU") == 0)
            rtn = (short)   0x0419;
        else if (aLanguage_2.compareToIgnoreCase("SA") == 0)
            rtn = (short)   0x044F;
        else if (aLanguage_2.compareToIgnoreCase("SR") == 0)
            rtn = (short)   0x081A;
        else if (aLanguage_2.compareToIgnoreCase("SK") == 0)
            rtn = (short)   0x041B;
        else if (aLanguage_2.compareToIgnoreCase("SL") == 0)
            rtn = (short)   0x0424;
        else if (aLanguage_2.compareToIgnoreCase("ES") == 0)
            rtn = (short)   0x040A;
        else if (aLanguage_2.compareToIgnoreCase("SW") == 0)
            rtn = (short)   0x0441;
        else if (aLanguage_2.compareToIgnoreCase("SV") == 0)
            rtn = (short)   0x041D;
        else if (aLanguage_2.compareToIgnoreCase("TA") == 0)
            rtn = (short)   0x0449;
        else if (aLanguage_2.compareToIgnoreCase("TT") == 0)
            rtn = (short)   0x0444;
        else if (aLanguage_2.compareToIgnoreCase("TH") == 0)
            rtn = (short)   0x041E;
        else if (aLanguage_2.compareToIgnoreCase("TR") == 0)
            rtn = (short)   0x041F;
        else if (aLanguage_2.compareToIgnoreCase("UK") == 0)
            rtn = (short)   0x0422;
        else if (aLanguage_2.compareToIgnoreCase("UR") == 0)
            rtn = (short)   0x0420;
        else if (aLanguage_2.compareToIgnoreCase("UZ") == 0)
            rtn = (short)   0x0443;
        else if (aLanguage_2.compareToIgnoreCase("VI") == 0)
            rtn = (short)   0x042A;
        return (rtn);
    }

    /**
     * Returns full address from individual address attributes.
     */
    public static String getFullAddress(String aStreet, String aCity, String aState, String aZip, String aCountry, String aCountryCode, int aAddrFormat, int aRecogLang, short aSystemLang, boolean aIsShowCountry) {
        String  rtn = "";
        // The buffer is zero-initialised, so it stays all zeros when no country code is given.
        char[]  aCountryCode_3 = new char[3];
        char[]  aStreet_Buf = null, aCity_Buf = null, aState_Buf = null, aZip_Buf = null, aCountry_Buf = null;
        char[]  aFormatedAddrID_Buf = null;
        int     aFormattedAddrID = 0;
        int     aBuf_Size = 0;
        boolean aIsCC_Exist = false;

        // Only the first two characters are copied, and the third slot is a 0 terminator. A
        // non-empty code must therefore have at least two characters, or charAt(1) throws
        // StringIndexOutOfBoundsException.
        if (aCountryCode != null && aCountryCode.length() > 0)
        {
            aCountryCode_3[0] = aCountryCode.charAt(0);
            aCountryCode_3[1] = aCountryCode.charAt(1);
            aCountryCode_3[2] = 0;
            aIsCC_Exist = true;
        }

        if (aStreet != null)
            aStreet_Buf = aStreet.trim().toCharArray();
        if (aCity != null)
            aCity_Buf = aCity.trim().toCharArray();
        if (aState != null)
            aState_Buf = aState.trim().toCharArray();
        if (aZip != null)
            aZip_Buf = aZip.trim().toCharArray();
        if (aCountry != null && aCountry.length() > 0)
            aCountry_Buf = aCountry.trim().toCharArray();
        else
        {
            // An empty or null country gets a zero-filled 128-char buffer so the address library
            // can write a detected country into it. It is read back at line 323; if nothing was
            // written, trim() strips the zeros and the country becomes "".
            aCountry_Buf = new char[128];
            Arrays.fill(aCountry_Buf, (char) 0);
        }
        aFormattedAddrID = aAddrFormat;
        // Any value <= 0 means "detect". That value is still passed on as the format argument, and
        // the detected ID replaces it.
        if (aFormattedAddrID <= 0)
        {
            //  Auto detect the format ID only when no valid format ID is given.
            short   aLang = getSystemLanguage();
            // With no country code, null is passed instead of the buffer, so the library detects
            // from the address text alone.
            if (aIsCC_Exist == true)
                aFormattedAddrID = JNISDK_ADDR.AddressFormatID(aStreet_Buf, aCity_Buf, aState_Buf, aZip_Buf, aCountry_Buf,
                        aAddrFormat, aCountryCode_3, -1, aLang);
            else
                aFormattedAddrID = JNISDK_ADDR.AddressFormatID(aStreet_Buf, aCity_Buf, aState_Buf, aZip_Buf, aCountry_Buf,
                        aAddrFormat, null, -1, aLang);
        }
        String.valueOf(aCountryCode_3).trim();
        // This reads the country back only when none was passed in. When aAddrFormat > 0,
        // AddressFormatID is not called, so the zero buffer yields "". After this line aCountry is
        // never null.
        if (aCountry == null || aCountry.length() <= 0)
            aCountry = String.valueOf(aCountry_Buf).trim();

        //  Calculate the buffer size.
        aState_Buf = null;
        aStreet_Buf = null;
        aZip_Buf = null;
        aCity_Buf = null;
        aCountry_Buf = null;
        // The output size is 16 plus the trimmed lengths of all parts. For example, "1 Main St"
        // (9) + "Springfield" (11) + "IL" (2) + "12345" (5) + "" (0) gives 16 + 27 = 43 chars.
        aBuf_Size = 16;
        if (aStreet != null)
        {
            aBuf_Size += aStreet.trim().length();
            aStreet_Buf = aStreet.trim().toCharArray();
        }
        if (aCity != null)
        {
            aBuf_Size += aCity.trim().length();
            aCity_Buf = aCity.trim().toCharArray();
        }
        if (aState != null)
        {
            aBuf_Size += aState.trim().length();
            aState_Buf = aState.trim().toCharArray();
        }
        if (aZip != null)
        {
            aBuf_Size += aZip.trim().length();
            aZip_Buf = aZip.trim().toCharArray();
        }
        if (aCountry != null)
        {
            aBuf_Size += aCountry.trim().length();
            aCountry_Buf = aCountry.trim().toCharArray();
        }
        aFormatedAddrID_Buf = new char[aBuf_Size];

        //  Leave the country out of the full address unless it is to be shown.
        if (aIsShowCountry == true) {
            JNISDK_ADDR.FullAddress(aStreet_Buf, aCity_Buf, aState_Buf, aZip_Buf, aCountry_Buf, aFormattedAddrID, aFormatedAddrID_Buf);
        } else {
            // An empty array, not null, is passed so the formatter gets a country with no
            // characters and leaves it out of the result.
            JNISDK_ADDR.FullAddress(aStreet_Buf, aCity_Buf, aState_Buf, aZip_Buf, "".toCharArray(), aFormattedAddrID, aFormatedAddrID_Buf);
        }

        // trim() drops the unused zero chars at the end of the fixed-size output buffer, as well
        // as surrounding spaces.
        rtn = String.valueOf(aFormatedAddrID_Buf).trim();
        return (rtn);
    }   //  getFullAddress

    /**
     * Deletes the current card and its fields from the database.
     */
    public static long updateFieldToDatabase(Context aContext, SQLiteDatabase aSQL) {
        // The result stays -1 when no database can be had or there is no current card model with
        // fields and info.
        long    rtn = (long)    -1, aRowID = 0;
        boolean aIsAutoDetectCloseSQL = false;

        // A database opened here is closed again at the end. One passed in by the caller is left
        // open.
        if (aSQL == null)
        {
            //  If the SQL is NULL, auto detect open/close SQL.
            aIsAutoDetectCloseSQL = true;
            aSQL = getSQLiteDatabase(aContext, true);
        }

        if (aSQL != null)
        {
            WCXF_CardModel  aWoCaMo = CommonUtility.getCardModel(aContext);
            if (aWoCaMo == null || aWoCaMo.mWCCardField == null || aWoCaMo.mWCCardInfo == null)
                return (rtn);

            // Fields are deleted before the card row, and both deletes are keyed by the current
            // model's mCardID. Only the WCCard count is returned; the field count is not used.
            aRowID = aSQL.delete("WCCardField", "CardID=?", new String[] { String.valueOf(aWoCaMo.mWCCardInfo.mCardID) });
            rtn = aSQL.delete("WCCard", "CardID=?", new String[] { String.valueOf(aWoCaMo.mWCCardInfo.mCardID) });
        }

        // Only the connection this method opened itself is closed.
        if (aIsAutoDetectCloseSQL == true)
        {
            //  Close the SQLiteDatabase if it is NULL at beginning.
            closeDatabase(aContext);
        }
        return (rtn);
    }   //  updateFieldToDatabase

    /**
     * Is duplicate record in the database.
     *
     * @return 0 if the new record duplicates the database record, otherwise 1.
     */
    public static int IsDuplicateRecord(WCXF_CardModel aDatabaseRecord, WCXF_CardModel aNewRecord) {
        String  aName = "", aCopmany = "", aEmail = "";
        String  aDatabaseName = "";
        int     aIs_Email_Duplicated = 0, aIs_Copmany_Duplicated = 0, aIs_Name_Duplicated = 0;
        int     aEmailCount = 0, aCompanyCount = 0, aNameCount = 0;

        //  At first, count the email, name and company fields of the database record.
        for (WCCardField aWoCaFiMo2 : aDatabaseRecord.mWCCardField)
        {
            if (aWoCaFiMo2.mFieldType == 7)
            {
                //  Email.
                aEmailCount += 1;
            }
            else if (aWoCaFiMo2.mFieldType == 1)
            {
                //  Name.
                aNameCount += 1;
            }
            else if (aWoCaFiMo2.mFieldType == 2)
            {
                //  Company.
                aCompanyCount += 1;
            }
        }

        //  Without a name the record is never treated as a duplicate.
        if (aNameCount == 0 || !(aNameCount != 0 || aCompanyCount != 0 && aEmailCount != 0))
            return (1);

        for (WCCardField aWoCaFiMo1 : aNewRecord.mWCCardField)
        {
            // The else-if chain checks each new field only against kinds the database record
            // actually has. A kind stops being checked once it has matched once.
            if (aEmailCount > 0 && aIs_Email_Duplicated == 0 && aWoCaFiMo1.mFieldType == 7)
            {
                aEmail = aWoCaFiMo1.mFieldValue;
                // An empty new email never matches. The comparison is exact and case-sensitive.
                if (aEmail.length() > 0)
                {
                    for (WCCardField aWoCaFiMo2 : aDatabaseRecord.mWCCardField)
                    {
                        if (aWoCaFiMo2.mFieldType == 7 && aWoCaFiMo2.mFieldValue.compareTo(aEmail) == 0)
                        {
                            aIs_Email_Duplicated = 1;
                            break;
                        }
                    }
                }
            }
            else if (aCompanyCount > 0 && aIs_Copmany_Duplicated == 0 && aWoCaFiMo1.mFieldType == 2)
            {
                aCopmany = aWoCaFiMo1.mFieldValue;
                if (aCopmany.length() > 0)
                {
                    for (WCCardField aWoCaFiMo2 : aDatabaseRecord.mWCCardField)
                    {
                        if (aWoCaFiMo2.mFieldType == 2 && aWoCaFiMo2.mFieldValue.compareTo(aCopmany) == 0)
                        {
                            aIs_Copmany_Duplicated = 1;
                            break;
                        }
                    }
                }
            }
            else if (aNameCount > 0 && aIs_Name_Duplicated == 0 && aWoCaFiMo1.mFieldType == 1)
            {
                // Names are compared as combined strings built from mData2 to mData4, so two
                // records match only if their combined names are identical.
                aName = getViewerCombinedName(aWoCaFiMo1.mData2, aWoCaFiMo1.mData3, aWoCaFiMo1.mData4, 1);
                for (WCCardField aWoCaFiMo2 : aDatabaseRecord.mWCCardField)
                {
                    if (aWoCaFiMo2.mFieldType == 1)
                    {
                        aDatabaseName = getViewerCombinedName(aWoCaFiMo2.mData2, aWoCaFiMo2.mData3, aWoCaFiMo2.mData4, 1);
                        if (aDatabaseName.compareTo(aName) == 0)
                        {
                            aIs_Name_Duplicated = 1;
                            break;
                        }
                    }
                }
            }
        }

        //  The name must match; if the record has email or company fields, one of them must match too.
        if (aIs_Name_Duplicated == 0)
            return (1);
        else
        {
            // With a matching name, a database record holding neither email nor company counts as
            // a duplicate. Otherwise an email or company must match as well. For example, if the
            // database has a name and "a@x", and the new record has the same name and "b@x", the
            // result is 1.
            if (aCompanyCount == 0 && aEmailCount == 0)
                return (0);
            else
            {
                if (aIs_Email_Duplicated == 1 || aIs_Copmany_Duplicated == 1)
                    return (0);
                else
                {
                    return (1);
                }
            }
        }
    }   //  IsDuplicateRecord


	/**
	 * Returns 1 when the imported record is not a duplicate of the stored one and 0 when it is. To
	 * be a duplicate, both cards need the same number of name, company and email fields, at least
	 * one combined name must match, and at least one email or company must match. For example, one
	 * name, one company and no email on both sides, with equal names and companies, gives 0. One
	 * extra imported email gives 1.
	 */
	public static int isDuplicateRecordWCXF(WCXF_CardModel aDatabaseRecord, WCXFModel aNewRecord) {

		//return 1 代表不重複
		//return 0 代表重複
		/*
		 * 1) 先統計database及匯入的3個自定義欄位個數
		 * 2) 先檢查3個欄位個數是否相同，若有不同，代表不重複(return 1)
		 * 3) 若是3個欄位個數皆相同，分別檢查email、公司及名字是否有相同的
		 * 4) 名字相同，且email或公司其中一項相同，即為重複(return 0)
		 * 5) 其餘不重複(return 1)
		*/
		//計算database裡面，名片各自定義欄位的數量
		int dbEmailCount = 0;
		int dbCompanyCount = 0;
		int dbNameCount = 0;
		for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
			if(tempWCCardField.mFieldType == 7){//Email欄位
				dbEmailCount++;
			}else if(tempWCCardField.mFieldType == 1){//Name欄位
				dbNameCount++;
			}else if(tempWCCardField.mFieldType == 2){//Company欄位
				dbCompanyCount++;
			}
		}
		//計算需匯入名片各自定義欄位的數量
		int wcxfEmailCount = aNewRecord.mWCCardRecord.mEmail.mHomeArray.size() + 
				aNewRecord.mWCCardRecord.mEmail.mWorkArray.size() +
				aNewRecord.mWCCardRecord.mEmail.mOtherArray.size();
		int wcxfCompanyCount = aNewRecord.mWCCardRecord.mCompanyArray.size();
		int wcxfNameCount = aNewRecord.mWCCardRecord.mNameArray.size();
		
		//先對database及wcxf各欄位的數量進行比較
		if(dbNameCount == 0 || (dbNameCount == 0 && (dbCompanyCount == 0 || dbEmailCount == 0))){
			//database名片沒有名字欄位，直接視為不重複
			return 1;
		}else if(wcxfNameCount != dbNameCount || wcxfCompanyCount != dbCompanyCount || wcxfEmailCount != dbEmailCount){
			//若其中有一欄位個數不相同，代表不是重複的
			return 1;
		}else{
			//3個自定義欄位個數皆相同，檢查個別自定義欄位內容
			boolean haveSameEmail = false;
			boolean haveSameCompany = false;
			boolean haveSameName = false;
			
			//開始檢查email欄位
			if(dbEmailCount > 0){
				WCXFModel.WCCardEmail tempEmail = aNewRecord.mWCCardRecord.mEmail;
				//檢查公司信箱
				if(haveSameEmail == false){
					for(String checkEmail : tempEmail.mWorkArray){
						// Empty imported values are skipped, so an empty email or company never
						// counts as a match.
						if(checkEmail.length() > 0 ){
							for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
								if(tempWCCardField.mFieldType == 7 && tempWCCardField.mFieldValue.compareTo(checkEmail) == 0){
									haveSameEmail = true;
									// This break leaves only the inner scan. The flag stays true,
									// so later lists are not checked.
									break;
								}
							}
						}
					}
				}
				//檢查家裡信箱
				if(haveSameEmail == false){
					for(String checkEmail : tempEmail.mHomeArray){
						if(checkEmail.length() > 0 ){
							for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
								if(tempWCCardField.mFieldType == 7 && tempWCCardField.mFieldValue.compareTo(checkEmail) == 0){
									haveSameEmail = true;
									break;
								}
							}
						}
					}
				}
				//檢查其他信箱
				if(haveSameEmail == false){
					for(String checkEmail : tempEmail.mOtherArray){
						if(checkEmail.length() > 0 ){
							for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
								if(tempWCCardField.mFieldType == 7 && tempWCCardField.mFieldValue.compareTo(checkEmail) == 0){
									haveSameEmail = true;
									break;
								}
							}
						}
					}
				}
			}
			
			//開始檢查company欄位
			if(dbCompanyCount > 0 && haveSameCompany == false){
				for(WCXFModel.WCCardCompany tempCompany : aNewRecord.mWCCardRecord.mCompanyArray){
					String checkCompanyName = tempCompany.mName;
					if(checkCompanyName.length() > 0 ){
						for(WCCardField tempWCCardField : aDatabaseRecord.mWCCardField) {
							if(tempWCCardField.mFieldType == 2 && tempWCCardField.mFieldValue.compareTo(checkCompanyName) == 0){
								haveSameCompany = true;
								break;
							}
						}
					}
				}	
			}
			
			//開始檢查Name欄位，name比較方式不一樣
			if(dbNameCount > 0 && haveSameName == false){
				for(WCXFModel.WCCardName tempName : aNewRecord.mWCCardRecord.mNameArray){
					//取存取檔的名字做串接
					String newFileCombineName = getViewerCombinedName(tempName.mFirst, tempName.mMiddle, tempName.mLast, 1);
					for(WCCardField tempCardField : aDatabaseRecord.mWCCardField) {
						if(tempCardField.mFieldType == 1){
							//串接database的名字欄位
							String dataBaseCombineName = getViewerCombinedName(tempCardField.mData2, tempCardField.mData3, tempCardField.mData4, 1);
							if(dataBaseCombineName.compareTo(newFileCombineName) == 0){
								haveSameName = true;
								break;
							}
						}
					}
				}
			}
			
			if(haveSameName == false){
				//若名字沒重複，代表不重複
				return 1;
			}else if(haveSameEmail == true || haveSameCompany == true){
				//若名字有相同，且email或公司其中一項有重複，代表重複
				return 0;
			}else
			{
				//其餘不重複
				return 1;
			}
			
		}
	}
	
	/**
	 * Auto Duplicate filter of WCXF format. If a card with the same card ID is already in the database, the newer
	 * one is kept by modified time and the groups are merged; otherwise the card is checked against aDBCardModels.
	 * 
	 * @param aContext
	 * @param aSQL
	 * @param aWCXFModel
     * @param aDBCardModels
	 * @param aChangeDefault
	 * @param aGroupID
	 * @param aIsSync
	 * @return	0. Database error, 1. Card ID already in database, 2. No database,
	 *          otherwise the result of FindDuplicateRecord
     */
	private static int AutoDuplicateFilter(Context aContext, android.database.sqlite.SQLiteDatabase aSQL, WCXFModel aWCXFModel, LinkedList<WCXF_CardModel> aDBCardModels, boolean aChangeDefault, String aGroupID, boolean aIsSync) {

		Global global = (Global) aContext.getApplicationContext();

		long rtnCode = 0;
		boolean autoClose = false;
		Cursor cursor;

		// When no database is passed in, one is opened here, and autoClose makes the found-record
		// path close it before returning.
		if (aSQL == null) {
			autoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}

		if (aSQL == null) {
			if (rtnCode < 0) {
				return 0;
			} else {
				return 2;
			}
		}

		if (aWCXFModel == null) {
			return 0;
		}

		// Check database to see if card is already exist
		cursor = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?",
				new String[] { aWCXFModel.mWCCardRecord.mUniqueID });

		if (cursor == null) {
			// If the query fails, the staged import image for this card is removed before
			// reporting a database error.
			deleteImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
			return 0;

		} else if (cursor.getCount() == 0) {
			// Card ID not found, look for a duplicate by content
			int result = FindDuplicateRecord(aContext, aWCXFModel, aDBCardModels, aSQL, aChangeDefault, aGroupID, aIsSync);
			cursor.close();
			return result;
		} else { // Found record in database
			while (cursor != null && cursor.moveToNext()) {
				String modifiedString = cursor.getString(cursor.getColumnIndex("ModifiedTime"));
				if (modifiedString != null) {
					// Turns a stored time written with a T separator and a trailing Z into the
					// space-separated form, so it can be compared with getDisplayDateString().
					modifiedString = modifiedString.replace("T", " ");
					modifiedString = modifiedString.replace("Z", "");
				} else {
					// Rows with no ModifiedTime are skipped, neither replaced nor merged, and the
					// method still returns 1.
					continue;
				}

				int cmpValue = 0;
				// This is a plain string comparison, so it orders times correctly only while both
				// strings share the same field order and zero-padded widths.
				cmpValue = modifiedString.compareToIgnoreCase(aWCXFModel.mWCCardRecord.mModifiedTime.getDisplayDateString());

				// An equal modified time means this exact version is already stored. The staged
				// import image is dropped and nothing else is changed.
				if (cmpValue == 0) {
					cursor.close();
					deleteImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
					return 1;
				}
				else {
					// The card's current groups come first, then the imported ones, with each ID
					// kept once.
					ArrayList<String> groupIDList = new ArrayList<String>();

					// Add original group of card to groupIDList
					ArrayList<String> groupList = queryGroupList(aContext, aSQL, aWCXFModel.mWCCardRecord.mUniqueID);
					if (groupList != null) {
						for (String value : groupList) {
							boolean ifExist = false;
							for (String ifExistValue : groupIDList) {
								if (value.equals(ifExistValue)) {
									ifExist = true;
									break;
								}
							}
							if (ifExist == false) {
								groupIDList.add(value);
							}
						}
					}

					// Check group again, save to groupIDList
					ArrayList<String> tmpGroupName = new ArrayList<String>();
					// Version 1 group names skip Unverified and Unfiled, compared without regard
					// to case. Version 2 groups take every default and defined name as given.
					if (aWCXFModel.mWCCardRecord.mV2GroupArray.size() == 0) {
						for (String groupName : aWCXFModel.mWCCardRecord.mGroupArray) {
							if (!groupName.equalsIgnoreCase("Unverified") && !groupName.equalsIgnoreCase("Unfiled")) {
								tmpGroupName.add(groupName);
							}
						}
					} else {
						for (WCXFModel.WCCardV2Group group : aWCXFModel.mWCCardRecord.mV2GroupArray) {
							for (String groupName : group.mDefaults) {
								tmpGroupName.add(groupName);
							}
							for (String groupName : group.mDefines) {
								tmpGroupName.add(groupName);
							}
						}
					}
					// With a changed default group, the imported group names are ignored and only
					// the default group is added next to the card's existing groups.
					if (global.mDefaultChange) { // Default group
						boolean ifExist = false;
						String value = String.valueOf(global.mDefaultGroupID);
						for (String ifExistValue : groupIDList) {
							if (value.equals(ifExistValue)) {
								ifExist = true;
								break;
							}
						}
						if (ifExist == false) {
							groupIDList.add(value);
						}
					} else {
						for (String mGroupName : tmpGroupName) {
							int groupID = queryGroupID(aContext, aSQL, mGroupName);
							if (groupID != -1) {
								String value = String.valueOf(groupID);
								boolean ifExist = false;
								// Check group for duplicated record, make sure add the group only once
								for (String ifExistValue : groupIDList) {
									if (value.equals(ifExistValue)) {
										ifExist = true;
										break;
									}
								}
								if (ifExist == false) {
									groupIDList.add(value);
								}
							} else { // Create new group
								GroupInfo group = new GroupInfo();
								group.mGroupName = mGroupName;
								// The new ID comes from getMaxGroupID and goes into the list
								// before the group row and its sync record are written.
								group.mGroupID = getMaxGroupID(aContext, aSQL);
								groupIDList.add(String.valueOf(group.mGroupID));

								insertGroupRecord(aContext, aSQL, group);
								// Sync group
								SyncUtility.insertGroupSync(aContext, aSQL, String.valueOf(group.mGroupID),
										1, 2);
							}
						}
					}

					boolean exist = isHaveDBFrontImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
					boolean isImportImageExist = isHaveImportFrontImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
					// A negative value means the stored ModifiedTime sorts before the imported one
					// as text, so the imported card is newer. Its fields replace the stored ones,
					// and its image replaces the stored image.
					if (cmpValue < 0) {
						// Imported card is newer, replace the stored one
						aSQL.delete("WCCardField", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });
						aSQL.delete("WCCard", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });

						WCXF_CardModel newDBCardModel = queryCardRecord(aContext, null, aWCXFModel.mWCCardRecord.mUniqueID);
						saveFieldToDatabase(aContext, aSQL, aWCXFModel, newDBCardModel, aIsSync, groupIDList);

						if (isImportImageExist) {
							if (exist) {
								try {
									CommonUtility.deleteImageFile(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							renameImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
						}
					} else {
						if (exist && isImportImageExist) {
							deleteImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
						} else if (!exist && isImportImageExist) {
							renameImportCardImage(aContext, aWCXFModel.mWCCardRecord.mUniqueID);
						}

						WCXF_CardModel tmpCardModel = queryCardRecord(aContext, null, aWCXFModel.mWCCardRecord.mUniqueID);
						if (tmpCardModel != null) {
							// Delete the duplicated record
							aSQL.delete("WCCardField", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });
							aSQL.delete("WCCard", "CardID=?", new String[] { aWCXFModel.mWCCardRecord.mUniqueID });

							tmpCardModel.mWCCardInfo.mGroupID.clear();
							tmpCardModel.mWCCardInfo.mGroupID = groupIDList;
							saveFieldToDatabase(aContext, aSQL, tmpCardModel, aChangeDefault, aGroupID, true, false);
						}
					}
				}

				// Both the replace and the merge path mark the sync entry with status 1 and action
				// 1, so the change is picked up by sync.
				SyncEntry temp = SyncUtility.querySyncContact(aContext, aSQL, aWCXFModel.mWCCardRecord.mUniqueID);
				if (temp != null) {
					temp.mStatus = 1;
					temp.mAction = 1;
					SyncUtility.updateSyncContactByLocal(aContext, aSQL, temp);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (autoClose) {
				closeDatabase(aContext);
			}
			return 1;
		}
	}

    /**
     * Loads every card in pages of 3000 rows. For example, 7000 cards are read at offsets 0, 3000
     * and 6000. Only name, email and company fields are read, and only cards having a name and an
     * email or company are kept.
     */
    private static LinkedList<WCXF_CardModel> LoadAllCardModel(Context aContext, String aGroupID, boolean aChangeDefault) {
        SQLiteDatabase mySQL;
        LinkedList<WCXF_CardModel> myDBCardModels = new LinkedList<WCXF_CardModel>();

        mySQL = getSQLiteDatabase(aContext, false);

        if (mySQL != null){
            long cardCount = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCCard", null);

            for (int i = 0; cardCount > 0 && i < cardCount; i += 3000) {
                Cursor cursor = mySQL.rawQuery("SELECT * FROM WCCard LIMIT '" + i + "', 3000", null);

                while (cursor != null && cursor.moveToNext()) {
                    WCXF_CardModel myCardModel = new WCXF_CardModel(aContext);
                    myCardModel.mWCCardInfo = myCardModel.new WCCardInfo();
                    myCardModel.mWCCardInfo.mCardID = cursor.getString(cursor.getColumnIndex("CardID"));

                    String mod = cursor.getString(cursor.getColumnIndex("ModifiedTime"));
                    if (mod != null) {
                        // Every capital letter becomes a space and the edges are trimmed, so a T
                        // separator turns into a space and a trailing Z disappears.
                        mod = mod.replaceAll("[A-Z]", " ");
                        mod = mod.trim();
                        myCardModel.mWCCardInfo.mModifiedTime = mod;
                    }

                    // Each matching WCCard row adds its GroupID, one entry per row.
                    Cursor GroupMapCursor = mySQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { myCardModel.mWCCardInfo.mCardID });
                    while (GroupMapCursor.moveToNext()) {
                        int groupID = GroupMapCursor.getInt(GroupMapCursor.getColumnIndex("GroupID"));
                        myCardModel.mWCCardInfo.mGroupID.add(String.valueOf(groupID));
                    }
                    if(GroupMapCursor != null) {
                        GroupMapCursor.close();
                    }

                    int nameCount = 0;
                    int emailCount = 0;
                    int companyCount = 0;
                    Cursor cursor1 = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?", new String[] { myCardModel.mWCCardInfo.mCardID });
                    while (cursor1 != null && cursor1.moveToNext()) {
                        WCCardField myCardField = new WCCardField();
                        if (myCardField != null) {
                            myCardField.mFieldType = cursor1.getInt(cursor1.getColumnIndex("FieldType"));
                            if (myCardField.mFieldType == 1) {//只讀名字部分
                                myCardField.mCardID = cursor1.getString(cursor1.getColumnIndex("CardID"));
                                myCardField.mFieldID = cursor1.getInt(cursor1.getColumnIndex("FieldID"));
                                myCardField.mFieldSource = cursor1.getInt(cursor1.getColumnIndex("FieldSource"));
                                myCardField.mFieldSubtype = cursor1.getInt(cursor1.getColumnIndex("FieldSubtype"));
                                myCardField.mFieldValue = cursor1.getString(cursor1.getColumnIndex("FieldValue"));
                                myCardField.mFieldOrder = cursor1.getInt(cursor1.getColumnIndex("FieldOrder"));
                                myCardField.mIsMain = cursor1.getInt(cursor1.getColumnIndex("MainField")) > 0;
                                myCardField.mValueType = cursor1.getInt(cursor1.getColumnIndex("ValueType"));

                                myCardField.mData2 = cursor1.getString(cursor1.getColumnIndex("Data2"));
                                myCardField.mData4 = cursor1.getString(cursor1.getColumnIndex("Data4"));

                                myCardModel.mWCCardField.add(myCardField);
                                nameCount++;
                            }else if (myCardField.mFieldType == 7 ||
                                    myCardField.mFieldType == 2) //只讀email和company部分
                            {
                                myCardField.mCardID = cursor1.getString(cursor1.getColumnIndex("CardID"));
                                myCardField.mFieldID = cursor1.getInt(cursor1.getColumnIndex("FieldID"));
                                myCardField.mFieldSource = cursor1.getInt(cursor1.getColumnIndex("FieldSource"));
                                myCardField.mFieldSubtype = cursor1.getInt(cursor1.getColumnIndex("FieldSubtype"));
                                myCardField.mFieldValue = cursor1.getString(cursor1.getColumnIndex("FieldValue"));
                                myCardField.mFieldOrder = cursor1.getInt(cursor1.getColumnIndex("FieldOrder"));
                                myCardField.mIsMain = cursor1.getInt(cursor1.getColumnIndex("MainField")) > 0;
                                myCardField.mValueType = cursor1.getInt(cursor1.getColumnIndex("ValueType"));

                                myCardModel.mWCCardField.add(myCardField);
                                if (myCardField.mFieldType == 7) {
                                    emailCount++;
                                }else {
                                    companyCount++;
                                }
                            }
                        }
                    }
                    if(cursor1 != null) {
                        cursor1.close();
                    }
                    //只保留有名字且有email或公司的名片
                    if(nameCount > 0 && (emailCount > 0 || companyCount > 0)) {
                        myDBCardModels.add(myCardModel);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return myDBCardModels;
    }


    /**
     * Loads every card with its name, company and type 7 fields. Returns an empty list when no
     * database handle is available or WCCard is empty. Cards without any name field are left out.
     */
    private static ArrayList<WCXF_CardModel> LoadAllCardModels(Context aContext)
    {
        ArrayList<WCXF_CardModel> getCardModels = new ArrayList<WCXF_CardModel>();

        SQLiteDatabase mySQL = getSQLiteDatabase(aContext, false);
        if (mySQL != null)
        {
            int getVersion = Define.getAppVersion(aContext);
            int getIsWestFirstLast = PreferenceInfo.getInstance().getIndexByName(aContext);
            int getIsEastFirstLast = PreferenceInfo.getInstance().getIndexByEastName(aContext);
            long number = DatabaseUtils.longForQuery(mySQL, "SELECT COUNT(*) FROM WCCard", null);
            // Pages through WCCard 3000 rows at a time, so 7000 rows give offsets 0, 3000 and
            // 6000. The count is read once, so rows beyond it added during the loop are not read.
            for (int limit = 0; number > 0 && limit<number; limit = limit + 3000) {
                // The handle is reopened if it was closed between pages, so mySQL may be a
                // different object on later iterations.
                if (!mySQL.isOpen()) mySQL = getSQLiteDatabase(aContext, false);
                Cursor ptrCursor = mySQL.rawQuery("SELECT DISTINCT CardID, ModifiedTime FROM WCCard " +
                        "LIMIT '" + limit + "', " + 3000, null);

                while (ptrCursor != null && ptrCursor.moveToNext()) {
                    WCXF_CardModel ptrCardModelFromDatabase = new WCXF_CardModel(aContext);
                    int nNameCount = 0;
                    ptrCardModelFromDatabase.mWCCardInfo = ptrCardModelFromDatabase.new WCCardInfo();
                    ptrCardModelFromDatabase.mWCCardInfo.mCardID = ptrCursor.getString(ptrCursor.getColumnIndex("CardID"));

                    String getTimeString = ptrCursor.getString(ptrCursor.getColumnIndex("ModifiedTime"));
                    if (getTimeString != null) {
                        // Every uppercase letter becomes a space and the ends are trimmed. A stamp
                        // with a 'T' separator and a trailing 'Z' thus turns into a
                        // space-separated stamp with no trailing letter.
                        ptrCardModelFromDatabase.mWCCardInfo.mModifiedTime = getTimeString.replaceAll("[A-Z]", " ").trim();
                    }

                    Cursor ptrFieldCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=?",
                            new String[]{String.valueOf(ptrCardModelFromDatabase.mWCCardInfo.mCardID)});
                    // Only field types 1, 2 and 7 are kept. Rows of any other type are read for
                    // FieldType and then dropped.
                    while (ptrFieldCursor.moveToNext()) {
                        WCCardField object = new WCCardField();
                        if (object == null) continue;
                        object.mFieldType = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldType"));
                        // name
                        if (object.mFieldType == 1) {
                            object.mCardID = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("CardID"));
                            object.mFieldID = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldID"));
                            object.mFieldSource = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSource"));
                            object.mFieldSubtype = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSubtype"));
                            object.mFieldValue = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("FieldValue"));
                            object.mFieldOrder = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldOrder"));
                            object.mIsMain = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("MainField")) > 0;
                            object.mValueType = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("ValueType"));
                            object.mData1 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data1"));
                            object.mData2 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data2"));
                            object.mData3 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data3"));
                            object.mData4 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data4"));
                            object.mData5 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data5"));
                            object.mData6 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data6"));
                            object.mData7 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data7"));
                            object.mData8 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data8"));
                            object.mData9 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data9"));
                            object.mData10 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data10"));
                            object.mData11 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data11"));

                            // A main name field sets the display name. Version 0 uses only the
                            // western order; other versions also pass the eastern order. If
                            // several name fields are main, the last one read wins.
                            if (object.mIsMain) {
                                if (getVersion == 0) {
                                    ptrCardModelFromDatabase.mWCCardInfo.mDisplayName = getViewerCombinedName(object.mData2, object.mData3, object.mData4, getIsWestFirstLast);
                                } else {
                                    ptrCardModelFromDatabase.mWCCardInfo.mDisplayName = getCombinedName3(object.mData2, object.mData3, object.mData4, getIsWestFirstLast, getIsEastFirstLast);
                                }
                            }

                            ptrCardModelFromDatabase.mWCCardField.add(object);
                            nNameCount++;
                            continue;
                        }

                        // company (type 2) and type 7 fields
                        if (object.mFieldType == 7 || object.mFieldType == 2) {
                            object.mCardID = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("CardID"));
                            object.mFieldID = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldID"));
                            object.mFieldSource = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSource"));
                            object.mFieldSubtype = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldSubtype"));
                            object.mFieldValue = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("FieldValue"));
                            object.mFieldOrder = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("FieldOrder"));
                            object.mIsMain = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("MainField")) > 0;
                            object.mValueType = ptrFieldCursor.getInt(ptrFieldCursor.getColumnIndex("ValueType"));

                            object.mData1 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data1"));
                            object.mData2 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data2"));
                            object.mData3 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data3"));
                            object.mData4 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data4"));
                            object.mData5 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data5"));
                            object.mData6 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data6"));
                            object.mData7 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data7"));
                            object.mData8 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data8"));
                            object.mData9 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data9"));
                            object.mData10 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data10"));
                            object.mData11 = ptrFieldCursor.getString(ptrFieldCursor.getColumnIndex("Data11"));

                            // Only a main company field sets the display company; type 7 fields
                            // are stored without touching the card info.
                            if ((object.mFieldType == 2) && object.mIsMain) {
                                ptrCardModelFromDatabase.mWCCardInfo.mDisplayCompany = object.mFieldValue;
                            }
                            ptrCardModelFromDatabase.mWCCardField.add(object);
                        }
                    }

                    if (ptrFieldCursor != null) ptrFieldCursor.close();

                    // no name, no use
                    if (nNameCount > 0) {
                        getCardModels.add(ptrCardModelFromDatabase);
                    }
                }


                if (ptrCursor != null)
                    ptrCursor.close();

            }
        }
        return getCardModels;
    }

    /**
     * Groups the cards that IsDuplicateRecord reports as 0 when compared with the first card of
     * each group. Each inner list holds that leading card followed by its matches, so it always
     * has at least two entries.
     */
    public static ArrayList<ArrayList<WCXF_CardModel>> FindDuplicateCards(Context aContext)
    {
        ArrayList<ArrayList<WCXF_CardModel>> getDuplicateSection = new ArrayList<ArrayList<WCXF_CardModel>>();
        ArrayList<WCXF_CardModel> getAllCardModels = LoadAllCardModels(aContext);

        // The last card has no later partner, so the loop stops one early. With 0 or 1 cards the
        // bound is negative and nothing runs.
        for (int i = 0; i<=getAllCardModels.size()-2; i++)
        {
            boolean isfound = false;
            ArrayList<WCXF_CardModel> getDuplicateCardModels = new ArrayList<WCXF_CardModel>();

            WCXF_CardModel ptrCardModel1 = getAllCardModels.get(i);
            // Loaded cards always carry a name field, so the size check passes. A card already
            // taken into an earlier group cannot lead another.
            if (ptrCardModel1.mWCCardField.size() > 0 && !ptrCardModel1.mIsDuplicate) {
                for (int j = i + 1;j<getAllCardModels.size(); j++)
                {
                    WCXF_CardModel ptrCardModel2 = getAllCardModels.get(j);

                    if (!ptrCardModel2.mIsDuplicate)
                    {
                        int getStatus = IsDuplicateRecord(ptrCardModel1, ptrCardModel2);
                        if (getStatus == 0)
                        {
                            if (!isfound)
                                getDuplicateCardModels.add(ptrCardModel1);

                            getDuplicateCardModels.add(ptrCardModel2);
                            // Only the matched card is marked. Matches are tested only against the
                            // leading card, so two later cards that match each other but not it
                            // are left for a later pass.
                            ptrCardModel2.mIsDuplicate = true;
                            isfound = true;
                        }
                    }
                }

                if (getDuplicateCardModels.size() > 1)
                {
                    getDuplicateSection.add(getDuplicateCardModels);
                }
            }
        }
        return getDuplicateSection;
    }

    // Returns 2 when the card is stored as a new record (or no database is available),
    // -1 after merging with a duplicate, -2 when saving fails with code -305, 0 without a model.
    private static int FindDuplicateRecord(Context aContext, WCXFModel aWCXFModel, LinkedList<WCXF_CardModel> aDBCardModels, SQLiteDatabase aSQL, boolean aChangeDefault, String aGroupID, boolean aIsSync)
    {
        // The cast requires the application object to be a Global, or a ClassCastException is
        // thrown.
        Global getGlobal = (Global) aContext.getApplicationContext();
        String _GROUP_TAG = "100";

        // A missing or closed handle is replaced from getSQLiteDatabase. If that is null too,
        // nothing is written and 2 is returned.
        if (aSQL == null || !aSQL.isOpen())
            aSQL = getSQLiteDatabase(aContext, true);

        if (aSQL != null)
        {
            WCXFModel ptrCardModel = aWCXFModel;
            if (ptrCardModel == null) return 0;

            // With no database cards to compare against, the import is saved as a new card, the
            // same as when no duplicate is found.
            int nModelSize = aDBCardModels.size();
            if (nModelSize != 0) {
                List<String> duplicateCardID = new ArrayList<String>();
                List<String> duplicateTime = new ArrayList<String>();

                for (int k = 0; k < nModelSize; k++)
                {
                    WCXF_CardModel ptrCardModelFromDB = aDBCardModels.get(k);
                    if (ptrCardModelFromDB == null) continue;
                    int getStatus = isDuplicateRecordWCXF(ptrCardModelFromDB, ptrCardModel);
                    if (getStatus == 0)
                    {
                        duplicateCardID.add(ptrCardModelFromDB.mWCCardInfo.mCardID);
                        duplicateTime.add(ptrCardModelFromDB.mWCCardInfo.mModifiedTime);
                    }
                }

                int nSize = duplicateTime.size();
                if (nSize == 0)
                {
                    ArrayList<String> getGroupIDArray = new ArrayList<String>();
                    renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                    saveFieldToDatabase(aContext, aSQL, ptrCardModel, (WCXF_CardModel)null, aIsSync, getGroupIDArray);
                    return 2;
                }

                // Builds the union of the groups of all duplicate records, without repeats, in the
                // order first seen.
                ArrayList<String> getGroupIDArray = new ArrayList<String>();
                for (String ptrCardID:duplicateCardID) {
                    List<String> getGroupList = queryGroupList(aContext, aSQL, ptrCardID);
                    if (getGroupList != null) {
                        for (String ptrGroup1:getGroupList) {
                            boolean hasFound = false;
                            for (String ptrGroup2:getGroupIDArray)
                            {
                                if (ptrGroup1.equals(ptrGroup2))
                                {
                                    hasFound = true;
                                    break;
                                }
                            }
                            if (!hasFound)
                                getGroupIDArray.add(ptrGroup1);
                        }
                    }
                }

                ArrayList<String> getGroupNameArray = new ArrayList<String>();
                // Group names come from the V1 list, minus "Unverified" and "Unfiled" in any
                // letter case, only when the V2 list is empty. V2 defaults and defines are taken
                // unfiltered.
                if (aWCXFModel.mWCCardRecord.mV2GroupArray.size() == 0)
                {
                    for (String ptr:aWCXFModel.mWCCardRecord.mGroupArray)
                    {
                        if (!ptr.equalsIgnoreCase("Unverified") && !ptr.equalsIgnoreCase("Unfiled"))
                        {
                            getGroupNameArray.add(ptr);
                        }
                    }
                }
                else {
                    for (WCXFModel.WCCardV2Group ptrV2Group:aWCXFModel.mWCCardRecord.mV2GroupArray) {
                        for (String ptr:ptrV2Group.mDefaults)
                        {
                            getGroupNameArray.add(ptr);
                        }
                        for (String ptr:ptrV2Group.mDefines)
                        {
                            getGroupNameArray.add(ptr);
                        }
                    }
                }

                // set wcxf card group id
                if (getGlobal.mDefaultChange) {
                    // With a changed default, only the default group ID is added and the import's
                    // group names are ignored.
                    boolean hasFound = false;
                    String ptrGroup1 = String.valueOf(getGlobal.mDefaultGroupID);
                    for (String ptrGroup2 : getGroupIDArray) {
                        if (ptrGroup1.equals(ptrGroup2)) {
                            hasFound = true;
                            break;
                        }
                    }
                    if (!hasFound)
                    {
                        getGroupIDArray.add(ptrGroup1);
                    }
                }
                else {
                    for (String ptrCardName:getGroupNameArray)
                    {
                        // A name already present reuses its ID. An unknown name gets a new group
                        // ID from getMaxGroupID, which is inserted and recorded with
                        // insertGroupSync.
                        int getGroupID = queryGroupID(aContext, aSQL, ptrCardName);

                        if (getGroupID != -1) {   // exist same group name
                            String ptrGroup1 = String.valueOf(getGroupID);
                            boolean hasFound = false;
                            for (String ptrGroup2 : getGroupIDArray) {
                                if (ptrGroup1.equals(ptrGroup2)) {
                                    hasFound = true;
                                    break;
                                }
                            }
                            if (!hasFound)
                            {
                                getGroupIDArray.add(ptrGroup1);
                            }
                        }
                        else {  // group name not exist, insert a new group
                            GroupInfo object = new GroupInfo();
                            object.mGroupName = ptrCardName;
                            object.mGroupID = getMaxGroupID(aContext, aSQL);
                            getGroupIDArray.add(String.valueOf(object.mGroupID));

                            insertGroupRecord(aContext, aSQL, object);
                            SyncUtility.insertGroupSync(aContext, aSQL, String.valueOf(object.mGroupID), 1, 2);
                        }
                    }
                }

                // When every collected group ID is "2" or "3", the _GROUP_TAG value is appended.
                // An empty list counts too, because 0 equals its size. So ["2","3"] becomes
                // ["2","3","100"], [] becomes ["100"], and ["2","5"] is left as is.
                int nCountTagGroup = 0;
                for (String ptrGroupID:getGroupIDArray)
                {
                    if (ptrGroupID.equals("2")) nCountTagGroup++;
                    else if (ptrGroupID.equals("3")) nCountTagGroup++;
                }
                if (nCountTagGroup == getGroupIDArray.size())
                    getGroupIDArray.add(_GROUP_TAG);


                // delete the old
                int index = 0;
                // Walks the duplicates, holding the one with the greatest ModifiedTime. Each time
                // a strictly greater time turns up, the entry held until then loses its
                // WCCardField and WCCard rows and its image, and its sync entry is set to status 1
                // and action 3. Times are compared as strings, so this orders by time only while
                // all stamps share one layout. On a tie the earlier entry stays held.
                String getModifyTime = duplicateTime.get(index);
                for (int k=1; k<nSize; k++)
                {
                    if (getModifyTime.compareTo(duplicateTime.get(k)) < 0)
                    {
                        String getCardID = duplicateCardID.get(index);
                        aSQL.delete("WCCardField", "CardID=?", new String[]{String.valueOf(getCardID)});
                        aSQL.delete("WCCard", "CardID=?", new String[]{String.valueOf(getCardID)});

                        // sync delete
                        SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, getCardID);
                        if (getSyncEntry != null) {
                            getSyncEntry.mStatus = 1;
                            getSyncEntry.mAction = 3;
                            SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
                        }

                        try {
                            CommonUtility.deleteImageFile(aContext, getCardID);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        index = k;
                        getModifyTime = duplicateTime.get(k);
                    }
                }

                String getCardID = duplicateCardID.get(index);
                WCXF_CardModel ptrCardModelFromDatabase = new WCXF_CardModel(getCardID);
                queryCardRecordForWCXF(aContext, aSQL, ptrCardModelFromDatabase, getCardID);

                String ptrDeleteCardID = getCardID;
                boolean isSaveDB = true;
                long getRtnCode = 0;
                boolean haveDBImage = isHaveDBFrontImage(aContext, ptrCardModelFromDatabase.mWCCardInfo.mCardID);
                boolean haveImportImage = isHaveImportFrontImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                if (ptrCardModel != null)
                {
                    // Compares the import's time with the kept database record's time, again as
                    // strings. Below zero the database record is newer and is written back with
                    // the merged groups. Above zero the import is newer and replaces it. At zero
                    // the database record is deleted and written back with the merged groups.
                    int getReturnCode = ptrCardModel.mWCCardRecord.mModifiedTime.getDisplayDateString().compareTo(ptrCardModelFromDatabase.mWCCardInfo.mModifiedTime);
                    if (getReturnCode < 0) {
                        // The database record is newer, so its front image wins. The imported
                        // image is dropped when both have one, and moved onto the database card ID
                        // when only the import has one.
                        ptrDeleteCardID = ptrCardModel.mWCCardRecord.mUniqueID;
                        if (haveDBImage && haveImportImage) deleteImportCardImage(aContext, ptrDeleteCardID);
                        else if (!haveDBImage && haveImportImage) renameImportCardImage(aContext, ptrDeleteCardID, ptrCardModelFromDatabase.mWCCardInfo.mCardID);
                    }
                    else if (getReturnCode > 0) {
                        // The import is newer. The database card's rows go, and its image is
                        // dropped when both have one, or renamed to the import's unique ID when
                        // only it has one.
                        ptrDeleteCardID = ptrCardModelFromDatabase.mWCCardInfo.mCardID;
                        isSaveDB = false;
                        // delete exist image
                        if (haveDBImage && haveImportImage) {
                            try {
                                CommonUtility.deleteImageFile(aContext, ptrDeleteCardID);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (haveDBImage && !haveImportImage) {
                            renameCardImage(aContext, ptrCardModelFromDatabase.mWCCardInfo.mCardID, ptrCardModel.mWCCardRecord.mUniqueID);
                        }
                        else if (!haveDBImage && haveImportImage) {
                            renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                        }
                    }

                    // These deletes must come before the save below, because either branch writes
                    // the surviving card again. When the database record is newer, the ID is the
                    // import's, so any row already stored under it is cleared first.
                    aSQL.delete("WCCardField", "CardID=?", new String[]{String.valueOf(ptrDeleteCardID)});
                    aSQL.delete("WCCard", "CardID=?", new String[]{String.valueOf(ptrDeleteCardID)});

                    if (isSaveDB) {
                        ptrCardModelFromDatabase.mWCCardInfo.mGroupID.clear();
                        ptrCardModelFromDatabase.mWCCardInfo.mGroupID = getGroupIDArray;
                        SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, ptrDeleteCardID);
                        if (getSyncEntry != null) {
                            getSyncEntry.mStatus = 1;
                            getSyncEntry.mAction = 1;
                            SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
                        }


                        // change to default group
                        if (getGlobal.mDefaultChange) {
                            // With a changed default, the merged groups are discarded and only the
                            // default group is kept. The _GROUP_TAG value goes first when the
                            // default is 2 or 3, so default 3 gives ["100","3"].
                            ptrCardModelFromDatabase.mWCCardInfo.mGroupID.clear();
                            if (getGlobal.mDefaultGroupID == 2 || getGlobal.mDefaultGroupID == 3)
                                ptrCardModelFromDatabase.mWCCardInfo.mGroupID.add(_GROUP_TAG);
                            ptrCardModelFromDatabase.mWCCardInfo.mGroupID.add(String.valueOf(getGlobal.mDefaultGroupID));
                        }

                        getRtnCode = saveFieldToDatabase(aContext, aSQL, ptrCardModelFromDatabase, aChangeDefault, aGroupID, true, false);
                    }
                    else {
                        // The old card's sync entry is removed before the import is saved with the
                        // merged group IDs.
                        SyncUtility.deleteSyncContact(aContext, aSQL, ptrDeleteCardID, false);
                        getRtnCode = saveFieldToDatabase(aContext, aSQL, ptrCardModel, (WCXF_CardModel)null, aIsSync, getGroupIDArray);
                        renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                    }



                    // Any negative save result removes the imported image. Only -305 is reported
                    // as -2; other failures still return -1.
                    if (getRtnCode < 0)
                    {
                        try {
                            CommonUtility.deleteImageFile(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        if (getRtnCode == -305) return -2;
                    }
                }
                return -1;
            }
            else {
                ArrayList<String> getGroupIDArray = new ArrayList<String>();
                renameImportCardImage(aContext, ptrCardModel.mWCCardRecord.mUniqueID);
                saveFieldToDatabase(aContext, aSQL, ptrCardModel, (WCXF_CardModel)null, aIsSync, getGroupIDArray);
                return 2;
            }
        }

        return 2;
    }

 
	//刪除圖檔
	public static void deleteImportCardImage(Context aContext, String aCardID)
	{ 
		// Image files sit in one directory and are named card ID plus a suffix. Imported copies
		// carry a "WCXF_" marker, so ID "12" gives "12WCXF_Front.jpg" against the stored
		// "12Front.jpg".
		String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(aContext);
		
		// Each of the front, back and photo images is checked on its own, so a card with only some
		// images still has the rest handled.
		String getFileName = aCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
			ptrFile.delete();

		getFileName = aCardID + "WCXF_Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
			ptrFile.delete();
		
		getFileName = aCardID + "WCXF_Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
			ptrFile.delete();

		return;
	}
	
	//改變名稱
	public static void renameImportCardImage(Context aContext, String aCardID)
	{
		String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(aContext);
		
		String getFileName = aCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aCardID + "Front.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aCardID + "WCXF_Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aCardID + "Back.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}

		getFileName = aCardID + "WCXF_Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aCardID + "Photo.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		return;
	}
	
	//改變名稱 - 將匯入的名字正真的變更成真實檔名
	public static void renameImportCardImage(Context aContext, String aFromCardID, String aToCardID)
	{
		String getDirectoryName = File.separator + CommonUtility.getStorageCardDirectory(aContext);
		
		String getFileName = aFromCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Front.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aFromCardID + "WCXF_Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Back.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}

		getFileName = aFromCardID + "WCXF_Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Photo.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		return;
	}
	
	//改變圖檔名稱
	public static void renameCardImage(Context aContext, String aFromCardID, String aToCardID)
	{
		String getDirectoryName = File.separator	+ CommonUtility.getStorageCardDirectory(aContext);
		String getFileName = aFromCardID + "Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Front.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aFromCardID + "Back.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Back.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		getFileName = aFromCardID + "Photo.jpg";
		ptrFile = new File(getDirectoryName, getFileName);
		if (ptrFile != null && ptrFile.exists())
		{
			getFileName = aToCardID + "Photo.jpg";
			File ptrRenameFile = new File(getDirectoryName, getFileName);
			if (ptrRenameFile != null)
				ptrFile.renameTo(ptrRenameFile);
		}
		
		return;
	}
	
	//確認Import檔案是否存在
	public static boolean isHaveImportFrontImage(Context aContext, String aCardID)
	{
		String getDirectoryName = File.separator	+ CommonUtility.getStorageCardDirectory(aContext);
		String getFileName = aCardID + "WCXF_Front.jpg";
		File ptrFile = new File(getDirectoryName, getFileName);
		return (ptrFile != null && ptrFile.exists());
	}
	
	//確認正真的檔案是否存在
	public static boolean isHaveDBFrontImage(Context aContext, String aCardID)
	{
		// Without this guard, string concatenation would look for a file named "nullFront.jpg".
		if (aCardID != null)
		{
			String getDirectoryName = File.separator	+ CommonUtility.getStorageCardDirectory(aContext);
			String getFileName = aCardID + "Front.jpg";
			File ptrFile = new File(getDirectoryName, getFileName);
			return (ptrFile != null && ptrFile.exists());
		}
		return false;
	}
	
	//取得Address Format
	public static int getAddressFormat(String aStreet, String aCity, String aState, String aZipCode,
																		 String aCountry,
																		 int aFormat,
																		 String aCountryCode,
																		 int aRecogLang, int aSystemLang)
	{
		char[] ptrStreet = null;
		if (aStreet != null)
			ptrStreet = aStreet.trim().toCharArray();
		
		char[] ptrCity = null;
		if (aCity != null)
			ptrCity = aCity.trim().toCharArray();
		
		char[] ptrState = null;
		if (aState != null)
			ptrState = aState.trim().toCharArray();
		
		char[] ptrZip = null;
		if (aZipCode != null)
			ptrZip = aZipCode.trim().toCharArray();
		
		char[] ptrCountry = null;
		if (aCountry != null)
			ptrCountry = aCountry.trim().toCharArray();
		
		char[] ptrCountryCode = null;
		if (aCountryCode != null)
			ptrCountryCode = aCountryCode.trim().toCharArray();
		
		int getErrorCode = 0;
		// With no country given, a zero-filled 128-char buffer is passed in its place and read
		// back after the call. trim() then strips the trailing '\0' padding, because it removes
		// every char up to U+0020.
		if (ptrCountry == null)
		{
			ptrCountry = new char[128];
			Arrays.fill(ptrCountry, '\0');
			getErrorCode = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, ptrCountry, aFormat, ptrCountryCode, -1, aSystemLang);
			String getNewCountry = String.valueOf(ptrCountry);
			
			getNewCountry = getNewCountry.trim();
		}
		else
			getErrorCode = JNISDK_ADDR.AddressFormatID(ptrStreet, ptrCity, ptrState, ptrZip, ptrCountry, aFormat, ptrCountryCode, -1, aSystemLang);
		
		return getErrorCode;
	}
	
	//將Note欄位寫入DB
	public static void saveNoteFieldToDatabase(Context aContext,
																																 SQLiteDatabase aSQL,
																																 WCCardField aCardField,
																																 String aCardID,
																																 boolean aUpdate)
	{
		// If the caller passes no database, one is opened here and closed at the end. A
		// caller-supplied database is left open for the caller.
		boolean isAutoClose = false;
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			ContentValues getValues = new ContentValues();
			getValues.put("FieldValue", aCardField.mFieldValue);
			//FieldType=? AND CardID=?
			if (aUpdate)
				aSQL.update("WCCardField", getValues, "FieldType=" + aCardField.mFieldType + " AND CardID=?", new String[] { String.valueOf(aCardID) });
			else
			{
				getValues.put("CardID", aCardID);
				getValues.put("ValueType", aCardField.mValueType);
				getValues.put("FieldOrder", aCardField.mFieldOrder);
				getValues.put("FieldType", aCardField.mFieldType);
				getValues.put("FieldSubtype", aCardField.mFieldSubtype);
				getValues.put("FieldSource", aCardField.mFieldSource);
				getValues.put("MainField", aCardField.mIsMain);
				
				aSQL.insert("WCCardField", null, getValues);
			}
		}
		
		if (isAutoClose)
			closeDatabase(aContext);
		
	}
	
	//更新GroupTable的名稱
	public static void UpgradeGroupToDatabase(Context aContext, SQLiteDatabase aSQL)
	{
		boolean isAutoClose = false;
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			// SELECT * is read by position, so this relies on WCGroup's column order being
			// GroupID, GroupName, GroupNameExt.
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				ArrayList<WCGroupExt> getGroupIDTable = new ArrayList<WCGroupExt>();
				while (getCursor.moveToNext()) 
				{
					WCGroupExt getGroupExt = new WCGroupExt();
					getGroupExt.mGroupID = getCursor.getString(0);
					getGroupExt.mGroupName = getCursor.getString(1);
					getGroupExt.mGroupNameExt = getCursor.getString(2);
					getGroupIDTable.add(getGroupExt);
				}
				
				// Change GroupName for creating unique group name.
				for (WCGroupExt ptrGroup : getGroupIDTable)
				{
					// Only rows without a display name are converted. The old name moves to
					// GroupNameExt, and GroupName gets the current millisecond count appended,
					// e.g. "Work" plus 12345 gives "Work12345". Rows already converted keep their
					// values, so a rerun leaves them unchanged.
					if (ptrGroup.mGroupNameExt == null || ptrGroup.mGroupNameExt.length() == 0)
					{
						ptrGroup.mGroupNameExt = ptrGroup.mGroupName;
						ptrGroup.mGroupName += new Date().getTime();
					}
				}
				
				// 更新GroupName
				for (WCGroupExt ptrGroup : getGroupIDTable)
				{
					// Every row is written back, including unchanged ones, keyed by GroupID.
					ContentValues getValues = new ContentValues();
					getValues.put("GroupName", ptrGroup.mGroupName);
					getValues.put("GroupNameExt", ptrGroup.mGroupNameExt);
					getValues.put("GroupID", ptrGroup.mGroupID);
					aSQL.update("WCGroup", getValues, "GroupID=" + ptrGroup.mGroupID, null);
					getValues.clear();
				}

				getCursor.close();
			}
		}
		
		if (isAutoClose)
			closeDatabase(aContext);
	}
	
	//更新GroupTable的同步資訊
	public static void updateGroupToDatabase(Context aContext, SQLiteDatabase aSQL)
	{		
		boolean isAudoClose = false;
		if (aSQL == null)
		{
			isAudoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			// Sync entries are read before any group is inserted. So the groups added below are
			// found missing in the loop and get sync entries in the same pass.
			List<SyncEntry> getEntries = SyncUtility.querySyncGroup(aContext);
		
			ArrayList<String> getGroupIDTable = new ArrayList<String>();
			
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				while (getCursor.moveToNext()) 
				{
					String getGroupID = getCursor.getString(0);
					getGroupIDTable.add(getGroupID);
				}
				
				boolean hasMyContactGroup = false;
				boolean hasFriendsGroup = false;
				boolean hasFamilyGroup = false;
				boolean hasCoworkersGroup = false;
				for (String ptrGroupID : getGroupIDTable)
				{
					// Plain string comparison of the ID text: "4" matches and "04" does not.
					if (ptrGroupID.compareTo(String.valueOf(4)) == 0)
						hasMyContactGroup = true;
					else if (ptrGroupID.compareTo(String.valueOf(5)) == 0)
						hasFriendsGroup = true;
					else if (ptrGroupID.compareTo(String.valueOf(6)) == 0)
						hasFamilyGroup = true;
					else if (ptrGroupID.compareTo(String.valueOf(7)) == 0)
						hasCoworkersGroup = true;
				}
			
				// 補上My Contact, Friends, Family, Coworkers
				// 建立Group名稱需唯一，因此加上時間來區別。
				if (!hasMyContactGroup)
				{
					// Each inserted ID is also added to the list, so the sync loop below covers
					// it.
					getGroupIDTable.add(String.valueOf(4));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(4));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_my_contacts));

					String getUnique = aContext.getResources().getString(R.string.sql_database_group_my_contacts) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				if (!hasFriendsGroup)
				{
					getGroupIDTable.add(String.valueOf(5));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(5));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_firends));

					String getUnique = aContext.getResources().getString(R.string.sql_database_group_firends) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				if (!hasFamilyGroup)
				{
					getGroupIDTable.add(String.valueOf(6));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(6));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_family));
					
					String getUnique = aContext.getResources().getString(R.string.sql_database_group_family) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				if (!hasCoworkersGroup)
				{
					getGroupIDTable.add(String.valueOf(7));
					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(7));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_coworkers));

					String getUnique = aContext.getResources().getString(R.string.sql_database_group_coworkers) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					aSQL.insert("WCGroup", null, getValues);
				}
				
				// 檢查哪幾個Group還沒有加入同步
				for (String ptrGroupID : getGroupIDTable)
				{
					if (ptrGroupID.compareTo(String.valueOf(4)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(4)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(5)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(5)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(6)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(6)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(7)) == 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(String.valueOf(7)))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 0, 0);
					}
					else if (ptrGroupID.compareTo(String.valueOf(1)) != 0 && 
							 ptrGroupID.compareTo(String.valueOf(2)) != 0 && 
							 ptrGroupID.compareTo(String.valueOf(3)) != 0 && 
							 ptrGroupID.compareTo(String.valueOf(100)) != 0)
					{
						boolean isFind = false;
						for (SyncEntry ptrEntry : getEntries)
						{
							if (ptrEntry.mLocalID != null)
							{
								if (ptrEntry.mLocalID.equals(ptrGroupID))
								{
									isFind = true;
									break;
								}
							}
						}
						
						if (!isFind)
							SyncUtility.insertGroupSync(aContext, aSQL, ptrGroupID, 1, 2);
					}
				}
				
				getCursor.close();
			}
		}
		
		if (isAudoClose)
			closeDatabase(aContext);
	}
	
	/**
	 * Init the initial group data to database. 
	 * @param aContext: Using this context parameter to query string and to update database.
	 */
	public static void initGroupToDatabase(Context aContext, SQLiteDatabase aSQL)
	{
		boolean isAudoClose = false;
		if (aSQL == null)
		{
			isAudoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null)
		{
			boolean isHaveUnverified = false;
			
			// Check have or not Unverified group.
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID=3", null);
			if (getCursor != null && getCursor.getCount() > 0)
				isHaveUnverified = true;
			
			if (getCursor != null)
				getCursor.close();
			
			getCursor = aSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				// If the group table is empty, add the default groups (All -> Unfiled -> Favorites -> Unverified)
				final String ptrFavorites = aContext.getResources().getString(R.string.sql_database_group_favorites);
				final String ptrUnverified = aContext.getResources().getString(R.string.sql_database_group_unverified);
				
				if (getCursor.getCount() == 0)
				{
					ContentValues getValues = new ContentValues();
					// Timestamp suffix as elsewhere: "All" plus 12345 gives GroupName "All12345"
					// with GroupNameExt "All". Inserts within the same millisecond share the
					// suffix but differ in their base names.
					String getUnique = "All" + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", "All");
					getValues.put("GroupID", 1);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();

					getUnique = "Unfiled" + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", "Unfiled");
					getValues.put("GroupID", 100);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();

					getUnique = ptrFavorites + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", ptrFavorites);
					getValues.put("GroupID", 2);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();

					getUnique = ptrUnverified + new Date().getTime();
					getValues.put("GroupName", getUnique);
					getValues.put("GroupNameExt", ptrUnverified);
					getValues.put("GroupID", 3);
					aSQL.insert("WCGroup", null, getValues);
					getValues.clear();
				}
				else	// 更新舊的版本
				{
					if (!isHaveUnverified)
					{
						// Not have unverified group, it will add group to database.
						ContentValues getValues = new ContentValues();
						String getUnique = ptrUnverified + new Date().getTime();
						getValues.put("GroupName", getUnique);
						getValues.put("GroupNameExt", ptrUnverified);
						getValues.put("GroupID", 3);
						aSQL.insert("WCGroup", null, getValues);
						getValues.clear();
					}
				}

				getCursor.close();
			}
			
			// The self-opened database is closed only inside this branch, after all inserts.
			if (isAudoClose)
				closeDatabase(aContext);
		}
	}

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
			ptrField = aCardModel.mWCCardField.get(i);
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
			ptrField = aCardModel.mWCCardField.get(i);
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
		// joined first part is CJK. Otherwise the last name comes first, with a space after it
		// unless it is CJK.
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

			String getFirstPart = getCombinedFirstName(aFirstName, aMiddleName);
			if (getFullName.length() > 0 && getFirstPart.length() > 0 && !isCJKString(getFullName))
				getFullName += " ";
			getFullName += getFirstPart;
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
								aCardModel.mWCCardRecogInfo.mCardImageBackWidth = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
								aCardModel.mWCCardRecogInfo.mCardImageBackHeight = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
							} else {
								aCardModel.mWCCardRecogInfo.mCardImageFrontWidth = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
								aCardModel.mWCCardRecogInfo.mCardImageFrontHeight = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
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
						aCardModel.mWCCardRecogInfo.mCardImageFrontWidth = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
						aCardModel.mWCCardRecogInfo.mCardImageFrontHeight = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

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
						aCardModel.mWCCardRecogInfo.mCardImageBackWidth = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
						aCardModel.mWCCardRecogInfo.mCardImageBackHeight = Integer.valueOf(ptrExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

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

	
	/**
	 * Joins all values of one field type of a card into newline-separated text. Work, home and
	 * other entries of types 3 and 7 are gathered separately and appended in that order. Returns
	 * an empty string when the database cannot be opened or nothing matches.
	 */
	public static String querySpecificField(Context aContext, String aCardID, int aFieldType, int aFieldSubType) {
		String getFieldValue = "";
		String getWorkFieldValue = "";
		String getHomeFieldValue = "";
		String getOtherFieldValue = "";
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		int getVersion = Define.getAppVersion(aContext);
		int getSubFieldType;
		if (mySQL != null) {
	 		Cursor getCursor = mySQL.rawQuery("SELECT * FROM WCCardField WHERE CardID=? AND FieldType=" + aFieldType, new String[] { aCardID });
	 		while (getCursor != null && getCursor.moveToNext()) {
	 			getSubFieldType = getCursor.getInt(getCursor.getColumnIndex("FieldSubtype"));
	 			
	 			// For field type 6, only rows whose subtype equals the requested one are used.
	 			// Subtypes 601/602 get a "T:" prefix, 607/608 get "F:", and 603/606 are used as
	 			// is. Any other requested subtype returns an empty string.
	 			if (aFieldType == 6 && aFieldSubType == 603) {
	 				if (getSubFieldType == 603) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 601) {
	 				if (getSubFieldType == 601) {
	 					if (getFieldValue.length() == 0) {
	 						// getFieldValue is empty here, so this is just "T:" plus the value.
	 						getFieldValue = "T:" + getFieldValue + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nT:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 602) {
	 				if (getSubFieldType == 602) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = "T:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nT:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 607) {
	 				if (getSubFieldType == 607) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = "F:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nF:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 608) {
	 				if (getSubFieldType == 608) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = "F:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\nF:" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 6 && aFieldSubType == 606) {
	 				if (getSubFieldType == 606) {
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 					else {
	 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
	 					}
	 				}	
	 			}
	 			else if (aFieldType == 1) {
	 					String getFirstName = getCursor.getString(getCursor.getColumnIndex("Data2"));
	 					String getMiddleName = getCursor.getString(getCursor.getColumnIndex("Data3"));
	 					String getLastName = getCursor.getString(getCursor.getColumnIndex("Data4"));
						// Name parts are ordered by the name-order preferences. When the app
						// version is 0, the viewer combination replaces this result.
						String getDisplayName = getCombinedName3(getFirstName, getMiddleName, getLastName, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
						if (getVersion == 0) {
							getDisplayName = getViewerCombinedName(getFirstName, getMiddleName, getLastName, PreferenceInfo.getInstance().getIndexByName(aContext));
						}
	 					if (getFieldValue.length() == 0) {
	 						getFieldValue = getDisplayName;
	 					}
	 					else {
	 						getFieldValue += "\n" + getDisplayName;
	 					}
	 				
	 			}
	 			// Work, home and other values are collected apart and appended in that order below
	 			else if (aFieldType == 7 && getSubFieldType == 701) {
 					if (getWorkFieldValue.length() == 0) {
 						getWorkFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getWorkFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 7 && getSubFieldType == 702) {
 					if (getHomeFieldValue.length() == 0) {
 						getHomeFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getHomeFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 7 && getSubFieldType == 703) {
 					if (getOtherFieldValue.length() == 0) {
 						getOtherFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getOtherFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 3 && getSubFieldType == 301) {
	 				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext);
	 				// Without a card model, the work address row is skipped and contributes
	 				// nothing.
	 				if (ptrCardModel != null) {
						WCCardField cardField = new WCCardField();
						
						if (cardField != null) {
							cardField.mData1 = getCursor.getString(getCursor.getColumnIndex("Data1"));
							cardField.mData2 = getCursor.getString(getCursor.getColumnIndex("Data2"));
							cardField.mData3 = getCursor.getString(getCursor.getColumnIndex("Data3"));
							cardField.mData4 = getCursor.getString(getCursor.getColumnIndex("Data4"));
							cardField.mData5 = getCursor.getString(getCursor.getColumnIndex("Data5"));
							cardField.mData6 = getCursor.getString(getCursor.getColumnIndex("Data6"));
							cardField.mData7 = getCursor.getString(getCursor.getColumnIndex("Data7"));
							cardField.mData8 = getCursor.getString(getCursor.getColumnIndex("Data8"));
							cardField.mData9 = getCursor.getString(getCursor.getColumnIndex("Data9"));
							cardField.mData10 = getCursor.getString(getCursor.getColumnIndex("Data10"));
							cardField.mData11 = getCursor.getString(getCursor.getColumnIndex("Data11"));
							
							// When the country name is empty but a country code is present, the
							// name is looked up from the code before the address is combined.
							if ((cardField.mData5 == null || cardField.mData5.length() == 0) && cardField.mData6 != null && cardField.mData6.length() > 0) {
								cardField.mData5 = AddressUtility.queryCountryNameByCode(aContext, cardField.mData6, -1);
							}
						}
						
						String getAddress = getCombinedAddress(aContext, cardField,-1, -1);
						
	 					if (getWorkFieldValue.length() == 0) {
	 						getWorkFieldValue = getAddress;
	 					}
	 					else {
	 						getWorkFieldValue += "\n" + getAddress;
	 					}
	
	 				}
	 			}
	 			else if (aFieldType == 3 && getSubFieldType == 302) {
 					if (getHomeFieldValue.length() == 0) {
 						getHomeFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getHomeFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 3 && getSubFieldType == 303) {
 					if (getOtherFieldValue.length() == 0) {
 						getOtherFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getOtherFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 			else if (aFieldType == 2) {
 					if (getFieldValue.length() == 0) {
 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					} 	
	 			}
	 			else if (aFieldType == 8) {
 					if (getFieldValue.length() == 0) {
 						getFieldValue = getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
 					else {
 						getFieldValue += "\n" + getCursor.getString(getCursor.getColumnIndex("FieldValue"));
 					}
	 				
	 			}
	 		}
	 		
	 		if (getCursor != null)
	 			getCursor.close();
		}
		
		if (getWorkFieldValue != null && getWorkFieldValue.length() > 0) {
			// No separator is needed here: for field types 3 and 7 getFieldValue is never filled
			// in the loop, so work values always come first.
			getFieldValue += getWorkFieldValue;
		}
		
		if (getHomeFieldValue != null && getHomeFieldValue.length() > 0) {
			if (getFieldValue.length() == 0) {
				getFieldValue += getHomeFieldValue;
			}
			else {
				getFieldValue += "\n" + getHomeFieldValue;
			}
		}
		
		if (getOtherFieldValue != null && getOtherFieldValue.length() > 0) {
			if (getFieldValue.length() == 0) {
				getFieldValue += getOtherFieldValue;
			}
			else {
				getFieldValue += "\n" + getOtherFieldValue;
			}
		}
		
		return getFieldValue;
	}
	
	
	/**
	 * Fills mSearchList with the IDs of cards that have a field matching aQueryString, within the
	 * current default group.
	 */
	public static void queryFieldRecord(Context aContext, String aQueryString) {
		Global getGlobal = (Global) aContext.getApplicationContext();
		
		// The list is cleared before the database is opened, so a failed open leaves it empty
		// rather than stale.
		getGlobal.mSearchList.clear();
		
		SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		if (mySQL != null) {
			Cursor getCursor = null;
			// Substring match. Any % or _ typed by the user also acts as a LIKE wildcard.
			String getPattern = "%" + aQueryString + "%";
			String[] getArgs = new String[] { getPattern, getPattern, getPattern, getPattern, getPattern };
			// Group 1 searches every card without joining WCCard. Any other group limits hits to
			// cards in that group. DISTINCT keeps each card once even when several of its fields
			// match.
			if (getGlobal.mDefaultGroupID	== 1)
				getCursor = mySQL.rawQuery("SELECT DISTINCT WCCardField.CardID FROM WCCardField WHERE FieldValue LIKE ? OR Data2 LIKE ? OR Data4 LIKE ? OR Data9 LIKE ? OR Data10 LIKE ?", getArgs);
			else
				getCursor = mySQL.rawQuery("SELECT DISTINCT WCCardField.CardID FROM WCCardField JOIN WCCard ON WCCardField.CardID = WCCard.CardID WHERE WCCard.GroupID = " + getGlobal.mDefaultGroupID + " AND (WCCardField.FieldValue LIKE ? OR Data2 LIKE ? OR Data4 LIKE ? OR Data9 LIKE ? OR Data10 LIKE ?)", getArgs);
			while (getCursor != null && getCursor.moveToNext()) {
				String getCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
				getGlobal.mSearchList.add(getCardID);
			}
			
			if (getCursor != null)
				getCursor.close();
		}
	}
	
	/**
	 * Replaces the group memberships of a card with aGroupID, except groups 2 and 3, and flags its
	 * sync entry for upload. Returns true once the database was available.
	 */
	public static boolean moveCardRecord(Context aContext, SQLiteDatabase aSQL, String aCardID, int aDefaultGroupID, ArrayList<String> aGroupID) {
		// An empty group list returns false before any database is opened or changed.
		if (aGroupID.size() == 0)
			return false;

		boolean getOK = false;
		boolean IsLocalDB = false;
		
		// A null handle means this method opens its own writable database and closes it again. A
		// handle passed in by the caller is never closed here.
		if (aSQL == null) {
			IsLocalDB = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null) {
			Global getGlobal = (Global) aContext.getApplicationContext();
			
			if (getGlobal.mCardModel.size() == 0) {
				getGlobal.mCardModel.add(new WCXF_CardModel(aContext));
			}
			
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext); 
			
			// WCCardInfo is an inner class, so it needs a WCXF_CardModel instance. That is why
			// mCardModel is given one above when it is empty. The list is cleared again before
			// returning.
			WCXF_CardModel.WCCardInfo ptrCardInfo = ptrCardModel.new WCCardInfo();
			Cursor getCursor;
			if (aDefaultGroupID == 1)
				getCursor = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] { aCardID });
			else
				getCursor = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=? AND GroupID=" + aDefaultGroupID, new String[] { aCardID });
			// Only the first matching card row is copied.
			if (getCursor != null && getCursor.moveToNext()) {
				ptrCardInfo.mCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
				ptrCardInfo.mDisplayName = getCursor.getString(getCursor.getColumnIndex("DisplayName"));
				ptrCardInfo.mFirstName = getCursor.getString(getCursor.getColumnIndex("FirstName"));
				ptrCardInfo.mLastName = getCursor.getString(getCursor.getColumnIndex("LastName"));
				ptrCardInfo.mDisplayCompany = getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
				ptrCardInfo.mDisplayAddress = getCursor.getString(getCursor.getColumnIndex("DisplayAddress"));
				ptrCardInfo.mDisplayGPS = getCursor.getString(getCursor.getColumnIndex("DisplayGPS"));
				ptrCardInfo.mFirstNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("FirstNameSectionTitle"));
				ptrCardInfo.mLastNameSectionTitle = getCursor.getString(getCursor.getColumnIndex("LastNameSectionTitle"));
				ptrCardInfo.mCompanySectionTitle = getCursor.getString(getCursor.getColumnIndex("CompanySectionTitle"));
				ptrCardInfo.mCreateTime = getCursor.getString(getCursor.getColumnIndex("CreateTime"));
				ptrCardInfo.mModifiedTime = getCursor.getString(getCursor.getColumnIndex("ModifiedTime"));
				ptrCardInfo.mRecognizedTime = getCursor.getString(getCursor.getColumnIndex("RecognizedTime"));
				ptrCardInfo.mCardFrontRecogLang = getCursor.getInt(getCursor.getColumnIndex("FrontRecogLang"));
				ptrCardInfo.mCardRearRecogLang = getCursor.getInt(getCursor.getColumnIndex("RearRecogLang"));
			}
			
			if (getCursor != null)
				getCursor.close();
			
			int i;
			int nSize = aGroupID.size();
			// Memberships in groups 2 and 3 are kept. Every other WCCard row for this card is
			// removed and rebuilt from aGroupID below, which is why the row was copied into
			// ptrCardInfo first.
			aSQL.delete("WCCard", "CardID=? AND GroupID<>3 AND GroupID<>2", new String[] { aCardID });
			for (i=0; i<nSize; ++i) {
				ContentValues values = new ContentValues();
				values.put("GroupID", aGroupID.get(i));
				values.put("CardID", ptrCardInfo.mCardID);
				values.put("DisplayName", ptrCardInfo.mDisplayName);
				values.put("FirstName", ptrCardInfo.mFirstName);
				values.put("LastName", ptrCardInfo.mLastName);
				values.put("DisplayCompany", ptrCardInfo.mDisplayCompany);
				values.put("DisplayAddress", ptrCardInfo.mDisplayAddress);
				values.put("DisplayGPS", ptrCardInfo.mDisplayGPS);
				values.put("FirstNameSectionTitle", ptrCardInfo.mFirstNameSectionTitle);
				values.put("LastNameSectionTitle", ptrCardInfo.mLastNameSectionTitle);
				values.put("CompanySectionTitle", ptrCardInfo.mCompanySectionTitle);
				// Stored times are rewritten into the sync form by turning the space into 'T' and
				// adding 'Z' unless it is already there. For example, "yyyy-MM-dd HH:mm:ss"
				// becomes "yyyy-MM-ddTHH:mm:ssZ". A null or empty time is left out of the insert.
				if (ptrCardInfo.mCreateTime != null && ptrCardInfo.mCreateTime.length() > 0) {
					if (ptrCardInfo.mCreateTime.endsWith("Z") == false) {
						values.put("CreateTime", ptrCardInfo.mCreateTime.replace(' ', 'T') + "Z");
					}
					else {
						values.put("CreateTime", ptrCardInfo.mCreateTime.replace(' ', 'T'));
					}
				}
				if (ptrCardInfo.mModifiedTime != null && ptrCardInfo.mModifiedTime.length() > 0) {
					if (ptrCardInfo.mModifiedTime.endsWith("Z") == false) {
						values.put("ModifiedTime", ptrCardInfo.mModifiedTime.replace(' ', 'T') + "Z");
					}
					else {
						values.put("ModifiedTime", ptrCardInfo.mModifiedTime.replace(' ', 'T'));
					}
				}
				if (ptrCardInfo.mRecognizedTime != null && ptrCardInfo.mRecognizedTime.length() > 0) {
					if (ptrCardInfo.mRecognizedTime.endsWith("Z") == false) {
						values.put("RecognizedTime", ptrCardInfo.mRecognizedTime.replace(' ', 'T') + "Z");
					}
					else {
						values.put("RecognizedTime", ptrCardInfo.mRecognizedTime.replace(' ', 'T'));
					}
				}
					
				values.put("FrontRecogLang", ptrCardInfo.mCardFrontRecogLang);
				values.put("RearRecogLang", ptrCardInfo.mCardRearRecogLang);
				aSQL.insert("WCCard", null, values);
			}
			
			SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, aCardID);
			if (getSyncEntry != null) {
				getSyncEntry.mLocalID	= aCardID;
				getSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				getSyncEntry.mStatus	= 1;
				
				// The entry is marked pending with status 1. The action is 1 when the contact
				// already carries a Google ID, otherwise 2.
				if (getSyncEntry.mGoogleID != null && getSyncEntry.mGoogleID.length() > 0)
					getSyncEntry.mAction	= 1;
				else
					getSyncEntry.mAction	= 2;
				
				SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
			}
			
			getGlobal.mCardModel.clear();
			
			// Only a database opened by this method is closed.
			if (IsLocalDB)
				closeDatabase(aContext);
			
			getOK = true;
		}
		else {
			if (IsLocalDB)
				closeDatabase(aContext);
		}
		
		return getOK;
	}
	
	/**
	 * Deletes a card, its image and, depending on its sync state, its sync entry or a pending
	 * delete for it.
	 */
	public static void deleteCardRecordData(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		boolean IsLocalDB = false;
		
		if (aSQL == null) {
			IsLocalDB = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
				
		deleteCardRecord(aContext, aSQL, aCardID);
			
		// A failure to delete the image is only logged; the sync bookkeeping below still runs.
		try {
			CommonUtility.deleteImageFile(aContext, aCardID);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		SyncEntry getSyncEntry = SyncUtility.querySyncContact(aContext, aSQL, aCardID);
		if (getSyncEntry != null) {
			boolean query_syncing = false;
			
			Global getGlobal = (Global) aContext.getApplicationContext();
			if (getGlobal.mSyncCardID != null && getGlobal.mSyncCardID.compareTo(aCardID) == 0) {
				query_syncing = true;
			}
			
			// A pending delete (action 3) is kept when the contact has a Google ID or is the card
			// being synced right now. Otherwise the sync entry is simply removed.
			if ((getSyncEntry.mGoogleID != null && getSyncEntry.mGoogleID.length() > 0)  ||  query_syncing) {
				getSyncEntry.mLocalID	= aCardID;
				getSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
				getSyncEntry.mStatus	= 1;
				getSyncEntry.mAction	= 3;
				SyncUtility.updateSyncContactByLocal(aContext, aSQL, getSyncEntry);
			}
			else {
				SyncUtility.deleteSyncContact(aContext, aSQL, aCardID, true);
			}
		}
			
		if (IsLocalDB)
			closeDatabase(aContext);
	}

	
	/**
	 * Removes the card from all four card tables. String.valueOf turns a null aCardID into the
	 * text "null", which only matches a CardID stored literally as "null".
	 */
	public static void deleteCardRecord(Context aContext, SQLiteDatabase aSQL, String aCardID)
	{
		boolean getIsAutoClose = false;
		if( aSQL == null ) {
			getIsAutoClose = true;
			aSQL = WCXF_Utility.getSQLiteDatabase( aContext, true );
		}
		if( aSQL != null ) {
			String[] getCardIDArgs = { String.valueOf( aCardID ) };
			aSQL.delete( "WCCard", "CardID=?", getCardIDArgs );
			aSQL.delete( "WCCardField", "CardID=?", getCardIDArgs );
			aSQL.delete( "WCCard_Batch", "CardID=?", getCardIDArgs );
			aSQL.delete( "WCCardField_Batch", "CardID=?", getCardIDArgs );
		}
		if( getIsAutoClose ) {
			WCXF_Utility.closeDatabase( aContext );
		}
	}
	
	/**
	 * The display name goes to GroupNameExt. GroupName gets the name plus the current
	 * milliseconds, so two groups with the same display name still differ, e.g. "Work" + 1234
	 * gives "Work1234". Returns the insert row id, or -1 if the insert fails. Returns 0 when
	 * aObject is null or no database is available.
	 */
	public static long insertGroupRecord(Context aContext, SQLiteDatabase aSQL, GroupInfo aObject) {
		long rtnNum = 0;
		if (aObject != null) {
			boolean getIsAutoClose = false;
			if (aSQL == null) {
				getIsAutoClose = true;
				aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
			}
			if (aSQL != null) {
				ContentValues getValues = new ContentValues();

				String getUnique = aObject.mGroupName + new Date().getTime();
				getValues.put("GroupName", getUnique);
				getValues.put("GroupNameExt", aObject.mGroupName);		
				getValues.put("GroupID", aObject.mGroupID);
				rtnNum = aSQL.insert("WCGroup", null, getValues);
				
				// The database is closed only when this method opened it. A caller-supplied handle
				// stays open.
				if (getIsAutoClose) {
					WCXF_Utility.closeDatabase(aContext);
				}
			}
		}

		return rtnNum;
	}
	
	/**
	 * Refreshes Global.mGroupList before scanning it. The floor of 100 (Unfiled) means the result
	 * is at least 101. For example, custom IDs 101 and 105 give 106.
	 */
	public static int getMaxGroupID(Context aContext, SQLiteDatabase aSQL) {
		Global getGlobal = (Global) aContext.getApplicationContext();
		WCXF_Utility.queryGroupRecord( aContext, aSQL, false );
		
		int getMaxGroupID = 100;
		for( GroupInfo ptrGroupInfo : getGlobal.mGroupList ) {
			if( ptrGroupInfo.mGroupID >= getMaxGroupID ) {
				getMaxGroupID = ptrGroupInfo.mGroupID;
			}
		}
		return (getMaxGroupID + 1);
	}
	
	/**
	 * Uses only the already-open Global.mSQL. Returns 0 when it is null or when the query throws.
	 * A card in several groups has several WCCard rows, so DISTINCT keeps All (1) from counting it
	 * more than once.
	 */
	public static long getRecordNumber(Context aContext, int aGroupID) {
		long rtnRecordNumber = 0;
		Global getGlobal = (Global) aContext.getApplicationContext();
		SQLiteDatabase getSQL = getGlobal.mSQL;
		try {
			if (getSQL != null) {
				if (aGroupID == 1) {
					rtnRecordNumber = DatabaseUtils.longForQuery(getGlobal.mSQL,
							"SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
				} else {
					rtnRecordNumber = DatabaseUtils.longForQuery(
							getGlobal.mSQL,
							"SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE WCCard.GroupID = "
									+ aGroupID, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rtnRecordNumber;
	}

	/**
	 * Keeps GroupID and regenerates the timestamped GroupName. Returns the number of rows updated,
	 * or 0 when aObject is null or no database is available.
	 */
	public static long updateGroupRecord(Context aContext,
			SQLiteDatabase aSQL, GroupInfo aObject) {
		long rtnNum = 0;
		if (aObject != null) {
			boolean getIsAutoClose = false;
			if (aSQL == null) {
				getIsAutoClose = true;
				aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
			}
			if (aSQL != null) {
				ContentValues getValues = new ContentValues();

				String getUnique = aObject.mGroupName
						+ new Date().getTime();
				getValues.put("GroupName", getUnique);
				getValues.put("GroupNameExt", aObject.mGroupName);
				
				rtnNum = aSQL.update("WCGroup", getValues, "GroupID="
						+ aObject.mGroupID, null);

				if (getIsAutoClose) {
					WCXF_Utility.closeDatabase(aContext);
				}
			}
		}

		return rtnNum;
	}
	
	/**
	 * WCCard holds one row per card and group. After the group row is removed, each of its cards
	 * either has that row moved to Unfiled (100) or has the row deleted. When the group held
	 * cards, the return value ends up as the count from the last card update or delete.
	 */
	public static long deleteGroupRecord(Context aContext,
			SQLiteDatabase aSQL, GroupInfo aObject) {
		long rtnNum = 0;
		boolean getIsAutoClose = false;
		if (aObject != null) {
			if (aSQL == null) {
				aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
				getIsAutoClose = true;
			}
			if (aSQL != null) {
				rtnNum = aSQL.delete("WCGroup", "GroupID=" + aObject.mGroupID,
						null);
				
				// Card IDs are collected and the cursor closed before any WCCard row is changed,
				// so the loop never reads rows it is rewriting.
				List<String> getCardIDArray = new ArrayList<String>();
				Cursor getCursor = aSQL.rawQuery("SELECT CardID FROM WCCard WHERE WCCard.GroupID = " + aObject.mGroupID, null);
				while (getCursor != null && getCursor.moveToNext()) {
					getCardIDArray.add(getCursor.getString(getCursor.getColumnIndex("CardID")));
				}
				if (getCursor != null) {
					getCursor.close();
				}

				for (String ptrCardID : getCardIDArray) {
					getCursor = aSQL.rawQuery("SELECT GroupID FROM WCCard WHERE WCCard.CardID = \"" + ptrCardID+"\"", null);					
					if (getCursor != null && getCursor.getCount() > 1) {
						int nCountTag = 0;
						while (getCursor.moveToNext()) {																					
							String getGroupID = getCursor.getString(0);
							if (getGroupID.equals(String.valueOf(3))) {		// tag 3 is Unverified								
								nCountTag++;
							}else if(getGroupID.equals(String.valueOf(2))){	// tag 2 is Favorites
								nCountTag++;
							}
						}
						
						// This holds when every other row of the card is Favorites or Unverified.
						// The card would then be left with no ordinary group, so it moves to
						// Unfiled. If some other row belongs to a different group, this row is
						// simply deleted.
						if (nCountTag == getCursor.getCount() - 1) {
							// back to unfilled
							ContentValues getValues = new ContentValues();
							getValues.put("GroupID", 100);
							rtnNum = aSQL.update("WCCard", getValues, "CardID=\"" + ptrCardID+ "\" AND GroupID="+ aObject.mGroupID, null);
						} else {
							// Delete card record
							rtnNum = aSQL.delete("WCCard", "CardID=\"" + ptrCardID+ "\" AND GroupID="+ aObject.mGroupID, null);
						}
					} else {						
						// back to unfilled
						ContentValues getValues = new ContentValues();
						getValues.put("GroupID", 100);
						rtnNum = aSQL.update("WCCard", getValues, "CardID=\"" + ptrCardID+ "\" AND GroupID="+ aObject.mGroupID, null);
					}
					
					if (getCursor != null) {
						getCursor.close();
					}
				}

				if (getIsAutoClose) {
					WCXF_Utility.closeDatabase(aContext);
				}
			}
		}

		return rtnNum;
	}

	/**
	 * Check is a number or a string
	 * 
	 * @param aInput
	 * 
	 * @return true is number
	 */
	public static boolean checkIfNumber(String aInput) {
		// Only values within int range count. null, " 5" and "2147483648" give false, while "+5"
		// and "-5" give true.
		boolean getIsNumber = false;
		try {
			Integer.parseInt(aInput);
			getIsNumber = true;
		} catch (NumberFormatException aException) {
		}

		return getIsNumber;
	}
	
	/**
	 * Fixed groups 2..7 map to fixed English names. All (1) and Unfiled (100) map to null, so they
	 * carry no group name. Other IDs are looked up in WCGroup.
	 */
	public static String queryExportGroupName(Context aContext, String aGroupID) {
		String getGroupName = null;
		if(aGroupID != null && checkIfNumber(aGroupID) ) {
			int getGroupID = Integer.valueOf( aGroupID );
			if (getGroupID == 1) {
				getGroupName = null;
			} else if (getGroupID == 100) {
				getGroupName = null;
			} else if (getGroupID == 2) {
				getGroupName = "Favorites";
			} else if (getGroupID == 3) {
				getGroupName = "Unverified";
			} else if (getGroupID == 4) {
				getGroupName = "My Contacts";
			} else if (getGroupID == 5) {
				getGroupName = "Firends";
			} else if (getGroupID == 6) {
				getGroupName = "Family";
			} else if (getGroupID == 7) {
				getGroupName = "Coworkers";
			} else {
				SQLiteDatabase mySQL = getSQLiteDatabase( aContext, false );
				if( mySQL != null ) {
					Cursor getCursor = mySQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupID = " + aGroupID, null );
					if( getCursor != null  ) {
						// If the group exists
						if( getCursor.getCount() == 1 ) {
							getCursor.moveToNext();
							// Reads the third column of WCGroup, so this depends on the table's
							// column order.
							getGroupName = getCursor.getString( 2 );
						}
						getCursor.close();
					}
				}
			}
		}
		return getGroupName;
	}

	/**
	 * True when at least one WCGroup row has this ID.
	 */
	public static boolean queryGroupExist( Context aContext, SQLiteDatabase aSQL, int aGroupID )
	{
		boolean rtnIsExist = false;
		if( aSQL == null ) {
			aSQL = getSQLiteDatabase(aContext, false);
		}
		if( aSQL != null ) {
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID = " + aGroupID, null);
			if (getCursor != null) {
				if (getCursor.getCount() > 0) {
					rtnIsExist = true;
					getCursor.close();
				} else {
					getCursor.close();
				}
			}
		}
		
		return rtnIsExist;
	}
	
	/**
	 * Returns localized names for the fixed IDs and WCGroup's third column for others. Returns
	 * null for a non-numeric ID or when the lookup finds no row or more than one.
	 */
	public static String queryGroupName(Context aContext, SQLiteDatabase aSQL, String aGroupID) {
		String getGroupName = null;
		if(aGroupID != null && checkIfNumber(aGroupID) ) {
			int getGroupID = Integer.valueOf( aGroupID );
			if (getGroupID == 1) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
			} else if (getGroupID == 100) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
			} else if (getGroupID == 2) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
			} else if (getGroupID == 3) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
			} else if (getGroupID == 4) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
			} else if (getGroupID == 5) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
			} else if (getGroupID == 6) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
			} else if (getGroupID == 7) {
				getGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
			} else {
				if( aSQL == null ) {
					aSQL = getSQLiteDatabase( aContext, false );
				}
				if( aSQL != null ) {
					Cursor getCursor = aSQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupID = " + aGroupID, null );
					if( getCursor != null  ) {
						// If the group exists
						if( getCursor.getCount() == 1 ) {
							getCursor.moveToNext();
							getGroupName = getCursor.getString( 2 );
						}
						getCursor.close();
					}
				}
			}
		}
		return getGroupName;
	}
	
	/**
	 * Matches on the display name in GroupNameExt and reads GroupID from the first column. Returns
	 * -1 when no row matches or when more than one does.
	 */
	public static int queryGroupID(Context aContext, SQLiteDatabase aSQL, String aGroupName) {
		int getGroupID = -1;
		if( aSQL == null ) {
			aSQL = getSQLiteDatabase( aContext, false );
		}
		if( aSQL != null ) {
			String []getName={ aGroupName };
			Cursor getCursor = aSQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupNameExt=?", getName );
			if( getCursor != null  ) {
				// If the group exists
				if( getCursor.getCount() == 1 ) {
					getCursor.moveToNext();
					getGroupID = getCursor.getInt( 0 );
				}
				getCursor.close();
			}
		}
		return getGroupID;
	}
	
	/**
	 * Order of the result is the base groups 1,2,3,100 in GroupID order, then 4..7, then custom
	 * groups by name. The four base groups are added together whenever aAll, aUnfield or
	 * aUnverified is set, and are all left out otherwise. Returns null when no database is
	 * available.
	 */
	public static ArrayList<GroupInfo> queryGroupRecordList(Context aContext,
			boolean aAll, boolean aUnfield, boolean aFavorites,
			boolean aUnverified) {
		SQLiteDatabase mySQL = getSQLiteDatabase(aContext, false);
		if (mySQL != null) {
			ArrayList<GroupInfo> rtnGroupList = new ArrayList<GroupInfo>();

			Cursor getCursor = mySQL.rawQuery(
					"SELECT * FROM WCGroup ORDER BY GroupID COLLATE NOCASE ASC", null);

			// default group
			ArrayList<GroupInfo> getDefaultGroupList = new ArrayList<GroupInfo>();
			ArrayList<GroupInfo> getGamilGroupList = new ArrayList<GroupInfo>();

			while (getCursor != null && getCursor.moveToNext()) {
				GroupInfo object = new GroupInfo();
				if (object != null) {
					object.mGroupID = getCursor.getInt(getCursor
							.getColumnIndex("GroupID"));
					object.mGroupName = getCursor.getString(getCursor
							.getColumnIndex("GroupNameExt"));

					if( object.mGroupID == 1 // All
					    || object.mGroupID == 100 // Unfield
					    || object.mGroupID == 2 // Favorites
					    || object.mGroupID == 3 // Unverified
					    ) {
						if (object.mGroupID == 1) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
						} else if (object.mGroupID == 100) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
						} else if (object.mGroupID == 2) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
						} else if (object.mGroupID == 3) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
						}

						object.mDefault = true;
						if (aAll) {
							getDefaultGroupList.add(object);
						} else if (aUnfield) {
							getDefaultGroupList.add(object);
						} else if (aUnverified) {
							getDefaultGroupList.add(object);
						}
					} else if( object.mGroupID == 4 // My Contacts
						       || object.mGroupID == 5 // Firends
						       || object.mGroupID == 6 // Family
						       || object.mGroupID == 7  // Coworkers
						       ) {
						if (object.mGroupID == 4) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
						} else if (object.mGroupID == 5) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
						} else if (object.mGroupID == 6) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
						} else if (object.mGroupID == 7) {
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
						}
						object.mDefault = true;
						getGamilGroupList.add(object);
					}
				}
			}

			if (getCursor != null) {
				getCursor.close();
			}

			for (GroupInfo ptrGroupInfo : getDefaultGroupList) {
				rtnGroupList.add(ptrGroupInfo);
			}
			for (GroupInfo ptrGroupInfo : getGamilGroupList) {
				rtnGroupList.add(ptrGroupInfo);
			}

			getCursor = mySQL.rawQuery(
					"SELECT * FROM WCGroup ORDER BY GroupNameExt COLLATE NOCASE ASC",
					null);
			while (getCursor != null && getCursor.moveToNext()) {
				GroupInfo object = new GroupInfo();
				if (object != null) {
					object.mGroupID = getCursor.getInt(getCursor
							.getColumnIndex("GroupID"));
					object.mGroupName = getCursor.getString(getCursor
							.getColumnIndex("GroupNameExt"));
					if (object.mGroupID != 1 && object.mGroupID != 100
							&& object.mGroupID != 2 && object.mGroupID != 3) {
						if ( object.mGroupID != 4  
								&& object.mGroupID != 5
								&& object.mGroupID != 6
								&& object.mGroupID != 7) {
							object.mDefault = false;
							rtnGroupList.add(object);
						}
					}
				}
			}

			if (getCursor != null) {
				getCursor.close();
			}

			return rtnGroupList;
		}

		return null;
	}

	/**
	 * Joins the names of the card's groups with commas, in WCCard row order. A comma is added for
	 * every row after the first even if its group has no WCGroup row. For example, groups 2, 999
	 * (missing) and 6 give "Favorites,,Family". A card with no rows gives "".
	 */
	public static String queryDisplayGroupRecord(Context aContext, String aCardID) {
		String rtnDisplayGroup = "";
		SQLiteDatabase mySQL = getSQLiteDatabase( aContext, false );
		if( mySQL != null ) {
			Cursor getCursor1 = mySQL.rawQuery( "SELECT * FROM WCCard WHERE CardID=?", new String[] { String.valueOf( aCardID ) } );
			while ( getCursor1 != null && getCursor1.moveToNext() ) {
				if( getCursor1.getPosition() != 0 ) {
					rtnDisplayGroup += ",";
				}
				int getGroupID = getCursor1.getInt( getCursor1.getColumnIndex( "GroupID" ) );
				Cursor getCursor = mySQL.rawQuery( "SELECT * FROM WCGroup WHERE GroupID="+getGroupID, null );
				while ( getCursor != null && getCursor.moveToNext() ) {
					String getGroupName = new String();
					if( getGroupID == 1 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
					} else if( getGroupID == 100 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
					} else if( getGroupID == 2 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
					} else if( getGroupID == 3 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
					} else if( getGroupID == 4 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
					} else if( getGroupID == 5 ) {						
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
					} else if( getGroupID == 6 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
					} else if( getGroupID == 7 ) {
						getGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
					} else {
						getGroupName = getCursor.getString(getCursor.getColumnIndex("GroupNameExt"));
					}
					rtnDisplayGroup += getGroupName;
				}
				if(getCursor != null){
					getCursor.close();
				}
			}
			if (getCursor1 != null) {
				getCursor1.close();
			}
		}
		return rtnDisplayGroup;
	}
	
	/**
	 * Rebuilds Global.mGroupList from WCGroup. Placeholder entries are added first so that set()
	 * can put each fixed group at a fixed index without an IndexOutOfBoundsException. Without
	 * aIsGoneUnverified the 8 slots are 1,2,100,3,4,5,6,7. With it, groups 1,2,100,3 are dropped
	 * and 4..7 take slots 0..3. A fixed group with no row leaves its placeholder in place. Custom
	 * groups follow in case-insensitive GroupNameExt order. Returns the WCGroup row count, which
	 * can differ from the list size.
	 */
	public static int queryGroupRecord(Context aContext,
			SQLiteDatabase aSQL, boolean aIsGoneUnverified) {
		int rtnNum = 0;
		Global getGlobal = (Global) aContext.getApplicationContext();

		if (getGlobal.mGroupList != null) {
			getGlobal.mGroupList.clear();
		}

		if (aSQL == null) {
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		}
		if (aSQL != null) {
			Cursor getCursor = aSQL.rawQuery(
					"SELECT * FROM WCGroup ORDER BY GroupNameExt COLLATE NOCASE ASC",
					null);
			if (getCursor != null) {
				rtnNum = getCursor.getCount();	
				if(aIsGoneUnverified){
					for (int i = 0; i < 4; i++) {
						GroupInfo object = new GroupInfo();
						getGlobal.mGroupList.add(object);
					}
				}else{
					for (int i = 0; i < 8; i++) {
						GroupInfo object = new GroupInfo();
						getGlobal.mGroupList.add(object);
					}
				}										
				while (getCursor.moveToNext()) {
					GroupInfo object = new GroupInfo();
					if (object != null) {
						object.mGroupID = getCursor.getInt(getCursor
								.getColumnIndex("GroupID"));
						object.mGroupName = getCursor.getString(getCursor
								.getColumnIndex("GroupNameExt"));
						if (object.mGroupID == 1) { // All
							if(!aIsGoneUnverified){
								object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_all);
								object.mDefault = true;
								getGlobal.mGroupList.set(0, object);								
							}
						} else if (object.mGroupID == 2) { // Favorites
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_favorites);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(1, object);
							}							
							
						} else if (object.mGroupID == 100) { // Unfield
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unfiled);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(2, object);
							}							
							
						} else if (object.mGroupID == 3) { // Unverified
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_unverified);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(3, object);
							}							
						} else if (object.mGroupID == 4) { // My Contacts
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_my_contacts);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(4, object);
							}else{
								getGlobal.mGroupList.set(0, object);
							}							
						}else if (object.mGroupID == 5) { // Firends
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_firends);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(5, object);
							}else{
								getGlobal.mGroupList.set(1, object);
							}														
						}else if (object.mGroupID == 6) { // Family
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_family);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(6, object);
							}else{
								getGlobal.mGroupList.set(2, object);
							}														
						}else if (object.mGroupID == 7) { // Coworkers
							object.mGroupName = aContext.getResources().getString(R.string.sql_database_group_coworkers);
							object.mDefault = true;
							if(!aIsGoneUnverified){
								getGlobal.mGroupList.set(7, object);
							}else{
								getGlobal.mGroupList.set(3, object);
							}							
						}else {
							object.mDefault = false;
							getGlobal.mGroupList.add(object);
						}
					}
				}

				getCursor.close();
			}
		}

		return rtnNum;
	}

	
	/**
	 * Returns true if the card is already a favorite, and false only when no database is available
	 * or the insert fails. Favorites are the WCCard rows with GroupID 2.
	 */
	public static boolean addFavorites(Context aContext, WCXF_CardModel aCardModel) {
		boolean rtn = true;
		
		SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(aContext, false);
		if(db != null) {

			Cursor c = db.rawQuery("SELECT * FROM WCCard WHERE CardID=? AND GroupID=2",
					new String[] {String.valueOf(aCardModel.mWCCardInfo.mCardID)});
			if(c != null && c.getCount() > 0) {
				c.close();
				//already exist
			} else {
				if(c != null) {
					c.close();
				}
				
				WCXF_CardModel.WCCardInfo card = aCardModel.mWCCardInfo;
				if(card != null) {
					ContentValues values = new ContentValues();
					values.put("GroupID", 2);
					values.put("CardID", card.mCardID);
					values.put("DisplayName", card.mDisplayName);
					values.put("FirstName", card.mFirstName);
					values.put("LastName", card.mLastName);
					values.put("DisplayCompany", card.mDisplayCompany);
					values.put("DisplayAddress", card.mDisplayAddress);
					values.put("DisplayGPS", card.mDisplayGPS);
					values.put("FirstNameSectionTitle", card.mFirstNameSectionTitle);
					values.put("LastNameSectionTitle", card.mLastNameSectionTitle);
					values.put("CompanySectionTitle", card.mCompanySectionTitle);
// value 可能的格式     2015-01-19T03:54:36.42Z
//                       --> 最後要加上Z代表 UTC 
                                     
					if (null != card.mCreateTime) {
						if(card.mCreateTime.length() > 0){
							if( !card.mCreateTime.endsWith("Z") ){
								// For example, "2015-01-19 03:54:36.42" is stored as
								// "2015-01-19T03:54:36.42Z". Null or empty times leave the column
								// unset.
								values.put("CreateTime", card.mCreateTime.replace(' ', 'T')+"Z");
							}
							else{
								values.put("CreateTime", card.mCreateTime.replace(' ', 'T'));
							}
						}
					}
					if (null != card.mModifiedTime) {
						if( card.mModifiedTime.length() > 0){
        						if( !card.mModifiedTime.endsWith("Z") ){
							values.put("ModifiedTime", card.mModifiedTime.replace(' ', 'T')+"Z");
						}
						else{
							values.put("ModifiedTime", card.mModifiedTime.replace(' ', 'T'));
						}
					}
					}
					if (null != card.mRecognizedTime) {
						if(card.mRecognizedTime.length() > 0){
							if( !card.mRecognizedTime.endsWith("Z")){
								values.put("RecognizedTime", card.mRecognizedTime.replace(' ', 'T')+"Z");
							}
							else{
								values.put("RecognizedTime", card.mRecognizedTime.replace(' ', 'T'));
							}
                    }
					}
					values.put("FrontRecogLang", card.mCardFrontRecogLang);
					values.put("RearRecogLang", card.mCardRearRecogLang);
					Long lRef = db.insert("WCCard", null, values);
					// This only clears the writable flag. The shared connection stays open for
					// later calls.
					WCXF_Utility.closeDatabase(aContext);
					if (lRef == -1)	rtn = false;
					
				}
			}
		} else {
			rtn = false;
		}
		
		return rtn;
	}

	/**
	 * A null aSQL makes this fetch the shared handle. The handle is never closed here, so callers
	 * can pass their own and keep using it.
	 */
	public static boolean queryFavorites(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		boolean rtn = false;
		if(aSQL == null) {
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		} 
		
		if(aSQL != null) {
			Cursor c = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=? AND GroupID=2",
					new String[] {String.valueOf(aCardID)});
			if(c != null) {
				if(c.getCount() > 0) {
					c.close();
					rtn = true;
				} else {
					c.close();
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Returns one GroupID string per row for the card, or an empty list if there are none.
	 */
	public static ArrayList<String> queryGroupList(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		ArrayList<String> rtn = new ArrayList<String>();
		
		if(aSQL == null) {
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, false);
		} 
		
		if(aSQL != null) {
			Cursor c = aSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] {String.valueOf(aCardID)});
			while(c != null && c.moveToNext()) {
				int groupId = c.getInt(c.getColumnIndex("GroupID"));
				rtn.add(String.valueOf(groupId));
			}
			
			if(c != null) {
				c.close();
			}
		}
		return rtn;
	}

	 
	/**
	 * The favorite row is deleted only when the card has more than one row. A card whose only row
	 * is in GroupID 2 is left alone. Returns the number of rows deleted, otherwise 0.
	 */
	public static long deleteFavorites(Context aContext, String aCardID) {
		long lRef = 0;
		SQLiteDatabase db = WCXF_Utility.getSQLiteDatabase(aContext, true);
		if(db != null) {
			Cursor c = db.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[] {String.valueOf(aCardID)});
			if(c != null) {
				if(c.getCount() > 1) {
			    	lRef = db.delete("WCCard", "CardID=? AND GroupID=2", new String[] {String.valueOf(aCardID)}); 
				}
			}
			if(c != null) {
				c.close();
			}
			closeDatabase(aContext);
		}
	    return lRef;
	}
	
    /**
     * Returns the index of the first field matching both type and order, or -1 if there is none or
     * the list is null.
     */
    public static int getHaveFieldByType(LinkedList<WCCardField> aFieldList, int aFieldType, int aFieldOrder) {
		int rtn = -1;
		if(aFieldList != null) {
			int len = aFieldList.size();
			for(int i=0;i<len;i++) {
				if(aFieldList.get(i).mFieldType == aFieldType) {
					if(aFieldList.get(i).mFieldOrder == aFieldOrder) {
						rtn = i;
						break;
					}
				}
			}
		}
		return rtn;
	}
    
	/**
	 * Folds small, voiced, katakana and half-width kana onto the plain hiragana of their row. For
	 * example, 'ガ' and 'ｶ' both give 'か'. Any other character is returned unchanged.
	 */
	public static char getHiraganaIndex(char aPhonetic) {
		char rtn = aPhonetic;
		String kana = String.valueOf(aPhonetic);
		
	    if("ぁ|あ|ァ|ア|ｧ|ｱ".contains(kana)) {
			rtn = 'あ';
		} else if("ぃ|い|ィ|イ|ｨ|ｲ".contains(kana)) {
			rtn = 'い';
		} else if("ぅ|う|ゔ|ゥ|ウ|ｩ|ｳ".contains(kana)) {
			rtn = 'う';
		} else if("ぇ|え|ェ|エ|ｪ|ｴ".contains(kana)) {
			rtn = 'え';
		} else if("ぉ|お|ォ|オ|ｫ|ｵ".contains(kana)) {
			rtn = 'お';
		} else if("か|が|カ|ガ|ｶ".contains(kana)) {
			rtn = 'か';
		} else if("き|ぎ|キ|ギ|ｷ".contains(kana)) {
			rtn = 'き';
		} else if("く|ぐ|ク|グ|ｸ".contains(kana)) {
			rtn = 'く';
		} else if("け|げ|ケ|ゲ|ｹ".contains(kana)) {
			rtn = 'け';
		} else if("こ|ご|コ|ゴ|ｺ".contains(kana)) {
			rtn = 'こ';
		} else if("さ|ざ|サ|ザ|ｻ".contains(kana)) {
			rtn = 'さ';
		} else if("し|じ|シ|ジ|ｼ".contains(kana)) {
			rtn = 'し';
		} else if("す|ず|ス|ズ|ｽ".contains(kana)) {
			rtn = 'す';
		} else if("せ|ぜ|セ|ゼ|ｾ".contains(kana)) {
			rtn = 'せ';
		} else if("そ|ぞ|ソ|ゾ|ｿ".contains(kana)) {
			rtn = 'そ';
		} else if("た|だ|タ|ダ|ﾀ".contains(kana)) {
			rtn = 'た';
		} else if("ち|ぢ|チ|ヂ|ﾁ".contains(kana)) {
			rtn = 'ち';
		} else if("っ|つ|づ|ッ|ツ|ヅ|ｯ|ﾂ".contains(kana)) {
			rtn = 'つ';
		} else if("て|で|テ|デ|ﾃ".contains(kana)) {
			rtn = 'て';
		} else if("と|ど|ト|ド|ﾄ".contains(kana)) {
			rtn = 'と';
		} else if("な|ナ|ﾅ".contains(kana)) {
			rtn = 'な';
		} else if("に|ニ|ﾆ".contains(kana)) {
			rtn = 'に';
		} else if("ぬ|ヌ|ﾇ".contains(kana)) {
			rtn = 'ぬ';
		} else if("ね|ネ|ﾈ".contains(kana)) {
			rtn = 'ね';
		} else if("の|ノ|ﾉ".contains(kana)) {
			rtn = 'の';
		} else if("は|ば|ぱ|ハ|バ|パ|ﾊ".contains(kana)) {
			rtn = 'は';
		} else if("ひ|び|ぴ|ヒ|ビ|ピ|ﾋ".contains(kana)) {
			rtn = 'ひ';
		} else if("ふ|ぶ|ぷ|フ|ブ|プ|ﾌ".contains(kana)) {
			rtn = 'ふ';
		} else if("へ|べ|ぺ|ヘ|ベ|ペ|ﾍ".contains(kana)) {
			rtn = 'へ';
		} else if("ほ|ぼ|ぽ|ホ|ボ|ポ|ﾎ".contains(kana)) {
			rtn = 'ほ';
		} else if("ま|マ|ﾏ".contains(kana)) {
			rtn = 'ま';
		} else if("み|ミ|ﾐ".contains(kana)) {
			rtn = 'み';
		} else if("む|ム|ﾑ".contains(kana)) {
			rtn = 'む';
		} else if("め|メ|ﾒ".contains(kana)) {
			rtn = 'め';
		} else if("も|モ|ﾓ".contains(kana)) {
			rtn = 'も';
		} else if("ゃ|や|ャ|ヤ|ﾔ".contains(kana)) {
			rtn = 'や';
		} else if("ゅ|ゆ|ュ|ユ|ｭ".contains(kana)) {
			rtn = 'ゆ';
		} else if("ょ|よ|ョ|ヨ|ｮ".contains(kana)) {
			rtn = 'よ';
		} else if("ら|ラ|ﾗ".contains(kana)) {
			rtn = 'ら';
		} else if("り|リ|ﾘ".contains(kana)) {
			rtn = 'り';
		} else if("る|ル|ﾙ".contains(kana)) {
			rtn = 'る';
		} else if("れ|レ|ﾚ".contains(kana)) {
			rtn = 'れ';
		} else if("ろ|ロ|ﾛ".contains(kana)) {
			rtn = 'ろ';
		} else if("ゎ|わ|ヮ|ワ|ﾜ".contains(kana)) {
			rtn = 'わ';
		} else if("ゐ|ヰ".contains(kana)) {	
			rtn = 'ゐ';
		} else if("ゑ|ヱ".contains(kana)) {	
			rtn = 'ゑ';
		} else if("を|ヲ|ｦ".contains(kana)) {	
			rtn = 'を';
		} else if("ん|ン|ﾝ".contains(kana)) {
			rtn = 'ん';
		}

		return rtn;
	}
	/**
	 * Checks only the first char, against CJK ideograph and compatibility ranges. A char is one
	 * UTF-16 unit, so characters outside the BMP never match.
	 */
	public static boolean isCString(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			int c = aFieldValue.charAt(0);
			if((c >= 0x3400 && c <= 0x4db5) || (c >= 0x4e00 && c <= 0x9fbb) ||
					(c >= 0xf900 && c <= 0xfa2d) || (c >= 0xfa30 && c <= 0xfa6a) ||
					(c >= 0xfa70 && c <= 0xfad9)) {
				rtn = true;
			}
		}
		return rtn;
	}
	/**
	 * Unlike isCJKString, this scans every char. It is true if any char is an ideograph, kana,
	 * half-width kana or Hangul, bopomofo or Hangul jamo.
	 */
	public static boolean hasCJKString(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			int len = aFieldValue.length();
			for(int i=0;i<len;i++) {
				int c = aFieldValue.charAt(i);
				if((c >= 0x3400 && c <= 0x4db5) || (c >= 0x4e00 && c <= 0x9fbb) ||
						(c >= 0xf900 && c <= 0xfa2d) || (c >= 0xfa30 && c <= 0xfa6a) ||
						(c >= 0xfa70 && c <= 0xfad9) || (c >= 0xff66 && c <= 0xff9d) ||
						(c >= 0xffa1 && c <= 0xffdc) || (c >= 0x3100 && c <= 0x312f) ||
						(c >= 0x3040 && c <= 0x30ff) || (c >= 0x31f0 && c <= 0x31ff) ||
						(c >= 0xac00 && c <= 0xd7af) || (c >= 0x1100 && c <= 0x11ff) ||
						(c >= 0x3130 && c <= 0x318f)) {
					rtn = true;
					break;
				}
			}
			
		}
		return rtn;
	}
	/**
	 * Same ranges as hasCJKString, but only the first char is tested.
	 */
	public static boolean isCJKString(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			char c = aFieldValue.charAt(0);
			if((c >= 0x3400 && c <= 0x4db5) || (c >= 0x4e00 && c <= 0x9fbb) ||
					(c >= 0xf900 && c <= 0xfa2d) || (c >= 0xfa30 && c <= 0xfa6a) ||
					(c >= 0xfa70 && c <= 0xfad9) || (c >= 0xff66 && c <= 0xff9d) ||
					(c >= 0xffa1 && c <= 0xffdc) || (c >= 0x3100 && c <= 0x312f) ||
					(c >= 0x3040 && c <= 0x30ff) || (c >= 0x31f0 && c <= 0x31ff) ||
					(c >= 0xac00 && c <= 0xd7af) || (c >= 0x1100 && c <= 0x11ff) ||
					(c >= 0x3130 && c <= 0x318f)) {
				rtn = true;
			}
		}
		return rtn;
	}
	/**
	 * Only the first char is tested: kana, katakana extensions, or a Hangul syllable.
	 */
	public static boolean isJKPhonetic(String aFieldValue) {
		boolean rtn = false;
		if(aFieldValue != null && aFieldValue.length() != 0) {
			char c = aFieldValue.charAt(0);
			if((c >= 0x3040 && c <= 0x30ff) || (c >= 0x31f0 && c <= 0x31ff) ||
					(c >= 0xac00 && c <= 0xd7af)) {
				rtn = true;
			}
		}
		return rtn;
	}
	/**
	 * Strips legal-entity titles from the start, then from the end, and repeats each pass until
	 * nothing more matches. replace removes every occurrence, so "株式会社ABC株式会社" becomes "ABC". Null
	 * or empty input is returned as is.
	 */
	public static String getTrimCompany(String aFieldValue) {
		if(aFieldValue != null && aFieldValue.length() > 0) {
			String title[] = {"株式会社", "有限会社", "財団法人", "社団法人", "学校法人", "宗教法人",
					"合資会社", "合名会社", "相互会社", "医療法人", "独立行政法人", "社団法人",
					"農業協同組合", "農事組合法人", "(株)", "(有)", "(財)", "(資)", "(名)", "(社)", "(協)", "(農)",
					"（株）", "（有）", "（財）", "（資）", "（名）", "（社）", "（協）", "（農）",
					"\u3231", "\u3232", "\u3236", "\u323e", "\u3234", "\u3233", "\u323f"
					};
			
			do {
				int len = title.length;
				int i;
				boolean isReplace = false;
				for(i=0;i<len;i++) {
					if(aFieldValue.startsWith(title[i])) {
						aFieldValue = aFieldValue.replace(title[i], "");
						isReplace = true;
					}
				}
				if(isReplace == false) {
					break;
				}
			} while(true);
			
			do {
				int len = title.length;
				int i;
				boolean isReplace = false;
				for(i=0;i<len;i++) {
					if(aFieldValue.endsWith(title[i])) {
						aFieldValue = aFieldValue.replace(title[i], "");
						isReplace = true;
					}
				}
				if(isReplace == false) {
					break;
				}
			} while(true);		

		}
		
		return aFieldValue;
	}
	/**
	 * Synchronized so only one thread can open the shared handle at a time. The result is null
	 * while a restore is running or if the open failed.
	 */
	static public synchronized SQLiteDatabase getSQLiteDatabase(Context aContext, boolean aIsWriteable) {
		
		final Global g = (Global) aContext.getApplicationContext();
		
		// 寫入時設定可寫旗標
		if(aIsWriteable == true) {
			// The flag is set before opening, and closeDatabase clears it.
			g.mIsCloseWritable = true;
		}
		
		openDatabase(aContext);
		return g.mSQL;
	}
	static public void openDatabase(Context aContext) {
		
		final Global g = (Global) aContext.getApplicationContext();
		
		// While a restore is in progress nothing is opened, so g.mSQL stays as it is.
		if(g.mIsRestore) {
			
		} else {
			// Opening happens only once, until closeDatabaseBatch resets the helper to null.
			if(g.mMyOpenHelper == null) { 
				g.mMyOpenHelper = new MySQLiteOpenHelper(aContext);
				
				if(g.mSQL == null) {
					try {
						g.mSQL = g.mMyOpenHelper.getReadableDatabase();
					} catch (IllegalStateException e) {
						Log.i("CardApp", "IllegalStateException=" + e.getMessage());
					} catch (SQLiteException e){
						Log.i("CardApp", "SQLiteException=" + e.getMessage());
					}
				}
				
				// When the settings table is empty, it is treated as a first run. Settings are
				// seeded, then groups and fields are upgraded on the new handle.
				if(MySettingUtility.queryMySettingCount(aContext, null) == 0) {
					MySettingUtility.initMySetting(aContext, null);
					upgradeContactGroup(aContext, g.mSQL);
					updateDatabaseField(aContext, g.mSQL);
				}
				
			}
		}
	} 
	/**
	 * Fully closes and nulls the connection and helper, so the next getSQLiteDatabase call reopens
	 * them.
	 */
	static public void closeDatabaseBatch(Context aContext) {
		final Global g = (Global) aContext.getApplicationContext();
		g.mIsCloseWritable = false;
		if(g.mSQL != null) {
			g.mSQL.close();
			g.mSQL = null;
		}
		if(g.mMyOpenHelper != null) {
			g.mMyOpenHelper.close();
			g.mMyOpenHelper = null;
		}
	}
	static public void closeDatabase(Context aContext) {
	    	final Global g = (Global) aContext.getApplicationContext();
	    	g.mIsCloseWritable = false;
	}
	static public int deleteCardOnBatchTable(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		int rtn = 0;
		boolean isLocalSQL = false;
		if(aSQL == null) {
			isLocalSQL = true;
			aSQL = WCXF_Utility.getSQLiteDatabase(aContext, true);
		}
		
		rtn = aSQL.delete("WCCard_Batch", "CardID=?", new String[] {String.valueOf(aCardID)});
				
		// Only a handle fetched here is released. A caller's handle is left to the caller.
		if(isLocalSQL == true) {
			WCXF_Utility.closeDatabase(aContext);
		}
		
		return rtn;
	}  

	/**
	 * Loads the oldest pending card (Status=0) and all its side rows into aCardModel. Returns the
	 * number of pending rows in the whole batch table, not the number of sides, and 0 when the
	 * model is null.
	 */
	public static int readBatchWCCard(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel)
	{
		int rtn = 0;
		
		// Check for the given database is null - Open it if null
		if (aSQL == null)
			aSQL = getSQLiteDatabase(aContext, false);
		
		if (aSQL != null && aCardModel != null) 
		{			
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=0 ORDER BY RecordID COLLATE NOCASE ASC", null);
			if (getCursor != null)
			{
				rtn = getCursor.getCount();
				if (rtn > 0)
				{				
					String getCardID, getSourceType, getLinkMode;					
					
					// Get first card ID from the cursor
					getCursor.moveToNext();					
					getCardID = getCursor.getString(1);
					
					// Re-queries by card ID so that every side of the first pending card is read,
					// whatever its place in the full pending list.
					Cursor sideCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=0 AND CardID=? ORDER BY RecordID COLLATE NOCASE ASC", new String[] { String.valueOf(getCardID) });
					if (sideCursor != null)
					{						
						// The side count starts at 0 and becomes 1 only when a rear row is found.
						// The save methods loop with i <= mCardSideCount, so 0 writes one front
						// row and 1 writes a front row and a rear row.
						aCardModel.mWCCardRecogInfo.mCardSideCount = 0;
						while (sideCursor.moveToNext()) 
						{
							getSourceType = sideCursor.getString(9);
							getLinkMode = sideCursor.getString(10);
							
							// Every side row overwrites the link flag, so the last row read
							// decides it. Only the text "1" turns link mode on.
							if(getLinkMode != null && getLinkMode.length() > 0 && getLinkMode.compareToIgnoreCase("1") == 0 )
								aCardModel.mWCCardRecogInfo.mIsLinkMode = true;
							else
								aCardModel.mWCCardRecogInfo.mIsLinkMode = false;
							
							if(getSourceType != null && getSourceType.length() > 0)
							{
								// Integer.parseInt throws NumberFormatException for non-numeric
								// text, and that exception leaves both cursors open.
								aCardModel.mWCCardRecogInfo.mSourceType = Integer.parseInt(getSourceType);
							}
							
							// Get card id
							aCardModel.mWCCardInfo.mCardID = sideCursor.getString(1);
							
							// get default group id
							aCardModel.mWCCardInfo.mDefaultGroupID = sideCursor.getInt(7);
							// This adds one entry for every side row, so a two-sided card gets the
							// same group ID added twice.
							aCardModel.mWCCardInfo.mGroupID.add(String.valueOf(aCardModel.mWCCardInfo.mDefaultGroupID));
							aCardModel.mWCCardRecogInfo.mImageProcessMode = sideCursor.getInt(6);
							
							// When column 9 is empty, mSourceType keeps its value from the
							// previous row or from before this call. That earlier value then
							// decides whether this row fills the rear or the front fields.
							if(aCardModel.mWCCardRecogInfo.mSourceType == 2)
							{
								aCardModel.mWCCardRecogInfo.mCardSideCount = 1;

								aCardModel.mWCCardInfo.mCardRearRecogLang = sideCursor.getInt(5);								
								aCardModel.mWCCardRecogInfo.mCardRearRecogLang = aCardModel.mWCCardInfo.mCardRearRecogLang;
								
								aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear = sideCursor.getInt(4);
								// Angles are stored in degrees and kept as quarter turns, for
								// example 270 / 90 = 3 and 3 * 90 = 270. Integer division
								// truncates, so 135 becomes 1 and reads back as 90.
								aCardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte)(sideCursor.getInt(3) / 90);
								aCardModel.mWCCardRecogInfo.mCardImageRearDegree = aCardModel.mWCCardRecogInfo.mCardImageRearDirection * 90;							
							}					
							else
							{
								aCardModel.mWCCardInfo.mCardFrontRecogLang = sideCursor.getInt(5);								
								aCardModel.mWCCardRecogInfo.mCardFrontRecogLang = aCardModel.mWCCardInfo.mCardFrontRecogLang;
								
								aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront = sideCursor.getInt(4);
								aCardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte)(sideCursor.getInt(3) / 90);
								aCardModel.mWCCardRecogInfo.mCardImageFrontDegree = aCardModel.mWCCardRecogInfo.mCardImageFrontDirection * 90;							
							}
							
							if (Define.getAppVersion(aContext) == 1)
								aCardModel.mWCCardRecogInfo.mCardTranslateLang = Integer.valueOf(sideCursor.getString(8));
						}
						
						sideCursor.close();
					}
					
					sideCursor = null;
				}
				
				getCursor.close();
				getCursor = null;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Restores only the quarter-turn direction of unverified (Status=1) rows for the model's card
	 * ID; degrees, zoom and language are left as they are. Returns the number of matching rows.
	 */
	public static int readUnverfiledWCCardDirection(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel)
	{
		int rtn = 0;
		
		// Check for the given database is null - Open it if null
		if (aSQL == null)
			aSQL = getSQLiteDatabase(aContext, false);
		
		if (aSQL != null && aCardModel != null) 
		{			
			Cursor getCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=1 AND CardID=?", new String[] { String.valueOf(aCardModel.mWCCardInfo.mCardID) });
			if (getCursor != null)
			{
				rtn = getCursor.getCount();				
				if (rtn > 0)
				{	
					String getSourceType;
					
					while (getCursor.moveToNext()) 
					{
						getSourceType = getCursor.getString(9);
						
						if(getSourceType != null && getSourceType.length() > 0)
						{
							aCardModel.mWCCardRecogInfo.mSourceType = Integer.parseInt(getSourceType);
						}
						
						// Get image direction of the card side
						if(aCardModel.mWCCardRecogInfo.mSourceType == 2)
						{
							aCardModel.mWCCardRecogInfo.mCardImageRearDirection = (byte)(getCursor.getInt(3) / 90);
						}
						else
						{
							aCardModel.mWCCardRecogInfo.mCardImageFrontDirection = (byte)(getCursor.getInt(3) / 90);
						}
					}					
				}
				
				getCursor.close();
				getCursor = null;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Sets the status on every batch row of the card, covering all sides. Returns the number of
	 * rows changed, or -1 when no database could be opened.
	 */
	public static long updateWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, String aCardID, int aStatus)
	{			
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		// The database is closed here only when this method opened it, so a handle passed in by
		// the caller stays open.
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null) 
		{
			ContentValues setValues = new ContentValues();			
			
			setValues.put("Status", aStatus);
			rtn = aSQL.update("WCCard_Batch", setValues, "CardID=?", new String[] { String.valueOf(aCardID) });		
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
						
		return rtn;
	}
	
	/**
	 * True when at least one Status=1 row exists for the card ID.
	 */
	public static boolean isUnverifiedCard(Context aContext, SQLiteDatabase aSQL, String aCardID) {
		boolean rtn = false;	
		
		// Check for the given database is null - Open it if null
		if (aSQL == null)
			aSQL = getSQLiteDatabase(aContext, false);
		
		if (aSQL != null) {
			Cursor theCursor = aSQL.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=1 AND CardID=?", new String[] { String.valueOf(aCardID) });
			if (theCursor != null) {
				if (theCursor.getCount() > 0) {
					rtn = true;
				}
				
				theCursor.close();
				theCursor = null;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Writes one batch row for a single side chosen by aIsFront. Data2 is 1 for the front and 2
	 * for the rear, and the readers treat 2 as rear. Returns the new row ID, or -1.
	 */
	public static long saveWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel, int aImageProcessStatus, int aStatus, boolean aIsLinkMode, boolean aIsFront) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
			ContentValues setValues = new ContentValues();
			
			// Add Card ID
			setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
	
			// Processing status
			setValues.put("Status", aStatus);
			
			if(!aIsFront)
			{
				setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageRearDegree);
				setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear);
				
				// Save language
				setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardRearRecogLang);
				
				setValues.put("Data2", 2);
			}			
			else
			{
				setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageFrontDegree);
				setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront);
				
				// Save language
				setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
				
				setValues.put("Data2", 1);
			}
			
			// Stored as the text "1" or "0" because readBatchWCCard compares this column with "1".
			if (aIsLinkMode) 
				setValues.put("Data3", "1");
			else
				setValues.put("Data3", "0");
			
			// Update image process mode
			setValues.put("ImageProcess", aImageProcessStatus);
			
			// Save translate language
			if (Define.getAppVersion(aContext) == 1)
				setValues.put("Data1", aCardModel.mWCCardRecogInfo.mCardTranslateLang);
			
			int aDefaultGroupID = getGlobal.mDefaultGroupID;
	        // The main camera, or a default group of 3 or 1, always stores group 100 instead of
	        // the current default group.
	        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
	        {
	        	aDefaultGroupID = 100;
	        }
	        setValues.put("GroupID", aDefaultGroupID);
	        rtn = aSQL.insert("WCCard_Batch", null, setValues);            
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}
	
	public static long saveWCCardBatchToDatabase1(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel, int aImageProcessStatus, int aStatus, boolean aIsLinkMode) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
			
		if (aSQL != null && aCardModel != null) 
		{	
			// Runs mCardSideCount + 1 times: with 0 it writes only a front row, with 1 it writes a
			// front row (i == 0) and then a rear row (i == 1).
			for (int i = 0; i <= aCardModel.mWCCardRecogInfo.mCardSideCount; i++) 
			{				
				ContentValues setValues = new ContentValues();
				
				// Add Card ID
				setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
				
				// Processing status
				setValues.put("Status", aStatus);		
				
				if (i == 1) 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageRearDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardRearRecogLang);
					
					setValues.put("Data2", 2);
				}			
				else 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageFrontDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
					
					setValues.put("Data2", 1);
				}
				
				if (aIsLinkMode) 
					setValues.put("Data3", "1");
				else
					setValues.put("Data3", "0");
				
				// Update image process mode
				setValues.put("ImageProcess", aImageProcessStatus);
				
				// Save translate language
				if (Define.getAppVersion(aContext) == 1)
					setValues.put("Data1", aCardModel.mWCCardRecogInfo.mCardTranslateLang);
				
				int aDefaultGroupID = getGlobal.mDefaultGroupID;
		        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
		        {
		        	aDefaultGroupID = 100;
		        }
		        setValues.put("GroupID", aDefaultGroupID);
		        // Only the last insert's row ID is returned, so a failed front insert is hidden
		        // when the rear insert succeeds.
		        rtn = aSQL.insert("WCCard_Batch", null, setValues);
			}			
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}
	
	/**
	 * Imports from a WCXFModel without stored geometry, so every row gets angle 0 and zoom size 1.
	 * The card ID comes from mUniqueID.
	 */
	public static long saveWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXFModel aCardModel, int aImageProcessStatus, int aStatus) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
			int aCardSideCount = 1;
			if((aCardModel.mWCCardRecord.mImageFlag & 0x01) == 0x01)
				aCardSideCount = 1;
			if((aCardModel.mWCCardRecord.mImageFlag & 0x02) == 0x01)
				aCardSideCount = 2;
			
			// With a side count of 1 this writes a front row for i == 0 and a rear row for i == 1.
			for (int i = 0; i <= aCardSideCount; i++) 
			{				
				ContentValues setValues = new ContentValues();
				
				// Add Card ID
				setValues.put("CardID", aCardModel.mWCCardRecord.mUniqueID);
				
				// Processing status
				setValues.put("Status", aStatus);		
				
				if (i == 1) 
				{					
					setValues.put("Angle", 0);
					setValues.put("ZoomSize", 1);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecord.mBackRecogLang);
					
					setValues.put("Data2", 2);
				}			
				else 
				{					
					setValues.put("Angle", 0);
					setValues.put("ZoomSize", 1);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecord.mFrontRecogLang);
					
					setValues.put("Data2", 1);
				}
				
				// Update image process mode
				setValues.put("ImageProcess", aImageProcessStatus);
				
				int aDefaultGroupID = getGlobal.mDefaultGroupID;
		        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
		        {
		        	aDefaultGroupID = 100;
		        }
		        setValues.put("GroupID", aDefaultGroupID);
		        
		        rtn = aSQL.insert("WCCard_Batch", null, setValues);
			}			
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}

	/**
	 * Same row layout as saveWCCardBatchToDatabase1 but without a link-mode value. Returns the row
	 * ID of the last insert.
	 */
	public static long saveWCCardBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel, int aImageProcessStatus, int aStatus) 
	{	
		Global getGlobal = (Global)aContext.getApplicationContext();
		
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
			for (int i = 0; i <= aCardModel.mWCCardRecogInfo.mCardSideCount; i++) 
			{				
				ContentValues setValues = new ContentValues();
				
				// Add Card ID
				setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
				
				// Processing status
				setValues.put("Status", aStatus);		
				
				if (i == 1) 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageRearDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeRear);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardRearRecogLang);
					
					setValues.put("Data2", 2);
				}			
				else 
				{					
					setValues.put("Angle", aCardModel.mWCCardRecogInfo.mCardImageFrontDegree);
					setValues.put("ZoomSize", aCardModel.mWCCardRecogInfo.mBinaryZoomSizeFront);
					
					// Save language
					setValues.put("Language", aCardModel.mWCCardRecogInfo.mCardFrontRecogLang);
					
					setValues.put("Data2", 1);
				}
				
				// Update image process mode
				setValues.put("ImageProcess", aImageProcessStatus);
					
				// Save translate language
				int getVersion = Define.getAppVersion(aContext);
				
				if (getVersion == 1)
					setValues.put("Data1", aCardModel.mWCCardRecogInfo.mCardTranslateLang);
					
				int aDefaultGroupID = getGlobal.mDefaultGroupID;
		        if(getGlobal.mIsMainCamera || getGlobal.mDefaultGroupID == 3 || getGlobal.mDefaultGroupID == 1)
		        {
		        	aDefaultGroupID = 100;
		        }
		        setValues.put("GroupID", aDefaultGroupID);
		        
		        rtn = aSQL.insert("WCCard_Batch", null, setValues);
			}			
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		return rtn;
	}
	
	/**
	 * @param aContext 
	 * @param aSQL 
	 * @param aCardID 
	 * @return int
	*/
	public static int deleteCardFiledsOnBatchTable(Context aContext, SQLiteDatabase aSQL, String aCardID)
	{		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;
				
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		// Remove all fields by the given card ID 
		int rtn = aSQL.delete("WCCardField_Batch", "CardID=?", new String[] { String.valueOf(aCardID) });
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
		
		return rtn;
	}

	/**
	 * @param aContext 
	 * @param aSQL 
	 * @param aCardModel 
	 * @return long
	*/
	public static long saveFieldBatchToDatabase(Context aContext, SQLiteDatabase aSQL, WCXF_CardModel aCardModel)
	{	
		long rtn = -1;
		
		// Check for the given database is null - Open it if null
		boolean isAutoClose = false;
		
		if (aSQL == null)
		{
			isAutoClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if (aSQL != null && aCardModel != null) 
		{
	        WCCardField ptrField;
	        int nCount = 1;
			
			// One ContentValues object is reused and cleared after each successful insert, so no
			// values carry over from one field to the next.
			ContentValues setValues = new ContentValues();
			
			int nFieldSize = aCardModel.mWCCardField.size();
			for (int i=0; i<nFieldSize; i++)
			{
			    ptrField = aCardModel.mWCCardField.get(i);
				if (ptrField != null)
				{					
					// Add data_sync to synchronize
					ptrField.mDataSync1 = aCardModel.mWCCardInfo.mCardID + String.valueOf(nCount);					
					nCount++;
					
					// Add Card ID
					setValues.put("CardID", aCardModel.mWCCardInfo.mCardID);
					
					// Add Data Sync for synchronization
					setValues.put("data_sync1", ptrField.mDataSync1);
					
					// Field coordinate
					setValues.put("Left", ptrField.mLeft);
					setValues.put("Top", ptrField.mTop);
					setValues.put("Right", ptrField.mRight);
					setValues.put("Bottom", ptrField.mBottom);
					
					// Field source
					setValues.put("Data1", ptrField.mFieldSource);
										
					// Save the field
					rtn = aSQL.insert("WCCardField_Batch", null, setValues);
					
					// Return long value if it fails to insert
					if (rtn == -1)
						return rtn;
					else
						// Empty ContentValues for next items
						setValues.clear();					
				}
			}
		}
		
		// Close database if it is autoly opened
		if (isAutoClose)
			closeDatabase(aContext);
			
		// Returns the row ID of the last insert, or -1 when the field list is empty.
		return rtn;
	}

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
        
        // Step 2: Collect the birthday fields and check which cards already have a main birthday.
        ArrayList<String> hasMainBirthday = new ArrayList<String>();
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
            
            // hasMainBirthday takes each card at most once. The first main subtype-1001 row of a
            // card is skipped and left as it is.
            if (object.mFieldSubtype == 1001
                    && object.mIsMain == true
                    && !hasMainBirthday.contains(object.mCardID))
            {
                hasMainBirthday.add(object.mCardID);                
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
        
        // Step 3: Set the first one of a card as main field if the card has no main birthday so far; change the others' subtype.
        // Runs over the rows collected in step 2, in cursor order. When a card has no main
        // birthday, its first row gets MainField set and keeps subtype 1001. Every other collected
        // row is rewritten with subtype 1003 and its MainField as read.
        for (WCCardField object : getBirthdays)
        {                
            if (!hasMainBirthday.contains(object.mCardID))
            {
                hasMainBirthday.add(object.mCardID);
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

 

	public static void upgradeContactGroup(Context aContext, SQLiteDatabase aSQL) {
		if(aSQL==null)
			aSQL = getSQLiteDatabase(aContext, true);

		final String SQL_SEARCH_ALL_CARD_IDS = "SELECT DISTINCT CardID FROM WCCard";
		final String SQL_QUERY_ALL_CARD_INFO = "SELECT * FROM WCCard WHERE CardID=?";

		String ptrCardID;
		String ptrSql;
		String ptrGroupID;
				
		int nTotalCount = 0;
		
		Cursor getCursor;
		Cursor getupdateCursor;

		ArrayList<String> getGroupIDTable = null;
		
		WCXF_CardModel.WCCardInfo getCardInfo;	
		WCXF_CardModel ptrCardModel=CommonUtility.getCardModel(aContext);
		
		// The count is taken once. Copies inserted below reuse an existing CardID, so the number
		// of distinct IDs stays the same while the loop pages through them.
		long number = DatabaseUtils.longForQuery(aSQL, "SELECT COUNT(*) FROM (SELECT DISTINCT CardID FROM WCCard)", null);

		
	    // Search all "CardID" in database.
    	for (int i = 0; i < number; i=i+3000) {
    		// Reads card IDs in pages of 3000, for example offsets 0, 3000 and 6000 when there are
    		// 7500 IDs.
    		getCursor = aSQL.rawQuery(SQL_SEARCH_ALL_CARD_IDS+" LIMIT '"+i+"', 3000", null);
		    while (getCursor != null && getCursor.moveToNext()) {
		    	nTotalCount = 0;		    	
				ptrCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
		
				if(ptrCardID!=null) {
					getGroupIDTable = queryGroupList(aContext, aSQL, ptrCardID);
					for(int j=0;j<getGroupIDTable.size();j++) {
						ptrGroupID = getGroupIDTable.get(j);
						if(ptrGroupID.equals(String.valueOf(2))) 
							nTotalCount++;
						else if(ptrGroupID.equals(String.valueOf(3)))
							nTotalCount++;
					}
				
					// A card with no groups at all also passes, because 0 equals the size of an
					// empty list.
					if(nTotalCount==getGroupIDTable.size()) {
						// Card is only in groups 2 and 3: add a copy of it to group 100.
						ptrSql = SQL_QUERY_ALL_CARD_INFO;
						
						getupdateCursor = aSQL.rawQuery(ptrSql, new String[] { ptrCardID });
						if (getupdateCursor != null) {
				    		// Only the first row for the card is used as the template for the
				    		// group 100 copy.
				    		if(getupdateCursor.moveToNext()) {
				    			getCardInfo = ptrCardModel.new  WCCardInfo();
				    			getCardInfo.mDisplayName 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayName"));
				    			getCardInfo.mFirstName 				= getupdateCursor.getString(getupdateCursor.getColumnIndex("FirstName"));
				    			getCardInfo.mLastName 				= getupdateCursor.getString(getupdateCursor.getColumnIndex("LastName"));
				    			getCardInfo.mDisplayCompany 		= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayCompany"));    	
				    			getCardInfo.mDisplayAddress 		= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayAddress"));    
				    			getCardInfo.mDisplayGPS 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("DisplayGPS"));     
				    			getCardInfo.mFirstNameSectionTitle 	= getupdateCursor.getString(getupdateCursor.getColumnIndex("FirstNameSectionTitle"));    
				    			getCardInfo.mLastNameSectionTitle 	= getupdateCursor.getString(getupdateCursor.getColumnIndex("LastNameSectionTitle"));   
				    			getCardInfo.mCompanySectionTitle 	= getupdateCursor.getString(getupdateCursor.getColumnIndex("CompanySectionTitle"));   
				    			getCardInfo.mCreateTime 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("CreateTime"));  
				    			getCardInfo.mModifiedTime 			= getupdateCursor.getString(getupdateCursor.getColumnIndex("ModifiedTime"));
				    			getCardInfo.mRecognizedTime 		= getupdateCursor.getString(getupdateCursor.getColumnIndex("RecognizedTime"));
				    			getCardInfo.mCardFrontRecogLang 	= getupdateCursor.getInt(getupdateCursor.getColumnIndex("FrontRecogLang"));
				    			getCardInfo.mCardRearRecogLang 		= getupdateCursor.getInt(getupdateCursor.getColumnIndex("RearRecogLang"));
				    			
				    			ContentValues setValues = new ContentValues();
				    			setValues.put("CardID", 					ptrCardID);
				    			setValues.put("GroupID", 					String.valueOf(100));
				    			setValues.put("DisplayName", 				getCardInfo.mDisplayName);
				    			setValues.put("FirstName", 					getCardInfo.mFirstName);
				    			setValues.put("LastName", 					getCardInfo.mLastName);
				    			setValues.put("DisplayCompany", 			getCardInfo.mDisplayCompany);
				    			setValues.put("DisplayAddress", 			getCardInfo.mDisplayAddress);
				    			setValues.put("DisplayGPS", 				getCardInfo.mDisplayGPS);
				    			setValues.put("FirstNameSectionTitle", 		getCardInfo.mFirstNameSectionTitle);
				    			setValues.put("LastNameSectionTitle", 		getCardInfo.mLastNameSectionTitle);
				    			setValues.put("CompanySectionTitle", 		getCardInfo.mCompanySectionTitle);
				    			setValues.put("CreateTime", 				getCardInfo.mCreateTime);
				    			setValues.put("ModifiedTime", 				getCardInfo.mModifiedTime);
				    			setValues.put("RecognizedTime", 			getCardInfo.mRecognizedTime);
				    			setValues.put("FrontRecogLang", 			getCardInfo.mCardFrontRecogLang);
				    			setValues.put("RearRecogLang", 				getCardInfo.mCardRearRecogLang);
				    			
				    			aSQL.insert("WCCard", null, setValues);
				    		}
				    		getupdateCursor.close();
				    	}
					}
				}
			}
		    if (getCursor != null) 		    
		    	getCursor.close();
		}	   
	}
	
	public static void rebuildGroupSyncTable(Context aContext, SQLiteDatabase aSQL) {
		boolean bAutoDatabaseClose = false;
		
		if(aSQL==null) {
			bAutoDatabaseClose = true;
			aSQL = getSQLiteDatabase(aContext, true);
		}
		
		if(aSQL==null) {
			return;
		}
		
		ArrayList<String> getOrgGroupIDTable 	= new ArrayList<String>();		
		
		boolean bIsMyContactsGroupExist 	= false;
		boolean bIsFriendsGroupExist 		= false;
		boolean bIsFamilyGroupExist 		= false;
		boolean bIsCoworkersGroupExist 		= false;
		
	    Cursor getCursor;
		
		ContentValues getValues;
		
	    // Query group table.
		getCursor = aSQL.rawQuery("SELECT DISTINCT GroupID FROM WCGroup", null);
		while (getCursor != null && getCursor.moveToNext()) {
			String getGroupID = getCursor.getString(getCursor.getColumnIndex("GroupID"));
			
			if(getGroupID!=null && getGroupID.length()>0) {
				getOrgGroupIDTable.add(getGroupID);
			}
		}
		
		// Close cursor.
	    if (getCursor != null) 		    
	    	getCursor.close();
	    
	    // Clear all records in GoogleGroupSync table. 
	    aSQL.delete("GoogleGroupSync", null, null);
	    
	    // Add the default groups that are missing from the group table.
	    for(String ptrOrg:getOrgGroupIDTable) {
	    	if(ptrOrg.equals(String.valueOf(4)))
	    		bIsMyContactsGroupExist = true;
	    	else if(ptrOrg.equals(String.valueOf(5)))
	    		bIsFriendsGroupExist = true;
	    	else if(ptrOrg.equals(String.valueOf(6)))
	    		bIsFamilyGroupExist = true;
	    	else if(ptrOrg.equals(String.valueOf(7)))
	    		bIsCoworkersGroupExist = true;
	    }
	    
	    if(bIsMyContactsGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(4));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_my_contacts));
	    	// GroupName is the localized name followed by the current time in milliseconds. This
	    	// keeps it distinct from a group with the same display name.
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_my_contacts)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	// Adding the ID to the list gives the new default group a row in the sync table.
	    	getOrgGroupIDTable.add(String.valueOf(4));
	    }

	    if(bIsFriendsGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(5));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_firends));
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_firends)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	getOrgGroupIDTable.add(String.valueOf(5));
	    }
	    
	    if(bIsFamilyGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(6));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_family));
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_family)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	getOrgGroupIDTable.add(String.valueOf(6));
	    }
	    
	    if(bIsCoworkersGroupExist==false) {
	    	getValues = new ContentValues();
	    	getValues.put("GroupID", String.valueOf(7));
	    	getValues.put("GroupNameExt", aContext.getResources().getString(R.string.sql_database_group_coworkers));
	    	String getUnique = aContext.getResources().getString(R.string.sql_database_group_coworkers)+String.valueOf(new Date().getTime());
	    	getValues.put("GroupName", getUnique);
	    	aSQL.insert("WCGroup", null, getValues);
	    	
	    	getOrgGroupIDTable.add(String.valueOf(7));
	    }
	    
		// Rebuild group sync table.
		for(String ptrOrgNow:getOrgGroupIDTable) {
			
			// Groups 1, 2, 3 and 100 never get a sync row.
			if( (ptrOrgNow.compareTo(String.valueOf(1)))==0 ||
				(ptrOrgNow.compareTo(String.valueOf(2)))==0 ||
				(ptrOrgNow.compareTo(String.valueOf(3)))==0 ||
				(ptrOrgNow.compareTo(String.valueOf(100)))==0)  {
				
				continue;
			}
			else {
				
				// Default groups 4 to 7 get Status 0 and Action 0. Every other group gets Status 1
				// and Action 2.
				if( (ptrOrgNow.compareTo(String.valueOf(4)))==0 || 
					(ptrOrgNow.compareTo(String.valueOf(5)))==0 ||
					(ptrOrgNow.compareTo(String.valueOf(6)))==0 ||
					(ptrOrgNow.compareTo(String.valueOf(7)))==0 ) {
					
					getValues = new ContentValues();
	    			getValues.put("GroupID", 		ptrOrgNow);
	    			getValues.put("Status", 		0);
	    			getValues.put("Action", 		0);
	    			getValues.put("GoogleID", 		"");
	    			getValues.put("ETag", 			"");
	    			getValues.put("ModifiedTime", 	"");
	    			aSQL.insert("GoogleGroupSync", null, getValues);
				}
				else {
					getValues = new ContentValues();
	    			getValues.put("GroupID", 		ptrOrgNow);
	    			getValues.put("Status", 		1);
	    			getValues.put("Action", 		2);
	    			getValues.put("GoogleID", 		"");
	    			getValues.put("ETag", 			"");
	    			getValues.put("ModifiedTime", 	"");
	    			aSQL.insert("GoogleGroupSync", null, getValues);
				}
			}
		}

		// Close database.
		if(bAutoDatabaseClose)
			closeDatabase(aContext);
	}
		
		/**
		 * Checks whether the char is in the Hangul syllables block, U+AC00 to U+D7AF.
		 */
		private static boolean isKoreanPhonetic(char aPhonetic) {
			return aPhonetic >= 0xAC00 && aPhonetic <= 0xD7AF;
		}
		
		/**
		 * Builds the section title, one entry per lookup in a fixed order. The order is the char
		 * itself, with ASCII lowercase made uppercase, then Korean, Japanese, traditional Chinese,
		 * simplified Chinese and pinyin. An aFirstPhonetic of 0xffff means no phonetic was given.
		 * A lookup result of 0xffff means nothing was found, and the entry then falls back to
		 * aChar or aFirstPhonetic.
		 */
		public static String getPhoneticSection(Context aContext, char aChar, char aFirstPhonetic) {

			char[] 				getPhonetic 			= new char[ 1024 + 1 ];
			
			char[]				ptrChar					= new char[1];
			
			final int TYPE_KOREAN_PHONETIC 	= 0;
			
			int		nRet		 				= 0;
			
			String 				getAppPath 				= aContext.getApplicationInfo().dataDir+File.separator;
			
			byte 	getTraditionalChinesePhonetic 		= 1;
			byte 	getSimplifiedChinesePhonetic 		= 2;
			byte 	getPinyinChinesePhonetic 			= 3;
			
			byte 	getLang 							= 0;
			
			String  getSectionTitle 					= "";

			if(aChar>='a' && aChar<='z') {
				getSectionTitle += Character.toUpperCase(aChar);
			}
			else {
				getSectionTitle += aChar;
			}
			
			char ptrP;
			if(aFirstPhonetic==0xffff) {
				ptrP = JNISDK_PHONETIC.KSFindVoice(aChar, TYPE_KOREAN_PHONETIC);
				
				if(ptrP!=0xffff) {
					getSectionTitle+=ptrP;
				}
				else {
					getSectionTitle+=aChar;
				}
			}
			else {
				// A Hangul aFirstPhonetic is used as the Korean entry without a lookup.
				if(isKoreanPhonetic(aFirstPhonetic)) {
					getSectionTitle+=aFirstPhonetic;
				}
				else {
					ptrP = JNISDK_PHONETIC.KSFindVoice(aChar, TYPE_KOREAN_PHONETIC);

					if(ptrP!=0xffff) {
						getSectionTitle+=ptrP;
					}
					else {
						getSectionTitle+=aFirstPhonetic;
					}
				}
			}		

			
			if(aFirstPhonetic==0xffff) {
				ptrChar[0] = aChar;
				
				String getJPPhonetic=null;
				
				nRet = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), getLang);
				if(nRet==1) {
					// The buffer holds 1025 chars. trim() strips the unused NUL chars at the end,
					// so an empty result after trimming means no reading was found.
					getJPPhonetic = String.valueOf(getPhonetic).trim();
					
					if(getJPPhonetic!=null && getJPPhonetic.length()>0) {
						getSectionTitle+=getHiraganaIndex(getJPPhonetic.charAt(0));
					}
					else {
						getSectionTitle+=aChar;
					}
				}
				else {
					getSectionTitle+=aChar;
				}
				
			}
			else {
				
				// The Japanese lookup runs only when no first phonetic was given or the first
				// phonetic is Hangul. Otherwise the first phonetic fills this entry.
				if(isKoreanPhonetic(aFirstPhonetic)) {
					ptrChar[0] = aChar;
					
					String getJPPhonetic=null;
					
					nRet = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), getLang);
					if(nRet==1) {
						getJPPhonetic = String.valueOf(getPhonetic).trim();
						
						if(getJPPhonetic!=null && getJPPhonetic.length()>0) {
							getSectionTitle+=getHiraganaIndex(getJPPhonetic.charAt(0));
						}
						else {
							getSectionTitle+=aFirstPhonetic;
						}
					}
					else {
						getSectionTitle+=aFirstPhonetic;
					}
				}
				else {
					getSectionTitle+=aFirstPhonetic;
				}
			}	
			
			
			ptrP = JNISDK_PHONETIC.CHFindVoice(aChar, getTraditionalChinesePhonetic);
			
			if(ptrP!=0xffff) {
				getSectionTitle+=ptrP;
			}
			else {
				getSectionTitle+=aChar;
			}
			

			ptrP = JNISDK_PHONETIC.CHFindVoice(aChar, getSimplifiedChinesePhonetic);
			
			if(ptrP!=0xffff) {
				getSectionTitle+=ptrP;
			}
			else {
				getSectionTitle+=aChar;
			}

			char getPinyinPhonetic = 0;
			getPinyinPhonetic = JNISDK_PHONETIC.CHFindVoice(aChar, getPinyinChinesePhonetic);
			if(getPinyinPhonetic!=0xffff) {
				getSectionTitle+=getPinyinPhonetic;
			}
			else {
				getSectionTitle+=aChar;
			}
				
			return getSectionTitle;
		}
		
		public static void doDuplicateFieldsFilter(WCXF_CardModel aCardModel) {
			String getFieldData1;
			String getFieldData2;
			
			// Each pair is visited twice, once in each order. Once a field loses, its mIsExport is
			// false, so the reverse visit skips the pair and only one of two equal fields is
			// dropped.
			for(WCCardField ptrField1:aCardModel.mWCCardField) {
				for(WCCardField ptrField2:aCardModel.mWCCardField) {

					// Comparing by mFieldID skips a field against itself, and also any two fields
					// that share an ID.
					if(ptrField1.mFieldID==ptrField2.mFieldID)
						continue;

					if(ptrField1.mIsExport && ptrField2.mIsExport) {
						if(ptrField1.mFieldType==ptrField2.mFieldType) {
							
							// Type 1 fields match across subtypes, and their comparison leaves out
							// mFieldValue and mData9 to mData11. Other types need the same subtype
							// and compare all of them.
							if( (ptrField1.mFieldType==1) || 
								(ptrField1.mFieldSubtype==ptrField2.mFieldSubtype)) {
								
								getFieldData1 = "";
								if(ptrField1.mFieldType!=1) {
									getFieldData1 += ptrField1.mFieldValue;
								}
								getFieldData1 += ((ptrField1.mData1!=null)?ptrField1.mData1:"");
								getFieldData1 += ((ptrField1.mData2!=null)?ptrField1.mData2:"");
								getFieldData1 += ((ptrField1.mData3!=null)?ptrField1.mData3:"");
								getFieldData1 += ((ptrField1.mData4!=null)?ptrField1.mData4:"");
								getFieldData1 += ((ptrField1.mData5!=null)?ptrField1.mData5:"");
								getFieldData1 += ((ptrField1.mData6!=null)?ptrField1.mData6:"");
								getFieldData1 += ((ptrField1.mData7!=null)?ptrField1.mData7:"");
								getFieldData1 += ((ptrField1.mData8!=null)?ptrField1.mData8:"");
								if(ptrField1.mFieldType!=1) {
									getFieldData1 += ((ptrField1.mData9!=null)?ptrField1.mData9:"");
									getFieldData1 += ((ptrField1.mData10!=null)?ptrField1.mData10:"");
									getFieldData1 += ((ptrField1.mData11!=null)?ptrField1.mData11:"");
								}

								getFieldData2 = "";
								if(ptrField2.mFieldType!=1) {
									getFieldData2 += ptrField2.mFieldValue;
								}
								getFieldData2 += ((ptrField2.mData1!=null)?ptrField2.mData1:"");
								getFieldData2 += ((ptrField2.mData2!=null)?ptrField2.mData2:"");
								getFieldData2 += ((ptrField2.mData3!=null)?ptrField2.mData3:"");
								getFieldData2 += ((ptrField2.mData4!=null)?ptrField2.mData4:"");
								getFieldData2 += ((ptrField2.mData5!=null)?ptrField2.mData5:"");
								getFieldData2 += ((ptrField2.mData6!=null)?ptrField2.mData6:"");
								getFieldData2 += ((ptrField2.mData7!=null)?ptrField2.mData7:"");
								getFieldData2 += ((ptrField2.mData8!=null)?ptrField2.mData8:"");
								if(ptrField2.mFieldType!=1) {
									getFieldData2 += ((ptrField2.mData9!=null)?ptrField2.mData9:"");
									getFieldData2 += ((ptrField2.mData10!=null)?ptrField2.mData10:"");
									getFieldData2 += ((ptrField2.mData11!=null)?ptrField2.mData11:"");
								}
								
								// On a match the main field is kept. If both or neither are main,
								// the field later in the list is dropped, because the earlier one
								// is ptrField1 when the pair is first seen.
								if(getFieldData1.compareTo(getFieldData2)==0) {
									
									// Keep the main field when a duplicate is found.
									if(!ptrField1.mIsMain && ptrField2.mIsMain)
										ptrField1.mIsExport = false;
									else
										ptrField2.mIsExport = false;
								}
							}
						}
					}
				}
			}
		}

    /**
     * Drops duplicate exported fields from aCardModel.mWCCardField, in place. Two fields are
     * duplicates when their types match and mFieldValue joined with mData1 to mData11 gives the
     * same text. Every ordered pair is compared, so the cost grows with the square of the field
     * count. An empty list is left as it is.
     */
    public static void doRemoveDuplicateFieldsFilter( WCXF_CardModel aCardModel )
    {
        String tempStr1 = "";
        String tempStr2 = "";

        ArrayList<WCCardField> tempWCCardField = new ArrayList<WCCardField>();

        Iterator<WCCardField> iterator = null;
        Iterator<WCCardField> iterator2 = null;
        WCCardField tempCardField = null;
        WCCardField tempCardField2 = null;

        for( iterator = aCardModel.mWCCardField.iterator(); iterator.hasNext(); )
        {
            tempCardField = iterator.next();

            for( iterator2 = aCardModel.mWCCardField.iterator(); iterator2.hasNext(); )
            {
                tempCardField2 = iterator2.next();

                // Skips a field paired with itself, and also any two fields that share an
                // mFieldID.
                if( tempCardField.mFieldID == tempCardField2.mFieldID ) continue;
                // Once a field is dropped its mIsExport is false, so it is never compared again.
                // This keeps its twin from being matched back and dropped too, and keeps it from
                // being queued twice.
                if( tempCardField.mIsExport == false ||
                    tempCardField2.mIsExport == false ) continue;
                if( tempCardField.mFieldType != tempCardField2.mFieldType ) continue;

                // Field value
                tempStr1 = tempCardField.mFieldValue;
                tempStr2 = tempCardField2.mFieldValue;

                // Field Data1 - Data11
                tempStr1 += (tempCardField.mData1 != null) ? tempCardField.mData1 : "";
                // Null data parts add nothing to the comparison key.
                tempStr1 += (tempCardField.mData2 != null) ? tempCardField.mData2 : "";
                tempStr1 += (tempCardField.mData3 != null) ? tempCardField.mData3 : "";
                tempStr1 += (tempCardField.mData4 != null) ? tempCardField.mData4 : "";
                tempStr1 += (tempCardField.mData5 != null) ? tempCardField.mData5 : "";
                tempStr1 += (tempCardField.mData6 != null) ? tempCardField.mData6 : "";
                tempStr1 += (tempCardField.mData7 != null) ? tempCardField.mData7 : "";
                tempStr1 += (tempCardField.mData8 != null) ? tempCardField.mData8 : "";
                tempStr1 += (tempCardField.mData9 != null) ? tempCardField.mData9 : "";
                tempStr1 += (tempCardField.mData10 != null) ? tempCardField.mData10 : "";
                tempStr1 += (tempCardField.mData11 != null) ? tempCardField.mData11 : "";

                tempStr2 += (tempCardField2.mData1 != null) ? tempCardField2.mData1 : "";
                tempStr2 += (tempCardField2.mData2 != null) ? tempCardField2.mData2 : "";
                tempStr2 += (tempCardField2.mData3 != null) ? tempCardField2.mData3 : "";
                tempStr2 += (tempCardField2.mData4 != null) ? tempCardField2.mData4 : "";
                tempStr2 += (tempCardField2.mData5 != null) ? tempCardField2.mData5 : "";
                tempStr2 += (tempCardField2.mData6 != null) ? tempCardField2.mData6 : "";
                tempStr2 += (tempCardField2.mData7 != null) ? tempCardField2.mData7 : "";
                tempStr2 += (tempCardField2.mData8 != null) ? tempCardField2.mData8 : "";
                tempStr2 += (tempCardField2.mData9 != null) ? tempCardField2.mData9 : "";
                tempStr2 += (tempCardField2.mData10 != null) ? tempCardField2.mData10 : "";
                tempStr2 += (tempCardField2.mData11 != null) ? tempCardField2.mData11 : "";

            // Check 2 fields is equal?
            if( tempStr1.compareTo( tempStr2 ) == 0 )
            {
                // Only a field with a nonzero mFieldSource is dropped, and the first field of the
                // pair is tried first. Example: for equal fields A (source 1) and B (source 0), A
                // is dropped. If both have source 0, both stay.
                if( tempCardField.mFieldSource != 0 )
                {
                    // Cleared at once, not after the loops, so that the pair check above already
                    // sees this field as gone.
                    tempCardField.mIsExport = false;
                    tempWCCardField.add( tempCardField );
                }
                else if( tempCardField2.mFieldSource != 0 )
                {
                    tempCardField2.mIsExport = false;
                    tempWCCardField.add( tempCardField2 );
                }
            }
            } // End inner for,
        } // End outer for

        // Remove not export fields
        for(WCCardField tmp :tempWCCardField)
        {
            // Removal waits until both loops are done, so the list is never changed under its own
            // iterators.
            aCardModel.mWCCardField.remove(tmp);
        }
    }

    /**
     * For app versions 1, 2 and 3 with a CJK front language, makes sure a CJK name field and a CJK
     * type 2 field are main, when the card has a CJK candidate but no CJK main. Only fields with
     * mFieldSource 1 are read or changed.
     */
    public static void changeCardMainField( Context aContext, WCXF_CardModel aCardModel )
    {
        int tempAppVersion;
        tempAppVersion = Define.getAppVersion(aContext);
        // Any other app version leaves the card unchanged.
        if( tempAppVersion != 1 &&
            tempAppVersion != 3 &&
            tempAppVersion != 2 )
        {
            return;
        }

        int tempLanguage;
        boolean tempIsCJKLanguage = false;

        // check language
        tempLanguage = aCardModel.mWCCardInfo.mCardFrontRecogLang;
        // Check surface1 is e-signature or not
        if( aCardModel.mWCCardRecogInfo.mIsESignature == true )
        {
            // An e-signature card ignores the recognised language. Each value it gets here (0, 16
            // or 15) is in the CJK set below, so e-signature cards always go on to the field
            // checks.
            if ( tempAppVersion == 1 )
            {
                tempLanguage = 0;
            }
            else if ( tempAppVersion == 3 )
            {
                tempLanguage = 16;
            }
            else if ( tempAppVersion == 2 )
            {
                tempLanguage = 15;
            }
        }

        // Only languages 0, 1, 2, 15 and 16 count as CJK here. For any other language this method
        // returns without changes.
        if( tempLanguage == 0 ||
            tempLanguage == 2 ||
            tempLanguage == 1 ||
            tempLanguage == 15 ||
            tempLanguage == 16 )
        {
               tempIsCJKLanguage = true;
        }
        else
        {
            tempIsCJKLanguage = false;
        }

        if( tempIsCJKLanguage == false ) return;


        // Find if there is main name field and main company field
        boolean tempIsFoundMainName = false;
        boolean tempIsFoundMainTitle = false;
        boolean tempNameAndTitleFirst = false;
        boolean tempNameAndTitleSecond = false;
        boolean tempContainCJK = false;
        Iterator<WCCardField> iterator = null;
        WCCardField tempCardField = null;

        iterator = aCardModel.mWCCardField.iterator();
        for( ; iterator.hasNext(); )
        {
            tempCardField = iterator.next();

            // Fields from any other source are never looked at, here or in the second pass.
            if( tempCardField.mFieldSource == 1 )
            {
                if( tempIsFoundMainName == false )
                {
                    // Find first name and last name
                    if( tempCardField.mFieldType == 1 )
                    {
                        // The name is judged by mData2 plus mData4 only.
                        String tempName =
                                tempCardField.mData2 +
                                tempCardField.mData4;
                        tempContainCJK = isCJKString( tempName );
                        if( tempContainCJK == true )
                        {
                            if( tempCardField.mIsMain == true )
                            {
                                tempIsFoundMainName = true;
                            }
                            else
                            {
                                // A CJK candidate is noted only while no CJK main name has been
                                // seen. After a main is found, later name fields are skipped.
                                tempNameAndTitleFirst = true;
                            }
                        }
                    }
                }


                // Find company
                if( tempIsFoundMainTitle == false )
                {
                    if( tempCardField.mFieldType == 2 )
                    {
                        tempContainCJK = isCJKString( tempCardField.mFieldValue );
                        if( tempContainCJK == true )
                        {
                            if( tempCardField.mIsMain == true )
                            {
                                tempIsFoundMainTitle = true;
                            }
                            else
                            {
                                tempNameAndTitleSecond = true;
                            }
                        }
                    }
                }
            }
        } // for


        // Change main company and name if needed
        if( (tempIsFoundMainName == false && tempNameAndTitleFirst == true) ||
                (tempIsFoundMainTitle == false && tempNameAndTitleSecond == true) )
        {
            // Reached when at least one type has a CJK candidate but no CJK main. Only the type or
            // types that qualify are rewritten.
            boolean tempIsNameSet = false;
            boolean tempIsCompanySet = false;
            iterator = aCardModel.mWCCardField.iterator();
            for( ; iterator.hasNext(); )
            {
                tempCardField = iterator.next();

                if( tempCardField.mFieldSource != 1 ) continue;

                if ((tempIsFoundMainName == false)
                        && (tempNameAndTitleFirst == true)
                        && (tempCardField.mFieldType == 1))
                {
                    String tempName = tempCardField.mData2 +
                            tempCardField.mData4;
                    tempContainCJK = isCJKString( tempName );

                    // The first CJK non-main name becomes main. Every other source 1 name field
                    // loses main, including a non-CJK main that comes before it.
                    if (tempContainCJK == true
                            && tempCardField.mIsMain == false
                            && tempIsNameSet == false)
                    {

                        tempIsNameSet = true;
                        tempCardField.mIsMain = true;
                        // The first name is rebuilt from mData2 and mData3, while the last name
                        // comes from mData4 alone.
                        String tempFirstNameCombine = getCombinedFirstName(tempCardField.mData2, tempCardField.mData3);
                        aCardModel.mWCCardInfo.mDisplayName = tempCardField.mFieldValue;
                        aCardModel.mWCCardInfo.mFirstName = tempFirstNameCombine;
                        aCardModel.mWCCardInfo.mLastName = tempCardField.mData4;
                        // A section title is set only when that name part is non-empty and passes
                        // isCString. Otherwise the previous title stays.
                        if (tempCardField.mData2.length() > 0 && isCString(tempCardField.mData2))
                        {
                            aCardModel.mWCCardInfo.mFirstNameSectionTitle = CommonUtility.getPhonetic(aContext, tempFirstNameCombine);
                        }
                        if (tempCardField.mData4.length() > 0 && isCString(tempCardField.mData4))
                        {
                            aCardModel.mWCCardInfo.mLastNameSectionTitle = CommonUtility.getPhonetic(aContext, tempCardField.mData4);
                        }
                    }
                    else
                    {
                        tempCardField.mIsMain = false;
                    }
                }


                if ((tempIsFoundMainTitle == false)
                        && (tempNameAndTitleSecond == true)
                        && (tempCardField.mFieldType == 2))
                {
                    tempContainCJK = isCJKString( tempCardField.mFieldValue );

                    // Same rule as for names: the first CJK non-main type 2 field becomes main and
                    // sets mDisplayCompany, and all other source 1 type 2 fields lose main.
                    if (tempContainCJK == true
                            && tempCardField.mIsMain == false
                            && tempIsCompanySet == false)
                    {
                        tempIsCompanySet = true;
                        tempCardField.mIsMain = true;
                        aCardModel.mWCCardInfo.mDisplayCompany = tempCardField.mFieldValue;
                    }
                    else
                    {
                        tempCardField.mIsMain = false;
                    }
                }

            }

        }

    }

    /**
     * Switches the main name or type 2 field when the main one's script does not match the
     * recognition language and some other field of that type does. Unlike changeCardMainField, it
     * works for non-CJK languages too.
     */
    public static void changeMainField( Context aContext, WCXF_CardModel aCardModel )
    {
        int tempAppVersion;
        tempAppVersion = Define.getAppVersion(aContext);
        if( tempAppVersion != 1 &&
            tempAppVersion != 3 &&
            tempAppVersion != 2 )
        {
            return;
        }

        int tempLanguage;
        boolean tempIsCJKLanguage = false;

        // Store which fields need be change or not
        boolean tempNeedChangeNameMain = false;
        boolean tempNeedChangeTitleMain = false;
        boolean tempNeedChangeNameNormal = false;
        boolean tempNeedChangeTitleNormal = false;

        // check language
        tempLanguage = aCardModel.mWCCardInfo.mCardFrontRecogLang;
        // Check surface1 is e-signature or not
        if( aCardModel.mWCCardRecogInfo.mIsESignature == true )
        {
            if ( tempAppVersion == 1 )
            {
                tempLanguage = 0;
            }
            else if ( tempAppVersion == 3 )
            {
                tempLanguage = 16;
            }
            else if ( tempAppVersion == 2 )
            {
                tempLanguage = 15;
            }
        }

        // Same CJK language set and e-signature override as in changeCardMainField, but a non-CJK
        // language does not return early.
        if( tempLanguage == 0 ||
            tempLanguage == 2 ||
            tempLanguage == 1 ||
            tempLanguage == 15 ||
            tempLanguage == 16 )
        {
               tempIsCJKLanguage = true;
        }
        else
        {
            tempIsCJKLanguage = false;
        }


        // Find is there a main field need be change
        boolean tempContainCJK = false;
        Iterator<WCCardField> iterator = null;
        WCCardField tempCardField = null;

        iterator = aCardModel.mWCCardField.iterator();
        for( ; iterator.hasNext(); )
        {
            tempCardField = iterator.next();

            if( tempCardField.mFieldType == 1 )
            {
                // Check if first name and last name are CJK
                String tempName = tempCardField.mData2 + tempCardField.mData4;
                tempContainCJK = isCJKString( tempName );

                // Main field contains CJK, but recognize language is not CJK
                // ex : Simplified card , but use English to recognize
                if( tempIsCJKLanguage == false &&
                    tempContainCJK == true &&
                    tempCardField.mIsMain == true &&
                    tempCardField.mFieldSource == 1 )
                {
                    // Only a main field from source 1 can count as mismatched. Example: language 2
                    // (CJK) with a Latin main name sets this flag.
                    tempNeedChangeNameMain = true;
                    continue;
                }
                // Main field has no CJK, but recognize language is CJK
                // ex : English card , but use CJK languages to recognize
                else if( tempIsCJKLanguage == true &&
                         tempContainCJK == false &&
                         tempCardField.mIsMain == true &&
                         tempCardField.mFieldSource == 1 )
                {
                    tempNeedChangeNameMain = true;
                    continue;
                }


                // Normal field has no CJK, and recognize language is not CJK
                if( tempIsCJKLanguage == false &&
                    tempContainCJK == false &&
                    tempCardField.mIsMain == false )
                {
                    // A non-main replacement may come from any source.
                    tempNeedChangeNameNormal = true;
                    continue;
                }
                // Normal field contains CJK, and recognize language is CJK
                else if( tempIsCJKLanguage == true &&
                         tempContainCJK == true &&
                         tempCardField.mIsMain == false )
                {
                    tempNeedChangeNameNormal = true;
                    continue;
                }
            } // End: Name


            if( tempCardField.mFieldType == 2 )
            {
                // Check if company titles are CJK
                tempContainCJK = isCJKString( tempCardField.mFieldValue );

                // Main field contains CJK, but recognize language is not CJK
                // ex : Simplified card , but use English to recognize
                if( tempIsCJKLanguage == false &&
                    tempContainCJK == true &&
                    tempCardField.mIsMain == true &&
                    tempCardField.mFieldSource == 1 )
                {
                    tempNeedChangeTitleMain = true;
                    continue;
                }
                // Main field has no CJK, but recognize language is CJK
                // ex : English card , but use CJK languages to recognize
                else if( tempIsCJKLanguage == true &&
                         tempContainCJK == false &&
                         tempCardField.mIsMain == true &&
                         tempCardField.mFieldSource == 1 )
                {
                    tempNeedChangeTitleMain = true;
                    continue;
                }


                // Normal field has no CJK, and recognize language is not CJK
                if( tempIsCJKLanguage == false &&
                    tempContainCJK == false &&
                    tempCardField.mIsMain == false )
                {
                    tempNeedChangeTitleNormal = true;
                    continue;
                }
                // Normal field contains CJK, and recognize language is CJK
                else if( tempIsCJKLanguage == true &&
                         tempContainCJK == true &&
                         tempCardField.mIsMain == false )
                {
                    tempNeedChangeTitleNormal = true;
                    continue;
                }

            } // End: Title
        } // For


        // Decide if need to change main fields
        if( !(tempNeedChangeNameMain == true && tempNeedChangeNameNormal == true) &&
            !(tempNeedChangeTitleMain == true && tempNeedChangeTitleNormal == true) ) return;



        // Begin change main field
        boolean tempIsNameSet = false;
        // Reached only when, for some type, a mismatched main and a matching non-main both exist.
        boolean tempIsCompanySet = false;

        iterator = aCardModel.mWCCardField.iterator();
        for( ; iterator.hasNext(); )
        {
            tempCardField = iterator.next();

            if( tempNeedChangeNameMain == true &&
                tempNeedChangeNameNormal == true &&
                tempCardField.mFieldType == 1 )
            {
                String tempName = tempCardField.mData2 +
                                  tempCardField.mData4;
                tempContainCJK = isCJKString( tempName );


                // In this pass, source and current main state are not checked. The first field of
                // the type whose script matches the language becomes main, and every other field
                // of that type loses main.
                if( tempContainCJK == false &&
                    tempIsCJKLanguage == false &&
                    tempIsNameSet == false )
                {
                    tempIsNameSet = true;
                    tempCardField.mIsMain = true;
                    // Only the display name is updated here. First and last names and section
                    // titles keep their values.
                    aCardModel.mWCCardInfo.mDisplayName = tempCardField.mFieldValue;
                }
                else if( tempContainCJK == true &&
                        tempIsCJKLanguage == true &&
                        tempIsNameSet == false )
                {
                    tempIsNameSet = true;
                    tempCardField.mIsMain = true;
                    aCardModel.mWCCardInfo.mDisplayName = tempCardField.mFieldValue;
                }
                else
                {
                    tempCardField.mIsMain = false;
                }
            }


            if( tempNeedChangeTitleMain == true &&
                tempNeedChangeTitleNormal == true &&
                tempCardField.mFieldType == 2 )
            {
                tempContainCJK = isCJKString( tempCardField.mFieldValue );

                if( tempContainCJK == false &&
                    tempIsCJKLanguage == false &&
                    tempIsCompanySet == false )
                {
                    tempIsCompanySet = true;
                    tempCardField.mIsMain = true;
                    aCardModel.mWCCardInfo.mDisplayCompany = tempCardField.mFieldValue;
                }

                else if( tempContainCJK == true &&
                         tempIsCJKLanguage == true &&
                         tempIsCompanySet == false )
                {
                    tempIsCompanySet = true;
                    tempCardField.mIsMain = true;
                    aCardModel.mWCCardInfo.mDisplayCompany = tempCardField.mFieldValue;
                }
                else
                {
                    tempCardField.mIsMain = false;
                }
            }


        } // End: For

    }

    /**
     * Fetches the processed text for aFieldString from the native library. It returns "" on
     * failure and always returns "" for an empty aFieldString. On success the result has exactly
     * aFieldString.length() characters.
     */
    public static String getFieldValue( Context  aContext, String aUniqueID, String aFieldString)
    {
        int counter;
        char[] tempOutputString = null;
        // Slot 0 receives a status code and slots 1 to n the result. Example: a 3-character input
        // gets a 4-slot buffer and the result is read from slots 1 to 3.
        tempOutputString  = new char[aFieldString.length() + 1];

        int tempRetCode = 0;
        String tmp1 = "";
        String tmp2 = "";
        int tempFunctionCode = 0;
        // The app data directory with a trailing separator. It is passed to every native call as
        // bytes in the platform default charset.
        String tempStr = aContext.getApplicationInfo().dataDir + File.separator;

        // Check activation mode
        if( PreferenceInfo.getInstance().getActivationMode( aContext ) == 1 )
        {
            // The activation account must be non-null. It is upper-cased before it is passed on.
            String tempAccount = "";
            tempAccount = PreferenceInfo.getInstance().getActivationAccount( aContext );
            tempAccount = tempAccount.toUpperCase();

            tempRetCode = JNISDK_LITE.ExportFieldEx2( tempStr.getBytes(),
                                                      tempAccount.toCharArray(),
                                                      aFieldString.toCharArray(),
                                                      tempOutputString );
            counter = (short) tempOutputString[0];
            // In this mode, success means status 1 or 3. In the other mode it means status 0.
            if( tempRetCode >= 0 && (counter == 1 || counter == 3 ) &&
                aFieldString.length() > 0  )
            {
                tmp1 = String.valueOf( tempOutputString, 1, aFieldString.length() );
                return tmp1;
            }
            else
            {
                return "";
            }
        }
        else // Buy mode
        {
            boolean tempIPS = false;
            int tempLanguage;
            String tempAccount = "";
            int tempVerifyRetCode;

            tempLanguage = CommonUtility.getLiteLanguage( aContext );

            // Check market is Amazon
            if( Define.isAmazonMarket( aContext ) == true )
            {
                // The account source depends on the market, and the account must be non-null for
                // getBytes.
                tempAccount = PreferenceInfo.getInstance().getIAPAccount( aContext );
            }
            else
            {
                tempAccount = CommonUtility.getBuyAccount( aContext );
            }

            tempVerifyRetCode = JNISDK_LITE.VerifyPaymentFile( tempStr.getBytes(),
                    tempAccount.getBytes(),
                    tempLanguage  );

             // Check verify retcode
             tempIPS = (tempVerifyRetCode != 0);

             // A nonzero result from VerifyPaymentFile sends the raw unique ID. Zero sends the
             // encoded ID instead.
             if( tempIPS )
             {
                 // Get Field
                 tempFunctionCode = 2;
                 tempRetCode = JNISDK_LITE.Protection( tempStr.getBytes(),
                         tempAccount.getBytes(),
                         tempLanguage,
                         aFieldString.toCharArray(),
                         aFieldString.length(),
                         aUniqueID.toCharArray(),
                         aUniqueID.length(),
                         tempOutputString,
                         tempFunctionCode  );

                 counter = (short) tempOutputString[0];
             }
             else
             {
                 // Get Field with the encoded unique ID
                 char[] tempEncodeID = new char[22];
                 JNISDK_LITE.EncodeID(aUniqueID.toCharArray(), aUniqueID.length(), tempEncodeID);
                 String tempPP_ID = "";
                 // The string always has all 22 slots, unused ones included, so the length passed
                 // is always 22.
                 tempPP_ID = String.valueOf(tempEncodeID);

                 tempFunctionCode = 2;
                 tempRetCode = JNISDK_LITE.Protection( tempStr.getBytes(),
                         tempAccount.getBytes(),
                         tempLanguage,
                         aFieldString.toCharArray(),
                         aFieldString.length(),
                         tempPP_ID.toCharArray(),
                         tempPP_ID.length(),
                         tempOutputString,
                         tempFunctionCode  );

                 counter = (short) tempOutputString[0];
             }


           if( tempRetCode >= 0 && counter == 0 &&
               aFieldString.length() > 0  )
           {
               // Reads n characters after the status slot, the same count as the input length.
               tmp2 = String.valueOf( tempOutputString, 1, aFieldString.length() );
               return tmp2;
           }
           else
           {
               return "";
           }
        }
    }

	/**
	 * Saving WorldCard Field to the database.
	 * 
	 * @param[in] aContext: Parent context.
	 * @param[in] aSQL: SQLite handle.
	 * @param[in] aCardModel: An WorldCard model.
	 * @param[in] aChangeDefault: Not used.
	 * @param[in] aGroupID: Group ID to which batch belongs.
	 * @param[in] aIsImport: To indicate if it is (other batch) <==> (manual insert). TRUE is import.
	 * @param[in] aIsBatch: TRUE when the card is saved as part of a batch.
	 * @return The last row ID from the database, -1 on a failed insert, or the protection error code.
	 */
	public static long saveFieldToDatabase(
			Context aContext,
			SQLiteDatabase aSQL,
			WCXF_CardModel aCardModel,
			boolean aChangeDefault,
			String aGroupID,
			boolean aIsImport,
			boolean aIsBatch )
	{
		Global global= (Global)aContext.getApplicationContext();

		int language= CommonUtility.getLiteLanguage(aContext);
		String account;
		if( Define.isAmazonMarket(aContext) == true )
			account= PreferenceInfo.getInstance().getIAPAccount(aContext);
		else
			account= CommonUtility.getBuyAccount(aContext);
		int version= Define.getAppVersion(aContext);
		long rtn= -1;
		boolean isAutoClose= false;
		// With no handle passed in, one is opened here and closed at the end; a handle from the
		// caller is left open.
		if( aSQL == null )
		{
			aSQL= getSQLiteDatabase(aContext, true);
			isAutoClose= true;
		}
		if( aSQL != null )
		{
			WCXF_CardModel ptrCardModel= null;
			// A null model means the current card, global.mCardModel at mCardModelIndex.
			if( aCardModel == null )
				ptrCardModel= global.mCardModel.get(global.mCardModelIndex);
			else
				ptrCardModel= aCardModel;

			// Nothing is written and -1 is returned when there is no model or no field list.
			if( ptrCardModel == null || ptrCardModel.mWCCardField == null )
				return rtn;
			// Duplicates are dropped before the main field is chosen, so the main flag lands on a
			// field that is kept.
			doDuplicateFieldsFilter(ptrCardModel); //duplicated fields are not accepted.
			changeMainField(aContext, ptrCardModel);
			// Drop the extension marker field.
			for( WCCardField ptrField : ptrCardModel.mWCCardField )
			{
				if( ptrField.mFieldType==102 )
				{
					// The break is required: removing from the list inside a for-each would throw
					// ConcurrentModificationException on the next step. Only the first marker is
					// removed.
					if( ptrField.mData1.equalsIgnoreCase("[ppext1]")==true )
					{
						ptrCardModel.mWCCardField.remove(ptrField);
						break;
					}
				}
			}
			// The hidden field is appended so it is encoded and inserted like any other field.
			WCCardField hideField= getHideField(ptrCardModel, aIsBatch);
			if( hideField != null )
			{
				ptrCardModel.mWCCardField.add(hideField);
			}
			try
			{
				// The first char of the protected output holds the result code.
				short vrfResult= 0;
				ContentValues setValues= new ContentValues();
				int nFieldSize= ptrCardModel.mWCCardField.size();
				boolean isInsert= false;
				// A card with no fields still counts as inserted, so its WCCard rows are written.
				if( nFieldSize == 0 )
				{
					isInsert= true;
				}
				else
				{
					int i;
					for( i= 0; i < nFieldSize; i++ )
					{
						WCCardField ptrField= ptrCardModel.mWCCardField.get(i);
						if( ptrField == null )
							continue;
						if( ptrField.mIsExport == false )
							continue;
						if( aIsBatch == true )
						{
							setValues.put("data_sync1", ptrField.mDataSync1);
						}
						// Editor mode 4 always clears data_sync1, overriding the batch value put
						// above.
						if( global.mEditorMode == 4 )
						{
							ptrField.mDataSync1= "";
							setValues.put("data_sync1", ptrField.mDataSync1);
						}
						setValues.put("CardID", ptrCardModel.mWCCardInfo.mCardID);
						setValues.put("FieldSource", ptrField.mFieldSource);
						setValues.put("FieldType", ptrField.mFieldType);
						String ptrFieldValue= "";
						// Stored as ISO style, e.g. "yyyy-MM-dd HH:mm:ss" becomes
						// "yyyy-MM-ddTHH:mm:ssZ". A trailing Z is never doubled.
						if( ptrField.mFieldType == 10 ) // date and time
						{
							if( ptrField.mFieldValue.endsWith("Z") == false )
								ptrFieldValue= ptrField.mFieldValue.replace(' ', 'T') + "Z";
							else
								ptrFieldValue= ptrField.mFieldValue.replace(' ', 'T');
						}
						else if( ptrField.mFieldType == 1 ) // name
						{
							// Version 0 uses only the western name order preference; other
							// versions also pass the eastern order.
							if( version == 0 )
								ptrField.mFieldValue= getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext));
							else
								ptrField.mFieldValue= getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
							if( ptrField.mFieldValue != null )
								ptrFieldValue= ptrField.mFieldValue;
						}
						else if( ptrField.mFieldType == 3 ) // address
						{
							ptrField.mFieldValue= getCombinedAddress(aContext, ptrField, ptrCardModel.mWCCardInfo.mCardFrontRecogLang, ptrCardModel.mWCCardInfo.mCardRearRecogLang);
							if( ptrField.mFieldValue != null )
								ptrFieldValue= ptrField.mFieldValue;
						}
						else if( ptrField.mFieldValue != null )
							ptrFieldValue= ptrField.mFieldValue;

						// The encoded card ID is computed once per card into a 22-char buffer and
						// reused for every field.
						if( ptrCardModel.mWCCardInfo.mEncodeCardID == null || ptrCardModel.mWCCardInfo.mEncodeCardID.length() == 0 )
						{
							char[] encodeCardID= new char[22];
							JNISDK_LITE.EncodeID(ptrCardModel.mWCCardInfo.mCardID.toCharArray(), ptrCardModel.mWCCardInfo.mCardID.length(), encodeCardID);
							ptrCardModel.mWCCardInfo.mEncodeCardID= String.valueOf(encodeCardID);
						}
						// Slot 0 receives the result code, and the encoded text follows in slots 1
						// to length, as read back below.
						char[] encFieldValue= new char[ptrFieldValue.length() + 1];
						int ret;
						String appPath= aContext.getApplicationInfo().dataDir + File.separator;
						int activationType= PreferenceInfo.getInstance().getActivationMode(aContext);
						// Activation mode 1 encodes with the upper-cased activation account; every
						// other mode uses the buy account, language and encoded card ID.
						if( activationType == 1 )
						{
							String hwid= PreferenceInfo.getInstance().getActivationAccount(aContext);
							hwid= hwid.toUpperCase();
							ret= JNISDK_LITE.ExportFieldEx2(appPath.getBytes(), hwid.toCharArray(), ptrFieldValue.toCharArray(), encFieldValue);
							vrfResult= (short)encFieldValue[0];
							if( vrfResult == 1 || vrfResult == 3 ) // Results 1 and 3 count as success.
								vrfResult= 0;
						}
						else
						{
							short mode= 1;
							// Mode 2 marks an import, mode 1 a manual insert.
							if( aIsImport == true )
								mode= 2;
							ret= JNISDK_LITE.Protection(appPath.getBytes(), account.getBytes(), language, ptrFieldValue.toCharArray(), ptrFieldValue.length(),
									ptrCardModel.mWCCardInfo.mEncodeCardID.toCharArray(), ptrCardModel.mWCCardInfo.mEncodeCardID.length(), encFieldValue, mode);
							vrfResult= (short)encFieldValue[0];
						}
						// Empty values and failed encodings are not inserted. A failure does not
						// stop the loop: rtn takes the result code and the next field is tried.
						if( ret >= 0 && vrfResult == 0 && ptrFieldValue.length() > 0 )
						{
							isInsert= true;
							if( ptrFieldValue.length() > 0 )
							{
								String tempstr= String.valueOf(encFieldValue, 1, ptrFieldValue.length());
								setValues.put("FieldValue", tempstr);
							}
							setValues.put("FieldSubtype", ptrField.mFieldSubtype);
							setValues.put("FieldOrder", ptrField.mFieldOrder);
							setValues.put("MainField", ptrField.mIsMain);
							setValues.put("ValueType", ptrField.mValueType);
							if( ptrField.mFieldType == 2 ) // company
							{
								setValues.put("Data1", ptrField.mData1);

									setValues.put("Data11", ptrField.mData11);
									if( ptrField.mIsMain )
									{
										ptrCardModel.mWCCardInfo.mDisplayCompany= ptrField.mFieldValue;
										if( ptrField.mFieldValue != null && ptrField.mFieldValue.length() > 0 )
										{
											// 0xFFFF stands for "no phonetic character" when the
											// section title is derived.
											char mainchar1st= 0xFFFF;
											if( ptrField.mData1 != null && ptrField.mData1.length() > 0 )
											{
												mainchar1st= ptrField.mData1.charAt(0);
											}
											ptrCardModel.mWCCardInfo.mCompanySectionTitle= getPhoneticSection(aContext, ptrField.mFieldValue.charAt(0), mainchar1st);
										}
									}
							}
							else if( ptrField.mFieldType == 4 )
							{
								setValues.put("Data11", ptrField.mData11);

							}
							else if( ptrField.mFieldType == 5 )
							{
								setValues.put("Data11", ptrField.mData11);

							}
							else if( ptrField.mFieldType == 3 )
							{
								setValues.put("Data1", ptrField.mData1);
								setValues.put("Data2", ptrField.mData2);
								setValues.put("Data3", ptrField.mData3);
								setValues.put("Data4", ptrField.mData4);
								setValues.put("Data5", ptrField.mData5);
								setValues.put("Data6", ptrField.mData6);
								// An address format is derived only when Data8 is unset. The
								// recognition language is taken from the card side only in editor
								// modes 1, 3, 4, 5 and 6, and is -1 otherwise.
								if( ptrField.mData8 == null )
								{
									int systemLang= getSystemLanguage();
									int recogLang= -1;
									if( global.mEditorMode==4 || 
										global.mEditorMode==1	|| 
										global.mEditorMode==3||
										global.mEditorMode==5	||	
										global.mEditorMode==6	  )
									{
										
										if( ptrField.mIsRear != false )
											recogLang= ptrCardModel.mWCCardInfo.mCardRearRecogLang;
										else
											recogLang= ptrCardModel.mWCCardInfo.mCardFrontRecogLang;
									}
									ptrField.mData8= String.valueOf(getAddressFormat(ptrField.mData1, ptrField.mData2, ptrField.mData3, ptrField.mData4, ptrField.mData5, -1, ptrField.mData6, recogLang, systemLang));
								}
								setValues.put("Data7", ptrField.mData7);
								setValues.put("Data8", ptrField.mData8);
								if( ptrField.mIsMain )
								{
									ptrCardModel.mWCCardInfo.mDisplayAddress= getCombinedAddress(aContext, ptrField, ptrCardModel.mWCCardInfo.mCardFrontRecogLang, ptrCardModel.mWCCardInfo.mCardRearRecogLang);
								}
							}
							else if( ptrField.mFieldType == 1 )
							{
								// Both name orders are stored, separated by "|".
								String fullname = getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, 0);
								// This replaces the encoded FieldValue with "order 0|order 1",
								// e.g. "A B|B A". When the order-0 name is empty, the encoded
								// value is kept.
								if( fullname.length() > 0 )
								{
									fullname+= "|";
									fullname+= getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, 1);
									setValues.put("FieldValue", fullname);
								}

								if( version == 0 )
									ptrField.mData10= getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext));
								else
									ptrField.mData10= getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));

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
								if( ptrField.mIsMain )
								{
									if( version == 0 )
										ptrCardModel.mWCCardInfo.mDisplayName= getViewerCombinedName(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext));
									else
										ptrCardModel.mWCCardInfo.mDisplayName= getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
									ptrCardModel.mWCCardInfo.mFirstName= getCombinedFirstName(ptrField.mData2, ptrField.mData3);
									ptrCardModel.mWCCardInfo.mLastName= ptrField.mData4;
									// The first-name title comes from the combined first name when
									// Data3 is present. Otherwise it comes from Data2 with Data6
									// as its phonetic, or from 0xFFFF alone when both are empty.
									char mainchar1st= 0xFFFF;
									if( ptrField.mData2 != null && ptrField.mData2.length() > 0 )
									{
										if( ptrField.mData3 != null && ptrField.mData3.length() > 0 )
										{
											ptrCardModel.mWCCardInfo.mFirstNameSectionTitle= getPhoneticSection(aContext, ptrCardModel.mWCCardInfo.mFirstName.charAt(0), mainchar1st);
										}
										else
										{
											if( ptrField.mData6 != null && ptrField.mData6.length() > 0 )
												mainchar1st= ptrField.mData6.charAt(0);
											ptrCardModel.mWCCardInfo.mFirstNameSectionTitle= getPhoneticSection(aContext, ptrField.mData2.charAt(0), mainchar1st);
										}
									}
									else
									{
										if( ptrField.mData3 != null && ptrField.mData3.length() > 0 )
										{
											ptrCardModel.mWCCardInfo.mFirstNameSectionTitle= getPhoneticSection(aContext, ptrCardModel.mWCCardInfo.mFirstName.charAt(0), mainchar1st);
										}
										else
										{
											ptrCardModel.mWCCardInfo.mFirstNameSectionTitle= getPhoneticSection(aContext, mainchar1st, mainchar1st);
										}
									}

									// Reset so the last-name title uses only Data8 as its
									// phonetic, never the first-name one.
									mainchar1st= 0xFFFF;
									if( ptrField.mData4 != null && ptrField.mData4.length() > 0 )
									{
										if( ptrField.mData8 != null && ptrField.mData8.length() > 0 )
											mainchar1st= ptrField.mData8.charAt(0);
										ptrCardModel.mWCCardInfo.mLastNameSectionTitle= getPhoneticSection(aContext, ptrField.mData4.charAt(0), mainchar1st);
									}
									else
									{
										ptrCardModel.mWCCardInfo.mLastNameSectionTitle= getPhoneticSection(aContext, mainchar1st, mainchar1st);
									}
								}
							}
							else
							if(	 ptrField.mFieldType == 101 ||
								 ptrField.mFieldType == 102
							   )
							{
								setValues.put("Data1", ptrField.mData1);
							}
							rtn= aSQL.insert("WCCardField", null, setValues);
							// On a failed insert the field list is emptied and -1 returned. Rows
							// already inserted for this card stay.
							if( rtn == -1 )
							{
								ptrCardModel.mWCCardField.clear();
								return rtn;
							}

							// Cleared so columns of one field do not carry into the next field's
							// row.
							setValues.clear();
						}
						else
						{
							rtn= vrfResult;
						}
					}
				}

				// The account ID row is stored unencoded as type 103, and its insert result
				// replaces rtn.
				if( ptrCardModel.mPPAccountID != null && ptrCardModel.mPPAccountID.length() > 0 )
				{
					setValues.clear();
					setValues.put("CardID", ptrCardModel.mWCCardInfo.mCardID);
					setValues.put("FieldType", 103);
					setValues.put("FieldValue", ptrCardModel.mPPAccountID);
					rtn= aSQL.insert("WCCardField", null, setValues);
				}

				// vrfResult here is the result of the last exported field processed, so an earlier
				// failure alone does not block the WCCard rows.
				if( vrfResult == 0 )
				{
					if( ptrCardModel.mWCCardInfo != null && isInsert == true )
					{
						setValues.clear();
						// For a batch, the group list becomes aGroupID, plus "100" when that is
						// "2", always followed by "3".
						if( aIsBatch == true )
						{
							ptrCardModel.mWCCardInfo.mGroupID.clear();
							ptrCardModel.mWCCardInfo.mGroupID.add(aGroupID);
							if( !aGroupID.equals("100") && aGroupID.equals(String.valueOf(2)) )
							{
								ptrCardModel.mWCCardInfo.mGroupID.add("100");
							}
							ptrCardModel.mWCCardInfo.mGroupID.add("3");
						}
						else if( aIsImport == false && ptrCardModel.mWCCardInfo.mGroupID.size() == 0 )
						{
							if( aGroupID != null )
							{
								ptrCardModel.mWCCardInfo.mGroupID.add(aGroupID);
								if( !aGroupID.equals("100") && aGroupID.equals(String.valueOf(2)) )
								{
									ptrCardModel.mWCCardInfo.mGroupID.add("100");
								}
							}
							else
							{
								ptrCardModel.mWCCardInfo.mGroupID.add("100");
							}
						}
						// A card that is only in groups 2 and 3 is also put into group 100.
						int nCountTagGroup= 0;
						for( String ptrGroupID : ptrCardModel.mWCCardInfo.mGroupID )
						{
							if( ptrGroupID.equals(String.valueOf(2)) )
								nCountTagGroup++;
							else if( ptrGroupID.equals(String.valueOf(3)) )
								nCountTagGroup++;
						}
						// E.g. ["2","3"] gives count 2 == size 2, so "100" is added. An empty list
						// also matches and gets "100".
						if( nCountTagGroup == ptrCardModel.mWCCardInfo.mGroupID.size() )
						{
							ptrCardModel.mWCCardInfo.mGroupID.add(String.valueOf(100));
						}
						
						// Editor mode 0 stamps both times with now. Other non-import saves update
						// only the modified time, and imports keep their own times.
						if( global.mEditorMode == 0 )
						{
							ptrCardModel.mWCCardInfo.mCreateTime= DateUtility.getNowDateInfo();
							ptrCardModel.mWCCardInfo.mModifiedTime= ptrCardModel.mWCCardInfo.mCreateTime;
						}
						else if( aIsImport == false )
							ptrCardModel.mWCCardInfo.mModifiedTime= DateUtility.getNowDateInfo();
						
						boolean hasUnverifiedGroup= false;
						int nGroupSize= ptrCardModel.mWCCardInfo.mGroupID.size();
						CommonUtility.writeToLogFile(aContext, "saveFieldToDatabase() nGroupSize=" + nGroupSize + "\n");
						// One WCCard row is written per group ID, each repeating the same display
						// data.
						for( int i= 0; i < nGroupSize; i++ )
						{
							CommonUtility.writeToLogFile(aContext, "saveFieldToDatabase() mGroupID=" + ptrCardModel.mWCCardInfo.mGroupID.get(i) + "\n");
							// In editor mode 4, a card whose only group is "3" is stored in "100"
							// instead.
							if( global.mEditorMode == 4 && nGroupSize == 1 && ptrCardModel.mWCCardInfo.mGroupID.get(i).compareTo("3")==0 )
							{
								ptrCardModel.mWCCardInfo.mGroupID.set(i, "100");
							}
							setValues.put("CardID", ptrCardModel.mWCCardInfo.mCardID);
							setValues.put("GroupID", ptrCardModel.mWCCardInfo.mGroupID.get(i));
							// An import into group "3" also records the card through
							// saveWCCardBatchToDatabase after all rows are in.
							if( aIsImport == true && ptrCardModel.mWCCardInfo.mGroupID.get(i).equalsIgnoreCase("3") )
								hasUnverifiedGroup= true;
							setValues.put("DisplayName", ptrCardModel.mWCCardInfo.mDisplayName);
							setValues.put("FirstName", ptrCardModel.mWCCardInfo.mFirstName);
							setValues.put("LastName", ptrCardModel.mWCCardInfo.mLastName);
							setValues.put("DisplayCompany", ptrCardModel.mWCCardInfo.mDisplayCompany);
							setValues.put("DisplayAddress", ptrCardModel.mWCCardInfo.mDisplayAddress);
							setValues.put("DisplayGPS", ptrCardModel.mWCCardInfo.mDisplayGPS);
							setValues.put("FirstNameSectionTitle", ptrCardModel.mWCCardInfo.mFirstNameSectionTitle);
							setValues.put("LastNameSectionTitle", ptrCardModel.mWCCardInfo.mLastNameSectionTitle);
							setValues.put("CompanySectionTitle", ptrCardModel.mWCCardInfo.mCompanySectionTitle);
							if(ptrCardModel.mWCCardInfo.mCreateTime != null && ptrCardModel.mWCCardInfo.mCreateTime.length()>0)
							{
								if(ptrCardModel.mWCCardInfo.mCreateTime.endsWith("Z") == false)
									setValues.put("CreateTime", ptrCardModel.mWCCardInfo.mCreateTime.replace(' ', 'T')+"Z");
								else
									setValues.put("CreateTime", ptrCardModel.mWCCardInfo.mCreateTime.replace(' ', 'T'));
							}
							if(ptrCardModel.mWCCardInfo.mModifiedTime != null && ptrCardModel.mWCCardInfo.mModifiedTime.length()>0)
							{
								if(ptrCardModel.mWCCardInfo.mModifiedTime.endsWith("Z") == false)
									setValues.put("ModifiedTime", ptrCardModel.mWCCardInfo.mModifiedTime.replace(' ', 'T')+"Z");
								else
									setValues.put("ModifiedTime", ptrCardModel.mWCCardInfo.mModifiedTime.replace(' ', 'T'));
							}
							if(ptrCardModel.mWCCardInfo.mRecognizedTime != null && ptrCardModel.mWCCardInfo.mRecognizedTime.length()>0)
							{
								if(ptrCardModel.mWCCardInfo.mRecognizedTime.endsWith("Z") == false)
									setValues.put("RecognizedTime", ptrCardModel.mWCCardInfo.mRecognizedTime.replace(' ', 'T')+"Z");
								else
									setValues.put("RecognizedTime", ptrCardModel.mWCCardInfo.mRecognizedTime.replace(' ', 'T'));
							}
							setValues.put("FrontRecogLang", ptrCardModel.mWCCardInfo.mCardFrontRecogLang);
							setValues.put("RearRecogLang", ptrCardModel.mWCCardInfo.mCardRearRecogLang);

							rtn= aSQL.insert("WCCard", null, setValues);
							CommonUtility.writeToLogFile(aContext, "saveFieldToDatabase() rtn=" + rtn + "\n");
							// On failure the group list is emptied and -1 returned. Earlier WCCard
							// rows and all field rows stay.
							if( rtn == -1 )
							{
								ptrCardModel.mWCCardInfo.mGroupID.clear();
								return rtn;
							}
							setValues.clear();
						}

						if( hasUnverifiedGroup == true )
						{
							saveWCCardBatchToDatabase(
									aContext,
									aSQL,
									ptrCardModel,
									0,
									1);
						}
					}

					// Groups are cleared after the save so they do not carry into the model's next
					// save.
					ptrCardModel.mWCCardInfo.mGroupID.clear();
				}
			}
			catch( Exception e )
			{
				// Exceptions are logged and swallowed, and rtn keeps whatever value it last held.
				CommonUtility.writeToLogFile(aContext, "saveFieldToDatabase() e.getMessage()=" + e.getMessage() + "\n");
				Log.i("WorldCard", "e.getMessage()=" + e.getMessage());
				e.printStackTrace();
			}
			// The model's field list is emptied after every save that gets this far, including the
			// caller's own model.
			ptrCardModel.mWCCardField.clear();
			if( isAutoClose == true )
			{
				closeDatabase(aContext);
			}
		}
		return rtn;
	}


	// Loads one card's record and its field rows from the database and arranges them into a card model.
	public static WCXF_CardModel queryCardRecord(Context aContext, SQLiteDatabase aSQL, String aCardID) {
        // Built before any database check, so callers always get a non-null model, even when no
        // database is available and nothing is read.
        WCXF_CardModel ptr = new WCXF_CardModel(aContext);
        if (aSQL == null) {
            // A null handle falls back to the shared database; if that is also null, the model is
            // returned without card data.
            aSQL = getSQLiteDatabase(aContext, false);
        }
        if (aSQL != null) {
            /*********************** WCCard ***********************/
            boolean bHasWCCard = false;
            String tSQL = "SELECT * FROM WCCard WHERE CardID=?";
            // String.valueOf turns a null card ID into the text "null", which is then matched
            // literally.
            Cursor c = aSQL.rawQuery(tSQL, new String[] { String.valueOf(aCardID) });
            // A card can have several WCCard rows, one per group. Only the first row fills the
            // card info; every row adds its GroupID.
            while (null != c && c.moveToNext()) {
                if (bHasWCCard == false) {
                    // WCCardInfo is an inner class, so it needs the enclosing model instance.
                    ptr.mWCCardInfo = Objects.requireNonNull(ptr).new WCCardInfo();
                    ptr.mWCCardInfo.mCardID = c.getString(c.getColumnIndex("CardID"));
                    char[] t_encode = new char[22];
                    JNISDK_LITE.EncodeID(ptr.mWCCardInfo.mCardID.toCharArray(), ptr.mWCCardInfo.mCardID.length(), t_encode);
                    ptr.mWCCardInfo.mEncodeCardID = String.valueOf(t_encode);
                    ptr.mWCCardInfo.mDisplayName = c.getString(c.getColumnIndex("DisplayName"));
                    ptr.mWCCardInfo.mFirstName = c.getString(c.getColumnIndex("FirstName"));
                    ptr.mWCCardInfo.mLastName = c.getString(c.getColumnIndex("LastName"));
                    ptr.mWCCardInfo.mDisplayCompany = c.getString(c.getColumnIndex("DisplayCompany"));
                    ptr.mWCCardInfo.mDisplayAddress = c.getString(c.getColumnIndex("DisplayAddress"));
                    ptr.mWCCardInfo.mDisplayGPS = c.getString(c.getColumnIndex("DisplayGPS"));
                    ptr.mWCCardInfo.mFirstNameSectionTitle = c.getString(c.getColumnIndex("FirstNameSectionTitle"));
                    ptr.mWCCardInfo.mLastNameSectionTitle = c.getString(c.getColumnIndex("LastNameSectionTitle"));
                    ptr.mWCCardInfo.mCompanySectionTitle = c.getString(c.getColumnIndex("CompanySectionTitle"));
                    String createTime = c.getString(c.getColumnIndex("CreateTime"));
                    if (createTime != null) {
                        // Each uppercase letter becomes a space, then outer spaces are trimmed.
                        // For example, "1A2B" becomes "1 2". Times 46–52 are cleaned the same way.
                        ptr.mWCCardInfo.mCreateTime = createTime.replaceAll("[A-Z]", " ").trim();
                    }
                    String modifiedTime = c.getString(c.getColumnIndex("ModifiedTime"));
                    if (modifiedTime != null) {
                        ptr.mWCCardInfo.mModifiedTime = modifiedTime.replaceAll("[A-Z]", " ").trim();
                    }
                    String recognizedTime = c.getString(c.getColumnIndex("RecognizedTime"));
                    if (recognizedTime != null) {
                        ptr.mWCCardInfo.mRecognizedTime = recognizedTime.replaceAll("[A-Z]", " ").trim();
                    }
                    // The recognition languages are read here because address fields below pass
                    // them to getCombinedAddress. That loop must stay after this one.
                    ptr.mWCCardInfo.mCardFrontRecogLang = c.getInt(c.getColumnIndex("FrontRecogLang"));
                    ptr.mWCCardInfo.mCardRearRecogLang = c.getInt(c.getColumnIndex("RearRecogLang"));
                    bHasWCCard = true;
                }

                // Group Info
                ptr.mWCCardInfo.mGroupID.add(String.valueOf(c.getInt(c.getColumnIndex("GroupID"))));
            }
            if (c != null) {
                c.close();
            }

            /*********************** WCCardField ***********************/
            // 電話
            LinkedList<WCCardField> PhoneList = new LinkedList<>();
            // 公司
            LinkedList<WCCardField> CompanyList = new LinkedList<>();
            // 部門
            LinkedList<WCCardField> DepartmentList = new LinkedList<>();
            // 職稱
            LinkedList<WCCardField> JobTitleList = new LinkedList<>();
            tSQL = "SELECT * FROM WCCardField WHERE CardID=?";
            // Field rows are read even when no WCCard row matched the ID.
            c = aSQL.rawQuery(tSQL, new String[] { String.valueOf(aCardID) });
            while (null != c && c.moveToNext()) {
                WCCardField f = new WCCardField();
                if (f != null) {
                    f.mCardID = c.getString(c.getColumnIndex("CardID"));
                    f.mFieldID = c.getInt(c.getColumnIndex("FieldID"));
                    f.mFieldSource = c.getInt(c.getColumnIndex("FieldSource"));
                    f.mFieldSubtype = c.getInt(c.getColumnIndex("FieldSubtype"));
                    f.mFieldType = c.getInt(c.getColumnIndex("FieldType"));
                    // Type 10 values get the same uppercase-letter stripping as the card
                    // timestamps.
                    if (f.mFieldType == 10) {
                        String tempValue = c.getString(c.getColumnIndex("FieldValue"));
                        if (tempValue != null) {
                            f.mFieldValue = tempValue.replaceAll("[A-Z]", " ").trim();
                        }
                    } else {
                        f.mFieldValue = c.getString(c.getColumnIndex("FieldValue"));
                    }
                    f.mFieldOrder = c.getInt(c.getColumnIndex("FieldOrder"));
                    // Any positive MainField counts as main; zero or negative does not.
                    f.mIsMain = (c.getInt(c.getColumnIndex("MainField")) > 0);
                    f.mValueType = c.getInt(c.getColumnIndex("ValueType"));
                    f.mData1 = c.getString(c.getColumnIndex("Data1"));
                    f.mData2 = c.getString(c.getColumnIndex("Data2"));
                    f.mData3 = c.getString(c.getColumnIndex("Data3"));
                    f.mData4 = c.getString(c.getColumnIndex("Data4"));
                    f.mData5 = c.getString(c.getColumnIndex("Data5"));
                    f.mData6 = c.getString(c.getColumnIndex("Data6"));
                    f.mData7 = c.getString(c.getColumnIndex("Data7"));
                    f.mData8 = c.getString(c.getColumnIndex("Data8"));
                    f.mData9 = c.getString(c.getColumnIndex("Data9"));
                    f.mData10 = c.getString(c.getColumnIndex("Data10"));
                    f.mData11 = c.getString(c.getColumnIndex("Data11"));
                    f.mDataSync1 = c.getString(c.getColumnIndex("data_sync1"));
                    // 地址格式連接
                    if (f.mFieldType == 3) {
                        // When the country name (Data5) is empty but a country code (Data6) is
                        // set, the name is looked up first, so the combined address below includes
                        // it.
                        if ((f.mData5 == null) || (f.mData5.length() == 0)) {
                            if ((f.mData6 != null) && (f.mData6.length() > 0)) {
                                String t1 = AddressUtility.queryCountryNameByCode(aContext, f.mData6, -1);
                                f.mData5 = t1;
                            }
                        }
                        // The combined text replaces the stored FieldValue. Each address row also
                        // overwrites the card's display address, so the last address row read
                        // wins.
                        f.mFieldValue = getCombinedAddress(aContext, f, ptr.mWCCardInfo.mCardFrontRecogLang, ptr.mWCCardInfo.mCardRearRecogLang);
                        ptr.mWCCardInfo.mDisplayAddress = f.mFieldValue;
                    }

                    // WCCardField_Batch
                    if ((f.mDataSync1 != null) && (f.mDataSync1.length() > 0)) {
                        String t_SQL1 = "SELECT * FROM WCCardField_Batch WHERE CardID=? AND data_sync1=?";
                        Cursor c1 = aSQL.rawQuery(t_SQL1, new String[] { String.valueOf(aCardID), f.mDataSync1 });
                        while ((null != c1) && c1.moveToNext()) {
                            int nFieldSource = 1;
                            String tData1 = c1.getString(c1.getColumnIndex("Data1"));
                            if ((tData1 != null) && (tData1.length() > 0)) {
                                nFieldSource = Integer.parseInt(tData1);
                            }
                            if (f.mFieldSource == nFieldSource) {
                                f.mLeft = c1.getInt(c1.getColumnIndex("Left"));
                                f.mTop = c1.getInt(c1.getColumnIndex("Top"));
                                f.mRight = c1.getInt(c1.getColumnIndex("Right"));
                                f.mBottom = c1.getInt(c1.getColumnIndex("Bottom"));
                            }
                        }
                        if (c1 != null) {
                            c1.close();
                        }
                    }

                    // Phone, company, department and job title fields are held back and appended
                    // after all other fields. Other types go in row order. The final order is:
                    // other fields, then organisation fields, then phones by subtype.
                    if (f.mFieldType == 6) {
                        PhoneList.add(f);
                    } else if (f.mFieldType == 2) {
                        CompanyList.add(f);
                    } else if (f.mFieldType == 4) {
                        DepartmentList.add(f);
                    } else if (f.mFieldType == 5) {
                        JobTitleList.add(f);
                    }
                    // 隱私模式
                    else if (f.mFieldType == 102) {
                        // Only the type 102 row with FieldOrder 1 is parsed for hidden-field info.
                        // No type 102 row is added to the field list.
                        if (f.mFieldOrder == 1) {
                            parserHideFieldInfo(ptr, f.mFieldValue);
                        }
                    } else {
                        ptr.mWCCardField.add(f);
                    }
                }
            }
            if (c != null) {
                c.close();
            }

            // 組織先判斷公司、部門、職稱是否有組織
            boolean bHasOrganization = false;
            for (WCCardField f : CompanyList) {
                if (f.mData11 != null && f.mData11.length() > 0) {
                    bHasOrganization = true;
                    break;
                }
            }
            if (bHasOrganization == false) {
                for (WCCardField f : DepartmentList) {
                    if (f.mData11 != null && f.mData11.length() > 0) {
                        bHasOrganization = true;
                        break;
                    }
                }
            }
            if (bHasOrganization == false) {
                for (WCCardField f : JobTitleList) {
                    if (f.mData11 != null && f.mData11.length() > 0) {
                        bHasOrganization = true;
                        break;
                    }
                }
            }
            if (bHasOrganization) {
                for (WCCardField f : CompanyList) {
                    ptr.mWCCardField.add(f);
                }
                for (WCCardField f : DepartmentList) {
                    ptr.mWCCardField.add(f);
                }
                for (WCCardField f : JobTitleList) {
                    ptr.mWCCardField.add(f);
                }
            } else { // 將沒有編號的項目合併
                // 依公司建立組織編號表
                int orderIndex = 0;
                ArrayList<String> OrgIDTableByCompany = new ArrayList<String>();
                WCCardField fc;
                for (WCCardField f : CompanyList) {
                    String strOrgID = f.mCardID + orderIndex;
                    OrgIDTableByCompany.add(strOrgID);
                    f.mData11 = strOrgID;
                    // The card list receives this copy with the new ID, not the stored company
                    // field itself.
                    fc = new WCCardField();
                    fc.mCardID = f.mCardID;
                    fc.mFieldType = 2;
                    fc.mFieldValue = f.mFieldValue;
                    fc.mData1 = f.mData1;
                    fc.mData11 = strOrgID;
                    fc.mFieldSource = 1;
                    if (f.mIsRear) {
                        fc.mFieldSource = 2;
                    }
                    fc.mIsMain = f.mIsMain;
                    ptr.mWCCardField.add(fc);
                    orderIndex++;
                }

                // 依OrgID Table 合併部門、職稱
                orderIndex = 0;
                // With no companies this loop never runs, so departments and job titles are left
                // out of the card entirely.
                for (String s : OrgIDTableByCompany) {
                    fc = new WCCardField();
                    for (WCCardField f : CompanyList) {
                        if (f.mData11 != null && f.mData11.length() > 0) {
                            if (s.equalsIgnoreCase(f.mData11)) {
                                // fc now points at the stored company field carrying this ID, so
                                // the Data2/Data3/order set below land on that object.
                                fc = f;
                                break;
                            }
                        }
                    }
                    // 部門
                    boolean bDeptFindOrgID = false;
                    String strDepartment = "";
                    // No department has an ID in this branch, so all departments are joined with
                    // "/". For example, "Sales" and "R&D" give "Sales/R&D". Every company gets the
                    // same joined text.
                    for (WCCardField f : DepartmentList) {
                        if (f.mData11 == null || f.mData11.length() <= 0) {
                            if (strDepartment.length() > 0) {
                                strDepartment += "/";
                            }
                            strDepartment += f.mFieldValue;
                        } else {
                            if (s.equalsIgnoreCase(f.mData11)) {
                                bDeptFindOrgID = true;
                                strDepartment = f.mFieldValue;
                                ptr.mWCCardField.add(f);
                                break;
                            }
                        }
                    }
                    fc.mData2 = strDepartment;

                    // 職稱
                    boolean bJobFindOrgID = false;
                    String strJobTitle = "";
                    // Job titles are joined the same way as departments.
                    for (WCCardField f : JobTitleList) {
                        if ((f.mData11 == null) || (f.mData11.length() <= 0)) {
                            if (strJobTitle.length() > 0) {
                                strJobTitle += "/";
                            }
                            strJobTitle += f.mFieldValue;
                        } else {
                            if (s.equalsIgnoreCase(f.mData11)) {
                                bJobFindOrgID = true;
                                strJobTitle = f.mFieldValue;
                                ptr.mWCCardField.add(f);
                                break;
                            }
                        }
                    }
                    fc.mData3 = strJobTitle;
                    fc.mFieldOrder = orderIndex;

                    // 部門沒有對應的組織編號時，新增合併後的部門
                    if ((bDeptFindOrgID == false) && ((strDepartment != null) && (strDepartment.length() > 0))) {
                        WCCardField newDepartment = new WCCardField();
                        newDepartment.mCardID = fc.mCardID;
                        newDepartment.mFieldType = 4;
                        newDepartment.mFieldValue = strDepartment;
                        newDepartment.mFieldSource = 1;
                        if (fc.mIsRear) {
                            fc.mFieldSource = 2;
                        }
                        newDepartment.mIsMain = fc.mIsMain;
                        newDepartment.mData11 = s;
                        newDepartment.mIsExport = fc.mIsExport;
                        newDepartment.mValueType = 1;
                        newDepartment.mDataSync1 = fc.mDataSync1;
                        ptr.mWCCardField.add(newDepartment);
                    }
                    // 職稱沒有對應的組織編號時，新增合併後的職稱
                    if ((bJobFindOrgID == false) && ((strJobTitle != null) && (strJobTitle.length() > 0))) {
                        WCCardField newJobTitle = new WCCardField();
                        newJobTitle.mCardID = fc.mCardID;
                        newJobTitle.mFieldType = 5;
                        newJobTitle.mFieldValue = strJobTitle;
                        newJobTitle.mFieldSource = 1;
                        if (fc.mIsRear) {
                            fc.mFieldSource = 2;
                        }
                        newJobTitle.mFieldOrder = orderIndex;
                        newJobTitle.mIsMain = fc.mIsMain;
                        newJobTitle.mData11 = s;
                        newJobTitle.mIsExport = fc.mIsExport;
                        newJobTitle.mValueType = 1;
                        newJobTitle.mDataSync1 = fc.mDataSync1;
                        ptr.mWCCardField.add(newJobTitle);
                    }

                    orderIndex++;
                }



            }

            /*********************** 整理聯絡資訊欄位的顯示順序 ***********************/

            // 手機
            for (WCCardField f : PhoneList) {
                // Phones are appended grouped by subtype in this fixed order: 603, 601, 602, 605,
                // 604, 607, 608, 606, 609, 611. Within a subtype, row order is kept. Subtypes not
                // listed here are not added.
                if (f.mFieldSubtype == 603) {
                    ptr.mWCCardField.add(f);
                }
            }
            // 住家
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 601) {
                    ptr.mWCCardField.add(f);
                }
            }
            // 公司
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 602) {
                    ptr.mWCCardField.add(f);
                }
            }
            // 其他
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 605) {
                    ptr.mWCCardField.add(f);
                }
            }
            // 傳真
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 604) {
                    ptr.mWCCardField.add(f);
                }
            }
            // 即時通訊
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 607) {
                    ptr.mWCCardField.add(f);
                }
            }
            // Skype
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 608) {
                    ptr.mWCCardField.add(f);
                }
            }
            // 網站
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 606) {
                    ptr.mWCCardField.add(f);
                }
            }
            // Facebook
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 609) {
                    ptr.mWCCardField.add(f);
                }
            }
            // LinkedIn
            for (WCCardField f : PhoneList) {
                if (f.mFieldSubtype == 611) {
                    ptr.mWCCardField.add(f);
                }
            }
            PhoneList.clear();
        }
        return ptr;
    }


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
