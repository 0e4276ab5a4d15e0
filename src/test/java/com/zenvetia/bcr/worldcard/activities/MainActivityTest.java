/*
 * Starts MainActivity under Robolectric over cards stored with saveCard, then checks what its
 * lists, drawers, add menu, password dialog and landscape cover flow show or start. AsyncTasks run
 * inline and start idles the main looper, so the initial load is applied when start returns; tests
 * then read MainActivity's static adapters directly. Screens reached from the main screen are
 * mostly checked only through the intents they would start. Some tests go further and build the
 * started screen from its intent, or start a screen directly. The card database is closed after
 * every test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The new generation's main screen, started as the launcher starts it, over cards saved in the
 * card database.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        // The screen's loading tasks run where they are started; their results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    /**
     * Stores a card with one name field of type 1 in field list 0, plus a group model for each
     * given ID. No group row is created here; the tests treat group 2 as the favorites tab's
     * source. A false result from the insert fails the test at once. The returned model can be
     * edited and passed to Card.updateCompletedCard.
     */
    private CardModel saveCard(String aID, String aName, int... aGroups) {
        CardModel card = new CardModel();
        card.mID = aID;
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = aName;
        card.mNormalizedFields.get(0).add(name);
        for (int id : aGroups) {
            GroupModel group = new GroupModel();
            group.mID = id;
            card.mGroups.add(group);
        }
        assertTrue(Card.insertCompletedCard(mContext, card, false, true, false));
        return card;
    }

    /**
     * Builds the activity through setup and idles the main looper so posted loading results are
     * applied. When a one-element array is passed, the controller goes back through it for
     * configuration changes; pass null otherwise.
     */
    private MainActivity start(ActivityController<MainActivity>[] aController) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (aController != null) {
            aController[0] = controller;
        }
        return controller.get();
    }

    /**
     * Turns the adapter into strings: a section item becomes "[text]", an entry becomes its
     * primary text, and other item kinds are skipped. One A-section with one entry reads "[A]"
     * followed by that entry's name.
     */
    private static List<String> shown(CardHolderAdapter aAdapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < aAdapter.getItemCount(); i++) {
            CardHolderAdapter.Item item = aAdapter.getItem(i);
            if (item instanceof CardHolderAdapter.SectionItem) {
                items.add("[" + ((CardHolderAdapter.SectionItem) item).mText + "]");
            } else if (item instanceof CardHolderAdapter.EntryItem) {
                items.add(((CardHolderAdapter.EntryItem) item).mPrimaryText);
            }
        }
        return items;
    }

    /**
     * Returns the card IDs of the favorites adapter's entry items in display order, skipping other
     * item kinds.
     */
    private static List<String> favorites() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < MainActivity.mFavoritesAdapter.getItemCount(); i++) {
            if (MainActivity.mFavoritesAdapter.getItem(i) instanceof FavoritesAdapter.EntryItem) {
                ids.add(((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(i)).mCardID);
            }
        }
        return ids;
    }

    /** The item of a drawer's list whose text is aText. */
    private static View drawerItem(MainActivity aActivity, int aDrawerID, String aText) {
        // Only rows that are currently children of the drawer's list are searched, so an item
        // outside the laid-out area is not found and the helper throws AssertionError.
        RecyclerView list = (RecyclerView) aActivity.findViewById(aDrawerID).findViewById(R.id.recyclerView_FieldList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textView_EntryText);
            if (aText.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer item " + aText);
    }

    /**
     * Depth-first search that returns the first EditText at or below aView, or null when there is
     * none.
     */
    private static EditText firstEditText(View aView) {
        if (aView instanceof EditText) {
            return (EditText) aView;
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) aView).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCardListShowsTheGroupsCardsByLetterAndTheFavoritesTabItsCards() {
        // c1 and c2 are in group 100, and c3 is in group 2.
        saveCard("c1", "Carol", 100);
        saveCard("c2", "alice", 100);
        saveCard("c3", "Bob", 2);

        MainActivity activity = start(null);

        // Letter sections ignore case: the lowercase name files under [A], ahead of [B] and [C].
        assertEquals(List.of("[A]", "alice", "[B]", "Bob", "[C]", "Carol"), shown(MainActivity.mGroupCardAdapter));
        assertEquals("c3", ((FavoritesAdapter.EntryItem) MainActivity.mFavoritesAdapter.getItem(0)).mCardID);
        // With no group chosen, the title shows the all-groups string.
        assertEquals(mContext.getString(R.string.sql_database_group_all),
                ((TextView) activity.findViewById(R.id.textView_GroupName)).getText().toString());
    }

    @Test
    public void theFavoritesTabShowsTheOrderTheEditorSaved() {
        saveCard("c1", "Carol", 2);
        saveCard("c2", "Dave", 2);
        MainActivity activity = start(null);
        assertEquals(List.of("c1", "c2"), favorites());

        // The sort button starts the order editor for a result. Instead of running the editor, the
        // test reverses the stored favorites order itself and then delivers RESULT_OK, after which
        // the favorites tab shows the new order.
        activity.findViewById(R.id.floatingActionButton_Sort).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        LinkedList<CardModel> order = Card.queryFavoritesInOrder(mContext);
        Collections.reverse(order);
        Card.updateFavoritesOrder(order);
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("c2", "c1"), favorites());
    }

    @Test
    public void aCardFileOpenedFromAnotherAppIsImported() throws Exception {
        // The screen is launched with ACTION_VIEW on a .vcf file and imports it, so the test polls
        // until the entry appears in the card list.
        File vcf = new File(mContext.getCacheDir(), "ann.vcf");
        Files.write(vcf.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(vcf));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view).setup();
        TestCards.waitUntil(() -> shown(MainActivity.mGroupCardAdapter).contains("Ann Lee"));

        // opened again while the app runs: the import screen takes the file into the category chosen there
        controller.newIntent(view);
        // getNextStartedActivity pops the intent queued by newIntent.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), started.getComponent().getClassName());
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, started).setup().get();
        importer.findViewById(R.id.frameLayout_ImportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no category chosen on the import screen, the second copy goes into category 1,
        // which already holds the card from the first launch, so the count is two.
        assertEquals(2, Card.querySimpleCardList(mContext, 1, false).size());
    }

    @Test
    public void cardsSortedByDateHaveNoLetterSections() {
        saveCard("c1", "Carol", 100);
        saveCard("c2", "alice", 100);
        // With sort field 2 the adapter holds no section items, so the size is exactly the two
        // entries, and they are checked as a set because their order is not asserted.
        AppPreferenceManager.setSortField(mContext, 2);

        start(null);

        List<String> shown = shown(MainActivity.mGroupCardAdapter);
        assertEquals(2, shown.size());
        assertTrue(shown.containsAll(List.of("alice", "Carol")));
    }

    @Test
    public void choosingAGroupInTheLeftDrawerShowsItsCards() {
        saveCard("c1", "Carol", 100);
        // Group 8 gets only mNameExt, and that text is what the left drawer lists and the test
        // clicks.
        GroupModel work = new GroupModel();
        work.mID = 8;
        work.mNameExt = "Work";
        assertTrue(Group.insertGroup(work));
        saveCard("c2", "Dave", 8);
        MainActivity activity = start(null);

        drawerItem(activity, R.id.frameLayout_LeftDrawer, "Work").performClick();
        // idleFor advances the clock by 200 ms, so work that the click posts with a delay within
        // that span runs too; a plain idle runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(List.of("[D]", "Dave"), shown(MainActivity.mGroupCardAdapter));
        assertEquals("Work", ((TextView) activity.findViewById(R.id.textView_GroupName)).getText().toString());
        // The chosen group is stored as a string preference holding its ID.
        assertEquals("8", AppPreferenceManager.getCardholderCategoryID(mContext));
    }

    @Test
    public void eachRightDrawerItemStartsItsScreen() {
        saveCard("c1", "Carol", 3);
        Card.updateLastAction("c1", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start(null);

        // items and screens are parallel arrays: entry i is a drawer text and the activity class
        // its click must start. Both duplicate entries lead to the same screen.
        String[] items = { "Unverified cards", "Duplicated cards", "Cards with the same name", "Recent contacts", "Nearby contacts",
                "Backup and restore", "More apps", "Settings" };
        Class<?>[] screens = { UnverifiedContactsActivity.class, DuplicatedContactsActivity.class, DuplicatedContactsActivity.class,
                RecentContactsActivity.class, com.zenvetia.nearbycontacts.NearbyContactsActivity.class, BackupRestoreActivity.class,
                com.zenvetia.bcr.worldcard.main.PromotionAdActivity.class, SettingActivity.class };
        for (int i = 0; i < items.length; i++) {
            drawerItem(activity, R.id.frameLayout_RightDrawer, items[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(items[i], started);
            assertEquals(items[i], screens[i].getName(), started.getComponent().getClassName());
        }

        // Feedback collects the logs and hands a mail on to the mail app the user picks.
        drawerItem(activity, R.id.frameLayout_RightDrawer, "Feedback").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No screen is opened directly; a chooser intent is started instead.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachAddCardButtonOpensItsScreen() {
        MainActivity activity = start(null);
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.floatingActionMenu_Add);

        // Parallel arrays again: each label in the add menu and the activity it must start.
        String[] buttons = { "Import", "Type in", "From an e-mail signature", "From photos" };
        Class<?>[] screens = { ImportActivity.class, CardEditorActivity.class, com.zenvetia.emailsignaturecomponent.EmailSignatureMain.class,
                com.zenvetia.fileexplorer.FileExplorerMainActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            // The menu's last child is clicked on every pass to open the menu before the label is
            // looked up by its text.
            menu.getChildAt(menu.getChildCount() - 1).performClick();
            ArrayList<View> labels = new ArrayList<>();
            menu.findViewsWithText(labels, buttons[i], View.FIND_VIEWS_WITH_TEXT);
            labels.get(0).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(buttons[i], started);
            assertEquals(buttons[i], screens[i].getName(), started.getComponent().getClassName());
        }

        activity.findViewById(R.id.floatingActionButton_Camera).performClick();
        String camera = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        // Either camera activity is accepted.
        assertTrue(camera, camera.equals(com.zenvetia.camera.Camera.class.getName())
                || camera.equals(com.zenvetia.camerav2api.CameraV2Activity.class.getName()));
    }

    @Test
    public void withoutNotificationsTheNotificationsItemOnlySaysSo() {
        MainActivity activity = start(null);

        drawerItem(activity, R.id.frameLayout_RightDrawer, "Notifications").performClick();

        // With no notifications the item starts nothing and only shows the no-message toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(mContext.getString(R.string.Tip_notify_no_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAPasswordTheStartAsksForItUntilItIsRight() {
        // A stored password makes start show an AlertDialog that asks for it.
        AppPreferenceManager.setPasswordContent(mContext, "1234");
        start(null);

        AlertDialog dialog = null;
        // The last showing AlertDialog in the shown-dialogs list is taken as the password prompt.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown instanceof AlertDialog) {
                dialog = (AlertDialog) shown;
            }
        }
        assertNotNull(dialog);
        EditText password = firstEditText(dialog.getWindow().getDecorView());
        password.setText("4321");
        // A wrong entry keeps the dialog open and toasts the wrong-password tip; the right entry
        // closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(mContext.getString(R.string.Tip_WrongPassword), ShadowToast.getTextOfLatestToast());

        password.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rotatingToLandscapeShowsTheCardsInTheCoverFlow() {
        saveCard("c1", "Carol", 100);
        saveCard("c2", "alice", 100);
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity>[] controller = new ActivityController[1];
        MainActivity activity = start(controller);

        // setQualifiers switches resource selection to landscape, and configurationChange delivers
        // a matching Configuration to the running activity through the controller captured by
        // start.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller[0].configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();

        CoverFlowFragment coverFlow = (CoverFlowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_CoverFlowFragment);
        assertNotNull(coverFlow);
        assertEquals(2, coverFlow.mCoverFlow.getAdapter().getCount());
        // The first cover flow card is c2 ahead of c1, because the lowercase name sorts first, as
        // in the letter list.
        assertEquals("alice", ((TextView) coverFlow.getView().findViewById(R.id.textView_Name)).getText().toString());
    }

    @Test
    public void aPhoneMissingOnTheNextCoverFlowCardLeavesNothingToStepBackToOrCall() {
        // c1 gets two phone fields of type 6 in field list 1; c2 has none.
        CardModel alice = saveCard("c1", "alice", 100);
        for (String number : new String[] { "+1 555 0100", "+1 555 0101" }) {
            CardFieldModel phone = new CardFieldModel();
            phone.mType = 6;
            phone.mValue = number;
            alice.mNormalizedFields.get(1).add(phone);
        }
        assertTrue(Card.updateCompletedCard(mContext, alice));
        saveCard("c2", "bob", 100);
        @SuppressWarnings("unchecked")
        ActivityController<MainActivity>[] controller = new ActivityController[1];
        MainActivity activity = start(controller);
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller[0].configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        CoverFlowFragment coverFlow = (CoverFlowFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_CoverFlowFragment);
        View screen = coverFlow.getView();

        // The phone button shows c1's first number, and the right button steps to the second.
        screen.findViewById(R.id.frameLayout_PhoneButton).performClick();
        screen.findViewById(R.id.frameLayout_RightButton).performClick();
        assertEquals("+1 555 0101", ((TextView) screen.findViewById(R.id.textView_Data)).getText().toString());
        // After scrolling to c2, which has no phone, the left button is invisible, and pressing it
        // or the action button starts no activity.
        coverFlow.mCoverFlow.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.frameLayout_PhoneButton).performClick();

        assertEquals(View.INVISIBLE, screen.findViewById(R.id.frameLayout_LeftButton).getVisibility());
        screen.findViewById(R.id.frameLayout_LeftButton).performClick();
        screen.findViewById(R.id.frameLayout_ActionButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theCoverFlowCardViewerStillShowsItsCardAfterARotation() {
        CardModel alice = saveCard("c1", "alice", 100);
        CardFieldModel phone = new CardFieldModel();
        phone.mType = 6;
        phone.mValue = "+1 555 0100";
        alice.mNormalizedFields.get(1).add(phone);
        assertTrue(Card.updateCompletedCard(mContext, alice));
        // The card ID extra is what the viewer needs to find its card again after recreate
        // destroys and rebuilds it the way a rotation would.
        Intent intent = new Intent(mContext, CoverFlowViewerActivity.class).putExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID, "c1");
        ActivityController<CoverFlowViewerActivity> controller = Robolectric.buildActivity(CoverFlowViewerActivity.class, intent).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        controller.get().findViewById(R.id.frameLayout_PhoneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The number appears in the window after the phone button is pressed on the rebuilt
        // viewer.
        assertNotNull(CardScreensTest.findText(controller.get().getWindow().getDecorView(), "+1 555 0100"));
    }

    @Test
    public void theFirstStartWithCardsShowsTipsUntilTheyAreGoneThrough() {
        saveCard("c1", "Carol", 100);
        MainActivity activity = start(null);
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();

        TextView title = (TextView) window.findViewById(R.id.tips_title);
        // The first tip on a first start with cards is the category-button tip.
        assertEquals(mContext.getString(R.string.Tip_title_cardholder_category_button), title.getText().toString());
        // A tip with a button goes on through it; the others go on with a touch anywhere.
        for (int i = 0; i < 10 && window.findViewById(R.id.tips_button) != null; i++) {
            // A visible tips button is clicked, otherwise the view two levels above it is. The
            // loop stops after ten rounds, so a tip that never goes away fails the null check
            // below instead of looping forever.
            View button = window.findViewById(R.id.tips_button);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            } else {
                ((View) button.getParent().getParent()).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(window.findViewById(R.id.tips_button));

        // Going through all the tips clears the first-open-with-data flag.
        assertFalse(AppPreferenceManager.getIsFirstOpenCardHolderHaveData(mContext));
    }

    @Test
    public void aCardImageMoveThatFailsPartwayKeepsTheOldDataPath() throws Exception {
        // The old data root holds images/c1.jpg, and the stored data path points at it.
        String oldRoot = new File(mContext.getFilesDir(), "cards").getPath();
        File images = new File(FileManager.targetDir(mContext, oldRoot), "images");
        assertTrue(images.mkdirs());
        Files.write(new File(images, "c1.jpg").toPath(), new byte[] {1, 2, 3});
        AppPreferenceManager.setCardDataPathValue(mContext, oldRoot);
        // A file where the new images folder must go makes the copy fail.
        File newData = new File(FileManager.targetDir(mContext, Environment.getExternalStorageDirectory().getPath()));
        // A plain file named images blocks the folder the move must create under the external
        // target.
        assertTrue(newData.mkdirs());
        Files.write(new File(newData, "images").toPath(), new byte[0]);
        // Registers block counts for external storage, so the free-space query on it has stats to
        // return before the copy is tried.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        start(null);

        // The failed move leaves the stored path on the old root and the source image in place.
        assertEquals(oldRoot, AppPreferenceManager.getCardDataPathValue(mContext));
        assertTrue(new File(images, "c1.jpg").exists());
    }
}
