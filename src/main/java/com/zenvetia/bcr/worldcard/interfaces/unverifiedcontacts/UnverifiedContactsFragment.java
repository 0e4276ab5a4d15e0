/*
 * Inflates the card list layout and connects its RecyclerView to a vertical linear layout and the
 * unverified contacts screen's shared adapter, so every instance of this fragment shows that same
 * data.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

/**
 * Shows the unverified cards. The list uses the adapter held in the static UnverifiedContactsActivity.mCardAdapter.
 */
public class UnverifiedContactsFragment extends Fragment
{
    public static synchronized UnverifiedContactsFragment newInstance()
    {
        return new UnverifiedContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container; attaching here would add it twice.
        View rootView = inflater.inflate(R.layout.fragment_cardlist, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_CardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before this view is built.
        recyclerView.setAdapter(UnverifiedContactsActivity.mCardAdapter);

        return rootView;
    }
}
