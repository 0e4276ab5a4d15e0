/*
 * Loads the device's raw contacts for one account and group category on a background task and
 * lists them as checkable rows through ContactAdapter. It can hand the selected ids to
 * ImportContactCategory. onActivityCreated reads the ACCOUNT_NAME and ACCOUNT_CATEGORY arguments
 * and starts QueryContactTask. That task shows a blocking progress dialog, runs queryContacts off
 * the main thread and builds mAdapter, then posts QUERY_CONTACT_FINISH so mHandler attaches the
 * adapter to the ListView. mHandler also reacts to WHAT_SELECT_STATUS (select or clear all and
 * report counts) and WHAT_IMPORT_STATUS (start the import). mActivity, set in onAttach, is used by
 * all of these, so they rely on the fragment being attached.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactCategory;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.util.ArrayList;

public class ContactListFragment extends Fragment {
    /**
     * Intent extra keys under which the selected raw contact ids and contact ids are passed as
     * parallel String arrays.
     */
    public static final String RAW_CONTACT_ID = "RAW_CONTACT_ID";
    public static final String CONTACT_ID = "CONTACT_ID";
    /**
     * Message codes dispatched by mHandler; the values only need to differ from each other.
     */
    public static final int WHAT_SELECT_STATUS = 1001;
    public static final int WHAT_IMPORT_STATUS = 1002;
    public static final int QUERY_CONTACT_FINISH = 1003;
    /**
     * Request code used when starting the import activity; onActivityResult reacts only to this
     * code.
     */
    public static final int ACTIVITY_REQUSET_CODE = 100;
    public static final int ARG1_CHECK = 2000;
    /**
     * Built by QueryContactTask on its worker thread and attached to the ListView only when
     * QUERY_CONTACT_FINISH is handled.
     */
    private ArrayAdapter<ContactItem> mAdapter;
    private Activity mActivity;
    private LinearLayout mRootLayoutView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ContactListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept so the ListView can be looked up later when the adapter is ready.
        mRootLayoutView = (LinearLayout)inflater.inflate(R.layout.contact_list, null);
        return mRootLayoutView;  
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values come from the fragment arguments. The category must be non-null, because
        // isGroup calls equalsIgnoreCase on it for every raw contact.
        String accountName = getArguments().getString(ImportContactMain.ACCOUNT_NAME);
        String accountCategory = getArguments().getString(ImportContactMain.ACCOUNT_CATEGORY);
        // The thread-pool executor lets this query run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new QueryContactTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] { accountName, accountCategory });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the host screen once the import activity reports success; any other result leaves
        // the list open.
        if (requestCode == ACTIVITY_REQUSET_CODE && resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * First settles which account to list. A name containing "@" is used as given. Otherwise all
     * raw contacts are scanned: the first one whose account type matches PHONE_ACCOUNT_TYPE_ARRAY
     * (ignoring case) supplies the name. A null type met before any match sets the name to null,
     * which lists every account. With no match and no null type, the passed name is kept. It then
     * adds one ContactItem per non-deleted raw contact that passes isGroup, so a contact with two
     * qualifying raw contacts appears twice.
     */
    private ArrayList<ContactItem> queryContacts(String accountName, String category) {
        ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();

        if(accountName != null && accountName.contains("@")){
            ;
        } else {
            // The two lists are filled in step, so index i in the loop below pairs a type with its
            // account name.
            ArrayList<String> accountNameList = new ArrayList<String>();
            ArrayList<String> accountTypeList = new ArrayList<String>();
            Cursor rawContactCursor = mActivity.getContentResolver()
                    .query(RawContacts.CONTENT_URI, null, null, null, null);
            if (rawContactCursor != null) {
                while (rawContactCursor.moveToNext()) {
                    String accountType = rawContactCursor.getString(rawContactCursor
                            .getColumnIndex(RawContacts.ACCOUNT_TYPE));
                    String account = rawContactCursor.getString(rawContactCursor
                            .getColumnIndex(RawContacts.ACCOUNT_NAME));
                    accountTypeList.add(accountType);
                    accountNameList.add(account);
                }
                rawContactCursor.close();
            }

            String[] accountTypeArray = mActivity.getResources()
                    .getStringArray(R.array.PHONE_ACCOUNT_TYPE_ARRAY);
            boolean isFound = false;
            // i is only incremented when a type neither matched nor was null, because both of
            // those cases break first, so it stays equal to the current element's index.
            int i = 0;
            for(String accountType : accountTypeList){
                if (accountType != null) {
                    for (int j = 0; j < accountTypeArray.length; j++) {
                        if (accountTypeArray[j].equalsIgnoreCase(accountType)) {
                            accountName = accountNameList.get(i);
                            isFound = true;
                            break;
                        }
                    }
                    if(isFound == true)
                        break;
                } else {
                    // For example, types [null, "x"] stop at the first element, leave accountName
                    // null and make the next stage query every raw contact.
                    accountName = accountType;
                    break;
                }
                i++;
            }
        }

        ContentResolver contentResolver = mActivity.getContentResolver();
        String contactId = null;
        String rawContactId = null;
        Cursor rawContactIdCursor = null;
        if (accountName == null) {
            rawContactIdCursor = contentResolver.query(RawContacts.CONTENT_URI,
                    null, null, null, null);
            if (rawContactIdCursor != null) {
                while (rawContactIdCursor.moveToNext()) {
                    contactId = rawContactIdCursor.getString(rawContactIdCursor
                            .getColumnIndex(RawContacts.CONTACT_ID));
                    rawContactId = rawContactIdCursor.getString(rawContactIdCursor
                            .getColumnIndex(RawContacts._ID));
                    int deleted = rawContactIdCursor.getInt(rawContactIdCursor
                            .getColumnIndex(RawContacts.DELETED));
                    if (deleted == 0 && isGroup(contactId, category)) {
                        Cursor cursor = contentResolver.query(
                                RawContacts.CONTENT_URI, null,
                                RawContacts.CONTACT_ID + "=?",
                                new String[] { contactId }, null);
                        // Takes the first non-empty DISPLAY_NAME_PRIMARY among raw contacts
                        // sharing this contact id. For names [null, "Ann"] the first pass sets the
                        // no-name text and the second replaces it with "Ann" and breaks. If every
                        // name is empty the no-name text remains, and if no rows come back the
                        // name stays "".
                        String displayName = "";
                        while (cursor.moveToNext()) {
                            displayName = cursor.getString(cursor
                                    .getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
                            if (displayName != null && displayName.length() > 0) {
                                break;
                            } else {
                                displayName = getString(R.string.Com_NoName);
                            }
                        }
                        String id = contactId;
                        String displayName1 = displayName;
                        contacts.add(new ContactItem(displayName1, id, rawContactId));
                        cursor.close();
                    }
                }
                rawContactIdCursor.close();
            }
        } else {
            // Same collection as the branch above, limited to raw contacts whose ACCOUNT_NAME
            // equals the resolved account.
            rawContactIdCursor = contentResolver.query(RawContacts.CONTENT_URI,
                    null, RawContacts.ACCOUNT_NAME + "=?",
                    new String[] { accountName }, null);
            if (rawContactIdCursor != null) {
                while (rawContactIdCursor.moveToNext()) {
                    contactId = rawContactIdCursor.getString(rawContactIdCursor
                            .getColumnIndex(RawContacts.CONTACT_ID));
                    rawContactId = rawContactIdCursor.getString(rawContactIdCursor
                            .getColumnIndex(RawContacts._ID));

                    int isDeleted = rawContactIdCursor.getInt(rawContactIdCursor.
                            getColumnIndex(RawContacts.DELETED));
                    if(isDeleted == 0 && isGroup(contactId, category)){
                        Cursor cursor = contentResolver.query(RawContacts.CONTENT_URI,
                                null, RawContacts.CONTACT_ID + "=?", new String[] { contactId }, null);

                        String displayName = "";
                        while(cursor.moveToNext()){
                            displayName = cursor.getString(cursor.
                                    getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
                            if (displayName != null && displayName.length() > 0) {
                                break;
                            } else {
                                displayName = mActivity.getString(R.string.Com_NoName);
                            }
                        }
                        String id = contactId;
                        String displayName1 = displayName;
                        contacts.add(new ContactItem(displayName1, id, rawContactId));
                        cursor.close();
                    }
                }
                rawContactIdCursor.close();
            }
        }
        return contacts;
    }

    /**
     * True when the Data table has a row for this contact whose data1 equals the category. "-1"
     * drops the category test, so any data row for the contact passes. Both values are placed into
     * the selection text as written; contact 12 with category 5 gives "contact_id=12 AND data1=5".
     */
    private boolean isGroup(String contactID, String category) {
        String where = "contact_id" +"="+ contactID + " AND " + Data.DATA1 + "=" + category;
        String[] projection = { Data.DATA1 };
        if (category.equalsIgnoreCase("-1")) { //Check no groups item
            where = "contact_id" +"="+ contactID;
        }
        Cursor cursorGroup = mActivity.getContentResolver().query(Data.CONTENT_URI, projection,
                where, null, null);
        if (cursorGroup != null) {
            // One row is enough to answer, so the cursor is closed on the first match.
            if (cursorGroup.moveToNext()) {
                cursorGroup.close();
                return true;
            }
            cursorGroup.close();
        }
        return false;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so adapter and view updates
     * made here run on that thread rather than on the query task's worker.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SELECT_STATUS: {
                    ((ContactAdapter)mAdapter).toggle();
                    int checkedContact = ((ContactAdapter)mAdapter).fetchCheckedNumber();

                    Message ctrlMsg = new Message();
                    ctrlMsg.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    ctrlMsg.arg1 = checkedContact;
                    ctrlMsg.arg2 = mAdapter.getCount();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(ctrlMsg);
                    break;
                }

                case WHAT_IMPORT_STATUS: {
                    // Importing needs at least one selected row; otherwise a dialog explains that
                    // nothing is selected.
                    if(((ContactAdapter)mAdapter).fetchCheckedNumber() > 0){
                        ArrayList<ContactItem> selectedContactItems = ((ContactAdapter)mAdapter).fetchRawContactID();
                        // The two arrays stay index-aligned. Selected items A (c1, r1) and B (c2,
                        // r2) give CONTACT_ID [c1, c2] and RAW_CONTACT_ID [r1, r2].
                        String[] selectedContactID = new String[selectedContactItems.size()];
                        String[] selectedRawContactID = new String[selectedContactItems.size()];
                        int index = 0;
                        for(ContactItem contactItem : selectedContactItems){
                            selectedContactID[index] = contactItem.getContactID();
                            selectedRawContactID[index] = contactItem.getRawContactID();
                            index ++;
                        }
                        Intent intent = new Intent(mActivity, ImportContactCategory.class);
                        intent.putExtra(CONTACT_ID, selectedContactID);
                        intent.putExtra(RAW_CONTACT_ID, selectedRawContactID);
                        mActivity.startActivityForResult(intent, ACTIVITY_REQUSET_CODE);
                    } else {
                        new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.Tip_find_duplicate_message_not_selected_duplicate_contact)
                        .setPositiveButton(R.string.Com_Button_OK,
                                new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnKeyListener(
                                new DialogInterface.OnKeyListener() {
                                    public boolean onKey(
                                            DialogInterface dialog,
                                            int keyCode,
                                            KeyEvent event) {
                                        // Back dismisses and consumes the key. Search and menu are
                                        // consumed with no action, and any other key is left to
                                        // the dialog.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            dialog.dismiss();
                                            return true;
                                        } else {
                                            return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU);
                                        }
                                    }
                                }).show();
                    }
                    break;
                }

                // The adapter is attached here, on the handler's thread, because the background
                // task that built it must not touch the ListView.
                case QUERY_CONTACT_FINISH:
                    ((ListView)mRootLayoutView.findViewById(R.id.contact_listview)).setAdapter(mAdapter);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shows the same nothing-selected prompt as the inline dialog. show swallows the
     * IllegalStateException that fragment transactions throw after the host has saved its state,
     * in which case the dialog simply is not shown.
     */
    public static class WarningFragment extends DialogFragment {

        @Override
        public void show(FragmentManager manager, String tag) {
            try {
                super.show(manager, tag);
            } catch (IllegalStateException ex) {
            	ex.printStackTrace();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.Tip_find_duplicate_message_not_selected_duplicate_contact)
                    .setPositiveButton(R.string.Com_Button_OK,
                            new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnKeyListener(
                            new DialogInterface.OnKeyListener() {
                                public boolean onKey(
                                        DialogInterface dialog,
                                        int keyCode,
                                        KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        return true;
                                    } else {
                                        return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU);
                                    }
                                }
                            }).create();
        }

    }

    /**
     * Takes [accountName, category] as its parameters. The Integer progress type is never
     * published, and the result is always true.
     */
    public class QueryContactTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog
                    .setMessage(getResources()
                            .getString(
                                    R.string.Tip_network_loading_data));
            // The dialog cannot be cancelled or touched away, so the list cannot be used before
            // loading ends.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // Parameter order must match the array built in onActivityCreated: account name first,
            // then category.
            ArrayList<ContactItem> contacts = queryContacts(param[0], param[1]);

            mAdapter = new ContactAdapter(mActivity, contacts);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed only while the fragment is still attached and its activity
            // is not finishing. The finish message is sent either way.
            if (mProgressDialog != null
                    && (mProgressDialog.isShowing())
                    && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }
            Message msg = new Message();
            msg.what = QUERY_CONTACT_FINISH;
            mHandler.sendMessage(msg);
            super.onPostExecute(result);
        }
    }

    private boolean isFragmentAlive() {
        // Alive means all of the following: an activity was attached and is not finishing, and the
        // fragment is added, not being removed and not detached.
        return (mActivity != null && !mActivity.isFinishing() && isAdded() && !this.isRemoving() && !this.isDetached());
    }
}
