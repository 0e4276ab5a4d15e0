package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.DateComparator;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.NameComparator;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Duplicated cards (extra duplicated_contact_mode 0): cards with the same name and the same fields;
 * the action keeps the newest of each group and deletes the other copies.
 * Cards with the same name (mode 1): the action merges each group into its newest card (the fields
 * and categories of the others are added to it) and deletes the others.
 * Each group lists its newest card first (DateComparator); groups are in name order (NameComparator).
 * The result is RESULT_OK once cards were deleted or merged.
 */
public class DuplicatedContactsActivity extends FragmentActivity
{
    public static final int MODE_DUPLICATED = 0;
    public static final int MODE_SAME_NAME = 1;

    private int mMode;
    private ArrayList<ArrayList<CardModel>> mGroups = new ArrayList<>();

    private ListView mListView;
    private TextView mTextViewEmpty;
    private Button mButtonAction;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duplicatedcontacts);

        mMode = getIntent().getIntExtra("duplicated_contact_mode", MODE_DUPLICATED);
        setTitle(mMode == MODE_SAME_NAME ? R.string.Menu_duplicated_name_contacts : R.string.Menu_duplicated_contacts);

        mListView = (ListView) findViewById(R.id.listView_Duplicated);
        mTextViewEmpty = (TextView) findViewById(R.id.textView_Empty);
        mButtonAction = (Button) findViewById(R.id.button_Action);
        mButtonAction.setText(mMode == MODE_SAME_NAME ? R.string.Com_Merge : R.string.Com_DeleteDuplicates);
        mButtonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = mMode == MODE_SAME_NAME ? mergeGroups() : deleteDuplicates();
                if (count > 0)
                    setResult(Activity.RESULT_OK);
                Toast.makeText(DuplicatedContactsActivity.this, getResources().getQuantityString(R.plurals.Tip_duplicated_done, count, count), Toast.LENGTH_SHORT).show();
                refresh();
            }
        });

        refresh();
    }

    private void refresh()
    {
        mGroups = findGroups();

        ArrayList<String> rows = new ArrayList<>();
        for (ArrayList<CardModel> group : mGroups) {
            StringBuilder row = new StringBuilder(StringUtil.isValid(group.get(0).mDisplayName) ? group.get(0).mDisplayName : getString(R.string.Com_NoName));
            row.append(" (").append(group.size()).append(")");
            for (CardModel card : group) {
                if (StringUtil.isValid(card.mDisplayCompany))
                    row.append("\n").append(card.mDisplayCompany);
            }
            rows.add(row.toString());
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));

        boolean empty = mGroups.isEmpty();
        mTextViewEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        mButtonAction.setEnabled(!empty);
    }

    /**
     * Groups of two or more cards with the same key, newest card first, in name order.
     */
    private ArrayList<ArrayList<CardModel>> findGroups()
    {
        LinkedHashMap<String, ArrayList<CardModel>> map = new LinkedHashMap<>();
        for (CardModel simple : DBManager.mCard.querySimpleCardList(this, 1, false)) {
            if (!StringUtil.isValid(simple.mDisplayName) || simple.mDisplayName.trim().length() == 0)
                continue;

            String key = simple.mDisplayName.trim().toLowerCase(Locale.getDefault());
            CardModel card = simple;
            if (mMode == MODE_DUPLICATED) {
                card = DBManager.mCard.queryCompletedCard(this, simple.mID);
                if (card == null)
                    continue;
                key = getContentKey(card);
            }

            ArrayList<CardModel> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(card);
        }

        ArrayList<ArrayList<CardModel>> groups = new ArrayList<>();
        for (ArrayList<CardModel> list : map.values()) {
            if (list.size() > 1) {
                Collections.sort(list, new DateComparator());
                groups.add(list);
            }
        }
        Collections.sort(groups, new NameComparator());
        return groups;
    }

    /**
     * The name and every field (type, subtype, value), so that only copies share a key.
     */
    private static String getContentKey(CardModel aCard)
    {
        ArrayList<String> fields = new ArrayList<>();
        for (ArrayList<CardFieldModel> list : aCard.mNormalizedFields) {
            for (CardFieldModel field : list) {
                String value = StringUtil.filterNull(field.mValue).trim();
                if (value.length() > 0)
                    fields.add(field.mType + "/" + field.mSubtype + "/" + value.toLowerCase(Locale.getDefault()));
            }
        }
        Collections.sort(fields);
        return aCard.mDisplayName.trim().toLowerCase(Locale.getDefault()) + "\n" + fields;
    }

    /**
     * Deletes every card but the first of each group; returns how many were deleted.
     */
    private int deleteDuplicates()
    {
        int count = 0;
        for (ArrayList<CardModel> group : mGroups) {
            for (int i = 1; i < group.size(); i++) {
                if (DBManager.mCard.deleteCompletedCard(group.get(i).mID))
                    count++;
            }
        }
        return count;
    }

    /**
     * Adds the fields and categories of each group's other cards to its first card, saves it and
     * deletes the others; returns how many cards were merged away.
     */
    private int mergeGroups()
    {
        int count = 0;
        for (ArrayList<CardModel> group : mGroups) {
            CardModel target = DBManager.mCard.queryCompletedCard(this, group.get(0).mID);
            if (target == null)
                continue;

            ArrayList<String> merged = new ArrayList<>();
            for (int i = 1; i < group.size(); i++) {
                CardModel other = DBManager.mCard.queryCompletedCard(this, group.get(i).mID);
                if (other == null)
                    continue;
                for (int list = 0; list < target.mNormalizedFields.size() && list < other.mNormalizedFields.size(); list++)
                    target.mNormalizedFields.get(list).addAll(other.mNormalizedFields.get(list));
                for (GroupModel groupModel : other.mGroups) {
                    boolean has = false;
                    for (GroupModel own : target.mGroups) {
                        if (own.mID == groupModel.mID) {
                            has = true;
                            break;
                        }
                    }
                    if (!has)
                        target.mGroups.add(groupModel);
                }
                merged.add(other.mID);
            }

            CardModelManager.filterEmptyOrDuplicateFields(target.mNormalizedFields);
            if (!DBManager.mCard.updateCompletedCard(this, target))
                continue;
            for (String cardID : merged) {
                if (DBManager.mCard.deleteCompletedCard(cardID))
                    count++;
            }
        }
        return count;
    }
}
