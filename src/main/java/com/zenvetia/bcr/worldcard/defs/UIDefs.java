package com.zenvetia.bcr.worldcard.defs;

/**
 * Index bar tables, one per sort language. INDEX_BAR_TABLE_X lists the section letters in the
 * order the matching comparator sorts them, "#" (everything else) last; a card's index letter is
 * one of them. INDEX_BAR_TABLE_INTERVALS_X lists the positions in that table that get a slot on
 * the bar, ascending from 0.
 */
public class UIDefs
{
    /** Latin letters. */
    public static final String[] INDEX_BAR_TABLE_ENGLISH = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
    public static final int[] INDEX_BAR_TABLE_INTERVALS_ENGLISH = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26
    };

    /** Hangul initial consonants, then Latin letters. */
    public static final String[] INDEX_BAR_TABLE_KOREAN = {
            "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
    public static final int[] INDEX_BAR_TABLE_INTERVALS_KOREAN = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 19,
            24, 29, 34, 39, 40
    };

    /** Hiragana rows, then Latin letters. */
    public static final String[] INDEX_BAR_TABLE_JAPANESE = {
            "あ", "か", "さ", "た", "な", "は", "ま", "や", "ら", "わ", "A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
    public static final int[] INDEX_BAR_TABLE_INTERVALS_JAPANESE = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 35,
            36
    };

    /** Bopomofo, then Latin letters. */
    public static final String[] INDEX_BAR_TABLE_ZHUYIN = {
            "ㄅ", "ㄆ", "ㄇ", "ㄈ", "ㄉ", "ㄊ", "ㄋ", "ㄌ", "ㄍ", "ㄎ", "ㄏ", "ㄐ", "ㄑ", "ㄒ",
            "ㄓ", "ㄔ", "ㄕ", "ㄖ", "ㄗ", "ㄘ", "ㄙ", "ㄚ", "ㄛ", "ㄜ", "ㄝ", "ㄞ", "ㄟ", "ㄠ",
            "ㄡ", "ㄢ", "ㄣ", "ㄤ", "ㄥ", "ㄦ", "ㄧ", "ㄨ", "ㄩ", "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
    public static final int[] INDEX_BAR_TABLE_INTERVALS_ZHUYIN = {
            0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30,
            32, 34, 36, 37, 42, 47, 52, 57, 62, 63
    };

    /** Latin letters, then stroke counts 1 to 48 (circled numbers, so the raw char order is the stroke order). */
    public static final String[] INDEX_BAR_TABLE_STROKE = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "①", "②",
            "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩", "⑪", "⑫", "⑬", "⑭", "⑮", "⑯",
            "⑰", "⑱", "⑲", "⑳", "㉑", "㉒", "㉓", "㉔", "㉕", "㉖", "㉗", "㉘", "㉙", "㉚",
            "㉛", "㉜", "㉝", "㉞", "㉟", "㊱", "㊲", "㊳", "㊴", "㊵", "㊶", "㊷", "㊸", "㊹",
            "㊺", "㊻", "㊼", "㊽", "#"
    };
    public static final int[] INDEX_BAR_TABLE_INTERVALS_STROKE = {
            0, 5, 10, 15, 20, 25, 26, 29, 32, 35, 38, 41, 44, 47, 50, 53,
            56, 59, 62, 65, 68, 71, 74
    };

    /** Thai consonants, then Latin letters. */
    public static final String[] INDEX_BAR_TABLE_THAI = {
            "ก", "ข", "ฃ", "ค", "ฅ", "ฆ", "ง", "จ", "ฉ", "ช", "ซ", "ฌ", "ญ", "ฎ",
            "ฏ", "ฐ", "ฑ", "ฒ", "ณ", "ด", "ต", "ถ", "ท", "ธ", "น", "บ", "ป", "ผ",
            "ฝ", "พ", "ฟ", "ภ", "ม", "ย", "ร", "ฤ", "ล", "ฦ", "ว", "ศ", "ษ", "ส",
            "ห", "ฬ", "อ", "ฮ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"
    };
    public static final int[] INDEX_BAR_TABLE_INTERVALS_THAI = {
            0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45,
            46, 51, 56, 61, 66, 71, 72
    };

    /** Latin letters with Å, Ä, Ö. */
    public static final String[] INDEX_BAR_TABLE_SWEDEN = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "Å", "Ä",
            "Ö", "#"
    };
    public static final int[] INDEX_BAR_TABLE_INTERVALS_SWEDEN = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29
    };
}
