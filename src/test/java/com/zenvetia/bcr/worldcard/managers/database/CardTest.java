/*
 * Checks the Card queries that the list, favorites, note and search screens rely on, writing
 * through insertCompletedCard and reading back through the simple, completed and search queries.
 * Cards come from saveCard with a name, a phone and an organization, in chosen categories. A card
 * given no category is listed under 100, and every card is listed under 1. Favorites are category
 * 2, with their own order and a quick action per card. Tests that save nothing open the database
 * themselves, and every test closes it afterward.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Cards as the card list, favorites, note and search screens read and write them.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Makes a bare field with the given type and value, without the defaults that
     * createDefaultNormalizedField would add.
     */
    private static CardFieldModel field(int type, String value) {
        CardFieldModel field = new CardFieldModel();
        field.mType = type;
        field.mValue = value;
        return field;
    }

    /** A card with a name, a phone and an organization, in the given groups. */
    private CardModel saveCard(String id, String name, String company, int... groups) {
        CardModel card = new CardModel();
        card.mID = id;
        card.mNormalizedFields.get(0).add(field(1, name));
        card.mNormalizedFields.get(1).add(field(6, "+1 555 0100"));
        CardFieldModel organization = field(100, null);
        organization.mData[1] = company;
        organization.mData[6] = "Engineer";
        card.mNormalizedFields.get(3).add(organization);
        for (int id2 : groups) {
            GroupModel group = new GroupModel();
            group.mID = id2;
            card.mGroups.add(group);
        }
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
        return card;
    }

    private static ArrayList<String> ids(List<CardModel> cards) {
        ArrayList<String> ids = new ArrayList<>();
        for (CardModel card : cards) {
            ids.add(card.mID);
        }
        return ids;
    }

    @Test
    public void savedCardsComeBackInTheirGroupInTheComparatorsOrder() {
        saveCard("c1", "zoe Young", "Acme", 5);
        saveCard("c2", "Adam Smith", "Zeta", 5);
        // The name starts with a non-letter, so the card is indexed under "#" and listed after the
        // lettered cards.
        saveCard("c3", "#1 Pizza", "Acme", 5);
        saveCard("c4", "Bob", "Other");

        LinkedList<CardModel> list = DBManager.mCard.querySimpleCardList(mContext, 5, true);
        // In category 5, Adam Smith (A) comes before zoe Young, whose lowercase name still gets
        // the letter "Z". The "#" card comes last, and c4 is absent because it is in no category.
        assertEquals(Arrays.asList("c2", "c1", "c3"), ids(list));
        assertEquals("Z", list.get(1).mLetter);
        assertEquals("#", list.get(2).mLetter);
        LinkedList<CardModel> resorted = new LinkedList<>(list);
        // Sorting the query's result again with EnglishComparator leaves it unchanged, so the
        // query and this comparator agree on order.
        Collections.sort(resorted, new EnglishComparator());
        assertEquals(ids(list), ids(resorted));

        // a card in no category is listed under 100, and every card under 1
        assertEquals(Arrays.asList("c4"), ids(Card.querySimpleCardList(mContext, 100, true)));
        // The count covers every card, including the one in no category.
        assertEquals(4, Card.queryCardCount(mContext));

        // sorted by company, the index letter is the company's
        AppPreferenceManager.getInstance().setSortField(mContext, 1);
        assertEquals("Z", Card.querySimpleCard(mContext, "c2", 1).mLetter);
        assertEquals(Arrays.asList("c1", "c3", "c2"), ids(Card.querySimpleCardList(mContext, 5, true)));
    }

    @Test
    public void aCompletedCardReadsBackItsFieldsAndGroups() {
        // The card is in categories 5 and 2, and both must come back.
        saveCard("c1", "Adam Smith", "Acme", 5, 2);

        CardModel card = DBManager.mCard.queryCompletedCard(mContext, "c1");
        assertEquals("Adam Smith", card.mDisplayName);
        assertEquals("Acme", card.mDisplayCompany);
        assertEquals("Engineer", card.mDisplayJobTitle);
        assertEquals("+1 555 0100", card.mNormalizedFields.get(1).get(0).mValue);
        CardFieldModel organization = card.mNormalizedFields.get(3).get(0);
        assertEquals(100, organization.mType);
        assertEquals("Engineer", organization.mData[6]);
        assertEquals(2, card.mGroups.size());

        // the company and the job title can each be searched by their own field type
        assertEquals(Arrays.asList("c1"), Card.queryAdvanceSearchedCardList(" WHERE FieldType=5 AND FieldValue LIKE ?", new String[] { "%engin%" }));
        assertEquals(Arrays.asList("c1"), ids(Card.querySearchedCardList(mContext, "acme", "acme")));

        // editing keeps the creation time and moves the card out of the category
        String created = card.mCreatedTime;
        // With its categories and phones cleared, the update must keep the creation time. It must
        // also move the card to category 100 and drop it from category 2.
        card.mGroups.clear();
        card.mNormalizedFields.get(1).clear();
        assertTrue(Card.updateCompletedCard(mContext, card));
        card = Card.queryCompletedCard(mContext, "c1");
        assertEquals(created, card.mCreatedTime);
        assertEquals(0, card.mNormalizedFields.get(1).size());
        assertTrue(Card.queryCardExist("c1", 100));
        assertFalse(Card.queryCardExist("c1", 2));
    }

    @Test
    public void anUncategorizedCardPutIntoACategoryLeavesUncategorized() {
        saveCard("c1", "Adam Smith", "Acme");
        CardModel card = Card.queryCompletedCard(mContext, "c1");
        GroupModel category = new GroupModel();
        category.mID = 5;
        card.mGroups.add(category);
        // Adding category 5 to a card in category 100 takes it out of 100.
        assertTrue(Card.updateCompletedCard(mContext, card));

        assertTrue(Card.queryCardExist("c1", 5));
        assertFalse(Card.queryCardExist("c1", 100));
    }

    @Test
    public void aRemovedOrganizationLeavesNoCompanyInTheList() {
        saveCard("c1", "Adam Smith", "Acme");
        CardModel card = Card.queryCompletedCard(mContext, "c1");
        // With the organization removed, the list's company and job title come back null, not as
        // empty strings.
        card.mNormalizedFields.get(3).clear();
        assertTrue(Card.updateCompletedCard(mContext, card));

        assertNull(Card.querySimpleCard(mContext, "c1").mDisplayCompany);
        assertNull(Card.querySimpleCard(mContext, "c1").mDisplayJobTitle);
    }

    @Test
    public void unknownCardsAndEmptyResults() {
        // Nothing is saved in this test, so the database is opened by hand before the queries.
        Card.openDatabase(mContext);
        assertNull(Card.queryCompletedCard(mContext, "none"));
        assertNull(Card.querySimpleCard(mContext, "none"));
        assertFalse(Card.queryCardExist("none", 1));
        assertFalse(Card.deleteCompletedCard("none"));
        assertTrue(Card.querySimpleCardList(mContext, 5, true).isEmpty());
        // A where clause with no condition after it still yields an empty list.
        assertTrue(Card.queryAdvanceSearchedCardListByDate(" WHERE ").isEmpty());

        CardModel card = new CardModel();
        card.mID = "none";
        // Updating a card id that has no row returns false, and so does replacing its groups.
        assertFalse(Card.updateCompletedCard(mContext, card));
        assertFalse(Card.updateGroupsOfCard(card, new ArrayList<GroupModel>()));
    }

    @Test
    public void favoritesKeepTheirOrderAndQuickAction() {
        saveCard("c1", "Adam", "Acme", 2);
        saveCard("c2", "Bob", "Acme", 2);
        saveCard("c3", "Carl", "Acme", 2);

        // Favorites first come back in the order the cards were saved.
        LinkedList<CardModel> favorites = Card.queryFavoritesInOrder(mContext);
        assertEquals(Arrays.asList("c1", "c2", "c3"), ids(favorites));
        Collections.reverse(favorites);
        // The reversed order is stored, and c2 gets quick action 3; both are read back below.
        Card.updateFavoritesOrder(favorites);
        assertTrue(Card.updateFavoritePref("c2", 3));

        favorites = Card.queryFavoritesInOrder(mContext);
        assertEquals(Arrays.asList("c3", "c2", "c1"), ids(favorites));
        assertEquals(3, favorites.get(1).mPrefAction);

        // leaving the favorites drops the card from the list
        assertTrue(Card.deleteGroupOfCard("c2", 2));
        assertTrue(Card.deleteFavoritePref("c2"));
        assertEquals(Arrays.asList("c3", "c1"), ids(Card.queryFavoritesInOrder(mContext)));
        assertTrue(Card.queryCardExist("c2", 100));
    }

    @Test
    public void aNoteIsSavedReadAndDeleted() {
        saveCard("c1", "Adam", "Acme");

        // A card with no note reads as "", and deleting a note that does not exist returns false.
        assertEquals("", Card.queryCardNote("c1"));
        assertFalse(Card.deleteCardNote("c1"));
        assertTrue(Card.insertCardNote("c1", "Meet on Friday"));
        assertEquals("Meet on Friday", DBManager.mCard.queryCardNote("c1"));
        // A saved note can be searched as field type 11, ignoring case.
        assertEquals(Arrays.asList("c1"), Card.queryAdvanceSearchedCardList(" WHERE FieldType=11 AND FieldValue LIKE ?", new String[] { "%friday%" }));

        assertTrue(Card.deleteCardNote("c1"));
        assertEquals("", Card.queryCardNote("c1"));
    }

    @Test
    public void notificationsCarryTheirCardAndSkipDeletedCards() {
        saveCard("c1", "Adam", "Acme");
        // Each row holds a notification id, a card id and a type. The first row has no card, the
        // second points to c1 and the third to an id with no saved card.
        String[][] rows = { { "n0", null, "0" }, { "n1", "c1", "1" }, { "n2", "gone", "2" } };
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("NotifyID", row[0]);
            values.put("CardID", row[1]);
            values.put("Type", Integer.valueOf(row[2]));
            // Each row's date ends in its type digit, so the three dates differ.
            values.put("CreateDate", "2024-01-0" + row[2]);
            // Written straight into the table through the connection that saveCard opened,
            // bypassing any insert helper.
            DatabaseBase.mSQL.insert("Notify", null, values);
        }

        ArrayList<NotifyModel> list = DBManager.mNotify.queryNotify(mContext);
        // Two of the three rows come back, and the one at position 1 carries the full card c1,
        // named Adam.
        assertEquals(2, list.size());
        assertEquals(2, Notify.queryNotifyCount());
        assertEquals("Adam", list.get(1).mCardModel.mDisplayName);

        // Deleting by type 1 removes n1, so deleting n1 again by id returns false and one row
        // remains.
        assertTrue(Notify.deleteNotifyByType(1));
        assertFalse(Notify.deleteNotifyByNotifyID("n1"));
        assertEquals(1, Notify.queryNotifyCount());
    }
}
