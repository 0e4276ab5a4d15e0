package com.zenvetia.dock;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;

/**
 * The dock screen, which scans cards through the PhoneKit dock accessory. The dock is a device
 * this build cannot reach, so the screen says that no dock is connected and closes on a tap.
 */
public class LinkCamera extends Activity {

	@Override
	protected void onCreate(Bundle aIcicle) {
		super.onCreate(aIcicle);
		TextView message = new TextView(this);
		message.setText(R.string.dock_not_connected);
		message.setGravity(Gravity.CENTER);
		message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View aView) {
				finish();
			}
		});
		setContentView(message);
	}
}
