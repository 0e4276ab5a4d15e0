package com.zenvetia.bcr.worldcard.wcxf;
import android.content.Context;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.cpn.JNISDK_CPN;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

/**
 * Utility functions for WCXF card models.
 */
public class WCXF_Utility {
    public static int mImportTotal = 0;
    private static int mImportCount = 0;
    private static int mGroupID = 100;
    private static LinkedList<WCXF_CardModel.WCGroup> mCardGroup = new LinkedList<WCXF_CardModel.WCGroup>();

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
                            int recordMainFieldIino = aCardModel.mWCCardField
                                    .size();
                            for (int i = 0; i < recordMainFieldIino; i++) {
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
                            if (temp.equals(field.mData11)) {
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
                            if (temp.equals(field.mData11)) {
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
                            if (temp.equals(field.mData11)) {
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
                            if (tempCompany.equals(field.mData11)) {
                                isFoundField = true;
                                break;
                            }
                        } else if (scanDeptField
                                && field.mFieldType == 4) {
                            if (tempCompany.equals(field.mData11)) {
                                isFoundField = true;
                                break;
                            }
                        } else if (scanJobTitleField
                                && field.mFieldType == 5) {
                            if (tempCompany.equals(field.mData11)) {
                                isFoundField = true;
                                break;
                            }
                        }
                    }
                    int setFoucField = -1;
                    for (WCCardField field : aCardModel.mWCCardField) {
                        if (field.mFieldType == 2) {
                            if (tempCompany.equals(field.mData11)) {
                                isFindCompany = true;
                                setFoucField = field.mFieldID;
                                break;
                            }
                        } else if (field.mFieldType == 4) {
                            if (tempCompany.equals(field.mData11)) {
                                if (!isFindCompany) {
                                    isFindDepartment = true;
                                    setFoucField = field.mFieldID;
                                }
                                break;
                            }
                        } else if (field.mFieldType == 5) {
                            if (tempCompany.equals(field.mData11)) {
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
                    int recordMainFieldIino = aCardModel.mWCCardField
                            .size();
                    for (int i = 0; i < recordMainFieldIino; i++) {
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
}
