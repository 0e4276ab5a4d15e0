/*
 * Keeps the local cards and the account's Google Contacts in step through the GData client, on one
 * background thread per sync. doSync claims the static running flag; runSync then checks network,
 * storage, account and token, and maps every outcome to a code for each handler. Early endings are
 * carried by the SyncEnd exception. syncContacts pulls remote changes page by page and aborts on a
 * mass deletion. It then applies remote changes through fillCard and uploads local ones through
 * fillContact, and saves the start time only after both passes. The static fields hold state
 * shared with the UI and OAuthTask.
 */
package com.zenvetia.bcr.worldcard.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.api.services.model.SyncEntry;
import com.google.api.services.picasa.OAuthTask;
import com.google.gdata.client.contacts.ContactQuery;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.Link;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.TextContent;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.contacts.Website;
import com.google.gdata.data.extensions.City;
import com.google.gdata.data.extensions.Country;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.FamilyName;
import com.google.gdata.data.extensions.FullName;
import com.google.gdata.data.extensions.GivenName;
import com.google.gdata.data.extensions.Name;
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
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.service.SyncServices;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Two-way sync of the cards with the Google Contacts of the signed-in account (setting 100).
 * One sync runs at a time on its own thread: Google's changes since the last sync (setting 101)
 * come down first, then the cards changed here (GoogleContactSync rows with status 1) go up.
 * Progress and the outcome go to two handlers: the activity's (3 started, 1 cards changed, 2
 * finished, 5 stopped, 4 warning with arg1 1 = Google lost most contacts / 2 = this phone did,
 * -1 sign-in failed, -2 network error, -7 not enough storage) and the pull-to-refresh header's
 * (3 syncing, 1 progress with obj the percentage, 2 finished, 100 stopped, -3 no network, -1
 * sign-in failed, -2 server error, -4 card data error, -7 not enough storage).
 * The token comes from OAuthTask; the Contacts address is the setting worldcard.contacts.url
 * (default: this machine).
 */
public class SyncService extends Service {
	private static final String TAG = "SyncService";
	/** A token older than this is fetched again (Google's tokens last an hour). */
	private static final long TOKEN_LIFETIME = 50 * 60 * 1000L;
	/** Automatic syncs repeat this often while the app runs. */
	private static final long AUTO_SYNC_INTERVAL = 30 * 60 * 1000L;
	/** At least this many deletions, and most of the synced cards, make a mass deletion. */
	private static final int MASS_DELETE_COUNT = 10;
	/**
	 * 10,485,760, compared in runSync with the free space of the app's files directory.
	 */
	private static final long MIN_FREE_STORAGE = 10 * 1024 * 1024L;

	// Normalized field lists of CardModel, as Contact_IO writes them.
	private static final int FIELDS_NAME = 0;
	private static final int FIELDS_PHONE = 1;
	private static final int FIELDS_EMAIL = 2;
	private static final int FIELDS_COMPANY = 3;
	private static final int FIELDS_ADDRESS = 4;
	private static final int FIELDS_WEB = 5;
	private static final int FIELDS_NOTE = 11;

	/**
	 * runSync drops mContactsService on an AuthenticationException so that the next sync fetches a
	 * new token.
	 */
	public static SyncServices mSyncServices = new SyncServices();

	/** The Contacts feeds' address: the setting worldcard.contacts.url, read at each sync. */
	public static String getContactsUrl() {
		// Read through a system property at every call, so a new value applies from the next sync.
		return System.getProperty("worldcard.contacts.url", "http://127.0.0.1:8080/m8/feeds/");
	}

	/**
	 * fetchToken needs it to run OAuthTask; when it is null and a token is due, the sync ends as a
	 * failed sign-in.
	 */
	private static Activity mActivity;
	private static Handler mHandler;
	private static Handler mRefreshHandler;
	/**
	 * Set under the class lock in doSync and cleared in runSync's finally, so a failing sync never
	 * blocks the next one.
	 */
	private static volatile boolean mIsRunning = false;
	private static volatile boolean mIsDestroy = false;
	/**
	 * The last percentage as a string, kept so updateSyncStatus can resend it.
	 */
	private static volatile String mProgress = "0";

	/**
	 * Stays as set until setSkipDelete is called again; it applies to the mass-deletion check and
	 * to both delete paths.
	 */
	private boolean mIsSkipDelete = false;
	private final MyIBinder mBinder = new MyIBinder();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * doAutoSync reposts this runnable on each run, which forms the repeating 30-minute cycle.
	 */
	private final Runnable mAutoSyncRunnable = new Runnable() {
		@Override
		public void run() {
			doAutoSync(false);
		}
	};

	public class MyIBinder extends Binder {
		public Service getService() {
			return SyncService.this;
		}
	}

	/** Thrown inside a sync to end it with the given codes for the two handlers. */
	private static class SyncEnd extends Exception {
		/**
		 * mSyncCode goes to mHandler and mRefreshCode to mRefreshHandler; mArg1 goes to both as
		 * arg1.
		 */
		final int mSyncCode;
		final int mRefreshCode;
		final int mArg1;

		SyncEnd(int syncCode, int refreshCode, int arg1) {
			mSyncCode = syncCode;
			mRefreshCode = refreshCode;
			mArg1 = arg1;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Only the planned automatic run is dropped; a sync thread already running is not stopped
		// here.
		stopSyncTask();
		super.onDestroy();
	}

	public static boolean isSyncing() {
		return mIsRunning;
	}

	public static void setRunning(boolean isRunning) {
		mIsRunning = isRunning;
	}

	/** true asks a running sync to stop at its next step; it then reports 5 and 100. */
	public static void setDestroy(boolean isDestroy) {
		mIsDestroy = isDestroy;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	public static void setRefreshHandler(Handler handler) {
		mRefreshHandler = handler;
	}

	/** true syncs without deleting anything, as chosen after a mass-deletion warning. */
	public void setSkipDelete(boolean isSkipDelete) {
		mIsSkipDelete = isSkipDelete;
	}

	private static void send(Handler handler, int what, int arg1, Object obj) {
		if (handler != null) {
			// arg2 is always 0; a message for a handler not yet set is dropped.
			handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}

	/** Starts a sync unless one runs; aIsManual is a sync the user asked for. */
	public void doSync(final boolean aIsManual) {
		// The class lock makes the check and the set one step, so two callers cannot both start a
		// sync.
		synchronized (SyncService.class) {
			if (mIsRunning) {
				return;
			}
			mIsRunning = true;
		}
		// Reset after the claim so that a stop request left from the previous sync does not end
		// this one.
		mIsDestroy = false;
		mProgress = "0";
		CommonUtility.writeToLogFile(this, "doSync isManual=" + aIsManual + "\n");
		new Thread(new Runnable() {
			@Override
			public void run() {
				runSync();
			}
		}, TAG).start();
	}

	/**
	 * Syncs when the sync method allows it (0 manual: never; 1 on Wi-Fi only; 2 on any network)
	 * and plans the next automatic sync.
	 */
	public void doAutoSync(boolean aIsManual) {
		int method = AppPreferenceManager.getInstance().getSyncMethod(this);
		// Removing first means the repost below leaves exactly one pending run, however often this
		// is called.
		stopSyncTask();
		if (method == 0) {
			return;
		}
		// Posted before the Wi-Fi check, so a sync skipped for lack of Wi-Fi is tried again after
		// the interval.
		mMainHandler.postDelayed(mAutoSyncRunnable, AUTO_SYNC_INTERVAL);
		if (method == 1 && !isWifiConnected()) {
			return;
		}
		doSync(aIsManual);
	}

	public void autoSync() {
		doAutoSync(false);
	}

	/** Drops the planned automatic sync. */
	public void stopSyncTask() {
		mMainHandler.removeCallbacks(mAutoSyncRunnable);
	}

	/** Tells the header again where a running sync stands. */
	public void updateSyncStatus() {
		if (mIsRunning) {
			// Sending 3 and then the stored percentage lets a header created mid-sync show the
			// current state.
			send(mRefreshHandler, 3, 0, null);
			send(mRefreshHandler, 1, 0, mProgress);
		}
	}

	private boolean isWifiConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// When there is no manager or no capabilities, the device counts as not being on Wi-Fi.
		NetworkCapabilities capabilities = (manager == null) ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
		return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	private void checkDestroy() throws SyncEnd {
		if (mIsDestroy) {
			throw new SyncEnd(5, 100, 0);
		}
	}

	private void runSync() {
		// Both handlers get 3 before any check, so every ending code follows a start.
		send(mHandler, 3, 0, null);
		send(mRefreshHandler, 3, 0, null);
		try {
			// Checks run in the order network, storage, account, token. For example, with no
			// network mHandler gets -2 and the header gets -3.
			if (!NetworkUtil.isConnected(this)) {
				throw new SyncEnd(-2, -3, 0);
			}
			if (FileUtil.getAvailableStorageSpace(getFilesDir().getPath()) < MIN_FREE_STORAGE) {
				throw new SyncEnd(-7, -7, 0);
			}
			String account = MySetting.queryData(100);
			if (account == null || account.length() == 0) {
				throw new SyncEnd(-1, -1, 0);
			}
			fetchToken(account);
			checkDestroy();
			syncContacts(account);
			// Code 1 is sent again on success even when the remote pass already sent it.
			send(mHandler, 1, 0, null);
			send(mHandler, 2, 0, null);
			send(mRefreshHandler, 2, 0, null);
		} catch (SyncEnd end) {
			// Only the mass-deletion warning sets arg1; the other endings pass 0.
			send(mHandler, end.mSyncCode, end.mArg1, null);
			send(mRefreshHandler, end.mRefreshCode, end.mArg1, null);
		} catch (AuthenticationException e) {
			Log.i(TAG, "AuthenticationException=" + e.getMessage());
			// Dropping the service makes fetchToken fetch a new token on the next sync.
			mSyncServices.mContactsService = null;
			send(mHandler, -1, 0, null);
			send(mRefreshHandler, -1, 0, null);
		} catch (Exception e) {
			Log.i(TAG, "Exception=" + e.getMessage());
			send(mHandler, -2, 0, null);
			send(mRefreshHandler, -2, 0, null);
		} finally {
			mIsRunning = false;
		}
	}

	/**
	 * Has OAuthTask fetch a token when there is none or it is old, on the main thread, and waits
	 * for its answer; anything but success ends the sync as a failed sign-in.
	 */
	private void fetchToken(final String account) throws SyncEnd, InterruptedException {
		// A token younger than 50 minutes is reused; mTokenDateTime is written by OAuthTask.
		if (mSyncServices.mContactsService != null && DateTimeUtil.getPhoneUTCTime() - mSyncServices.mTokenDateTime < TOKEN_LIFETIME) {
			return;
		}
		final Activity activity = mActivity;
		if (activity == null) {
			throw new SyncEnd(-1, -1, 0);
		}
		final CountDownLatch done = new CountDownLatch(1);
		// An array so that the anonymous handler can write the status the worker reads after the
		// latch.
		final int[] status = {OAuthTask.STATUS.FAILED};
		// OAuthTask and its reply handler are created on the main looper, so replies arrive there
		// while this worker thread blocks on the latch.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Handler reply = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == OAuthTask.FETCH_OAUTH_FINISH) {
							status[0] = msg.arg1;
							done.countDown();
						}
					}
				};
				new OAuthTask(activity, mSyncServices, reply, null, account, OAuthTask.OAUTH_REQUEST_CODE).execute();
			}
		});
		// A two-minute timeout, a status other than SUCCESS, or a missing service all end the sync
		// as -1.
		if (!done.await(2, TimeUnit.MINUTES) || status[0] != OAuthTask.STATUS.SUCCESS || mSyncServices.mContactsService == null) {
			throw new SyncEnd(-1, -1, 0);
		}
	}

	private void progress(int done, int total) {
		// Integer percentage: 3 done of 7 gives 300 / 7 = 42; a total of 0 gives 100.
		mProgress = String.valueOf((total == 0) ? 100 : (100 * done / total));
		send(mRefreshHandler, 1, 0, mProgress);
	}

	private void syncContacts(String account) throws Exception {
		ContactsService service = mSyncServices.mContactsService;
		// The account is URL-encoded so that characters such as @ are escaped in the path.
		URL feedUrl = new URL(getContactsUrl() + "contacts/" + URLEncoder.encode(account, "UTF-8") + "/full");
		String lastSync = MySetting.queryData(101);
		// The start time is taken before reading, so Google changes made during the sync fall
		// after it and are read again next time. 101 is only written at the end, so a failed sync
		// repeats the same window.
		String startTime = DateTimeUtil.getSyncNowDate();
		MySetting.updateData(104, startTime);

		// Google's changes since the last sync; the first sync reads every contact.
		List<ContactEntry> remoteEntries = new ArrayList<ContactEntry>();
		ContactQuery query = new ContactQuery(feedUrl);
		// Pages of up to 1000 entries; next links are followed until none remain.
		query.setMaxResults(1000);
		if (lastSync != null && lastSync.length() > 0) {
			query.setUpdatedMin(DateTime.parseDateTime(lastSync));
			// Deleted entries are requested only for an incremental sync; the first sync reads
			// live contacts only.
			query.setShowDeleted(true);
		}
		ContactFeed feed = service.query(query, ContactFeed.class);
		while (feed != null) {
			remoteEntries.addAll(feed.getEntries());
			checkDestroy();
			Link next = feed.getNextLink();
			feed = (next == null) ? null : service.getFeed(new URL(next.getHref()), ContactFeed.class);
		}
		List<SyncEntry> localChanges = Sync.queryChangedSyncContactList();

		// Runs before anything is applied, so a warning leaves both sides unchanged.
		if (!mIsSkipDelete) {
			int remoteDeletes = 0;
			for (ContactEntry entry : remoteEntries) {
				// Only remote deletions of contacts linked to a card are counted.
				if (entry.hasDeleted() && Sync.queryCardIDByGoogleID(entry.getId()) != null) {
					remoteDeletes++;
				}
			}
			int localDeletes = 0;
			for (SyncEntry entry : localChanges) {
				if (entry.mAction == 3) {
					localDeletes++;
				}
			}
			// Example: 10 cards and 12 pending local deletions give 22. Since 12 is at least 10
			// and 24 is more than 22, the sync ends with 4 and arg1 2.
			int synced = Card.queryCardCount(this) + localDeletes;
			// Remote deletions are checked first, so when both counts qualify only arg1 1 is
			// reported.
			if (remoteDeletes >= MASS_DELETE_COUNT && 2 * remoteDeletes > synced) {
				throw new SyncEnd(4, 100, 1);
			}
			if (localDeletes >= MASS_DELETE_COUNT && 2 * localDeletes > synced) {
				throw new SyncEnd(4, 100, 2);
			}
		}

		// One progress step per remote entry and one per local change.
		int total = remoteEntries.size() + localChanges.size();
		int done = 0;
		boolean isCardChanged = false;
		for (ContactEntry entry : remoteEntries) {
			checkDestroy();
			// The |= keeps the flag true once any entry changed a card.
			isCardChanged |= applyRemoteChange(entry);
			progress(++done, total);
		}
		// One message after the remote pass, so the list reloads before the uploads start.
		if (isCardChanged) {
			send(mHandler, 1, 0, null);
		}
		for (SyncEntry change : localChanges) {
			checkDestroy();
			uploadLocalChange(service, feedUrl, change);
			progress(++done, total);
		}
		// Reached only when every step succeeded.
		MySetting.updateData(101, startTime);
	}

	/** Applies one contact changed on Google; returns whether a card changed. */
	private boolean applyRemoteChange(ContactEntry entry) throws SyncEnd {
		String cardID = Sync.queryCardIDByGoogleID(entry.getId());
		if (entry.hasDeleted()) {
			if (cardID == null || mIsSkipDelete) {
				return false;
			}
			// The row's Google id is cleared and saved before the row is deleted.
			Card.deleteCompletedCard(cardID);
			SyncEntry row = Sync.querySyncContact(cardID);
			row.mGoogleID = "";
			Sync.updateSyncContactByLocal(row);
			Sync.deleteSyncContact(cardID);
			return true;
		}

		// When the entry has no updated time, the current sync time is recorded instead.
		String updated = (entry.getUpdated() != null) ? entry.getUpdated().toString() : DateTimeUtil.getSyncNowDate();
		CardModel card;
		if (cardID == null) {
			card = new CardModel();
			card.mID = CardModelManager.createUniqueID(10);
			fillCard(card, entry);
			// A failed insert ends the whole sync as a card data error (-4 to both handlers).
			if (!Card.insertCompletedCard(this, card, false, true, false)) {
				throw new SyncEnd(-4, -4, 0);
			}
			// The link row is created here and filled with Google's id below.
			Sync.insertSyncContact(card.mID);
		} else {
			SyncEntry row = Sync.querySyncContact(cardID);
			// A card changed here after Google's change keeps its own data; it goes up below.
			if (row.mStatus == 1 && row.mModifiedTime.compareTo(updated) > 0) {
				return false;
			}
			card = Card.queryCompletedCard(this, cardID);
			// A card that no longer exists locally counts as unchanged.
			if (card == null) {
				return false;
			}
			fillCard(card, entry);
			if (!Card.updateCompletedCard(this, card)) {
				throw new SyncEnd(-4, -4, 0);
			}
		}
		// Status 0 and action 0 mark the row as in step, so queryChangedSyncContactList (status 1)
		// no longer returns it.
		SyncEntry row = Sync.querySyncContact(card.mID);
		row.mGoogleID = entry.getId();
		row.mETag = (entry.getEtag() != null) ? entry.getEtag() : "";
		row.mModifiedTime = updated;
		row.mStatus = 0;
		row.mAction = 0;
		Sync.updateSyncContactByLocal(row);
		return true;
	}

	/** Sends one card changed here: 2 add, 1 update, 3 delete. */
	private void uploadLocalChange(ContactsService service, URL feedUrl, SyncEntry change) throws Exception {
		if (change.mAction == 3) {
			if (mIsSkipDelete) {
				return;
			}
			// Without a Google id there is nothing to delete remotely; only the link row goes.
			if (change.mGoogleID.length() > 0) {
				ContactEntry remote = service.getEntry(new URL(change.mGoogleID), ContactEntry.class);
				remote.delete();
			}
			change.mGoogleID = "";
			Sync.updateSyncContactByLocal(change);
			Sync.deleteSyncContact(change.mLocalID);
			return;
		}

		CardModel card = Card.queryCompletedCard(this, change.mLocalID);
		if (card == null) {
			// The card is gone, so the row is dropped and nothing is uploaded.
			Sync.deleteSyncContact(change.mLocalID);
			return;
		}
		ContactEntry sent;
		// With no Google id the card is inserted as a new contact. Otherwise the current entry is
		// fetched and updated, which keeps the kinds of data fillContact does not set.
		if (change.mGoogleID.length() == 0) {
			ContactEntry entry = new ContactEntry();
			fillContact(entry, card);
			sent = service.insert(feedUrl, entry);
		} else {
			ContactEntry entry = service.getEntry(new URL(change.mGoogleID), ContactEntry.class);
			fillContact(entry, card);
			sent = entry.update();
		}
		// Google's id, etag and updated time are stored so the next remote pull can compare
		// against them.
		change.mGoogleID = sent.getId();
		change.mETag = (sent.getEtag() != null) ? sent.getEtag() : "";
		change.mModifiedTime = (sent.getUpdated() != null) ? sent.getUpdated().toString() : DateTimeUtil.getSyncNowDate();
		change.mStatus = 0;
		change.mAction = 0;
		Sync.updateSyncContactByLocal(change);
	}

	private static String valueOf(Object value) {
		return (value == null) ? "" : value.toString();
	}

	private static CardFieldModel newField(int fieldsIndex, int subtype, String value) {
		// The field starts from the default for that list; only the subtype and value are set
		// here.
		CardFieldModel field = CardModelManager.createDefaultNormalizedField(fieldsIndex);
		field.mSubtype = subtype;
		field.mValue = (value == null) ? "" : value;
		return field;
	}

	/**
	 * Compared with equals, so a null rel yields the other subtype.
	 */
	private static int subtypeOf(String rel, String work, String home, int workSubtype, int homeSubtype, int otherSubtype) {
		if (work.equals(rel)) {
			return workSubtype;
		}
		if (home.equals(rel)) {
			return homeSubtype;
		}
		return otherSubtype;
	}

	/** The card's name, company, phones, e-mails, addresses, web sites and note from the contact. */
	private static void fillCard(CardModel card, ContactEntry entry) {
		// Only these seven lists are cleared; other lists such as dates keep their fields when a
		// contact updates a card.
		for (int index : new int[]{FIELDS_NAME, FIELDS_PHONE, FIELDS_EMAIL, FIELDS_COMPANY, FIELDS_ADDRESS, FIELDS_WEB, FIELDS_NOTE}) {
			card.mNormalizedFields.get(index).clear();
		}
		if (entry.hasName()) {
			Name name = entry.getName();
			String given = name.hasGivenName() ? name.getGivenName().getValue() : "";
			String family = name.hasFamilyName() ? name.getFamilyName().getValue() : "";
			// Without a full name, given A and family B give "A B"; a missing part leaves no stray
			// space.
			String full = name.hasFullName() ? name.getFullName().getValue() : (given + " " + family).trim();
			CardFieldModel field = newField(FIELDS_NAME, 0, full);
			// fillContact reads the given and family names back from these same slots, 1 and 3.
			field.mData[1] = given;
			field.mData[3] = family;
			card.mNormalizedFields.get(FIELDS_NAME).add(field);
			card.mDisplayName = full;
			card.mFirstName = given;
			card.mLastName = family;
		}
		// Each organization adds a company field; the display company and title take the last one.
		for (Organization organization : entry.getOrganizations()) {
			String company = organization.hasOrgName() ? organization.getOrgName().getValue() : "";
			String title = organization.hasOrgTitle() ? organization.getOrgTitle().getValue() : "";
			CardFieldModel field = newField(FIELDS_COMPANY, 0, company);
			field.mData[1] = company;
			field.mData[4] = organization.hasOrgDepartment() ? organization.getOrgDepartment().getValue() : "";
			field.mData[6] = title;
			card.mNormalizedFields.get(FIELDS_COMPANY).add(field);
			card.mDisplayCompany = company;
			card.mDisplayJobTitle = title;
		}
		for (PhoneNumber phone : entry.getPhoneNumbers()) {
			String rel = valueOf(phone.getRel());
			// Matched by rel suffix, so "...#work_fax" gives 607; a rel with none of these
			// suffixes, including "#work" or an empty one, gives 601.
			int subtype = rel.endsWith("#mobile") ? 603 : rel.endsWith("#work_fax") ? 607 : rel.endsWith("#home_fax") ? 608
					: rel.endsWith("#pager") ? 606 : rel.endsWith("#main") ? 604 : rel.endsWith("#home") ? 602 : 601;
			card.mNormalizedFields.get(FIELDS_PHONE).add(newField(FIELDS_PHONE, subtype, phone.getPhoneNumber()));
		}
		for (Email email : entry.getEmailAddresses()) {
			// 701 for work, 702 for home, 703 for anything else.
			int subtype = subtypeOf(email.getRel(), Email.Rel.WORK, Email.Rel.HOME, 701, 702, 703);
			card.mNormalizedFields.get(FIELDS_EMAIL).add(newField(FIELDS_EMAIL, subtype, email.getAddress()));
		}
		for (StructuredPostalAddress address : entry.getStructuredPostalAddresses()) {
			int subtype = subtypeOf(address.getRel(), StructuredPostalAddress.Rel.WORK, StructuredPostalAddress.Rel.HOME, 301, 302, 303);
			// The formatted address becomes the value; street, city, region, postcode and country
			// go to mData[0..4].
			CardFieldModel field = newField(FIELDS_ADDRESS, subtype, address.hasFormattedAddress() ? address.getFormattedAddress().getValue() : "");
			field.mData[0] = address.hasStreet() ? address.getStreet().getValue() : "";
			field.mData[1] = address.hasCity() ? address.getCity().getValue() : "";
			field.mData[2] = address.hasRegion() ? address.getRegion().getValue() : "";
			field.mData[3] = address.hasPostcode() ? address.getPostcode().getValue() : "";
			field.mData[4] = address.hasCountry() ? address.getCountry().getValue() : "";
			card.mNormalizedFields.get(FIELDS_ADDRESS).add(field);
		}
		for (Website website : entry.getWebsites()) {
			// 802 for work, 803 for home, 801 for anything else.
			int subtype = (website.getRel() == Website.Rel.WORK) ? 802 : (website.getRel() == Website.Rel.HOME) ? 803 : 801;
			card.mNormalizedFields.get(FIELDS_WEB).add(newField(FIELDS_WEB, subtype, website.getHref()));
		}
		// A note is added only when the content is plain text and not empty.
		if (entry.getContent() instanceof TextContent && entry.getTextContent().getContent() != null) {
			String note = entry.getTextContent().getContent().getPlainText();
			if (note != null && note.length() > 0) {
				card.mNormalizedFields.get(FIELDS_NOTE).add(newField(FIELDS_NOTE, 0, note));
			}
		}
	}

	/** The contact's data from the card, replacing what the contact held of the same kinds. */
	private static void fillContact(ContactEntry entry, CardModel card) {
		// A new Name replaces the whole stored name, including any parts the card lacks.
		Name name = new Name();
		List<CardFieldModel> names = card.mNormalizedFields.get(FIELDS_NAME);
		String full = valueOf(card.mDisplayName);
		if (names.size() > 0) {
			CardFieldModel field = names.get(0);
			if (valueOf(field.mData[1]).length() > 0) {
				name.setGivenName(new GivenName(field.mData[1], null));
			}
			if (valueOf(field.mData[3]).length() > 0) {
				name.setFamilyName(new FamilyName(field.mData[3], null));
			}
			// When mDisplayName is empty, the first name field's value is used as the full name.
			if (full.length() == 0) {
				full = valueOf(field.mValue);
			}
		}
		name.setFullName(new FullName(full, null));
		entry.setName(name);

		// Each kind is cleared before adding, so the entry holds exactly the card's data of that
		// kind.
		entry.getOrganizations().clear();
		for (CardFieldModel field : card.mNormalizedFields.get(FIELDS_COMPANY)) {
			Organization organization = new Organization();
			organization.setRel("http://schemas.google.com/g/2005#work");
			// The company name is mData[1], falling back to the field value when that is empty.
			organization.setOrgName(new OrgName(valueOf(field.mData[1]).length() > 0 ? field.mData[1] : valueOf(field.mValue)));
			organization.setOrgDepartment(new OrgDepartment(valueOf(field.mData[4])));
			organization.setOrgTitle(new OrgTitle(valueOf(field.mData[6])));
			entry.addOrganization(organization);
		}
		entry.getPhoneNumbers().clear();
		for (CardFieldModel field : card.mNormalizedFields.get(FIELDS_PHONE)) {
			String rel;
			// Reverses fillCard's mapping; 601 and any unknown subtype go up as work.
			switch (field.mSubtype) {
				case 602: rel = "home"; break;
				case 603: rel = "mobile"; break;
				case 604: rel = "main"; break;
				case 606: rel = "pager"; break;
				case 607: rel = "work_fax"; break;
				case 608: rel = "home_fax"; break;
				default: rel = "work"; break;
			}
			PhoneNumber phone = new PhoneNumber();
			phone.setRel("http://schemas.google.com/g/2005#" + rel);
			phone.setPhoneNumber(valueOf(field.mValue));
			entry.addPhoneNumber(phone);
		}
		entry.getEmailAddresses().clear();
		for (CardFieldModel field : card.mNormalizedFields.get(FIELDS_EMAIL)) {
			Email email = new Email();
			email.setRel((field.mSubtype == 702) ? Email.Rel.HOME : (field.mSubtype == 701) ? Email.Rel.WORK : Email.Rel.OTHER);
			email.setAddress(valueOf(field.mValue));
			entry.addEmailAddress(email);
		}
		entry.getStructuredPostalAddresses().clear();
		for (CardFieldModel field : card.mNormalizedFields.get(FIELDS_ADDRESS)) {
			StructuredPostalAddress address = new StructuredPostalAddress();
			address.setRel((field.mSubtype == 302) ? StructuredPostalAddress.Rel.HOME : (field.mSubtype == 301) ? StructuredPostalAddress.Rel.WORK : StructuredPostalAddress.Rel.OTHER);
			// The street falls back to the field value, so an address stored only as text is sent
			// as its street.
			address.setStreet(new Street(valueOf(field.mData[0]).length() > 0 ? field.mData[0] : valueOf(field.mValue)));
			address.setCity(new City(valueOf(field.mData[1])));
			address.setRegion(new Region(valueOf(field.mData[2])));
			address.setPostcode(new PostCode(valueOf(field.mData[3])));
			address.setCountry(new Country(null, valueOf(field.mData[4])));
			entry.addStructuredPostalAddress(address);
		}
		entry.getWebsites().clear();
		for (CardFieldModel field : card.mNormalizedFields.get(FIELDS_WEB)) {
			Website website = new Website();
			website.setHref(valueOf(field.mValue));
			// 801 and any other subtype go up as the home page.
			website.setRel((field.mSubtype == 802) ? Website.Rel.WORK : (field.mSubtype == 803) ? Website.Rel.HOME : Website.Rel.HOME_PAGE);
			entry.addWebsite(website);
		}
		// Note fields are joined with no separator; a card without notes sets empty content.
		StringBuilder note = new StringBuilder();
		for (CardFieldModel field : card.mNormalizedFields.get(FIELDS_NOTE)) {
			note.append(valueOf(field.mValue));
		}
		entry.setContent(new PlainTextConstruct(note.toString()));
	}
}
