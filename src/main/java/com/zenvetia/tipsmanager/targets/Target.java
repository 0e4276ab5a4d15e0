package com.zenvetia.tipsmanager.targets;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a tip points at, in the coordinates of the activity's window.
 */
public interface Target {

    /**
     * The point a tip's animation starts from or moves to.
     */
    Point getPoint();

    /**
     * The region the tip leaves clear.
     */
    Rect getRect();

    int getWidth();

    int getHeight();

    /**
     * Called right before the tip is shown, so a target can look up its view again.
     */
    void refreshTarget();
}
