/*
 * Shows one card, chosen by an id from the intent or from saved state, in a
 * CoverFlowViewerFragment. If the database no longer has the card, the activity finishes. It shows
 * a toast only on a first launch.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowViewerFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;

public class CoverFlowViewerActivity extends FragmentActivity {

	public static final String INTENT_ID_CARD_ID										= "card_id";

	public String mCardId 																= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coverflowviewer);

		mCardId = null;

		if (savedInstanceState == null) {
			if(getIntent() != null)
				mCardId = getIntent().getStringExtra(INTENT_ID_CARD_ID);
		} else {
			// Same key as written in onSaveInstanceState, so a recreated screen keeps the card.
			mCardId = savedInstanceState.getString("mCardID");
		}

		// mCardId is null when the intent lacked the extra; the database check alone decides
		// whether to continue.
		if ( DBManager.mCard.queryCardExist( mCardId, 1 ) == false ) {

			if (savedInstanceState == null) {
				Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}


			finish();
			return;
		}

		CoverFlowViewerFragment coverFlowViewerFragment = CoverFlowViewerFragment.newInstance(mCardId);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.frameLayout_CoverFlowViewerFragment, coverFlowViewerFragment)
		.commit();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCardID", mCardId);
	}

}
