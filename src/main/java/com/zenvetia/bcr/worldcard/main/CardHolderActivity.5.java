package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cloud.drive.CloudManager;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Card holder screen. Progress dialogs and the overlay index view are torn down in onPause and
 * rebuilt in onResume, while the running import/export tasks outlive the pause.
 */
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {

	private static final int IMAGE_RESULT = 100;
	private static final int SEND_RESULT = 1000;
	private char mIndexString[] = null;
	private TextView mDialogText;
	private RelativeLayout mSearchLayout = null;
	private EditText mSearchEdit = null;
	private ImageButton mManageButton = null;
	/**
	 * onResume reloads when this list is empty or its size differs from mPtrCardInfoList, unless a
	 * search keyword is set.
	 */
	public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
	private ArrayList<CardInfoItem> mPtrCardInfoList = new ArrayList<CardInfoItem>();
	private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
	private CardAdapter mCardAdapter = null;
	private WindowManager mWindowManager = null;
	private ProgressDialog mImportWcxfProgressDialog = null;
	private ProgressDialog mImportVcfProgressDialog = null;
	private ProgressDialog mExportWcxfProgressDialog = null;
	private ProgressDialog mDownloadWcxfProgressDialog = null;
	private ImportWcxfProgress mImportWcxfProgress = null;
	private ImportVcfProgress mImportVcfProgress = null;
	private ExportWcxfProgress mExportWcxfProgress = null;
	private ExportCloudWcxfProgress mExportCloudWcxfProgress = null;
	private DownloadWcxfProgress mDownloadWcxfProgress = null;
	private boolean mIsEditMode = false;
	private boolean mIsImportFile = false;
	private boolean mIsImportRuning = false;
	private boolean mIsDeleteRuning = false;
	private boolean mIsConfigChange = false;
	private boolean mIsSyncUpdate = false;
	private boolean mIsCloudEnable = false;
	private String mSearchKeyword = "";
	private HandlerThread mMainSearchThread = null;
	private Handler mSearchHandler = null;
	private boolean mIsIntent = false;
	private String mSendFilePath = "";

	private Global mGlobal = null;
	private Dialog mDialog = null;
	private Dialog mListDialog = null;

	@Override
	protected void onDestroy() {
		// With cloud enabled, the saved group replaces the current one before it is persisted.
		if (mIsCloudEnable) {
			mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
			PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mListDialog != null) {
			mListDialog.dismiss();
		}
		if (mImportWcxfProgressDialog != null) {
			mImportWcxfProgressDialog.dismiss();
		}
		if (mImportVcfProgressDialog != null) {
			mImportVcfProgressDialog.dismiss();
		}
		if (mExportWcxfProgressDialog != null) {
			mExportWcxfProgressDialog.dismiss();
		}
		if (mDownloadWcxfProgressDialog != null) {
			mDownloadWcxfProgressDialog.dismiss();
		}
		super.onDestroy();
		JNISDK.Disconnect();

		if (mSearchHandler != null) {
			// Pending search work is removed before the thread quits, so nothing queued runs after
			// teardown.
			mSearchHandler.removeCallbacks(mSearchRunnable);
		}
		if (mMainSearchThread != null) {
			mMainSearchThread.quit();
		}
		// Shared flags in Global are reset so the next screen does not inherit add-image or
		// back-image mode.
		mGlobal.mAddImageMode = false;
		mGlobal.mDefaultChange = false;
		mGlobal.mIsSwitchToBackImage = false;
		if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
			// Normally skipped: onPause already removes the overlay and nulls it.
			mWindowManager.removeView(mDialogText);
		}

		// Written on every destroy, so the last current group is persisted even without cloud.
		PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntentData) {
		super.onActivityResult(aRequestCode, aResultCode, aIntentData);

		if (aRequestCode == IMAGE_RESULT && aResultCode == RESULT_OK) {
			if (aIntentData != null) {
				Uri getUri = aIntentData.getData();
				if (getUri != null) {
					String getPath = getUri.getPath();
					// Picasa item URIs are refused with a toast rather than loaded.
					if (getPath != null && getPath.startsWith("/picasa/item/")) {
						Toast.makeText(CardHolderActivity.this,
								getResources().getString(R.string.image_preview_load_picasa_failed), Toast.LENGTH_LONG)
								.show();
					} else {
						String getFileName = BitmapUtility.getFilePathFromUri(getContentResolver(), getUri);
						if (getFileName != null) {
							// Upper-casing makes the extension check case-insensitive, e.g.
							// "card.jpeg" becomes "CARD.JPEG".
							getFileName = getFileName.toUpperCase();
							if ((getFileName.endsWith("JPG") || getFileName.endsWith("JPEG"))
									&& BitmapUtility.loadJpgFile(CardHolderActivity.this, aIntentData, 1000)) {
								// In add-image mode, the loaded image is written as the card's
								// front image, named "<cardID>Front.jpg", e.g. ID 42 gives
								// "42Front.jpg".
								if (mGlobal.mAddImageMode) {
									mGlobal.mCardHolderMode = true;
									WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
									if (ptrCardModel != null) {
										String getSaveFileName = new StringBuilder(String.valueOf(ptrCardModel.mWCCardInfo.mCardID)).append(
												"Front.jpg").toString();
										CommonUtility.writeImageFile(this, getSaveFileName, ptrCardModel.mWCCardRecogInfo.mCardImageFront);
									}
									SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
									SyncEntry getSyncEntry = SyncUtility.querySyncContact(this, mySQL, ptrCardModel.mWCCardInfo.mCardID);
									if (getSyncEntry != null) {
										getSyncEntry.mModifiedTime = DateUtility.getSyncNowDate();
										getSyncEntry.mStatus = 1;
										// Only action 0 is rewritten: 2 when the Google ID is null
										// or empty, otherwise 1. Any other action is kept.
										if (getSyncEntry.mAction == 0) {
											if (getSyncEntry.mGoogleID == null || getSyncEntry.mGoogleID.length() == 0) {
												getSyncEntry.mAction = 2;
											} else {
												getSyncEntry.mAction = 1;
											}
										}
										getSyncEntry.mFrontETag = "";
										SyncUtility.updateSyncContactByLocal(this, mySQL, getSyncEntry);
									}
								}

								Intent getIntent = new Intent(this, ImagePreviewActivity.class);
								// If ImagePreviewActivity is already in the task, the activities
								// above it are closed instead of stacking a new copy.
								getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getIntent.putExtra("BATCH_ENABLE", false);
								getIntent.putExtra("IMAGE_PROCESS_ENABLE", true);
								if (mGlobal.mAddImageMode) {
									getIntent.putExtra("LOAD_CARD_ENABLE", false);
								} else {
									getIntent.putExtra("LOAD_CARD_ENABLE", true);
								}
								getIntent.putExtra("CARDHOLDER_ENTER", mGlobal.mCardHolderMode);
								startActivity(getIntent);
								// Returning skips the failure toast below. That toast covers no
								// file path, a non-JPEG name, and a failed load.
								return;
							}
						}
						Toast.makeText(CardHolderActivity.this,
								getResources().getString(R.string.image_preview_load_jpg_failed), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		} else if (aRequestCode == SEND_RESULT && aResultCode == RESULT_CANCELED) {
			if (mSendFilePath != null && mSendFilePath.length() > 0) {
				mSendFilePath = "";
			}
		} else if (aRequestCode == 1) {
			// On success the result is handed on with request code 2. Otherwise the selected drive
			// is disabled and logged out, and the type is set to -1, so onResume no longer
			// attempts a login.
			if (aResultCode == RESULT_OK) {
				mGlobal.mCloudManager.onActivityResult(2, aResultCode, aIntentData);
			} else {
				removeDialog(119);
				int getCloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				// Drive type 0 maps to 101, 1 to 102 and 2 to 100. Any other type only releases
				// the manager.
				if (getCloudDriveType == 0) {
					mGlobal.mCloudManager.disableCloud(101);
					// Remove account info
					mGlobal.mCloudManager.logout(101);
				} else if (getCloudDriveType == 1) {
					mGlobal.mCloudManager.disableCloud(102);
					// Remove account info
					mGlobal.mCloudManager.logout(102);
				} else if (getCloudDriveType == 2) {
					mGlobal.mCloudManager.disableCloud(100);
					mGlobal.mCloudManager.logout(100);
				}
				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
			}

		} else if (aRequestCode == 2001) {
			removeDialog(119);
			if (aResultCode == RESULT_OK) {
				if (CommonUtility.hasMountedSDCard() == false) {
					Toast.makeText(CardHolderActivity.this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (CommonUtility.checkInternetConnection(this) == true) {
						showDialog(111);
						SearchCloudWcxfThread getSearchCloudWcxfThread = new SearchCloudWcxfThread();
						if (getSearchCloudWcxfThread != null) {
							getSearchCloudWcxfThread.start();
						}
					} else {
						Toast.makeText(CardHolderActivity.this, R.string.main_ac_network_warning, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				int getCloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				if (getCloudDriveType == 0) {
					mGlobal.mCloudManager.disableCloud(101);
					// Remove account info
					mGlobal.mCloudManager.logout(101);
				} else if (getCloudDriveType == 1) {
					mGlobal.mCloudManager.disableCloud(102);
					// Remove account info
					mGlobal.mCloudManager.logout(102);
				} else if (getCloudDriveType == 2) {
					mGlobal.mCloudManager.disableCloud(100);
					mGlobal.mCloudManager.logout(100);
				}
				mGlobal.mCloudManager.releaseAll();
				PreferenceInfo.getInstance().setCloudDriveType(this, -1);
			}
		} else if (aResultCode == 2003) {
			removeDialog(119);
		}
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsCloudEnable == false) {
				// In non-cloud edit mode, back leaves edit mode instead of closing the screen. The
				// list is reloaded first when a sync update is pending.
				if (mIsEditMode) {
					if (mIsSyncUpdate) {
						reloadCardRecordList(mIsConfigChange);
					}
					mIsEditMode = false;
					switchMode(false);
					mCardAdapter.resetSelectedItem();
					setEnable();
					return (true);
				}
				if (mManageButton != null) {
					mManageButton.setBackgroundResource(R.drawable.cardholder_button_manage);
				}
			} else {
				mGlobal.mDefaultGroupID = mGlobal.mSaveGroupID;
				PreferenceInfo.getInstance().setCardholderCategoryID(this, String.valueOf(mGlobal.mDefaultGroupID));
			}
			finish();
			return (true);
		} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
			if (mSearchLayout != null) {
				mSearchEdit = (EditText) findViewById(R.id.cardholder_search_context);
				if (mSearchEdit != null) {
					mSearchEdit.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
				}
			}

			return (true);
		} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
			// Menu is swallowed while editing. Otherwise it falls through to the default handling.
			if (mIsEditMode == true) {
				return (true);
			}
		}

		return (super.onKeyDown(aKeyCode, aEvent));
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonUtility.writeToFile(this, "CardHolderActivity onPause()\n");
		if (mGlobal.mMainActivity != null) {
			if (mSearchEdit != null) {
				InputMethodManager imm = (InputMethodManager) mGlobal.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
			}
		}
		// These dialogs are dismissed on pause and shown again in onResume while their task is
		// still running.
		if (mImportWcxfProgressDialog != null) {
			mImportWcxfProgressDialog.dismiss();
		}
		if (mExportWcxfProgressDialog != null) {
			mExportWcxfProgressDialog.dismiss();
		}
		if (mImportVcfProgressDialog != null) {
			mImportVcfProgressDialog.dismiss();
		}
		if (mDownloadWcxfProgressDialog != null) {
			mDownloadWcxfProgressDialog.dismiss();
		}
		if (mWindowManager != null) {
			if (mDialogText != null) {

				// Nulled so onResume inflates a fresh overlay instead of removing it a second
				// time.
				mWindowManager.removeView(mDialogText);
				mDialogText = null;
			}
		}
	}

	@Override
	protected void onResume() {
		// Adding a view that is already attached to the WindowManager throws, so a surviving
		// overlay is removed before being added again.
		if (mDialogText == null) {
			mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
			mDialogText.setVisibility(View.INVISIBLE);
		} else {
			// 估且先拿掉我们要show的玩意儿, 因为我们要show的是个View
			mWindowManager.removeView(mDialogText);
		}

		// 把一个新的View加到WindowManager上.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay neither takes focus nor touches, so input still reaches the activity beneath
		// it.
		mWindowManager.addView(mDialogText, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
		mGlobal.mCardHolderMode = false;
		if (mImportWcxfProgress != null) {
			if (mImportWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(103);
			}
		}
		if (mImportVcfProgress != null) {
			if (mImportVcfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(118);
			}
		}
		if (mExportWcxfProgress != null) {
			if (mExportWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(112);
			}
		}
		if (mExportCloudWcxfProgress != null) {
			if (mExportCloudWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				// Cloud export reuses the same dialog id as the local export.
				showDialog(112);
			}
		}
		if (mDownloadWcxfProgress != null) {
			if (mDownloadWcxfProgress.getStatus() == AsyncTask.Status.RUNNING) {
				showDialog(120);
			}
		}
		if (mListDialog != null) {
			mListDialog.show();
		}
		super.onResume();

		// A resume caused by an intent skips the reload and service start once. The flag is then
		// cleared, so the next resume runs normally.
		if (mIsIntent) {
			mIsIntent = false;
		} else {
			mGlobal.mIsInsertContact = false;
			Intent getIntent = new Intent(mGlobal.mMainActivity, BatchService.class);
			if (getIntent != null) {
				startService(getIntent);
			}
			if (CommonUtility.checkInternetConnection(this)) {
				int getCloudDriveType = PreferenceInfo.getInstance().getCloudDriveType(this);
				if (getCloudDriveType == 0) {

					// Only drive type 0 creates and logs in the cloud manager here. An existing
					// manager that is not logged in gets the handler and a resume call.
					if (mGlobal.mCloudManager == null) {
						mGlobal.mCloudManager = CloudManager.getInstance();
						mGlobal.mCloudManager.enableCloud(101);
						mGlobal.mCloudManager.onCreate(this);
						mGlobal.mCloudManager.login(101);
					}

					if (mGlobal.mCloudManager != null) {
						if (mGlobal.mCloudManager.isLogin(101) == false) {
							mGlobal.mCloudManager.setHandler(101, mMessageHandler, R.id.udm_authentication_finish);
							mGlobal.mCloudManager.onResume(this);
						}
					}
				}
			}
			// While a delete runs, only its dialog is shown and the list is not reloaded. updateUI
			// still runs.
			if (mIsDeleteRuning) {
				showDialog(109);
			} else {
				// Keeps the screen on so a pending import is not cut off by sleep. mIsImportRuning
				// stops a second start.
				if (mIsImportFile && !mIsImportRuning) {
					this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					mImportWcxfProgress = (ImportWcxfProgress) new ImportWcxfProgress().execute("");
				} else if (!mIsImportFile) {
					// Example: no keyword, 10 items here and 8 in mPtrCardInfoList gives a reload.
					// With a keyword set, only mIsReloadData forces one.
					if ((mSearchKeyword.length() == 0 && (mCardInfoList.size() == 0 || mCardInfoList.size() != mPtrCardInfoList.size())) || (mGlobal.mIsReloadData)) {
						int getUILanguage = Define.getUILanguage(this);
						// Languages 1 to 3 use their own index only when the app version is
						// non-zero. Every other case falls back to the English index and sort 0.
						if (getUILanguage == 1 || getUILanguage == 2 || getUILanguage == 3) {
							int getAppVersion = Define.getAppVersion(this);
							if (getAppVersion != 0) {
								if (getUILanguage == 1) {
									int getIndexMode = PreferenceInfo.getInstance().getIndexMode(this, getUILanguage);
									// Language 1: index mode 1 gives Zhuyin (sort 3), 2 gives
									// stroke (sort 5), and anything else gives Hanpin (sort 4).
									if (getIndexMode == 1) {
										// Zhuyin
										mIndexString = Define.ZHUYIN_INDEX;
										mGlobal.mSortLanguage = 3;
									} else if (getIndexMode == 2) {
										// Stroke
										mIndexString = Define.STROKE_INDEX;
										mGlobal.mSortLanguage = 5;
									} else {
										// Hanpin
										mIndexString = Define.HANPIN_INDEX;
										mGlobal.mSortLanguage = 4;
									}
								} else if (getUILanguage == 2) {
									// Japanese
									mIndexString = Define.JAPANESE_INDEX;
									mGlobal.mSortLanguage = 2;
								} else if (getUILanguage == 3) {
									// Korean
									mIndexString = Define.KOREAN_INDEX;
									mGlobal.mSortLanguage = 1;
								}
							} else {
								// English
								mIndexString = Define.ENGLISH_INDEX;
								mGlobal.mSortLanguage = 0;
							}
						} else {
							// English
							mIndexString = Define.ENGLISH_INDEX;
							mGlobal.mSortLanguage = 0;

						}

						if (mSearchKeyword.length() == 0 || mGlobal.mIsReloadData) {
							if (mCardInfoList != null) {
								Iterator<?> itemList = (mCardInfoList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mCardInfoList.clear();
							}
							if (mPtrCardInfoList != null) {
								Iterator<?> itemList = (mPtrCardInfoList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mPtrCardInfoList.clear();
							}
							if (mContentList != null) {
								Iterator<?> itemList = (mContentList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mContentList.clear();
							}
						} else {
							if (mContentList != null) {
								Iterator<?> itemList = (mContentList).iterator();
								while (((Iterator<?>) itemList).hasNext()) {
									CardInfoItem item = (CardInfoItem) itemList.next();
									item.clear();
								}
								mContentList.clear();
							}
						}
						boolean isGroupExist = WCXF_Utility.queryGroupExist(this, null, mGlobal.mDefaultGroupID);
						if (!isGroupExist) {
							// A default group that no longer exists falls back to group 1.
							mGlobal.mDefaultGroupID = 1;
						}
						// Cleared before reloading so a forced reload happens only once.
						mGlobal.mIsReloadData = false;
						showDialog(116);
						// onResume is on the UI thread, so runOnUiThread runs the reload at once,
						// after the dialog is requested. The finish message is sent only once the
						// reload returns.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reloadCardRecordList(mIsConfigChange);
								mMessageHandler.obtainMessage(R.id.udm_load_data_finish).sendToTarget();
							}
						});
						// This path skips updateUI below.
						return;
					} else {
						if (mCardAdapter != null) {
							// Without a reload, the adapter is invalidated so rows are rebuilt
							// from the current lists.
							mCardAdapter.notifyDataSetInvalidated();
						}
					}
				}
			}
			updateUI();
		}
	}

}
