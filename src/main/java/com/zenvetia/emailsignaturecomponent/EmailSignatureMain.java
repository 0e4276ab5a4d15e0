/*
 * Shows a screen for entering an e-mail signature. onCreate prefills the text box from the first
 * clipboard item and wires the tip, cancel and recognize buttons. recognize runs the native parser
 * once on the entered text and finishes with the result intent. The native engine stays connected
 * only for that single parse call. Cancel finishes with RESULT_CANCELED and no data.
 */
package com.zenvetia.emailsignaturecomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.JNISDK;

/**
 * Takes an e-mail signature (pasted from the clipboard or typed), splits it into card fields with
 * the recognition engine and returns them: JUDGECODEID 0 and the result buffer when fields were
 * found, JUDGECODEID 1 without a buffer when none were, and the text itself in both cases. The
 * model folder comes in the extra "DATABASEPATH".
 */
public class EmailSignatureMain extends Activity {
    /**
     * Capacity, in chars, of the buffer the native parser writes its fields into.
     */
    private static final int RESULT_SIZE = 2048;

    private EditText mEditTextSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esignature);

        mEditTextSignature = (EditText) findViewById(R.id.esignature_context);
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The box is prefilled only when the clipboard holds a clip with at least one item
        // carrying text; any other clip leaves the box empty.
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item.getText() != null) {
                mEditTextSignature.setText(item.getText());
            }
        }

        findViewById(R.id.esignature_tip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips();
            }
        });
        findViewById(R.id.esignature_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.esignature_recognize_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recognize(mEditTextSignature.getText().toString());
            }
        });

        // Tips appear on a first open only when the activity is freshly created, not when it is
        // rebuilt from saved state.
        if (savedInstanceState == null && getIntent().getBooleanExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, false)) {
            showTips();
        }
    }

    private void showTips() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.es_tips)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void recognize(String aSignature) {
        char[] result = new char[RESULT_SIZE];
        int fieldCount = -1;
        String modelPath = getIntent().getStringExtra("DATABASEPATH");
        // Blank or whitespace-only text skips the engine entirely, leaving fieldCount at -1, so
        // the result is JUDGECODEID 1.
        if (aSignature.trim().length() > 0) {
            // Without the model folder extra, the app's data directory is used; the path is passed
            // as bytes in the platform default charset.
            JNISDK.Connect((modelPath != null ? modelPath : getApplicationInfo().dataDir).getBytes());
            fieldCount = JNISDK.ParsingSignature(aSignature.toCharArray(), result);
            JNISDK.Disconnect();
        }
        Intent data = new Intent();
        data.putExtra(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING, aSignature);
        // Fields count as found only when the parser returned a non-negative count and wrote a
        // non-zero first char. A return of 2 with result[0] still 0 yields JUDGECODEID 1.
        if (fieldCount >= 0 && result[0] > 0) {
            data.putExtra(ESDefine.Pref.JUDGECODEID, 0);
            data.putExtra(ESDefine.Pref.IDENTRESULT, result);
        } else {
            data.putExtra(ESDefine.Pref.JUDGECODEID, 1);
        }
        // RESULT_OK is used for both outcomes; the caller tells them apart by JUDGECODEID.
        setResult(RESULT_OK, data);
        finish();
    }
}
