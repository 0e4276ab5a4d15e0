package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.services.SyncService;

/**
 * Picks the Google account to sync with, where the system account chooser is not used (API 27
 * and below). The chosen account is signed in by OAuthTask, which reports FETCH_OAUTH_FINISH with
 * the account under "account_key" to the handler given.
 */
public class AccountFragment extends DialogFragment {
	private Handler mHandler;

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system with its activity, it has no handler to report the sign-in to, so it
		// closes; the login entry opens it again with one.
		if (mHandler == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		final String[] accountNames = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			accountNames[i] = accounts[i].name;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.Sync_choose_account);
		if (accountNames.length == 0) {
			builder.setMessage(R.string.Sync_no_google_account).setPositiveButton(android.R.string.ok, null);
		} else {
			builder.setItems(accountNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new OAuthTask(getActivity(), SyncService.mSyncServices, mHandler, MySetting.queryData(100), accountNames[which], OAuthTask.OAUTH_REQUEST_CODE).execute();
				}
			}).setNegativeButton(android.R.string.cancel, null);
		}
		return builder.create();
	}
}
