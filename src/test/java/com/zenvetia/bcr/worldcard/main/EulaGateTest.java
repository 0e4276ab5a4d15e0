/*
 * Drives the first-start EULA screen and the licence gate activities under Robolectric, and checks
 * where they lead and what they leave behind: the accepted-EULA preference,
 * Global.mIsLitePurchased, the card database after an upgrade, and the card data path after a
 * failed move. Each test starts from preferences reset through OldApp and then builds real
 * activities. runGate is the shared step that runs a gate to its end and hands back the intent it
 * launched. Payment and licence state come from files written through JNISDK_LITE into the app's
 * data directory before a gate runs.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EulaGateTest {
	/**
	 * Fully qualified name that a gate's outgoing intent must carry; tests compare getClassName()
	 * against it, so renaming the home activity means changing this string too.
	 */
	private static final String HOME = "com.zenvetia.bcr.worldcard.main.WorldCard";

	@Before
	public void setUp() {
		// Must run before any screen is built, or EULA and licence flags left by an earlier test
		// would still be read.
		OldApp.freshPreferences();
	}

	private Global global() {
		// The cast only works because Robolectric's application here is the app's Global, which
		// exposes the public flags the tests assert on.
		return (Global) RuntimeEnvironment.getApplication();
	}

	/** Runs the licence gate and returns the screen it goes on to. */
	private Intent runGate(Class<? extends ActiveLicenseChecker> aGate) {
		// setup() runs create through resume, so the gate makes its whole decision inside this
		// call; the next line requires that it ended by finishing itself.
		ActiveLicenseChecker gate = Robolectric.buildActivity(aGate).setup().get();
		assertTrue(gate.isFinishing());
		// Robolectric returns null here if the gate finished without starting anything, which
		// would make a caller's getComponent() throw.
		return shadowOf(gate).getNextStartedActivity();
	}

	@Test
	public void acceptingTheEulaLeadsThroughTheGateToTheHomeScreenUnpaid() {
		// The positive click must both store the accepted flag and start the licence gate, as the
		// next two assertions check.
		Eula eula = OldApp.acceptEula();

		assertTrue(PreferenceInfo.getInstance().getEulaValue(eula));
		assertEquals(ActiveLicenseChecker.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
		// The gate is built fresh instead of from the Eula's intent; with no payment file written,
		// it must send the user home and leave the purchase flag false.
		Intent home = runGate(ActiveLicenseChecker.class);
		assertEquals(HOME, home.getComponent().getClassName());
		assertFalse(global().mIsLitePurchased);
	}

	@Test
	public void theGateCountsAPaymentFileOfThePurchaseAccountAsPaid() {
		Global global = global();
		String dataDir = global.getApplicationInfo().dataDir + File.separator;
		// A payment file made for an account other than the one getBuyAccount returns must not
		// count, so the gate still leaves mIsLitePurchased false.
		JNISDK_LITE.GeneratePaymentFile(dataDir.getBytes(), global.getPackageName().getBytes(), "full".getBytes(), "someone@example.com".getBytes());
		runGate(ActiveLicenseChecker.class);
		assertFalse(global.mIsLitePurchased);

		String account = CommonUtility.getBuyAccount(global);
		// Same call with the purchase account; the gate run after it is expected to turn the flag
		// true.
		JNISDK_LITE.GeneratePaymentFile(dataDir.getBytes(), global.getPackageName().getBytes(), "full".getBytes(), account.getBytes());
		runGate(ActiveLicenseChecker.class);
		assertTrue(global.mIsLitePurchased);
	}

	@Test
	public void anActivationWithoutItsLicenceFileAndTheStoreGateStayUnpaid() {
		Global global = global();
		// An activation mode and account are stored but no licence file is written, so the gate
		// must still treat the app as unpaid.
		PreferenceInfo.getInstance().setActivationMode(global, 1);
		PreferenceInfo.getInstance().setActivationAccount(global, "02:00:00:00:00:00");
		runGate(ActiveLicenseChecker.class);
		assertFalse(global.mIsLitePurchased);

		// The flag is forced true first so the assertion below proves ArmLicenseChecker clears it
		// rather than merely never setting it, while still routing to the home screen.
		global.mIsLitePurchased = true;
		Intent home = runGate(ArmLicenseChecker.class);
		assertFalse(global.mIsLitePurchased);
		assertEquals(HOME, home.getComponent().getClassName());
	}

	@Test
	public void startingAfterAnUpdateKeepsTheMainBirthdayOfEveryCard() {
		Global global = global();
		// The path comes from the application so the hand-built file sits exactly where the app
		// will open it.
		File path = global.getDatabasePath("worldcard.sqlite");
		path.getParentFile().mkdirs();
		// the card database as version 2 of the app left it
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The tables are created with the column list and types as they stood, because the update
		// must work on this exact layout.
		old.execSQL("CREATE TABLE WCCard (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, GroupID INTEGER, DisplayName TXET, FirstName TXET, LastName TXET, DisplayCompany TXET, DisplayAddress TXET, DisplayGPS TXET, FirstNameSectionTitle TEXT, LastNameSectionTitle TEXT, CompanySectionTitle TEXT, CreateTime TEXT, ModifiedTime TEXT, RecognizedTime TEXT, FrontRecogLang INTEGER, RearRecogLang INTEGER);");
		old.execSQL("CREATE TABLE WCCardField (CardID TEXT, FieldID INTEGER UNIQUE PRIMARY KEY, FieldSource INTEGER, FieldType INTEGER, FieldSubtype INTEGER, FieldOrder INTEGER, MainField BOOLEAN , FieldValue TEXT, Data1 TEXT, Data2 TEXT, Data3 TEXT, Data4 TEXT, Data5 TEXT, Data6 TEXT, Data7 TEXT, Data8 TEXT, Data9 TEXT, Data10 TEXT, Data11 TEXT, Data12 TEXT, Data13 TEXT, ValueType INTEGER, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT);");
		old.execSQL("CREATE TABLE WCGroup (GroupID INTEGER UNIQUE PRIMARY KEY, GroupName TEXT UNIQUE);");
		old.execSQL("CREATE TABLE WCCard_Batch (RecordID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, Status INTEGER, Angle INTEGER, ZoomSize INTEGER, Language INTEGER, ImageProcess INTEGER, GroupID INTEGER, Data1 TXET, Data2 TXET, Data3 TXET);");
		old.execSQL("CREATE TABLE WCCardField_Batch (FieldID INTEGER UNIQUE PRIMARY KEY, CardID TEXT, data_sync1 TEXT, Left INTEGER, Top INTEGER, Right INTEGER, Bottom INTEGER, Data1 TXET, Data2 TXET, Data3 TXET);");
		String[] cards = {"ada", "alan"};
		// Two cards, one field row each: i = 0 gives card 'ada' FieldID 1 and value 1990-01-01, i
		// = 1 gives 'alan' FieldID 2 and 1990-01-02; both rows have FieldType 10, FieldSubtype
		// 1001 and MainField 1.
		for (int i = 0; i < cards.length; i++) {
			old.execSQL("INSERT INTO WCCard (CardID, GroupID, DisplayName) VALUES (?, 1, ?)", new Object[]{cards[i], cards[i]});
			old.execSQL("INSERT INTO WCCardField (CardID, FieldID, FieldSource, FieldType, FieldSubtype, FieldOrder, MainField, FieldValue, ValueType) VALUES (?, ?, 0, 10, 1001, 0, 1, '1990-01-0" + (i + 1) + "', 3)", new Object[]{cards[i], i + 1});
		}
		// Marks the file with user version 2, so the app finds an older database when it next
		// opens it.
		old.setVersion(2);
		old.close();
		// With the EULA already accepted, building Eula below acts as a later start rather than a
		// first one.
		PreferenceInfo.getInstance().setEulaValue(global, true);

		Robolectric.buildActivity(Eula.class).setup();

		// ORDER BY CardID yields 'ada' before 'alan', the same order as the array the loop walks;
		// each row must come out with subtype 1001 and MainField 1 unchanged.
		Cursor birthdays = WCXF_Utility.getSQLiteDatabase(global, false).rawQuery("SELECT CardID, FieldSubtype, MainField FROM WCCardField WHERE FieldType=10 ORDER BY CardID", null);
		for (String card : cards) {
			assertTrue(birthdays.moveToNext());
			assertEquals(card, birthdays.getString(0));
			assertEquals(1001, birthdays.getInt(1));
			assertEquals(1, birthdays.getInt(2));
		}
		birthdays.close();
	}

	@Test
	public void aDataMoveThatFailsPartwayKeepsTheOldDataPath() throws Exception {
		Global global = global();
		OldApp.acceptEula();
		// The old place lives under the app's files directory and is stored as the card data path,
		// so the app looks for its cards there.
		String oldPath = new File(global.getFilesDir(), "old").getPath();
		PreferenceInfo.getInstance().setCardDataPathValue(global, oldPath);
		File card = new File(CommonUtility.getStorageRootDirectory(global, oldPath), "card.jpg");
		card.getParentFile().mkdirs();
		// One three-byte file gives the move something to copy and later proves it was not
		// deleted.
		Files.write(card.toPath(), new byte[]{1, 2, 3});
		// The new place already holds a folder where the card's file goes, so the copy fails there.
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		new File(CommonUtility.getStorageRootDirectory(global, sdPath), "card.jpg").mkdirs();
		// Registers block counts for the external storage path so a space query there reports room
		// and the move is attempted.
		ShadowStatFs.registerStats(sdPath, 262144, 131072, 131072);

		Eula eula = Robolectric.buildActivity(Eula.class).setup().get();
		// Waits up to 250 rounds of 20 ms, about 5 seconds, for Eula to finish, draining the main
		// looper each round so messages from the background work are delivered.
		for (int i = 0; i < 250 && !eula.isFinishing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(eula.isFinishing());
		// After the copy fails, the stored path must still be the old one and the source file must
		// still exist.
		assertEquals(oldPath, PreferenceInfo.getInstance().getCardDataPathValue(global));
		assertTrue(card.isFile());
	}
}
