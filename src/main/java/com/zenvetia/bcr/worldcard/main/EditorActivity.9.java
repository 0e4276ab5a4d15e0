package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import java.util.ArrayList;
import java.util.LinkedList;

public class EditorActivity extends Activity {
	// Number of Fields
	// 每個區塊編號
	private int mNameNumber = 0;
	private int mPhoneNumber = 0;
	private int mEmailNumber = 0;
	private int mIMNumber = 0;
	private int mAddressNumber = 0;
	private int mWebNumber = 0;
	private int mOrganizationNumber = 0;
	private int mDateNumber = 0;
	private int mBirthdayNumber = 0;
	private int mNoteNumber = 0;
	private int mSexNumber = 0;
	private int mUnifiedBusinessNumber = 0;
	private boolean mIsChange = false;
	
	// 每個區塊
	private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();

	// Delete Fields that are associated with this view.
	// 刪除與此View相關的欄位資訊.
	private void deleteEntryForView(EditEntry aEditEntry, int aCardModelIndex)
	{
		// 刪除名片模型內的資料
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
		// Without a card model, the counters and sections below are still updated.
		if (ptrCardModel != null)
		{
			boolean isOrgnization = false;
			String getOrgnizationID = "";
			WCCardField ptrWCCardField = null;
			// Modify ptrCardModel Field
			int nFieldSize = ptrCardModel.mWCCardField.size();
			for (int i=0; i<nFieldSize; i++)
			{
				ptrWCCardField = ptrCardModel.mWCCardField.get(i);
				if (ptrWCCardField != null && ptrWCCardField.mFieldID == aEditEntry.mFieldID)
				{
					// Fields of types 2, 4 and 5 are removed in the second pass by their shared
					// mData11 value, which also removes the matched field itself.
					if (ptrWCCardField.mFieldType == 2 || ptrWCCardField.mFieldType == 4 || ptrWCCardField.mFieldType == 5)
					{
						isOrgnization = true;
						getOrgnizationID = ptrWCCardField.mData11;
					}
					else
					{
						// The loop stops right after this, so the shifted indices are never read.
						ptrCardModel.mWCCardField.remove(i);
					}
					break;
				}
			}
			
			// 若是刪除值為公司欄位的話, 則同一欄位标记编号的部門職稱也要一併刪除.
			if (isOrgnization)
			{
				// Matches are collected first and removed afterwards so removal does not shift
				// indices during the scan.
				LinkedList<WCCardField> getRemoveFields = new LinkedList<WCCardField>();
				// The list is unchanged in this branch, so the size read before the first pass is
				// still valid.
				for (int i=0; i<nFieldSize; i++)
				{
				  ptrWCCardField = ptrCardModel.mWCCardField.get(i);
				  if (ptrWCCardField.mData11 != null && ptrWCCardField.mData11.equals(getOrgnizationID))
				  {
				  getRemoveFields.add(ptrWCCardField);
				  }
				}	
				
				// 若有子欄位先刪除子欄位
				for (WCCardField ptrField : getRemoveFields)
				{
					ptrCardModel.mWCCardField.remove(ptrField);
				} 
			}	
		}
		
		// 每個區塊編號減一 
		if (aEditEntry.mFieldType == 1)
		{
			// Each counter is kept at zero or above, even if an entry is deleted more than once.
			mNameNumber--;
			if (mNameNumber < 0)
				mNameNumber = 0;
		}
		else if (aEditEntry.mFieldType == 3)
		{
			mAddressNumber--;
			if (mAddressNumber < 0)
				mAddressNumber = 0;
		}
		else if (aEditEntry.mFieldType == 2)
		{
			mOrganizationNumber--;
			if (mOrganizationNumber < 0)
				mOrganizationNumber = 0;
		}
		else if (aEditEntry.mFieldType == 10)
		{
			// Type 10 with subtype 1001 counts as a birthday; any other subtype counts as a date.
			if(aEditEntry.mFieldSubtype == 1001)
			{
				mBirthdayNumber--;
				if (mBirthdayNumber < 0){
					mBirthdayNumber = 0;
				}
			}
			else
			{
				mDateNumber--;
				if (mDateNumber < 0)
					mDateNumber = 0;
			}
		}
		else if (aEditEntry.mFieldType == 7)
		{
			mEmailNumber--;
			if (mEmailNumber < 0)
				mEmailNumber = 0;
		}
		else if (aEditEntry.mFieldType == 9)
		{
			mIMNumber--;
			if (mIMNumber < 0)
				mIMNumber = 0;
		}
		else if (aEditEntry.mFieldType == 11)
		{
			mNoteNumber--;
			if (mNoteNumber < 0)
				mNoteNumber = 0;
		}
		else if (aEditEntry.mFieldType == 6)
		{
			mPhoneNumber--;
			if (mPhoneNumber < 0)
				mPhoneNumber = 0;
		}
		else if (aEditEntry.mFieldType == 12)
		{
			mSexNumber--;
			if (mSexNumber < 0)
				mSexNumber = 0;
		}
		else if (aEditEntry.mFieldType == 8)
		{
			mWebNumber--;
			if (mWebNumber < 0)
				mWebNumber = 0;
		}
		else if (aEditEntry.mFieldType == 14)
		{
			mUnifiedBusinessNumber--;
			if (mUnifiedBusinessNumber < 0)
				mUnifiedBusinessNumber = 0;
		}

		mIsChange = true;
		EditEntry ptrEditEntry = null;
		for (ArrayList<EditEntry> ptrSectionEntry : mSections)
		{
			for (int x=0; x<ptrSectionEntry.size(); x++)
			{
				ptrEditEntry = ptrSectionEntry.get(x);
				if (ptrEditEntry != null && ptrEditEntry.mFieldID == aEditEntry.mFieldID)
				{
					// Only the first entry with this ID is removed from each section, but every
					// section is checked.
					ptrSectionEntry.remove(x);
					break;
				}
			}
		}
	}
	
	// Editor Adapter Function for get Entry
	private EditEntry findEntryForView(View aView){
		  EditEntry ptrEntry = null;
		// Walks up from the view to the first ancestor tagged with an EditEntry; returns null if
		// the root is reached without one.
		do{
		  Object aObj = aView.getTag();
		  
		  if (aObj != null && aObj instanceof EditEntry)
		  {
		    ptrEntry = (EditEntry) aObj;
		    break;
		  }
		  ViewParent ptrPrarent =aView.getParent();
		  if (ptrPrarent != null && ptrPrarent instanceof View){
		    aView = (View) ptrPrarent;
		  }else{
		    aView=null;
		  }
		} while(aView != null);
		
		return ptrEntry;
    }
}
