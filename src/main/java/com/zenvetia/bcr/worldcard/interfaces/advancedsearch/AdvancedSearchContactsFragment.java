/*
 * Gathers advanced search conditions into three shared static lists and shows them back to the
 * user. The add button appends a field condition built from the two spinners and the text box. The
 * category check boxes keep a single category condition in step with what is checked. The date
 * button starts the date screen, whose result replaces the date condition. Each change ends in
 * showConditions or showCategories, which redraw from the static lists, and the search button only
 * finishes with RESULT_OK, leaving the lists for the caller to read.
 */
package com.zenvetia.bcr.worldcard.interfaces.advancedsearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.AdvancedSearchDateActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;

/**
 * Builds the advanced search conditions that SearchContactsActivity runs: field conditions
 * (a field, AND or OR, a text), the categories to search in, and a created or modified date range
 * (picked on AdvancedSearchDateActivity). The lists are static, so they stay set between visits
 * until the search screen clears them. "Search" returns RESULT_OK.
 */
public class AdvancedSearchContactsFragment extends Fragment
{
    /**
     * Field conditions in the order added. The first one's mCondition is stored but never shown as
     * a join word; each later one's join is shown before it.
     */
    public static ArrayList<FilterCondition> mFilterContactCondition = new ArrayList<FilterCondition>();
    /**
     * Holds at most one condition, of type 12, whose mValues are the checked group IDs as strings.
     * It is emptied when no box is checked.
     */
    public static ArrayList<FilterCondition> mFilterCategoryCondition = new ArrayList<FilterCondition>();
    /**
     * Holds at most one date condition, replaced whole by each OK result of the date screen.
     */
    public static ArrayList<FilterCondition> mFilterDateCondition = new ArrayList<FilterCondition>();

    /** FilterCondition.mFiledType of each entry of R.array.ADVANCED_SEARCH_FIELD_ARRAY. */
    private static final int[] FIELD_TYPES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13 };
    /**
     * Type written into the single category condition that showCategories builds.
     */
    private static final int FIELD_TYPE_CATEGORY = 12;

    private Spinner mSpinnerField;
    private Spinner mSpinnerCondition;
    private EditText mEditTextValue;
    private TextView mTextViewConditions;
    private TextView mTextViewDate;

    public static synchronized AdvancedSearchContactsFragment newInstance()
    {
        return new AdvancedSearchContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_advancedsearchcontacts, container, false);

        mSpinnerField = (Spinner) rootView.findViewById(R.id.spinner_Field);
        mSpinnerCondition = (Spinner) rootView.findViewById(R.id.spinner_Condition);
        mEditTextValue = (EditText) rootView.findViewById(R.id.editText_Value);
        mTextViewConditions = (TextView) rootView.findViewById(R.id.textView_Conditions);
        mTextViewDate = (TextView) rootView.findViewById(R.id.textView_Date);

        ((Button) rootView.findViewById(R.id.button_AddCondition)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Trimmed, so a text of only spaces counts as empty and is refused with a toast.
                String value = mEditTextValue.getText().toString().trim();
                if (value.length() == 0) {
                    Toast.makeText(getActivity(), R.string.Tip_NoKeyword, Toast.LENGTH_SHORT).show();
                    return;
                }
                FilterCondition condition = new FilterCondition();
                // The spinner position maps through FIELD_TYPES, so the last entry (position 11)
                // stores type 13, not 11. The spinner's string array and FIELD_TYPES must keep the
                // same length and order.
                condition.mFiledType = FIELD_TYPES[mSpinnerField.getSelectedItemPosition()];
                // Stored as the raw spinner position; showConditions maps 0 to the first join
                // label and any other value to the second.
                condition.mCondition = mSpinnerCondition.getSelectedItemPosition();
                condition.mValue1 = value;
                mFilterContactCondition.add(condition);
                // Emptying the box lets the next condition be typed straight away, and the shown
                // text is rebuilt from the static list.
                mEditTextValue.setText("");
                showConditions();
            }
        });

        ((Button) rootView.findViewById(R.id.button_Date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The result comes back through onActivityResult with this same request code.
                startActivityForResult(new Intent(getActivity(), AdvancedSearchDateActivity.class), AdvancedSearchDateActivity.REQUEST_CODE_ADVANCED_SEARCH);
            }
        });

        ((Button) rootView.findViewById(R.id.button_Clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // All three lists are emptied before the views are rebuilt. As a result,
                // showCategories starts from a fresh empty checked list and every box comes up
                // unchecked.
                mFilterContactCondition.clear();
                mFilterCategoryCondition.clear();
                mFilterDateCondition.clear();
                // getView() returns the root view from onCreateView, whose category layout is
                // rebuilt here.
                showCategories(getView());
                showConditions();
            }
        });

        ((Button) rootView.findViewById(R.id.button_Search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // No extras are set: the conditions travel in the static lists, which stay filled
                // after finish().
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        showCategories(rootView);
        showConditions();
        return rootView;
    }

    /**
     * One check box per category; checking them keeps one category condition with their IDs.
     */
    private void showCategories(View aRootView)
    {
        LinearLayout layout = (LinearLayout) aRootView.findViewById(R.id.linearLayout_Categories);
        layout.removeAllViews();

        // When a category condition exists, its own mValues list is reused. Toggles therefore edit
        // it in place, and the condition rebuilt in the listener points at this same list.
        final ArrayList<String> checked = mFilterCategoryCondition.isEmpty() ? new ArrayList<String>() : mFilterCategoryCondition.get(0).mValues;
        DBManager.mGroup.openDatabase(getActivity());
        for (final GroupModel group : DBManager.mGroup.queryGroups(false)) {
            CheckBox checkBox = new CheckBox(getActivity());
            // Falls back to the numeric group ID as the label when the group's mNameExt is not
            // valid.
            checkBox.setText(StringUtil.isValid(group.mNameExt) ? group.mNameExt : String.valueOf(group.mID));
            checkBox.setChecked(checked.contains(String.valueOf(group.mID)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    String id = String.valueOf(group.mID);
                    // Removing first keeps each ID in the list at most once: checking adds it
                    // back, and unchecking leaves it out.
                    checked.remove(id);
                    if (isChecked)
                        checked.add(id);

                    // The condition is replaced rather than edited, so the list never holds more
                    // than one category condition, and with nothing checked it stays empty.
                    mFilterCategoryCondition.clear();
                    if (!checked.isEmpty()) {
                        FilterCondition condition = new FilterCondition();
                        condition.mFiledType = FIELD_TYPE_CATEGORY;
                        condition.mValues = checked;
                        mFilterCategoryCondition.add(condition);
                    }
                }
            });
            layout.addView(checkBox);
        }
    }

    private void showConditions()
    {
        String[] fields = getResources().getStringArray(R.array.ADVANCED_SEARCH_FIELD_ARRAY);
        String[] joins = getResources().getStringArray(R.array.ADVANCED_SEARCH_CONDITION_ARRAY);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mFilterContactCondition.size(); i++) {
            FilterCondition condition = mFilterContactCondition.get(i);
            int index = 0;
            // Linear search for the label of the stored type. It stops at the last index, so type
            // 13 and any type not found both show the last label.
            while (index < FIELD_TYPES.length - 1 && FIELD_TYPES[index] != condition.mFiledType)
                index++;
            // The first condition gets no join word, and each later one is prefixed by the label
            // for its own mCondition. For example, a second condition with mCondition 1 reads as
            // the second join label, then its field label, then its value.
            if (i > 0)
                text.append(joins[condition.mCondition == 0 ? 0 : 1]).append(' ');
            text.append(fields[index]).append(": ").append(condition.mValue1).append('\n');
        }
        // trim() drops the newline left after the last condition.
        mTextViewConditions.setText(text.toString().trim());

        String date = "";
        if (!mFilterDateCondition.isEmpty()) {
            FilterCondition condition = mFilterDateCondition.get(0);
            // Type 19 shows the modified label; any other type, including the default 18, shows
            // the created label.
            date = getString(condition.mFiledType == 19 ? R.string.Com_ModifiedTime : R.string.Com_CreatedTime) + ": "
                    + StringUtil.filterNull(condition.mValue1) + " ~ " + StringUtil.filterNull(condition.mValue2);
        }
        mTextViewDate.setText(date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or data-less return leaves the previous date condition as it was.
        if (requestCode == AdvancedSearchDateActivity.REQUEST_CODE_ADVANCED_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            FilterCondition condition = new FilterCondition();
            // A missing type extra falls back to 18, the created time.
            condition.mFiledType = data.getIntExtra(AdvancedSearchDateActivity.INTENT_DATE_TYPE, 18);
            condition.mValue1 = data.getStringExtra(AdvancedSearchDateActivity.INTENT_DATE_START);
            condition.mValue2 = data.getStringExtra(AdvancedSearchDateActivity.INTENT_DATE_END);
            // Clearing before adding keeps the list at a single date condition.
            mFilterDateCondition.clear();
            mFilterDateCondition.add(condition);
            showConditions();
        }
    }
}
