/*
 * Feeds a RecyclerView with a sectioned list of importable files, picking its source from the
 * static ImportActivity.mClickedPosition: 1 reads the local WCXF and VCF File lists, and 2 to 4
 * read the cloud CloudEntry lists. putItems flattens those lists into mItems as a section header
 * followed by one EntryItem per file, and positionToTypePosition maps each adapter position back
 * to a list index. Binding fills in the name and info text. In edit mode it also shows a remove
 * button that deletes the file, either locally on the UI thread or in the cloud through
 * DeleteFileTask, and then drops it from the shared static list and from mItems. The static lists
 * and mItems must stay in step, because entry indices are worked out from the list sizes.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ViewHolder> {
    private static final String TAG = "ImportAdapter";
    public static final int VIEW_TYPE_ENTRY = 0;
    public static final int VIEW_TYPE_SECTION = 1;
    public static final int FILE_TYPE_WCXF = 0;
    public static final int FILE_TYPE_VCF = 1;

    /**
     * Public and read on every bind. When true, rows show remove buttons and get no click
     * listeners. The owner must call notifyDataSetChanged after changing it so that already bound
     * rows follow.
     */
    public boolean mIsEditMode;

    private Context mContext;
    /**
     * Flat row model of SectionItems and EntryItems in display order. EntryItems carry only the
     * file type, so the file itself is looked up in the ImportActivity lists by the entry's rank.
     */
    private List<Item> mItems = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ImportAdapter(Context context) {
        mContext = context;

        // Built at once from whatever the ImportActivity lists hold when the adapter is created.
        putItems();
    }

    /**
     * Empties the rows without notifying, so an attached RecyclerView is not told until a later
     * notify call.
     */
    public void clearItems() {
        mItems.clear();
    }

    public void putItems() {
        mItems.clear();

        // Any other mClickedPosition leaves the list empty. A header is added only for a non-empty
        // list, so a source with 0 WCXF files and 2 VCF files gives [VCard header, entry, entry].
        switch (ImportActivity.mClickedPosition) {
            case 1:
                if (ImportActivity.mLocalWCXFList != null && ImportActivity.mLocalWCXFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));
                    for (int i = 0; i < ImportActivity.mLocalWCXFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }

                if (ImportActivity.mLocalVCFList != null && ImportActivity.mLocalVCFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));
                    for (int i = 0; i < ImportActivity.mLocalVCFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
                // The cloud sources use the same layout as the local case, with the WCXF block
                // first. The index arithmetic in binding and deletion relies on that order.
                if (ImportActivity.mCloudWCXFList != null && ImportActivity.mCloudWCXFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_WorldCardExchangeFile)));
                    for (int i = 0; i < ImportActivity.mCloudWCXFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_WCXF));
                    }
                }

                if (ImportActivity.mCloudVCFList != null && ImportActivity.mCloudVCFList.size() > 0) {
                    mItems.add(new SectionItem(mContext.getResources().getString(R.string.Com_VCard)));
                    for (int i = 0; i < ImportActivity.mCloudVCFList.size(); i++) {
                        mItems.add(new EntryItem(FILE_TYPE_VCF));
                    }
                }
                break;
            default:
                break;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns VIEW_TYPE_ENTRY or VIEW_TYPE_SECTION from the row, and that value also picks the
        // layout in onCreateViewHolder.
        return mItems.get(position).mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_ENTRY:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importeditor_entry, viewGroup, false);
                break;
            case VIEW_TYPE_SECTION:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_importeditor_section, viewGroup, false);
                break;
            default:
        }
        // A single ViewHolder type serves both layouts. Any of its views that are missing from the
        // inflated layout are null.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Outside edit mode, each row reports clicks with its adapter position and its rank among
        // rows of the same type. In edit mode no listeners are set here.
        if (!mIsEditMode) {
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position is captured at bind time, so the reported indices are the
                        // ones from the last bind.
                        mOnItemClickListener.onItemClick(v, getItemViewType(position), position, positionToTypePosition(position));
                    }
                }
            });
            holder.mContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClickListener != null) {
                        return mOnItemClickListener.onItemLongClick(v, getItemViewType(position), position, positionToTypePosition(position));
                    }

                    return false;
                }
            });
        }

        switch (mItems.get(position).mViewType) {
            case VIEW_TYPE_ENTRY:
                // Entry rows resolve their file from the source chosen by mClickedPosition. Any
                // other value binds nothing.
                switch (ImportActivity.mClickedPosition) {
                    case 1:
                        File file = null;
                        switch (((EntryItem) mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                // An entry's type position counts every entry before it, so WCXF
                                // entries, which come first, map straight to mLocalWCXFList.
                                file = ImportActivity.mLocalWCXFList.get(positionToTypePosition(position));
                                break;
                            case FILE_TYPE_VCF:
                                // VCF entries follow every WCXF entry, so the WCXF count is
                                // subtracted. With rows [header, E, E, header, E], position 4 has
                                // type position 2, and with 2 WCXF files that gives VCF index 0.
                                file = ImportActivity.mLocalVCFList.get(positionToTypePosition(position) - ImportActivity.mLocalWCXFList.size());
                                break;
                            default:
                        }

                        // For a file that FileUtil does not report as readable, none of the row's
                        // views are set here.
                        if (file != null && FileUtil.isReadableFile(file)) {
                            if (mIsEditMode) {
                                holder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);
                                holder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new AlertDialog.Builder(mContext).setMessage(R.string.Tip_AskDeleteFile).setCancelable(false).setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The index is worked out again when the user
                                                // confirms, from the same position captured at bind.
                                                int typePosition = positionToTypePosition(position);

                                                File file = null;
                                                switch (((EntryItem) mItems.get(position)).mFileType) {
                                                    case FILE_TYPE_WCXF:
                                                        file = ImportActivity.mLocalWCXFList.get(typePosition);
                                                        break;
                                                    case FILE_TYPE_VCF:
                                                        file = ImportActivity.mLocalVCFList.get(typePosition - ImportActivity.mLocalWCXFList.size());
                                                        break;
                                                    default:
                                                }

                                                // The lists and rows change only after the file is
                                                // deleted from storage. If deletion fails, both stay
                                                // as they were and a failure toast is shown.
                                                if (FileUtil.deleteFile(file)) {
                                                    // The type position decides the list again: below
                                                    // the WCXF count it is a WCXF index, and otherwise
                                                    // the VCF index is offset by that count.
                                                    if (typePosition < ImportActivity.mLocalWCXFList.size()) {
                                                        ImportActivity.mLocalWCXFList.remove(typePosition);
                                                    } else {
                                                        ImportActivity.mLocalVCFList.remove(typePosition - ImportActivity.mLocalWCXFList.size());
                                                    }

                                                    // Removes only the entry row. notifyDataSetChanged
                                                    // then rebinds every row, so the captured positions
                                                    // and type positions are worked out again.
                                                    mItems.remove(position);
                                                    notifyDataSetChanged();
                                                    Toast.makeText(mContext, R.string.Tip_DeleteFileFinished, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(mContext, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                    }
                                });
                            } else {
                                holder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                            }

                            holder.mTextViewFileName.setText(file.getName());
                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                case FILE_TYPE_WCXF:
                                    holder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                    // Local WCXF rows show a record count read from the file's
                                    // absolute path and formatted into the unit string.
                                    holder.mTextViewFileInfo.setText(String.format(mContext.getResources().getString(R.string.Tip_WCXFUnit), WCXF_IO.getWCXFRecordNumber(file.getAbsolutePath())));
                                    break;
                                case FILE_TYPE_VCF:
                                    holder.mTextViewFileInfo.setVisibility(View.GONE);
                                    break;
                                default:
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        CloudEntry entry = new CloudEntry();
                        switch (((EntryItem) mItems.get(position)).mFileType) {
                            case FILE_TYPE_WCXF:
                                entry = ImportActivity.mCloudWCXFList.get(positionToTypePosition(position));
                                break;
                            case FILE_TYPE_VCF:
                                // Uses the same offset as the local case, but against the cloud
                                // WCXF count.
                                entry = ImportActivity.mCloudVCFList.get(positionToTypePosition(position) - ImportActivity.mCloudWCXFList.size());
                                break;
                            default:
                        }

                        if (mIsEditMode) {
                            holder.mFrameLayoutRemoveButton.setVisibility(View.VISIBLE);
                            holder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(mContext).setMessage(R.string.Tip_AskDeleteFile).setCancelable(false).setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cloud deletion needs a connection. Without one, only
                                            // a long toast is shown and nothing changes.
                                            if (NetworkUtil.isConnected(mContext)) {
                                                // Runs on the thread pool rather than the serial
                                                // executor and passes the bound position as the
                                                // single parameter.
                                                new DeleteFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
                                            } else {
                                                Toast.makeText(mContext, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            });

                        } else {
                            holder.mFrameLayoutRemoveButton.setVisibility(View.GONE);
                        }

                        if (entry != null) {
                            holder.mTextViewFileName.setText(entry.mName);
                            switch (((EntryItem) mItems.get(position)).mFileType) {
                                case FILE_TYPE_WCXF:
                                    holder.mTextViewFileInfo.setVisibility(View.VISIBLE);
                                    // Cloud WCXF rows show the entry's size through FileManager
                                    // rather than a record count.
                                    holder.mTextViewFileInfo.setText(FileManager.getFileSizeString(entry.mFileSize));
                                    break;
                                case FILE_TYPE_VCF:
                                    holder.mTextViewFileInfo.setVisibility(View.GONE);
                                    break;
                                default:
                            }
                        }
                        break;
                }
                break;
            case VIEW_TYPE_SECTION:
                holder.mTextViewTitle.setText(((SectionItem) mItems.get(position)).mText);
                break;
            default:
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int viewType, int position, int typePosition);

        boolean onItemLongClick(View view, int viewType, int position, int typePosition);
    }

    /**
     * Ranks a row among rows of its own view type. It counts matches from 0 through position
     * inclusive, starting at -1 so the first match gives 0. For rows [S, E, E, S, E], position 2
     * gives 1 and position 3 gives 1. The cost is linear in position, and position must be a valid
     * index into mItems.
     */
    public int positionToTypePosition(int position) {
        int viewType = mItems.get(position).mViewType;
        int typePosition = -1;

        for (int i = 0; i <= position; i++) {
            if (viewType == mItems.get(i).mViewType) {
                typePosition++;
            }
        }

        return typePosition;
    }

    /**
     * Holds every view used by either layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final FrameLayout mFrameLayoutRemoveButton;
        public final TextView mTextViewFileName;
        public final TextView mTextViewFileInfo;
        public final TextView mTextViewTitle;

        public ViewHolder(View view) {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mFrameLayoutRemoveButton = (FrameLayout) view.findViewById(R.id.frameLayout_RemoveButton);
            mTextViewFileName = (TextView) view.findViewById(R.id.textView_FileName);
            mTextViewFileInfo = (TextView) view.findViewById(R.id.textView_FileSize);
            mTextViewTitle = (TextView) view.findViewById(R.id.textView_Title);
        }
    }

    /**
     * Base row record. mViewType is set by the subclass constructors.
     */
    public static class Item {
        public int mViewType;
    }

    public static class SectionItem extends Item {
        public String mText;

        public SectionItem(String text) {
            mViewType = VIEW_TYPE_SECTION;
            mText = text;
        }
    }

    public static class EntryItem extends Item {
        public int mFileType;

        public EntryItem(int fileType) {
            mViewType = VIEW_TYPE_ENTRY;
            mFileType = fileType;
        }
    }

    /**
     * Deletes one cloud entry in the background while a spinner blocks the screen. It turns the
     * asynchronous CloudStorageManager callback into a blocking wait by polling.
     */
    public class DeleteFileTask extends AsyncTask<Integer, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;
        /**
         * Both flags are written from the CloudListener and read by the polling loop, which is why
         * they are volatile. mIsSuccessful starts true and is cleared only by a non-zero status or
         * when the user is not logged in.
         */
        volatile boolean mIsSuccessful = true;
        volatile boolean mIsDeletingFile = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
            // Neither the back key nor an outside touch dismisses the dialog. onPostExecute is
            // what closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            final int position = params[0];
            // The type position is taken once here, and the listener captures it to remove the
            // entry from the cloud lists.
            final int typePosition = positionToTypePosition(position);

            CloudEntry entry = new CloudEntry();
            switch (((EntryItem) mItems.get(position)).mFileType) {
                case ImportAdapter.FILE_TYPE_WCXF:
                    entry = ImportActivity.mCloudWCXFList.get(positionToTypePosition(position));
                    break;
                case ImportAdapter.FILE_TYPE_VCF:
                    entry = ImportActivity.mCloudVCFList.get(positionToTypePosition(position) - ImportActivity.mCloudWCXFList.size());
                    break;
                default:
            }

            CloudStorageManager cloudStorageManager = CloudStorageManager.getInstance();
            if (cloudStorageManager.isLoggedIn(mContext)) {
                // The wait flag is set before deleteFile is called, and the listener clears it
                // when the deletion reports back. Polling happens only if deleteFile returns true.
                mIsDeletingFile = true;
                boolean isStarted = cloudStorageManager.deleteFile(mContext, entry, 0, new CloudListener() {
                    @Override
                    public void onReturn(int nodeId, int status, String localPath, Object userArg) {
                        // Status 0 counts as success. The entry leaves its cloud list by the same
                        // WCXF-first offset rule and the row leaves mItems, while the redraw waits
                        // for onPostExecute.
                        if (status == 0) {
                            if (typePosition < ImportActivity.mCloudWCXFList.size()) {
                                ImportActivity.mCloudWCXFList.remove(typePosition);
                            } else {
                                ImportActivity.mCloudVCFList.remove(typePosition - ImportActivity.mCloudWCXFList.size());
                            }

                            mItems.remove(position);
                        } else {
                            mIsSuccessful = false;
                        }

                        // Cleared on either outcome so that the wait loop ends.
                        mIsDeletingFile = false;
                    }

                    @Override
                    public void onProgress(int nodeId, long bytesTransferred, long bytesTotal) {

                    }
                });

                // Checks every 100 ms. An interrupt is printed and the wait goes on.
                while (isStarted && mIsDeletingFile) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mIsSuccessful = false;
            }

            return mIsSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // On success every row is rebound, which works out the positions again after the
            // removal.
            if (result) {
                notifyDataSetChanged();
                Toast.makeText(mContext, R.string.Tip_DeleteFileFinished, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.Tip_DeleteFileFailed, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
}
