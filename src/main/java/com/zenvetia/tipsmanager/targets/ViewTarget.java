/*
 * Looks the view up by id when built and again on each refreshTarget call, then reports its window
 * rectangle, centre and size on demand. getPoint is worked out from getRect, so both follow the
 * view's current position, and every query gives zeros while no view is found.
 */
package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * A view of the activity, found by its id: under aRoot when one is given, else in the whole
 * window. A view that cannot be found gives an empty region.
 */
public class ViewTarget implements Target {

    private final int mViewId;
    private final Activity mActivity;
    private final View mRoot;
    private View mView;

    public ViewTarget(int aViewId, Activity aActivity) {
        this(aViewId, aActivity, null);
    }

    public ViewTarget(int aViewId, Activity aActivity, View aRoot) {
        mViewId = aViewId;
        mActivity = aActivity;
        mRoot = aRoot;
        refreshTarget();
    }

    @Override
    public void refreshTarget() {
        // Clearing first drops a view found by an earlier lookup; the root is searched first, and
        // the activity is asked only when the root gives nothing.
        mView = null;
        if (mRoot != null) {
            mView = mRoot.findViewById(mViewId);
        }
        if (mView == null && mActivity != null) {
            mView = mActivity.findViewById(mViewId);
        }
    }

    @Override
    public Point getPoint() {
        Rect rect = getRect();
        return new Point(rect.centerX(), rect.centerY());
    }

    @Override
    public Rect getRect() {
        if (mView == null) {
            return new Rect();
        }
        // getLocationInWindow fills x then y: a 200x50 view at (40,100) gives Rect(40,100,240,150)
        // and getPoint (140,125).
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + mView.getWidth(), location[1] + mView.getHeight());
    }

    @Override
    public int getWidth() {
        return mView == null ? 0 : mView.getWidth();
    }

    @Override
    public int getHeight() {
        return mView == null ? 0 : mView.getHeight();
    }
}
