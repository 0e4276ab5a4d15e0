package com.zenvetia.bcr.worldcard.activities;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.slidingtab.SlidingTabLayout;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import java.util.ArrayList;
import java.util.LinkedList;

public class MainActivity extends FragmentStateLossActivity {
    public static RightDrawerAdapter mRightDrawerAdapter;
    private static int mUpdatingCardNumber;
    public static int mGroupID = 1;
    /**
     * Static cache of unverified cards. It is refilled from the database whenever it is found
     * empty.
     */
    public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<>();
    public static int mSelectedIndexLetterPosition = 0;
    /**
     * Static, so it is shared by all MainActivity instances and by the receiver and tasks.
     */
    public static boolean mIsReloading = false;
    private static boolean mIsUpdateCategory = false;
    private IRecognize mRecognizeService;
    public SlidingTabLayout mSlidingTabLayout;
    private boolean mToReloadCardHolder;
    private ArrayList<String> mBatchCardIDs;
    private boolean mIsPause;
    private ProgressDialog mProgressDialog;
    private boolean mIsDismissDialog;
    private ArrayList<String> mUpdateCardIDs;
    private ArrayList<String> mDeletedCardIDs;

    /**
     * Imports cards from WCXF or vCard files in the background.
     */
    public class ImportWCXFTask extends AsyncTask<String[], Integer, Integer> {
        /**
         * Constant: from WCXF
         */
        private static final int  TYPE_WCXF  = 0;
        /**
         * Constant: from vCard
         */
        private static final int  TYPE_VCF   = 1;
        /**
         * Constant: error message
         */
        private static final int  FILE_ERROR = -1;
        
        private int               mType      = TYPE_WCXF;
        
        /**
         * Shows import progress and errors on the UI thread.
         */
        private Handler           mHandler   = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    // Progress messages from the import routines carry the percentage in arg1.
                    // They are ignored while paused, because the dialog may not be shown.
                    case 1000 : {
                        if (!mIsPause) {
                            mProgressDialog.setProgress(msg.arg1);
                        }
                        break;
                    }
                    // Falls through to default, which only breaks.
                    case FILE_ERROR:
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.Tip_cardholder_wcxf_error),
                                Toast.LENGTH_LONG).show();
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        
        /**
         * Constructor
         * 
         * @param aType
         *            import source type
         */
        ImportWCXFTask(final int aType) {
            mType = aType;
        }
        
        /**
         * Shows the progress dialog before importing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is created only when not paused. An existing dialog is reused, so a paused
            // first run shows nothing.
            if (!mIsPause && mProgressDialog == null)
                mProgressDialog = new ProgressDialog(MainActivity.this);
            if (mProgressDialog != null) {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMessage(getResources().getString(
                        R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }
        
        /**
         * Execute on background thread.
         */
        @Override
        protected Integer doInBackground(final String[]... params) {
            // 0 means success. For WCXF, each file overwrites retcode. For vCard, one failed file
            // leaves FILE_ERROR for the whole batch.
            int retcode = 0;
            for (final String path : params[0]) {
                if (mType == TYPE_WCXF) {
                    retcode = WCXF_IO.importWCXF(MainActivity.this, mHandler,
                            path, 100, true, true);
                } else if (mType == TYPE_VCF) {
                    final boolean isSuccess = VCard_IO.importVCard(
                            MainActivity.this, mHandler, path, 100, true);
                    if (!isSuccess) {
                        retcode = FILE_ERROR;
                    }
                }
            }
            return retcode;
        }
        
        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }
        
        /**
         * Execute on UI thread After Background Task
         */
        @Override
        protected void onPostExecute(final Integer aReturnCode) {
            // When the dialog cannot be dismissed now, mIsDismissDialog records that the dismiss
            // is still owed. The reload or error below runs in either case.
            if (mIsPause || mProgressDialog == null
                    || !mProgressDialog.isShowing() || isFinishing())
                mIsDismissDialog = true;
            else
                mProgressDialog.dismiss();
            // Any non-zero code, not only FILE_ERROR, ends in the error toast instead of a reload.
            if (aReturnCode == 0) {
                reloadCardHolders(true, true, true, false);
            } else {
                mHandler.sendEmptyMessage(FILE_ERROR);
            }
            super.onPostExecute(aReturnCode);
        }
    }

    /**
     * Handles update broadcasts: batch recognition, tab counts, and card, category and
     * notification changes.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        // Applies the pending batch card IDs now, or queues them while a reload is running
        private void updateCards(final Context aContext) {
            // mIsReloading is a static guard shared by every reload path. Whoever finds it false
            // sets it before starting work; while it is true, new card IDs are queued in
            // mUpdateCardIDs instead.
            if (!MainActivity.mIsReloading) {
                MainActivity.mIsReloading = true;
                // Clone and then clear, so IDs added by later broadcasts are not touched while
                // this loop runs.
                final ArrayList<String> cloneCardIDs = (ArrayList<String>) mBatchCardIDs
                        .clone();
                mBatchCardIDs.clear();
                
                // The unverified list is read from the database only when it is null or empty;
                // otherwise the cached static list is reused and extended.
                if (mUnverifiedCardList == null
                        || mUnverifiedCardList.size() == 0) {
                    mUnverifiedCardList = DBManager.mCard
                            .queryUnverifiedCardList(MainActivity.this);
                }
                int sortType = AppPreferenceManager.getInstance()
                        .getSortField(aContext);
                for (final String cardID : cloneCardIDs) {
                    boolean isFound = false;
                    for (final CardModel card : mUnverifiedCardList) {
                        if (card.mID.equalsIgnoreCase(cardID)) {
                            isFound = true;
                            break;
                        }
                    }
                    CardModel cardModel = DBManager.mCard.querySimpleCard(MainActivity.this, cardID, sortType);
                    // A card is appended only if it is not already in the list and
                    // queryCardExist(cardID, 3) holds. Every card still goes to
                    // batchCardHolderList, found or not.
                    if (!isFound && DBManager.mCard.queryCardExist(cardID, 3)) {
                        mUnverifiedCardList.add(cardModel);
                    }
                    batchCardHolderList(aContext, cardModel, sortType);
                }
                // The reload runs on the thread pool so it can overlap other AsyncTasks instead of
                // waiting in the serial queue.
                new LoadCardsTask(false, true, false, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // A reload is already running, so the IDs are queued in mUpdateCardIDs to be
                // applied afterwards.
                final ArrayList<String> cloneCardIDs = (ArrayList<String>) mBatchCardIDs
                        .clone();
                mBatchCardIDs.clear();
                for (final String cardID : cloneCardIDs) {
                    mUpdateCardIDs.add(cardID);
                }
            }
        }
        
        @Override
        public void onReceive(final Context aContext, final Intent aIntent) {
            Log.d("ZenveTia", "UpdateReceiver onReceive");
            if (aIntent != null) {
                Log.d("ZenveTia", "onReceive aIntent.getAction() = "
                        + aIntent.getAction());
                if (aIntent.getAction().equals("com.zenvetia.update")) {
                    // Start to Batch Recognize
                    if (aIntent.hasExtra("batch_recognize")
                            && aIntent.getBooleanExtra(
                                    "batch_recognize", true)) {
                        try {
                            if (mRecognizeService != null) {
                                // The screen is kept on while recognizing. It is cleared when
                                // card_number reaches 0, or when the number is negative or the tab
                                // layout is missing.
                                getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                mRecognizeService.startRecognize();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // Update Number on the tabs
                    if (aIntent.hasExtra("card_number")) {
                        // A missing extra yields -1, which takes the else branch below and only
                        // flushes pending IDs.
                        mUpdatingCardNumber = aIntent.getIntExtra(
                                "card_number", -1);
                        Log.d("ZenveTia", "onReceive Updating Card Number = "
                                + mUpdatingCardNumber);
                        if (mSlidingTabLayout != null
                                && mUpdatingCardNumber >= 0) {
                            // Tab 0 shows the count of cards still being recognized.
                            mSlidingTabLayout
                                    .updateNumber(0, mUpdatingCardNumber);
                            // Update Card Holders
                            if (aIntent.hasExtra("card_id")) {
                                final String getCardID = aIntent
                                        .getStringExtra("card_id");
                                if (getCardID != null && getCardID.length() > 0) {
                                    Log.d("ZenveTia", "onReceive Updating CardID = "
                                            + getCardID);
                                    mBatchCardIDs.add(getCardID);
                                }
                            }
                            updateCards(MainActivity.this);
                            if (mUpdatingCardNumber == 0) {
                                getWindow().clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        } else {
                            getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (mBatchCardIDs != null
                                    & mBatchCardIDs.size() > 0) {
                                updateCards(MainActivity.this);
                            }
                        }
                    } else if (aIntent.hasExtra("setting_update")
                            || aIntent.hasExtra("import_data")) {
                        // This only marks a reload as pending and resets the index letter; nothing
                        // reloads here.
                        mToReloadCardHolder = true;
                        mSelectedIndexLetterPosition = 0;
                    } else if (aIntent.hasExtra("card_category")) {
                        boolean isFound = false;
                        final String[] modifiedCategories = aIntent
                                .getStringArrayExtra("card_category");
                        for (final String category : modifiedCategories) {
                            if (category != null && category.length() > 0) {
                                // Entries must be numeric. Null or empty entries are skipped, and
                                // a non-numeric entry throws NumberFormatException.
                                final int categoryID = Integer.valueOf(category);
                                if (mGroupID == categoryID) {
                                    mToReloadCardHolder = true;
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        // When mGroupID is 100, every category change forces a reload, whatever
                        // the list contains.
                        if (mGroupID == 100) {
                            mToReloadCardHolder = true;
                            isFound = true;
                        }
                        // If the current group is unaffected, only a light reload runs. If a
                        // reload is already running, it is deferred through mIsUpdateCategory.
                        if (!isFound) {
                            if (!mIsReloading) {
                                MainActivity.mIsReloading = true;
                                reloadCardHolders(false, false, false, true);
                            } else
                                mIsUpdateCategory = true;
                        } else if (!mIsPause) {
                            if (!mIsReloading) {
                                MainActivity.mIsReloading = true;
                                reloadCardHolders(true, true, true, true);
                            } else
                                mIsUpdateCategory = true;
                            // Cleared even when the reload was deferred, because mIsUpdateCategory
                            // now carries the pending work.
                            mToReloadCardHolder = false;
                        } else {
                            reloadCardHolders(false, false, false, true);
                        }
                    } else if (aIntent.hasExtra("update_category")) {
                        if (!mIsReloading) {
                            MainActivity.mIsReloading = true;
                            reloadCardHolders(false, false, false, false);
                        } else
                            mIsUpdateCategory = true;
                    } else if (aIntent.hasExtra("card_modified")) {
                        final String[] modifiedCardIDs = aIntent
                                .getStringArrayExtra("card_modified");
                        Log.d("ZenveTia", "onReceive modifiedCardIDs.length = "
                                + modifiedCardIDs.length);
                        Log.d("ZenveTia",
                                "onReceive INTENT_UPDATE_CARD_MODIFIED mIsReloading = "
                                        + MainActivity.mIsReloading);
                        // Same pattern as card_deleted: start the task when idle, otherwise queue
                        // the IDs for a later pass.
                        if (!MainActivity.mIsReloading) {
                            MainActivity.mIsReloading = true;
                            new UpdateCardHolderTask(MainActivity.this,
                                    modifiedCardIDs)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            for (int i = 0; i < modifiedCardIDs.length; i++) {
                                mUpdateCardIDs.add(modifiedCardIDs[i]);
                            }
                        }
                    } else if (aIntent.hasExtra("card_deleted")) {
                        final String[] deletedCardIDs = aIntent
                                .getStringArrayExtra("card_deleted");
                        Log.d("ZenveTia", "onReceive deletedCardIDs.length = "
                                + deletedCardIDs.length);
                        Log.d("ZenveTia", "onReceive mIsReloading = "
                                + MainActivity.mIsReloading);
                        if (!MainActivity.mIsReloading) {
                            MainActivity.mIsReloading = true;
                            new DeleteCardHolderTask(MainActivity.this,
                                    deletedCardIDs)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            for (int i = 0; i < deletedCardIDs.length; i++) {
                                mDeletedCardIDs.add(deletedCardIDs[i]);
                            }
                        }
                    } else if (aIntent.hasExtra("notify_update")) {
                        LinearLayout linearLayoutNotifyCount = (LinearLayout) findViewById(R.id.linearLayout_notify_count);
                        if (linearLayoutNotifyCount != null) {
                            final int count = DBManager.mNotify.queryNotifyCount();
                            // The new-notify preference is set only when the count is positive. A
                            // count of zero hides the badge but leaves the preference unchanged.
                            if (count > 0) {
                                linearLayoutNotifyCount.setVisibility(View.VISIBLE);
                                AppPreferenceManager.getInstance().setNewNotify(MainActivity.this, true);
                                TextView textViewNumber = (TextView) findViewById(R.id.textview_notify_count);
                                if (textViewNumber != null)
                                    textViewNumber.setText(String.valueOf(count));
                            } else
                                linearLayoutNotifyCount.setVisibility(View.GONE);
                        }
                        if (mRightDrawerAdapter != null)
                            mRightDrawerAdapter.notifyDataSetChanged();
                    }
                    Log.d("ZenveTia",
                            "onReceive To Reload CardHolder="
                                    + mToReloadCardHolder);
                }
            }
        }
    }
}
