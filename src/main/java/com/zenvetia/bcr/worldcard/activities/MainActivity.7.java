package com.zenvetia.bcr.worldcard.activities;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class MainActivity extends FragmentStateLossActivity
{

    public FrameLayout mLeftFrame;

    /**
     * True from the moment a tips sequence is scheduled until it ends; orientation stays locked
     * for that whole time.
     */
    public boolean mIsShowingTips = false;



    private LeftDrawerFragment mLeftDrawerFragment;

    protected Handler mHandler;

    public static SyncService mSyncService;
    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;

    // Card list for current group
    public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();

    // left drawer
    public static LeftDrawerAdapter mLeftDrawerAdapter;


    private int mWarningType;
    private AlertDialog mSyncWarningDialog;

	private void showAlertDialog()
	{
		int buttonResID = R.string.Sync_re_download;
		int resId = R.string.Sync_clear_phone_sync_message;
		// Type 1 switches to the cloud message and the re-upload button; every other value keeps
		// the phone message and re-download.
		if (mWarningType == 1)
		{
			resId = R.string.Sync_clear_cloud_sync_message;
			buttonResID = R.string.Sync_re_upload;
		}

		// A new dialog is built only when none is on screen, so repeated calls do not stack
		// warning dialogs.
		if (mSyncWarningDialog == null || !mSyncWarningDialog.isShowing())
		{
			mSyncWarningDialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(resId).setPositiveButton(R.string.Sync_Sync, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//do nothing. We need to override the listener later on to control the button action.
				}
			}).setNeutralButton(buttonResID, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//do nothing. We need to override the listener later on to control the button action.
				}
			}).setNegativeButton(R.string.Sync_Logout, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//do nothing. We need to override the listener later on to control the button action.
				}
			}).show();

			// Each button's listener is replaced on the shown dialog because getButton only
			// returns the buttons after show(), and a View listener skips the dialog's automatic
			// dismiss; each handler below dismisses the dialog itself, after its own work has
			// started.
			mSyncWarningDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// This syncs with deletes skipped and leaves the sync table as it is.
					mSyncService.setSkipDelete(true);
					mSyncService.doSync(true);
					// The isFinishing check keeps the dismiss from running on an activity that is
					// closing.
					if (mSyncWarningDialog != null && mSyncWarningDialog.isShowing() && !isFinishing())
					{
						mSyncWarningDialog.dismiss();
					}
				}
			});


			mSyncWarningDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
					progressDialog.setCancelable(false);
					progressDialog.show();

					// This local handler, not the field, gets the worker's message. It is created
					// while the click runs on the UI thread, so handleMessage runs there and may
					// touch views. The worker only ever sends 0.
					Handler mHandler = new Handler()
					{
						@Override
						public void handleMessage(Message aMessage)
						{
							if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
							{
								progressDialog.dismiss();
							}

							if (aMessage.what != 0)
							{
								return;
							}

							// These settings are blanked before the drawer refresh, so the drawer
							// shows the cleared state.
							MySetting.updateData(101, "");
							MySetting.updateData(104, "");


							// Reset the drawerFragment sync last info UI
							if (mLeftDrawerFragment != null)
							{
								mLeftDrawerFragment.refreshUI();
							}


							if (mLeftDrawerAdapter != null)
							{
								AppPreferenceManager.getInstance();

								boolean isShowDefault = AppPreferenceManager.getLoginSyncValue(MainActivity.this);
								ArrayList<GroupModel> categories = DBManager.mGroup.queryGroups(isShowDefault);
								if (mLeftDrawerAdapter != null)
								{
									mLeftDrawerAdapter.putItems(MainActivity.this, categories);
								}
								mLeftDrawerAdapter.notifyDataSetChanged();
							}

							// Sync again.
							mSyncService.setSkipDelete(true);
							mSyncService.doSync(true);
						}
					};

					// The running flag is cleared before the sync table is changed; the doSync in
					// the handler then starts a fresh sync.
					SyncService.setRunning(false);

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Type 1 rebuilds the sync table, matching the re-upload button; any
							// other type deletes it, matching re-download.
							if (mWarningType == 1)
							{
								DBManager.mSync.rebuildSyncTable(MainActivity.this);
							}
							else
							{
								DBManager.mSync.deleteSyncTable();
							}
							mHandler.sendEmptyMessage(0);
						}
					}).start();

					if (mSyncWarningDialog != null && mSyncWarningDialog.isShowing() && !isFinishing())
					{
						mSyncWarningDialog.dismiss();
					}
				}
			});

			mSyncWarningDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
					progressDialog.setCancelable(false);
					progressDialog.show();

					Handler mHandler = new Handler()
					{
						@Override
						public void handleMessage(Message aMessage)
						{
							if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
							{
								progressDialog.dismiss();
							}

							if (aMessage.what != 0)
							{
								return;
							}

							// Logout also blanks setting 100 and, unlike the neutral button, ends
							// without starting another sync.
							MySetting.updateData(100, "");
							MySetting.updateData(101, "");
							MySetting.updateData(104, "");


							// Reset the drawerFragment sync last info UI
							if (mLeftDrawerFragment != null)
							{
								mLeftDrawerFragment.refreshUI();
							}

							if (mLeftDrawerAdapter != null)
							{
								mLeftDrawerAdapter.notifyDataSetChanged();
							}

							if (mMainFragmentPagerAdapter != null)
							{
								if (mMainFragmentPagerAdapter.mCardHolderFragment != null)
								{
									mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
								}
							}
						}
					};

					SyncService.setRunning(false);

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							DBManager.mSync.rebuildSyncTable(MainActivity.this);
							mHandler.sendEmptyMessage(0);
						}
					}).start();

					if (mSyncWarningDialog != null && mSyncWarningDialog.isShowing() && !isFinishing())
					{
						mSyncWarningDialog.dismiss();
					}
				}
			});
		}

	}


	/**
	 * This closes the card holder's floating menu only when the adapter and its fragment exist;
	 * otherwise it does nothing.
	 */
	private void closeFloatingActionMenu()
	{
		if (mMainFragmentPagerAdapter != null)
		{
			if (mMainFragmentPagerAdapter.mCardHolderFragment != null)
			{
				mMainFragmentPagerAdapter.mCardHolderFragment.closeFloatingActionMenu();
			}
		}
	}




    private boolean hasCardFromCardList(String aCardID)
    {
        boolean isFound = false;
        // The list is static and shared, so every pass over it here locks on the list itself.
        synchronized (mGroupCardList)
        {
            for (CardModel ptr : mGroupCardList)
            {
                if (ptr.mID.equalsIgnoreCase(aCardID))
                {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }



    private void batchCardHolderList(Context aContext, CardModel aCardModel, int aSortType)
    {
        // A card whose ID matches one already listed, ignoring case, is dropped, so adding a card
        // twice leaves the list unchanged.
        if (hasCardFromCardList(aCardModel.mID) == true)
        {
            return;
        }

        // An empty list simply takes the card; the sort below still runs for name and company
        // order.
        if (mGroupCardList.size() != 0)
        {
            boolean isFind;
            // 0: sort by name, 1: sort by company
            if(aSortType == 0 || aSortType == 1)
            {
                isFind = false;
                int j = 0;
                synchronized (mGroupCardList)
                {
                    Iterator<CardModel> it = mGroupCardList.iterator();
                    while (it.hasNext())
                    {
                        CardModel ptr = it.next();
                        // The card goes in front of the first card with the same letter, so it
                        // starts inside its letter group before the re-sort; with no match it is
                        // appended.
                        if (ptr.mLetter.equalsIgnoreCase(aCardModel.mLetter))
                        {
                            mGroupCardList.add(j, aCardModel);
                            isFind = true;
                            break;
                        }
                        j++;
                    }
                    if (!isFind)
                    {
                        mGroupCardList.add(aCardModel);
                    }
                }
            }
            else
            {
                int j = 0;
                synchronized (mGroupCardList)
                {
                    Iterator<CardModel> it = mGroupCardList.iterator();
                    while (it.hasNext())
                    {
                        CardModel ptr = it.next();
                        if (aSortType == 5)
                        {
                            // Times are compared as strings, so the order is chronological only
                            // when they share one fixed-width format.
                            if (aCardModel.mModifiedTime.compareToIgnoreCase(ptr.mModifiedTime) > 0)
                            {
                                if(j>0)
                                    mGroupCardList.add(j-1, aCardModel);
                                else
                                    mGroupCardList.add(j, aCardModel);
                                break;
                            }
                        }
                        else
                        {
                            if (aCardModel.mCreatedTime.compareToIgnoreCase(ptr.mCreatedTime) > 0)
                            {
                                if(j>0)
                                    mGroupCardList.add(j-1, aCardModel);
                                else
                                    mGroupCardList.add(j, aCardModel);
                                break;
                            }
                        }
                        j++;
                    }
                }
            }
        }
        else
        {
            mGroupCardList.add(aCardModel);
        }

        // The language comparator groups cards by index letter; the per-letter pass below relies
        // on equal letters being adjacent.
        if(aSortType == 0 || aSortType == 1)
        {
            synchronized (mGroupCardList)
            {
                // Index modes 1 to 5 pick a language comparator; any other value falls back to
                // English order.
                switch (CardModelManager.getSortLangFromIndexMode(aContext))
                {
                    case 1:
                        Collections.sort(mGroupCardList, new KoreanComparator());
                        break;
                    case 2:
                        Collections.sort(mGroupCardList, new HiraganaComparator());
                        break;
                    case 3:
                        Collections.sort(mGroupCardList, new ZhuyinComparator());
                        break;
                    case 4:
                        Collections.sort(mGroupCardList, new PinyinComparator());
                        break;
                    case 5:
                        Collections.sort(mGroupCardList, new StrokeComparator());
                        break;
                    default:
                        Collections.sort(mGroupCardList, new EnglishComparator());
                        break;
                }
            }

            String ptrIndexLetter = null;
            int startPosition = 0;
            int i = 0;
            int endPosition;

            // Sorts each run of cards that share an index letter by name or company. Example with
            // letters A,A,B,B,B: at i=2 the letter changes, so [0,2) is sorted and a run starts at
            // 2; at i=4, the last card, the end moves to 5 and [2,5) is sorted.
            synchronized (mGroupCardList)
            {
                Iterator<CardModel> it = mGroupCardList.iterator();
                while (it.hasNext())
                {
                    CardModel ptr = it.next();

                    if (ptrIndexLetter == null)
                    {
                        ptrIndexLetter = ptr.mLetter;
                        startPosition = i;
                    }
                    else if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) || i == mGroupCardList.size() - 1)
                    {
                        endPosition = i;
                        if (aSortType == 0)
                        {
                            // This first sort covers the run that ends just before the current
                            // card.
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new NameComparator());
                        }
                        else if (aSortType == 1)
                        {
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new CompanyComparator());
                        }

                        // A last card with a new letter is a run of one, so the end stays at its
                        // index; otherwise the end moves past it so the last card is sorted with
                        // its run.
                        if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) && i == mGroupCardList.size() - 1)
                        {
                            if (i == mGroupCardList.size() - 1)
                            {
                                endPosition = mGroupCardList.size() - 1;
                            }
                        }
                        else
                        {
                            if (i == mGroupCardList.size() - 1)
                            {
                                endPosition = mGroupCardList.size();
                            }
                        }

                        if (aSortType == 0)
                        {
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new NameComparator());
                        }
                        else if (aSortType == 1)
                        {
                            Collections.sort(mGroupCardList.subList(startPosition, endPosition), new CompanyComparator());
                        }
                        ptrIndexLetter = ptr.mLetter;
                        startPosition = i;
                    }

                    i++;
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Tips function
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private void showRightDrawerTips()
    {
        // The tip shows until the user clicks through it. This early return still unlocks
        // orientation so an earlier lock is not left in place.
        if(AppPreferenceManager.getInstance().getIsFirstOpenNotify(this) == false)
        {
            unlockOrientation();
            return;
        }

        mIsShowingTips = true;
        lockOrientation();
        // Posting with zero delay defers building the tips until the current UI message has
        // finished.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                TipsManager tipsManager = new TipsManager(new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // Only a click marks the tip as seen. Any other message still unlocks
                        // orientation and clears the flag, so the tip comes back next time.
                        if (msg.what == R.id.click_tips)
                        {
                            AppPreferenceManager.getInstance().setIsFirstOpenNotify(MainActivity.this , false);
                        }

                        unlockOrientation();
                        mIsShowingTips = false;

                        super.handleMessage(msg);
                    }
                });

                // The title, value and id arrays are read by the same index and must keep the same
                // length.
                String[] title = {getString(R.string.Tip_title_rightdrawer_notify)};
                String[] value = {getString(R.string.Tip_content_rightdrawer_notify)};
                int[] id_ = {R.id.tips_rightdrawer_notify};

                for (int i = 0; i < title.length; i++)
                {
                    TipsWindow tipsWindow = new TipsWindow(MainActivity.this);
                    tipsWindow.setTitle(title[i]);
                    tipsWindow.setDescription(value[i]);
                    tipsWindow.setMainTarget(new ViewTarget(id_[i], MainActivity.this));
                    tipsWindow.setMainTargetVisible(true);
                    tipsWindow.setButtonDismiss(true);
                    tipsWindow.setDrawType(FocusRegionType.RECT);
                    tipsManager.add(tipsWindow);
                }

                ArrayList<TipsWindow> tipsWindowList = tipsManager.getTipsWindowList();
                if (tipsWindowList != null && tipsWindowList.size() > 0)
                {
                    tipsManager.play();
                }
                else
                {
                    unlockOrientation();
                    mIsShowingTips = false;
                }
            }
        }, 0);
    }

    private void showLeftDrawerTips()
    {
        // The category tips also show only until clicked through; skipping them still unlocks
        // orientation.
        if(AppPreferenceManager.getInstance().getIsFirstOpenCategory(this) == false)
        {
            unlockOrientation();
            return;
        }

        mIsShowingTips = true;
        lockOrientation();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                TipsManager mTipsManager = new TipsManager(new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        if (msg.what == R.id.click_tips)
                        {
                            AppPreferenceManager.getInstance().setIsFirstOpenCategory(MainActivity.this , false);
                        }

                        unlockOrientation();
                        mIsShowingTips = false;

                        super.handleMessage(msg);
                    }
                });

                String[]	title	=	{getString(R.string.Tip_title_leftdrawer_category),
                                         getString(R.string.Tip_title_leftdrawer_edit_category),
                                         getString(R.string.Tip_title_leftdrawer_gmail_login)};
                String[]	value	=	{getString(R.string.Tip_content_leftdrawer_category),
                                         getString(R.string.Tip_content_leftdrawer_edit_category),
                                         getString(R.string.Sync_GoogleContactsSync)};


                // Walk the left drawer's view tree down to the text of the second category item
                LinearLayout linearLayoutLeftFrame = (LinearLayout)mLeftFrame.getChildAt(0);
                // These child indices are fixed, so the casts fail if the drawer layout changes.
                // getChildAt(1) on the RecyclerView needs at least two category rows laid out.
                FrameLayout frameLayoutCategory = (FrameLayout)linearLayoutLeftFrame.getChildAt(1);

                RecyclerView recyclerView = (RecyclerView)frameLayoutCategory.getChildAt(0);
                FrameLayout frameLayoutSecondCategory = (FrameLayout)recyclerView.getChildAt(1);
                LinearLayout linearLayoutItemFrame = (LinearLayout )frameLayoutSecondCategory.getChildAt(0);
                LinearLayout linearLayoutTextFrame = (LinearLayout)linearLayoutItemFrame.getChildAt(1);
                LinearLayout linearLayoutTextWrapFrame = (LinearLayout)linearLayoutTextFrame.getChildAt(0);
                TextView linearLayoutText = (TextView)linearLayoutTextWrapFrame.getChildAt(0);

                int[] id_ = {linearLayoutText.getId(),
                             mLeftDrawerFragment.mButtonGroupSectionSettings.getId(),
                             mLeftDrawerFragment.mTextLoginLogoutLeft.getId()};

                for (int i = 0; i < title.length; i++)
                {
                    TipsWindow mTipsWindow = new TipsWindow(MainActivity.this);
                    mTipsWindow.setTitle(title[i]);
                    mTipsWindow.setDescription(value[i]);
                    mTipsWindow.setMainTarget(new ViewTarget(id_[i], MainActivity.this));
                    mTipsWindow.setMainTargetVisible(true);
                    mTipsWindow.setButtonDismiss(true);

                    mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
                    mTipsManager.add(mTipsWindow);
                }

                ArrayList<TipsWindow> tipsWindowList = mTipsManager.getTipsWindowList();
                if(tipsWindowList != null && tipsWindowList.size() > 0)
                {
                    mTipsManager.play();
                }
                else
                {
                    unlockOrientation();
                    mIsShowingTips = false;
                }
            }
        }, 0);

    }

}
