/*
 * Turns vCard text into unsaved cards and optionally saves them. importVCard reads the file's
 * bytes, decodes them as UTF-8 and passes the text to parserVCard. parserVCard lets VCardParser
 * fill a VDataBuilder with one VNode per vCard, and toCardModel turns each node into a CardModel.
 * Each property is appended by newField to the numbered field list chosen for its name, with a
 * subtype picked from its TYPE parameters. importVCard then stores the cards one by one through
 * Card, after opening the database once.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;

import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.VNode;
import com.google.vcard.syncml.pim.vcard.VCardException;
import com.google.vcard.syncml.pim.vcard.VCardParser;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads vCard (2.1, 3.0) text and files into cards: the vCards of a QR code, and .vcf files
 * imported into the card database.
 */
public class VCard_IO
{
    /** Progress message of an import: arg1 is the percentage done. */
    public static final int MESSAGE_VCARD_IMPORT_STEP = 1000;

    /**
     * Saves every vCard of the file as a new card in the category aGroupID (no category for 1
     * or less). aIsSync queues each card for the contacts sync. aHandler (may be null) gets a
     * MESSAGE_VCARD_IMPORT_STEP per card. Returns false when the file cannot be read, holds no
     * vCard or a card cannot be saved.
     */
    public static boolean importVCard(Context aContext, Handler aHandler, String aPath, int aGroupID, boolean aIsSync)
    {
        // A null path gets the same false result as a file that readBytesFromFile could not read.
        byte[] data = aPath != null ? FileUtil.readBytesFromFile(aPath) : null;
        if (data == null)
        {
            return false;
        }
        // The bytes are decoded as UTF-8 whatever charset the file declares, and the parser is
        // told "UTF-8" as well.
        ArrayList<CardModel> cards = parserVCard(aContext, new String(data, StandardCharsets.UTF_8));
        if (cards.isEmpty())
        {
            return false;
        }
        Card.openDatabase(aContext);
        // Stays true only if every insert succeeds; a failed card does not stop the loop, so the
        // cards after it are still saved.
        boolean isSuccess = true;
        for (int i = 0; i < cards.size(); i++)
        {
            CardModel card = cards.get(i);
            if (aGroupID > 1)
            {
                GroupModel group = new GroupModel();
                group.mID = aGroupID;
                card.mGroups.add(group);
            }
            if (Card.insertCompletedCard(aContext, card, false, true, false))
            {
                if (aIsSync)
                {
                    // Only a card that was actually inserted is queued, so the sync never gets the
                    // ID of a missing card.
                    Sync.insertSyncContact(card.mID);
                }
            }
            else
            {
                isSuccess = false;
            }
            if (aHandler != null)
            {
                // The percentage is computed after each card, so the last message is always 100;
                // with 3 cards arg1 runs 100/3=33, 200/3=66, 300/3=100.
                aHandler.obtainMessage(MESSAGE_VCARD_IMPORT_STEP, (i + 1) * 100 / cards.size(), 0).sendToTarget();
            }
        }
        return isSuccess;
    }

    /**
     * The cards of the vCards in aText, each with a new ID and no category, not saved. Text that
     * is no vCard gives none.
     */
    public static ArrayList<CardModel> parserVCard(Context aContext, String aText)
    {
        ArrayList<CardModel> cards = new ArrayList<CardModel>();
        VDataBuilder builder = new VDataBuilder();
        try
        {
            // On a parse error the builder's nodes are never read, so even vCards that parsed
            // before the error are dropped and the list stays empty.
            new VCardParser().parse(aText, "UTF-8", builder);
        }
        catch (VCardException e)
        {
            return cards;
        }
        catch (IOException e)
        {
            return cards;
        }
        for (VNode node : builder.vNodeList)
        {
            cards.add(toCardModel(node));
        }
        return cards;
    }

    private static CardModel toCardModel(VNode aNode)
    {
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        CardFieldModel name = null;
        String fullName = "";
        for (PropertyNode property : aNode.propList)
        {
            // Property names and TYPE values are upper-cased, so "tel;type=cell" matches like
            // "TEL;TYPE=CELL".
            String key = property.propName.toUpperCase();
            String value = StringUtil.filterNull(property.propValue).trim();
            List<String> parts = property.propValue_vector;
            Set<String> types = upperCase(property.paramMap_TYPE);
            // N and FN are handled before the empty-value check, so an empty N still creates a
            // name field.
            if (key.equals("N"))
            {
                name = newField(card, 0, 0, "");
                // N lists family, given, additional, prefix and suffix in that order; slots moves
                // them to mData[3], [1], [2], [0], [4]. For example "Doe;John;;Dr.;" gives
                // mData[3]="Doe", [1]="John", [0]="Dr.". Components that are missing leave their
                // slots untouched.
                int[] slots = { 3, 1, 2, 0, 4 };
                for (int i = 0; i < slots.length && i < parts.size(); i++)
                {
                    name.mData[slots[i]] = parts.get(i).trim();
                }
            }
            else if (key.equals("FN"))
            {
                // Only the last FN is kept, and it is applied after the loop so that it can land
                // on an N field that comes later.
                fullName = value;
            }
            else if (value.length() == 0)
            {
                continue;
            }
            else if (key.equals("NICKNAME"))
            {
                newField(card, 9, 0, value);
            }
            else if (key.equals("ORG"))
            {
                // The first ORG component becomes both the value and mData[1], and the second (the
                // unit) goes to mData[4].
                CardFieldModel organization = newField(card, 3, 0, parts.get(0).trim());
                organization.mData[1] = parts.get(0).trim();
                organization.mData[4] = parts.size() > 1 ? parts.get(1).trim() : "";
            }
            else if (key.equals("TITLE"))
            {
                // A TITLE fills the newest organization field unless that field already has a
                // title. ORG then TITLE gives one field, and two TITLEs give two fields.
                List<CardFieldModel> organizations = card.mNormalizedFields.get(3);
                CardFieldModel organization = organizations.isEmpty() ? null : organizations.get(organizations.size() - 1);
                if (organization == null || StringUtil.isValid(organization.mData[6]))
                {
                    organization = newField(card, 3, 0, "");
                }
                organization.mData[6] = value;
            }
            else if (key.equals("TEL"))
            {
                // The first test that matches wins: fax (608 home, 607 otherwise), then CELL 603,
                // PAGER 606, WORK 601, HOME 602, PREF or MAIN 604, and otherwise 609.
                // TYPE=WORK,CELL therefore gives 603.
                int subtype = types.contains("FAX") ? (types.contains("HOME") ? 608 : 607) : types.contains("CELL") ? 603
                        : types.contains("PAGER") ? 606 : types.contains("WORK") ? 601 : types.contains("HOME") ? 602
                        : types.contains("PREF") || types.contains("MAIN") ? 604 : 609;
                newField(card, 1, subtype, value);
            }
            else if (key.equals("EMAIL"))
            {
                newField(card, 2, types.contains("WORK") ? 701 : types.contains("HOME") ? 702 : 703, value);
            }
            else if (key.equals("ADR"))
            {
                CardFieldModel address = newField(card, 4, types.contains("WORK") ? 301 : types.contains("HOME") ? 302 : 303, "");
                // ADR parts 0 and 1 (post office box and extended address) are skipped. Street,
                // city, region, postal code and country fill mData[0..4], the same slots WCXF_IO
                // uses for addresses.
                for (int i = 0; i < 5 && i + 2 < parts.size(); i++)
                {
                    address.mData[i] = parts.get(i + 2).trim();
                }
                address.mValue = CardModelManager.getCombinedFullAddress(address.mData);
            }
            else if (key.equals("URL"))
            {
                newField(card, 5, types.contains("WORK") ? 802 : types.contains("HOME") ? 803 : 801, value);
            }
            else if (key.startsWith("X-") && getIMSubtype(key) != 0)
            {
                // Any other X- property is kept only when getIMSubtype knows it; unknown ones fall
                // through and are dropped.
                newField(card, 6, getIMSubtype(key), value);
            }
            else if (key.equals("BDAY"))
            {
                newField(card, 7, 0, value);
            }
            else if (key.equals("ANNIVERSARY") || key.equals("X-ANNIVERSARY"))
            {
                newField(card, 8, 1002, value);
            }
            else if (key.equals("NOTE"))
            {
                newField(card, 11, 0, value);
            }
        }
        if (fullName.length() > 0)
        {
            // Without an N property, a name field is created just to hold FN; without FN the
            // name's value stays "".
            if (name == null)
            {
                name = newField(card, 0, 0, "");
            }
            name.mValue = fullName;
        }
        return card;
    }

    private static int getIMSubtype(String aKey)
    {
        String[] keys = { "X-SKYPE", "X-MSN", "X-YAHOO", "X-ICQ", "X-QQ", "X-JABBER", "X-GOOGLE-TALK", "X-AIM" };
        for (int i = 0; i < keys.length; i++)
        {
            if (aKey.equals(keys[i]))
            {
                // X-SKYPE gives 901 and X-AIM gives 908, the same IM subtypes WCXF_IO assigns. The
                // caller treats 0 as "not an IM key".
                return 901 + i;
            }
        }
        return 0;
    }

    private static Set<String> upperCase(Set<String> aTypes)
    {
        Set<String> types = new HashSet<String>();
        for (String type : aTypes)
        {
            types.add(type.toUpperCase());
        }
        return types;
    }

    private static CardFieldModel newField(CardModel aCard, int aList, int aSubtype, String aValue)
    {
        CardFieldModel field = CardModelManager.createDefaultNormalizedField(aList);
        // Subtype 0 means "keep the default subtype from createDefaultNormalizedField". The field
        // is returned so callers can fill mData.
        if (aSubtype != 0)
        {
            field.mSubtype = aSubtype;
        }
        field.mValue = aValue;
        aCard.mNormalizedFields.get(aList).add(field);
        return field;
    }
}
