/*
 * Runs a swipeable tip screen of six pages with a row of dot indicators. onCreate inflates all six
 * page layouts up front and builds one 20x20 indicator per page, with the first marked focused. It
 * then hooks the pager to an adapter and a page-change listener, which share the page list and the
 * indicator array. The adapter attaches and detaches the pre-built page views and sets each page's
 * tip image when the page is added. The listener moves the focused dot to the selected page.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;

import java.util.ArrayList;

public class TipActivity extends Activity {

	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	private ImageView mImageView;
	private ImageView[] mImageViews;
	private ViewGroup mPageIndicatorViewGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.signature_tip_main);

		mPageViews = new ArrayList<View>();
		mPageViews.add(getLayoutInflater().inflate(R.layout.signature_tip1,
				null));
		mPageViews.add(getLayoutInflater().inflate(R.layout.signature_tip2,
				null));
		mPageViews.add(getLayoutInflater().inflate(R.layout.signature_tip3,
				null));
		mPageViews.add(getLayoutInflater().inflate(R.layout.signature_tip4,
				null));
		mPageViews.add(getLayoutInflater().inflate(R.layout.signature_tip5,
				null));
		mPageViews.add(getLayoutInflater().inflate(R.layout.signature_tip6,
				null));

		// One indicator per page, so the array length follows the size of the page list.
		mImageViews = new ImageView[mPageViews.size()];

		mPageIndicatorViewGroup = (ViewGroup) findViewById(R.id.page_indicator_layout);

		mViewPager = (ViewPager) findViewById(R.id.guidePages);

		for (int i = 0; i < mPageViews.size(); i++) {
			mImageView = new ImageView(this);
			// The 20 by 20 size is in raw pixels, since these layout params take sizes unscaled.
			mImageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					20, 20));
			mImageView.setPadding(0, 0, 0, 0);
			mImageViews[i] = mImageView;

			if (i == 0) {
				mImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageViews[i]
						.setBackgroundResource(R.drawable.page_indicator);
			}

			mPageIndicatorViewGroup.addView(mImageViews[i]);
		}

		// The pager opens on page 0, which matches the dot marked focused above.
		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	class GuidePageAdapter extends PagerAdapter {

		public int getCount() {
			return mPageViews.size();
		}

		public boolean isViewFromObject(View aView, Object aObject) {
			// Each page object is the view itself, so the object instantiateItem returns matches
			// its view by identity.
			return aView == (aObject);
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View aContainer, int aPosition, Object aObject) {
			((ViewPager) aContainer).removeView(mPageViews.get(aPosition));
		}

		@Override
		public Object instantiateItem(View aContainer, int aPosition) {
			ImageView signatureView = (ImageView) mPageViews.get(aPosition)
					.findViewById(R.id.signature_view);

			// The position picks the matching tip image. Positions past 5 leave the background
			// unchanged.
			switch (aPosition) {
			case 0:
				signatureView.setBackgroundResource(R.drawable.signature_tip1);
				break;
			case 1:
				signatureView.setBackgroundResource(R.drawable.signature_tip2);
				break;
			case 2:
				signatureView.setBackgroundResource(R.drawable.signature_tip3);
				break;
			case 3:
				signatureView.setBackgroundResource(R.drawable.signature_tip4);
				break;
			case 4:
				signatureView.setBackgroundResource(R.drawable.signature_tip5);
				break;
			case 5:
				signatureView.setBackgroundResource(R.drawable.signature_tip6);
				break;
			}

			((ViewPager) aContainer).addView(mPageViews.get(aPosition));

			// The same view objects are added again each time a page is shown, so destroyItem must
			// remove a page before it can be added again.
			return mPageViews.get(aPosition);
		}

		@Override
		public void restoreState(Parcelable aState, ClassLoader aLoader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores any state it is given.
			return null;
		}

		@Override
		public void startUpdate(View aContainer) {
		}

		@Override
		public void finishUpdate(View aContainer) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int aState) {
		}

		public void onPageScrolled(int aPosition, float aPositionOffset, int aPositionOffsetPixels) {
		}

		public void onPageSelected(int aPosition) {
			for (int i = 0; i < mImageViews.length; i++) {
				// Each pass marks the selected dot focused and resets any other dot to plain, so
				// after the loop only the selected dot is focused. For example, selecting page 2
				// of 6 leaves dot 2 focused and dots 0, 1, 3, 4 and 5 plain.
				mImageViews[aPosition]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (aPosition != i) {
					mImageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}
	}
}
