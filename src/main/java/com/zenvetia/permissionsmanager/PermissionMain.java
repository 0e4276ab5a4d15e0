/*
 * Asks for the permissions listed in a PermissionsPref and returns whether all of them are
 * granted. askMissing collects the ungranted ones and either requests them at once or first shows
 * a dialog with the rationales the system says are due. onRequestPermissionsResult then toasts the
 * "don't ask again" text of each permission refused for good, and either loops back to askMissing
 * or finishes. textOf maps a permission's index in mManifestPermission to its text in the parallel
 * string lists.
 */
package com.zenvetia.permissionsmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks for the permissions of the PermissionsPref given under PERMISSION_PREF. A permission the
 * user refused before gets its rationale first; one refused for good gets its "don't ask again"
 * text. Finishes with RESULT_OK when all are granted, else RESULT_CANCELED. A necessary request is
 * asked again, with its rationale, until it is granted or the user cancels.
 */
public class PermissionMain extends Activity {
    //region Variables
    private static final int REQUEST_CODE = 1;

    private PermissionsPref mPref;
    //endregion

    //region Static
    /**
     * One flag per permission, true when it is granted. Returns null for a null list.
     */
    public static boolean[] isPermissionsDone(Context aContext, ArrayList<String> aPermissions) {
        // For example, three permissions with only the second refused give {true, false, true}; an
        // empty list gives an empty array.
        if (aPermissions == null) {
            return null;
        }
        boolean[] done = new boolean[aPermissions.size()];
        for (int i = 0; i < done.length; i++) {
            done[i] = ContextCompat.checkSelfPermission(aContext, aPermissions.get(i)) == PackageManager.PERMISSION_GRANTED;
        }
        return done;
    }
    //endregion

    //region Life cycle
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // A null pref or a null permission list finishes at once with RESULT_CANCELED.
        mPref = (PermissionsPref) getIntent().getSerializableExtra(PermissionsPref.PERMISSION_PREF);
        if (mPref == null || mPref.mManifestPermission == null) {
            finishWith(false);
            return;
        }
        // Only a fresh start asks; a recreated activity waits for the request already under way
        // instead of asking twice.
        if (aSavedInstanceState == null) {
            askMissing();
        }
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        super.onRequestPermissionsResult(aRequestCode, aPermissions, aGrantResults);
        boolean canAskAgain = false;
        // Bounded by both arrays. Empty arrays leave canAskAgain false, so the activity finishes
        // with the current grant state.
        for (int i = 0; i < aPermissions.length && i < aGrantResults.length; i++) {
            if (aGrantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // After a refusal, a true rationale flag means the user can still be asked; false
            // means the permission was refused for good.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, aPermissions[i])) {
                canAskAgain = true;
            } else {
                // A permission not in the list gives index -1, which textOf turns into "", so no
                // toast is shown.
                String text = textOf(mPref.mDontAskAgainString, mPref.mManifestPermission.indexOf(aPermissions[i]));
                if (text.length() > 0) {
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                }
            }
        }
        // Only a necessary set loops. If one permission was refused for good and another refused
        // once, it still loops and asks again for all that are missing.
        if (mPref.mIsNecessary && canAskAgain) {
            askMissing();
        } else {
            finishWith(allGranted());
        }
    }
    //endregion

    //region Private
    private void askMissing() {
        final ArrayList<String> missing = new ArrayList<>();
        StringBuilder rationale = new StringBuilder();
        for (int i = 0; i < mPref.mManifestPermission.size(); i++) {
            String permission = mPref.mManifestPermission.get(i);
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                String text = textOf(mPref.mDialogRationaleString, i);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && text.length() > 0) {
                    // Rationales are joined with newlines, but only for permissions the system
                    // flags and that have a non-empty text.
                    rationale.append(rationale.length() > 0 ? "\n" : "").append(text);
                }
            }
        }
        // When everything is already granted, it finishes at once with RESULT_OK.
        if (missing.isEmpty()) {
            finishWith(true);
        } else if (rationale.length() == 0) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
        } else {
            // Not cancelable, so only the buttons close it: the positive one sends the request,
            // and the negative one finishes with RESULT_CANCELED.
            new AlertDialog.Builder(this)
                .setMessage(rationale.toString())
                .setCancelable(false)
                .setPositiveButton(mPref.mPositiveID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        ActivityCompat.requestPermissions(PermissionMain.this, missing.toArray(new String[0]), REQUEST_CODE);
                    }
                })
                .setNegativeButton(mPref.mNegativeID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        finishWith(false);
                    }
                })
                .show();
        }
    }

    private boolean allGranted() {
        for (boolean done : isPermissionsDone(this, mPref.mManifestPermission)) {
            if (!done) {
                return false;
            }
        }
        return true;
    }

    private void finishWith(boolean aGranted) {
        setResult(aGranted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static String textOf(ArrayList<String> aTexts, int aIndex) {
        // A null list, an index out of range (including -1) or a null entry all give "".
        if (aTexts == null || aIndex < 0 || aIndex >= aTexts.size() || aTexts.get(aIndex) == null) {
            return "";
        }
        return aTexts.get(aIndex);
    }
    //endregion
}
