/*
 * Edits a card's note inside NoteFragment and decides on exit whether to discard the edit, return
 * it, or save it. In IO_DATABASE_DIRECTLY mode, the default, the note is read and written in the
 * card database by card ID; in INTENT_CONTENT mode the text arrives in the intent and the edited
 * text goes back as the activity result. Both exit paths compare mContentEditing with
 * mContentSaved to decide whether anything changed. finishChecking, the back-key path, asks the
 * user before saving; finishSaving saves without asking. Either may offer to delete a card that
 * would be left empty, and saving runs on a pool thread in SaveNoteAndFinishTask, which then
 * finishes the activity.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.note.NoteFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

public class NoteActivity extends FragmentActivity {
    public static final int REQUEST_CODE_NOTE = 9003;

    public static final String INTENT_ID_EDIT_MODE = "edit_mode";
    public static final String INTENT_ID_CARD_ID = "card_id";
    public static final String INTENT_ID_NOTE_CONTENT = "note_content";
    public String mCardID;
    /**
     * Public and mutable; when the two strings are equal, both exit paths treat the note as
     * unchanged and finish with RESULT_CANCELED.
     */
    public String mContentEditing = "";
    public String mContentSaved = "";
    public int mEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_note);

        // Returning here leaves the layout without a note fragment.
        if (getIntent() == null) {
            return;
        }

        mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
        // If the mode extra is missing, database mode is used.
        mEditMode = getIntent().getIntExtra(INTENT_ID_EDIT_MODE, EDIT_MODE.IO_DATABASE_DIRECTLY);
        switch (mEditMode) {
            case EDIT_MODE.IO_DATABASE_DIRECTLY:
                // Database mode needs a valid card ID; otherwise no fragment is attached.
                if (!StringUtil.isValid(mCardID)) {
                    return;
                }
                break;
            case EDIT_MODE.INTENT_CONTENT:
                mContentEditing = getIntent().getStringExtra(INTENT_ID_NOTE_CONTENT);
                if (StringUtil.isValid(mContentEditing)) {
                    // Non-empty content gets one platform line separator in front, so "Call back"
                    // becomes "\nCall back" on a system using "\n". The saved copy holds the same
                    // string, so an untouched note still compares equal.
                    mContentEditing = System.getProperty("line.separator") + mContentEditing;
                }
                mContentSaved = mContentEditing;
                break;
            // An unknown mode leaves the screen without a fragment.
            default:
                return;
        }

        // The fragment receives only the card ID, which in intent mode can be null if no ID extra
        // was sent.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_NoteFragment, NoteFragment.newInstance(mCardID)).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, and finishChecking decides whether and how to close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishChecking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishChecking() {
        // An unchanged note closes with RESULT_CANCELED in either mode, without touching the
        // database.
        if (mContentSaved.equals(mContentEditing)) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
        else if (mEditMode == EDIT_MODE.INTENT_CONTENT) {
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_ID_NOTE_CONTENT, mContentEditing);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            // The edited note is placed into the loaded model in memory only, so the emptiness
            // check sees the new text. If the card has no note entry, the new text is not part of
            // the check.
            CardModel cardModel = DBManager.mCard.queryCompletedCard(this, mCardID);
            // Field category 11 holds the note
            if (cardModel.mNormalizedFields.get(11).size() > 0) {
                cardModel.mNormalizedFields.get(11).get(0).mValue = mContentEditing;
            }

            // This path uses isEmptyCard, while finishSaving uses isEmptyCardText; what each
            // counts as empty is defined in CardModelManager.
            if (CardModelManager.isEmptyCard(mCardID, cardModel.mNormalizedFields)) {
                // The dialog cannot be dismissed, so the user must choose either Delete or Cancel.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.Tip_AskDeleteCardOrNot)
                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion order: card row, sync record, then images. After that
                                // comes RESULT_OK with return_to_main, plus a
                                // "com.zenvetia.update" broadcast listing the ID under
                                // card_deleted.
                                DBManager.mCard.deleteCompletedCard(mCardID);
                                DBManager.mSync.deleteSyncContact(mCardID);
                                ImageManager.deleteCardAllImage(mCardID);
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("return_to_main", true);
                                    setResult(RESULT_OK, intent);
                                    String[] temp = {mCardID};
                                    Intent intentDataChange = new Intent();
                                    intentDataChange.setAction("com.zenvetia.update");
                                    intentDataChange.putExtra("card_deleted", temp);
                                    NoteActivity.this.sendBroadcast(intentDataChange);
                                }
                                finish();
                            }

                        }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

                    // Cancel keeps the activity open with the edit unsaved. If the card has
                    // meanwhile disappeared from the database, the images are removed and the user
                    // is told.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                            ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                            Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                        }

                    }
                }).show();
            }
            else {
                // The dialog can be dismissed, which returns the user to editing.
                new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setMessage(R.string.Tip_AskSaveRevisionOrNot)
                        .setPositiveButton(R.string.Data_Save, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Existence is checked again because the card may have been
                                // deleted while the note was open; in that case only a toast
                                // appears and the activity stays open.
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    new SaveNoteAndFinishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContentEditing);
                                }
                                else {
                                    Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                            }

                        }).setNegativeButton(R.string.Data_DoNotSave, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discards the edit and closes without saving.
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }

                }).show();
            }
        }
    }

    /**
     * Has no intent-content branch, so a changed note is always handled through the database. It
     * prompts only when the card would become empty; otherwise it saves at once.
     */
    public void finishSaving() {
        if (mContentSaved.equals(mContentEditing)) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
        else {
            CardModel cardModel = DBManager.mCard.queryCompletedCard(this, mCardID);
            if (cardModel.mNormalizedFields.get(11).size() > 0) {
                cardModel.mNormalizedFields.get(11).get(0).mValue = mContentEditing;
            }

            // The delete and cancel handlers below match those in finishChecking.
            if (CardModelManager.isEmptyCardText(mCardID, cardModel.mNormalizedFields)) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.Tip_AskDeleteCardOrNot)
                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DBManager.mCard.deleteCompletedCard(mCardID);
                                DBManager.mSync.deleteSyncContact(mCardID);
                                ImageManager.deleteCardAllImage(mCardID);
                                {
                                    Intent intent = new Intent();
                                    intent.putExtra("return_to_main", true);
                                    setResult(RESULT_OK, intent);
                                    String[] temp = {mCardID};
                                    Intent intentDataChange = new Intent();
                                    intentDataChange.setAction("com.zenvetia.update");
                                    intentDataChange.putExtra("card_deleted", temp);
                                    NoteActivity.this.sendBroadcast(intentDataChange);
                                }
                                finish();
                            }

                        }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                            ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
                            Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                        }

                    }
                }).show();
            }
            else {
                // Saves without a prompt; the task itself checks that the card still exists.
                new SaveNoteAndFinishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContentEditing);
            }
        }
    }

    /**
     * params[0] is the note text; the result is true when removing the old note or inserting the
     * new one succeeded.
     */
    public class SaveNoteAndFinishTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner shows for the whole
            // write.
            mProgressDialog = new ProgressDialog(NoteActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // If the card is gone, nothing is written and false is returned, yet onPostExecute
            // still finishes with RESULT_OK.
            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                String content = params[0];
                // Removes exactly one leading separator, the one added in onCreate: "\nCall back"
                // becomes "Call back", and "\n\nx" becomes "\nx".
                if (StringUtil.isNotEmpty(content) && content.startsWith(System.getProperty("line.separator"))) {
                    content = content.substring(System.getProperty("line.separator").length(), content.length());
                }

                // The note is replaced by deleting it and then inserting it, so empty content
                // leaves the card with no note. Because |= is not short-circuit, the insert runs
                // whatever the delete returned.
                boolean result = DBManager.mCard.deleteCardNote(mCardID);
                if (StringUtil.isNotEmpty(content)) {
                    result |= DBManager.mCard.insertCardNote(mCardID, content);
                }

                // The modified time and sync record are touched only when at least one write
                // reported success.
                if (result) {
                    DBManager.mCard.updateCardModifiedTime(mCardID);
                    DBManager.mSync.updateSyncContact(mCardID, false);
                }
                // Stored without the leading separator and written from the background thread.
                mContentSaved = content;
                return result;
            }
            else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // The toast is chosen by querying existence again after the write, not by the result
            // flag.
            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                Toast.makeText(NoteActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }

            // RESULT_OK is sent whatever the result was, including when nothing was written.
            setResult(RESULT_OK, null);
            finish();

            super.onPostExecute(result);
        }
    }

    /**
     * The values for the INTENT_ID_EDIT_MODE extra; any other value makes onCreate return without
     * a fragment.
     */
    public static final class EDIT_MODE {
        public static final int IO_DATABASE_DIRECTLY = 0;
        public static final int INTENT_CONTENT = 1;
    }
}
