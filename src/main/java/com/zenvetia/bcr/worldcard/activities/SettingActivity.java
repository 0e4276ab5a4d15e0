/*
 * Shows the settings fragment under a back button; the button and the hardware back key both
 * finish with RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.setting.SettingFragment;

public class SettingActivity extends FragmentActivity
{
    public static final int REQUEST_CODE_SETTING = 9009;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        FrameLayout backButtonFrameLayout = (FrameLayout)findViewById(R.id.frameLayout_BackButton);
        backButtonFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        SettingFragment settingFragment = new SettingFragment();

        // Uses the framework fragment manager, not the support one, so SettingFragment must be a
        // framework Fragment; replace puts a new instance in the frame on every create.
        getFragmentManager().beginTransaction().replace(R.id.frameLayout_SettingFragment, settingFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
