/*
 * Stand-in for the Huawei ID (hwid) open API, which no registry serves: receives the outcome of a
 * sign-in request.
 */
package com.huawei.hwid.openapi.out;

import android.os.Bundle;

public abstract class ResReqHandler {

    public abstract void onComplete(Bundle bundle);
}
