/*
 * Shows a swipeable pager of cards drawn from the static mCustomSimpleCardList, which the caller
 * fills before starting it, opening at the index passed in the intent. onCreate takes the list
 * type and position from saved state or the intent. It then checks that the card at that position
 * still exists in the database, and either finishes or hosts a CardViewerPagerFragment built for
 * that list type. When a child screen returns, it checks that the card still exists and then
 * finishes, reloads the fragment or refreshes its adapter. Back always reports RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class CardViewerActivity extends FragmentActivity {

	private static final String TAG = "CardViewerActivity";

	/**
	 * Plain int codes for how the pager treats its list; the chosen one goes to
	 * CardViewerPagerFragment.newInstance.
	 */
	public static final class QUERY_LIST_TYPE {
		public static final int NORMAL = 0;
		public static final int TRANSLATE = 1;
		public static final int READ_ONLY = 2;
		public static final int ACTION_ONLY = 3;
	}

	public static final int REQUEST_CODE_CARD_VIEWER					= 9001;

	public static final String INTENT_ID_GROUP_ID						= "group_id";
	public static final String INTENT_ID_QUERY_LIST_TYPE				= "query_list_type";
	public static final String INTENT_ID_CLICK_POSITION					= "click_position";

	/**
	 * Shared static list that other screens, such as CoverFlowActivity, clear and refill before
	 * launching this one; mPagerPosition indexes into it.
	 */
	public static LinkedList<CardModel> mCustomSimpleCardList			= new LinkedList<CardModel>();	
	/**
	 * Static, so its value outlives the activity; onCreate always overwrites it before use.
	 */
	public static int mPagerPosition 									= -1;

	private int mQueryListType;

	private CardViewerPagerFragment mCardViewerPagerFragment 			= null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "CardViewerActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);

		// These keys must match the ones read back in onCreate, or a recreated viewer falls back
		// to 0.
		outState.putInt("mQueryListType"				, mQueryListType);
		outState.putInt("mPagerPosition"				, mPagerPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "CardViewerActivity onCreate");

		setContentView(R.layout.activity_cardviewer);

		// Defaults used when the intent lacks the extras: normal list type, first card.
		mQueryListType			= QUERY_LIST_TYPE.NORMAL;
		mPagerPosition 			= 0;

		if (savedInstanceState == null) {
			if(getIntent() != null) {
				mQueryListType	= getIntent().getIntExtra(INTENT_ID_QUERY_LIST_TYPE	, mQueryListType);
				mPagerPosition	= getIntent().getIntExtra(INTENT_ID_CLICK_POSITION	, mPagerPosition);
			}
		} else {
			mQueryListType		= savedInstanceState.getInt("mQueryListType");
			mPagerPosition		= savedInstanceState.getInt("mPagerPosition");
		}

		// An out-of-range position closes the viewer, for example position 5 with 5 cards or any
		// position with an empty list.
		if (mPagerPosition < mCustomSimpleCardList.size()) {

			// 進入本頁時取出名片的cardID，並進行確認
			// 若無此資料，Toast並離開本頁
			if ( DBManager.mCard.queryCardExist( mCustomSimpleCardList.get(mPagerPosition).mID, 1 ) == false ) {				
				// The toast shows only on a first launch, so a viewer recreated from saved state
				// closes without a message.
				if (savedInstanceState == null) {
					Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
				finish();
				return;
			}

			mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(mQueryListType);

			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment)
			.commit();

		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);

		if(resultCode == RESULT_OK) {
			// Request code 2001, the category picker and the editor share one handling path; the
			// checks below run in order and the first match wins.
			if (requestCode == 2001 ||
					requestCode == CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER ||
					requestCode == CardEditorActivity.REQUEST_CODE_EDITOR) {

				// A child that sets return_to_main to true closes this viewer too and passes
				// RESULT_OK up the chain.
				if ( data != null && data.hasExtra("return_to_main") && data.getBooleanExtra("return_to_main", false)) {
					setResult(RESULT_OK);
					finish();

				} else if ( DBManager.mCard.queryCardExist( mCustomSimpleCardList.get(mPagerPosition).mID, 1 ) == false ) {
					finish();
				} else if (requestCode == 2001) {
					if ( mCardViewerPagerFragment != null ) {
						// onResume is called directly on the fragment to reload its content for
						// request 2001.
						mCardViewerPagerFragment.onResume();
					}

				} else if ( mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null ) {
					mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
				}

			} else if (requestCode == NoteActivity.REQUEST_CODE_NOTE) {
				if ( DBManager.mCard.queryCardExist( mCustomSimpleCardList.get(mPagerPosition).mID, 1 ) == false ) {
					finish();
				}
			}

		} else if(resultCode == RESULT_CANCELED) {

			// An editor that was cancelled can still have changed the card, so the pages are
			// redrawn as long as the card still exists.
			if ( DBManager.mCard.queryCardExist( mCustomSimpleCardList.get(mPagerPosition).mID, 1 ) && requestCode == CardEditorActivity.REQUEST_CODE_EDITOR ) {
				if ( mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null ) {
					mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
