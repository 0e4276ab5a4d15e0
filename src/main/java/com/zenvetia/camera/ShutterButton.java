/*
 * Adds a listener of two events to the turning image view. drawableStateChanged reports each
 * change of the pressed state once, and performClick reports the click after the view's own click
 * handling.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shutter: a press reports focus (pressed true, released false) and a click takes the
 * picture.
 */
public class ShutterButton extends RotateImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton aButton, boolean aPressed);

        void onShutterButtonClick(ShutterButton aButton);
    }

    private OnShutterButtonListener mListener;
    /**
     * Last pressed state reported; it starts false, so the first report is a press.
     */
    private boolean mOldPressed;

    public ShutterButton(Context aContext) {
        super(aContext);
    }

    public ShutterButton(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener aListener) {
        mListener = aListener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        // Drawable state also changes for focus or enabled state, so only a change of pressed
        // state reaches the listener.
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (mListener != null) {
                mListener.onShutterButtonFocus(this, pressed);
            }
        }
    }

    @Override
    public boolean performClick() {
        // The view's own click listener runs first, and its result is returned after the shutter
        // listener has been told.
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick(this);
        }
        return result;
    }
}
