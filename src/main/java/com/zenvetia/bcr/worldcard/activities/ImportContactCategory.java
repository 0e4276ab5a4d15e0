/*
 * Lets the user choose one category and imports the phone contacts whose raw contact IDs arrive in
 * the launching intent, saving each as a new card in that category. The category list is read once
 * in onCreate, and tapping a row only moves the selected index, which is handed back to the
 * adapter. The import button runs a background task that reads each raw contact's data rows from
 * the Contacts provider, maps them by MIME type into the card's normalized field lists, adds the
 * chosen category and inserts the card. When the task ends, the screen closes with RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.exchange.ContactListFragment;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryAdapter;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;

/**
 * Picks the category for the phone contacts chosen in ContactListFragment (extra RAW_CONTACT_ID)
 * and saves each of them as a card in it. Returns RESULT_OK once they are saved.
 */
public class ImportContactCategory extends FragmentActivity {
	private ArrayList<GroupModel> mCategories = new ArrayList<GroupModel>();
	/**
	 * Index into mCategories; it starts at the first category and changes only on a tap.
	 */
	private int mIndexOfCategory = 0;
	private ImportCategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_importcategory);

		Card.openDatabase(this);
		// Favorites (2) and unverified (3) are marks, not categories to import into.
		for (GroupModel group : Group.queryGroups(false)) {
			if (group.mID != 2 && group.mID != 3) {
				mCategories.add(group);
			}
		}

		RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView_CategoryList);
		list.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new ImportCategoryAdapter(this, mCategories, mIndexOfCategory);
		mAdapter.setOnItemClickListener(new ImportCategoryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int viewType, int position, int typePosition) {
				// position is used as an index into mCategories, and the adapter gets the list
				// again with the new index so it redraws the selection.
				mIndexOfCategory = position;
				mAdapter.putItems(ImportContactCategory.this, mCategories, mIndexOfCategory);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public boolean onItemLongClick(View view, int viewType, int position, int typePosition) {
				return false;
			}
		});
		list.setAdapter(mAdapter);

		findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.frameLayout_ImportButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] rawContactIDs = getIntent().getStringArrayExtra(ContactListFragment.RAW_CONTACT_ID);
				// Without the extra, or with no category left after the filter, the tap does
				// nothing; each tap that passes starts a new task.
				if (rawContactIDs != null && mCategories.size() > 0) {
					// THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks instead of
					// queuing behind them on the default serial executor.
					new ImportContactsTask(mCategories.get(mIndexOfCategory)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rawContactIDs);
				}
			}
		});
	}

	private class ImportContactsTask extends AsyncTask<String, Integer, Integer> {
		private final GroupModel mCategory;
		private ProgressDialog mProgressDialog;

		ImportContactsTask(GroupModel aCategory) {
			mCategory = aCategory;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(ImportContactCategory.this);
			mProgressDialog.setMessage(getString(R.string.Tip_PleaseWait));
			// Not cancelable, so the back key cannot dismiss the dialog while the task runs.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... aRawContactIDs) {
			int count = 0;
			for (String rawContactID : aRawContactIDs) {
				// Each contact gets a fresh card; a card whose insert fails is skipped and not
				// counted.
				CardModel card = readContact(rawContactID);
				card.mGroups.add(mCategory);
				if (Card.insertCompletedCard(ImportContactCategory.this, card, false, true, false)) {
					count++;
				}
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer aCount) {
			// The dialog is dismissed only while it shows and the activity is not finishing; the
			// result is RESULT_OK whatever the count, even zero.
			if (mProgressDialog.isShowing() && !isFinishing()) {
				mProgressDialog.dismiss();
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	/** A new card with the name, phones, e-mails, company, addresses, websites, nickname and note of the raw contact. */
	private CardModel readContact(String aRawContactID) {
		CardModel card = new CardModel();
		// The ID is set first because every field added below copies it into mCardID.
		card.mID = CardModelManager.createUniqueID(10);
		// Reads every column of every data row of the raw contact; a null cursor yields a card
		// holding only its ID.
		Cursor cursor = getContentResolver().query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?", new String[] { aRawContactID }, null);
		if (cursor == null) {
			return card;
		}
		while (cursor.moveToNext()) {
			// Each row is routed by MIME type; rows of any other type fall through every branch
			// and are skipped.
			String mimeType = value(cursor, Data.MIMETYPE);
			String data1 = value(cursor, Data.DATA1);
			if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
				// List 0 holds the name, with mData 0 to 4 as prefix, given, middle, family and
				// suffix. DATA1, the display name, becomes the card's display name, and a later
				// name row overwrites these card fields.
				CardFieldModel field = addField(card, 0, data1);
				field.mData[0] = value(cursor, CommonDataKinds.StructuredName.PREFIX);
				field.mData[1] = value(cursor, CommonDataKinds.StructuredName.GIVEN_NAME);
				field.mData[2] = value(cursor, CommonDataKinds.StructuredName.MIDDLE_NAME);
				field.mData[3] = value(cursor, CommonDataKinds.StructuredName.FAMILY_NAME);
				field.mData[4] = value(cursor, CommonDataKinds.StructuredName.SUFFIX);
				card.mDisplayName = data1;
				card.mFirstName = field.mData[1];
				card.mLastName = field.mData[3];
			} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				// Phone, e-mail, website, nickname and note rows keep only their DATA1 value;
				// their type and label columns are not read, so each field keeps the defaults of
				// createDefaultNormalizedField.
				addField(card, 1, data1);
			} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
				addField(card, 2, data1);
			} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
				// For an organization, DATA1 is the company, stored both as the field value and in
				// mData 1; department goes to mData 4 and title to mData 6.
				CardFieldModel field = addField(card, 3, data1);
				field.mData[1] = data1;
				field.mData[4] = value(cursor, CommonDataKinds.Organization.DEPARTMENT);
				field.mData[6] = value(cursor, CommonDataKinds.Organization.TITLE);
				card.mDisplayCompany = data1;
				card.mDisplayJobTitle = field.mData[6];
			} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
				// Here DATA1 is the formatted address; the parts go to mData 0 to 4 as street,
				// city, region, postcode and country.
				CardFieldModel field = addField(card, 4, data1);
				field.mData[0] = value(cursor, CommonDataKinds.StructuredPostal.STREET);
				field.mData[1] = value(cursor, CommonDataKinds.StructuredPostal.CITY);
				field.mData[2] = value(cursor, CommonDataKinds.StructuredPostal.REGION);
				field.mData[3] = value(cursor, CommonDataKinds.StructuredPostal.POSTCODE);
				field.mData[4] = value(cursor, CommonDataKinds.StructuredPostal.COUNTRY);
			} else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
				addField(card, 5, data1);
			} else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
				addField(card, 9, data1);
			} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
				addField(card, 11, data1);
			}
		}
		cursor.close();
		return card;
	}

	private static CardFieldModel addField(CardModel aCard, int aList, String aValue) {
		// aList must be a valid index into mNormalizedFields (up to 11 here). Fields are appended,
		// so repeated rows of one kind give several fields in the same list.
		CardFieldModel field = CardModelManager.createDefaultNormalizedField(aList);
		field.mCardID = aCard.mID;
		field.mValue = aValue;
		aCard.mNormalizedFields.get(aList).add(field);
		return field;
	}

	private static String value(Cursor aCursor, String aColumn) {
		int index = aCursor.getColumnIndex(aColumn);
		// A missing column (index -1) and an SQL NULL both read as an empty string, so the values
		// stored in the fields are never null.
		String value = index < 0 ? null : aCursor.getString(index);
		return value == null ? "" : value;
	}
}
