package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.camera.Camera;
import com.zenvetia.cloud.drive.CloudManager;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.lite.JNISDK_LITE;
import java.io.File;
import java.util.ArrayList;

// <p>
// The CardHolderActivity class is used to create an explorer-like activity that
// allows a user select one of a group cards in their CardHolder.
// </p>
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener
{	
	
	/**
	 * Holds one checked flag per entry of SHARE_FIELDS_ARRAY, indexed by position. The array is
	 * handed to the multi-choice dialog directly, and the click listener updates it in place. It
	 * is static, so every instance of this activity shares it.
	 */
	private static boolean mFieldCheckStatus[] = new boolean[8];
	
	/** 
	 * Move contacts to which group.
	 */
	private ArrayList<String> mMoveGroupList = new ArrayList<String>();	
	
	// members
	/**
	 * The adapter to display CardInfo in each row of the list.
	 */
	private CardAdapter mCardAdapter = null;
	
	/**
	 * File list from the latest SD card search, wcxf or vcf. It is null when there is no card.
	 */
	private File mPtrListFile[] = null;
	private ArrayList<PPCloudFile> mListFiles = null;
	/**
	 * Row chosen in an import list dialog. It is reset to 0 whenever one of those dialogs is
	 * built.
	 */
	private int mSelectItemIndex = 0;
	
	private ProgressDialog mImportWcxfProgressDialog = null;
	private ProgressDialog mImportVcfProgressDialog = null;
	private ProgressDialog mExportWcxfProgressDialog = null;
	private ProgressDialog mDownloadWcxfProgressDialog = null;
	
	// Export type
	private int mExportType = 0;
	
	/**
	 * Whether a card is long clicked in each item of list.
	 */
	private boolean mIsLongClick = false;
	
	/**
	 * Mapping the wcxf import data list (SDCard).
	 */
	private WcxfAdapter mWcxfListAdapter = null;	
	/**
	 * Mapping the wcxf import data list(Cloud)
	 */
	private CloudWcxfAdapter mCloudWcxfListAdapter = null;
	
	/**
	 * Mapping the vcf import data list.
	 */
	private VcfAdapter mVcfListAdapter = null;
	
	private Global mGlobal = null;
	
	/**
	 * Last dialog built by onCreateDialog, excluding the progress dialogs.
	 */
	private Dialog mDialog = null;
	/**
	 * Import list dialog that is currently open, or null.
	 */
	private Dialog mListDialog = null;
	
	/**
	 * Finds all the files with a extension name for designative location.
	 */
	class SearchWcxfThread extends Thread
	{

		@Override
		public void run() 
		{
			if(mMessageHandler != null)
			{
				if(CommonUtility.hasMountedSDCard())
				{			
					//get wcxf list
					mPtrListFile = getFileList(R.array.wcxf);
					
					if (mWcxfListAdapter != null)
						mWcxfListAdapter.notifyDataSetChanged();
				}
				else
				{
					// With no mounted card the list is cleared, so the import dialog that follows
					// shows its "no file" message.
					if (mPtrListFile != null)
					{
						mPtrListFile = null;
					}
				}
				
				// The finish message is posted whether or not a card was mounted. When
				// mMessageHandler is null the thread does nothing and posts nothing.
				mMessageHandler.obtainMessage(R.id.udm_search_wcxf_finish).sendToTarget();
			}
		}
	}
	
	/**
	 * Finds all the files with a extension name for designative location.
	 */
	class SearchVcfThread extends Thread
	{

		@Override
		public void run() 
		{
			if(mMessageHandler != null)
			{
				if(CommonUtility.hasMountedSDCard())
				{
					mPtrListFile = getFileList(R.array.vcf);
					
					if (mVcfListAdapter != null)
						mVcfListAdapter.notifyDataSetChanged();
				}
				else
				{
					if (mPtrListFile != null)
					{
						mPtrListFile = null;
					}
				}
				
				mMessageHandler.obtainMessage(R.id.udm_search_vcf_finish).sendToTarget();
			}
		}
	}
	
	/** Dialog confirm click listener(no) while delete cards. */
	private OnClickListener mNoDeleteDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{			
			// Clearing the flag ensures the next delete counts the selection again.
			removeDialog(14);
			mIsLongClick = false;
		}
	};
	
	/** Dialog confirm click listener(Cancel) for importing wcxf. */
	private OnClickListener mNoDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			removeDialog(13);
			if(mListDialog != null)
			{
				mListDialog = null;
			}
		}
	};
	
	/** Dialog confirm click listener(Cancel) for importing vcf. */
	private OnClickListener mNoDialogVcfListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			removeDialog(61);
			if(mListDialog != null)
			{
				mListDialog = null;
			}
		}
	};		
	
	/** Dialog confirm click listener(Cancel) for importing cloud wcxf. */
	private OnClickListener mNoCloudDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			removeDialog(66);
			if(mListDialog != null)
			{
				mListDialog = null;
			}
		}
	};
	
	/** Dialog confirm click listener(Cancel) for sharing cards. */
	private OnClickListener mNoShareDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			mIsLongClick = false;
			removeDialog(26);
		}
	};
	
	/** Dialog confirm click listener(Cancel) for moving cards to which group. */
	private OnClickListener mNoMoveDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{						
			removeDialog(15);
			// Cancel drops the pending group choices. "New" keeps them.
			mMoveGroupList.clear();
		}
	};
	
	/** Dialog confirm click listener(New) for creating a new group. */
	private OnClickListener mNewDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(DialogInterface aDialog, int aWhich) 
		{
			// The move dialog is removed so that it is rebuilt, with the new group in it, when
			// shown again. mMoveGroupList is kept.
			removeDialog(15);
			showDialog(10);
		}		
	};
    
    /**
     * Builds each dialog by its numeric id. An id not listed returns null. Most list and message
     * dialogs are also kept in mDialog, and progress dialogs with a determinate bar are kept in
     * their own fields so their progress can be set later.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        
		switch (id)
		{
			case 27:
			{
				// Old export dialog 43 is removed so it is rebuilt after a new mode is chosen.
				removeDialog(43);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_export)				
				.setItems(getResources().getStringArray(R.array.EXPORT_MODE_ARRAY), 
						new DialogInterface.OnClickListener() 
							{
								
						public void onClick(DialogInterface aDialog, int aWhich) 
						{
							removeDialog(27);
							
							// For a selection, the mode is stored and dialog 43 asks for details.
							// A long-clicked card is exported at once with the chosen mode.
							if(!mIsLongClick)
							{
								mExportType = aWhich;
								
								showDialog(43);
							}
							else
							{
								exportData(aWhich);
							}
						}
					});
				
				dialog = builder.create();
				mDialog = dialog;
			}
			break;		
		
		case 8:
		{
			int nSteps = PreferenceInfo.getInstance().getGuideValue(CardHolderActivity.this);
			
			String[] strArraySrc = getResources().getStringArray(R.array.ADD_CONTACT_ITEM_ARRAY);
			String[] strArrayTarget = null;
			
			// Source entry 1 (the dock entry in the switch below) is left out here. The click
			// handler undoes the shift, so a change to this test must also change the test in
			// onClick.
			if(nSteps == 0 || !mGlobal.mIsLitePurchased)
			{
				// leave out the second option
				strArrayTarget = new String[strArraySrc.length - 1];
				
				int nCount = 0;
				for(int i=0; i<strArraySrc.length; i++)
				{
					if(i != 1)
					{
			    		strArrayTarget[nCount] = strArraySrc[i];
			    		nCount++;
					}
				}
			}
			else
    		{
				// purchased lite version or premiun, show all the functions
				strArrayTarget = strArraySrc;
    		}
    		
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(strArrayTarget, 
				    new DialogInterface.OnClickListener() 
				    {
				        public void onClick(DialogInterface dialog, int item) 
				        {	
				        	// Both flags are cleared before any add action runs, so every add
				        	// starts from the front image.
				        	mGlobal.mIsSwitchToBackImage = false;
				        	mGlobal.mIsNewCardImageProcess = false;
				        	
			        		int nSteps = PreferenceInfo.getInstance().getGuideValue(CardHolderActivity.this);
			        		
			        		int realItem = item;
			        		
			        		// The list built above drops source entry 1 under this same condition,
			        		// so every tap past the first row is shifted back up by one. For
			        		// example, tapping row 1 of the shortened list gives realItem 2, the
			        		// album entry, and row 0 stays the camera. This condition must stay
			        		// identical to the one used to build the list, or taps land on the
			        		// wrong action.
			        		if((nSteps == 0 || !mGlobal.mIsLitePurchased) && item > 0)
			        		{
			        			realItem = item + 1;
			        		}		        	
				            
				            switch(realItem)
				            {
				            	case 0:
				            		onCameraButton();
				            		break;
				            		
				            	case 1:
				            		onDockButton();
				            		break;
				            		
				            	case 2:
				            		onAlbumButton();
				            		break;

				            	case 3:
			        				onEsignatureButton();
				            		break;

				            	case 4:
			        				onQRCodeButton();
				            		break;

				            	case 5:
			        				onManuallyButton();
				            		break;

				            	// Cases 6, 7 and 8 (wcxf, vcf and cloud import) need a mounted SD
				            	// card and, for unpurchased lite builds, a count above zero.
				            	case 6:
				            	{
									//has not SDCard
		    						if (!CommonUtility.hasMountedSDCard())
		    						{
		    							Toast.makeText(CardHolderActivity.this,
		    									R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
		    						}
		    						else
		    						{
		    							
		    							boolean bReturnValue = true;    			    		    
		    							
		    				    		if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
		    				    		{
		    								// check whether the puchased
		    				    			String szDirectory = getApplicationInfo().dataDir + File.separator;
		    				    			// For an unpurchased lite build the native count under
		    				    			// the app data directory decides whether importing is
		    				    			// still allowed. Zero or a negative count blocks it.
		    				    			int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
		    				    			if(nCardCount <= 0)
		    				    			{
		    				    				bReturnValue = false;
		    				    			}	
		    								
		    				    			if (!bReturnValue)
		    				    			{
		    				    				Dialog dialog1 = CreateLiteWarningDLG();
		    				    				if(dialog1 != null)
		    				    				{
		    				    					dialog1.show();
		    				    				}
		    					    			
		    				    				// This return leaves the whole click handler, not
		    				    				// only the switch, after the lite warning is shown,
		    				    				// so no progress dialog or search thread starts.
		    				    				return;
		    				    			}
		    				    		}
		    				    		
		    				    		if (bReturnValue)
		    				    		{
		    				    			// Progress dialog 111 is shown before the thread
		    				    			// starts. The thread reports back by posting
		    				    			// udm_search_wcxf_finish to mMessageHandler.
		    				    			showDialog(111);		    						
		    				    			SearchWcxfThread wcxfThread = new SearchWcxfThread();
		    								
		    								if(wcxfThread != null) 
		    								{
		    									wcxfThread.start();
		    								} 
		    				    		}
		    						}
									
				            		break;
				            	}
				            	case 7:
				            	{
									//has not SDCard
		    						if (!CommonUtility.hasMountedSDCard())
		    						{
		    							Toast.makeText(CardHolderActivity.this,
		    									R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
		    						}
		    						else
		    						{
		    							boolean bReturnValue = true;
		    							
		    				    		if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
		    				    		{
		    								// check whether the puchased
		    				    			String szDirectory = getApplicationInfo().dataDir + File.separator;
		    				    			int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
		    				    			if(nCardCount <= 0)
		    				    			{
		    				    				bReturnValue = false;
		    				    			}
		    								
		    				    			if (!bReturnValue)
		    				    			{
		    				    				Dialog dialog1 = CreateLiteWarningDLG();
		    				    				if(dialog1 != null)
		    				    				{
		    				    					dialog1.show();
		    				    				}
		    					    			
		    				    				return;
		    				    			}
		    				    		}
		    							
		    				    		if (bReturnValue)
		    				    		{
		    				    			showDialog(111);
		    				    			
		    				    			SearchVcfThread vcfThread = new SearchVcfThread();
		    								
		    								if(vcfThread != null) 
		    								{
		    									vcfThread.start();
		    								}
		    				    		} 
		    						}
									
				            		break;
				            	}
				            	case 8:
				            	{
				            		//has not SDCard
		    						if (!CommonUtility.hasMountedSDCard())
		    						{
		    							Toast.makeText(CardHolderActivity.this,
		    									R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
		    						}
		    						else
		    						{
		    							boolean bReturnValue = true;
		    							
		    				    		if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
		    				    		{
		    								// check whether the puchased
		    				    			String szDirectory = getApplicationInfo().dataDir + File.separator;
		    				    			int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
		    				    			if(nCardCount <= 0)
		    				    			{
		    				    				bReturnValue = false;
		    				    			}
		    								
		    				    			if (!bReturnValue)
		    				    			{
		    				    				Dialog dialog1 = CreateLiteWarningDLG();
		    				    				if(dialog1 != null)
		    				    				{
		    				    					dialog1.show();
		    				    				}
		    					    			
		    				    				return;
		    				    			}
		    				    		}
		    							
		    				    		if(bReturnValue)
		    				    		{
		    				    			//check internet
		    				    			if(CommonUtility.checkInternetConnection(CardHolderActivity.this))
		    				    			{
		    					    			// The stored drive type maps to a manager id: 0
		    					    			// gives 101, 1 gives 102 and 2 gives 100. Any other
		    					    			// value leaves -1, which opens drive choice dialog
		    					    			// 64.
		    					    			int cloudManagerId = -1;
		    					    			int cloudIndex = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
		    					    			if (cloudIndex == 0)
		    					    			{
		    					    				cloudManagerId = 101;
		    					    			} 
		    					    			else if (cloudIndex == 1)
		    					    			{
		    					    				cloudManagerId = 102;
		    					    			} 
		    					    			else if (cloudIndex == 2)
		    					    			{
		    					    				cloudManagerId = 100;
		    					    			}
		    					    			
		    					    			if(cloudManagerId != -1)
		    					    			{
		    					    				// log in again when not logged in
		    					    				if (mGlobal.mCloudManager == null || mGlobal.mCloudManager.isLogin(cloudManagerId) == false)
		    					    				{
		    					    					mGlobal.mCloudManager = CloudManager.getInstance();
		    					    					mGlobal.mCloudManager.enableCloud(cloudManagerId);						
		    					    					mGlobal.mCloudManager.setHandler(cloudManagerId, mMessageHandler, R.id.udm_search_file_authentication);
		    					    					mGlobal.mCloudManager.setActivity(cloudManagerId, CardHolderActivity.this);
		    					    					mGlobal.mCloudManager.onCreate(CardHolderActivity.this);
		    					    					// Id 100 is enabled and created but login() is not
		    					    					// called for it here.
		    					    					if (cloudManagerId != 100)
		    					    						mGlobal.mCloudManager.login(cloudManagerId);
		    					    				}				
		    					    				
		    					    				// The login state is checked again after setup. If
		    					    				// login is still pending, nothing is shown here and
		    					    				// the search does not start from this click.
		    					    				if( mGlobal.mCloudManager.isLogin(cloudManagerId))
		    					    				{
		    					    					showDialog(111);		    						
		    					    					SearchCloudWcxfThread wcxfThread = new SearchCloudWcxfThread();
		    											
		    					    					if(wcxfThread != null) 
		    					    					{
		    					    						wcxfThread.start();
		    					    					} 
		    					    				}
		    					    			}
		    					    			else
		    					    			{
		    					    				showDialog(64);		    					    				
		    					    			}
		    				    			}
		    				    			else
		    				    			{
		    				    				// Without a network connection, cloud import stops
		    				    				// here with a toast.
		    				    				Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT).show();
		    				    			}
		    				    		}
		    						}
									
				            		break;
				            	}
				            }
				        }
				    });
		    
		    dialog = builder.create();
		    mDialog = dialog;
		    break;
		}
			case 30:
			{				
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.SELECTED_ITEM_MENU_ARRAY), 
			    new DialogInterface.OnClickListener() 
			    {
			        public void onClick(DialogInterface dialog, int item) 
			        {	
			        	// Menu 30 is removed before the handler runs, so it is rebuilt on next
			        	// show.
			        	removeDialog(30);
			        	selectMenu(item);
			        	dialog.dismiss();
			        	
			        }
			    });
			    
			    dialog = builder.create();
			    mDialog = dialog;
			}
			break;
			case 49:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.SELECTED_ITEM_MENU_ARRAY_7), 
				    new DialogInterface.OnClickListener() 
				    {
				        // Menu 49 uses the seven-entry array but goes through the same
				        // selectMenu() indexes as menu 30.
				        public void onClick(DialogInterface dialog, int item) 
				        {	
				        	removeDialog(30);
				        	selectMenu(item);
				        	dialog.dismiss();
				        	
				        }
				    });
			    
			    dialog = builder.create();
			    mDialog = dialog;
			}
			break;
			case 37:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setItems(getResources().getStringArray(R.array.ADD_CARD_IMAGE_ARRAY), 
					    new DialogInterface.OnClickListener() 
					    {
					        public void onClick(DialogInterface dialog, int item) 
					        {
					        	switch(item)
					        	{
					        		// Both image sources set the same add-image flags and differ
					        		// only in mCardImageOperateMode: 1001 for the camera and 1000
					        		// for the album.
					        		case 0:
					        			{
								    		mGlobal.mAddImageMode = true;
								    		mGlobal.mCardHolderMode = true;
								    		mGlobal.mIsSwitchToBackImage = false;	
								    		mGlobal.mPhotoMode = 2000;		
								    		mGlobal.mCardImageOperateMode = 1001;
								    		
								    		CommonUtility.startCameraActivity(CardHolderActivity.this,
											Camera.class,
											false,
											false,
											false,
											false,
											1, 
											null);	
					        			}
					        			break;
					        			
					        		case 1:
					        			{
			        	    			mGlobal.mAddImageMode = true;
			        	    			mGlobal.mCardHolderMode = true;
			        	    			mGlobal.mIsSwitchToBackImage = false;
			        	    			mGlobal.mPhotoMode = 2000;
			        	    			mGlobal.mCardImageOperateMode = 1000;
			        	    			
			        	    			CommonUtility.startAlbum(CardHolderActivity.this, false);
					        			}
					        			break;
					        	}	        						        	
					        }
					    });
				
			    dialog = builder.create();
			    mDialog = dialog;
			}			
			break;
				
			case 10:				
				dialog = CreateAddGroupDLG();				
				mDialog = dialog;
				break;
				
			case 15:
			{
				// When there are no groups, no dialog is built for id 15 and the add-group dialog
				// 10 is shown instead.
				ArrayList<GroupInfo> ptrGroupInfo = WCXF_Utility.queryGroupRecordList(this, false, false, false, false);

				int nSize = ptrGroupInfo.size();

				if (nSize > 0)
				{
					boolean[] isGroupCheck = new boolean[nSize];

					String[] strGroupNames = new String[nSize];
					
					for(int i=0; i<nSize; i++)
					{
						strGroupNames[i] = ptrGroupInfo.get(i).mGroupName;
						
						// Group ids are kept as strings in mMoveGroupList, so earlier choices come
						// back checked when the dialog is rebuilt.
						if(mMoveGroupList.contains(String.valueOf(ptrGroupInfo.get(i).mGroupID)))
						{
							isGroupCheck[i] = true;
						}
						else
						{
							isGroupCheck[i] = false;
						}
					}
					
					dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_move_group)
						.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoMoveDialogListener)
						.setNeutralButton(getResources().getString(R.string.common_new_label), mNewDialogListener)
						.setPositiveButton(getResources().getString(R.string.common_done_label), mYesMoveDialogListener)
						.setMultiChoiceItems(strGroupNames, isGroupCheck, 
								new DialogInterface.OnMultiChoiceClickListener()
								{
									@Override
									public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) 
									{										
										if(aIsChecked)
										{
											//groups 2 and 3 cannot be chosen
											if(ptrGroupInfo.get(aWhich).mGroupID != 2  && ptrGroupInfo.get(aWhich).mGroupID != 3)
											{
												mMoveGroupList.add(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
											}	
										}
										else					
										{
											// ArrayList.remove(Object) compares by String equality
											// and removes one matching id.
											mMoveGroupList.remove(String.valueOf(ptrGroupInfo.get(aWhich).mGroupID));
										}
									}
								})
						.create();
					mDialog = dialog;
				}
				else
				{
					showDialog(10);
				}				
			}

			break;
			
			case 14:
			{
				String strErrorMsg = getResources().getString(R.string.cardholder_delete_confirmation_string);
				if(!mIsLongClick)
				{
					// The selected count is appended only for a multi-select delete, for example
					// "(3)". A long-clicked single card shows no count.
					strErrorMsg += "(" + mCardAdapter.getSelectedCount() + ")";
				}
				
				// Without an adapter the id is removed and no dialog is returned.
				if(mCardAdapter != null)
				{
					dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.cardholder_delete_title))
					.setMessage(strErrorMsg)
					.setCancelable(false)
					.setNegativeButton(getResources().getString(R.string.common_no_label), mNoDeleteDialogListener)
					.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesDeleteDialogListener)				
					.create();
					mDialog = dialog;
				}
				else
				{
					removeDialog(14);
				}
			}
			
			break;
			
			case 109:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;						
					progressDialog.setMessage(getResources().getString(R.string.cardholder_delete_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}			
			break;
			
			case 111:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;					
					progressDialog.setMessage(getResources().getString(R.string.cardholder_search_wcxf_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}			
			break;
			
			case 13:
					{				
						// The index goes back to 0 each time the dialog is built. The list starts
						// with no row checked (-1), so OK without a tap refers to the first file.
						mSelectItemIndex = 0;
						if (mPtrListFile != null && mPtrListFile.length > 0)
						{					
							mWcxfListAdapter = new WcxfAdapter(this, R.layout.wcxf_list_item, mPtrListFile);
							//popUp alerDialog
							dialog = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
							.setCancelable(false)
							.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoDialogListener)
							.setPositiveButton(getResources().getString(R.string.common_ok_label), mYesDialogListener)
							.setOnKeyListener(new OnKeyListener() 
							{
								
								@Override
								public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
								{
									if(aKeyCode == KeyEvent.KEYCODE_BACK)
									{
										removeDialog(13);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}
									
									// Returning false leaves the key event unconsumed after the
									// dialog is removed and mListDialog is cleared.
									return false;
								}
							})
							.setSingleChoiceItems(mWcxfListAdapter, -1, new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface aDialog, int aWhich) 
								{
									mSelectItemIndex = aWhich;
									mWcxfListAdapter.notifyDataSetChanged();
								}
							})
							.create();
						}
						else
						{
							dialog = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
							.setCancelable(false)
							.setMessage(getResources().getString(R.string.cardholder_msg_no_wcxf_string))
							.setPositiveButton(getResources().getString(R.string.common_yes_label), new OnClickListener()
							{

								@Override
								public void onClick(DialogInterface aDialog, int aWhich) 
								{
									removeDialog(13);
									if(mListDialog != null)
									{
										mListDialog = null;
									}
								}
							})
							.setOnKeyListener(new OnKeyListener() 
							{
								
								@Override
								public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
								{
									if(aKeyCode == KeyEvent.KEYCODE_BACK)
									{
										removeDialog(13);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}										
									
									return false;
								}
							})
							.create();
						}
						
						// mListDialog refers to the import list dialog only while it is open.
						// Every close path above sets it back to null.
						mListDialog = dialog;
					}
					break;
					
					case 61:
					{
						//the lite version cannot import once its import count is used up
						if (Define.isLiteVersion(CardHolderActivity.this) && !mGlobal.mIsLitePurchased)
					    {
						   boolean bReturnValue = true;
						 
						   // check whether the puchased
						   String szDirectory = getApplicationInfo().dataDir + File.separator;
						   int nCardCount = JNISDK_LITE.GetCount(szDirectory.getBytes(), 2);
						   if(nCardCount <= 0)
						   {
							   bReturnValue = false;
						   }
								
						   if (!bReturnValue)
						   {
						       dialog = CreateLiteWarningDLG();
						       mDialog = dialog;
						       // This break leaves the switch, so mListDialog is not set and the
						       // list state is left as it was.
						       break;
						   }
					    }
						
						mSelectItemIndex = 0;
						if (mPtrListFile != null && mPtrListFile.length > 0)
						{					
							mVcfListAdapter = new VcfAdapter(this, R.layout.wcxf_list_item, mPtrListFile);
							//popUp alerDialog
							dialog = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.cardholder_import_vcf_title))
							.setCancelable(false)
							.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoDialogVcfListener)
							.setPositiveButton(getResources().getString(R.string.common_ok_label), mYesDialogVcfListener)
							.setOnKeyListener(new OnKeyListener() 
							{								
								@Override
								public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
								{									
									if(aKeyCode == KeyEvent.KEYCODE_BACK)
									{
										removeDialog(61);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}
									return false;
								}
							})
							.setSingleChoiceItems(mVcfListAdapter, -1, new DialogInterface.OnClickListener()
							{								
								@Override
								public void onClick(DialogInterface aDialog, int aWhich) 
								{
									mSelectItemIndex = aWhich;
									mVcfListAdapter.notifyDataSetChanged();
								}
							})
							.create();
						}
						else
						{
							dialog = new AlertDialog.Builder(this)
								.setTitle(getResources().getString(R.string.cardholder_import_vcf_title))
								.setMessage(getResources().getString(R.string.cardholder_msg_no_vcf_string))
								.setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.common_yes_label), new OnClickListener()
								{
									@Override
									public void onClick(DialogInterface aDialog, int aWhich) 
									{
										removeDialog(61);
										if(mListDialog != null)
										{
											mListDialog = null;
										}
									}
								})
								.setOnKeyListener(new OnKeyListener() 
								{							
									@Override
									public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
									{
										if(aKeyCode == KeyEvent.KEYCODE_BACK)
										{
											removeDialog(61);
											if(mListDialog != null)
											{
												mListDialog = null;
											}
										}
										
										return false;
									}
								})
								.create();
						}
						
						mListDialog = dialog;
					}
			break;
			case 66:
			{
				mSelectItemIndex = 0;
				// The cloud list comes from mListFiles, not mPtrListFile. A null or empty list
				// gives the "no wcxf" message dialog.
				if (mListFiles != null && mListFiles.size() > 0)
				{					
					mCloudWcxfListAdapter = new CloudWcxfAdapter(this, R.layout.wcxf_list_item, mListFiles);
					//popUp alerDialog
					dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
					.setCancelable(false)
					.setNegativeButton(getResources().getString(R.string.common_cancel_label), mNoCloudDialogListener)
					.setPositiveButton(getResources().getString(R.string.common_ok_label), mYesCloudDialogListener)
					.setOnKeyListener(new OnKeyListener() 
					{
						
						@Override
						public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
						{
							if(aKeyCode == KeyEvent.KEYCODE_BACK)
							{
								removeDialog(66);
								if(mListDialog != null)
								{
									mListDialog = null;
								}
							}
							
							return false;
						}
					})
					.setSingleChoiceItems(mCloudWcxfListAdapter, -1, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface aDialog, int aWhich) 
						{
							mSelectItemIndex = aWhich;
							mCloudWcxfListAdapter.notifyDataSetChanged();
						}
					})
					.create();
				}
				else
				{
					dialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.cardholder_msg_no_wcxf_string))
					.setPositiveButton(getResources().getString(R.string.common_yes_label), new OnClickListener()
					{

						@Override
						public void onClick(DialogInterface aDialog, int aWhich) 
						{
							removeDialog(66);
							if(mListDialog != null)
							{
								mListDialog = null;
							}
						}
					})
					.setOnKeyListener(new OnKeyListener() 
					{
						
						@Override
						public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aKeyEvent) 
						{
							if(aKeyCode == KeyEvent.KEYCODE_BACK)
							{
								removeDialog(66);
								if(mListDialog != null)
								{
									mListDialog = null;
								}
							}										
							
							return false;
						}
					})
					.create();
				}
				
				mListDialog = dialog;
			}
			break;
			
			case 103:
			{
				mImportWcxfProgressDialog = new ProgressDialog(this);
				if(mImportWcxfProgressDialog != null)
				{
					mImportWcxfProgressDialog.setMessage(getResources().getString(R.string.cardholder_import_wcxf_wait));
					// Horizontal determinate progress from 0 to 100. The import code updates it
					// through mImportWcxfProgressDialog.
					mImportWcxfProgressDialog.setIndeterminate(false);					
					mImportWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mImportWcxfProgressDialog.setCancelable(false);	
					mImportWcxfProgressDialog.setMax(100);
				}
				
				dialog = mImportWcxfProgressDialog;
			}			
			break;
			
			case 118:
			{
				mImportVcfProgressDialog = new ProgressDialog(this);
				if(mImportVcfProgressDialog != null)
				{
					mImportVcfProgressDialog.setMessage(getResources().getString(R.string.cardholder_import_vcf_wait));
					mImportVcfProgressDialog.setIndeterminate(false);					
					mImportVcfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mImportVcfProgressDialog.setCancelable(false);	
					mImportVcfProgressDialog.setMax(100);
				}
				
				dialog = mImportVcfProgressDialog;
			}			
			break;	
			
			case 68:
			{
				dialog = CreateCloudImportDLG();						
				mDialog = dialog;
			}
			break;
			
			case 34:
			{
				dialog = CreateImportDLG();				
				mDialog = dialog;
			}			
			break;
			
			case 112:
			{
				mExportWcxfProgressDialog = new ProgressDialog(this);
				if(mExportWcxfProgressDialog != null)
				{
					mExportWcxfProgressDialog.setMessage(getResources().getString(R.string.cardholder_export_wait));
					mExportWcxfProgressDialog.setIndeterminate(false);					
					mExportWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mExportWcxfProgressDialog.setCancelable(false);	
					mExportWcxfProgressDialog.setMax(100);
					mExportWcxfProgressDialog.setProgress(0);
				}
				
				dialog = mExportWcxfProgressDialog;
			}			
			break;
				
			case 120:
			{
				mDownloadWcxfProgressDialog = new ProgressDialog(this);
				if(mDownloadWcxfProgressDialog != null)
				{
					mDownloadWcxfProgressDialog.setMessage(getResources().getString(R.string.cardholder_download_wait));
					mDownloadWcxfProgressDialog.setIndeterminate(false);					
					mDownloadWcxfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mDownloadWcxfProgressDialog.setCancelable(false);	
					mDownloadWcxfProgressDialog.setMax(100);
					mDownloadWcxfProgressDialog.setProgress(0);
				}
				
				dialog = mDownloadWcxfProgressDialog;
			}			
			break;	
			
			case 64:
			{
				dialog = CreateCloudDriveDLG();
			}
				break;
			case 72:
			{
				dialog = CreateCloudNotSupportDLG();
			}
				break;
			case 23:
			{				
				// mDefaultChange is reset before the user is asked whether to import into the
				// specified group.
				mGlobal.mDefaultChange = false;								
				
				dialog = new AlertDialog.Builder(this)					
				.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))						
				.setCancelable(false)					
				.setMessage(getResources().getString(R.string.cardholder_specified_group_confirmation_string))					
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoSpecifiedGroupDialogListener)	
						
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesSpecifiedGroupDialogListener)				
				.create();
				mDialog = dialog;
			}
			break;
			case 67:
			{
				// This is the same reset, for the cloud import path.
				mGlobal.mDefaultChange = false;								
				
				dialog = new AlertDialog.Builder(this)					
				.setTitle(getResources().getString(R.string.cardholder_import_wcxf_title))						
				.setCancelable(false)					
				.setMessage(getResources().getString(R.string.cardholder_specified_group_confirmation_string))					
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoCloudSpecifiedGroupDialogListener)	
						
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesCloudSpecifiedGroupDialogListener)				
				.create();
				mDialog = dialog;
			}
			break;
			case 119:
			{
				ProgressDialog progressDialog = new ProgressDialog(CardHolderActivity.this);
				dialog = progressDialog;
				progressDialog.setMessage(getResources().getString(R.string.lvl_dialog_checking_license_body));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
			}
			break;
			case 29:
			{
				dialog = CreateAccountDLG();						
				mDialog = dialog;
			}
			break;		
			case 21:
			{
				dialog = CreateSortbyDLG();
				mDialog = dialog;
			}
			break;
			case 25:
			{
				// choose how to share the cards
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setItems(getResources().getStringArray(R.array.SHARE_MODE_ARRAY), 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface aDialog, int aWhich) 
							{
								switch(aWhich)
								{
									// Field dialog 26 is shown before the share-mode dialog 25 is
									// removed.
									case 0:
										showDialog(26);
										removeDialog(25);
										break;
										
									case 1:
										removeDialog(25);
										if(!CommonUtility.hasMountedSDCard())
										{
											Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
											break;
										}
										
										// checkBuyStatus() runs before mIsLitePurchased is read,
										// so an unpurchased lite build gets warning 48 instead of
										// the vCard mail.
										if(Define.isLiteVersion(CardHolderActivity.this))
										{
											CommonUtility.checkBuyStatus(CardHolderActivity.this);
											if(!mGlobal.mIsLitePurchased)
											{
												showDialog(48);
												break;
											}
										}
										
										// A long click shares one card. Otherwise, more than 30
										// selected cards first shows warning 41, whose Yes button
										// runs the same purchase check before makeVCFtoMail().
										if(!mIsLongClick && countSelectNumber() > 30)
										{
											showDialog(41);
										}
										else
										{
											makeVCFtoMail();
										}
										break;
										
									case 2:
										removeDialog(25);
										if(!CommonUtility.hasMountedSDCard())
										{
											Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
											break;
										}
										
										// The wcxf path has the same 30-card warning (42) but no
										// lite purchase check.
										if(!mIsLongClick && countSelectNumber() > 30)
										{
											showDialog(42);
										}
										else
										{
											makeWCXFtoMail();
										}
										break;
								}
							}
						})
				.create();
				mDialog = dialog;
			}
			break;
			case 26:
			{
				// choose the fields to share, all checked at first
				for(int i=0; i<8; i++)
				{
					mFieldCheckStatus[i] = true;
				}
				
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setNegativeButton(getResources().getString(R.string.common_no_label), mNoShareDialogListener)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), mYesShareDialogListener)
				.setMultiChoiceItems(getResources().getStringArray(R.array.SHARE_FIELDS_ARRAY), mFieldCheckStatus, 
						new DialogInterface.OnMultiChoiceClickListener()
						{
							@Override
							public void onClick(DialogInterface aDialog, int aWhich, boolean aIsChecked) 
							{
								mFieldCheckStatus[aWhich] = aIsChecked;
							}
						})
				.create();
				mDialog = dialog;
			}
			break;
			case 41:
			{
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setNegativeButton(getResources().getString(R.string.common_no_label), null)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface aDialog, int aWhich) 
							{
								removeDialog(41);
								if(Define.isLiteVersion(CardHolderActivity.this))
								{
									CommonUtility.checkBuyStatus(CardHolderActivity.this);
									if(!mGlobal.mIsLitePurchased)
									{
										showDialog(48);
									}
									else
									{
										makeVCFtoMail();
									}
								}
								else
								{
									makeVCFtoMail();
								}
							}
						})
				.setMessage(R.string.cardholder_warning_msg)
				.create();
				mDialog = dialog;
			}
			break;
			case 42:
			{
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_share)
				.setNegativeButton(getResources().getString(R.string.common_no_label), null)
				.setPositiveButton(getResources().getString(R.string.common_yes_label), 
						new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface aDialog, int aWhich) 
							{
								removeDialog(42);
								makeWCXFtoMail();
							}
						})
				.setMessage(R.string.cardholder_warning_msg)
				.create();
				mDialog = dialog;
			}
			break;
			case 43:
			{
				dialog = CreateExportDLG();
				mDialog = dialog;
			}
			break;
			case 48:
			{
				dialog = CreateLiteWarningDLG();
				mDialog = dialog;
			}
			break;
			case 107:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;
					progressDialog.setMessage(getResources().getString(R.string.cardholder_export_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}
			break;
			case 116:
			{
				dialog = new ProgressDialog(this);
				if(dialog != null)
				{
					ProgressDialog progressDialog = (ProgressDialog) dialog;
					progressDialog.setMessage(getResources().getString(R.string.image_preview_load_businesscard_wait));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);	
				}
			}
			break;
		}
        return dialog;
    }    

}
