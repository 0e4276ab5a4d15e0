package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.VCardIO;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Screen listing the saved cards. It exports the checked cards in bulk, or acts on the one
 * selected card after a long click.
 */
public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener {
	private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();
	private CardAdapter mCardAdapter = null;
	private ExportWcxfProgress mExportWcxfProgress = null;
	private boolean mIsEditMode = false;
	private boolean mIsLongClick = false;
	private boolean mIsExportSucess = false;

	private Global mGlobal = null;

	/**
	 * The mIsLongClick flag picks the branch. When false, exports cover the checked cards in the
	 * list. When true, they cover only the card in CommonUtility.getCardModel.
	 */
	private void exportData(int aWhich) {
		if (!mIsLongClick) {
			switch (aWhich) {
			case 0:
				showDialog(29);
				break;

			case 1: // Export address book.
				if (CommonUtility.hasMountedSDCard()) {
					// Check if the user has purchased from Google Play.
					if (Define.isLiteVersion(this)) {
						// Refreshes the purchase state before it is read. The break leaves the
						// switch, so no file is created.
						CommonUtility.checkBuyStatus(this);
						if (mGlobal.mIsLitePurchased == false) {
							showDialog(48);
							break;
						}
					}
					try {
						BufferedWriter vCardBuff = null;
						String vcard_filename = null;
						ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = null;
						ptrCheckBoxStatus = mCardAdapter.getCheckItem();
						byte[] photo = null;
						if (ptrCheckBoxStatus != null) {

							// All checked cards go into this one .vcf file.
							vcard_filename = CommonUtility.getAbsoluteFileName(this, 2, DateUtility.getExportFileName(), ".vcf");

							vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));
							 
							Iterator<CardAdapter.CardStatus> ptr = ptrCheckBoxStatus.iterator();
							while (ptr.hasNext()) {
								CardAdapter.CardStatus obj = ptr.next();
								// The whole list is scanned again for each status entry. Cards are
								// written in check-status order, not list order. A card ID that
								// appears in two checked statuses is written twice.
								Iterator<CardInfoItem> ptrContent = mContentList.iterator();
								while (ptrContent.hasNext()) {
									CardInfoItem objContent = ptrContent.next();
									// Separator rows and rows without a card ID are never
									// exported.
									if (objContent.getIsSeparation() == false && objContent.getCardID() != null) {
										if (obj.mIsCheck && obj.mCardID.equals(objContent.getCardID())) {
											String photo_filename = CommonUtility.getAbsoluteFileName(this, 0, objContent.getCardID(), "Photo.jpg");
											photo = BitmapUtility.getPhotoFileFromPath(this, photo_filename);
											if (vCardBuff != null) {
												VCardIO.getInstance().doExport(this, vCardBuff, objContent.getCardID(), photo);
											}

										}
									}
								}
							}
							// Closing flushes the buffered writer. Without it, the tail of the
							// vCard data may never reach the file.
							vCardBuff.close();
							
							String getMessage = getResources().getString(R.string.msg_export_success);
							getMessage = getMessage + "\n" + vcard_filename;
							Toast.makeText(this, getMessage, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
						}
						mIsExportSucess = true;
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}
				break;

			case 2: // Export WCXF.
				if (CommonUtility.hasMountedSDCard()) {
					// The multi-card WCXF export runs as a background task. The handle is kept in
					// this field.
					mExportWcxfProgress = (ExportWcxfProgress) new ExportWcxfProgress().execute("");
				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		} else {
			switch (aWhich) {
			case 0:
				showDialog(29);
				break;

			case 1: // Export address book.
				if (CommonUtility.hasMountedSDCard()) {
					// The flag is cleared only when a card is mounted, so a missing card leaves
					// the next export on the single-card path. It is cleared before the purchase
					// check, so even the purchase dialog ends long-click mode.
					mIsLongClick = false;
					// Check if the user has purchased from Google Play.
					if (Define.isLiteVersion(this)) {
						CommonUtility.checkBuyStatus(this);
						if (mGlobal.mIsLitePurchased == false) {
							showDialog(48);
							break;
						}
					}
					try {
						WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
						if (ptrCardModel != null) {
							String photo_filename = CommonUtility.getAbsoluteFileName(this, 0, ptrCardModel.mWCCardInfo.mCardID, "Photo.jpg");
							String vcard_filename = null;
							vcard_filename = CommonUtility.getAbsoluteFileName(this, 2, DateUtility.getExportFileName(), ".vcf");
							byte[] photo = BitmapUtility.getPhotoFileFromPath(this, photo_filename);
							BufferedWriter vCardBuff = new BufferedWriter(new FileWriter(vcard_filename));
							if (vCardBuff != null) {
								VCardIO.getInstance().doExport(this, vCardBuff, ptrCardModel.mWCCardInfo.mCardID, photo);
								vCardBuff.close();
								String getMessage = getResources().getString(R.string.msg_export_success);
								getMessage = getMessage + "\n" + vcard_filename;
								Toast.makeText(this, getMessage, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}
				break;

			case 2: // Export WCXF.
				if (CommonUtility.hasMountedSDCard()) {
					mIsLongClick = false;
					WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
					if (ptrCardModel != null) {
						// The single card goes through the same list-based exporter as a
						// one-element ID list.
						String wcxf_filename = CommonUtility.getAbsoluteFileName(this, 1, DateUtility.getExportFileName(), ".wcxf");
						ArrayList<String> aCardIDs = new ArrayList<String>();
						aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);
						WCXF_Utility.exportWCXF(this, wcxf_filename, aCardIDs, null, false);
						String getMessage = getResources().getString(R.string.msg_export_success);
						getMessage = getMessage + "\n" + wcxf_filename;
						Toast.makeText(this, getMessage, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getResources().getString(R.string.msg_export_failed), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}
	}

	Dialog CreateSortbyDLG() {
		final String[] ptrLabels = getResources().getStringArray(R.array.SORTBY_ARRAY);

		return new AlertDialog.Builder(this).setTitle(R.string.main_sortby_label).setItems(ptrLabels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhich) {
				// Choosing the current sort type again skips the reset and the reload flag.
				if (mGlobal.mDefaultSortType != aWhich) {
					mCardAdapter.resetSelectedItem();
					mCardAdapter.switchEditMode(mIsEditMode);
					setEnable();
					mGlobal.mDefaultSortType = aWhich;
					mGlobal.mIsReloadData = true;
					PreferenceInfo.getInstance().setSortBy(CardHolderActivity.this, aWhich);
				}
				// Dropping dialog 21 makes the next showDialog(21) rebuild it.
				removeDialog(21);
				// Called directly so the list refreshes without leaving the screen. It reloads
				// only when mIsReloadData was set above.
				onResume();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeDialog(21);
			}
		}).create();

	}

	private void selectMenu(int aWhich) {
		// Set before any menu action, so a later exportData call takes the single-card branch.
		mIsLongClick = true;
		switch (aWhich) {
		case 0:
			// Removed first so the dialog is rebuilt instead of reused from the cache.
			removeDialog(15);
			showDialog(15);
			break;

		case 1: { // Edit the selected card.

			// An empty global model list is initialised. A filled one has the current model's
			// fields and data cleared in place before the selected card is loaded over it.
			if( mGlobal.mCardModel != null ) {
				if( mGlobal.mCardModel.size() == 0 ) {
					CommonUtility.initCardModel(this);
				}else {
					WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
			        if( cardModel != null ) {
			        	if( cardModel.mWCCardField != null ) {
			        		cardModel.mWCCardField.clear();
			        	}
			        	cardModel.clear();
			        }
				}
			}

			String getDirectory = CommonUtility.getStorageCardDirectory(this);
			// mSelectedIndex must be a valid position in mContentList, or get throws
			// IndexOutOfBoundsException.
			CardInfoItem aCardInfoItem = mContentList.get(mGlobal.mSelectedIndex);
			
			if( aCardInfoItem != null ) {
				WCXF_CardModel cardModel = WCXF_Utility.queryCardRecord(this, null, aCardInfoItem.getCardID());
				WCXF_Utility.readItemImage(getDirectory, aCardInfoItem.getCardID(), cardModel);
				CommonUtility.setCardModel(this, cardModel);
			}
			mGlobal.mEditorMode = 2;
			WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
			if( cardModel != null ) {
				// Unverified cards open the editor in mode 4 instead of 2.
				if( WCXF_Utility.isUnverifiedCard( this, null, cardModel.mWCCardInfo.mCardID ) ) {
					mGlobal.mEditorMode = 4;
				}
			}

			CommonUtility.startActivity(this, EditorActivity.class, false);

			}
			break;


		case 2:
			showDialog(27);

			break;

		case 3:

			showDialog(25);

			break;

		case 4:

			if (CommonUtility.hasMountedSDCard()) {
				showDialog(14);
			} else {
				Toast.makeText(this, R.string.common_warning_no_sdcard, Toast.LENGTH_SHORT).show();
			}
			break;

		case 5: { // Open the viewer.

			Intent getIntent = new Intent(this, ViewerActivity.class);
			// If a ViewerActivity is already in the task, the activities above it are finished and
			// it is reused.
			getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getIntent.putExtra("VIEWER_MODE", 2);
			startActivity(getIntent);
			break;
		}
		case 6: { // New card that keeps the current card's company fields and groups.
			WCXF_CardModel cardModel = CommonUtility.getCardModel(this);
	        if( cardModel != null ) {
	        	WCXF_CardModel newCardModel = new WCXF_CardModel(this);

				newCardModel.mWCCardInfo.mDisplayCompany = cardModel.mWCCardInfo.mDisplayCompany;
				newCardModel.mWCCardInfo.mCompanySectionTitle = cardModel.mWCCardInfo.mCompanySectionTitle;

	        	// The same field objects are added, not copies, so the new card shares them with
	        	// the current card. Type 2 is kept whole; types 3, 6 and 8 keep only the listed
	        	// subtypes.
	        	int size = cardModel.mWCCardField.size();
	        	for(int i=0; i<size; i++) {
	        		WCCardField field = cardModel.mWCCardField.get(i);
	        		switch(field.mFieldType) {
	        		case 2:
	        			newCardModel.mWCCardField.add(field);
	        			break;

	        		case 3:
	        			if( field.mFieldSubtype == 301 ) {
	        				newCardModel.mWCCardField.add(field);
	        			}

	        			break;

	        		case 6:
						if( field.mFieldSubtype == 601 ||
						    field.mFieldSubtype == 607) {
		        			newCardModel.mWCCardField.add(field);
	        			}

	        			break;

	        		case 8:
	        			if( field.mFieldSubtype == 802 ) {
	        				newCardModel.mWCCardField.add(field);
	        			}

	        			break;

	        		default:
	        			break;
	        		}
	        	}

				// Copy every group except group "3".
				int sizeGroup = cardModel.mWCCardInfo.mGroupID.size();
				for( int i=0; i<sizeGroup; i++ ) {
					String groupId = cardModel.mWCCardInfo.mGroupID.get(i);
					if( groupId.equals("3") == false ) {
						newCardModel.mWCCardInfo.mGroupID.add(groupId);
					}
				}

				if( mGlobal.mCardModel != null ) {
					mGlobal.mCardModel.clear();
				}
				// Index 0 because the list holds only the new card after the clear.
				mGlobal.mCardModelIndex = 0;
				mGlobal.mCardModel.add( newCardModel );
				mGlobal.mAddImageMode = false;
				mGlobal.mCardHolderMode = false;
				mGlobal.mPhotoMode = 2000;
				mGlobal.mCardImageOperateMode = 1002;
	        }

			// Runs even when there is no current card model, so the editor still opens in mode 0.
			mGlobal.mEditorMode = 0;

			CommonUtility.startActivity(this, EditorActivity.class, false);
			break;
		}

		default:
			break;
		}
	}

}
