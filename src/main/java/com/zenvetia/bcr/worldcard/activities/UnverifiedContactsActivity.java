/*
 * Lists unverified cards and lets the user verify one in CardEditorActivity or long-press to
 * select several in SelectingActivity. The adapter is created empty; LoadCardListTask, started at
 * the end of onCreate after the fragment is placed, fills the static list off the main thread and
 * hands it to the adapter. The click handlers read that static list by position. OK results from
 * either child activity requery it, and when the query returns nothing the activity finishes with
 * RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class UnverifiedContactsActivity extends FragmentActivity
{
    public static final int REQUEST_CODE_UNVERIFIED_CONTACTS = 9008;

    public static UnverifiedContactsAdapter mCardAdapter;

    /**
     * Static and shared by the click handlers, the background task and the reload in
     * onActivityResult; it stays empty until LoadCardListTask assigns it.
     */
    public static LinkedList<CardModel> mUnverifiedContactsList = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create main view
        setContentView(R.layout.activity_unverifiedcontacts);

        // Create card list adapter
        mCardAdapter = new UnverifiedContactsAdapter(this);
        mCardAdapter.setOnItemClickListener(new UnverifiedContactsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int type, int groupPosition, int position) {
                if (type == UnverifiedContactsAdapter.TYPE_ENTRY) {
                    Intent i = new Intent(UnverifiedContactsActivity.this, CardEditorActivity.class);
                    // The position indexes the static list directly, so it must follow the
                    // adapter's current order.
                    i.putExtra("card_id", mUnverifiedContactsList.get(position).mID);
                    i.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
                    startActivityForResult(i, CardEditorActivity.REQUEST_CODE_EDITOR);
                }
            }

            // Long press gives SelectingActivity a shallow copy of the list, so reloads here do
            // not change the list being selected from.
            @Override
            public boolean onItemLongClick(View view, int type, int groupPosition, int position) {
                // Start selecting page
                SelectingActivity.mSelectingCardList = (LinkedList<CardModel>) mUnverifiedContactsList.clone();
                Intent i = new Intent(UnverifiedContactsActivity.this, SelectingActivity.class);
                // groupPosition, not position, becomes click_position, the entry SelectingActivity
                // marks as checked.
                i.putExtra("click_position",groupPosition);
                startActivityForResult(i, SelectingActivity.REQUEST_CODE_SELECTING);
                return true;
            }
        });

        // Create unverified contacts fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout_UnverifiedContactsFragment, UnverifiedContactsFragment.newInstance());
        fragmentTransaction.commit();

        new LoadCardListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case CardEditorActivity.REQUEST_CODE_EDITOR:
                // Editor and selection results share one reload, since either may have changed
                // which cards are still unverified.
                case SelectingActivity.REQUEST_CODE_SELECTING:
                {
                    // Reload the unverified card list
                    mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(this, 3,true);
                    // Check the list is empty or not
                    if (mUnverifiedContactsList != null && mUnverifiedContactsList.size() > 0) {
                        mCardAdapter.putItems(mUnverifiedContactsList);
                        mCardAdapter.notifyDataSetChanged();
                    } else {
                        // If there are no unverified cards, close the activity
                        setResult(Activity.RESULT_OK);
                        // With no unverified cards left the screen closes, reporting RESULT_OK so
                        // the caller refreshes.
                        finish();
                    }
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * Shows a non-cancelable spinner, queries the unverified cards on a pool thread into the
     * static list, then gives them to the adapter on the main thread.
     */
    public class LoadCardListTask extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create and display progress dialog while loading card data.
            mProgressDialog = new ProgressDialog(UnverifiedContactsActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Assigns the static field from the background thread; the adapter receives the result
            // in onPostExecute on the main thread.
            mUnverifiedContactsList = DBManager.mCard.querySimpleCardList(UnverifiedContactsActivity.this, 3, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed only while it is showing and the activity is not finishing.
            if(mProgressDialog != null && mProgressDialog.isShowing() && !UnverifiedContactsActivity.this.isFinishing()) {
                mProgressDialog.dismiss();
            }

            // Unlike the reload in onActivityResult, an empty result here does not close the
            // activity.
            mCardAdapter.putItems(mUnverifiedContactsList);
            mCardAdapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }
    }
}
