package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.services.BatchRecognizeService;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.lite.JNISDK_LITE;
import java.util.ArrayList;

public class MainActivity extends FragmentStateLossActivity {
	private boolean mIsClickTwiceFinish;
	private boolean mHasLoading;
	private static int mUpdatingCardNumber;
	// global variable
	public static boolean mIsLitePurchased = false;
	// Skips reloading card holders from onActivityResult while set
    private boolean mToReloadCardHolder;
	public static SyncService mSyncService;
	public static Object mSignal = new Object();
	public static Object mBatchSignal = new Object();

	// UI
	private FrameLayout mRightFrame;
	public DrawerLayout mDrawer;
	public FrameLayout mLeftFrame;
	public SlidingTabLayout mSlidingTabLayout;
	private FrameLayout mButtonShoppingCart;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Card mCard = DBManager.mCard;
		Card.openDatabase(this);
		Log.i("ZenveTia",  String
				.format("onActivityResult: [%d] [%d]", requestCode, resultCode));

		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1001:
				if (data != null
						&& data.hasExtra(ESDefine.Pref.JUDGECODEID)) {
					int judgeId = data
							.getExtras()
							.getInt(ESDefine.Pref.JUDGECODEID);
					switch (judgeId) {
					case 0:
					case 1:
						String eSignatureString = "";
						if (data.hasExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING)) {
							eSignatureString = data
									.getStringExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING);
						}
						byte mRecogLang = data.getExtras().getByte(
								"LANGUAGE");
						ParserUtil.PARSER_PARAM parser_param = new ParserUtil.PARSER_PARAM();
						parser_param.mUILanguage = VersionManager.getUILanguage(this);

						parser_param.mCardSide = 0;
						parser_param.mCardType = 2;
						parser_param.mRecogLang = mRecogLang;
						parser_param.mIsPhoneFormat = AppPreferenceManager
								.getAutoPhoneFormatValue(this);
						parser_param.mIsAddCountryCode = AppPreferenceManager
								.getAutoPhoneCountryCodeValue(this);

						char[] res = data.getExtras().getCharArray(
								ESDefine.Pref.IDENTRESULT);
						if (res != null && res.length > 0) {
							parseKernelResultAndGoToEditor(
									res,
									parser_param,
									eSignatureString);
						} else {
							parseKernelResultAndGoToEditor(
									null,
									parser_param,
									eSignatureString);
						}
						break;
					default:
						break;
					}
				}
				break;
			case 9007: {
				if (data != null && data.getExtras() != null) {
					FEResult result = (FEResult) data
							.getSerializableExtra("FERESULT");
					final String[] fullPath = result.mAllPath;
					if (fullPath != null && fullPath.length > 0) {
						ImportWCXFTask task = new ImportWCXFTask(0);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fullPath);
					}
				}
			}
			break;
			case 9006: {
				if (data != null && data.getExtras() != null) {
					FEResult result = (FEResult) data
							.getSerializableExtra("FERESULT");
					String[] allPath = result.mAllPath;
					int totalCard = 0;
					if (allPath != null && allPath.length > 0) {
						totalCard = JNISDK_LITE.GetCount(
								FileManager.PRIVATE_ROOT_PATH.getBytes(),
								1);
						if (ProtectionUtil
								.checkLicense(MainActivity.this)) {
							totalCard = -1;
						} else if (!ProtectionUtil
								.checkLicense(MainActivity.this)
								&& totalCard <= 0) {
							VersionManager
									.showDialogLiteWarning(this, false);
						}

						ArrayList<String> finalFileList = new ArrayList<String>();
						ArrayList<ModelInfo> modeList = new ArrayList<ModelInfo>();
						for (String temp : allPath) {
							if (FileUtil.isFileExists(temp)) {
								// -1 means licensed (no limit), 0 means no cards left
								if (totalCard != 0) {
									finalFileList.add(temp);

									ModelInfo modelInfo = new ModelInfo();
									modelInfo.mAngle = 0;
									modelInfo.mZoomSize = 1;
									modelInfo.mRecogLang = result.mLanguage;
									modelInfo.mImageProcessType = 0;
									modelInfo.mCardSide = 0;
									modeList.add(modelInfo);

									if (totalCard > 0) {
										totalCard--;
									}
								} else {
									break;
								}
							}
						}
						if (modeList.size() > 0 && finalFileList.size() > 0) {
							boolean showLicense = false;
							if (!ProtectionUtil
									.checkLicense(MainActivity.this)
									&& totalCard <= 0) {
								showLicense = true;
							}
							CopyTempImagesTask task = new CopyTempImagesTask(
									finalFileList, modeList, false,
									showLicense);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							if (mSlidingTabLayout != null && modeList.size() > 1) {
								if (mUpdatingCardNumber == -1) {
									mUpdatingCardNumber = 0;
								}
								mUpdatingCardNumber += modeList.size();
								mSlidingTabLayout.updateNumber(
										0,
										mUpdatingCardNumber);
							}
						}
					}
				}
			}
			break;
			case 9005: {
				if (!mToReloadCardHolder) {
					reloadCardHolders(true, false, true, false);
				}
				break;
			}
			case 9004: {
				if (!mToReloadCardHolder) {
					reloadCardHolders(false, false, false, true);
				}
				break;
			}
			case 9011:
			case 9019: {
				if (!mToReloadCardHolder) {
					reloadCardHolders(true, true, true, true);
				}
				break;
			}
			case 1002: {
				mIsLitePurchased = true;

				long currentTime = this.getCurrentTime();
				AppPreferenceManager.getInstance().setCheckTime(
						this, currentTime);
				AppPreferenceManager.getInstance().setDoubleCheckTime(
						this, currentTime);
				if (mButtonShoppingCart != null) {
					if (mIsLitePurchased) {
						mButtonShoppingCart.setVisibility(View.GONE);
					} else {
						mButtonShoppingCart.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			case 9015: {
				FrameLayout btnShoppingCart = (FrameLayout) this
						.findViewById(R.id.frameLayout_ShoppingCartButton);
				if (btnShoppingCart != null) {
					btnShoppingCart.setVisibility(View.GONE);
				}
			}
			break;
			case 9101: {
				Fragment f = getSupportFragmentManager()
						.findFragmentById(R.id.frameLayout_LeftDrawer);
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;
			}
			break;
		case Activity.RESULT_CANCELED:
			switch (requestCode) {
			case 1002: {
				String getReturnCode = null;
				if (data != null) {
					getReturnCode = data
							.getStringExtra("RESULT_CODE");
					Log.i("ZenveTia",
							"onActivityResult getReturnCode="
									+ getReturnCode);
					if (getReturnCode != null
							&& (getReturnCode.compareTo("011") == 0
									|| getReturnCode.compareTo("012") == 0
									|| getReturnCode.compareTo("050") == 0
									|| getReturnCode.compareTo("051") == 0 || getReturnCode
										.compareTo("099") == 0)) {
						doChunghwaOfflineVerification(false);
					} else if (getReturnCode != null
							&& (getReturnCode.compareTo("013") == 0
									|| getReturnCode.compareTo("014") == 0
									|| getReturnCode.compareTo("015") == 0 || getReturnCode
										.compareTo("016") == 0)) {
						mIsLitePurchased = false;
						deletePaymentFile(MainActivity.this);
						long currentTime = this.getCurrentTime();
						AppPreferenceManager.getInstance()
								.setCheckTime(this, currentTime);
						AppPreferenceManager.getInstance()
								.setDoubleCheckTime(this,
										currentTime);
						AppPreferenceManager.getInstance()
								.setActivationMode(this,
										0);
					} else {
						doChunghwaOfflineVerification(false);
					}

				}
				if (mButtonShoppingCart != null) {
					if (mIsLitePurchased) {
						mButtonShoppingCart.setVisibility(View.GONE);
					} else {
						mButtonShoppingCart.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			case 9006:
				if (data != null && data.hasExtra("FERESULT")) {
					FEResult result = (FEResult) data
							.getSerializableExtra("FERESULT");
					AppPreferenceManager.setRecognizeLanguage(this, false,
							result.mLanguage);
				}
				break;
			case 9030:
				 if (data != null) {
				        Bundle bundle = data.getExtras();
				        if (bundle != null) {
				          switch (bundle.getInt("bundle_return_code")) {
				            case -1: {
				              Log.d("NEARBY_CONTACTS RESULT", "TO_TURN_OFF_AIRPLANE_MODE");
				              startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
				            }
				              break;
				            case -2: {
				              Log.d("NEARBY_CONTACTS RESULT", "TO_TURN_ON_NETWORK");
				              startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				            }
				              break;
				            case -3: {
				              Log.d("NEARBY_CONTACTS RESULT", "TO_TURN_ON_GPS");
				              startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				            }
				              break;
				            case -4: {
				              Log.d("NEARBY_CONTACTS RESULT", "LOCATION_FAILED");
				            }
				              break;
				          }
				        }
				 }
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ocr result parse
	 *
	 * @param res
	 * @param parser_param
	 * @param aESignatureString
	 */
	private void parseKernelResultAndGoToEditor(char[] res, ParserUtil.PARSER_PARAM parser_param, String aESignatureString) {		
		int rtn_code;
        rtn_code = ParserUtil.parseKernelResult(MainActivity.this,
						new CardModel(),
						res,
						parser_param);
		Log.d("ZenveTia",  "parseKernelResult=" + rtn_code);
		switch (rtn_code) {
		case 0:
			if (parser_param != null && res != null) {
				parser_param.mResult = res.clone();
			}
			break;
		default:
			break;
		}

		Intent intent = new Intent(MainActivity.this, CardEditorActivity.class);
		intent.putExtra("new_mode", 2);
		intent.putExtra("parser_param_front", parser_param);
		intent.putExtra("e_signature_string", aESignatureString);
		startActivityForResult(intent, 9002);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		closeFloatingActionMenu();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mHasLoading) {
				return true;
			}

			if (mDrawer != null && mLeftFrame != null
					&& mLeftFrame.isShown()) {
				mDrawer.closeDrawer(mLeftFrame);
				return true;
			}

			if (mDrawer != null && mRightFrame != null
					&& mRightFrame.isShown()) {
				mDrawer.closeDrawer(mRightFrame);
				return true;
			}

			if (mIsClickTwiceFinish) {
				mIsClickTwiceFinish = false;
				Toast toast = Toast.makeText(this,
						R.string.Tip_ClickTwiceToClose, Toast.LENGTH_LONG);
				toast.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mIsClickTwiceFinish = true;
					}
				}, 3500);
				return true;
			} else if (!mIsClickTwiceFinish) {
				boolean isTempSync = false;
				if (mSyncService != null) {
					mSyncService.stopSyncTask();
				}

				if (mSyncService != null
						&& mSyncService.isSyncing()) {
					isTempSync = true;
				}

				 boolean isTempRecognize = false;
				 if(isTempSync) {
					 isTempRecognize = true;
				 } else {
					 try {
						 if (mRecognizeService != null && mRecognizeService.isRecognize()){
							 isTempRecognize = true;

						 }
					 } catch (RemoteException e1) {
							e1.printStackTrace();
					}
				 }
				// Recognize Service check
				if (isTempSync || isTempRecognize) {
					final ProgressDialog progressdialog;
					progressdialog = new ProgressDialog(
							MainActivity.this);
					progressdialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressdialog.setMessage(getResources().getString(
							R.string.Tips_app_finish_operation));
					progressdialog.setCancelable(false);
					progressdialog.show();

					Thread runThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// Force close Recognize service
							try {
								if (mRecognizeService != null
										&& mRecognizeService
												.isRecognize()) {
									mRecognizeService.stopRecognize(true);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							// Wait Sync Service
							if (mSyncService != null
									&& mSyncService.isSyncing()) {
								mSyncService.setDestroy(true);
								synchronized (mSignal) {
									try {
										mSignal.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								mSyncService.setDestroy(false);
							}

							if (mRecognizeService != null) {
								boolean isRecognize = false;
								try {
									isRecognize = mRecognizeService
											.isRecognize();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								if (isRecognize) {
									synchronized (mBatchSignal) {
										try {
											mBatchSignal.wait();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}

							if (progressdialog != null
									&& progressdialog.isShowing()
									&& !MainActivity.this.isFinishing()) {
								progressdialog.dismiss();
							}

							MainActivity.this.finish();
						}
					});
					runThread.start();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startService() {
		Intent service = new Intent(this, SyncService.class);
		startService(service);
	}

	private void stopService() {
		Intent service = new Intent(this, BatchRecognizeService.class);
		stopService(service);
		service = new Intent(this, SyncService.class);
		stopService(service);
	}

    //Service binding
    private IRecognize mRecognizeService;
    private boolean mHasBindRecogService = false;
    private boolean mHasBindSyncService = false;

    private ServiceConnection mServiceConnect;

    private ServiceConnection mSyncServiceConnect;

	public void doBindService() {
        mHasBindRecogService = bindService(new Intent(this,
                BatchRecognizeService.class), mServiceConnect,
                Context.BIND_AUTO_CREATE);
		mHasBindSyncService = bindService(new Intent(this,
				SyncService.class), mSyncServiceConnect,
				Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
        if (mHasBindRecogService && mServiceConnect != null) {
            unbindService(mServiceConnect);
        }
		if (mHasBindSyncService && mSyncServiceConnect != null) {
			unbindService(mSyncServiceConnect);
		}
	}
}
