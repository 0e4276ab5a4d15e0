package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * The header of a BGARefreshLayout: its view and how it looks in each state of a pull. The layout
 * calls the changeTo* methods as the state changes, handleScale while the user pulls, and
 * onEndRefreshing when refreshing ends.
 */
public abstract class BGARefreshViewHolder {
  protected Context mContext;
  protected BGARefreshLayout mRefreshLayout;
  protected View mRefreshHeaderView;
  /** Messages for the header; a holder sets its own. */
  protected Handler mHandler;
  /** -1 means unset. */
  protected int mRefreshViewBackgroundColorRes = -1;
  protected int mRefreshViewBackgroundDrawableRes = -1;

  public BGARefreshViewHolder(Context context) {
    mContext = context;
  }

  public abstract View getRefreshHeaderView();

  public abstract void changeToIdle();

  public abstract void changeToPullDown();

  public abstract void changeToReleaseRefresh();

  public abstract void changeToRefreshing();

  public abstract void onEndRefreshing();

  /**
   * @param scale         how far the header has come out, 0 hidden to 1 fully out
   * @param moveYDistance the distance pulled, in pixels
   */
  public abstract void handleScale(float scale, int moveYDistance);
}
