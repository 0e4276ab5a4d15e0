/*
 * Runs each sync on one worker thread, which doSync starts after checking the network and the
 * sign-in. runSync turns every outcome into one status id. syncContacts does the work in two
 * passes: it pages through the Google contacts feed and applies each entry with applyRemoteChange,
 * then sends every locally changed card with uploadLocalChange. fillCard and fillContact convert
 * between card fields and contact entries through parallel rel and subtype tables. A run shares
 * Global's mSyncStatus, mSyncCardID, mIsReloadData and mSingal with the screens, and the SyncEntry
 * rows keep the link between a card and its Google contact.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.api.services.model.SyncEntry;
import com.google.gdata.client.contacts.ContactQuery;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.Link;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.TextContent;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.contacts.Website;
import com.google.gdata.data.extensions.AdditionalName;
import com.google.gdata.data.extensions.City;
import com.google.gdata.data.extensions.Country;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.FamilyName;
import com.google.gdata.data.extensions.FullName;
import com.google.gdata.data.extensions.GivenName;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.data.extensions.NamePrefix;
import com.google.gdata.data.extensions.NameSuffix;
import com.google.gdata.data.extensions.OrgDepartment;
import com.google.gdata.data.extensions.OrgName;
import com.google.gdata.data.extensions.OrgTitle;
import com.google.gdata.data.extensions.Organization;
import com.google.gdata.data.extensions.PhoneNumber;
import com.google.gdata.data.extensions.PostCode;
import com.google.gdata.data.extensions.Region;
import com.google.gdata.data.extensions.Street;
import com.google.gdata.data.extensions.StructuredPostalAddress;
import com.google.gdata.util.AuthenticationException;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bound service of the home screen that runs the Google contacts and album sync in the
 * background. A run reports to the home screen (setUIHandler) and to the screen that shows the
 * sync status (setHandler): udm_sync_step while it runs, then udm_sync_finish or one of the error
 * codes (udm_sync_network_error, udm_sync_aouth_error, udm_sync_retry_error), which it also keeps
 * in Global.mSyncStatus. With auto sync on, a run starts every five minutes.
 * The contacts sync is two-way, with the contacts service that the sign-in (OAuthTask) leaves in
 * Global.mSyncServices and the Contacts feed of the account in setting 100 at the setting
 * worldcard.contacts.url: the contacts changed on Google since the last sync (setting 101) come
 * down into the cards first, then the cards changed here (GoogleContactSync rows with status 1)
 * go up.
 */
public class SyncService extends Service {
	/**
	 * Five minutes in milliseconds (5 × 60 × 1000 = 300000), used both as the delay before the
	 * first automatic run and as the gap between runs.
	 */
	private static final long AUTO_SYNC_PERIOD = 300000L;

	private final IBinder mBinder = new MyIBinder();
	/**
	 * Bound to the main looper, so the auto sync task runs on the UI thread; doSync only starts a
	 * worker thread and returns, so the task does not block it.
	 */
	private final Handler mAutoSyncHandler = new Handler(Looper.getMainLooper());
	/**
	 * The home screen's handler; doSync replaces it whenever it is given a non-null one.
	 */
	private Handler mUIHandler = null;
	/**
	 * The status screen's handler; report skips it when it is the same object as mUIHandler, so no
	 * message is delivered twice.
	 */
	private Handler mHandler = null;
	/**
	 * volatile because the worker thread clears it while the UI thread reads it through
	 * getIsSyncing.
	 */
	private volatile boolean mIsSyncing = false;
	/**
	 * The worker of the latest run; it is kept after the run ends, so its liveness, not a null
	 * check, tells whether a run is going.
	 */
	private Thread mSyncThread = null;

	/**
	 * onBind returns this, so a client bound in the same process can call getService and reach
	 * this instance directly.
	 */
	public class MyIBinder extends Binder {
		public SyncService getService() {
			return SyncService.this;
		}
	}

	/**
	 * Each run posts itself again after calling doSync, so the loop goes on every period until
	 * enableAutoSync(false) or onDestroy removes it; if a run is still busy, doSync returns at
	 * once and the next try comes one period later.
	 */
	private final Runnable mAutoSyncTask = new Runnable() {
		public void run() {
			// Passes mUIHandler back in, which leaves the current home screen handler unchanged.
			doSync(true, true, mUIHandler);
			mAutoSyncHandler.postDelayed(this, AUTO_SYNC_PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent aIntent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Removes the pending auto sync so that no run starts after the service is gone; a worker
		// that is already running is not stopped.
		mAutoSyncHandler.removeCallbacks(mAutoSyncTask);
		super.onDestroy();
	}

	public void setUIHandler(Handler aHandler) {
		mUIHandler = aHandler;
	}

	public void setHandler(Handler aHandler) {
		mHandler = aHandler;
	}

	/**
	 * Reads the flag that the worker clears at the end of a run; setIsSyncing lets a caller set it
	 * without any run.
	 */
	public boolean getIsSyncing() {
		return mIsSyncing;
	}

	public void setIsSyncing(boolean aIsSyncing) {
		mIsSyncing = aIsSyncing;
	}

	/**
	 * True while a sync run is working.
	 */
	public boolean isSyncServiceAlive() {
		// Inside doSync this check runs under the service lock, so two doSync calls cannot both
		// start a worker; a thread that has finished reads as not alive.
		return mSyncThread != null && mSyncThread.isAlive();
	}

	public void enableAutoSync(boolean aIsEnable) {
		// Removing the task first keeps at most one pending, so enabling twice does not start two
		// loops.
		mAutoSyncHandler.removeCallbacks(mAutoSyncTask);
		if (aIsEnable)
			mAutoSyncHandler.postDelayed(mAutoSyncTask, AUTO_SYNC_PERIOD);
	}

	/**
	 * Whether the signed-in account has an album to keep the card images in; no album service
	 * answers in this build, so no account is confirmed.
	 */
	public boolean isPlusAccount() {
		return false;
	}

	private void report(int aWhat, Object aObject) {
		// The status id travels in what; only the step message carries text in obj, and the final
		// status goes with obj null.
		if (mUIHandler != null)
			mUIHandler.obtainMessage(aWhat, aObject).sendToTarget();
		if (mHandler != null && mHandler != mUIHandler)
			mHandler.obtainMessage(aWhat, aObject).sendToTarget();
	}

	/**
	 * With no active or connected network the result is false, so the run ends with
	 * udm_sync_network_error before any service call.
	 */
	private boolean hasNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected())
			return false;
		// The "Wi-Fi only" setting keeps the sync off mobile networks.
		return !PreferenceInfo.getInstance().getSyncNetworkTypeValue(this)
				|| info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Starts a sync run of the contacts (aIsContact) and their card images (aIsImage) unless one is
	 * running; aUIHandler, when given, becomes the home screen's handler.
	 */
	public synchronized void doSync(final boolean aIsContact, final boolean aIsImage, Handler aUIHandler) {
		// The handler is taken even when a run is already going, so the running worker reports to
		// the new screen from then on.
		if (aUIHandler != null)
			mUIHandler = aUIHandler;
		if (isSyncServiceAlive())
			return;
		// Set before the thread starts so that a caller checking getIsSyncing right after doSync
		// sees true.
		mIsSyncing = true;
		final Global global = (Global) getApplicationContext();
		mSyncThread = new Thread(new Runnable() {
			public void run() {
				// This first message goes out before the network check, so a run that fails at
				// once still shows the syncing step first.
				report(R.id.udm_sync_step, getResources().getString(R.string.sync_status_syncing));
				int status;
				if (!hasNetwork()) {
					status = R.id.udm_sync_network_error;
				} else if (global.mSyncServices.mContactsService == null) {
					// Not signed in: the OAuth task gives the contacts service.
					status = R.id.udm_sync_aouth_error;
				} else {
					// The only branch that calls the service; every branch leaves exactly one
					// status id in status.
					status = runSync(global, aIsContact);
				}
				// The status is stored before mIsSyncing is cleared and before the report, so a
				// screen woken by the report or by mSingal reads the final value.
				global.mSyncStatus = status;
				mIsSyncing = false;
				report(status, null);
				// A closing home screen waits on mSingal for the run to end.
				synchronized (global.mSingal) {
					// Wakes every thread that waits on mSingal; the lock is held only for the
					// notify.
					global.mSingal.notifyAll();
				}
			}
		}, "SYNC");
		mSyncThread.start();
	}

	/** Runs the contacts sync when asked to; the end status of the run. */
	private int runSync(Global aGlobal, boolean aIsContact) {
		try {
			// Setting 100 holds the account whose feed is read; when none is stored, the run ends
			// as a sign-in error without a network call.
			String account = MySettingUtility.queryMySetting(this, null, 100);
			if (account == null || account.length() == 0)
				return R.id.udm_sync_aouth_error;
			// With aIsContact false nothing is synced, and the run still ends as finished.
			if (aIsContact)
				syncContacts(aGlobal, aGlobal.mSyncServices.mContactsService, account);
			return R.id.udm_sync_finish;
		} catch (AuthenticationException e) {
			// Caught before the general Exception because it is also an Exception; a refused
			// sign-in becomes the sign-in error, not the retry error.
			return R.id.udm_sync_aouth_error;
		} catch (Exception e) {
			// Any other failure, including a card that could not be saved, is logged and ends as
			// the retry error; setting 101 is then not advanced, so the next run asks for the same
			// changes again.
			CommonUtility.writeToLogFile(this, "sync Exception=" + e.getMessage() + "\n");
			return R.id.udm_sync_retry_error;
		} finally {
			// Clears the card mark whatever the outcome, so no card stays marked as being sent
			// after an exception in the upload loop.
			aGlobal.mSyncCardID = "";
		}
	}

	private void syncContacts(Global aGlobal, ContactsService aService, String aAccount) throws Exception {
		URL feedUrl = new URL(com.zenvetia.bcr.worldcard.services.SyncService.getContactsUrl()
				+ "contacts/" + URLEncoder.encode(aAccount, "UTF-8") + "/full");
		String lastSync = MySettingUtility.queryMySetting(this, null, 101);
		// Taken before the download, so the next run's lower bound also covers changes made on
		// Google while this run works; setting 104 keeps this start time.
		String startTime = DateUtility.getSyncNowDate();
		MySettingUtility.updateMySetting(this, null, 104, startTime);

		// Google's changes since the last sync; the first sync reads every contact.
		ContactQuery query = new ContactQuery(feedUrl);
		// Up to 1000 entries per page; further pages come through the next link.
		query.setMaxResults(1000);
		if (lastSync != null && lastSync.length() > 0) {
			query.setUpdatedMin(DateTime.parseDateTime(lastSync));
			// Deleted contacts are asked for only in an incremental run, since a first sync has no
			// linked cards to delete.
			query.setShowDeleted(true);
		}
		Map<String, SyncEntry> rows = new HashMap<String, SyncEntry>();
		// Only rows that already have a Google ID can match a feed entry; a card that was never
		// sent has none and is left to the upload pass.
		for (SyncEntry row : SyncUtility.querySyncContact(this))
			if (row.mGoogleID != null && row.mGoogleID.length() > 0)
				rows.put(row.mGoogleID, row);
		for (ContactFeed feed = aService.query(query, ContactFeed.class); feed != null; ) {
			for (ContactEntry entry : feed.getEntries())
				aGlobal.mIsReloadData |= applyRemoteChange(entry, rows.get(entry.getId()));
			Link next = feed.getNextLink();
			// The loop ends when a page has no next link.
			feed = (next == null) ? null : aService.getFeed(new URL(next.getHref()), ContactFeed.class);
		}

		// The rows are read again, not taken from rows, so those inserted or changed by the
		// download pass are current and rows without a Google ID (cards not yet sent) are
		// included.
		for (SyncEntry change : SyncUtility.querySyncContact(this)) {
			if (change.mStatus != 1)
				continue;
			// A card deleted while it is sent keeps its row as a pending delete (deleteSyncContact).
			aGlobal.mSyncCardID = change.mLocalID;
			// mSyncCardID marks the card for the duration of the call; it is cleared right after,
			// and by runSync's finally if the call throws.
			uploadLocalChange(aService, feedUrl, change);
			aGlobal.mSyncCardID = "";
		}
		// Written only after both passes succeed; an exception anywhere above leaves the old time,
		// so the next run starts again from it.
		MySettingUtility.updateMySetting(this, null, 101, startTime);
	}

	/** Applies one contact changed on Google to the cards; returns whether a card changed. */
	private boolean applyRemoteChange(ContactEntry aEntry, SyncEntry aRow) throws Exception {
		// Holds the Google side of the pair: the ID, the ETag, the update time (now when it is
		// missing) and action 3 for a deleted contact, 0 otherwise.
		SyncEntry google = new SyncEntry();
		google.mGoogleID = aEntry.getId();
		google.mETag = valueOf(aEntry.getEtag());
		google.mModifiedTime = (aEntry.getUpdated() != null) ? aEntry.getUpdated().toString() : DateUtility.getSyncNowDate();
		google.mAction = aEntry.hasDeleted() ? 3 : 0;
		if (aRow == null) {
			// A contact deleted on Google with no linked card leaves nothing to delete here.
			if (aEntry.hasDeleted())
				return false;
			WCXF_CardModel card = new WCXF_CardModel(this);
			card.mWCCardInfo.mCreateTime = DateUtility.getNowDateInfo();
			fillCard(card, aEntry);
			// A negative result means the card was not saved; throwing ends the run as a retry
			// error before any sync row links to a card that does not exist.
			if (WCXF_Utility.saveSyncFieldToDatabase(this, null, card) < 0)
				throw new Exception("card not saved");
			google.mLocalID = card.mWCCardInfo.mCardID;
			// Links the new card to its Google ID so the next incremental run finds it in rows.
			SyncUtility.insertSyncContact(this, null, google);
			return true;
		}
		// Status 2: Google's contact is newer than the card; a card changed here later goes up.
		SyncUtility.doSyncStatus(aRow, google);
		// Any status other than 2 after doSyncStatus leaves the card as it is.
		if (aRow.mStatus != 2)
			return false;
		google.mLocalID = aRow.mLocalID;
		// The row's action is read after doSyncStatus has compared it with the Google side; action
		// 3 removes the card, its image files and its sync row.
		if (aRow.mAction == 3) {
			WCXF_Utility.deleteCardRecord(this, null, aRow.mLocalID);
			CommonUtility.deleteImageFile(this, aRow.mLocalID);
			SyncUtility.deleteSyncContact(this, null, aRow.mLocalID, false);
			return true;
		}
		WCXF_CardModel card = WCXF_Utility.queryCardRecord(this, null, aRow.mLocalID);
		// Goes from the end so a removal does not shift the items still to be checked; fields of
		// other kinds stay on the card.
		for (int i = card.mWCCardField.size() - 1; i >= 0; i--)
			if (isContactField(card.mWCCardField.get(i).mFieldType))
				card.mWCCardField.remove(i);
		fillCard(card, aEntry);
		// The old record is deleted and the whole card is written again, so contact fields that
		// were removed do not stay in the database.
		WCXF_Utility.deleteCardRecord(this, null, aRow.mLocalID);
		if (WCXF_Utility.saveSyncFieldToDatabase(this, null, card) < 0)
			throw new Exception("card not saved");
		// Stores the new ETag and update time under the card's local ID.
		SyncUtility.updateSyncContactByGoogle(this, null, google);
		return true;
	}

	/** Sends one card changed here: 2 add, 1 update, 3 delete. */
	private void uploadLocalChange(ContactsService aService, URL aFeedUrl, SyncEntry aChange) throws Exception {
		// A row with no Google ID has never been sent, so an update becomes an insert and a delete
		// needs no call.
		boolean isNew = aChange.mGoogleID == null || aChange.mGoogleID.length() == 0;
		if (aChange.mAction == 3) {
			// If the delete call throws, the row is kept and the next run tries again.
			if (!isNew)
				aService.getEntry(new URL(aChange.mGoogleID), ContactEntry.class).delete();
			// The row is removed whether or not a contact existed on Google.
			SyncUtility.deleteSyncContact(this, null, aChange.mLocalID, false);
			return;
		}
		WCXF_CardModel card = WCXF_Utility.queryCardRecord(this, null, aChange.mLocalID);
		// A card with no group is taken out of the sync and its row removed, without touching a
		// contact already on Google.
		if (card.mWCCardInfo.mGroupID.isEmpty()) {
			SyncUtility.deleteSyncContact(this, null, aChange.mLocalID, false);
			return;
		}
		// An existing contact is read first, so the update starts from the server's current entry
		// and keeps the parts that fillContact does not replace.
		ContactEntry entry = isNew ? new ContactEntry() : aService.getEntry(new URL(aChange.mGoogleID), ContactEntry.class);
		fillContact(entry, card);
		// The returned entry carries the stored ID, ETag and time; they are kept so the next
		// download recognises this contact.
		ContactEntry sent = isNew ? aService.insert(aFeedUrl, entry) : entry.update();
		aChange.mGoogleID = sent.getId();
		aChange.mETag = valueOf(sent.getEtag());
		aChange.mModifiedTime = (sent.getUpdated() != null) ? sent.getUpdated().toString() : DateUtility.getSyncNowDate();
		// Read again because the card may have been deleted while it was being sent.
		SyncEntry now = SyncUtility.querySyncContact(this, null, aChange.mLocalID);
		// Example: if the card was deleted during the upload, the row becomes status 1 and action
		// 3, so the next run deletes the contact just sent; otherwise it becomes status 0 and
		// action 0.
		aChange.mStatus = (now != null && now.mAction == 3) ? 1 : 0;
		aChange.mAction = (now != null && now.mAction == 3) ? 3 : 0;
		SyncUtility.updateSyncContactByGoogle(this, null, aChange);
	}

	/**
	 * Null gives the empty string, so the length checks below never see null.
	 */
	private static String valueOf(Object aValue) {
		return (aValue == null) ? "" : aValue.toString();
	}

	/** Name, company, address, department, job title, phone, e-mail, web and note: the kinds a contact holds. */
	private static boolean isContactField(int aFieldType) {
		// Types 9 and 10, and any type above 11, are left alone by a remote change.
		return (aFieldType >= 1 && aFieldType <= 8) || aFieldType == 11;
	}

	/** Adds a field; the first of its type is the card's main one. */
	private static WCCardField addField(WCXF_CardModel aCard, int aType, int aSubtype, String aValue) {
		WCCardField field = new WCCardField();
		field.mCardID = aCard.mWCCardInfo.mCardID;
		field.mFieldType = aType;
		field.mFieldSubtype = aSubtype;
		field.mFieldValue = valueOf(aValue);
		// mIsMain is worked out before the add, so a field is main only when the card has no field
		// of that type yet.
		field.mIsMain = WCXF_Utility.getHaveFieldByType(aCard.mWCCardField, aType, 0) < 0;
		aCard.mWCCardField.add(field);
		return field;
	}

	/**
	 * Linear search over parallel arrays: the rel at index i maps to the subtype at index i.
	 * Example: G + "mobile" is at index 2 and gives 603; an unknown or null rel gives aOther.
	 */
	private static int subtypeOf(String aRel, String[] aRels, int[] aSubtypes, int aOther) {
		for (int i = 0; i < aRels.length; i++)
			if (aRels[i].equals(aRel))
				return aSubtypes[i];
		return aOther;
	}

	/**
	 * The prefix for the phone rels, which are listed as plain strings.
	 */
	private static final String G = "http://schemas.google.com/g/2005#";
	private static final String[] PHONE_RELS = {G + "work", G + "home", G + "mobile", G + "main", G + "pager", G + "work_fax", G + "home_fax"};
	/**
	 * Must keep the same length and order as PHONE_RELS, because subtypeOf and subtypeRel pair the
	 * two arrays by index; the email and address pairs follow the same rule.
	 */
	private static final int[] PHONE_SUBTYPES = {601, 602, 603, 604, 606, 607, 608};
	private static final String[] EMAIL_RELS = {Email.Rel.WORK, Email.Rel.HOME};
	private static final int[] EMAIL_SUBTYPES = {701, 702};
	private static final String[] ADDRESS_RELS = {StructuredPostalAddress.Rel.WORK, StructuredPostalAddress.Rel.HOME};
	private static final int[] ADDRESS_SUBTYPES = {301, 302};

	/** The card's fields of the kinds a contact holds, from the contact. */
	private static void fillCard(WCXF_CardModel aCard, ContactEntry aEntry) {
		if (aEntry.hasName()) {
			Name name = aEntry.getName();
			// A name field has no single value; its parts go into Data1 to Data5 as prefix, given,
			// additional, family and suffix.
			WCCardField field = addField(aCard, 1, 0, null);
			field.mData1 = name.hasNamePrefix() ? name.getNamePrefix().getValue() : "";
			field.mData2 = name.hasGivenName() ? name.getGivenName().getValue() : "";
			field.mData3 = name.hasAdditionalName() ? name.getAdditionalName().getValue() : "";
			field.mData4 = name.hasFamilyName() ? name.getFamilyName().getValue() : "";
			field.mData5 = name.hasNameSuffix() ? name.getNameSuffix().getValue() : "";
			// Example: a contact with only a full name has empty given, additional and family
			// parts, so its full name is kept in Data2.
			if ((field.mData2 + field.mData3 + field.mData4).length() == 0 && name.hasFullName())
				field.mData2 = name.getFullName().getValue();
		}
		int organization = 0;
		for (Organization org : aEntry.getOrganizations()) {
			// Company, department and title of one organization share an ID in Data11.
			String orgID = aCard.mWCCardInfo.mCardID + organization++;
			if (org.hasOrgName())
				addField(aCard, 2, 0, org.getOrgName().getValue()).mData11 = orgID;
			if (org.hasOrgDepartment())
				addField(aCard, 4, 0, org.getOrgDepartment().getValue()).mData11 = orgID;
			if (org.hasOrgTitle())
				addField(aCard, 5, 0, org.getOrgTitle().getValue()).mData11 = orgID;
		}
		for (PhoneNumber phone : aEntry.getPhoneNumbers())
			addField(aCard, 6, subtypeOf(phone.getRel(), PHONE_RELS, PHONE_SUBTYPES, 605), phone.getPhoneNumber());
		for (Email email : aEntry.getEmailAddresses())
			addField(aCard, 7, subtypeOf(email.getRel(), EMAIL_RELS, EMAIL_SUBTYPES, 703), email.getAddress());
		for (StructuredPostalAddress address : aEntry.getStructuredPostalAddresses()) {
			WCCardField field = addField(aCard, 3, subtypeOf(address.getRel(), ADDRESS_RELS, ADDRESS_SUBTYPES, 303), null);
			field.mData1 = address.hasStreet() ? address.getStreet().getValue() : "";
			field.mData2 = address.hasCity() ? address.getCity().getValue() : "";
			field.mData3 = address.hasRegion() ? address.getRegion().getValue() : "";
			field.mData4 = address.hasPostcode() ? address.getPostcode().getValue() : "";
			field.mData5 = address.hasCountry() ? address.getCountry().getValue() : "";
		}
		for (Website website : aEntry.getWebsites()) {
			Website.Rel rel = website.getRel();
			// Home page gives 801, work 802, home 803 and any other rel 804; fillContact maps them
			// back.
			addField(aCard, 8, (rel == Website.Rel.HOME_PAGE) ? 801 : (rel == Website.Rel.WORK) ? 802 : (rel == Website.Rel.HOME) ? 803 : 804, website.getHref());
		}
		// Only plain text content becomes a note; other content kinds are ignored, and an empty
		// note adds no field.
		if (aEntry.getContent() instanceof TextContent && aEntry.getTextContent().getContent() != null) {
			String note = aEntry.getTextContent().getContent().getPlainText();
			if (note != null && note.length() > 0)
				addField(aCard, 11, 0, note);
		}
	}

	/** The contact's data from the card, replacing what the contact held of the same kinds. */
	private static void fillContact(ContactEntry aEntry, WCXF_CardModel aCard) {
		// A new Name replaces the contact's whole name, so parts cleared on the card are cleared
		// on Google as well.
		Name name = new Name();
		WCCardField main = WCXF_Utility.getMainName(aCard);
		if (main != null) {
			if (valueOf(main.mData1).length() > 0)
				name.setNamePrefix(new NamePrefix(main.mData1));
			if (valueOf(main.mData2).length() > 0)
				name.setGivenName(new GivenName(main.mData2, null));
			if (valueOf(main.mData3).length() > 0)
				name.setAdditionalName(new AdditionalName(main.mData3, null));
			if (valueOf(main.mData4).length() > 0)
				name.setFamilyName(new FamilyName(main.mData4, null));
			if (valueOf(main.mData5).length() > 0)
				name.setNameSuffix(new NameSuffix(main.mData5));
		}
		// The display name is sent as the full name even when the card has no main name field.
		if (valueOf(aCard.mWCCardInfo.mDisplayName).length() > 0)
			name.setFullName(new FullName(aCard.mWCCardInfo.mDisplayName, null));
		aEntry.setName(name);

		// Keyed by Data11, so the company, department and title saved with one ID become one
		// organization again; a LinkedHashMap keeps them in card order.
		Map<String, Organization> organizations = new LinkedHashMap<String, Organization>();
		// Cleared first, so an update replaces these lists instead of adding to what the contact
		// already held.
		aEntry.getPhoneNumbers().clear();
		aEntry.getEmailAddresses().clear();
		aEntry.getStructuredPostalAddresses().clear();
		aEntry.getWebsites().clear();
		StringBuilder note = new StringBuilder();
		for (WCCardField field : aCard.mWCCardField) {
			String value = valueOf(field.mFieldValue);
			if (field.mFieldType == 2 || field.mFieldType == 4 || field.mFieldType == 5) {
				// Fields with no Data11 share the key "" and merge into one organization, where a
				// later field of the same kind replaces an earlier one.
				Organization org = organizations.get(valueOf(field.mData11));
				if (org == null) {
					org = new Organization();
					org.setRel(G + "work");
					organizations.put(valueOf(field.mData11), org);
				}
				if (field.mFieldType == 2)
					org.setOrgName(new OrgName(value));
				else if (field.mFieldType == 4)
					org.setOrgDepartment(new OrgDepartment(value));
				else
					org.setOrgTitle(new OrgTitle(value));
			} else if (field.mFieldType == 6) {
				PhoneNumber phone = new PhoneNumber();
				// A subtype not in PHONE_SUBTYPES, such as 605, gives the other rel, the reverse
				// of fillCard.
				phone.setRel(subtypeRel(field.mFieldSubtype, PHONE_SUBTYPES, PHONE_RELS, G + "other"));
				phone.setPhoneNumber(value);
				aEntry.addPhoneNumber(phone);
			} else if (field.mFieldType == 7) {
				Email email = new Email();
				email.setRel(subtypeRel(field.mFieldSubtype, EMAIL_SUBTYPES, EMAIL_RELS, Email.Rel.OTHER));
				email.setAddress(value);
				aEntry.addEmailAddress(email);
			} else if (field.mFieldType == 3) {
				StructuredPostalAddress address = new StructuredPostalAddress();
				address.setRel(subtypeRel(field.mFieldSubtype, ADDRESS_SUBTYPES, ADDRESS_RELS, StructuredPostalAddress.Rel.OTHER));
				address.setStreet(new Street(valueOf(field.mData1)));
				address.setCity(new City(valueOf(field.mData2)));
				address.setRegion(new Region(valueOf(field.mData3)));
				address.setPostcode(new PostCode(valueOf(field.mData4)));
				// Empty address parts are still sent, as empty elements.
				address.setCountry(new Country(null, valueOf(field.mData5)));
				aEntry.addStructuredPostalAddress(address);
			} else if (field.mFieldType == 8) {
				Website website = new Website();
				website.setHref(value);
				// 801 and any unknown subtype become the home page rel.
				website.setRel((field.mFieldSubtype == 802) ? Website.Rel.WORK : (field.mFieldSubtype == 803) ? Website.Rel.HOME
						: (field.mFieldSubtype == 804) ? Website.Rel.OTHER : Website.Rel.HOME_PAGE);
				aEntry.addWebsite(website);
			} else if (field.mFieldType == 11) {
				// Notes are joined with no separator between them.
				note.append(value);
			}
		}
		// Organizations are replaced only after the loop, once every grouped field is in place.
		aEntry.getOrganizations().clear();
		for (Organization org : organizations.values())
			aEntry.addOrganization(org);
		// Always set, so an empty note clears the contact's content.
		aEntry.setContent(new PlainTextConstruct(note.toString()));
	}

	/**
	 * Reverse of subtypeOf: the subtype at index i maps to the rel at index i, and an unknown
	 * subtype gives aOther.
	 */
	private static String subtypeRel(int aSubtype, int[] aSubtypes, String[] aRels, String aOther) {
		for (int i = 0; i < aSubtypes.length; i++)
			if (aSubtypes[i] == aSubtype)
				return aRels[i];
		return aOther;
	}
}
