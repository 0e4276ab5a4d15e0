package com.zenvetia.bcr.worldcard.interfaces.recentcontacts;

import android.content.Context;

import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsAdapter;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.List;

/**
 * The recent contacts rows: the card rows of UnverifiedContactsAdapter without the unverified mark.
 */
public class RecentContactsAdapter extends UnverifiedContactsAdapter
{
    public RecentContactsAdapter(Context context, List<CardModel> p)
    {
        super(context, false);
        putItems(p);
    }
}
