package com.zenvetia.bcr.worldcard.wcxf;
import android.content.Context;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static helpers that tidy a card's field list and fetch field values through the native
 * JNISDK_LITE library.
 */
public class WCXF_Utility
{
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

}
