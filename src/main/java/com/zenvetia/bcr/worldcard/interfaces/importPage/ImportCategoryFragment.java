/*
 * Lists the database's groups, minus the two that are marks, as import targets, and keeps the
 * tapped row as the selection. The import button starts an ImportFileTask with the selected
 * group's ID and the path from the fragment arguments. The task shows a horizontal progress dialog
 * and parses the file on a pool thread through VCard_IO or WCXF_IO, which report progress to the
 * task's Handler. Back on the main thread it either shows an error toast, or deletes a downloaded
 * copy, broadcasts an update and finishes the activity. The arguments set by newInstance are the
 * only source of file type, path and downloaded flag.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

/**
 * Picks the category that the cards of one .vcf (file type 100) or .wcxf (101) file go into, then
 * imports them. A file that holds no cards is refused with a message and nothing is imported. A
 * downloaded file is deleted once imported. On success the import screen closes with RESULT_OK.
 */
public class ImportCategoryFragment extends Fragment {
    private static final String KEY_FILE_TYPE = "file_type";
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_IS_DOWNLOADED = "is_downloaded";
    /**
     * Any file type other than this value takes the WCXF branch in doInBackground.
     */
    private static final int FILE_TYPE_VCF = 100;

    private Activity mActivity;
    /**
     * The same list object is handed to the adapter and indexed by mIndexOfCategory, so it is
     * cleared and refilled in place rather than replaced.
     */
    private final ArrayList<GroupModel> mCategories = new ArrayList<GroupModel>();
    /**
     * A position in mCategories, not a group ID; onCreateView does not reset it.
     */
    private int mIndexOfCategory = 0;
    private ImportCategoryAdapter mAdapter;
    private ProgressDialog mProgressDialog;

    /**
     * The three values go into the arguments bundle, which ImportFileTask reads back: file type
     * and downloaded flag when it is built, the path when it runs and after a successful import.
     */
    public static synchronized ImportCategoryFragment newInstance(int aFileType, String aFilePath, boolean aIsDownloaded) {
        ImportCategoryFragment fragment = new ImportCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FILE_TYPE, aFileType);
        args.putString(KEY_FILE_PATH, aFilePath);
        args.putBoolean(KEY_IS_DOWNLOADED, aIsDownloaded);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_importcategory, container, false);

        // Opens the database before the group query below reads it.
        Card.openDatabase(mActivity);
        // Cleared first because onCreateView runs again whenever the view is recreated, which
        // would otherwise add every group a second time.
        mCategories.clear();
        // Favorites (2) and unverified (3) are marks, not categories to import into.
        for (GroupModel group : Group.queryGroups(false)) {
            if (group.mID != 2 && group.mID != 3) {
                mCategories.add(group);
            }
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView_CategoryList);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new ImportCategoryAdapter(mActivity, mCategories, mIndexOfCategory);
        mAdapter.setOnItemClickListener(new ImportCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position, int typePosition) {
                // The whole list is redrawn so both the old and the new selected rows change.
                mIndexOfCategory = position;
                mAdapter.putItems(mActivity, mCategories, mIndexOfCategory);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, int viewType, int position, int typePosition) {
                return false;
            }
        });
        list.setAdapter(mAdapter);

        view.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from another app, this is the whole import screen.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                    mActivity.finish();
                }
            }
        });
        view.findViewById(R.id.frameLayout_ImportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no categories the button does nothing; otherwise the row picks the group,
                // e.g. with groups 1, 4 and 5 listed and row 2 tapped, the cards go to group 5.
                if (mCategories.size() > 0) {
                    // The pool executor lets the import run beside other AsyncTasks instead of
                    // queuing behind them on the default serial executor.
                    new ImportFileTask(mCategories.get(mIndexOfCategory).mID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            getArguments().getString(KEY_FILE_PATH));
                }
            }
        });
        return view;
    }

    private class ImportFileTask extends AsyncTask<String, Integer, Boolean> {
        private final int mGroupID;
        /**
         * Read when the task is constructed, which happens on the main thread in the click
         * handler.
         */
        private final int mFileType = getArguments().getInt(KEY_FILE_TYPE);
        private final boolean mIsDownloaded = getArguments().getBoolean(KEY_IS_DOWNLOADED);

        /** Import progress: arg1 is the percentage. */
        private final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what, or arriving while no dialog exists, are ignored.
                if (msg.what == 1000 && mProgressDialog != null) {
                    mProgressDialog.setProgress(msg.arg1);
                }
            }
        };

        ImportFileTask(int aGroupID) {
            mGroupID = aGroupID;
        }

        @Override
        protected void onPreExecute() {
            // Kept in the fragment's field so the Handler can reach it.
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aPaths) {
            String path = aPaths[0];
            // An unreadable path fails before either parser is called and ends in the error toast.
            if (!FileUtil.isReadableFile(path)) {
                return false;
            }
            if (mFileType == FILE_TYPE_VCF) {
                return VCard_IO.importVCard(mActivity, mHandler, path, mGroupID, true);
            }
            // A WCXF file counts as imported only when it has at least one record and importWCXF
            // returns 0; the record count is checked first, so an empty file never reaches the
            // importer.
            return WCXF_IO.getWCXFRecordNumber(path) > 0 && WCXF_IO.importWCXF(mActivity, mHandler, path, mGroupID, true, true) == 0;
        }

        @Override
        protected void onPostExecute(Boolean aIsImported) {
            // The dialog is dismissed only while the activity is not finishing.
            if (mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            if (!aIsImported) {
                // Failures from both file types show this same message.
                Toast.makeText(mActivity, R.string.Tip_cardholder_wcxf_error, Toast.LENGTH_LONG).show();
                return;
            }
            if (mIsDownloaded) {
                // Only copies downloaded to the temporary folder are removed; a local file the
                // user picked stays in place.
                FileUtil.deleteFile(getArguments().getString(KEY_FILE_PATH));
            }
            Intent intent = new Intent("com.zenvetia.update");
            intent.putExtra("import_data", true);
            mActivity.sendBroadcast(intent);
            // RESULT_OK and finish close the whole import activity, not just this fragment.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }
}
