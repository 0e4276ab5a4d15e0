/*
 * Drives the pull-to-refresh header that starts a card sync and shows how it is going. The header
 * view is inflated once, and the refresh layout's state callbacks (pull down, release, refreshing,
 * end) switch between an arrow, a spinning frame animation, a status text, a last-sync time and a
 * login or close button. Which of these appear depends on whether setting 100 holds a non-empty
 * account name, and that setting is read again on each state change. The sync service held by
 * MainActivity reports back through mHandler, which updates the same views by message code,
 * records error codes in mSyncErrorType and moves the layout into the REFRESHING or ERROR status
 * or ends the refresh. getRefreshHeaderView must run before the state callbacks and the
 * view-touching handler branches, because it assigns every view field they dereference.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.setting.AccountFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;

/**
 * Uses the inherited mContext, mHandler, mRefreshLayout, mRefreshHeaderView and background
 * resource fields, and casts mContext to MainActivity throughout, so the holder must be built with
 * that activity as its context.
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
  private String mPullDownRefreshText = "";
  private String mReleaseRefreshText = "";
  private String mRefreshingText = "";
  /**
   * Holds the text last shown while syncing: either mRefreshingText or a progress string.
   * changeToRefreshing reuses it when the service is already syncing, so reopening the header
   * keeps showing the current progress.
   */
  private String mCurrentText = "";
  private String mLastSyncTimeText = "";
  /**
   * The Close click resets -1, -2, -3, -4, -5 and -6 to 0, but leaves -7 and 3 as they are;
   * changeToPullDown and message 2 reset any value to 0.
   */
  private int mSyncErrorType = 0; // 0: no error, 3: syncing after login, negative: last sync error
  private ImageView mHeaderArrowIv;
  private ImageView mHeaderChrysanthemumIv;
  /**
   * Taken from the drawable of the chrysanthemum image. Each start or stop is paired with showing
   * or hiding that image.
   */
  private AnimationDrawable mHeaderChrysanthemumAd;
  private TextView mHeaderStatusTv;
  private TextView mSyncTimeTv;
  private Button mSyncStatusButton;
  private FrameLayout mSyncStatusLayout;
  private FrameLayout mSyncButtonLayout;
  /**
   * Both rotations turn the arrow half a turn about its own centre, and fill-after keeps it at the
   * end angle once the animation finishes.
   */
  private RotateAnimation mUpAnim;
  private RotateAnimation mDownAnim;

  public BGANormalRefreshViewHolder(Context context) {
    super(context);

    // The no-argument Handler binds to the Looper of the thread running this constructor, so sync
    // messages are handled on that thread. It is handed to the sync service as its refresh handler
    // and to the login dialog.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Log.d("CardSync", String.format("BGANormalRefreshViewHolder mHandler: [%s] [%d] [%d] [%s]", msg.what, msg.arg1, msg.arg2, msg.obj));
        // Copies the fields into a fresh Message because the Looper recycles the incoming one
        // after handleMessage returns. The Bundle from getData is not copied.
        Message msg_save = new Message();

        msg_save.what = msg.what;
        msg_save.obj = msg.obj;
        msg_save.arg1 = msg.arg1;
        msg_save.arg2 = msg.arg2;
        // Every incoming message, errors included, is stored before dispatch; onEndRefreshing sets
        // this back to null.
        MainActivity.mLastSyncMessage = msg_save;

        if (msg.what == 100) {
          // Stop Refreshing
          onEndRefreshing();
        } else if (msg.what == OAuthTask.FETCH_OAUTH_FINISH) {
          // Login result. An arg1 of 0 takes the success path, and the account name is read from
          // the data Bundle under account_key.
          Log.i("CardSync", "FETCH_OAUTH_FINISH");
          if (msg.arg1 == 0) {
            String gmail;
            Bundle account;

            account = msg.getData();
            // getString gives null when the key is absent. The check below keeps setting 100 from
            // being overwritten with an empty or null name.
            gmail = account.getString("account_key");
            // setting 100: signed-in cloud account
            if (gmail != null && gmail.length() > 0)
              MySetting.updateData(100, gmail);
            // When the service is bound, it is wired to both handlers and asked to sync at once.
            // Otherwise only doBindService is called, and no sync is started from this branch.
            if (((MainActivity) mContext).mSyncService != null) {
              ((MainActivity) mContext).mSyncService.setHandler(((MainActivity) mContext).mSyncHandler);
              ((MainActivity) mContext).mSyncService.setRefreshHandler(mHandler);
              ((MainActivity) mContext).mSyncService.setSkipDelete(false);
              ((MainActivity) mContext).mSyncService.doSync(true);
            } else {
              ((MainActivity) mContext).doBindService();
            }

            mSyncErrorType = 3;

            // Puts the layout into REFRESHING without a user pull. The lines below then give the
            // header views the refreshing look directly: arrow and button hidden, spinner running.
            mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.REFRESHING);

            mHeaderArrowIv.clearAnimation();
            mHeaderArrowIv.setVisibility(View.GONE);

            mSyncStatusButton.setVisibility(View.GONE);
            if (mSyncButtonLayout != null)
              mSyncButtonLayout.setVisibility(View.GONE);

            mHeaderStatusTv.setText(mRefreshingText);

            mHeaderChrysanthemumIv.setVisibility(View.VISIBLE);
            // startAnimation
            mHeaderChrysanthemumAd.start();
            if (mSyncStatusLayout != null) {
              mSyncStatusLayout.setVisibility(View.VISIBLE);
            }
          } else {
            String gmail;

            // Failure path. Setting 100 is read again: with no stored account the header offers
            // the login button and hides the status layout; with one it shows the failure text and
            // a Close button.
            gmail = MySetting.queryData(100);
            if (gmail == null || gmail.length() == 0) {
              mSyncStatusButton.setText(R.string.Sync_Login);
              mSyncStatusButton.setVisibility(View.VISIBLE);
              if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.VISIBLE);

              if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.GONE);
              }
            } else {
              mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed);
              mSyncStatusButton.setText(R.string.Sync_Close);
              mSyncStatusButton.setVisibility(View.VISIBLE);
              if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.VISIBLE);

              // The ERROR status and error code -1 are applied only while the service is bound.
              // Otherwise the header shows the failure text, but the layout status and
              // mSyncErrorType are left unchanged.
              if (((MainActivity) mContext).mSyncService != null) {
                ((MainActivity) mContext).mSyncService.setRunning(false);
                mSyncErrorType = -1;
                mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);
              }
            }

            mHeaderArrowIv.clearAnimation();
            mHeaderArrowIv.setVisibility(View.GONE);

            mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
            // Stop Animation
            mHeaderChrysanthemumAd.stop();
          }
        } else if (msg.what == 3) {
          // Message 3 returns the text to the generic syncing string. The text is applied only
          // while the button is hidden, so a login or Close prompt on screen is not overwritten.
          mCurrentText = mRefreshingText;

          if (mSyncStatusButton.getVisibility() == View.GONE)
            mHeaderStatusTv.setText(mCurrentText);
        } else if (msg.what == 1) {
          // progress update, msg.obj holds the percentage
          if (mSyncStatusButton.getVisibility() == View.GONE) {
            // msg.obj must be a String, or the cast throws ClassCastException. For an obj of "42",
            // the result is the progress resource formatted with "42", followed by " %".
            mCurrentText = String.format(mContext.getResources().getString(R.string.Sync_refresh_message_sync_progress), (String) msg.obj) + " %";

            mHeaderStatusTv.setText(mCurrentText);
          }
        } else if (msg.what == 2) {
          // Message 2 clears any error code and asks the layout to end refreshing.
          mSyncErrorType = 0;
          mRefreshLayout.endRefreshing();
        } else if (msg.what == -3) {
          // no network
          mSyncErrorType = -3;
          // mSyncErrorType is set even when the service is unbound. Only the ERROR status and
          // stopping the service depend on the binding.
          mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed_no_network);
          mSyncStatusButton.setText(R.string.Sync_Close);
          mSyncStatusButton.setVisibility(View.VISIBLE);
          if (mSyncButtonLayout != null)
            mSyncButtonLayout.setVisibility(View.VISIBLE);

          if (((MainActivity) mContext).mSyncService != null) {
            ((MainActivity) mContext).mSyncService.setRunning(false);
            mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);

          }

          mHeaderArrowIv.clearAnimation();
          mHeaderArrowIv.setVisibility(View.GONE);

          mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
          // Stop Animation
          mHeaderChrysanthemumAd.stop();

          if (mSyncStatusLayout != null) {
            mSyncStatusLayout.setVisibility(View.GONE);
          }
        } else if (msg.what == -2 || msg.what == -1 || msg.what == -4
          || msg.what == -5 || msg.what == -6) {
          // Stores the exact negative code, so the Close click can recognise it and reset it to 0.
          mSyncErrorType = msg.what;

          mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed);
          mSyncStatusButton.setText(R.string.Sync_Close);
          mSyncStatusButton.setVisibility(View.VISIBLE);
          if (mSyncButtonLayout != null)
            mSyncButtonLayout.setVisibility(View.VISIBLE);

          if (((MainActivity) mContext).mSyncService != null) {
            mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);

            ((MainActivity) mContext).mSyncService.setRunning(false);
          }

          mHeaderArrowIv.clearAnimation();
          mHeaderArrowIv.setVisibility(View.GONE);

          mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
          // Stop Animation
          mHeaderChrysanthemumAd.stop();

          if (mSyncStatusLayout != null) {
            mSyncStatusLayout.setVisibility(View.GONE);
          }
        } else if (msg.what == -7) {
          // not enough storage
          mSyncErrorType = msg.what;

          // Handled like the other errors but with a storage-specific message. Since the Close
          // click does not reset -7, the code stays recorded after Close is pressed.
          mHeaderStatusTv.setText(R.string.Sync_not_enough_storage_message_sync_failed);
          mSyncStatusButton.setText(R.string.Sync_Close);
          mSyncStatusButton.setVisibility(View.VISIBLE);
          if (mSyncButtonLayout != null)
            mSyncButtonLayout.setVisibility(View.VISIBLE);

          if (((MainActivity) mContext).mSyncService != null) {
            mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);

            ((MainActivity) mContext).mSyncService.setRunning(false);
          }

          mHeaderArrowIv.clearAnimation();
          mHeaderArrowIv.setVisibility(View.GONE);

          mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
          // Stop Animation
          mHeaderChrysanthemumAd.stop();

          if (mSyncStatusLayout != null) {
            mSyncStatusLayout.setVisibility(View.GONE);
          }
        }
      }
    };

    // These strings are read after the handler is built but before the block below hands mHandler
    // to the sync service.
    mRefreshingText = context.getResources().getString(R.string.Sync_refresh_message_syncing);
    mPullDownRefreshText = context.getResources().getString(R.string.Sync_refresh_message_pulling);
    mReleaseRefreshText = context.getResources().getString(R.string.Sync_refresh_message_release);
    mLastSyncTimeText = context.getResources().getString(R.string.Sync_refresh_message_last_sync_time);

    initAnimation();

    // If the service is already bound, both handlers are attached now. Otherwise they are attached
    // later, in changeToRefreshing or after a successful login, once the service exists.
    if (((MainActivity) mContext).mSyncService != null) {
      ((MainActivity) mContext).mSyncService.setHandler(((MainActivity) mContext).mSyncHandler);
      ((MainActivity) mContext).mSyncService.setRefreshHandler(mHandler);
      ((MainActivity) mContext).mSyncService.setSkipDelete(false);
    }
  }

  private void initAnimation() {
    // Rotates from 0 to -180 degrees about the point half the view's width and height in, over 150
    // ms, so the arrow turns over on release.
    mUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    mUpAnim.setDuration(150);
    mUpAnim.setFillAfter(true);

    // No duration is set here. changeToPullDown sets 150 ms and onEndRefreshing sets 0 before each
    // start, so the speed depends on which caller runs it.
    mDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    mDownAnim.setFillAfter(true);
  }

  @Override
  public View getRefreshHeaderView() {
    // Inflated only on the first call and cached. Later calls return the same view without reading
    // the settings again.
    if (mRefreshHeaderView == null) {
      mRefreshHeaderView = View.inflate(mContext, R.layout.view_refresh_header_normal, null);
      mRefreshHeaderView.setBackgroundColor(Color.TRANSPARENT);
      // -1 means the resource is not set. When both are set, the drawable wins because it is
      // applied second.
      if (mRefreshViewBackgroundColorRes != -1) {
        mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundColorRes);
      }
      if (mRefreshViewBackgroundDrawableRes != -1) {
        mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundDrawableRes);
      }
      mHeaderArrowIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);
      mHeaderChrysanthemumIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);
      // The image's drawable in the layout must be an AnimationDrawable, or this cast throws
      // ClassCastException.
      mHeaderChrysanthemumAd = (AnimationDrawable) mHeaderChrysanthemumIv.getDrawable();

      // The account is read once here and decides the initial status text, the button state and
      // the sync time line.
      String gmail = MySetting.queryData(100);
      mHeaderStatusTv = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_refresh_status);
      if (gmail != null && gmail.length() > 0) {
        mHeaderStatusTv.setText(mPullDownRefreshText);
      } else {
        mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
        mHeaderArrowIv.setVisibility(View.GONE);
      }

      mSyncStatusLayout = (FrameLayout) mRefreshHeaderView.findViewById(R.id.header_status_layout);
      if (mSyncStatusLayout != null) {
        mSyncStatusLayout.setVisibility(View.VISIBLE);
      }

      mSyncButtonLayout = (FrameLayout) mRefreshHeaderView.findViewById(R.id.header_button_layout);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.GONE);

      // The button is looked up inside the button layout. Its initial state and click listener are
      // set only when the lookup finds it.
      mSyncStatusButton = (Button) mSyncButtonLayout.findViewById(R.id.btn_sync_status);
      if (mSyncStatusButton != null) {
        if (gmail != null && gmail.length() != 0) {
          mSyncStatusButton.setVisibility(View.GONE);
          if (mSyncButtonLayout != null)
            mSyncButtonLayout.setVisibility(View.GONE);
          if (mSyncStatusLayout != null) {
            mSyncStatusLayout.setVisibility(View.VISIBLE);
          }
        } else {
          mSyncStatusButton.setText(R.string.Sync_Login);
          mSyncStatusButton.setVisibility(View.VISIBLE);
          if (mSyncButtonLayout != null)
            mSyncButtonLayout.setVisibility(View.VISIBLE);
          if (mSyncStatusLayout != null) {
            mSyncStatusLayout.setVisibility(View.GONE);
          }
        }

        // With a stored account the button acts as Close: it stops the running flag, may start an
        // auto sync, clears the error code and ends refreshing. Without an account it opens
        // account selection.
        mSyncStatusButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            String gmail = MySetting.queryData(100);
            if (gmail != null && gmail.length() != 0) {
              if (((MainActivity) mContext).mSyncService != null) {
                ((MainActivity) mContext).mSyncService.setRunning(false);
              }

              // A sync method of 0 skips the auto sync. Any other value calls autoSync, but only
              // on a bound service.
              int accountMethod = AppPreferenceManager.getInstance().getSyncMethod(mContext);
              CommonUtility.writeToLogFile(mContext, "autoSync getMethod=" + accountMethod + "\n");
              if (accountMethod != 0) {
                CommonUtility.writeToLogFile(mContext, "autoSync isSyncingxx=" + SyncService.isSyncing() + "\n");
                if (((MainActivity) mContext).mSyncService != null) {
                  ((MainActivity) mContext).mSyncService.setSkipDelete(false);
                  ((MainActivity) mContext).mSyncService.autoSync();
                }
              }

              // Only the network code and the generic error codes are reset. -7 and 3 survive this
              // click.
              if (mSyncErrorType == -3) {
                mSyncErrorType = 0;
              } else if (mSyncErrorType == -2 || mSyncErrorType == -1
                || mSyncErrorType == -4 || mSyncErrorType == -5
                || mSyncErrorType == -6) {
                mSyncErrorType = 0;
              }

              // Ending the refresh and hiding the button here puts the header back to its plain
              // status look after an error.
              mRefreshLayout.endRefreshing();
              mSyncStatusButton.setVisibility(View.GONE);
              if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.GONE);
              if (mSyncStatusLayout != null) {
                mSyncStatusLayout.setVisibility(View.VISIBLE);
              }
            } else {
              // Above API 27 the platform account chooser opens, limited to the given account
              // type, and its result goes to MainActivity's onActivityResult under request code
              // 9005. Older versions show AccountFragment, which is given mHandler.
              if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                ((MainActivity) mContext).startActivityForResult(intent, 9005);
              } else {
                AccountFragment dialog = new AccountFragment();
                dialog.setHandler(mHandler);
                dialog.show(((Activity) mContext).getFragmentManager(), "account_fragment");
              }
            }
          }
        });
      }

      mSyncTimeTv = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_sync_time);

      // setting 101: last sync timestamp
      String sync_time = MySetting.queryData(101);
      // The time is shown only when both the account and the timestamp are non-empty.
      // mLastSyncTimeText serves as the format pattern for the converted timestamp.
      if (gmail != null && gmail.length() > 0 && sync_time != null && sync_time.length() > 0) {
        String sync_last_time = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(sync_time));

        mSyncTimeTv.setText(sync_last_time);
        mSyncTimeTv.setVisibility(View.VISIBLE);
      } else {
        mSyncTimeTv.setVisibility(View.GONE);
      }
    }
    return mRefreshHeaderView;
  }

  @Override
  public void changeToIdle() {
  }

  @Override
  public void changeToPullDown() {
    // Each new pull starts with no recorded error.
    mSyncErrorType = 0;

    String gmail = MySetting.queryData(100);
    if (gmail != null && gmail.length() > 0) {
      mHeaderStatusTv.setText(mPullDownRefreshText);
      mHeaderArrowIv.setVisibility(View.VISIBLE);
      // The duration is set on every pull because onEndRefreshing sets this shared animation to 0.
      mDownAnim.setDuration(150);
      mHeaderArrowIv.startAnimation(mDownAnim);

      mSyncStatusButton.setVisibility(View.GONE);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.GONE);

      String sync_time = MySetting.queryData(101);
      if (sync_time != null && sync_time.length() > 0) {
        String sync_last_time = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(sync_time));

        mSyncTimeTv.setText(sync_last_time);
        mSyncTimeTv.setVisibility(View.VISIBLE);
      } else {
        mSyncTimeTv.setVisibility(View.GONE);
      }

      if (mSyncStatusLayout != null) {
        mSyncStatusLayout.setVisibility(View.VISIBLE);
      }
    } else {
      mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
      mHeaderArrowIv.clearAnimation();
      mHeaderArrowIv.setVisibility(View.GONE);

      mSyncStatusButton.setText(R.string.Sync_Login);
      mSyncStatusButton.setVisibility(View.VISIBLE);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.VISIBLE);
      if (mSyncStatusLayout != null) {
        mSyncStatusLayout.setVisibility(View.GONE);
      }
    }

    // The spinner is stopped in both branches, since a pull never shows it.
    mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
    // Stop Animation
    mHeaderChrysanthemumAd.stop();
  }

  @Override
  public void changeToReleaseRefresh() {
    String gmail = MySetting.queryData(100);
    if (gmail != null && gmail.length() > 0) {
      mHeaderStatusTv.setText(mReleaseRefreshText);
      mHeaderArrowIv.setVisibility(View.VISIBLE);

      // Turns the arrow over to hint that releasing will start the sync.
      mHeaderArrowIv.startAnimation(mUpAnim);
      if (mSyncStatusLayout != null) {
        mSyncStatusLayout.setVisibility(View.VISIBLE);
      }
    } else {
      mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
      mHeaderArrowIv.clearAnimation();
      // INVISIBLE rather than GONE, so the arrow keeps its space in the layout here.
      mHeaderArrowIv.setVisibility(View.INVISIBLE);
      mSyncTimeTv.setVisibility(View.GONE);

      mSyncStatusButton.setText(R.string.Sync_Login);
      mSyncStatusButton.setVisibility(View.VISIBLE);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.VISIBLE);
      if (mSyncStatusLayout != null) {
        mSyncStatusLayout.setVisibility(View.GONE);
      }
    }

    mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
    // Stop Animation
    mHeaderChrysanthemumAd.stop();
  }

  @Override
  public void changeToRefreshing() {
    Log.i("CardSync", "changeToRefreshing");
    String gmail = MySetting.queryData(100);
    if (gmail != null && gmail.length() > 0) {
      if (((MainActivity) mContext).mSyncService != null) {
        // When a sync is already running, mCurrentText (possibly a progress string) is kept rather
        // than reset to the generic text.
        if (((MainActivity) mContext).mSyncService.isSyncing()) {
          mHeaderStatusTv.setText(mCurrentText);
        } else {
          mHeaderStatusTv.setText(mRefreshingText);
          mCurrentText = mRefreshingText;
        }
      } else {
        mHeaderStatusTv.setText(mRefreshingText);
        mCurrentText = mRefreshingText;
      }
      mHeaderChrysanthemumIv.setVisibility(View.VISIBLE);
      // startAnimation
      mHeaderChrysanthemumAd.start();

      mSyncStatusButton.setVisibility(View.GONE);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.GONE);

      String sync_time = MySetting.queryData(101);
      if (sync_time != null && sync_time.length() > 0) {
        String sync_last_time = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(sync_time));

        mSyncTimeTv.setText(sync_last_time);
        mSyncTimeTv.setVisibility(View.VISIBLE);
      } else {
        mSyncTimeTv.setVisibility(View.GONE);
      }

      if (mSyncStatusLayout != null) {
        mSyncStatusLayout.setVisibility(View.VISIBLE);
      }

      if (((MainActivity) mContext).mSyncService != null) {
        Log.i("CardSync", "changeToRefreshing isSyncing=" + ((MainActivity) mContext).mSyncService.isSyncing());
      } else {
        // Binding is only requested here. The sync starts below only if mSyncService is already
        // set by the time that check runs.
        Log.i("CardSync", "changeToRefreshing mSyncService=" + ((MainActivity) mContext).mSyncService);
        ((MainActivity) mContext).doBindService();
      }

      // Starts a sync only when the service is bound and idle, so pulling during a sync does not
      // start a second one.
      if (((MainActivity) mContext).mSyncService != null && !((MainActivity) mContext).mSyncService.isSyncing()) {
        if (mSyncStatusButton != null) {
          mSyncStatusButton.setVisibility(View.GONE);
        }
        ((MainActivity) mContext).mSyncService.setHandler(((MainActivity) mContext).mSyncHandler);
        ((MainActivity) mContext).mSyncService.setRefreshHandler(mHandler);
        ((MainActivity) mContext).mSyncService.setSkipDelete(false);
        ((MainActivity) mContext).mSyncService.doSync(true);
      }
    } else {
      // No account: show the login prompt and button in place of the spinner.
      mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
      mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
      // Stop Animation
      mHeaderChrysanthemumAd.stop();

      mSyncStatusButton.setText(R.string.Sync_Login);
      mSyncStatusButton.setVisibility(View.VISIBLE);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.VISIBLE);
      if (mSyncStatusLayout != null) {
        mSyncStatusLayout.setVisibility(View.GONE);
      }
    }

    // The arrow is hidden in both branches, because the refreshing state never shows it.
    mHeaderArrowIv.clearAnimation();
    mHeaderArrowIv.setVisibility(View.GONE);
  }

  @Override
  public void onEndRefreshing() {
    String gmail = MySetting.queryData(100);
    if (gmail != null && gmail.length() > 0) {
      // A zero duration snaps the arrow back to its base angle at once before hiding it, so the
      // next pull starts from the unrotated position.
      mDownAnim.setDuration(0);
      mHeaderArrowIv.startAnimation(mDownAnim);
      mHeaderArrowIv.setVisibility(View.GONE);

      mSyncStatusButton.setVisibility(View.GONE);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.GONE);
    } else {
      mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
      mHeaderArrowIv.setVisibility(View.GONE);

      mSyncStatusButton.setText(R.string.Sync_Login);
      mSyncStatusButton.setVisibility(View.VISIBLE);
      if (mSyncButtonLayout != null)
        mSyncButtonLayout.setVisibility(View.VISIBLE);
    }

    mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
    // Stop Animation
    mHeaderChrysanthemumAd.stop();

    // The status layout is hidden whether or not an account exists.
    if (mSyncStatusLayout != null) {
      mSyncStatusLayout.setVisibility(View.GONE);
    }

    // Clears the stored message, since the refresh it described has ended.
    MainActivity.mLastSyncMessage = null;
  }

  @Override
  public void handleScale(float scale, int moveYDistance) {
  }
}
