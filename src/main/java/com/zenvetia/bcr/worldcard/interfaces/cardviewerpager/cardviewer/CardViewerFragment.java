/*
 * Shows one stored business card as a scrolling detail page. The page has a card-image header that
 * collapses into a toolbar as the field list scrolls, rows built from the card's normalized field
 * lists, and a top sheet of card actions. The card is loaded in onCreate and the layout is
 * inflated; after a layout pass measures the root, initView sizes the header and
 * createFieldListLayouts fills the rows. Background tasks load the image, toggle favorites,
 * translate fields and re-run recognition, and each ends by refreshing these views. Row view IDs
 * encode list and entry positions so that shared listeners can find their field, and mType picks
 * editable, action-only, read-only or translation behaviour.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.main.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.bcr.worldcard.utilities.WebDictUtil;
import com.zenvetia.cardviewer.CardCount;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.cardviewer.CardViewerPref;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class CardViewerFragment extends Fragment {
	private static final String TAG = "CardViewerFragment";
	
	/**
	 * Key for every database, image and sync lookup made by this page. An invalid ID gives the
	 * no-card picture and stops showTips before it collects any tip.
	 */
	private String mCardID;
	
	/**
	 * Collapse progress of the portrait header: 0 when fully expanded, 1 once the list has
	 * scrolled past the whole animation span. onScrollChanged writes it, and onResume reads it to
	 * decide whether the turn-over button and the language bar stay visible.
	 */
	private float mRatio = 0;
	
	private CardModel mCard;
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Viewer mode set by newInstance. 0 is editable and actionable, 1 and 2 are neither, and 3 is
	 * actionable only. Mode 1 also shows the language bar and runs TranslateTask.
	 */
	private int mType = 0;
	/**
	 * Message code that ExportAccountFragment sends to mExportHandler, with the new contact row ID
	 * in arg1.
	 */
	public static final int EXPORT_SUCCESS			= 89839;

	private FrameLayout mMask;
	private FrameLayout mRootView;
	private FrameLayout mContainer;
	private LinearLayout mContainerCardImage;
	public ScrollViewExt mScrollViewFieldList;
	private LinearLayout mContainerToolBar;
	private FrameLayout mToolBar;
	private FrameLayout mToolBarBackground;
	private RelativeLayout mToolBarButtons;
	private FrameLayout mProfileName;
	private View mToolbarShadow;
	private FrameLayout mGradientBackground;
	private FrameLayout mFrameLayoutCardImage;
	private ImageView mImageViewProfile;
	private LinearLayout mFrameName;
	private TextView mTextMainName;
	private TextView mTextMainPhoneticName;
	private LinearLayout mCardFieldListLayout;
	private FrameLayout mButtonBack;
	private FrameLayout mButtonFavorites;
    private FrameLayout mButtonDuplicatedFavorites;
	private ImageView mImageViewFavorites;
	private ImageView mImageViewFavoritesDuplicate;
	private FrameLayout mButtonNote;
	private FrameLayout mButtonOther;
	private FrameLayout mButtonTurnOver;
	
	private Spinner mSrcLangSpinner;
	private Spinner mDestLangSpinner;
	/**
	 * Spinner positions, -1 until initView first fills the spinners. They are kept across view
	 * rebuilds, so a rotation restores the languages that were chosen.
	 */
	private int mSrcLangPosition;
	private int mDestLangPosition;
	private LinearLayout mLayoutLanguage;
	/**
	 * Last re-recognition dialog, kept so that onConfigurationChanged can close it if it is still
	 * open.
	 */
	private AlertDialog mAlertDialogReReconizing;
    /**
     * Source language code passed to TranslateTask; "auto" corresponds to position 0 of the source
     * spinner.
     */
    private String mSrcLang = "auto";
    /**
     * Untranslated parts of each list 3 entry, so every translation starts from them.
     */
    private final ArrayList<String[]> mOriginalOrgData = new ArrayList<String[]>();
	
	/**
	 * Written by LoadCardImageTask on its worker thread, shown in onPostExecute, and recycled in
	 * onDestroyView.
	 */
	private Bitmap mCardImageBitmap = null;
	private ImageView mImageViewCardImage;
	/**
	 * Side that LoadCardImageTask loads. The turn-over button toggles it, and onResume forces it
	 * back to the front when no readable rear image exists.
	 */
	private boolean mIsFrontImage = true;
	
	/**
	 * Action sheet, rebuilt on each initView and on rotation so that its layout argument matches
	 * the current orientation.
	 */
	private TopSheet mTopSheet;
	
	/**
	 * Sizes measured in initView once the root has a size. The scroll listener, LoadCardImageTask
	 * and the padding step in createFieldListLayouts read them, so they are zero until the first
	 * layout pass.
	 */
	private float CARD_IMAGE_WIDTH;
	private float CARD_IMAGE_HEIGHT;
	private int DISPLAY_WIDTH;
	private int DISPLAY_HEIGHT;
	private int STATUS_BAR_HEIGHT;
	private float TOOLBAR_HEIGHT_MIN;
	private float TOOLBAR_HEIGHT_MAX;
	/**
	 * The portrait header image takes this share of the display height; for example, 0.33 × 1920
	 * px gives about 633 px.
	 */
	private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;
	/**
	 * The turn-over button and the language bar hide once mRatio reaches this value, that is, when
	 * the header is half collapsed.
	 */
	private static final float CARD_IMAGE_SWITCH_RATIO = 0.5f; 
	
	// View IDs of field rows encode the fields list, field and data positions
	private static final int INDEX_MULTIPLE_FIELDS_POSITION = 1000000;
	private static final int INDEX_MULTIPLE_FIELD_POSITION = 10000;
	private static final int INDEX_MULTIPLE_DATA_POSITION = 100;
	
	/**
	 * Filled only through newInstance and the arguments bundle. Editable enables the note and
	 * more-actions buttons and field reordering; editable or actionable enables tap actions,
	 * copying and favorites.
	 */
	private boolean mIsEditable;
	private boolean mIsActionable;
	private int mPagePosition;
	/**
	 * True from onActivityCreated until the first onResume layout pass has loaded the image, so
	 * that the first load waits for a measured root.
	 */
	private boolean mIsInitImage;
	/**
	 * One-shot layout listeners for rotation, first creation and first resume. Each removes itself
	 * once the root has a size, and onPause removes all three.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1 = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener2 = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener3 = null;
	/**
	 * Makes the rotation listener act only once, on the first pass after onConfigurationChanged
	 * that reports a measured root.
	 */
	private boolean mIsChange = false;
	/**
	 * Tip-in-progress flag used when the host is not MainActivity. With MainActivity, the
	 * activity's own mIsShowingTips is read and written instead.
	 */
	private boolean mIsShowingTips;
	
	/**
	 * Builds a page for one card and derives the editable and actionable flags from type; any type
	 * outside 0 to 3 leaves both false. All values also go into the arguments bundle because
	 * onCreate reads them back from there, which keeps them when the system recreates the fragment
	 * without calling this method.
	 */
	public static synchronized CardViewerFragment newInstance(String card_id, int type, int page_position) {
		CardViewerFragment instance = new CardViewerFragment();
		instance.mCardID = card_id;
		instance.mType = type;
		instance.mPagePosition = page_position;
		
		switch (instance.mType) {
			case 0:
				instance.mIsEditable = true;
				instance.mIsActionable = true;
				break;
			
			case 1:
				instance.mIsEditable = false;
				instance.mIsActionable = false;
				break;
				
			case 2:
				instance.mIsEditable = false;
				instance.mIsActionable = false;
				break;
			
			case 3:
				instance.mIsEditable = false;
				instance.mIsActionable = true;
				break;
			
			default:
				break;
		}

		Bundle args = new Bundle();
		args.putString("card_id", card_id);
		args.putInt("type", type);
		args.putInt("page_position", page_position);
		args.putBoolean("editable", instance.mIsEditable);
		args.putBoolean("actionable", instance.mIsActionable);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Rotation is handled in place rather than by recreating the fragment. The old views are
	 * dropped, the layout is inflated again into the same root, and initLayout arranges it for the
	 * new orientation. The lock taken here is released at the end of initView, so a second turn
	 * cannot start during the rebuild.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// An open re-recognition dialog is closed on rotation, and its chosen languages are not
		// carried over.
		if(mAlertDialogReReconizing != null && mAlertDialogReReconizing.isShowing() && isFragmentAlive()){ 
			mAlertDialogReReconizing.dismiss();
		}
		
		lockOrientation();
		
		if (mRootView != null) {
			mRootView.removeAllViews();
		}
		
		if (mLayoutInflater != null) {
			View view = mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);
			mRootView.addView(view);
		}

		initLayout();
		mIsChange = true;
		// Get screen height right on this event
		mGlobalLayoutListener1 = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The mIsChange flag and the size test make this listener act once, on the first
				// measured pass, after which it removes itself.
				if (mIsChange && mRootView.getHeight() > 0&& mRootView.getWidth() > 0) {
					// removeOnGlobalLayoutListener exists from API 16; older versions only have
					// the deprecated removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
					} else {
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
					}

					initView();				
					refreshCardImage();
					mIsChange = false;
				}
			}
		};
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener1);
		
		// Only an already created sheet is replaced here. Any open sheet is closed first, and the
		// new one gets 3 in portrait and 6 in landscape.
		if (mTopSheet != null) {
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (mTopSheet.isShowing()) {
						mTopSheet.dismiss();
					}
					
					createTopSheet(3);
					break;
				
				case Configuration.ORIENTATION_LANDSCAPE:
					if (mTopSheet.isShowing()) {
						mTopSheet.dismiss();
					}
					
					createTopSheet(6);								
					break;
			}
		}		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Kept for the fragment's lifetime, because onCreate needs a context for the database
		// query before any view exists.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		mIsShowingTips = false;
		// Arguments are always read back here, so a page recreated by the system gets the same
		// mode, card and page position.
		Bundle args = getArguments();
		if (args != null) {
			mCardID = args.getString("card_id");
			mType = args.getInt("type");
			mPagePosition = args.getInt("page_position");
			mIsEditable = args.getBoolean("editable");
			mIsActionable = args.getBoolean("actionable");
		}
		// Loads the card with its normalized field lists. Every later step uses this one model,
		// and the tasks edit it in place.
		mCard = Card.queryCompletedCard(mActivity, mCardID);
		// Translation mode leaves the spinner positions unset and snapshots the list 3 data, so
		// that every later translation starts from the untranslated text.
		if(mType == 1) {
			mSrcLangPosition = -1;
			mDestLangPosition = -1;
			for (CardFieldModel field : mCard.mNormalizedFields.get(3)) {
				mOriginalOrgData.add(field.mData.clone());
			}
			// In translation mode, list 0 entries keep their combined full name from mData 1 to 3
			// in mValue. createFieldListLayouts shows that value instead of recombining the parts,
			// so TranslateTask can overwrite it.
			if(mCard.mNormalizedFields.get(0).size() > 0) {
				
				for (CardFieldModel field:mCard.mNormalizedFields.get(0)) { 
					String firstname = field.mData[1];
					String middlename = field.mData[2];
					String lastname = field.mData[3];
					field.mValue = CardModelManager.getCombinedFullName(mActivity, firstname, middlename, lastname);

				}
				
			}
		}
	}

	/**
	 * Returns an empty FrameLayout. The real layout is inflated into it in onActivityCreated and
	 * again on each rotation, so the root stays the same object and the layout listeners are
	 * always added to its view tree observer.
	 */
	@Override
	public View onCreateView( LayoutInflater Inflater,
			  ViewGroup container,
			  Bundle savedInstanceState ) {
		
		Log.d (TAG, "onCreateView mPagePosition = " + mPagePosition + " this = " + this);
		
		// Layout
		mLayoutInflater = Inflater;
		mRootView = new FrameLayout(mActivity);

		lockOrientation();
		
		// Translation mode starts a translation at once, from auto-detect into the language mapped
		// from the device locale.
		if(mType == 1){
			
			String lang = Locale.getDefault().toString();
			String destlang = WebDictUtil.MappingLangForGoogle(lang);
			new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[][]{{mSrcLang,destlang}});
		}
		
		return mRootView;
	}

	/**
	 * Inflates the card layout into the root. initView and refreshCardImage are deferred until the
	 * root has both a width and a height, since they size the header from the measured root width.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mLayoutInflater != null) {
			if (mRootView != null) {
				mRootView.removeAllViews();
			}
			
			View view = mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);
			mRootView.addView(view);
		}
		
		initLayout();
		mIsInitImage = true;
		// Get screen height right on this event
		mGlobalLayoutListener2 = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mRootView.getHeight() > 0&& mRootView.getWidth() > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener2);
					} else {
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener2);
					}

					initView();				
					refreshCardImage();
				}
			}
		};
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener2);
	}
	
	/**
	 * Shows first-run tips for this page. It returns at once if tips are already running. Tips are
	 * collected only in mode 0, on the current pager page, with a valid card, and each tip is
	 * guarded by its own one-time preference flag. A path that shows nothing unlocks orientation
	 * and clears the running flag; the showing path keeps orientation locked until TipsManager
	 * reports the end.
	 */
	public void showTips() {
		if (mActivity instanceof MainActivity) {
			if (((MainActivity) mActivity).mIsShowingTips) {
				return;
			}
		} else if (mIsShowingTips) {
			return;
		}
				
		if (mType == 0) {
			if (mPagePosition == CardViewerActivity.mPagerPosition) {
				if (StringUtil.isValid(mCardID)) {
					boolean isShowTips = false;
					final ArrayList<String> tipsTitleArray = new ArrayList<String>();
					final ArrayList<String> tipsMessageArray = new ArrayList<String>();
					final ArrayList<Integer> tipsViewIDArray = new ArrayList<Integer>();
					// The first-open flag is cleared even when neither the image tip nor the
					// gesture tip could be added.
					if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewer(mActivity)) {
						ImageView imageViewCardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);
						if (imageViewCardImage != null && imageViewCardImage.getVisibility() != View.GONE) {
							tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_clickCardImage));
							tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_clickCardImage));
							tipsViewIDArray.add(imageViewCardImage.getId());
							
							isShowTips = true;
						}
						
						// The sliding-gesture tip has no target view. It is stored with ID -1 and
						// recognised later by its title.
						if (mActivity instanceof CardViewerActivity) {
							Drawable drawableGesture = ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture);
							if (drawableGesture != null) {
								tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_sliding_gesture));
								tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_sliding_gesture));
								tipsViewIDArray.add(-1);
								
								isShowTips = true;
							}
						}
						
						AppPreferenceManager.getInstance().setIsFirstOpenCardViewer(mActivity, false);
					}
					
					// Needs both card sides on disk. The flag is cleared only in that case, so a
					// later card with two sides can still show this tip.
					if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithTurnOverButton(mActivity)) {
						if (FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, true))
								&& FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, false))) {
							mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
							if (mButtonTurnOver != null && mButtonTurnOver.getVisibility() != View.GONE) {
								tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_turnover_image));
								tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_turnover_image));
								tipsViewIDArray.add(R.id.frameLayout_TurnOverButton);
								
								isShowTips = true;
							}
							
							AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithTurnOverButton(mActivity, false);
						}
					}
					
					// Targets the row whose ID encodes entry 1 of list 0, or entry 1 of list 1
					// when list 0 has fewer than two entries; for example, calcViewID(0, 1, 0,
					// true) is 10001. If neither list qualifies, the value stays -1, no tip is
					// added and the flag stays set.
					int longClickItemViewID = -1;
					if (mCard != null && mCard.mNormalizedFields != null) {
						if (mCard.mNormalizedFields.get(0).size() >= 2) {
							longClickItemViewID = calcViewID(0, 1, 0, true);
						} else if (mCard.mNormalizedFields.get(1).size() >= 2) {
							longClickItemViewID = calcViewID(1, 1, 0, true);
						}
					}
					
					if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithLongClickItem(mActivity)) {
						if (longClickItemViewID != -1) {
							tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_long_click_item));
							tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_long_click_item));
							tipsViewIDArray.add(longClickItemViewID);
							
							isShowTips = true;
							
							AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithLongClickItem(mActivity, false);
						}
					}
					
					// The running flag is set before the delay, so a second call during the delay
					// returns early.
					if (isShowTips && tipsTitleArray.size() > 0) {
						if (mActivity instanceof MainActivity) {		
							((MainActivity) mActivity).mIsShowingTips = true;
						} else {
							mIsShowingTips = true;
						}
						
						lockOrientation();
	    	    		// Runs after 50 ms. isAdded skips everything if the fragment is no longer
	    	    		// attached by then, although the running flag and the lock stay set in
	    	    		// that case.
	    	    		new Handler().postDelayed(new Runnable() {
					        @Override
					        public void run() {
					        	if (isAdded()) {
					        		// This handler receives TipsManager's completion message; it
					        		// releases the orientation lock and clears the running flag.
					        		TipsManager m = new TipsManager(new Handler() {
									    @Override
									    public void handleMessage(Message msg) {
									    	int what = msg.what;
									    	
									    	unlockOrientation();
									    	
											if (mActivity instanceof MainActivity) {		
												((MainActivity) mActivity).mIsShowingTips = false;
											} else {
												mIsShowingTips = false;
											}
											
									        super.handleMessage(msg);
									    }
									});
					        		
					        		for (int i = 0; i < tipsTitleArray.size(); i++) {
										TipsWindow window = new TipsWindow(mActivity);
										window.setTitle(tipsTitleArray.get(i));
										window.setDescription(tipsMessageArray.get(i));
										
										// The gesture tip targets an invisible rectangle the size
										// of the gesture drawable, centred on the root width and
										// the display height. For example, a 200×100 drawable on a
										// 1080×1920 display gives X 440, Y 910 and the rectangle
										// (440, 910, 640, 1010). The drawable animates from that
										// target to itself.
										if (tipsTitleArray.get(i).equals(getString(R.string.Tip_title_cardviewer_sliding_gesture))) {
											Drawable drawableGesture = ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture);
								    		DISPLAY_WIDTH = mRootView.getWidth();				
								    		DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;
								    		final int MOCK_BITMAP_WIDTH = drawableGesture.getIntrinsicWidth();
								    		final int MOCK_BITMAP_HEIGHT = drawableGesture.getIntrinsicHeight();
								    		final int MOCK_BITMAP_X = (DISPLAY_WIDTH / 2) - (MOCK_BITMAP_WIDTH / 2);
								    		final int MOCK_BITMAP_Y = (DISPLAY_HEIGHT / 2) - (MOCK_BITMAP_HEIGHT / 2);
								    		
								    		Target target = new Target() {
								    			@Override
												public Point getPoint() {
													return new Point(DISPLAY_WIDTH / 2, DISPLAY_HEIGHT / 2);
												}
								    			
								    			@Override
												public Rect getRect() {											
													return new Rect(MOCK_BITMAP_X, MOCK_BITMAP_Y, MOCK_BITMAP_X + MOCK_BITMAP_WIDTH, MOCK_BITMAP_Y + MOCK_BITMAP_HEIGHT);
												}

												@Override
												public int getWidth() {
													return MOCK_BITMAP_WIDTH;
												}

												@Override
												public int getHeight() {
													return MOCK_BITMAP_HEIGHT;
												}

												@Override
												public void refreshTarget() {
												}
											};
											window.setMainTarget(target);
											window.setMainTargetVisible(false);
											window.setTranslateAnimation(ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture), target, target, -1, 1000);
										} else {
											// The other tips point at a view of this page by its
											// ID. The long-click row gets a rounded-rectangle
											// focus and the rest get a circle.
											window.setMainTarget(new ViewTarget(tipsViewIDArray.get(i), mActivity, getView()));
											window.setMainTargetVisible(true);
											window.setButtonDismiss(true);
											
											if (tipsTitleArray.get(i).equals(getString(R.string.Tip_title_cardviewer_long_click_item))) {
												window.setDrawType(FocusRegionType.ROUND_RECT);
											} else {
												window.setDrawType(FocusRegionType.CIRCLE);
											}
										}
								
										m.add(window);
					        		}
									
									m.play();
					        	}
					        }
					    }, 50);
					} else {	
						unlockOrientation();
						
						if (mActivity instanceof MainActivity) {		
							((MainActivity) mActivity).mIsShowingTips = false;
						} else {
							mIsShowingTips = false;
						}
					}
				} else {
					unlockOrientation();
					
					if (mActivity instanceof MainActivity) {		
						((MainActivity) mActivity).mIsShowingTips = false;
					} else {
						mIsShowingTips = false;
					}
				}				
			} else {
				unlockOrientation();
				
				if (mActivity instanceof MainActivity) {		
					((MainActivity) mActivity).mIsShowingTips = false;
				}  else {
					mIsShowingTips = false;
				}
			}
		} else {
			unlockOrientation();
			
			if (mActivity instanceof MainActivity) {		
				((MainActivity) mActivity).mIsShowingTips = false;
			} else {
				mIsShowingTips = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On the first resume after creation, the image load waits for a laid-out root; later resumes
	 * reload the image directly, for example after returning from the editor. Tips are started
	 * here only when the host is not MainActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (mIsInitImage) {
			if (mGlobalLayoutListener3 == null) {
				mGlobalLayoutListener3 = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Only the height is tested here, unlike the creation and rotation
						// listeners, which also need a width.
						if (mRootView.getHeight() > 0) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener3);
							} else {
								mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener3);
							}
							
							refreshCardImage();
							mIsInitImage = false;
							
							if (mType == 0) {
								if (!(mActivity instanceof MainActivity)) {
									showTips();
								}
							}
						}				
					}
				};
				mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener3);
			}
		} else { 
			refreshCardImage();		
			
			if (mType == 0) {
				if (!(mActivity instanceof MainActivity)) {
					showTips();
				}
			}
		}
		
		// The turn-over button shows only with a readable rear image, and only while the header is
		// less than half collapsed. Without a rear image, the page goes back to showing the front
		// side.
		if (mButtonTurnOver != null && FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) 
		{
			mButtonTurnOver.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
		} else {
			mIsFrontImage = true;
			if (mButtonTurnOver != null) {
				mButtonTurnOver.setVisibility(View.GONE);
			}
		}
		
		// In translation mode, the language bar follows the same half-collapse rule as the
		// turn-over button.
		if(mLayoutLanguage != null) 
		{
			if(mType == 1) {
				mLayoutLanguage.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
			}
		}		
	}

	/**
	 * Drops any pending one-shot layout listeners, so none of them runs initView after the page is
	 * paused.
	 */
	@Override
	public void onPause() {				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener2);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener3);
	    } else {
	    	mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
	    	mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener2);
	    	mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener3);
	    }
		
		super.onPause();
	}
	
	/**
	 * Recycles the card bitmap and clears both image views, so a recycled bitmap is never drawn.
	 * The next LoadCardImageTask creates a new bitmap.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (mCardImageBitmap != null && !mCardImageBitmap.isRecycled()) {										
			mCardImageBitmap.recycle();
			mCardImageBitmap = null;
		}
		
		if (mImageViewProfile != null) {
			mImageViewProfile.setImageBitmap(null);
		}

		if (mImageViewCardImage != null) {
			mImageViewCardImage.setImageBitmap(null);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Reads the platform dimension status_bar_height in pixels; returns 0 when the resource is not
	 * found.
	 */
	public int getStatusBarHeight() {
	    int result = 0;
	    int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = mActivity.getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	/**
	 * Looks up the views of the freshly inflated layout and sets button visibility from the mode
	 * flags and whether a card was loaded. It then moves the main children into mContainer and
	 * mToolBar in the order each orientation needs. It must run after each inflate and before
	 * initView, which uses the references stored here.
	 */
	public void initLayout() {
		if (mRootView != null) {	
			mContainer = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Container);
			mContainerCardImage = (LinearLayout) mRootView.findViewById(R.id.container_CardImage);
			mScrollViewFieldList = (ScrollViewExt) mRootView.findViewById(R.id.scrollView_FieldList);
			mContainerToolBar = (LinearLayout) mRootView.findViewById(R.id.container_ToolBar);
			
			mMask = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Mask);
			if (mMask != null) {
				// The mask covers the page when no card was loaded or its ID is invalid.
				if (mCard == null || !StringUtil.isValid(mCard.mID)) {
					mMask.setVisibility(View.VISIBLE);
				} else {
					mMask.setVisibility(View.GONE);
				}
			}
			
			mToolBar = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBar);
			mToolBarBackground = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBarBackground);
			mToolBarButtons = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBarButtons);
			mProfileName = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ProfileName);
			mToolbarShadow = mRootView.findViewById(R.id.view_ToolbarShadow);
			mGradientBackground = (FrameLayout) mRootView.findViewById(R.id.background_Gradient);
			mFrameLayoutCardImage = (FrameLayout) mRootView.findViewById(R.id.frameLayout_CardImage);
			mImageViewProfile = (ImageView) mRootView.findViewById(R.id.imageView_Profile);
			mFrameName = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Name);
			mTextMainName = (TextView) mRootView.findViewById(R.id.textView_Name);
			mTextMainPhoneticName = (TextView) mRootView.findViewById(R.id.textView_PhoneticName);
			mCardFieldListLayout = (LinearLayout) mRootView.findViewById(R.id.linearLayout_FieldList);
			mButtonBack = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);
			if (mActivity instanceof CardViewerActivity && mCard != null) {
				mButtonBack.setVisibility(View.VISIBLE);
			} else {
				mButtonBack.setVisibility(View.INVISIBLE);
			}

			mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);
			mButtonFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_FavoritesButton);
			if ((mIsEditable || mIsActionable) && mCard != null) {
				mButtonFavorites.setVisibility(View.VISIBLE);
			} else {
				mButtonFavorites.setVisibility(View.GONE);
			}
						
			mImageViewFavoritesDuplicate = (ImageView) mRootView.findViewById(R.id.imageView_duplicated_FavoritesButton);
			mButtonDuplicatedFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_duplicated_FavoritesButton);
			// The duplicated favorites button shows exactly when the real one is hidden for mode
			// reasons, so the read-only modes still display the favorite state.
			if (!(mIsEditable || mIsActionable) && mCard != null) {
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);
			} else {
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			}
			
			mButtonNote = (FrameLayout) mRootView.findViewById(R.id.frameLayout_NoteButton);
			if (mIsEditable && mCard != null) {
				mButtonNote.setVisibility(View.VISIBLE);
			} else {
				mButtonNote.setVisibility(View.GONE);
			}
			
			mButtonOther = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);
			if (mIsEditable && mCard != null) {
				mButtonOther.setVisibility(View.VISIBLE);
			} else {
				mButtonOther.setVisibility(View.GONE);
			}
		
			mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
			mLayoutLanguage = (LinearLayout) mRootView.findViewById(R.id.frameLayout_LangSpinner);
			mSrcLangSpinner = (Spinner) mRootView.findViewById(R.id.src_lang_spinner);
			mDestLangSpinner = (Spinner) mRootView.findViewById(R.id.dest_lang_spinner);			
			// Only translation mode shows the language bar and both spinners.
			if(mType == 1) {
				mLayoutLanguage.setVisibility(View.VISIBLE);
				mSrcLangSpinner.setVisibility(View.VISIBLE);
				mDestLangSpinner.setVisibility(View.VISIBLE);
			} else {
				mLayoutLanguage.setVisibility(View.GONE);
				mSrcLangSpinner.setVisibility(View.GONE);
				mDestLangSpinner.setVisibility(View.GONE);
			}
			
			mImageViewCardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);

			// Children are detached from their inflated parents before being added again, because
			// a view can have only one parent.
			mContainer.removeAllViews();
			mToolBar.removeAllViews();

			switch (mActivity.getResources().getConfiguration().orientation) {
			    case Configuration.ORIENTATION_PORTRAIT:				
					mContainer.addView(mContainerCardImage);
					mContainer.addView(mScrollViewFieldList);
					mContainer.addView(mContainerToolBar);
									
					mToolBar.addView(mToolBarBackground);
					mToolBar.addView(mToolBarButtons);
					mToolBar.addView(mProfileName);
					mToolBar.addView(mButtonTurnOver);
			        break;  
			        
			    // Landscape puts the toolbar above a row that holds the image and the field list,
			    // weighted 2 to 3, which is 40% and 60% of the width. The casts need LinearLayout
			    // params on both views from the layout file. mProfileName and mButtonTurnOver stay
			    // detached here; createFieldListLayouts places them in the list.
			    case Configuration.ORIENTATION_LANDSCAPE:
			    	LinearLayout container = new LinearLayout(mActivity);
			    	container.setOrientation(LinearLayout.VERTICAL);
			    	LinearLayout containerFieldList = new LinearLayout(mActivity);
			    	containerFieldList.setOrientation(LinearLayout.HORIZONTAL);		    	
			    	containerFieldList.addView(mContainerCardImage);
			    	containerFieldList.addView(mScrollViewFieldList);
			    	
			    	LinearLayout.LayoutParams frameLayoutLP1 = (LinearLayout.LayoutParams) mContainerCardImage.getLayoutParams();
			    	frameLayoutLP1.weight = 2;
			    	mContainerCardImage.setLayoutParams(frameLayoutLP1);
			    	
			    	LinearLayout.LayoutParams frameLayoutLP2 = (LinearLayout.LayoutParams) mScrollViewFieldList.getLayoutParams();
			    	frameLayoutLP2.weight = 3;
			    	mScrollViewFieldList.setLayoutParams(frameLayoutLP2);
			    	
			        container.addView(mContainerToolBar);			        
			        container.addView(containerFieldList);
			        
			        mContainer.addView(container);
			        
			        mToolBar.addView(mToolBarBackground);
			        mToolBar.addView(mToolBarButtons);
			        break;
			}
		}
	}

	/**
	 * Sizes the header from the measured root and wires the scroll-driven collapse animation. It
	 * then builds the rows and wires the toolbar buttons, the top sheet and, in translation mode,
	 * the language spinners. When no card is loaded, it only shows the mask and returns. It must
	 * run after initLayout and after the root has a size, because DISPLAY_WIDTH is taken from the
	 * root width.
	 */
	private void initView() {
		if (mRootView != null) {
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mGradientBackground.setVisibility(View.VISIBLE);
			} else {
				mGradientBackground.setVisibility(View.INVISIBLE);				
			}
			
			if (mMask != null) {
				if (mCard == null || !StringUtil.isValid(mCard.mID)) {
					mMask.setVisibility(View.VISIBLE);
					
					if (mActivity instanceof MainActivity) {		
						if (!((MainActivity) mActivity).mIsShowingTips) {
							unlockOrientation();
						}
					} else {
						if (!mIsShowingTips) {
							unlockOrientation();
						}
					}
					
					// The early return still unlocks orientation unless tips are running;
					// otherwise the lock taken in onCreateView or on rotation would stay in place.
					return;
				} else { 
					mMask.setVisibility(View.GONE);
					// In landscape, tapping the card image opens the full-screen viewer; in
					// portrait, the whole toolbar does, as wired further down.
					if (mIsEditable && StringUtil.isValid(mCardID)) {
						 if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							 mImageViewCardImage.setOnClickListener(mImageClickListener);				
						 }
					}
				}
			}
			
			DISPLAY_WIDTH = mRootView.getWidth();				
			DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;
			STATUS_BAR_HEIGHT = getStatusBarHeight();
			TOOLBAR_HEIGHT_MIN = mActivity.getResources().getDimension(R.dimen.height_toolbar);
			
			// In portrait the image uses the full root width and a third of the display height. In
			// landscape it uses half the root width and the height left below the collapsed
			// toolbar and status bar; for example, 1080 − 168 − 63 = 849 px.
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT * CARD_IMAGE_HEIGHT_RATIO;
			} else {
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH / 2;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT - TOOLBAR_HEIGHT_MIN - STATUS_BAR_HEIGHT;
			}
			
			mImageViewCardImage.getLayoutParams().height = (int) CARD_IMAGE_HEIGHT;
			mImageViewCardImage.requestLayout();
		
			final float PROFILE_WIDTH = mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile);
			final float PROFILE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile);
			
			float card_desc_page_height = mActivity.getResources().getDimension(R.dimen.height_cardviewer_title);
			
			// In portrait the toolbar starts as tall as the image plus the title strip and shrinks
			// towards TOOLBAR_HEIGHT_MIN while scrolling. In landscape both limits are equal, so
			// it never changes.
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				TOOLBAR_HEIGHT_MAX = CARD_IMAGE_HEIGHT + card_desc_page_height;
			} else {					
				TOOLBAR_HEIGHT_MAX = TOOLBAR_HEIGHT_MIN;
			}

			mToolBar.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
			
			
			if (mIsEditable && StringUtil.isValid(mCardID)) {
				if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					mToolBar.setOnClickListener(mImageClickListener);				
				}
			}
			
			mToolBar.requestLayout();	
		
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mToolBarBackground.setAlpha(0);
			} else {
				mToolBarBackground.setAlpha(1.0f);				
			}
			
			mToolBarBackground.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
			mToolBarBackground.requestLayout();
	
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mToolbarShadow.setVisibility(View.INVISIBLE);
			} else {
				mToolbarShadow.setVisibility(View.VISIBLE);				
			}
		
			// This frame becomes the first list row in portrait. Giving it the expanded toolbar
			// height makes the field rows start just below the header.
			mFrameLayoutCardImage.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
		
			// Layout of "Profile Image"
			Bitmap bitmap = ImageManager.loadProfileImageForLayout(mCardID, (int) mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile), (int) mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile));
			if (bitmap == null) {
				mImageViewProfile.setImageResource(R.drawable.ic_no_profile_viewer);
			} else {
				mImageViewProfile.setImageBitmap(bitmap);
			}
		
			// The name width shrinks from NAME_WIDTH_MAX, beside the full profile picture, down to
			// NAME_WIDTH_MIN, the space left by four toolbar buttons, as the header collapses.
			final float NAME_WIDTH_MAX= CARD_IMAGE_WIDTH
										- mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area)
										- ImageManager.convertDpToPixel(8.0f, mActivity);
			final float NAME_WIDTH_MIN = CARD_IMAGE_WIDTH
										 - mActivity.getResources().getDimension(R.dimen.width_toolbar_button_area) * 4;
			
			mFrameName.getLayoutParams().width = (int) NAME_WIDTH_MAX;
		
			ViewGroup.MarginLayoutParams MLP = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
			MLP.setMargins((int) mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area), 0, 0, 0);
			mFrameName.setLayoutParams(MLP);
		
			if ((mIsEditable || mIsActionable) && mCard != null) {
				// A long press copies the name and then, on a new line, the phonetic name. It
				// reads children 0 and 1 of the name layout, so their order in the layout file
				// matters. The separator is added only after a valid name, so a phonetic-only copy
				// has no leading blank line.
				mFrameName.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
		            public boolean onLongClick(View view) {
		            	LinearLayout linearLayout = (LinearLayout) view;
		            	
		            	TextView name = (TextView) linearLayout.getChildAt(0);
		            	TextView phoneticName = (TextView) linearLayout.getChildAt(1);

		            	String newLine = System.getProperty("line.separator");
		            	String text = name.getText().toString();
		            	if (StringUtil.isValid(text)) {
		            		text += newLine;
		            	}
		            	text += phoneticName.getText().toString();
		            	
						ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, 1), text);						
						clipboardManager.setPrimaryClip(clipData);
						
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
														
						return true;
		            }
				});
			}
			
			mTextMainName.setTextSize(20);
			mTextMainPhoneticName.setTextSize(20);
			mFrameName.setVisibility(View.VISIBLE);
		
			// Scroll distance over which the header collapses, from its full height to the
			// collapsed toolbar; for example, image 633, title 100 and toolbar 168 give 565 px.
			final float ANIMATION_HEIGHT_MAX = CARD_IMAGE_HEIGHT + card_desc_page_height - TOOLBAR_HEIGHT_MIN;
			final float ANIMATION_HEIGHT_MIN = 0;
			
			mScrollViewFieldList.smoothScrollTo(0, 0);
			mScrollViewFieldList.setHorizontalScrollBarEnabled(false);
			// In portrait, each scroll step moves the image up by 30% of the scroll and shrinks
			// the toolbar, but never below TOOLBAR_HEIGHT_MIN. It also sets mRatio to the covered
			// share of the span, capped at 1. With a 565 px span, y = 282 gives a ratio of about
			// 0.5: the background is half opaque, the phonetic text and profile image are at half
			// size, and the turn-over button hides. Landscape ignores scrolling.
			mScrollViewFieldList.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {				
				@Override
				public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
					if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mImageViewCardImage.getLayoutParams();
						layoutParams.setMargins(0, (int) (-y * 0.3), 0, 0);
						mImageViewCardImage.setLayoutParams(layoutParams);
						
						mToolBar.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - y);
						mToolBarBackground.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - y);
		
						mRatio = Math.min(ANIMATION_HEIGHT_MAX - ANIMATION_HEIGHT_MIN, (float) y) / (ANIMATION_HEIGHT_MAX - ANIMATION_HEIGHT_MIN);
						mToolBarBackground.setAlpha(mRatio);
		
						// The shadow appears only at full opacity, that is, once y has covered the
						// whole span.
						mToolbarShadow.setVisibility(mToolBarBackground.getAlpha() == 1.0f ? View.VISIBLE : View.INVISIBLE);
						
						mTextMainPhoneticName.setTextSize(20 * (1 - mRatio));
						mImageViewProfile.getLayoutParams().width = (int) (PROFILE_WIDTH * (1 - mRatio));
						mImageViewProfile.getLayoutParams().height = (int) (PROFILE_HEIGHT * (1 - mRatio));
						mImageViewProfile.requestLayout();

						if (mButtonTurnOver != null) {
							if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
								mButtonTurnOver.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
							}
						}

						if(mLayoutLanguage != null) {
							if(mType == 1) {
								mLayoutLanguage.setVisibility((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE);
							}
						}
					
						ViewGroup.LayoutParams params = mFrameName.getLayoutParams();
						params.width = (int) (NAME_WIDTH_MAX - (NAME_WIDTH_MAX - NAME_WIDTH_MIN) * mRatio);
					
						ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
						// The left margin follows the shrinking profile image plus 16 dp on each
						// side, but never goes below 48 dp.
						params2.setMargins((int) Math.max(ImageManager.convertDpToPixel(48, mActivity),
														  mImageViewProfile.getLayoutParams().width + ImageManager.convertDpToPixel(16, mActivity) * 2), 0, 0, 0);
						mFrameName.setLayoutParams(params2);					
					}								
				}
			});
			
			// Rows are built only after the header sizes are known, because the final padding step
			// in createFieldListLayouts reads them.
			createFieldListLayouts();
			
			if (mActivity instanceof CardViewerActivity && mCard != null) {
				mButtonBack.setVisibility(View.VISIBLE);
			} else {
				mButtonBack.setVisibility(View.INVISIBLE);
			}

			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
			});
			
			if ((mIsEditable || mIsActionable) && mCard != null) {
				mButtonFavorites.setVisibility(View.VISIBLE);
				// In action-only mode, the favorites button moves to the end of the toolbar.
				if (!mIsEditable && mIsActionable) {					
					RelativeLayout.LayoutParams relativeLayout1 = (RelativeLayout.LayoutParams) mButtonFavorites.getLayoutParams();
					relativeLayout1.addRule(RelativeLayout.ALIGN_PARENT_END);
					mButtonFavorites.setLayoutParams(relativeLayout1);
				}
			} else {
				mButtonFavorites.setVisibility(View.GONE);
			}
			
			// The current state, read from the card's groups, tells SetFavoritesTask whether to
			// remove or to add.
			mButtonFavorites.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					Card cardDb = DBManager.mCard;
					// Existence is checked again on each tap, because the card can be deleted
					// while this page stays open; a deleted card only gets a toast.
					if (Card.queryCardExist(mCardID, 1)) 
					{
						boolean isFavorite = CardModelManager.isFavorite(mCard.mGroups);
						new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isFavorite);
					}
					else
					{
						Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					}					
				}
			});
			
			if (!(mIsEditable || mIsActionable) && mCard != null) {
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);
			} else {
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			}
			
			// The duplicate button only displays the favorite state; it never toggles it.
			mButtonDuplicatedFavorites.setClickable(false);
			
			refreshFavoritesTag();
			
			if (mIsEditable && mCard != null) {
				mButtonNote.setVisibility(View.VISIBLE);
				mButtonNote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						Card cardDb = DBManager.mCard;
						if (Card.queryCardExist(mCardID, 1)) 
						{
							Intent intent = new Intent(mActivity, NoteActivity.class);
							intent.putExtra("edit_mode", NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY);
							intent.putExtra("card_id", mCardID);
							mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);	
						}
						else
						{							
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
					}
				});
			} else {
				mButtonNote.setVisibility(View.GONE);
			}
			
			// The sheet gets 3 in portrait and 6 in landscape, the same values used on rotation.
			switch (mActivity.getResources().getConfiguration().orientation) {
			    case Configuration.ORIENTATION_PORTRAIT:    
				    createTopSheet(3);
			    	break;
			    
			    case Configuration.ORIENTATION_LANDSCAPE:
				    createTopSheet(6);
			    	break;
			}
			
			if (mIsEditable && mCard != null) {
				mButtonOther.setVisibility(View.VISIBLE);
				mButtonOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mTopSheet.show(mToolBar, 0);
					}
				});
			} else {
				mButtonOther.setVisibility(View.GONE);
			}
			
			// The turn-over button appears only with a readable rear image. If the card has been
			// deleted, a tap hides the button instead of flipping the side.
			if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) { 
				mButtonTurnOver.setVisibility(View.VISIBLE);
			}
			
			mButtonTurnOver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Card cardDb = DBManager.mCard;
					if (Card.queryCardExist(mCardID, 1)) 
					{
						// Flipping only toggles mIsFrontImage and reloads; LoadCardImageTask falls
						// back to the front if the rear image cannot be loaded.
						mIsFrontImage = !mIsFrontImage;
						refreshCardImage();
					}
					else
					{
						mButtonTurnOver.setVisibility(View.INVISIBLE);
					}
				}
			});
					
			// Translation mode hides every card-changing button, whatever the flags set above.
			if(mType == 1) {
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
				mButtonFavorites.setVisibility(View.GONE);
				mButtonOther.setVisibility(View.GONE);
				mButtonNote.setVisibility(View.GONE);
			}

			if(mLayoutLanguage != null) {
				if(mType == 1){
					mLayoutLanguage.setVisibility(View.VISIBLE);			
					// Source entries are the recognition languages for this app version, with an
					// automatic entry inserted at position 0, so spinner position p maps to kernel
					// list index p − 1.
					ArrayList<Byte> KernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
		
					final ArrayList<Integer> ResIDs = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(KernelIDs);
					ArrayList<String> names = new ArrayList<String>();
		
					for (Integer RID : ResIDs)
						names.add(mActivity.getResources().getString(RID));		
					
					names.add(0, mActivity.getResources().getString(R.string.Com_translate_lang_auto));
					// The first fill selects the automatic entry; later fills restore the stored
					// position.
					if(mSrcLangPosition == -1 )
						mSrcLangPosition = 0;
		
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,R.layout.item_spinner_translation_lang, names);
					mSrcLangSpinner.setAdapter(adapter);
					mSrcLangSpinner.setSelection(mSrcLangPosition);
		
					// The selection listener is attached in a posted runnable, after the initial
					// setSelection. Each selection restyles the shown text white on a transparent
					// background, maps the position to "auto" or to a code for the chosen
					// dictionary, and translates again into the current target language.
					mSrcLangSpinner.post(new Runnable() {  
						@Override
						public void run() {
							TextView selectedText = (TextView) mSrcLangSpinner.getChildAt(0);  
			                if (selectedText != null) {  
			                	selectedText.setBackgroundColor(Color.TRANSPARENT);
			                	selectedText.setTextColor(Color.WHITE);  
			                }
			                
			                mSrcLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			                	
								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									mSrcLangPosition = position;
									parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);  
				                    ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
				                    
				                    boolean useGoogleTrans = false;
				                    
				                    if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("zh-CN"))
				                    	useGoogleTrans = false;
				                    else
				                    	useGoogleTrans = true;
				                    
				                    ArrayList<Byte> KernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
				                    
				                    // Position 0 is the "auto" entry
				                    KernelIDs.add(0, (byte) -1);
				                    Byte selectedLang;	

				                    selectedLang = KernelIDs.get(position);
				                    // (byte) −1 masked with 0xFF gives 255, so only the inserted
				                    // automatic entry matches this test.
				                    if ((selectedLang & 0xFF) == 255)
				                    	mSrcLang = "auto";
				                    else{
				                    	if(useGoogleTrans)
				                    		mSrcLang = WebDictUtil.queryLangByGoogle(selectedLang);
				                    	else
				                    		mSrcLang = WebDictUtil.queryLangByBaidu(selectedLang);
				                    }
				                    
				                    String lang = Locale.getDefault().toString();     
								    // Target position 0 means English, and any other position
								    // means the device language, matching the target spinner's
								    // entries.
								    String destlang = (mDestLangPosition == 0) ? "en" : WebDictUtil.MappingLangForGoogle(lang);
								    new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[][]{{mSrcLang,destlang}});
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {}
							});
						} 
					});
		
									
					boolean useGoogleTrans = false;
					if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("zh-CN"))
		            	useGoogleTrans = false;
		            else
		            	useGoogleTrans = true;
			            	
					
					// Target entries always start with English. The device language is added after
					// it when it is not English and the dictionary knows a name resource for it. A
					// non-English locale with a known name therefore gives two entries and default
					// position 1; an English locale gives only English.
					ArrayList<String> ldItems = new ArrayList<String>();
					final ArrayList<String> ldValues = new ArrayList<String>();
							        
					//add default English
					ldValues.add("en");
					ldItems.add(mActivity.getResources().getString(R.string.Lang_EN));
					
					//add other language based on target language
					String targetlang = Locale.getDefault().toString();		
					targetlang = WebDictUtil.MappingLangForGoogle(targetlang);
					if(!targetlang.equalsIgnoreCase("en")) { 
						int ResID = -1;
						
						if(useGoogleTrans)
							ResID = WebDictUtil.queryLangResourceIDByGoogle(targetlang); 
						else
							ResID = WebDictUtil.queryLangResourceIDByBaidu(targetlang);
						
						if (ResID > 0) {
							
							String lang = mActivity.getResources().getString(ResID);		
							if (lang != null && lang.length() > 0) {
								ldItems.add(lang);
								ldValues.add(targetlang);
							}
						}
					}
					
					// The default target is the last entry, which is the device language when one
					// was added.
					if(mDestLangPosition == -1 )
						mDestLangPosition = ldItems.size() - 1;
		
					ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mActivity,R.layout.item_spinner_translation_lang, ldItems);	 			
					mDestLangSpinner.setAdapter(adapter2);
					mDestLangSpinner.setSelection(mDestLangPosition);
							    	
					mDestLangSpinner.post(new Runnable() {  
						@Override
						public void run() {
							TextView selectedText = (TextView) mDestLangSpinner.getChildAt(0);  
			                if (selectedText != null) {  
			                	selectedText.setBackgroundColor(Color.TRANSPARENT);
			                	selectedText.setTextColor(Color.WHITE);  
			                }
			                
			                mDestLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			                	
								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									mDestLangPosition = position;
									parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);  
				                    ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
				                    
				                    boolean useGoogleTrans = false;
									if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("zh-CN"))
						            	useGoogleTrans = false;
						            else
						            	useGoogleTrans = true;
														            	
									// ldValues runs parallel to ldItems, so the position gives the
									// language code directly.
									String destlang = ldValues.get(position);			
				                    new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[][]{{mSrcLang,destlang}});
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {}
							});
						} 
					});
				} else {
					mLayoutLanguage.setVisibility(View.GONE);
				}
			}
		}
		
		// Ends the orientation lock taken in onCreateView or on rotation, unless tips are showing
		// and will release it themselves.
		if (mActivity instanceof MainActivity) {			
			if (!((MainActivity) mActivity).mIsShowingTips) {
				unlockOrientation();
			}
		} else {
			if (!mIsShowingTips) {
				unlockOrientation();
			};
		}
	}

	/**
	 * Starts a new load each time. The view and the ID are captured now, while the side, the sizes
	 * and the bitmap field are read from the fragment.
	 */
	private void refreshCardImage() {
		if (mImageViewCardImage != null) {
			Log.d(TAG, "refreshCardImage LoadCardImageTask this = " + this);
			new LoadCardImageTask(mImageViewCardImage, mCardID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIsFrontImage);
		}
	}
	
	/**
	 * Both favorite icons reflect membership in the favorites group. The method does nothing
	 * before the card is loaded.
	 */
	private void refreshFavoritesTag() {
		if (mCard == null) {
			return;
		}
		
		if (mImageViewFavorites != null) {
			mImageViewFavorites.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups) ? R.drawable.selector_toolbar_button_favorites_checked : R.drawable.selector_toolbar_button_favorites_unchecked);	
		}
		
		if (mImageViewFavoritesDuplicate != null) {
			mImageViewFavoritesDuplicate.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups) ? R.drawable.selector_toolbar_button_favorites_checked : R.drawable.selector_toolbar_button_favorites_unchecked);	
		}
	}

	/**
	 * Loads one card side, scaled to the header size, on a worker thread and shows it. When no
	 * image exists, it shows a generated card picture instead.
	 */
	public class LoadCardImageTask extends AsyncTask<Boolean, Integer, Void> {
		private ImageView mImageViewCardImage;
		private String mCardID;

		public LoadCardImageTask(ImageView imageViewCardImage, String cardID) {
			mImageViewCardImage = imageViewCardImage;
			mCardID = cardID;
		}

		@Override
		protected Void doInBackground(Boolean... params) {			
			mCardImageBitmap = ImageManager.loadCardImageForLayout(mCardID, params[0], (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
			if (mCardImageBitmap == null) {
				// A missing rear image falls back to the front image; a missing front image leaves
				// the bitmap null.
				if (!params[0]) {
					mCardImageBitmap = ImageManager.loadCardImageForLayout(mCardID, true, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The result is dropped if the fragment left while the image was loading.
			if (isFragmentAlive()) {
				if (mImageViewCardImage != null) {
					if (mCardImageBitmap != null) {
						mImageViewCardImage.setImageBitmap(mCardImageBitmap);
					} else {
						// Without an image, translation mode draws a card picture from the model,
						// which may hold translated text. Otherwise an invalid ID gets the no-card
						// picture, an existing card gets a picture drawn from its fields, and a
						// deleted card gets the deleted-card picture.
						if(mType == 1) {
							mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, false));
						} else {
							if (!StringUtil.isValid(mCardID)) {
								mImageViewCardImage.setImageBitmap(ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater()));
							} else {
								Card cardDb = DBManager.mCard;
								if (Card.queryCardExist(mCardID, 1))
								{
									mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true));
								}
								else
								{
									mImageViewCardImage.setImageBitmap(ImageManager.createDeletedCardImage(mActivity, mActivity.getLayoutInflater()));
								}
							}
						}
					}					
					
					mImageViewCardImage.requestLayout();
				}
			}
			
			super.onPostExecute(null);
		}
	}
	
	/**
	 * Toggles the card's membership in group 2, the group managed by the favorites button, then
	 * updates the sync entry, the hidden-field values and other screens. The parameter is the
	 * current state: true removes the card from the group and false adds it. The result tells
	 * whether the group change took effect.
	 */
	public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(Boolean... params) 
		{
			boolean result = false;
			boolean isFavorite = params[0];
			Card cardDb = DBManager.mCard;
			if (Card.queryCardExist(mCardID, 1)) 
			{
				if (isFavorite) {
					Card cardDb2 = DBManager.mCard;
					// Removal counts as a success when either the group row or the favorite
					// preference was deleted.
					result = Card.deleteGroupOfCard(mCardID, 2);
					
					Card cardDb3 = DBManager.mCard;
					if (Card.deleteFavoritePref(mCardID)) {
						result = true;
					}
				} else {															
					// Adding uses a new group model with ID 2, named through GroupManager, and
					// saves the card's whole group list.
					GroupModel favorites = new GroupModel();
					favorites.mID = 2;
					GroupManager.updateGroupName(mActivity, favorites);
					
					mCard.mGroups.add(favorites);
					
					Card cardDb2 = DBManager.mCard;
					result = Card.updateGroupsOfCard(mCard, mCard.mGroups);
					if (result) {					
						Card cardDb3 = DBManager.mCard;
						Card.insertFavoritePrefIfNotExist(mCardID);
					}
				}
				
				// Marks the card's sync entry as changed now, whether or not the group update
				// succeeded.
				SyncEntry sync = Sync.querySyncContact(mCardID);
				sync.mAction = 1;
				sync.mStatus = 1;
				sync.mModifiedTime = DateTimeUtil.getSyncNowDate();
				Sync.updateSyncContactByLocal(sync);
				
				// On success, the groups are reloaded so that mCard matches the database before
				// the hidden fields are recomputed.
				if (result) {
					mCard.mGroups = Card.queryGroupsOfCard(mCardID);
				}
				
				// Hidden-field values in list 15 depend on membership in groups 2 and 3, so each
				// value is rebuilt from its parsed data and saved.
				boolean groupFound = false;
				boolean groupHide = false;
				for (GroupModel group : mCard.mGroups) {
					if (2 == group.mID) {
						groupFound = true;
					} else if (3 == group.mID) {
						groupHide = true;
					}
				}
				
				ArrayList<CardFieldModel> hiddenFields = mCard.mNormalizedFields.get(15);
				if (hiddenFields != null) {				
					for (CardFieldModel field : hiddenFields) {
						String data = SyncUtil.parserHideFieldInfo(field.mValue);
						field.mValue = SyncUtil.getHideField(mCard, groupFound, groupHide, data);
						
						Card cardDb2 = DBManager.mCard;
						Card.updateField(field);
					}
				}
						
				// Receivers of this action get the changed card ID through the card_modified
				// extra.
				String[] cardIDs = { mCardID };
				Intent broadCastIntent = new Intent();
				broadCastIntent.setAction("com.zenvetia.update");
				broadCastIntent.putExtra("card_modified", cardIDs);
				mActivity.sendBroadcast(broadCastIntent); // notification for data changes					            
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. Only a successful change redraws the icons and rows. The
			// toast reports "saved" or "deleted" based on a fresh existence check.
			if (result) {
				refreshFavoritesTag();
				createFieldListLayouts();			
			}
					 
			Card cardDb = DBManager.mCard;
			if (Card.queryCardExist(mCardID, 1)) 
			{
				Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Translates the names, addresses and list 3 entries of the in-memory card without writing
	 * them to the database, then redraws the rows and the image. The parameter is one {source,
	 * target} pair. The screen stays on and a progress dialog shows while the task runs.
	 */
	public class TranslateTask extends AsyncTask<String [], Integer, Boolean> 
	{
		private ProgressDialog pDialog_Translation = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			getActivity().getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			pDialog_Translation = new ProgressDialog(mActivity);
			pDialog_Translation.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog_Translation.setMessage(mActivity.getResources().getString(R.string.Tip_sentence_translate_PleaseWait));
			pDialog_Translation.show();
		}

		@Override
		protected Boolean doInBackground(String [] ...params) {
			String sourcelang = params[0][0];
			String destlang = params[0][1];
		
			// When the display-language test matches, the second dictionary is used, and the
			// target comes from the device locale instead of from the parameter.
			boolean useGoogle = true;
			if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("zh-CN")) {
								
				destlang = WebDictUtil.MappingLangForBaidu(Locale.getDefault().toString());
				useGoogle = false;
			}
			
			// Names are rebuilt from mData 1 to 3 on every run, so repeated translations start
			// from the untranslated parts.
			if(mCard.mNormalizedFields.get(0).size() > 0) {
				
				for (CardFieldModel field:mCard.mNormalizedFields.get(0)) { 
					String firstname = field.mData[1];
					String middlename = field.mData[2];
					String lastname = field.mData[3];
					String fullname = CardModelManager.getCombinedFullName(mActivity, firstname, middlename, lastname);
		
					field.mValue = doTranslate(useGoogle,sourcelang,destlang,fullname);

				}
				
			}
			
			// Addresses are rebuilt from their data parts before translation, so each run starts
			// from mData rather than from the last result.
			if(mCard.mNormalizedFields.get(4).size() > 0) {
		
				for (CardFieldModel field:mCard.mNormalizedFields.get(4)) { 	
					if(field.mValue == null ||field.mValue.length() == 0) {
						//Construct address to full address
						field.mValue = CardModelManager.getCombinedFullAddress(field.mData);
					}
	
					//Construct address to full address
					field.mValue  = CardModelManager.getCombinedFullAddress(field.mData);

					field.mValue = doTranslate(useGoogle,sourcelang,destlang,field.mValue);
				}		
				
			}
			
			if(mCard.mNormalizedFields.get(3).size() > 0) {
				// orgIndex walks mOriginalOrgData in step with list 3, because both were filled
				// from the same list in onCreate.
				int orgIndex = 0;
				
				for (CardFieldModel field:mCard.mNormalizedFields.get(3)) {

					// List 3 entries translate the original mData 1, 4 and 6, the parts that type
					// 100 rows join for display.
					String[] origin = mOriginalOrgData.get(orgIndex++);
					String szValue = origin[1];
					field.mData[1] = doTranslate(useGoogle,sourcelang,destlang,szValue); 
		
					szValue = origin[4];
					field.mData[4] = doTranslate(useGoogle,sourcelang,destlang,szValue);
		
					szValue = origin[6];
					field.mData[6] = doTranslate(useGoogle,sourcelang,destlang,szValue);
				}			
			}	
			
			return true;
		}
		
		/**
		 * Returns "" for empty input, and returns the input unchanged when the lookup gives
		 * nothing valid, so a failed lookup leaves the text as it was.
		 */
		private String doTranslate(boolean useGoogle, String sourcelang, String destlang,String originText)
		{
			String translatedString = "";
			if(StringUtil.isValid(originText)) {
				if(useGoogle)
					translatedString = WebDictUtil.searchGoogleDic(sourcelang, destlang, originText);
				else
					translatedString = WebDictUtil.searchBaiduDic(sourcelang, destlang, originText);
				
				if(StringUtil.isValid(translatedString))
					return translatedString;
				return originText;
			}
			return "";
		}
		
		/**
		 * Dismisses the dialog only while the fragment is alive. It then redraws the rows and also
		 * the image, because in this mode the image is drawn from the model.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (pDialog_Translation != null && pDialog_Translation.isShowing() && isFragmentAlive()) {
				pDialog_Translation.dismiss();
			}
			
			mActivity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			createFieldListLayouts();
			refreshCardImage();			
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Landscape holder for the name block and the turn-over button at the top of the field list;
	 * it is dropped again in portrait.
	 */
	private FrameLayout mNameLandscapeFrame = null;
	
	/**
	 * Rebuilds every row of the field list from mCard. It walks the normalized lists in order, one
	 * section per list, and skips field types 0, 11, 103 and 12. Entry 0 of the type 1 list fills
	 * the header, the first type 105 and type 14 entries are kept for later, and type 101 entries
	 * are also collected. Then come the category row, the kept rows, the created-time row, the
	 * type 101 section and white padding.
	 */
	private void createFieldListLayouts() {
		if (mCard == null) {
			return;
		}
		
		mCardFieldListLayout.removeAllViews();
		
		// The name block and the turn-over button are detached first, since they may still sit in
		// the toolbar.
		if (mToolBar != null) {
			mToolBar.removeView(mProfileName);
			mToolBar.removeView(mButtonTurnOver);
		}
		
		// In landscape, the name block and the turn-over button go into the holder, which becomes
		// the first row. In portrait, they return to the toolbar, and the header spacer frame
		// becomes the first row so that the rows start below the expanded toolbar.
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mNameLandscapeFrame == null) {
				mNameLandscapeFrame = new FrameLayout(mActivity);
				
				// The holder is created once; later calls reuse it with the children it already
				// holds.
				if (mProfileName.getParent() == null) {
					mNameLandscapeFrame.addView(mProfileName);
				}
				
				if (mButtonTurnOver.getParent() == null) {
					mNameLandscapeFrame.addView(mButtonTurnOver);
				}
			}
			
			if (mNameLandscapeFrame.getParent() != null) {
				mCardFieldListLayout.removeView(mNameLandscapeFrame);
			}
			
			if (mNameLandscapeFrame.getParent() == null) {
				mCardFieldListLayout.addView(mNameLandscapeFrame);
			}
		} else {
			if (mNameLandscapeFrame != null) {
				mNameLandscapeFrame.removeAllViews();
				mNameLandscapeFrame = null;
			}
			
			if (mToolBar != null) {
				mToolBar.addView(mProfileName);
				mToolBar.addView(mButtonTurnOver);
			}
			
			mCardFieldListLayout.addView(mFrameLayoutCardImage);
		}
		
		
		ArrayList<CardFieldModel> extraFieldList = new ArrayList<CardFieldModel>();
		
		int layoutCount = 0;
		LinearLayout layout = null;
		LinearLayout end_layout = null, sub_layout = null;
		
		// First field of the type 105 list, shown after "Other"
		CardFieldModel fieldSingle = null;
		
		// Other
		CardFieldModel fieldOther = null;
		
		for (int i = 0; i < mCard.mNormalizedFields.size(); i++) {
			ArrayList<CardFieldModel> list = mCard.mNormalizedFields.get(i);	
		
			int fieldType = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(i);
		
			// Lists of these field types get no section here.
			if (fieldType != 0 && 
				fieldType != 11 && 
				fieldType != 103 &&
				fieldType != 12) {
				// layoutCount counts the rows in the current section: the first row gets the
				// section icon, and each later entry gets a divider above it.
				layoutCount = 0;
				
				// Entry 0 of the type 1 list fills the header. Its text joins mData 0, the name
				// and mData 4 with single spaces, skipping invalid parts: "A", "B C" and "D" give
				// "A B C D". The name is mValue in mode 1 and otherwise mData 1 to 3 combined. The
				// phonetic line comes from mData 5 and 7 and is hidden when empty.
				if (fieldType == 1) {
					if (list.size() > 0) {
						CardFieldModel field = list.get(0);
																				
						String name = "";
						
				    	if (mType == 1)
				    	{
				    		name = field.mValue;
				    	}
				    	else
				    	{
				    		name = CardModelManager.getCombinedFullName(mActivity,field.mData[1],field.mData[2],field.mData[3]);

				    	}
				    	
						String phonetic_name = CardModelManager.getCombinedFullName(mActivity, field.mData[5], "", field.mData[7]);
						
						String name_value = "";
						
						if (StringUtil.isValid(field.mData[0])) {
							name_value += field.mData[0];
						}
						
						if (StringUtil.isValid(name)) {
							if (StringUtil.isValid(name_value)) {
								name_value += " ";
							}
							name_value += name;
						}
						
						if (StringUtil.isValid(field.mData[4])) {
							if (StringUtil.isValid(name_value)) {
								name_value += " ";
							}
							name_value += field.mData[4];
						}
						
						mTextMainName.setText(name_value);
						if (StringUtil.isValid(phonetic_name)) {
							mTextMainPhoneticName.setVisibility(View.VISIBLE);
							mTextMainPhoneticName.setText(phonetic_name);
						} else {
							mTextMainPhoneticName.setVisibility(View.GONE);
						}
						
						
					}				
				}
				
				for (int j = 0; j < list.size(); j++) {
					CardFieldModel field = list.get(j);
									
					// The header entry gets no row of its own.
					if (fieldType == 1 && j == 0) {
						continue;
					}
									
					// Only the first type 105 entry and the first type 14 entry are kept, for rows
					// after the category row; their other entries are not shown.
					if (fieldType == 105) {
						if (fieldSingle == null) {
							fieldSingle = field;
						}
						continue;
					}
					
					if (fieldType == 14) {
						if (fieldOther == null) {
							fieldOther = field;
						}
						continue;
					}
					
					// Type 101 entries are added to the extra section and still go on to the
					// switch below.
					if (fieldType == 101) {
						extraFieldList.add(field);
					}
				
					// A divider goes before every entry that reaches this point after the first
					// row of the section.
					if (layoutCount != 0) {
						layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
						mCardFieldListLayout.addView(layout);
					}
					
					layout = null;			
									
					// Add a line of information
					switch (field.mType) {
					    // Additional name entries show the same space-joined text as the header,
					    // with the phonetic name on a new line.
					    case 1: {
					    	String name = "";
					    	if (mType == 1)
					    	{
					    		name = field.mValue;
					    	}
					    	else
					    	{
					    		name = CardModelManager.getCombinedFullName(mActivity, field.mData[1], field.mData[2], field.mData[3]);
					    	}
					    	
					    	String phonetic_name = CardModelManager.getCombinedFullName(mActivity, field.mData[5], "", field.mData[7]);
					    	
							layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);
							
							if ((mIsEditable || mIsActionable) && mCard != null) {
								layout.setId(calcViewID(i, j, 0, true));
								
								layout.setOnClickListener(mTextClickListener);
								layout.setOnLongClickListener(mTextLongClickListener);
							}		
						
							String text_value = "";
							
							if (StringUtil.isValid(field.mData[0])) {
								text_value += field.mData[0];
							}
							
							if (StringUtil.isValid(name)) {
								if (StringUtil.isValid(text_value)) {
									text_value += " ";
								}
								text_value += name;
							}
							
							if (StringUtil.isValid(field.mData[4])) {
								if (StringUtil.isValid(text_value)) {
									text_value += " ";
								}
								text_value += field.mData[4];
							}
							
							if (StringUtil.isValid(phonetic_name)) {
								if (StringUtil.isValid(text_value)) {
									text_value += System.getProperty("line.separator");
								}
								text_value += phonetic_name;
							}
							
							TextView text = (TextView) layout.findViewById(R.id.textView_Text);
							text.setText(text_value);
							
					    	break;
					    }
					    // Type 100 rows join mData 1, 4 and 6 with line separators, skipping
					    // invalid parts; these are the parts that TranslateTask translates.
					    case 100: {
							layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);
							
							if ((mIsEditable || mIsActionable) && mCard != null) {
								layout.setId(calcViewID(i, j, 0, true));
								
								layout.setOnClickListener(mTextClickListener);
								layout.setOnLongClickListener(mTextLongClickListener);
							}
							
							TextView text = (TextView) layout.findViewById(R.id.textView_Text);
							String text_value = "";
						
							if (StringUtil.isValid(field.mData[1])) {
								text_value += field.mData[1];
							}
						
							if (StringUtil.isValid(field.mData[4])) {
								if (StringUtil.isValid(text_value)) {
									text_value += System.getProperty("line.separator");
								}
								text_value += field.mData[4];
							}
							
							if (StringUtil.isValid(field.mData[6])) {
								if (StringUtil.isValid(text_value)) {
									text_value += System.getProperty("line.separator");															
								}
								text_value += field.mData[6];
							}
						
							text.setText(text_value);						
							break;
					    }
					    // Type 104 rows show mValue converted to a viewer date string.
					    case 104: {
							layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);
							
							if ((mIsEditable || mIsActionable) && mCard != null) {
								layout.setId(calcViewID(i, j, 0, true));
								
								layout.setOnClickListener(mTextClickListener);
								layout.setOnLongClickListener(mTextLongClickListener);
							}
							
							TextView text = (TextView) layout.findViewById(R.id.textView_Text);
							text.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
							break;
					    }
						// These rows show the value with a subtype label below it. The value is
						// formatted as a date only when the list's field type is 10.
						case 3:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10: {
							layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
						
							if ((mIsEditable || mIsActionable) && mCard != null) {
								layout.setId(calcViewID(i, j, 0, true));
								
								layout.setOnClickListener(mTextClickListener);
								layout.setOnLongClickListener(mTextLongClickListener);
							}
						
							TextView primaryTextView = (TextView) layout.findViewById(R.id.textView_PrimaryTextLeft);
							if (fieldType == 10) {
								primaryTextView.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
							} else {          
								primaryTextView.setText(field.mValue);
							}
						
							TextView secondaryTextView = (TextView) layout.findViewById(R.id.textView_SecondaryText);
							secondaryTextView.setText(CardModelManager.getCardFieldSubTypeString(mActivity, field.mType, field.mSubtype));
						
							// Type 6 rows get a second button, with action icon 2 and the same ID
							// as the row. It runs mActionButtonListener, and it is hidden when the
							// value is empty, the subtype is 606, 607 or 608, or the value has a
							// phone extension.
							if (field.mType == 6) {
								FrameLayout action_button = (FrameLayout) layout.findViewById(R.id.frameLayout_ActionButton);						
								if ((mIsEditable || mIsActionable) && mCard != null) {
									if (StringUtil.isValid(field.mValue) && 
										field.mSubtype != 608 && 
										field.mSubtype != 607 && 
										field.mSubtype != 606 && 
										!ActionManager.hasPhoneExtension(field.mValue)) {
										ImageView action_icon = (ImageView) layout.findViewById(R.id.imageView_ActionIcon);
									
										action_icon.setBackgroundResource(CardModelManager.getActionResourceID(2));
									
										action_button.setId(calcViewID(i, j, 0, true));
									
										action_button.setOnClickListener(mActionButtonListener);
										action_button.setVisibility(View.VISIBLE);
									} else {
										action_button.setVisibility(View.GONE);
									}
								} else {
									action_button.setVisibility(View.GONE);
								}
							}

					    	break;
						}
					}
					
					// Only the first row of a section shows the icon for its type.
					if (layout != null) {
						if (layoutCount == 0) {
							ImageView image = (ImageView) layout.findViewById(R.id.imageView_Profile);
							
							switch (field.mType) {
							    case 1:
							    	image.setImageResource(R.drawable.ic_name);
							    	break;
							    	
							    case 6:
							    	image.setImageResource(R.drawable.ic_phone);
							    	break;
							    	
							    case 7:
							    	image.setImageResource(R.drawable.ic_email);
							    	break;
							    	
							    case 3:
							    	image.setImageResource(R.drawable.ic_adderss);
							    	break;
							    	
							    case 100:
							    	image.setImageResource(R.drawable.ic_organization);
							    	break;
							    	
							    case 8:
							    	image.setImageResource(R.drawable.ic_link);
							    	break;
							    	
							    case 9:
							    	image.setImageResource(R.drawable.ic_instant_message);
							    	break;
							    	
							    case 104:
							    	image.setImageResource(R.drawable.ic_birthday);
							    	break;
							    	
							    case 10:
							    	image.setImageResource(R.drawable.ic_date);
							    	break;
							    
							    default:
							    	break;
							}
						}
						
						mCardFieldListLayout.addView(layout);					
						layoutCount++;
					}
				}
			
				// A section with at least one row closes with an end divider.
				if (layoutCount > 0) {
					end_layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
					mCardFieldListLayout.addView(end_layout);
				}
			}
		}
		
		// Category
		if (mCard != null) {						
			// The category row lists group names, leaving out group 2, joined by ", "; for
			// example, groups 2, 5 and 7 named X and Y give "X, Y". Tapping the row or its chevron
			// opens the category picker. A long press copies the text read from child 1 of the
			// row's child 1.
			layout = null;
		
			layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);
		
			if ((mIsEditable || mIsActionable) && mCard != null) {
				layout.setOnClickListener(mGroupsOnClickListener);
				layout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
		            public boolean onLongClick(View view) {
		            	LinearLayout linearLayout = (LinearLayout) view;
		            	
		            	TextView text = (TextView) ((LinearLayout) linearLayout.getChildAt(1)).getChildAt(1);
		            	
						ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText(mActivity.getResources().getString(R.string.Com_Category), text.getText());
							
						clipboardManager.setPrimaryClip(clipData);
							
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
														
						return true;
		            }
				});
			}		

			ImageView image = (ImageView) layout.findViewById(R.id.imageView_Profile);		
			image.setImageResource(R.drawable.ic_group);
			
			TextView text = (TextView) layout.findViewById(R.id.textView_Text);
			String text_value = "";		
			for (GroupModel group : mCard.mGroups) {
				if (group.mID == 2) {
					continue;
				}
				
				GroupManager.updateGroupName(mActivity, group);
				if (StringUtil.isValid(text_value)) {
					text_value += ", ";
				}
				text_value += group.mNameExt;
			}
		
			text.setText(text_value);		
		
			FrameLayout action_button = (FrameLayout) layout.findViewById(R.id.frameLayout_ActionButton);
			if ((mIsEditable || mIsActionable) && mCard != null) {
				action_button.setVisibility(View.VISIBLE);
				action_button.setOnClickListener(mGroupsOnClickListener);
				ImageView action_icon = (ImageView) layout.findViewById(R.id.imageView_ActionIcon);
				// setBackground exists only from API 16, so older versions use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					action_icon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
				} else {
					action_icon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));	
				}
			} else {
				action_button.setVisibility(View.GONE);
			}
			
			mCardFieldListLayout.addView(layout);
			
			end_layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
			mCardFieldListLayout.addView(end_layout);
		}
		
		// The "other" icon is shown only on the first of the following rows
		ImageView otherIcon = null;
		
		// Other
		if (fieldOther != null) {
			// The kept type 14 entry shows with its type name as the label and a divider after it;
			// it has no tap action, only copying.
			layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
			
			if ((mIsEditable || mIsActionable) && mCard != null) {
				layout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
		            public boolean onLongClick(View view) {
		            	LinearLayout linearLayout = (LinearLayout) view;
		            	
		            	TextView primaryTextLeft = (TextView) ((LinearLayout) linearLayout.getChildAt(1)).getChildAt(1);

		            	ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, 14), primaryTextLeft.getText());
							
						clipboardManager.setPrimaryClip(clipData);
							
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
														
						return true;
		            }
				});
			}		
		
			otherIcon = (ImageView) layout.findViewById(R.id.imageView_Profile);
			otherIcon.setImageResource(R.drawable.ic_other);
		
			TextView primaryTextView = (TextView) layout.findViewById(R.id.textView_PrimaryTextLeft);		
			primaryTextView.setText(fieldOther.mValue);
		
			TextView secondaryTextView = (TextView) layout.findViewById(R.id.textView_SecondaryText);
			secondaryTextView.setText(CardModelManager.getCardFieldTypeString(mActivity, 14));
		
			mCardFieldListLayout.addView(layout);
			
			sub_layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
			mCardFieldListLayout.addView(sub_layout);
		}
				
		// The kept type 105 entry follows. It shows the other icon only when no type 14 row has
		// already done so.
		if (fieldSingle != null) {
			layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
			
			if ((mIsEditable || mIsActionable) && mCard != null) {
				layout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
		            public boolean onLongClick(View view) {
		            	LinearLayout linearLayout = (LinearLayout) view;
		            	
		            	TextView primaryTextLeft = (TextView) ((LinearLayout) linearLayout.getChildAt(1)).getChildAt(1);

		            	ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, 105), primaryTextLeft.getText());
							
						clipboardManager.setPrimaryClip(clipData);
							
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
														
						return true;
		            }
				});
			}		
		
			
			if (otherIcon == null) {
				otherIcon = (ImageView) layout.findViewById(R.id.imageView_Profile);
				otherIcon.setImageResource(R.drawable.ic_other);
			}
				
			TextView primaryTextView = (TextView) layout.findViewById(R.id.textView_PrimaryTextLeft);									
			primaryTextView.setText(fieldSingle.mValue);
			
			TextView secondaryTextView = (TextView) layout.findViewById(R.id.textView_SecondaryText);
			secondaryTextView.setText(CardModelManager.getCardFieldTypeString(mActivity, 105));						
			
			mCardFieldListLayout.addView(layout);
			
			sub_layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
			mCardFieldListLayout.addView(sub_layout);
		}		
		
		// The creation time shows only when it is set. It is parsed as UTC with whole seconds,
		// then with milliseconds, and shown in the device time zone as year/month/day hour:minute.
		// If both parses fail, the row stays empty. Long-press copying works only in editable
		// mode.
		if (StringUtil.isValid(mCard.mCreatedTime)) {
			layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
			
			if (mIsEditable && mCard != null) {
				layout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
		            public boolean onLongClick(View view) {
		            	LinearLayout linearLayout = (LinearLayout) view;
		            	
		            	TextView primaryTextLeft = (TextView) ((LinearLayout) linearLayout.getChildAt(1)).getChildAt(1);

		            	ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clipData = ClipData.newPlainText(mActivity.getResources().getString(R.string.Com_CreatedTime), primaryTextLeft.getText());
							
						clipboardManager.setPrimaryClip(clipData);
							
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
																
						return true;
		            }
				});
			}	
			
			// otherIcon is set by the two rows above, so this row gets the icon only when neither
			// of them was added.
			if (otherIcon == null) {
				ImageView image = (ImageView) layout.findViewById(R.id.imageView_Profile);
				image.setImageResource(R.drawable.ic_other);
			}
			
			TextView primaryTextView = (TextView) layout.findViewById(R.id.textView_PrimaryTextLeft);									
			String createdTime = "";
			try {
				createdTime = DateTimeUtil.changeDateFormat(mCard.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm", TimeZone.getDefault());
			} catch (ParseException e1) {
				e1.printStackTrace();
				
				try {
					createdTime = DateTimeUtil.changeDateFormat(mCard.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm", TimeZone.getDefault());
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			}
			primaryTextView.setText(createdTime);
			
			TextView secondaryTextView = (TextView) layout.findViewById(R.id.textView_SecondaryText);
			secondaryTextView.setText(mActivity.getResources().getString(R.string.Com_CreatedTime));
						
			mCardFieldListLayout.addView(layout);
		}

		// Closes the block of category, other and created-time rows.
		end_layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
		mCardFieldListLayout.addView(end_layout);		
		
		// Extra section built from the type 101 entries, showing the value with mData 0 as its
		// label. The row IDs encode list position 12 and the index within this section, so the
		// shared listeners look the field up at that index in list 12.
		if (extraFieldList.size() > 0) {			
			layoutCount = 0;
			for (int i = 0; i < extraFieldList.size(); i++) {
				CardFieldModel field = extraFieldList.get(i);
			
				if (layoutCount != 0) {
					layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
					mCardFieldListLayout.addView(layout);
				}
			
				layout = null;
				layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
			
				if ((mIsEditable || mIsActionable) && mCard != null) {
					layout.setId(calcViewID(12, i, 0, true));
				
					layout.setOnClickListener(mTextClickListener);
					layout.setOnLongClickListener(mTextLongClickListener);
				}		
			
				TextView primaryTextView = (TextView) layout.findViewById(R.id.textView_PrimaryTextLeft);		
				primaryTextView.setText(field.mValue);
			
				TextView secondaryTextView = (TextView) layout.findViewById(R.id.textView_SecondaryText);
				secondaryTextView.setText(StringUtil.filterNull(field.mData[0]));

				if (layout != null) {
					if (layoutCount == 0) {
						ImageView image = (ImageView) layout.findViewById(R.id.imageView_Profile);																	
						image.setImageResource(R.drawable.ic_other);					
					}
				
					mCardFieldListLayout.addView(layout);					
					layoutCount++;			
				}
			}
		
			end_layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
			mCardFieldListLayout.addView(end_layout);
		}
		
		// After layout, adds white space below the rows when the content below the header frame is
		// shorter than the screen below the collapsed toolbar and status bar. For example, 1920 −
		// 63 − 168 − (1500 − 733) = 922 px of padding is added. The list height minus
		// TOOLBAR_HEIGHT_MAX is the content below the spacer frame.
		mCardFieldListLayout.post(new Runnable() {
            @Override
            public void run() {
            	if (isFragmentAlive()) {
					int ExtraHeight = 0;
					
					ExtraHeight = DISPLAY_HEIGHT - STATUS_BAR_HEIGHT - (int) TOOLBAR_HEIGHT_MIN - (mCardFieldListLayout.getHeight() - (int) TOOLBAR_HEIGHT_MAX);
					
					if (ExtraHeight > 0) {
						View view = new View(mActivity);
						view.setBackgroundColor(mActivity.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ExtraHeight);
						view.setLayoutParams(params);
						mCardFieldListLayout.addView(view);
					}
				}
            }
		});
	}
	
	/**
	 * True while the host is not finishing and the fragment is attached and not being removed.
	 * Async callbacks check it before touching views or dialogs.
	 */
	private boolean isFragmentAlive() {
		return (mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached());
	}
	
	/**
	 * Opens the full-screen card viewer. It first writes a generated card picture as a JPEG at
	 * quality 100 to the card's virtual image path, replacing any earlier file. It then passes the
	 * virtual, front and rear paths, with side 1 or 2 for the side shown. Write errors are only
	 * logged and the viewer still opens; a deleted card gets a toast instead.
	 */
	private View.OnClickListener mImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {		    
		    try {		        
				File file = new File(ImageManager.getVirtualImagePath(mCardID));
				if (file.exists())
				{						
					file.delete();						                                            
				}					
				
				FileOutputStream out = new FileOutputStream(file);
				Bitmap virtual_image = ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true);
				virtual_image.compress(Bitmap.CompressFormat.JPEG, 100, out);																			
		    } catch (FileNotFoundException ex) {
		    	ex.printStackTrace();
		    	Log.d(TAG, "FileNotFoundException: " + ex.getMessage());
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(TAG, "Exception: " + ex.getMessage());
			}
		    
		    ArrayList<CardCount> listTag_One = new ArrayList<CardCount>();
			if (mIsFrontImage) {
				listTag_One.add(new CardCount(ImageManager.getVirtualImagePath(mCardID), ImageManager.getCardImagePath(mCardID, true), ImageManager.getCardImagePath(mCardID, false), 1));
			} else {
				listTag_One.add(new CardCount(ImageManager.getVirtualImagePath(mCardID), ImageManager.getCardImagePath(mCardID, true), ImageManager.getCardImagePath(mCardID, false), 2));
			}
			              
			CardViewerPref tag = new CardViewerPref(listTag_One);
			
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("CARDVIEWER", tag);
            intent.putExtras(bundle);
			intent.putExtra("card_id", mCardID);			        
			intent.setClass(mActivity, CardViewerMain.class);	   	
			Card cardDb = DBManager.mCard;
			if (Card.queryCardExist(mCardID, 1)) 
			{
				// Request code 2001 comes back to the host activity, because the activity starts
				// the viewer.
				mActivity.startActivityForResult(intent, 2001);
			}
			else
			{
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}				        
		}
	};
	
	/**
	 * Decodes the list and the entry from the button's ID, records action 2 for the card, and
	 * passes the value to ActionManager.doActionIntentSMS.
	 */
	private View.OnClickListener mActionButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CardFieldModel model = mCard.mNormalizedFields.get(getFieldsPosition(view.getId())).get(getFieldPosition(view.getId()));
			Card cardDb = DBManager.mCard;
			Card.updateLastAction(mCardID, 2);
			
			ActionManager.doActionIntentSMS(mActivity, model.mValue);
		}
	};

	/**
	 * Decodes the list and the entry from the row ID; for example, 3020001 gives list 3, entry 2.
	 * It then asks CardModelManager for the action of the entry's type and subtype. Action 0 does
	 * nothing. Actions 1, 3, 4 and 5 record the action and start the phone, email, address or
	 * website intent; addresses are first turned into a searchable string.
	 */
	private View.OnClickListener mTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CardFieldModel model = mCard.mNormalizedFields.get(getFieldsPosition(view.getId())).get(getFieldPosition(view.getId()));
			
			int type = CardModelManager.getActionByFieldType(model.mType, model.mSubtype);
			if (type != 0) {
				Card cardDb = DBManager.mCard;
				Card.updateLastAction(mCardID, type);
				
				switch (type) {
					case 1:
						ActionManager.doActionIntentPhone(mActivity, model.mValue);
						break;
						
					case 5:
						ActionManager.doActionIntentWebsite(mActivity, model.mValue);
						break;
						
					case 3:
						ActionManager.doActionIntentEmail(mActivity, model.mValue);
						break;
						
					case 4:
						String address = CardModelManager.getMapSearchableAddress(model.mData);
						ActionManager.doActionIntentAddress(mActivity, address);
						break;
						
					default:
						break;
				}
			}
		}			
	};
	
	/**
	 * Copies the row's value text, read from child 1 of the row's child 1. In editable mode, for
	 * an entry that is not first in a list of more than one, it offers a choice between copy and
	 * set-as-main. Set-as-main swaps the entry with index 0, saves the new order, rebuilds the
	 * rows, marks the sync entry changed and broadcasts the card ID. For example, choosing c in
	 * [a, b, c] gives [c, b, a].
	 */
	private View.OnLongClickListener mTextLongClickListener = new View.OnLongClickListener() {
		@Override
        public boolean onLongClick(View view) {
        	LinearLayout linearLayout = (LinearLayout) view;
        	
        	TextView primaryTextLeft = (TextView) ((LinearLayout) linearLayout.getChildAt(1)).getChildAt(1);
        	final ArrayList<CardFieldModel> fields = mCard.mNormalizedFields.get(getFieldsPosition(view.getId()));
        	final CardFieldModel model = fields.get(getFieldPosition(view.getId()));
        	
        	final ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			final ClipData clipData = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, model.mType), primaryTextLeft.getText());		
			
			if (mIsEditable && fields.size() != 1 && getFieldPosition(view.getId()) != 0) {
				String[] items = {
					mActivity.getResources().getString(R.string.Data_CopyToClipboard), 
					mActivity.getResources().getString(R.string.Data_SetAsMainField)
				};
								
				new AlertDialog.Builder(mActivity)					
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									clipboardManager.setPrimaryClip(clipData);
									Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
									break;
			
								case 1:
									Collections.swap(fields, 0, getFieldPosition(view.getId()));
									Card cardDb = DBManager.mCard;
									Card.updateFieldsOrder(mActivity, mCardID, fields);
									createFieldListLayouts();
									
									SyncEntry sync = Sync.querySyncContact(mCardID);
									sync.mAction = 1;
									sync.mStatus = 1;
									sync.mModifiedTime = DateTimeUtil.getSyncNowDate();
									Sync.updateSyncContactByLocal(sync);
															
									String[] cardIDs = { mCardID };
									Intent broadCastIntent = new Intent();
									broadCastIntent.setAction("com.zenvetia.update");
									broadCastIntent.putExtra("card_modified", cardIDs);
									mActivity.sendBroadcast(broadCastIntent); // notification for data changes					            
									break;
									
								default:
									break;
							}							
						}
					}).show();
			} else {
				clipboardManager.setPrimaryClip(clipData);
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
			}
										
			return true;
        }
	};
	
	/**
	 * Opens the category picker for this one card, with its current group IDs passed in. The
	 * picker receives the card through its static list, which is a shallow copy of a one-item
	 * list, and saves when done is pressed.
	 */
	View.OnClickListener mGroupsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) 
		{			
			Card cardDb = DBManager.mCard;
			if (Card.queryCardExist(mCardID, 1)) 
			{
				ArrayList<CardModel> card_list = new ArrayList<CardModel>();
				card_list.add(mCard);

				ArrayList<Integer> category_id_list = new ArrayList<Integer>();
				for (GroupModel group : mCard.mGroups) {					
					category_id_list.add(group.mID);
				}
				
				CategoryPickerActivity.mCardList = (ArrayList<CardModel>) card_list.clone();
				Intent intent = new Intent(mActivity, CategoryPickerActivity.class);
				intent.putExtra("mode", CategoryPickerActivity.MODE.SAVE_TO_DB_AFTER_PRESS_DONE);
				intent.putExtra("category_id_list", category_id_list);
				mActivity.startActivityForResult(intent, CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER);
			}			
			else
			{				
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
		}			
	};

	/**
	 * Handles EXPORT_SUCCESS from the export dialog by storing the new contact row ID in the model
	 * and in the database; other message codes change nothing.
	 */
	private Handler mExportHandler = new Handler() {  
		@Override  
		public void handleMessage(Message message) {  
			if (message != null ) {
				switch (message.what) {
					case EXPORT_SUCCESS:
						int id = message.arg1;
						mCard.mRawContactID =  String.valueOf(id);
						Card cardDBManager = DBManager.mCard;
						Card.updateCardRawContactID(mCardID, mCard.mRawContactID);	
				}
			}
			
			super.handleMessage(message);
		}
	};
	
	/**
	 * Reverses calcViewID for the list position: the part at a million and above; for example,
	 * 3020001 / 1000000 = 3.
	 */
	private int getFieldsPosition(int id) {
		return id / INDEX_MULTIPLE_FIELDS_POSITION;
	}
	
	/**
	 * The digits below a million, divided by 10000, give the entry index: 3020001 % 1000000 =
	 * 20001, and 20001 / 10000 = 2. Entry indices must stay below 100 for this to round-trip.
	 */
	private int getFieldPosition(int id) {
		return id % INDEX_MULTIPLE_FIELDS_POSITION / INDEX_MULTIPLE_FIELD_POSITION;
	}
	
	/**
	 * The digits from 100 to 9900 give the data position; every calcViewID call in this page
	 * passes 0 for it.
	 */
	private int getDataPosition(int id) {
		return id % INDEX_MULTIPLE_FIELD_POSITION / INDEX_MULTIPLE_DATA_POSITION;
	}
	
	/**
	 * Pins the current orientation while still allowing the sensor to flip it. With MainActivity
	 * as host, the call goes to the activity's own lock.
	 */
	private void lockOrientation() {
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).lockOrientation();
		} else {
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);					
			} else {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}		
		}
	}
	
	/**
	 * Hands the orientation back to the user's setting, or to MainActivity's own unlock.
	 */
	private void unlockOrientation() {
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).unlockOrientation();
		} else {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
		}
	}
	
	/**
	 * Packs the list, entry and data position into a decimal view ID: list × 1000000 + entry ×
	 * 10000 + data × 100, plus 1 when marked. For example, (3, 2, 0, true) gives 3020001. The
	 * added 1 keeps the ID non-zero even for list 0, entry 0.
	 */
	private int calcViewID(int fieldsPosition, int fieldPosition, int dataPosition, boolean marked) {
		return fieldsPosition * INDEX_MULTIPLE_FIELDS_POSITION + fieldPosition * INDEX_MULTIPLE_FIELD_POSITION
				+ dataPosition * INDEX_MULTIPLE_DATA_POSITION + (marked ? 1 : 0);
	}
	
	/**
	 * Builds the six-item action sheet: edit, share, save to contacts, re-recognize, social search
	 * and delete. Both arrays must stay aligned with the click positions handled below. Edit,
	 * share and export show a toast instead when the card has been deleted. The sheet closes after
	 * any item.
	 */
	private void createTopSheet(int type) {
		final int[] IMAGE_ARRAY = {
			R.drawable.selector_sheet_item_edit,
			R.drawable.selector_sheet_item_share,
			R.drawable.selector_sheet_item_save_sys_contacts,
			R.drawable.selector_sheet_item_recognize,
			R.drawable.selector_sheet_item_search_social,
			R.drawable.selector_sheet_item_delete
		};
		
		final int[] TEXT_ARRAY = {
			R.string.Data_Edit,
			R.string.Data_Share,
			R.string.Data_SaveToContacts,
			R.string.Data_Recognize,
			R.string.Data_SocialSearch,
			R.string.Data_Delete
		};
		
		mTopSheet = new TopSheet(mActivity, mLayoutInflater, IMAGE_ARRAY, TEXT_ARRAY, type, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {				
				switch (arg2) {
					case 0:
						//Turn_Edit_Page
						Card cardDb = DBManager.mCard;
						if (Card.queryCardExist(mCardID, 1)) 
						{
							Intent cardEditorIntent = new Intent(mActivity, CardEditorActivity.class);
							cardEditorIntent.putExtra("card_id", mCardID);
							cardEditorIntent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.GENERAL);
							mActivity.startActivityForResult(cardEditorIntent, CardEditorActivity.REQUEST_CODE_EDITOR);
						}							
						else
						{								
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}		      		
						break;
						
					case 1:
						Card cardDb1 = DBManager.mCard;
						if (Card.queryCardExist(mCardID, 1)) 
						{
							ArrayList<String> cardIDList = new ArrayList<String>();
							cardIDList.add(mCardID);
							Intent shareIntent = new Intent(mActivity, ShareActivity.class);
							shareIntent.putStringArrayListExtra("card_id_list", cardIDList);
							mActivity.startActivityForResult(shareIntent, ShareActivity.REQUEST_CODE_SHARE);
						}							
						else
						{							
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
						break;
					case 2:
					{                        	
						Card cardDb3 = DBManager.mCard;
						if (Card.queryCardExist(mCardID, 1)) 
						{
							// The dialog receives the card ID and the handler, so that a finished
							// export can store the new contact ID.
							ExportAccountFragment exportAccountFragment = ExportAccountFragment.newInstance(mCardID, mExportHandler);
		                    exportAccountFragment.show(mActivity.getFragmentManager(), "export_account");
						}							
						else
						{							
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
						break;
					}
					
					// Re-recognition needs a readable front image. The dialog offers one language
					// spinner per existing side. languageList holds the chosen kernel IDs, front
					// at 0 and rear at 1 when a rear image exists, and OK passes them to
					// RecognizeCardTask in that order.
					case 3:
					{	
	        			LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_recognition_entry, new LinearLayout(mActivity), false);

	        			LinearLayout frontContainer = (LinearLayout) layout.findViewById(R.id.linearLayout_FrontSide);
	        			if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, true))) {
	        				frontContainer.setVisibility(View.VISIBLE);
	        	        
	        				TextView frontSide = (TextView) layout.findViewById(R.id.textView_FrontSide);
	        				frontSide.setText(R.string.Com_FrontCard);
	           		
	        				final ArrayList<Byte> recogLangKernelIds = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
	        				final ArrayList<Byte> languageList = new ArrayList<Byte>();
	        					
	        				// The default front language is the first kernel ID. It is replaced by
	        				// the saved preference, or by the card's last front language, when
	        				// that value is in the list. If several entries match, the last one
	        				// wins.
	        				Byte recognitionLang = recogLangKernelIds.get(0);
	        				Byte frontLang = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);			

	        				if(StringUtil.isValid( mCard.mFrontRecognizedLang))
	        					frontLang = Byte.valueOf(mCard.mFrontRecognizedLang);	
			
	        				int position = 0;	
	        				for(int i = 0; i < recogLangKernelIds.size(); i++){
	        					if(frontLang.equals(recogLangKernelIds.get(i))){
	        						position = i;
	        						recognitionLang = frontLang;
	        					}								
	        				}	
	        				languageList.add(recognitionLang);
	        				
	        				final Spinner frontSpinner = (Spinner) layout.findViewById(R.id.spinner_FrontLanguages);
			
	        				ArrayList<String> frontLanguages = new ArrayList<String>();
	        				for (Integer ResID : CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(recogLangKernelIds))
	        					frontLanguages.add(mActivity.getResources().getString(ResID));
	        				
	        				ArrayAdapter<String> frontAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, frontLanguages);
	        				frontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        				frontSpinner.setAdapter(frontAdapter);
	        				frontSpinner.setSelection(position);
	        		        
	        				// The listener is attached after the initial selection, and it writes
	        				// each choice into slot 0.
	        				frontSpinner.post(new Runnable() {  
	        					@Override
	        					public void run() {
	        						frontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											languageList.set(0, recogLangKernelIds.get(position));
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
	        					}
	        				});
	        	
		        			LinearLayout rearContainer = (LinearLayout) layout.findViewById(R.id.linearLayout_RearSide);
		        			if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
		        				rearContainer.setVisibility(View.VISIBLE);
		        	        
		        				TextView rearSide = (TextView) layout.findViewById(R.id.textView_RearSide);
		        				rearSide.setText(R.string.Com_RearCard);
				
		        				// The rear side uses the same defaulting and is stored in slot 1.
		        				Byte rearLang = recogLangKernelIds.get(0);
		        				Byte preferredRearLang = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, true);
		        				
								if(StringUtil.isValid(mCard.mRearRecognizedLang))
									preferredRearLang = Byte.valueOf(mCard.mRearRecognizedLang);
				
		        				int rearPosition = 0;	
		        				for(int i = 0; i < recogLangKernelIds.size(); i++){
		        					if(preferredRearLang.equals(recogLangKernelIds.get(i))){
		        						rearPosition = i;
		        						rearLang = preferredRearLang;
		        					}								
		        				}
		        				languageList.add(rearLang);
		        				
		        				final Spinner rearSpinner = (Spinner) layout.findViewById(R.id.spinner_RearLanguages);
				
		        				ArrayList<String> rearLanguages = new ArrayList<String>();
		        				for (Integer ResID : CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(recogLangKernelIds))
		        					rearLanguages.add(mActivity.getResources().getString(ResID));
		        				
		        				ArrayAdapter<String> rearAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, rearLanguages);
		        				rearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        				rearSpinner.setAdapter(rearAdapter);
		        				rearSpinner.setSelection(rearPosition);
		        			
		        				rearSpinner.post(new Runnable() {  
		        					@Override
		        					public void run() {
		        						rearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
												languageList.set(1, recogLangKernelIds.get(position));
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {
											}
										});
		        					}
		        				});
		        			} else {
		        				rearContainer.setVisibility(View.GONE);
		        			}
		        			
		        			mAlertDialogReReconizing = new AlertDialog.Builder(mActivity)					
		        					.setCancelable(true)
		        					.setTitle(R.string.Data_Recognize)
		        					.setMessage(R.string.Tip_AskDeletableBeforeRecognize)
		        					.setView(layout)
		        					.setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
		        						@Override
		        						public void onClick(DialogInterface dialog, int which) {
		        							new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageList.toArray(new Byte[languageList.size()]));
		        						}
		        					})
		        					.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
		        						@Override
		        						public void onClick(DialogInterface dialog, int which) {
		        						}
		        					}).show();
						}
		    			else
		    			{							
							// Without a readable front image, the user is asked to add a card
							// image, or told that the card was deleted.
							Card cardDb4 = DBManager.mCard;
							if (Card.queryCardExist(mCardID, 1)) 
							{
								Toast.makeText(mActivity, R.string.Tip_cardviewerMain_plz_add_card, Toast.LENGTH_LONG).show();	
							}
							else
							{
								Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();	
							}
				    	}						     		
	      			
						break;
					}
					
					// Social search builds its query from the name in entry 0 of list 0. The first
					// site falls back to the subtype 702 value, then the 701 value in list 2, then
					// mData 1 of the first list 3 entry. The second site uses the same fallbacks
					// without list 3, and the third needs a first or last name. Names are
					// URL-encoded, and without a usable name only a toast shows.
					case 4:                    	
						AlertDialog dialog = new AlertDialog.Builder(mActivity)                    		
							.setCancelable(true)
							.setTitle(R.string.Data_SocialSearch)
							.setItems(new String[] { mActivity.getResources().getString(R.string.Com_Facebook), mActivity.getResources().getString(R.string.Com_Twitter), mActivity.getResources().getString(R.string.Com_LinkedIn) }, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int seletedItem) {
									String name = "";
									
									//Get full name
									if (mCard.mNormalizedFields.get(0).size() > 0) {
										name = CardModelManager.getCombinedFullName(mActivity,mCard.mNormalizedFields.get(0).get(0).mData[1],mCard.mNormalizedFields.get(0).get(0).mData[2],mCard.mNormalizedFields.get(0).get(0).mData[3]);
									}
									
									switch (seletedItem) {
										case 0:
											if (!StringUtil.isValid(name)) {
												for (CardFieldModel card : mCard.mNormalizedFields.get(2)) {
													if (card.mSubtype == 702) {
														name = card.mValue;
														break;
													}
												}
											}
											
											if (!StringUtil.isValid(name)) {
												for (CardFieldModel card : mCard.mNormalizedFields.get(2)) {
													if (card.mSubtype == 701) {
														name = card.mValue;
														break;
													}
												}
											}
											
											if (!StringUtil.isValid(name)) {
												if (mCard.mNormalizedFields.get(3).size() > 0) {
													name = mCard.mNormalizedFields.get(3).get(0).mData[1];
												}
											}
											
											if (StringUtil.isValid(name)) {
												Log.d(TAG, name);
												
												Uri uri = Uri.parse("https://www.facebook.com/search/people/?q=" + Uri.encode(name) + "&epa=SEE_MORE");
												Intent launchBrowser;
												launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
												mActivity.startActivity(launchBrowser);																	
											} else {
												Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG).show();
											}							
											
											break;
										
										case 1:
											if (!StringUtil.isValid(name)) {
												for (CardFieldModel card : mCard.mNormalizedFields.get(2)) {
													if (card.mSubtype == 702) {
														name = card.mValue;
														break;
													}
												}
											}
											
											if (!StringUtil.isValid(name)) {
												for (CardFieldModel card : mCard.mNormalizedFields.get(2)) {
													if (card.mSubtype == 701) {
														name = card.mValue;
														break;
													}
												}
											}
											
											if (StringUtil.isValid(name)) {
												Log.d(TAG, name);												
												Uri uri = Uri.parse("http://mobile.twitter.com/search?q=" + Uri.encode(name));
												Intent launchBrowser;
												launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
												mActivity.startActivity(launchBrowser);
											} else {
												Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
											}						
											
											break;
										
										case 2:
											String first_name = null;
											String last_name = null;
											
											if (mCard.mNormalizedFields.get(0).size() > 0) {
												first_name = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[1]);
											}
											
											if (mCard.mNormalizedFields.get(0).size() > 0) {
												last_name = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[3]);
											}
											
											if (StringUtil.isValid(first_name) || StringUtil.isValid(last_name)) { 
												Uri uri = Uri.parse("http://www.linkedin.com/pub/dir/?first=" + Uri.encode(first_name) + "&last=" + Uri.encode(last_name));
												Intent launchBrowser;
												launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
												mActivity.startActivity(launchBrowser);
											} else {
												Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
											}						
											
											break;
									}
								}
							}).create();

						dialog.show();                    	
						break;
					
					// Delete asks for confirmation first. On confirm, it broadcasts the deleted
					// ID, then removes the card, its sync entry and its images, and closes the
					// host when that host is CardViewerActivity.
					case 5:
						dialog = new AlertDialog
							.Builder(mActivity)
							.setMessage(R.string.Tip_AskDeleteCardOrNot)
							.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String[] cardIDs = { mCardID };
									Intent broadCastIntent = new Intent();
									broadCastIntent.setAction("com.zenvetia.update");
									broadCastIntent.putExtra("card_deleted", cardIDs);
									mActivity.sendBroadcast(broadCastIntent); // notification for data changes		
									
									Card cardDb1 = DBManager.mCard;
									Card.deleteCompletedCard(mCardID);
									Sync.deleteSyncContact(mCardID);
									ImageManager.deleteCardAllImage(mCardID);
					            
									if (mActivity instanceof CardViewerActivity) {
										mActivity.setResult(Activity.RESULT_OK);
										mActivity.finish();
									}
								}
							})
							.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();

						dialog.show();
						break;
				}
				
				if (mTopSheet != null && mTopSheet.isShowing()) {
					mTopSheet.dismiss(); 
				}				
			}
		});
	}

	/**
	 * Lists the device's contact accounts with their groups, and exports the card into the group
	 * the user taps. The card ID and the handler live only in fields set by newInstance.
	 */
	public static class ExportAccountFragment extends DialogFragment {
		private String mExportCardID;
		private Handler mHandler;
		private ExpandableListView mExpandList;
		private InfoDetailsAdapter mAdapter;
		private ArrayList<String>mAccountNameList;
		private ArrayList<String>mAccountTypeList;
		private ArrayList<ArrayList<String>> mGroupList;
		private ArrayList<ArrayList<Long>> mGroupIDList;
		private int mExpandID=0;
		
		public static synchronized ExportAccountFragment newInstance(String exportCardID, Handler handler) {
			ExportAccountFragment instance = new ExportAccountFragment();
			instance.mExportCardID = exportCardID;
			instance.mHandler = handler;
			
			return instance;
		}
		
		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			// Rebuilt by the system with its activity, it has lost the card and the handler, so it
			// closes; the menu opens it again with both.
			if (mHandler == null) {
				setShowsDialog(false);
				dismiss();
			}
		}
		
		/**
		 * Swallows the IllegalStateException that showing the dialog can throw, for example after
		 * the host has saved its state, so that the tap then does nothing.
		 */
		@Override
		public void show(FragmentManager manager, String tag) {
	        try {
	            super.show(manager, tag);
	        } catch (IllegalStateException e) {
	        	e.printStackTrace();
	        }
	    }
		
		@Override
		public Dialog onCreateDialog(Bundle bundle) {
			mAccountNameList = new ArrayList<String>();
			mAccountTypeList = new ArrayList<String>();
			mGroupList = new ArrayList<ArrayList<String>>();
			mGroupIDList = new ArrayList<ArrayList<Long>>();
			
			// Fills the four parallel lists and returns the account group to expand first.
			mExpandID = AccountUtil.getAccountExpandList(getActivity(),null, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, null);
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			LinearLayout layout = null;
			
			if (inflater != null) {
				layout = (LinearLayout) inflater.inflate(R.layout.account_expand_list, null);
	                
				if (layout != null) {
					layout.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);
	                        
					float scale = getActivity().getResources().getDisplayMetrics().density;					
	                        
					mExpandList = (ExpandableListView) layout.findViewById(R.id.accountexpand);
					mExpandList.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);
	                        
					mAdapter = new InfoDetailsAdapter(getActivity(), mAccountNameList, mAccountTypeList, mGroupList, scale);
					if (mExpandList != null && mAdapter != null) {
						mExpandList.setAdapter(mAdapter);
						mExpandList.expandGroup(mExpandID);
	                            
						// Only one account is expanded at a time: expanding another collapses the
						// previous one.
						mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
							@Override
							public void onGroupExpand(int groupPosition) {
								if(mExpandID!=groupPosition){
									mExpandList.collapseGroup(mExpandID);
									mExpandID=groupPosition;
								}
								
							}
						});
											
						mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
							@Override
							public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id){
								return false;
							}
										
						});
	                            
						// Tapping a contact group exports the card into it. Account 0 exports with
						// an empty account name and type and a true first flag; the other accounts
						// pass their own name and type. A non-negative result is the new contact
						// row ID and is sent back with EXPORT_SUCCESS. The toast also depends on
						// the license check, and the dialog always closes.
						mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
								ArrayList<String> export_Ids = new ArrayList<String>();
								export_Ids.add(mExportCardID);
								
								int newID = 0;
								if (groupPosition == 0) {
									newID = Contact_IO.exportContactAPI(getActivity(), export_Ids, "", "", mGroupIDList.get(groupPosition).get(childPosition), null,true,false);
								} else {
									newID = Contact_IO.exportContactAPI(getActivity(), export_Ids, mAccountNameList.get(groupPosition),
											mAccountTypeList.get(groupPosition),
											mGroupIDList.get(groupPosition).get(childPosition),null, false,false);
								}
									
								if (newID >= 0) {	
									Message msg = new Message();
									msg.what = EXPORT_SUCCESS;
									msg.arg1 = newID;
									mHandler.sendMessage(msg);
									
									if (!ProtectionUtil.checkLicense(getActivity())) {
										Toast.makeText(getActivity(), R.string.Prot_lite_warning_detail, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getActivity(), R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getActivity(), R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
								}
								dismiss();									
								return false;
							}
						});							
					}
				}
			}
	                
			// Back closes the dialog; the menu and search keys are consumed so that they do
			// nothing.
			return new AlertDialog.Builder(getActivity()).setTitle(R.string.Menu_export_contact_title).setView(layout)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							}
							
							if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							
							return false;
						}
					})
					.create();
		}		
	}
	
	/**
	 * Runs the recognition kernel again on the stored card images, one side per language ID with
	 * the front first, and parses each result into the card. mNewCardModel is the same object as
	 * mCard, so the shown model receives the new fields and the recorded languages. On success,
	 * the editor opens in re-recognize mode with that model.
	 */
	public class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
		private ProgressDialog mProgressDialog = null;
		private CardModel mNewCardModel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Byte... languageIds) {
			boolean processState = false;
			
			try {
                // Package signature, handed to the recognition kernel
                Signature[] signatures = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                
        		//Get the storage path
        		String app_path = mActivity.getApplicationInfo().dataDir + File.separator;
        	
        		mNewCardModel = mCard;
		
        		ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
        		param.mUILanguage	= VersionManager.getUILanguage(mActivity);
        		param.mCardType		= 0;
        		param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(mActivity);	
				param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(mActivity);
        		
				// One buffer of 2048 chars is reused for both sides; each kernel call fills it
				// before that side is parsed.
				int recognized_length = 2048;				
        		char[] buffer = new char[recognized_length];        		
        		int i;
        		// Side index 0 reads the front file and index 1 the rear file. A missing file or a
        		// negative kernel return stops the loop early, which makes the task fail.
        		for (i = 0; i < languageIds.length; i++) {
        			byte[] jpegBuf = i == 0 ? FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, true)) : FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, false));
        			if (jpegBuf == null) {
        				break;
        			}
        			
    				// The export language preference and the first package signature are passed to
    				// the kernel together with the language of this side.
    				byte exportLang = (byte) AppPreferenceManager.getInstance().getExportLang(mActivity);
    				if (JNISDK.Understanding_BizCard_Batch(app_path.getBytes(), jpegBuf, 1, 1, buffer, (byte) 0, languageIds[i], exportLang, signatures[0].toCharsString().getBytes()) < 0) {
    					break;
    				}
    				
    				// The recorded language and the side flag are set on the card and on the
    				// parser parameters before this side is parsed.
    				if (i == 0) {
    					mNewCardModel.mFrontRecognizedLang = String.valueOf(languageIds[i]); 
       		   			param.mCardSide = 0;
    				}
    				else {
		   			   	mNewCardModel.mRearRecognizedLang = String.valueOf(languageIds[i]);
		   			   	param.mCardSide = 1;
    				}
    			
    				param.mRecogLang = languageIds[i];
    				ParserUtil.parseKernelResult(mActivity, mNewCardModel, buffer, param);
        		}
        		
        		// Succeeds only when every requested side was recognized
        		processState = i >= languageIds.length;
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return processState;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses the dialog only while the fragment is alive. On success, empty or
			// duplicate fields are removed, the model is handed to the editor through its static
			// field, and the editor is started for a result; on failure, a toast shows.
			if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
				mProgressDialog.dismiss();
			}
			
			if (result) {
				CardModelManager.filterEmptyOrDuplicateFields(mNewCardModel.mNormalizedFields);
				Intent intent = new Intent(mActivity, CardEditorActivity.class);
				intent.putExtra("card_id", mCardID);
				intent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT);
				CardEditorActivity.mCard = mNewCardModel;
				mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
			} else {
				Toast.makeText(mActivity, R.string.Ker_sentence_RecognitionFailed, Toast.LENGTH_LONG).show();
			}
			
			super.onPostExecute(result);
		}
	}
}
