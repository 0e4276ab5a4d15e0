/*
 * Hosts a FavoritesEditorFragment, and back always reports RESULT_OK whether or not anything was
 * edited.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.favoriteseditor.FavoritesEditorFragment;

public class FavoritesEditorActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoriteseditor);

		// A new fragment replaces the container's contents on every onCreate, including
		// recreation.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frameLayout_FavoritesEditorFragment, FavoritesEditorFragment.newInstance());
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;			
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
