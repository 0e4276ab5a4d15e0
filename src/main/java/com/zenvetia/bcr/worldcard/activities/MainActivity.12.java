package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.WindowManager;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.lite.JNISDK_LITE;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Card lists and adapters are static, so every instance and both tasks share them.
 */
public class MainActivity extends FragmentStateLossActivity {
	/**
	 * Group used to filter the main list and stamped on each queued batch item.
	 */
	public static int mGroupID = 1;
	// Temporary unverified cards
	public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<CardModel>();
	// Main card list
	public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();
	// Favorites List
	public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();
	public static CoverFlowAdapter mCoverFlowGroupCardAdapter = null;
	public static CoverFlowAdapter mCoverFlowFavoritesAdapter = null;
	public static CardHolderAdapter mGroupCardAdapter = null;
	public static FavoritesAdapter mFavoritesAdapter = null;

	private IRecognize mRecognizeService;
	private ProgressDialog mProgressDialog = null;
	private boolean mIsDismissDialog;
	private boolean mIsPause;

	/**
	 * Load card data task in background.
	 */
	public class LoadingTask extends AsyncTask<Integer, Integer, Void> {
		private List<CardHolderAdapter.Item> mCardItems;
		private List<FavoritesAdapter.Item> mFavoriteCardItems;
		private int mParam = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// No dialog is created while paused; an existing one is still reused and shown.
			if (!mIsPause && mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(MainActivity.this);
			}
			if (mProgressDialog != null) {
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			mParam = params[0];
			// An empty main list forces a full reload whatever parameter was passed.
			if (mGroupCardList == null || mGroupCardList.size() == 0) {
				mParam = 1;
			}
			// Any other parameter leaves the lists and adapters untouched.
			if (mParam == 1) {
				// Update data of main card list .
				Card.openDatabase(MainActivity.this);
				mUnverifiedCardList = Card.queryUnverifiedCardList(MainActivity.this);
				mGroupCardList = Card.querySimpleCardList(MainActivity.this, mGroupID, true);
				mFavoritesList = Card.queryFavoritesInOrder(MainActivity.this);
				// The four static adapters must already be assigned, or this throws on the
				// background thread.
				mCardItems = mGroupCardAdapter.sortItems(mGroupCardList);
				mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
				mFavoriteCardItems = mFavoritesAdapter.sortItems(mFavoritesList);
				mCoverFlowFavoritesAdapter.putItem(mFavoritesList);
			}

			return null;
		}


	}

	/**
	 * AsyncTask of recognize image source to batch model or single card model category.
	 */
	public class CopyTempImagesTask extends AsyncTask<Void, Integer, Object> {
		private ArrayList<String> mPathList;
		private ArrayList<ModelInfo> mInfoList;
		private boolean mDeleteAfterCopy = false;
		private boolean mIsShowLiteDialog = false;
		private Intent mIntentForEditor;
		private boolean mIsSingle;

		CopyTempImagesTask(ArrayList<String> aPathList, ArrayList<ModelInfo> aInfoList,
		                   boolean aDeleteAfterCopy, boolean aIsShowLiteDialog) {
			this.mPathList = aPathList;
			this.mInfoList = aInfoList;
			this.mDeleteAfterCopy = aDeleteAfterCopy;
			this.mIsShowLiteDialog = aIsShowLiteDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mIsPause && mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(MainActivity.this);
			}
			if (mProgressDialog != null) {
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
				mProgressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... voids) {
			ArrayList<BatchModel> batchModelArrayList = new ArrayList<BatchModel>();
			BatchModel model = new BatchModel();
			// Exactly one ModelInfo takes the single-card path and opens the editor; any other
			// count, including zero, queues batch items instead.
			if (mInfoList.size() == 1) {
				mIsSingle = true;
				String path = mPathList.get(0);
				ModelInfo info = mInfoList.get(0);
				String cardID = CardModelManager.createUniqueID(10);
				String newImagePath = ImageManager.getCardImagePath(cardID, true);
				AppPreferenceManager.setRecognizeLanguage(MainActivity.this, false, info.mRecogLang);
				// Copy the image, downscaling it when it is too large for recognition.
				BitmapFactory.Options srcOption = BitmapUtil.getSizeOptions(path);
				int scale = BitmapUtil.computeSampleSize(srcOption.outWidth, srcOption.outHeight,
						1600,
						1200);
				// Resizes when the sample scale exceeds 1 or the image exceeds 2,000,000 pixels;
				// 1600x1200 is 1,920,000 and is copied unless scaled, while 2000x1100 is 2,200,000
				// and is always resized.
				if (scale > 1 || srcOption.outWidth * srcOption.outHeight > 2000000) {
					JNISDK.JpegFileResize(path.getBytes(), scale, 1600, newImagePath.getBytes());
				} else {
					FileUtil.copyFile(path, newImagePath);
				}
				// Get recognition result.
				byte[] imageByte = FileUtil.readBytesFromFile(newImagePath);
				char[] result = new char[1024];
				boolean isSuccessful = false;
				if (imageByte != null && imageByte != null) {
					// Recognition needs the first signing signature; if the package lookup fails,
					// isSuccessful stays false and no editor is opened.
					Signature[] signatures = null;
					try {
						signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (signatures != null) {
						int transLang = AppPreferenceManager.getInstance().getExportLang(MainActivity.this);
						int facing = JNISDK.Understanding_BizCard_Batch(FileManager.PRIVATE_ROOT_PATH.getBytes(), imageByte,
								1, 1, result, (byte) -1,
								(byte) info.mRecogLang,
								(byte) transLang, signatures[0].toCharsString().getBytes());
						// Set whatever the native call returns, so a recognition that finds
						// nothing still opens the editor.
						isSuccessful = true;
						// A positive result is the rotation to apply to the image.
						if (facing > 0) {
							JNISDK.JpegFileRotation(newImagePath.getBytes(), facing, newImagePath.getBytes());
						}
					}
				}
				// If image recognition successfully, put all information into intent
				if (isSuccessful) {
					ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
					param.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
					param.mCardType = 0;
					param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(MainActivity.this);
					param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(MainActivity.this);
					// Cloned so the parcelled parameter keeps its own copy of the result buffer.
					param.mResult = result.clone(); // Copy and pass out the recognition result temporarily.
					param.mRecogLang = (byte) info.mRecogLang;
					mIntentForEditor = new Intent(MainActivity.this, CardEditorActivity.class);
					mIntentForEditor.putExtra("card_id", cardID);
					mIntentForEditor.putExtra("parser_param_front", param);
					mIntentForEditor.putExtra("new_mode", 2);
				}
			} else {
				mIsSingle = false;
				//Check if we have remained card amount to recognition.
				int remainCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
				// A licensed copy is unlimited (-1); otherwise the batch is cut to the remaining
				// count, e.g. 5 paths with 3 left queue only the first 3.
				if (ProtectionUtil.checkLicense(MainActivity.this)) {
					remainCount = -1;
				}
				int nSize = mPathList.size();
				if (remainCount != -1 && remainCount < mPathList.size()) {
					nSize = remainCount;
				}
				for (int i = 0; i < nSize; i++) {
					String path = mPathList.get(i);
					// mInfoList is indexed in step with mPathList, so it must hold at least nSize
					// entries.
					ModelInfo info = mInfoList.get(i);
					String cardID = CardModelManager.createUniqueID(10);
					// Batch images go to a temporary load path, while a single card is copied
					// straight to its card image path.
					String newImagePath = ImageManager.getTempLoadImagePath(cardID);
					AppPreferenceManager.setRecognizeLanguage(MainActivity.this, false, info.mRecogLang);
					FileUtil.copyFile(path, newImagePath);
					// This changes the caller's ModelInfo object, not a copy.
					info.mCardSide = 0;
					BatchModel item = new BatchModel();
					item.mCardID = cardID;
					item.mGroupID = mGroupID;
					item.mStatus = 0;
					item.mImageSource = 2;
					item.mTransLang = AppPreferenceManager.getInstance().getExportLang(MainActivity.this);
					item.mInfos.add(info);
					batchModelArrayList.add(item);
				}
				if (mDeleteAfterCopy) {
					// Delete source images in album
					for (String path : mPathList) {
						FileUtil.deleteFile(path);
					}
				}
				// Insert batch models.
				for (BatchModel item : batchModelArrayList) {
					Batch.insertBatchCard(item);
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object o) {
			// Dismisses only while visible and the activity is active; otherwise sets
			// mIsDismissDialog instead.
			if (!mIsPause && mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
				mProgressDialog.dismiss();
			} else {
				mIsDismissDialog = true;
			}
			if (mIsSingle) {
				if (mIntentForEditor != null) {
					// The editor result comes back under request code 9002.
					startActivityForResult(mIntentForEditor, 9002);
				}
			} else {
				// show the warning dialog if the card amounts of original license not enough.
				if (mIsShowLiteDialog) {
					VersionManager.showDialogLiteWarning(MainActivity.this, false);
				}
				try {
					if (MainActivity.this.mRecognizeService != null) {
						LogUtil.writeToLogFile(MainActivity.this, "BatchRecognizer 555555\n");
						// The screen stays on for batch recognition, which starts only when the
						// service is bound.
						getWindow().addFlags(WindowManager
								.LayoutParams.FLAG_KEEP_SCREEN_ON);
						MainActivity.this.mRecognizeService.startRecognize();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(o);
		}
	}

}
