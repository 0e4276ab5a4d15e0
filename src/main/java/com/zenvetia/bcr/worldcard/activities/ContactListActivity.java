/*
 * Lists the contacts of one phone account in a ContactListFragment, passing the account name and
 * category from the intent into the fragment's arguments. The toolbar buttons drive the fragment
 * by posting Messages to its mHandler (select all, import). The fragment reports the selection
 * back through this activity's mHandler with WHAT_SELECT_NUMBER. That report updates the count in
 * the title and switches the select-all icon. Any RESULT_OK from a child screen closes the list.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.exchange.ContactListFragment;

public class ContactListActivity extends FragmentActivity {

	/**
	 * Message code the fragment sends with the selection count in arg1 and a comparison value in
	 * arg2.
	 */
	public final static int WHAT_SELECT_NUMBER = 3001;	
	private TextView title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_phone_contact_list);

		FrameLayout mBackButton = (FrameLayout)findViewById(R.id.frameLayout_BackButton);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		title = ((TextView)findViewById(R.id.textView_Title));
		// The title starts at a count of zero selected.
		title.setText(String.format(getResources().getString(R.string.Tip_NumberOfSelection),0));

		//Select
		FrameLayout mSelectButton = (FrameLayout)findViewById(R.id.frameLayout_SelectButton);
		mSelectButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The fragment is looked up in its container on every click instead of being kept
				// in a field, so a missing fragment just makes the click do nothing.
				ContactListFragment fragment = (ContactListFragment)getSupportFragmentManager().findFragmentById(R.id.linearLayout_container);
				if (fragment != null ) {
					Message m = new Message();
					m.what = ContactListFragment.WHAT_SELECT_STATUS;
					m.arg1 = ContactListFragment.ARG1_CHECK;// Select all
					fragment.mHandler.sendMessage(m);
			
				}
			}

		});
		
		// Import
		FrameLayout mImportButton = (FrameLayout)findViewById(R.id.frameLayout_ImportButton);
		mImportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactListFragment fragment = (ContactListFragment)getSupportFragmentManager().findFragmentById(R.id.linearLayout_container);
				if (fragment != null ) {
					Message m = new Message();
					m.what = ContactListFragment.WHAT_IMPORT_STATUS;
					fragment.mHandler.sendMessage(m);
							
					// sendMessage only queues the import request, so RESULT_OK is set before the
					// fragment has handled it.
					setResult(RESULT_OK);
				}


			}
		});

		String mAtName = getIntent().getExtras().getString(ImportContactMain.ACCOUNT_NAME);
		String mAtType = getIntent().getExtras().getString(ImportContactMain.ACCOUNT_CATEGORY);
		ContactListFragment fragment = new ContactListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ImportContactMain.ACCOUNT_NAME,
				mAtName);
		bundle.putString(ImportContactMain.ACCOUNT_CATEGORY,
				mAtType);
		fragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.linearLayout_container, fragment);
		ft.commit();	
	}
	
	

	/**
	 * Receives updates from ContactListFragment; message codes other than WHAT_SELECT_NUMBER fall
	 * through to the default handling.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == WHAT_SELECT_NUMBER)
			{
				title.setText(String.format(getResources().getString(R.string.Tip_NumberOfSelection),msg.arg1));
				
				ImageView mSelectAll = (ImageView) findViewById(R.id.frameLayout_SelectImage);
				// When arg1 equals arg2, for example 7 and 7, the icon switches to uncheck-all;
				// any other pair shows check-all.
				if(msg.arg1 == msg.arg2)
					mSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_uncheckall);
				else
					mSelectAll.setBackgroundResource(R.drawable.selector_toolbar_button_checkall);

			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result closes this screen; a cancelled child leaves the list open.
		if ( resultCode == RESULT_OK ) {
			finish();
		}
	}

}
