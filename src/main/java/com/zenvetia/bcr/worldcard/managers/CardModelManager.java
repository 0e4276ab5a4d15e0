package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.os.Handler;

import com.github.mangstadt.vinnie.SyntaxStyle;
import com.github.mangstadt.vinnie.VObjectParameters;
import com.github.mangstadt.vinnie.io.VObjectWriter;
import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.CSV_IO;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Rules on cards and their fields. A card's fields are in one list per kind
 * (CardModel.mNormalizedFields); FIELD_TYPES gives the field type of each list. Subtypes are the
 * type times 100 plus a number (601 work phone, 701 work email, 301 work address, ...). Kernel
 * language ids are those of the recognition kernel (see VersionManager).
 */
public class CardModelManager
{
    /** Category ids of the favorites and of the unverified cards. */
    private static final int GROUP_FAVORITES = 2;
    private static final int GROUP_UNVERIFIED = 3;

    /**
     * Field type of each field list: 0 name, 1 phone, 2 email, 3 organization, 4 address,
     * 5 website, 6 IM, 7 birthday, 8 other dates, 9 nickname, 10 company registration number,
     * 11 note, 12 user-defined, 13 account, 14 sex, 15 hidden sync fields.
     */
    private static final int[] FIELD_TYPES = { 1, 6, 7, 100, 3, 8, 9, 104, 10, 105, 14, 11, 101, 103, 12, 102 };

    /** Subtype of a new field of each list. */
    private static final int[] DEFAULT_SUBTYPES = { 0, 603, 701, 0, 301, 802, 901, 0, 1002, 0, 0, 0, 0, 0, 0, 0 };

    /** Recognition languages of the Chinese, Japanese and Korean builds. */
    private static final byte[] CJK_LANGUAGES = { 3, 0, 2, 1, 15, 16 };

    /** Recognition languages of the western build. */
    private static final byte[] WESTERN_LANGUAGES = { 3, 4, 5, 6, 7, 12, 19, 9, 10, 23, 24, 8, 11, 17, 18, 21, 22, 14, 20, 13 };

    /** Name of each kernel language, by kernel id. */
    private static final int[] LANGUAGE_NAMES = {
            R.string.Lang_B5, R.string.Lang_ZH, R.string.Lang_GB, R.string.Lang_EN, R.string.Lang_DE, R.string.Lang_FR,
            R.string.Lang_IT, R.string.Lang_ES, R.string.Lang_NO, R.string.Lang_HU, R.string.Lang_PL, R.string.Lang_SE,
            R.string.Lang_NL, R.string.Lang_TR, R.string.Lang_RU, R.string.Lang_JP, R.string.Lang_KS, R.string.Lang_DK,
            R.string.Lang_FI, R.string.Lang_PT, R.string.Lang_GR, R.string.Lang_BR, R.string.Lang_MX, R.string.Lang_CZ,
            R.string.Lang_SK, R.string.Lang_AR };

    /** Progress message of the WCXF export, as CSV_IO.MESSAGE_CSV_STEP_COUNT is the CSV one's. */
    private static final int MESSAGE_WCXF_STEP_COUNT = 1000;


    // ===== categories

    public static boolean isFavorite(ArrayList<GroupModel> aGroups)
    {
        return hasGroup(aGroups, GROUP_FAVORITES);
    }

    public static boolean isUnverified(ArrayList<GroupModel> aGroups)
    {
        return hasGroup(aGroups, GROUP_UNVERIFIED);
    }

    public static void addFavorite(ArrayList<GroupModel> aGroups)
    {
        if (!isFavorite(aGroups))
        {
            GroupModel favorites = new GroupModel();
            favorites.mID = GROUP_FAVORITES;
            aGroups.add(favorites);
        }
    }

    public static void removeFavorite(ArrayList<GroupModel> aGroups)
    {
        for (int i = aGroups.size() - 1; i >= 0; i--)
        {
            if (aGroups.get(i).mID == GROUP_FAVORITES)
            {
                aGroups.remove(i);
            }
        }
    }

    private static boolean hasGroup(ArrayList<GroupModel> aGroups, int aGroupID)
    {
        for (GroupModel group : aGroups)
        {
            if (group.mID == aGroupID)
            {
                return true;
            }
        }
        return false;
    }

    // ===== fields

    /**
     * A card is empty when none of its fields holds text and it has no front, back or profile
     * image.
     */
    public static boolean isEmptyCard(String aCardID, ArrayList<ArrayList<CardFieldModel>> aFields)
    {
        return isEmptyCardText(aCardID, aFields)
                && !FileUtil.isFileExists(ImageManager.getCardImagePath(aCardID, true))
                && !FileUtil.isFileExists(ImageManager.getCardImagePath(aCardID, false))
                && !FileUtil.isFileExists(ImageManager.getProfileImagePath(aCardID));
    }

    /**
     * True when none of the card's fields holds text; its images do not count. The hidden sync
     * fields (list 15) are not the card's text.
     */
    public static boolean isEmptyCardText(String aCardID, ArrayList<ArrayList<CardFieldModel>> aFields)
    {
        for (int i = 0; i < aFields.size() && i < 15; i++)
        {
            for (CardFieldModel field : aFields.get(i))
            {
                if (!isEmptyField(field))
                {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isEmptyField(CardFieldModel aField)
    {
        if (StringUtil.isValid(aField.mValue))
        {
            return false;
        }
        for (String data : aField.mData)
        {
            if (StringUtil.isValid(data))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the fields without text, and every field equal to one before it in its list (same
     * type, subtype, value and parts, white space around them ignored).
     */
    public static void filterEmptyOrDuplicateFields(ArrayList<ArrayList<CardFieldModel>> aFields)
    {
        for (ArrayList<CardFieldModel> list : aFields)
        {
            ArrayList<CardFieldModel> kept = new ArrayList<CardFieldModel>();
            for (CardFieldModel field : list)
            {
                if (isEmptyField(field))
                {
                    continue;
                }
                boolean duplicate = false;
                for (CardFieldModel other : kept)
                {
                    if (isSameField(field, other))
                    {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate)
                {
                    kept.add(field);
                }
            }
            list.clear();
            list.addAll(kept);
        }
    }

    private static boolean isSameField(CardFieldModel aField, CardFieldModel aOther)
    {
        if (aField.mType != aOther.mType || aField.mSubtype != aOther.mSubtype
                || !trimmed(aField.mValue).equals(trimmed(aOther.mValue)))
        {
            return false;
        }
        for (int i = 0; i < aField.mData.length; i++)
        {
            if (!trimmed(aField.mData[i]).equals(trimmed(aOther.mData[i])))
            {
                return false;
            }
        }
        return true;
    }

    private static String trimmed(String aText)
    {
        return StringUtil.filterNull(aText).trim();
    }

    /**
     * Drops the fields recognized from a rectangle on the front (aIsFront) or back image, when
     * that image is replaced.
     */
    public static void removeRectFields(ArrayList<ArrayList<CardFieldModel>> aFields, boolean aIsFront)
    {
        int side = aIsFront ? CardFieldModel.SOURCE_FRONT_RECT : CardFieldModel.SOURCE_BACK_RECT;
        for (ArrayList<CardFieldModel> list : aFields)
        {
            for (int i = list.size() - 1; i >= 0; i--)
            {
                if (list.get(i).mSource == side)
                {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * A new field of list aOrdinal: its type, the list's usual subtype and empty texts.
     */
    public static CardFieldModel createDefaultNormalizedField(int aOrdinal)
    {
        CardFieldModel field = new CardFieldModel();
        field.mType = getFieldTypeByNormalizedFieldsOrdinal(aOrdinal);
        field.mSubtype = aOrdinal >= 0 && aOrdinal < DEFAULT_SUBTYPES.length ? DEFAULT_SUBTYPES[aOrdinal] : 0;
        field.mValue = "";
        Arrays.fill(field.mData, "");
        return field;
    }

    /**
     * The field type of list aOrdinal, 0 for a number that is no list.
     */
    public static int getFieldTypeByNormalizedFieldsOrdinal(int aOrdinal)
    {
        return aOrdinal >= 0 && aOrdinal < FIELD_TYPES.length ? FIELD_TYPES[aOrdinal] : 0;
    }

    public static String getCardFieldTypeString(Context aContext, int aType)
    {
        int id;
        switch (aType)
        {
            case 1: id = R.string.Com_FieldType_Name; break;
            case 6: id = R.string.Com_FieldType_Phone; break;
            case 7: id = R.string.Com_FieldType_Email; break;
            case 100: id = R.string.Com_FieldType_Organization; break;
            case 3: id = R.string.Com_FieldType_Address; break;
            case 8: id = R.string.Com_FieldType_Website; break;
            case 9: id = R.string.Com_FieldType_IM; break;
            case 104: id = R.string.Com_FieldType_Birthday; break;
            case 10: id = R.string.Com_FieldType_Date; break;
            case 105: id = R.string.Com_FieldType_Nickname; break;
            case 14: id = R.string.Com_FieldType_CompanyRegistrationNumber; break;
            case 11: id = R.string.Com_FieldType_Note; break;
            default: id = R.string.Com_FieldType_Other; break;
        }
        return aContext.getString(id);
    }

    /**
     * The label of a subtype; a subtype without a label of its own gets its type's name.
     */
    public static String getCardFieldSubTypeString(Context aContext, int aType, int aSubtype)
    {
        int id;
        switch (aSubtype)
        {
            case 301: case 601: case 701: case 802: id = R.string.Com_FieldSubType_Work; break;
            case 302: case 602: case 702: case 803: id = R.string.Com_FieldSubType_Home; break;
            case 303: case 609: case 703: case 804: case 1003: id = R.string.Com_FieldSubType_Other; break;
            case 603: id = R.string.Com_FieldSubType_Mobile; break;
            case 604: id = R.string.Com_FieldSubType_Main; break;
            case 605: id = R.string.Com_FieldSubType_IPhone; break;
            case 606: id = R.string.Com_FieldSubType_Pager; break;
            case 607: id = R.string.Com_FieldSubType_WorkFax; break;
            case 608: id = R.string.Com_FieldSubType_HomeFax; break;
            case 611: id = R.string.Com_FieldSubType_GoogleVoice; break;
            case 801: id = R.string.Com_FieldSubType_HomePage; break;
            case 805: id = R.string.Com_FieldSubType_Facebook; break;
            case 806: id = R.string.Com_FieldSubType_Twitter; break;
            case 807: id = R.string.Com_FieldSubType_Plurk; break;
            case 808: id = R.string.Com_FieldSubType_LinkedIn; break;
            case 809: id = R.string.Com_FieldSubType_Blog; break;
            case 810: id = R.string.Com_FieldSubType_Profile; break;
            case 901: id = R.string.Com_FieldSubType_Skype; break;
            case 902: id = R.string.Com_FieldSubType_MSN; break;
            case 903: id = R.string.Com_FieldSubType_Yahoo; break;
            case 904: id = R.string.Com_FieldSubType_ICQ; break;
            case 905: id = R.string.Com_FieldSubType_QQ; break;
            case 906: id = R.string.Com_FieldSubType_Jabber; break;
            case 907: id = R.string.Com_FieldSubType_GoogleTalk; break;
            case 908: id = R.string.Com_FieldSubType_AIM; break;
            case 1002: id = R.string.Com_FieldSubType_Anniversary; break;
            default: return getCardFieldTypeString(aContext, aType);
        }
        return aContext.getString(id);
    }

    /**
     * The action of a field: 1 call (phones but faxes), 3 mail, 4 map, 5 web page, 0 none.
     * Action 2 (SMS) has no field of its own.
     */
    public static int getActionByFieldType(int aType, int aSubtype)
    {
        switch (aType)
        {
            case 6:
                return aSubtype == 607 || aSubtype == 608 ? 0 : 1;
            case 7:
                return 3;
            case 3:
                return 4;
            case 8:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The icon of a favorite's quick action: 1 call, 2 SMS, 3 mail, 4 map; 0 (no icon) otherwise.
     */
    public static int getActionResourceID(int aAction)
    {
        switch (aAction)
        {
            case 1: return R.drawable.ic_action_call;
            case 2: return R.drawable.ic_action_sms;
            case 3: return R.drawable.ic_action_email;
            case 4: return R.drawable.ic_action_map;
            default: return 0;
        }
    }

    /**
     * A new unique id, e.g. of a card: aLength (at most 10) random bytes in hex.
     */
    public static String createUniqueID(int aLength)
    {
        return WCXF_Utility.getUniqueID(aLength);
    }

    // ===== names and addresses

    /**
     * The name parts joined in the name order of the settings: the eastern order for a name in
     * Chinese, Japanese or Korean script, the western order otherwise (0 given name first,
     * 1 family name first).
     */
    public static String getCombinedFullName(Context aContext, String aFirstName, String aMiddleName, String aLastName)
    {
        return WCXF_Utility.getCombinedName3(trimmed(aFirstName), trimmed(aMiddleName), trimmed(aLastName),
                AppPreferenceManager.getWesternNameOrder(aContext), AppPreferenceManager.getEasternNameOrder(aContext));
    }

    /**
     * An address from its parts (mData: 0 street, 1 city, 2 region, 3 postal code, 4 country,
     * 5 country code, 7 address format), laid out as the address formatter does for the system
     * language.
     */
    public static String getCombinedFullAddress(String[] aData)
    {
        String format = part(aData, 7);
        return WCXF_Utility.getFullAddress(part(aData, 0), part(aData, 1), part(aData, 2), part(aData, 3), part(aData, 4), part(aData, 5),
                format.matches("-?\\d+") ? Integer.parseInt(format) : -1, -1, WCXF_Utility.getSystemLanguage(), true);
    }

    /**
     * The address as a map search: its parts from street to country, separated by commas.
     */
    public static String getMapSearchableAddress(String[] aData)
    {
        return join(Arrays.asList(part(aData, 0), part(aData, 1), part(aData, 2), part(aData, 3), part(aData, 4)), ", ");
    }

    private static String part(String[] aData, int aIndex)
    {
        return aData != null && aIndex < aData.length ? trimmed(aData[aIndex]) : "";
    }

    private static String join(List<String> aParts, String aSeparator)
    {
        StringBuilder text = new StringBuilder();
        for (String part : aParts)
        {
            if (part.length() > 0)
            {
                if (text.length() > 0)
                {
                    text.append(aSeparator);
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    // ===== sorting and languages

    /**
     * The sort language of the index mode in the settings: 0 English, 1 Korean, 2 Japanese,
     * 3 Zhuyin, 4 Pinyin, 5 Stroke, 6 Thai, 7 Swedish.
     */
    public static int getSortLangFromIndexMode(Context aContext)
    {
        switch (AppPreferenceManager.getIndexMode(aContext))
        {
            case 0: return 4;
            case 1: return 3;
            case 2: return 5;
            case 3: return 2;
            case 4: return 1;
            case 6: return 6;
            case 7: return 7;
            default: return 0;
        }
    }

    /**
     * The languages this build recognizes, English first.
     */
    public static ArrayList<Byte> getRecognitionLanguageKernelIDsFromAppVersion(Context aContext)
    {
        byte[] languages = VersionManager.getAppVersion(aContext) == 0 ? WESTERN_LANGUAGES : CJK_LANGUAGES;
        ArrayList<Byte> ids = new ArrayList<Byte>();
        for (byte language : languages)
        {
            ids.add(language);
        }
        return ids;
    }

    public static ArrayList<Integer> getRecognitionLanguageResIDsFromLanguageKernelIDs(ArrayList<Byte> aKernelIDs)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Byte kernelID : aKernelIDs)
        {
            ids.add(getResIDFromKernelID(kernelID));
        }
        return ids;
    }

    /**
     * The name of a kernel language; English for an unknown id.
     */
    public static int getResIDFromKernelID(byte aKernelID)
    {
        return aKernelID >= 0 && aKernelID < LANGUAGE_NAMES.length ? LANGUAGE_NAMES[aKernelID] : R.string.Lang_EN;
    }

    /**
     * True when the text holds hiragana or katakana.
     */
    public static boolean containsJapaneseWord(String aText)
    {
        for (int i = 0; i < aText.length(); i++)
        {
            Character.UnicodeScript script = Character.UnicodeScript.of(aText.charAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA)
            {
                return true;
            }
        }
        return false;
    }

    public static String covertHiragana2Katakana(String aText)
    {
        StringBuilder text = new StringBuilder(aText);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c >= 0x3041 && c <= 0x3096)
            {
                text.setCharAt(i, (char) (c + 0x60));
            }
        }
        return text.toString();
    }

    public static String covertKatakana2Hiragana(String aText)
    {
        StringBuilder text = new StringBuilder(aText);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c >= 0x30A1 && c <= 0x30F6)
            {
                text.setCharAt(i, (char) (c - 0x60));
            }
        }
        return text.toString();
    }

    /**
     * The hiragana of a katakana; other characters come back as they are.
     */
    public static char getHiragana(char aChar)
    {
        return CommonUtility.getHiragana(aChar);
    }

    // ===== export

    /**
     * Writes the cards to a CSV file of the layout aFormat (CSV_IO.FORMAT) and gives its path,
     * "" when no card was written.
     */
    public static String exportCSVAndGetPath(Context aContext, ArrayList<String> aCardIDs, int aFormat, Handler aHandler)
    {
        String path = getExportPath(aContext, ".csv");
        return CSV_IO.exportCSV(aContext, aCardIDs, aFormat, aHandler, path) ? path : "";
    }

    /**
     * Writes one card to a vCard (3.0) file named by its position in the export and its name,
     * and gives its path, "" when the card is gone or the file cannot be written.
     */
    public static String exportVCardAndGetPath(Context aContext, String aCardID, int aPosition)
    {
        CardModel card = loadCard(aContext, aCardID);
        if (card == null)
        {
            return "";
        }
        String name = StringUtil.isValid(card.mDisplayName) ? card.mDisplayName.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "_") : aCardID;
        String path = getExportFolder() + String.format("%02d_%s.vcf", aPosition + 1, name);
        try
        {
            Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
            try
            {
                writeVCard(aContext, card, new VObjectWriter(writer, SyntaxStyle.NEW));
            }
            finally
            {
                writer.close();
            }
            return path;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            FileUtil.deleteFile(path);
            return "";
        }
    }

    /**
     * Writes the cards, with their images, to a WCXF file and gives its path, "" when no card
     * was written. aHandler gets a step message per card (arg1 the percentage done, -1 for a
     * card that is gone).
     */
    public static String exportWCXFAndGetPath(Context aContext, ArrayList<String> aCardIDs, Handler aHandler)
    {
        String path = getExportPath(aContext, ".wcxf");
        if (JNISDK_WCXF.OpenWCXFFile(path.getBytes(StandardCharsets.UTF_8), 1) != 0)
        {
            return "";
        }
        WCXFModel model = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");
        model.setImagePath(FileManager.IMAGES_PATH);
        model.mWCXFHeaderInfo.mCardCount = aCardIDs.size();
        model.mWCXFHeaderInfo.mFormatVersion = 105;
        model.mWCXFHeaderInfo.mGenerator = aContext.getString(R.string.app_name);
        model.mWCXFHeaderInfo.mFileID = createUniqueID(10);
        model.mWCXFHeaderInfo.mFileCreateTime = toWCXFDate(DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC")));
        JNISDK_WCXF.WriteRootInfo(model);

        int written = 0;
        for (int i = 0; i < aCardIDs.size(); i++)
        {
            CardModel card = loadCard(aContext, aCardIDs.get(i));
            boolean isWritten = false;
            if (card != null)
            {
                model.mWCCardRecord.clear();
                fillWCXFRecord(card, model.mWCCardRecord);
                isWritten = JNISDK_WCXF.WriteOneRecord(model) == 0;
                if (isWritten)
                {
                    written++;
                }
            }
            if (aHandler != null)
            {
                aHandler.obtainMessage(MESSAGE_WCXF_STEP_COUNT, isWritten ? (i + 1) * 100 / aCardIDs.size() : -1, 0).sendToTarget();
            }
        }
        if (JNISDK_WCXF.CloseWCXFFile(1) != 0 || written == 0)
        {
            FileUtil.deleteFile(path);
            return "";
        }
        return path;
    }

    /**
     * Writes the cards to an Excel (XLSX) sheet, one row per card and one column per kind of
     * field (several values of a kind on lines of their own), and gives its path, "" when no card
     * was written.
     */
    public static String exportXLSXAndGetPath(Context aContext, ArrayList<String> aCardIDs, Handler aHandler)
    {
        String path = getExportPath(aContext, ".xlsx");
        int[] lists = { 0, 3, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11 };
        int row = 0;
        try
        {
            OutputStream out = new FileOutputStream(path);
            try
            {
                Workbook workbook = new Workbook(out, "Cards", "1.0");
                Worksheet sheet = workbook.newWorksheet(aContext.getString(R.string.app_name));
                for (int column = 0; column < lists.length; column++)
                {
                    sheet.value(0, column, getCardFieldTypeString(aContext, FIELD_TYPES[lists[column]]));
                }
                for (int i = 0; i < aCardIDs.size(); i++)
                {
                    CardModel card = loadCard(aContext, aCardIDs.get(i));
                    if (card != null)
                    {
                        row++;
                        for (int column = 0; column < lists.length; column++)
                        {
                            sheet.value(row, column, getFieldsText(aContext, card, lists[column]));
                        }
                    }
                    if (aHandler != null)
                    {
                        aHandler.obtainMessage(CSV_IO.MESSAGE_CSV_STEP_COUNT, card != null ? (i + 1) * 100 / aCardIDs.size() : -1, 0).sendToTarget();
                    }
                }
                workbook.finish();
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            row = 0;
        }
        if (row == 0)
        {
            FileUtil.deleteFile(path);
            return "";
        }
        return path;
    }

    private static CardModel loadCard(Context aContext, String aCardID)
    {
        return Card.queryCardExist(aCardID, 1) ? Card.queryCompletedCard(aContext, aCardID) : null;
    }

    /**
     * The folder of exported and shared files: "export" in the card data folder.
     */
    private static String getExportFolder()
    {
        String folder = FileManager.DATA_PATH + "export" + File.separator;
        FileManager.createDir(folder);
        return folder;
    }

    private static String getExportPath(Context aContext, String aExtension)
    {
        return getExportFolder() + "Cards_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss") + aExtension;
    }

    /**
     * The text of one kind of field of a card, one value a line.
     */
    private static String getFieldsText(Context aContext, CardModel aCard, int aList)
    {
        ArrayList<String> values = new ArrayList<String>();
        for (CardFieldModel field : aCard.mNormalizedFields.get(aList))
        {
            String value;
            switch (aList)
            {
                case 0:
                    value = getCombinedFullName(aContext, field.mData[1], field.mData[2], field.mData[3]);
                    break;
                case 3:
                    value = join(Arrays.asList(trimmed(field.mData[1]), trimmed(field.mData[4]), trimmed(field.mData[6])), " / ");
                    break;
                case 4:
                    value = getCombinedFullAddress(field.mData);
                    break;
                default:
                    value = "";
                    break;
            }
            if (value.length() == 0)
            {
                value = trimmed(field.mValue);
            }
            if (value.length() > 0)
            {
                values.add(value);
            }
        }
        return join(values, "\n");
    }

    // ----- vCard

    private static void writeVCard(Context aContext, CardModel aCard, VObjectWriter aWriter) throws IOException
    {
        aWriter.writeBeginComponent("VCARD");
        aWriter.writeVersion("3.0");
        List<CardFieldModel> names = aCard.mNormalizedFields.get(0);
        String fullName = trimmed(aCard.mDisplayName);
        if (names.size() > 0)
        {
            String[] d = names.get(0).mData;
            aWriter.writeProperty("N", escape(d[3]) + ";" + escape(d[1]) + ";" + escape(d[2]) + ";" + escape(d[0]) + ";" + escape(d[4]));
            if (fullName.length() == 0)
            {
                fullName = getCombinedFullName(aContext, d[1], d[2], d[3]);
            }
        }
        else
        {
            aWriter.writeProperty("N", escape(fullName) + ";;;;");
        }
        aWriter.writeProperty("FN", escape(fullName));
        for (CardFieldModel field : aCard.mNormalizedFields.get(9))
        {
            writeText(aWriter, "NICKNAME", null, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(3))
        {
            if (StringUtil.isValid(field.mData[1]) || StringUtil.isValid(field.mData[4]))
            {
                aWriter.writeProperty("ORG", escape(field.mData[1]) + ";" + escape(field.mData[4]));
            }
            writeText(aWriter, "TITLE", null, field.mData[6]);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(1))
        {
            writeText(aWriter, "TEL", getPhoneTypes(field.mSubtype), field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(2))
        {
            writeText(aWriter, "EMAIL", field.mSubtype == 701 ? "INTERNET,WORK" : field.mSubtype == 702 ? "INTERNET,HOME" : "INTERNET", field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(4))
        {
            String[] d = field.mData;
            String value = ";;" + escape(d[0]) + ";" + escape(d[1]) + ";" + escape(d[2]) + ";" + escape(d[3]) + ";" + escape(d[4]);
            if (!value.equals(";;;;;;"))
            {
                aWriter.writeProperty(null, "ADR", parameters(field.mSubtype == 301 ? "WORK" : field.mSubtype == 302 ? "HOME" : null), value);
            }
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(5))
        {
            writeText(aWriter, "URL", field.mSubtype == 802 ? "WORK" : field.mSubtype == 803 ? "HOME" : null, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(6))
        {
            writeText(aWriter, getIMProperty(field.mSubtype), null, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(7))
        {
            writeText(aWriter, "BDAY", null, datePart(field.mValue));
        }
        ArrayList<String> notes = new ArrayList<String>();
        for (CardFieldModel field : aCard.mNormalizedFields.get(11))
        {
            notes.add(trimmed(field.mValue));
        }
        writeText(aWriter, "NOTE", null, join(notes, "\n"));
        aWriter.writeEndComponent("VCARD");
    }

    private static void writeText(VObjectWriter aWriter, String aName, String aTypes, String aValue) throws IOException
    {
        if (StringUtil.isValid(aValue))
        {
            aWriter.writeProperty(null, aName, parameters(aTypes), escape(aValue.trim()));
        }
    }

    private static VObjectParameters parameters(String aTypes)
    {
        VObjectParameters parameters = new VObjectParameters();
        if (aTypes != null)
        {
            for (String type : aTypes.split(","))
            {
                parameters.put("TYPE", type);
            }
        }
        return parameters;
    }

    private static String getPhoneTypes(int aSubtype)
    {
        switch (aSubtype)
        {
            case 601: return "WORK,VOICE";
            case 602: return "HOME,VOICE";
            case 603: return "CELL";
            case 604: return "PREF,VOICE";
            case 606: return "PAGER";
            case 607: return "WORK,FAX";
            case 608: return "HOME,FAX";
            default: return "VOICE";
        }
    }

    private static String getIMProperty(int aSubtype)
    {
        switch (aSubtype)
        {
            case 901: return "X-SKYPE";
            case 902: return "X-MSN";
            case 903: return "X-YAHOO";
            case 904: return "X-ICQ";
            case 905: return "X-QQ";
            case 906: return "X-JABBER";
            case 907: return "X-GOOGLE-TALK";
            case 908: return "X-AIM";
            default: return "X-IM";
        }
    }

    /**
     * The date of a stored date and time: "2012-01-09T00:00:00Z" gives "2012-01-09".
     */
    private static String datePart(String aValue)
    {
        String value = trimmed(aValue).replace('T', ' ');
        int space = value.indexOf(' ');
        return (space < 0 ? value : value.substring(0, space)).replace('/', '-');
    }

    private static String escape(String aText)
    {
        return StringUtil.filterNull(aText).replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    // ----- WCXF

    private static void fillWCXFRecord(CardModel aCard, WCXFModel.WCCardRecord aRecord)
    {
        aRecord.mUniqueID = aCard.mID;
        for (CardFieldModel field : aCard.mNormalizedFields.get(0))
        {
            WCXFModel.WCCardName name = new WCXFModel.WCCardName();
            name.mPrefix = trimmed(field.mData[0]);
            name.mFirst = trimmed(field.mData[1]);
            name.mMiddle = trimmed(field.mData[2]);
            name.mLast = trimmed(field.mData[3]);
            name.mSuffix = trimmed(field.mData[4]);
            name.mPhoneticFirst = trimmed(field.mData[5]);
            name.mPhoneticMiddle = trimmed(field.mData[6]);
            name.mPhoneticLast = trimmed(field.mData[7]);
            name.mFull = trimmed(field.mValue);
            aRecord.mNameArray.add(name);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(3))
        {
            WCXFModel.WCCardCompany company = new WCXFModel.WCCardCompany();
            company.mName = trimmed(field.mData[1]);
            aRecord.mCompanyArray.add(company);
            addIfValid(aRecord.mDepartmentArray, field.mData[4]);
            addIfValid(aRecord.mPositionArray, field.mData[6]);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(1))
        {
            WCXFModel.WCCardPhone p = aRecord.mPhone;
            List<String> list;
            switch (field.mSubtype)
            {
                case 601: list = p.mWorkArray; break;
                case 602: list = p.mHomeArray; break;
                case 603: list = p.mMobileArray; break;
                case 604: list = p.mMainArray; break;
                case 605: list = p.mIPhoneArray; break;
                case 606: list = p.mPagerArray; break;
                case 607: list = p.mWorkFaxArray; break;
                case 608: list = p.mHomeFaxArray; break;
                case 611: list = p.mGoogleVoiceArray; break;
                default: list = p.mOtherArray; break;
            }
            addIfValid(list, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(2))
        {
            WCXFModel.WCCardEmail e = aRecord.mEmail;
            addIfValid(field.mSubtype == 701 ? e.mWorkArray : field.mSubtype == 702 ? e.mHomeArray : e.mOtherArray, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(4))
        {
            WCXFModel.WCCardAddressDetail address = new WCXFModel.WCCardAddressDetail();
            address.mStreet = trimmed(field.mData[0]);
            address.mCity = trimmed(field.mData[1]);
            address.mState = trimmed(field.mData[2]);
            address.mZIP = trimmed(field.mData[3]);
            address.mCountry = trimmed(field.mData[4]);
            address.mCountryCode = trimmed(field.mData[5]);
            address.mFormat = StringUtil.isValid(field.mData[7]) && field.mData[7].trim().matches("-?\\d+") ? Integer.parseInt(field.mData[7].trim()) : 0;
            WCXFModel.WCCardAddress a = aRecord.mAddress;
            (field.mSubtype == 301 ? a.mWorkArray : field.mSubtype == 302 ? a.mHomeArray : a.mOtherArray).add(address);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(5))
        {
            WCXFModel.WCCardURL u = aRecord.mURL;
            List<String> list;
            switch (field.mSubtype)
            {
                case 801: list = u.mHomePageArray; break;
                case 802: list = u.mWorkArray; break;
                case 803: list = u.mHomeArray; break;
                case 805: list = u.mFacebookArray; break;
                case 806: list = u.mTwitterArray; break;
                case 807: list = u.mPlurkArray; break;
                case 808: list = u.mLinkedInArray; break;
                case 809: list = u.mBlogArray; break;
                case 810: list = u.mProfileArray; break;
                default: list = u.mOtherArray; break;
            }
            addIfValid(list, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(6))
        {
            WCXFModel.WCCardIMAccount im = aRecord.mIM.mWork;
            List<String> list;
            switch (field.mSubtype)
            {
                case 901: list = aRecord.mSkypeArray; break;
                case 902: list = im.mMSNArray; break;
                case 903: list = im.mYahooMessengerArray; break;
                case 904: list = im.mICQArray; break;
                case 905: list = im.mQQArray; break;
                case 906: list = im.mJabberArray; break;
                case 907: list = im.mGoogleTalkArray; break;
                default: list = im.mAIMArray; break;
            }
            addIfValid(list, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(7))
        {
            aRecord.mBirthday = toWCXFDate(field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(8))
        {
            (field.mSubtype == 1002 ? aRecord.mDate.mAnniversaryArray : aRecord.mDate.mOtherArray).add(toWCXFDate(field.mValue));
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(9))
        {
            addIfValid(aRecord.mNickNameArray, field.mValue);
        }
        for (CardFieldModel field : aCard.mNormalizedFields.get(10))
        {
            addIfValid(aRecord.mUnifiedBusinessNumberArray, field.mValue);
        }
        ArrayList<String> notes = new ArrayList<String>();
        for (CardFieldModel field : aCard.mNormalizedFields.get(11))
        {
            notes.add(trimmed(field.mValue));
        }
        aRecord.mNote = join(notes, "\n");
        for (CardFieldModel field : aCard.mNormalizedFields.get(12))
        {
            WCXFModel.WCCardUserDefine define = new WCXFModel.WCCardUserDefine();
            define.mLabel = trimmed(field.mData[0]);
            define.mContent = trimmed(field.mValue);
            aRecord.mUserDefineArray.add(define);
        }
        for (GroupModel group : aCard.mGroups)
        {
            if (group.mID != GROUP_FAVORITES && group.mID != GROUP_UNVERIFIED && StringUtil.isValid(group.mName))
            {
                aRecord.mGroupArray.add(group.mName);
            }
        }

        String[] images = { ImageManager.getCardImagePath(aCard.mID, true), ImageManager.getCardImagePath(aCard.mID, false),
                ImageManager.getProfileImagePath(aCard.mID) };
        for (int i = 0; i < images.length; i++)
        {
            File image = new File(images[i]);
            if (image.isFile())
            {
                aRecord.mImageFlag |= 1 << i;
            }
        }
        aRecord.mFrontImageSize = (int) new File(images[0]).length();
        aRecord.mBackImageSize = (int) new File(images[1]).length();
        aRecord.mIDPhotoImageSize = (int) new File(images[2]).length();
        aRecord.mFrontRecogLang = parseInt(aCard.mFrontRecognizedLang);
        aRecord.mBackRecogLang = parseInt(aCard.mRearRecognizedLang);
        aRecord.mCreateTime = toWCXFDate(aCard.mCreatedTime);
        aRecord.mModifiedTime = toWCXFDate(aCard.mModifiedTime);
        aRecord.mRecognizedTime = toWCXFDate(aCard.mRecognizedTime);
    }

    private static void addIfValid(List<String> aList, String aValue)
    {
        if (StringUtil.isValid(aValue))
        {
            aList.add(aValue.trim());
        }
    }

    private static int parseInt(String aValue)
    {
        return StringUtil.isValid(aValue) && aValue.trim().matches("-?\\d+") ? Integer.parseInt(aValue.trim()) : 0;
    }

    /**
     * A stored date and time ("2012-01-09T08:30:00Z", or a date alone) as a WCXF date; all zero
     * for a value that is none.
     */
    private static WCXFModel.WCXFDate toWCXFDate(String aValue)
    {
        WCXFModel.WCXFDate date = new WCXFModel.WCXFDate();
        String[] numbers = trimmed(aValue).split("\\D+");
        int[] values = new int[6];
        int count = 0;
        for (String number : numbers)
        {
            if (number.length() > 0 && count < values.length)
            {
                values[count++] = Integer.parseInt(number.length() > 4 ? number.substring(0, 4) : number);
            }
        }
        if (count >= 3)
        {
            date.mYear = values[0];
            date.mMonth = values[1];
            date.mDay = values[2];
            date.mHour = values[3];
            date.mMinute = values[4];
            date.mSecond = values[5];
        }
        return date;
    }
}
