/*
 * Draws a circular button whose size is fixed by onMeasure and whose background is rebuilt from
 * one colour on each setColorNormal call. The label text is only stored here, for
 * FloatingActionMenu to read through getLabelText when it builds a row.
 */
package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round image button in one colour, a darker one while pressed. Size 0 is the normal button,
 * 1 the mini button of a FloatingActionMenu, where its label text is shown beside it.
 */
public class FloatingActionButton extends ImageButton {

    private static final int SIZE_NORMAL_DP = 56;
    private static final int SIZE_MINI_DP = 40;

    private int mButtonSize = 0;
    private String mLabelText = "";

    public FloatingActionButton(Context aContext) {
        this(aContext, null);
    }

    public FloatingActionButton(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setScaleType(ScaleType.CENTER);
        setColorNormal(Color.GRAY);
    }

    public void setColorNormal(int aColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(aColor, hsv);
        // Scaling the HSV value to 70% darkens the colour for the pressed state while keeping hue
        // and saturation; a value of 1.0 becomes 0.7. The original alpha is put back when the
        // pressed colour is built.
        hsv[2] *= 0.7f;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_pressed }, oval(Color.HSVToColor(Color.alpha(aColor), hsv)));
        // The empty state set matches every state, so it has to be added after the pressed entry
        // or it would win every time.
        background.addState(new int[0], oval(aColor));
        setBackground(background);
    }

    public void setButtonSize(int aSize) {
        mButtonSize = aSize;
        requestLayout();
    }

    public void setLabelText(String aText) {
        mLabelText = aText;
    }

    String getLabelText() {
        return mLabelText;
    }

    @Override
    protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        // Any size other than 1 gives the normal button, and the parent's measure specs are
        // ignored. With density 2.0 the mini button is 80 px and the normal one 112 px.
        int size = (int) ((mButtonSize == 1 ? SIZE_MINI_DP : SIZE_NORMAL_DP) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    private static ShapeDrawable oval(int aColor) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(aColor);
        return drawable;
    }
}
