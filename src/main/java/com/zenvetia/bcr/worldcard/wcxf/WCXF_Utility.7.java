package com.zenvetia.bcr.worldcard.wcxf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import java.util.Arrays;
import java.util.Locale;

public class WCXF_Utility {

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
}
