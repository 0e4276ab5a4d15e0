package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;

/**
 * The licence gate between the EULA and the home screen. A lite install counts as purchased only
 * when its licence file verifies: the activation file for an install activated by serial
 * (activation mode 1), else the payment file of the purchase account. Every other install goes on
 * as the unpaid lite version.
 */
public class ActiveLicenseChecker extends Activity {

	@Override
	protected void onCreate(Bundle aIcicle) {
		super.onCreate(aIcicle);
		Global global = (Global) getApplicationContext();
		if (Define.isLiteVersion(this)) {
			checkLicense(global);
		}
		// The home screen, named so that the gate does not depend on the home screen's own build.
		startActivity(new Intent().setClassName(this, ActiveLicenseChecker.class.getPackage().getName() + ".WorldCard"));
		finish();
	}

	protected void checkLicense(Global aGlobal) {
		if (PreferenceInfo.getInstance().getActivationMode(this) == 1) {
			String path = getApplicationInfo().dataDir + File.separator;
			String hwid = PreferenceInfo.getInstance().getActivationAccount(this).toUpperCase();
			int code = JNISDK_LITE.VerifyPaymentFile2(path.getBytes(), hwid.toCharArray());
			aGlobal.mIsLitePurchased = (code == 1 || code == 3);
		} else {
			CommonUtility.checkBuyStatus(this);
		}
	}
}
