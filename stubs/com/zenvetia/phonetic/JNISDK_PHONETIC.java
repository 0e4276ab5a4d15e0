/*
 * Stand-in for the native phonetic library wrapper (com.zenvetia.phonetic.JNISDK_PHONETIC), which
 * is not in the tree. Readings and index letters hand on to ICU4J's collation data (Zhuyin, Pinyin
 * and stroke indexes of Chinese, Korean readings of Hanja) and its Katakana-Hiragana
 * transliterator. 0xFFFF means "no reading", as the callers expect.
 */
package com.zenvetia.phonetic;

import com.ibm.icu.text.AlphabeticIndex;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.Transliterator;
import com.ibm.icu.util.ULocale;

import java.util.Arrays;

public class JNISDK_PHONETIC {

    private static final char NONE = 0xFFFF;
    private static final char FIRST_HANGUL = 0xAC00;
    private static final char LAST_HANGUL = 0xD7A3;

    private static AlphabeticIndex.ImmutableIndex<String> mZhuyinIndex;
    private static AlphabeticIndex.ImmutableIndex<String> mPinyinIndex;
    private static AlphabeticIndex.ImmutableIndex<String> mStrokeIndex;
    private static AlphabeticIndex.ImmutableIndex<String> mKoreanIndex;
    private static Collator mKoreanCollator;
    private static Transliterator mHiragana;

    /**
     * Chinese index character of aChar: mode 1 its Zhuyin initial, 2 its Pinyin initial (A to Z),
     * 3 its stroke count as a character value.
     */
    public static synchronized char CHFindVoice(char aChar, byte aMode) {
        if (aMode == 1) {
            if (mZhuyinIndex == null) {
                mZhuyinIndex = index("zh_Hant@collation=zhuyin");
            }
            return label(mZhuyinIndex, aChar);
        } else if (aMode == 2) {
            if (mPinyinIndex == null) {
                mPinyinIndex = index("zh@collation=pinyin");
            }
            return label(mPinyinIndex, aChar);
        } else if (aMode == 3) {
            if (mStrokeIndex == null) {
                mStrokeIndex = index("zh_Hant@collation=stroke");
            }
            String strokes = fullLabel(mStrokeIndex, aChar).replaceAll("\\D.*", "");
            return strokes.length() == 0 ? NONE : (char) Integer.parseInt(strokes);
        }
        return NONE;
    }

    /**
     * Korean reading of aChar: mode 0 the initial consonant (Hangul compatibility jamo), mode 1
     * the Hangul syllable of a Hanja.
     */
    public static synchronized char KSFindVoice(char aChar, int aMode) {
        if (mKoreanIndex == null) {
            mKoreanIndex = index("ko");
        }
        char initial = label(mKoreanIndex, aChar);
        if (aMode == 0 || initial == NONE) {
            return initial;
        }
        if (aChar >= FIRST_HANGUL && aChar <= LAST_HANGUL) {
            return aChar;
        }
        if (mKoreanCollator == null) {
            mKoreanCollator = Collator.getInstance(ULocale.KOREAN);
        }
        // A Hanja sorts right after the syllable of its reading.
        String key = String.valueOf(aChar);
        int low = FIRST_HANGUL;
        int high = LAST_HANGUL;
        char reading = NONE;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (mKoreanCollator.compare(String.valueOf((char) middle), key) <= 0) {
                reading = (char) middle;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return reading;
    }

    /**
     * Hiragana reading of a Japanese text into aOutput. Returns 1 when found; 0 when the text holds
     * anything but kana, whose reading this stand-in does not have.
     */
    public static synchronized int JPFindVoice(char[] aInput, char[] aOutput, byte[] aDataDir, byte aLanguage) {
        String input = new String(aInput).replace("\0", "");
        boolean hasKana = false;
        for (int i = 0; i < input.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(input.charAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                hasKana = true;
            } else if (script != Character.UnicodeScript.COMMON) {
                return 0;
            }
        }
        if (!hasKana) {
            return 0;
        }
        if (mHiragana == null) {
            mHiragana = Transliterator.getInstance("Katakana-Hiragana");
        }
        String reading = mHiragana.transliterate(input);
        Arrays.fill(aOutput, '\0');
        reading.getChars(0, Math.min(reading.length(), aOutput.length), aOutput, 0);
        return 1;
    }

    private static AlphabeticIndex.ImmutableIndex<String> index(String aLocale) {
        return new AlphabeticIndex<String>(new ULocale(aLocale)).buildImmutableIndex();
    }

    /** The index label of aChar, or "" when it falls outside the index's letters. */
    private static String fullLabel(AlphabeticIndex.ImmutableIndex<String> aIndex, char aChar) {
        AlphabeticIndex.Bucket<String> bucket = aIndex.getBucket(aIndex.getBucketIndex(String.valueOf(aChar)));
        return bucket.getLabelType() == AlphabeticIndex.Bucket.LabelType.NORMAL ? bucket.getLabel() : "";
    }

    private static char label(AlphabeticIndex.ImmutableIndex<String> aIndex, char aChar) {
        String label = fullLabel(aIndex, aChar);
        return label.length() == 0 ? NONE : label.charAt(0);
    }
}
