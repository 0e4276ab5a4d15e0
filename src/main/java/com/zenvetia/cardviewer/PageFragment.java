/*
 * Shows one card image per pager page, either from a bitmap it is given or from a file path. The
 * view is inflated in onCreateView, and the image is loaded only after the parent container has
 * been laid out. A background task, sized to that layout, then decodes the image and hands it to
 * the CardImage view on the UI thread.
 */
package com.zenvetia.cardviewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

public class PageFragment extends Fragment {

	/**
	 * These are set only by the factory methods, as plain fields and not through the fragment's
	 * arguments Bundle; mIsBitmap chooses which source the load task reads.
	 */
	private String mPath = null;
	private Bitmap mBitmap = null;
	private boolean mIsBitmap = false;

	public static PageFragment newInstance(String path) {
		PageFragment pageFragment = new PageFragment();
		pageFragment.mPath = path;
		return pageFragment;
	}

	public static PageFragment newInstance(Bitmap aBitmap) {
		if (aBitmap != null) {
			Log.d("20160215joshLog", "aBitmap = null");
		} else {
			Log.d("20160215joshLog", "aBitmap = null");
		}

		PageFragment pageFragment = new PageFragment();
		pageFragment.setImageBitmap(aBitmap);
		return pageFragment;
	}

	/**
	 * Setting a bitmap also sets mIsBitmap, so the load task uses this bitmap and never reads
	 * mPath, even when the bitmap is null.
	 */
	public void setImageBitmap(Bitmap aBitmap) {
		mBitmap = aBitmap;
		mIsBitmap = true;
	}

	private CardImage mCardImage = null;
	private ViewGroup mContainer;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		super.onCreateView(aLayoutInflater, aContainer, aSavedInstanceState);

		// The parent container is kept because the load task needs its measured size, which is not
		// known yet at this point.
		mContainer = aContainer;

		// It is inflated with no parent, so the layout's root parameters are not applied against
		// the container here.
		View aCustomWidget2_0 = aLayoutInflater.inflate(R.layout.pages_view_adapter_items_layout, null);
		mCardImage = (CardImage) aCustomWidget2_0.findViewById(R.id.ImageView_pages_view);
		return aCustomWidget2_0;
	}

	public void onActivityCreated(Bundle aSavedInstanceState) {
		super.onActivityCreated(aSavedInstanceState);

		// The container may still have zero size at this point, so loading waits for a layout pass
		// that gives it a real height.
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// called after layout, once the container's size is known

				if (mContainer.getHeight() > 0) {
					// The removal method was renamed in API 16: newer releases call
					// removeOnGlobalLayoutListener and older ones removeGlobalOnLayoutListener.
					// Removing the listener keeps later layout passes from starting more load
					// tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}

					// The thread pool executor lets pages that are visible at the same time decode
					// in parallel instead of waiting in a single serial queue.
					new ReadImageTask(mCardImage, mContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Width and height are copied from the container when the task is built, on the UI thread, so
	 * the background step never touches the view.
	 */
	private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
		private CardImage mCardImage = null;
		private int mWidth = 0;
		private int mHeight = 0;
		private ViewGroup mContainer = null;

		public ReadImageTask(CardImage aCardImage, ViewGroup aContainer) {
			mCardImage = aCardImage;
			mContainer = aContainer;
			mWidth = mContainer.getWidth();
			mHeight = mContainer.getHeight();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(ImageView... params) {

			if (mPath != null) {
				Log.d("20160215joshLog", "mPath: " + mPath);
			} else {
				Log.d("20160215joshLog", "mPath = null");
			}

			// With no preset bitmap, the file at mPath is loaded to fit the captured container
			// size, for example a 720 by 1100 pager page.
			Bitmap tmpBitmap = mIsBitmap ? mBitmap : BitmapUtils.loadBitmapForLayout(mPath, mWidth, mHeight);

			return tmpBitmap;
		}

		protected void onPostExecute(Bitmap aBitmap) {
			super.onPostExecute(aBitmap);

			// onPostExecute runs on the UI thread, so the CardImage view can be updated directly
			// with the decoded result.
			mCardImage.setCardImage(aBitmap);
			mCardImage.setComponentControl(mCardImage);
		}
	}

}
