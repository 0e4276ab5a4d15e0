/*
 * Shows the phone-contact import screen by placing ImportAccountFragment in its container, with a
 * back button that finishes with RESULT_CANCELED. It finishes with RESULT_OK only when a child
 * activity started with request code 100 returns RESULT_OK, so its own caller can treat that as a
 * completed import.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.exchange.ImportAccountFragment;

public class ImportContactMain extends FragmentActivity {

	public static final int REQUEST_CODE_IMPORT = 9020;
	public static String ACCOUNT_NAME = "ACCOUNT_NAME";
	public static String ACCOUNT_CATEGORY = "ACCOUNT_CATEGORY";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_phone_contact);

		((FrameLayout)findViewById(R.id.frameLayout_BackButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No data intent is attached, so the caller gets only the cancel code.
				setResult(RESULT_CANCELED, null);
				finish();
			}

		});

		ImportAccountFragment Importfragment = new ImportAccountFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.linearLayout_container, Importfragment);
		fragmentTransaction.commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code, and any non-OK result, is ignored and leaves this screen open.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, null);
                finish();
			}
		}
	}
}
