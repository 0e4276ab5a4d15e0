/*
 * Shows the search results list: inflates a layout holding a RecyclerView, gives it a vertical
 * LinearLayoutManager, and once the host activity is created attaches the adapter held statically
 * by SearchContactsActivity. onAttach runs before onCreateView and stores the activity that the
 * layout manager is built from.
 */
package com.zenvetia.bcr.worldcard.interfaces.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

public class SearchContactsFragment extends Fragment
{
    private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;

    public static synchronized SearchContactsFragment newInstance()
    {
        SearchContactsFragment fragment = new SearchContactsFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_searchcontacts, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(linearLayoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mRecyclerViewCardList is already set; the list starts at the
        // top and shows whatever adapter SearchContactsActivity.mCardAdapter holds at this moment.
        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(SearchContactsActivity.mCardAdapter);
    }
}
