package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.PPCloudFile;
import com.zenvetia.cloud.drive.PPCloudInfo;
import com.zenvetia.cloud.drive.PPCloudListener;
import java.io.File;
import java.util.ArrayList;

/**
 * This activity shows the card list and runs the WCXF export, cloud upload and download tasks,
 * which report back through mMessageHandler.
 */
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {
	private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
	private CardAdapter mCardAdapter = null;
	private ArrayList<PPCloudFile> mListFiles = null;
	private int mSelectItemIndex = 0;
	private ProgressDialog mExportWcxfProgressDialog = null;
	private ProgressDialog mDownloadWcxfProgressDialog = null;

	private int mCloudId = -1;
	private boolean mIsEditMode = false;
	private boolean mIsExportSucess = false;
	private boolean mIsConfigChange = false;
	private boolean mIsSyncUpdate = false;
	private boolean mIsReUpload = false;
	private int mTotalExportRecords = 0;
	private String mExportWcxfName = "";
	private Global mGlobal = null;

	private boolean mCanLoading = true;
	private boolean mIsUpdate = false;
	private String mDwonloadPath = "";


	class WCXFView {
		RadioButton mDisplayFileName;
		TextView mDisplayFilePath;
		TextView mDisplayRecord;
	}

	class CloudWcxfAdapter extends ArrayAdapter<File> {

		LayoutInflater mInflater = null;
		ArrayList<PPCloudFile> mListFiles = new ArrayList<PPCloudFile>();
		Context mContext = null;

		public CloudWcxfAdapter(Context context, int layoutResource, ArrayList<PPCloudFile> aListFiles) {
			super(context, layoutResource);
			// The adapter then shares the caller's list rather than copying it, and getCount reads
			// from it instead of from ArrayAdapter's own storage.
			mListFiles.clear();
			mListFiles = aListFiles;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mListFiles.size();
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WCXFView ptrViewHolder = null;
			if (convertView == null) {
				if (mInflater == null) {
					mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = mInflater.inflate(R.layout.wcxf_list_item, null);
				ptrViewHolder = new WCXFView();
				ptrViewHolder.mDisplayFileName = (RadioButton) convertView.findViewById(R.id.wcxf_item_filename);
				ptrViewHolder.mDisplayFilePath = (TextView) convertView.findViewById(R.id.wcxf_item_path);
				ptrViewHolder.mDisplayRecord = (TextView) convertView.findViewById(R.id.wcxf_item_record);
				if (ptrViewHolder.mDisplayRecord != null) {
					// This list shows only the name and size, so the record line is hidden.
					ptrViewHolder.mDisplayRecord.setVisibility(View.GONE);
				}

				convertView.setTag(ptrViewHolder);
			} else {
				ptrViewHolder = (WCXFView) convertView.getTag();
			}

			PPCloudFile ptrFile = mListFiles.get(position);
			if (ptrFile != null) {
				ptrViewHolder.mDisplayFileName.setText(ptrFile.mName);
				// The size in bytes is converted to MB, for example 1572864 / 1048576 = 1.500 MB.
				// The format uses the default locale, so the decimal separator can vary.
				float getSize = ptrFile.mFileSize / (1024 * 1024.0f);
				String getSizeString = String.format("%1$.3f", getSize) + " MB";
				ptrViewHolder.mDisplayFilePath.setText(getSizeString);
			}

			// The row is not clickable, so taps reach the list. The check is reset on every bind
			// because views are recycled, leaving only mSelectItemIndex checked.
			ptrViewHolder.mDisplayFileName.setClickable(false);
			ptrViewHolder.mDisplayFileName.setChecked(false);
			if (mSelectItemIndex == position) {
				ptrViewHolder.mDisplayFileName.setChecked(true);
			}

			return convertView;
		}
	}

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Until mCanLoading is set back to true, further broadcasts only set mIsUpdate so that
			// a later reload can be run.
			if (!mCanLoading) {
				mIsUpdate = true;
				return;
			}

			mCanLoading = false;
			// In edit mode the list is not replaced under the user; mIsSyncUpdate marks that a
			// reload is still owed.
			if (!mIsEditMode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reloadCardRecordList(mIsConfigChange);
						switchMode(mIsConfigChange);
						// The reload and mode switch run before the finish message, so its handler
						// sees the new list.
						mMessageHandler.obtainMessage(R.id.udm_load_data_finish).sendToTarget();
					}
				});
			} else {
				mIsSyncUpdate = true;
			}
		}
	}

	class DownloadWcxfProgress extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (mDownloadWcxfProgressDialog != null) {
				// The progress is reset before the dialog is shown, so a reused dialog does not
				// start at the last value.
				mDownloadWcxfProgressDialog.setProgress(0);
			}
			showDialog(120);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// This assumes dialog 120 has already been created.
			mDownloadWcxfProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mGlobal.mIsWCXFRuning = false;
			if (mDownloadWcxfProgressDialog != null && mDownloadWcxfProgressDialog.isShowing()) {
				mDownloadWcxfProgressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mGlobal.mIsWCXFRuning = true;
			if (mMessageHandler != null) {
				String name = "cloud_download.wcxf";
				// The download always goes to the same temporary path, which overwrites any
				// earlier download.
				mDwonloadPath = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + name;
				// The outcome is reported only through handler messages, not through this task's
				// onProgressUpdate.
				mGlobal.mCloudManager.downloadFile(mCloudId, mListFiles.get(mSelectItemIndex), mDwonloadPath, new PPCloudListener() {

					@Override
					public void onFailed() {
						mMessageHandler.obtainMessage(R.id.udm_download_wcxf_failed).sendToTarget();
					}

					@Override
					public void onProgress(int Progress) {
						mMessageHandler.obtainMessage(R.id.udm_download_wcxf_step, Progress, -1).sendToTarget();
					}

					@Override
					public void onFinish() {
						mMessageHandler.obtainMessage(R.id.udm_download_wcxf_finish).sendToTarget();
					}

					@Override
					public void onCancel() {
					}
				});
			}

			return null;
		}
	}

	class ExportCloudWcxfProgress extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mGlobal.mIsWCXFStop = false;
			mGlobal.mIsDestroy = false;
			// The count sets the dialog's range before showDialog(112), and it is counted again in
			// doInBackground.
			ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
			if (ptrCheckBoxStatus != null) {
				mTotalExportRecords = 0;
				for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
					for (CardInfoItem obj: mContentList) {
						if (obj.getIsSeparation() == false) {
							if (obj.getCardID() != null) {
								// Because of the short-circuit, equals only runs for checked
								// statuses, so unchecked ones may have a null mCardID. A card ID
								// that appears in two non-separator items is counted twice.
								if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
									++mTotalExportRecords;
								}
							}
						}
					}
				}
			}
			showDialog(112);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mExportWcxfProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mGlobal.mIsWCXFRuning = false;
			if (mExportWcxfProgressDialog != null && mExportWcxfProgressDialog.isShowing()) {
				mExportWcxfProgressDialog.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mGlobal.mIsWCXFRuning = true;
			if (mMessageHandler != null) {
				mIsExportSucess = false;

				// count total records
				ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
				if (ptrCheckBoxStatus != null) {
					mTotalExportRecords = 0;
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										++mTotalExportRecords;
									}
								}
							}
						}
					}
					String ptrSuffixFileName = DateUtility.getExportFileName();
					ptrSuffixFileName = (ptrSuffixFileName + ".wcxf");
					mExportWcxfName = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + "cloud_upload.wcxf";
					ArrayList<String> ptrExportCardList = new ArrayList<String>();
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										ptrExportCardList.add(obj.getCardID());
									}
								}
							}
						}
					}
					// When mIsReUpload is set, the existing cloud_upload.wcxf is sent again
					// without being re-exported; the flag is cleared so only one pass skips the
					// export.
					if (!mIsReUpload) {
						WCXF_Utility.exportWCXF(CardHolderActivity.this, mExportWcxfName, ptrExportCardList, mMessageHandler, false);
					}
					mIsReUpload = false;
					// check network
					if (!CommonUtility.checkInternetConnection(CardHolderActivity.this)) {
						mMessageHandler.obtainMessage(R.id.udm_cloud_no_network2).sendToTarget();
						return null;
					}

					int getCloudDriverType = PreferenceInfo.getInstance().getCloudDriveType(CardHolderActivity.this);
					// A value of -1, or any type other than 0, 1 or 2, leaves getCloudId at -1,
					// and no upload is made.
					if (getCloudDriverType != -1) {
						// map the preference value to the cloud manager's drive id
						int getCloudId = -1;
						if (getCloudDriverType == 0) {
							getCloudId = 101;
						} else if (getCloudDriverType == 1) {
							getCloudId = 102;
						} else if (getCloudDriverType == 2) {
							getCloudId = 100;
						}

						if (getCloudId != -1) {
							File getFile = new File(mExportWcxfName);
							if (getFile.exists()) {
								PPCloudInfo getInfo = mGlobal.mCloudManager.getDriveInfo(getCloudId);
								if (getInfo == null) {
									mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
								} else {
									// For example, total 100 and used 40 leave 60 free, so a 70
									// byte file fails with arg1 = 1.
									long getCloudFreeSize = getInfo.mTotalSpace - getInfo.mUsedSpace;
									// check free space
									if (getCloudFreeSize < getFile.length()) {
										mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 1, 0).sendToTarget();
									// check max file
									} else if (getCloudId == 102 && getInfo.mMaxFileSize < getFile.length()) {
										mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 2, 0).sendToTarget();
									} else {
										boolean getFlag = true;
										PPCloudFile getCloudFile = new PPCloudFile();
										if (getCloudId == 102) {
											// The cloud name is dated and ends in .wcxf, while the
											// local temporary file always keeps the fixed name.
											getCloudFile.mName = ptrSuffixFileName;
											getCloudFile.mPath = "data_exchange";
										} else if (getCloudId == 101) {
											getCloudFile.mName = ptrSuffixFileName;
											getCloudFile.mPath = "/WorldCard/data_exchange";
										} else if (getCloudId == 100) {
											getCloudFile.mName = ptrSuffixFileName;
											String[] getFolders = new String[2];
											getFolders[0] = "WorldCard";
											getFolders[1] = "data_exchange";

											// Only drive 100 needs the folders created first, and
											// the file is then addressed by folder id rather than
											// by path.
											getFlag = mGlobal.mCloudManager.createFolder(getCloudId, getFolders);
											if (getFlag) {
												getCloudFile.mID = mGlobal.mCloudManager.getFolderId(getCloudId, getFolders);
											}
										}
										// folder creation failed
										if (!getFlag) {
											mMessageHandler.obtainMessage(R.id.udm_cloud_create_folder_error).sendToTarget();
										} else {
											// upload file
											mGlobal.mCloudManager.insertFile(getCloudId, getCloudFile, getFile, new PPCloudListener() {

												@Override
												public void onFailed() {
													mMessageHandler.obtainMessage(R.id.udm_upload_wcxf_failed, 0, 0).sendToTarget();
												}

												@Override
												public void onProgress(int Progress) {
													// Upload progress is carried in arg2, while download
													// progress uses arg1, so the handler must read each
													// message type differently.
													mMessageHandler.obtainMessage(
															R.id.udm_export_wcxf_step, -1, Progress)
															.sendToTarget();
												}

												@Override
												public void onFinish() {
													// The temporary file is deleted only after a
													// successful upload, so a failed upload leaves it in
													// place for mIsReUpload.
													String getExportWcxfName = CommonUtility.getStorageTmpDirectory(CardHolderActivity.this) + "/" + "cloud_upload.wcxf";
													File getDeleteFile = new File(getExportWcxfName);
													if (getDeleteFile != null) {
														if (getDeleteFile.exists()) {
															getDeleteFile.delete();
														}
													}
													mIsExportSucess = true;
													// The finish message is suppressed if the activity
													// has been marked destroyed.
													if (!mGlobal.mIsDestroy) {
														mMessageHandler.obtainMessage(R.id.udm_export_wcxf_finish).sendToTarget();
													}
												}

												@Override
												public void onCancel() {
													mMessageHandler.obtainMessage(R.id.udm_export_cloud_wcxf_cancel).sendToTarget();
												}
											});
										}
									}
								}
							}
						}
					}
				}
			}

			// notifyAll must be called while holding the monitor of mWcxfSingal, or it throws
			// IllegalMonitorStateException.
			synchronized (mGlobal.mWcxfSingal) {
				mGlobal.mWcxfSingal.notifyAll();
			}

			return null;
		}
	}

	class ExportWcxfProgress extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mGlobal.mIsWCXFStop = false;
			mGlobal.mIsDestroy = false;
			ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
			if (ptrCheckBoxStatus != null) {
				mTotalExportRecords = 0;
				for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
					for (CardInfoItem obj: mContentList) {
						if (obj.getIsSeparation() == false) {
							if (obj.getCardID() != null) {
								if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
									++mTotalExportRecords;
								}
							}
						}
					}
				}
			}
			showDialog(112);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mExportWcxfProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mGlobal.mIsWCXFRuning = false;
			if (!mGlobal.mIsDestroy) {
				mMessageHandler.obtainMessage(R.id.udm_export_wcxf_finish).sendToTarget();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mGlobal.mIsWCXFRuning = true;
			if (mMessageHandler != null) {
				mIsExportSucess = false;

				// count total records
				ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter.getCheckItem();
				if (ptrCheckBoxStatus != null) {
					mTotalExportRecords = 0;
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										++mTotalExportRecords;
									}
								}
							}
						}
					}
					// A local export goes to a dated file name, unlike the fixed temporary name
					// used for the cloud upload.
					mExportWcxfName = CommonUtility.getAbsoluteFileName(CardHolderActivity.this, 1, DateUtility.getExportFileName(), ".wcxf");
					ArrayList<String> ptrExportCardList = new ArrayList<String>();
					for (CardAdapter.CardStatus ptr: ptrCheckBoxStatus) {
						for (CardInfoItem obj: mContentList) {
							if (obj.getIsSeparation() == false) {
								if (obj.getCardID() != null) {
									if (ptr.mIsCheck == true && ptr.mCardID.equals(obj.getCardID())) {
										ptrExportCardList.add(obj.getCardID());
									}
								}
							}
						}
					}
					WCXF_Utility.exportWCXF(CardHolderActivity.this, mExportWcxfName, ptrExportCardList, mMessageHandler, false);
					// This is set as soon as exportWCXF returns, and only when a check list
					// exists.
					mIsExportSucess = true;
				}
				mMessageHandler.obtainMessage(R.id.udm_export_wcxf_finish).sendToTarget();
			}

			synchronized (mGlobal.mWcxfSingal) {
				mGlobal.mWcxfSingal.notifyAll();
			}

			return null;
		}
	}
}
