/*
 * Runs the old home screen's jobs end to end and holds helpers other tests in the package reuse:
 * home, open, settle and names. open clicks a button and builds the activity from the intent that
 * click started, so each test walks from screen to screen as a user does. settle lets background
 * work finish by sleeping and draining the main looper in 20 ms steps. Cards are put in place with
 * CardStore before the screens open, and results are read back from the screens' views or straight
 * from the WCCard table.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.viewpager.indicator.InfoViewPages;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The old generation's jobs from the home screen: card holder, viewer, editor (held to the lite
 * trial), settings, duplicates. Kept out of the test sources until main.WorldCard, CardHolderActivity,
 * ViewerActivity, EditorActivity, SettingActivity and FindDuplicateActivity are in the build
 * (they wait for camera.Camera and iap.Payment); it passed with those two stubbed out.
 */
@RunWith(RobolectricTestRunner.class)
public class OldJobsTest {
	private Global mGlobal;

	@Before
	public void setUp() {
		// Each test starts after the EULA is accepted on fresh preferences.
		OldApp.acceptEula();
		mGlobal = (Global) RuntimeEnvironment.getApplication();
	}

	/**
	 * Static and package-visible so ImportFileTest can reuse it.
	 */
	static WorldCard home() {
		return OldApp.home();
	}

	/** The screen that a click on aButton of aFrom starts. */
	static <T extends Activity> T open(Activity aFrom, int aButton, Class<T> aScreen) {
		// Clearing first makes getNextStartedActivity below return the intent from this click, not
		// one queued earlier by the same screen.
		shadowOf(aFrom).clearNextStartedActivities();
		aFrom.findViewById(aButton).performClick();
		ShadowLooper.idleMainLooper();
		// The new screen is built from the captured intent, so any extras the button set reach it.
		T screen = Robolectric.buildActivity(aScreen, shadowOf(aFrom).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Lets the screen's worker threads end and their messages arrive. */
	static void settle(long aMillis) throws InterruptedException {
		// Rounds up to 20 ms steps: settle(20) is one step, settle(30) two, settle(1000) fifty;
		// each step sleeps and then drains the main looper.
		for (long waited = 0; waited < aMillis; waited += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The names the card holder shows, top to bottom (section rows left out). */
	static List<String> names(CardHolderActivity aCardHolder) {
		ListView list = (ListView) aCardHolder.findViewById(R.id.cardholder_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Section rows hide cardholder_item_info, so only rows where it is visible count as
			// cards; names are trimmed so padding in the row text does not matter.
			if (row.findViewById(R.id.cardholder_item_info).getVisibility() == View.VISIBLE)
				names.add(((TextView) row.findViewById(R.id.cardholder_item_name)).getText().toString().trim());
		}
		return names;
	}

	private static void collect(View aView, List<String> aTexts) {
		// isShown is false if the view or any ancestor is hidden, so hidden text is left out;
		// children are walked depth first in order.
		if (aView instanceof TextView && aView.isShown())
			aTexts.add(((TextView) aView).getText().toString());
		if (aView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
				collect(((ViewGroup) aView).getChildAt(i), aTexts);
	}

	@Test
	public void theCardHolderListsTheCardsOfAGroupSortedAndSearchedByAKeyword() throws Exception {
		CardStore.save(mGlobal, "Carol", "Young", "Zeta", "5");
		CardStore.save(mGlobal, "Alan", "Brown", "Acme", "5");
		CardStore.save(mGlobal, "Bob", "Smith", "Beta", "5");
		CardStore.save(mGlobal, "Dan", "Other", "Omega", "6");
		GroupManageActivity groups = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.group_manager_list);
		shadowOf(list).performItemClick(5); // Friends, group 5

		CardHolderActivity cardHolder = open(home(), R.id.main_button_manage, CardHolderActivity.class);
		// Only the three group-5 cards appear, by name: Alan Brown, Bob Smith, Carol Young; Dan
		// Other is in group 6.
		assertEquals(Arrays.asList("Alan Brown", "Bob Smith", "Carol Young"), names(cardHolder));
		((EditText) cardHolder.findViewById(R.id.cardholder_search_context)).setText("Acme");
		// The keyword matches only Alan Brown's company; the test waits a full second, fifty
		// steps, before reading the filtered list.
		settle(1000);
		assertEquals(Arrays.asList("Alan Brown"), names(cardHolder));
	}

	@Test
	public void theViewerShowsACardsFields() {
		CardStore.save(mGlobal, "Alan", "Brown", "Acme", "1");
		CardHolderActivity cardHolder = open(home(), R.id.main_button_manage, CardHolderActivity.class);
		ListView list = (ListView) cardHolder.findViewById(R.id.cardholder_listview);
		// Position 1 holds the card's row here; clicking it must start ViewerActivity.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(ViewerActivity.class.getName(), shadowOf(cardHolder).getNextStartedActivity().getComponent().getClassName());

		// The info tab of the viewer.
		InfoViewPages info = Robolectric.buildActivity(InfoViewPages.class).setup().get();
		ShadowLooper.idleMainLooper();
		List<String> texts = new ArrayList<String>();
		collect(info.findViewById(R.id.pager), texts);
		// The name text is matched with its trailing space as shown, and the company as a label
		// and value.
		assertTrue(texts.toString(), texts.contains("Alan Brown "));
		assertTrue(texts.toString(), texts.contains("Company : Acme"));
	}

	/** Card holder -> "+" -> Type in: the name typed into the editor, then Done. */
	private static void typeIn(CardHolderActivity aCardHolder, String aGiven, String aFamily) throws Exception {
		aCardHolder.findViewById(R.id.cardholder_button_new).performClick();
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cleared after the dialog opens so the next started activity is the editor that the item
		// click starts.
		shadowOf(aCardHolder).clearNextStartedActivities();
		shadowOf(add.getListView()).performItemClick(4); // "Type in"
		ShadowLooper.idleMainLooper();
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(aCardHolder).getNextStartedActivity()).setup().get();
		((EditText) editor.findViewById(R.id.editor_given_name)).setText(aGiven);
		((EditText) editor.findViewById(R.id.editor_family_name)).setText(aFamily);
		editor.findViewById(R.id.editor_save_button).performClick();
		// A second of settling lets the save reach the database before callers read it.
		settle(1000);
	}

	private List<String> storedNames() {
		// DISTINCT collapses repeated display names, so the list shows which names exist, not how
		// many cards carry them.
		Cursor cards = WCXF_Utility.getSQLiteDatabase(mGlobal, false).rawQuery("SELECT DISTINCT DisplayName FROM WCCard", null);
		List<String> names = new ArrayList<String>();
		while (cards.moveToNext())
			names.add(cards.getString(0));
		cards.close();
		return names;
	}

	@Test
	public void theEditorSavesANewCardTypedIn() throws Exception {
		typeIn(open(home(), R.id.main_button_manage, CardHolderActivity.class), "Grace", "Hopper");

		assertEquals(Arrays.asList("Grace Hopper"), storedNames());
	}

	@Test
	public void aCardStarredInTheEditorAfterTheNameFieldsOpenKeepsItsCompanyInTheFavorites() throws Exception {
		String id = CardStore.save(mGlobal, "Alan", "Brown", "Acme", "1");
		// opened from the card holder's viewer for editing
		mGlobal.mCardHolderMode = true;
		mGlobal.mEditorMode = 2;
		// The stored card is handed to the editor through CommonUtility.setCardModel, since the
		// editor is built without an intent.
		CommonUtility.setCardModel(mGlobal, WCXF_Utility.queryCardRecord(mGlobal, null, id));
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
		// The name fields are opened before the star is set; afterwards the row with GroupID 2
		// must still carry the company Acme.
		editor.findViewById(R.id.editor_name_more).performClick();
		editor.findViewById(R.id.editor_star).performClick();

		Cursor favorites = WCXF_Utility.getSQLiteDatabase(mGlobal, false).rawQuery("SELECT DisplayCompany FROM WCCard WHERE GroupID=2", null);
		assertTrue(favorites.moveToNext());
		assertEquals("Acme", favorites.getString(0));
		favorites.close();
	}

	@Test
	public void pastTheLiteTrialANewCardTypedInIsRefusedUntilAPurchase() throws Exception {
		byte[] dataDir = (mGlobal.getApplicationInfo().dataDir + File.separator).getBytes();
		// Marks the trial as used up in the data directory before the home screen starts.
		JNISDK_LITE.OverTrialTimes(dataDir, "spent".toCharArray(), 20);
		CardHolderActivity cardHolder = open(home(), R.id.main_button_manage, CardHolderActivity.class);
		typeIn(cardHolder, "Grace", "Hopper");
		// The typed card is refused with the lite warning and nothing reaches the WCCard table.
		assertEquals(mGlobal.getString(R.string.lite_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList(), storedNames());

		// A payment file for the purchase account lifts the limit for the same card holder without
		// reopening it, and the same name typed again is stored.
		JNISDK_LITE.GeneratePaymentFile(dataDir, mGlobal.getPackageName().getBytes(), "full".getBytes(), CommonUtility.getBuyAccount(mGlobal).getBytes());
		typeIn(cardHolder, "Grace", "Hopper");
		assertEquals(Arrays.asList("Grace Hopper"), storedNames());
	}

	@Test
	public void aSettingChangedIsKept() throws Exception {
		CardStore.save(mGlobal, "Amy", "Zulu", "Zeta", "1");
		CardStore.save(mGlobal, "Zed", "Alpha", "Acme", "1");
		WorldCard home = home();
		SettingActivity settings = open(home, R.id.main_button_setting, SettingActivity.class);
		Preference sortBy = settings.findPreference(settings.getString(R.string.main_setting_operating_sortby_key));
		// The preference's click listener is called directly instead of clicking its view.
		sortBy.getOnPreferenceClickListener().onPreferenceClick(sortBy);
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(1); // Company
		ShadowLooper.idleMainLooper();
		settings.finish();

		// The choice is checked three ways: the stored value, the summary on a newly built
		// settings screen, and the card holder's order.
		assertEquals(1, PreferenceInfo.getInstance().getSortBy(mGlobal));
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("Company", again.findPreference(again.getString(R.string.main_setting_operating_sortby_key)).getSummary().toString());
		CardHolderActivity cardHolder = open(home, R.id.main_button_manage, CardHolderActivity.class);
		// By company, Acme comes before Zeta, so Zed Alpha is listed first, the reverse of name
		// order.
		assertEquals(Arrays.asList("Zed Alpha", "Amy Zulu"), names(cardHolder));
	}

	@Test
	public void twoDuplicatesFoundAndOneDeletedOnTheDuplicatesScreen() throws Exception {
		CardStore.save(mGlobal, "Ada", "Lovelace", "Engines", "1");
		CardStore.save(mGlobal, "Ada", "Lovelace", "Engines", "1");
		CardStore.save(mGlobal, "Charles", "Babbage", "Engines", "1");
		SettingActivity settings = open(home(), R.id.main_button_setting, SettingActivity.class);
		Preference find = settings.findPreference(settings.getString(R.string.main_setting_find_duplicate_key));
		find.getOnPreferenceClickListener().onPreferenceClick(find);
		FindDuplicateActivity duplicates = Robolectric.buildActivity(FindDuplicateActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// Half a second, 25 steps, for the screen's duplicate search to fill its list before
		// selecting.
		settle(500);

		// Selects the found duplicates, deletes them and confirms; the screen then closes itself.
		duplicates.findViewById(R.id.duplicate_select_button).performClick();
		duplicates.findViewById(R.id.duplicate_delete_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(1000);

		assertTrue(duplicates.isFinishing());
		assertEquals(0, WCXF_Utility.FindDuplicateCards(mGlobal).size());
		Cursor cards = WCXF_Utility.getSQLiteDatabase(mGlobal, false).rawQuery("SELECT DISTINCT CardID FROM WCCard", null);
		// One Ada and Charles remain: two distinct card ids.
		assertEquals(2, cards.getCount());
		cards.close();
	}
}
