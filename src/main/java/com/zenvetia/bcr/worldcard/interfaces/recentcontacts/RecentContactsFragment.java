/*
 * Inflates the card-list layout, gives its RecyclerView a vertical linear layout manager, and sets
 * the adapter held statically by RecentContactsActivity. That field is read once per onCreateView,
 * so a view already made keeps the adapter it got. If the field is still null when the view is
 * created, the list has no adapter.
 */
package com.zenvetia.bcr.worldcard.interfaces.recentcontacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.RecentContactsActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

/**
 * Shows the recent contacts. The list uses the adapter held in the static RecentContactsActivity.mCardAdapter.
 */
public class RecentContactsFragment extends Fragment
{
    public static synchronized RecentContactsFragment newInstance()
    {
        return new RecentContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_cardlist, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(RecentContactsActivity.mCardAdapter);

        return rootView;
    }
}
