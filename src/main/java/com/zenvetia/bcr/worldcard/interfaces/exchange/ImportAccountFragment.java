/*
 * Reads the device's accounts and their contact groups through AccountUtil into four lists kept
 * index-aligned. Entry i of the name and type lists is account i, and entry i of the group-name
 * and group-id lists holds that account's groups in the same order. The names feed a two-level
 * SimpleExpandableListAdapter. A tap on a group uses the same two indices to look up the account
 * name and group id it passes to ContactListActivity.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's accounts with their contact groups. A tap on a group lists its contacts
 * (ContactListActivity, request 100, whose OK closes ImportContactMain).
 */
public class ImportAccountFragment extends Fragment {
    /**
     * The only key in every row map, for both levels; each level's adapter maps it to text1.
     */
    private static final String KEY_NAME = "name";

    private final ArrayList<String> mAccountNameList = new ArrayList<String>();
    private final ArrayList<String> mAccountTypeList = new ArrayList<String>();
    private final ArrayList<ArrayList<String>> mGroupList = new ArrayList<ArrayList<String>>();
    private final ArrayList<ArrayList<Long>> mGroupIDList = new ArrayList<ArrayList<Long>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_expand_list, container, false);
        // Cleared first so that rebuilding the view does not append a second copy of each account.
        mAccountNameList.clear();
        mAccountTypeList.clear();
        mGroupList.clear();
        mGroupIDList.clear();
        AccountUtil.getAccountExpandList(getActivity(), null, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, null);

        List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> groups = new ArrayList<List<Map<String, String>>>();
        // The loop is driven by the account names, so mGroupList needs an entry at each of their
        // indices, or get(i) throws.
        for (int i = 0; i < mAccountNameList.size(); i++) {
            accounts.add(row(mAccountNameList.get(i)));
            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            for (String group : mGroupList.get(i)) {
                children.add(row(group));
            }
            groups.add(children);
        }
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.accountexpand);
        listView.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                accounts, android.R.layout.simple_expandable_list_item_1, new String[]{KEY_NAME}, new int[]{android.R.id.text1},
                groups, android.R.layout.simple_list_item_1, new String[]{KEY_NAME}, new int[]{android.R.id.text1}));
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The phone's own contacts (position 0) have no account name.
                Intent intent = new Intent(getActivity(), ContactListActivity.class);
                intent.putExtra(ImportContactMain.ACCOUNT_NAME, groupPosition == 0 ? null : mAccountNameList.get(groupPosition));
                // The group id is sent as a string; for example, 12L becomes "12".
                intent.putExtra(ImportContactMain.ACCOUNT_CATEGORY, String.valueOf(mGroupIDList.get(groupPosition).get(childPosition)));
                // Started from the activity, not the fragment, so the activity's onActivityResult
                // receives request 100.
                getActivity().startActivityForResult(intent, 100);
                // Returning true marks the click as handled.
                return true;
            }
        });
        return view;
    }

    /**
     * Wraps one name in a single-entry map, the shape the adapter's from/to arrays read.
     */
    private static Map<String, String> row(String aName) {
        Map<String, String> row = new HashMap<String, String>();
        row.put(KEY_NAME, aName);
        return row;
    }
}
