/*
 * Converts between the app's language codes, small numeric language ids, Android string-resource
 * ids and the codes that the Google and Baidu web translators accept, and fetches translations
 * from those services over HTTPS GET requests. On the Google path, a query URL is built, the whole
 * page is read with its line breaks dropped, one marked HTML fragment is cut out, and a few HTML
 * entities are decoded. On the Baidu path, the target code goes through MappingLangForBaidu, the
 * JSON body is fetched through getWebSearchResult, and the text is handed to BaiDuParser. That
 * parser renders dictionary data as HTML fragments and falls back to the plain translation when it
 * finds none. The outer class holds only constants; each parser instance owns its input and
 * outputs, and parse must run before its output fields are read. Network and JSON failures are
 * printed and turned into empty or fallback strings instead of being thrown.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member of the outer class is static, so callers use it without an instance; the only
 * instance state lives in the nested BaiDuParser.
 */
public class WebDictUtil {
    /**
     * Milliseconds, as HttpURLConnection expects, so 15000 gives a 15 second limit; every request
     * method applies it to both the connect and the read timeout.
     */
    private static final int NETWORK_CONNECT_TIMEOUT = 15000;
    /**
     * The recognition codes share their values with the matching TRANS_ constants (for example
     * RECOG_LANG_JAP and TRANS_LANG_JAP are both "ja"), so a lookup that tests either name matches
     * the same input; only MappingLangForBaidu uses the -Ver and -Hor variants, folding them into
     * their base language.
     */
    public final static String RECOG_LANG_TRAD_CHINESE = "zh-TW";
    public final static String RECOG_LANG_TRAD_CHINESE_VER = "zh-TW-Ver";
    public final static String RECOG_LANG_TRAD_CHINESE_HOR = "zh-TW-Hor";
    public final static String RECOG_LANG_SIMP_CHINESE = "zh-CN";
    public final static String RECOG_LANG_SIMP_CHINESE_VER = "zh-CN-Ver";
    public final static String RECOG_LANG_SIMP_CHINESE_HOR = "zh-CN-Hor";
    public final static String RECOG_LANG_NORWEGIAN = "no";
    public final static String RECOG_LANG_SWEDISH = "sv";
    public final static String RECOG_LANG_FINNISH = "fi";
    public final static String RECOG_LANG_DANISH = "da";
    public final static String RECOG_LANG_HUNGARIAN = "hu";
    public final static String RECOG_LANG_POLISH = "pl";
    public final static String RECOG_LANG_PORTUGUESE = "pt";
    public final static String RECOG_LANG_ITALIAN = "it";
    public final static String RECOG_LANG_SPANISH = "es";
    public final static String RECOG_LANG_FRENCH = "fr";
    public final static String RECOG_LANG_GERMAN = "de";
    public final static String RECOG_LANG_DUTCH = "nl";
    public final static String RECOG_LANG_TURKISH = "tr";
    public final static String RECOG_LANG_RUSSIAN = "ru";
    public final static String RECOG_LANG_ENGLISH = "en";
    public final static String RECOG_LANG_JAP = "ja";
    public final static String RECOG_LANG_JAP_VER = "ja-Ver";
    public final static String RECOG_LANG_JAP_HOR = "ja-Hor";
    public final static String RECOG_LANG_KOREAN = "ko";
    public final static String RECOG_LANG_GREEK = "el";
    public final static String RECOG_LANG_CZECH = "cs";
    public final static String RECOG_LANG_SLOVENIAN = "sl";
    public final static String RECOG_LANG_SLOVAK = "sk";
    public final static String RECOG_LANG_ARABIC= "ar";
    public final static String RECOG_LANG_VIETNAMESE= "vi";
    public final static String RECOG_LANG_CROATIAN= "hr";
    public final static String RECOG_LANG_ROMANIAN= "ro";
    public final static String RECOG_LANG_INDONESIAN = "id";



    /**
     * Translation codes in the form that the Google lookups compare against and return;
     * MappingLangForGoogle hands these values back as its result.
     */
    public final static String TRANS_LANG_TRAD_CHINESE = "zh-TW";
    public final static String TRANS_LANG_SIMP_CHINESE = "zh-CN";
    public final static String TRANS_LANG_NORWEGIAN = "no";
    public final static String TRANS_LANG_HUNGARIAN = "hu";
    public final static String TRANS_LANG_POLISH = "pl";
    public final static String TRANS_LANG_PORTUGUESE = "pt";
    public final static String TRANS_LANG_ITALIAN = "it";
    public final static String TRANS_LANG_SPANISH = "es";
    public final static String TRANS_LANG_FRENCH = "fr";
    public final static String TRANS_LANG_GERMAN = "de";
    public final static String TRANS_LANG_DUTCH = "nl";
    public final static String TRANS_LANG_TURKISH = "tr";
    public final static String TRANS_LANG_RUSSIAN = "ru";
    public final static String TRANS_LANG_JAP = "ja";
    public final static String TRANS_LANG_KOREAN = "ko";
    public final static String TRANS_LANG_GREEK = "el";
    public final static String TRANS_LANG_ENGLISH = "en";
    public final static String TRANS_LANG_SWEDISH = "sv";
    public final static String TRANS_LANG_CZECH = "cs";
    public final static String TRANS_LANG_SLOVAK = "sk";
    public final static String TRANS_LANG_ARABIC= "ar";
    public final static String TRANS_LANG_FINNISH = "fi";


    /**
     * The further codes here are returned by MappingLangForGoogle, but several have no branch in
     * queryLangResourceIDByGoogle; for example "bs" falls through to the English resource there.
     */
    public final static String TRANS_LANG_BOSNIAN = "bs";
    public final static String TRANS_LANG_BULGARIAN = "bg";
    public final static String TRANS_LANG_CATALAN = "ca";
    public final static String TRANS_LANG_CROATIAN = "hr";
    public final static String TRANS_LANG_DANISH = "da";
    public final static String TRANS_LANG_ESTONIAN = "et";
    public final static String TRANS_LANG_FILIPINO = "tl";
    public final static String TRANS_LANG_GALICIAN = "gl";
    public final static String TRANS_LANG_GEORGIAN = "ka";
    public final static String TRANS_LANG_GUJARATI = "gu";
    public final static String TRANS_LANG_HAITIANCREOLE = "ht";
    public final static String TRANS_LANG_HEBREW = "iw";
    public final static String TRANS_LANG_HINDI = "hi";
    public final static String TRANS_LANG_ICELANDIC = "is";
    public final static String TRANS_LANG_INDONESIAN = "id";
    public final static String TRANS_LANG_IRISH = "ga";
    public final static String TRANS_LANG_KANNADA = "kn";
    public final static String TRANS_LANG_LATIN = "la";
    public final static String TRANS_LANG_LATVIAN = "lv";
    public final static String TRANS_LANG_LITHUANIAN = "lt";
    public final static String TRANS_LANG_MACEDONIAN = "mk";
    public final static String TRANS_LANG_MALAY = "ms";
    public final static String TRANS_LANG_MALAYALAM = "ml";
    public final static String TRANS_LANG_MALTESE = "mt";
    public final static String TRANS_LANG_MARATHI = "mr";
    public final static String TRANS_LANG_PERSIAN = "fa";
    public final static String TRANS_LANG_ROMANIAN = "ro";
    public final static String TRANS_LANG_SERBIAN = "sr";
    public final static String TRANS_LANG_SLOVENIAN = "sl";
    public final static String TRANS_LANG_SWAHILI = "sw";
    public final static String TRANS_LANG_TAMIL = "ta";
    public final static String TRANS_LANG_TELUGU = "te";
    public final static String TRANS_LANG_THAI = "th";
    public final static String TRANS_LANG_UKRAINIAN = "uk";
    public final static String TRANS_LANG_URDU = "ur";
    public final static String TRANS_LANG_VIETNAMESE = "vi";
    public final static String TRANS_LANG_WELSH = "cy";
    public final static String TRANS_LANG_YIDDISH = "yi";
    public final static String TRANS_LANG_INTERLINGUA = "eo";
    public final static String TRANS_LANG_JAVANESE = "jw";
    public final static String TRANS_LANG_KHMER = "km";
    public final static String TRANS_LANG_LAO = "lo";
    public final static String TRANS_LANG_AFRIKAANS = "af";
    public final static String TRANS_LANG_ALBANIAN = "sq";
    public final static String TRANS_LANG_ARMENIAN = "hy";
    public final static String TRANS_LANG_AZERBAIJANI = "az";
    public final static String TRANS_LANG_BASQUE = "eu";
    public final static String TRANS_LANG_BELARUSIAN = "be";
    public final static String TRANS_LANG_BENGALI = "bn";
    public final static String TRANS_LANG_CEBUANO = "ceb";
    public final static String TRANS_LANG_CHICHEWA = "ny";
    public final static String TRANS_LANG_HAUSA = "ha";
    public final static String TRANS_LANG_HMONG = "hmn";
    public final static String TRANS_LANG_IGBO = "ig";
    public final static String TRANS_LANG_KAZAKH = "kk";
    public final static String TRANS_LANG_MAORI = "mi";
    public final static String TRANS_LANG_MOGOLIAN = "mn";
    public final static String TRANS_LANG_MYANMAR = "my";
    public final static String TRANS_LANG_NEPALESE = "ne";
    public final static String TRANS_LANG_ISIZULU = "zu";
    public final static String TRANS_LANG_PANJABI = "pa";
    public final static String TRANS_LANG_SESOTHO = "st";
    public final static String TRANS_LANG_SINHALA = "si";
    public final static String TRANS_LANG_SOMALI = "so";
    public final static String TRANS_LANG_TAJIK = "tg";
    public final static String TRANS_LANG_UZBEK = "uz";
    public final static String TRANS_LANG_YORUBA = "yo";
    public final static String TRANS_LANG_MALAGASY = "mg";
    public final static String TRANS_LANG_BASA_SUNDA = "su";

    // convert google translate language MApping Resource ID
    public static int queryLangResourceIDByGoogle(String strLang) {
        // Any code without a branch, including an empty string, keeps this English default;
        // strLang itself must be non-null, because equalsIgnoreCase is called on it.
        int nResource = R.string.Lang_EN;

        // The comparisons ignore case and the first match wins, so "ZH-tw" yields Lang_B5 and
        // "zh-CN" yields Lang_GB; the two Chinese scripts stay separate here, unlike in the Baidu
        // lookup.
        if (strLang.equalsIgnoreCase(TRANS_LANG_TRAD_CHINESE))
            nResource = R.string.Lang_B5;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_SIMP_CHINESE))
            nResource = R.string.Lang_GB;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_GERMAN))
            nResource = R.string.Lang_DE;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_FRENCH))
            nResource = R.string.Lang_FR;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_ITALIAN))
            nResource = R.string.Lang_IT;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_SPANISH))
            nResource = R.string.Lang_ES;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_NORWEGIAN))
            nResource = R.string.Lang_NO;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_HUNGARIAN))
            nResource = R.string.Lang_HU;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_POLISH))
            nResource = R.string.Lang_PL;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_SWEDISH))
            nResource = R.string.Lang_SE;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_DUTCH))
            nResource = R.string.Lang_NL;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_TURKISH))
            nResource = R.string.Lang_TR;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_RUSSIAN))
            nResource = R.string.Lang_RU;
        else if (strLang.equalsIgnoreCase(RECOG_LANG_JAP))
            nResource = R.string.Lang_JP;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_KOREAN))
            nResource = R.string.Lang_KS;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_DANISH))
            nResource = R.string.Lang_DK;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_FINNISH))
            nResource = R.string.Lang_FI;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_PORTUGUESE))
            nResource = R.string.Lang_PT;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_GREEK))
            nResource = R.string.Lang_GR;
        else if (strLang.equalsIgnoreCase(RECOG_LANG_PORTUGUESE))
            nResource = R.string.Lang_BR;
        else if (strLang.equalsIgnoreCase(RECOG_LANG_SPANISH))
            nResource = R.string.Lang_MX;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_CZECH))
            nResource = R.string.Lang_CZ;
        else if (strLang.equalsIgnoreCase(RECOG_LANG_SLOVAK))
            nResource = R.string.Lang_SK;
        else if (strLang.equalsIgnoreCase(RECOG_LANG_ARABIC))
            nResource = R.string.Lang_AR;
        return nResource;
    }

    // Convert Baidu language to Resource ID
    public static int queryLangResourceIDByBaidu(String strLang) {
        // English is again the default, for example for "th" or "nl", which have no branch here.
        int nResource = R.string.Lang_EN;
        // Traditional and simplified Chinese both collapse to Lang_ZH, so "zh-TW" and "zh-CN" give
        // the same resource id.
        if (strLang.equalsIgnoreCase(TRANS_LANG_TRAD_CHINESE))
            nResource = R.string.Lang_ZH;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_SIMP_CHINESE))
            nResource = R.string.Lang_ZH;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_GERMAN))
            nResource = R.string.Lang_DE;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_SPANISH))
            nResource = R.string.Lang_ES;
        else if (strLang.equalsIgnoreCase("ja"))
            nResource = R.string.Lang_JP;
        else if (strLang.equalsIgnoreCase("ko"))
            nResource = R.string.Lang_KS;
        else if (strLang.equalsIgnoreCase("fr"))
            nResource = R.string.Lang_FR;
        else if (strLang.equalsIgnoreCase("pt"))
            nResource = R.string.Lang_PT;
        else if (strLang.equalsIgnoreCase("it"))
            nResource = R.string.Lang_IT;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_RUSSIAN))
            nResource = R.string.Lang_RU;
        else if (strLang.equalsIgnoreCase(TRANS_LANG_ARABIC))
            nResource = R.string.Lang_AR;
        return nResource;
    }

    // Convert the language id to a Baidu language code
    public static String queryLangByBaidu(Byte ucLang) {
        // Ids without a case keep "auto", for example 8 or any negative byte; several results use
        // the service's own spellings ("fra", "spa", "jp", "kor", "ara") rather than the
        // two-letter forms used elsewhere.
        String strLang = "auto";
        // The switch unboxes the Byte, so ucLang must be non-null; ids 0, 1 and 2 share the "zh"
        // result, and 19 and 21 share "pt".
        switch (ucLang) {
            case 0:
            case 1:
            case 2:
                strLang = "zh";
                break;
            case 3:
                strLang = "en";
                break;
            case 4:
                strLang = "de";
                break;
            case 5:
                strLang = "fra";
                break;
            case 6:
                strLang = "it";
                break;
            case 7:
                strLang = "spa";
                break;
            case 15:
                strLang = "jp";
                break;
            case 16:
                strLang = "kor";
                break;
            case 14:
                strLang = "ru";
                break;
            case 19:
            case 21:
                strLang = "pt";
                break;
            case 25:
                strLang = "ara";
                break;
            case 26:
                strLang = "th";
                break;
        }
        return strLang;
    }

    // Convert the language id to a Google language code
    public static String queryLangByGoogle(Byte ucLang) {
        // Same id scheme as queryLangByBaidu but with Google codes: ids 0 and 1 give "zh-TW",
        // while 2 gives "zh-CN"; 7 and 22 both give "es", 19 and 21 both give "pt", and any id
        // outside 0 to 26 gives "auto".
        String strLang = "auto";

        // Unboxing the Byte here likewise requires a non-null argument.
        switch (ucLang) {
            case 0:
            case 1:
                strLang = "zh-TW";
                break;
            case 2:
                strLang = "zh-CN";
                break;
            case 3:
                strLang = "en";
                break;
            case 4:
                strLang = "de";
                break;
            case 5:
                strLang = "fr";
                break;
            case 6:
                strLang = "it";
                break;
            case 7:
                strLang = "es";
                break;
            case 8:
                strLang = "no";
                break;
            case 9:
                strLang = "hu";
                break;
            case 10:
                strLang = "pl";
                break;
            case 11:
                strLang = "sv";
                break;
            case 12:
                strLang = "nl";
                break;
            case 13:
                strLang = "tr";
                break;
            case 14:
                strLang = "ru";
                break;
            case 15:
                strLang = "ja";
                break;
            case 16:
                strLang = "ko";
                break;
            case 17:
                strLang = "da";
                break;
            case 18:
                strLang = "fi";
                break;
            case 19:
                strLang = "pt";
                break;
            case 20:
                strLang = "el";
                break;
            case 21:
                strLang = "pt";
                break;
            case 22:
                strLang = "es";
                break;
            case 23:
                strLang = "cs";
                break;
            case 24:
                strLang = "sk";
                break;
            case 25:
                strLang = "ar";
                break;
            case 26:
                strLang = "th";
                break;
        }

        return strLang;
    }

    //----------------
    // Build the Google mobile translate query URL for the given languages and text.
    //----------------
    private static String getSearchGooglePath(String lang_from, String lang_to, String txtSearch) {
        String strPath = "";

        // hl and tl both carry the target language, and sl carries the source; only the search
        // text is URL-encoded, through the one-argument URLEncoder.encode, which uses the platform
        // default charset and turns "a b" into "a+b". The language codes go in unescaped, so they
        // are expected to be plain codes such as "en".
        strPath = "https://translate.google.com/m?"
                + "hl=" + lang_to
                + "&sl=" + lang_from
                + "&tl=" + lang_to
                + "&ie=UTF-8&q=" + java.net.URLEncoder.encode(txtSearch);

        return strPath;
    }

    //----------------
    // Google search the keyword, resultStr returns the web page content
    //----------------
    public static String searchGoogleDic(String lang_from, String lang_to, String txtSearch) {
        // Stays empty unless a page is read and the marked div is found; callers therefore get ""
        // both for a failed request and for a page without a match.
        String resultStr = "";
        URL url = null;
        HttpURLConnection conn = null;

        String path = getSearchGooglePath(lang_from, lang_to, txtSearch);
        try {
            url = new URL(path);
            // For an https URL, openConnection returns an HttpsURLConnection, which is a subclass
            // of HttpURLConnection, so the cast holds.
            conn = (HttpURLConnection) url
                    .openConnection();

            if (conn != null) {
                // Connect and read each get the 15 second limit; hitting either raises
                // SocketTimeoutException, which is caught below.
                conn.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
                conn.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
                conn.setRequestMethod("GET");
                // All three request methods send the same desktop browser User-Agent string.
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");

                // After connect, getInputStream throws an IOException when the server answers with
                // an error status, so such responses end in the catch blocks and return "".
                conn.connect();

                // Check the resulting web page
                InputStream istr = conn.getInputStream();
                if (istr != null) {
                    // InputStreamReader without a charset decodes with the platform default;
                    // readLine strips line terminators, so "a\nb" in the body becomes "ab" in
                    // bufResult, and markers that span a line break still match.
                    StringBuffer bufResult = new StringBuffer();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(istr));
                    String data = null;
                    while ((data = reader.readLine()) != null) {
                        bufResult.append(data);
                    }
                    // The reader is closed before parsing, so the HTML is worked on only from the
                    // in-memory copy.
                    reader.close();
                    istr.close();

                    // process search result
                    StringBuilder result1 = new StringBuilder();
                    // extract translation
                    // <div dir="ltr" class="t0">...</div>
                    result1.append(findHtmlStringByTag(bufResult.toString(), "<div dir=\"ltr\" class=\"t0\">", "</div>", true));
                    // process search result
                    resultStr = result1.toString();
                    // resultStr now holds the text between the first opening tag <div dir="ltr"
                    // class="t0"> and the next "</div>", with inner markup left as is, or "" when
                    // either tag is missing.
                    resultStr = resultStr.replaceAll("</div>", "");
                    if (resultStr != null) {
                        // Only the four entities handled by htmlStringReplace are decoded; others,
                        // such as "&lt;", reach the caller unchanged.
                        resultStr = htmlStringReplace(resultStr);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // Each failure is only printed; control falls through to the return with resultStr
            // still "".
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // The finally block releases the connection on both the success path and the
                // exception paths.
                conn.disconnect();
            }
        }
        return resultStr;
    }

    public static String MappingLangForGoogle(String strLang)
    {
        // Both the hyphen and underscore spellings of the Chinese codes are accepted (for example
        // "ZH_cn" gives "zh-CN"); the rest mostly map a code to the same code, and anything
        // unmatched, including "en" itself, ends in the final else as "en", so the result is never
        // empty.
        String strMappingLang = "";

        if (strLang.equalsIgnoreCase("zh-TW") || strLang.equalsIgnoreCase("zh_TW"))
            strMappingLang = TRANS_LANG_TRAD_CHINESE;
        else if (strLang.equalsIgnoreCase("zh-CN") || strLang.equalsIgnoreCase("zh_CN"))
            strMappingLang = TRANS_LANG_SIMP_CHINESE;
        else if (strLang.equalsIgnoreCase("ja"))
            strMappingLang = TRANS_LANG_JAP;
        else if (strLang.equalsIgnoreCase("ko"))
            strMappingLang = TRANS_LANG_KOREAN;
        else if (strLang.equalsIgnoreCase("fr"))
            strMappingLang = TRANS_LANG_FRENCH;
        else if (strLang.equalsIgnoreCase("de"))
            strMappingLang = TRANS_LANG_GERMAN;
        else if (strLang.equalsIgnoreCase("it"))
            strMappingLang = TRANS_LANG_ITALIAN;
        else if (strLang.equalsIgnoreCase("es"))
            strMappingLang = TRANS_LANG_SPANISH;
        else if (strLang.equalsIgnoreCase("pt"))
            strMappingLang = TRANS_LANG_PORTUGUESE;
        else if (strLang.equalsIgnoreCase("no"))
            strMappingLang = TRANS_LANG_NORWEGIAN;
        else if (strLang.equalsIgnoreCase("fi"))
            strMappingLang = TRANS_LANG_FINNISH;
        else if (strLang.equalsIgnoreCase("cs"))
            strMappingLang = TRANS_LANG_CZECH;
        else if (strLang.equalsIgnoreCase("sv"))
            strMappingLang = TRANS_LANG_SWEDISH;
        else if (strLang.equalsIgnoreCase("af"))
            strMappingLang = TRANS_LANG_AFRIKAANS;
        else if (strLang.equalsIgnoreCase("sq"))
            strMappingLang = TRANS_LANG_ALBANIAN;
        else if (strLang.equalsIgnoreCase("ar"))
            strMappingLang = TRANS_LANG_ARABIC;
        else if (strLang.equalsIgnoreCase("hy"))
            strMappingLang = TRANS_LANG_ARMENIAN;
        else if (strLang.equalsIgnoreCase("az"))
            strMappingLang = TRANS_LANG_AZERBAIJANI;
        else if (strLang.equalsIgnoreCase("eu"))
            strMappingLang = TRANS_LANG_BASQUE;
        else if (strLang.equalsIgnoreCase("be"))
            strMappingLang = TRANS_LANG_BELARUSIAN;
        else if (strLang.equalsIgnoreCase("bn"))
            strMappingLang = TRANS_LANG_BENGALI;
        else if (strLang.equalsIgnoreCase("bg"))
            strMappingLang = TRANS_LANG_BULGARIAN;
        else if (strLang.equalsIgnoreCase("ca"))
            strMappingLang = TRANS_LANG_CATALAN;
        else if (strLang.equalsIgnoreCase("hr"))
            strMappingLang = TRANS_LANG_CROATIAN;
        else if (strLang.equalsIgnoreCase("da"))
            strMappingLang = TRANS_LANG_DANISH;
        else if (strLang.equalsIgnoreCase("nl"))
            strMappingLang = TRANS_LANG_DUTCH;
        else if (strLang.equalsIgnoreCase("et"))
            strMappingLang = TRANS_LANG_ESTONIAN;
        else if (strLang.equalsIgnoreCase("tl"))
            strMappingLang = TRANS_LANG_FILIPINO;
        else if (strLang.equalsIgnoreCase("gl"))
            strMappingLang = TRANS_LANG_GALICIAN;
        else if (strLang.equalsIgnoreCase("ka"))
            strMappingLang = TRANS_LANG_GEORGIAN;
        else if (strLang.equalsIgnoreCase("el"))
            strMappingLang = TRANS_LANG_GREEK;
        else if (strLang.equalsIgnoreCase("gu"))
            strMappingLang = TRANS_LANG_GUJARATI;
        else if (strLang.equalsIgnoreCase("ht"))
            strMappingLang = TRANS_LANG_HAITIANCREOLE;
        else if (strLang.equalsIgnoreCase("iw"))
            strMappingLang = TRANS_LANG_HEBREW;
        else if (strLang.equalsIgnoreCase("hi"))
            strMappingLang = TRANS_LANG_HINDI;
        else if (strLang.equalsIgnoreCase("hu"))
            strMappingLang = TRANS_LANG_HUNGARIAN;
        else if (strLang.equalsIgnoreCase("is"))
            strMappingLang = TRANS_LANG_ICELANDIC;
        else if (strLang.equalsIgnoreCase("id"))
            strMappingLang = TRANS_LANG_INDONESIAN;
        else if (strLang.equalsIgnoreCase("ga"))
            strMappingLang = TRANS_LANG_IRISH;
        else if (strLang.equalsIgnoreCase("kn"))
            strMappingLang = TRANS_LANG_KANNADA;
        else if (strLang.equalsIgnoreCase("la"))
            strMappingLang = TRANS_LANG_LATIN;
        else if (strLang.equalsIgnoreCase("lv"))
            strMappingLang = TRANS_LANG_LATVIAN;
        else if (strLang.equalsIgnoreCase("lt"))
            strMappingLang = TRANS_LANG_LITHUANIAN;
        else if (strLang.equalsIgnoreCase("mk"))
            strMappingLang = TRANS_LANG_MACEDONIAN;
        else if (strLang.equalsIgnoreCase("ms"))
            strMappingLang = TRANS_LANG_MALAY;
        else if (strLang.equalsIgnoreCase("ml"))
            strMappingLang = TRANS_LANG_MALAYALAM;
        else if (strLang.equalsIgnoreCase("mt"))
            strMappingLang = TRANS_LANG_MALTESE;
        else if (strLang.equalsIgnoreCase("mr"))
            strMappingLang = TRANS_LANG_MARATHI;
        else if (strLang.equalsIgnoreCase("fa"))
            strMappingLang = TRANS_LANG_PERSIAN;
        else if (strLang.equalsIgnoreCase("pl"))
            strMappingLang = TRANS_LANG_POLISH;
        else if (strLang.equalsIgnoreCase("ro"))
            strMappingLang = TRANS_LANG_ROMANIAN;
        else if (strLang.equalsIgnoreCase("ru"))
            strMappingLang = TRANS_LANG_RUSSIAN;
        else if (strLang.equalsIgnoreCase("sr"))
            strMappingLang = TRANS_LANG_SERBIAN;
        else if (strLang.equalsIgnoreCase("sk"))
            strMappingLang = TRANS_LANG_SLOVAK;
        else if (strLang.equalsIgnoreCase("sl"))
            strMappingLang =  TRANS_LANG_SLOVENIAN;
        else if (strLang.equalsIgnoreCase("sw"))
            strMappingLang = TRANS_LANG_SWAHILI;
        else if (strLang.equalsIgnoreCase("ta"))
            strMappingLang = TRANS_LANG_TAMIL;
        else if (strLang.equalsIgnoreCase("te"))
            strMappingLang = TRANS_LANG_TELUGU;
        else if (strLang.equalsIgnoreCase("th"))
            strMappingLang = TRANS_LANG_THAI;
        else if (strLang.equalsIgnoreCase("tr"))
            strMappingLang = TRANS_LANG_TURKISH;
        else if (strLang.equalsIgnoreCase("uk"))
            strMappingLang = TRANS_LANG_UKRAINIAN;
        else if (strLang.equalsIgnoreCase("ur"))
            strMappingLang = TRANS_LANG_URDU;
        else if (strLang.equalsIgnoreCase("vi"))
            strMappingLang = TRANS_LANG_VIETNAMESE;
        else if (strLang.equalsIgnoreCase("cy"))
            strMappingLang = TRANS_LANG_WELSH;
        else if (strLang.equalsIgnoreCase("yi"))
            strMappingLang = TRANS_LANG_YIDDISH;
        else if (strLang.equalsIgnoreCase("eo"))
            strMappingLang = TRANS_LANG_INTERLINGUA;
        else if (strLang.equalsIgnoreCase("jw"))
            strMappingLang = TRANS_LANG_JAVANESE;
        else if (strLang.equalsIgnoreCase("km"))
            strMappingLang = TRANS_LANG_KHMER;
        else if (strLang.equalsIgnoreCase("lo"))
            strMappingLang = TRANS_LANG_LAO;
        else if (strLang.equalsIgnoreCase("bs"))
            strMappingLang = TRANS_LANG_BOSNIAN;
        else if (strLang.equalsIgnoreCase("ceb"))
            strMappingLang = TRANS_LANG_CEBUANO;
        else if (strLang.equalsIgnoreCase("hmn"))
            strMappingLang = TRANS_LANG_HMONG;
        else if (strLang.equalsIgnoreCase("mi"))
            strMappingLang = TRANS_LANG_MAORI;
        else if (strLang.equalsIgnoreCase("ne"))
            strMappingLang = TRANS_LANG_NEPALESE;
        else if (strLang.equalsIgnoreCase("ne"))
            strMappingLang = TRANS_LANG_NEPALESE;
        else if (strLang.equalsIgnoreCase("ig"))
            strMappingLang = TRANS_LANG_IGBO;
        else if (strLang.equalsIgnoreCase("su"))
            strMappingLang = TRANS_LANG_BASA_SUNDA;
        else if (strLang.equalsIgnoreCase("ny"))
            strMappingLang = TRANS_LANG_CHICHEWA;
        else if (strLang.equalsIgnoreCase("zu"))
            strMappingLang = TRANS_LANG_ISIZULU;
        else if (strLang.equalsIgnoreCase("kk"))
            strMappingLang = TRANS_LANG_KAZAKH;
        else if (strLang.equalsIgnoreCase("pa"))
            strMappingLang = TRANS_LANG_PANJABI;
        else if (strLang.equalsIgnoreCase("uz"))
            strMappingLang = TRANS_LANG_UZBEK;
        else if (strLang.equalsIgnoreCase("so"))
            strMappingLang = TRANS_LANG_SOMALI;
        else if (strLang.equalsIgnoreCase("mg"))
            strMappingLang = TRANS_LANG_MALAGASY;
        else if (strLang.equalsIgnoreCase("tg"))
            strMappingLang = TRANS_LANG_TAJIK;
        else if (strLang.equalsIgnoreCase("st"))
            strMappingLang = TRANS_LANG_SESOTHO;
        else if (strLang.equalsIgnoreCase("mn"))
            strMappingLang = TRANS_LANG_MOGOLIAN;
        else if (strLang.equalsIgnoreCase("ha"))
            strMappingLang = TRANS_LANG_HAUSA;
        else if (strLang.equalsIgnoreCase("my"))
            strMappingLang = TRANS_LANG_MYANMAR;
        else if (strLang.equalsIgnoreCase("si"))
            strMappingLang = TRANS_LANG_SINHALA;
        else if (strLang.equalsIgnoreCase("yo"))
            strMappingLang = TRANS_LANG_YORUBA;
        else
            strMappingLang = TRANS_LANG_ENGLISH;

        // Because of the English fallback, a caller cannot tell from the result whether the input
        // was recognized.
        return strMappingLang;
    }


    // Convert language to Baidu understand language type
    // In order to correctly search baidu
    public static String MappingLangForBaidu(String strLang) {
        // Starts as the input, so a code with no branch passes through unchanged, for example "nl"
        // stays "nl"; unlike the Google mapping, these tests use equals and are case-sensitive, so
        // "JA" also passes through untouched.
        String strMappingLang = strLang;
        // All four Japanese forms become "jp", and all eight Chinese forms, both scripts and their
        // -Ver and -Hor variants, become "zh"; for example "zh-TW-Ver" gives "zh".
        if (strLang.equals(RECOG_LANG_JAP) || strLang.equals(TRANS_LANG_JAP)
                || strLang.equals(RECOG_LANG_JAP_HOR) || strLang.equals(RECOG_LANG_JAP_VER))
            strMappingLang = "jp";
        else if (strLang.equals(RECOG_LANG_TRAD_CHINESE) || strLang.equals(TRANS_LANG_TRAD_CHINESE)
                || strLang.equals(RECOG_LANG_TRAD_CHINESE_HOR) || strLang.equals(RECOG_LANG_TRAD_CHINESE_VER)
                || strLang.equals(RECOG_LANG_SIMP_CHINESE) || strLang.equals(TRANS_LANG_SIMP_CHINESE)
                || strLang.equals(RECOG_LANG_SIMP_CHINESE_HOR) || strLang.equals(RECOG_LANG_SIMP_CHINESE_VER))
            strMappingLang = "zh";
        else if (strLang.equals(RECOG_LANG_ARABIC) || strLang.equals(TRANS_LANG_ARABIC))
            strMappingLang = "ara";
        else if (strLang.equals(RECOG_LANG_SPANISH) || strLang.equals(TRANS_LANG_SPANISH))
            strMappingLang = "spa";
        else if (strLang.equals(RECOG_LANG_KOREAN) || strLang.equals(TRANS_LANG_KOREAN))
            strMappingLang = "kor";
        else if (strLang.equals(RECOG_LANG_FRENCH) || strLang.equals(TRANS_LANG_FRENCH))
            strMappingLang = "fra";
        else if (strLang.equals(RECOG_LANG_RUSSIAN) || strLang.equals(TRANS_LANG_RUSSIAN))
            strMappingLang = "ru";
        else if (strLang.equals(RECOG_LANG_GERMAN) || strLang.equals(TRANS_LANG_GERMAN))
            strMappingLang = "de";
        else if (strLang.equals(RECOG_LANG_PORTUGUESE) || strLang.equals(TRANS_LANG_PORTUGUESE))
            strMappingLang = "pt";
        else if (strLang.equals(RECOG_LANG_ITALIAN) || strLang.equals(TRANS_LANG_ITALIAN))
            strMappingLang = "it";
        else if (strLang.equals(RECOG_LANG_ENGLISH) || strLang.equals(TRANS_LANG_ENGLISH))
            strMappingLang = "en";
        else if (strLang.equals(TRANS_LANG_THAI))
            strMappingLang = "th";

        return strMappingLang;
    }

    //----------------
    // Build the Baidu translate query URL for the given languages and text.
    //----------------
    private static String getSearchBaiduPath(String lang_from, String lang_to, String txtSearch) {
        String strPath = "";
        // Only the target goes through MappingLangForBaidu; lang_from is inserted unchanged, so
        // from "auto" and to "ja" produce from=auto&to=jp.
        lang_to = MappingLangForBaidu(lang_to);

        // As in the Google path, only the query text is URL-encoded, with the platform default
        // charset, and translatetype is fixed to realtime.
        strPath = "https://fanyi.baidu.com/v2transapi?"
                + "from=" + lang_from
                + "&to=" + lang_to
                + "&query=" + java.net.URLEncoder.encode(txtSearch)
                + "&translatetype=realtime";
        return strPath;
    }

    //----------------
    // Baidu search the keyword, resultStr returns the web page content
    //----------------
    public static String searchBaiduDic(String lang_from, String lang_to, String txtSearch) {
        String path = getSearchBaiduPath(lang_from, lang_to, txtSearch);
        // getWebSearchResult returns an empty builder when the request fails, so response is ""
        // and parse then leaves both outputs empty.
        String response = getWebSearchResult(path).toString();
        BaiDuParser parser = new BaiDuParser(response);
        // parse is private to the nested class, but Java lets the enclosing class call it; it must
        // run before dictionaryString is read, or the field keeps its initial "".
        parser.parse();
        // The returned text is a dictionary HTML fragment, an error block, or the plain
        // translation used as a fallback.
        return parser.dictionaryString;
    }

    //---------------------------------------------
    // Connect through Http and access response result
    //---------------------------------------------
    private static StringBuilder getWebSearchResult(String strPath) {
        // Lines are appended as they arrive, so a read that fails partway returns whatever came in
        // before the failure rather than an empty result.
        StringBuilder Result = new StringBuilder();
        String user_agent = "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)";
        HttpURLConnection mConn = null;

        try {
            URL urlSearch = new URL(strPath);

            mConn = (HttpURLConnection) urlSearch.openConnection();
            mConn.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
            mConn.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
            mConn.setRequestMethod("GET");

            mConn.setRequestProperty("User-Agent", user_agent);
            mConn.connect();
            // As in searchGoogleDic, the body is decoded with the default charset and its lines
            // are joined without separators.
            BufferedReader reader = new BufferedReader(new InputStreamReader(mConn.getInputStream()));
            String data = null;
            while ((data = reader.readLine()) != null) {
                Result.append(data);
            }
            reader.close();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mConn != null) {
                mConn.disconnect();
            }
        }

        return Result;
    }


    ///////////////////////////////////////////////////////////////////////

    private static String findHtmlStringByTag(String strHTML, String strTagBegin, String strTagEnd, boolean offsetBegin) {
        String ret = "";

        // With offsetBegin true, only the text strictly between the two tags is returned; for
        // "<p>x</p>" with tags "<p>" and "</p>", idx is 0, endIdx is 4, and the result is "x".
        int idx = strHTML.indexOf(strTagBegin);
        if (idx != -1) {
            // The end-tag search starts at idx rather than after the start tag, so an end tag that
            // appears only before the start tag is never matched; in that case indexOf gives -1,
            // the test fails, and the result is "".
            int endIdx = strHTML.indexOf(strTagEnd, idx);
            if (endIdx > idx) {
                if (offsetBegin)
                    ret = strHTML.substring(idx + strTagBegin.length(), endIdx);
                else
                    ret = strHTML.substring(idx, endIdx + strTagEnd.length() - 1);
            }
        }
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////

    // <span title="把戲"> </span>
    // <div id=result_box dir="ltr"><span class=hps>Trick</span></div>
    public static String searchGoogleTran(Context cont, String lang_from, String lang_to, String txtSearch) {

        URL url = null;
        // This variant reads the full desktop translation page rather than the mobile one; hl is
        // fixed to "zh-tw", and only the search text is URL-encoded.
        String path = "https://translate.google.com/?hl=zh-tw&oe=UTF8&sl=" + lang_from + "&tl=" + lang_to + "&q=" + URLEncoder.encode(txtSearch);// encode
        HttpURLConnection connection = null;

        try {
            url = new URL(path);
            // Connection setup, User-Agent and timeouts mirror searchGoogleDic.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
            connection.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
            connection.setRequestMethod("GET");
            String user_agent = "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)";
            connection.setRequestProperty("User-Agent", user_agent);
            connection.connect();
            InputStream istr = connection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(istr));
            StringBuffer bufResult = new StringBuffer();
            String data = null;
            while ((data = reader.readLine()) != null) {
                bufResult.append(data);
            }
            reader.close();
            //<span title="把戲"> </span>
            // <div id=result_box dir="ltr"><span class=hps>Trick</span></div>
            String metaTagBefore = "<span title=";
            // The span with a title attribute is looked for first; only when it is missing is
            // "<span id=result_box" tried, and when neither is present the method returns "" at
            // once.
            int position = bufResult.indexOf(metaTagBefore);
            String metaTagAfter = "<span id=result_box";
            int position2 = -1;

            if (position == -1) {
                position2 = bufResult.indexOf(metaTagAfter);
                if (position2 == -1) {
                    return "";
                }
            }

            int position3 = -1;
            String translateResult = "";
            // position3 is the first '>' after whichever marker was found, that is, the end of its
            // opening tag; for "xx<span title=\"a\">Trick</span>", position is 2 and position3 is
            // 17.
            if (position2 != -1) {
                position3 = bufResult.indexOf(">", position2);
            } else {
                position3 = bufResult.indexOf(">", position);
            }

            if (position3 != -1) {
                String metaforEnd = "</span>";
                int position4 = bufResult.indexOf(metaforEnd, position3);
                if (position4 != -1) {
                    // Continuing that example, the closing span is found at 23, and substring(18,
                    // 23) yields "Trick".
                    translateResult = bufResult.substring(position3 + 1, position4);
                    // The page buffer is emptied once the fragment has been copied out; nothing
                    // reads bufResult after this point.
                    bufResult.delete(0, bufResult.length());
                    // The value returned is the fragment after htmlStringReplace has decoded its
                    // entities.
                    translateResult = String.valueOf(htmlStringReplace(translateResult).toCharArray());
                } else {
                    return "";
                }
            } else {
                return "";
            }

            return translateResult;
        } catch (SocketTimeoutException e) {
            // MalformedURLException is a subclass of IOException, so a bad URL is also caught here
            // and the method returns "" after the finally block.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    private static String htmlStringReplace(String html) {
        // The replacements run in this order, so text made by an earlier step is decoded again by
        // a later one: "&amp;nbsp;" becomes "&nbsp;" and then a single space.
        html = html.replace("&amp;", "&");
        html = html.replace("&apos;", "'");
        html = html.replace("&#39;", "'");
        html = html.replace("&nbsp;", " ");
        return html;
    }

    /**
     * Turns one JSON response body into two public results, translatedString (the first
     * translation entry) and dictionaryString (HTML built from the dictionary part, an error
     * block, or the translation as a fallback); both start as "", and parse is meant to run once
     * per instance.
     */
    public static class BaiDuParser {
        private String jsonString = "";
        /**
         * Set only from trans_result.data[0].dst; it stays "" when the body is empty, not JSON, an
         * error response, or has no such entry.
         */
        public String translatedString = "";
        public String dictionaryString = "";

        public BaiDuParser(String jsonString) {
            this.jsonString = jsonString;
        }

        /**
         * Returns null, not "", when nothing is found, which lets stringBySimpleMeans leave the
         * phonetic part out of the title; a word_symbol value becomes a bracketed span.
         */
        private String zhPhoneticHtmlBySimpleMeansSymbol(JSONObject symbol) {
            String baseHtml = "", result = null;
            JSONObject obj = null;
            String key, value = null;
            String keyName = "";

            if (symbol.has("word_symbol")) {
                try {
                    value = symbol.getString("word_symbol");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (value != null) {
                baseHtml += "<span class=\"phonetic-transcription\"><span>[" + value + "]</span></span>";
            }

            // Only when the symbol has a key "英" or "美" are the ph_en and ph_am entries read; obj
            // serves as a table from each of those keys to the label shown beside its value.
            if (symbol.has("英") || symbol.has("美")) {
                obj = new JSONObject();
                try {
                    obj.put("ph_en", "英");
                    obj.put("ph_am", "美");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ;

                Iterator<?> keys = obj.keys();
                while (keys.hasNext()) {
                    value = null;
                    key = (String) keys.next();
                    try {
                        // getString throws a JSONException for a missing key, so an absent ph_en
                        // or ph_am leaves value null and adds no span.
                        value = symbol.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (value != null) {
                        try {
                            keyName = obj.getString(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            keyName = null;
                        }
                        baseHtml += "<span class=\"phonetic-transcription\"><span>[" + keyName
                                + "]</span><b>[" + value + "]</b></span>";
                    }
                }
            }
            // For example {"word_symbol":"hao"} yields a dictionary-spell div that holds one span
            // with "[hao]".
            if (baseHtml.length() > 0) {
                result = "<div class=\"dictionary-spell\">" + baseHtml + "</div>";
            }
            return result;
        }

        /**
         * Each part object opens a paragraph with a bold label, then lists its meanings; unlike
         * the phonetic helper, this one returns "" when nothing is found.
         */
        private String meaningHtmlBySimpleMeansSymbol(JSONObject symbol) {
            String restltStr = "", value = "";
            int count = 0, innerCount = 0;
            String baseHtml = "";
            JSONArray parts = null;
            Object obj = null;

            try {
                // A missing "parts" array is caught and leaves count at 0, so the method returns
                // "".
                parts = symbol.getJSONArray("parts");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ;

            count = 0;
            if (parts != null) {
                count = parts.length();
            }
            for (int index = 0; index < count; index++) {
                JSONObject mean = null;

                try {
                    mean = parts.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mean == null) {
                    continue;
                }
                baseHtml += "<p>";
                value = null;
                // "part" is preferred; "part_name" is consulted only when "part" is absent or
                // unreadable.
                if (mean.has("part")) {
                    try {
                        value = mean.getString("part");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (value == null && mean.has("part_name")) {
                    try {
                        value = mean.getString("part_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (value != null) {
                    baseHtml += "<b>" + value + "</b>";
                }

                JSONArray html = null;
                try {
                    html = mean.getJSONArray("means");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ;

                if (html != null) {
                    innerCount = html.length();
                    obj = null;
                    for (int innerIndex = 0; innerIndex < innerCount; innerIndex++) {
                        value = null;
                        try {
                            // An entry that cannot be read stops the loop for the rest of this
                            // part, through break, rather than being skipped.
                            obj = html.get(innerIndex);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                        // A means entry can be an object, which contributes its word_mean, or a
                        // bare string, which contributes itself; other types add nothing.
                        if (obj != null && obj instanceof JSONObject) {
                            try {
                                value = ((JSONObject) obj).getString("word_mean");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An object without word_mean also ends the loop for this part, so
                                // the meanings after it are dropped.
                                break;
                            }
                        } else if (obj != null && obj instanceof String) {
                            value = (String) obj;
                        }
                        if (value != null) {
                            // For part "adj." with means ["good","fine"], the paragraph becomes
                            // <p><b>adj.</b><span>good</span>;&nbsp;<span>fine</span>;&nbsp;</p>.
                            baseHtml += "<span>" + value + "</span>;&nbsp;";
                        }
                    }

                    baseHtml += "</p>";
                }
            }
            // An empty baseHtml gives "", and the caller concatenates that directly.
            if (baseHtml.length() > 0) {
                restltStr = "<div class=\"dictionary-comment\">" + baseHtml + "</div>";
            }
            return restltStr;
        }

        /**
         * Renders the exchange object: every key whose value is an array produces one span per
         * element, made of a label and the word form.
         */
        private String stringBySimpleMeansExchanges(JSONObject exchanges) {
            //What type of words, the corresponding relation
            String key = "";
            Object value = "";
            String htmlCode = "";

            // The table from inflection keys to the display labels placed in front of each form.
            JSONObject obj = new JSONObject();
            try {
                obj.put("word_third", "第三人称单数：");
                obj.put("word_done", "过去分词：");
                obj.put("word_pl", "复数：");
                obj.put("word_est", "最高级：");
                obj.put("word_ing", "现在进行时：");
                obj.put("word_er", "比较级：");
                obj.put("word_past", "过去式：");
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            ;


            // With a null exchanges object the method returns "" and no wrapper is emitted.
            if (exchanges != null) {
                htmlCode += "<div class=\"dictionary-exchange\">";
                Iterator<?> keys = exchanges.keys();
                while (keys.hasNext()) {
                    value = null;
                    key = (String) keys.next();
                    try {
                        value = exchanges.get(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Values that are not arrays are skipped; for example "word_pl":["cats"] gives
                    // one span holding the word_pl label followed by "cats".
                    if (value instanceof JSONArray) {
                        JSONArray valueArray = (JSONArray) value;

                        int valueCount = valueArray.length();

                        for (int index1 = 0; index1 < valueCount; index1++) {
                            // value is reset for each element, so a failed getString emits the
                            // label with no form after it.
                            value = "";
                            try {
                                value = valueArray.getString(index1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String vName = "";
                            try {
                                // A key with no entry in the label table makes getString throw;
                                // vName then stays "" and only the form is shown.
                                vName = obj.getString(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            htmlCode += "<span>" + vName + value + "</span>";
                        }
                    }
                }
            }
            return htmlCode;
        }

        private String stringBySimpleMeans(JSONObject simpleMeansObj) {
            String strTitleHtml = "";
            //------
            String strResultStr = "";
            String strWorldName = null;

            JSONArray symbol = null;
            JSONObject element = null;
            int count = 0;

            String html2 = "";
            // A null object gives "", which stringByDictResult passes on as the dictionary text.
            if (simpleMeansObj == null) {
                return "";
            }

            try {
                // A missing or empty "symbols" array skips the whole block, and the method returns
                // "".
                symbol = simpleMeansObj.getJSONArray("symbols");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (symbol != null && symbol.length() > 0) {

                try {
                    strWorldName = simpleMeansObj.getString("word_name");//The word name
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                count = symbol.length();
                // Only the last symbol's phonetic and meaning blocks are kept
                int j = 0;
                String retCellHtml = "";
                String meanHtml = "";
                while (j < count) {
                    retCellHtml = "";
                    try {
                        // A non-object entry leaves element null, and the two helpers below are
                        // then called with it.
                        element = symbol.getJSONObject(j);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        element = null;
                    }

                    // First cycle--"word_symbol""英""美"
                    retCellHtml = zhPhoneticHtmlBySimpleMeansSymbol(element);

                    // Second cycle--"excerpt"
                    meanHtml = meaningHtmlBySimpleMeansSymbol(element);

                    j++;
                }

                // retCellHtml is null when the phonetic helper found nothing, so the title is
                // built whenever a word name exists or phonetics were found; for example word_name
                // "cat" with no phonetics gives just the h3 "cat".
                if (strWorldName != null || retCellHtml != null) {
                    strTitleHtml = "<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">";
                    strTitleHtml += ((strWorldName == null) ? "" : strWorldName);//The word name
                    strTitleHtml += "</h3>";
                    strTitleHtml += ((retCellHtml == null) ? "" : retCellHtml);//The word phonetic
                    strTitleHtml += "</div>";
                }

                //exchange block
                if (simpleMeansObj.has("exchange")) {
                    try {
                        html2 = stringBySimpleMeansExchanges(simpleMeansObj.getJSONObject("exchange"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        html2 = null;
                    }

                }

                // The output nests the title and meaning inside dictionary-output, follows them
                // with the exchange block, and ends with a fixed footer.
                strResultStr = "<div class=\"output-mod dictionary-wrap\">"
                        + "<div class=\"simple-dict\">"
                        + "<div class=\"output-bd\">"
                        + "<div class=\"dictionary-output\">"
                        + strTitleHtml
                        + meanHtml
                        + "</div>"
                        + html2
                        + "</div>"
                        + "<div class=\"output-hd clearfix\">"
                        + "<div class=\"output-tip\">以上结果来自<a href=\"http://cp.iciba.com/\">金山词霸</a></div>"
                        + "</div>"
                        + "</div>"
                        + "</div>";
            }

            return strResultStr;
        }


        /**
         * Builds the phonetic block for the Japanese layout from an array of objects; it returns
         * null for a null array or when no spans were produced.
         */
        private String jpPhoneticHtmlByDictResultVoice(JSONArray voice) {
            JSONArray voiceArray = voice;
            String baseHtml = "";
            String result = null;
            JSONObject obj = null;
            int count1 = 0, inIndex1 = 0;
            String key1, value1 = null;
            String keyName = "";
            if (voiceArray == null) {
                return null;
            }

            // obj2 labels the en_phonic and us_phonic keys; "phonic" is handled by its own branch
            // below and gets no bracketed label.
            JSONObject obj2 = new JSONObject();
            try {
                obj2.put("phonic", "");
                obj2.put("en_phonic", "英");
                obj2.put("us_phonic", "美");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }

            count1 = voiceArray == null ? 0 : voiceArray.length();
            for (inIndex1 = 0; inIndex1 < count1; inIndex1++) {
                try {
                    obj = voiceArray.getJSONObject(inIndex1);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    obj = null;
                }

                if (obj == null) {
                    continue;
                }

                Iterator<?> keys1 = obj.keys();
                while (keys1.hasNext()) {
                    key1 = (String) keys1.next();
                    // For {"phonic":"neko"} the output is one span containing "neko" with no
                    // label.
                    if (key1.equals("phonic")) {
                        try {
                            value1 = obj.getString(key1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            value1 = null;
                        }

                        if (value1 == null) {
                            value1 = "";
                        }
                        baseHtml += "<span class=\"phonetic-transcription\"><span>" + value1 + "</span></span>";
                    } else {
                        try {
                            keyName = obj2.getString(key1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            keyName = null;
                        }

                        try {
                            value1 = obj.getString(key1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            value1 = null;
                        }

                        // A key missing from obj2, for example "x", still renders, with an empty
                        // "[]" label and its value in bold.
                        if (keyName == null) {
                            keyName = "";
                        }

                        if (value1 == null) {
                            value1 = "";
                        }
                        baseHtml += "<span class=\"phonetic-transcription\"><span>[" + keyName + "]</span><b>" + value1 + "</b></span>";
                    }
                }
            }
            if (baseHtml.length() > 0) {
                result = "<div class=\"dictionary-spell\">" + baseHtml + "</div>";
            }
            return result;
        }

        /**
         * For each content entry, each object in its "mean" array becomes a paragraph: a bold
         * "pre" label followed by the keys of its "cont" object; only the keys are shown, never
         * their values.
         */
        private String meaningHtmlByDictResultContent(JSONArray contentArray) {
            String result = "";
            String baseHtml = "";
            //-------------
            int count = 0, index = 0;
            JSONObject obj = null;
            String key;
            int innerCount, innerIndex;
            //------
            JSONObject obj2 = null;
            JSONArray means = null;
            //--------------
            Iterator<?> jpContentArray;
            // A null array, such as when "content" is missing, leaves baseHtml empty and returns
            // "".
            if (contentArray != null) {
                count = contentArray.length();
                for (index = 0; index < count; index++) {

                    try {
                        obj = contentArray.getJSONObject(index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        obj = null;
                    }

                    if (obj != null) {

                        try {
                            means = obj.getJSONArray("mean");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            means = null;
                        }
                        ;

                        // A missing "mean" array counts as zero entries rather than ending the
                        // outer loop.
                        innerCount = means == null ? 0 : means.length();
                        for (innerIndex = 0; innerIndex < innerCount; innerIndex++) {

                            try {
                                obj2 = means.getJSONObject(innerIndex);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                obj2 = null;
                            }

                            if (obj2 == null) {
                                continue;
                            }
                            baseHtml += "<p>";
                            String partName = null;
                            try {
                                // A missing "pre" is caught, and the paragraph then has no bold
                                // label.
                                partName = obj2.getString("pre");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (partName != null) {
                                baseHtml += "<b>" + partName + "</b>";
                            }
                            //----
                            JSONObject src = null;
                            try {
                                src = obj2.getJSONObject("cont");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (src != null) {
                                // For cont {"cat":0,"kitty":0} the paragraph gains
                                // <span>cat</span>; &nbsp;<span>kitty</span>; &nbsp;, which has a
                                // space after the semicolon, unlike the simple_means separator.
                                jpContentArray = src.keys();
                                if (jpContentArray != null)
                                    while (jpContentArray.hasNext()) {
                                        key = (String) jpContentArray.next();
                                        baseHtml += "<span>" + key + "</span>; &nbsp;";
                                    }

                                baseHtml += "</p>";
                            }
                        }
                    }
                }
            }
            if (baseHtml.length() > 0) {
                result = "<div class=\"dictionary-comment\">" + baseHtml + "</div>";
            }
            return result;
        }

        /**
         * Builds the Japanese layout from "src" (the title word), "voice" (phonetics) and
         * "content" (meanings); a null or empty object returns null, which parse then replaces
         * with the translation.
         */
        private String jpStringByDictResult(JSONObject dictResult) {
            String resultString = null;
            String jpRet = null;
            JSONObject obj1 = dictResult;
            if (dictResult == null || dictResult.length() <= 0) {
                return null;
            }

            String jpWorldName = null;
            try {
                jpWorldName = obj1.getString("src");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray jpRetHtml = null, jpContentArray = null;
            try {
                jpRetHtml = obj1.getJSONArray("voice");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            ;

            // A missing "voice" array leaves jpRet null, and the title then carries only the word.
            if (jpRetHtml != null) {
                jpRet = jpPhoneticHtmlByDictResultVoice(jpRetHtml);
            }

            try {
                jpContentArray = obj1.getJSONArray("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ;

            //----
            String meaningHtmlByResultContent = meaningHtmlByDictResultContent(jpContentArray);
            String strTitleHtml = "";
            // The title is omitted only when both the word and the phonetics are missing.
            if (jpWorldName != null || jpRet != null) {
                strTitleHtml = "<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">";
                strTitleHtml += ((jpWorldName == null) ? "" : jpWorldName);
                strTitleHtml += "</h3>";
                strTitleHtml += ((jpRet == null) ? "" : jpRet);
                strTitleHtml += "</div>";
            }

            // Same wrapper as the simple_means layout, but with no exchange block and an empty
            // footer.
            resultString = "<div class=\"output-mod dictionary-wrap\">"
                    + "<div class=\"simple-dict\">"
                    + "<div class=\"output-bd\">"
                    + "<div class=\"dictionary-output\">" + strTitleHtml + meaningHtmlByResultContent + "</div>"
                    + "</div>"
                    + "<div class=\"output-hd clearfix\"></div>"
                    + "</div>"
                    + "</div>";
            return resultString;
        }

        /**
         * The language codes come from the response's trans_result; when they are missing they are
         * "", which selects the simple_means branch.
         */
        private String stringByDictResult(JSONObject dictResult, String fromWhich, String toWhich) {
            String dictString = null;
            JSONObject simpleMeansObj = null;
            // The check ignores case and matches only "jp", the Japanese code that
            // MappingLangForBaidu produces; for example from "en" to "jp" takes the Japanese
            // layout, while from "en" to "zh" uses simple_means.
            if (!fromWhich.equalsIgnoreCase("jp") && !toWhich.equalsIgnoreCase("jp")) {
                if (dictResult.has("simple_means")) {
                    try {
                        simpleMeansObj = dictResult.getJSONObject("simple_means");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ;
                    if (simpleMeansObj == null) {
                        dictString = "";
                    } else {
                        // Parse the corresponding part
                        dictString = stringBySimpleMeans(simpleMeansObj);
                    }
                } else {
                    // A dictionary object without "simple_means" gives "", which parse treats as
                    // no content and replaces with the translation.
                    dictString = "";
                }
            } else
                dictString = jpStringByDictResult(dictResult);
            return dictString;
        }

        /**
         * Reads the JSON once and takes one of two paths: an error block when the top level has an
         * "error" key, or otherwise the translation and dictionary sections, with the translation
         * used as a fallback.
         */
        private void parse() {
            JSONObject json_data = null;

            // A null or empty body skips parsing; text that is not JSON, such as an HTML page,
            // throws JSONException. Both cases reach the early return with both outputs "".
            if (jsonString != null && !jsonString.isEmpty()) {
                try {
                    json_data = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json_data == null) {
                translatedString = "";
                dictionaryString = "";
                return;
            }

            //--- check error ---
            String processStatus = null, errorCode = null, fromStr = null, toStr = null, queryStr = null;
            JSONObject trans_result = null;

            // The presence of the "error" key alone selects this path, whatever its value.
            if (json_data.has("error")) {
                try {
                    errorCode = json_data.getString("error");//Error code
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ;
                if (json_data.has("msg")) {
                    try {
                        processStatus = json_data.getString("msg");// wrong message
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // When the code itself cannot be read, the else branch below renders an empty
                // wrapper with no message.
                if (errorCode != null) {

                    if (json_data.has("from")) {
                        try {
                            fromStr = json_data.getString("from");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ;
                    }
                    //*****
                    if (json_data.has("to")) {
                        try {
                            toStr = json_data.getString("to");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ;
                    }
                    //*****
                    if (json_data.has("query")) {
                        try {
                            queryStr = json_data.getString("query");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only a few specific codes get a fixed message; any other code leaves
                    // erroerFlag "".
                    String erroerFlag = "";
                    if (errorCode.equalsIgnoreCase("52001"))
                        erroerFlag = "逾時, 請調整文本字符長度";
                    else if (errorCode.equalsIgnoreCase("52002"))
                        erroerFlag = "翻譯系統錯誤";
                    else if (errorCode.equalsIgnoreCase("52003"))
                        erroerFlag = "未授權的用戶【請檢查是否將 api key 輸入錯誤】";
                    else if (errorCode.equalsIgnoreCase("999")) {
                        erroerFlag = "Missing Internet Service";

                    }


                    // For example, errorCode "999" gives "error code : 999" in the title.
                    String codeTxt = "error code : " + String.valueOf(errorCode);
                    // With a msg of "fail", the status becomes "fail : " followed by the mapped
                    // message, or by nothing for an unmapped code; without a msg the status line
                    // is "", even for a mapped code.
                    if (processStatus != null)
                        processStatus += " : " + erroerFlag;
                    else
                        processStatus = "";


                    // -----------------
                    translatedString = "";
                    // The title holds the code text in the h3, followed directly by the status
                    // text, inside the same wrapper classes as the dictionary output.
                    String mTitleHTML = "<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">"
                            + codeTxt
                            + "</h3>" + processStatus +
                            "</div>";
                    dictionaryString = "<div class=\"output-mod dictionary-wrap\">"
                            + "<div class=\"simple-dict\">"
                            + "<div class=\"output-bd\">"
                            + "<div class=\"dictionary-output\">"
                            + mTitleHTML
                            + "</div>"
                            + "</div>"

                            + "</div>"
                            + "</div>";
                } else {
                    // An error key without a readable code still produces this empty wrapper, so
                    // dictionaryString is non-empty but shows nothing.
                    dictionaryString = "<div class=\"output-mod dictionary-wrap\">"
                            + "<div class=\"simple-dict\">"
                            + "<div class=\"output-bd\">"
                            + "<div class=\"dictionary-output\">"
                            + "</div>"
                            + "</div>"
                            + "</div>"
                            + "</div>";
                }
            } else {
                // On the success path, trans_result supplies both the language pair and the
                // translation.
                if (json_data.has("trans_result")) {
                    try {
                        trans_result = json_data.getJSONObject("trans_result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ;
                }
                String fromWhich = "";
                String toWhich = "";
                // from and to stay "" when missing; only the first data entry is used, so
                // [{"dst":"hello"},{"dst":"x"}] sets translatedString to "hello".
                if (trans_result != null) {
                    if (trans_result.has("from"))
                        try {
                            fromWhich = trans_result.getString("from");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    ;
                    if (trans_result.has("to"))
                        try {
                            toWhich = trans_result.getString("to");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    ;
                    if (trans_result.has("data")) {
                        JSONArray transResultData = null;
                        try {
                            transResultData = trans_result.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ;
                        JSONObject dataObj = null;
                        if (transResultData != null && transResultData.length() > 0) {
                            try {
                                dataObj = transResultData.getJSONObject(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (dataObj != null && dataObj.has("dst")) {
                            try {
                                translatedString = dataObj.getString("dst");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                //--- Get dict_result ---
                Object todo = null;
                // dict_result may be a single object or an array; for an array only the first
                // element is used, and only if it is an object.
                if (json_data.has("dict_result")) {
                    try {
                        todo = json_data.get("dict_result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (todo != null && todo instanceof JSONObject)
                    dictionaryString = stringByDictResult((JSONObject) todo, fromWhich, toWhich);
                else if (todo != null && todo instanceof JSONArray) {
                    Object obj = null;
                    if (((JSONArray) todo).length() > 0) {
                        try {
                            obj = ((JSONArray) todo).get(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (obj != null && obj instanceof JSONObject) {
                        dictionaryString = stringByDictResult((JSONObject) obj, fromWhich, toWhich);
                    } else if (obj != null) {
                        dictionaryString = null;
                    } else
                        dictionaryString = null;
                } else {
                    dictionaryString = null;
                }
                // Fall back to the plain translation when no dictionary content was found
                if (dictionaryString == null || dictionaryString.isEmpty()) {
                    // Because null and "" both count as no content, a Japanese layout that
                    // returned null, a missing simple_means, or a missing dict_result all lead
                    // here; if the translation is also missing, the result is "".
                    dictionaryString = translatedString;
                }
            }

            return;
        }
    }
}
