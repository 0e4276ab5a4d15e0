/*
 * Shows the user's business cards grouped into sets of duplicates and lets them check cards for
 * deletion or open one in ViewerActivity. onCreate starts FindDuplicateThread behind a progress
 * dialog; when it posts to mHandler, finishFindDuplicate turns each group into a list of string
 * maps, which CardInfoAdapter renders as one TableLayout per group. The checkbox state lives only
 * in those maps, so the row checkboxes, the select button, the count in the delete prompt and the
 * delete thread all read and write the same map entries. Deleting and searching both run on worker
 * threads and report back through mHandler, which finishes the activity when either path is done.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FindDuplicateActivity extends Activity 
{
	/**
	 * Keys of the per-card string map; the checkbox value is stored as the text "true" or "false",
	 * and every reader compares it case-insensitively.
	 */
	private static final String HASHKEY_CARDID = "card_cardid_key";
	private static final String HASHKEY_NAME = "card_name_key";
	private static final String HASHKEY_COMPANY = "card_company_key";
	private static final String HASHKEY_CHECKBOX = "card_checkbox_key";

	// dialog ids
	private static final int UDM_CARDHOLDER_DELETE_FLAG = 14;
	private static final int UDM_CARDHOLDER_DELETE_WAIT_FLAG = 109;
	private static final int UDM_FIND_DUPLICATE_FLAG = 115;

    /**
     * Application-wide state, cast from the application context in onCreate; this screen sets its
     * reload, duplicate-mode, card-list and current-index fields.
     */
    private static Global mGlobal = null;
	private boolean mIsDefault = true;  // the default status for select button 
	private ListView mCornerListView = null;
	/**
	 * One inner list per duplicate group, in the same order as mDuplicateCards; the adapter holds
	 * this same object, so finishFindDuplicate fills it in place and only has to notify.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> mHashMapTables = null;	
	private ArrayList<ArrayList<WCXF_CardModel>> mDuplicateCards = null;
	private CardInfoAdapter mCardInfoAdapter = new CardInfoAdapter();
	
	/**
	 * Pairs a card ID with its decoded image so the image can be recycled later by card group.
	 */
	public class CardBitmap
	{
		private String mCardID;
		private Bitmap mCardImage;
	}
	/**
	 * One entry per card group whose images getView has loaded, in load order; getView trims it
	 * past mMaxNumber and onDestroy recycles whatever remains.
	 */
	private ArrayList<ArrayList<CardBitmap>> mBitmapArrays = new ArrayList<ArrayList<CardBitmap>>();
	/**
	 * How many loaded groups to keep; the 10 is replaced in onCreate by how many card images fit
	 * in the screen height.
	 */
	private int mMaxNumber = 10;
	
	class CardInfoAdapter extends BaseAdapter 
	{
		private ArrayList<ArrayList<HashMap<String, String>>> mObjects = null;
		
		private void setAdapter(ArrayList<ArrayList<HashMap<String, String>>> aObjects)
		{
			mObjects = aObjects;
		}

		@Override
		public int getCount()
		{
			return (mObjects != null) ? mObjects.size() : 0;
		}

		@Override
		public Object getItem(int aPosition)
		{		
			return (mObjects != null) ? mObjects.get(aPosition) : null;
		}

		@Override
		public long getItemId(int aIndex)
		{			
			return aIndex;
		}

		/**
		 * Builds a table only when there is no recycled view or it was built for another position,
		 * and loads images only when no cached image matches a card in this group, so scrolling
		 * back reuses both the table and its bitmaps.
		 */
		@Override
		public View getView(int aPosition, View aView, ViewGroup aParent)
		{
			boolean isGetNewView = false;
			boolean isFoundBitmap = false;
			if (aView == null)
			{
				isGetNewView = true;
			}
			else
			{
				// A view built here carries itself as its tag and its position as its id, which is
				// how a recycled view is matched to a group.
				TableLayout getTable = (TableLayout)aView.getTag();
				if (getTable.getId() != aPosition)
				{
					isGetNewView = true;
				}
				
				// isFoundBitmap can only become true for a recycled view kept at the same
				// position; a fresh view always reloads its images.
				ArrayList<HashMap<String, String>> getHashMapTable = mObjects.get(aPosition);

				for (int j = (getHashMapTable.size() - 1); j >= 0; j--)
				{
					HashMap<String, String> getHashMap = getHashMapTable.get(j);
					String getCardID =  getHashMap.get(HASHKEY_CARDID);
					
					// check the bitmap if was exist before
					for (ArrayList<CardBitmap> ptrBitmapArray : mBitmapArrays)
					{
						Iterator<CardBitmap> ptrIterator = ptrBitmapArray.iterator();
						while (ptrIterator.hasNext())
						{
							CardBitmap ptrCardBitmap = ptrIterator.next();
							if (isGetNewView == false && ptrCardBitmap.mCardID.equals(getCardID))
							{
								isFoundBitmap = true;
							}
						}
					}
				}
			}
			
			if (isGetNewView == true)
			{
				TableLayout.LayoutParams getParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ArrayList<HashMap<String, String>> getHashMapTable = mObjects.get(aPosition);				
				// aParams is a TableLayout.LayoutParams, which getTable accepts because it extends
				// LinearLayout.LayoutParams.
				TableLayout getTable = getTable(getHashMapTable, getParams);
				aView = getTable;
				aView.setTag(getTable);				
				aView.setId(aPosition);
			}
			
			// use to fill the bitmap
			if (isFoundBitmap == false)
			{
				// Each card's image is decoded from storage and placed into row j; the whole group
				// is then cached as one entry.
				ArrayList<HashMap<String, String>> getHashMapTable = mObjects.get(aPosition);
				ArrayList<CardBitmap> getBitmapArray = new ArrayList<CardBitmap>();
				
				// fill image and name and company
				for (int j = 0; j < getHashMapTable.size(); j++)
				{
					HashMap<String, String> getHashMap = getHashMapTable.get(j);						
					String getCardID =  getHashMap.get(HASHKEY_CARDID);
					
					CardBitmap getObject = new CardBitmap();
					getObject.mCardID = getCardID;
					getObject.mCardImage = getCardBitmap(getCardID);
					getBitmapArray.add(getObject);
					
					TableLayout getTable = (TableLayout)aView.getTag();
					// Child j is the TableRow built by getTable, and TableRow extends
					// LinearLayout, so the cast holds and findViewById reaches the inflated image
					// view inside it.
					LinearLayout getTabRow = (LinearLayout)getTable.getChildAt(j);
					
					ImageView getImageView = (ImageView)getTabRow.findViewById(R.id.card_image_view);
					getImageView.setImageBitmap(getObject.mCardImage);
				}
				mBitmapArrays.add(getBitmapArray);  // add to global list
			}
			
			// check the bitmap size
			if (mBitmapArrays.size() > mMaxNumber)
			{
				// For example, with mMaxNumber 8 and 9 cached groups, nSize is 1, so entry 0 has
				// its bitmaps recycled and is dropped.
				int nSize = mBitmapArrays.size() - mMaxNumber;
				for (int j = 0; j < nSize; j++)
				{
					ArrayList<CardBitmap> getBitmapArray = mBitmapArrays.get(j);
					
					for (int k = 0; k < getBitmapArray.size(); k++)
					{
						CardBitmap ptrObject = getBitmapArray.get(k);
						if (ptrObject != null && ptrObject.mCardImage != null)
						{
							ptrObject.mCardImage.recycle();
							ptrObject.mCardImage = null;
						}
					}

					// Removing shifts the later entries down by one, so the next j looks at what
					// was two places further on.
					mBitmapArrays.remove(j);
				}
			}
			return aView;
		}
	}
	
	private DialogInterface.OnClickListener mNoDeleteDialogListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface aDialog, int aWhich)
		{
			// Removing instead of dismissing throws away the cached dialog, so the next showDialog
			// rebuilds the prompt with the current selected count.
			FindDuplicateActivity.this.removeDialog(UDM_CARDHOLDER_DELETE_FLAG);
		}
    };

    private DialogInterface.OnClickListener mYesDeleteDialogListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface aDialog, int aWhich)
		{
			FindDuplicateActivity.this.removeDialog(UDM_CARDHOLDER_DELETE_FLAG);
			showDialog(UDM_CARDHOLDER_DELETE_WAIT_FLAG);		

			// Start a thread to delete cards.
			new Thread(new Runnable() {
	                public void run()
	                {
	                	String getCardID = null;
	        			// Runs on a worker thread so the deletes do not block the UI while the
	        			// wait dialog is showing.
	        			SQLiteDatabase ptrWCDatabase = WCXF_Utility.getSQLiteDatabase(FindDuplicateActivity.this, true);
	        			
	        			for (ArrayList<HashMap<String, String>> ptrHashMapTable : mHashMapTables)
	    				{
	    					for (HashMap<String, String> ptrHashMap : ptrHashMapTable)
	    					{
	    						getCardID =  ptrHashMap.get(HASHKEY_CARDID);
	    						String getCheckbox = ptrHashMap.get(HASHKEY_CHECKBOX);

	    						// Only checked cards are deleted; the reload flag is set only when
	    						// at least one delete happens.
	    						if (getCheckbox.compareToIgnoreCase("true") == 0)
	    						{
	    							mGlobal.mIsReloadData = true;
	    							WCXF_Utility.deleteCardRecordData(FindDuplicateActivity.this, ptrWCDatabase, getCardID);
	    						}
	    					}
	    				}
	        			// Once the database is closed, udm_delete_finish is posted so the UI
	        			// thread can close the wait dialog and finish.
	        			WCXF_Utility.closeDatabase(FindDuplicateActivity.this); 

	                    // Finish deleting cards.
	                    mHandler.obtainMessage(R.id.udm_delete_finish).sendToTarget();
	        		}
	        }).start();
	    }
    };
    
	@Override
	public void onCreate(Bundle aSavedInstanceState)
	{
        // Assigned before super.onCreate, so mGlobal is ready before anything else in this method
        // uses it.
        mGlobal = (Global)getApplicationContext();
		super.onCreate(aSavedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting_find_duplicate);
		
		mCornerListView = (ListView)findViewById(R.id.corner_listview);
		mCornerListView.setAdapter(mCardInfoAdapter);
		mHashMapTables = new ArrayList<ArrayList<HashMap<String, String>>>();
		// The adapter starts with an empty list and shows rows only after the search fills this
		// same list.
		mCardInfoAdapter.setAdapter(mHashMapTables);
		
		mDeleteButton = (Button)findViewById(R.id.duplicate_delete_button);
		// Stays disabled until some checkbox is checked, by hand or by the select button.
		mDeleteButton.setEnabled(false);
		mDeleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
		        showDialog(UDM_CARDHOLDER_DELETE_FLAG);
			}
		});
		
		mSelectButton = (Button)findViewById(R.id.duplicate_select_button);
		mSelectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				// mIsDefault true means the next press auto-selects: in each group the first card
				// is left unchecked and every other card is checked. Otherwise every card is
				// unchecked, and the label and delete button flip to match.
				if (mIsDefault == true)
				{
					mSelectButton.setText(R.string.common_auto_unselected_label);
				}
				else
				{
					mSelectButton.setText(R.string.common_auto_selected_label);
				}
				mDeleteButton.setEnabled(mIsDefault);

				for (ArrayList<HashMap<String, String>> ptrHashMapTable : mHashMapTables)
				{
					if (mIsDefault == true)
					{
						// The first map is the card setDataSource moved to the front, so that card
						// is the one kept.
						boolean isFirst = true;
						for (HashMap<String, String> ptrHashMap : ptrHashMapTable)
						{
							if (isFirst == false)
							{
								ptrHashMap.put(HASHKEY_CHECKBOX, String.valueOf(true));
							}
							else
							{
								isFirst = false;
								ptrHashMap.put(HASHKEY_CHECKBOX, String.valueOf(false));
							}
						}
					}
					else
					{
						for (HashMap<String, String> ptrHashMap : ptrHashMapTable)
						{
							ptrHashMap.put(HASHKEY_CHECKBOX, String.valueOf(false));
						}
					}
				}
				
				mIsDefault = (mIsDefault == true) ? false : true;
				// The maps now hold the new states; updateTable pushes them into the checkboxes
				// currently on screen.
				updateTable();
			}
		});
		
		// Get max n card
		Display getDisplay = getWindowManager().getDefaultDisplay();
		if (getDisplay != null)
		{
			int getDispalyHeight = getDisplay.getHeight();
			int getItemHeight = (int)getResources().getDimension(R.dimen.cardholder_default_image_height);
			// For example, a display height of 800 px and an image height of 100 px give
			// mMaxNumber 8.
			mMaxNumber = getDispalyHeight / getItemHeight; 
		}
		// The progress dialog cannot be cancelled; it is removed in finishFindDuplicate when the
		// thread reports.
		showDialog(UDM_FIND_DUPLICATE_FLAG);
		
		FindDuplicateThread getThread = new FindDuplicateThread();
		if (getThread != null)
		{
			getThread.start();
		}
	}

    /**
     * Builds the search and delete wait dialogs as non-cancellable spinners and the delete prompt
     * as a yes/no alert; any other id returns null.
     */
    protected Dialog onCreateDialog(int aDialogID) 
    {
        Dialog getDialog = null;
        ProgressDialog getProgressDlg = null;
        AlertDialog getAlertDlg = null;
    	if (aDialogID == UDM_FIND_DUPLICATE_FLAG)
    	{
			getProgressDlg = new ProgressDialog(this);
			getDialog = getProgressDlg;
			if (getProgressDlg != null)
			{
				getProgressDlg.setMessage(getResources().getString(R.string.main_msg_find_duplicate_wait));
	    		getProgressDlg.setIndeterminate(true);
	    		getProgressDlg.setCancelable(false);        		
			}
		}
        else if (aDialogID == UDM_CARDHOLDER_DELETE_WAIT_FLAG)
		{
			getProgressDlg = new ProgressDialog(this);
			getDialog = getProgressDlg;
			if (getProgressDlg != null)
			{
				getProgressDlg.setMessage(getResources().getString(R.string.cardholder_delete_wait));
				getProgressDlg.setIndeterminate(true);
				getProgressDlg.setCancelable(false);
			}
		}
    	else if (aDialogID == UDM_CARDHOLDER_DELETE_FLAG)
    	{
			String getMessage = getResources().getString(R.string.cardholder_delete_confirmation_string);
			// The prompt ends with the checked count, e.g. a count of 3 appends "(3)".
			getMessage = getMessage + "(" + getSelectedCount() + ")";
			if (mCardInfoAdapter != null)
			{
                getAlertDlg = new AlertDialog.Builder(this) 
	                .setTitle(getResources().getString(R.string.cardholder_delete_title))
	                .setMessage(getMessage) 
	                .setNegativeButton(getResources().getString(R.string.common_no_label), mNoDeleteDialogListener)
	                .setPositiveButton(getResources().getString(R.string.common_yes_label), mYesDeleteDialogListener)
	                .create();
                getAlertDlg.setCanceledOnTouchOutside(false);
                getDialog = getAlertDlg;
			}
			else
			{
				removeDialog(UDM_CARDHOLDER_DELETE_FLAG);
			}
    	}
        return getDialog;
    }
    
    /**
     * Counts map entries whose checkbox text is "true" in any case, across all groups.
     */
    private int getSelectedCount()
    {
		int getCount = 0;

		for (ArrayList<HashMap<String, String>> ptrHashMapTable : mHashMapTables)
		{
			for (HashMap<String, String> ptrHashMap : ptrHashMapTable)
			{
				String getCheckbox = ptrHashMap.get(HASHKEY_CHECKBOX);
				if (getCheckbox.compareToIgnoreCase("true") == 0)
				{
					getCount++;
				}
			}
		}
    	
    	return getCount;
    }
	
    @Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clears the flag that a card click sets before opening ViewerActivity.
		mGlobal.mDuplicateMode = false;

		// clear card image
		for (ArrayList<CardBitmap> ptrBitmapArray : mBitmapArrays)
		{
			for (CardBitmap ptrCardBitmap : ptrBitmapArray)
			{
				if (ptrCardBitmap != null && ptrCardBitmap.mCardImage != null)
				{
					ptrCardBitmap.mCardImage.recycle();
					ptrCardBitmap.mCardImage = null;
				}				
			}			
		}

		// clear all duplicated WCXF_CardModel
		if (mDuplicateCards != null)
		{
			for (ArrayList<WCXF_CardModel> ptrCardArray : mDuplicateCards)
			{
				ptrCardArray.clear();
			}
			mDuplicateCards.clear();
		}

		// clear all hash map
		if (mHashMapTables != null)
		{		
			for (ArrayList<HashMap<String, String>> ptrHashMapTable : mHashMapTables)
			{
				ptrHashMapTable.clear();
			}
			
			mHashMapTables.clear();
		}
	}
    
	private Button mDeleteButton = null;
	private Button mSelectButton = null;
	/**
	 * Turns one duplicate group into row maps with every checkbox unchecked. A card whose
	 * modified-time text sorts after the largest seen so far goes to the front; others are
	 * appended. For times "100", "300", "200" the order becomes 300, 100, 200, so the first row
	 * holds the largest time text.
	 */
	private ArrayList<HashMap<String, String>> setDataSource(int aSection)
	{
		String getCardID;
		String getCompany;
		String getName;
		String getData;

		String getLastTime = "";
		ArrayList<HashMap<String, String>> getMapListView = new ArrayList<HashMap<String, String>>();
		
		for (int i = 0; i < mDuplicateCards.get(aSection).size(); i++)
		{
			HashMap<String, String> getHashMap = new HashMap<String, String>();
			getData = mDuplicateCards.get(aSection).get(i).mWCCardInfo.mCardID;
			getCardID = getData;
			getHashMap.put(HASHKEY_CARDID, getCardID);
			getData = mDuplicateCards.get(aSection).get(i).mWCCardInfo.mDisplayName;
			getName = getData;
			getHashMap.put(HASHKEY_NAME, getName);
			getData = mDuplicateCards.get(aSection).get(i).mWCCardInfo.mDisplayCompany;
			getCompany = getData;
			getHashMap.put(HASHKEY_COMPANY, getCompany);
			getHashMap.put(HASHKEY_CHECKBOX, "false");
			
			String getCurrentTime = mDuplicateCards.get(aSection).get(i).mWCCardInfo.mModifiedTime;
			// Case-insensitive string order, not parsed time, decides the front card.
			if ((getLastTime.length() != 0) && (getLastTime.compareToIgnoreCase(getCurrentTime) < 0))
			{
				getLastTime = getCurrentTime;
				getMapListView.add(0, getHashMap);
			}
			else
			{
				if (getLastTime.length() == 0)
				{
					getLastTime = getCurrentTime;
				}
				getMapListView.add(getHashMap);
			}
		}
		return getMapListView;
	}

	/**
	 * Runs on the UI thread from mHandler. With duplicates it builds one map list per group and
	 * refreshes the list; without them it shows a toast and finishes the activity.
	 */
	private void finishFindDuplicate(boolean aIsHaveDuplicate)
	{
		if (aIsHaveDuplicate == true)
		{
			ArrayList<HashMap<String, String>> getHashMapTable;
			for (int i = 0; i < mDuplicateCards.size(); i++)
			{
				getHashMapTable = setDataSource(i);
				mHashMapTables.add(getHashMapTable);
			}
			mCardInfoAdapter.notifyDataSetChanged();
		}
		else
		{
			Toast.makeText(this, R.string.main_msg_find_duplicate_no, Toast.LENGTH_LONG).show();
			finish();
		}
		// Runs on both paths so the search spinner never outlives the search.
		removeDialog(UDM_FIND_DUPLICATE_FLAG);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so both worker threads'
	 * messages are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message aMessage) {
			if (aMessage.what == R.id.udm_do_find_duplicate_finish)
			{
				// The worker thread passes whether any group was found as a Boolean in obj.
				finishFindDuplicate (((Boolean) aMessage.obj).booleanValue());
			}
			else if (aMessage.what == R.id.udm_delete_finish)
			{
				removeDialog(UDM_CARDHOLDER_DELETE_WAIT_FLAG);
				Toast.makeText(FindDuplicateActivity.this, R.string.main_msg_find_duplicate_delete, Toast.LENGTH_LONG).show();
				// Deletion always ends this screen; the user comes back to a reloaded card list
				// rather than a stale duplicate view.
				finish(); 
				return;
			}
		}
	};

	public class FindDuplicateThread extends Thread
	{
		FindDuplicateThread()
		{
		}

		public void run()
		{
			boolean isResult = false;
			
			// mDuplicateCards is written here on the worker thread and read by the UI only after
			// the finish message arrives.
			mDuplicateCards = WCXF_Utility.FindDuplicateCards(FindDuplicateActivity.this);
			if (mDuplicateCards.size() > 0)
			{
				isResult = true;
			}
			
 	        // Finish FindDuplicateCards.
			if (mHandler != null)
			{
				mHandler.obtainMessage(R.id.udm_do_find_duplicate_finish, Boolean.valueOf(isResult)).sendToTarget();
			}
		}
	}
	
	/**
	 * Returns true as soon as any card in any group is checked; used to enable the delete button
	 * after each checkbox change.
	 */
	private boolean IsHaveCheckBoxEnable()
	{
		boolean isEnable = false;
		
		for (ArrayList<HashMap<String, String>> ptrHashMapTable : mHashMapTables)
		{
			for (HashMap<String, String> ptrHashMap : ptrHashMapTable)
			{				
				String getCheckbox = ptrHashMap.get(HASHKEY_CHECKBOX);
				if (getCheckbox.compareToIgnoreCase("true") == 0)
				{
					isEnable = true;
					break;
				}				
			}
			
			if (isEnable == true)
			{
				break;
			}
		}
		
		return isEnable;
	}
	
	/**
	 * Builds one TableLayout per group, wrapping each card's row view in a TableRow and passing
	 * each row its index and the group size so getTabRowView can pick the matching background.
	 */
	public TableLayout getTable(final ArrayList<HashMap<String, String>> aHashMapTable, LinearLayout.LayoutParams aParams)
	{
		TableLayout getTable = new TableLayout(this);
		getTable.setStretchAllColumns(true);

		for (int rowIndex = 0; rowIndex < aHashMapTable.size(); rowIndex++)
		{
			View getTableRow = getTabRowView(aHashMapTable.get(rowIndex), rowIndex, aHashMapTable.size());
			TableRow ptrRow = new TableRow(this);
			ptrRow.setLayoutParams(aParams);
			ptrRow.addView(getTableRow);
			getTable.addView(ptrRow);
		}
		
		return getTable;
	}
	
	/**
	 * Inflates one card row with checkbox, name and company. A group with a single card gets the
	 * bare item with the default background; larger groups wrap the item with a 1 px black
	 * separator in a vertical layout and use top, center or bottom backgrounds.
	 */
	public View getTabRowView(final HashMap<String, String> aHashMap, int aItemID, int aItemNum)
	{
		// Add a line to separate each column
		LinearLayout ptrLayout = new LinearLayout(this);
		LinearLayout.LayoutParams getParams = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A height of 1 makes this view a thin separator line.
		getParams.height = 1;
		ptrLayout.setOrientation(LinearLayout.VERTICAL);
		
		View getSeparator01 = new View(this);
		getSeparator01.setLayoutParams(getParams);
		getSeparator01.setBackgroundColor(getResources().getColor(R.color.black_color));
		
		// Inflate a layout item
	    LayoutInflater getInflater = LayoutInflater.from(this);		
		View getItemView = getInflater.inflate(R.layout.corner_list_item, null);

		// remove the default background for resuming the background image
		getItemView.setBackgroundDrawable(new BitmapDrawable());

		// Make it focusable & clickable to use ListItem click event.
		getItemView.setFocusable(true);
		getItemView.setClickable(true);
		
		final String getName = aHashMap.get(HASHKEY_NAME);
		final String getCompany = aHashMap.get(HASHKEY_COMPANY);
		final String getCheckBoxStatus = aHashMap.get(HASHKEY_CHECKBOX);

		CheckBox getCheckbox = (CheckBox)getItemView.findViewById(R.id.card_checkbox);
		getCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton aButtonView, boolean aIsChecked)
			{
				// Writes into the same map held in mHashMapTables, so the delete count and the
				// delete thread see this change.
				aHashMap.put(HASHKEY_CHECKBOX, String.valueOf(aIsChecked));
				mDeleteButton.setEnabled(IsHaveCheckBoxEnable());
			}});
		// Because the listener is attached first, restoring a state that differs from the inflated
		// one also runs it, writing back the same value and refreshing the delete button.
		if (getCheckBoxStatus.compareToIgnoreCase("true") == 0)
		{
			getCheckbox.setChecked(true);
		}
		else
		{
			getCheckbox.setChecked(false);
		}

		TextView getNameTextView = (TextView)getItemView.findViewById(R.id.card_name);
		getNameTextView.setText(getName);
		// Name and company are capped at 120 pixels wide.
		getNameTextView.setMaxWidth(120);
		TextView getCompanyTextView = (TextView)getItemView.findViewById(R.id.card_company);
		getCompanyTextView.setText(getCompany);
		getCompanyTextView.setMaxWidth(120);
		
		// Register listener for this list item.
		getItemView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View aView)
			{
				// Set target card model
				String getCardID = aHashMap.get(HASHKEY_CARDID);

				// Resets the shared card model before the viewer loads a new card: it is
				// initialised if empty, otherwise its fields are cleared.
				if (mGlobal.mCardModel != null)
				{
					if (mGlobal.mCardModel.size() == 0)
					{
						CommonUtility.initCardModel(FindDuplicateActivity.this);
					}
					else
					{
						WCXF_CardModel ptrWCXF_CardModel = CommonUtility.getCardModel(FindDuplicateActivity.this);
						if (ptrWCXF_CardModel != null)
						{
							if (ptrWCXF_CardModel.mWCCardField != null)
							{
								ptrWCXF_CardModel.mWCCardField.clear();
							}

							ptrWCXF_CardModel.clear();
						}						
					}
				}
				
				if (mGlobal.mCardIDList != null)
				{
					mGlobal.mCardIDList.clear();
				}

				// Copy all card id into CardIDList.
				String getData;
				int getIndex = 0;
				// Every non-empty card ID from all groups is copied in display order, and
				// mCurrentIndex points at the clicked one; for groups [a, b] and [c, d], clicking
				// c gives index 2.
				for (ArrayList<HashMap<String, String>> ptrHashMapTable : mHashMapTables)
				{
					for (HashMap<String, String> ptrHashMap : ptrHashMapTable)
					{
						getData = ptrHashMap.get(HASHKEY_CARDID);
						if (getData != null && getData.length() > 0)
						{
							mGlobal.mCardIDList.add(getData);

							// If the same ID appears in more than one place, the last match sets
							// the index.
							if (getCardID.compareTo(getData) == 0)
							{
								mGlobal.mCurrentIndex = getIndex;
							}
							getIndex++;
						}
					}
				}
				
				// Start ViewerActivity.
				mGlobal.mDuplicateMode = true;
				// The viewer pages through mCardIDList starting at mCurrentIndex, with duplicate
				// mode set just before it opens.
				Intent getIntent = new Intent(FindDuplicateActivity.this, ViewerActivity.class);
				startActivity(getIntent);	
			}});
		
		// set the selector of list item, if it only one, use default
		if (aItemNum == 1)
		{
			// A single card gets no separator or wrapper layout.
			getItemView.setBackgroundResource(R.drawable.default_selector);
		}
		else
		{
			if (aItemID == 0)
			{
				getItemView.setBackgroundResource(R.drawable.list_top_selector);
			}
			else if (aItemID == (aItemNum - 1))
			{
				getItemView.setBackgroundResource(R.drawable.list_bottom_selector);
				// The last row in a group needs no line below it.
				getSeparator01.setVisibility(View.GONE);	
			}
			else
			{
				getItemView.setBackgroundResource(R.drawable.list_center_selector);
			}
			ptrLayout.addView(getItemView);
			ptrLayout.addView(getSeparator01);
			// The wrapper replaces the item as the returned view, which is why getView looks up
			// the image with findViewById instead of taking the row directly.
			getItemView = ptrLayout;
		}
		return getItemView;
	}
	
	/**
	 * Tries the stored photo, then the thumbnail, then the front image, in that order. Any load
	 * exception is printed and treated as a missing file, and when all three are missing a bundled
	 * default image is decoded, with a separate image when no SD card is mounted.
	 */
	private Bitmap getCardBitmap(String aCardID)
	{
		Bitmap getCardImage = null;
		String getFilePath = null;
		
		int getMinWidth = (int)getResources().getDimension(R.dimen.cardholder_default_image_width);
		int getMinHeight = (int)getResources().getDimension(R.dimen.cardholder_default_image_height);
		
		// check photo image
		getFilePath = CommonUtility.getStorageCardDirectory(this) + File.separator + aCardID + "Photo.jpg";
		try
		{
			// The width and height come from the image dimension resources, the same height used
			// to work out mMaxNumber.
			getCardImage = BitmapUtility.loadBitmapFromFile(getFilePath, getMinWidth, getMinHeight);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// check thumb image
		if (getCardImage == null)
		{
			getFilePath = CommonUtility.getThumbCardDirectory(this) + File.separator + aCardID + "_thumb.jpg";
			try
			{
				getCardImage = BitmapUtility.loadBitmapFromFile(getFilePath, getMinWidth, getMinHeight);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// check front image
			if (getCardImage == null)
			{
				getFilePath = CommonUtility.getStorageCardDirectory(this) + File.separator + aCardID + "Front.jpg";
				try
				{
					getCardImage = BitmapUtility.loadBitmapFromFile(getFilePath, getMinWidth, getMinHeight);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if (getCardImage != null)
				{
					try
					{
						// Loading from the front image also calls doThumbForBitmap for this card;
						// a failure there is printed and the loaded image is still returned.
						BitmapUtility.doThumbForBitmap(this, getCardImage, aCardID);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (CommonUtility.hasMountedSDCard() == true)
				{
					getCardImage = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default);		// No card image
				}
				else
				{
					getCardImage = BitmapFactory.decodeResource(getResources(), R.drawable.cardholder_card_default_nosdcard);	// No card image
				}
			}
		}
		return getCardImage;
	}
	
	/**
	 * Copies the checkbox state of each map into the checkbox views now on screen, pairing group i
	 * with list child i and card j with table row j, then invalidates the adapter so the list is
	 * redrawn.
	 */
	private void updateTable()
	{
		TableLayout ptrTable;
		LinearLayout getTabRow;
		CheckBox getCheckbox;
		View getTableRow;
		int getTableIndex = 0;
		int getRowIndex = 0;

		for (ArrayList<HashMap<String, String>> ptrHashMapTable : mHashMapTables)
		{	
			// getChildAt returns null past the last visible child, and such groups are skipped.
			ptrTable = (TableLayout)mCornerListView.getChildAt(getTableIndex++);
			if (ptrTable != null)
			{
				getRowIndex = 0;
				for (HashMap<String, String> ptrHashMap : ptrHashMapTable)
				{
					getTableRow = ptrTable.getChildAt(getRowIndex++);
					getTabRow = (LinearLayout)getTableRow;
					if (getTabRow != null)
					{
						getCheckbox = (CheckBox)getTabRow.findViewById(R.id.card_checkbox);
						String getCheckBoxStatus = ptrHashMap.get(HASHKEY_CHECKBOX);
						if (getCheckBoxStatus.compareToIgnoreCase("true") == 0)
						{
							getCheckbox.setChecked(true);
						}
						else
						{
							getCheckbox.setChecked(false);
						}
					}
				}
			}
		}
		// Forces the ListView to ask the adapter for every visible row again.
		mCardInfoAdapter.notifyDataSetInvalidated();
	}
}
