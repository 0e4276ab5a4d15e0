/*
 * Checks group management and duplicate detection against the card database, mostly through
 * GroupManageActivity's own dialogs and list. addGroup drives the add-group dialog as a user
 * would, and groupNames reads the list back by building each row. The tests then confirm results
 * with WCXF_Utility queries. setUp runs the first-start acceptance before each test.
 */
package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupsAndDuplicatesTest {

	private Global mGlobal;

	@Before
	public void setUp() {
		OldApp.acceptEula();
		mGlobal = (Global) RuntimeEnvironment.getApplication();
	}

	private AlertDialog addGroup(GroupManageActivity aScreen, String aName) {
		aScreen.findViewById(R.id.group_edit_add).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog's custom view sits in the android.R.id.custom frame, and its first child is
		// used as the name field.
		EditText name = (EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		name.setText(aName);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's work store the group and refresh the list before
		// the caller looks.
		ShadowLooper.idleMainLooper();
		// Returned so a caller can tell whether a later dialog is a different one.
		return dialog;
	}

	private ArrayList<String> groupNames(ListView aList) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < aList.getAdapter().getCount(); i++) {
			// Each row is built fresh with no view to reuse, so every adapter position is read,
			// including rows that would be off screen.
			TextView name = (TextView) aList.getAdapter().getView(i, null, aList).findViewById(R.id.group_name);
			names.add(name.getText().toString());
		}
		return names;
	}

	@Test
	public void aGroupAddedAndACardMovedIntoIt() {
		String card = CardStore.save(mGlobal, "Ada", "Lovelace", "Engines Ltd", "1");
		GroupManageActivity screen = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
		addGroup(screen, "Clients");

		ListView list = (ListView) screen.findViewById(R.id.group_manager_list);
		assertTrue(groupNames(list).contains("Clients"));
		// The new group's id is looked up by name and the card is moved into that one group;
		// queryGroupList must then return exactly that id as a string.
		int clients = WCXF_Utility.queryGroupID(screen, null, "Clients");
		ArrayList<String> target = new ArrayList<String>();
		target.add(String.valueOf(clients));
		assertTrue(WCXF_Utility.moveCardRecord(screen, null, card, 1, target));
		assertEquals(target, WCXF_Utility.queryGroupList(screen, null, card));
	}

	@Test
	public void aSecondGroupOfTheSameNameIsRefused() {
		GroupManageActivity screen = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
		addGroup(screen, "Clients");
		int groups = ((ListView) screen.findViewById(R.id.group_manager_list)).getAdapter().getCount();
		// Adding the same name again must leave the row count unchanged and bring up a new showing
		// dialog, distinct from the add dialog returned here.
		AlertDialog first = addGroup(screen, "Clients");

		assertEquals(groups, ((ListView) screen.findViewById(R.id.group_manager_list)).getAdapter().getCount());
		assertTrue(ShadowAlertDialog.getLatestDialog() != first && ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void twoDuplicatesFoundAndOneDeleted() {
		String first = CardStore.save(mGlobal, "Ada", "Lovelace", "Engines Ltd", "1");
		String second = CardStore.save(mGlobal, "Ada", "Lovelace", "Engines Ltd", "1");
		CardStore.save(mGlobal, "Charles", "Babbage", "Engines Ltd", "1");

		// The two identical Ada cards form one set of two; Charles Babbage shares only the company
		// and phone, which is not enough to join it.
		ArrayList<ArrayList<WCXF_CardModel>> found = WCXF_Utility.FindDuplicateCards(mGlobal);
		assertEquals(1, found.size());
		assertEquals(2, found.get(0).size());
		// Deleting one copy leaves no duplicates; the kept card still has group rows while the
		// deleted one has none, so its memberships went with it.
		WCXF_Utility.deleteCardRecordData(mGlobal, WCXF_Utility.getSQLiteDatabase(mGlobal, true), second);

		assertEquals(0, WCXF_Utility.FindDuplicateCards(mGlobal).size());
		assertTrue(WCXF_Utility.queryGroupList(mGlobal, null, first).size() > 0);
		assertEquals(0, WCXF_Utility.queryGroupList(mGlobal, null, second).size());
	}

	@Test
	public void theRenameDialogOfAGroupOutlivesARotation() {
		ActivityController<GroupManageActivity> controller = Robolectric.buildActivity(GroupManageActivity.class).setup();
		addGroup(controller.get(), "Clients");
		ListView list = (ListView) controller.get().findViewById(R.id.group_manager_list);
		// The row is found by name rather than by assuming where it sits in the list.
		int clients = groupNames(list).indexOf("Clients");
		list.getAdapter().getView(clients, null, list).findViewById(R.id.group_update_layout).performClick();

		// recreate destroys the screen and builds a new instance, as a rotation does.
		controller.recreate();
		// Robolectric's showDialog keeps no managed dialogs to restore: the device's restore calls
		// onCreateDialog(9) on the new screen, as here.
		AlertDialog rename = (AlertDialog) controller.get().onCreateDialog(9);
		rename.show();
		EditText name = (EditText) ((FrameLayout) rename.findViewById(android.R.id.custom)).getChildAt(0);
		// The new instance's dialog must show the old name, so which group is being renamed has to
		// survive the recreate.
		assertEquals("Clients", name.getText().toString());
	}
}
