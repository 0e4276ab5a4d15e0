/*
 * Hosts a pager of card viewer pages and fills it only after the pager has been laid out. The
 * first layout pass with a nonzero height starts a background task that clones the activity's
 * static card list. The task then builds a CardViewerPagerAdapter on that copy and opens the page
 * whose position was read from CardViewerActivity.mPagerPosition when the fragment was created.
 * From then on, each page the user selects is written back to that static field. When the host is
 * not MainActivity, a non-cancelable spinner is shown while the list loads.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class CardViewerPagerFragment extends Fragment {
    private final static String TAG = "CardViewerPagerFragment";
    /**
     * Assigned in onCreateView; stays null until then, which is why onPostExecute checks it.
     */
    public com.zenvetia.cardviewer.CustomViewpager mViewPager;
    private LinkedList<CardModel> mSimpleCardList = new LinkedList<>();
    public CardViewerPagerAdapter mCardViewerPagerAdapter;
    /**
     * Start page for the adapter. It is read once from the static pager position in newInstance,
     * and page changes update only the static field, not this one.
     */
    private int mCurrentPosition;
    /**
     * Chooses which list doInBackground copies; it is also handed to the adapter and on to every
     * page.
     */
    private int mQueryListType;
    private Activity mActivity;

    // Get instance.
    public static synchronized CardViewerPagerFragment newInstance(final int queryListType) {
        final CardViewerPagerFragment instance = new CardViewerPagerFragment();
        instance.mQueryListType = queryListType;
        // The static position is read at construction, so the caller must set
        // CardViewerActivity.mPagerPosition before calling this.
        instance.mCurrentPosition = CardViewerActivity.mPagerPosition;
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        final View rootView = inflater.inflate(R.layout.fragment_cardviewerpager, container, false);
        mViewPager = (com.zenvetia.cardviewer.CustomViewpager) rootView.findViewById(R.id.viewPager_CardViewer);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Layout passes with height 0 are ignored and the listener stays registered. The first
        // pass with a real height removes the listener and starts the load, so this path loads
        // only once.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mViewPager.getHeight() > 0) {
                    // removeOnGlobalLayoutListener exists only from API 16; older versions have
                    // only removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // The first load passes false, so no tips are shown when the pager first
                    // appears.
                    loadSimpleCardListTask(false);
                }
            }
        });

    }

    @Override
    public void onAttach(final Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        // Kept for the task, which uses it to build and guard the progress dialog.
        mActivity = activity;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Uses the shared thread pool rather than AsyncTask's default serial executor, so this load
     * does not queue behind other AsyncTasks. Passing true asks the most recently built page to
     * show tips once the new adapter is set.
     */
    public void loadSimpleCardListTask(final boolean toShowTips) {
        new LoadSimpleCardListTask(toShowTips).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadSimpleCardListTask extends AsyncTask<Integer, Integer, Boolean> {
        private boolean mToShowTips;
        /**
         * Stays null when hosted by MainActivity or when the fragment was not alive at start; both
         * dismissal paths check for null.
         */
        private ProgressDialog mProgressDialog = null;

        LoadSimpleCardListTask(final boolean toShowTips) {
            mToShowTips = toShowTips;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mActivity instanceof MainActivity) {
                return;
            }
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                // The dialog cannot be cancelled by the user, so it stays up until onPostExecute
                // or onCancelled dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... info) {
            // Only types 0 to 3 copy a list. Any other type leaves mSimpleCardList as it was
            // (empty on a first load), and the task still returns true.
            switch (mQueryListType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // LinkedList.clone is shallow: the pager gets its own list, but the CardModel
                    // objects are shared with the activity's list.
                    mSimpleCardList = (LinkedList<CardModel>) CardViewerActivity.mCustomSimpleCardList.clone();
                    break;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Stops here when the fragment is no longer added to an activity, building no adapter.
            if (!isAdded()) {
                super.onPostExecute(success);
                return;
            }
            // A new adapter is built on each load, over the newly copied list.
            mCardViewerPagerAdapter = new CardViewerPagerAdapter(getChildFragmentManager(), mQueryListType, mSimpleCardList);
            if (!(mActivity instanceof MainActivity)) {
                if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }
            if (mViewPager != null) {
                mViewPager.setAdapter(mCardViewerPagerAdapter);
                mViewPager.setCurrentItem(mCurrentPosition);
                // As on the first load, this waits for a layout pass with a nonzero height before
                // listening for page changes.
                mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mViewPager.getHeight() > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // The next newInstance reads this value as its start page.
                                    CardViewerActivity.mPagerPosition = position;
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                        }
                    }
                });
                // Tips go to the page the adapter built last; the null check covers the case where
                // no page has been built yet.
                if (mToShowTips) {
                    if (mCardViewerPagerAdapter.mCurrentCardViewerFragment != null) {
                        mCardViewerPagerAdapter.mCurrentCardViewerFragment.showTips();
                    }
                }
            }
            super.onPostExecute(success);
        }

        @Override
        protected void onCancelled() {
            // Mirrors onPostExecute so the dialog does not outlive a cancelled load.
            if (!(mActivity instanceof MainActivity)) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            super.onCancelled();
        }
    }

    /**
     * True only while the activity exists and is not finishing, and the fragment is added, not
     * being removed and not detached.
     */
    private boolean isFragmentAlive() {
        return ((mActivity != null) && (!mActivity.isFinishing()) && isAdded() && (!isRemoving()) && (!isDetached()));
    }
}
