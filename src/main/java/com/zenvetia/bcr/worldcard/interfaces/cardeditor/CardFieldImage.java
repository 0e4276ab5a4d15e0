package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The card image of the editor and the viewers: one side of the card (setFrontImage), fitted into
 * the view, centred or kept to the top left (setCenterImage).
 */
public class CardFieldImage extends ImageView {

	public CardFieldImage(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_START);
	}

	/**
	 * Shows aBitmap, which was read at 1/aSampleSize of the image's size.
	 */
	public void initial(Activity aActivity, Bitmap aBitmap, int aSampleSize) {
		setImageBitmap(aBitmap);
	}

	public void setFrontImage(boolean aIsFrontImage) {
		// the back side shows in the selected state of the view's background
		setSelected(!aIsFrontImage);
	}

	public void setCenterImage(boolean aIsCenterHorizontal, boolean aIsCenterVertical) {
		setScaleType(aIsCenterHorizontal || aIsCenterVertical ? ScaleType.FIT_CENTER : ScaleType.FIT_START);
	}
}
