package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.api.services.model.SyncEntry;
import com.google.gdata.util.common.base.Charsets;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.vcard.VCardException;
import com.google.vcard.syncml.pim.vcard.VCardParser;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.utility.UpdateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.PPCloudFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {

	private File[] mPtrListFile = null;
	private ArrayList<PPCloudFile> mListFiles = null;
	/**
	 * Starts at 0, so the first file is checked until another row is chosen.
	 */
	private int mSelectItemIndex = 0;
	private ProgressDialog mImportWcxfProgressDialog = null;
	private ProgressDialog mImportVcfProgressDialog = null;
	private boolean mIsImportRuning = false;
	private WcxfAdapter mWcxfListAdapter = null;
	private CloudWcxfAdapter mCloudWcxfListAdapter = null;
	private VcfAdapter mVcfListAdapter = null;
	private String mImportFilePath = "";
	private Global mGlobal = null;

	public Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {			
			
			// Only the database-copy finish is handled. It closes dialog 100, which Update keeps
			// open while it copies.
			if (aMessage.what == R.id.udm_copydatabase_finish) {
				removeDialog(100);								
			} 
			
		}
	};
   
	class ImportVcfProgress extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(118);

		}

		@Override
		protected void onProgressUpdate(Integer... aProgress) {
			mImportVcfProgressDialog.setProgress(aProgress[0]);
		}

		@Override
		protected void onPostExecute(String aResult) {

			mMessageHandler
					.obtainMessage(R.id.udm_import_vcf_finish)
					.sendToTarget();

		}

		@Override
		protected String doInBackground(String... params) {

			// The file comes from mImportFilePath, which must be set before execute(). The task
			// params are ignored.
			if (mMessageHandler != null) {
				
				mIsImportRuning = true;
				
				// The shared card model is cleared before import so fields from an earlier card do
				// not leak into the imported ones.
				CommonUtility.clearCardModel(CardHolderActivity.this, mGlobal.mCardModelIndex);
				
				VCardParser ptrParser = new VCardParser();
				VDataBuilder ptrDataBuilder = new VDataBuilder();
				
				String getContent = "";

				try {
					final BufferedReader buffer = new BufferedReader(
							new InputStreamReader(new FileInputStream(mImportFilePath), Charsets.UTF_8.displayName()));
					
					String getLine;
					
					while ((getLine = buffer.readLine()) != null) {
						// Each line is re-terminated with "\n", so the parser sees one line-ending
						// style whatever the file used. The whole file is held in memory before
						// parsing.
						getContent += getLine + "\n";
					}
				
					buffer.close();					
						
					if (mMessageHandler != null) { 
						mMessageHandler
								.obtainMessage(R.id.udm_import_vcf_step,
										10, 0).sendToTarget();
					}					
					
					ptrParser.parse(getContent, Charsets.UTF_8.displayName(), ptrDataBuilder);
									
					if (mMessageHandler != null) { 
						mMessageHandler
								.obtainMessage(R.id.udm_import_vcf_step,
										30, 0).sendToTarget();
					}
					
					ArrayList<WCXF_CardModel> getModels = WCXF_Utility.parseVCardFields(CardHolderActivity.this, ptrDataBuilder.vNodeList, true);
					
					int nSize = getModels.size();
					int nIndex = 1;
					
					for (WCXF_CardModel ptrModel: getModels) {
						
						// Group membership comes only from the current default group, never from
						// the file. Default 1 leaves the list empty, 2 gives ["2", "100"], and 100
						// or any other ID gives just that ID.
						ptrModel.mWCCardInfo.mGroupID.clear();
						if (mGlobal.mDefaultGroupID != 1) {
							ptrModel.mWCCardInfo.mGroupID.add(String.valueOf(mGlobal.mDefaultGroupID));
						}
						
						if (mGlobal.mDefaultGroupID != 100) {
							if (mGlobal.mDefaultGroupID == 2) {
								ptrModel.mWCCardInfo.mGroupID.add("100");
							}
						}				
						
						WCXF_Utility.saveFieldToDatabase(CardHolderActivity.this, null, ptrModel, false, String.valueOf(mGlobal.mDefaultGroupID), true, false);
									
						SQLiteDatabase getDb = WCXF_Utility.getSQLiteDatabase(CardHolderActivity.this, true);
						SyncEntry ptrEntry = SyncUtility.querySyncContact(CardHolderActivity.this, getDb, ptrModel.mWCCardInfo.mCardID);
						
						// A sync row is added only when the card has none yet, so a card that
						// already has one keeps its status and action.
						if (ptrEntry == null) {
							ptrEntry = new SyncEntry();
							ptrEntry.mLocalID = ptrModel.mWCCardInfo.mCardID;
							ptrEntry.mModifiedTime = DateUtility.getSyncNowDate();
							ptrEntry.mStatus = 1;
							ptrEntry.mAction = 2;
							SyncUtility.insertSyncContact(CardHolderActivity.this, getDb, ptrEntry);
						}
		        
			          if (mMessageHandler != null) { 		        				
			        	   // Maps card nIndex of nSize onto 30..100, continuing after the 10 and
			        	   // 30 steps above. With 4 cards, the second gives 2/4 = 0.5, so 35 + 30
			        	   // = 65, and the last card always reports 100. An empty file never
			        	   // enters the loop, so nSize is never zero here.
			        	   final float nPercent = (float) nIndex / (float)nSize;
				           final int nProgress = (int) (70.0f * nPercent) + 30;
				        			       
			        	   mMessageHandler
			        	   	.obtainMessage(R.id.udm_import_vcf_step, nProgress, 0)
							.sendToTarget();
			        	   
			        	  ++nIndex;
			          }					
				}
				
				getModels.clear();
				
				} catch (final UnsupportedEncodingException ptrError) {
					ptrError.printStackTrace();
					} catch (final FileNotFoundException ptrError) {
					ptrError.printStackTrace();
					} catch (final IOException ptrError) {
					ptrError.printStackTrace();
					} catch (final VCardException ptrError) {
					ptrError.printStackTrace();
				}
			} // if (mMessageHandler != null)
						
			return null;
		} // protected String doInBackground(String... params)

	} // class ImportVcfProgress extends AsyncTask<String, Integer,
		// String>
	
	class ImportWcxfProgress extends AsyncTask<String, Integer, String> {

		private int mDuplicateCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// These flags are reset before the dialog shows, so a stop or destroy left over from
			// an earlier run cannot end this one.
			mGlobal.mIsWCXFStop = false;
			mGlobal.mIsDestroy = false;
			mDuplicateCount = 0;

			showDialog(103);

		}

		@Override
		protected void onProgressUpdate(Integer... aProgress) {
			mImportWcxfProgressDialog.setProgress(aProgress[0]);
		}

		@Override
		protected void onPostExecute(String aResult) {

			mGlobal.mIsWCXFRuning = false;

			// mIsDestroy is cleared in onPreExecute. A true value here means the activity went
			// away during the import, so no finish message is posted to it. arg1 carries the
			// number of duplicates from WCXFImport.
			if (!mGlobal.mIsDestroy) {
				mMessageHandler.obtainMessage(
						R.id.udm_import_wcxf_finish, mDuplicateCount, 0)
						.sendToTarget();
			}
		
		}

		@Override
		protected String doInBackground(String... params) {

			mGlobal.mIsWCXFRuning = true;

			if (mMessageHandler != null) {
				
				mIsImportRuning = true;
				
				try {
					final boolean isFilter = PreferenceInfo.getInstance().getFilterDuplicate();

					// mDefaultChange is consumed by this import. It is reset to false below, so
					// the next import uses a null group unless it is set again.
					if (mGlobal.mDefaultChange) {

						boolean getIsChange = false;

						/* Import into group 100 while the default group ID is 1 */
						if (mGlobal.mDefaultGroupID == 1) {
							mGlobal.mDefaultGroupID = 100;
							getIsChange = true;
						}

						mDuplicateCount = WCXF_Utility.WCXFImport(
								CardHolderActivity.this,
								mMessageHandler, mImportFilePath,
								String.valueOf(mGlobal.mDefaultGroupID),
								mGlobal.mDefaultChange, isFilter, true);

						/* Restore default setting */
						if (getIsChange) {
							mGlobal.mDefaultGroupID = 1;
						}

					} else {

						mDuplicateCount = WCXF_Utility.WCXFImport(
								CardHolderActivity.this,
								mMessageHandler, mImportFilePath,
								null,
								mGlobal.mDefaultChange, isFilter, true);

					}

					mGlobal.mDefaultChange = false;					
					
				} catch (final UnsupportedEncodingException ptrError) {
					ptrError.printStackTrace();
				}
			} // if (mMessageHandler != null)
			
			// This runs even when the handler is null or the import threw, so a thread waiting on
			// mWcxfSingal is always woken.
			synchronized (mGlobal.mWcxfSingal) {
				mGlobal.mWcxfSingal.notifyAll();
			}

			return null;
		} // protected String doInBackground(String... params)
		
	} // class ImportWcxfProgress extends AsyncTask<String, Integer, String> {
	
	class SearchCloudWcxfThread extends Thread {
		
        public void run() {
        	
        	if (mMessageHandler != null) {
        		
        		boolean isMounted = CommonUtility.hasMountedSDCard();

    			if (isMounted) {
    				
    				if (CommonUtility.checkInternetConnection(CardHolderActivity.this)) {
    					
    					int which = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
    					
    					if (which != -1) {
    						
    						/* Map the drive type preference to the cloud manager ID */
    						int getCloudId = -1;
    						// A preference outside 0..2 leaves getCloudId at -1. Nothing is
    						// listed, but the finish message is still sent.
    						if (which == 0) {
    							getCloudId = 101;
    						} else if (which == 1) {
    							getCloudId = 102;
    						} else if (which == 2) {
    							getCloudId = 100;
    						}
    						
    						if (getCloudId != -1) {
    							
    							boolean isSuccess = true;
    							PPCloudFile getCloudFile = new PPCloudFile();
    							
    							if (getCloudId == 102) {
    								getCloudFile.mPath = "data_exchange";
    								isSuccess = CommonUtility.checkCloudDir(mGlobal.mCloudManager, getCloudId);
    								getCloudFile.mType = "wcxf";
    							} else if (getCloudId == 101) {
    								getCloudFile.mPath = "/WorldCard/data_exchange";
    								isSuccess = CommonUtility.checkCloudDir(mGlobal.mCloudManager, getCloudId);
    							} else if (getCloudId == 100) {
    								// This drive addresses the folder by ID, fetched after the
    								// folder is created. The other two drives use a path.
    								String[] getFolders = {"WorldCard", "data_exchange"};
    								isSuccess = mGlobal.mCloudManager.createFolder(getCloudId, getFolders);
    								if (isSuccess) {
    									getCloudFile.mID = mGlobal.mCloudManager.getFolderId(getCloudId, getFolders);
    								}
    							}
    							
    							// On failure this returns before the finish message, so the error
    							// message alone must close the search state.
    							if (!isSuccess) {
    								mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
    								return;
    							}
    							
    							// The type filter is set for every drive, so only wcxf files are
    							// listed.
    							getCloudFile.mType = "wcxf";
    							mListFiles = mGlobal.mCloudManager.list(getCloudId, getCloudFile);
    						}
    					}
    					
    					mMessageHandler.obtainMessage(R.id.udm_search_cloud_wcxf_finish).sendToTarget();
    					
    					if (mCloudWcxfListAdapter != null) {
    						mCloudWcxfListAdapter.notifyDataSetChanged();
    					}
    					
    				} else {
    					// Without a network mListFiles keeps its previous contents. Only an
    					// unmounted card clears it.
    					mMessageHandler.obtainMessage(R.id.udm_cloud_no_network1).sendToTarget();
    				}
    				
    			} else {
    				// Without a mounted card the list is dropped and the finish message still goes
    				// out, so the UI shows an empty list.
    				if (mListFiles != null) {
    					mListFiles = null;
    				}
    				
    				mMessageHandler.obtainMessage(R.id.udm_search_cloud_wcxf_finish).sendToTarget();
				}
    		}
        }
	} // class SearchCloudWcxfThread extends Thread
	
	class SearchVcfThread extends Thread {
		
        public void run() {
        	
        	if (mMessageHandler != null) {
        		
        		boolean isMounted = CommonUtility.hasMountedSDCard();

    			if (isMounted) {
    				// The vCard and WCXF searches both write mPtrListFile, so the list holds
    				// whichever search ran last.
    				mPtrListFile = getFileList(R.array.vcf);
    				
    				if (mVcfListAdapter != null) {
    					mVcfListAdapter.notifyDataSetChanged();
    				}
    				
    			} else {
    				if (mPtrListFile != null) {
    					mPtrListFile = null;
    				}
				}
    			
    			// The finish message is sent whether or not a card is mounted.
    			mMessageHandler.obtainMessage(R.id.udm_search_vcf_finish).sendToTarget();
    			
    		}
        }
	} // class SearchVcfThread extends Thread
	
	class SearchWcxfThread extends Thread {
		
        public void run() {
        	
        	if (mMessageHandler != null) {
        		
        		boolean isMounted = CommonUtility.hasMountedSDCard();

    			if (isMounted) {
    				mPtrListFile = getFileList(R.array.wcxf);
    				
    				if (mWcxfListAdapter != null) {
    					mWcxfListAdapter.notifyDataSetChanged();
    				}
    				
    			} else {
    				if (mPtrListFile != null) {
    					mPtrListFile = null;
    				}
				}
    			
    			mMessageHandler.obtainMessage(R.id.udm_search_wcxf_finish).sendToTarget();
    			
    		}
        }
	} // class SearchWcxfThread extends Thread
	
	
	class Update extends Thread {

        public void run() {

        	if (mUpdateHandler != null) {
        		// The copy finishes before the message is sent, so dialog 100 stays up for the
        		// whole copy.
        		UpdateUtility.copyDatabasebyLang(CardHolderActivity.this);
        		mUpdateHandler.obtainMessage(R.id.udm_copydatabase_finish).sendToTarget();
        	}
        }
	} // class Update extends Thread	

	/**
	 * Row holder shared by the WCXF and vCard lists. Both inflate wcxf_list_item.
	 */
	class WCXFView {
    	RadioButton mDisplayFileName;
    	TextView mDisplayFilePath;
    	TextView mDisplayRecord;
    }
	
	class WcxfAdapter extends ArrayAdapter<File> {

		LayoutInflater mInflater = null;
		ArrayList<File> mListFiles = new ArrayList<File>();
		Context mContext = null;
		
		/**
		 * aListFiles must not be null, because the for-each would throw. The files are copied into
		 * this adapter's own list, which getCount and getView use instead of the base adapter's
		 * empty storage.
		 */
		public WcxfAdapter(Context aContext, int aResourceId, File[] aListFiles) {
			super(aContext, aResourceId);

			this.mListFiles.clear();
			for (File ptrFile: aListFiles) {
				mListFiles.add(ptrFile);
			} 
			mContext = aContext;
		}

		@Override
		public int getCount() {
			return mListFiles.size();
		}

		@Override
		public long getItemId(int aIndex) {
			return aIndex;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			
			View getView = aConvertView;
            WCXFView ptrViewHolder;
            
            if (getView == null) {
            	
            	if (mInflater == null) {
            		mInflater = (LayoutInflater) mContext
            				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            	}
            	
               	getView = mInflater.inflate(R.layout.wcxf_list_item, null);
               	 
               	ptrViewHolder = new WCXFView();
               	ptrViewHolder.mDisplayFileName = (RadioButton)getView.findViewById(R.id.wcxf_item_filename);
               	ptrViewHolder.mDisplayFilePath = (TextView)getView.findViewById(R.id.wcxf_item_path);
               	ptrViewHolder.mDisplayRecord = (TextView)getView.findViewById(R.id.wcxf_item_record);
               	getView.setTag(ptrViewHolder);
                
			} else { 

				ptrViewHolder = (WCXFView)getView.getTag();
				
			}
			
			File ptrFile = mListFiles.get(aPosition);
			
			if (ptrFile != null) {
				
				// The record count is read from the file each time a row is bound, including when
				// a recycled row is reused while scrolling.
				int getRecordNumber = WCXF_Utility.getWCXFRecordNumber(CardHolderActivity.this, ptrFile.getAbsolutePath());
				
				ptrViewHolder.mDisplayFileName.setText(ptrFile.getName());
				ptrViewHolder.mDisplayFilePath.setText(ptrFile.getParent());
				String getRecordString = new StringBuilder(String.valueOf(String.valueOf(getRecordNumber))).
				append(" ").append(mContext.getResources().getString(R.string.wcxf_record)).toString();

				ptrViewHolder.mDisplayRecord.setText(getRecordString);
			}
			
		    /* The radio button only shows the selection; the row takes the click */
			ptrViewHolder.mDisplayFileName.setClickable(false);
			// Recycled rows keep their old checked state, so it is cleared before only the row at
			// mSelectItemIndex is checked again.
			ptrViewHolder.mDisplayFileName.setChecked(false);
			
			if (mSelectItemIndex == aPosition) {			
				ptrViewHolder.mDisplayFileName.setChecked(true);
			}
			
			return (getView);
		}
	} // class WcxfAdapter extends ArrayAdapter<File> {
	
	/** vCard Adapter */
	class VcfAdapter extends ArrayAdapter<File> {

		LayoutInflater mInflater = null;
		ArrayList<File> mListFiles = new ArrayList<File>();
		Context mContext = null;
		
		/**
		 * Same rule as WcxfAdapter: aListFiles must not be null, and the files are copied into
		 * this adapter's own list.
		 */
		public VcfAdapter(Context aContext, int aResourceId, File[] aListFiles) {
			super(aContext, aResourceId);

			this.mListFiles.clear();
			for (File ptrFile: aListFiles) {
				mListFiles.add(ptrFile);
			} 
			mContext = aContext;
		}

		@Override
		public int getCount() {
			return mListFiles.size();
		}

		@Override
		public long getItemId(int aIndex) {
			return aIndex;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			
			View getView = aConvertView;
            WCXFView ptrViewHolder;
            
            if (getView == null) {
            	
            	if (mInflater == null) {
            		mInflater = (LayoutInflater) mContext
            				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            	}
            	
               	getView = mInflater.inflate(R.layout.wcxf_list_item, null);
               	 
               	ptrViewHolder = new WCXFView();
               	ptrViewHolder.mDisplayFileName = (RadioButton)getView.findViewById(R.id.wcxf_item_filename);
               	ptrViewHolder.mDisplayFilePath = (TextView)getView.findViewById(R.id.wcxf_item_path);
               	ptrViewHolder.mDisplayRecord = (TextView)getView.findViewById(R.id.wcxf_item_record);
               	
               	// vCard rows show no record count, so the count view is hidden once when the row
               	// is created and stays hidden when the row is reused.
               	if (ptrViewHolder.mDisplayRecord != null) {
               		ptrViewHolder.mDisplayRecord.setVisibility(View.GONE);
               	}
               	
               	getView.setTag(ptrViewHolder);
                
			} else { 

				ptrViewHolder = (WCXFView)getView.getTag();
				
			}
			
			File ptrFile = mListFiles.get(aPosition);
			
			if (ptrFile != null) {
				
				ptrViewHolder.mDisplayFileName.setText(ptrFile.getName());
				ptrViewHolder.mDisplayFilePath.setText(ptrFile.getParent());
			}
			
		    /* The radio button only shows the selection; the row takes the click */
			ptrViewHolder.mDisplayFileName.setClickable(false);
			// Cleared on every bind so that a recycled row does not keep a stale check.
			ptrViewHolder.mDisplayFileName.setChecked(false);
			
			if (mSelectItemIndex == aPosition) {			
				ptrViewHolder.mDisplayFileName.setChecked(true);
			}
			
			return (getView);
		}
	} // class VcfAdapter extends ArrayAdapter<File> {
	
} /* public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener */
