/*
 * Shows ContactItem rows as a name plus a checkbox and keeps each row's selection in the item's
 * own selected flag. A row click and a checkbox change both update that flag. Each then sends
 * ContactListActivity's handler a WHAT_SELECT_NUMBER message, with the checked count in arg1 and
 * the list size in arg2. toggle, fetchCheckedNumber and fetchRawContactID read or write the same
 * flags across the list that is also handed to the ArrayAdapter superclass.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.util.ArrayList;

public class ContactAdapter extends ArrayAdapter<ContactItem> {

    private final Activity mActivity;
    /**
     * The same list object given to the superclass, so flag changes made here are what the adapter
     * renders.
     */
    private final ArrayList<ContactItem> mContactList;

    public ContactAdapter(Activity context, ArrayList<ContactItem> contactList) {
        super(context, R.layout.contact_item, contactList);
        mActivity = context;
        mContactList = contactList;
    }

    static class ViewHolder {
        protected TextView mName;
        protected CheckBox mCheckbox;
    }

    public void toggle() {
        // Selects everything unless everything is already selected, in which case it clears all.
        // With 3 of 5 checked, check is true and all 5 become selected. With 5 of 5, all are
        // cleared. For an empty list 0 equals 0, so check is false and nothing changes.
        boolean check = fetchCheckedNumber() != mContactList.size() ? true : false;
        for (ContactItem contact : mContactList){
            contact.setSelected(check);
        }
        this.notifyDataSetChanged();
    }

    public int fetchCheckedNumber(){
        int count = 0;
        for (ContactItem contact : mContactList){
            if (contact.isSelected()){
                count ++;
            }
        }
        return count;
    }

    /**
     * Returns the selected ContactItem objects themselves in list order, not ids, so callers read
     * the ids from each item.
     */
    public ArrayList<ContactItem> fetchRawContactID(){
        ArrayList<ContactItem> contactItemList = new ArrayList<ContactItem>();
        for (ContactItem contact : mContactList){
            if (contact.isSelected()){
                contactItemList.add(contact);
            }
        }
        return contactItemList;
    }

    @Override
    public View getView(final int position, View view1, ViewGroup parent) {
        View view = view1;
        if (view == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate(R.layout.contact_item, null);
            // Do some initialization
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.mName = (TextView) view.findViewById(R.id.contact_display_name);
            viewHolder.mCheckbox = (CheckBox) view.findViewById(R.id.contact_check);
            // The listener finds its item through the checkbox tag rather than the captured
            // position, because a recycled row is re-pointed at a different item on each bind.
            viewHolder.mCheckbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ContactItem contact = (ContactItem)viewHolder.mCheckbox.getTag();
                    contact.setSelected(buttonView.isChecked());

                    Message msg = new Message();
                    msg.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    msg.arg1 = fetchCheckedNumber();
                    msg.arg2 = mContactList.size();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(msg);
                }
            });
            view.setTag(viewHolder);
            viewHolder.mCheckbox.setTag(mContactList.get(position));
            view.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view1) {
                    ContactItem contact = (ContactItem)viewHolder.mCheckbox.getTag();
                    contact.setSelected(!contact.isSelected());
                    viewHolder.mCheckbox.setChecked(contact.isSelected());

                    Message msg = new Message();
                    msg.what = ContactListActivity.WHAT_SELECT_NUMBER;
                    msg.arg1 = fetchCheckedNumber();
                    msg.arg2 = mContactList.size();
                    ((ContactListActivity)mActivity).mHandler.sendMessage(msg);
                }
            });
        } else {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // A reused row must point its tag at the item now shown before setChecked runs below.
            // If that call fires the checked listener, it then writes the item's own state back to
            // the same item.
            viewHolder.mCheckbox.setTag(mContactList.get(position));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mName.setText(mContactList.get(position).getDisplayName());
        holder.mCheckbox.setChecked(mContactList.get(position).isSelected());

        return view;
    }
}
