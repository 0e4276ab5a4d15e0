// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting SDK the EULA screen starts.
// Its reporting service cannot be reached here, so starting it sets nothing up.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

	public static void with(Context aContext, Crashlytics... aKits) {
	}
}
