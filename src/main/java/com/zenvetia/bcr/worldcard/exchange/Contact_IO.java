/*
 * Exports business cards from the app's card store into the Android contacts provider, creating
 * new raw contacts or rewriting ones already linked to a card. exportContactAPI loads each
 * selected card, decides between insert and update from stored raw ids and mappings, and picks the
 * target account, which needs special handling on some device families. It then calls
 * doExportContact to queue one data row per card field. Operations build up in one batch list
 * until a row or card limit is hit or the last loadable card is reached. The batch is then applied
 * in one applyBatch call, and the new raw ids are written back to the card or mapping tables. A
 * static row counter is shared by both methods, and the private helpers read accounts and groups
 * to resolve ids.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Mapping;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Contact_IO {
	/**
	 * Message "what" code sent to the caller's Handler after each applied batch; arg1 carries the
	 * batch step number, starting at 1.
	 */
	public static int MESSAGE_CONTACT_STEP_COUNT = 2000;
	/**
	 * Column order here must match the GROUP_INDEX constants below, since the group helpers read
	 * cursor columns by those positions.
	 */
	private static final String[] GROUP_PROJECTION = new String[] {
		Groups.ACCOUNT_TYPE,//
		Groups.ACCOUNT_NAME, //
		Groups.DELETED, //
		Groups.TITLE, //
		Groups._ID, //
		Groups.SYNC1, //
		Groups.SYNC3 };

	/**
	 * Cursor column positions into GROUP_PROJECTION; changing one side without the other makes the
	 * helpers read the wrong column.
	 */
	private static final class GROUP_INDEX {
		public static final int ACCOUNT_TYPE = 0;
		public static final int ACCOUNT_NAME = 1;
		public static final int DELETED      = 2;
		public static final int TITLE        = 3;
		public static final int _ID          = 4;
		public static final int SYNC1        = 5;
		public static final int SYNC3        = 6;
	}

	/**
	 * Build.MODEL value that getDeviceModel matches, ignoring case, to select the DROID PRO path.
	 */
	private static final String SPECIAL_MODEL_TYPE1        = "DROID PRO";
	private static final String SPECIAL_MODEL_TYPE2        = "com.motorola.blur.contacts.DEBLUR_ACCOUNT";
	private static final String SPECIAL_MODEL_TYPE3        = "com.motorola.android.buacontactadapter";
	private static final String MOTO_DROID_TYPE            = "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE";
	private static final String MOTO_DROIDX_EXCHANGE       = "com.motorola.blur.provider.activesync";
	/**
	 * Same string as SPECIAL_MODEL_TYPE3; findMotoAccount uses it to locate the local account on
	 * the DROID paths.
	 */
	private static final String MOTO_DROIDX_LOCAL          = "com.motorola.android.buacontactadapter";
	private static final String MOTO_BLUR_TYPE             = "com.motorola.blur";
	/**
	 * Custom label that Google-mode export writes for address, email and phone subtypes with no
	 * mapped type.
	 */
	private static final String UNKNOW_LABEL               = "Unknow";
	/**
	 * Card limit per batch; it also sizes the four per-batch index arrays, so a batch can never
	 * hold more cards than this.
	 */
	private static int MAX_PER_BATCH = 100;
	/**
	 * Count of data and group rows queued in the current batch. It is static and shared with
	 * doExportContact, and it is reset at the start of each export and each new batch. More than
	 * 300 forces the batch to be applied.
	 */
	private static int notWithYieldAllowed = 0;

	/**
	 * Device families returned by getDeviceModel; they choose which account the raw contact insert
	 * is bound to.
	 */
	private final static class DEVICE_MODEL_TYPE {
		public static final int MODEL_GENERAL = 0;
		public static final int MODEL_MOTO_DEFY = 1;
		public static final int MODEL_MOTO_DROID = 2;
		public static final int MODEL_MOTO_DROID_PRO = 3;
	}

	/**
	 * Row-filter mode passed to doExportContact: GOOGLE writes every supported field, while
	 * EXCHANGE drops some kinds and caps how many rows of each type are kept.
	 */
	private final static class EXPORT_TYPE{
		public static final int GOOGLE = 0;
		public static final int EXCHANGE = 1;
	}

	/**
	 * Reads the target account category id, type and name from preferences and delegates with
	 * isSDCardEXPort true, so the Moto paths may store a resolved category id back into
	 * preferences.
	 */
	public static int exportContact(Context context, ArrayList<String> selectedCardIDs, Handler handler , boolean contactsAddMethod) {
		Long targetAccountID = AppPreferenceManager.getInstance().getTargetAccountCategoryID(context);
		String targetAccountType = AppPreferenceManager.getInstance().getTargetAccountType(context);
		String targetAccountName = AppPreferenceManager.getInstance().getTargetAccountName(context);
		return exportContactAPI(context, selectedCardIDs, targetAccountName, targetAccountType, targetAccountID, handler, contactsAddMethod,true);
	}

	/**
	 * Returns 0 once at least one batch applied, -1 if none did, and -2 when none of the selected
	 * ids exists and loads. Cards are handled in list order and grouped into batches. Inside a
	 * batch each card has its raw contact op, its field rows and its group rows, and ids of new
	 * raw contacts are resolved by back-reference to the op's position in the batch.
	 */
	public static int exportContactAPI(Context context, ArrayList<String> selectedCardIDs, String targetAccountName, String targetAccountType,//
			Long targetAccountID, Handler handler,//
			boolean contactsAddMethod , boolean isSDCardEXPort){
		CommonUtility.writeToLogFile(context, "exportContactAPI Start\n");

		// Id of the first group titled 'My Contacts', or -1 if there is none. It is used both in
		// the delete selection for updated contacts and as the fallback group membership row.
		int gMyContactsID = -1;
		Cursor cr = SyncService.getActivity().getContentResolver().query(Groups.CONTENT_URI,
				new String[] { Groups._ID },
				Groups.TITLE + "='My Contacts'", null, null);
		if(cr.moveToFirst()){
			gMyContactsID = Integer.valueOf(cr.getString(0));
		}
		cr.close();

		// exportCount counts cards that loaded, exportedCount counts cards whose rows were queued,
		// counter is the card slot within the current batch, and step numbers the progress
		// messages.
		int exportCount = 0;
		int exportedCount = 0;
		int counter = 0;
		int step = 1;
		int returnCode = -1;

		// Per-batch slots indexed by counter: the position of each card's first op in ops, 1 or 2
		// for insert or update, the existing raw id, and the card id. The write-back after
		// applyBatch relies on them.
		int[] rawInsertIndex = new int[MAX_PER_BATCH];
		int[] rawTypeIndex = new int[MAX_PER_BATCH];
		String[] rawIDs = new String[MAX_PER_BATCH];
		String[] cardIDs = new String[MAX_PER_BATCH];
		notWithYieldAllowed = 0;

		// The last selected ID that exists and loads; the final batch is applied after it.
		String lastLoadableID = null;
		// Scans from the end so that the last selected id passing the same existence and load
		// checks as the main loop is found. It is the card after which the last partial batch gets
		// applied.
		for (int i = selectedCardIDs.size() - 1; i >= 0 && lastLoadableID == null; i--) {
			String id = selectedCardIDs.get(i);
			if (Card.queryCardExist(id, 1) && Card.queryCompletedCard(context, id) != null) {
				lastLoadableID = id;
			}
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (String selectedCardId : selectedCardIDs) {
			if (Card.queryCardExist(selectedCardId, 1)) {
				CardModel cardModel = Card.queryCompletedCard(context, selectedCardId);
				if (cardModel != null) {
					exportCount++;

					// A card counts as starred when it belongs to the group whose mID is 2; this
					// sets STARRED on new raw contacts and drives the starred-group row below.
					boolean isStarred = false;
					ArrayList<GroupModel> groups = cardModel.mGroups;
					for (GroupModel group : groups) {
						if (group.mID == 2) {
							isStarred = true;
							break;
						}
					}

					// 1 = insert a new raw contact, 2 = update an existing one
					cardModel.mType = 1;
					// Path for a target account equal to the name stored under setting 100: the
					// link is held on the card itself through mSync1 and mRawId. Any other account
					// uses the Mapping table.
					if(!targetAccountName.equals("")&&MySetting.queryData(100).equals(targetAccountName))
					{
						// Matches by the last '/' segment of mSync1 against the end of
						// RawContacts.SYNC1. For example mSync1 "a/b/x9" gives the LIKE pattern
						// "%x9", and the first hit becomes the raw contact to update.
						if(cardModel.mType == 1 && !cardModel.mSync1.equals(""))
						{
							Cursor cursor = SyncService.getActivity().getContentResolver().query(
									RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
									RawContacts.SYNC1 + " LIKE ?",
									new String[] { "%" + cardModel.mSync1.split("/")[cardModel.mSync1.split("/").length-1] }, null);
							if(cursor.moveToFirst())
							{
								cardModel.mRawId = cursor.getString(0);
								cardModel.mType = 2;
							}
							cursor.close();
						}
						// Falls back to the stored raw id when the sync lookup found nothing. That
						// id is accepted as is when the card has no mSync1, and otherwise only if
						// the raw contact's SYNC1 is empty.
						if(cardModel.mType == 1 && !cardModel.mRawId.equals(""))
						{
							ContentResolver cr1 = SyncService.getActivity().getContentResolver();
							Cursor cursor;
							if(cardModel.mSync1.equals(""))
							{
								cursor = cr1.query(RawContacts.CONTENT_URI,
										new String[] { RawContacts._ID },
										RawContacts._ID + " =?", new String[] { cardModel.mRawId }, null);

								if (cursor.moveToFirst()) {
									cardModel.mRawId = cursor.getString(0);
									cardModel.mType = 2;
								}
								cursor.close();
							}
							else
							{
								cursor = cr1.query(RawContacts.CONTENT_URI,
										new String[] { RawContacts._ID },
										RawContacts._ID + " =? AND " + RawContacts.SYNC1 + "=''", new String[] { cardModel.mRawId }, null);

								if (cursor.moveToFirst()) {
									cardModel.mRawId = cursor.getString(0);
									cardModel.mType = 2;
								}
								cursor.close();
							}
						}
					}
					else
					{
						// Each mapped raw id for this card and account is checked in turn. The
						// first one still present and not deleted makes this an update. A mapping
						// whose raw contact is gone or deleted is removed, so later exports skip
						// it.
						for (String rawId : Mapping.queryRawId(selectedCardId,targetAccountName,context)) {
							if(rawId != null&&!rawId.equals(""))
							{
								Cursor cursor = SyncService.getActivity().getContentResolver().query( RawContacts.CONTENT_URI,//
										new String[] { RawContacts._ID },//
										RawContacts._ID+" =? AND "+RawContacts.DELETED+"!=1", new String[] { rawId }, null);
								if(cursor!=null)
								{
									if(cursor.moveToFirst())
									{
										cardModel.mRawId = cursor.getString(0);
										cardModel.mType = 2;
										cursor.close();
										break;
									}
									Mapping.deleteRawId(rawId,context);
									cursor.close();
								}
							}
						}
					}
					//-------------------------------Create Contact Start------------------------------------------------
					if(notWithYieldAllowed >300 || counter%MAX_PER_BATCH == 0) {// start a new batch
						rawInsertIndex = new int[MAX_PER_BATCH];
						rawTypeIndex = new int[MAX_PER_BATCH];
						rawIDs = new String[MAX_PER_BATCH];
						cardIDs = new String[MAX_PER_BATCH];
						notWithYieldAllowed = 0;
						ops.clear();
						ops = new ArrayList<ContentProviderOperation>();
						rawInsertIndex[0] = 0;
						counter=0;
					}
					else{
						// Records where this card's raw contact op will sit in ops.
						// doExportContact and the group rows use that index as the back-reference
						// for RAW_CONTACT_ID, and the write-back reads the new id from the result
						// at the same index.
						rawInsertIndex[counter%MAX_PER_BATCH] = ops.size();
					}

					// The raw contact insert is built only for new contacts. For updates, builder
					// is replaced below by a delete of the old data rows.
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(//
							RawContacts.CONTENT_URI);//
					if(cardModel.mType == 1)
					{
						builder.withValue(RawContacts.STARRED, isStarred ? 1 : 0);

						// The device family decides the account bound to the new raw contact; for
						// MODEL_GENERAL the account comes straight from the target type and name.
						int returnValue = getDeviceModel(context);

						if (returnValue == DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY) {
							Account account = getMotoModelAccount(context, 0);

							int isMOD = 0;
							// The Moto-specific account handling is used when contacts are added
							// locally or when the target is the Blur account type, compared
							// ignoring case. Otherwise the target account is used as is.
							if(contactsAddMethod || (targetAccountType.compareToIgnoreCase(MOTO_BLUR_TYPE) == 0)){
								isMOD = 1;
							}

							if(isMOD == 1){
								if(contactsAddMethod){
									builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
									builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
									// Local add on DEFY uses the first device account and tags
									// SYNC1 and SYNC3 with the Blur local group id, but only when
									// that id is not negative.
									Long target_account_ID = getMotoBlurLocalID(context, targetAccountType);
									if (target_account_ID >= 0) {
										builder.withValue(RawContacts.SYNC1, target_account_ID);
										builder.withValue(RawContacts.SYNC3, "blur");
									}
									// For SD card export, the resolved id, possibly -1, is saved
									// as the target category id, which later exports read through
									// exportContact.
									if(isSDCardEXPort) {AppPreferenceManager.getInstance().setTargetAccountCategoryID(context, target_account_ID);}
								}
								else if(targetAccountType.compareToIgnoreCase("com.google") == 0) {
									builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
									builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
								}
								else{
									builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
									builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
									// The target group is the non-deleted group whose title
									// followed by ':' begins the account name. Its SYNC1 becomes
									// the EAS id tagged on the raw contact.
									Long target_account_ID = getMotoDefyGroupID(context, targetAccountName);
									if (target_account_ID >= 0) {
										builder.withValue(RawContacts.SYNC1, target_account_ID);
										builder.withValue(RawContacts.SYNC3, "EAS:" + target_account_ID);
									}
									if(isSDCardEXPort) {AppPreferenceManager.getInstance().setTargetAccountCategoryID(context, target_account_ID);}
								}
							}
							else {
								builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
								builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
							}
						}
						else if ((returnValue == DEVICE_MODEL_TYPE.MODEL_MOTO_DROID)
								|| (returnValue == DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO)) {
							// On DROID models, a local add uses the first account of the local
							// adapter type, or index 0 if there is none. getMotoModelAccount needs
							// at least that many accounts.
							if(contactsAddMethod) {
								int index = findMotoAccount(context, MOTO_DROIDX_LOCAL);
								if(index == -1){
									index = 0;
								}
								Account account = getMotoModelAccount(context, index);
								builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
								builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
							}
							else if(targetAccountType.compareToIgnoreCase("com.google") == 0){
								builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
								builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
							}
							else{

								// Exchange target on DROID: the account comes from the first
								// activesync-type account, or index 1 if there is none.
								int index = findMotoAccount(context, MOTO_DROIDX_EXCHANGE);
								if(index == -1){
									index = 1;
								}
								Account account = getMotoModelAccount(context, index);
								builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
								builder.withValue(RawContacts.ACCOUNT_NAME, account.name);

								Long easAccountID = Long.valueOf(-1);
								// With exactly one Blur account, the EAS id comes from the group
								// table. Otherwise it is looked up by account name in the stored
								// EAS slots and, failing that, derived from the account's position
								// in the account list.
								int exchangCount = getMotoDroidExchangeCount(context);

								if (exchangCount == 1) {
									easAccountID = getMotoDroidExchangeID(context);
								}
								else {
									easAccountID = getMotoDroidAccountID(context, targetAccountName, targetAccountType, true);
									if(easAccountID.longValue() == -1){
										easAccountID = getMotoDroidAccountID(context, targetAccountName , targetAccountType , false);
									}
								}

								builder.withValue(RawContacts.SYNC1, easAccountID);
								builder.withValue(RawContacts.SYNC3, "EAS:" + easAccountID);

								// The category id saved here is the _ID of the first non-deleted
								// group owned by the chosen account type.
								Long target_account_ID = getMotoDroidGroupID(context, account.type);
								if(isSDCardEXPort) {AppPreferenceManager.getInstance().setTargetAccountCategoryID(context, target_account_ID);}
							}
						}
						else {
							// A local add with an empty target name writes null account type and
							// name, so the raw contact is bound to no account.
							if(contactsAddMethod && targetAccountName != null && targetAccountName.length() == 0) {
								builder.withValue(RawContacts.ACCOUNT_TYPE, null);
								builder.withValue(RawContacts.ACCOUNT_NAME, null);
							}
							else {
								builder.withValue(RawContacts.ACCOUNT_TYPE, targetAccountType);
								builder.withValue(RawContacts.ACCOUNT_NAME, targetAccountName);
							}
						}

						ops.add(builder.build());

					}
					else
					{
						// Update path: clears the existing data rows before doExportContact
						// re-adds them. AND binds tighter than OR in SQL, so every row of the
						// first eleven kinds is deleted, while group membership rows are deleted
						// only when DATA1 equals the My Contacts id. Other memberships survive.
						builder = ContentProviderOperation.newDelete(Data.CONTENT_URI)
						.withSelection(//
						 Data.RAW_CONTACT_ID + " =?"
						 + " AND " + RawContacts.ACCOUNT_NAME + "=?"
						 + " AND (" + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " OR " + Data.MIMETYPE + "=?"
						 + " AND " + Data.DATA1 + "=?)"
						,//
							new String[] { cardModel.mRawId ,//
								targetAccountName,//
								CommonDataKinds.Email.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Im.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Organization.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Phone.CONTENT_ITEM_TYPE,//
								CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,//
								CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Note.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Website.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Photo.CONTENT_ITEM_TYPE,//
								CommonDataKinds.Event.CONTENT_ITEM_TYPE,//
								CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,//
								String.valueOf(gMyContactsID),//
							});
						ops.add(builder.build());
					}


					boolean result;
					try {
						// Google filtering also applies to every local add, whatever the target
						// type is. Exchange filtering applies only to other targets.
						if(targetAccountType.compareToIgnoreCase("com.google") == 0||contactsAddMethod){
							result = doExportContact(context, cardModel, ops, builder, rawInsertIndex[counter%MAX_PER_BATCH], EXPORT_TYPE.GOOGLE);
						}else{
							result = doExportContact(context, cardModel, ops, builder, rawInsertIndex[counter%MAX_PER_BATCH], EXPORT_TYPE.EXCHANGE);
						}
					} catch (RemoteException e1) {
						e1.printStackTrace();
						result = false;
					} catch (OperationApplicationException e1) {
						e1.printStackTrace();
						result = false;
					}

					// A card whose field rows failed to build is not given a slot. Its partial ops
					// stay in the list, and counter is not advanced.
					if(result) {
						// The starred-group row is added only on API level 14 or later and only
						// for account exports, not local adds.
						if (getSDKVersionNumber() >= 14 && !contactsAddMethod) {
							if (isStarred) {
								// Returns -1 unless the target name is exactly "com.google". In
								// that case no starred row is added.
								long gMyContactsID2 = getGmailStarredID(context, targetAccountType, targetAccountName);
								if(gMyContactsID2 != -1) {
									ContentProviderOperation.Builder group_memenship = null;

									if (cardModel.mType == 1) {
										group_memenship = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
										group_memenship.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawInsertIndex[counter%MAX_PER_BATCH]);
										group_memenship.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
									}
									else {
										// For an existing contact, every group membership row of
										// that raw contact is repointed to the starred group
										// rather than a new row being inserted.
										group_memenship = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
												.withSelection(//
														ContactsContract.Data.RAW_CONTACT_ID + " =?"  +   " AND " +
														ContactsContract.Data.MIMETYPE + "=?",
														new String[] { cardModel.mRawId ,//
																ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
														});
									}
									notWithYieldAllowed = notWithYieldAllowed + 1;
									group_memenship.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, gMyContactsID2);
									ops.add(group_memenship.build());
								}
							}
						}

						// Default group membership row for the raw contact
						if(targetAccountID.longValue() != -1){
							// Adds a membership in the configured target category group; new
							// contacts link by back-reference and updated ones by their existing
							// raw id.
							ContentProviderOperation.Builder group_memenship = null;

							if(cardModel.mType == 1) {
								group_memenship = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
								group_memenship.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawInsertIndex[counter%MAX_PER_BATCH]);
								group_memenship.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
							}
							else {
								group_memenship = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, cardModel.mRawId)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
							}
							notWithYieldAllowed = notWithYieldAllowed + 1;
							group_memenship.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, targetAccountID);
							ops.add(group_memenship.build());

						}
						else {
							// With no target category (-1), the contact is put in the My Contacts
							// group instead, even if that id is itself -1.
							ContentProviderOperation.Builder group_memenship = null;
							if(cardModel.mType == 1) {
								group_memenship = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
								group_memenship.withValueBackReference(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawInsertIndex[counter%MAX_PER_BATCH]);
								group_memenship.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
							}
							else {
								group_memenship = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, cardModel.mRawId)
								.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
							}
							notWithYieldAllowed = notWithYieldAllowed + 1;
							group_memenship.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, gMyContactsID);
							ops.add(group_memenship.build());
						}

						// Fills this card's slot so the write-back after applyBatch can tell
						// updates from inserts and find the card id.
						rawIDs[counter%MAX_PER_BATCH] = cardModel.mRawId;
						rawTypeIndex[counter%MAX_PER_BATCH] = cardModel.mType;
						cardIDs[counter%MAX_PER_BATCH] = selectedCardId;

						counter++;
						exportedCount++;

						// The batch is applied only when it holds more than 300 counted rows,
						// reaches MAX_PER_BATCH cards, or this card is the last selected ID that
						// loads; otherwise the next card is queued. Example: 250 cards with
						// few rows each are applied after cards 100, 200 and 250.
						if(notWithYieldAllowed <= 300 && (counter % MAX_PER_BATCH) != 0 && !selectedCardId.equals(lastLoadableID)){
							continue;
						}
						//-------------------------------Create Contact End--------------------------------------------------

						//-------------------------------Build Return RawID Table Start--------------------------------------
						ContentResolver resolver = context.getContentResolver();
						ContentProviderResult cpr[];
						try {
							// All queued ops for up to MAX_PER_BATCH cards run in one applyBatch
							// call. If it throws, the batch is skipped, no ids are written back,
							// and the loop moves on to the next card.
							cpr = resolver.applyBatch(ContactsContract.AUTHORITY, ops);

							for (int i = 0; i < counter; i++){
								ops.get(i).toString().length();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							continue;
						} catch (OperationApplicationException e) {
							e.printStackTrace();
							continue;
						} catch (SQLiteException e) {
							e.printStackTrace();
							continue;
						}

						try {
							// Setting 100 is read once per batch and compared with the target name
							// in the same way as during the insert-or-update decision.
							String use = MySetting.queryData(100);
							for (int i = 0; i < counter; i++) {
								if ( !targetAccountName.equals("") && use.equals(targetAccountName)) {
									// Updated contacts keep their known raw id. New ones take the
									// id from the last path segment of the insert result's URI at
									// the card's recorded op index.
									if (rawTypeIndex[i] == 2) {
										Card.updateRawId(Integer.valueOf(rawIDs[i]), cardIDs[i], context);
									} else {
										Card.updateRawId(Integer.valueOf(cpr[rawInsertIndex[i]].uri.getLastPathSegment()), cardIDs[i], context);
									}
								} else if (rawTypeIndex[i] != 2) {
									// For other accounts only new raw contacts are recorded in the
									// mapping table; updated ones are already mapped.
									Mapping.insertMappingTable(cardIDs[i], cpr[rawInsertIndex[i]].uri.getLastPathSegment(),"",targetAccountName,context);
								}
							}

							if( handler != null){
								// step is posted and then incremented, so the first applied batch
								// reports 1.
								handler.obtainMessage( MESSAGE_CONTACT_STEP_COUNT, step++, 0).sendToTarget();
							}
						} catch (SQLiteException e) {
							e.printStackTrace();
						}
						// Set only after applyBatch returned, so any successful batch turns the
						// result into 0, even if later batches fail.
						returnCode = 0;
						//-------------------------------Build Return RawID Table End--------------------------------------
					}
				}//end of if (cardModel != null)
			}//end of if (Card.queryCardExist
		}//end of for (String selectedCardId : selectedCardIDs)
		// -2 takes precedence over the other codes when no selected card existed and loaded.
		if (exportCount == 0)
			returnCode = -2;

		CommonUtility.writeToLogFile(context, "exportContactAPI End\n");
		return returnCode;
	}

	/**
	 * Returns the account at position num in the AccountManager list; num must be below the
	 * account count or the array access throws.
	 */
	private static Account getMotoModelAccount(Context context, int num) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		return accounts[num];
	}


	/**
	 * Scans groups in _ID order for the first one whose account type equals AccountType exactly
	 * and whose SYNC1 reads as 0, and returns that SYNC1 value. It returns -1 when no group
	 * matches.
	 */
	private static Long getMotoBlurLocalID(Context context, String AccountType) {
		Long localID = Long.valueOf(-1);
		Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String acoountType = cursor.getString(GROUP_INDEX.ACCOUNT_TYPE);
				if (acoountType != null && acoountType.compareTo(AccountType) == 0) {
					if (cursor.getLong(GROUP_INDEX.SYNC1) == 0L) {
						localID = Long.valueOf(cursor.getLong(GROUP_INDEX.SYNC1));
						break;
					}
				}
			}
			cursor.close();
		}
		return localID;
	}

	/**
	 * Returns the SYNC1 of the last non-deleted group, in _ID order, whose title plus ':' prefixes
	 * labelName. For example the title "Office" matches "Office:Main". It returns -1 when no group
	 * matches.
	 */
	private static Long getMotoDefyGroupID(Context context, String labelName) {
		Long defyID = Long.valueOf(-1);
		Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor.getLong(GROUP_INDEX.DELETED) == 0) {
					String title = cursor.getString(GROUP_INDEX.TITLE);
					if (title != null) {
						if (labelName.startsWith(title + ":")) {
							defyID = Long.valueOf(cursor.getLong(GROUP_INDEX.SYNC1));
						}
					}
				}
			}
			cursor.close();
		}
		return defyID;
	}

	/**
	 * Index in the AccountManager list of the first account whose type equals name ignoring case,
	 * or -1.
	 */
	private static int findMotoAccount(Context context, String name) {
		int retValue = -1;
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccounts();
		for (int i=0; i<accounts.length; i++)
		{
			Account account = accounts[i];
			if(account.type.equalsIgnoreCase(name)){
				retValue = i;
				break;
			}
		}
		return retValue;
	}

	/**
	 * Counts accounts whose type equals MOTO_BLUR_TYPE exactly, case-sensitively; exportContactAPI
	 * uses a count of 1 to pick the group-table EAS id.
	 */
	private static int getMotoDroidExchangeCount(Context context) {
		int retValue = 0;
		AccountManager am = AccountManager.get(context);
		if (am != null) {
			Account[] accounts = am.getAccounts();
			for (Account account: accounts) {
				if (account.type.compareTo(MOTO_BLUR_TYPE) == 0) {
					retValue ++;
				}
			}
		}
		return retValue;
	}

	/**
	 * Defaults to 1 and is overwritten by the numeric SYNC1 of each MOTO_DROID_TYPE group, so the
	 * last such group in _ID order wins. A non-numeric SYNC1 makes Long.valueOf throw.
	 */
	private static Long getMotoDroidExchangeID(Context context) {
		Long retValue = Long.valueOf(1);
		Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String aacountType = cursor.getString(GROUP_INDEX.ACCOUNT_TYPE);
				if (aacountType != null) {
					if (aacountType.compareToIgnoreCase(MOTO_DROID_TYPE) == 0) {
						if (cursor.getString(GROUP_INDEX.SYNC1) != null) {
							retValue = Long.valueOf(cursor.getString(GROUP_INDEX.SYNC1));
						}
					}
				}
			}
			cursor.close();
		}
		return retValue;
	}

	/**
	 * _ID of the first non-deleted group, in _ID order, whose account type equals aacountType
	 * exactly, or -1.
	 */
	private static Long getMotoDroidGroupID(Context context, String aacountType) {
		Long groupID = Long.valueOf(-1);
		Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor.getLong(GROUP_INDEX.DELETED) == 0) {
					if (cursor.getString(GROUP_INDEX.ACCOUNT_TYPE) != null) {
						if (aacountType.compareTo(cursor.getString(GROUP_INDEX.ACCOUNT_TYPE)) == 0) {
							groupID = Long.valueOf(cursor.getLong(GROUP_INDEX._ID));
							break;
						}
					}
				}
			}
			cursor.close();
		}
		return groupID;
	}

	/**
	 * Returns the platform API level from Build.VERSION.SDK_INT; exportContactAPI compares it with
	 * 14.
	 */
	private static int getSDKVersionNumber()
	{
		int sdkVersion;
		try
		{
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		}
		catch (NumberFormatException e)
		{
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	/**
	 * flag true looks the name up in the stored EAS slots. flag false returns the position of the
	 * matching account counted from the account after the first MOTO_DROID_TYPE account.
	 */
	private static Long getMotoDroidAccountID(Context context, String accountName, String acoountType, boolean flag)
	{
		Long id = Long.valueOf(-1);

		if (!flag) {
			AccountManager am = AccountManager.get(context);
			if (am != null) {
				Account[] accounts = am.getAccounts();
				boolean bFound = false;
				for (Account account : accounts) {
					// The increment comes before the type check, so the MOTO_DROID_TYPE account
					// itself adds nothing. For example, for [X, MOTHER, B, target] the result is
					// 1: B raises -1 to 0 and target raises it to 1 before the break. With no
					// match, every account after MOTHER is counted.
					if (bFound  == true) {
						id = Long.valueOf(id.longValue()+1);
					}

					if (account.type.compareToIgnoreCase(MOTO_DROID_TYPE) == 0) {
						bFound = true;
					}

					if (account.type.compareTo(acoountType) == 0) {
						if (account.name.compareTo(accountName) == 0) {
							break;
						}
					}
				}
			}
		}
		else {
			// Slots 0 to 7 are checked in order; the first stored name equal to accountName
			// ignoring case gives its stored id.
			int max = 8;    //fixed max 8 eas account
			for (int i = 0; i < max; i++) {
				String easAccountName = AppPreferenceManager.getInstance().getEASAccountName(context,i);
				if (easAccountName != null) {
					if( accountName.compareToIgnoreCase(easAccountName) == 0 ) {
						id = AppPreferenceManager.getInstance().getEASAccountID(context,i);
						break;
					}
				}
			}
		}
		return id;
	}

	/**
	 * Active only when accountName equals "com.google" exactly. It then scans groups sorted by
	 * account type, comparing the account name column with acoountType. The first group whose
	 * title differs from STARRED_IN_ANDROID and has a non-null _ID gives the result.
	 */
	private static long getGmailStarredID(Context context, String acoountType, String accountName)
	{
		long retValue = -1;
		if (accountName.compareTo("com.google") == 0) {
			String[] projection = new String[] { Groups.ACCOUNT_TYPE, // 0-
					Groups.ACCOUNT_NAME, //1-
					Groups.TITLE, //2-
					Groups._ID }; //3-

			Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI,
					projection, null, null, Groups.ACCOUNT_TYPE);
			if (cursor != null) {
				while (cursor.moveToNext())
				{
					String groupAccountName = cursor.getString(1);
					if ( groupAccountName != null) {
						if (groupAccountName.compareTo(acoountType) == 0) {
							String strValue = cursor.getString(2);
							if (strValue != null) {
								if ( strValue.compareTo(GroupDefs.STARRED_IN_ANDROID) != 0) {
									String idStr = cursor.getString(3);
									if (idStr != null) {
										retValue = cursor.getLong(3);
										break;
									}
								}
							}
						}
					}
				}
				cursor.close();
			}
		}
		return retValue;
	}

	/**
	 * DROID PRO is decided by Build.MODEL alone. Otherwise the first account whose type matches
	 * either the DEFY or the DROID marker decides, so account order matters when both are present.
	 */
	private static int getDeviceModel(Context context) {
		int retvalue = DEVICE_MODEL_TYPE.MODEL_GENERAL;

		if( Build.MODEL.compareToIgnoreCase(SPECIAL_MODEL_TYPE1) == 0) {
			retvalue = DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO;
		}
		else {
			AccountManager am = AccountManager.get(context);
			if (am != null) {
				Account[] accounts = am.getAccounts();
				if (accounts != null) {
					for (Account account : accounts) {
						if (account.type.compareToIgnoreCase(SPECIAL_MODEL_TYPE2) == 0) {
							retvalue = DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY;
							break;
						}
						if (account.type.compareToIgnoreCase(SPECIAL_MODEL_TYPE3) == 0) {
							retvalue = DEVICE_MODEL_TYPE.MODEL_MOTO_DROID;
							break;
						}
					}
				}
			}
		}
		return retvalue;
	}

	/**
	 * Appends data-row inserts for one card to ops and adds to the shared row counter for each row
	 * built. For new contacts (mType 1) each row back-references the raw contact op at index
	 * rawInsertIndex. For updates it uses cardModel.mRawId directly. It returns true whenever it
	 * runs to the end.
	 */
	public static boolean doExportContact(Context context, CardModel cardModel, ArrayList<ContentProviderOperation> ops,//
			ContentProviderOperation.Builder builder,//
			int rawInsertIndex, int export_type)//
				throws RemoteException,OperationApplicationException {
		// Without a passing license, nickname, address, email, website, IM, event and note rows
		// are skipped and at most one phone row is kept. The name, company and photo rows are
		// still written.
		boolean isPassLicense = ProtectionUtil.checkLicense(context);
		// For Insert Photo
		String imagePath = ImageManager.getProfileImagePath(cardModel.mID);
		// The photo row is added only if a profile image path is set and the file exists; it is
		// marked super-primary so it becomes the contact's main photo.
		if (imagePath != null && imagePath.length() > 0) {
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				ContentProviderOperation.Builder builderphoto = ContentProviderOperation.newInsert(//
						Data.CONTENT_URI);//

				if(cardModel.mType == 1)
				{
					builderphoto.withValueBackReference(CommonDataKinds.Photo.RAW_CONTACT_ID, rawInsertIndex);
				} else {
					builderphoto.withValue(CommonDataKinds.Photo.RAW_CONTACT_ID, cardModel.mRawId);
				}
				builderphoto.withValue(CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
				builderphoto.withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				notWithYieldAllowed = notWithYieldAllowed + 1;
				// The array is sized from available() at open time, and the file is read into it
				// until nothing remains. On IOException the trace is printed and the photo row is
				// still queued, without PHOTO if the read had not finished.
				InputStream os = null;
				try {
					os = new FileInputStream(imageFile);
					int photoSize = os.available();
					byte[] data = new byte[photoSize];
					while (os.available() > 0)
					{
						int bytesReaded = os.read(data);
						if(bytesReaded==-1)
						{
							break;
						}
					}
					builderphoto.withValue(CommonDataKinds.Photo.PHOTO, data);
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ops.add(builderphoto.build());

			}
		}

		// Localized label used for "other" addresses and custom IM entries, as distinct from the
		// fixed UNKNOW_LABEL.
		String unknowLabel = context.getResources().getString(R.string.Com_Other);

		// Only the first entry of list 0 is written, since maxCount is 1. Its mData slots 0 to 4
		// map to prefix, given, middle, family and suffix.
		if (cardModel.mNormalizedFields.get(0).size() > 0) {// insert general name
			int maxCount=1;
			int currentCount = 0;

			for (CardFieldModel fm: cardModel.mNormalizedFields.get(0)) {
				if(currentCount>=maxCount)break;

				builder = ContentProviderOperation.newInsert(//
						Data.CONTENT_URI);//

				if(cardModel.mType == 1)
				{
					builder.withValueBackReference(CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawInsertIndex);
				}
				else
				{
					builder.withValue(CommonDataKinds.StructuredName.RAW_CONTACT_ID, cardModel.mRawId);
				}
				builder.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

				notWithYieldAllowed = notWithYieldAllowed + 1;
				builder.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, fm.mData[3]);
				builder.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, fm.mData[1]);
				builder.withValue(CommonDataKinds.StructuredName.PREFIX, fm.mData[0]);
				builder.withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, fm.mData[2]);
				builder.withValue(CommonDataKinds.StructuredName.SUFFIX, fm.mData[4]);
				// Phonetic names, from mData slots 5 and 7, are written only in Google mode.
				if (export_type == EXPORT_TYPE.GOOGLE) {
					builder.withValue(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, fm.mData[5]);
					builder.withValue(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, fm.mData[7]);
				}
				ops.add(builder.build());
				currentCount++;
			}
		}

		{// insert nickname
			// Nicknames with a null or empty mValue are skipped, and they are then not counted
			// toward the row limit.
			if(cardModel.mNormalizedFields.get(9).size() > 0) {
				for (CardFieldModel fm: cardModel.mNormalizedFields.get(9)) {
					if (!isPassLicense) {
						break;
					}
					if (fm.mValue != null && fm.mValue.length() > 0) {

						builder = ContentProviderOperation.newInsert(//
								Data.CONTENT_URI);//

						if(cardModel.mType == 1)
						{
							builder.withValueBackReference(CommonDataKinds.Nickname.RAW_CONTACT_ID, rawInsertIndex);
						}
						else
						{
							builder.withValue(CommonDataKinds.Nickname.RAW_CONTACT_ID, cardModel.mRawId);
						}
						builder.withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
						notWithYieldAllowed = notWithYieldAllowed + 1;
						builder.withValue(CommonDataKinds.Nickname.NAME, fm.mValue);
						builder.withValue(CommonDataKinds.Nickname.TYPE, CommonDataKinds.Nickname.TYPE_DEFAULT);
						ops.add(builder.build());
					}
				}
			}
		}

		{//insert address; Exchange keeps one address per type
			// Each address counts toward the row limit even when the Exchange cap or an unknown
			// subtype keeps it out of ops. Subtypes 301, 302 and 303 map to work, home and other.
			if (cardModel.mNormalizedFields.get(4).size() > 0) {

				// Exchange allows one address per mapped type. For example two 301 entries keep
				// only the first work address, while Google keeps both.
				int maxWorkCount = 1, maxHomeCount = 1, maxOtherCount = 1;

				for (CardFieldModel fa: cardModel.mNormalizedFields.get(4)) {
					if (!isPassLicense) {
						break;
					}

					builder = ContentProviderOperation.newInsert(//
							Data.CONTENT_URI);//

					if(cardModel.mType == 1)
					{
						builder.withValueBackReference(CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawInsertIndex);
					}
					else
					{
						builder.withValue(CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, cardModel.mRawId);
					}
					builder.withValue(Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
					notWithYieldAllowed = notWithYieldAllowed + 1;
					builder.withValue(CommonDataKinds.StructuredPostal.STREET, fa.mData[0]);
					builder.withValue(CommonDataKinds.StructuredPostal.CITY, fa.mData[1]);
					builder.withValue(CommonDataKinds.StructuredPostal.REGION, fa.mData[2]);
					builder.withValue(CommonDataKinds.StructuredPostal.POSTCODE, fa.mData[3]);
					builder.withValue(CommonDataKinds.StructuredPostal.COUNTRY, fa.mData[4]);
					switch (fa.mSubtype) {
					case 301:
						builder.withValue(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_WORK);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						} else if (export_type == EXPORT_TYPE.EXCHANGE && maxWorkCount > 0) {
							ops.add(builder.build());
							maxWorkCount--;
						}
						break;
					case 302:
						builder.withValue(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_HOME);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						} else if (export_type == EXPORT_TYPE.EXCHANGE && maxHomeCount > 0) {
							ops.add(builder.build());
							maxHomeCount--;
						}
						break;
					case 303:
						builder.withValue(CommonDataKinds.StructuredPostal.LABEL, unknowLabel);
						builder.withValue(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_OTHER);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						} else if (export_type == EXPORT_TYPE.EXCHANGE && maxOtherCount > 0) {
							ops.add(builder.build());
							maxOtherCount--;
						}
						break;
					// Unmapped address subtypes become custom-labelled rows in Google mode and are
					// dropped for Exchange.
					default:
						if (export_type == EXPORT_TYPE.GOOGLE ) {
							builder.withValue(CommonDataKinds.StructuredPostal.LABEL, UNKNOW_LABEL);
							builder.withValue(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_CUSTOM);
							ops.add(builder.build());
						}
						break;
					}
				}
			}
		}

		{// insert company
			// Only the first entry of list 3 becomes an organization row: mData slot 6 is the
			// title, slot 1 the company and slot 4 the department, always typed as work.
			int maxCount = 1, currentCount = 0;

			if(cardModel.mNormalizedFields.get(3).size()>0)
				for (CardFieldModel fc: cardModel.mNormalizedFields.get(3)) {
					if(currentCount>=maxCount)break;

					builder = ContentProviderOperation.newInsert(//
							Data.CONTENT_URI);//

					if(cardModel.mType == 1)
					{
						builder.withValueBackReference(CommonDataKinds.Organization.RAW_CONTACT_ID, rawInsertIndex);
					}
					else
					{
						builder.withValue(CommonDataKinds.Organization.RAW_CONTACT_ID, cardModel.mRawId);
					}
					builder.withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
					notWithYieldAllowed = notWithYieldAllowed + 1;
					builder.withValue(CommonDataKinds.Organization.TITLE, fc.mData[6]);
					builder.withValue(CommonDataKinds.Organization.COMPANY, fc.mData[1]);
					builder.withValue(CommonDataKinds.Organization.DEPARTMENT, fc.mData[4]);
					builder.withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK);
					ops.add(builder.build());
					currentCount++;
				}
		}

		{// insert email; Exchange keeps one email per type
			if (cardModel.mNormalizedFields.get(2).size()> 0) {
				// Flags for the first work, home and other email; once one is cleared, later
				// emails of that type are dropped in Exchange mode.
				boolean wEmail = true, pEmail = true, oEmail =true;

				for (CardFieldModel fe : cardModel.mNormalizedFields.get(2)) {

					if(isPassLicense == false )
					{
						break;
					}

					builder = ContentProviderOperation.newInsert(//
							Data.CONTENT_URI);//

					if(cardModel.mType == 1)
					{
						builder.withValueBackReference(CommonDataKinds.Email.RAW_CONTACT_ID, rawInsertIndex);
					}
					else
					{
						builder.withValue(CommonDataKinds.Email.RAW_CONTACT_ID, cardModel.mRawId);
					}

					builder.withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);

					notWithYieldAllowed = notWithYieldAllowed + 1;
					builder.withValue(CommonDataKinds.Email.DATA, fe.mValue);

					// Subtypes 701, 702 and 703 map to work, home and other. Any other subtype is
					// written only for Google, with the custom label.
					switch (fe.mSubtype) {
					case 701:
						builder.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						}
						else {
							if ( (export_type == EXPORT_TYPE.EXCHANGE) && wEmail) {
								ops.add(builder.build());
								wEmail = false;
							}
						}
						break;
					case 702:
						builder.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						}
						else {
							if ( (export_type == EXPORT_TYPE.EXCHANGE) && pEmail) {
								ops.add(builder.build());
								pEmail = false;
							}
						}
						break;
					case 703:
						builder.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_OTHER);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						}
						else {
							if ( (export_type == EXPORT_TYPE.EXCHANGE) && oEmail) {
								ops.add(builder.build());
								oEmail = false;
							}
						}
						break;
					default:
						if (export_type == EXPORT_TYPE.GOOGLE) {
							builder.withValue(CommonDataKinds.Email.LABEL, UNKNOW_LABEL);
							builder.withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_CUSTOM);
							ops.add(builder.build());
						}
						break;
					}
				}
			}
		}

		{// insert phone; without a license only the first exported phone is kept
			if(cardModel.mNormalizedFields.get(1).size() > 0) {
				int currentCount = 0;
				// Exchange caps per phone type: two work, two home and one each of mobile, pager,
				// work fax and home fax. Subtypes 604, 605, 609, 611 and unknown ones are written
				// only in Google mode.
				int maxWork = 2, maxHome = 2, maxMobile = 1, maxPager = 1, maxWorkFax = 1, maxHomeFax = 1;
				for (CardFieldModel fp: cardModel.mNormalizedFields.get(1)) {
					// Without a license, the loop stops after the first phone actually queued. A
					// phone dropped by a cap does not count, so a later one can still be written.
					if(!isPassLicense && currentCount>=1)break;

					builder = ContentProviderOperation.newInsert(//
							Data.CONTENT_URI);//

					if(cardModel.mType == 1)
					{
						builder.withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID, rawInsertIndex);
					}
					else
					{
						builder.withValue(CommonDataKinds.Phone.RAW_CONTACT_ID, cardModel.mRawId);
					}
					builder.withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					notWithYieldAllowed = notWithYieldAllowed + 1;
					builder.withValue(CommonDataKinds.Phone.NUMBER, fp.mValue);
					// Set only when a row really went into ops. It drives currentCount for the
					// license limit, unlike the shared row counter, which was already raised
					// above.
					boolean inSert=false;
					switch (fp.mSubtype) {
					case 601:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						else if ( (export_type == EXPORT_TYPE.EXCHANGE) && maxWork > 0) {
							ops.add(builder.build());
							maxWork--;
							inSert=true;
						}
						break;
					case 602:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						else if ( (export_type == EXPORT_TYPE.EXCHANGE) && maxHome > 0) {
							ops.add(builder.build());
							maxHome--;
							inSert=true;
						}
						break;
					case 603:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						else if ( (export_type == EXPORT_TYPE.EXCHANGE) && maxMobile > 0) {
							ops.add(builder.build());
							maxMobile--;
							inSert=true;
						}
						break;
					case 604:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MAIN);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						break;
					case 605:
						if (export_type == EXPORT_TYPE.GOOGLE) {
							builder.withValue(CommonDataKinds.Phone.LABEL, context.getResources().getString(R.string.Com_FieldSubType_IPhone));
							builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_CUSTOM);
							ops.add(builder.build());
							inSert=true;
						}
						break;
					case 606:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_PAGER);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						else if ( (export_type == EXPORT_TYPE.EXCHANGE) && maxPager > 0) {
							ops.add(builder.build());
							maxPager--;
							inSert=true;
						}
						break;
					case 607:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_WORK);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						else if ( (export_type == EXPORT_TYPE.EXCHANGE) && maxWorkFax > 0) {
							ops.add(builder.build());
							maxWorkFax--;
							inSert=true;
						}
						break;
					case 608:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_HOME);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						else if ( (export_type == EXPORT_TYPE.EXCHANGE) && maxHomeFax > 0) {
							ops.add(builder.build());
							maxHomeFax--;
							inSert=true;
						}
						break;
					case 609:
						builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_OTHER);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
							inSert=true;
						}
						break;
					case 611:
						if (export_type == EXPORT_TYPE.GOOGLE) {
							builder.withValue(CommonDataKinds.Phone.LABEL, context.getResources().getString(R.string.Com_FieldSubType_GoogleVoice));
							builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_CUSTOM);
							ops.add(builder.build());
							inSert=true;
						}
						break;
					default:
						if (export_type == EXPORT_TYPE.GOOGLE) {
							builder.withValue(CommonDataKinds.Phone.LABEL, UNKNOW_LABEL);
							builder.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_CUSTOM);
							ops.add(builder.build());
							inSert=true;
						}
						break;
					}

					// Example without a license in Exchange mode: home, home, home, mobile gives
					// one home row; the loop ends on the second entry because currentCount is 1.
					if(inSert)currentCount++;
				}
			}
		}

		{//insert website
			// Website subtypes 801, 809 and 810 are written in both modes, 802, 803 and unknown
			// ones only in Google mode. Every entry still raises the row counter.
			if(cardModel.mNormalizedFields.get(5).size() > 0) {
				for (CardFieldModel fw: cardModel.mNormalizedFields.get(5)) {

					if(isPassLicense == false )
					{
						break;
					}

					if(cardModel.mType == 1)
					{
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(CommonDataKinds.Website.RAW_CONTACT_ID, rawInsertIndex);
						builder.withValue(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					}
					else {
						builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValue(CommonDataKinds.Website.RAW_CONTACT_ID, cardModel.mRawId)
						.withValue(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
					}
					notWithYieldAllowed = notWithYieldAllowed + 1;
					builder.withValue(CommonDataKinds.Website.DATA, fw.mValue);

					switch (fw.mSubtype) {
					case 801:
						builder.withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_HOMEPAGE);
						ops.add(builder.build());
						break;
					case 802:
						builder.withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_WORK);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						}
						break;
					case 803:
						builder.withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_HOME);
						if (export_type == EXPORT_TYPE.GOOGLE) {
							ops.add(builder.build());
						}
						break;
					case 809:
						builder.withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_BLOG);
						ops.add(builder.build());
						break;
					case 810:
						builder.withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_PROFILE);
						ops.add(builder.build());
						break;
					default:
						if (export_type == EXPORT_TYPE.GOOGLE) {
							builder.withValue(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_OTHER);
							ops.add(builder.build());
						}
						break;
					}
				}
			}
		}

		//insert im
		if (export_type == EXPORT_TYPE.GOOGLE && cardModel.mNormalizedFields.get(6).size() > 0) {
			// IM rows exist only in Google mode. Subtypes 901 to 908 set a standard protocol; any
			// other becomes an "other" entry with the localized label.
			for (CardFieldModel fi : cardModel.mNormalizedFields.get(6)) {

				if(isPassLicense == false )
				{
					break;
				}

				builder = ContentProviderOperation.newInsert(//
						Data.CONTENT_URI);//
				if(cardModel.mType == 1)
				{
					builder.withValueBackReference(CommonDataKinds.Im.RAW_CONTACT_ID, rawInsertIndex);
				}
				else
				{
					builder.withValue(CommonDataKinds.Im.RAW_CONTACT_ID, cardModel.mRawId);
				}

				builder.withValue(Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				notWithYieldAllowed = notWithYieldAllowed + 1;
				builder.withValue(CommonDataKinds.Im.DATA, fi.mValue);
				switch (fi.mSubtype) {
				case 901:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_SKYPE);
					ops.add(builder.build());
					break;
				case 902:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_MSN);
					ops.add(builder.build());
					break;
				case 903:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_YAHOO);
					ops.add(builder.build());
					break;
				case 904:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_ICQ);
					ops.add(builder.build());
					break;
				case 905:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_QQ);
					ops.add(builder.build());
					break;
				case 906:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_JABBER);
					ops.add(builder.build());
					break;
				case 907:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK);
					ops.add(builder.build());
					break;
				case 908:
					builder.withValue(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_AIM);
					ops.add(builder.build());
					break;
				// The unmapped case sets TYPE, LABEL and CUSTOM_PROTOCOL and no PROTOCOL column.
				default:
					builder.withValue(CommonDataKinds.Im.TYPE, CommonDataKinds.Im.TYPE_OTHER);
					builder.withValue(CommonDataKinds.Im.LABEL, unknowLabel);
					builder.withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, CommonDataKinds.Im.PROTOCOL_CUSTOM);
					ops.add(builder.build());
					break;
				}
			}
		}

		//insert birthday
		if( (export_type == EXPORT_TYPE.GOOGLE) && (cardModel.mNormalizedFields.get(7).size() > 0)) {
			// Birthdays exist only in Google mode; the stored value is converted by DateTimeUtil
			// into the contacts date string form before insert.
			for (CardFieldModel fd: cardModel.mNormalizedFields.get(7)) {

				if(isPassLicense == false )
				{
					break;
				}

				builder = ContentProviderOperation.newInsert(//
						Data.CONTENT_URI);//

				if(cardModel.mType == 1)
				{
					builder.withValueBackReference(CommonDataKinds.Event.RAW_CONTACT_ID, rawInsertIndex);
				}
				else
				{
					builder.withValue(CommonDataKinds.Event.RAW_CONTACT_ID, cardModel.mRawId);
				}

				builder.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
				notWithYieldAllowed = notWithYieldAllowed + 1;
				builder.withValue(CommonDataKinds.Event.START_DATE, DateTimeUtil.convertSystemContactDateToString(fd.mValue));
				builder.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY);

				ops.add(builder.build());
			}
		}

		//insert anniversary
		if (export_type == EXPORT_TYPE.GOOGLE && cardModel.mNormalizedFields.get(8).size() > 0 ) {
			// Only subtypes 1002 (anniversary) and 1003 (other) produce event rows. Any other
			// subtype is built and counted but never added.
			for (CardFieldModel fa: cardModel.mNormalizedFields.get(8)) {

				if(isPassLicense == false )
				{
					break;
				}

				builder = ContentProviderOperation.newInsert(//
						Data.CONTENT_URI);//

				if(cardModel.mType == 1)
				{
					builder.withValueBackReference(CommonDataKinds.Event.RAW_CONTACT_ID, rawInsertIndex);
				}
				else
				{
					builder.withValue(CommonDataKinds.Event.RAW_CONTACT_ID, cardModel.mRawId);
				}
				builder.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
				notWithYieldAllowed = notWithYieldAllowed + 1;
				builder.withValue(CommonDataKinds.Event.START_DATE, DateTimeUtil.convertSystemContactDateToString(fa.mValue));
				switch (fa.mSubtype) {
				case 1002:
					builder.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_ANNIVERSARY);
					ops.add(builder.build());
					break;
				case 1003:
					builder.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_OTHER);
					ops.add(builder.build());
					break;
				}
			}
		}

		{// insert note: company registration numbers followed by the note text
			// The note is assembled from two lists and written as at most one row, and only when
			// the result is not empty.
			String note = "";
			if (cardModel.mNormalizedFields.get(10).size() > 0) {
				for (CardFieldModel fr: cardModel.mNormalizedFields.get(10)) {

					if (isPassLicense == false )
					{
						break;
					}

					if (fr.mValue != null && fr.mValue.length() > 0) {
						// Each non-empty registration number adds one labelled line. For example
						// the values "A1" and "B2" give "<label>: A1\n<label>: B2\n".
						note = note + context.getResources().getString(R.string.Com_FieldType_CompanyRegistrationNumber) + ": ";
						note = note + fr.mValue + "\n";
					}
				}
			}

			// Note texts are appended after the registration lines with no separator between
			// entries.
			if (cardModel.mNormalizedFields.get(11).size() > 0) {
				for (CardFieldModel fn: cardModel.mNormalizedFields.get(11)) {
					if (isPassLicense == false )
					{
						break;
					}
					if ((fn.mValue != null) && (fn.mValue.length() > 0)) {
						note = note + fn.mValue;
					}
				}
			}

			if (note.length() > 0 ) {
				builder = ContentProviderOperation.newInsert(//
						Data.CONTENT_URI);//

				if(cardModel.mType == 1)
				{
					builder.withValueBackReference(CommonDataKinds.Note.RAW_CONTACT_ID, rawInsertIndex);
				}
				else
				{
					builder.withValue(CommonDataKinds.Note.RAW_CONTACT_ID, cardModel.mRawId);
				}
				builder.withValue(Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
				notWithYieldAllowed = notWithYieldAllowed + 1;
				builder.withValue(CommonDataKinds.Note.NOTE, note);
				ops.add(builder.build());
			}
		}
		// Unsupported or capped fields never fail the export; the caller treats a false result
		// only as a sign that an exception occurred.
		return true;
	} //end of method doExportContact()
}
