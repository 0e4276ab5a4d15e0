/*
 * Shows the favorite cards in a RecyclerView backed by MainActivity's shared static adapter, with
 * two floating buttons that open card search or the favorites reorder screen. The host must be a
 * MainActivity: the click handlers, onActivityCreated and setCardListUI cast the activity and read
 * its mFavoritesList to choose between the empty-data text, a "no card" toast or launching a
 * screen. While the list scrolls, the card ID of the top visible entry is copied into
 * MainActivity.mSelectedFavoriteCardID unless a card viewer layout exists. The adapter is attached
 * in onActivityCreated, after onCreateView has created the RecyclerView it is set on.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.FavoritesEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;

public class FavoritesFragment extends Fragment {
    private static final String TAG = FavoritesFragment.class.getSimpleName();
    /**
     * Request code for FavoritesEditorActivity; because getActivity().startActivityForResult is
     * used, the result goes to the host activity's onActivityResult, not to this fragment.
     */
    public static final int REQUEST_CODE_FAVORITES_EDITOR = 9105;

    public RecyclerView mRecyclerViewCardList;
    public FloatingActionButton mFabSort;

    private Activity mActivity;
    private TextView mTextViewNoData;

    /**
     * Static, so it is shared by every instance and holds the inflater from the most recent
     * onCreateView.
     */
    public static LayoutInflater mLayoutInflater;

    public synchronized static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayoutInflater = inflater;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // create LinearLayoutManager
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) view.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(mLinearLayoutManager);
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // findFirstVisibleItemPosition returns -1 when no row is visible, such as for an
                // empty list; the check below skips that case and any position at or past the
                // adapter's item count.
                int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (firstVisibleItem != -1 && firstVisibleItem < MainActivity.mFavoritesAdapter.getItemCount()) {
                    // Only EntryItem rows carry a card ID; when any other row kind is on top, the
                    // selection is cleared to null. For example, if position 3 is an EntryItem,
                    // its mCardID becomes the selected favorite.
                    if (MainActivity.mFavoritesAdapter.getItem(firstVisibleItem) instanceof FavoritesAdapter.EntryItem) {

                        // While MainActivity.mIsCardViewerLayoutExist is true, scrolling never
                        // changes the selected card.
                        if (!MainActivity.mIsCardViewerLayoutExist) {
                            MainActivity.mSelectedFavoriteCardID = ((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(firstVisibleItem)).mCardID;
                        }
                    } else {
                        if (!MainActivity.mIsCardViewerLayoutExist) {
                            MainActivity.mSelectedFavoriteCardID = null;
                        }
                    }
                }
            }
        });

        mTextViewNoData = (TextView) view.findViewById(R.id.textView_NoData);

        FloatingActionButton fabSearch = (FloatingActionButton) view.findViewById(R.id.floatingActionButton_Search);
        fabSearch.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabSearch.setImageResource(R.drawable.selector_fab_search);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();

                // Search opens only when the host has at least one favorite; otherwise a
                // Tip_NoCard toast is shown. The result comes back to the host activity under
                // request code 9021.
                if (activity.mFavoritesList.size() > 0) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("category_id", 1);
                    mIntent.setClass(getActivity(), SearchContactsActivity.class);
                    getActivity().startActivityForResult(mIntent, 9021);
                } else {
                    Toast.makeText(getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }

            }
        });

        mFabSort = (FloatingActionButton) view.findViewById(R.id.floatingActionButton_Sort);
        mFabSort.setColorNormal(getResources().getColor(R.color.background_toolbar));
        mFabSort.setImageResource(R.drawable.selector_fab_sort);
        mFabSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();

                // Same guard as search: with no favorites, the reorder screen is not opened and a
                // toast is shown instead.
                if (activity.mFavoritesList.size() > 0) {
                    Intent mIntent = new Intent(getActivity(), FavoritesEditorActivity.class);
                    getActivity().startActivityForResult(mIntent, REQUEST_CODE_FAVORITES_EDITOR);
                } else {
                    Toast.makeText(getActivity(), R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attaching the adapter owned by MainActivity means changes the activity makes to it show
        // up here; the list returns to the top each time the activity is created.
        mRecyclerViewCardList.setAdapter(MainActivity.mFavoritesAdapter);
        mRecyclerViewCardList.scrollToPosition(0);

        // The empty-data text is shown only when the host's favorites list has no items.
        mTextViewNoData.setVisibility(((MainActivity) mActivity).mFavoritesList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Recomputes the empty-data text from the host's list, for callers that change the list after
     * creation. A null list leaves the text as it is, and a null text view (before onCreateView)
     * is skipped. For example, a size of 0 makes the text VISIBLE.
     */
    public void setCardListUI() {
        int itemCount = 0;

        if (((MainActivity) mActivity).mFavoritesList != null) {
            itemCount = ((MainActivity) mActivity).mFavoritesList.size();

            if (mTextViewNoData != null) {
                mTextViewNoData.setVisibility((itemCount <= 0) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
