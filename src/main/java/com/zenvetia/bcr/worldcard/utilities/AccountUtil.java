package com.zenvetia.bcr.worldcard.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The accounts that cards are saved into as phone contacts, through AccountManager and the
 * contact groups, and the page that sells activation codes.
 */
public class AccountUtil {
    private static final String ACTIVE_CODE_URL = "https://license-server.example/ActiveCode/?lang=";

    /**
     * Fills the parallel lists: position 0 is the phone's own contacts (type ""), then each
     * account of ACCOUNT_TYPE_ARRAY (only of accountType when it is given) except the sync
     * account. Every account's categories start with "all contacts" (LOCAL_CATEGORY_INDEX).
     * Returns the position of the stored target account, 0 when it is not listed.
     */
    public static int getAccountExpandList(Activity activity, String accountType, ArrayList<String> accountNames,
                                           ArrayList<String> accountTypes, ArrayList<ArrayList<String>> categories,
                                           ArrayList<ArrayList<Long>> categoryIds, String syncAccountName) {
        accountNames.add(activity.getResources().getString(R.string.Com_PhoneContacts));
        accountTypes.add("");
        addCategories(activity, null, null, categories, categoryIds);

        String targetName = AppPreferenceManager.getInstance().getTargetAccountName(activity);
        String targetType = AppPreferenceManager.getInstance().getTargetAccountType(activity);
        int targetPosition = 0;
        for (String type : activity.getResources().getStringArray(R.array.ACCOUNT_TYPE_ARRAY)) {
            if (StringUtil.isValid(accountType) && !type.equals(accountType)) {
                continue;
            }
            for (Account account : AccountManager.get(activity).getAccountsByType(type)) {
                if (syncAccountName != null && syncAccountName.equalsIgnoreCase(account.name)) {
                    continue;
                }
                accountNames.add(account.name);
                accountTypes.add(account.type);
                addCategories(activity, account.name, account.type, categories, categoryIds);
                if (targetPosition == 0 && account.name.equals(targetName) && account.type.equals(targetType)) {
                    targetPosition = accountNames.size() - 1;
                }
            }
        }
        return targetPosition;
    }

    /**
     * The contact groups of one account (of the phone itself when accountName is null), without
     * deleted, starred, frequent and favorite groups.
     */
    private static void addCategories(Activity activity, String accountName, String accountType,
                                      ArrayList<ArrayList<String>> categories, ArrayList<ArrayList<Long>> categoryIds) {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Long> ids = new ArrayList<Long>();
        names.add(activity.getResources().getString(R.string.Com_AllContacts));
        ids.add(GroupDefs.LOCAL_CATEGORY_INDEX);

        String selection;
        String[] selectionArgs = null;
        if (accountName == null) {
            selection = Groups.ACCOUNT_NAME + " IS NULL AND " + Groups.DELETED + "=0";
        } else {
            selection = Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=? AND " + Groups.DELETED + "=0";
            selectionArgs = new String[]{accountName, accountType};
        }
        Cursor cursor = activity.getContentResolver().query(Groups.CONTENT_URI,
                new String[]{Groups.TITLE, Groups._ID}, selection, selectionArgs, Groups._ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(0);
                if (title == null || title.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID)
                        || title.equalsIgnoreCase("Frequent Contacts") || title.startsWith("Favorite_")) {
                    continue;
                }
                if (title.startsWith("System Group: ")) {
                    title = title.substring("System Group: ".length());
                }
                names.add(title);
                ids.add(cursor.getLong(1));
            }
            cursor.close();
        }
        categories.add(names);
        categoryIds.add(ids);
    }

    /**
     * True when saving to phone contacts is on and the stored target account is neither among
     * the contact groups nor on the device (with its category, for a Google account).
     */
    public static boolean updateAccountData(Activity activity) {
        String name = AppPreferenceManager.getInstance().getTargetAccountName(activity);
        String type = AppPreferenceManager.getInstance().getTargetAccountType(activity);
        String category = AppPreferenceManager.getInstance().getTargetAccountCategory(activity);
        return AppPreferenceManager.getExportToContact(activity)
                && !CommonUtility.checkLocalAccount(activity, name, type, category)
                && !CommonUtility.checkAccountIsExist(activity, name, type, category);
    }

    /**
     * The page where activation codes are sold, in the language of the device.
     */
    public static String getActiveCodeUrl(Context context) {
        return ACTIVE_CODE_URL + Locale.getDefault().getLanguage();
    }
}
