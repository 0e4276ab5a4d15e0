package com.zenvetia.bcr.worldcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The old generation's ways of getting a card in from the home screen: e-mail signature,
 * photograph (single and batch), touch-up and partial recognition.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInputTest {

	@Before
	public void setUp() {
		OldApp.acceptEula();
	}

	@Test
	public void anEmptyClipboardOpensTheTipsAndASignatureOnItFillsTheBox() {
		WorldCard home = OldApp.home();
		EsignatureActivity signature = OldJobsTest.open(home, R.id.main_button_esignature, EsignatureActivity.class);
		assertEquals(TipActivity.class.getName(), shadowOf(signature).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signature.isFinishing());

		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.setText("Ada Lovelace\nada@example.com");
		signature = OldJobsTest.open(home, R.id.main_button_esignature, EsignatureActivity.class);
		assertEquals("Ada Lovelace\nada@example.com", ((EditText) signature.findViewById(R.id.esignature_context)).getText().toString());
		assertTrue(!signature.isFinishing());
	}
}
