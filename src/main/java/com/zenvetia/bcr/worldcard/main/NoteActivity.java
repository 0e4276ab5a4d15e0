/*
 * Shows and edits the note of the card currently held by CommonUtility, titled with the card's
 * combined name. Each onResume rebuilds the title and the note text from that card model.
 * Depending on the TAB_MODE_ENABLE extra, it then either shows the Done/Cancel bar or hides the
 * bar together with the keyboard. saveNote writes the text back into the card's note field and the
 * database, and it runs from Done or Back only outside tab mode. A fast horizontal fling steps the
 * shared Global card index, loads the neighbouring card as the current model and calls onResume
 * again to redraw.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

public class NoteActivity extends Activity
{
	/**
	 * Filled from the application context in onCreate. The fling handler reads and advances its
	 * card index and ID list.
	 */
	private static Global mGlobal = null;

	// private UI
	private GestureDetector mDetector = new GestureDetector(new MyGestureDetector());
	private Button mDoneButton = null;
	private Button mCancelButton = null;
	private EditText mNoteEditText = null;
	private TextView mNoteTitleText = null;
	/**
	 * Starts true and is replaced from the launching intent's extras. When false, this screen runs
	 * on its own with its own buttons.
	 */
	private boolean mIsTabModeEnable = true;

	private View.OnClickListener ButtonClickListener = new View.OnClickListener()
	{
		public void onClick(View aView)
		{
			if (aView.getId() == R.id.note_done_button)
			{
				// Done saves first. In tab mode the activity stays open after saving.
				saveNote();

				if (mIsTabModeEnable == false)
				{
					finish();
				}
			} else if (aView.getId() == R.id.note_cancel_button)
			{
				// Cancel closes without saving, and only outside tab mode.
				if (mIsTabModeEnable == false)
				{
					finish();
				}
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent aMotionEvent)
	{
		// When the gesture detector reports the event handled, the event is turned into a cancel
		// before normal dispatch, so child views abandon the touch instead of acting on it.
		if (mDetector.onTouchEvent(aMotionEvent))
			aMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(aMotionEvent);
	}

	@Override
	public void onCreate(Bundle aIcicle)
	{
		super.onCreate(aIcicle);

		mGlobal = (Global) getApplicationContext();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A missing key keeps tab mode on.
			mIsTabModeEnable = extras.getBoolean("TAB_MODE_ENABLE", true);
		}

		setContentView(R.layout.note);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Setup runs on every resume, so coming back to the screen, or a fling, reloads the
		// current card's title and note from the model.
		setButtonControl();
	}

	private void setButtonControl()
	{
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);

		mNoteTitleText = (TextView) this.findViewById(R.id.note_title);
		if (mNoteTitleText != null)
		{
			mNoteTitleText.setText("");
			if (ptrCardModel != null)
			{
				// The display name is recomputed from the first and last name using the user's
				// name-order preference before the title is built.
				ptrCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getCombinedName(ptrCardModel.mWCCardInfo.mFirstName,
						ptrCardModel.mWCCardInfo.mLastName, PreferenceInfo.getInstance().getIndexByName(this));

                WCCardField field = WCXF_Utility.getMainName(ptrCardModel);
                if (field != null)
				{
					String viewerCombinedName = "";

					int versionId = Define.getAppVersion(this);
					// For app versions 1 to 3, the east-name order preference is used if either
					// the first or last name contains CJK characters. Every other case uses the
					// normal name order.
					if (versionId == 1 || versionId == 2 || versionId == 3)
					{
                        boolean FN_isCJKStr = WCXF_Utility.isCJKString(ptrCardModel.mWCCardInfo.mFirstName);
						boolean LN_isCJKStr = WCXF_Utility.isCJKString(ptrCardModel.mWCCardInfo.mLastName);

						if (FN_isCJKStr|LN_isCJKStr)

						{
							viewerCombinedName = WCXF_Utility.getViewerCombinedName(this, field, (PreferenceInfo
									.getInstance().getIndexByEastName(this)));
						} else
						{
							viewerCombinedName = WCXF_Utility.getViewerCombinedName(this, field, (PreferenceInfo
									.getInstance().getIndexByName(this)));
						}
					} else
					{
                        viewerCombinedName = WCXF_Utility.getViewerCombinedName(this, field,
								(PreferenceInfo.getInstance().getIndexByName(this)));
					}

					mNoteTitleText.setText(viewerCombinedName);
				} else
				{
					// Without a main name field, the title falls back to the display name just
					// computed.
					mNoteTitleText.setText(ptrCardModel.mWCCardInfo.mDisplayName);
				}
			}
		}

		mNoteEditText = (EditText) this.findViewById(R.id.note_edit);
		if (mNoteEditText != null)
		{
			mNoteEditText.setText("");
			mNoteEditText.setVerticalScrollBarEnabled(true);
			mNoteEditText.setVerticalFadingEdgeEnabled(true);
			mNoteEditText.setHorizontalScrollBarEnabled(true);
			// Typed text goes through a key listener that capitalises the first letter of each
			// word, with auto-text off.
			mNoteEditText.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));

			if (ptrCardModel != null)
			{
				// 11 is the note field type
                int fieldIdx = WCXF_Utility.getHaveFieldByType(ptrCardModel.mWCCardField,
						11, 0);
				// -1 means the card has no note field, so the box stays empty.
				if (fieldIdx != -1)
				{
					mNoteEditText.setText(ptrCardModel.mWCCardField.get(fieldIdx).mFieldValue);
				}
			}
		}

		if (mIsTabModeEnable == false)
		{
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.note_bar);
			if (ll != null)
			{
				ll.setVisibility(View.VISIBLE);
			}

			mDoneButton = (Button) this.findViewById(R.id.note_done_button);
			if (mDoneButton != null)
			{
				mDoneButton.setOnClickListener(ButtonClickListener);
			}

			mCancelButton = (Button) this.findViewById(R.id.note_cancel_button);
			if (mCancelButton != null)
			{
				mCancelButton.setOnClickListener(ButtonClickListener);
			}

			// Adjust-resize shrinks the window to make room for the keyboard, and state-hidden
			// keeps the keyboard closed when the window opens.
			setupInputWindow();
		} else
		{
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.note_bar);
			if (ll != null)
			{
				ll.setVisibility(View.GONE);
			}

			mDoneButton = (Button) this.findViewById(R.id.note_done_button);
			if (mDoneButton != null)
			{
				mDoneButton.setVisibility(View.GONE);
			}

			mCancelButton = (Button) this.findViewById(R.id.note_cancel_button);
			if (mCancelButton != null)
			{
				mCancelButton.setVisibility(View.GONE);
			}

			// In tab mode the keyboard is dismissed on each resume.
			hideTheKeyboard(this, mNoteEditText);
		}
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent)
	{
		boolean isKeyDown = false;
		if (aKeyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back saves only outside tab mode, then always closes the activity and consumes the
			// key.
			if (mIsTabModeEnable == false)
			{
				saveNote();
			}

			finish();
			isKeyDown = true;
		} else
		{
			isKeyDown = super.onKeyDown(aKeyCode, aEvent);
		}

		return isKeyDown;
	}

	private void setupInputWindow()
	{
		int inputMode = android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		getWindow().setSoftInputMode(inputMode);
	}

	// Hide the keyboard
	public void hideTheKeyboard(Context aContext, EditText aEditText)
	{
		InputMethodManager imm = (InputMethodManager) aContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(aEditText.getWindowToken(), 0);
	}

	private void saveNote()
	{
		// Empty text is written only over an existing note, so clearing the box clears the stored note.
		if (mNoteEditText != null)
		{
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);

			if (ptrCardModel != null)
			{
				SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(this, true);
                int fieldIdx = WCXF_Utility.getHaveFieldByType(ptrCardModel.mWCCardField,
						11, 0);
				// An existing note field is updated in place and saved with the last argument
				// true. Otherwise a new main field of type 11 is appended to the model and saved
				// with false.
				if (fieldIdx != -1)
				{
					ptrCardModel.mWCCardField.get(fieldIdx).mFieldValue = mNoteEditText.getText().toString();
					WCXF_Utility.saveNoteFieldToDatabase(this, mySQL, ptrCardModel.mWCCardField.get(fieldIdx),
							ptrCardModel.mWCCardInfo.mCardID, true);
				} else if (mNoteEditText.getText().toString().length() > 0)
				{
					WCCardField field = new WCCardField();
					if (field != null)
					{
						field.mFieldValue = mNoteEditText.getText().toString();
						field.mFieldType = 11;
						field.mFieldOrder = 0;
						field.mFieldSubtype = 0;
						field.mFieldSource = 0;
						field.mIsMain = true;

						ptrCardModel.mWCCardField.add(field);

						WCXF_Utility.saveNoteFieldToDatabase(this, mySQL, field, ptrCardModel.mWCCardInfo.mCardID, false);
					}
				}
				
				// The database is closed after each save that found a card model, whichever branch
				// ran.
				WCXF_Utility.closeDatabase(this);
			}
		}
	}

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Both thresholds are raw screen units: a fling counts only above 1000 px/s horizontally
		 * and more than 100 px of horizontal travel.
		 */
		private static final int MIN_DISTANCE = 100;
		private static final int MIN_VELOCITY = 1000;

		@Override
		public boolean onFling(MotionEvent aMotionEvent1, MotionEvent aMotionEvent2, float aVelocityX, float aVelocityY)
		{

			if (Math.abs(aVelocityX) > MIN_VELOCITY)
			{

				// Example: down at x=400 and up at x=250 gives 150 > 100, so this is a
				// right-to-left swipe that moves to the next card.
				if (aMotionEvent1.getX() - aMotionEvent2.getX() > MIN_DISTANCE)
				{ // Right to left
					mGlobal.mIsSwitchToBackImage = false;

					// At the last card the index stays put, so it never runs past the end of the
					// ID list. The back-image flag is still reset.
					if (mGlobal.mCurrentIndex < mGlobal.mCardIDList.size() - 1)
					{
						mGlobal.mCurrentIndex++;
						// The model list is cleared and the viewer's index display is updated.
						// Then the card record and its image are loaded for the new ID and stored
						// as the current model.
						mGlobal.mCardModel.clear();
						ViewerActivity.updateIndex(mGlobal.mCurrentIndex, mGlobal.mCardIDList.size());

						String path = null;
						String id = mGlobal.mCardIDList.get(mGlobal.mCurrentIndex);
						path = CommonUtility.getStorageCardDirectory(NoteActivity.this);
						WCXF_CardModel cardmodel = WCXF_Utility.queryCardRecord(NoteActivity.this, null, id);
						WCXF_Utility.readItemImage(path, id, cardmodel);
						CommonUtility.setCardModel(NoteActivity.this, cardmodel);

						// onResume is called directly to rebuild the title and note from the new
						// model.
						NoteActivity.this.onResume();
					}
				} else if (aMotionEvent2.getX() - aMotionEvent1.getX() > MIN_DISTANCE)
				{ // Left to right
					mGlobal.mIsSwitchToBackImage = false;

					// At the first card, a left-to-right swipe only resets the flag.
					if (mGlobal.mCurrentIndex > 0)
					{
						mGlobal.mCurrentIndex--;
						mGlobal.mCardModel.clear();
						ViewerActivity.updateIndex(mGlobal.mCurrentIndex, mGlobal.mCardIDList.size());

						String path = null;
						String id = mGlobal.mCardIDList.get(mGlobal.mCurrentIndex);
						path = CommonUtility.getStorageCardDirectory(NoteActivity.this);
						WCXF_CardModel cardmodel = WCXF_Utility.queryCardRecord(NoteActivity.this, null, id);
						WCXF_Utility.readItemImage(path, id, cardmodel);
						CommonUtility.setCardModel(NoteActivity.this, cardmodel);

						NoteActivity.this.onResume();
					}
				}
			}

			// Returns the base listener's result, not whether the card changed.
			return super.onFling(aMotionEvent1, aMotionEvent2, aVelocityX, aVelocityY);
		}
	}
}
