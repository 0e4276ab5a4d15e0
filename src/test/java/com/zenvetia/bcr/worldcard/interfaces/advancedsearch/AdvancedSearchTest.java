/*
 * Drives the advanced search screens under Robolectric and checks the filter conditions they leave
 * in the static lists of AdvancedSearchContactsFragment. The first test adds a field condition, a
 * category and a modified-date range, and hands the date screen's result back by hand. It then
 * reads the three lists after Search. The second test checks that an empty keyword, or a start
 * date after the end date, is refused with a toast. Because the lists are static, each test relies
 * on the @After method emptying them.
 */
package com.zenvetia.bcr.worldcard.interfaces.advancedsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenvetia.bcr.worldcard.activities.AdvancedSearchContactsActivity;
import com.zenvetia.bcr.worldcard.activities.AdvancedSearchDateActivity;
import com.zenvetia.bcr.worldcard.activities.CardScreensTest;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Advanced search: the conditions the search screen runs, by field, category (by its name) and date range.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

    @After
    public void close() {
        // The three condition lists are static and outlive the activity, so they are emptied after
        // every test; otherwise a later test's get(0) could read a condition left over from an
        // earlier one.
        AdvancedSearchContactsFragment.mFilterContactCondition.clear();
        AdvancedSearchContactsFragment.mFilterCategoryCondition.clear();
        AdvancedSearchContactsFragment.mFilterDateCondition.clear();
        DatabaseBase.closeDatabase();
    }

    @Test
    public void aCompanyConditionACategoryAndADateRangeAreHandedToTheSearch() {
        Card.openDatabase(RuntimeEnvironment.getApplication());
        GroupModel clients = new GroupModel();
        clients.mID = 8;
        clients.mNameExt = "Clients";
        // Group 8, named Clients, is stored before the screen is built so that the screen's
        // category list can show it; its id comes back below as the string "8".
        Group.insertGroup(clients);
        Activity activity = Robolectric.buildActivity(AdvancedSearchContactsActivity.class).setup().get();
        // The category is picked by the text shown on its row, so the name matters here, not the
        // id.
        CardScreensTest.findText(activity.findViewById(R.id.linearLayout_Categories), "Clients").performClick();
        ((Spinner) activity.findViewById(R.id.spinner_Field)).setSelection(1);
        ((EditText) activity.findViewById(R.id.editText_Value)).setText("Acme");
        // With field index 1 and the keyword Acme, the added condition is expected below to carry
        // mFiledType 1 and mValue1 "Acme".
        activity.findViewById(R.id.button_AddCondition).performClick();

        activity.findViewById(R.id.button_Date).performClick();
        // Date picking runs in its own activity, started for a result; the test takes that started
        // intent and builds the date activity from it, as the system would.
        Intent dateIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity date = Robolectric.buildActivity(AdvancedSearchDateActivity.class, dateIntent).setup().get();
        date.findViewById(R.id.radioButton_Modified).performClick();
        ((EditText) date.findViewById(R.id.editText_Start)).setText("2024-01-01");
        ((EditText) date.findViewById(R.id.editText_End)).setText("2024-12-31");
        date.findViewById(R.id.button_OK).performClick();
        // Robolectric does not route results between activities, so the date screen's result code
        // and intent are passed back to the search screen under the original request intent.
        shadowOf(activity).receiveResult(dateIntent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());

        // Search ends the screen with RESULT_OK, and the conditions are read from the static
        // lists, not from a result intent.
        activity.findViewById(R.id.button_Search).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        FilterCondition company = AdvancedSearchContactsFragment.mFilterContactCondition.get(0);
        assertEquals(1, company.mFiledType);
        assertEquals("Acme", company.mValue1);
        // The category condition holds group ids as strings, here the single id of Clients.
        assertEquals(List.of("8"), AdvancedSearchContactsFragment.mFilterCategoryCondition.get(0).mValues);
        FilterCondition range = AdvancedSearchContactsFragment.mFilterDateCondition.get(0);
        assertEquals(19, range.mFiledType);
        // The range keeps the start in mValue1 and the end in mValue2, in the order they were
        // typed.
        assertEquals("2024-01-01", range.mValue1);
        assertEquals("2024-12-31", range.mValue2);
    }

    @Test
    public void anEmptyKeywordOrAReversedRangeIsRefused() {
        Activity activity = Robolectric.buildActivity(AdvancedSearchContactsActivity.class).setup().get();
        // Add Condition with the value box left empty must add nothing and must show the
        // no-keyword tip.
        activity.findViewById(R.id.button_AddCondition).performClick();
        assertTrue(AdvancedSearchContactsFragment.mFilterContactCondition.isEmpty());
        assertEquals(activity.getString(R.string.Tip_NoKeyword), ShadowToast.getTextOfLatestToast());

        // Built without an intent, since only the OK button's range check is exercised here.
        Activity date = Robolectric.buildActivity(AdvancedSearchDateActivity.class).setup().get();
        ((EditText) date.findViewById(R.id.editText_Start)).setText("2024-12-31");
        ((EditText) date.findViewById(R.id.editText_End)).setText("2024-01-01");
        date.findViewById(R.id.button_OK).performClick();
        // A reversed range keeps the date screen open and shows the wrong-range tip instead of
        // returning.
        assertFalse(date.isFinishing());
        assertEquals(date.getString(R.string.Tip_WrongDateRange), ShadowToast.getTextOfLatestToast());
    }
}
