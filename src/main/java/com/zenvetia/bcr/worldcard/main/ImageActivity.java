/*
 * Shows one business card's image full screen in an activity, with swipe navigation between cards,
 * favorites, and action buttons that dial, text, email, map, browse or search social sites using
 * the card's fields. Loading runs as a chain of background threads that post to mHandler, so UI
 * work happens on the main thread. loadBusinessCard decodes the front or back image into
 * mCardBitmap. The handler then either runs doImageProcess, whose image thread and animation
 * thread run together, or goes straight to updateLoadBusinessCard. That reload ends with
 * udm_update_businesscard_finish, which shows the bitmap. mIsLoading, mCardBitmap and the Global
 * application object are shared across these threads and steps.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.image.CardImage;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public final class ImageActivity extends Activity
{
	/**
	 * Drives a redraw loop while image processing runs: every mTime milliseconds it posts an
	 * animation message, and the handler invalidates the card view.
	 */
	public class AnimationThread extends Thread 
	{
		int mTime = 150;
		
		/**
		 * Runs on the constructing thread, so the card view is switched into animation mode before
		 * the loop starts.
		 */
		AnimationThread()
		{
			mCardImage.setAnimation();
		}

		/**
		 * The loop checks mIsAnimation before each sleep. It only keeps going if
		 * ImageProcessThread was constructed first, which sets the flag, and it stops once that
		 * thread clears the flag.
		 */
		public void run()
		{
			while(mIsAnimation)
			{
				try 
				{
					sleep(mTime);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				mHandler.obtainMessage(R.id.udm_image_process_animation).sendToTarget();
			}
		}
	}
		
	/**
	 * Writes the currently shown side's image data back to the card's front or back jpg file, then
	 * signals the handler to reload the card.
	 */
	public class ImageProcessThread extends Thread 
	{
		/**
		 * Sets mIsAnimation in the constructor rather than in run(), so the flag is already true
		 * when AnimationThread starts right after.
		 */
		ImageProcessThread()
		{				
			mIsAnimation = true;
		}

		public void run()
		{
			if(mHandler != null)
			{
        		WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
        		if(dataModel != null)
        		{
        			try
        			{
	        			// Chooses the file by side: for a card ID "X" the front image goes to
	        			// "XFront.jpg" and the back image to "XBack.jpg". Nothing is written if
	        			// the chosen side's data is null.
	        			if(!mGlobal.mIsSwitchToBackImage && dataModel.mWCCardRecogInfo.mCardImageFront != null)
	        			{
	        				String filePath = dataModel.mWCCardInfo.mCardID + ("Front" + ".jpg").trim();			
	        				CommonUtility.writeImageFile(ImageActivity.this, filePath, dataModel.mWCCardRecogInfo.mCardImageFront);
	        			}
	        			else if(mGlobal.mIsSwitchToBackImage && dataModel.mWCCardRecogInfo.mCardImageRear != null)
	        			{
	        				String filePath = dataModel.mWCCardInfo.mCardID + ("Back" + ".jpg").trim();			
	        				CommonUtility.writeImageFile(ImageActivity.this, filePath, dataModel.mWCCardRecogInfo.mCardImageRear);
	        			}
        			} 
        			catch (Exception e) 
					{
        	    		e.printStackTrace();
					}
        		}		
        		// Runs even after an exception, so the animation loop always stops and the reload
        		// message is always posted while a handler exists.
        		mIsAnimation = false;
            	mHandler.obtainMessage(R.id.udm_auto_image_process_finish).sendToTarget();
			}
        }
	}

	/**
	 * Turns horizontal flings into next and previous card navigation over mGlobal.mCardIDList, but
	 * only when the card image is not zoomed.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Minimum horizontal travel in pixels between the down and up events for a fling to count
		 * as a swipe.
		 */
		private static final int MIN_DISTANCE = 100;
		/**
		 * Minimum horizontal fling speed; GestureDetector reports velocity in pixels per second.
		 */
		private static final int MIN_VELOCITY = 1000;
		
		@Override
		public boolean onFling(MotionEvent aMotionEvent1, MotionEvent aMotionEvent2, float aVelocityX,
				float aVelocityY)
		{
			// While the image is scaled, flings are left to the view, so panning a zoomed card
			// does not change cards.
			if(mCardImage.isScale())
			{
				return super.onFling(aMotionEvent1, aMotionEvent2, aVelocityX, aVelocityY);
			}
			else
			{
				if(Math.abs(aVelocityX) > MIN_VELOCITY)
				{
					// A leftward swipe, for example from x=400 to x=250 (150 > 100), moves to the
					// next card. It does nothing on the last index.
					if(aMotionEvent1.getX() - aMotionEvent2.getX() > MIN_DISTANCE)
					{
						// Each swipe resets to the front side, even when the index does not
						// change.
						mGlobal.mIsSwitchToBackImage = false;
						if(mGlobal.mCurrentIndex < mGlobal.mCardIDList.size() - 1)
						{
							mGlobal.mCurrentIndex++;
							// Clears the cached model before loading the new card's record and
							// images and storing it as the current model.
							mGlobal.mCardModel.clear();
							ViewerActivity.updateIndex(mGlobal.mCurrentIndex, mGlobal.mCardIDList.size());
				        	String cardID = mGlobal.mCardIDList.get(mGlobal.mCurrentIndex);
				        	String path = CommonUtility.getStorageCardDirectory(ImageActivity.this);
				        	WCXF_CardModel dataModel = WCXF_Utility.queryCardRecord(ImageActivity.this, null, cardID);
				        	WCXF_Utility.readItemImage(path, cardID, dataModel);
				        	CommonUtility.setCardModel(ImageActivity.this, dataModel);   
				        	// Calls onResume directly to rerun setComponentControl and
				        	// loadBusinessCard for the newly selected card.
				        	ImageActivity.this.onResume();
						}
					}
					else if(aMotionEvent2.getX() - aMotionEvent1.getX() > MIN_DISTANCE)
					{
						// A rightward swipe of more than 100 pixels moves to the previous card,
						// with the same reload steps; it stops at index 0.
						mGlobal.mIsSwitchToBackImage = false;
						if(mGlobal.mCurrentIndex > 0)
						{				
							mGlobal.mCurrentIndex--;
							mGlobal.mCardModel.clear();
							ViewerActivity.updateIndex(mGlobal.mCurrentIndex, mGlobal.mCardIDList.size());
				        	String cardID = mGlobal.mCardIDList.get(mGlobal.mCurrentIndex);
				        	String path = CommonUtility.getStorageCardDirectory(ImageActivity.this);
				        	WCXF_CardModel dataModel = WCXF_Utility.queryCardRecord(ImageActivity.this, null, cardID);
				        	WCXF_Utility.readItemImage(path, cardID, dataModel);
				        	CommonUtility.setCardModel(ImageActivity.this, dataModel);	        	
				        	ImageActivity.this.onResume();
						}
					}
				}
				return super.onFling(aMotionEvent1, aMotionEvent2, aVelocityX, aVelocityY);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent aMotionEvent) 
    {
		// A recognized gesture cancels the touch for the child views
		if(mDetector.onTouchEvent(aMotionEvent))
		{
			aMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(aMotionEvent);
    }

	
	/**
	 * Delay in milliseconds before mTimerRunnable hides the action bar.
	 */
	private final static int TIMER = 3000;
	/**
	 * Touch travel in pixels at or beyond which a touch counts as a drag, not a tap that toggles
	 * the action bar.
	 */
	private final static int MAX_DISTANCE = 50;
	
	/**
	 * Static and assigned in onCreate; holds the card ID list, current index, front/back switch
	 * and portrait flags shared with other screens.
	 */
	private static Global mGlobal = null;
	private boolean mIsFavorite = false;
	private ImageButton mFacebookButton;
	private ImageButton mLinkedinButton;
	private ImageButton mTwitterButton;
	private GestureDetector mDetector = new GestureDetector(new MyGestureDetector());
	private ImageButton mSwitchButton = null;
    private CardImage mCardImage = null;
    private Bitmap mCardBitmap = null;
    /**
     * Guards loadBusinessCard against starting a second load while one is in flight; cleared by
     * each handler message.
     */
    private boolean mIsLoading = false;
    /**
     * Read by loadBusinessCard when deciding which message a finished load posts.
     */
    private boolean mLoadCardEnable = true;
    /**
     * Set once a reload has followed image processing, so a later load-finish message with arg1 1
     * does not rerun processing.
     */
    private boolean mIsImageProcessFinish = false;
    /**
     * Shared stop flag between ImageProcessThread and AnimationThread; doImageProcess clears it on
     * the config-change path.
     */
    private boolean mIsAnimation = false;
    /**
     * The action button whose field values dialog 62 lists when a card has more than one matching
     * field.
     */
    private int mViewID = -1;
    private Dialog mActionDialog = null;
    private LinearLayout mActionBar;
    private Handler mTimerHandler = new Handler();
    private boolean mIsShowActionBar = true;
    /**
     * Touch-down position that ACTION_MOVE and ACTION_UP compare against to tell a tap from a
     * drag.
     */
    private int mStartX = 0;
    private int mStartY = 0;
    
    /**
     * Posted by the touch listener and setComponentControl to auto-hide the action bar TIMER
     * milliseconds later.
     */
    private Runnable mTimerRunnable = new Runnable()
    {
    	public void run()
        {	
    		if(mActionBar.isShown())
    		{
    			mActionBar.setVisibility(View.GONE);
    		}
        }	
    };
    
    /**
     * Runs on the main thread and receives every message the loader threads post, so view updates
     * stay on the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(final Message aMessage) 
        {
    		// After the first decode: the image view is disabled. Then processing runs only if the
    		// sender asked for it (arg1 1) and it has not run yet. Otherwise doImageProcess(false,
    		// true) posts udm_auto_image_process_finish right away.
    		if(aMessage.what == R.id.udm_loadbusinesscard_finish)
    		{
    			mIsLoading = false;
    			setEnableComponent(false);
    			if(aMessage.arg1 == 1 && !mIsImageProcessFinish)
    			{
    				doImageProcess(true, false);
    			}
    			else
    			{
    				doImageProcess(false, true);
    			}
          	}
    		else if(aMessage.what == R.id.udm_auto_image_process_finish)
    		{
    			// Marks processing done and starts updateLoadBusinessCard, which reloads and
    			// re-decodes the card image.
    			mIsImageProcessFinish = true;
    			mIsLoading = false;
    			updateLoadBusinessCard();
    		}
    		else if(aMessage.what == R.id.udm_image_process_animation)
    		{
    			// Sent every 150 ms by AnimationThread; redrawing the view advances the animation.
    			mIsLoading = false;
    			mCardImage.invalidate();
    		}
          	else if(aMessage.what == R.id.udm_update_businesscard_finish)
          	{
          		mIsLoading = false;
          		// Final step of every load chain: reset zoom, show the decoded bitmap, re-enable
          		// touch on the view, then let the user rotate freely again.
          		if(mCardBitmap != null && mCardImage != null)
        		{
        			mCardImage.resetScale();
        			mCardImage.setCardImage(mCardBitmap);
        		}
          		setEnableComponent(true);
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
          	}
        }
    };
    
    /**
     * Toggles the favorite state. It adds or deletes the card's favorites record, swaps the star
     * drawable, then refreshes the group label, which can depend on favorites.
     */
    private View.OnClickListener mFavoriteBtnClickListener = new View.OnClickListener() 
	{
		public void onClick(View aView) 
		{
			mIsFavorite = !mIsFavorite;
			ImageButton imageBtn = (ImageButton) findViewById(R.id.viewer_star);
			if (imageBtn != null) 
			{
				WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
				if (mIsFavorite) 
				{
          			WCXF_Utility.addFavorites(ImageActivity.this, dataModel);
					imageBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
				} 
				else 
				{
					WCXF_Utility.deleteFavorites(ImageActivity.this, dataModel.mWCCardInfo.mCardID);
					imageBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
				}
			}
			setGroupView();
		}
	};

	/**
	 * Handles the front/back switch and the five action buttons. Each action button either acts on
	 * its single matching field or, when several exist, opens dialog 62 to pick one.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() 
	{
		public void onClick(View aView) 
		{
			WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
			if (dataModel != null) {
				// Drops any managed dialog 62 so the next showDialog(62) rebuilds its list for the
				// new mViewID instead of reusing the cached one.
				removeDialog(62);
				if (aView.getId() == R.id.image_preview_switch_button) {
					String path = CommonUtility.getAbsoluteFileName(ImageActivity.this, 0, dataModel.mWCCardInfo.mCardID, "Back" + ".jpg");
					File file = new File(path);
					// The switch only toggles sides when the card's back jpg file exists. It then
					// reads that side's image into the model and reloads it.
					if(file != null && file.exists())
					{
						mGlobal.mIsSwitchToBackImage = !mGlobal.mIsSwitchToBackImage;
						if (mGlobal.mIsSwitchToBackImage) 
						{
							WCXF_Utility.readCardImage(ImageActivity.this, dataModel, true);
						}
						else 
						{
							WCXF_Utility.readCardImage(ImageActivity.this, dataModel, false);
						} 
						Configuration configuration = getResources().getConfiguration();
						loadBusinessCard(false, configuration.orientation);
					}
				}
				else if (aView.getId() == R.id.viewer_call) 
				{
					// hasDuplicateField, getFieldValue and getFieldValues share one mapping from
					// button to field type, so the dialog and the single-value path pick from the
					// same fields.
					if (hasDuplicateField(dataModel, R.id.viewer_call)) {
						mViewID = R.id.viewer_call;
						showDialog(62);
					} else {
						String call = getFieldValue(dataModel, R.id.viewer_call);
						doAction(call, R.id.viewer_call);
					}
				} 
				else if (aView.getId() == R.id.viewer_sms) 
				{
					if (hasDuplicateField(dataModel, R.id.viewer_sms)) {
						mViewID = R.id.viewer_sms;
						showDialog(62);
					} else {
						String sms = getFieldValue(dataModel, R.id.viewer_sms);
						doAction(sms, R.id.viewer_sms);
					}
				} 
				else if (aView.getId() == R.id.viewer_email) 
				{
					if (hasDuplicateField(dataModel, R.id.viewer_email)) {
						mViewID = R.id.viewer_email;
						showDialog(62);
					} else {
						String email = getFieldValue(dataModel, R.id.viewer_email);
						doAction(email, R.id.viewer_email);
					}
				} 
				else if (aView.getId() == R.id.viewer_map) 
				{
					if (hasDuplicateField(dataModel, R.id.viewer_map)) {
						mViewID = R.id.viewer_map;
						showDialog(62);
					} else {
						String map = getFieldValue(dataModel, R.id.viewer_map);
						doAction(map, R.id.viewer_map);
					}
				} 
				else if (aView.getId() == R.id.viewer_website) 
				{
					if (hasDuplicateField(dataModel, R.id.viewer_website)) {
						mViewID = R.id.viewer_website;
						showDialog(62);
					} else {
						String website = getFieldValue(dataModel, R.id.viewer_website);
						doAction(website, R.id.viewer_website);
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle aIcicle) 
	{
		super.onCreate(aIcicle);
		// The application context must be a Global; the cast fails otherwise.
		mGlobal = (Global)this.getApplicationContext();
		setContentView(R.layout.viewer_tab_image);
	}

	/**
	 * Runs on every resume and also on each swipe. Buttons are rebound before loading so
	 * mSwitchButton is set when loadBusinessCard updates its icon.
	 */
	@Override
    protected void onResume() 
    {
        super.onResume();
        setComponentControl();
		Configuration configuration = getResources().getConfiguration();
		loadBusinessCard(false, configuration.orientation);
    }
	
	/**
	 * Releases what the activity owns: the action dialog, the decoded bitmap and the card view's
	 * contents.
	 */
	@Override
    protected void onDestroy() 
    {
		super.onDestroy();
		if(mActionDialog != null)
		{
			mActionDialog.dismiss();
			mActionDialog = null;
		}	
		if(mCardBitmap != null)
		{
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		if(mCardImage != null)
		{
			mCardImage.clear();
		}
	}
    
    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) 
    {
        // Back recycles the bitmap only when no image view holds it; otherwise onDestroy releases
        // it. The search key is consumed.
        if (aKeyCode == KeyEvent.KEYCODE_BACK) 
        {
        	if(mCardBitmap != null && mCardImage == null)
        	{
        		mCardBitmap.recycle();
        		mCardBitmap = null;
        	}
        }
        else if (aKeyCode == KeyEvent.KEYCODE_SEARCH)
        {
        	return true;
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }
    
    /**
     * Re-inflates the layout for the new orientation and rebinds every view, since old view
     * references belong to the discarded layout. It then reloads with aIsConfigChanged true.
     */
    @Override
	public void onConfigurationChanged(Configuration aNewConfig) 
	{
		super.onConfigurationChanged(aNewConfig);
			this.setContentView(R.layout.viewer_tab_image);
			setComponentControl();
			loadBusinessCard(true, aNewConfig.orientation);
	}
	
    /**
     * With aIsConfigChanged true it skips processing and jumps to the reload step. Otherwise, if a
     * bitmap and view exist, it shows the bitmap and starts the processing and animation threads.
     */
    private void doImageProcess(final boolean aIsImageProcess, final boolean aIsConfigChange)
    {
    	if(aIsConfigChange)
    	{
        	mIsAnimation = false;
    		mHandler.obtainMessage(R.id.udm_auto_image_process_finish).sendToTarget();
    	}
    	else
    	{
	    	if(mCardBitmap != null && mCardImage != null)
	    	{	    		
	    		mCardImage.resetScale();
	    		mCardImage.setCardImage(mCardBitmap);
				// ImageProcessThread must be built before AnimationThread because its constructor
				// sets mIsAnimation; built the other way round, the animation loop would exit at
				// once.
				ImageProcessThread thread = new ImageProcessThread();
				if(thread != null)
				{
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();
				}
				AnimationThread thread1 = new AnimationThread();
				if(thread1 != null)
				{
					thread1.start();
				}
	    	}
    	}
    }
    
	/**
	 * Second load pass, started after processing finishes. It recycles the current bitmap, then on
	 * a worker thread re-reads the card image, loads the recognition bitmap into JNISDK and
	 * decodes a new display bitmap.
	 */
	private void updateLoadBusinessCard()
	{
		if (mCardBitmap != null) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		new Thread(new Runnable() 
		{
			public void run() 
			{
				WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
	        	if(dataModel != null)
	        	{
					try 
					{
						// Failures here are printed and ignored, so the display decode below still
						// runs.
						WCXF_Utility.readCardImage(ImageActivity.this, dataModel, mGlobal.mIsSwitchToBackImage);
	        			if(BitmapUtility.loadBitmap(ImageActivity.this, dataModel, mGlobal.mIsSwitchToBackImage))
	        			{		
				    		if(mGlobal.mIsSwitchToBackImage)
				    		{
				    			JNISDK.LoadBinaryBitmap(dataModel.mWCCardRecogInfo.mBinaryBitmapRear);
				    		}
				    		else
				    		{
				    			JNISDK.LoadBinaryBitmap(dataModel.mWCCardRecogInfo.mBinaryBitmapFront);
				    		}	      			
	        			}
	            	}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					try
					{		
						// Clears the current side's portrait flag before decoding; it is set again
						// only if the new bitmap is taller than wide.
						if(mGlobal.mIsSwitchToBackImage)
						{
							mGlobal.mImagePreviewControl.mIsPortRearCardImage = false;
						}
						else
						{
							mGlobal.mImagePreviewControl.mIsPortFrontCardImage = false;
						}
						// Unlike loadBusinessCard, bounds are passed as width then height whatever
						// the orientation.
						Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
						if(!mGlobal.mIsSwitchToBackImage && dataModel.mWCCardRecogInfo.mCardImageFront != null)
						{
							mCardBitmap = BitmapUtility.loadBitmapFromData(dataModel.mWCCardRecogInfo.mCardImageFront, display.getWidth(), display.getHeight());
						}
						else if(mGlobal.mIsSwitchToBackImage && dataModel.mWCCardRecogInfo.mCardImageRear != null)
						{
							mCardBitmap = BitmapUtility.loadBitmapFromData(dataModel.mWCCardRecogInfo.mCardImageRear, display.getWidth(), display.getHeight());
						}
					}
		    		catch (Exception e) 
		    		{
		    			 e.printStackTrace();
		    		}
					if(mCardBitmap == null)
	        		{
						doFakeCard();
	        		}
					else
	        		{
	        			if(mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth())
    					{
    						if(mGlobal.mIsSwitchToBackImage)
   							{
   								mGlobal.mImagePreviewControl.mIsPortRearCardImage = true;
   							}
   							else
   							{
   								mGlobal.mImagePreviewControl.mIsPortFrontCardImage = true;
   							}
    					}
						mHandler.obtainMessage(R.id.udm_update_businesscard_finish).sendToTarget();
	        		}
	        	}
	        	else
	        	{
	        		// With no card model, the chain still ends with the update message so the view
	        		// is re-enabled and rotation unlocked.
	        		mHandler.obtainMessage(R.id.udm_update_businesscard_finish).sendToTarget();
	        	}
			}
		}).start();
	}
    
	/**
	 * First load pass. It decides which side to show, refreshes the switch icon and decodes that
	 * side's image on a worker thread. The message it posts decides whether image processing
	 * follows. If no card model exists, it shows the load-failed dialog, and OK finishes the
	 * activity.
	 */
	private void loadBusinessCard(final boolean aIsConfigChanged, final int aOrientation)
	{
		// A call that arrives while a load is running is ignored, not queued.
		if(! mIsLoading)
		{
			WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);		
	    	if(dataModel != null)
	    	{    		
	    		mIsLoading = true;  		
	    		// Copies the current recognition language preferences for both sides into the
	    		// model before any processing reads it.
	    		dataModel.mWCCardRecogInfo.mCardFrontRecogLang = PreferenceInfo.getRecognizeLanguage(ImageActivity.this, false);
	    		dataModel.mWCCardRecogInfo.mCardRearRecogLang = PreferenceInfo.getRecognizeLanguage(ImageActivity.this, true);
	    		// Front side is chosen when not switched and front data exists. Back side is
	    		// chosen when switched and back data exists. Any other case falls through to
	    		// doFakeCard.
	    		if(!mGlobal.mIsSwitchToBackImage && dataModel.mWCCardRecogInfo.mCardImageFront != null)
	    		{
	    			String path = CommonUtility.getAbsoluteFileName(ImageActivity.this, 0, dataModel.mWCCardInfo.mCardID, "Back" + ".jpg");		
	    			File file = new File(path);
	    			// The switch icon shows "view" when the back jpg file exists and "add" when it
	    			// does not.
	    			if(file != null && file.exists())
	    			{
	    				mSwitchButton.setImageResource(R.drawable.image_preview_view_image_btn);
	    			}
	    			else
	    			{
	    				mSwitchButton.setImageResource(R.drawable.image_preview_add_image_btn);
	    			}
	    			// Recycles the old bitmap on the main thread before the worker assigns a new
	    			// one to the same field.
	    			if(mCardBitmap != null)
	    			{
	    				mCardBitmap.recycle();
	    				mCardBitmap = null;
	    			}
	    			new Thread(new Runnable() 
	    			{
	    				public void run() 
	    				{
	    					Message message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);
	    					WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
	    		        	if(dataModel != null)
	    		        	{
	    		        		// When mGlobal.mIsReplace is set, a thumbnail is regenerated from
	    		        		// the front image data first.
	    		        		if(mGlobal.mIsReplace)
	    						{
            						BitmapUtility.doThumbForData(ImageActivity.this, dataModel.mWCCardRecogInfo.mCardImageFront, dataModel.mWCCardInfo.mCardID);
	    						}
	    				    	try
	    						{		
	    							mGlobal.mImagePreviewControl.mIsPortFrontCardImage = false;
		    		    			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		    		    			// Bounds are ordered by orientation. On a 480x800 portrait
		    		    			// screen the call gets 800 and 480, the same order a landscape
		    		    			// 800x480 screen gives.
		    		    			if(aOrientation == Configuration.ORIENTATION_LANDSCAPE)
		    		    			{
		    		    				mCardBitmap = BitmapUtility.loadBitmapFromData(dataModel.mWCCardRecogInfo.mCardImageFront, display.getWidth(), display.getHeight());
		    		    			}
		    		    			else
		    		    			{
		    		    				mCardBitmap = BitmapUtility.loadBitmapFromData(dataModel.mWCCardRecogInfo.mCardImageFront, display.getHeight(), display.getWidth());
		    		    			}
	    						}
	    			    		catch (Exception e) 
	    			    		{
	    			    			 e.printStackTrace();
	    			    		}
	    	        			// On decode failure doFakeCard takes over and sends the finish
	    	        			// message. No message is sent from this branch in that case.
	    	        			if(mCardBitmap == null)
	    	        			{
	    	        				doFakeCard();
	    	        			}
	    	        			else
	    	        			{
	    	        				if(mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth())
	    	    					{
    	    							mGlobal.mImagePreviewControl.mIsPortFrontCardImage = true;
	    	    					}
	    	        				// The message starts as udm_auto_image_process_finish. It
	    	        				// becomes a load-finish with arg1 1 only for a normal load
	    	        				// with mLoadCardEnable false, or with arg1 0 on a config
	    	        				// change. When neither holds, the default message goes
	    	        				// straight to the reload.
	    	        				if(!aIsConfigChanged && !mLoadCardEnable)
	    	        				{
	    	        					message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
	    	        					message.arg1 = 1;
	    	        				}
	    	        				else if(aIsConfigChanged)
	    	        				{
	    	        	    			message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
	    	        	    			message.arg1 = 0;
	    	        				}
	    	        				message.sendToTarget();
	    	        			}		        		
	    		        	}
	    		        	else
	    		        	{
	    		        		message.sendToTarget();
	    		        	}
	    				}
	    			}) .start();
	    		}
	    		else if(mGlobal.mIsSwitchToBackImage && dataModel.mWCCardRecogInfo.mCardImageRear != null)
	    		{
	    			// Back-side counterpart of the front branch. It uses the rear image data and
	    			// the rear portrait flag.
	    			String path = CommonUtility.getAbsoluteFileName(ImageActivity.this, 0, dataModel.mWCCardInfo.mCardID, "Back" + ".jpg");		
	    			File file = new File(path);
	    			if(file != null && file.exists())
	    			{
	    				mSwitchButton.setImageResource(R.drawable.image_preview_view_image_btn);
	    			}
	    			else
	    			{
	    				mSwitchButton.setImageResource(R.drawable.image_preview_add_image_btn);
	    			}
	    			if(mCardBitmap != null)
	    			{
	    				mCardBitmap.recycle();
	    				mCardBitmap = null;
	    			}
	    			new Thread(new Runnable() 
	    			{
	    				public void run() 
	    				{
	    					Message message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);
	    					WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
	    		        	if(dataModel != null)
	    		        	{
	    		        		if(mGlobal.mIsReplace)
	    						{
            						BitmapUtility.doThumbForData(ImageActivity.this, dataModel.mWCCardRecogInfo.mCardImageRear, dataModel.mWCCardInfo.mCardID);
	    						}
	    				    	try
	    						{		
	    							mGlobal.mImagePreviewControl.mIsPortRearCardImage = false;
		    		    			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		    		    			if(aOrientation == Configuration.ORIENTATION_LANDSCAPE)
		    		    			{
		    		    				mCardBitmap = BitmapUtility.loadBitmapFromData(dataModel.mWCCardRecogInfo.mCardImageRear, display.getWidth(), display.getHeight());
		    		    			}
		    		    			else
		    		    			{
		    		    				mCardBitmap = BitmapUtility.loadBitmapFromData(dataModel.mWCCardRecogInfo.mCardImageRear, display.getHeight(), display.getWidth());
		    		    			}
	    						}
	    			    		catch (Exception e) 
	    			    		{
	    			    			 e.printStackTrace();
	    			    		}
	    	        			if(mCardBitmap == null)
	    	        			{
	    	        				doFakeCard();
	    	        			}
	    	        			else
	    	        			{
	    	        				if(mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth())
	    	    					{
	    	    						mGlobal.mImagePreviewControl.mIsPortRearCardImage = true;
	    	    					}
	    	        				// A config change or mLoadCardEnable gives a load-finish with
	    	        				// arg1 0, which the handler turns into a direct reload.
	    	        				// Otherwise the auto-process-finish message is posted, whose
	    	        				// arg1 the handler does not read.
	    	        				if(aIsConfigChanged || mLoadCardEnable)
	    	        				{
	    	        					message = mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
	    	        					message.arg1 = 0;
	    	        				}
	    	        				else 
	    	        				{
	    	        	    			message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);
	    	        	    			message.arg1 = 1;
	    	        				}
	    	        				message.sendToTarget();
	    	        			}  		
	    		        	}
	    		        	else
	    		        	{
	    		        		message.sendToTarget();
	    		        	}
	    				}
	    			}) .start();
	    		}
	    		else
	    		{
	    			// Neither side has image data for the current switch state, so a generated
	    			// card is shown instead.
	    			doFakeCard();
	    		}
	    	}
	    	else
	    	{
	    		// Clears the guard so a later resume can try again, then shows dialog 2.
	    		mIsLoading = false; 
	    	    showDialog(2);
	    	}
		}
	}
	
	/**
	 * Builds a substitute card bitmap from the model's fields on a worker thread and posts
	 * udm_update_businesscard_finish to show it. With no model it posts the auto-process-finish
	 * message instead.
	 */
	private void doFakeCard()
	{
		if(mCardBitmap != null)
		{
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		new Thread(new Runnable() 
		{
			public void run() 
			{
				Message message = mHandler.obtainMessage(R.id.udm_auto_image_process_finish);
				WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
	        	if(dataModel != null)	        	
	        	{
	        		// A tall generated card marks the front portrait flag, whichever side is
	        		// selected.
	        		mCardBitmap = WCXF_Utility.getFakeCard(ImageActivity.this, getLayoutInflater(), dataModel);
        			if(mCardBitmap != null && mCardBitmap.getHeight() > mCardBitmap.getWidth())
					{
						mGlobal.mImagePreviewControl.mIsPortFrontCardImage = true;
					}
        			message = mHandler.obtainMessage(R.id.udm_update_businesscard_finish);
	        	}
    			message.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Dialog 2 reports a failed load and finishes the activity on OK. Dialog 62 is the field
	 * chooser built from mViewID.
	 */
	@Override
	protected Dialog onCreateDialog(int aDialogID) 
	{
		Dialog dialog = null;
		switch (aDialogID) 
		{
		case 2:
			dialog = new AlertDialog.Builder(ImageActivity.this).setIcon(R.drawable.bcr_logo)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.image_preview_load_businesscard_failed))
				.setPositiveButton(getResources().getString(R.string.common_ok_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface adialog, int i) {
								finish();
							}
						})
				.create();
			break;
		case 62:
			mActionDialog = ChoiceFieldActionDLG(mViewID);
			dialog = mActionDialog;
			break;
		}
		return dialog;
	}
	
	/**
	 * Builds and shows a list of every field value matching the button in mViewID. It dismisses
	 * any earlier chooser first. Picking an item runs doAction on that value and clears
	 * mActionDialog.
	 */
	Dialog ChoiceFieldActionDLG(int viewID) 
	{
		if(mActionDialog != null)
		{
			mActionDialog.dismiss();
			mActionDialog.cancel();
			mActionDialog = null;
		}
		WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
		ArrayList<String> array = getFieldValues(dataModel, mViewID);
		// Copies the values into a final array so the click listener can index the chosen item by
		// position.
		final String items[] = new String[array.size()];
		int pos = 0;
		String data = "";
		for (Iterator<String> ptr = array.iterator(); ptr.hasNext(); ) 
		{
			data = ptr.next();
			items[pos++] = data;
		}
		return new AlertDialog.Builder(ImageActivity.this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				doAction(items[which], mViewID);
				if(mActionDialog != null)
				{
					mActionDialog.dismiss();
					mActionDialog = null;
				}
			}
		})
		.setCancelable(true)
		.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)      
			{   
				// Back, menu, home and search dismiss the dialog and clear the reference.
				// Returning false still lets the dialog handle the key itself.
				if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					if(mActionDialog != null)
					{
						mActionDialog.dismiss();
						mActionDialog = null;
					}
				}           
				return false;  
			}  
		})
		.show();
	}
	
	/**
	 * Looks the view up again each time because a configuration change replaces the layout and the
	 * earlier reference.
	 */
	private void setEnableComponent(boolean enable)
	{
		mCardImage = (CardImage)findViewById(R.id.image_preview_layout);
		if(mCardImage != null)
		{
			mCardImage.setEnabled(enable);
		}
	}
    
	/**
	 * Binds the current card's state to the layout. It sets the star, wires tap-versus-drag
	 * handling on the image and sets switch button visibility. It wires the social search buttons,
	 * then shows only the action buttons whose field types exist on the card. Without a card model
	 * it finishes the activity.
	 */
	private void setComponentControl() 
	{
		ImageButton imgBtn = (ImageButton) findViewById(R.id.viewer_star);
		if (imgBtn != null) 
		{
			WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
			// The star reflects whether a favorites record exists for this card ID.
			mIsFavorite = WCXF_Utility.queryFavorites(ImageActivity.this, null, dataModel.mWCCardInfo.mCardID);
			if (mIsFavorite) 
			{
				imgBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
			} 
			else 
			{
				imgBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
			}
			imgBtn.setOnClickListener(mFavoriteBtnClickListener);
		}
		
		mCardImage = (CardImage)findViewById(R.id.image_preview_layout);
		if(mCardImage != null)
		{
			mCardImage.requestFocus();
			mCardImage.setOnTouchListener(new View.OnTouchListener()
            {
				public boolean onTouch(View view, MotionEvent event) 
				{
					// On release, a touch that moved at least MAX_DISTANCE counts as a drag and
					// hides the bar. A tap toggles the bar, and showing it re-arms the 3-second
					// auto-hide. Example: down at (100,200), up at (130,260) gives max(30,60)=60 ≥
					// 50, a drag.
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						if(mIsShowActionBar)
						{
							int endx = (int) event.getX();
							int endy = (int) event.getY();
							int disx = Math.abs(endx - mStartX);
							int disy = Math.abs(endy - mStartY);
							int distance = Math.max(disx, disy);
							if(distance >= MAX_DISTANCE)
							{
								mIsShowActionBar = false;
							}
						}
						// Any pending auto-hide is cancelled first, so a tap that hides the bar
						// leaves no stale timer.
						mTimerHandler.removeCallbacks(mTimerRunnable);
						if(mIsShowActionBar)
						{
							if(mActionBar != null)
			    			{
			    				if(!mActionBar.isShown())
			    				{
			    					mActionBar.setVisibility(View.VISIBLE);
			    					mTimerHandler.postDelayed(mTimerRunnable, TIMER);
			    				}
			    				else
			    				{
			    					mActionBar.setVisibility(View.GONE);
			    				}
			    			}
						}
						else
						{
							mActionBar.setVisibility(View.GONE);
						}
					}
					else if(event.getAction() == MotionEvent.ACTION_MOVE)
					{
						int endx = (int) event.getX();
						int endy = (int) event.getY();
						int disx = Math.abs(endx - mStartX);
						int disy = Math.abs(endy - mStartY);
						int distance = Math.max(disx, disy);
						if(distance >= MAX_DISTANCE)
						{
							mIsShowActionBar = false;
						}
					}
					else if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// Each new touch starts as a possible tap and records its start point.
						mIsShowActionBar = true;
						mStartX = (int)event.getX();
						mStartY = (int)event.getY();
					}
					// Returning false leaves the event to the card view, so zoom and scroll still
					// work.
					return false;
				}
            });
		}
		
		WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
        if(dataModel != null)
        {
			mSwitchButton = (ImageButton)findViewById(R.id.image_preview_switch_button);
			if(mSwitchButton != null)
			{
				mSwitchButton.setOnClickListener(mButtonClickListener);
				String path = CommonUtility.getAbsoluteFileName(ImageActivity.this, 0, dataModel.mWCCardInfo.mCardID, "Back" + ".jpg");		
				File file = new File(path);
				// The switch button is invisible when the card has no back jpg file.
				if(file != null && !file.exists())
				{
					mSwitchButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					mSwitchButton.setVisibility(View.VISIBLE);
				}
			}
			
			mFacebookButton = (ImageButton)findViewById(R.id.viewer_facebook);
			mFacebookButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					onSearchFacebook();
				}
			});
			mTwitterButton = (ImageButton)findViewById(R.id.viewer_twitter);
			mTwitterButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					onSearchTwitter();
				}
			});
			
			mLinkedinButton = (ImageButton)findViewById(R.id.viewer_linkedin);
			mLinkedinButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					onSearchLinkedIn();
				}
			});
			
	        // Version 3 of the app hides the LinkedIn button.
	        int appVersion = Define.getAppVersion(ImageActivity.this);
	        if(appVersion == 3)
	        {
                mLinkedinButton.setVisibility(View.GONE);
	        }

			boolean hasPhone = false;
			boolean hasEmail = false;
			boolean hasAddress = false;
			boolean hasWebSite = false;

			// One pass over the card's fields records which field types are present; types 6, 7, 3
			// and 8 set hasPhone, hasEmail, hasAddress and hasWebSite.
			for (Iterator<WCCardField> ptr = dataModel.mWCCardField.iterator(); ptr.hasNext();) 
			{
				WCCardField data = ptr.next();
				if (data.mFieldType == 6) 
				{
					hasPhone = true;
					continue;
				}
				if (data.mFieldType == 7) 
				{
					hasEmail = true;
					continue;
				}
				if (data.mFieldType == 3) 
				{
					hasAddress = true;
					continue;
				}
				if (data.mFieldType == 8) 
				{
					hasWebSite = true;
					continue;
				}
			}
				
			mActionBar = (LinearLayout) findViewById(R.id.viewer_actionbar);
			// Starts the first auto-hide countdown so the action bar disappears 3 seconds after
			// the card opens.
			mTimerHandler.postDelayed(mTimerRunnable, TIMER);
			
			// With none of the four types present, the whole action row is hidden.
			if (!(hasPhone | hasEmail | hasAddress | hasWebSite)) 
			{
				LinearLayout actionLayout = (LinearLayout) findViewById(R.id.viewer_action);
				if (actionLayout != null) {
					actionLayout.setVisibility(View.GONE);
				}
			}
			// Each action button is hidden first and shown only when its field type is present, so
			// stale visibility from the previous card never carries over.
			imgBtn = (ImageButton) findViewById(R.id.viewer_call);
			if (imgBtn != null) 
			{
				imgBtn.setVisibility(View.GONE);
				imgBtn.setOnClickListener(mButtonClickListener);
				if (hasPhone)
					imgBtn.setVisibility(View.VISIBLE);
			}
			imgBtn = (ImageButton) findViewById(R.id.viewer_sms);
			if (imgBtn != null) 
			{
				imgBtn.setVisibility(View.GONE);
				imgBtn.setOnClickListener(mButtonClickListener);
				if (hasPhone)
					imgBtn.setVisibility(View.VISIBLE);
			}
			imgBtn = (ImageButton) findViewById(R.id.viewer_map);
			if (imgBtn != null) 
			{
				imgBtn.setVisibility(View.GONE);
				imgBtn.setOnClickListener(mButtonClickListener);
				if (hasAddress)
					imgBtn.setVisibility(View.VISIBLE);
			}
			imgBtn = (ImageButton) findViewById(R.id.viewer_email);
			if (imgBtn != null) 
			{
				imgBtn.setVisibility(View.GONE);
				imgBtn.setOnClickListener(mButtonClickListener);
				if (hasEmail)
					imgBtn.setVisibility(View.VISIBLE);
			}
			imgBtn = (ImageButton) findViewById(R.id.viewer_website);
			if (imgBtn != null) 
			{
				imgBtn.setVisibility(View.GONE);
				imgBtn.setOnClickListener(mButtonClickListener);
				if (hasWebSite)
					imgBtn.setVisibility(View.VISIBLE);
			}
        }
        else
        {
        	finish();
        }
	}
	
	/**
	 * Refreshes the group label from the card's group record.
	 */
	private void setGroupView() 
	{

		WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
		if (dataModel != null && dataModel.mWCCardInfo != null) 
		{
			TextView textView = (TextView) findViewById(R.id.viewer_group);
			if (textView != null) 
			{
				String group = WCXF_Utility.queryDisplayGroupRecord(ImageActivity.this, dataModel.mWCCardInfo.mCardID);
				textView.setText(group);
			}
		}
	}

	private void doAction(String aFieldValue, int aViewID) 
	{
		Intent intent = null;
		if (aViewID == R.id.viewer_call) 
		{
			String temp = aFieldValue.replace('#', ',');
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + temp));
		} 
		else if (aViewID == R.id.viewer_sms) 
		{
			String temp = aFieldValue.replace('#', ',');
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + temp));
		} 
		else if (aViewID == R.id.viewer_email) 
		{
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + aFieldValue));
		} 
		else if (aViewID == R.id.viewer_map) 
		{
			intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(aFieldValue)));
		} 
		else if (aViewID == R.id.viewer_website) 
		{
			intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(aFieldValue.contains("://") ? aFieldValue : "http://" + aFieldValue));
		}
		if(aViewID == R.id.viewer_call)
		{
			if (intent != null) 
			{
				startActivity(intent);
			}
		}
		else
		{
			if (intent != null) 
			{
				startActivity(Intent.createChooser(intent, null));
			}
		}
	}
	
	/**
	 * Returns true as soon as a second field of the button's type is found. An unmapped view ID
	 * leaves TYPE at -1.
	 */
	private boolean hasDuplicateField(WCXF_CardModel aCardData, int aViewID) 
	{
		if (aCardData != null) 
		{
			int TYPE = -1;
			if (aViewID == R.id.viewer_call) 
			{
				TYPE = 6;
			} 
			else if (aViewID == R.id.viewer_sms) 
			{
				TYPE = 6;
			} 
			else if (aViewID == R.id.viewer_email) 
			{
				TYPE = 7;
			} 
			else if (aViewID == R.id.viewer_map) 
			{
				TYPE = 3;
			} 
			else if (aViewID == R.id.viewer_website) 
			{
				TYPE = 8;
			}
			int count = 0;
			for (Iterator<WCCardField> ptr = aCardData.mWCCardField.iterator(); ptr.hasNext();) 
			{
				WCCardField data = ptr.next();
				// The count only grows on a type match, so the loop stops at the second match
				// instead of counting every field.
				if (data.mFieldType == TYPE && ++count > 1) 
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the first field of the button's type, or an empty string when none exists or the
	 * model is null. Address fields are joined into one string by getCombinAddress.
	 */
	private String getFieldValue(WCXF_CardModel aCardData, int aViewID) 
	{
		String fieldValue = "";
		if (aCardData != null) 
		{
			int TYPE = -1;
			if (aViewID == R.id.viewer_call) 
			{
				TYPE = 6;
			} 
			else if (aViewID == R.id.viewer_sms) 
			{
				TYPE = 6;
			} 
			else if (aViewID == R.id.viewer_email) 
			{
				TYPE = 7;
			} 
			else if (aViewID == R.id.viewer_map) 
			{
				TYPE = 3;
			} 
			else if (aViewID == R.id.viewer_website) 
			{
				TYPE = 8;
			}
			for (Iterator<WCCardField> ptr = aCardData.mWCCardField.iterator(); ptr.hasNext();) 
			{
				WCCardField data = ptr.next();
				if (data.mFieldType == TYPE) 
				{
					if(data.mFieldType == 3)
					{
						fieldValue = WCXF_Utility.getCombinAddress(data);
					}
					else
					{
						fieldValue = data.mFieldValue;
					}
					break;
				}
			}
		}
		return fieldValue;
	}

	/**
	 * Collects every matching field value in field order, with addresses combined. It gives an
	 * empty list for a null model.
	 */
	private ArrayList<String> getFieldValues(WCXF_CardModel aCardData, int aViewID) 
	{
		ArrayList<String> array = new ArrayList<String>();
		if (aCardData != null) 
		{
			int TYPE = -1;
			if (aViewID == R.id.viewer_call) 
			{
				TYPE = 6;
			} 
			else if (aViewID == R.id.viewer_sms) 
			{
				TYPE = 6;
			} 
			else if (aViewID == R.id.viewer_email) 
			{
				TYPE = 7;
			} 
			else if (aViewID == R.id.viewer_map) 
			{
				TYPE = 3;
			} 
			else if (aViewID == R.id.viewer_website) 
			{
				TYPE = 8;
			}
			for (Iterator<WCCardField> ptr = aCardData.mWCCardField.iterator(); ptr.hasNext();) 
			{
				WCCardField data = ptr.next();
				if (data.mFieldType == TYPE) 
				{
					if(data.mFieldType == 3)
					{
						String fieldValue = WCXF_Utility.getCombinAddress(data);
						array.add(fieldValue);
					}
					else
					{
						array.add(data.mFieldValue);
					}
				}
			}
		}
		return array;
		
	}
	
	/**
	 * Opens a Facebook search, trying a type 7 field first, then the full name, then a type 2
	 * field. Nothing opens only if the last lookup returns null.
	 */
	private void onSearchFacebook()
	{
		String url, name;
		name = getFieldValueByType(7, -1);
		if(name == null || name.length() == 0) 
		{
			name = getFullName();
		}
		if(name == null || name.length() == 0) 
		{
			name = getFieldValueByType(2, -1);
		}
		if(name != null) 
		{
             url = "https://www.facebook.com/search/results.php?init=quick&q=" + name;	
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}

	/**
	 * Opens a LinkedIn people search from the name parts that getFieldValueByType reads from a
	 * type 1 field. It returns early when both parts are present but empty.
	 */
	private void onSearchLinkedIn()
	{
		String url;
		String firstName = getFieldValueByType(1, 1001);
		String lastName = getFieldValueByType(1, 1003);
		if(firstName != null || lastName != null)
		{
			if(firstName != null && firstName.length() == 0 && lastName != null && lastName.length() == 0)
			{
				return;
			}
            url = "http://www.linkedin.com/pub/dir/?first="+ firstName + "&last=" + lastName;	
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}
	
	/**
	 * Opens a Twitter search for the full name, or a type 7 field when the name is empty. The
	 * query is URL-encoded as UTF-8, with the raw name used if encoding throws.
	 */
	private void onSearchTwitter()
	{
		String url, name;
		name = getFullName();
		if(name == null || name.length() == 0)
		{
			name = getFieldValueByType(7, -1);
		}
		if(name != null) 
		{
			String value = name;
			try
			{
				value = URLEncoder.encode(name, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			url = "http://mobile.twitter.com/search?q=" + value;	
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
	}
	
	/**
	 * Combines first and last name in the preferred name order. On app version 0 the result is
	 * rebuilt with the east-name order index as well.
	 */
	private String getFullName()
	{
        String result = null;
        WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
		if(dataModel != null)
		{
	        String firstName = dataModel.mWCCardInfo.mFirstName;
	        String lastName = dataModel.mWCCardInfo.mLastName;
	        result = WCXF_Utility.getCombinedName(firstName, lastName, PreferenceInfo.getInstance().getIndexByName(this));
	        int appVersion = Define.getAppVersion(ImageActivity.this);
            if(appVersion == 0)
            {
                result = WCXF_Utility.getCombinedName(firstName, lastName, PreferenceInfo.getInstance().getIndexByName(this), PreferenceInfo.getInstance().getIndexByEastName(this));
            }
		}
		return result;
	}
	
	/**
	 * Scans fields of the given type. With subType -1 and type 7, subtype 702 wins at once,
	 * otherwise the last 701 is kept. For example, fields [701 "a", 701 "b"] give "b". With type 2
	 * the first match wins. Subtypes 1001 and 1003 read mData2 and mData4 of the first matching
	 * field. Returns null when nothing matches.
	 */
	private String getFieldValueByType(int type, int subType)
	{
        WCXF_CardModel dataModel = CommonUtility.getCardModel(ImageActivity.this);
		String name = null;
		if (dataModel != null) 
		{
			int size = dataModel.mWCCardField.size();
			for (int i = 0; i < size; i++) 
			{
				WCCardField item = dataModel.mWCCardField.get(i);
				if (item != null && item.mFieldType == type) 
				{
					if(subType == -1) 
					{
						if (item.mFieldType == 7) 
						{
							if (item.mFieldSubtype == 702)
							{
								name = item.mFieldValue;
								break;
							} 
							else if (item.mFieldSubtype == 701) 
							{
								name = item.mFieldValue;
							}
						} 
						else if (item.mFieldType == 2) 
						{
							name = item.mFieldValue;
							break;
						}
					} 
					else 
					{
						if(subType == 1001) 
						{
							name = item.mData2;
							break;
						}
						else if(subType == 1003) 
						{
							name = item.mData4;
							break;
						}
					}
				}
			}
		}
		return name; 
	}
	
}
