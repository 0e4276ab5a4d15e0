/*
 * Hosts a GroupEditorFragment and keeps a reference to it so that back can be handed to the
 * fragment's saveGroup.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.groupeditor.GroupEditorFragment;

public class GroupEditorActivity extends FragmentActivity {
	
	private GroupEditorFragment mGroupEditorFragment 	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupeditor);
		
		mGroupEditorFragment = GroupEditorFragment.newInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
		ft.replace(R.id.frameLayout_GroupEditorFragment, mGroupEditorFragment);
		ft.commit();
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// With a fragment present, back only calls saveGroup; this method neither sets a
			// result nor finishes in that case.
			if ( mGroupEditorFragment != null ) {
				mGroupEditorFragment.saveGroup();
				return true;
			} else {
				// Without a fragment, back closes the screen with RESULT_OK.
				setResult(RESULT_OK);
				finish();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
