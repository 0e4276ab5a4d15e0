/*
 * Tests PermissionMain under Robolectric by launching it with a PermissionsPref for fine location,
 * then calling onRequestPermissionsResult directly, as the system would after its own dialog. The
 * shadow application and package manager play the user's part: grantPermissions changes what
 * isPermissionsDone reports, and setShouldShowRequestPermissionRationale decides whether a refusal
 * leads to the reason dialog or to the hint toast and a cancelled finish.
 */
package com.zenvetia.permissionsmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionMainTest {

    /**
     * With one permission, each flag array checked below has exactly one element.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final ArrayList<String> PERMISSIONS = new ArrayList<>(Arrays.asList(FINE));

    /** The request MainActivity makes before nearby contacts. */
    private static PermissionMain start(boolean aNecessary) {
        // The PermissionsPref travels as an Intent extra under PermissionsPref.PERMISSION_PREF. It
        // holds the permissions, the reason text shown in a dialog while a refusal may still be
        // asked again, the hint text shown as a toast once it cannot, whether the permission is
        // necessary, and the two button labels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionMain.class);
        intent.putExtra(PermissionsPref.PERMISSION_PREF, new PermissionsPref(PERMISSIONS,
                new ArrayList<>(Arrays.asList("need location")), new ArrayList<>(Arrays.asList("allow it in settings")),
                aNecessary, android.R.string.ok, android.R.string.cancel));
        // setup() runs create, start and resume, so the permission request has already been made
        // when the activity is returned.
        return Robolectric.buildActivity(PermissionMain.class, intent).setup().get();
    }

    @Test
    public void grantedLocationFinishesOk() {
        assertArrayEquals(new boolean[] {false}, PermissionMain.isPermissionsDone(RuntimeEnvironment.getApplication(), PERMISSIONS));
        PermissionMain activity = start(true);
        assertEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant goes to the shadow application first, so the final isPermissionsDone check
        // sees the permission as actually held, not only reported in the result array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // The test calls the callback itself with request code 1 because Robolectric shows no
        // system dialog.
        activity.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new boolean[] {true}, PermissionMain.isPermissionsDone(activity, PERMISSIONS));
    }

    @Test
    public void refusalAsksAgainWithReasonOrGivesUpWithHint() {
        PermissionMain activity = start(true);
        // A true rationale means the system would still let the app ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        activity.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {PackageManager.PERMISSION_DENIED});

        // necessary and still askable: the reason is shown before asking again
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("need location", shadowOf(dialog).getMessage().toString());

        // refused for good: the hint, and the screen gives up
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        activity.onRequestPermissionsResult(1, new String[] {FINE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("allow it in settings", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Giving up on a necessary permission ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
