package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh around one content view (the layout's child): pulling the content down from its
 * top brings out the holder's header above it; letting go once the header is fully out starts
 * refreshing and tells the delegate. The header stays out while refreshing, and in the ERROR state
 * the holder sets, until endRefreshing.
 */
public class BGARefreshLayout extends LinearLayout {
  /** The header comes out at this fraction of the finger's travel. */
  private static final float PULL_DISTANCE_SCALE = 1.8f;

  public enum RefreshStatus {
    IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING, ERROR
  }

  public interface BGARefreshLayoutDelegate {
    void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);
  }

  private BGARefreshViewHolder mRefreshViewHolder;
  private BGARefreshLayoutDelegate mDelegate;
  private View mRefreshHeaderView;
  private int mRefreshHeaderViewHeight = 0;
  private RefreshStatus mCurrentRefreshStatus = RefreshStatus.IDLE;
  private final int mTouchSlop;
  private float mDownY = -1;
  private boolean mIsPulling = false;

  public BGARefreshLayout(Context context) {
    this(context, null);
  }

  public BGARefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setDelegate(BGARefreshLayoutDelegate delegate) {
    mDelegate = delegate;
  }

  /** Puts the holder's header above the content, hidden until pulled. */
  public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
    if (mRefreshHeaderView != null) {
      removeView(mRefreshHeaderView);
    }
    mRefreshViewHolder = refreshViewHolder;
    mRefreshViewHolder.mRefreshLayout = this;
    mRefreshHeaderView = mRefreshViewHolder.getRefreshHeaderView();
    mRefreshHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    addView(mRefreshHeaderView, 0);
    mRefreshHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    mRefreshHeaderViewHeight = mRefreshHeaderView.getMeasuredHeight();
    setHeaderPaddingTop(-mRefreshHeaderViewHeight);
  }

  /** Records a state the holder decided (REFRESHING after a login, ERROR after a failure). */
  public void setRefreshStatus(RefreshStatus refreshStatus) {
    mCurrentRefreshStatus = refreshStatus;
  }

  /** Opens the header and refreshes as if the user had pulled; nothing happens while refreshing. */
  public void beginRefreshing() {
    if (mRefreshViewHolder == null || mCurrentRefreshStatus == RefreshStatus.REFRESHING) {
      return;
    }
    changeToRefreshing();
  }

  /** Closes the header; only while refreshing or showing an error. */
  public void endRefreshing() {
    if (mRefreshViewHolder == null
      || (mCurrentRefreshStatus != RefreshStatus.REFRESHING && mCurrentRefreshStatus != RefreshStatus.ERROR)) {
      return;
    }
    mCurrentRefreshStatus = RefreshStatus.IDLE;
    setHeaderPaddingTop(-mRefreshHeaderViewHeight);
    mRefreshViewHolder.onEndRefreshing();
  }

  /**
   * Shows or hides the header in the refreshing state without starting a refresh, as when an
   * ongoing sync is shown again.
   */
  public void refreshUI(boolean visible) {
    if (mRefreshViewHolder == null) {
      return;
    }
    if (visible) {
      mCurrentRefreshStatus = RefreshStatus.REFRESHING;
      setHeaderPaddingTop(0);
    } else {
      mCurrentRefreshStatus = RefreshStatus.IDLE;
      setHeaderPaddingTop(-mRefreshHeaderViewHeight);
    }
  }

  private void changeToRefreshing() {
    mCurrentRefreshStatus = RefreshStatus.REFRESHING;
    setHeaderPaddingTop(0);
    mRefreshViewHolder.changeToRefreshing();
    if (mDelegate != null) {
      mDelegate.onBGARefreshLayoutBeginRefreshing(this);
    }
  }

  private void setHeaderPaddingTop(int paddingTop) {
    if (mRefreshHeaderView != null) {
      mRefreshHeaderView.setPadding(0, paddingTop, 0, 0);
    }
  }

  /** The content is at its top when it cannot scroll further up. */
  private boolean isContentAtTop() {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child != mRefreshHeaderView) {
        return !child.canScrollVertically(-1);
      }
    }
    return true;
  }

  private boolean canPull() {
    return mRefreshViewHolder != null
      && mCurrentRefreshStatus != RefreshStatus.REFRESHING && mCurrentRefreshStatus != RefreshStatus.ERROR;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        mDownY = event.getY();
        mIsPulling = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (canPull() && mDownY != -1 && event.getY() - mDownY > mTouchSlop && isContentAtTop()) {
          mIsPulling = true;
          return true;
        }
        break;
      default:
        break;
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!mIsPulling) {
      return super.onTouchEvent(event);
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE: {
        int moveYDistance = (int) ((event.getY() - mDownY) / PULL_DISTANCE_SCALE);
        int paddingTop = Math.max(-mRefreshHeaderViewHeight, moveYDistance - mRefreshHeaderViewHeight);
        setHeaderPaddingTop(paddingTop);
        RefreshStatus status = (paddingTop < 0) ? RefreshStatus.PULL_DOWN : RefreshStatus.RELEASE_REFRESH;
        if (status != mCurrentRefreshStatus) {
          mCurrentRefreshStatus = status;
          if (status == RefreshStatus.PULL_DOWN) {
            mRefreshViewHolder.changeToPullDown();
          } else {
            mRefreshViewHolder.changeToReleaseRefresh();
          }
        }
        float scale = (mRefreshHeaderViewHeight == 0) ? 1f : Math.min(1f, (float) (paddingTop + mRefreshHeaderViewHeight) / mRefreshHeaderViewHeight);
        mRefreshViewHolder.handleScale(scale, Math.max(0, moveYDistance));
        return true;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        mIsPulling = false;
        mDownY = -1;
        if (mCurrentRefreshStatus == RefreshStatus.RELEASE_REFRESH) {
          changeToRefreshing();
        } else {
          mCurrentRefreshStatus = RefreshStatus.IDLE;
          setHeaderPaddingTop(-mRefreshHeaderViewHeight);
          mRefreshViewHolder.changeToIdle();
        }
        return true;
      default:
        return true;
    }
  }
}
