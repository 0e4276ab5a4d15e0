/*
 * Shows an about screen as a dialog that opens as soon as the activity is created, built from an
 * inflated layout holding the build version and a feedback button. The feedback button runs an
 * AsyncTask that shows a progress dialog and collects logs in the background through the shared
 * mLogCollector. It then tries to mail the log with a subject built from the build version and the
 * current time, and falls back to a mailto chooser if that fails. On market builds the dialog adds
 * share, rating and more-apps buttons; each launches an intent and finishes the activity, as does
 * the back key.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.LogCollector;
import com.zenvetia.bcr.worldcard.utility.SettingUtility;

import java.io.File;

/**
 * Activity showing the about dialog with the build version, a feedback button and, on the market build,
 * share, rating and more-apps buttons.
 * 
 */
public class AboutActivity extends Activity {
	/** Dialog ID: Build information shows */
	private static final int DIALOG_BUILD_INFO = 1;
	/** Dialog ID: Mail Feedback */
	private static final int DIALOG_MAIL_FEEDBACK = 114;
	
	/**  Log collector*/
	private LogCollector mLogCollector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set, so this dialog is the whole visible screen. The feedback handler
		// reads mLogCollector only on a click, after the next line has assigned it.
		showDialog(DIALOG_BUILD_INFO);
		
		// Log collector
		mLogCollector = new LogCollector(this);
	}
	

	/**
	 * Called by showDialog the first time each ID is requested. Unknown IDs fall through and
	 * return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == DIALOG_BUILD_INFO) {
			LayoutInflater inflater = getLayoutInflater();
			// Inflated with a null root and then handed to the builder through setView.
			ScrollView infoPopupView = (ScrollView) inflater.inflate(R.layout.about, null);

			// Show the build version
			TextView version = (TextView) infoPopupView.findViewById(R.id.about_version);
			// The null checks let the dialog still be built from a layout that lacks either view.
			if (version != null) {
				String build = DateUtility.getBuildVersion(this);
				version.setText(build);
			}

			Button feedbackBtn = (Button) infoPopupView.findViewById(R.id.about_feedback_button);
			if (feedbackBtn != null) {
				feedbackBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A new task is created per click, since an AsyncTask instance can only be
						// executed once.
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
									// Runs off the UI thread. onPostExecute ignores the Boolean
									// result.
									return mLogCollector.collect();
							}

							@Override
							protected void onPreExecute() {
								// Runs on the UI thread before the background work starts. The
								// first call creates the progress dialog through onCreateDialog.
								showDialog(DIALOG_MAIL_FEEDBACK);
							}

							@Override
							protected void onPostExecute(Boolean result) {

								// Email address
								String mailAddress = AboutActivity.this.getResources().getString(R.string.main_about_product_sendemail);

								// Email subject
								String nowTime = DateUtility.getNowDateInfo();
								
								// The subject has the form "<subject> <build version> <time>",
								// with " Lite" appended on lite builds.
								String subject = AboutActivity.this.getResources().getString(R.string.main_about_feedback_email_subject);
								subject += " ";
								subject += DateUtility.getBuildVersion(AboutActivity.this);
								subject += " ";
								subject += nowTime;
								
								if(Define.isLiteVersion(AboutActivity.this)) {
									subject += " Lite";
								} 

								// Email body
								String emailContext = SettingUtility.getFeedbackInfo(AboutActivity.this);

								// Log file name
								String str = Environment.getExternalStorageDirectory().toString();
								// Spaces in the time become underscores, and colons and hyphens
								// are dropped, so "a-b c:d" gives "ab_cd.txt" under external
								// storage.
								String logFileName = str + File.separator + nowTime.replace(" ", "_").replace(":", "").replace("-", "") + ".txt";

								// The progress dialog is closed before sending, so it does not
								// stay over the mail screen.
								dismissDialog(DIALOG_MAIL_FEEDBACK);
								
								// When sending reports false, a plain mail is offered instead,
								// without the log attached.
								boolean bEmail = mLogCollector.sendLogFile(mailAddress, subject, emailContext, "Preface\nPreface line 2", logFileName, null);
								if (!bEmail) {

									// ACTION_SENDTO with a mailto URI limits the chooser to apps
									// that handle mail addresses.
									String mailToAddress = "mailto:" + AboutActivity.this.getResources().getString(R.string.main_about_product_sendemail);
									Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(mailToAddress));

									if (emailIntent != null) {
										emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
										emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContext);
										startActivity(Intent.createChooser(emailIntent, null));
									}
								}
							}
						}.execute();
					}
				});
			}
			
			// Market builds get three extra buttons. Other builds only show the view and handle
			// keys.
			if(Define.isPlayMarket(this)) {
				dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setView(infoPopupView)

				.setPositiveButton(R.string.common_share_label, new DialogInterface.OnClickListener() {
					// Shares a text/plain message whose text is the share text followed by this
					// app's package name.
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						if (intent != null) {
							intent.setType("text/plain");
							if(Define.isLiteVersion(AboutActivity.this)) {
								intent.putExtra(Intent.EXTRA_SUBJECT,
										AboutActivity.this.getResources().getString(R.string.main_about_share_subject) + " Lite");
							} else {
								intent.putExtra(Intent.EXTRA_SUBJECT,
										AboutActivity.this.getResources().getString(R.string.main_about_share_subject));
							}
							
							intent.putExtra(Intent.EXTRA_TEXT, AboutActivity.this.getResources().getString(R.string.main_about_share_context)
									+ AboutActivity.this.getPackageName());
							startActivity(Intent.createChooser(intent, AboutActivity.this.getResources().getString(R.string.common_share_label)));
						}
						// The dialog is not cancelable, so each button and the back key dismiss it
						// and also finish the activity.
						dialog.dismiss();
						AboutActivity.this.finish();
					}
				})
				.setNegativeButton(R.string.main_about_button_rating_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the market details page for this package.
						Uri uri = Uri.parse("https://market.android.com/details?id=" + AboutActivity.this.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						dialog.dismiss();
						AboutActivity.this.finish();
					}
				})
				.setNeutralButton(R.string.main_about_button_more_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens a market search for the publisher's other apps.
						Uri uri = Uri.parse("https://market.android.com/search?q=pub:\"Sample Apps Ltd\"&c=apps");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						startActivity(intent);
						dialog.dismiss();
						AboutActivity.this.finish();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean rc = false;

						// Back closes the screen and is reported as handled. Search and menu are
						// swallowed so they do nothing while the dialog is up.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							AboutActivity.this.finish();
							rc = true;
						} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
							// Swallow search and menu keys
							rc = true;
						}
						return rc;
					}
				})
				.create();
			}
			else {
				dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.bcr_logo)
				.setTitle(R.string.app_name)
				.setCancelable(false)
				.setView(infoPopupView).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean rc = false;

						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							AboutActivity.this.finish();
							// Unlike the market variant, back is reported as not handled here
							// after finishing, so default handling may still receive it.
							rc = false;
						} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
							// Swallow search and menu keys
							rc = true;
						}
						return rc;
					}
				})
				.create();
			}
			
		} else if (id == DIALOG_MAIL_FEEDBACK) {
			// An indeterminate spinner is used because log collection reports no progress.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getResources().getString(R.string.cardholder_search_wcxf_wait));
			progressDialog.setIndeterminate(true);
			dialog = progressDialog;
			// Shown here as well as by showDialog, which displays the dialog returned below.
			dialog.show();
		}

		return dialog;
	}
}
