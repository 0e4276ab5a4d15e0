/*
 * Stores a card whose birthday falls on today's date, sets the date reminder mode to 1, and runs
 * NotifyService's job twice. Exactly one Notify row and one posted notification must result, so
 * the second run on the same day adds nothing. The row links back to the card for its display
 * name, and the new-notification flag is set.
 */
package com.zenvetia.bcr.worldcard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The reminder job: due birthdays become Notify rows and a notification, once each.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        DatabaseBase.closeDatabase();
    }

    @Test
    public void aBirthdayTodayGivesOneNotificationRow() {
        CardModel card = new CardModel();
        card.mID = "b1";
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = "Ann Lee";
        // The name and the date go into different normalized field lists, 0 and 7, which the card
        // insert reads.
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel birthday = new CardFieldModel();
        birthday.mType = 104;
        // Year 1990 with today's month and day, so the date is due on whatever day the test runs.
        birthday.mValue = "1990-" + new SimpleDateFormat("MM-dd").format(new Date());
        card.mNormalizedFields.get(7).add(birthday);
        assertTrue(DBManager.mCard.insertCompletedCard(mContext, card, false, true, false));
        AppPreferenceManager.setDateNotifyMode(mContext, 1);

        NotifyService service = Robolectric.setupService(NotifyService.class);
        // The job is given null parameters; the second call must add neither a row nor a
        // notification.
        service.onStartJob(null);
        service.onStartJob(null);

        ArrayList<NotifyModel> rows = DBManager.mNotify.queryNotify(mContext);
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).mNotifyType);
        assertEquals("Ann Lee", rows.get(0).mCardModel.mDisplayName);
        assertTrue(AppPreferenceManager.getHasNewNotify(mContext));
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications currently posted through the shadow NotificationManager.
        assertEquals(1, shadowOf(nm).size());
    }
}
