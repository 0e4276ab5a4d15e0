/*
 * Checks that a card's hidden sync field survives a parse and rebuild through SyncUtil, with the
 * favorite flag deciding TAG and the card's front language replacing the stored FLANG.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertEquals;

import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.Test;

public class SyncUtilTest {

    /** Putting a card into favorites rewrites its hidden sync field: new TAG, other pairs kept. */
    @Test
    public void favoriteFlagRewritesTagAndKeepsTheOtherPairs() {
        CardModel card = new CardModel();
        card.mFrontRecognizedLang = "3";
        String stored = "&TAG=*&PPID=abc*&FLANG=1*&RLANG=*&UDID1=u*";

        String kept = SyncUtil.parserHideFieldInfo(stored);
        // As the expected string shows, FLANG and RLANG end up after the kept pairs, and FLANG
        // takes the card's 3 instead of the stored 1.
        assertEquals("&TAG=00000010*&PPID=abc*&UDID1=u*&FLANG=3*&RLANG=*",
                SyncUtil.getHideField(card, true, false, kept));
        // Setting the flag, parsing the result and rebuilding with the flag cleared leaves TAG
        // empty again.
        assertEquals("&TAG=*&PPID=abc*&UDID1=u*&FLANG=3*&RLANG=*",
                SyncUtil.getHideField(card, false, false, SyncUtil.parserHideFieldInfo(
                        SyncUtil.getHideField(card, true, true, kept))));
    }
}
