package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;

/**
 * The licence gate of the lite version.
 */
public class ProtectionUtil {
    /** Activation by a code that the licence server granted. */
    private static final int ACTIVATION_MODE_CODE = 1;

    /**
     * True only when the data folder holds a licence for this user: for an activation code (mode
     * 1) the licence file the server granted to the stored device id (codes 1 and 3), otherwise
     * the payment file written for the buying account (the Amazon account on Amazon builds). A
     * fresh install has neither, so it runs on its trial count.
     */
    public static boolean checkLicense(Context context) {
        String dataDir = context.getApplicationInfo().dataDir + File.separator;
        if (AppPreferenceManager.getInstance().getActivationMode(context) == ACTIVATION_MODE_CODE) {
            String hardwareId = StringUtil.filterNull(AppPreferenceManager.getInstance().getActivationAccount(context)).toUpperCase();
            int code = JNISDK_LITE.VerifyPaymentFile2(dataDir.getBytes(), hardwareId.toCharArray());
            return code == 1 || code == 3;
        }

        String account;
        if (VersionManager.isAmazonMarket(context)) {
            account = AppPreferenceManager.getInstance().getIAPAccount(context);
        } else {
            account = CommonUtility.getBuyAccount(context);
        }
        if (!StringUtil.isValid(account)) {
            return false;
        }
        return JNISDK_LITE.VerifyPaymentFile(dataDir.getBytes(), account.getBytes(), VersionManager.getLiteLanguage(context)) == 0;
    }
}
