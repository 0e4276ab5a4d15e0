/*
 * Checks that dragging a favorite in FavoritesEditorActivity changes the saved favorites order.
 * Three cards are saved into group 2, and the order Card.queryFavoritesInOrder returns is
 * recorded. The last row is then dragged by its handle onto the first row, using raw touch events
 * sent to the list. The test polls until the saved order becomes the last card followed by the
 * first two, since the save may land after the touch events.
 */
package com.zenvetia.bcr.worldcard.interfaces.favoriteseditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.activities.FavoritesEditorActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The favorites editor as the favorites tab opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesEditorTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    private void saveFavorite(String id, String name) {
        CardModel card = new CardModel();
        card.mID = id;
        CardFieldModel field = new CardFieldModel();
        field.mType = 1;
        field.mValue = name;
        card.mNormalizedFields.get(0).add(field);
        GroupModel favorites = new GroupModel();
        favorites.mID = 2;
        // Membership in group 2 is what puts the card into the favorites list that savedOrder
        // reads.
        card.mGroups.add(favorites);
        Card.insertCompletedCard(mContext, card, false, true, false);
    }

    private ArrayList<String> savedOrder() {
        ArrayList<String> ids = new ArrayList<>();
        for (CardModel card : Card.queryFavoritesInOrder(mContext)) {
            ids.add(card.mID);
        }
        return ids;
    }

    /**
     * Coordinates are relative to the list, because the events are dispatched to the list itself;
     * each event is recycled after use.
     */
    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aFavoriteDraggedToTheTopIsSavedFirst() throws Exception {
        saveFavorite("f1", "Ann");
        saveFavorite("f2", "Bob");
        saveFavorite("f3", "Cid");
        // The starting order is taken from the database rather than from insert order, and the
        // expected order is built from it.
        ArrayList<String> before = savedOrder();

        FavoritesEditorActivity activity = Robolectric.buildActivity(FavoritesEditorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView_ItemList);
        assertEquals(3, list.getChildCount());

        // the last row's handle is dragged up over the first row
        View last = list.getChildAt(2);
        View handle = last.findViewById(R.id.drag_handle);
        int[] listXY = new int[2];
        int[] handleXY = new int[2];
        list.getLocationInWindow(listXY);
        handle.getLocationInWindow(handleXY);
        // The center of the handle, relative to the list, is where the drag starts.
        float x = handleXY[0] - listXY[0] + handle.getWidth() / 2f;
        float y = handleXY[1] - listXY[1] + handle.getHeight() / 2f;
        // Half the first row's height, the middle of the first row, is where the dragged row is
        // dropped.
        float top = list.getChildAt(0).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, top);
        touch(list, MotionEvent.ACTION_UP, x, top);

        // Dropping the third row on the first gives third, first, second: a saved order A, B, C
        // becomes C, A, B.
        ArrayList<String> expected = new ArrayList<>(Arrays.asList(before.get(2), before.get(0), before.get(1)));
        // Up to 100 waits of 20 ms, about two seconds, for the new order to be saved.
        for (int i = 0; i < 100 && !savedOrder().equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(expected, savedOrder());
    }
}
