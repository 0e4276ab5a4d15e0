/*
 * Drives GroupEditorActivity through its add, rename, drag, delete and back actions and checks the
 * group names the database holds afterwards. Before each test, group ids 1 to 7 and 100 are stored
 * with names from GroupManager.updateGroupName. Helpers answer the name dialog, find a row by its
 * text, and drag a row by its handle using raw touch events on the list. The tests cover a full
 * edit session saved on Back, a reorder saved while the activity is recreated, and a blank name
 * that is refused while the dialog stays open.
 */
package com.zenvetia.bcr.worldcard.interfaces.groupeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.GroupEditorActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The category editor as the left drawer opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        DatabaseBase.openDatabase(mContext);
        ArrayList<GroupModel> system = new ArrayList<>();
        // Each id gets its name from updateGroupName before the batch insert below, so the editor
        // opens with these groups already present.
        for (int id : new int[] { 1, 2, 3, 4, 5, 6, 7, 100 }) {
            GroupModel group = new GroupModel();
            group.mID = id;
            GroupManager.updateGroupName(mContext, group);
            system.add(group);
        }
        DBManager.mGroup.insertGroups(system);
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a name into the open name dialog and presses OK. */
    private static void answer(String name) {
        // The name dialog's content view is the EditText itself, which is why getView can be cast
        // directly.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that the work behind the dialog's button runs before the caller checks the
        // database.
        idle();
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textView_Text);
            if (name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the row's name when no visible row has that text.
        throw new AssertionError("no row " + name);
    }

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a row by its handle and lets go over another row. */
    private static void drag(ListView list, View from, View onto) {
        View handle = from.findViewById(R.id.drag_handle);
        int[] listXY = new int[2];
        int[] handleXY = new int[2];
        list.getLocationInWindow(listXY);
        handle.getLocationInWindow(handleXY);
        float x = handleXY[0] - listXY[0] + handle.getWidth() / 2f;
        float y = handleXY[1] - listXY[1] + handle.getHeight() / 2f;
        // The drop point is the vertical middle of the target row, measured from its top in list
        // coordinates.
        float toY = onto.getTop() + onto.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, toY);
        touch(list, MotionEvent.ACTION_UP, x, toY);
        idle();
    }

    /**
     * Names in the order queryGroups(false) returns them; the tests compare positions in this list
     * to check the saved order.
     */
    private static ArrayList<String> savedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (GroupModel group : DBManager.mGroup.queryGroups(false)) {
            names.add(group.mNameExt);
        }
        return names;
    }

    @Test
    public void groupIsAddedRenamedMovedAndDeleted() throws Exception {
        GroupEditorActivity activity = Robolectric.buildActivity(GroupEditorActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.listView_ItemList);

        activity.findViewById(R.id.frameLayout_AddButton).performClick();
        // Three custom groups are added in turn through the add button and the name dialog.
        answer("Clients");
        activity.findViewById(R.id.frameLayout_AddButton).performClick();
        answer("Suppliers");
        activity.findViewById(R.id.frameLayout_AddButton).performClick();
        answer("Partners");
        assertTrue(savedNames().contains("Clients"));

        // Tapping a row's text opens the rename dialog, which is answered with Customers.
        row(list, "Clients").findViewById(R.id.textView_Text).performClick();
        answer("Customers");
        assertTrue(savedNames().contains("Customers"));
        assertFalse(savedNames().contains("Clients"));

        // Partners, last, is dragged onto the row of Customers
        drag(list, row(list, "Partners"), row(list, "Customers"));

        // Deletes the Suppliers row, then confirms in the alert that follows.
        row(list, "Suppliers").findViewById(R.id.frameLayout_DeleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(savedNames().contains("Suppliers"));

        // Back saves the order
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Up to 100 waits of 20 ms for the screen to finish after Back.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.isFinishing());
        ArrayList<String> names = savedNames();
        assertTrue(names.indexOf("Partners") >= 0);
        // Partners, dragged onto Customers, must sit directly before it: the index of Customers
        // equals the index of Partners plus 1.
        assertEquals(names.indexOf("Partners") + 1, names.indexOf("Customers"));
    }

    @Test
    public void aNewOrderIsSavedWhenTheScreenTurnsWhileSaving() throws Exception {
        ActivityController<GroupEditorActivity> controller = Robolectric.buildActivity(GroupEditorActivity.class).setup();
        GroupEditorActivity activity = controller.get();
        idle();
        activity.findViewById(R.id.frameLayout_AddButton).performClick();
        answer("Clients");
        activity.findViewById(R.id.frameLayout_AddButton).performClick();
        answer("Partners");
        ListView list = activity.findViewById(R.id.listView_ItemList);
        // Partners, added last, is dropped on the Clients row, so after saving it should come
        // first of the two.
        drag(list, row(list, "Partners"), row(list, "Clients"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Recreating right after Back turns the screen while the save may still be running; the
        // test checks that the new order still reaches the database.
        controller.recreate();
        // The wait is fixed at 50 rounds of 20 ms, about one second, and does not look at whether
        // the activity is finishing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }

        ArrayList<String> names = savedNames();
        assertTrue(names.indexOf("Partners") >= 0);
        assertEquals(names.indexOf("Partners") + 1, names.indexOf("Clients"));
    }

    @Test
    public void anEmptyNameIsRefusedAndTheDialogStays() {
        GroupEditorActivity activity = Robolectric.buildActivity(GroupEditorActivity.class).setup().get();
        idle();
        int groups = savedNames().size();

        activity.findViewById(R.id.frameLayout_AddButton).performClick();
        // A name made only of spaces counts as empty.
        answer("   ");

        assertEquals(activity.getString(R.string.Tip_InvalidCategoryName), ShadowToast.getTextOfLatestToast());
        // The dialog stays showing so the user can type again, and the number of stored groups is
        // unchanged.
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(groups, savedNames().size());
    }
}
