/*
 * Runs the contacts sync end to end against an in-process HTTP server that plays the contacts
 * feed, and checks how a sync reports an error or is stopped. answer serves a one-contact feed on
 * GET and echoes POSTed entries back with an ID, recording each body. The first test points the
 * app at that server through a system property, starts the sync from the home screen's button and
 * polls the SyncService until it reports the sync has stopped. The two stop tests hold
 * Global.mSingal themselves so the sync ends exactly while a screen's stop thread is queued for
 * that monitor, using stopThreadBlocked to see when that happens.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.api.services.contact.ContactsSync;
import com.google.api.services.picasa.OAuthTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.MySettingUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Google contacts sync started from the old home screen's sync button, with the
 * contacts service pointed at a small Contacts feed served on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSyncTest {
	private static final String ACCOUNT = "someone@example.com";
	/**
	 * Namespace declarations and the contact kind category, spliced into every feed and entry the
	 * fake server returns.
	 */
	private static final String ATOM = "xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'";
	private static final String KIND = "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/contact/2008#contact'/>";

	/**
	 * Bodies POSTed to the server; JUnit builds a new instance per test, so each test starts with
	 * an empty list.
	 */
	private final List<String> mSent = new ArrayList<String>();

	/** The account's feed: one contact (with no note) to read; a contact sent to it comes back with an ID. */
	public static void answer(HttpExchange aExchange, String aFeed, List<String> aSent) throws IOException {
		String body;
		int code = 200;
		// A POST is a contact being sent up: its body is recorded and echoed back with status 201
		// so the client receives the server's copy of what it sent.
		if ("POST".equals(aExchange.getRequestMethod())) {
			String sent = new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			aSent.add(sent);
			// For a body starting with an entry tag with attributes, the result keeps that whole
			// tag through $1 and follows it with an id of FEED/2 and an updated stamp; only the
			// first match is rewritten.
			body = sent.replaceFirst("(<entry[^>]*>)", "$1<id>" + aFeed + "/2</id><updated>2024-01-02T00:00:00.000Z</updated>");
			code = 201;
		} else {
			// Any other method gets the whole feed: one entry, Grace Hopper with a work phone and
			// no note, under id FEED/1.
			body = "<feed " + ATOM + "><id>" + aFeed + "</id><updated>2024-01-01T00:00:00.000Z</updated>" + KIND + "<title>Contacts</title>"
					+ "<entry gd:etag='\"1\"'><id>" + aFeed + "/1</id><updated>2024-01-01T00:00:00.000Z</updated>" + KIND + "<title>Grace Hopper</title>"
					+ "<gd:name><gd:givenName>Grace</gd:givenName><gd:familyName>Hopper</gd:familyName></gd:name>"
					+ "<gd:phoneNumber rel='http://schemas.google.com/g/2005#work'>555 0100</gd:phoneNumber></entry></feed>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		aExchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
		// The length is the UTF-8 byte count rather than the string length, so the declared length
		// matches what is written.
		aExchange.sendResponseHeaders(code, bytes.length);
		// Closing the response body ends the exchange; until then the client keeps waiting.
		try (OutputStream out = aExchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Test
	public void oneSyncAddsTheFeedsContactAsACardAndSendsTheNewCard() throws Exception {
		// Port 0 lets the system pick a free port on the loopback interface; the real port is read
		// back to build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/m8/feeds/";
		String feed = base + "contacts/someone%40example.com/full";
		// Only paths under /m8/feeds/contacts/ are answered; feed is the URL the returned entry
		// ids are built from.
		server.createContext("/m8/feeds/contacts/", aExchange -> answer(aExchange, feed, mSent));
		server.start();
		// Set before anything runs and cleared in finally, because system properties are JVM-wide
		// and would otherwise reach later tests.
		System.setProperty("worldcard.contacts.url", base);
		try {
			OldApp.acceptEula();
			Global global = (Global) RuntimeEnvironment.getApplication();
			// One local card the feed lacks, so the sync has something to send up while Grace
			// Hopper comes down.
			CardStore.save(global, "Ada", "Lovelace", "Engines Ltd", "1");
			// The account chosen on AuthActivity: its setting, and a sync row for each card.
			MySettingUtility.updateMySetting(global, null, 100, ACCOUNT);
			WCXF_Utility.rebuildContactSyncTable(global, null);
			PreferenceInfo.getInstance().setSyncNetworkTypeValue(global, false); // not on Wi-Fi only
			shadowOf(AccountManager.get(global)).addAccount(new Account(ACCOUNT, "com.google"));
			// A SyncService is created and its binder registered, so a bind to SyncService under
			// Robolectric returns this binder.
			shadowOf(global).setComponentNameAndServiceForBindService(new ComponentName(global, SyncService.class),
					Robolectric.buildService(SyncService.class).create().get().onBind(null));
			WorldCard home = OldApp.home();
			// The host's Google sign-in (not here) leaves its task and the contacts service behind.
			global.mSyncServices.mContactsService = new ContactsSync().setAuthToken("token", 5000);
			// mOAuthTask is static, which is why set is given null as the receiver.
			Field signIn = WorldCard.class.getDeclaredField("mOAuthTask");
			signIn.setAccessible(true);
			signIn.set(null, new OAuthTask(home, global.mSyncServices, null, null, ACCOUNT, 1001));

			home.findViewById(R.id.main_sync).performClick();
			// Polls up to 500 rounds of 20 ms, about 10 seconds, while the service reports the
			// sync alive, then one more round so its last messages reach the main thread.
			for (int i = 0; i < 500 && global.mService.isSyncServiceAlive(); i++)
				OldJobsTest.settle(20);
			OldJobsTest.settle(20);

			// Exactly one POST, holding the Ada card: the contact that came from the feed is not
			// sent back.
			assertEquals(R.id.udm_sync_finish, global.mSyncStatus);
			assertEquals(1, mSent.size());
			assertTrue(mSent.get(0), mSent.get(0).contains("Lovelace") && mSent.get(0).contains("Engines Ltd"));
			CardHolderActivity cardHolder = OldJobsTest.open(home, R.id.main_button_manage, CardHolderActivity.class);
			// Both names listed, in name order, show the downloaded contact became a card next to
			// the local one.
			assertEquals(Arrays.asList("Ada Lovelace", "Grace Hopper"), OldJobsTest.names(cardHolder));
		} finally {
			System.clearProperty("worldcard.contacts.url");
			server.stop(0);
		}
	}

	/** A signed-in account, with the sync service bound. */
	private static Global signedIn() {
		OldApp.acceptEula();
		Global global = (Global) RuntimeEnvironment.getApplication();
		MySettingUtility.updateMySetting(global, null, 100, ACCOUNT);
		shadowOf(AccountManager.get(global)).addAccount(new Account(ACCOUNT, "com.google"));
		// The service object is assigned directly, with no binding, which is enough for the tests
		// that call it themselves.
		global.mService = Robolectric.buildService(SyncService.class).create().get();
		return global;
	}

	/** The account screen (AuthActivity) for the signed-in account. */
	private static AuthActivity account() {
		signedIn();
		return Robolectric.buildActivity(AuthActivity.class).setup().get();
	}

	@Test
	public void aManualSyncWithoutWifiShowsTheNetworkErrorOnTheAccountScreen() throws Exception {
		AuthActivity auth = account();
		Global global = (Global) RuntimeEnvironment.getApplication();
		// The sync is marked manual before it starts; the status text checked below is where the
		// manual sync reports its error.
		global.mIsManualSync = true;
		global.mService.doSync(true, true, null); // Wi-Fi only (the default), on mobile data
		// Up to 250 rounds of 20 ms, about 5 seconds, for the failed sync to stop.
		for (int i = 0; i < 250 && global.mService.isSyncServiceAlive(); i++)
			OldJobsTest.settle(20);
		OldJobsTest.settle(20);

		String status = ((TextView) auth.findViewById(R.id.sync_message)).getText().toString();
		assertTrue(status, status.contains(auth.getString(R.string.sync_status_error_network)));
	}

	@Test
	public void aStopConfirmedAsTheSyncEndsClosesTheSpinner() throws Exception {
		AuthActivity auth = account();
		Global global = (Global) RuntimeEnvironment.getApplication();
		// The service must already report a running sync, so the stop button asks for confirmation
		// and the stop thread has a sync to wait for.
		global.mService.setIsSyncing(true);
		auth.findViewById(R.id.auth_sync_stop_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Holding mSingal keeps the stop thread out of its synchronized block; once it is seen
		// BLOCKED, the sync is marked ended and notifyAll sent while that thread still waits, so
		// it only gets the monitor after the end was signalled.
		synchronized (global.mSingal) {
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// The sync ends and notifies before the stop thread gets the monitor.
			for (int i = 0; i < 200 && !stopThreadBlocked(AuthActivity.class); i++)
				Thread.sleep(10);
			// Both the state change and notifyAll happen before this block releases the monitor.
			global.mService.setIsSyncing(false);
			global.mSingal.notifyAll();
		}
		// The latest dialog must be a new one, the spinner, and it must close within 150 rounds of
		// 20 ms, about 3 seconds.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing() && spinner != confirm);
		for (int i = 0; i < 150 && spinner.isShowing(); i++)
			OldJobsTest.settle(20);
		assertFalse(spinner.isShowing());
	}

	@Test
	public void backPressedAsTheSyncEndsClosesTheHomeScreen() throws Exception {
		Global global = signedIn();
		WorldCard home = OldApp.home();
		global.mService.setIsSyncing(true);
		synchronized (global.mSingal) {
			// Back is pressed while the test holds the monitor, so the home screen's stop thread
			// blocks on it the same way the account screen's does.
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			for (int i = 0; i < 200 && !stopThreadBlocked(WorldCard.class); i++)
				Thread.sleep(10);
			global.mService.setIsSyncing(false);
			global.mSingal.notifyAll();
		}
		for (int i = 0; i < 150 && !home.isFinishing(); i++)
			OldJobsTest.settle(20);
		// The home screen must finish once its stop thread gets through.
		assertTrue(home.isFinishing());
	}

	/** Whether a thread of aScreen has seen the sync running and waits for the monitor. */
	private static boolean stopThreadBlocked(Class<?> aScreen) {
		// Scans every live thread; a BLOCKED one with any frame from a class whose name starts
		// with aScreen's name counts, so nested and anonymous classes such as AuthActivity$2 match
		// too.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getState() == Thread.State.BLOCKED)
				for (StackTraceElement frame : thread.getStackTrace())
					if (frame.getClassName().startsWith(aScreen.getName()))
						return true;
		// Callers poll this, so false only means the thread has not blocked yet.
		return false;
	}
}
