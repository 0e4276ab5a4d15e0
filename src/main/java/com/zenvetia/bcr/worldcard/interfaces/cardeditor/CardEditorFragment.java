/*
 * Builds the card editor screen from the static card model on CardEditorActivity and writes each
 * edit straight back into it. onCreateView wires the header buttons, image taps, favorite box,
 * category and note lines, then calls refreshCardImage, refreshProfileFrame and
 * loadFieldListLayouts; all three are public and return early before onCreateView has run.
 * Pickers, camera and file explorer are started through the activity, so their results go to it
 * and not to this fragment. Field rows are rebuilt from scratch on each load; an add button
 * appends a default field and reloads, using mTypeToFocus and mIndexOfFieldToFocus to put the
 * cursor in the new row.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.CameraUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.camerav2api.CameraV2Activity;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The editor of CardEditorActivity.mCard: its card image and profile picture (a tap offers a new
 * picture from the camera or a file, a touch-up, and for the card image the other side; the
 * activity takes the results), favorite mark, categories, note, and one row per field with an add
 * button per kind of field. Every change goes straight into the card model and marks the contents
 * edited; Save and Back hand over to the activity (finishSaving, finishAsking).
 */
public class CardEditorFragment extends Fragment {

	/** The note's list in CardModel.mNormalizedFields; the lists before it get field rows. */
	private static final int NOTE_ORDINAL = 11;

	/** The side shown by the card image; the activity sets it when an image changes. */
	public static boolean mIsFrontImage = true;

	/**
	 * Field type (4 and 5, department and job title, mean the organization) and index in its list
	 * whose text gets the focus on the next load; -1 none.
	 */
	public int mTypeToFocus = -1;
	public int mIndexOfFieldToFocus = -1;

	/**
	 * Only GENERAL gets the edit title; any other mode gets the new-card title, and the mode takes
	 * effect only when set before onCreateView.
	 */
	private int mEditMode = CardEditorActivity.CARD_EDIT_MODE.GENERAL;
	private View mRootView;

	public static CardEditorFragment newInstance() {
		return new CardEditorFragment();
	}

	public void setEditMode(int aEditMode) {
		mEditMode = aEditMode;
	}

	private CardEditorActivity getEditor() {
		// The host must be a CardEditorActivity; getActivity() is null after detach, which the
		// text watcher checks for.
		return (CardEditorActivity) getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		mRootView = aInflater.inflate(R.layout.fragment_cardeditor, aContainer, false);

		((TextView) mRootView.findViewById(R.id.textView_Title)).setText(
				mEditMode == CardEditorActivity.CARD_EDIT_MODE.GENERAL ? R.string.Editor_TitleEdit : R.string.Editor_TitleNew);
		mRootView.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getEditor().finishAsking();
			}
		});
		mRootView.findViewById(R.id.frameLayout_SaveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getEditor().finishSaving();
			}
		});
		mRootView.findViewById(R.id.imageView_CardImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageActions(false);
			}
		});
		mRootView.findViewById(R.id.imageView_Profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageActions(true);
			}
		});

		CheckBox checkBoxFavorite = (CheckBox) mRootView.findViewById(R.id.checkBox_Favorite);
		// The favorite state lives on the activity, not in the card model, so the box is seeded
		// from it and writes back to it.
		checkBoxFavorite.setChecked(CardEditorActivity.mIsFavorites);
		checkBoxFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
				CardEditorActivity.mIsFavorites = aIsChecked;
				getEditor().mIsContentsEdited = true;
			}
		});

		mRootView.findViewById(R.id.textView_Category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the card's current category ids and returns its choice to the
				// activity's onActivityResult.
				ArrayList<Integer> categoryIDList = new ArrayList<Integer>();
				for (GroupModel group : CardEditorActivity.mCard.mGroups) {
					categoryIDList.add(group.mID);
				}
				Intent intent = new Intent(getActivity(), CategoryPickerActivity.class);
				intent.putExtra(CategoryPickerActivity.INTENT_ID_MODE, CategoryPickerActivity.MODE.RETURN_CATEGORY_ID_LIST);
				intent.putExtra(CategoryPickerActivity.INTENT_ID_CATEGORY_ID_LIST, categoryIDList);
				getActivity().startActivityForResult(intent, CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER);
			}
		});

		mRootView.findViewById(R.id.textView_Note).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NoteActivity.class);
				intent.putExtra("edit_mode", NoteActivity.EDIT_MODE.INTENT_CONTENT);
				intent.putExtra("card_id", CardEditorActivity.mCard.mID);
				// The note text is passed in; the edited note likewise comes back to the activity.
				intent.putExtra(NoteActivity.INTENT_ID_NOTE_CONTENT, getNote());
				getActivity().startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
			}
		});

		refreshCardImage();
		refreshProfileFrame();
		loadFieldListLayouts();
		return mRootView;
	}

	/**
	 * The actions on the profile picture or the shown side of the card: a picture from the camera
	 * (request 2003, mode 2 for the profile, 3 for a card side), a file (request 2000), a touch-up
	 * of the image in place (request 1000), and for the card the other side.
	 */
	private void showImageActions(final boolean aIsProfile) {
		final String id = CardEditorActivity.mCard.mID;
		// The card path follows the side now shown, so each action works on that side.
		final String image = aIsProfile ? ImageManager.getProfileImagePath(id) : ImageManager.getCardImagePath(id, mIsFrontImage);
		ArrayList<String> items = new ArrayList<String>();
		// The handler below treats the array's first two entries as camera and file; touch-up is
		// index 2 and the side switch index 3, for a card only.
		Collections.addAll(items, getResources().getStringArray(R.array.EDITOR_MANUALLY_PHOTO_LABEL_ARRAY));
		items.add(getString(R.string.image_preview_image_process_label));
		if (!aIsProfile) {
			items.add(getString(mIsFrontImage ? R.string.Com_RearCard : R.string.Com_FrontCard));
		}
		new AlertDialog.Builder(getActivity())
				.setTitle(aIsProfile ? null : getString(mIsFrontImage ? R.string.Com_FrontCard : R.string.Com_RearCard))
				.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhich) {
				if (aWhich == 0) {
					ArrayList<Byte> languages = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(getActivity());
					// A profile photo is shot into the temp folder under a fixed name; a card side
					// is shot over its own file in the images folder.
					String name = aIsProfile ? CardEditorActivity.TEMP_IMAGE_NAME + ".jpg" : new File(image).getName();
					CameraPref pref = new CameraPref(aIsProfile ? FileManager.TEMP_PATH : FileManager.IMAGES_PATH,
							new String[] { name, name, "1", id },
							CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languages), languages, (byte) 0,
							CardModelManager.getResIDFromKernelID((byte) 0), aIsProfile ? 2 : 3, !aIsProfile && !mIsFrontImage);
					Intent intent = new Intent(getActivity(), CameraUtil.checkCamera2Support(getActivity())
							? CameraV2Activity.class : Camera.class);
					intent.putExtra("CAMERA_PREF", pref);
					getActivity().startActivityForResult(intent, 2003);
				} else if (aWhich == 1) {
					// Recorded on the activity, which takes the file explorer's result, so it
					// knows which image the picked file is for.
					CardEditorActivity.mFileExplorerResultType = aIsProfile ? CardEditorActivity.FILE_EXPLORER_RESULT_TYPE.PROFILE
							: mIsFrontImage ? CardEditorActivity.FILE_EXPLORER_RESULT_TYPE.FRONT_IMAGE
							: CardEditorActivity.FILE_EXPLORER_RESULT_TYPE.REAR_IMAGE;
					FEPref pref = new FEPref(0, 0, 1, FileManager.DCIM_PATH, "jpg",
							com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout, 0, 0,
							R.drawable.cardviewer_sort_selector, 0, 0, 0, 0, 0, 0, 0, null, null, 0, (byte) 0,
							false, 2000, false, false);
					Intent intent = new Intent(getActivity(), FileExplorerMainActivity.class);
					intent.putExtra("FILE_EXPLORER_PREF", pref);
					getActivity().startActivityForResult(intent, 2000);
				} else if (aWhich == 2) {
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.add(image);
					imageList.add(image);
					Intent intent = new Intent(getActivity(), ImageProcessMain.class);
					intent.putExtra("ImageProcessPref", new ImageProcessPref(imageList, 1,
							getActivity().getApplicationInfo().dataDir + File.separator));
					getActivity().startActivityForResult(intent, 1000);
				} else {
					// The side switch only flips the shown side and redraws; nothing is saved.
					mIsFrontImage = !mIsFrontImage;
					refreshCardImage();
				}
			}
		}).show();
	}

	private String getNote() {
		// Only the first entry of the note list counts; an empty list or null value gives an empty
		// string.
		ArrayList<CardFieldModel> notes = CardEditorActivity.mCard.mNormalizedFields.get(NOTE_ORDINAL);
		return notes.size() > 0 && notes.get(0).mValue != null ? notes.get(0).mValue : "";
	}

	public void refreshCardImage() {
		if (mRootView == null) {
			return;
		}
		CardFieldImage cardImage = (CardFieldImage) mRootView.findViewById(R.id.imageView_CardImage);
		// Loaded at 640x384 for the layout; a missing image falls back to the placeholder
		// drawable.
		Bitmap bitmap = ImageManager.loadCardImageForLayout(CardEditorActivity.mCard.mID, mIsFrontImage, 640, 384);
		if (bitmap == null) {
			cardImage.setImageResource(R.drawable.bg_no_card);
		} else {
			cardImage.initial(getActivity(), bitmap, 1);
		}
		// Set on both branches so the view knows which side it shows, placeholder included.
		cardImage.setFrontImage(mIsFrontImage);
	}

	public void refreshProfileFrame() {
		if (mRootView == null) {
			return;
		}
		ImageView profile = (ImageView) mRootView.findViewById(R.id.imageView_Profile);
		Bitmap bitmap = ImageManager.loadProfileImageForLayout(CardEditorActivity.mCard.mID, 96, 96);
		if (bitmap == null) {
			profile.setImageResource(R.drawable.editor_photo);
		} else {
			profile.setImageBitmap(bitmap);
		}
	}

	/**
	 * Rebuilds the field rows, the categories and the note line from the card model.
	 */
	public void loadFieldListLayouts() {
		if (mRootView == null) {
			return;
		}
		StringBuilder categories = new StringBuilder();
		for (GroupModel group : CardEditorActivity.mCard.mGroups) {
			// Groups 2 and 3 are left out of the category line but stay on the card.
			if (group.mID == 2 || group.mID == 3) {
				continue;
			}
			// Refreshes the group's name before mNameExt is read.
			GroupManager.updateGroupName(getActivity(), group);
			categories.append(categories.length() > 0 ? ", " : "").append(group.mNameExt);
		}
		((TextView) mRootView.findViewById(R.id.textView_Category)).setText(
				getString(R.string.Com_Category) + ": " + categories);
		((TextView) mRootView.findViewById(R.id.textView_Note)).setText(
				getString(R.string.Com_FieldType_Note) + ": " + getNote());

		LinearLayout fieldList = (LinearLayout) mRootView.findViewById(R.id.linearLayout_FieldList);
		// All rows and their watchers are dropped and rebuilt; the model, not the views, holds the
		// text between loads.
		fieldList.removeAllViews();
		EditText toFocus = null;
		// Lists 0 to 10 get rows and an add button; the note list appears only as the note line.
		for (int ordinal = 0; ordinal < NOTE_ORDINAL; ordinal++) {
			final int fieldOrdinal = ordinal;
			ArrayList<CardFieldModel> fields = CardEditorActivity.mCard.mNormalizedFields.get(ordinal);
			final int type = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(ordinal);
			String label = CardModelManager.getCardFieldTypeString(getActivity(), type);
			for (int i = 0; i < fields.size(); i++) {
				EditText first = addFieldRow(fieldList, fields.get(i));
				// A focus request of type 4 or 5 means an organization, whose rows carry type 100,
				// so either matches; e.g. type 5 with index 0 focuses the company box of the first
				// organization row.
				boolean isTypeToFocus = type == mTypeToFocus || (type == 100 && (mTypeToFocus == 4 || mTypeToFocus == 5));
				if (isTypeToFocus && i == mIndexOfFieldToFocus) {
					toFocus = first;
				}
			}
			Button add = new Button(getActivity());
			add.setText("+ " + label);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<CardFieldModel> list = CardEditorActivity.mCard.mNormalizedFields.get(fieldOrdinal);
					// Appends, then reloads with the focus on the new last index: a list that held
					// two fields gets index 2.
					list.add(CardModelManager.createDefaultNormalizedField(fieldOrdinal));
					mTypeToFocus = type;
					mIndexOfFieldToFocus = list.size() - 1;
					loadFieldListLayouts();
				}
			});
			fieldList.addView(add);
		}
		if (toFocus != null) {
			toFocus.requestFocus();
		}
		// Reset after each load so later reloads don't move the focus again.
		mTypeToFocus = -1;
		mIndexOfFieldToFocus = -1;
	}

	/**
	 * One field: first and last name for a name, company and job title for an organization, its
	 * text for the others. Returns the first text box.
	 */
	private EditText addFieldRow(LinearLayout aFieldList, final CardFieldModel aField) {
		TextView label = new TextView(getActivity());
		label.setText(CardModelManager.getCardFieldSubTypeString(getActivity(), aField.mType, aField.mSubtype));
		aFieldList.addView(label);
		// Type 1 rows bind mData[1] and mData[3]; type 100 rows bind mData[1] and mData[6].
		if (aField.mType == 1) {
			EditText first = addText(aFieldList, aField, 1, R.string.Editor_FirstName);
			addText(aFieldList, aField, 3, R.string.Editor_LastName);
			return first;
		} else if (aField.mType == 100) {
			EditText company = addText(aFieldList, aField, 1, R.string.Com_FieldType_Organization);
			addText(aFieldList, aField, 6, R.string.Editor_JobTitle);
			return company;
		}
		// Index -1 binds the box to mValue, with no hint.
		return addText(aFieldList, aField, -1, 0);
	}

	/** A text box bound to mData[aDataIndex], or to mValue when aDataIndex is -1. */
	private EditText addText(LinearLayout aFieldList, final CardFieldModel aField, final int aDataIndex, int aHint) {
		EditText editText = new EditText(getActivity());
		// Type 3 fields may span several lines; every other field is single-line.
		editText.setSingleLine(aField.mType != 3);
		editText.setText(aDataIndex < 0 ? aField.mValue : aField.mData[aDataIndex]);
		if (aHint != 0) {
			editText.setHint(aHint);
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (aDataIndex < 0) {
					aField.mValue = s.toString();
				} else {
					aField.mData[aDataIndex] = s.toString();
					// mData[2] has no box of its own but still takes part in the combined name.
					if (aField.mType == 1) {
						// the full name follows its parts
						aField.mValue = CardModelManager.getCombinedFullName(getActivity(), aField.mData[1], aField.mData[2], aField.mData[3]);
					}
				}
				// The model keeps the text even when the fragment is detached and there is no
				// editor to mark.
				if (getEditor() != null) {
					getEditor().mIsContentsEdited = true;
				}
			}
		});
		aFieldList.addView(editText);
		return editText;
	}
}
