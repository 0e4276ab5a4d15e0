/*
 * Exercises category storage against a database opened before each test and closed after it. Setup
 * writes the eight built-in groups, and addGroup adds user categories with the next free ID plus a
 * group sync row. The tests check the visible lists with and without the sync groups, renaming,
 * saving a reversed order, deleting a category that holds cards, and the two orders from
 * resortGroups. Lists are compared by display name through names(), so each expectation depends on
 * updateGroupName having filled mNameExt.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Categories as the left drawer and the category editor manage them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Robolectric's application context, used both to open the database and by updateGroupName.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        DatabaseBase.openDatabase(mContext);
        // the built-in groups, as the first start writes them
        ArrayList<GroupModel> system = new ArrayList<>();
        // IDs 1 to 7 and 100; the assertions below expect 4 to 7 to be hidden from
        // queryGroups(false), and the delete step expects an orphaned card to land in 100.
        for (int id : new int[] { 1, 2, 3, 4, 5, 6, 7, 100 }) {
            GroupModel group = new GroupModel();
            group.mID = id;
            // Only mID is set, so the display name comes from updateGroupName, giving the All,
            // Favorites, Unverified and Unfiled names that names() later compares.
            GroupManager.updateGroupName(mContext, group);
            system.add(group);
        }
        // The first added category is asserted to get ID 8, so getMaxGroupID yields 7 here even
        // though ID 100 is stored.
        DBManager.mGroup.insertGroups(system);
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Keeps list order, so each assertion checks both which groups appear and their order.
     */
    private static ArrayList<String> names(ArrayList<GroupModel> groups) {
        ArrayList<String> names = new ArrayList<>();
        for (GroupModel group : groups) {
            names.add(group.mNameExt);
        }
        return names;
    }

    /**
     * Uses the ID after getMaxGroupID, which gives 8 and then 9 in a fresh database, and also
     * writes a group sync row with the values 1 and 2.
     */
    private GroupModel addGroup(String name) {
        GroupModel group = new GroupModel();
        group.mID = DBManager.mGroup.getMaxGroupID() + 1;
        group.mNameExt = name;
        GroupManager.updateGroupName(mContext, group);
        assertTrue(DBManager.mGroup.insertGroup(group));
        DBManager.mSync.insertGroupSync(String.valueOf(group.mID), 1, 2);
        return group;
    }

    @Test
    public void addRenameReorderAndDeleteACategory() {
        GroupModel clients = addGroup("Clients");
        GroupModel suppliers = addGroup("Suppliers");
        assertEquals(8, clients.mID);
        assertEquals(9, suppliers.mID);

        // the sync groups 4 to 7 show only when logged in
        assertEquals(Arrays.asList("All", "Favorites", "Unverified", "Unfiled", "Clients", "Suppliers"), names(Group.queryGroups(false)));
        // Eight built-in groups plus the two added ones.
        assertEquals(10, Group.queryGroups(true).size());

        clients.mNameExt = "Customers";
        // The rename is stored: a fresh model holding only ID 8 reads the new name back through
        // updateGroupName.
        assertTrue(Group.updateGroup(clients));
        GroupModel read = new GroupModel();
        read.mID = 8;
        GroupManager.updateGroupName(mContext, read);
        assertEquals("Customers", read.mNameExt);

        ArrayList<GroupModel> order = Group.queryGroups(false);
        Collections.reverse(order);
        // Saving the reversed list makes it the stored order, so built-in groups now come after
        // the user categories.
        Group.updateGroupsOrder(order);
        assertEquals(Arrays.asList("Suppliers", "Customers", "Unfiled", "Unverified", "Favorites", "All"), names(Group.queryGroups(false)));

        // a card only in the deleted category moves to Unfiled; one also in another keeps that one
        CardModel card = new CardModel();
        card.mID = "c1";
        card.mGroups.add(clients);
        Card.insertCompletedCard(mContext, card, false, true, false);
        // The same model is reused, so c2 keeps Clients from c1 and gains Suppliers, putting it in
        // both categories.
        card.mID = "c2";
        card.mGroups.add(suppliers);
        Card.insertCompletedCard(mContext, card, false, true, false);

        assertTrue(Group.deleteGroup(8));
        assertNull(Group.queryGroup(8));
        assertTrue(Card.queryCardExist("c1", 100));
        assertEquals(1, Card.queryGroupsOfCard("c2").size());
        assertEquals(9, Card.queryGroupsOfCard("c2").get(0).mID);
        // The deleted ID reports no members rather than failing.
        assertEquals(0, Group.queryGroupSize(8));
        // a category that was never uploaded leaves no sync record to delete
        assertFalse(Sync.queryGroupSyncExist(8));
        // Deleting ID 100 returns false, so that built-in group is refused.
        assertFalse(Group.deleteGroup(100));
    }

    @Test
    public void resortPutsBuiltInGroupsFirstAndUnfiledLast() {
        addGroup("beta");
        addGroup("Alpha");
        // Passing true gives built-in groups first, user names between them and Unfiled last; beta
        // was added before Alpha yet sorts after it, so the order follows names, not IDs.
        ArrayList<GroupModel> sorted = Group.resortGroups(Group.queryGroups(false), true);
        assertEquals(Arrays.asList("All", "Favorites", "Unverified", "Alpha", "beta", "Unfiled"), names(sorted));
    }

    @Test
    public void westernResortComparesNamesLetterByLetterIgnoringCase() {
        addGroup("Bz");
        addGroup("Bank");
        addGroup("ab");
        addGroup("Ac");
        // Passing false compares names ignoring case: a plain code-point order would give Ac,
        // Bank, Bz, ab, while the expected order is ab, Ac, Bank, Bz.
        ArrayList<GroupModel> sorted = Group.resortGroups(Group.queryGroups(false), false);
        assertEquals(Arrays.asList("All", "Favorites", "Unverified", "ab", "Ac", "Bank", "Bz", "Unfiled"), names(sorted));
    }
}
