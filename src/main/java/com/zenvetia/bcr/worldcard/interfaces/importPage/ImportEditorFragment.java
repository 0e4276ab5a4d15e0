/*
 * Shows the ImportActivity's shared static adapter in edit mode inside its own RecyclerView, so
 * rows show remove buttons while the fragment's view exists. Edit mode is switched on once the
 * activity is created, and switched off again with a full rebind when the view is destroyed.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

public class ImportEditorFragment extends Fragment {
    private static final String TAG = "ImportEditorFragment";

    private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;

    public static synchronized ImportEditorFragment newInstance() {
        return new ImportEditorFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_importeditor, container, false);

        FrameLayout frameLayoutBackButton = (FrameLayout) view.findViewById(R.id.frameLayout_BackButton);
        frameLayoutBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back removes only this fragment, which leads to onDestroyView and leaving edit
                // mode.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ImportEditorFragment.this).commit();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) view.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewCardList.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before the adapter is attached, so the first bind already shows remove buttons and
        // attaches no click listeners.
        ImportActivity.mImportAdapter.mIsEditMode = true;

        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(ImportActivity.mImportAdapter);
    }

    @Override
    public void onDestroyView() {
        // The same adapter instance is shared with the activity, so it is reset and rebound here
        // to bring the activity's list back to normal rows.
        ImportActivity.mImportAdapter.mIsEditMode = false;
        ImportActivity.mImportAdapter.notifyDataSetChanged();

        super.onDestroyView();
    }
}
