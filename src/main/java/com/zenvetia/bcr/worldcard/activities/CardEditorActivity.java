/*
 * Hosts a CardEditorFragment and owns the card being edited. On create it builds a fresh CardModel
 * from recognition results passed by intent, reuses the static mCard, or loads an existing card
 * from the database, depending on the edit mode. Results from image processing, region
 * recognition, file picking, card capture, category picking and note editing arrive in
 * onActivityResult and are merged into mCard, with mIsContentsEdited and mIsImageEdited recording
 * what changed. Leaving through the back key runs finishAsking, which uses those flags and
 * mIsNewCard to discard, delete or save; finishSaving saves directly. Saving and image replacement
 * run in AsyncTasks that write the database, sync records and image files, then refresh the
 * fragment or finish the activity.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardEditorFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.ArrayList;

/**
 * Card image and contents edit related activity. User can edit card contents in the fragment, such
 * as adding/deleting editors of all field types, or drawing rectangle on card image to recognize
 * and parse content of specific region. User can edit card image such embedding face image into
 * the card or re-edit exist image by image processing tool.
 */
public class CardEditorActivity extends FragmentActivity {

	/**
	 * Request code exposed for callers that start this editor for a result; this class does not
	 * read it itself.
	 */
	public static final int REQUEST_CODE_EDITOR = 9002;

	/**
	 * Used for storing card ID by intent.
	 */
	public static final String INTENT_ID_CARD_ID = "card_id";

	/**
	 * Used for storing new mode setting by intent.
	 */
	public static final String INTENT_ID_NEW_MODE = "new_mode";

	/**
	 * Used for storing parser parameters, result and others of card front-side by intent.
	 */
	public static final String INTENT_ID_PARSER_PARAM_FRONT = "parser_param_front";

	/**
	 * Used for storing parser parameters, result and others of card rear-side by intent.
	 */
	public static final String INTENT_ID_PARSER_PARAM_REAR = "parser_param_rear";

	/**
	 * Used for storing return setting by intent.
	 */
	public static final String INTENT_ID_RETURN_TO_MAIN = "return_to_main";

	/**
	 * Used for passing e-signature by intent.
	 */
	public static final String INTENT_ID_E_SIGNATURE_STRING = "e_signature_string";

	/**
	 * Base name of the scratch image. Both onActivityResult and ChangeImageTask join it as
	 * FileManager.TEMP_PATH + this name + ".jpg", so they always refer to the same file.
	 */
	public static final String TEMP_IMAGE_NAME = "temp_image";

	/**
	 * Card under edit, held statically rather than per instance. onCreate replaces it in new and
	 * general modes, but VCARD_CONTACT and RE_RECOGNIZE_CONTACT use whatever card is already
	 * stored here, so it must be set before the editor starts in those modes.
	 */
	public static CardModel mCard = null;

	/**
	 * Desired favorite state that SaveCardTask applies. On save, the favorite group is added to or
	 * removed from mCard.mGroups so that CardModelManager.isFavorite matches this flag. onCreate
	 * resets it to false for each new editor.
	 */
	public static boolean mIsFavorites = false;

	/**
	 * One of FILE_EXPLORER_RESULT_TYPE. ChangeImageTask reads it to decide whether a picked file
	 * becomes the profile, front or rear image, so it must be set before the file explorer result
	 * (request 2000) arrives.
	 */
	public static int mFileExplorerResultType = 0;

	/**
	 * Assigned at the end of onCreate; callbacks check it for null before refreshing views.
	 */
	private CardEditorFragment mCardEditorFragment;

	/**
	 * ID used for every database, sync and image-path call. For new cards it is generated with
	 * CardModelManager.createUniqueID(10) when the intent supplies none.
	 */
	private String mCardID = null;

	/**
	 * One of CARD_EDIT_MODE, taken from the intent or bundle and handed to the fragment.
	 */
	private int mEditMode = CARD_EDIT_MODE.GENERAL;

	/**
	 * Front-side recognition parameters and raw kernel result, kept across recreation so that a
	 * new card can be rebuilt from them.
	 */
	private ParserUtil.PARSER_PARAM mParserParamFront = null;

	private ParserUtil.PARSER_PARAM mParserParamRear = null;

	/**
	 * True for NEW_CONTACT, EXPORT_CONTACT and VCARD_CONTACT. It makes SaveCardTask insert rather
	 * than update, and it changes the exit rules in finishAsking.
	 */
	private boolean mIsNewCard = false;

	/**
	 * Set whenever fields or groups change. Together with mIsImageEdited it decides in
	 * finishAsking whether to ask about saving.
	 */
	public boolean mIsContentsEdited = false;

	/**
	 * Set when a card or profile image is replaced. An existing card with only image changes is
	 * finished without a save prompt.
	 */
	public boolean mIsImageEdited = false;

	/**
	 * Set to true for new-card modes and carried across recreation; this class only writes it.
	 */
	public boolean mToFocusFirstNameIfNull = false;

	/**
	 * True while a save started by finishSaving runs. onKeyDown checks it so that the back key
	 * does not reopen the exit dialogs mid-save.
	 */
	private boolean mIsSaving = false;

	/**
	 * Scratch image path of the current image operation. It is deleted whenever a child activity
	 * returns anything other than RESULT_OK.
	 */
	private String mTempImagePath = "";

	/**
	 * Stores only instance state. mCard, mIsFavorites and mFileExplorerResultType are not written,
	 * so onCreate rebuilds mCard from the saved ID and parser params when the activity is
	 * recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mCardID", mCardID);
        outState.putInt("mEditMode", mEditMode);
        outState.putSerializable("mParserParamFront", mParserParamFront);
        outState.putSerializable("mParserParamRear", mParserParamRear);
        outState.putBoolean("mIsNewCard", mIsNewCard);
        outState.putBoolean("mIsContentsEdited", mIsContentsEdited);
        outState.putBoolean("mIsImageEdited", mIsImageEdited);
        outState.putBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);
        super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardeditor);
		
		// mIsFavorites is static, so this reset keeps an earlier editor's favorite choice from
		// carrying into this one.
		mCardID = null;
		mEditMode = CARD_EDIT_MODE.GENERAL;
		mParserParamFront = null;
		mParserParamRear = null;
		mIsNewCard = false;
		mIsContentsEdited = false;
		mIsImageEdited = false;
		mToFocusFirstNameIfNull = false;
		mIsFavorites = false;

		// Recreated activity: state comes from the bundle and runs the same mode logic as the
		// first-launch branch below. The differences are that mIsNewCard and
		// mToFocusFirstNameIfNull are restored rather than set, and RE_RECOGNIZE_CONTACT does not
		// raise mIsContentsEdited.
		if (savedInstanceState != null) {
            mCardID = savedInstanceState.getString("mCardID", mCardID);
            mEditMode = savedInstanceState.getInt("mEditMode", mEditMode);
            mParserParamFront = (ParserUtil.PARSER_PARAM) savedInstanceState.getSerializable("mParserParamFront");
            mParserParamRear = (ParserUtil.PARSER_PARAM) savedInstanceState.getSerializable("mParserParamRear");
            mIsNewCard = savedInstanceState.getBoolean("mIsNewCard", mIsNewCard);
            mIsContentsEdited = savedInstanceState.getBoolean("mIsContentsEdited", mIsContentsEdited);
            mIsImageEdited = savedInstanceState.getBoolean("mIsImageEdited", mIsImageEdited);
            mToFocusFirstNameIfNull = savedInstanceState.getBoolean("mToFocusFirstNameIfNull", mToFocusFirstNameIfNull);
            // Modes 2, 3 and 4 are new cards. VCARD_CONTACT skips building a CardModel, keeps the
            // static mCard, and then shares the cleanup below.
            if (mEditMode == CARD_EDIT_MODE.NEW_CONTACT || mEditMode == CARD_EDIT_MODE.EXPORT_CONTACT
                    || mEditMode == CARD_EDIT_MODE.VCARD_CONTACT) {
                if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT) {
                    // New mode
                    mCard = new CardModel();
                    // Set card ID based on the input card ID.
                    if (mCardID == null || mCardID.length() == 0) {
                        mCardID = CardModelManager.createUniqueID(10);
                    }
                    mCard.mID = mCardID;

                    // Set card created time and recognized time
                    mCard.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
                            "yyyy-MM-dd'T'HH:mm:ss'Z'");
                    // A fresh card's recognition time equals its creation time.
                    mCard.mRecognizedTime = mCard.mCreatedTime;

                    // Set card recognized language
                    if (mParserParamFront != null) {
                        mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
                    }
                    if (mParserParamRear != null) {
                        mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);
                    }

                    // Set card belongs to a group
                    GroupModel group = new GroupModel();
                    // Example: a MainActivity.mGroupID of 1 puts the card in group 100, and a
                    // value of 7 puts it in group 7.
                    if (MainActivity.mGroupID == 1) {
                        // If currently in all contacts, card should be put into unsorted group.
                        group.mID = 100;
                    } else {
                        // Card will join the group selected at main page.
                        group.mID = MainActivity.mGroupID;
                    }
                    mCard.mGroups.add(group);

                    // Parse front-side and rear-side results
                    if (mParserParamFront != null
                            && mParserParamFront.mResult != null
                            && mParserParamFront.mResult.length > 0) {
                        // Each side is parsed only when it has a non-empty result. Both sides
                        // write into the same mCard, front first.
                        ParserUtil.parseKernelResult(this, mCard, mParserParamFront.mResult, mParserParamFront);
                    }
                    if (mParserParamRear != null
                            && mParserParamRear.mResult != null
                            && mParserParamRear.mResult.length > 0) {
                        ParserUtil.parseKernelResult(this, mCard, mParserParamRear.mResult, mParserParamRear);
                    }

                    // The e-signature fills field list 11 only when that list is still empty after
                    // parsing, so a parsed value in that slot wins. Note editing writes to the
                    // same slot.
                    if (getIntent().hasExtra(CardEditorActivity.INTENT_ID_E_SIGNATURE_STRING)
                            && (mCard.mNormalizedFields.get(11).size() == 0)) {
                        mCard.mNormalizedFields.get(11).add(
                                CardModelManager.createDefaultNormalizedField(11));
                        mCard.mNormalizedFields.get(11).get(0).mValue = getIntent()
                                .getStringExtra(CardEditorActivity.INTENT_ID_E_SIGNATURE_STRING);
                    }
                }
                // Guarded because in VCARD_CONTACT mode nothing here assigns mCard.
                if (mCard != null) {
                    // Remove empty or duplicate fields.
                    CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);

                    // If image of a new card be found, set contents edit to TRUE.
                    if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
                        mIsContentsEdited = true;
                        mIsImageEdited = true;
                    } else {
                        if (!CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
                            mIsContentsEdited = true;
                            mIsImageEdited = false;
                        } else {
                            mIsContentsEdited = false;
                            mIsImageEdited = false;
                        }
                    }
                }
            } else if (mEditMode == CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT) {
                // Loads batch field data into the card already held in mCard; no card is created
                // for this mode.
                Batch.querytBatchCardField(mCard);
            } else {
                // General mode
                if (!Card.queryCardExist(mCardID, 1)) {
                    Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } else {
                    // Read card data from database
                    mCard = Card.queryCompletedCard(this, mCardID);
                    Batch.querytBatchCardField(mCard);
                }
            }
		} else {
			if (getIntent() != null) {
				mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
				// A missing mode extra keeps GENERAL.
				mEditMode = getIntent().getIntExtra(INTENT_ID_NEW_MODE, mEditMode);
				mParserParamFront = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(
						INTENT_ID_PARSER_PARAM_FRONT);
				mParserParamRear = (ParserUtil.PARSER_PARAM) getIntent().getSerializableExtra(
						INTENT_ID_PARSER_PARAM_REAR);
				if (mEditMode == CARD_EDIT_MODE.NEW_CONTACT ||
						mEditMode == CARD_EDIT_MODE.EXPORT_CONTACT ||
						mEditMode == CARD_EDIT_MODE.VCARD_CONTACT) {
					// Set only on first launch; after recreation the value comes from the bundle.
					mIsNewCard = true;
					mToFocusFirstNameIfNull = true;
					if (mEditMode != CARD_EDIT_MODE.VCARD_CONTACT) {
						// New mode
						mCard = new CardModel();
						// Set card ID based on the input card ID.
						if (mCardID == null || mCardID.length() == 0) {
							mCardID = CardModelManager
									.createUniqueID(10);
						}
						mCard.mID = mCardID;

						// Set card created time and recognized time
						mCard.mCreatedTime = DateTimeUtil.convertUnixTimeToString(
								DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
						mCard.mRecognizedTime = mCard.mCreatedTime;

						// Set card recognized language
						if (mParserParamFront != null) {
							mCard.mFrontRecognizedLang = String.valueOf(mParserParamFront.mRecogLang);
						}
						if (mParserParamRear != null) {
							mCard.mRearRecognizedLang = String.valueOf(mParserParamRear.mRecogLang);
						}

						// Set card belongs to a group
						GroupModel group = new GroupModel();
						if (MainActivity.mGroupID == 1) {
							// If currently in all contacts, card should be put into unsorted group.
							group.mID = 100;
						} else {
							// Card will join the group selected at main page.
							group.mID = MainActivity.mGroupID;
						}
						mCard.mGroups.add(group);

						// Parse front-side and rear-side results
						if (mParserParamFront != null && mParserParamFront.mResult != null
								&& mParserParamFront.mResult.length > 0) {
							ParserUtil.parseKernelResult(this, mCard, mParserParamFront.mResult,
									mParserParamFront);
						}
						if (mParserParamRear != null && mParserParamRear.mResult != null
								&& mParserParamRear.mResult.length > 0) {
							ParserUtil.parseKernelResult(this, mCard, mParserParamRear.mResult,
									mParserParamRear);
						}

						if (getIntent().hasExtra(CardEditorActivity.INTENT_ID_E_SIGNATURE_STRING)
								&& (mCard.mNormalizedFields.get(11).size() == 0)) {
							mCard.mNormalizedFields.get(11).add(
									CardModelManager.createDefaultNormalizedField(11));
							mCard.mNormalizedFields.get(11).get(0).mValue = getIntent()
									.getStringExtra(CardEditorActivity.INTENT_ID_E_SIGNATURE_STRING);
						}
					}
					if (mCard != null) {
						// Remove empty or duplicate fields.
						CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);

						// If image of a new card be found, set contents edit to TRUE.
						if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
							mIsContentsEdited = true;
							mIsImageEdited = true;
						} else {
							if (!CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
								mIsContentsEdited = true;
								mIsImageEdited = false;
							} else {
								mIsContentsEdited = false;
								mIsImageEdited = false;
							}
						}
					}

				} else if (mEditMode == CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT) {
					// Re-recognition starts as edited, so leaving asks to save even before the
					// user changes anything.
					mIsContentsEdited = true;
					Batch.querytBatchCardField(mCard);
				} else {
					// General mode
					if (!Card.queryCardExist(mCardID, 1)) {
						Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						finish();
						return;
					} else {
						// Read card data from database
						mCard = Card.queryCompletedCard(this, mCardID);
						Batch.querytBatchCardField(mCard);
					}
				}
			}
		}
		// On recreation the FragmentManager has already restored the fragment, so it is looked up
		// first and created only if missing. The edit mode is pushed to it in both cases.
		mCardEditorFragment = (CardEditorFragment) getSupportFragmentManager().findFragmentById(
				R.id.frameLayout_CardEditorFragment);
		if (mCardEditorFragment == null) {
			mCardEditorFragment = CardEditorFragment.newInstance();
			mCardEditorFragment.setEditMode(mEditMode);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frameLayout_CardEditorFragment, mCardEditorFragment).commit();
		} else {
			mCardEditorFragment.setEditMode(mEditMode);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mCardEditorFragment != null) {
			// Only the card image is redrawn for the new configuration; no other state is rebuilt
			// here.
			mCardEditorFragment.refreshCardImage();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child activity discards the last scratch image, and nothing else
		// is updated.
		if (resultCode != RESULT_OK) {
			FileUtil.deleteFile(mTempImagePath);
			return;
		} else {
			switch (requestCode) {
			// Request 1000 returns from ImageProcessMain, which this class also starts.
			// JUDGE_CODE_ID selects the outcome: 0 commits an edited image, 3 carries
			// region-recognition text to parse, 1, 2, 4, 5 and 6 only drop the scratch file, and
			// other values are ignored.
			case 1000: {
				// Result of image processing or region recognition
				if (data != null && data.hasExtra("JUDGE_CODE_ID")) {
					int keyCode = data.getExtras().getInt("JUDGE_CODE_ID");
					// For every code the scratch image and thumbnail are dropped first, so no
					// stale thumbnail survives the change.
					mTempImagePath = FileManager.TEMP_PATH + CardEditorActivity.TEMP_IMAGE_NAME + ".jpg";
					FileUtil.deleteFile(mTempImagePath);
					ImageManager.deleteThumbnail(mCard.mID);
					switch (keyCode) {
					// Image committed: the sync record is marked, the modified time is stamped
					// without touching groups, and the card image and profile frame are redrawn.
					case 0: {
						// Update database
						Sync.updateSyncContact(mCardID, true);
						// Update last modified time
						updateModifiedAttribute(false);
						// Update related views
						if (mCardEditorFragment != null) {
							mCardEditorFragment.refreshCardImage();
							mCardEditorFragment.refreshProfileFrame();
						}
						mIsImageEdited = true;
						break;
					}
					case 1:
					case 2:
					case 4:
					case 5:
					case 6: {
						FileUtil.deleteFile(mTempImagePath);
						break;
					}
					case 3: {
						// IDENT_RESULT holds the recognized characters of the drawn region. A
						// missing or empty array is ignored without any message.
						char[] ret = data.getExtras().getCharArray("IDENT_RESULT");
						if (ret != null && ret.length > 0) {
							byte recogLang = data.getExtras().getByte("LANGUAGE");
							int cardDirection = data.getExtras().getInt("CARD_DIRECTIONT");
							int targetField = data.getExtras().getInt("FILED");
							ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
							parserParam.mUILanguage = VersionManager.getUILanguage(this);
							// Example: a CARD_DIRECTIONT of 1 parses as side 1, while 0 or any
							// other value parses as side 0.
							if (cardDirection == 1) {
								parserParam.mCardSide = 1;
							} else {
								parserParam.mCardSide = 0;
							}
							parserParam.mCardType = 1;
							parserParam.mRecogLang = recogLang;
							// Phone formatting and the country code follow the user's current
							// preferences, not the original recognition settings.
							parserParam.mIsPhoneFormat = AppPreferenceManager
									.getAutoPhoneFormatValue(this);
							parserParam.mIsAddCountryCode = AppPreferenceManager
									.getAutoPhoneCountryCodeValue(this);
							int result = ParserUtil.parseKernelResult(this, mCard, ret,
									parserParam);
							// RESULT_LIST_FULL means the target list has no room, and any other
							// non-OK result is reported as a recognition failure. Neither case
							// sets mIsContentsEdited.
							if (result == ParserUtil.RESULT_LIST_FULL) {
								Toast.makeText(this, R.string.Tip_ReachFieldSizeLimitation,
										Toast.LENGTH_LONG).show();
							} else if (result != ParserUtil.RESULT_OK) {
								Toast.makeText(this, R.string.Ker_sentence_RecognitionFailed,
										Toast.LENGTH_LONG).show();
							} else {
								if (mCardEditorFragment != null) {
									// Focus the last field of the recognized target type
									int fieldTypeForScroll = 3;
									int indexToScroll = 0;
									switch (targetField) {
									case 0: {
										fieldTypeForScroll = 1;
										indexToScroll = mCard.mNormalizedFields.get(0).size() - 1;
										break;
									}
									case 1: {
										fieldTypeForScroll = 100;
										indexToScroll = mCard.mNormalizedFields.get(3).size() - 1;
										break;
									}
									case 2: {
										indexToScroll = mCard.mNormalizedFields.get(3).size() - 1;
										fieldTypeForScroll = 4;
										break;
									}
									case 3: {
										indexToScroll = mCard.mNormalizedFields.get(3).size() - 1;
										fieldTypeForScroll = 5;
										break;
									}
									case 4:
									case 5:
									case 6: {
										indexToScroll = mCard.mNormalizedFields.get(1).size() - 1;
										fieldTypeForScroll = 6;
										break;
									}
									case 7: {
										indexToScroll = mCard.mNormalizedFields.get(2).size() - 1;
										fieldTypeForScroll = 7;
										break;
									}
									case 8: {
										indexToScroll = mCard.mNormalizedFields.get(5).size() - 1;
										fieldTypeForScroll = 8;
										break;
									}
									case 9: {
										indexToScroll = mCard.mNormalizedFields.get(4).size() - 1;
										break;
									}
									case 10: {
										indexToScroll = mCard.mNormalizedFields.get(6).size() - 1;
										fieldTypeForScroll = 9;
										break;
									}
									default:
										fieldTypeForScroll = 0;
										break;
									}
									mCardEditorFragment.mTypeToFocus = fieldTypeForScroll;
									mCardEditorFragment.mIndexOfFieldToFocus = indexToScroll;
									// Rebuilding the field layouts applies the focus request set
									// just above.
									mCardEditorFragment.loadFieldListLayouts();
								}
								mIsContentsEdited = true;
							}
						}
						break;
					}
					default:
						break;
					}
				}
				break;
			}
			// Request 2000 is the file explorer. ChangeImageTask reads only params[0], so only the
			// first selected path is used.
			case 2000: {
				// Result of file explorer
				if (data != null && data.getExtras() != null) {
					FEResult result = (FEResult) data.getSerializableExtra("FERESULT");
					String[] pathList = result.mAllPath;
					if (pathList != null) {
						if (pathList.length > 0) {
							new ChangeImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									pathList);
						}
					}
				}
				break;
			}
			// Request 2003 returns a captured image. Mode 2 sends it, with the profile image path,
			// to ImageProcessMain, whose result comes back as request 1000. Mode 3 treats it as a
			// card side chosen by the file name.
			case 2003: {
				// Result of card detection
				if (data != null && data.hasExtra("JUDGE_CODE_ID")) {
					int keyCode = data.getExtras().getInt("JUDGE_CODE_ID");
					if (keyCode == 0) {
						ImageManager.deleteThumbnail(mCard.mID);
						if (mCardEditorFragment != null) {
							final int mode = data.getExtras().getInt("result_camera_mode");
							final String path = data.getExtras().getString("result_image_path");
							if (mode == 2) {
								ArrayList<String> imageList = new ArrayList<String>();
								imageList.add(path);
								imageList.add(ImageManager.getProfileImagePath(mCard.mID));
								ImageProcessPref pref = new ImageProcessPref(imageList, 1,
										getApplicationInfo().dataDir + File.separator);
								Bundle bundle = new Bundle();
								bundle.putSerializable("ImageProcessPref", pref);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(this, ImageProcessMain.class);
								startActivityForResult(intent, 1000);
							} else if (mode == 3) {
								// A path ending in Front.jpg is the front side. That side's region
								// fields are removed because they refer to the old image.
								if (path.endsWith("Front.jpg")) {
									CardModelManager.removeRectFields(mCard.mNormalizedFields, true);
									CardEditorFragment.mIsFrontImage = true;
								} else {
									CardEditorFragment.mIsFrontImage = false;
									CardModelManager.removeRectFields(mCard.mNormalizedFields, false);
									String frontImagePath = ImageManager.getCardImagePath(mCard.mID, true);
									// A rear picture taken while the card has no front image becomes the front.
									if (!FileUtil.isFileExists(frontImagePath)) {
										CardEditorFragment.mIsFrontImage = true;
										FileUtil.renameFile(path, frontImagePath);
									}
								}
								updateModifiedAttribute(false);
								if (mCardEditorFragment != null) {
									mCardEditorFragment.refreshCardImage();
								}
								// The image sync flags of both sides are marked, whichever side
								// changed.
								Sync.updateSyncContactImage(mCardID, true);
								Sync.updateSyncContactImage(mCardID, false);
							}
						}
						// Set for any JUDGE_CODE_ID of 0, even when the fragment is null and
						// nothing else ran.
						mIsImageEdited = true;
					}
				}
				break;
			}
			case CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER: {
				// Result of category selection
				if (data != null && data.hasExtra("category_id_list")) {
					// Update database
					mIsContentsEdited = true;
					// The group list is rebuilt from scratch: group 2 is kept if isFavorite
					// reports it, group 3 if isUnverified reports it, then the picked IDs follow
					// in order. Example: a favorite, unverified card with picks [5, 8] ends with
					// groups [2, 3, 5, 8]. Each group gets its name from
					// GroupManager.updateGroupName.
					ArrayList<GroupModel> listToSet = new ArrayList<GroupModel>();
					if (CardModelManager.isFavorite(mCard.mGroups)) {
						GroupModel selectedCategory = new GroupModel();
						selectedCategory.mID = 2;
						GroupManager.updateGroupName(this, selectedCategory);
						listToSet.add(selectedCategory);
					}
					if (CardModelManager.isUnverified(mCard.mGroups)) {
						GroupModel selectedCategory = new GroupModel();
						selectedCategory.mID = 3;
						GroupManager.updateGroupName(this, selectedCategory);
						listToSet.add(selectedCategory);
					}
					ArrayList<Integer> categoryIDList = data
							.getIntegerArrayListExtra("category_id_list");
					for (Integer categoryID : categoryIDList) {
						GroupModel selectedCategory = new GroupModel();
						selectedCategory.mID = categoryID;
						GroupManager.updateGroupName(this, selectedCategory);
						listToSet.add(selectedCategory);
					}
					mCard.mGroups.clear();
					mCard.mGroups.addAll(listToSet);
					// Update related views
					if (mCardEditorFragment != null) {
						mCardEditorFragment.loadFieldListLayouts();
					}
				}
				break;
			}
			case NoteActivity.REQUEST_CODE_NOTE: {
				// Result of note editing
				String noteContent = data.getExtras().getString("note_content");
				// The note text replaces the first entry of field list 11, which is created if the
				// list is empty; any other entries in that list stay.
				if (mCard.mNormalizedFields.get(11).size() == 0) {
					mCard.mNormalizedFields.get(11).add(
							CardModelManager.createDefaultNormalizedField(11));
				}
				mCard.mNormalizedFields.get(11).get(0).mValue = noteContent;
				mIsContentsEdited = true;
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// While idle, Back is consumed so that finishAsking decides how to leave. During a save it
		// is reported as unhandled, and an existing card missing from the database has its images
		// deleted.
		case KeyEvent.KEYCODE_BACK: {
			if (!mIsSaving) {
				finishAsking();
			} else {
				if (!mIsNewCard) {
					if (!Card.queryCardExist(mCardID, 1)) {
						ImageManager.deleteCardAllImage(mCard.mID);
					}
				}
			}
			return !mIsSaving;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Chooses the exit path from mIsNewCard, the edit flags and field emptiness, in this order. An
	 * existing card the user emptied prompts for deletion; an unchanged existing card or an empty
	 * new card cancels; an existing card with only image changes is broadcast as modified and
	 * finished; anything else asks whether to save.
	 */
	public void finishAsking() {
		boolean isEmptyCard = CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields);
		if (!mIsNewCard && isEmptyCard) {
			// Not cancelable, so the user must pick Delete or Cancel; Cancel keeps the editor
			// open.
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(R.string.Tip_AskDeleteCardOrNot)
					.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the database row, the sync record and every image, then
							// returns RESULT_OK with INTENT_ID_RETURN_TO_MAIN set to true.
							Card.deleteCompletedCard(mCard.mID);
							Sync.deleteSyncContact(mCard.mID);
							ImageManager.deleteCardAllImage(mCard.mID);
							Intent returnToMainResult = new Intent();
							returnToMainResult.putExtra(INTENT_ID_RETURN_TO_MAIN, true);
							setResult(RESULT_OK, returnToMainResult);

							// Listeners on "com.zenvetia.update" learn which IDs were removed
							// through "card_deleted".
							String[] deletedCardID = new String[] { mCard.mID };
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("com.zenvetia.update");
							intentBroadcast.putExtra("card_deleted", deletedCardID);
							sendBroadcast(intentBroadcast);
							finish();
						}
					})
					.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If the card vanished from the database in the meantime, its leftover
							// images are removed and the user is told; the editor stays open
							// either way.
							if (!Card.queryCardExist(mCard.mID, 1)) {
								ImageManager.deleteCardAllImage(mCard.mID);
								Toast.makeText(CardEditorActivity.this, R.string.Tip_NoCard_Deleted,
										Toast.LENGTH_LONG).show();
							}
						}
					}).show();
		} else if ((!mIsNewCard && !mIsContentsEdited && !mIsImageEdited)
				|| (mIsNewCard && isEmptyCard)) {
			// An existing card that no longer exists in the database leaves images behind, and
			// these are removed before cancelling.
			if (!mIsNewCard) {
				if (!Card.queryCardExist(mCard.mID, 1)) {
					ImageManager.deleteCardAllImage(mCard.mID);
					Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
			}
			setResult(RESULT_CANCELED);
			finish();
		} else if (!mIsNewCard && !mIsContentsEdited && mIsImageEdited) {
			// Only change image, then send update broadcast and finish this
			// activity.
			if (Card.queryCardExist(mCard.mID, 1)) {
				String[] modifiedCardID = new String[] { mCard.mID };
				Intent intentBroadcast = new Intent();
				intentBroadcast.setAction("com.zenvetia.update");
				intentBroadcast.putExtra("card_modified", modifiedCardID);
				sendBroadcast(intentBroadcast);
			} else {
				ImageManager.deleteCardAllImage(mCard.mID);
				Toast.makeText(this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
			setResult(RESULT_OK);
			finish();
		} else {
			// Cancelable, so tapping outside the dialog returns to the editor.
			new AlertDialog.Builder(this).setCancelable(true)
					.setMessage(R.string.Tip_AskSaveRevisionOrNot)
					.setPositiveButton(R.string.Data_Save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new card is saved only with a valid license or a positive count
							// from JNISDK_LITE.GetCount, while an existing card always passes. A
							// failed check shows the lite warning and keeps the editor open.
							int leftCount = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH
									.getBytes(), 1);
							if (!mIsNewCard
									|| (mIsNewCard && (ProtectionUtil.checkLicense(CardEditorActivity.this) || leftCount > 0))) {
								// Remove empty or duplicate fields.
								CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);
								// Remove unverified group if selected
								int removeIndex = -1;
								// Only the last group with ID 3 is removed. Example: groups [3, 5,
								// 3] become [3, 5].
								for (int i = 0; i < mCard.mGroups.size(); i++) {
									if (mCard.mGroups.get(i).mID == 3) {
										removeIndex = i;
									}
								}
								if (removeIndex >= 0) {
									mCard.mGroups.remove(removeIndex);
								}
								// SaveCardTask finishes the activity when it completes.
								new SaveCardTask().executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							} else {
								VersionManager.showDialogLiteWarning(CardEditorActivity.this, false);
							}
						}
					}).setNegativeButton(R.string.Data_DoNotSave, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Discarding a new card removes both card images, the profile image
							// and the thumbnail written for it during editing.
							if (mIsNewCard) {
								ImageManager.deleteCardImage(mCard.mID, true);
								ImageManager.deleteCardImage(mCard.mID, false);
								ImageManager.deleteProfileImage(mCard.mID);
								ImageManager.deleteThumbnail(mCard.mID);
							} else {
								if (!Card.queryCardExist(mCard.mID, 1)) {
									ImageManager.deleteCardAllImage(mCard.mID);
									Toast.makeText(CardEditorActivity.this,
											R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
								}
							}
							setResult(RESULT_CANCELED);
							finish();
						}
					}).show();
		}
	}

	/**
	 * Saves without asking. An empty card only shows a notice and stays open. Otherwise the same
	 * license gate and cleanup as finishAsking's save apply, and mIsSaving is raised before
	 * SaveCardTask starts, which changes how the back key behaves during the save.
	 */
	public void finishSaving() {
		if (CardModelManager.isEmptyCard(mCardID, mCard.mNormalizedFields)) {
			new AlertDialog.Builder(this).setCancelable(false)
					.setMessage(R.string.Tip_CanNotSaveWithoutContent)
					.setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			int leftCount = JNISDK_LITE
					.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
			if (!mIsNewCard
					|| (mIsNewCard && (ProtectionUtil.checkLicense(CardEditorActivity.this) || leftCount > 0))) {
				// Remove empty or duplicate fields.
				CardModelManager.filterEmptyOrDuplicateFields(mCard.mNormalizedFields);
				// Remove unverified group if selected
				int removeIndex = -1;
				// Same rule as in finishAsking: only the last group with ID 3 is removed.
				for (int i = 0; i < mCard.mGroups.size(); i++) {
					if (mCard.mGroups.get(i).mID == 3) {
						removeIndex = i;
					}
				}
				if (removeIndex >= 0) {
					mCard.mGroups.remove(removeIndex);
				}
				mIsSaving = true;
				new SaveCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				VersionManager.showDialogLiteWarning(CardEditorActivity.this, false);
			}
		}
	}

	/**
	 * Stamps the current time (pattern yyyy-MM-dd'T'HH:mm:ss with a literal Z) on both mCard and
	 * the database row. When asked, it drops the last group with ID 3 and persists the groups only
	 * if one was removed. The sync record is always marked with true. Every caller in this class
	 * passes false.
	 */
	void updateModifiedAttribute(boolean needRemoveUnverifiedLabel) {
		// Update last modified time
		String currentTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		mCard.mModifiedTime = currentTime;
		Card.updateCardModifiedTime(mCardID, currentTime);
		if (needRemoveUnverifiedLabel) {
			// Update unverified status
			int removeIndex = -1;
			for (int i = 0; i < mCard.mGroups.size(); i++) {
				if (mCard.mGroups.get(i).mID == 3) {
					removeIndex = i;
				}
			}
			if (removeIndex >= 0) {
				mCard.mGroups.remove(removeIndex);
				Card.updateGroupsOfCard(mCard, mCard.mGroups);
			}
		}
		Sync.updateSyncContact(mCardID, true);
	}

	/**
	 * Writes mCard to the database on a worker thread behind a non-cancelable spinner, then
	 * reports the result and finishes the activity on the UI thread. The screen is kept on through
	 * the window of SyncService.getActivity() for the whole save and released in onPostExecute.
	 */
	public class SaveCardTask extends AsyncTask<Void, Integer, Object> {

		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SyncService.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mProgressDialog = new ProgressDialog(CardEditorActivity.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Set favorite
			if (CardModelManager.isFavorite(mCard.mGroups)) {
				if (!mIsFavorites) {
					CardModelManager.removeFavorite(mCard.mGroups);
				}
			} else {
				if (mIsFavorites) {
					CardModelManager.addFavorite(mCard.mGroups);
				}
			}

			// Store card
			Log.i("CardEditor", "SaveCardTask mIsNewCard=" + mIsNewCard);
			// A new card is inserted and gets a new sync record. An existing card is updated and
			// its sync record is marked with false.
			if (mIsNewCard) {
				Card.insertCompletedCard(CardEditorActivity.this, mCard, false, true, false);
				Sync.insertSyncContact(mCard.mID);
			} else {
				Card.updateCompletedCard(CardEditorActivity.this, mCard);
				Sync.updateSyncContact(mCard.mID, false);
			}
			// With export to device contacts enabled, the card is exported by ID, and the last
			// argument is true when no target account name is set. A non-negative raw contact ID
			// is stored on the card and in the database.
			if (AppPreferenceManager.getExportToContact(CardEditorActivity.this)) {
				ArrayList<String> idArray = new ArrayList<String>();
				idArray.add(mCard.mID);
				String exportAccountName = AppPreferenceManager.getInstance().getTargetAccountName(CardEditorActivity.this);
				int rawContactID = Contact_IO.exportContact(CardEditorActivity.this, idArray,
						null, exportAccountName.length() == 0);
				if (rawContactID >= 0) {
					Log.v("exporttest", rawContactID + "");
					mCard.mRawContactID = String.valueOf(rawContactID);
					Card.updateCardRawContactID(mCardID, mCard.mRawContactID);
				}
			}

			// Send update broadcast
			String[] modifiedCardID = new String[] { mCard.mID };
			// Sent from the worker thread only after every write above, so receivers see the saved
			// data.
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("com.zenvetia.update");
			intentBroadcast.putExtra("card_modified", modifiedCardID);
			sendBroadcast(intentBroadcast);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The dialog is dismissed only while it is still showing and the activity is not
			// already finishing.
			if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
				mProgressDialog.dismiss();
			}
			int i = 0;
			String[] groupIDListStr = new String[mCard.mGroups.size()];
			for (GroupModel group : mCard.mGroups) {
				groupIDListStr[i] = String.valueOf(group.mID);
				i++;
			}
			mIsSaving = false;
			// With export enabled and no license, the lite warning replaces the saved message; the
			// card has been saved regardless.
			if (AppPreferenceManager.getExportToContact(CardEditorActivity.this)
					&& !ProtectionUtil.checkLicense(CardEditorActivity.this)) {
				Toast.makeText(getApplicationContext(), R.string.Prot_lite_warning_detail,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(CardEditorActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
			}
			SyncService.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// RESULT_OK is returned whichever message was shown.
			setResult(RESULT_OK);
			finish();
			super.onPostExecute(result);
		}

	}

	/**
	 * Copies a file picked in the file explorer into the card's profile, front or rear image on a
	 * worker thread. The result is false when a copy fails, and always false in the profile case;
	 * onPostExecute uses it only to decide whether to redraw the card image.
	 */
	private class ChangeImageTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog mProgressDialog = null;

		private Intent mIntent = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(CardEditorActivity.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = true;
			// Sets the shared scratch path, so a later failed child result in onActivityResult
			// deletes this file.
			mTempImagePath = FileManager.TEMP_PATH + CardEditorActivity.TEMP_IMAGE_NAME + ".jpg";
			FileUtil.deleteFile(mTempImagePath);
			ImageManager.deleteThumbnail(mCard.mID);
			// A rear pick on a card with no front image is stored as the front. The static
			// mFileExplorerResultType is rewritten, so onPostExecute and later picks also see
			// FRONT_IMAGE.
			if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE) {
				if (!FileUtil.isFileExists(ImageManager.getCardImagePath(mCard.mID, true))) {
					mFileExplorerResultType = FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE;
				}
			}
			if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.PROFILE) {
				// A profile pick is resized into the scratch file and passed, with the profile
				// image path, to ImageProcessMain; onPostExecute starts it and its result arrives
				// as request 1000. If the copy fails, mIntent stays null and nothing starts.
				if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.add(mTempImagePath);
					imageList.add(ImageManager.getProfileImagePath(mCard.mID));
					ImageProcessPref pref = new ImageProcessPref(imageList, 1,
							CardEditorActivity.this.getApplicationInfo().dataDir
									+ File.separator);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ImageProcessPref", pref);
					Sync.updateSyncContact(mCardID, true);
					mIntent = new Intent();
					mIntent.putExtras(bundle);
					mIntent.setClass(CardEditorActivity.this, ImageProcessMain.class);
				}
				result = false;
			} else if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE) {
				// The front image is replaced through the scratch copy: front region fields are
				// cleared, the old file is deleted, then the scratch file is resized into the card
				// path.
				if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
					CardEditorFragment.mIsFrontImage = true;
					CardModelManager.removeRectFields(mCard.mNormalizedFields, true);
					String cardImagePath = ImageManager.getCardImagePath(mCard.mID, true);
					FileUtil.deleteFile(cardImagePath);
					if (FileUtil.copyFileForResize(mTempImagePath, cardImagePath)) {
						updateModifiedAttribute(false);
						Sync.updateSyncContactImage(mCardID, true);
						mIsImageEdited = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE) {
				// Rear replacement mirrors the front case but copies the picked file itself into
				// the rear card path; the scratch copy only has to succeed first.
				if (FileUtil.copyFileForResize(params[0], mTempImagePath)) {
					CardEditorFragment.mIsFrontImage = false;
					CardModelManager.removeRectFields(mCard.mNormalizedFields, false);
					String cardImagePath = ImageManager.getCardImagePath(mCard.mID, false);
					FileUtil.deleteFile(cardImagePath);
					if (FileUtil.copyFileForResize(params[0], cardImagePath)) {
						updateModifiedAttribute(false);
						Sync.updateSyncContactImage(mCardID, false);
						mIsImageEdited = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
				mProgressDialog.dismiss();
			}
			// A profile pick continues in ImageProcessMain; front and rear picks redraw the card
			// image and profile frame only when result is true.
			if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.PROFILE) {
				if (mIntent != null) {
					startActivityForResult(mIntent, 1000);
				}
			} else if (mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE
					|| mFileExplorerResultType == FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE) {
				if (result) {
					if (mCardEditorFragment != null) {
						// Update related views
						mCardEditorFragment.refreshCardImage();
						mCardEditorFragment.refreshProfileFrame();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Int values for INTENT_ID_NEW_MODE. onCreate treats NEW_CONTACT, EXPORT_CONTACT and
	 * VCARD_CONTACT as new cards and RE_RECOGNIZE_CONTACT as the card already in mCard. Any other
	 * value, UNVERIFIED included, is an existing card loaded by ID.
	 */
	public static final class CARD_EDIT_MODE {

		public static final int GENERAL = 0;

		public static final int UNVERIFIED = 1;

		public static final int NEW_CONTACT = 2;
		
		public static final int EXPORT_CONTACT = 3;

		public static final int VCARD_CONTACT = 4;

		public static final int RE_RECOGNIZE_CONTACT = 5;
	}

	/**
	 * Int values for mFileExplorerResultType, which ChangeImageTask uses to choose the target
	 * image.
	 */
	public static final class FILE_EXPLORER_RESULT_TYPE {

		public static final int PROFILE = 0;

		public static final int FRONT_IMAGE = 1;

		public static final int REAR_IMAGE = 2;
	}
}
