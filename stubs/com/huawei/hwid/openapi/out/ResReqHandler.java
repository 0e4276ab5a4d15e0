// Stand-in for the Huawei ID sign-in SDK (com.huawei.hwid.openapi), which is not served and whose
// service cannot be reached: the sign-in answers as failed; tokens are kept in the app's preferences.
package com.huawei.hwid.openapi.out;

import android.os.Bundle;

/** Receives the answer of a sign-in request. */
public abstract class ResReqHandler {
	public abstract void onComplete(Bundle aValues);
}
