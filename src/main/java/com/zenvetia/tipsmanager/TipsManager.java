package com.zenvetia.tipsmanager;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Shows its tips one after the other. When the user has gone through all of them, the handler
 * gets R.id.click_tips; when the tour ends any other way (Back, or a tip that cannot be shown) it
 * gets 0. Playing an empty list shows nothing and sends nothing.
 */
public class TipsManager {

    private static final int MESSAGE_NOT_CLICKED = 0;

    private final Handler mHandler;
    private final ArrayList<TipsWindow> mTipsWindowList = new ArrayList<TipsWindow>();
    private int mIndex = -1;

    public TipsManager() {
        this(null);
    }

    public TipsManager(Handler aHandler) {
        mHandler = aHandler;
    }

    public void add(TipsWindow aTipsWindow) {
        mTipsWindowList.add(aTipsWindow);
    }

    public ArrayList<TipsWindow> getTipsWindowList() {
        return mTipsWindowList;
    }

    public void play() {
        if (mTipsWindowList.isEmpty()) {
            return;
        }
        mIndex = -1;
        showNext();
    }

    private void showNext() {
        mIndex++;
        if (mIndex >= mTipsWindowList.size()) {
            finish(R.id.click_tips);
            return;
        }
        boolean isShown = mTipsWindowList.get(mIndex).show(new TipsWindow.OnDismissListener() {
            @Override
            public void onDismiss(boolean aIsClicked) {
                if (aIsClicked) {
                    showNext();
                } else {
                    finish(MESSAGE_NOT_CLICKED);
                }
            }
        });
        if (!isShown) {
            finish(MESSAGE_NOT_CLICKED);
        }
    }

    private void finish(int aWhat) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(aWhat);
        }
    }
}
