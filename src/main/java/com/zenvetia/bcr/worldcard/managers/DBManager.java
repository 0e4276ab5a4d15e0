package com.zenvetia.bcr.worldcard.managers;

import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.managers.database.Sync;

/**
 * One instance of each table class. Their methods are static and share one database handle, so
 * DBManager.mCard.x() and Card.x() do the same.
 */
public class DBManager
{
	public static final Card mCard = new Card();
	public static final Group mGroup = new Group();
	public static final Notify mNotify = new Notify();
	public static final Sync mSync = new Sync();
	public static final Batch mBatch = new Batch();
}
