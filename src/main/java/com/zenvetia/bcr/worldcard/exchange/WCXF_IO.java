/*
 * Imports WCXF exchange files into the card database through the native JNISDK_WCXF reader, which
 * keeps the open file between calls. The calls must come in order: OpenWCXFFile, GetRootInfo for
 * the header, one ParseOneCardData per card into the reused record, and CloseWCXFFile. For each
 * record, toCardModel builds a CardModel with helpers that append normalized fields and add
 * category IDs, creating missing categories on the way. The record's images are extracted into a
 * temp folder and moved to the card's image paths before the card is inserted. getWCXFRecordNumber
 * runs only the open, header and close steps to read the card count.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;

import com.zenvetia.bcr.wcxf.JNISDK_WCXF;
import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads WCXF exchange files (as CardModelManager.exportWCXFAndGetPath writes them) into cards of
 * the card database.
 */
public class WCXF_IO
{
    /** Progress message of an import: arg1 is the percentage done. */
    public static final int MESSAGE_WCXF_IMPORT_STEP = 1000;

    /** Return code of an import whose file cannot be read or is damaged. */
    public static final int FILE_ERROR = -1;

    /**
     * The number of cards the file's header announces, 0 when it is no readable WCXF file.
     */
    public static int getWCXFRecordNumber(String aPath)
    {
        // The path goes to the native reader as UTF-8 bytes; any nonzero return from the open
        // counts as unreadable.
        if (aPath == null || JNISDK_WCXF.OpenWCXFFile(aPath.getBytes(StandardCharsets.UTF_8), 0) != 0)
        {
            return 0;
        }
        WCXFModel model = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");
        JNISDK_WCXF.GetRootInfo(model);
        // The file is closed as soon as the header is read, since only its card count is used
        // here.
        JNISDK_WCXF.CloseWCXFFile(0);
        return model.mWCXFHeaderInfo.mCardCount;
    }

    /**
     * Saves every card of the file as a new card. aGroupID is the category the cards go into;
     * -1 puts each card into the categories the file names for it (adding the ones missing).
     * Cards tagged favorite or unverified go there too. A card keeps the file's ID unless that
     * ID is taken. aIsImportImages takes the card images along, aIsSync queues each card for
     * the contacts sync. aHandler (may be null) gets a MESSAGE_WCXF_IMPORT_STEP per card.
     * Returns 0 when done, FILE_ERROR when the file cannot be read or is damaged.
     */
    public static int importWCXF(Context aContext, Handler aHandler, String aPath, int aGroupID, boolean aIsImportImages, boolean aIsSync)
    {
        if (aPath == null || JNISDK_WCXF.OpenWCXFFile(aPath.getBytes(StandardCharsets.UTF_8), 0) != 0)
        {
            // Nothing is open on this path, so it returns without a close and before the database
            // is touched.
            return FILE_ERROR;
        }
        Card.openDatabase(aContext);
        String folder = FileManager.TEMP_PATH + "wcxf" + File.separator;
        FileManager.createDir(folder);
        WCXFModel model = new WCXFModel("Front.jpg", "Back.jpg", "Photo.jpg");
        // Each parsed record's images are then looked for in this folder, named by the record ID
        // followed by the image name.
        model.setImagePath(folder);
        JNISDK_WCXF.GetRootInfo(model);
        // The loop runs as many parses as the header announces; a count of 0 skips it, so the
        // percentage division below never runs.
        int count = model.mWCXFHeaderInfo.mCardCount;
        int result = 0;
        for (int i = 0; i < count; i++)
        {
            WCXFModel.WCCardRecord record = model.mWCCardRecord;
            // The same record object is reused for every card, so it is cleared first. Its ID is
            // preset to a fresh one, and whatever ID it holds after parsing names the temp images.
            record.clear();
            record.mUniqueID = CardModelManager.createUniqueID(10);
            if (JNISDK_WCXF.ParseOneCardData(model) != 0)
            {
                result = FILE_ERROR;
                // A parse failure stops the import; cards saved before it stay saved, and the
                // close after the loop still runs.
                break;
            }
            String fileID = record.mUniqueID;
            // toCardModel may already insert new categories into the database, even if this card's
            // insert fails later.
            CardModel card = toCardModel(aContext, record, aGroupID);
            if (Card.queryCardExist(card.mID, 1))
            {
                // The image targets are built after this check, so images follow the card's final
                // ID, while fileID still finds the extracted temp files.
                card.mID = CardModelManager.createUniqueID(10);
            }
            String[] names = { model.mFrontImageName, model.mBackImageName, model.mPhotoImageName };
            String[] targets = { ImageManager.getCardImagePath(card.mID, true), ImageManager.getCardImagePath(card.mID, false),
                    ImageManager.getProfileImagePath(card.mID) };
            for (int j = 0; j < names.length; j++)
            {
                String image = folder + fileID + names[j];
                if (aIsImportImages && FileUtil.isFileExists(image))
                {
                    FileUtil.renameFile(image, targets[j]);
                }
                // The temp file is deleted whether or not it was moved, so images not taken along
                // do not pile up in the folder.
                FileUtil.deleteFile(image);
            }
            // A failed insert only skips the sync queueing; it does not change the return value,
            // which stays 0.
            if (Card.insertCompletedCard(aContext, card, false, false, false) && aIsSync)
            {
                Sync.insertSyncContact(card.mID);
            }
            if (aHandler != null)
            {
                aHandler.obtainMessage(MESSAGE_WCXF_IMPORT_STEP, (i + 1) * 100 / count, 0).sendToTarget();
            }
        }
        // Reached both after the last card and after a break, so the native file is always closed
        // once it has been opened.
        JNISDK_WCXF.CloseWCXFFile(0);
        return result;
    }

    private static CardModel toCardModel(Context aContext, WCXFModel.WCCardRecord aRecord, int aGroupID)
    {
        CardModel card = new CardModel();
        // The file's ID is trimmed; an ID that StringUtil.isValid rejects is replaced by a new
        // one.
        card.mID = StringUtil.isValid(aRecord.mUniqueID) ? aRecord.mUniqueID.trim() : CardModelManager.createUniqueID(10);
        for (WCXFModel.WCCardName name : aRecord.mNameArray)
        {
            CardFieldModel field = newField(card, 0, 0, name.mFull);
            // The name parts fill mData[0..7]: prefix, first, middle, last and suffix in the same
            // slots as vCard N, then the three phonetic parts.
            String[] parts = { name.mPrefix, name.mFirst, name.mMiddle, name.mLast, name.mSuffix, name.mPhoneticFirst,
                    name.mPhoneticMiddle, name.mPhoneticLast };
            for (int i = 0; i < parts.length; i++)
            {
                field.mData[i] = StringUtil.filterNull(parts[i]);
            }
        }
        // One organization field is made per index of the longest of the three arrays, and shorter
        // arrays give "". With 2 companies, 1 department and 3 positions there are 3 fields, and
        // the third has an empty company and department.
        int organizations = Math.max(aRecord.mCompanyArray.size(), Math.max(aRecord.mDepartmentArray.size(), aRecord.mPositionArray.size()));
        for (int i = 0; i < organizations; i++)
        {
            String company = i < aRecord.mCompanyArray.size() ? StringUtil.filterNull(aRecord.mCompanyArray.get(i).mName) : "";
            CardFieldModel field = newField(card, 3, 0, company);
            field.mData[1] = company;
            field.mData[4] = i < aRecord.mDepartmentArray.size() ? aRecord.mDepartmentArray.get(i) : "";
            field.mData[6] = i < aRecord.mPositionArray.size() ? aRecord.mPositionArray.get(i) : "";
        }
        WCXFModel.WCCardPhone p = aRecord.mPhone;
        // Phone subtypes match the vCard TEL mapping (601 work to 609 other); 605 and 611 come
        // only from WCXF. Fields are appended in call order, so work numbers come first.
        addFields(card, 1, 601, p.mWorkArray);
        addFields(card, 1, 602, p.mHomeArray);
        addFields(card, 1, 603, p.mMobileArray);
        addFields(card, 1, 604, p.mMainArray);
        addFields(card, 1, 605, p.mIPhoneArray);
        addFields(card, 1, 606, p.mPagerArray);
        addFields(card, 1, 607, p.mWorkFaxArray);
        addFields(card, 1, 608, p.mHomeFaxArray);
        addFields(card, 1, 611, p.mGoogleVoiceArray);
        addFields(card, 1, 609, p.mOtherArray);
        addFields(card, 2, 701, aRecord.mEmail.mWorkArray);
        addFields(card, 2, 702, aRecord.mEmail.mHomeArray);
        addFields(card, 2, 703, aRecord.mEmail.mOtherArray);
        addAddresses(card, 301, aRecord.mAddress.mWorkArray);
        addAddresses(card, 302, aRecord.mAddress.mHomeArray);
        addAddresses(card, 303, aRecord.mAddress.mOtherArray);
        WCXFModel.WCCardURL u = aRecord.mURL;
        // 801 is the home page, the same subtype a vCard URL without a type gets; 804 is "other".
        addFields(card, 5, 801, u.mHomePageArray);
        addFields(card, 5, 802, u.mWorkArray);
        addFields(card, 5, 803, u.mHomeArray);
        addFields(card, 5, 805, u.mFacebookArray);
        addFields(card, 5, 806, u.mTwitterArray);
        addFields(card, 5, 807, u.mPlurkArray);
        addFields(card, 5, 808, u.mLinkedInArray);
        addFields(card, 5, 809, u.mBlogArray);
        addFields(card, 5, 810, u.mProfileArray);
        addFields(card, 5, 804, u.mOtherArray);
        WCXFModel.WCCardIMAccount im = aRecord.mIM.mWork;
        // Skype comes from the record's own array and the rest from the work IM account, using
        // subtypes 901-908 as in VCard_IO.getIMSubtype.
        addFields(card, 6, 901, aRecord.mSkypeArray);
        addFields(card, 6, 902, im.mMSNArray);
        addFields(card, 6, 903, im.mYahooMessengerArray);
        addFields(card, 6, 904, im.mICQArray);
        addFields(card, 6, 905, im.mQQArray);
        addFields(card, 6, 906, im.mJabberArray);
        addFields(card, 6, 907, im.mGoogleTalkArray);
        addFields(card, 6, 908, im.mAIMArray);
        // A birthday is stored only when its year is set; anniversaries get 1002 and other dates
        // 1003.
        if (aRecord.mBirthday != null && aRecord.mBirthday.mYear > 0)
        {
            newField(card, 7, 0, aRecord.mBirthday.getDateString());
        }
        for (WCXFModel.WCXFDate date : aRecord.mDate.mAnniversaryArray)
        {
            newField(card, 8, 1002, date.getDateString());
        }
        for (WCXFModel.WCXFDate date : aRecord.mDate.mOtherArray)
        {
            newField(card, 8, 1003, date.getDateString());
        }
        addFields(card, 9, 0, aRecord.mNickNameArray);
        addFields(card, 10, 0, aRecord.mUnifiedBusinessNumberArray);
        if (StringUtil.isValid(aRecord.mNote))
        {
            newField(card, 11, 0, aRecord.mNote);
        }
        for (WCXFModel.WCCardUserDefine define : aRecord.mUserDefineArray)
        {
            // A user-defined field keeps its content as the value and its label in mData[0].
            newField(card, 12, 0, define.mContent).mData[0] = StringUtil.filterNull(define.mLabel);
        }

        // Recognition languages are stored as decimal text; unset times become null through
        // toDateString.
        card.mFrontRecognizedLang = String.valueOf(aRecord.mFrontRecogLang);
        card.mRearRecognizedLang = String.valueOf(aRecord.mBackRecogLang);
        card.mCreatedTime = toDateString(aRecord.mCreateTime);
        card.mModifiedTime = toDateString(aRecord.mModifiedTime);
        card.mRecognizedTime = toDateString(aRecord.mRecognizedTime);

        ArrayList<String> groupNames = new ArrayList<String>();
        // -1 collects the category names from the file: the plain group list plus each V2 group's
        // default and defined names. An ID above 1 is used directly, and 0, 1 or other negatives
        // add no category.
        if (aGroupID == -1)
        {
            groupNames.addAll(aRecord.mGroupArray);
            for (WCXFModel.WCCardV2Group group : aRecord.mV2GroupArray)
            {
                groupNames.addAll(group.mDefaults);
                groupNames.addAll(group.mDefines);
            }
        }
        else if (aGroupID > 1)
        {
            addGroup(card, aGroupID);
        }
        for (String name : groupNames)
        {
            // Blank names are skipped and the rest are trimmed; addGroup then drops IDs the card
            // already has.
            if (StringUtil.isValid(name))
            {
                addGroup(card, queryOrInsertGroup(aContext, name.trim()));
            }
        }
        // Tags are checked whatever aGroupID is, with case-sensitive matches: FAVOR adds category
        // 2 and unVRF adds category 3.
        for (WCXFModel.WCCardTag tag : aRecord.mTagArray)
        {
            if ("FAVOR".equals(tag.mName))
            {
                addGroup(card, 2);
            }
            else if ("unVRF".equals(tag.mName))
            {
                addGroup(card, 3);
            }
        }
        return card;
    }

    private static CardFieldModel newField(CardModel aCard, int aList, int aSubtype, String aValue)
    {
        CardFieldModel field = CardModelManager.createDefaultNormalizedField(aList);
        if (aSubtype != 0)
        {
            field.mSubtype = aSubtype;
        }
        // Null values from the file are stored as "", so later code never sees a null field value.
        field.mValue = StringUtil.filterNull(aValue);
        aCard.mNormalizedFields.get(aList).add(field);
        return field;
    }

    private static void addFields(CardModel aCard, int aList, int aSubtype, List<String> aValues)
    {
        for (String value : aValues)
        {
            newField(aCard, aList, aSubtype, value);
        }
    }

    private static void addAddresses(CardModel aCard, int aSubtype, List<WCXFModel.WCCardAddressDetail> aAddresses)
    {
        for (WCXFModel.WCCardAddressDetail address : aAddresses)
        {
            CardFieldModel field = newField(aCard, 4, aSubtype, "");
            String[] parts = { address.mStreet, address.mCity, address.mState, address.mZIP, address.mCountry, address.mCountryCode };
            for (int i = 0; i < parts.length; i++)
            {
                field.mData[i] = StringUtil.filterNull(parts[i]);
            }
            // mData[7] holds the address format as decimal text, and the combined value is built
            // only after every part is set.
            field.mData[7] = String.valueOf(address.mFormat);
            field.mValue = CardModelManager.getCombinedFullAddress(field.mData);
        }
    }

    /** The stored form of a date, null for one that is unset. */
    private static String toDateString(WCXFModel.WCXFDate aDate)
    {
        return aDate != null && aDate.mYear > 0 ? aDate.getDateString() : null;
    }

    private static void addGroup(CardModel aCard, int aGroupID)
    {
        // A linear scan keeps each category ID at most once per card.
        for (GroupModel group : aCard.mGroups)
        {
            if (group.mID == aGroupID)
            {
                return;
            }
        }
        GroupModel group = new GroupModel();
        group.mID = aGroupID;
        aCard.mGroups.add(group);
    }

    /**
     * The ID of the category of that name (shown or stored name), added with a sync row as the
     * group editor adds one when there is none.
     */
    private static int queryOrInsertGroup(Context aContext, String aName)
    {
        // All groups are read again for each name; a name matches either the trimmed shown name or
        // the trimmed stored name, and the first match wins.
        for (GroupModel group : Group.queryGroups(true))
        {
            if (aName.equals(StringUtil.filterNull(group.mNameExt).trim()) || aName.equals(StringUtil.filterNull(group.mName).trim()))
            {
                return group.mID;
            }
        }
        GroupModel group = new GroupModel();
        // A new category takes the ID one above the current maximum, keeps the name in mNameExt
        // and gets a sync row; the new ID is returned so the card can join it.
        group.mID = Group.getMaxGroupID() + 1;
        group.mNameExt = aName;
        Group.insertGroup(group);
        Sync.insertGroupSync(String.valueOf(group.mID), 1, 2);
        return group.mID;
    }
}
