package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.worldcard.utility.AddressUtility;
import com.zenvetia.lite.JNISDK_LITE;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Helpers for reading cards into WCXF card models.
 */
public class WCXF_Utility {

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
}
