/*
 * Walks the phone-contacts import across three screens: the account chooser, the contact list and
 * the category chooser. Each screen is built from the intent that the screen before it started for
 * a result. Contacts come from FakeContactsProvider, which setUp registers under the contacts
 * authority, and addContact fills it with one raw contact, a structured-name row and one other
 * data row. AsyncTasks run inline, so idling the main looper after a click completes that step.
 * The result is read back from the card database.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Import phone contacts: account group, contacts chosen, category, cards.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportPhoneContactsTest {

    @Before
    public void setUp() {
        // Registered under ContactsContract.AUTHORITY, so the screens' contacts queries on the
        // application resolver reach the fake provider; this has to happen before any activity is
        // built.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        DatabaseBase.closeDatabase();
    }

    /**
     * aID is used as _id, raw_contact_id and contact_id, which ties the three rows into one
     * contact, and aDeleted 1 marks the raw contact as deleted. aName needs at least one space:
     * data2 (given name) gets the first word and data3 (family name) the second. A one-word name
     * throws ArrayIndexOutOfBoundsException at split(" ")[1], and a three-word name loses its
     * third word.
     */
    private static void addContact(ContentResolver aResolver, String aID, int aDeleted, String aName, String aMimeType, String aData1) {
        ContentValues raw = new ContentValues();
        raw.put("_id", aID);
        raw.put("contact_id", aID);
        raw.put("deleted", aDeleted);
        raw.put("display_name", aName);
        aResolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", aID);
        name.put("contact_id", aID);
        name.put("mimetype", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put("data1", aName);
        name.put("data2", aName.split(" ")[0]);
        name.put("data3", aName.split(" ")[1]);
        aResolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues other = new ContentValues();
        other.put("raw_contact_id", aID);
        other.put("contact_id", aID);
        other.put("mimetype", aMimeType);
        other.put("data1", aData1);
        aResolver.insert(ContactsContract.Data.CONTENT_URI, other);
    }

    /**
     * Pops the next intent that was started for a result; if none is queued, next is null and
     * reading next.intent throws NullPointerException.
     */
    private static Intent nextStarted(Activity aActivity) {
        ShadowActivity.IntentForResult next = shadowOf(aActivity).getNextStartedActivityForResult();
        return next.intent;
    }

    @Test
    public void chosenPhoneContactsBecomeCardsOfTheChosenCategory() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addContact(resolver, "1", 0, "Ann Lee", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 555 0100");
        addContact(resolver, "2", 0, "Bob Wu", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "bob@example.com");
        // The third contact is marked deleted, so only two contacts may reach the list, as the "2
        // selected" title later checks.
        addContact(resolver, "3", 1, "Gone Away", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0");
        // The card database opens only after the provider rows exist, and the target category must
        // be stored before the category screen loads its list.
        Card.openDatabase(RuntimeEnvironment.getApplication());
        GroupModel clients = new GroupModel();
        clients.mID = 101;
        clients.mName = "Clients";
        assertTrue(Group.insertGroup(clients));

        // The phone's own contacts, all of them.
        ImportContactMain main = Robolectric.buildActivity(ImportContactMain.class).setup().get();
        ExpandableListView accounts = (ExpandableListView) main.findViewById(R.id.accountexpand);
        // Expanding group 0 makes flat position 1 its first child, so that child is the row the
        // click picks.
        accounts.expandGroup(0);
        accounts.performItemClick(null, 1, 0);
        Intent toList = nextStarted(main);
        assertEquals("-1", toList.getStringExtra(ImportContactMain.ACCOUNT_CATEGORY));

        // Both living contacts are listed; select all, then import.
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, toList).setup().get();
        // Lets the list finish loading before the select button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.frameLayout_SelectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title reflects the selection count, which proves that the deleted contact was left
        // out.
        assertEquals("2 selected", ((TextView) list.findViewById(R.id.textView_Title)).getText().toString());
        list.findViewById(R.id.frameLayout_ImportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Import on the list screen starts the category screen for a result and passes it the
        // selection.
        Intent toCategory = nextStarted(list);

        // Choose "Clients" and import.
        ImportContactCategory category = Robolectric.buildActivity(ImportContactCategory.class, toCategory).setup().get();
        // The chooser's rows are the queried groups without IDs 2 and 3, so the row of 101 is
        // counted over the others. For groups 1, 2, 3, 101 the index ends at 1.
        ArrayList<GroupModel> groups = Group.queryGroups(false);
        int index = 0;
        for (GroupModel group : groups) {
            if (group.mID == 2 || group.mID == 3) {
                continue;
            }
            if (group.mID == 101) {
                break;
            }
            index++;
        }
        RecyclerView categories = (RecyclerView) category.findViewById(R.id.recyclerView_CategoryList);
        // Measured and laid out by hand so the row holder exists for
        // findViewHolderForAdapterPosition.
        categories.measure(0, 0);
        categories.layout(0, 0, 480, 4000);
        categories.findViewHolderForAdapterPosition(index).itemView.performClick();
        category.findViewById(R.id.frameLayout_ImportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(category.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
        List<String> names = new ArrayList<String>();
        // Each card is re-read in full. Its key joins mData[3] of the first field in list 0 with
        // the sizes of field lists 1 and 2. The expected values pair the phone-only contact with 1
        // and 0, and the e-mail-only contact with 0 and 1.
        for (CardModel card : Card.querySimpleCardList(category, 101, false)) {
            CardModel full = Card.queryCompletedCard(category, card.mID);
            names.add(full.mNormalizedFields.get(0).get(0).mData[3] + ":" + full.mNormalizedFields.get(1).size() + full.mNormalizedFields.get(2).size());
        }
        // Sorting makes the comparison independent of the order the query returns the cards.
        Collections.sort(names);
        assertEquals("[Lee:10, Wu:01]", names.toString());
    }
}
