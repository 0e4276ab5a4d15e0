/*
 * Lets the user reorder favorites by drag and drop and saves each new order to the database.
 * onCreateView loads the favorites in stored order into a static list that the adapter reads. Each
 * drop moves the item in that list, refreshes the adapter and posts a DragSortTask. The tasks run
 * one at a time; each copies the list on the UI thread and writes the copy in the background, with
 * a spinner shown while the fragment is alive. The back button finishes the host with RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.interfaces.favoriteseditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.normals.dragsort.DragSortListView;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.LinkedList;

public class FavoritesEditorFragment extends Fragment {
    private static final String TAG = FavoritesEditorFragment.class.getSimpleName();

    private Activity mActivity;

    /**
     * Static so that FavoritesEditorAdapter can read it without a reference to this fragment; it
     * is replaced on every onCreateView.
     */
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<>();

    private FavoritesEditorAdapter mFavoritesEditorAdapter;

    public synchronized static FavoritesEditorFragment newInstance() {
        FavoritesEditorFragment fragment = new FavoritesEditorFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favoriteseditor, container, false);

        FrameLayout frameLayoutBack = (FrameLayout) view.findViewById(R.id.frameLayout_BackButton);
        frameLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        // Restore card list in order

        mFavoritesList = Card.queryFavoritesInOrder(mActivity);

        mFavoritesEditorAdapter = new FavoritesEditorAdapter(mActivity);

        final DragSortListView listViewItemList = (DragSortListView) view.findViewById(R.id.listView_ItemList);
        listViewItemList.setAdapter(mFavoritesEditorAdapter);
        listViewItemList.setDropListener(new DragSortListView.DropListener() {
            /**
             * Called when the user has completed dragging an item to a position. Implementation is
             * expected to move the item from <code>from</code> to <code>to</code> positions.
             */
            @Override
            public void drop(int from, int to) {
                CardModel mItem;

                // Moving down: the item is inserted at to + 1 first, and then the earlier copy at
                // from is removed, which shifts it back to index to. For example, [A,B,C,D] from 0
                // to 2 becomes [A,B,C,A,D] and then [B,C,A,D].
                if (from < to) {
                    mItem = mFavoritesList.get(from);
                    mFavoritesList.add(to + 1, mItem);
                    mFavoritesList.remove(from);
                } else {
                    // Moving up or staying put: remove, then insert at to. For example, [A,B,C,D]
                    // from 3 to 1 becomes [A,B,C] and then [A,D,B,C]; when from equals to, the
                    // list is unchanged.
                    mItem = mFavoritesList.get(from);
                    mFavoritesList.remove(from);
                    mFavoritesList.add(to, mItem);
                }

                mFavoritesEditorAdapter.notifyDataSetChanged();

                // Update positions setting to database
                Runnable dbRunnable = new Runnable() {
                    public void run() {
                        // Uses the serial executor so saves run in drop order. Each task writes
                        // a copy of the list taken when it starts on the UI thread.
                        new DragSortTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                    }
                };

                // Posting starts the save after this drop callback returns on the UI thread, so
                // the task's onPreExecute copies the list with the move already applied.
                listViewItemList.post(dbRunnable);
            }
        });
        listViewItemList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }

    /**
     * Checked before showing or dismissing the dialog, so it is not touched once the activity is
     * finishing or the fragment is no longer attached.
     */
    private boolean isFragmentAlive() {
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
    }

    public class DragSortTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog mProgressDialog = null;
        LinkedList<CardModel> mSnapshot = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the list on the UI thread so that the background write does not read the
            // shared list while later drops change it.
            mSnapshot = new LinkedList<>(mFavoritesList);

            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));

                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and persists the order held in the snapshot.
            Card.updateFavoritesOrder(mSnapshot);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed only if it is still showing and the fragment is still alive.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (isFragmentAlive()) {
                    mProgressDialog.dismiss();
                }
            }
            mFavoritesEditorAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
