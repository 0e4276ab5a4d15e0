package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;
import java.util.Collections;

public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener
{
	/**
	 * Rows fetched per query. A group of 7000 cards is read with offsets 0, 3000 and 6000, so
	 * three queries.
	 */
	private static final int BATCH_SIZE = 3000;

	/**
	 * Filled by queryListView in display order. This method appends to it and does not clear it.
	 */
	public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
	/**
	 * Receives the same items in the same order as mCardInfoList once sorting is done.
	 */
	private ArrayList<CardInfoItem> mPtrCardInfoList = new ArrayList<CardInfoItem>();
	private Global mGlobal = null;

	/**
	 * Loads the cards of the given group (1 = all contacts) from the database into the
	 * card info list in batches, builds each entry's section letter and display name,
	 * and sorts the entries into sections. Returns the number of cards counted.
	 */
	private int queryListView(int selectGroupID)
	{
		long		getLength = 0;
		int		paraDeviceRunningType;
		int 	paraSortLanguage;
		
		ArrayList<String> getBatchCardIDList = null;
		Cursor getCursor;
		
		// Cleared first because every loaded card ID is appended to it again at the end, in list
		// order.
		if (mGlobal.mCardIDList != null)
		{
			mGlobal.mCardIDList.clear();
		}
		
		paraDeviceRunningType 	= Define.getAppVersion(this);
		paraSortLanguage 		= PreferenceInfo.getInstance().getIndexByName(this);
		SQLiteDatabase getDB = WCXF_Utility.getSQLiteDatabase(this, false);		
		int getBatchSize;
		
		// When no database is returned, nothing is loaded and 0 is returned.
		if (getDB != null)
		{
			getBatchSize = BATCH_SIZE;
			
			/* Collect the IDs of unverified batch cards. */
			getBatchCardIDList = new ArrayList<String>();
			// The IDs are collected once, before paging, so each row only needs a list lookup to
			// be flagged as unverified.
			getCursor = getDB.rawQuery("SELECT * FROM WCCard_Batch WHERE Status=1", null);
			if (getCursor != null)
			{
				while(getCursor.moveToNext())
				{
					String getCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
					getBatchCardIDList.add(getCardID);
				}
				getCursor.close();
			}
			getCursor = null;
			
			// Stored on mGlobal so the count, the paged queries, the section building and the
			// sorting all use the same sort type.
			mGlobal.mDefaultSortType	= PreferenceInfo.getInstance().getSortBy(this);
			
			// The count only fixes how many batches to fetch. The ORDER BY in these COUNT queries
			// does not change the result. A sort type outside 0 to 3 leaves the count at 0, so no
			// rows are read.
			if (selectGroupID == 1)
			{
				//All Contacts
				switch (mGlobal.mDefaultSortType)
				{
				case 0 :
					if (paraDeviceRunningType == 0)
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"FirstName ASC", null);								
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"LastName ASC", null);	
						}
					}
					else
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"FirstNameSectionTitle" +
							" ASC", null);								
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"LastNameSectionTitle ASC", null);								
						}
					}
					break;
				case 1 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
					"CompanySectionTitle ASC", null);
					break;
				case 2 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"CreateTime DESC", null);
					break;
				case 3 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard ORDER BY " +
							"CreateTime ASC", null);
					break;
				default:
					break;
				}
			}
			else
			{
				switch (mGlobal.mDefaultSortType)
				{
				case 0 :
					if (paraDeviceRunningType == 0)
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY FirstName ASC", null);								
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY LastName ASC", null);							
						}
					}
					else
					{
						if (paraSortLanguage == 0)		//First name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY FirstNameSectionTitle ASC", null);									
						}
						else							//Last name first
						{
							getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY LastNameSectionTitle ASC", null);								
						}
					}
					break;
				case 1 :
					if (paraDeviceRunningType == 0)
					{
						getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard WHERE " + 
						"GroupID = " + 
						selectGroupID + 
						" ORDER BY DisplayCompany ASC", null);
					}
					else
					{
						getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard WHERE " + 
						"GroupID = " + 
						selectGroupID + 
						" ORDER BY CompanySectionTitle ASC", null);
					}
					break;
				case 2 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY CreateTime DESC", null);
					break;
				case 3 :
					getLength = DatabaseUtils.longForQuery(getDB, "SELECT COUNT(*) FROM WCCard" + 
							" WHERE " + 
							"GroupID = " + 
							selectGroupID + 
							" ORDER BY CreateTime ASC", null);
					break;
				default:
					break;
				}
			}							
			
			// Each pass reads one page with LIMIT offset, size. The page query must use the same
			// filter as the count, or rows are missed or the loop stops early.
			for (int i = 0; i < getLength; i += getBatchSize)
			{
				// The handle is reopened between batches if it was closed while pages were being
				// read.
				if (!getDB.isOpen())
				{
					getDB = WCXF_Utility.getSQLiteDatabase(this, false);
				}
				if (selectGroupID == 1)
				{
					//query All Contacts
					switch (mGlobal.mDefaultSortType)
					{
					case 0 :
						if (paraDeviceRunningType == 0)
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY FirstName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY LastName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						else
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY FirstNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" ORDER BY LastNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						break;
					case 1 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
						"CardID, FirstName, LastName, DisplayCompany, CompanySectionTitle" +
						" FROM WCCard" + 
						" ORDER BY CompanySectionTitle" + 
						" ASC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					case 2 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" ORDER BY CreateTime" + 
								" DESC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					case 3 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" ORDER BY CreateTime" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					default:
						break;
					}
				}
				else
				{
					//query specify group
					switch (mGlobal.mDefaultSortType)
					{
					case 0 :
						if (paraDeviceRunningType == 0)
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY FirstName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);								
									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY LastName" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						else
						{
							if (paraSortLanguage == 0)		//First name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" +
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY FirstNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);									
							}
							else							//Last name first
							{
								getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany, FirstNameSectionTitle, LastNameSectionTitle" + 
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY LastNameSectionTitle" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);	
							}
						}
						break;
					case 1 :
						if (paraDeviceRunningType == 0)
						{
							getCursor = getDB.rawQuery("SELECT DISTINCT " + 
							"CardID, FirstName, LastName, DisplayCompany, CompanySectionTitle" +
							" FROM WCCard" + 
							" WHERE " +
							"GroupID = " + selectGroupID + 
							" ORDER BY DisplayCompany" + 
							" ASC LIMIT '" + i + "', " + getBatchSize, null);											
						}
						else
						{
							getCursor = getDB.rawQuery("SELECT DISTINCT " + 
							"CardID, FirstName, LastName, DisplayCompany, CompanySectionTitle" +
							" FROM WCCard" + 
							" WHERE " +
							"GroupID = " + selectGroupID + 
							" ORDER BY CompanySectionTitle" + 
							" ASC LIMIT '" + i + "', " + getBatchSize, null);	
						}
						break;
					case 2 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY CreateTime" + 
								" DESC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					case 3 :
						getCursor = getDB.rawQuery("SELECT DISTINCT " + 
								"CardID, FirstName, LastName, DisplayCompany" +
								" FROM WCCard" + 
								" WHERE " +
								"GroupID = " + selectGroupID + 
								" ORDER BY CreateTime" + 
								" ASC LIMIT '" + i + "', " + getBatchSize, null);
						break;
					default:
						break;
					}
				}
				
				// The column order follows the query's SELECT list. For the company sort (type 1),
				// column 4 is CompanySectionTitle and there is no column 5.
				while (getCursor.moveToNext())
				{
					/*
					 *  CardID 0
						FirstName 1
						LastName 2
						DisplayCompany 3
						FirstNameSectionTitle or CompanySectionTitle 4
						LastNameSectionTitle 5
					 */
					
					String getCardID = getCursor.getString(getCursor.getColumnIndex("CardID"));
					String getFirstName = getCursor.getString(getCursor.getColumnIndex("FirstName"));
					String getLastName = getCursor.getString(getCursor.getColumnIndex("LastName"));
					String getCompany = getCursor.getString(getCursor.getColumnIndex("DisplayCompany"));
					String getDisplayName = "";
					String getSectionTitle = "";
					
					// Only the name sort (0) and the company sort (1) get a section title. Both
					// time sorts keep an empty title, so their cards fall under "#".
					if (mGlobal.mDefaultSortType == 0)
					{
						if (paraDeviceRunningType == 0)
						{
							int getDisplayNameOrder = PreferenceInfo.getInstance().getIndexByName(this);
							getDisplayName = WCXF_Utility.getCombinedName(getFirstName, getLastName, getDisplayNameOrder);
							// Column 4 is FirstNameSectionTitle and column 5 is
							// LastNameSectionTitle. The column follows the same name-order
							// preference used to build the display name.
							if (getDisplayNameOrder == 0)
								getSectionTitle = getCursor.getString(4);	//getFirstNameSectionTitle								 	 	
							else
								getSectionTitle = getCursor.getString(5);	//getLastNameSectionTitle		 
						}
						else
						{
							// A name containing CJK characters takes its section from the
							// east-name order preference, and other names from the western one.
							getDisplayName = WCXF_Utility.getCombinedName(getFirstName, getLastName, PreferenceInfo.getInstance().getIndexByName(this), PreferenceInfo.getInstance().getIndexByEastName(this));
							
							boolean getIsCJKName = WCXF_Utility.isCJKString(getDisplayName);
							if (getIsCJKName == false)  //Western Name
							{
								int getWNameOrderor = PreferenceInfo.getInstance().getIndexByName(this);
								if (getWNameOrderor == 0)  //First_Last
									getSectionTitle = getCursor.getString(4);
								else
									getSectionTitle = getCursor.getString(5);
							}
							else  //East Name
							{
								int getENameOrderor = PreferenceInfo.getInstance().getIndexByEastName(this);
								if (getENameOrderor == 0)  //First_Last
									getSectionTitle = getCursor.getString(4);
								else
									getSectionTitle = getCursor.getString(5);
							}						
						}
					}
				    else if (mGlobal.mDefaultSortType == 1)
				    {
				    	// The display name stays empty for the company sort, so the stroke-mode
				    	// check on its first character is skipped.
				    	getDisplayName = "";
						getSectionTitle = getCursor.getString(4);	//getCompanySectionTitle									 						
				    }
					
					boolean isBatch = false;
					// Skips the linear search when there are no unverified cards.
					if (getBatchCardIDList.size() > 0)
					{
						isBatch = getBatchCardIDList.contains(getCardID);
					}

					String getAlpha = "#";
					if (getSectionTitle != null && getSectionTitle.length() > 0)
					{
						boolean isOthers = true;
						// The section title holds one character per sort language, read at index
						// mSortLanguage. The title must therefore be longer than mSortLanguage.
						char getSectionChar = getSectionTitle.toUpperCase().charAt(mGlobal.mSortLanguage);
						if (mGlobal.mSortLanguage == 3)		//it's Zhuyin
						{
							// 12549 to 12585 are the Bopomofo letters U+3105 to U+3129. Latin
							// capitals also count as a real section.
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12549 && getSectionChar <= 12585))
							{
								isOthers = false;
							}
						}
					    else if (mGlobal.mSortLanguage == 5)	//Stroke
						{
							if (getSectionChar == '#')
							{
								isOthers = true;
							}
					    	else if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 1 && getSectionChar <= '0'))
							{
								isOthers = false;
								if (getDisplayName.length() > 0)
								{
									char getChar = getDisplayName.charAt(0);
									// When both the section character and the display name's first
									// character are at or below '0', the card is moved to "#".
									if (getSectionChar <= '0' && getChar <= '0') 	// SectionTitle: English, FirstName: Digit
									{
										isOthers = true;
									}
								}
							}
						}
						else if (mGlobal.mSortLanguage == 2)	//Hiragana
						{
							// 12354 to 12434 are the Hiragana letters U+3042 to U+3092.
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12354 && getSectionChar <= 12434))
							{
								isOthers = false;
							}
						}
						else if (mGlobal.mSortLanguage == 1)	//Korean
						{
							// 12593 to 12622 are the Hangul compatibility consonants U+3131 to
							// U+314E.
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12593 && getSectionChar <= 12622))
							{
								isOthers = false;
							}
						}
						else if (mGlobal.mSortLanguage == 4)	//Bi-sorts with English & Chinese.
						{
							// In the mixed English and Chinese mode, a title that starts with a
							// Latin letter sends the card to "#". The title is also replaced so
							// that later grouping treats it as "#".
							char getEngSectionChar = getSectionTitle.toUpperCase().charAt(0);  //English.
							if ((getEngSectionChar >= 'A' && getEngSectionChar <= 'Z'))
							{
								isOthers = true;
								getSectionTitle = "######";
								getAlpha = "#";
							}
							else if ((getSectionChar >= 'A' && getSectionChar <= 'Z') || (getSectionChar >= 12593 && getSectionChar <= 12622))
							{
								isOthers = false;
							}
						}
						else
						{
							//English
							if ((getSectionChar >= 'A' && getSectionChar <= 'Z'))
							{
								isOthers = false;
							}
						}

						// Only a recognised character becomes the index letter. Anything else
						// stays "#".
						if (isOthers == false)
						{
							getAlpha = String.valueOf(getSectionTitle.charAt(mGlobal.mSortLanguage));
						}
					}
					
					if (getSectionTitle == null || getSectionTitle.length() == 0)
					{
						// Six characters, so charAt works for every mSortLanguage from 0 to 5,
						// both here and in the grouping loop below.
						getSectionTitle = "######";
					}
					
					if (getAlpha == null)
					{
						getAlpha = "#"; 
					}
					
					// The letter and the title are upper-cased so that grouping and comparators
					// compare one case.
					CardInfoItem getItem =  new CardInfoItem(getCardID, getAlpha.toUpperCase(), getDisplayName, getFirstName, getLastName, getCompany, getSectionTitle.toUpperCase(), false);
					getItem.setIsUnverified(isBatch);
					mCardInfoList.add(getItem);
				}  //while (getCursor.moveToNext())
				
				if (getCursor != null)
				{
					getCursor.close();
				}
			} //	for (int i = 0; i < getLength; i += getBatchSize)
			
			/* Sort Normal Contacts */
			if ( (mGlobal.mDefaultSortType == 0) || 
			     (mGlobal.mDefaultSortType == 1) )
			{
				if (mGlobal.mSortLanguage == 3)		//it's Zhuyin
				{
					Collections.sort(mCardInfoList, new ZhuyinComparator());
				}
				else if(mGlobal.mSortLanguage == 5)  //Stroke
				{
					Collections.sort(mCardInfoList, new StrokeComparator()); 
				}				
				else if(mGlobal.mSortLanguage == 2)  //Hiragana
				{
					Collections.sort(mCardInfoList, new HiraganaComparator());
				}
				else if(mGlobal.mSortLanguage == 1)  //Korean
				{
					Collections.sort(mCardInfoList, new KoreanComparator()); 
				}
				else if(mGlobal.mSortLanguage == 4)  //Sort by English & Chinese.
				{
					Collections.sort(mCardInfoList, new PinyinComparator()); 
				}
				else
				{ 
					//English
					Collections.sort(mCardInfoList, new EnglishComparator());
				}	
	
				// 0 means no section run has started yet.
				char getStart = 0;
				int getPosition = 0;
				int getCollectionLength = mCardInfoList.size();
				
				// After the language sort, each run of equal section characters is sorted again by
				// name or by company. Run [getPosition, i) is sorted when a new character appears
				// at i.
				for (int i = 0; i < mCardInfoList.size(); i++)
				{
					CardInfoItem ptrItem = mCardInfoList.get(i);
					char getSection = ptrItem.getSectionTitle().charAt(mGlobal.mSortLanguage);
					
					if(mGlobal.mSortLanguage == 4)  //Sort by English & Chinese.
					{
						// Titles starting with a Latin letter are grouped under '#', matching the
						// replacement made while loading.
						char getEngSection = ptrItem.getSectionTitle().charAt(0);  //English Chars 	
						getSection = ptrItem.getSectionTitle().charAt(mGlobal.mSortLanguage);  //Chinese Chars						
						if(getEngSection >= 'A' && getEngSection <= 'Z')
							getSection = '#';  //English
						
						if (getStart == 0)
						{
							getStart = getSection;
							getPosition = i;
						}
						else if ( (getStart == getSection) && (i != (mCardInfoList.size()-1)) )
						{
							;
						}
						else
						{
							if (getStart != getSection)
								getPosition = i;
							
							// At the last index the run extends to the end of the list. Otherwise
							// it ends just before i.
							if (i == (mCardInfoList.size()-1))
								getCollectionLength = mCardInfoList.size();
							else
								getCollectionLength = i;
							
					       	if (mGlobal.mDefaultSortType == 0)
					       	{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new NameComparator());
					       	}
							else if (mGlobal.mDefaultSortType == 1)
							{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new CompanyComparator());
							}
							
							getStart = getSection;
							getPosition = i;
						}	
					} //if (mGlobal.mSortLanguage == 4) Sort by English & Chinese.
					else
					{
						if (getStart == 0)
						{
							getStart = getSection;
							getPosition = i;
						}
						else if ( (getStart == getSection) && (i != (mCardInfoList.size()-1)) )
						{
							;
						}
						else
						{
							// The last card still belongs to the current section
							if ( (getStart == getSection) && (i == (mCardInfoList.size()-1)) )
								getCollectionLength = mCardInfoList.size();
							else
								getCollectionLength = i;
							
					       	if (mGlobal.mDefaultSortType == 0)
					       	{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new NameComparator());
					       	}
							else if (mGlobal.mDefaultSortType == 1)
							{
								Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new CompanyComparator());
							}
							
							// A new run starts at i with this card's section character.
							getStart = getSection;
							getPosition = i;
							
							if ( (getStart != getSection) && (i == (mCardInfoList.size()-1)) )
							{
								getCollectionLength = mCardInfoList.size();
						       	if (mGlobal.mDefaultSortType == 0)
						       	{
									Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new NameComparator());
						       	}
								else if (mGlobal.mDefaultSortType == 1)
								{
									Collections.sort(mCardInfoList.subList(getPosition, getCollectionLength), new CompanyComparator());
								}
							}
						}
					}					
				}  //for (int i = 0; i < mCardInfoList.size(); i++)
			}

			/* Add Data to mPtrCardInfoList & mGlobal.mCardIDList */
	    	for (CardInfoItem ptrItem : mCardInfoList)
	    	{
	    		mPtrCardInfoList.add(ptrItem);
	    		mGlobal.mCardIDList.add(ptrItem.getCardID());
	    	}

	    	if (getBatchCardIDList != null)
	    	{
	    		getBatchCardIDList.clear();
	    	}
		}	
		
		// Returns the counted number of cards, not the number of items added to the list.
		return (int) getLength;
	}
}
