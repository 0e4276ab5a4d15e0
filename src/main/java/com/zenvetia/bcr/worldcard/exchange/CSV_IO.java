/*
 * Writes chosen business cards from the database into one CSV file, in one of three layouts: a
 * Gmail-style contact sheet, an iWorks-style sheet (also used for the Excel 2003 and UTF-8
 * choices), or an Outlook sheet whose header names come from string resources. exportCSV picks a
 * charset for the layout and opens the file. It then loads each card by UUID through DBManager and
 * passes the shared Writer to that layout's exporter. Each exporter writes the header before the
 * first exported card, then one row per card, reading the card's normalized field lists column by
 * column. Values with no free column are gathered into the note text. Cells pass through the
 * appendValue helpers, which quote, escape and reformat dates. Progress goes to an optional
 * Handler after each UUID, and a file with no cards written is deleted again.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All members are static and the Writer is passed down from exportCSV to the exporters and
 * helpers, so the class keeps no state between calls and one export cannot leak values into the
 * next.
 */
public class CSV_IO {
	/**
	 * Message code sent to the Handler once per UUID; arg1 carries the whole-number percentage of
	 * UUIDs processed so far, or -1, and arg2 is always 0.
	 */
	public static final int MESSAGE_CSV_STEP_COUNT = 4000;

	/**
	 * Chooses how appendValue and appendValueByLocal turn a value into a cell: STRING doubles
	 * inner quotes and wraps non-empty text in quotes, while DATE reparses a timestamp of the form
	 * yyyy-MM-dd'T'HH:mm:ss'Z' into a date-only string.
	 */
	private static final class TYPE {
		public static final int STRING = 0x00;
		public static final int DATE   = 0x01;
	}

	/**
	 * Layout codes accepted by exportCSV. Each one picks both the writer charset and the exporter;
	 * IWORKS, EXCEL2003 and UTF8 share the iWorks exporter and differ only in charset (UTF-8,
	 * US-ASCII, and the UTF-8 default, because UTF8 has no case in the charset switch).
	 */
	public static final class FORMAT {
		public static final int GMAIL   = 0x00;
		public static final int IWORKS  = 0x01;
		public static final int EXCEL2003  = 0x02;
		public static final int UTF8    = 0x03;
		public static final int OUTLOOK = 0x04;
	}

	/**
	 * Returns the result of the exporter for the most recent card that was actually written, or
	 * false when filepath is null or empty, when no UUID names an existing card, or when opening
	 * the file throws. UUIDs are handled in list order, and each is checked with queryCardExist
	 * before the full card is loaded with queryCompletedCard.
	 */
	public static boolean exportCSV(Context context, ArrayList<String> uuidList, int nFormat, Handler pHandler, String filepath)
	{
		// The starting value is also the final one for FORMAT.UTF8 and for any code the switch
		// below does not list.
		String sWriteCharSet = "UTF-8";
		boolean bRet = false;
		File   csv = null;
		// count is the number of cards written so far; exporters compare it with 1 to decide when
		// to write the header, and the end of the method deletes the file when it is still 0.
		int count = 0;
		// step is the 1-based position of the current UUID in uuidList. It moves on whether or not
		// the card exists, so the last UUID always reports 100. Example: with 4 UUIDs the messages
		// carry 25, 50, 75 and 100.
		int step = 1;
		// Returning here comes before the File is created, so no empty file is left behind and the
		// deletion step is not reached.
		if(filepath==null || filepath.length()<=0)
			return bRet;

		try {
			// GMAIL writes UTF-16, IWORKS UTF-8, EXCEL2003 US-ASCII and OUTLOOK the charset
			// getCharSet picks from the default locale's country. The Outlook cell helpers check
			// text against the same locale charset, so cell and file encoding agree.
			switch(nFormat)
			{
				case FORMAT.GMAIL:  sWriteCharSet = "UTF-16";     break;
				case FORMAT.IWORKS: sWriteCharSet = "UTF-8";      break;
				case FORMAT.EXCEL2003: sWriteCharSet = "US-ASCII";  break;
				case FORMAT.OUTLOOK: sWriteCharSet = getCharSet(); break;
			}
			csv = new File(filepath);
			// FileOutputStream creates or truncates the file here, before any card is read. An
			// export that finds no card therefore leaves an empty file, which the count check
			// after the loop removes.
			Writer bufworker = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csv), sWriteCharSet));
			Iterator<String> it = uuidList.iterator();
			String uuid = "";
			CardModel cm = null;
			boolean exportFlag = false;
			while(it.hasNext())
			{
				uuid = it.next();
				// A UUID that queryCardExist rejects, or whose full card loads as null, writes no
				// row and does not raise count, but it still sends a progress message and advances
				// step.
				exportFlag = DBManager.mCard.queryCardExist(uuid, 1);
				if(exportFlag)
				{
					cm =  DBManager.mCard.queryCompletedCard(context, uuid);
					if(cm!=null)
					{
						// Raised before the exporter runs, so the first card actually written sees
						// count 1 and gets the header even when earlier UUIDs in the list were
						// skipped.
						count++;

						// EXCEL2003 and UTF8 reuse the iWorks exporter; only the charset chosen
						// above differs. An nFormat outside FORMAT matches no case, writes nothing
						// for the card and leaves bRet as it was, although count was already
						// raised.
						switch(nFormat)
						{
							case FORMAT.GMAIL:  		bRet = exportCSVForGmail(context, bufworker, cm, count);  			break;
							case FORMAT.IWORKS: 		bRet = exportCSVForIWorks(context, bufworker, cm, count);  			break;
							case FORMAT.EXCEL2003: 		bRet = exportCSVForIWorks(context, bufworker, cm, count);  			break;
							case FORMAT.UTF8: 			bRet = exportCSVForIWorks(context, bufworker, cm, count);  			break;
							case FORMAT.OUTLOOK: 		bRet = exportCSVForOutlook(context, bufworker, cm, count); 			break;
						}

					}
				}
				// bRet is not reset for each UUID, so a skipped UUID reports a percentage when an
				// earlier card succeeded and -1 when none has yet. The percentage uses integer
				// division: with 3 UUIDs the values are 33, 66 and 100.
				if(pHandler!=null)
				{
					if(bRet)
						pHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, ((step*100)/uuidList.size()) , 0).sendToTarget();
					else
						pHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, -1 , 0).sendToTarget();
				}
				step++;
			}

			// An IOException anywhere in the try block is printed and control moves on to the
			// count check, with bRet holding whatever the last successful exporter call returned.
			bufworker.flush();
			bufworker.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// nothing was exported, drop the empty file
		if(count == 0)
		{
			// Reached also after an IOException; as long as no card was written, any file that
			// exists at the path is deleted.
			csv = new File(filepath);
			if(csv.exists())
			{
				csv.delete();
			}

		}

		return bRet;
	}

	/**
	 * Writes one card as a Gmail-style row, plus the header when count is 1, and returns true; an
	 * IOException from the Writer is printed and false is returned. Every column is written for
	 * every card, blank when the card has no value, so each row lines up with the fixed header.
	 */
	private static boolean exportCSVForGmail(Context context, Writer bufworker, CardModel cm, int count) {
		try {
			String sTemp = "";

			if(count == 1)
			{
				// The 76 header names are written unquoted, in exactly the order the value appends
				// below follow; adding, removing or moving a column means changing both the header
				// and the matching append.
				bufworker.append("Given Name,Additional Name,Family Name,Given Name Yomi,Family Name Yomi,Name Prefix,Name Suffix,Birthday,Event 1 - Type,Event 1 - Value,Event 2 - Type,Event 2 - Value,E-mail 1 - Type,E-mail 1 - Value,E-mail 2 - Type,E-mail 2 - Value,E-mail 3 - Type,E-mail 3 - Value,IM 1 - Service,IM 1 - Value,Organization 1 - Name,Organization 1 - Yomi Name,Organization 1 - Title,Organization 1 - Department,Phone 1 - Type,Phone 1 - Value,Phone 2 - Type,Phone 2 - Value,Phone 3 - Type,Phone 3 - Value,Phone 4 - Type,Phone 4 - Value,Phone 5 - Type,Phone 5 - Value,Phone 6 - Type,Phone 6 - Value,Phone 7 - Type,Phone 7 - Value,Phone 8 - Type,Phone 8 - Value,Phone 9 - Type,Phone 9 - Value,Phone 10 - Type,Phone 10 - Value,Website 1 - Type,Website 1 - Value,Website 2 - Type,Website 2 - Value,Website 3 - Type,Website 3 - Value,Website 4 - Type,Website 4 - Value,Website 5 - Type,Website 5 - Value,Website 6 - Type,Website 6 - Value,Address 1 - Type,Address 1 - Street,Address 1 - City,Address 1 - Region,Address 1 - Postal Code,Address 1 - Country,Address 2 - Type,Address 2 - Street,Address 2 - City,Address 2 - Region,Address 2 - Postal Code,Address 2 - Country,Address 3 - Type,Address 3 - Street,Address 3 - City,Address 3 - Region,Address 3 - Postal Code,Address 3 - Country,Nickname,Notes");
				bufworker.append("\n");
			}

			// NAME
			int nCount = cm.mNormalizedFields.get(0).size();

			String sFirstName		   = "";
			String sFirstNamePhonetic  = "";
			String sLastName		   = "";
			String sLastNamePhonetic   = "";
			String sPrefix		   	   = "";
			String sSuffix		   	   = "";

			// Only the first entry of list 0 is read. Its mData positions map as 0 prefix, 1 given
			// name, 3 family name, 4 suffix, 5 and 7 given and family phonetic; position 2 only
			// feeds the display name.
			if(nCount > 0) // name
			{
				Iterator it = cm.mNormalizedFields.get(0).iterator(); // output first
				if(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// Side effect on the card: mDisplayName is overwritten with a name combined
					// from cm.mFirstName, mData[2] and cm.mLastName by CardModelManager, and that
					// display name is not written to this row.
					cm.mDisplayName = CardModelManager.getCombinedFullName(context, cm.mFirstName, fm.mData[2], cm.mLastName);
					sFirstName 		   	   = fm.mData[1];
					sLastName  			   = fm.mData[3];
					sPrefix 	           = fm.mData[0];
					sSuffix 	           = fm.mData[4];
					sFirstNamePhonetic 	   = fm.mData[5];
					sLastNamePhonetic 	   = fm.mData[7];
				}
			}
			sTemp = sFirstName;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = ""; // additional name, not used
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sLastName;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sFirstNamePhonetic;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sLastNamePhonetic;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPrefix;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sSuffix;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Birthday, the last non-empty value is used
			nCount = cm.mNormalizedFields.get(7).size();
			String sBirthday		   = "";

			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(7).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						// Example: "2012/01/09T00:00:00Z" becomes "2012/01/09 00:00:00Z", keeps
						// "2012/01/09" before the first space, and ends as "2012-01-09" once
						// slashes are turned into dashes.
						sTemp = fm.mValue.replace('T', ' ');
						String[] date = sTemp.split(" ");
						if(date!=null && date.length > 0)
							sTemp = date[0].trim();

						sBirthday = sTemp.replace('/', '-');
					}
				} // end while
			}

			sTemp = sBirthday;
			// appendValue reparses this with the pattern yyyy-MM-dd'T'HH:mm:ss'Z'; when
			// DateTimeUtil throws ParseException, or returns nothing, the trimmed value is written
			// as it is, without quotes.
			appendValue(bufworker, TYPE.DATE, sTemp);

			// Events, multiple values are joined with " ::: "
			String sDateAnniversary = "";
			String sDateOther = "";
			nCount = cm.mNormalizedFields.get(8).size();
			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(8).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// An entry with an empty value still reaches the switch with sTemp reset to
					// "", and the non-empty checks in both cases then skip it, so it adds no
					// separator.
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						sTemp = fm.mValue;
						sTemp = sTemp.replace('T', ' ');
						String[] date = sTemp.split(" ");
						if(date!=null && date.length > 0)
							sTemp = date[0].trim();
					}
					else
						sTemp = "";

					// Only subtypes 1002 and 1003 are collected; any other event subtype is
					// dropped from the row. Example: two 1002 entries 2010/05/01 and 2015/05/01
					// give "2010-05-01 ::: 2015-05-01", since the slash swap is redone on the
					// joined text each time.
					switch(fm.mSubtype)
					{
						case 1002: // anniversary
							if(sTemp!=null && sTemp.length() > 0)
							{
								if(sDateAnniversary.length() <= 0)
									sDateAnniversary = sTemp;
								else
									sDateAnniversary = sDateAnniversary + " ::: " + sTemp;
								sDateAnniversary = sDateAnniversary.replace('/', '-');
							}
							break;
						case 1003: // other
							if(sTemp!=null && sTemp.length() > 0)
							{
								if(sDateOther.length() <= 0)
									sDateOther = sTemp;
								else
									sDateOther = sDateOther + " ::: " + sTemp;
								sDateOther = sDateOther.replace('/', '-');
							}
							break;
					}
				}
			}

			// The event type labels are fixed, so Event 1 is always labelled Anniversary and Event
			// 2 Other, even when their values are blank.
			sTemp = "Anniversary";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sDateAnniversary;
			appendValue(bufworker, TYPE.DATE, sTemp);
			sTemp = "Other";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sDateOther;
			appendValue(bufworker, TYPE.DATE, sTemp);

			// Email
			nCount = cm.mNormalizedFields.get(2).size();

			String sEmailWork 		 = "";
			String sEmailHome 		 = "";
			String sEmailOther 		 = "";

			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(2).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// Only subtypes 701, 702 and 703 are kept, each in its own joined cell; an
					// entry with another subtype, or with an empty value, is left out of the row.
					switch(fm.mSubtype)
					{
						case 701: // work
							if(fm.mValue!=null && fm.mValue.length() > 0)
							{
								if(sEmailWork.length() > 0)
									sEmailWork += " ::: ";
								sEmailWork += fm.mValue;
							}
							break;
						case 702: // home
							if(fm.mValue!=null && fm.mValue.length() > 0)
							{
								if(sEmailHome.length() > 0)
									sEmailHome += " ::: ";
								sEmailHome += fm.mValue;
							}
							break;
						case 703: // other
							if(fm.mValue!=null && fm.mValue.length() > 0)
							{
								if(sEmailOther.length() > 0)
									sEmailOther += " ::: ";
								sEmailOther += fm.mValue;
							}
							break;
					}
				}
			}
			// Written into E-mail 1 to 3 in Home, Work, Other order, which differs from the 701,
			// 702, 703 order of the switch above.
			sTemp = "Home";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sEmailHome;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Work";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sEmailWork;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Other";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sEmailOther;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Instant Message
			nCount = cm.mNormalizedFields.get(6).size();

			String sImService = "";
			String sImValue   = "";

			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(6).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// The separator is added to both the service list and the value list only when
					// sImService already holds text, so the two lists stay parallel while every
					// entry has one of the listed subtypes. Example: a 901 entry and then a 905
					// entry give "Skype ::: QQ" and their two values joined the same way.
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						if(sImService.length() > 0)
						{
							sImService += " ::: ";
							sImValue += " ::: ";
						}
						switch(fm.mSubtype)
						{
							case 901: sImService += "Skype";       break;
							case 902: sImService += "MSN";         break;
							case 903: sImService += "Yahoo!";      break;
							case 904: sImService += "ICQ";         break;
							case 905: sImService += "QQ";          break;
							case 906: sImService += "Jabber";      break;
							case 907: sImService += "Google Talk"; break;
							case 908: sImService += "Aim";         break;
						}
						sImValue += fm.mValue;
					}
				}
			}
			sTemp = sImService;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImValue;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Organization
			nCount = cm.mNormalizedFields.get(3).size();

			String sOrgCompany  	   	= "";
			String sOrgCompanyPhonetic 	= "";
			String sOrgJobTitle   		= "";
			String sOrgDepartment 		= "";

			if(nCount > 0) // Organziation
			{
				// Only the first organization entry is used; mData 1, 2, 6 and 4 fill name, yomi
				// name, title and department, the order of the four Organization 1 header columns.
				Iterator it  = cm.mNormalizedFields.get(3).iterator(); // output first
				if(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					sOrgCompany  	   		= fm.mData[1];
					sOrgCompanyPhonetic     = fm.mData[2];
					sOrgJobTitle   			= fm.mData[6];
					sOrgDepartment 			= fm.mData[4];
				}
			}
			sTemp = sOrgCompany;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOrgCompanyPhonetic;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOrgJobTitle;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOrgDepartment;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Phone Number
			nCount = cm.mNormalizedFields.get(1).size();

			String sPhoneNumberWork      = "";
			String sPhoneNumberHome      = "";
			String sPhoneNumberWorkFax   = "";
			String sPhoneNumberHomeFax   = "";
			String sPhoneNumberMobile    = "";
			String sPhoneNumberMain      = "";
			String sPhoneNumberIPhone    = "";
			String sPhoneNumberPager     = "";
			String sPhoneNumberOther     = "";
			String sPhoneNumberGoogle    = "";

			if(nCount > 0) // phonenumber
			{
				Iterator it = cm.mNormalizedFields.get(1).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// Each kept subtype joins its numbers with " ::: " into one cell, and an empty
					// value is skipped before the switch. Codes not listed in the switch are left
					// out of the row.
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						switch(fm.mSubtype)
						{
							case 601: // work
								if(sPhoneNumberWork.length() > 0)
									sPhoneNumberWork += " ::: ";
								sPhoneNumberWork += fm.mValue;
								break;
							case 602: // home
								if(sPhoneNumberHome.length() > 0)
									sPhoneNumberHome += " ::: ";
								sPhoneNumberHome += fm.mValue;
								break;
							case 603: // mobile
								if(sPhoneNumberMobile.length() > 0)
									sPhoneNumberMobile += " ::: ";
								sPhoneNumberMobile += fm.mValue;
								break;
							case 604: // main
								if(sPhoneNumberMain.length() > 0)
									sPhoneNumberMain += " ::: ";
								sPhoneNumberMain += fm.mValue;
								break;
							case 605: // iPhone
								if(sPhoneNumberIPhone.length() > 0)
									sPhoneNumberIPhone += " ::: ";
								sPhoneNumberIPhone += fm.mValue;
								break;
							case 606: // pager
								if(sPhoneNumberPager.length() > 0)
									sPhoneNumberPager += " ::: ";
								sPhoneNumberPager += fm.mValue;
								break;
							case 607: // work fax
								if(sPhoneNumberWorkFax.length() > 0)
									sPhoneNumberWorkFax += " ::: ";
								sPhoneNumberWorkFax += fm.mValue;
								break;
							case 608: // home fax
								if(sPhoneNumberHomeFax.length() > 0)
									sPhoneNumberHomeFax += " ::: ";
								sPhoneNumberHomeFax += fm.mValue;
								break;
							case 609: // other
								if(sPhoneNumberOther.length() > 0)
									sPhoneNumberOther += " ::: ";
								sPhoneNumberOther += fm.mValue;
								break;
							case 611: // Google Voice
								if(sPhoneNumberGoogle.length() > 0)
									sPhoneNumberGoogle += " ::: ";
								sPhoneNumberGoogle += fm.mValue;
								break;
						}
					}
				}
			}
			// Ten type and value pairs fill Phone 1 to Phone 10 in a fixed order; each pair is
			// written even when its value is blank, so the label column is never empty.
			sTemp = "Work";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberWork;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Home";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberHome;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Work Fax";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberWorkFax;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Home Fax";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberHomeFax;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Mobile";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberMobile;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "iPhone";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberIPhone;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Main";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberMain;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Pager";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberPager;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Google Voice";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberGoogle;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Other";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberOther;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// URL
			nCount = cm.mNormalizedFields.get(5).size();

			String sUrlBlog           = "";
			String sUrlProfile        = "";
			String sUrlHomepage       = "";
			String sUrlWork           = "";
			String sUrlHome           = "";
			String sUrlOther     = "";

			if(nCount > 0) // URI
			{
				Iterator it = cm.mNormalizedFields.get(5).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// Subtypes 801 to 804, 809 and 810 each get a joined cell; any other URL code,
					// and any empty value, is left out of the Gmail row.
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						switch(fm.mSubtype)
						{
							 case 809: // blog
								 	if(sUrlBlog.length() > 0)
								 		sUrlBlog += " ::: ";
								 	sUrlBlog += fm.mValue;
								 	break;
							 case 810: // profile
								 	if(sUrlProfile.length() > 0)
								 		sUrlProfile += " ::: ";
								 	sUrlProfile += fm.mValue;
								 	break;
							 case 801: // homepage
								 	if(sUrlHomepage.length() > 0)
								 		sUrlHomepage += " ::: ";
								 	sUrlHomepage += fm.mValue;
								 	break;
							 case 802: // work
								 	if(sUrlWork.length() > 0)
								 		sUrlWork += " ::: ";
								 	sUrlWork += fm.mValue;
								 	break;
							 case 803: // home
								 	if(sUrlHome.length() > 0)
								 		sUrlHome += " ::: ";
								 	sUrlHome += fm.mValue;
								 	break;
							 case 804: // other
								 	if(sUrlOther.length() > 0)
								 		sUrlOther += " ::: ";
								 	sUrlOther += fm.mValue;
								 	break;
						}
					}
				}
			}
			// Six type and value pairs fill Website 1 to 6 in the order Work, Home, Homepage,
			// Blog, Profile, Other.
			sTemp = "Work";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlWork;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Home";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlHome;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Homepage";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlHomepage;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Blog";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlBlog;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Profile";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlProfile;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = "Other";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlOther;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Address, the last value of each type is used
			String sOutputAddress_WORK_Street = "";		String sOutputAddress_HOME_Street = "";     String sOutputAddress_OTHER_Street = "";
			String sOutputAddress_WORK_City = "";     	String sOutputAddress_HOME_City = "";       String sOutputAddress_OTHER_City = "";
			String sOutputAddress_WORK_Region = "";   	String sOutputAddress_HOME_Region = "";     String sOutputAddress_OTHER_Region = "";
			String sOutputAddress_WORK_ZIP = "";      	String sOutputAddress_HOME_ZIP = "";        String sOutputAddress_OTHER_ZIP = "";
			String sOutputAddress_WORK_Country = "";  	String sOutputAddress_HOME_Country = "";    String sOutputAddress_OTHER_Country = "";

			if(cm.mNormalizedFields.get(4).size() > 0)
			{
				Iterator it = cm.mNormalizedFields.get(4).iterator();
				while(it.hasNext())
				{
					// Each entry overwrites the five cells of its kind; subtype 301 goes to Work,
					// 302 to Home, and every other subtype goes to Other, not only one code. mData
					// 0 to 4 hold street, city, region, postal code and country.
					CardFieldModel fm = (CardFieldModel) it.next();
					int nSubType = fm.mSubtype;

					if(nSubType==301) // work
					{
						sOutputAddress_WORK_Street = fm.mData[0];
						sOutputAddress_WORK_City = fm.mData[1];
						sOutputAddress_WORK_Region = fm.mData[2];
						sOutputAddress_WORK_ZIP = fm.mData[3];
						sOutputAddress_WORK_Country = fm.mData[4];
					}
					else if(nSubType==302) // home
					{
						sOutputAddress_HOME_Street = fm.mData[0];
						sOutputAddress_HOME_City = fm.mData[1];
						sOutputAddress_HOME_Region = fm.mData[2];
						sOutputAddress_HOME_ZIP = fm.mData[3];
						sOutputAddress_HOME_Country = fm.mData[4];
					}
					else
					{
						sOutputAddress_OTHER_Street = fm.mData[0];
						sOutputAddress_OTHER_City = fm.mData[1];
						sOutputAddress_OTHER_Region = fm.mData[2];
						sOutputAddress_OTHER_ZIP = fm.mData[3];
						sOutputAddress_OTHER_Country = fm.mData[4];
					}

					// the language code has to be numeric
					String codeStr = fm.mData[7];
					// The parsed number is not kept. A non-empty value that is not a decimal
					// integer makes Integer.valueOf throw NumberFormatException, which is not an
					// IOException, so it escapes this method and exportCSV as well.
					if(codeStr.length() > 0)
						Integer.valueOf(codeStr).intValue();
				}
			}

			// WORK
			sTemp = "Work";
			// Each address block is the fixed type label followed by street, city, region, postal
			// code and country, the six Address N columns of the header.
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_WORK_Street;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_WORK_City;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_WORK_Region;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_WORK_ZIP;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_WORK_Country;
			appendValue(bufworker, TYPE.STRING, sTemp);
			// HOME
			sTemp = "Home";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_HOME_Street;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_HOME_City;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_HOME_Region;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_HOME_ZIP;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_HOME_Country;
			appendValue(bufworker, TYPE.STRING, sTemp);
			// other
			sTemp = "Other";
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_OTHER_Street;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_OTHER_City;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_OTHER_Region;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_OTHER_ZIP;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOutputAddress_OTHER_Country;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Nickname
			nCount = cm.mNormalizedFields.get(9).size();

			String sNickname = "";

			if(nCount > 0) // nickname
			{
				// Only the first nickname entry is written; later ones are dropped rather than
				// joined.
				Iterator it = cm.mNormalizedFields.get(9).iterator(); // output first
				if(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					sNickname = fm.mValue;
				}
			}
			sTemp = sNickname;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Notes
			String sNotes = "";
			if(cm.mNormalizedFields.get(11).size() > 0)
			{
				Iterator it = cm.mNormalizedFields.get(11).iterator(); // output first
				if(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					sNotes = fm.mValue;
				}
			}
			sTemp = sNotes; // output notes
			// bLast true leaves out the trailing comma because Notes is the last of the 76
			// columns; the row is then closed with a line feed.
			appendValue(bufworker, TYPE.STRING,sTemp,true);

			bufworker.append("\n");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 匯出Outlook 試CSV格式
	 */
	private static boolean exportCSVForOutlook(Context context, Writer bufworker, CardModel cm, int count)
	{
		// Writes one card as an Outlook row and always returns true, because every helper it calls
		// catches its own IOException. Each column takes the first suitable value; later values of
		// the same kind, and kinds with no Outlook column, become labelled lines in sNoteResult,
		// which fills the last column ahead of the card's own note.
		String sTemp = "";
		int    nCount = 0;

		// Each header name is quoted by appendValueByTitle and followed by a comma, except the
		// last, which ends with "\r\n". Their order must match the appendValueByLocal calls below:
		// five name parts, three organization fields, three five-part address blocks, nine phone
		// columns, three e-mails, web page, two dates, categories and note, forty columns in all.
		if(count == 1)
		{
			// Resource strings are fetched through context only for the first written card, so
			// later cards do not touch the resources here.
			sTemp = context.getResources().getString(R.string.Data_outlook_field_name_prefix);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_name_first);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_name_middle);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_name_last);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_name_suffix);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_org_company);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_org_department);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_org_job_title);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_work_street);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_work_city);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_work_state);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_work_postal_code);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_work_country);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");


			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_home_street);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_home_city);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_home_state);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_home_postal_code);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_home_country);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");


			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_other_street);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_other_city);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_other_state);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_other_postal_code);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_address_other_country);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");


			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_work_fax);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_work);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_work2);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_home_fax);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_home);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_home2);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");


			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_pager);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_main);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_phone_mobile);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_email_address);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_email_address2);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_email_address3);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");


			sTemp = context.getResources().getString(R.string.Data_outlook_field_web);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_date_birthday);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_date_anniversary);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_categories);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, ",");

			sTemp = context.getResources().getString(R.string.Data_outlook_field_note);
			appendValueByTitle(bufworker, sTemp);
			appendValueBySeparator(bufworker, "\r\n");
		}

		// Prefix First Middle Last Suffix
		String sFirstName  = "";
		String sLastName   = "";
		String sMiddleName = "";
		String sPrefix 	   = "";
		String sSuffix 	   = "";

		// values without an own column are collected into the note
		String sNoteResult = "";

		nCount = cm.mNormalizedFields.get(0).size();
		if(nCount > 0) // name
		{
			// nOuput marks the first entry, which fills the five name columns; each later entry
			// adds its non-empty parts to the note, including the phonetic parts at mData 5 and 7,
			// which have no Outlook column. These name lines end in "\r\n", while the other note
			// lines below end in "\n".
			int nOuput = 1;
			Iterator it = cm.mNormalizedFields.get(0).iterator(); // output first
			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				if(nOuput==1)
				{
					sFirstName 		  = fm.mData[1];
					sLastName  		  = fm.mData[3];
					sMiddleName 	  = fm.mData[2];
					sPrefix 	      = fm.mData[0];
					sSuffix 	      = fm.mData[4];
					nOuput = 0;
				}
				else
				{
					String sFirstNameTemp 		  = fm.mData[1];
					if(sFirstNameTemp!=null && sFirstNameTemp.length() > 0)
						sNoteResult += "First : " + sFirstNameTemp + "\r\n";
					String sLastNameTemp  		  = fm.mData[3];
					if(sLastNameTemp!=null && sLastNameTemp.length() > 0)
						sNoteResult += "Last : " + sLastNameTemp + "\r\n";

					String sFirstNamePhoneticTemp      = fm.mData[5];
					if(sFirstNamePhoneticTemp!=null && sFirstNamePhoneticTemp.length() > 0)
						sNoteResult += "First Phonetic : " + sFirstNamePhoneticTemp + "\r\n";
					String sLastNamePhoneticTemp      = fm.mData[7];
					if(sLastNamePhoneticTemp!=null && sLastNamePhoneticTemp.length() > 0)
						sNoteResult += "Last Phonetic : " + sLastNamePhoneticTemp  + "\r\n";
					String sMiddleNameTemp  	      = fm.mData[2];
					if(sMiddleNameTemp!=null && sMiddleNameTemp.length() > 0)
						sNoteResult += "Middle : " + sMiddleNameTemp + "\r\n";
					String sPrefixTemp 	      = fm.mData[0];
					if(sPrefixTemp!=null && sPrefixTemp.length() > 0)
						sNoteResult += "Prefix : " + sPrefixTemp + "\r\n";
					String sSuffixTemp 	      = fm.mData[4];
					if(sSuffixTemp!=null && sSuffixTemp.length() > 0)
						sNoteResult += "Suffix : " + sSuffixTemp + "\r\n";
				}
			}
		}

		// Column order is prefix, first, middle, last, suffix, matching the first five header
		// titles.
		sTemp = sPrefix;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sFirstName;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sMiddleName;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sLastName;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sSuffix;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);


		// Organization
		String sOrgCompany  	   = "";
		String sOrgDepartment      = "";
		String sOrgJobTitle        = "";
		nCount = cm.mNormalizedFields.get(3).size();
		if(nCount > 0) // Organziation
		{
			// Same first-entry rule as names. Later organizations add Company, Company Phonetic,
			// Job Title and Department lines to the note; the first entry's mData[2] has no column
			// and is not noted.
			int nOuput = 1;
			Iterator it = cm.mNormalizedFields.get(3).iterator(); // output first
			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				if(nOuput==1)
				{
					sOrgCompany  	   = fm.mData[1];
					sOrgJobTitle       = fm.mData[6];
					sOrgDepartment     = fm.mData[4];
					nOuput = 0;
				}
				else
				{
					String sCompanyTemp   = fm.mData[1];
					if(sCompanyTemp!=null && sCompanyTemp.length() > 0)
						sNoteResult += "Company : " + sCompanyTemp + "\n";
					String sCompany2Temp  = fm.mData[2];
					if(sCompany2Temp!=null && sCompany2Temp.length() > 0)
						sNoteResult += "Company Phonetic : " + sCompany2Temp + "\n";
					String sJobTitleTemp = fm.mData[6];
					if(sJobTitleTemp!=null && sJobTitleTemp.length() > 0)
						sNoteResult += "Job Title : " + sJobTitleTemp + "\n";
					String sDepartmentTemp = fm.mData[4];
					if(sDepartmentTemp!=null && sDepartmentTemp.length() > 0)
						sNoteResult += "Department : " + sDepartmentTemp + "\n";
				}
			}
		}
		// Written as company, department, job title, the header order, which differs from the
		// order the values were read.
		sTemp = sOrgCompany;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOrgDepartment;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOrgJobTitle;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);

		// Address
		String sOutputAddress_WORK_Street = "";
		String sOutputAddress_WORK_City = "";
		String sOutputAddress_WORK_State = "";
		String sOutputAddress_WORK_ZIP = "";
		String sOutputAddress_WORK_Country = "";

		String sOutputAddress_HOME_Street = "";
		String sOutputAddress_HOME_City = "";
		String sOutputAddress_HOME_State = "";
		String sOutputAddress_HOME_ZIP = "";
		String sOutputAddress_HOME_Country = "";

		String sOutputAddress_OTHER_Street = "";
		String sOutputAddress_OTHER_City = "";
		String sOutputAddress_OTHER_State = "";
		String sOutputAddress_OTHER_ZIP = "";
		String sOutputAddress_OTHER_Country = "";

	    nCount = cm.mNormalizedFields.get(4).size();
		if(nCount > 0)
		{
			Iterator it = cm.mNormalizedFields.get(4).iterator(); // output first

			// The per-kind counters decide whether an address fills the columns (counter still 0)
			// or is formatted into the note. Subtypes other than 301, 302 and 303 match no case
			// and go to neither.
			int nCounterAddressWork = 0;
			int nCounterAddressHome = 0;
			int nCounterAddressOther = 0;

			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				String sOutputAddress_Street = fm.mData[0];
				String sOutputAddress_City = fm.mData[1];
				String sOutputAddress_State = fm.mData[2];
				String sOutputAddress_ZIP = fm.mData[3];
				String sOutputAddress_Country = fm.mData[4];
				String sOutputAddress_CountryCode = fm.mData[5];
				// mData[7] is parsed only when a later address of a kind is formatted; then a
				// non-empty value that is not an integer throws NumberFormatException, which
				// escapes to the caller of exportCSV.
				String sOutputAddress_Code_String = fm.mData[7];

				switch(fm.mSubtype)
				{
					case 301: // work
						if(nCounterAddressWork==0)
						{
							sOutputAddress_WORK_Street = sOutputAddress_Street;
							sOutputAddress_WORK_City = sOutputAddress_City;
							sOutputAddress_WORK_State = sOutputAddress_State;
							sOutputAddress_WORK_ZIP = sOutputAddress_ZIP;
							sOutputAddress_WORK_Country = sOutputAddress_Country;
						}
						else
						{
							int sOutputAddress_Code = -1;
							if(sOutputAddress_Code_String.length() > 0)
								sOutputAddress_Code = Integer.valueOf(sOutputAddress_Code_String).intValue();
							// The first address of each type fills the columns. Later addresses of
							// that type go to the note, formatted as one line by WCXF_Utility in
							// the system language.
							String addr = WCXF_Utility.getFullAddress(sOutputAddress_Street, sOutputAddress_City, sOutputAddress_State, sOutputAddress_ZIP, sOutputAddress_Country, sOutputAddress_CountryCode, sOutputAddress_Code, -1, WCXF_Utility.getSystemLanguage(), true);
							// A later address whose formatted text is null or empty adds nothing
							// to the note, so it leaves no trace in the row.
							if(addr!=null && addr.length() > 0)
								sNoteResult += "Address (Work) : " + addr + "\n";
						}
						nCounterAddressWork++;
						break;
					case 302: // home
						if(nCounterAddressHome==0)
						{
							sOutputAddress_HOME_Street = sOutputAddress_Street;
							sOutputAddress_HOME_City = sOutputAddress_City;
							sOutputAddress_HOME_State = sOutputAddress_State;
							sOutputAddress_HOME_ZIP = sOutputAddress_ZIP;
							sOutputAddress_HOME_Country = sOutputAddress_Country;
						}
						else
						{
							int sOutputAddress_Code = -1;
							if(sOutputAddress_Code_String.length() > 0)
								sOutputAddress_Code = Integer.valueOf(sOutputAddress_Code_String).intValue();
							String addr = WCXF_Utility.getFullAddress(sOutputAddress_Street, sOutputAddress_City, sOutputAddress_State, sOutputAddress_ZIP, sOutputAddress_Country, sOutputAddress_CountryCode, sOutputAddress_Code, -1, WCXF_Utility.getSystemLanguage(), true);
							if(addr!=null && addr.length() > 0)
								sNoteResult += "Address (Home) : " + addr + "\n";
						}
						nCounterAddressHome++;
						break;
					case 303: // other
						if(nCounterAddressOther==0)
						{
							sOutputAddress_OTHER_Street = sOutputAddress_Street;
							sOutputAddress_OTHER_City = sOutputAddress_City;
							sOutputAddress_OTHER_State = sOutputAddress_State;
							sOutputAddress_OTHER_ZIP = sOutputAddress_ZIP;
							sOutputAddress_OTHER_Country = sOutputAddress_Country;
						}
						else
						{
							int sOutputAddress_Code = -1;
							if(sOutputAddress_Code_String.length() > 0)
								sOutputAddress_Code = Integer.valueOf(sOutputAddress_Code_String).intValue();
							String addr = WCXF_Utility.getFullAddress(sOutputAddress_Street, sOutputAddress_City, sOutputAddress_State, sOutputAddress_ZIP, sOutputAddress_Country, sOutputAddress_CountryCode, sOutputAddress_Code, -1, WCXF_Utility.getSystemLanguage(), true);
							if(addr!=null && addr.length() > 0)
								sNoteResult += "Address (Other) : " + addr + "\n";
						}
						nCounterAddressOther++;
						break;
				}
			}
		}
		// WORK Address OUTPUT
		sTemp = sOutputAddress_WORK_Street;
		// Five cells per kind, in Work, Home, Other order, under the fifteen address titles; a
		// kind with no address writes five blank cells.
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_WORK_City;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_WORK_State;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_WORK_ZIP;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_WORK_Country;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		// HOME Address Output
		sTemp = sOutputAddress_HOME_Street;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_HOME_City;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_HOME_State;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_HOME_ZIP;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_HOME_Country;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);

		// OTHER Address Output
		sTemp = sOutputAddress_OTHER_Street;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_OTHER_City;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_OTHER_State;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_OTHER_ZIP;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);
		sTemp = sOutputAddress_OTHER_Country;
		appendValueByLocal(bufworker, TYPE.STRING,sTemp);


		// Phone Number
		String sPhoneNumberWorkFax = "";
		String sPhoneNumberHomeFax = "";
		String sPhoneNumberWork   = ""; // 接第一次
		String sPhoneNumberWork2  = ""; // 接第二次
		String sPhoneNumberHome   = "";
		String sPhoneNumberHome2  = "";
		String sPhoneNumberMobile = "";
		String sPhoneNumberMain   = "";
		String sPhoneNumberPager  = "";
	    nCount = cm.mNormalizedFields.get(1).size();
		if(nCount > 0)
		{
			Iterator it = cm.mNormalizedFields.get(1).iterator(); // output first
			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				if(fm.mValue!=null && fm.mValue.length() > 0)
				{
					// Work and home numbers fill up to two columns each, and mobile, main, pager
					// and both faxes one; extra numbers of those kinds, and every iPhone, other
					// and Google Voice number, go to the note. Example: work numbers A, B, C give
					// Work A, Work2 B and the note line "Phone (Work) : C".
					switch(fm.mSubtype)
					{
						case 601: // work
						{
							if(sPhoneNumberWork.length() <= 0)
								sPhoneNumberWork = fm.mValue;
							else
							{
								if(sPhoneNumberWork2.length() <= 0)
									sPhoneNumberWork2 = fm.mValue;
								else
								{
									sNoteResult += "Phone (Work) : " + fm.mValue + "\n";
								}
							}
							break;
						}
						case 602: // home
						{
							if(sPhoneNumberHome.length() <= 0)
								sPhoneNumberHome = fm.mValue;
							else
							{
								if(sPhoneNumberHome2.length() <= 0)
									sPhoneNumberHome2 = fm.mValue;
								else
								{
									sNoteResult += "Phone (Home) : " + fm.mValue + "\n";
								}
							}
							break;
						}
						case 603: // mobile
						{
							if(sPhoneNumberMobile.length() <= 0)
								sPhoneNumberMobile = fm.mValue;
							else
							{
								sNoteResult += "Phone (Mobile) : " + fm.mValue + "\n";
							}
							break;
						}
						case 604: // main
						{
							if(sPhoneNumberMain.length() <= 0)
								sPhoneNumberMain = fm.mValue;
							else
							{
								sNoteResult += "Phone (Main) : " + fm.mValue + "\n";
							}
							break;
						}
						case 605: // iPhone
						{
							sNoteResult += "Phone (iPhone) : " + fm.mValue + "\n";
							break;
						}
						case 606: // pager
						{
							if(sPhoneNumberPager.length() <= 0)
								sPhoneNumberPager = fm.mValue;
							else
							{
								sNoteResult += "Phone (Pager) : " + fm.mValue + "\n";
							}
							break;
						}
						case 607: // work fax
						{
							if(sPhoneNumberWorkFax.length() <= 0)
								sPhoneNumberWorkFax = fm.mValue;
							else
							{
								sNoteResult += "Phone (Work Fax) : " + fm.mValue + "\n";
							}
							break;
						}
						case 608: // home fax
						{
							if(sPhoneNumberHomeFax.length() <= 0)
								sPhoneNumberHomeFax = fm.mValue;
							else
							{
								sNoteResult += "Phone (Home Fax) : " + fm.mValue + "\n";
							}
							break;
						}
						case 609: // other
						{
							sNoteResult += "Phone (Other) : " + fm.mValue + "\n";
							break;
						}
						case 611: // Google Voice
						{
							sNoteResult += "Phone (Google Voice) : " + fm.mValue + "\n";
							break;
						}
					}
				}
			}
		}
		// Written fax first within work and within home, then pager, main and mobile, which is the
		// header order rather than the order the values were read.
		sTemp = sPhoneNumberWorkFax;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sPhoneNumberWork;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sPhoneNumberWork2;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sPhoneNumberHomeFax;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sPhoneNumberHome;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sPhoneNumberHome2;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);

		sTemp = sPhoneNumberPager;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sPhoneNumberMain;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sPhoneNumberMobile;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);


		// Email
		String sEmailAddress = "";
		String sEmailAddress2 = "";
		String sEmailAddress3 = "";

		nCount  = cm.mNormalizedFields.get(2).size();
		if(nCount > 0)
		{
			Iterator it = cm.mNormalizedFields.get(2).iterator(); // output first
			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				// The three e-mail columns are shared by subtypes 701, 702 and 703 and filled in
				// the order entries appear, so a column title does not tell the kind. Example:
				// entries work, home, other, work put the first three in columns 1 to 3 and the
				// fourth in the note as "Email (Work) : ".
				switch(fm.mSubtype)
				{
					case 701: // work
							if(fm.mValue!=null && fm.mValue.length() > 0)
							{
								if(sEmailAddress.length() <= 0)
									sEmailAddress = fm.mValue;
								else if(sEmailAddress2.length() <= 0)
									sEmailAddress2 = fm.mValue;
								else if(sEmailAddress3.length() <= 0)
									sEmailAddress3 = fm.mValue;
								else
									sNoteResult += "Email (Work) : " + fm.mValue + "\n";
							}
							break;
					case 702: // home
							if(fm.mValue!=null && fm.mValue.length() > 0)
							{
								if(sEmailAddress.length() <= 0)
									sEmailAddress = fm.mValue;
								else if(sEmailAddress2.length() <= 0)
									sEmailAddress2 = fm.mValue;
								else if(sEmailAddress3.length() <= 0)
									sEmailAddress3 = fm.mValue;
								else
									sNoteResult += "Email (Home) : " + fm.mValue + "\n";
							}
							break;
					case 703: // other
							if(fm.mValue!=null && fm.mValue.length() > 0)
							{
								if(sEmailAddress.length() <= 0)
									sEmailAddress = fm.mValue;
								else if(sEmailAddress2.length() <= 0)
									sEmailAddress2 = fm.mValue;
								else if(sEmailAddress3.length() <= 0)
									sEmailAddress3 = fm.mValue;
								else
									sNoteResult += "Email (Other) : " + fm.mValue + "\n";
							}
							break;
				}
			}
		}

		sTemp = sEmailAddress;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sEmailAddress2;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);
		sTemp = sEmailAddress3;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);

		// URL, only the first homepage gets its own column
		String sWebPage = "";
	    nCount = cm.mNormalizedFields.get(5).size();
		if(nCount > 0) // URI
		{
			Iterator it = cm.mNormalizedFields.get(5).iterator(); // output first
			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				if(fm.mValue!=null && fm.mValue.length() > 0)
				{
					// Blog, profile, work, home and other URLs always become note lines, as do
					// homepages after the first; codes not in the switch, and empty values, are
					// dropped.
					switch(fm.mSubtype)
					{
						case 809: // blog
								sNoteResult += "URL (Blog) : " + fm.mValue + "\n";
								break;
						case 810: // profile
							 	sNoteResult += "URL (Profile) : " + fm.mValue + "\n";
							 	break;
						 case 801: // homepage
								if(sWebPage.length() <= 0)
									sWebPage = fm.mValue;
								else
									sNoteResult += "URL (Homepage) : " + fm.mValue + "\n";
							 	break;
						 case 802: // work
								sNoteResult += "URL (Work) : " + fm.mValue + "\n";
							 	break;
						 case 803: // home
								sNoteResult += "URL (Home) : " + fm.mValue + "\n";
							 	break;
						 case 804: // other
								sNoteResult += "URL (Other) : " + fm.mValue + "\n";
							 	break;
					}
				}
			}
		}
		sTemp = sWebPage;
		appendValueByLocal(bufworker, TYPE.STRING, sTemp);

		// Birthday, the last non-empty value is used
		String sDateBirthDay 	 	   = "";
		nCount = cm.mNormalizedFields.get(7).size();
		if(nCount > 0)
		{
			Iterator it = cm.mNormalizedFields.get(7).iterator();
			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				if(fm.mValue != null && fm.mValue.length() > 0)
				{
					// Keeps the text before the first space, so a time after a space is dropped
					// while a 'T'-joined timestamp stays whole, the form appendValueByLocal
					// parses. A value of spaces only splits into an empty array, and then the raw
					// value is kept.
					String[] id = fm.mValue.split(" ");
					if(id!=null && id.length > 0)
						sDateBirthDay = id[0].trim();
					else
						sDateBirthDay = fm.mValue;
				}
			}
		}

		// Anniversary and other dates
		String sDateAnniversary 	   = "";
		nCount = cm.mNormalizedFields.get(8).size();
		if(nCount > 0)
		{
			Iterator it = cm.mNormalizedFields.get(8).iterator();
			while(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				if(fm.mValue != null && fm.mValue.length() > 0)
				{
					sTemp = fm.mValue;
					String[] id = fm.mValue.split(" ");
					if(id!=null && id.length > 0)
						sTemp = id[0].trim();
				}
				else
					sTemp = "";

				// The column gets the first anniversary's trimmed token. Later anniversaries and
				// all 1003 dates go to the note with the full stored value, not the trimmed token.
				switch(fm.mSubtype)
				{
					case 1002: // anniversary
						if(sTemp!=null && sTemp.length() > 0)
						{
							if(sDateAnniversary.length() <= 0)
								sDateAnniversary = sTemp;
							else
								sNoteResult += "Date (Anniversary) : " + fm.mValue + "\n";
						}
						break;
					case 1003: // other
						if(sTemp!=null && sTemp.length() > 0)
							sNoteResult += "Date (Other) : " + fm.mValue + "\n";
						break;
				}
			}
		}
		// On a ParseException, or when DateTimeUtil returns nothing, appendValueByLocal writes the
		// value unquoted as given instead of the MM/dd/yyyy form.
		sTemp = sDateBirthDay;
		appendValueByLocal(bufworker,TYPE.DATE,sTemp);
		sTemp = sDateAnniversary;
		appendValueByLocal(bufworker,TYPE.DATE,sTemp);

		// nickname
		nCount = cm.mNormalizedFields.get(9).size();
		if(nCount > 0) // nickname
		{
			Iterator it = cm.mNormalizedFields.get(9).iterator(); // output first
			if(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				// Outlook has no nickname column, so only the first nickname reaches the row, as a
				// note line.
				sNoteResult += "Nickname : " + fm.mValue + "\n";
			}
		}

		// categories, the built-in groups are skipped
		String sCategories = "";
		if(cm.mGroups.size() > 0)
		{
			Iterator<GroupModel> it = cm.mGroups.iterator();
			while(it.hasNext())
			{
				GroupModel gm = it.next();
				// Groups with mID 1, 100, 2 or 3 are left out; the others add mNameExt, joined
				// with ";". Example: two remaining groups named A and B give "A;B".
				if(gm.mID != 1 && gm.mID != 100 && gm.mID != 2 && gm.mID != 3)
				{
					if(sCategories.length() > 0)
						sCategories += ";";
					sCategories += gm.mNameExt;
				}
			}
		}
		sTemp = sCategories;
		appendValueByLocal(bufworker,TYPE.STRING,sTemp);

		nCount = cm.mNormalizedFields.get(11).size();
		if(nCount > 0) // Notes
		{
			Iterator it = cm.mNormalizedFields.get(11).iterator();
			if(it.hasNext())
			{
				CardFieldModel fm = (CardFieldModel) it.next();
				// The collected lines come first and the card's first note entry is appended
				// straight after the last line's newline; a card with no note entry writes only
				// the collected lines.
				sNoteResult = sNoteResult + fm.mValue;
			}
		}
		sTemp = sNoteResult;
		// Last column, so bLast true stops the comma; the row is then closed with "\r\n", the same
		// line end as the header.
		appendValueByLocal(bufworker,TYPE.STRING,sTemp,true);

		appendValueBySeparator(bufworker, "\r\n");
		return true;
	}



	/**
	 * 匯出iWorks偏Excel的CSV格式 <br>
	 */
	private static boolean exportCSVForIWorks(Context context, Writer bufworker, CardModel cm, int count)
	{
		// Writes one card as an iWorks-style row and returns true, or prints an IOException from
		// the Writer and returns false. Each column holds one value; extra values of a kind become
		// labelled lines in sNoteResult, which fills the Note column ahead of the card's own note.
		// Name and organization take only their first entry, and later entries are neither written
		// nor noted.
		try
		{
			String sTemp = "";

			if(count == 1)
			{
				// 65 quoted header names in the order the appends below follow; the two numbered
				// Home and Work phone titles receive the first and second number of each kind.
				sTemp = "\"Group\",\"First\",\"Last\",\"First Phonetic\",\"Last Phonetic\",\"Middle\",\"Prefix\",\"Suffix\",\"Company\",\"Company Phonetic\",\"Job Title\",\"Department\",\"Phone (Mobile)\",\"Phone (iPhone)\",\"Phone (Home) 0\",\"Phone (Home) 1\",\"Phone (Work) 0\",\"Phone (Work) 1\",\"Phone (Main)\",\"Phone (Home Fax)\",\"Phone (Work Fax)\",\"Phone (Pager)\",\"Phone (Other)\",\"Phone (Google Voice)\",\"Email (Home)\",\"Email (Work)\",\"Email (Other)\",\"URL (Homepage)\",\"URL (Home)\",\"URL (Work)\",\"URL (Other)\",\"URL (Blog)\",\"URL (Profile)\",\"InstantMessage (MSN)\",\"InstantMessage (Skype)\",\"InstantMessage (QQ)\",\"InstantMessage (Yahoo)\",\"InstantMessage (ICQ)\",\"InstantMessage (Google Talk)\",\"InstantMessage (Jabber)\",\"InstantMessage (AIM)\",\"Date (Anniversary)\",\"Date (Birthday)\",\"Date (Other)\",\"Address (Home)\",\"Address - Street (Home)\",\"Address - City (Home)\",\"Address - State (Home)\",\"Address - ZIP (Home)\",\"Address - Country (Home)\",\"Address (Work)\",\"Address - Street (Work)\",\"Address - City (Work)\",\"Address - State (Work)\",\"Address - ZIP (Work)\",\"Address - Country (Work)\",\"Address (Other)\",\"Address - Street (Other)\",\"Address - City (Other)\",\"Address - State (Other)\",\"Address - ZIP (Other)\",\"Address - Country (Other)\",\"UnifiedBusinessNo\",\"NickName\",\"Note\"";

				bufworker.append(sTemp);

				sTemp = "\n";
				bufworker.append(sTemp);
			}

			String sGroup = "";
			// Every group with a non-empty mName is included, with no ID filter as in the Outlook
			// categories. The names are joined with "," and appendValue quotes the result, so the
			// commas stay inside one cell: groups A and B give "A,B".
			Iterator<GroupModel> itGroup = cm.mGroups.iterator();
			while(itGroup.hasNext())
			{
				GroupModel gm = itGroup.next();
				if(gm.mName!=null && gm.mName.length() > 0)
				{
					if(sGroup.length() > 0)
					{
						sGroup += ",";
					}
					sGroup += gm.mName;
				}
			}
			sTemp = sGroup;
			appendValue(bufworker, TYPE.STRING, sTemp);

			String sLName        = "";
			String sFName        = "";
			String sLNamePhonic  = "";
			String sFNamePhonic  = "";
			String sMName        = "";
			String sPrefix       = "";
			String sSuffix       = "";

			// values without an own column are collected into the note
			String sNoteResult = "";

			int nCount = cm.mNormalizedFields.get(0).size();
			if(nCount > 0) // name
			{
				int nOuput = 1;
				Iterator it = cm.mNormalizedFields.get(0).iterator(); // output first
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// mData 1 and 5 are the given name and its phonetic, 3 and 7 the family name
					// and its phonetic, 2 middle, 0 prefix and 4 suffix, written below in the
					// header's order.
					if(nOuput==1)
					{
						sFName = fm.mData[1];
						sFNamePhonic = fm.mData[5];

						sLName = fm.mData[3];
						sLNamePhonic = fm.mData[7];

						sMName = fm.mData[2];
						sPrefix = fm.mData[0];
						sSuffix = fm.mData[4];
						nOuput = 0;
					}
				} // end while
			} // end name

			sTemp = sFName;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sLName;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sFNamePhonic;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sLNamePhonic;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sMName;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sPrefix;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sSuffix;
			appendValue(bufworker, TYPE.STRING,sTemp);

			// company
			nCount = cm.mNormalizedFields.get(3).size();

			String sOrgCompany  	   = "";
			String sOrgCompany2        = "";
			String sOrgDepartment      = "";
			String sOrgJobTitle        = "";

			if(nCount > 0) // Organziation
			{
				int nOuput = 1;
				Iterator it = cm.mNormalizedFields.get(3).iterator(); // output first
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(nOuput==1)
					{
						sOrgCompany  	   = fm.mData[1];
						sOrgCompany2       = fm.mData[2];
						sOrgDepartment     = fm.mData[4];
						sOrgJobTitle       = fm.mData[6];
						nOuput = 0;
					}
				}
			}
			// Order follows the header: Company, Company Phonetic, Job Title, Department, which is
			// not the order they were read.
			sTemp = sOrgCompany;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sOrgCompany2;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sOrgJobTitle;
			appendValue(bufworker, TYPE.STRING,sTemp);
			sTemp = sOrgDepartment;
			appendValue(bufworker, TYPE.STRING,sTemp);

			// Phone Number
			String sPhoneNumberWorkFax = "";
			String sPhoneNumberHomeFax = "";
			String sPhoneNumberWork   = ""; // 接第一次
			String sPhoneNumberWork2  = ""; // 接第二次
			String sPhoneNumberHome   = "";
			String sPhoneNumberHome2  = "";
			String sPhoneNumberMobile = "";
			String sPhoneNumberMain   = "";
			String sPhoneNumberIPhone = "";
			String sPhoneNumberPager  = "";
			String sPhoneNumberOther  = "";
			String sPhoneNumberGoogle = "";

		    nCount = cm.mNormalizedFields.get(1).size();
			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(1).iterator(); // output first
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						// Work and home numbers fill two columns each and every other listed kind
						// one; a further number of a kind becomes a note line such as "Phone(Work)
						// : " plus the number. Codes missing from the switch, and empty values,
						// are dropped.
						switch(fm.mSubtype)
						{
							case 601: // work
							{
								if(sPhoneNumberWork.length() <= 0)
								{
									sPhoneNumberWork = fm.mValue;
								}
								else
								{
									if(sPhoneNumberWork2.length() <= 0)
									{
										sPhoneNumberWork2 = fm.mValue;
									}
									else
									{
										sNoteResult += "Phone(Work) : " + fm.mValue + "\n";
									}
								}
								break;
							}
							case 602: // home
							{
								if(sPhoneNumberHome.length() <= 0)
								{
									sPhoneNumberHome = fm.mValue;
								}
								else
								{
									if(sPhoneNumberHome2.length() <= 0)
									{
										sPhoneNumberHome2 = fm.mValue;
									}
									else
									{
										sNoteResult += "Phone(Home) : " + fm.mValue + "\n";
									}
								}
								break;
							}
							case 603: // mobile
							{
								if(sPhoneNumberMobile.length() <= 0)
								{
									sPhoneNumberMobile = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(Mobile) : " + fm.mValue + "\n";
								}
								break;
							}
							case 604: // main
							{
								if(sPhoneNumberMain.length() <= 0)
								{
									sPhoneNumberMain = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(Main) : " + fm.mValue + "\n";
								}
								break;
							}
							case 605: // iPhone
							{
								if(sPhoneNumberIPhone.length() <= 0)
								{
									sPhoneNumberIPhone = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(iPhone) : " + fm.mValue + "\n";
								}
								break;
							}
							case 606: // pager
							{
								if(sPhoneNumberPager.length() <= 0)
								{
									sPhoneNumberPager = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(Pager) : " + fm.mValue + "\n";
								}
								break;
							}
							case 607: // work fax
							{
								if(sPhoneNumberWorkFax.length() <= 0)
								{
									sPhoneNumberWorkFax = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(WorkFax) : " + fm.mValue + "\n";
								}
								break;
							}
							case 608: // home fax
							{
								if(sPhoneNumberHomeFax.length() <= 0)
								{
									sPhoneNumberHomeFax = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(HomeFax) : " + fm.mValue + "\n";
								}
								break;
							}
							case 609: // other
							{
								if(sPhoneNumberOther.length() <= 0)
								{
									sPhoneNumberOther = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(Other) : " + fm.mValue + "\n";
								}
								break;
							}
							case 611: // Google Voice
							{
								if(sPhoneNumberGoogle.length() <= 0)
								{
									sPhoneNumberGoogle = fm.mValue;
								}
								else
								{
									sNoteResult += "Phone(Google Voice) : " + fm.mValue + "\n";
								}
								break;
							}
						} // end switch case
					}
				} //while
			}
			// Output order is mobile, iPhone, home first and second, work first and second, main,
			// home fax, work fax, pager, other and Google Voice, matching the twelve phone titles.
			sTemp = sPhoneNumberMobile;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberIPhone;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberHome;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberHome2;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberWork;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberWork2;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberMain;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberHomeFax;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberWorkFax;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberPager;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberOther;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sPhoneNumberGoogle;  // Google Voice
			appendValue(bufworker, TYPE.STRING, sTemp);


			// Email
			String sEmailWork 		 = "";
			String sEmailHome 		 = "";
			String sEmailOther1 	 = "";

		    nCount  = cm.mNormalizedFields.get(2).size();
			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(2).iterator(); // output first
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						// Each e-mail kind has one column; the first value of a kind wins and
						// later ones become note lines. They are written below in Home, Work,
						// Other order.
						switch(fm.mSubtype)
						{
							case 701: // work
									if(sEmailWork.length() <= 0)
										sEmailWork = fm.mValue;
									else
										sNoteResult += "Email(Work) : " + fm.mValue + "\n";
									break;
							case 702: // home
									if(sEmailHome.length() <= 0)
										sEmailHome = fm.mValue;
									else
										sNoteResult += "Email(Home) : " + fm.mValue + "\n";
									break;
							case 703: // other
									if(sEmailOther1.length() <= 0)
										sEmailOther1 = fm.mValue;
									else
										sNoteResult += "Email(Other) : " + fm.mValue + "\n";
									break;
						}
					}
				}
			}
			sTemp = sEmailHome;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sEmailWork;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sEmailOther1;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// URL
			String sUrlWork           = "";
			String sUrlHome           = "";
			String sUrlHomePage       = "";
			String sUrlBlog           = "";
			String sUrlProfile        = "";
			String sUrlOther     = "";

		    nCount = cm.mNormalizedFields.get(5).size();
			if(nCount > 0) // URI
			{
				Iterator it = cm.mNormalizedFields.get(5).iterator(); // output first
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						// Six kinds get a column, the first value winning; subtypes 805 to 808
						// have no column and always become note lines. Because each column starts
						// empty, += on its first value works as an assignment.
						switch(fm.mSubtype)
						{
							case 801: // homepage
									if(sUrlHomePage.length() <= 0)
										sUrlHomePage += fm.mValue;
									else
										sNoteResult += "URL(Homepage) : " + fm.mValue + "\n";
									break;
							case 802: // work
								 	if(sUrlWork.length() <= 0)
										sUrlWork += fm.mValue;
									else
										sNoteResult += "URL(Work) : " + fm.mValue + "\n";
								 	break;
							 case 803: // home
									if(sUrlHome.length() <= 0)
										sUrlHome += fm.mValue;
									else
										sNoteResult += "URL(Home) : " + fm.mValue + "\n";
								 	break;
							 case 804: // other
									if(sUrlOther.length() <= 0)
										sUrlOther += fm.mValue;
									else
										sNoteResult += "URL(Other) : " + fm.mValue + "\n";
								 	break;
							case 805:
								sNoteResult += "URL(Facebook) : " + fm.mValue + "\n";
								break;
							case 806:
								sNoteResult += "URL(Twitter) : " + fm.mValue + "\n";
								break;
							case 807:
								sNoteResult += "URL(Plurk) : " + fm.mValue + "\n";
								break;
							case 808:
								sNoteResult += "URL(Linkedin) : " + fm.mValue + "\n";
								break;
							case 809: // blog
								if(sUrlBlog.length() <= 0)
									sUrlBlog += fm.mValue;
								else
									sNoteResult += "URL(Blog) : " + fm.mValue + "\n";
								break;
							case 810: // profile
								if(sUrlProfile.length() <= 0)
									sUrlProfile += fm.mValue;
								else
									sNoteResult += "URL(Profile) : " + fm.mValue + "\n";
								break;
						}
					} // end if
				} // end while
			}
			sTemp = sUrlHomePage;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlHome;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlWork;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlOther;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlBlog;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sUrlProfile;
			appendValue(bufworker, TYPE.STRING, sTemp);


			String sImSkype 	= "";
			String sImMSN 		= "";
			String sImQQ 		= "";
			String sImYahoo 	= "";
			String sImICQ 		= "";
			String sImGoogle 	= "";
			String sImJabber 	= "";
			String sImAIM 		= "";

			nCount = cm.mNormalizedFields.get(6).size();
			if(nCount > 0) // IM
			{
				Iterator it = cm.mNormalizedFields.get(6).iterator(); // output first
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(fm.mValue!=null && fm.mValue.length() > 0)
					{
						// Each service code has one column, the first value winning and later ones
						// noted; the columns are written in the header's MSN, Skype, QQ, Yahoo,
						// ICQ, Google Talk, Jabber, AIM order, not in code order.
						switch(fm.mSubtype)
						{
							case 902: // MSN
									if(sImMSN.length() <= 0)
										sImMSN += fm.mValue;
									else
										sNoteResult += "InstantMessage(MSN) : " + fm.mValue + "\n";
									break;
							case 901: // Skype
									if(sImSkype.length() <= 0)
										sImSkype += fm.mValue;
									else
										sNoteResult += "InstantMessage(Skype) : " + fm.mValue + "\n";
									break;
							case 905: // QQ
									if(sImQQ.length() <= 0)
										sImQQ += fm.mValue;
									else
										sNoteResult += "InstantMessage(QQ) : " + fm.mValue + "\n";
									break;
							case 903: // Yahoo
									if(sImYahoo.length() <= 0)
										sImYahoo += fm.mValue;
									else
										sNoteResult += "InstantMessage(Yahoo) : " + fm.mValue + "\n";
									break;
							case 904: // ICQ
									if(sImICQ.length() <= 0)
										sImICQ += fm.mValue;
									else
										sNoteResult += "InstantMessage(ICQ) : " + fm.mValue + "\n";
									break;
							case 907: // Google Talk
									if(sImGoogle.length() <= 0)
										sImGoogle += fm.mValue;
									else
										sNoteResult += "InstantMessage(Google Talk) : " + fm.mValue + "\n";
									break;
							case 906: // Jabber
									if(sImJabber.length() <= 0)
										sImJabber += fm.mValue;
									else
										sNoteResult += "InstantMessage(Jabber) : " + fm.mValue + "\n";
									break;
							case 908: // AIM
									if(sImAIM.length() <= 0)
										sImAIM += fm.mValue;
									else
										sNoteResult += "InstantMessage(Aim) : " + fm.mValue + "\n";
									break;
						}
					}
				}
			}
			sTemp = sImMSN;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImSkype;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImQQ;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImYahoo;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImICQ;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImGoogle;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImJabber;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sImAIM;
			appendValue(bufworker, TYPE.STRING, sTemp);

			// Birthday
			String sDateBirthDay     = "";

			nCount = cm.mNormalizedFields.get(7).size();
			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(7).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(fm.mValue != null && fm.mValue.length() > 0)
					{
						sTemp = fm.mValue;
						String[] id = fm.mValue.split(" ");
						if(id!=null && id.length > 0)
							sTemp = id[0].trim();

						// Unlike the Gmail and Outlook rows, here the first birthday fills the
						// column and each later one becomes a note line with its trimmed token.
						if(sDateBirthDay.length() <= 0)
							sDateBirthDay = sTemp;
						else
							sNoteResult += "Date(Birthday) : " + sTemp + "\n";
					}
				}
			}

			// Anniversary and other dates
			String sDateAnniversary  = "";
			String sDateOther        = "";

			nCount = cm.mNormalizedFields.get(8).size();
			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(8).iterator();
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					if(fm.mValue != null && fm.mValue.length() > 0)
					{
						sTemp = fm.mValue;
						String[] id = fm.mValue.split(" ");
						if(id!=null && id.length > 0)
							sTemp = id[0].trim();
					}
					else
						sTemp = "";

					// Dates in both the columns and the note lines use the trimmed token, not the
					// stored value; subtypes other than 1002 and 1003 are dropped.
					switch(fm.mSubtype)
					{
						case 1002: // anniversary
							if(sTemp!=null && sTemp.length() > 0)
							{
								if(sDateAnniversary.length() <= 0)
									sDateAnniversary = sTemp;
								else
									sNoteResult += "Date(Anniversary) : " + sTemp + "\n";
							}
							break;
						case 1003: // other
							if(sTemp!=null && sTemp.length() > 0)
							{
								if(sDateOther.length() <= 0)
									sDateOther = sTemp;
								else
									sNoteResult += "Date(Other) : " + sTemp + "\n";
							}
							break;
					}
				}
			}
			// Written as Anniversary, Birthday, Other to match the three date titles, which
			// differs from the order they were gathered.
			sTemp = sDateAnniversary;
			appendValue(bufworker, TYPE.DATE,sTemp);
			sTemp = sDateBirthDay;
			appendValue(bufworker, TYPE.DATE,sTemp);
			sTemp = sDateOther;
			appendValue(bufworker, TYPE.DATE,sTemp);



			// Address
			// Home Address
			String sHomeAddress = "";
			String sHomeAddressStreet = "";
			String sHomeAddressCity = "";
			String sHomeAddressCountry = "";
			String sHomeAddressStateCounty = "";
			String sHomeAddressZIP = "";

			// Work Address
			String sWorkAddress = "";
			String sWorkAddressStreet = "";
			String sWorkAddressCity = "";
			String sWorkAddressCountry = "" ;
			String sWorkAddressStateCounty="";
			String sWorkAddressZIP =  "";


			String sOtherAddress = "";
			String sOtherAddressStreet = "";
			String sOtherAddressCity = "";
			String sOtherAddressCountry = "";
			String sOtherAddressStateCounty = "";
			String sOtherAddressZIP = "";

			nCount = cm.mNormalizedFields.get(4).size();
			if(nCount > 0)
			{
				Iterator it = cm.mNormalizedFields.get(4).iterator(); // output first
				while(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					String sStreet = fm.mData[0];
					String sCity = fm.mData[1];
					String sRegion = fm.mData[2];
					String sZIP = fm.mData[3];
					String sCountry = fm.mData[4];
					String sCountryCode = fm.mData[5];
					String codeStr = fm.mData[7];
					int sCode = -1;
					// mData[7] is parsed for every address here, so a non-empty value that is not
					// an integer throws NumberFormatException past this method's IOException
					// handler and out of exportCSV.
					if(codeStr.length() > 0)
						sCode = Integer.valueOf(codeStr).intValue();

					// The one-line text from WCXF_Utility fills the combined Address column, and
					// the separate parts fill the five columns after it, for the first address of
					// each kind.
					String addr = WCXF_Utility.getFullAddress(sStreet, sCity, sRegion, sZIP, sCountry, sCountryCode, sCode, -1, WCXF_Utility.getSystemLanguage(), true);
					// An address whose formatted text is empty fills neither the columns nor the
					// note. So a street or city alone can be dropped when WCXF_Utility returns
					// nothing for it.
					if(addr!=null && addr.length() > 0)
					{
						// Subtypes other than 301, 302 and 303 are dropped even when their
						// formatted text is non-empty.
						switch(fm.mSubtype)
						{
							case 301: // work
								if(sWorkAddress.length() <= 0)
								{
									sWorkAddress = addr;
									sWorkAddressStreet = sStreet;
									sWorkAddressCity = sCity;
									sWorkAddressStateCounty = sRegion;
									sWorkAddressZIP = sZIP;
									sWorkAddressCountry = sCountry;
								}
								else
									sNoteResult += "Address(Work) : " + addr + "\n";
								break;
							case 302: // home
								if(sHomeAddress.length() <= 0)
								{
									sHomeAddress = addr;
									sHomeAddressStreet = sStreet;
									sHomeAddressCity = sCity;
									sHomeAddressStateCounty = sRegion;
									sHomeAddressZIP = sZIP;
									sHomeAddressCountry = sCountry;
								}
								else
									sNoteResult += "Address(Home) : " + addr + "\n";
								break;
							case 303: // other
								if(sOtherAddress.length() <= 0)
								{
									sOtherAddress = addr;
									sOtherAddressStreet = sStreet;
									sOtherAddressCity = sCity;
									sOtherAddressStateCounty = sRegion;
									sOtherAddressZIP = sZIP;
									sOtherAddressCountry = sCountry;
								}
								else
									sNoteResult += "Address(Other) : " + addr + "\n";
								break;
						}
					}
				}
			}

			// Blocks go Home, Work, Other, each as full address, street, city, state, ZIP and
			// country, matching the header's eighteen address titles.
			sTemp = sHomeAddress;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sHomeAddressStreet;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sHomeAddressCity;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sHomeAddressStateCounty;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sHomeAddressZIP;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sHomeAddressCountry;
			appendValue(bufworker, TYPE.STRING, sTemp);

			sTemp = sWorkAddress;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sWorkAddressStreet;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sWorkAddressCity;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sWorkAddressStateCounty;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sWorkAddressZIP;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sWorkAddressCountry;
			appendValue(bufworker, TYPE.STRING, sTemp);

			sTemp = sOtherAddress;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOtherAddressStreet;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOtherAddressCity;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOtherAddressStateCounty;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOtherAddressZIP;
			appendValue(bufworker, TYPE.STRING, sTemp);
			sTemp = sOtherAddressCountry;
			appendValue(bufworker, TYPE.STRING, sTemp);


			// unified business no
			sTemp = "";
			// Always a blank cell; it keeps the UnifiedBusinessNo column in place so that NickName
			// and Note line up.
			appendValue(bufworker, TYPE.STRING, sTemp);

			// nickname
			String sNickName = "";
			nCount = cm.mNormalizedFields.get(9).size();
			if(nCount > 0) // nickname
			{
				Iterator it = cm.mNormalizedFields.get(9).iterator(); // output first
				if(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					sNickName = fm.mValue;
				}
			}
			sTemp = sNickName;
			appendValue(bufworker,TYPE.STRING,sTemp);

			nCount = cm.mNormalizedFields.get(11).size();
			if(nCount > 0) // Notes
			{
				Iterator it = cm.mNormalizedFields.get(11).iterator();
				if(it.hasNext())
				{
					CardFieldModel fm = (CardFieldModel) it.next();
					// Collected note lines come first and the card's first note entry follows
					// directly after them.
					sNoteResult = sNoteResult + fm.mValue;
				}
			}
			sTemp = sNoteResult; // output notes
			// Note is the last of the 65 columns, so no comma follows; the row is then closed with
			// a line feed.
			appendValue(bufworker, TYPE.STRING,sTemp,true);

			bufworker.append("\n");
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes one card in the iWorks layout with count fixed at 1, so every call writes the header
	 * before the row.
	 */
	private static boolean exportCSVForExcel(Context context, Writer bufworker, CardModel cm)
	{
		return exportCSVForIWorks(context, bufworker, cm, 1);
	}





	/**
	 * Writes a cell that is not the last in its row, so a comma always follows it.
	 */
	private static String appendValue(Writer bufworker, int nType, String sOutput)
	{
		return appendValue(bufworker, nType, sOutput, false);
	}

	/**
	 * Writes one cell, then a comma unless bLast is set, and returns the escaped value without its
	 * outer quotes, or the input as given when it is empty, null or a date. An empty cell writes
	 * only the comma, so a blank column still keeps its place.
	 */
	private static String appendValue(Writer bufworker, int nType, String sOutput, boolean bLast)
	{
		String sTemp = sOutput;
		String sRet   = sTemp;

		if(nType==TYPE.STRING)
		{
			if(sOutput!=null && sOutput.length() > 0)
			{
				// CSV escaping doubles every inner quote and wraps the value in quotes. Example:
				// She said "hi" becomes "She said ""hi""".
				sTemp = sTemp.replace("\"", "\"\"");
				sRet = sTemp;
				sTemp = "\"" + sTemp + "\"";
			}
			else
			{
				sTemp = "";
			}

			// values containing a comma must be quoted, and are not quoted a second time
			if(sTemp.contains(",") && !sTemp.startsWith("\""))
			{
				sTemp = "\"" + sTemp+ "\"";
			}
		}
		else if(nType==TYPE.DATE)
		{
			// 2012-01-09T00:00:00Z -> "2012-01-09"
			try
			{
				// When StringUtil.isValid is false, sTemp keeps the input. When the conversion
				// returns nothing the input is written unquoted, and a ParseException is printed
				// and also leaves the input unquoted.
				if(StringUtil.isValid(sOutput)==true)
				{
					sTemp = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.convertStringToUnixTime(sOutput, "yyyy-MM-dd'T'HH:mm:ss'Z'"), "'yyyy'-'MM'-'dd'", TimeZone.getTimeZone("UTC"));
					if(sTemp!=null && sTemp.length() > 0)
					{
						sTemp = "\"" + sTemp+ "\"";
					}
					else
						sTemp = sOutput;
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		try
		{
		   if(sTemp.length()>0)
			 bufworker.append(sTemp);

			if(bLast==false)
				bufworker.append(",");
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return sRet;
	}

	/**
	 * Writes a separator such as "," or "\r\n" as given, without quoting; an empty string writes
	 * nothing, and so does a separator for which UTF8ToASCIIString returns null.
	 */
	private static void appendValueBySeparator(Writer bufworker, String sOutput)
	{
		try
		{
			if(sOutput.length() > 0)
			{
				if(UTF8ToASCIIString(sOutput)!=null)
					bufworker.append(sOutput);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one quoted, escaped header title with no separator after it; callers add the comma or
	 * line end through appendValueBySeparator. Returns the escaped text without quotes, or the
	 * input when it is null or empty, in which case nothing is written.
	 */
	private static String appendValueByTitle(Writer bufworker, String sOutput)
	{
		String sRet = sOutput;
		String sTemp = sOutput;

		if(sOutput!=null && sOutput.length() > 0)
		{
			sTemp = sTemp.replace("\"", "\"\"");
			sRet = sTemp;
			sTemp = "\"" + sTemp + "\"";
		}
		else
		{
			sTemp = "";
		}
		try {
			if(sTemp.length() > 0)
			{
				// The title is written only when UTF8ToASCIIString returns non-null, that is when
				// the round trip through the locale charset threw no exception.
				if(UTF8ToASCIIString(sTemp)!=null)
					bufworker.append(sTemp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sRet;
	}

	/**
	 * Outlook form of appendValue for a cell that is not the last in its row.
	 */
	private static String appendValueByLocal(Writer bufworker, int nType, String value)
	{
		return appendValueByLocal(bufworker, nType, value, false);
	}

	/**
	 * Like appendValue, but dates come out as MM/dd/yyyy and a cell is written only when
	 * UTF8ToASCIIString returns non-null for it. The comma is written even when the cell itself is
	 * skipped, so the column count of the row stays the same.
	 */
	private static String appendValueByLocal(Writer bufworker, int nType, String value, boolean bLast)
	{
		String sOutput = value;
		String sRet    = value;

		if(nType==TYPE.STRING)
		{
			if(sOutput!=null && sOutput.length() > 0)
			{
				sOutput = sOutput.replace("\"", "\"\"");
				sRet = sOutput;
				sOutput = "\"" + sOutput + "\"";
			}
			else
			{
				sOutput = "";
			}
		}
		else if(nType==TYPE.DATE)
		{
			// 2012-01-09T00:00:00Z -> "01/09/2012"
			try
			{
				if(StringUtil.isValid(value)==true)
				{
					sOutput = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.convertStringToUnixTime(value, "yyyy-MM-dd'T'HH:mm:ss'Z'"), "'MM'/'dd'/'yyyy'", TimeZone.getTimeZone("UTC"));
					if(sOutput!=null && sOutput.length() > 0)
					{
						sOutput = "\"" + sOutput+ "\"";
					}
					else
						sOutput = value;
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		try
		{
		   if(sOutput.length() > 0)
		   {
		   		// A cell that fails this check is lost from the row while its comma remains,
		   		// leaving that column blank.
		   		if(UTF8ToASCIIString(sOutput)!=null)
		   			bufworker.append(sOutput);
		   }
			if(bLast==false)
				bufworker.append(",");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return sRet;
	}

	/**
	 * Picks a charset from the default locale's country (TW or HK: BIG5, CN: GBK, JP: SHIFT-JIS,
	 * KR: EUC-KR, otherwise US-ASCII), encodes the text in it and decodes it back. String.getBytes
	 * replaces characters the charset cannot hold instead of failing, so null is returned only
	 * when an exception is thrown. Callers here check only for null and then write their own text.
	 */
	private static String UTF8ToASCIIString(String sOutput)
	{
		String sRet = null;
		try
		{
			String sCharset = "US-ASCII";
			// The locale is read on every call, while the file charset is fixed once when
			// exportCSV opens the file through getCharSet.
			String sCountry = Locale.getDefault().getCountry();
			if(sCountry.compareToIgnoreCase("TW")==0 || sCountry.compareToIgnoreCase("HK")==0)
				sCharset = "BIG5";
			else if(sCountry.compareToIgnoreCase("CN")==0)
				sCharset = "GBK";
			else if(sCountry.compareToIgnoreCase("JP")==0)
				sCharset = "SHIFT-JIS";
			else if(sCountry.compareToIgnoreCase("KR")==0)
				sCharset = "EUC-KR";
			else
				sCharset = "US-ASCII";
			sRet = new String(sOutput.getBytes(sCharset), sCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return sRet;
	}

	/**
	 * Same country table as UTF8ToASCIIString and UTF8ToASCII; exportCSV uses it as the Outlook
	 * writer charset. Keeping the three tables equal keeps the cell checks in step with the file
	 * encoding.
	 */
	private static String getCharSet()
	{
		String sCharset  = "US-ASCII";
		String sCountry = Locale.getDefault().getCountry();
		if(sCountry.compareToIgnoreCase("TW")==0 || sCountry.compareToIgnoreCase("HK")==0)
			sCharset = "BIG5";
		else if(sCountry.compareToIgnoreCase("CN")==0)
			sCharset = "GBK";
		else if(sCountry.compareToIgnoreCase("JP")==0)
			sCharset = "SHIFT-JIS";
		else if(sCountry.compareToIgnoreCase("KR")==0)
			sCharset = "EUC-KR";
		else
			sCharset = "US-ASCII";

		return sCharset;
	}

	/**
	 * Returns the text encoded in the charset chosen by the same country table, or null when
	 * encoding throws.
	 */
	private static byte[] UTF8ToASCII(String sOutput)
	{
		byte[] bRet = null;
		try
		{
			String sCharset = "US-ASCII";
			String sCountry = Locale.getDefault().getCountry();
			if(sCountry.compareToIgnoreCase("TW")==0 || sCountry.compareToIgnoreCase("HK")==0)
				sCharset = "BIG5";
			else if(sCountry.compareToIgnoreCase("CN")==0)
				sCharset = "GBK";
			else if(sCountry.compareToIgnoreCase("JP")==0)
				sCharset = "SHIFT-JIS";
			else if(sCountry.compareToIgnoreCase("KR")==0)
				sCharset = "EUC-KR";
			else
				sCharset = "US-ASCII";

			bRet = sOutput.getBytes(sCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return bRet;
	}
}
