package com.zenvetia.bcr.worldcard.models.notify;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

/**
 * One Notify row. mNotifyType: 0 backup, 1 birthday, 2 anniversary, 3 contact follow-up.
 * mCardModel is the card of mNotifyCardID, null for a backup reminder.
 */
public class NotifyModel {
    public String mNotifyID;
    public int mNotifyType;
    public String mNotifyCardID;
    public String mNotifyValue;
    public String mCreateDate;
    public CardModel mCardModel;
}
