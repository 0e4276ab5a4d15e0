/*
 * Shows the cards of MainActivity.mGroupCardList in a FeatureCoverFlow. The view and its adapter
 * sit in static fields so that refreshCoverFlow can reload them from outside. Clicking a cover
 * copies the same list into CardViewerActivity's shared list and opens the viewer at the clicked
 * index. The screen closes when the orientation turns to portrait, and back is ignored.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

public class CoverFlowActivity extends FragmentActivity {
	/**
	 * Static, so refreshCoverFlow can reach the view; it stays null until onCreate runs.
	 */
	public static FeatureCoverFlow mCoverFlow;
	public static CoverFlowAdapter mCoverFlowAdapter;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coverflow);
		mCoverFlow = (FeatureCoverFlow) findViewById(R.id.coverFlow);
		mCoverFlowAdapter = new CoverFlowAdapter(this);
		mCoverFlow.setAdapter(mCoverFlowAdapter);
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// The viewer reads cards by position, so its list is rebuilt in the same order as
				// the cover flow's source list.
				CardViewerActivity.mCustomSimpleCardList.clear();
				for ( CardModel cardModel : MainActivity.mGroupCardList ) {
					CardViewerActivity.mCustomSimpleCardList.add(cardModel);
				}
				
				Intent intent = new Intent(CoverFlowActivity.this, CardViewerActivity.class);
				intent.putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE		, CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				intent.putExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION			, position);
				startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
			}
		});
		refreshCoverFlow();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The screen closes when the device is turned upright.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and does nothing, so this screen doesn't close on back.
			return true;			
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Loads the group list into the adapter only when the view exists and the list is non-empty;
	 * with a null or empty list the covers keep their current contents.
	 */
	public static void refreshCoverFlow() {
		if ((mCoverFlow != null) && (MainActivity.mGroupCardList != null) && (MainActivity.mGroupCardList.size() > 0)) {
			mCoverFlowAdapter.putItem(MainActivity.mGroupCardList);
		}
	}

}
