package com.zenvetia.bcr.worldcard.main;

import com.zenvetia.bcr.worldcard.model.Global;

/**
 * The licence gate of the TStore builds, where the store's own rights check decides the purchase.
 * That store service is not part of this build and grants nothing, so the install goes on to the
 * home screen as the unpaid lite version.
 */
public class ArmLicenseChecker extends ActiveLicenseChecker {

	@Override
	protected void checkLicense(Global aGlobal) {
		aGlobal.mIsLitePurchased = false;
	}
}
