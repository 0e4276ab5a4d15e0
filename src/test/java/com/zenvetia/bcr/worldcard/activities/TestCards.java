package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Cards saved through the data layer, and a wait for the screens' background tasks.
 */
final class TestCards {

    private TestCards() {
    }

    /** A card with a name and a company, created at aCreated (now when null). */
    static CardModel save(Context aContext, String aID, String aName, String aCompany, String aCreated, boolean aIsUnverified) {
        CardModel card = new CardModel();
        card.mID = aID;
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = aName;
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel organization = new CardFieldModel();
        organization.mType = 100;
        organization.mData[1] = aCompany;
        card.mNormalizedFields.get(3).add(organization);
        card.mCreatedTime = aCreated;
        assertTrue(DBManager.mCard.insertCompletedCard(aContext, card, aIsUnverified, false, false));
        return card;
    }

    /** Runs the main looper (and its delayed posts) until aDone holds or five seconds pass. */
    static void waitUntil(Callable<Boolean> aDone) throws Exception {
        boolean done = aDone.call();
        for (int i = 0; i < 250 && !done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            done = aDone.call();
        }
        assertTrue(done);
    }
}
