/*
 * Shows a right-hand drawer holding a vertical list whose adapter comes from MainActivity's static
 * mRightDrawerAdapter. onAttach keeps the host activity, onCreateView inflates the layout and
 * gives the list a linear layout manager, and onActivityCreated resets the scroll and binds the
 * adapter. The fragment lifecycle runs them in that order, so each step finds what the one before
 * stored. The list sits in a static field, so every new view replaces the shared reference.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

public class RightDrawerFragment extends Fragment
{
    /**
     * Set in onAttach and used as the layout manager's context in onCreateView, which the
     * lifecycle calls later.
     */
    private Activity mActivity = null;

    ///////////////////////////
    // Field List
    public static RecyclerView mRecyclerViewItemList = null;
    // End Field List
    ///////////////////////////

    ///////////////////////////
    // Lifecycle
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cardholder_rightdrawer, container, false);

        // Object Mapping
        mRecyclerViewItemList = (RecyclerView) view.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewItemList.setLayoutManager(new LinearLayoutManager(mActivity));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The list view already exists here, because onCreateView runs before this callback.
        mRecyclerViewItemList.scrollToPosition(0);
        mRecyclerViewItemList.setAdapter(MainActivity.mRightDrawerAdapter);
    }
    // End Lifecycle
    ///////////////////////////
}
