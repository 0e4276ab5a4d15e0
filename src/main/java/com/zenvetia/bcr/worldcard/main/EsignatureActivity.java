/*
 * Takes signature text, from the launching intent's EXTRA_TEXT or else the clipboard, into an edit
 * box and lets the user hand it to a native parser. Pressing recognize shows a wait dialog, stores
 * the text as a char array on the current card model and starts RecognizeThread. That thread
 * connects JNISDK, parses into a fresh result buffer on the same model and disconnects. It then
 * reports through mHandler back to the UI thread. There finishUnderstanding either parses the
 * fields and opens EditorActivity, or swaps the wait dialog for a failure alert whose OK button or
 * back key closes the activity.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;

public class EsignatureActivity extends Activity {
	// Dialog IDs
	private static final int DEFINE_DIALOG_RECOGNIZE_FAIL = 28;
	private static final int DEFINE_DIALOG_RECOGNIZE_WAIT = 106;
	// Size of the buffer receiving the parsed signature
	private static final int DEFINE_CARD_ESIGNATURE_DATA_SIZE = 2048;

	/**
	 * Application object shared with other screens; finishUnderstanding sets its editor mode
	 * before the editor is opened.
	 */
	private static Global mGlobal = null;
	// Define UI Element
	private Button mCancelButton = null;
	private Button mRecognizeButton = null;
	private Button mTipButton = null;
	private EditText mEsignatureEditText = null;
	// Define the clip board
	private ClipboardManager mClipBoard = null;
	
	@Override
	public void onCreate(Bundle aIcicle) {
		super.onCreate(aIcicle);

		mGlobal = (Global) getApplicationContext();

		setContentView(R.layout.esignature);

		// Get the clip board system service
		mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Because && binds tighter than ||, this reads as: the intent carries EXTRA_TEXT, or the
		// clipboard exists and holds non-null, non-empty text.
		if (getIntent().hasExtra(Intent.EXTRA_TEXT)
				|| (mClipBoard != null) && ((mClipBoard == null) || (mClipBoard.getText() != null))
				&& ((mClipBoard == null) || (mClipBoard.getText() == null) || (mClipBoard.getText().length() != 0))) {
			// Set button control
			setButtonControl();
		} else {
			// With no text from either source, the buttons are not wired and TipActivity is
			// started instead.
			CommonUtility.startActivity(EsignatureActivity.this, TipActivity.class, true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Get the clip board system service
		mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Runs after onCreate and on every return to the foreground, so the box is refilled and
		// any edits the user typed are replaced.
		if (mClipBoard != null) {
			// Set button control
			setButtonControl();
		}
	}
	
	private void setButtonControl() {
		// Set the esignature context into the edit text
		mEsignatureEditText = (EditText) findViewById(R.id.esignature_context);
		// When the clipboard holds no text, the box keeps whatever it already showed.
		// A QR code's text from the camera (EXTRA_TEXT) takes the clipboard's place.
		if ((mEsignatureEditText != null) && getIntent().hasExtra(Intent.EXTRA_TEXT)) {
			mEsignatureEditText.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
		} else if ((mEsignatureEditText != null) && (mClipBoard != null) && (mClipBoard.getText() != null)) {
			mEsignatureEditText.setText(mClipBoard.getText());
		}

		// Set tip button's onClick listener
		mTipButton = (Button) findViewById(R.id.esignature_tip_button);
		if (mTipButton != null) {
			mTipButton.setOnClickListener(ButtonClickListener);
		}

		// Set cancel button's onClick listener
		mCancelButton = (Button) findViewById(R.id.esignature_cancel_button);
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(ButtonClickListener);
		}

		// Set recognize button's onClick listener
		mRecognizeButton = (Button) findViewById(R.id.esignature_recognize_button);
		if (mRecognizeButton != null) {
			mRecognizeButton.setOnClickListener(ButtonClickListener);
		}
	}

	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		public void onClick(View aView) {

			if (aView.getId() == R.id.esignature_tip_button) {
				CommonUtility.startActivity(EsignatureActivity.this, TipActivity.class, false);
			} else if (aView.getId() == R.id.esignature_cancel_button) {
				finish();
			} else if (aView.getId() == R.id.esignature_recognize_button) {
				// Show the recognize dialog
				showDialog(DEFINE_DIALOG_RECOGNIZE_WAIT);

				// Get the current card model
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(EsignatureActivity.this);
				if (ptrCardModel != null) {
					// Relies on setButtonControl having found the edit box. The text is copied
					// into the model here, so the worker thread reads only the model and never
					// touches the view.
					ptrCardModel.mWCCardRecogInfo.mEsignature = mEsignatureEditText.getText().toString().toCharArray();
					RecognizeThread recognizeThread = new RecognizeThread();
					if ((recognizeThread != null) && (ptrCardModel.mWCCardRecogInfo.mEsignature != null)) {
						recognizeThread.start();
					} else {
						removeDialog(DEFINE_DIALOG_RECOGNIZE_WAIT);
						showDialog(DEFINE_DIALOG_RECOGNIZE_FAIL);
					}
				} else {
					removeDialog(DEFINE_DIALOG_RECOGNIZE_WAIT);
					showDialog(DEFINE_DIALOG_RECOGNIZE_FAIL);
				}
			}
		}
	};

	/**
	 * Created as a field on the UI thread, so handleMessage runs on the main thread, where dialogs
	 * can be changed and activities started.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message aMsg) {
			// Check which job is finish
			if (aMsg.what == R.id.udm_recognize_finish) {
				finishUnderstanding((Boolean) (aMsg.obj));
			}
		}
	};

	/**
	 * Android calls this once per ID on the first showDialog and caches the result. removeDialog
	 * drops the cached dialog, so the next showDialog builds it again.
	 */
	protected Dialog onCreateDialog(int aDialogID) {
		Dialog ptrDialog = null;
		AlertDialog.Builder alertDlgBuilder = null;

		switch (aDialogID) {
		case DEFINE_DIALOG_RECOGNIZE_WAIT:
			ptrDialog = new ProgressDialog(this);
			if (ptrDialog != null) {
				((ProgressDialog) ptrDialog).setMessage(getResources().getString(
						R.string.image_preview_recognize_businesscard_wait));
				((ProgressDialog) ptrDialog).setIndeterminate(true);
				((ProgressDialog) ptrDialog).setCancelable(false);
			}
			break;
		case DEFINE_DIALOG_RECOGNIZE_FAIL:
			alertDlgBuilder = new AlertDialog.Builder(this);
			ptrDialog = alertDlgBuilder
					.setIcon(R.drawable.bcr_logo)
					.setTitle(getResources().getString(R.string.app_name))
					.setMessage(
							getResources().getString(R.string.image_preview_recognize_businesscard_failed))
					.setPositiveButton(getResources().getString(R.string.common_ok_label),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface aDialog, int aWhichButton) {
									finish();
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean ret = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								finish();
								ret = true;
							}
							return ret;
						}
					}).create();
			break;
		default:
			break;
		}

		return ptrDialog;
	}

	class RecognizeThread extends Thread {
		public void run() {
			if (mHandler != null) {
				boolean ret = false;
				// Get the current card model
				WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(EsignatureActivity.this);

				if (ptrCardModel != null) {
					int group_num = -1;
					try {
						ptrCardModel.mWCCardInfo.mRecognizedTime = DateUtility.getNowDateInfo();
						// A new 2048-char buffer on each run, so a result from an earlier parse is
						// not reused.
						ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult = new char[DEFINE_CARD_ESIGNATURE_DATA_SIZE];
				    	ptrCardModel.mWCCardRecogInfo.mIsESignature = true;
				    	ptrCardModel.mWCCardRecogInfo.mSourceType = 1;

				    	//Connect to understanding model.
						String modelPath = getApplicationInfo().dataDir + File.separator;
						// The model path is the app's data directory with a trailing separator,
						// passed as bytes in the default charset.
						JNISDK.Connect(modelPath.getBytes());

						//Do recognition.
						group_num = JNISDK.ParsingSignature(ptrCardModel.mWCCardRecogInfo.mEsignature, 
								ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult);
						
						//Disconnect
						JNISDK.Disconnect();
					} catch (Exception e) {
						// Any exception from the native calls counts as a failed parse.
						group_num = -1;
					}

					// Success needs a non-negative return from ParsingSignature and a positive
					// first char in the result buffer; for example, a return of 2 with buffer[0]
					// equal to 0 still fails.
					int resultSize = (int)ptrCardModel.mWCCardRecogInfo.mCardRecogFrontResult[0];
					if(group_num >= 0 && resultSize > 0){
						ret = true;
					}
				}
				// A result is posted whether or not a card model was found; without one, ret stays
				// false and the failure alert follows.
				mHandler.obtainMessage(R.id.udm_recognize_finish, Boolean.valueOf(ret)).sendToTarget();
			}
		}
	}

	private void finishUnderstanding(boolean isSuccess) {
		if (isSuccess) {
			// Get the current card model
			WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(EsignatureActivity.this);
			if (ptrCardModel != null) {
				mGlobal.mEditorMode = 3;
				ptrCardModel.mWCCardRecogInfo.mCardFrontRecogLang = -1;
				// Fields are parsed into the model before the wait dialog is removed and the
				// editor is started with the true flag.
				WCXF_Utility.parseRecognizeFields(this, ptrCardModel, false, true, false, -1, false);
				removeDialog(DEFINE_DIALOG_RECOGNIZE_WAIT);
				CommonUtility.startActivity(EsignatureActivity.this, EditorActivity.class, true);
			} else {
				removeDialog(DEFINE_DIALOG_RECOGNIZE_WAIT);
				showDialog(DEFINE_DIALOG_RECOGNIZE_FAIL);
			}
		} else {
			removeDialog(DEFINE_DIALOG_RECOGNIZE_WAIT);
			showDialog(DEFINE_DIALOG_RECOGNIZE_FAIL);
		}
	}
}
