/*
 * Draws one tip as a full-window overlay added to the activity's decor view. The overlay is a
 * dimmed layer with an optional hole around the main target, a panel with title, description and
 * possibly a button, and an optional moving image. show builds and attaches the overlay and stores
 * the listener. dismiss, reached by a click or by Back, removes it and calls the listener once
 * with whether it was a click. The setters only store values, which take effect at the next show.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;

/**
 * One tip: the screen is dimmed except around its main target, and a panel shows the title and
 * the description beside the target. A tip with a dismiss button goes away only through the
 * button; any other tip goes away on a touch anywhere. TipsManager shows the tips one after the
 * other.
 */
public class TipsWindow {

    /**
     * Told when the tip goes away: aIsClicked is false when Back closed it.
     */
    interface OnDismissListener {
        void onDismiss(boolean aIsClicked);
    }

    /**
     * Window the overlay is attached to; a null or finishing activity makes show return false.
     */
    private final Activity mActivity;
    private String mTitle = "";
    private String mDescription = "";
    private Target mMainTarget;
    private boolean mIsMainTargetVisible = false;
    private boolean mIsButtonDismiss = false;
    private FocusRegionType mDrawType = FocusRegionType.CIRCLE;
    /**
     * Applied to the panel only; the dimmed layer and the hole are not rotated.
     */
    private int mRotationDegree = 0;

    private Drawable mAnimationDrawable;
    private Target mAnimationFrom;
    private Target mAnimationTo;
    private int mAnimationRepeatCount;
    private int mAnimationDuration;

    /**
     * Non-null only while the tip is shown; dismiss uses it to tell a first call from a repeat.
     */
    private TipsView mView;
    private OnDismissListener mOnDismissListener;

    public TipsWindow(Activity aActivity) {
        mActivity = aActivity;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    public void setMainTarget(Target aTarget) {
        mMainTarget = aTarget;
    }

    /**
     * True leaves the target clear in the dimmed screen.
     */
    public void setMainTargetVisible(boolean aIsVisible) {
        mIsMainTargetVisible = aIsVisible;
    }

    /**
     * True shows a button that dismisses the tip; touches elsewhere are then ignored.
     */
    public void setButtonDismiss(boolean aIsButtonDismiss) {
        mIsButtonDismiss = aIsButtonDismiss;
    }

    public void setDrawType(FocusRegionType aDrawType) {
        mDrawType = aDrawType;
    }

    /**
     * Turns the panel, for screens that follow the device's rotation themselves.
     */
    public void setRotationDegree(int aDegree) {
        mRotationDegree = aDegree;
    }

    /**
     * Moves aDrawable from aFrom's point to aTo's point in aDuration ms, aRepeatCount more times
     * (-1: until the tip goes away).
     */
    public void setTranslateAnimation(Drawable aDrawable, Target aFrom, Target aTo, int aRepeatCount, int aDuration) {
        mAnimationDrawable = aDrawable;
        mAnimationFrom = aFrom;
        mAnimationTo = aTo;
        mAnimationRepeatCount = aRepeatCount;
        mAnimationDuration = aDuration;
    }

    /**
     * Puts the tip over the activity's window; false when the activity can show nothing.
     */
    boolean show(OnDismissListener aListener) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.getWindow() == null) {
            return false;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mOnDismissListener = aListener;

        Rect region = new Rect();
        // Without a main target the region stays empty, so no hole is cut and the panel is
        // centred.
        if (mMainTarget != null) {
            mMainTarget.refreshTarget();
            region = mMainTarget.getRect();
        }
        // Before layout the decor view's height is 0, so the display height is used instead.
        int height = decor.getHeight() > 0 ? decor.getHeight() : mActivity.getResources().getDisplayMetrics().heightPixels;
        int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.tips_margin);

        mView = new TipsView(mActivity, region);

        View panel = LayoutInflater.from(mActivity).inflate(R.layout.tips_window, mView, false);
        ((TextView) panel.findViewById(R.id.tips_title)).setText(mTitle);
        ((TextView) panel.findViewById(R.id.tips_description)).setText(mDescription);
        Button button = (Button) panel.findViewById(R.id.tips_button);
        // The overlay is clickable either way, so touches never reach the views below. With the
        // button, a touch elsewhere is consumed and does nothing more.
        if (mIsButtonDismiss) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    dismiss(true);
                }
            });
        } else {
            button.setVisibility(View.GONE);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    dismiss(true);
                }
            });
        }
        panel.setRotation(mRotationDegree);

        // The panel goes below a target in the upper half of the screen, above any other.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Take height 2000 and margin 24. A target from 200 to 300 has centre 250, in the upper
        // half, so topMargin is 324. A target from 1500 to 1600 has centre 1550, so bottomMargin
        // is 2000 − 1500 + 24 = 524, which puts the panel 24 px above it.
        if (region.isEmpty()) {
            panelParams.gravity = Gravity.CENTER_VERTICAL;
        } else if (region.centerY() <= height / 2) {
            panelParams.gravity = Gravity.TOP;
            panelParams.topMargin = region.bottom + margin;
        } else {
            panelParams.gravity = Gravity.BOTTOM;
            // Clamped at zero for a target whose top lies below the measured height.
            panelParams.bottomMargin = Math.max(0, height - region.top + margin);
        }
        mView.addView(panel, panelParams);

        if (mAnimationDrawable != null && mAnimationFrom != null && mAnimationTo != null) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setImageDrawable(mAnimationDrawable);
            Rect from = mAnimationFrom.getRect();
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(mAnimationDrawable.getIntrinsicWidth(), mAnimationDrawable.getIntrinsicHeight());
            imageParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The image starts with its top-left corner at the top-left of the from target's rect.
            imageParams.leftMargin = from.left;
            imageParams.topMargin = from.top;
            mView.addView(imageView, imageParams);

            Point start = mAnimationFrom.getPoint();
            Point end = mAnimationTo.getPoint();
            // The shift is the difference between the two targets' points. From (100,200) to
            // (100,500), it moves 300 px down and restarts from the start on each repeat.
            TranslateAnimation animation = new TranslateAnimation(0, end.x - start.x, 0, end.y - start.y);
            animation.setDuration(mAnimationDuration);
            // Negative counts become INFINITE, so -1 runs until the overlay is removed.
            animation.setRepeatCount(mAnimationRepeatCount < 0 ? Animation.INFINITE : mAnimationRepeatCount);
            imageView.startAnimation(animation);
        }

        // Added last and matching the parent, so it lies over everything in the window.
        decor.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Focus lets dispatchKeyEvent see the Back key; the view was made focusable in touch mode
        // for this.
        mView.requestFocus();
        return true;
    }

    private void dismiss(boolean aIsClicked) {
        // A second call after the overlay is gone does nothing.
        if (mView == null) {
            return;
        }
        mView.clearAnimation();
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
        if (mOnDismissListener != null) {
            // The listener is cleared before it is called, so it is told only once, even if it
            // shows another tip or dismiss runs again.
            OnDismissListener listener = mOnDismissListener;
            mOnDismissListener = null;
            listener.onDismiss(aIsClicked);
        }
    }

    /**
     * The dimmed screen with the target's region left clear.
     */
    private class TipsView extends FrameLayout {
        private final Rect mRegion;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mPadding;

        TipsView(Context aContext, Rect aRegion) {
            super(aContext);
            mRegion = aRegion;
            mPadding = aContext.getResources().getDimensionPixelSize(R.dimen.tips_focus_padding);
            mPaint.setColor(aContext.getResources().getColor(R.color.tips_background));
            // Without this, FrameLayout skips onDraw.
            setWillNotDraw(false);
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onDraw(Canvas aCanvas) {
            mPath.reset();
            // With even-odd fill, the area inside both the full rect and the hole is left
            // unpainted, which cuts the hole.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (mIsMainTargetVisible && !mRegion.isEmpty()) {
                // Padding grows the hole on every side. A 100×40 region with padding 10 becomes
                // 120×60, which gives a circle of radius 60 around its centre or a round rect with
                // corners of 20.
                RectF hole = new RectF(mRegion.left - mPadding, mRegion.top - mPadding, mRegion.right + mPadding, mRegion.bottom + mPadding);
                switch (mDrawType) {
                    case RECT:
                        mPath.addRect(hole, Path.Direction.CW);
                        break;
                    case ROUND_RECT:
                        mPath.addRoundRect(hole, mPadding * 2, mPadding * 2, Path.Direction.CW);
                        break;
                    case CIRCLE:
                    default:
                        // The radius is half the longer side of the padded rect, so the circle
                        // spans that side fully.
                        mPath.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, Path.Direction.CW);
                        break;
                }
            }
            aCanvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent aEvent) {
            if (aEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back's key-down and key-up are both consumed, and only key-up dismisses. One
                // press therefore closes the tip once, and Back does not reach the activity.
                if (aEvent.getAction() == KeyEvent.ACTION_UP) {
                    dismiss(false);
                }
                return true;
            }
            return super.dispatchKeyEvent(aEvent);
        }
    }
}
