package com.zenvetia.dock;

import android.os.Bundle;

import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.camera.Camera;

/**
 * The old generation's dock scanning screen: the camera module's screen (camera.Camera, with the
 * camera settings of dock.CameraSettings) in its dock mode. The home starts it with no extras; it
 * takes those that the home's camera button gives the camera, so a picture goes on to the preview
 * the same way. The dock accessory is a device: the setting "shoot as soon as the phone is docked"
 * lets the dock mode shoot by itself once it finds the dock, else the shutter shoots.
 */
public class LinkCamera extends Camera {

	@Override
	public void onCreate(Bundle aIcicle) {
		setIntent(CommonUtility.getCameraIntent(this, LinkCamera.class, false, false, false, 1, null)
				.putExtra("dock_mode_extra_key", true));
		super.onCreate(aIcicle);
	}
}
