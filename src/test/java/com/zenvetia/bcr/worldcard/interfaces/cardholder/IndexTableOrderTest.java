/*
 * Checks the card list's per-language comparators against the index bar tables in UIDefs. The
 * first test builds one card per table entry, shuffles the cards, and expects each comparator to
 * sort them back into table order. The second runs each comparator over a mix of null cards, null,
 * empty and "#" letters, and letters from several scripts. It checks that every comparator is
 * antisymmetric and transitive, which Collections.sort needs in order to produce a single order.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The index bar finds a section by walking its table, so each sort language's comparator must
 * put the sections in the table's order ("#" last).
 */
public class IndexTableOrderTest {

    /**
     * Builds one card per table entry with mLetter set to that entry, so a correct comparator
     * turns the shuffled list back into exactly the table.
     */
    private static void assertSortsInTableOrder(String[] table, Comparator<CardModel> comparator) {
        List<CardModel> cards = new ArrayList<>();
        for (String letter : table) {
            CardModel card = new CardModel();
            card.mLetter = letter;
            cards.add(card);
        }
        // Seeded with the table length, so each table is shuffled the same way on every run and a
        // failure can be repeated.
        Collections.shuffle(cards, new Random(table.length));
        Collections.sort(cards, comparator);
        List<String> sorted = new ArrayList<>();
        for (CardModel card : cards) {
            sorted.add(card.mLetter);
        }
        assertEquals(Arrays.asList(table), sorted);
    }

    @Test
    public void everyComparatorSortsItsTableInOrder() {
        assertSortsInTableOrder(UIDefs.INDEX_BAR_TABLE_ENGLISH, new EnglishComparator());
        // The pinyin comparator is checked against the English table, the same one the English
        // comparator uses.
        assertSortsInTableOrder(UIDefs.INDEX_BAR_TABLE_ENGLISH, new PinyinComparator());
        assertSortsInTableOrder(UIDefs.INDEX_BAR_TABLE_KOREAN, new KoreanComparator());
        assertSortsInTableOrder(UIDefs.INDEX_BAR_TABLE_ZHUYIN, new ZhuyinComparator());
        assertSortsInTableOrder(UIDefs.INDEX_BAR_TABLE_STROKE, new StrokeComparator());
        assertSortsInTableOrder(UIDefs.INDEX_BAR_TABLE_THAI, new ThaiComparator());
        assertSortsInTableOrder(UIDefs.INDEX_BAR_TABLE_SWEDEN, new SwedenComparator());
    }

    /** Cards with no letter, "#" or a letter outside the table must still sort in one order. */
    @Test
    public void everyComparatorIsConsistentForLettersOutsideItsTable() {
        List<CardModel> cards = new ArrayList<>();
        // A null card is included alongside cards with null letters, so the comparators are
        // exercised on both kinds of null.
        cards.add(null);
        for (String letter : new String[] { null, "#", "#", "", "1", "2", "a", "A", "Z", "\u00c5", "\u3131", "\u3105", "\u0e01", "\u3042", "\u2460" }) {
            CardModel card = new CardModel();
            card.mLetter = letter;
            cards.add(card);
        }
        List<Comparator<CardModel>> comparators = Arrays.asList(new EnglishComparator(), new PinyinComparator(),
                new KoreanComparator(), new HiraganaComparator(), new ZhuyinComparator(), new StrokeComparator(), new ThaiComparator(),
                new SwedenComparator());
        for (Comparator<CardModel> comparator : comparators) {
            String name = comparator.getClass().getSimpleName();
            for (CardModel a : cards) {
                for (CardModel b : cards) {
                    // The sign of compare(a, b) must be the negation of the sign of compare(b, a);
                    // for a card compared with itself, both are 0.
                    assertEquals(name, Integer.signum(comparator.compare(a, b)), -Integer.signum(comparator.compare(b, a)));
                    for (CardModel c : cards) {
                        // Transitivity: whenever a ≤ b and b ≤ c, a ≤ c must hold as well; with 16
                        // cards this checks 4096 triples per comparator.
                        if (comparator.compare(a, b) <= 0 && comparator.compare(b, c) <= 0) {
                            assertTrue(name, comparator.compare(a, c) <= 0);
                        }
                    }
                }
            }
        }
    }
}
