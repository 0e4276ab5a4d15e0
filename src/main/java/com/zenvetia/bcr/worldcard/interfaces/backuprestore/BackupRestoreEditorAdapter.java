/*
 * Feeds a RecyclerView with the backup file rows of the storage chosen on BackupRestoreActivity.
 * It reads that activity's static fields on every count and bind instead of keeping its own copy.
 * Local rows show a File's name and length, and cloud rows show a CloudEntry's name and size.
 * Clicks go to the single OnItemClickListener set by the owner, which gets the row position and
 * acts on it; the adapter itself changes no list.
 */
package com.zenvetia.bcr.worldcard.interfaces.backuprestore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.cloudstorage.CloudEntry;

import java.io.File;

/**
 * The backup files of the chosen storage, read from BackupRestoreActivity's static lists:
 * mLocalFileList when mCheckedPosition is 0 (local), mCloudEntryList for 1 to 3 (cloud). While
 * the list is shown to make room for a backup (LIST_FILE_REASON.BACKUP_REQUIRE_STORAGE) each row
 * has a remove button; otherwise a tap picks the row's file.
 */
public class BackupRestoreEditorAdapter extends RecyclerView.Adapter<BackupRestoreEditorAdapter.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public BackupRestoreEditorAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onRemoveClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        // Position 0 is local storage and any positive value reads the cloud list. A negative
        // value shows no rows.
        if (BackupRestoreActivity.mCheckedPosition == 0) {
            return BackupRestoreActivity.mLocalFileList.size();
        } else if (BackupRestoreActivity.mCheckedPosition > 0) {
            return BackupRestoreActivity.mCloudEntryList.size();
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backuprestoreeditor_entry, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Must match getItemCount's choice of list. Here any nonzero value takes the cloud branch.
        if (BackupRestoreActivity.mCheckedPosition == 0) {
            File file = BackupRestoreActivity.mLocalFileList.get(position);
            holder.mTextViewFileName.setText(file.getName());
            // The size line is built by FileManager.getFileSizeString from the file's byte length.
            holder.mTextViewFileInfo.setText(FileManager.getFileSizeString(file.length()));
        } else {
            CloudEntry entry = BackupRestoreActivity.mCloudEntryList.get(position);
            holder.mTextViewFileName.setText(entry.mName);
            holder.mTextViewFileInfo.setText(FileManager.getFileSizeString(entry.mFileSize));
        }

        // Recomputed on every bind, so a change of mListFileReason appears once the rows are bound
        // again.
        boolean isEditMode = (BackupRestoreActivity.mListFileReason == BackupRestoreActivity.LIST_FILE_REASON.BACKUP_REQUIRE_STORAGE);
        holder.mFrameLayoutRemoveButton.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // The listener is set anew on each bind because holders are recycled between rows.
        holder.mFrameLayoutRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read at click time, so the index follows rows that
                    // shifted after an earlier removal.
                    mOnItemClickListener.onRemoveClick(v, holder.getAdapterPosition());
                }
            }
        });
        // In edit mode the row listener is cleared, so a recycled holder does not keep the pick
        // action from an earlier bind. Only the remove button then reacts.
        holder.mContainer.setOnClickListener(isEditMode ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout mContainer;
        public final FrameLayout mFrameLayoutRemoveButton;
        public final TextView mTextViewFileName;
        public final TextView mTextViewFileInfo;

        public ViewHolder(View view) {
            super(view);
            mContainer = (FrameLayout) view.findViewById(R.id.frameLayout_Container);
            mFrameLayoutRemoveButton = (FrameLayout) view.findViewById(R.id.frameLayout_RemoveButton);
            mTextViewFileName = (TextView) view.findViewById(R.id.textView_FileName);
            mTextViewFileInfo = (TextView) view.findViewById(R.id.textView_FileSize);
        }
    }
}
