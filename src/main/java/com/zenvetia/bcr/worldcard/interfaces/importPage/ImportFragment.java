/*
 * Shows the import sources, finds the .wcxf and .vcf files of the chosen one and lets the user
 * pick one to import. The selected source lives in ImportActivity.mClickedPosition and the files
 * found in ImportActivity's four static lists, which ImportActivity.mImportAdapter reads whenever
 * showSource calls putItems. A cloud source runs as a chain of callbacks: log in if needed, create
 * or find the data_exchange folder, list .wcxf files, then .vcf files, and redraw only after the
 * second list. Opening a file maps the adapter position back to a list and index; a cloud file is
 * first downloaded to the temporary folder, then ImportCategoryFragment is added on the back
 * stack.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.List;

/**
 * Where to import from: this device (ImportActivity.mClickedPosition 1), a cloud drive (2 Google
 * Drive or DBank on China builds, 3 Dropbox, 4 OneDrive) or the phone's contacts. The .wcxf and
 * .vcf files found there fill ImportActivity's lists; a tap on one opens ImportCategoryFragment
 * for it (a cloud file is downloaded first).
 */
public class ImportFragment extends Fragment {
    /**
     * Indexed by source position, so index 0 is a placeholder the loops skip; positions 1 to 4 are
     * the values ImportActivity.mClickedPosition takes here.
     */
    private static final int[] SOURCE_IDS = {0, R.id.textView_SourceLocal, R.id.textView_SourceGoogleDrive,
            R.id.textView_SourceDropbox, R.id.textView_SourceOneDrive};

    private Activity mActivity;
    private View mView;
    /**
     * Shared by the cloud listing and the download; showProgressDialog replaces any earlier one.
     */
    private ProgressDialog mProgressDialog;

    public static synchronized ImportFragment newInstance() {
        return new ImportFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_import, container, false);
        mView.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });
        mView.findViewById(R.id.frameLayout_EditButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only once a source has been picked, and it is added without a
                // back stack entry.
                if (ImportActivity.mClickedPosition > 0) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.frameLayout_ImportFragment, ImportEditorFragment.newInstance()).commit();
                }
            }
        });
        for (int position = 1; position < SOURCE_IDS.length; position++) {
            // Copied to a final local so each listener keeps its own position instead of the loop
            // variable.
            final int source = position;
            mView.findViewById(SOURCE_IDS[position]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSource(source);
                }
            });
        }
        mView.findViewById(R.id.textView_SourcePhoneContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity rather than this fragment, so the result with this
                // request code is delivered to the activity's onActivityResult.
                mActivity.startActivityForResult(new Intent(mActivity, ImportContactMain.class), ImportContactMain.REQUEST_CODE_IMPORT);
            }
        });
        RecyclerView fileList = (RecyclerView) mView.findViewById(R.id.recyclerView_FileList);
        fileList.setLayoutManager(new LinearLayoutManager(mActivity));
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ImportActivity makes the adapter right after it adds this fragment.
        ((RecyclerView) mView.findViewById(R.id.recyclerView_FileList)).setAdapter(ImportActivity.mImportAdapter);
        // The listener on the shared adapter is set again each time this runs, replacing any
        // earlier one.
        ImportActivity.mImportAdapter.setOnItemClickListener(new ImportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position, int typePosition) {
                // Rows of other view types are ignored; typePosition counts entries only, which
                // openFile splits between the WCXF and vCard lists.
                if (viewType == ImportAdapter.VIEW_TYPE_ENTRY) {
                    openFile(typePosition);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int viewType, int position, int typePosition) {
                return false;
            }
        });
        // Redraws from whatever source and lists ImportActivity still holds, e.g. when the view is
        // recreated.
        showSource();
    }

    /** 3 Google Drive (4 DBank on China builds), 6 Dropbox, 8 OneDrive. */
    private int getServiceProvider(int aPosition) {
        // Position 4, and any other value, falls to the default provider 8.
        switch (aPosition) {
            case 2:
                return VersionManager.isChinaVersion(mActivity) ? 4 : 3;
            case 3:
                return 6;
            default:
                return 8;
        }
    }

    private void showSource() {
        for (int position = 1; position < SOURCE_IDS.length; position++) {
            // Only the selected source gets the highlight colour; while the position is 0, none
            // does.
            mView.findViewById(SOURCE_IDS[position]).setBackgroundColor(position == ImportActivity.mClickedPosition ? 0xFFBBDEFB : 0xFFFFFFFF);
        }
        // Rebuilds the adapter's rows from the static lists, so callers fill the lists before
        // calling this.
        ImportActivity.mImportAdapter.putItems();
    }

    private void selectSource(final int aPosition) {
        ImportActivity.mClickedPosition = aPosition;
        // All four lists are emptied so a change of source never shows the previous source's
        // files, even while its cloud listing is still pending.
        ImportActivity.mLocalWCXFList.clear();
        ImportActivity.mLocalVCFList.clear();
        ImportActivity.mCloudWCXFList.clear();
        ImportActivity.mCloudVCFList.clear();
        if (aPosition == 1) {
            // The app's data folder is searched three levels deep, the public Downloads folder
            // only at its top level.
            findLocalFiles(new File(FileManager.DATA_PATH), 3);
            findLocalFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 1);
            // The local search finishes synchronously, so the list is redrawn right away.
            showSource();
            if (ImportActivity.mLocalWCXFList.isEmpty() && ImportActivity.mLocalVCFList.isEmpty()) {
                Toast.makeText(mActivity, R.string.Tip_NoImportFile, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Redrawn before any network work so the highlight moves and the emptied lists show at
        // once.
        showSource();
        if (!NetworkUtil.isConnected(mActivity)) {
            Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // The provider is set on the shared manager before getInstance is used, so the login check
        // and later calls go to this drive.
        CloudStorageManager.setServiceProvider(getServiceProvider(aPosition));
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            listCloudFiles(aPosition);
            return;
        }
        // A false return is treated as a failed login and shows the toast below.
        boolean isStarted = CloudStorageManager.getInstance().login(mActivity, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                // Only return code 0 counts as logged in.
                if (returnCode == 0) {
                    listCloudFiles(aPosition);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_CloudLoginFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            Toast.makeText(mActivity, R.string.Tip_CloudLoginFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The .wcxf and .vcf files in aFolder and, down to aDepth levels, its sub-folders. */
    private void findLocalFiles(File aFolder, int aDepth) {
        File[] files = aFolder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so names ending in .WCXF or .VCF match as well.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                // Depth 1 lists only aFolder itself; e.g. depth 3 from the data folder reaches
                // files two sub-folders down.
                if (aDepth > 1) {
                    findLocalFiles(file, aDepth - 1);
                }
            } else if (name.endsWith(".wcxf")) {
                ImportActivity.mLocalWCXFList.add(file);
            } else if (name.endsWith(".vcf")) {
                ImportActivity.mLocalVCFList.add(file);
            }
        }
    }

    /** The exchange files in the drive's data_exchange folder, where exports go. */
    private void listCloudFiles(final int aPosition) {
        showProgressDialog();
        // Provider 4 gets the folder at the drive's root, the other providers inside WorldCard.
        String rootFolder = (CloudStorageManager.getServiceProvider() == 4) ? "" : "WorldCard";
        boolean isStarted = CloudStorageManager.getInstance().createFolder(mActivity, rootFolder, "data_exchange", 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                // Return codes 0 and -6 both go on to listing, provided a folder entry came back.
                if ((returnCode != 0 && returnCode != -6) || object == null) {
                    listFailed();
                    return;
                }
                // Lists .wcxf files first; the other overload chains on to .vcf files when this
                // step ends.
                listCloudFiles(aPosition, (CloudEntry) object, "wcxf", ImportActivity.mCloudWCXFList);
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            listFailed();
        }
    }

    private void listCloudFiles(final int aPosition, final CloudEntry aFolder, final String aExtension, final List<CloudEntry> aList) {
        boolean isStarted = CloudStorageManager.getInstance().listFiles(mActivity, aFolder, aExtension, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                // A reply that arrives after the user picked another source is handled as a
                // failure, so it cannot add files to the new source's lists.
                if (returnCode != 0 || ImportActivity.mClickedPosition != aPosition) {
                    listFailed();
                    return;
                }
                // A null result adds nothing, but the chain still moves on.
                if (object != null) {
                    aList.addAll((List<CloudEntry>) object);
                }
                // The list passed in tells which step this is: the WCXF step starts the vCard
                // step, and the vCard step ends the chain.
                if (aList == ImportActivity.mCloudWCXFList) {
                    listCloudFiles(aPosition, aFolder, "vcf", ImportActivity.mCloudVCFList);
                } else {
                    dismissProgressDialog();
                    showSource();
                    if (ImportActivity.mCloudWCXFList.isEmpty() && ImportActivity.mCloudVCFList.isEmpty()) {
                        Toast.makeText(mActivity, R.string.Tip_NoImportFile, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            listFailed();
        }
    }

    private void listFailed() {
        // Every failed cloud step ends in this one message and closes the dialog.
        dismissProgressDialog();
        Toast.makeText(mActivity, R.string.Tip_CloudListFailed, Toast.LENGTH_SHORT).show();
    }

    /** WCXF files come first in the adapter, then vCard files. */
    private void openFile(int aTypePosition) {
        boolean isLocal = ImportActivity.mClickedPosition == 1;
        // E.g. with 2 WCXF files, typePositions 0 and 1 are WCXF files 0 and 1, and typePosition 3
        // is vCard file 1.
        int wcxfCount = isLocal ? ImportActivity.mLocalWCXFList.size() : ImportActivity.mCloudWCXFList.size();
        int fileType = aTypePosition < wcxfCount ? 101 : 100;
        int index = aTypePosition < wcxfCount ? aTypePosition : aTypePosition - wcxfCount;
        if (isLocal) {
            File file = (fileType == 101) ? ImportActivity.mLocalWCXFList.get(index) : ImportActivity.mLocalVCFList.get(index);
            showCategories(fileType, file.getAbsolutePath(), false);
            return;
        }

        final CloudEntry entry = (fileType == 101) ? ImportActivity.mCloudWCXFList.get(index) : ImportActivity.mCloudVCFList.get(index);
        final int type = fileType;
        // The target is the temporary folder plus the cloud file's name; any earlier file of that
        // name is deleted before downloading.
        final String targetPath = FileManager.TEMP_PATH + entry.mName;
        FileManager.createDir(FileManager.TEMP_PATH);
        FileUtil.deleteFile(targetPath);
        showProgressDialog();
        boolean isStarted = CloudStorageManager.getInstance().downloadFile(mActivity, targetPath, entry, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                dismissProgressDialog();
                if (returnCode == 0) {
                    // Passing true marks the copy as downloaded, so ImportCategoryFragment deletes
                    // it after a successful import.
                    showCategories(type, targetPath, true);
                } else {
                    // Removes whatever part of the file a failed download left behind.
                    FileUtil.deleteFile(targetPath);
                    Toast.makeText(mActivity, (returnCode == -4) ? R.string.Tip_NotEnoughStorage : R.string.Tip_CloudListFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        if (!isStarted) {
            listFailed();
        }
    }

    private void showCategories(int aFileType, String aPath, boolean aIsDownloaded) {
        // Added on top with a back stack entry, so the category screen's back button pops back to
        // this list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(aFileType, aPath, aIsDownloaded))
                .addToBackStack(null).commit();
    }

    private void showProgressDialog() {
        // Dismissed first so a second call does not leave an older dialog showing with no
        // reference to it.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(getString(R.string.Tip_PleaseWait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Skipped before the first dialog exists and while the activity is finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }
}
