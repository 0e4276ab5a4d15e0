package com.zenvetia.cardviewer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

/**
 * Full-screen card images: a pager over the cards of the CARDVIEWER extra (CardViewerPref), each
 * page showing the side its CardCount chooses; the buttons switch between the text card, the
 * front and the back. Closing reports RESULT_OK so the viewer checks its card again.
 */
public class CardViewerMain extends FragmentActivity {

	private CustomViewpager mViewPager;
	private ArrayList<CardCount> mCards = new ArrayList<CardCount>();

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.cardviewer_main);

		CardViewerPref pref = (CardViewerPref) getIntent().getSerializableExtra("CARDVIEWER");
		if (pref != null && pref.mCardList != null) {
			mCards = pref.mCardList;
		}

		mViewPager = (CustomViewpager) findViewById(R.id.viewPager_CardViewer);
		mViewPager.setAdapter(new PagesViewItemAdapter(getSupportFragmentManager(), mCards));

		findViewById(R.id.button_CardViewerVirtual).setOnClickListener(new SideListener(0));
		findViewById(R.id.button_CardViewerFront).setOnClickListener(new SideListener(1));
		findViewById(R.id.button_CardViewerBack).setOnClickListener(new SideListener(2));
		findViewById(R.id.button_CardViewerClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Shows another side of the current card, if that image exists.
	 */
	private class SideListener implements View.OnClickListener {
		private final int mSide;

		SideListener(int aSide) {
			mSide = aSide;
		}

		@Override
		public void onClick(View v) {
			int position = mViewPager.getCurrentItem();
			if (position >= mCards.size()) {
				return;
			}
			CardCount card = mCards.get(position);
			String path = mSide == 0 ? card.mVirtualCard : (mSide == 1 ? card.mPositiveCard : card.mNegativeCard);
			if (card.mWhichShow != mSide && FileUtil.isFileExists(path)) {
				card.mWhichShow = mSide;
				mViewPager.setAdapter(new PagesViewItemAdapter(getSupportFragmentManager(), mCards));
				mViewPager.setCurrentItem(position, false);
			}
		}
	}
}
