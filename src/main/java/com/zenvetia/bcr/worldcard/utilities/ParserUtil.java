package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import com.zenvetia.cpn.JNISDK_CPN;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Turns the recognition engine's result buffer into card fields.
 *
 * The buffer is the one the old generation's WCXF_Utility.parseRecognizeFields reads: slot 0
 * holds the record count; each record then holds left, top, right, bottom, its type, its length
 * and that many text chars. Records of an e-mail signature or QR text (card type 2) carry no
 * bounds and start at their type. An empty recognition is a count of 0.
 */
public class ParserUtil {
    /** Name in the card's script; its first line is the family name, the rest the given name. */
    private static final int NAME = 5051;
    private static final int NAME_GIVEN = 5082;
    private static final int NAME_FAMILY = 5081;
    /** Name in Latin letters, whole; its parts come as the two types below. */
    private static final int ENGLISH_NAME = 5063;
    private static final int ENGLISH_GIVEN = 5077;
    private static final int ENGLISH_FAMILY = 5076;
    private static final int JOB_TITLE = 5052;
    private static final int JOB_TITLE_2 = 5064;
    private static final int COMPANY = 5053;
    private static final int COMPANY_2 = 5065;
    private static final int DEPARTMENT = 5071;
    private static final int DEPARTMENT_2 = 5072;
    /** Address lines: street, city, state, zip, country code. */
    private static final int ADDRESS = 5054;
    private static final int ADDRESS_2 = 5066;
    private static final int PHONE = 5055;
    private static final int FAX = 5056;
    private static final int PAGER = 5057;
    private static final int MOBILE = 5058;
    private static final int EMAIL = 5059;
    private static final int BUSINESS_NUMBER = 5060;
    private static final int WEB = 5061;
    private static final int NOTE = 5067;
    private static final int IM_SKYPE = 5069;
    private static final int IM_MSN = 5070;

    /** Field type of phone numbers. */
    private static final int PHONE_TYPE = 6;

    /** Field lists of CardModel.mNormalizedFields. */
    private static final int LIST_NAME = 0;
    private static final int LIST_PHONE = 1;
    private static final int LIST_EMAIL = 2;
    private static final int LIST_COMPANY = 3;
    private static final int LIST_ADDRESS = 4;
    private static final int LIST_WEB = 5;
    private static final int LIST_IM = 6;
    private static final int LIST_BUSINESS_NUMBER = 10;
    private static final int LIST_NOTE = 11;

    /** Most fields a list takes, as the editors allow; a one-field scan past it gives -3. */
    private static final int[] LIST_LIMITS = {4, 16, 6, 6, 6, 6, 10, 0, 0, 0, 1, 1};

    public static final int RESULT_OK = 0;
    public static final int RESULT_BAD_BUFFER = -1;
    public static final int RESULT_LIST_FULL = -3;

    /**
     * What the recognition was and how its result is to be read.
     */
    public static class PARSER_PARAM implements Serializable {
        private static final long serialVersionUID = 1L;

        public int mUILanguage;
        /** 0 front, 1 rear. */
        public int mCardSide;
        /** 0 whole card, 1 one field scanned again, 2 e-mail signature or QR text. */
        public int mCardType;
        public byte mRecogLang;
        public boolean mIsPhoneFormat;
        public boolean mIsAddCountryCode;
        /** The result buffer, kept to be parsed again by the editor. */
        public char[] mResult;
    }

    /**
     * Adds the fields of the result buffer to the card. Returns 0, -1 when the buffer is missing
     * or ends inside a record, or -3 when a one-field scan finds its list full.
     */
    public static int parseKernelResult(Context context, CardModel card, char[] result, PARSER_PARAM param) {
        if (card == null || result == null || result.length == 0 || param == null) {
            return RESULT_BAD_BUFFER;
        }
        boolean isPartial = param.mCardType == 1;
        // A one-field scan reads a rectangle drawn on one side: its fields go when that side's
        // image is replaced (CardModelManager.removeRectFields).
        int source = !isPartial ? 0 : param.mCardSide == 1 ? CardFieldModel.SOURCE_BACK_RECT : CardFieldModel.SOURCE_FRONT_RECT;
        boolean hasBounds = param.mCardType != 2;
        boolean hadName = card.mNormalizedFields.get(LIST_NAME).size() > 0;

        ArrayList<CardFieldModel> names = new ArrayList<>();
        CardFieldModel englishName = null;
        CardFieldModel originalName = null;
        ArrayList<CardFieldModel> companies = new ArrayList<>();
        ArrayList<String> departments = new ArrayList<>();
        ArrayList<String> jobTitles = new ArrayList<>();
        ArrayList<CardFieldModel> others = new ArrayList<>();
        ArrayList<Integer> otherLists = new ArrayList<>();

        int count = result[0];
        int index = 1;
        for (int record = 0; record < count; record++) {
            if (hasBounds) {
                index += 4;
            }
            if (index + 2 > result.length) {
                return RESULT_BAD_BUFFER;
            }
            int type = result[index];
            int length = result[index + 1];
            index += 2;
            if (index + length > result.length) {
                return RESULT_BAD_BUFFER;
            }
            String text = new String(result, index, length);
            index += length;

            switch (type) {
                case NAME: {
                    originalName = newField(card, LIST_NAME, 0, text.replace("\n", ""));
                    int lineEnd = text.indexOf('\n');
                    originalName.mData[3] = lineEnd < 0 ? text : text.substring(0, lineEnd);
                    originalName.mData[1] = lineEnd < 0 ? "" : text.substring(lineEnd + 1).replace("\n", "");
                    names.add(originalName);
                    break;
                }
                case NAME_GIVEN:
                case NAME_FAMILY:
                    if (originalName != null) {
                        originalName.mData[type == NAME_GIVEN ? 1 : 3] = text;
                    }
                    break;
                case ENGLISH_NAME:
                case ENGLISH_GIVEN:
                case ENGLISH_FAMILY:
                    if (englishName == null) {
                        englishName = newField(card, LIST_NAME, 0, "");
                        names.add(englishName);
                    }
                    if (type == ENGLISH_NAME) {
                        englishName.mValue = text;
                    } else {
                        englishName.mData[type == ENGLISH_GIVEN ? 1 : 3] = text;
                    }
                    break;
                case COMPANY:
                case COMPANY_2: {
                    CardFieldModel company = newField(card, LIST_COMPANY, 0, text);
                    company.mData[1] = text;
                    companies.add(company);
                    break;
                }
                case DEPARTMENT:
                case DEPARTMENT_2:
                    departments.add(text);
                    break;
                case JOB_TITLE:
                case JOB_TITLE_2:
                    jobTitles.add(text);
                    break;
                case ADDRESS:
                case ADDRESS_2:
                    others.add(newAddress(card, text, param));
                    otherLists.add(LIST_ADDRESS);
                    break;
                default: {
                    int[] listAndSubtype = getListAndSubtype(type);
                    if (listAndSubtype != null) {
                        if (type == PHONE || type == MOBILE || type == NOTE) {
                            text = text.replace('#', ',');
                        }
                        others.add(newField(card, listAndSubtype[0], listAndSubtype[1], text));
                        otherLists.add(listAndSubtype[0]);
                    }
                    break;
                }
            }
        }

        // Department and job title belong to a company: a whole card gives every company the
        // joined departments and titles (an empty company holds them when none was read); a
        // one-field scan puts each part into the first company of the card that lacks it.
        if (isPartial) {
            for (CardFieldModel company : companies) {
                if (!fillCompany(card, 1, company.mData[1], source)) {
                    return RESULT_LIST_FULL;
                }
            }
            for (String department : departments) {
                if (!fillCompany(card, 4, department, source)) {
                    return RESULT_LIST_FULL;
                }
            }
            for (String jobTitle : jobTitles) {
                if (!fillCompany(card, 6, jobTitle, source)) {
                    return RESULT_LIST_FULL;
                }
            }
            companies.clear();
        } else if (departments.size() > 0 || jobTitles.size() > 0) {
            if (companies.size() == 0) {
                companies.add(newField(card, LIST_COMPANY, 0, ""));
            }
            for (CardFieldModel company : companies) {
                company.mData[4] = join(departments);
                company.mData[6] = join(jobTitles);
            }
        }

        for (CardFieldModel name : names) {
            if (!StringUtil.isValid(name.mValue)) {
                name.mValue = (StringUtil.filterNull(name.mData[1]) + " " + StringUtil.filterNull(name.mData[3])).trim();
            }
            if (name.mData[1].length() == 0 && name.mData[3].length() == 0) {
                name.mData[1] = name.mValue;
            }
        }

        if (isPartial) {
            if (names.size() > 0 && fillEmptyName(card, names.get(0))) {
                card.mNormalizedFields.get(LIST_NAME).get(0).mSource = source;
                names.remove(0);
            }
            if (isOverLimit(card, LIST_NAME, names.size())) {
                return RESULT_LIST_FULL;
            }
            for (int i = 0; i < others.size(); i++) {
                if (isOverLimit(card, otherLists.get(i), 1)) {
                    return RESULT_LIST_FULL;
                }
            }
        }

        for (CardFieldModel name : names) {
            name.mSource = source;
        }
        for (CardFieldModel other : others) {
            other.mSource = source;
        }
        card.mNormalizedFields.get(LIST_NAME).addAll(names);
        card.mNormalizedFields.get(LIST_COMPANY).addAll(companies);
        for (int i = 0; i < others.size(); i++) {
            card.mNormalizedFields.get(otherLists.get(i)).add(others.get(i));
        }

        if (param.mIsPhoneFormat) {
            formatPhones(card, others, param.mIsAddCountryCode);
        }

        if (!hadName && card.mNormalizedFields.get(LIST_NAME).size() > 0) {
            CardFieldModel name = card.mNormalizedFields.get(LIST_NAME).get(0);
            card.mFirstName = name.mData[1];
            card.mLastName = name.mData[3];
            card.mDisplayName = name.mValue;
        }
        if (!StringUtil.isValid(card.mDisplayCompany) && card.mNormalizedFields.get(LIST_COMPANY).size() > 0) {
            CardFieldModel company = card.mNormalizedFields.get(LIST_COMPANY).get(0);
            card.mDisplayCompany = company.mData[1];
            card.mDisplayJobTitle = company.mData[6];
        }
        if (param.mCardType != 2) {
            if (param.mCardSide == 1) {
                if (!StringUtil.isValid(card.mRearRecognizedLang)) {
                    card.mRearRecognizedLang = String.valueOf(param.mRecogLang);
                }
            } else if (!StringUtil.isValid(card.mFrontRecognizedLang)) {
                card.mFrontRecognizedLang = String.valueOf(param.mRecogLang);
            }
        }
        return RESULT_OK;
    }

    /** List and subtype of the single-value record types; null for types not kept. */
    private static int[] getListAndSubtype(int type) {
        switch (type) {
            case PHONE:
                return new int[]{LIST_PHONE, 601};
            case MOBILE:
                return new int[]{LIST_PHONE, 603};
            case PAGER:
                return new int[]{LIST_PHONE, 606};
            case FAX:
                return new int[]{LIST_PHONE, 607};
            case EMAIL:
                return new int[]{LIST_EMAIL, 701};
            case WEB:
                return new int[]{LIST_WEB, 802};
            case IM_SKYPE:
                return new int[]{LIST_IM, 901};
            case IM_MSN:
                return new int[]{LIST_IM, 902};
            case BUSINESS_NUMBER:
                return new int[]{LIST_BUSINESS_NUMBER, 0};
            case NOTE:
                return new int[]{LIST_NOTE, 0};
            default:
                return null;
        }
    }

    /**
     * Formats the new phone numbers (not pagers) for the country of the card's first address
     * that has a country code, with the country code when addCountryCode is set.
     */
    private static void formatPhones(CardModel card, ArrayList<CardFieldModel> fields, boolean addCountryCode) {
        String countryCode = "";
        for (CardFieldModel address : card.mNormalizedFields.get(LIST_ADDRESS)) {
            if (StringUtil.isValid(address.mData[5])) {
                countryCode = address.mData[5];
                break;
            }
        }
        byte country = WCXF_Utility.getSystemCountryCode(countryCode);
        for (CardFieldModel field : fields) {
            if (field.mType == PHONE_TYPE && field.mSubtype != 606 && StringUtil.isValid(field.mValue)) {
                char[] phone = new char[field.mValue.length() + 16];
                JNISDK_CPN.CutPhoneNumber(field.mValue.toCharArray(), phone, country, addCountryCode);
                field.mValue = new String(phone).replace("\0", "").trim();
            }
        }
    }

    private static CardFieldModel newField(CardModel card, int list, int subtype, String value) {
        CardFieldModel field = CardModelManager.createDefaultNormalizedField(list);
        field.mCardID = card.mID;
        if (subtype != 0) {
            field.mSubtype = subtype;
        }
        field.mValue = value;
        return field;
    }

    /**
     * A work address from its lines (street, city, state, zip, country code). The country's name
     * and the address format come from the address library, which also writes the full address.
     */
    private static CardFieldModel newAddress(CardModel card, String text, PARSER_PARAM param) {
        CardFieldModel field = newField(card, LIST_ADDRESS, 301, "");
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < 4 && i < lines.length; i++) {
            field.mData[i] = lines[i].trim();
        }
        if (lines.length > 4) {
            field.mData[5] = lines[4].trim();
        }
        char[] country = new char[128];
        int format = JNISDK_ADDR.AddressFormatID(field.mData[0].toCharArray(), field.mData[1].toCharArray(),
                field.mData[2].toCharArray(), field.mData[3].toCharArray(), country, -1,
                field.mData[5].toCharArray(), param.mRecogLang, param.mUILanguage);
        field.mData[4] = new String(country).replace("\0", "").trim();
        field.mData[7] = String.valueOf(format);
        char[] fullAddress = new char[text.length() + field.mData[4].length() + 16];
        int length = JNISDK_ADDR.FullAddress(field.mData[0].toCharArray(), field.mData[1].toCharArray(),
                field.mData[2].toCharArray(), field.mData[3].toCharArray(), field.mData[4].toCharArray(), format,
                fullAddress);
        field.mValue = new String(fullAddress, 0, Math.max(length, 0)).trim();
        return field;
    }

    /**
     * Puts the value into data slot `slot` of the card's first company field where that slot is
     * empty, or into a new company field. False when a new one would pass the company limit.
     */
    private static boolean fillCompany(CardModel card, int slot, String value, int source) {
        for (CardFieldModel company : card.mNormalizedFields.get(LIST_COMPANY)) {
            if (!StringUtil.isValid(company.mData[slot])) {
                company.mData[slot] = value;
                if (slot == 1) {
                    company.mValue = value;
                }
                return true;
            }
        }
        if (isOverLimit(card, LIST_COMPANY, 1)) {
            return false;
        }
        CardFieldModel company = newField(card, LIST_COMPANY, 0, slot == 1 ? value : "");
        company.mData[slot] = value;
        company.mSource = source;
        card.mNormalizedFields.get(LIST_COMPANY).add(company);
        return true;
    }

    /** Fills the card's first name field in place when all its parts are empty. */
    private static boolean fillEmptyName(CardModel card, CardFieldModel name) {
        if (card.mNormalizedFields.get(LIST_NAME).size() == 0) {
            return false;
        }
        CardFieldModel first = card.mNormalizedFields.get(LIST_NAME).get(0);
        for (String data : first.mData) {
            if (StringUtil.isValid(data)) {
                return false;
            }
        }
        first.mValue = name.mValue;
        first.mData = Arrays.copyOf(name.mData, name.mData.length);
        return true;
    }

    private static boolean isOverLimit(CardModel card, int list, int adding) {
        if (list >= LIST_LIMITS.length || LIST_LIMITS[list] == 0) {
            return false;
        }
        return card.mNormalizedFields.get(list).size() + adding > LIST_LIMITS[list];
    }

    private static String join(ArrayList<String> parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (joined.length() > 0) {
                joined.append("/");
            }
            joined.append(part);
        }
        return joined.toString();
    }
}
