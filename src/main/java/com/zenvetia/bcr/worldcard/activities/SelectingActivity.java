/*
 * Hosts a multi-select screen over the static mSelectingCardList, which the caller fills before
 * starting it. Checked state lives in mCheckedList, which is saved across recreation, and the
 * entry named by the click_position extra starts checked. Each item click recounts the checked
 * entries and updates the fragment's check-all button and title. A successful
 * CategoryPickerActivity result ends this screen with RESULT_OK; back returns RESULT_OK only if
 * mIsEdited was set.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingAdapter;
import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingFragment;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectingActivity extends FragmentActivity {

    public static final int REQUEST_CODE_SELECTING = 9018;

    public SelectingAdapter mCardAdapter;

    // Boolean value to check the card is revised or not
    public boolean mIsEdited;

    public static LinkedList<CardModel> mSelectingCardList = new LinkedList<>();

    /**
     * One flag per card, matched to mSelectingCardList by index.
     */
    public ArrayList<Boolean> mCheckedList;

    /**
     * Static, so after recreation it still holds the value read from the intent on the fresh start
     * and the same entry is marked again.
     */
    public static int mPosition = -1;

    private SelectingFragment mSelectingFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Put values into the outState
        outState.putSerializable("mCheckedList", mCheckedList);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create main view
        setContentView(R.layout.activity_selecting);

        // Fresh start, or restore the checked list after recreation
        if (savedInstanceState == null) {
            // Check intent
            if (getIntent() != null) {
                Intent intent = getIntent();
                mPosition = intent.getIntExtra("click_position", -1);
            }

            mCheckedList = new ArrayList<>();
        } else {
            // Restoring the saved list keeps the user's checks across recreation.
            mCheckedList = (ArrayList<Boolean>) savedInstanceState.getSerializable("mCheckedList");
        }

        // Flag to indicate the card is revised or not
        mIsEdited = false;

        // Create card list adapter
        mCardAdapter = new SelectingAdapter(this, mSelectingCardList);
        mCardAdapter.setOnItemClickListener(new SelectingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int type, int groupPosition, int position) {
                // Example: 3 of 5 checked gives a count of 3, not all checked, so the button gets
                // true and the title 3; an empty list counts 0 of 0 and is treated as all checked.
                int selected_count = 0;
                for (Boolean item : mCheckedList) {
                    if (item) selected_count++;
                }
                boolean is_already_check_all = (selected_count == mCheckedList.size());

                if (mSelectingFragment != null) {
                    mSelectingFragment.setCheckAllButton(!is_already_check_all);

                    mSelectingFragment.setTitle(selected_count);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int type, int groupPosition, int position) {
                return false;
            }
        });

        if(mPosition != -1) {
            // ArrayList.set does not grow the list, so mPosition must already be a valid index of
            // mCheckedList here.
            mCheckedList.set(mPosition, true);
        }

        // Create selecting fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A new fragment replaces the frame on every create, including recreation, so
        // mSelectingFragment refers to the one this instance added.
        mSelectingFragment = SelectingFragment.newInstance();
        fragmentTransaction.replace(R.id.frameLayout_SelectingFragment, mSelectingFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports RESULT_OK only after an edit; otherwise RESULT_CANCELED tells the
            // caller nothing changed.
            setResult(mIsEdited ? RESULT_OK : RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER: {
                    // A category assignment counts as an edit, and the screen closes with
                    // RESULT_OK so the caller reloads its list.
                    mIsEdited = true;
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    }
}
