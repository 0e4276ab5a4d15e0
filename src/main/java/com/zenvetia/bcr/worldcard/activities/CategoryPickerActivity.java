/*
 * Hosts a CategoryPickerFragment set up from intent extras: a mode and a list of preselected
 * category ids. It also holds static state that other code reads (a card list, an edited flag and
 * an unfiled-XOR flag). Each launch resets mIsEdited and mIsXor, so values from an earlier pick
 * don't carry over. Back returns RESULT_CANCELED.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.categorypicker.CategoryPickerFragment;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;

public class CategoryPickerActivity extends FragmentActivity {

	/**
	 * Mode codes: return the picked id list, or save to the database when Done is pressed.
	 */
	public static final class MODE {
		public static final int RETURN_CATEGORY_ID_LIST	 					= 0;
		public static final int SAVE_TO_DB_AFTER_PRESS_DONE				 	= 1;
	}

	public static final int REQUEST_CODE_CATEGORY_PICKER		 			= 9022;

	public static final String INTENT_ID_MODE				 				= "mode";
	public static final String INTENT_ID_CATEGORY_ID_LIST	 				= "category_id_list";
	public static final String INTENT_ID_UNFILED_XOR		 				= "INTENT_ID_UNFILED_XOR";

	/**
	 * Static state shared across screens; mCardList is not set in this class.
	 */
	public static ArrayList<CardModel> mCardList 							= null;
	public static boolean mIsEdited		 									= false;
	public static boolean mIsXor 											= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_categorypicker);

		mIsEdited = false;

		// Defaults when the intent carries no mode or id list: return-list mode and no preselected
		// categories.
		int mode 											= CategoryPickerActivity.MODE.RETURN_CATEGORY_ID_LIST; 
		ArrayList<Integer> categoryIdList			 		= new ArrayList<Integer>(); 

		if (getIntent() != null) {

			if (getIntent().hasExtra(CategoryPickerActivity.INTENT_ID_MODE) == true)
				mode 										= getIntent().getIntExtra(CategoryPickerActivity.INTENT_ID_MODE					, CategoryPickerActivity.MODE.RETURN_CATEGORY_ID_LIST);

			if (getIntent().hasExtra(CategoryPickerActivity.INTENT_ID_CATEGORY_ID_LIST) == true)
				categoryIdList										= getIntent().getIntegerArrayListExtra(CategoryPickerActivity.INTENT_ID_CATEGORY_ID_LIST);
			if (getIntent().hasExtra(CategoryPickerActivity.INTENT_ID_UNFILED_XOR) == true) {
				mIsXor										= getIntent().getBooleanExtra(CategoryPickerActivity.INTENT_ID_UNFILED_XOR,true);
			}else{
				// Explicit reset, since the static flag could still hold false from a previous
				// launch.
				mIsXor = true;
			}
			// The fragment is added only when an intent exists; otherwise the layout stays empty.
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.frameLayout_CategoryPickerFragment, CategoryPickerFragment.newInstance(mode, categoryIdList))
			.commit();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;			
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
