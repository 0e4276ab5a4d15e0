/*
 * Puts a four-line signature on the clipboard, starts EmailSignatureMain with a database path and
 * the first-open flag, then checks the tips dialog, the pasted text and the result that the
 * recognize button sends back. The clipboard is filled before the activity is built, because the
 * text is already in the edit box once setup returns.
 */
package com.zenvetia.emailsignaturecomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Add a card from an e-mail signature: the copied signature is pasted, parsed and
 * handed back with the parser's verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignatureMainTest {

    @Test
    public void theCopiedSignatureIsPastedParsedAndReturned() {
        String signature = "Ann Lee\nSales Manager\nAcme Ltd.\n+1 555 0100";
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("mail", signature));
        // The first-open flag set to true is what makes the tips dialog appear at start.
        Intent intent = new Intent().putExtra("DATABASEPATH", "/tmp/").putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, true);
        EmailSignatureMain activity = Robolectric.buildActivity(EmailSignatureMain.class, intent).setup().get();

        // The first open shows the tips.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog is dismissed before reading the edit box, as a user would.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(signature, ((EditText) activity.findViewById(R.id.esignature_context)).getText().toString());

        // Pressing recognize finishes the activity with the signature text and the parser's output
        // as extras.
        activity.findViewById(R.id.esignature_recognize_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(signature, result.getStringExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING));
        // The engine reads its fields: verdict 0 and the result buffer.
        assertEquals(0, result.getIntExtra(ESDefine.Pref.JUDGECODEID, -1));
        assertNotNull(result.getCharArrayExtra(ESDefine.Pref.IDENTRESULT));
    }
}
