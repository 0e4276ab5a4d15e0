/*
 * Hosts ShareFragment for the card IDs passed in the card_id_list extra, and deletes temporary
 * shared files when a launched activity returns. Without that extra, no fragment is added and the
 * screen stays empty.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

public class ShareActivity extends FragmentActivity
{
    public static final int REQUEST_CODE_SHARE = 9016;
    public static final int REQUEST_CODE_URI = 9966;
    public static final String INTENT_ID_CARD_ID_LIST = "card_id_list";
    /**
     * Paths of files written for sharing; onActivityResult deletes each one and then clears the
     * list.
     */
    public ArrayList<String> mSharedFilePathShouldBeDelete = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create main view
        setContentView(R.layout.activity_share);

        // Get the Card ID List
        if (getIntent() != null) {
            if (getIntent().hasExtra(ShareActivity.INTENT_ID_CARD_ID_LIST)) {
                FragmentTransaction fragmentTransaction
                        = getSupportFragmentManager().beginTransaction();
                ShareFragment shareFragment = ShareFragment.newInstance(
                        getIntent().getStringArrayListExtra(INTENT_ID_CARD_ID_LIST),
                        0);
                fragmentTransaction.replace(R.id.frameLayout_ShareFragment, shareFragment);
                fragmentTransaction.commit();

                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Deletion runs on every returned result, whatever its request or result code.
        for (String mSharedFilePathShouldBeDelete : mSharedFilePathShouldBeDelete) {
            FileUtil.deleteFile(mSharedFilePathShouldBeDelete);
        }
        mSharedFilePathShouldBeDelete.clear();
        switch (requestCode) {
            // Returning from REQUEST_CODE_URI closes this screen as well.
            case REQUEST_CODE_URI: {
                finish();
                break;
            }
        }
    }
}
