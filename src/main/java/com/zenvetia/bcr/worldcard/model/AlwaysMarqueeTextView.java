package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose marquee keeps running without focus (the card holder's group name).
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	/**
	 * The marquee of a TextView runs only while it is focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
