package com.zenvetia.bcr.worldcard.wcxf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;

/**
 * Static helpers that write a WCXF card model into the WCCardField and WCCard tables.
 */
public class WCXF_Utility
{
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
			
}
