/*
 * Shows one business card's image on a view pager page, with a favorite star, a front/back switch,
 * social search buttons and an action bar of call, SMS, e-mail, map and website buttons.
 * newInstance stores the activity, context and Global in static fields and the card ID in the
 * instance. onCreateView reads the card record and its image, wires the buttons in
 * setButtonControl and starts loadBusinessCard, whose worker thread produces a bitmap and posts a
 * finish message to mHandler on the UI thread. The action bar's visibility is shared across pages
 * through the static ImageViewPages.mIsShowBar flag, and mGoneTimerRunnable hides the bar ten
 * seconds after each show. A single-finger tap toggles the bar, and an action button with several
 * matching fields opens a choice dialog before doAction launches an intent.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.image.CardImage;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.utility.SyncUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Each instance is bound to one card through mCardID, which survives recreation via
 * onSaveInstanceState; the static context fields are shared by all instances and are overwritten
 * by every newInstance and onCreate call.
 */
public final class ImageViewFragment extends Fragment
{
	// Card ID
	private String			mCardID			= "";

	// Layoutinflate
	private static LayoutInflater mLayoutInflater = null;

	// Card model
	private WCXF_CardModel	mCardModel			= null;

	/**
	 * Front/back switch; it is invisible when the card's Back.jpg is missing, and loadBusinessCard
	 * sets its background to the add-image or the switch drawable depending on that file.
	 */
	private ImageButton		mSwitchButton			= null;

	/**
	 * View that draws mCardBitmap; setButtonControl looks it up in the inflated layout, so it
	 * stays null until onCreateView has run.
	 */
	private CardImage mCardImage				= null;

	// Card bitmap
	private Bitmap mCardBitmap					= null;

	// Private parameter
	private boolean mIsLoading					= false;
	/**
	 * Number of pointers down in the current gesture: set to 1 on ACTION_DOWN, raised by each
	 * extra pointer and reset to 0 on ACTION_UP; a value of 2 marks a two-finger gesture.
	 */
	private int nNumberPoints					= 0;
	/**
	 * Action button ID the choice dialog was opened for; the dialog's item click reads it again,
	 * so it must be set before ChoiceFieldActionDLG is called.
	 */
	private int mViewID							= -1;

	/**
	 * Largest movement in pixels, taken as the larger of the X and Y offsets from the touch-down
	 * point, that still counts as a tap; a finger moving 30 right and 60 down has distance 60 and
	 * is not a tap.
	 */
	private static final int MAX_DISTANCE		= 50;
	/**
	 * Largest distance reached in the current single-pointer gesture, reset to 0 on every
	 * ACTION_DOWN.
	 */
	private int mMaxDistance					= 0;
	/**
	 * Delay in milliseconds before mGoneTimerRunnable hides a shown action bar.
	 */
	private static final int GONE_TIMER			= 10 * 1000; //10 sec

	// Handler
	private Handler mTimerHandler				= new Handler();

	// Dialog
	private Dialog mActionDialog				= null;
	/**
	 * Both dialog fields are dismissed and nulled in onSaveInstanceState and onDestroyView, so
	 * neither window is left open after the fragment's view goes away.
	 */
	private Dialog mWarnDialog					= null;

	// Application
	private static Global mGlobal 				= null;

	// Favorite
	private boolean mIsFavorite					= false;

	// Context
	private static Context mContext				= null;
	/**
	 * mActivity is set only by newInstance and is the context the choice dialog is built on, while
	 * onCreate replaces mContext with getActivity().
	 */
	private static Activity mActivity			= null;

	// Action bar
	private LinearLayout mActionBar				= null;

	// Touch start point
	private int mStartX = 0;
	/**
	 * Touch-down coordinates that each ACTION_MOVE measures its distance from.
	 */
	private int mStartY = 0;

	// Show the back image
	private boolean mIsSwitchToBackImage = false;

	// Social
	private ImageButton mFacebookButton			= null;
	private ImageButton mTwitterButton			= null;
	private ImageButton mLinkedinButton			= null;

	/**
	 * Bundle key under which the card ID is saved and restored.
	 */
	private static final String KEY_CONTENT		= "ImageFragment:Content";

	/**
	 * The static fields set here are shared by all pages, so the most recently created fragment's
	 * activity and context apply to all of them; only the card ID is stored per instance.
	 */
	public static ImageViewFragment newInstance(Activity aActivity, Context aContext, String aCardID)
	{
		// The application object must be the Global subclass, or this cast throws
		// ClassCastException.
		mGlobal = (Global)aActivity.getApplicationContext();
		mActivity = aActivity;
		mContext = aContext;

		ImageViewFragment fragment = new ImageViewFragment();
		fragment.mCardID = aCardID;

		return fragment;
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		// mContext is static and is set before onCreate only by newInstance; if it is still null
		// here, the shared MyViewPager.mIsFinish flag is raised.
		if (mContext == null) // Finish the activity
			MyViewPager.mIsFinish = true;

		// Refresh the static context and Global from the attached activity so that later calls use
		// the current activity.
		mContext = getActivity();
		mGlobal = (Global)getActivity().getApplicationContext();

		// When the fragment is restored, the card ID saved in onSaveInstanceState replaces any ID
		// from newInstance.
		if (aSavedInstanceState != null)
		{
			if (aSavedInstanceState.containsKey(KEY_CONTENT))
				mCardID = aSavedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A bitmap that is still held is redrawn at default scale; once onSaveInstanceState or
		// onDestroyView has recycled and nulled it, the card is decoded again from the model
		// instead.
		if (mCardBitmap != null && mCardImage != null)
		{
			mCardImage.resetScale();
			mCardImage.resetCardImage(mCardBitmap);
			mCardImage.invalidate();
		}
		else if (mCardImage != null && mCardModel != null)
		{
			Configuration config = getResources().getConfiguration();
			loadBusinessCard(false, config.orientation);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroy();

		// Same teardown as onSaveInstanceState: the dialogs are closed and the bitmap is recycled
		// because the view that draws it is going away.
		if (mActionDialog != null)
		{
			mActionDialog.dismiss();
			mActionDialog = null;
		}

		if (mWarnDialog != null)
		{
			mWarnDialog.dismiss();
			mWarnDialog = null;
		}

		if (mCardBitmap != null)
		{
			// Nulling after recycle makes onResume and loadBusinessCard take the reload path
			// rather than reuse freed pixels.
			mCardBitmap.recycle();
			mCardBitmap = null;
		}

		if (mCardImage != null)
			mCardImage.clear();
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState)
	{
		View view = null;
		LinearLayout layout = null;

		// Without a Global the method returns a null layout and nothing is loaded.
		if (mGlobal != null)
		{
			// The front/back choice is read from Global, so every new page opens on the side the
			// user last chose.
			mIsSwitchToBackImage = mGlobal.mIsSwitchToBackImage;
			// Kept in a static field because the worker thread in loadBusinessCard passes it to
			// getFakeCard.
			mLayoutInflater = aInflater;
			if (mCardID != null)
			{
				String directory = CommonUtility.getStorageCardDirectory(mContext);

				// Read data from internal DB
				mCardModel = WCXF_Utility.queryCardRecord(mContext, null, mCardID);

				// The record and image must be read before setButtonControl, which dereferences
				// mCardModel for the favorite state, the Back.jpg path and the field list.
				WCXF_Utility.readItemImage(directory, mCardID, mCardModel);
			}

			view = setButtonControl(aInflater);
			// The bar is shown on the first page created, or on any page created while the shared
			// flag says the bar is shown, and the hide timer is started.
			if (mGlobal.mIsIVFFirstEntry || ImageViewPages.mIsShowBar == true)
			{
				mGlobal.mIsIVFFirstEntry = false;

				if (mActionBar != null)
					mActionBar.setVisibility(View.VISIBLE);

				ImageViewPages.mIsShowBar = true;
				mTimerHandler.postDelayed(mGoneTimerRunnable, GONE_TIMER);
			}

			// Load business card
			Configuration config = getResources().getConfiguration();
			loadBusinessCard(false, config.orientation);

			// Wraps the inflated view in a centered layout that fills its parent.
			layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			layout.setGravity(Gravity.CENTER);
			layout.addView(view);
		}

		return layout;
    }

	@Override
	public void onSaveInstanceState(Bundle aOutState)
	{
		super.onSaveInstanceState(aOutState);
		// Only the card ID is saved; onCreateView rebuilds the model and image from storage when
		// the view is recreated.
		aOutState.putString(KEY_CONTENT, mCardID);

		if (mActionDialog != null)
		{
			mActionDialog.dismiss();
			mActionDialog = null;
		}

		if (mWarnDialog != null)
		{
			mWarnDialog.dismiss();
			mWarnDialog = null;
		}

		// The bitmap is recycled here too, so onResume reloads it from the model.
		if (mCardBitmap != null)
		{
			mCardBitmap.recycle();
			mCardBitmap = null;
		}

		if (mCardImage != null)
			mCardImage.clear();
	}

    /**
     * Brings this page's bar in line with the shared ImageViewPages.mIsShowBar flag: a shown bar
     * gets a fresh full GONE_TIMER, and otherwise any pending hide is removed and the bar is
     * hidden.
     */
    public void setActionBar()
    {
		if (ImageViewPages.mIsShowBar)
		{
			// Removing before posting keeps a single pending hide, so an earlier callback cannot
			// cut the new ten-second window short.
			mTimerHandler.removeCallbacks(mGoneTimerRunnable);

			if (mActionBar != null)
				mActionBar.setVisibility(View.VISIBLE);

			mTimerHandler.postDelayed(mGoneTimerRunnable, GONE_TIMER);
        }
        else
        {
			mTimerHandler.removeCallbacks(mGoneTimerRunnable);

			if (mActionBar != null)
	        	mActionBar.setVisibility(View.GONE);
        }
    }

	/**
	 * Hides the bar only if it is still on screen, and clears the shared flag so that other pages
	 * also treat the bar as hidden.
	 */
	private Runnable mGoneTimerRunnable = new Runnable()
    {
		public void run()
        {
			if (mActionBar != null && mActionBar.isShown())
			{
				mGlobal.mIsIVFFirstEntry = false;

				ImageViewPages.mIsShowBar = false;
	        	mActionBar.setVisibility(View.GONE);
	        }
        }
    };

    /**
	 * Handler
	 */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message aMessage)
		{
			// Runs on the UI thread after a worker in loadBusinessCard has set mCardBitmap;
			// clearing mIsLoading here lets the next load start.
			if (aMessage.what == R.id.udm_loadbusinesscard_finish)
			{
				mIsLoading = false;

				// The image view is disabled while its bitmap is swapped and enabled again
				// afterwards.
				setEnableComponent(false);

				mIsLoading = false;

				// The bitmap is null when decoding threw, and in that case no new image is set.
				if (mCardBitmap != null && mCardImage != null)
				{
					mCardImage.resetScale();
					mCardImage.setCardImage(mCardBitmap);
				}
				
				setEnableComponent(true);
			}
		}
	};

	/**
	 * Favorite
	 */
	private View.OnClickListener mFavoriteBtnClickListener = new View.OnClickListener()
	{
		// Toggles the favorite state in memory and in storage, refreshes the group label, then
		// marks the card's sync entry as modified; double-click on the image is turned off while
		// this runs.
		public void onClick(View aView)
		{
			// Set the flag
			setDoubleClick(false);
			mGlobal.mIsReloadData = true;

			// Set status of favorite button
			mIsFavorite = !mIsFavorite;
			// The lookup runs on the clicked view itself, so the star is found only when the
			// clicked view is or contains viewer_star.
			ImageButton favoriteCheckBox = (ImageButton) aView.findViewById(R.id.viewer_star);
			if (favoriteCheckBox != null)
			{
				if (mIsFavorite)
				{
					// Update favorite record
					WCXF_Utility.addFavorites(mContext, mCardModel);

					// Change drawable
					favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_rating_on_button));
				}
				else
				{
					// Update favorite record
					WCXF_Utility.deleteFavorites(mContext, mCardModel.mWCCardInfo.mCardID);

					// Change drawable
					favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_rating_off_button));
				}
			}

			// Set group to view
			setGroupView(aView);

			// Get sync entry
			SQLiteDatabase mySQL = WCXF_Utility.getSQLiteDatabase(mContext, true);
			// Sync bookkeeping: the entry is stamped with the current sync date and status 1, and
			// an entry whose action is 0 gets action 2 if mGoogleID is null or empty and 1
			// otherwise; entries with a non-zero action keep it.
			if (mySQL != null)
			{
				SyncEntry syncEntry = SyncUtility.querySyncContact(mContext, mySQL, mCardModel.mWCCardInfo.mCardID);
				if (syncEntry != null)
				{
					// Set sync entry
					syncEntry.mModifiedTime = DateUtility.getSyncNowDate();
					syncEntry.mStatus = 1;
					if (syncEntry.mAction == 0)
					{
						if (syncEntry.mGoogleID == null || syncEntry.mGoogleID.length() == 0)
							syncEntry.mAction = 2;
						else
							syncEntry.mAction = 1;
					}

					// Sync entry
					SyncUtility.updateSyncContactByLocal(mContext, mySQL, syncEntry);
				}
			}

			setDoubleClick(true);
		}
	};

	/**
	 * Switch card
	 */
	private View.OnClickListener mSwitchBtnClickListener = new View.OnClickListener()
	{
		// Acts only when the card has a Back.jpg: it flips the side, stores the choice in Global
		// for other pages, reads that side's image into the model and reloads.
		public void onClick(View aView)
		{
			setDoubleClick(false);
			String fileName = CommonUtility.getAbsoluteFileName(mContext, 0, mCardModel.mWCCardInfo.mCardID, "Back.jpg");
			File file = new File(fileName);
			if (file != null && file.exists() == true)
			{
				mIsSwitchToBackImage = !mIsSwitchToBackImage;
				mGlobal.mIsSwitchToBackImage = mIsSwitchToBackImage;
				if (mIsSwitchToBackImage) // Back
					WCXF_Utility.readCardImage(mContext, mCardModel, true);
				else // Front
					WCXF_Utility.readCardImage(mContext, mCardModel, false);

				// Load business card
				Configuration config = getResources().getConfiguration();
				// loadBusinessCard ignores calls while mIsLoading is true, so a switch made during
				// a running load does not start a second decode.
				loadBusinessCard(false, config.orientation);
			}
			setDoubleClick(true);
		}
	};

	/**
	 * Other actions -- call, sms, email, map, website
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener()
	{
		// Every action button follows the same pattern: with more than one matching field the
		// choice dialog is opened for that button's ID, otherwise the single value goes to
		// doAction.
		public void onClick(View aView)
	    {
	    	if (aView.getId() == R.id.viewer_call)// CALL
	    	{
				if (hasDuplicateField(mCardModel, R.id.viewer_call))
				{
					mViewID = R.id.viewer_call;
					ChoiceFieldActionDLG().show();
				}
				else
				{
					String number = getFieldValue(mCardModel, R.id.viewer_call);
					doAction(number, R.id.viewer_call);
				}
	    	}
	    	else if (aView.getId() == R.id.viewer_sms)// SMS
	    	{
				if (hasDuplicateField(mCardModel, R.id.viewer_sms))
				{
					mViewID = R.id.viewer_sms;
					ChoiceFieldActionDLG().show();
				}
				else
				{
					String number = getFieldValue(mCardModel, R.id.viewer_sms);
					doAction(number, R.id.viewer_sms);
				}
	    	}
	    	else if (aView.getId() == R.id.viewer_email)// E-mail
	    	{
				if (hasDuplicateField(mCardModel, R.id.viewer_email))
				{
					mViewID = R.id.viewer_email;
					ChoiceFieldActionDLG().show();
				}
				else
				{
					String email = getFieldValue(mCardModel, R.id.viewer_email);
					doAction(email, R.id.viewer_email);
				}
	    	}
	    	else if (aView.getId() == R.id.viewer_map)// Map
	    	{
				if (hasDuplicateField(mCardModel, R.id.viewer_map))
				{
					mViewID = R.id.viewer_map;
					ChoiceFieldActionDLG().show();
				}
				else
				{
					String address = getFieldValue(mCardModel, R.id.viewer_map);
					doAction(address, R.id.viewer_map);
				}
	    	}
	    	else if (aView.getId() == R.id.viewer_website)// Website
	    	{
				if (hasDuplicateField(mCardModel, R.id.viewer_website))
				{
					mViewID = R.id.viewer_website;
					ChoiceFieldActionDLG().show();
				}
				else
				{
					String website = getFieldValue(mCardModel, R.id.viewer_website);
					doAction(website, R.id.viewer_website);
				}
	    	}
		}
	};

	/**
	 * Inflates the page, wires every button and the touch handling, and enables each action button
	 * only if the card has a field of the matching type; mCardModel must be non-null because its
	 * info and field list are read directly.
	 */
	private View setButtonControl(LayoutInflater aInflater)
	{
		View view = aInflater.inflate(R.layout.viewer_tab_image, null);

		/**
		 * Favorite
		 */
		ImageButton favoriteCheckBox = (ImageButton) view.findViewById(R.id.viewer_star);
		if (favoriteCheckBox != null)
		{
			// The star shows the stored favorite state each time the view is built.
			mIsFavorite = WCXF_Utility.queryFavorites(mContext, null, mCardModel.mWCCardInfo.mCardID);
			if (mIsFavorite)
				favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_rating_on_button));
			else
				favoriteCheckBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_rating_off_button));

			favoriteCheckBox.setOnClickListener(mFavoriteBtnClickListener);
		}

		/**
		 * Image
		 */
		mCardImage  = (CardImage)view.findViewById(R.id.image_preview_layout);
		if (mCardImage != null)
		{
			mCardImage.setTag(mCardID);
			mCardImage.requestFocus();
			mCardImage.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View aView, MotionEvent aMotionEvent)
				{
					// ACTION_MASK strips the pointer-index bits so that ACTION_POINTER_DOWN
					// matches for any pointer.
					int action = aMotionEvent.getAction();
					action = action & MotionEvent.ACTION_MASK;
					switch (action)
					{
					case MotionEvent.ACTION_DOWN:
					{
						nNumberPoints = 1;
						mStartX =  (int) aMotionEvent.getX();
						mStartY =  (int) aMotionEvent.getY();

						// Before moving occur, init Max distance is always 0!
						mMaxDistance = 0;

						break;
				    }
			        case MotionEvent.ACTION_POINTER_DOWN:
			        {
			        	// A second finger clears the shared bar flag, and the next move hides the
			        	// bar.
			        	ImageViewPages.mIsShowBar = false;

			        	nNumberPoints += 1;

			        	break;
			        }
					case MotionEvent.ACTION_MOVE:
					{
						// During a two-pointer gesture the bar is hidden on every move event.
						if (nNumberPoints == 2)
						{
							mActionBar.setVisibility(View.GONE);
						}
						else
						{
							if (mActionBar != null)
							{
								// Not in zoom operation
								if (!mCardImage.isScale())
								{
									// Distance is tracked only while the image is not zoomed, so a
									// drag on a zoomed image leaves mMaxDistance at 0.
									int movingX =  (int) aMotionEvent.getX();
									int movingY =  (int) aMotionEvent.getY();

									int distance = 0;
									int distanceX = 0;
									int distanceY = 0;

									// Moving distance from the start point
									distanceX = Math.abs(movingX - mStartX);
									distanceY = Math.abs(movingY - mStartY);

									// Choose the max moving X and Y
									distance = java.lang.Math.max(distanceX, distanceY);
									// Uses the larger axis offset rather than the straight-line
									// length: moving 40 in X and 30 in Y gives 40, under the limit
									// of 50, although the straight-line length is 50.
									if (mMaxDistance < distance)
										 mMaxDistance = distance;
								}
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP:
			        {
						// A single-finger tap with a distance under 50 toggles the bar: a shown
						// bar is hidden and its timer removed, and a hidden bar is shown with the
						// hide timer started; gestures that had a second pointer leave the bar as
						// it is.
						if (nNumberPoints == 1 && ImageViewPages.mIsShowBar)
						{
							if (mMaxDistance < MAX_DISTANCE)
							{
								ImageViewPages.mIsShowBar = false;

								mTimerHandler.removeCallbacks(mGoneTimerRunnable);
								mActionBar.setVisibility(View.GONE);
							}
						}
						else if (nNumberPoints == 1 && ImageViewPages.mIsShowBar == false)
						{
							if (mMaxDistance < MAX_DISTANCE)
							{
								ImageViewPages.mIsShowBar = true;

								mActionBar.setVisibility(View.VISIBLE);
								mTimerHandler.postDelayed(mGoneTimerRunnable, GONE_TIMER);
							}
						}

						// Reset for the next gesture; ACTION_POINTER_UP is not handled, so the
						// count drops only here.
						nNumberPoints = 0;
				    }
				  }

					// Returning false does not consume the event, so the view's own touch handling
					// still runs.
					return false;
				}
			});
		}

		/**
		 * Switch button
		 */
		mSwitchButton = (ImageButton) view.findViewById(R.id.image_preview_switch_button);
		if (mSwitchButton != null)
		{
			// The switch keeps its place in the layout but is invisible when the card has no
			// Back.jpg.
			String fileName = CommonUtility.getAbsoluteFileName(mContext, 0, mCardModel.mWCCardInfo.mCardID, "Back.jpg");
			File file = new File(fileName);
			if (file != null && file.exists() == false)
				mSwitchButton.setVisibility(View.INVISIBLE);
			else
				mSwitchButton.setVisibility(View.VISIBLE);

			mSwitchButton.setOnClickListener(mSwitchBtnClickListener);
		}

	    /**
		 * Social
		 */
		// Facebook
		mFacebookButton = (ImageButton) view.findViewById(R.id.viewer_facebook);
		mFacebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				onSearchFacebook();
			}
		});

		// Twitter
		mTwitterButton = (ImageButton) view.findViewById(R.id.viewer_twitter);
		mTwitterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				onSearchTwitter();
			}
		});

		// Linkedln
		mLinkedinButton = (ImageButton) view.findViewById(R.id.viewer_linkedin);
		mLinkedinButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				onSearchLinkedIn();
			}
		});

		// Hide the LinkedIn button for app version 3
		int appVersion = Define.getAppVersion(mContext);
		if(appVersion == 3)
			mLinkedinButton.setVisibility(View.GONE);

		/**
		 * Action field
		 */
	    boolean hasPhone = false;
	    boolean hasEmail = false;
	    boolean hasAddress = false;
	    boolean hasWebsite = false;
	    for (WCCardField field : mCardModel.mWCCardField)
	    {
	    	if (field.mFieldType == 6)
	    		hasPhone = true;
	    	else if (field.mFieldType == 7)
	    		hasEmail = true;
	    	else if (field.mFieldType == 3)
	    		hasAddress = true;
	    	else if (field.mFieldType == 8)
	    		hasWebsite = true;
	    }

	    // The bar starts hidden; onCreateView shows it afterwards when the first-entry flag or the
	    // shared flag asks for it.
	    mActionBar = (LinearLayout) view.findViewById(R.id.viewer_actionbar);
		if (mActionBar != null)
		{
			mActionBar.setTag(mCardID + "action_tag");
			mActionBar.setVisibility(View.GONE);
		}

		// CALL
		ImageButton callButton = (ImageButton) view.findViewById(R.id.viewer_call);
		// Each action button is disabled, given the shared listener, then enabled only if the scan
		// above found its field type.
		if (callButton != null)
		{
			callButton.setEnabled(false);
        	callButton.setOnClickListener(mButtonClickListener);

        	if (hasPhone)
        		callButton.setEnabled(true);
		}

		// SMS
		ImageButton smsButton = (ImageButton) view.findViewById(R.id.viewer_sms);
		if (smsButton != null)
		{
			smsButton.setEnabled(false);
        	smsButton.setOnClickListener(mButtonClickListener);

        	if (hasPhone)
        		smsButton.setEnabled(true);
		}

		// Map
		ImageButton mapButton = (ImageButton) view.findViewById(R.id.viewer_map);
		if (mapButton != null)
		{
			mapButton.setEnabled(false);
        	mapButton.setOnClickListener(mButtonClickListener);

        	if (hasAddress)
        		mapButton.setEnabled(true);
		}

		// E-mail
		ImageButton emailButton = (ImageButton) view.findViewById(R.id.viewer_email);
		if (emailButton != null)
		{
			emailButton.setEnabled(false);
        	emailButton.setOnClickListener(mButtonClickListener);

        	if (hasEmail)
        		emailButton.setEnabled(true);
		}

		// Website
		ImageButton websiteButton = (ImageButton) view.findViewById(R.id.viewer_website);
		if (websiteButton != null)
		{
			websiteButton.setEnabled(false);
        	websiteButton.setOnClickListener(mButtonClickListener);

        	if (hasWebsite)
        		websiteButton.setEnabled(true);
		}

		return view;
	}

	/**
	 * Only one load runs at a time: mIsLoading is set here and cleared by mHandler. The previous
	 * bitmap is recycled here on the UI thread, which also draws it, and the worker thread decodes
	 * the chosen side scaled to the display size.
	 * A side with no image data gets a generated fake card instead.
	 */
	private void loadBusinessCard(final boolean aIsConfigChanged, int aOrientation)
	{
		// Calls made while a decode is running are dropped, not queued.
		if (mIsLoading == false)
		{
			if (mCardModel != null)
			{
				mIsLoading = true;

				// Get recog language
				mCardModel.mWCCardRecogInfo.mCardFrontRecogLang = PreferenceInfo.getRecognizeLanguage(mContext, false);
				// The recognition languages from preferences are written into the model before any
				// image or fake card is produced.
				mCardModel.mWCCardRecogInfo.mCardRearRecogLang = PreferenceInfo.getRecognizeLanguage(mContext, true);

				// Front selected with front data decodes the front, and back selected with rear
				// data decodes the rear; any other case, such as back selected with no rear data,
				// builds a fake card from the model.
				if (mIsSwitchToBackImage == false && mCardModel.mWCCardRecogInfo.mCardImageFront != null) // Front
				{
					String fileName = CommonUtility.getAbsoluteFileName(mContext, 0, mCardModel.mWCCardInfo.mCardID, "Back.jpg");
					File file = new File(fileName);
					// Without Back.jpg the switch shows the add-image drawable instead of the
					// switch drawable.
					if (file != null && file.exists() == false)
						mSwitchButton.setBackgroundResource(R.drawable.image_preview_add_image_btn);
					else
						mSwitchButton.setBackgroundResource(R.drawable.tab_view_image_switch_btn);

					// The old bitmap is released before the worker allocates the new one, so the
					// two are not held in memory at the same time.
					if (mCardBitmap != null)
					{
						mCardBitmap.recycle();
						mCardBitmap = null;
					}

					new Thread(new Runnable()
					{
						public void run()
						{
							// The finish message is sent even when decoding throws, so mHandler
							// still clears mIsLoading.
							Message message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
							if (mCardModel != null)
							{
								try
								{
									WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
									Display display = wm.getDefaultDisplay();
									mCardBitmap = BitmapUtility.loadBitmapFromData(mCardModel.mWCCardRecogInfo.mCardImageFront, display.getWidth(), display.getHeight());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							message.sendToTarget();
						}
					}).start();
				}
				else if (mIsSwitchToBackImage == true && mCardModel.mWCCardRecogInfo.mCardImageRear != null) // Back
				{
					String fileName = CommonUtility.getAbsoluteFileName(mContext, 0, mCardModel.mWCCardInfo.mCardID, "Back.jpg");
					File file = new File(fileName);
					if (file != null && file.exists() == false)
						mSwitchButton.setBackgroundResource(R.drawable.image_preview_add_image_btn);
					else
						mSwitchButton.setBackgroundResource(R.drawable.tab_view_image_switch_btn);

					if (mCardBitmap != null)
					{
						mCardBitmap.recycle();
						mCardBitmap = null;
					}

					new Thread(new Runnable()
					{
						public void run()
						{
							Message message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
							if (mCardModel != null)
							{
								try
								{
									WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
									Display display = wm.getDefaultDisplay();
									mCardBitmap = BitmapUtility.loadBitmapFromData(mCardModel.mWCCardRecogInfo.mCardImageRear, display.getWidth(), display.getHeight());
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							message.sendToTarget();
						}
					}).start();
				}
				else // Fake card
				{
					if (mCardBitmap != null)
					{
						mCardBitmap.recycle();
						mCardBitmap = null;
					}

					new Thread(new Runnable()
					{
						public void run()
						{
							Message message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
							if (mCardModel != null)
							{
								// The fake card is rendered from the model using the inflater
								// stored by onCreateView.
								mCardBitmap = WCXF_Utility.getFakeCard(mContext, mLayoutInflater, mCardModel);

								// Send to handler
								message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
							}
							message.sendToTarget();
						}
					}).start();
				}
			}
			else
			{
				// With no card record the load is abandoned and a warning dialog is built into
				// mWarnDialog.
				mIsLoading = false;

				// Warn
	            LoadImageWarnDLG();
			}
		}
	}

	/**
	 * Builds a single-button dialog with the load-failed message, replacing any earlier warning,
	 * and returns it without showing it.
	 */
	Dialog LoadImageWarnDLG()
    {
		if (mWarnDialog != null)
		{
			mWarnDialog.dismiss();
			mWarnDialog.cancel();
			mWarnDialog = null;
		}

    	mWarnDialog = new AlertDialog.Builder(mContext).setIcon(R.drawable.bcr_logo)
    					.setTitle(getResources().getString(R.string.app_name))
    					.setMessage(getResources().getString(R.string.image_preview_load_businesscard_failed))
    					.setPositiveButton(getResources().getString(R.string.common_ok_label), new DialogInterface.OnClickListener()
    					{
							public void onClick(DialogInterface aDialog, int aWhichButton)
							{
			                    aDialog.dismiss();
			                    aDialog.cancel();
			                }
		                }).create();

		return mWarnDialog;
    }

	/**
	 * Builds a list dialog of all fields matching mViewID, each labelled by its subtype; a type 6
	 * field with subtype 603 and value 12345 appears as the mobile label followed by ":12345".
	 */
	Dialog ChoiceFieldActionDLG()
	{
		if (mActionDialog != null)
		{
			mActionDialog.dismiss();
			mActionDialog.cancel();
			mActionDialog = null;
		}

		// getFieldValues supplies both the list and the click lookup, so the list order and the
		// item index match; phone subtypes 606 to 608 are left out of both.
		final ArrayList<WCCardField> fields = getFieldValues(mCardModel, mViewID);
		String[] fieldValues = new String[fields.size()];
		int index = 0;
		for (WCCardField field : fields)
		{
			// An unmatched subtype keeps an empty label, so its entry reads ":" followed by the
			// value.
			String fieldText = "";
			if (field.mFieldType == 3)
			{
				switch (field.mFieldSubtype)
				{
				case 301:
					fieldText = getResources().getString(R.string.common_work_label);
					break;

				case 302:
					fieldText = getResources().getString(R.string.common_home_label);
					break;

				case 303:
					fieldText = getResources().getString(R.string.common_other_label);
					break;

				default:
					break;
				}
			}
			else if (field.mFieldType == 7)
			{
				switch (field.mFieldSubtype)
				{
				case 701:
					fieldText = getResources().getString(R.string.common_work_label);
					break;

				case 702:
					fieldText = getResources().getString(R.string.common_home_label);
					break;

				case 703:
					fieldText = getResources().getString(R.string.common_other_label);
					break;

				default:
					break;
				}
			}
			else if (field.mFieldType == 6)
			{
				switch (field.mFieldSubtype)
				{
				case 601:
					fieldText = getResources().getString(R.string.common_work_label);
					break;

				case 602:
					fieldText = getResources().getString(R.string.common_home_label);
					break;

				case 603:
					fieldText = getResources().getString(R.string.common_mobile_label);
					break;

				case 604:
					fieldText = getResources().getString(R.string.common_main_label);
					break;

				case 605:
					fieldText = getResources().getString(R.string.common_iphone_label);
					break;

				case 609:
					fieldText = getResources().getString(R.string.common_other_label);
					break;

				case 611:
					fieldText = getResources().getString(R.string.common_googlevoice_label);
					break;

				default:
					break;
				}
			}
			else if (field.mFieldType == 8)
			{
				switch (field.mFieldSubtype)
				{
				case 801:
					fieldText = getResources().getString(R.string.viewer_web_field_homepage_label);
					break;

				case 802:
					fieldText = getResources().getString(R.string.common_work_label);
					break;

				case 803:
					fieldText = getResources().getString(R.string.common_home_label);
					break;

				case 804:
					fieldText = getResources().getString(R.string.common_other_label);
					break;

				case 805:
					fieldText = getResources().getString(R.string.viewer_menu_facebook_label);
					break;

				case 806:
					fieldText = getResources().getString(R.string.viewer_menu_twitter_label);
					break;

				case 807:
					fieldText = getResources().getString(R.string.common_plurk_label);
					break;

				case 808:
					fieldText = getResources().getString(R.string.viewer_menu_linkedin_label);
					break;

				case 809:
					fieldText = getResources().getString(R.string.viewer_web_field_blog_label);
					break;

				case 810:
					fieldText = getResources().getString(R.string.viewer_web_field_profile_label);
					break;

				default:
					break;
				}
			}

			// Append ":"
			fieldText += ":";

			// The list shows addresses combined with the card's front and rear recognition
			// languages, while the value passed to the action comes from getCombinAddress on the
			// field alone.
			if (field.mFieldType == 3) // Address
			{
				String address = WCXF_Utility.getCombinedAddress(mContext, field, mCardModel.mWCCardInfo.mCardFrontRecogLang, mCardModel.mWCCardInfo.mCardRearRecogLang);
				fieldText += address;
			}
			else
			{
				fieldText += field.mFieldValue;
			}

			fieldValues[index++] = fieldText;
		}

    	// Choosing an item runs the action with the field at the same index and then closes the
    	// dialog.
    	mActionDialog = new AlertDialog.Builder(mActivity).setItems(fieldValues, new DialogInterface.OnClickListener()
    		{
		        public void onClick(DialogInterface aDialog, int aWhich)
		        {
			        WCCardField field = fields.get(aWhich);
					String value;
					if (mViewID == R.id.viewer_map)
						value = WCXF_Utility.getCombinAddress(field);
					else
						value = field.mFieldValue;

					doAction(value, mViewID);

			        // Cancel dialog
		    		if (mActionDialog != null)
					{
		    			mActionDialog.cancel();
		    			mActionDialog = null;
					}
		        }
		    })
		    .setCancelable(true)
		    .setOnKeyListener(new Dialog.OnKeyListener()
		    {
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
		        {
					// Back, search, home and menu keys cancel the dialog; returning false leaves
					// the key unconsumed for normal handling.
					if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU)
					{
						// Cancel dialog
			    		if (mActionDialog != null)
						{
			    			mActionDialog.cancel();
			    			mActionDialog = null;
						}
					}

					return false;
		        }
		    })
		    .create();

		return mActionDialog;
	}

	private void setEnableComponent(boolean aIsEnable)
	{
		if (mCardImage != null)
			mCardImage.setEnabled(aIsEnable);
	}

	/**
	 * Turns the image view's double-click handling on or off; the favorite and switch handlers
	 * turn it off while they run.
	 */
	private void setDoubleClick(boolean aIsEnable)
	{
		if (mCardImage != null)
			mCardImage.setDoubleClick(aIsEnable);
	}

	/**
	 * Reads the card's group label from storage into the viewer_group text view found under aView.
	 */
	private void setGroupView(View aView)
	{
    	if (mCardModel != null && mCardModel.mWCCardInfo != null)
    	{
			TextView groupView = (TextView)aView.findViewById(R.id.viewer_group);
			if (groupView != null)
			{
				String display = WCXF_Utility.queryDisplayGroupRecord(mContext, mCardModel.mWCCardInfo.mCardID);

				groupView.setText(display);
			}
    	}
	}

	/**
	 * Returns the page to the front side and the default image state, then applies the shared bar
	 * flag the same way setActionBar does; only a page showing the back re-reads and reloads its
	 * front image.
	 */
	public void resetImage(Configuration aConfig)
	{
		if (mIsSwitchToBackImage) // Back
		{
			mIsSwitchToBackImage = false;
			mGlobal.mIsSwitchToBackImage = mIsSwitchToBackImage;
			WCXF_Utility.readCardImage(mContext, mCardModel, false);
			
			// Load business card
			loadBusinessCard(false, aConfig.orientation);
		}
		
		if (mCardImage != null)
			mCardImage.resetImage();
		
		if (ImageViewPages.mIsShowBar)
		{
			mTimerHandler.removeCallbacks(mGoneTimerRunnable);
			
			if (mActionBar != null)
				mActionBar.setVisibility(View.VISIBLE);
			
			mTimerHandler.postDelayed(mGoneTimerRunnable, GONE_TIMER);
		}
		else
		{
			mTimerHandler.removeCallbacks(mGoneTimerRunnable);
			
			if (mActionBar != null)
				mActionBar.setVisibility(View.GONE);
		}
	}

    /**
     * Do action
     * @param aValue Value
     * @param aViewID View ID
     */
    private void doAction(String aValue, int aViewID)
    {
    	Intent actionIntent = null;
    	if (aViewID == R.id.viewer_call) // Call
		{
			// Dial and SMS strings have '#' replaced by ',', so "12#34" becomes "tel:12,34";
			// ACTION_CALL starts the call directly and needs the call-phone permission.
			actionIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aValue.replace('#', ',')));
		}
		else if (aViewID == R.id.viewer_sms) // SMS
		{
			actionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + aValue.replace('#', ',')));
		}
		else if (aViewID == R.id.viewer_email) // E-mail
		{
			actionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + aValue));
		}
	    else if (aViewID == R.id.viewer_map) // Map
	    {
    		// Map queries use geo:0,0 with the URL-encoded address as q, so "Main St 1" becomes
    		// geo:0,0?q=Main%20St%201.
    		actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(aValue)));
	    }
		else if (aViewID == R.id.viewer_website) // Website
		{
			actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aValue.contains("://") ? aValue : "http://" + aValue));
		}

        // Calls start directly, other actions through a chooser
        if (aViewID == R.id.viewer_call)
		{
        	if (actionIntent != null)
        		startActivity(actionIntent);
        }
        else
        {
        	if (actionIntent != null)
        		startActivity(Intent.createChooser(actionIntent, null));
        }
    }

    /**
     * Check, if the field has duplicate
     * @param aCardModel Card model
     * @param aViewID View ID
     *
     * @return true -- Has duplicate, false -- Does not
     */
    private boolean hasDuplicateField(WCXF_CardModel aCardModel, int aViewID)
    {
    	// Counts fields of the button's type, including every phone subtype, and stops at the
    	// second match.
    	boolean hasDuplicate = false;

    	if (aCardModel != null)
    	{
	    	int searchFieldID = -1;
	    	if (aViewID == R.id.viewer_call || aViewID == R.id.viewer_sms)
	    		searchFieldID = 6;
	    	else if (aViewID == R.id.viewer_email)
	    		searchFieldID = 7;
	    	else if (aViewID == R.id.viewer_map)
	    		searchFieldID = 3;
	    	else if (aViewID == R.id.viewer_website)
	    		searchFieldID = 8;

			int nCount = 0;
	    	for (WCCardField field : aCardModel.mWCCardField)
	    	{
	    		if (field.mFieldType == searchFieldID)
	    		{
	    			nCount++;
	    			if (nCount > 1)
	    			{
	    				hasDuplicate = true;
	    				break;
	    			}
	    		}
	    	}
    	}

    	return hasDuplicate;
    }

    /**
     * Get field value
     * @param aCardModel Card model
     * @param aViewID View ID
     *
     * @return Field value
     */
    private String getFieldValue(WCXF_CardModel aCardModel, int aViewID)
    {
    	// Returns the first field of the button's type, or "" if there is none; for type 6 the
    	// first matching field ends the loop even when its subtype is 606, 607 or 608, and the
    	// result then stays "".
    	String value = "";

    	if (aCardModel != null)
    	{
	    	int searchFieldType = -1;
	    	if (aViewID == R.id.viewer_call || aViewID == R.id.viewer_sms)
	    		searchFieldType = 6;
	    	else if (aViewID == R.id.viewer_email)
	    		searchFieldType = 7;
	    	else if (aViewID == R.id.viewer_map)
	    		searchFieldType = 3;
	    	else if (aViewID == R.id.viewer_website)
	    		searchFieldType = 8;

	    	for (WCCardField field : aCardModel.mWCCardField)
	    	{
	    		if (field.mFieldType == searchFieldType)
	    		{
	    			if (field.mFieldType == 3)
	    			{
	    				value = WCXF_Utility.getCombinAddress(field);
	    			}
	    			else if (field.mFieldType == 6)
	    			{
	    				if (field.mFieldSubtype != 608
	    						&& field.mFieldSubtype != 607
	    						&& field.mFieldSubtype != 606)
	    				{
	    					value = field.mFieldValue;
	    				}
	    			}
	    			else
	    			{
	    				value = field.mFieldValue;
	    			}

    				break;
	    		}
	    	}
    	}

    	return value;
    }

    /**
     * Get the fields matching the view
     * @param aCardModel Card model
     * @param aViewID View ID
     *
     * @return Matching fields
     */
    private ArrayList<WCCardField> getFieldValues(WCXF_CardModel aCardModel, int aViewID)
    {
    	// Collects every field of the button's type in card order, skipping type 6 fields with
    	// subtypes 606, 607 and 608.
    	ArrayList<WCCardField> values = new ArrayList<WCCardField>();

    	if (aCardModel != null)
    	{
	    	int searchFieldID = -1;
	    	if (aViewID == R.id.viewer_call || aViewID == R.id.viewer_sms)
	    		searchFieldID = 6;
	    	else if (aViewID == R.id.viewer_email)
	    		searchFieldID = 7;
	    	else if (aViewID == R.id.viewer_map)
	    		searchFieldID = 3;
	    	else if (aViewID == R.id.viewer_website)
	    		searchFieldID = 8;

	    	for (WCCardField field : aCardModel.mWCCardField)
	    	{
	    		if (field.mFieldType == searchFieldID)
	    		{
	    			if (field.mFieldType == 3)
	    			{
	    				values.add(field);
	    			}
	    			else if (field.mFieldType == 6)
	    			{
	    				if (field.mFieldSubtype != 608
	    						&& field.mFieldSubtype != 607
	    						&& field.mFieldSubtype != 606)
	    				{
	    					values.add(field);
	    				}
	    			}
	    			else
	    			{
	    				values.add(field);
	    			}
	    		}
	    	}
    	}

    	return values;
    }

    /**
	 * Search Facebook
	 */
	private void onSearchFacebook()
	{
		// The search term falls back from e-mail to full name to the first type 2 field, and each
		// fallback is used only if the previous term is null or empty.
		String searchData = getFieldValueByType(7, -1);
		if (searchData == null || searchData.length() == 0)
		{
			// Full name
			searchData = getFullName();
		}
		if (searchData == null || searchData.length() == 0)
		{
			// Organization name
			searchData = getFieldValueByType(2, -1);
		}

		// Search
		if (searchData != null)
		{
			// Build search command
			String website = "https://www.facebook.com/search/results.php?init=quick&q=" + searchData;

			// Search
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
		}
	}

	/**
	 * Search Linkedln
	 */
	private void onSearchLinkedIn()
	{
		// First and last names come from mData2 and mData4 of the first type 1 field.
		String first = getFieldValueByType(1, 1001);
		String last = getFieldValueByType(1, 1003);

		// The search is skipped when both names are null or both are empty; any other combination
		// is put into the query.
		if (first == null && last == null
				|| (first != null && first.length() == 0 && last != null && last.length() == 0))
		{
			// Nothing to do
		}
		else
		{
			// Build search command
			String website = "http://www.linkedin.com/pub/dir/?first=" + first + "&last=" + last;

			// Search
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
		}
	}

	/**
	 * Search Twitter
	 */
	private void onSearchTwitter()
	{
		// Full name
		String searchData = getFullName();
		// Full name is tried first and e-mail second; the term is URL-encoded as UTF-8, and if
		// encoding throws, the raw text is used.
		if (searchData == null || searchData.length() == 0)
		{
			// E-mail
			searchData = getFieldValueByType(7, -1);
		}

		if (searchData != null)
		{
			// UTF8
			String utf8_data = searchData;
			try
			{
				utf8_data = URLEncoder.encode(searchData, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			// Build search command
			String website = "http://mobile.twitter.com/search?q=" + utf8_data;

			// Search
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
		}
	}

	/**
	 * Get full name
	 * @return The full name
	 */
	private String getFullName()
	{
		// Combines the first and last names using the order index from preferences; when
		// getAppVersion returns 0, the name is rebuilt with an additional east-name index.
		String fullName = null;

		if (mCardModel != null)
		{
			String mFirstName 			= mCardModel.mWCCardInfo.mFirstName;
			String mLastName 			= mCardModel.mWCCardInfo.mLastName;

			int index = PreferenceInfo.getInstance().getIndexByName(mContext);
			fullName = WCXF_Utility.getCombinedName(mFirstName, mLastName, index);

			int appVersion = Define.getAppVersion(mContext);
			if(appVersion == 0)
			{
				index = PreferenceInfo.getInstance().getIndexByName(mContext);
				int eastIndex = PreferenceInfo.getInstance().getIndexByEastName(mContext);
				fullName = WCXF_Utility.getCombinedName(mFirstName, mLastName, index, eastIndex);
			}
		}

		return fullName;
	}

	/**
	 * Get field value by type
	 *
	 * @param aFieldType The field type
	 * @param aFieldSubType The subtype
	 *
	 * @return The field value
	 */
	private String getFieldValueByType(int aFieldType, int aFieldSubType)
	{
		// With subtype -1, type 7 returns the first 702 field at once or else the last 701 seen,
		// so fields [701 a, 701 b, 703 c] give b; type 2 returns its first field and other types
		// return null. Subtypes 1001 and 1003 return mData2 or mData4 of the first field of the
		// type, and any other subtype returns null.
		String value = null;

		if (mCardModel != null)
		{
			int nSize = mCardModel.mWCCardField.size();
			for (int i = 0; i < nSize; ++i)
			{
				WCCardField field = mCardModel.mWCCardField.get(i);
				if (field != null)
				{
					if (field.mFieldType == aFieldType)
					{
						if (aFieldSubType == -1)
						{
							if (field.mFieldType == 7)
							{
								if (field.mFieldSubtype == 702)
								{
									value = field.mFieldValue;
									break;
								}
								else if (field.mFieldSubtype == 701)
								{
									value = field.mFieldValue;
								}
							}
							else if (field.mFieldType == 2)
							{
								value = field.mFieldValue;

								break;
							}
						}
						else
						{
							if (aFieldSubType == 1001)
							{
								value = field.mData2;
								break;
							}
							else if (aFieldSubType == 1003)
							{
								value = field.mData4;
								break;
							}
						}
					}
				}
			}
		}

		return value;
	}
}
