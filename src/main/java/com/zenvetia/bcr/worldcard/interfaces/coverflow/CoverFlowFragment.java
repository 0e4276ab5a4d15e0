/*
 * Shows business cards in a horizontally scrolling cover-flow carousel for one of two tabs of the
 * hosting MainActivity. Tab 0 pages through the current group's cards with an alphabetical index
 * bar; any other tab pages through favourites with the bar hidden. Card lists, adapters, selected
 * card IDs, the selected index position and the index-bar reload flag are static fields on
 * MainActivity, which this fragment reads and writes. onAttach stores the host, onCreateView binds
 * views, and onActivityCreated wires every listener before building the index bar and calling
 * refreshCoverFlow. Phone, email and map buttons load one field list of the centred card into a
 * data frame that the arrow buttons page through and the action button acts on.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;

/**
 * CoverFlow fragment.
 */
public class CoverFlowFragment extends Fragment {
    private static final String TAG = "CoverFlowFragment";

    // Parent's context.
    private Activity mActivity;

    // Name Textview.
    private TextView mTextViewName;

    // Group Name Textview.
    private TextView mTextViewGroupName;

    // CoverFlow Data Textview.
    private TextView mTextViewData;

    // CoverFlow Data Frame.
    private LinearLayout mFrameData;

    // Left Button.
    private FrameLayout mButtonLeft;

    // Right Button.
    private FrameLayout mButtonRight;

    // Phone Button.
    private FrameLayout mButtonPhone;

    // Email Button.
    private FrameLayout mButtonEmail;

    // Map Button.
    private FrameLayout mButtonMap;

    // Action Button.
    private FrameLayout mButtonAction;

    // CoverFlow view.
    public FeatureCoverFlow mCoverFlow;

    // No Data Hint Textview.
    private TextView mTextViewNoData;

    // Latest selected index letter.
    private String mLastIndexLetter = "";

    // All index letter table.
    private String[] mIndexBarTable = {};

    // Indexbar.
    private LinearLayout mIndexerBarLinearLayout;

    // Selected indexbar text.
    private TextView mShowIndexerText;

    // Width of one indexbar cell.
    private int mSubWidth = 0;

    // Index letter table interval.
    private int[] mIndexBarTableInterval = {};

    // Last selected field type.
    private int mLastSelectedFieldType;

    // Selected Card.
    private CardModel mSelectedCard;

    // Card's field list.
    private ArrayList<CardFieldModel> mSelectedFieldList;

    // Index of selected field in field list.
    private int mIndexOfSelectedField;

    // Is CoverFlow scrolling ?
    private boolean mIsScrolling = false;

    // Do we need to refresh the coverflow after scrolling ?
    private boolean mRefreshAfterScrolled = false;


    /**
     * CoverFlow Fragment's constructor.
     *
     * @return new CoverFlowFragment instance.
     */
    public synchronized static CoverFlowFragment newInstance() {
        // No arguments bundle is set; the fragment takes all of its data from MainActivity's
        // static state.
        CoverFlowFragment fragment = new CoverFlowFragment();
        return fragment;
    }


    /**
     * This callback method is called when the fragment is associated with
     * its activity.
     *
     * @param context parent's context
     */
    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The host is kept for every later call. Elsewhere it is cast again to MainActivity to
        // read mSlidingTabPosition, so the fragment only works inside that activity.
        mActivity = (Activity) context;
    }


    /**
     * This callback method is called when the fragment is being created, i.e. its instance
     * is being initialized.
     *
     * @param savedInstanceState fragment's saved state
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Load selected field list.
     *
     * @param fieldType selected card field_type
     */
    private void loadSelectedFieldList(int fieldType) {
        // Starts from a null card and an empty list, so an out-of-range position or an unknown
        // field type leaves no stale data. For example, a call with the initial type -1 falls to
        // the default case and loads nothing.
        mSelectedCard = null;
        mSelectedFieldList = new ArrayList<>();
        // The centred carousel position indexes straight into the tab's card list, so the adapter
        // and the list must be in the same order.
        int position = mCoverFlow.getScrollPosition();
        switch (fieldType) {
            case 6: // Phone.
                // The full card is re-queried by ID. Entries 1, 2 and 4 of mNormalizedFields are
                // taken for the phone, email and address cases, field types 6, 7 and 3.
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    if (position >= 0 && position < MainActivity.mGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mGroupCardList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(1);
                    }
                } else {
                    if (position >= 0 && position < MainActivity.mFavoritesList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mFavoritesList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(1);
                    }
                }
                break;
            case 7: // Email.
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    if (position >= 0 && position < MainActivity.mGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mGroupCardList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(2);
                    }
                } else {
                    if (position >= 0 && position < MainActivity.mFavoritesList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mFavoritesList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(2);
                    }
                }
                break;
            case 3: // Address.
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    if (position >= 0 && position < MainActivity.mGroupCardList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mGroupCardList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(4);
                    }
                } else {
                    if (position >= 0 && position < MainActivity.mFavoritesList.size()) {
                        mSelectedCard = Card.queryCompletedCard(mActivity, MainActivity.mFavoritesList.get(position).mID);
                        mSelectedFieldList = mSelectedCard.mNormalizedFields.get(4);
                    }
                }
                break;
            default:
                break;
        }

        // Each load starts at the first entry. When the list is empty, the frame visibility and
        // mLastSelectedFieldType are left as they were, and the button handlers show a toast
        // instead.
        mIndexOfSelectedField = 0;
        if (mSelectedFieldList.size() > 0) {
            mIndexOfSelectedField = 0;
            mTextViewData.setText(mSelectedFieldList.get(mIndexOfSelectedField).mValue);

            // Pressing the same button twice toggles the frame; a different button always shows
            // it. The scroll listener relies on this: it sets the frame GONE and reloads with the
            // last type, and since GONE is not VISIBLE, the frame reappears for the new card.
            if (mLastSelectedFieldType == fieldType) {
                mFrameData.setVisibility((mFrameData.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
            } else {
                mFrameData.setVisibility(View.VISIBLE);
            }
            mLastSelectedFieldType = fieldType;
        }

        // Arrows are recomputed from the reset index, so the left arrow is hidden here and the
        // right one shows only when the list has at least two entries.
        mButtonLeft.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
        mButtonRight.setVisibility(hasNextField() ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * This callback method creates the fragment's user interface.
     *
     * @param inflater LayoutInflater object
     * @param container a container for this fragment's UI
     * @param savedInstanceState fragment's saved state
     * @return view object of fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Views are only looked up here. Listeners and content are set in onActivityCreated, which
        // needs the host activity and MainActivity's static data.
        View rootView = inflater.inflate(R.layout.fragment_coverflow, container, false);
        mTextViewNoData = (TextView) rootView.findViewById(R.id.textView_NoData);
        mTextViewName = (TextView) rootView.findViewById(R.id.textView_Name);
        mTextViewGroupName = (TextView) rootView.findViewById(R.id.textView_GroupName);
        mTextViewData = (TextView) rootView.findViewById(R.id.textView_Data);
        mFrameData = (LinearLayout) rootView.findViewById(R.id.linearLayout_DataFrame);
        mButtonLeft = (FrameLayout) rootView.findViewById(R.id.frameLayout_LeftButton);
        mButtonRight = (FrameLayout) rootView.findViewById(R.id.frameLayout_RightButton);
        mButtonPhone = (FrameLayout) rootView.findViewById(R.id.frameLayout_PhoneButton);
        mButtonEmail = (FrameLayout) rootView.findViewById(R.id.frameLayout_EmailButton);
        mButtonMap = (FrameLayout) rootView.findViewById(R.id.frameLayout_MapButton);
        mButtonAction = (FrameLayout) rootView.findViewById(R.id.frameLayout_ActionButton);
        mCoverFlow = (FeatureCoverFlow) rootView.findViewById(R.id.coverFlow);
        mIndexerBarLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_IndexBar_coverflow);
        mShowIndexerText = (TextView) rootView.findViewById(R.id.textView_SelectedIndexLetter_coverflow);


        return rootView;
    }


    /**
     * This callback method is called when the fragment's activity is created.
     *
     * @param savedInstanceState fragment's saved state
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // No data hint textview.
        mTextViewNoData.setVisibility(View.GONE);

        // Name textview.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Leaves room for the controls on both sides of the name: the screen width minus twice 192
        // dp in pixels. If 192 dp converts to 288 px on a 1440 px screen, the name gets 1440 - 576
        // = 864 px.
        mTextViewName.getLayoutParams().width = size.x - (int) (ImageManager.convertDpToPixel(192.0f, mActivity) * 2.0f);
        mTextViewName.setText("");

        // Group name textview.
        if (mTextViewGroupName != null) {
            // Group 2 replaces the current group on tab 1, matching the favourites adapter that is
            // set below for tabs other than 0.
            GroupModel mSelectedGroupModel = Group.queryGroup(MainActivity.mGroupID);
            if (((MainActivity) mActivity).mSlidingTabPosition == 1) {
                // The data of second tab is always showing the favorites group data.
                mSelectedGroupModel = Group.queryGroup(2);
            }

            if (mSelectedGroupModel != null) {
                // Update group count.
                GroupManager.updateGroupName(mActivity, mSelectedGroupModel);

                // Update group name.
                mTextViewGroupName.setText(mSelectedGroupModel.mNameExt);
            } else {
                // Reset to show all cards group information.
                MainActivity.mGroupID = 100;

                // When the stored group ID no longer resolves, the shared MainActivity.mGroupID is
                // reset to 100 before the re-query, so other code reading it sees the same
                // fallback group.
                mSelectedGroupModel = Group.queryGroup(MainActivity.mGroupID);

                // Update group count.
                GroupManager.updateGroupName(mActivity, mSelectedGroupModel);

                // Update group name.
                mTextViewGroupName.setText(mSelectedGroupModel.mNameExt);
            }
        }

        // CoverFlow data
        mTextViewData.setText("");
        // -1 matches none of the field types 6, 7 or 3, so the first button press always shows the
        // frame instead of toggling it.
        mLastSelectedFieldType = -1;
        mFrameData.setVisibility(View.GONE);
        // The left and right buttons step mIndexOfSelectedField through mSelectedFieldList. Each
        // click then re-evaluates both arrows, so the arrow at an end of the list hides, and the
        // guards keep the index between 0 and size - 1.
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasPreviousField()) {
                    mIndexOfSelectedField--;
                    mTextViewData.setText(mSelectedFieldList.get(mIndexOfSelectedField).mValue);
                }

                view.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
                mButtonRight.setVisibility(hasNextField() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasNextField()) {
                    mIndexOfSelectedField++;
                    mTextViewData.setText(mSelectedFieldList.get(mIndexOfSelectedField).mValue);
                }

                view.setVisibility(hasNextField() ? View.VISIBLE : View.INVISIBLE);
                mButtonLeft.setVisibility(hasPreviousField() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After loading, an empty list means the centred card has no such field or the
                // carousel position was out of range, so a toast explains why the frame did not
                // open.
                loadSelectedFieldList(6);

                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoPhone, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mButtonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(7);

                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoEmail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mButtonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSelectedFieldList(3);

                if (mSelectedFieldList == null || mSelectedFieldList.size() <= 0) {
                    Toast.makeText(mActivity, R.string.Tip_NoAddress, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mButtonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts on the entry currently shown in the frame. The size check guards against a
                // list that was replaced by a shorter one after the index was set.
                if (mSelectedCard != null && mSelectedFieldList != null && mSelectedFieldList.size() > mIndexOfSelectedField) {
                    CardFieldModel model = mSelectedFieldList.get(mIndexOfSelectedField);
                    // A zero action ID means the field's type and subtype map to no action. In
                    // that case neither the last-action record nor the intent is issued.
                    int actionId = CardModelManager.getActionByFieldType(model.mType, model.mSubtype);

                    // The branch follows the button last pressed, not the field's own type,
                    // because the list was loaded for that button.
                    switch (mLastSelectedFieldType) {
                        case 6: // Phone.
                            if (actionId != 0) {
                                Card.updateLastAction(mSelectedCard.mID, actionId);

                                ActionManager.doActionIntentPhone(mActivity, model.mValue);
                            }
                            break;

                        case 7: // Email.
                            if (actionId != 0) {
                                Card.updateLastAction(mSelectedCard.mID, actionId);

                                ActionManager.doActionIntentEmail(mActivity, model.mValue);
                            }
                            break;

                        case 3: // Address.
                            if (actionId != 0) {
                                Card.updateLastAction(mSelectedCard.mID, actionId);

                                // Addresses are launched from the field's structured mData
                                // converted to a map search string, while phone and email use the
                                // displayed mValue.
                                String addrStr = CardModelManager.getMapSearchableAddress(model.mData);
                                ActionManager.doActionIntentAddress(mActivity, addrStr);
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        // The adapter follows the tab: the group adapter for tab 0, the favourites adapter
        // otherwise. refreshCoverFlow and the scroll listener pick the matching static list with
        // the same test.
        if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
            mCoverFlow.setAdapter(MainActivity.mCoverFlowGroupCardAdapter);
        } else {
            mCoverFlow.setAdapter(MainActivity.mCoverFlowFavoritesAdapter);
        }
        mCoverFlow.setSelectedItemPosition(0);
        // Called when the carousel settles on a position. It updates the name, the selected card
        // ID and, on tab 0, the index bar, then runs any refresh that was deferred during the
        // scroll.
        mCoverFlow.setOnScrollPositionListener(new FeatureCoverFlow.OnScrollPositionListener() {
            @Override
            public void onScrolledToPosition(int position) {
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    // Group data
                    if (position >= 0 && position < MainActivity.mCoverFlowGroupCardAdapter.getCount()) {
                        CoverFlowAdapter.Item item = MainActivity.mCoverFlowGroupCardAdapter.getItemCard(position);
                        String currentIndexLetter;

                        // Entry items carry the letter, card ID and display name. Any other item
                        // resets the selected index to the first table entry and leaves the name
                        // untouched.
                        if (item instanceof CoverFlowAdapter.EntryItem) {
                            // Letter.
                            currentIndexLetter = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowGroupCardAdapter.getItemCard(position)).mLetter;
                            MainActivity.mSelectedGroupCardID = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowGroupCardAdapter.getItemCard(position)).mCardID;

                            // Name.
                            String name = ((CoverFlowAdapter.EntryItem) item).mPrimaryText;
                            if (StringUtil.isValid(name)) {
                                mTextViewName.setText(name);
                            } else {
                                mTextViewName.setText(R.string.Com_NoName);
                            }
                        } else {
                            // Select first index of index text table
                            MainActivity.mSelectedIndexLetterPosition = 0;

                            currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                        }

                        // Draw index bar.
                        if (!currentIndexLetter.equals(mLastIndexLetter)) {
                            final String letter = currentIndexLetter;
                            mIndexerBarLinearLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawIndexBar(mActivity, letter, false);
                                }
                            });
                        }

                        // If the data frame was open and the carousel has moved to a different
                        // card, the frame is hidden and the same field type is reloaded for the
                        // new card. The toggle in loadSelectedFieldList then re-opens the frame
                        // with the new card's values.
                        if (mFrameData.getVisibility() == View.VISIBLE) {
                            if (StringUtil.isValid(MainActivity.mSelectedGroupCardID)
                                    && mSelectedCard != null && StringUtil.isValid(mSelectedCard.mID)
                                    && !MainActivity.mSelectedGroupCardID.equals(mSelectedCard.mID)) {
                                mFrameData.setVisibility(View.GONE);

                                loadSelectedFieldList(mLastSelectedFieldType);
                            }
                        }
                    }
                } else {
                    // Favorites data
                    if (position >= 0 && position < MainActivity.mCoverFlowFavoritesAdapter.getCount()) {
                        // The favourites branch has no index bar, so only the selected favourite
                        // ID and the name are updated before the same follow-the-card reload of an
                        // open frame.
                        CoverFlowAdapter.Item item = MainActivity.mCoverFlowFavoritesAdapter.getItemCard(position);
                        if (item instanceof CoverFlowAdapter.EntryItem) {
                            // ID.
                            MainActivity.mSelectedFavoriteCardID = ((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowFavoritesAdapter.getItemCard(position)).mCardID;

                            // Name.
                            String name = ((CoverFlowAdapter.EntryItem) item).mPrimaryText;
                            if (StringUtil.isValid(name)) {
                                mTextViewName.setText(name);
                            } else {
                                mTextViewName.setText(R.string.Com_NoName);
                            }
                        }

                        if (mFrameData.getVisibility() == View.VISIBLE) {
                            if (StringUtil.isValid(MainActivity.mSelectedFavoriteCardID)
                                    && mSelectedCard != null && StringUtil.isValid(mSelectedCard.mID)
                                    && !MainActivity.mSelectedFavoriteCardID.equals(mSelectedCard.mID)) {
                                mFrameData.setVisibility(View.GONE);

                                loadSelectedFieldList(mLastSelectedFieldType);
                            }
                        }
                    }
                }

                // Refresh coverflow at the end of scrolling event.
                mIsScrolling = false;
                // A refresh requested while scrolling was only recorded. It runs here once, after
                // mIsScrolling is cleared, so refreshCoverFlow does not defer it again.
                if (mRefreshAfterScrolled) {
                    refreshCoverFlow();
                    mRefreshAfterScrolled = false;
                }
            }

            @Override
            public void onScrolling() {
                // Before the scrolling event ends, don't refresh coverflow !
                mIsScrolling = true;

                // Any open field data belongs to the card leaving the centre, so the frame is
                // hidden and the name cleared while the carousel moves.
                mFrameData.setVisibility(View.GONE);
                mTextViewName.setText("");
            }
        });


        // Indexbar.
        setSelectedIndex("");
        // Pads the bar by 16 dp top and bottom. The bar is shown only on tab 0, and the touch
        // handler also ignores events on other tabs.
        mIndexerBarLinearLayout.setPadding(0, (int) ImageManager.convertDpToPixel(16.0f, mActivity), 0,
                (int) ImageManager.convertDpToPixel(16.0f, mActivity));
        mIndexerBarLinearLayout.setVisibility(((MainActivity) mActivity).mSlidingTabPosition == 0 ? View.VISIBLE : View.GONE);
        // Dragging across the bar picks a letter and scrolls the carousel to the first card with
        // it; lifting the finger settles on a letter that has cards. The handler always returns
        // true, so it keeps receiving the move and up events of the gesture.
        mIndexerBarLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            // Once cells have a width, later drawIndexBar calls only recolour the
                            // existing cells instead of rebuilding them.
                            if (mSubWidth > 0) {
                                MainActivity.mIsIndexBarReload = false;
                            }

                            if (mIndexBarTableInterval.length > 0) {
                                int x = (int) event.getX();
                                if (mSubWidth > 0) {
                                    // Each cell covers mSubWidth pixels, so the touched cell is x
                                    // / mSubWidth. It is clamped to the cell range, so touches in
                                    // the padding or past the end land on the first or last cell.
                                    int tId = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, x / mSubWidth));
                                    int iIndex = mIndexBarTableInterval[tId];
                                    // While moving, the position inside a cell picks a table entry
                                    // between this cell's start and the next cell's start. With
                                    // mSubWidth 40 and x 130, cell 3 is chosen; if the starts
                                    // there are 10 and 14, 130 % 40 = 10 gives 0.25, and 0.25 * 4
                                    // = 1, so entry 11. The last cell has no next start and always
                                    // gives its own start.
                                    if (event.getAction() == MotionEvent.ACTION_MOVE && tId < mIndexBarTableInterval.length - 1) {
                                        float val = Math.max(0, (float) (x % mSubWidth) / (float) mSubWidth);
                                        iIndex = iIndex + (int) (val * (mIndexBarTableInterval[tId + 1] - mIndexBarTableInterval[tId]));
                                    }
                                    // Clamped so the result is always a valid index into
                                    // mIndexBarTable.
                                    MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, iIndex);

                                    String currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                    setSelectedIndex(currentIndexLetter);

                                    // Scroll to target.
                                    for (int j = 0; j < MainActivity.mCoverFlowGroupCardAdapter.getItemCount(); j++) {
                                        if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowGroupCardAdapter.getItemCard(j)).mLetter.equals(currentIndexLetter)) {
                                            mCoverFlow.scrollToPosition(j);
                                            break;
                                        }
                                    } // end of coverflow loop
                                } // end of 'if (mSubWidth > 0)'
                            } // end of 'if (mIndexBarTableInterval.length > 0)'

                            // The data frame is hidden because the centred card is about to
                            // change.
                            mFrameData.setVisibility(View.GONE);

                            break;

                        case MotionEvent.ACTION_UP:
                            // Select target.
                            if (mIndexBarTableInterval.length > 0 && MainActivity.mCoverFlowGroupCardAdapter.getItemCount() > 1) {
                                int x = (int) event.getX();
                                if (mSubWidth > 0) {
                                    int tId = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, x / mSubWidth));
                                    int iIndex = mIndexBarTableInterval[tId];

                                    String currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                    setSelectedIndex(currentIndexLetter);

                                    boolean isChecked = true;
                                    boolean isNotExist = false;
                                    // Tries the chosen letter first. On a miss, the inner loop
                                    // steps the position down by one while it is above 0; at 0 it
                                    // jumps to iIndex + 1 and steps upward from then on. Each step
                                    // checks one letter: a miss sets isNotExist and ends both
                                    // loops, while a hit sends the outer loop round again, where
                                    // the first search finds the letter and breaks.
                                    do {
                                        // Scroll to target.
                                        boolean bExist = false;
                                        for (int j = 0; j < MainActivity.mCoverFlowGroupCardAdapter.getItemCount(); j++) {
                                            if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowGroupCardAdapter.getItemCard(j)).mLetter.equals(currentIndexLetter)) {
                                                mCoverFlow.scrollToPosition(j);
                                                bExist = true;
                                                break;
                                            }
                                        } // end of coverflow loop
                                        if (bExist) {
                                            setSelectedIndex(currentIndexLetter);
                                            break;
                                        }
                                        if (MainActivity.mCoverFlowGroupCardAdapter.getItemCount() == 1) {
                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                            setSelectedIndex(currentIndexLetter);
                                            break;
                                        }

                                        // Select another index if word is not exist in coverflow.
                                        while (!bExist && !isNotExist) {
                                            if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                                if (isChecked) {
                                                    MainActivity.mSelectedIndexLetterPosition--;
                                                } else {
                                                    MainActivity.mSelectedIndexLetterPosition++;
                                                }
                                                currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                                setSelectedIndex(currentIndexLetter);

                                                // Reaching the last table entry resets the position
                                                // to 0 and leaves the inner loop, so the outer loop
                                                // searches the letter just set once more.
                                                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                    MainActivity.mSelectedIndexLetterPosition = 0;
                                                    break;
                                                }
                                            } else {
                                                MainActivity.mSelectedIndexLetterPosition = iIndex + 1;
                                                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length - 1) {
                                                    MainActivity.mSelectedIndexLetterPosition = 0;
                                                }
                                                currentIndexLetter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                                setSelectedIndex(currentIndexLetter);
                                                isChecked = false;
                                            }

                                            for (int j = 0; j < MainActivity.mCoverFlowGroupCardAdapter.getItemCount(); j++) {
                                                if (((CoverFlowAdapter.EntryItem) MainActivity.mCoverFlowGroupCardAdapter.getItemCard(j)).mLetter.equals(currentIndexLetter)) {
                                                    mCoverFlow.scrollToPosition(j);
                                                    bExist = true;
                                                    break;
                                                }
                                            } // end of coverflow loop

                                            if (!bExist) {
                                                isNotExist = true;
                                            }
                                        }
                                    } while (!isNotExist);
                                } // end of 'if (mSubWidth > 0)'
                            } else {
                                // Set default index.
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                // With no cells, or at most one card, there is nothing to
                                // navigate, so the first entry is selected and drawn.
                                drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                            }

                            // Lifting the finger always hides the floating letter, whatever the
                            // search found.
                            setSelectedIndex("");
                            break;
                    } // end of 'switch'

                    // Draw index bar.
                    if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                        drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                    }
                } // end of 'if - (slidingTabPosition == 0)'

                return true;
            } // end of 'onTouch'
        });

        // Draw indexbar.
        MainActivity.mIsIndexBarReload = true;
        drawIndexBar(mActivity, "", true);

        // Refresh coverflow.
        refreshCoverFlow();
    }


    /**
     * Set IndexBar textview's text.
     *
     * @param currentIndexLetter current index letter
     */
    public void setSelectedIndex(String currentIndexLetter) {
        // Text that StringUtil.isValid rejects clears and hides the floating letter. Callers pass
        // an empty string when the overlay should disappear.
        if (mShowIndexerText != null) {
            if (StringUtil.isValid(currentIndexLetter)) {
                mShowIndexerText.setText(currentIndexLetter);
                mShowIndexerText.setVisibility(View.VISIBLE);
            } else {
                mShowIndexerText.setText("");
                mShowIndexerText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Refresh CoverFlow fragment.
     */
    public void refreshCoverFlow() {
        Log.d(TAG, "refreshCoverFlow START [" + isFragmentAlive() + "]");
        // Does nothing once the host is finishing or the fragment is detached, being removed or
        // not added, since its views and the static lists may no longer match.
        if (isFragmentAlive()) {
            // Give up refresh action while scrolling the coverflow; refresh once scrolling ends.
            if (mIsScrolling) {
                mRefreshAfterScrolled = true;
                return;
            }

            if (mCoverFlow != null) {
                if (((MainActivity) mActivity).mSlidingTabPosition == 0) {
                    if (mCoverFlow.getAdapter() != null && mCoverFlow.getAdapter().getCount() > 0
                            && MainActivity.mGroupCardList != null && MainActivity.mGroupCardList.size() > 0) {
                        // Keeps the previous selection when its card is still in the list,
                        // otherwise falls back to the first card. For example, if the selected
                        // card was deleted, the loop finds no match, position stays 0 and the
                        // first card's ID becomes the selection.
                        MainActivity.mLastSelectedGroupCardID = MainActivity.mSelectedGroupCardID;

                        MainActivity.mSelectedGroupCardID = null;
                        int position = 0;
                        if (StringUtil.isValid(MainActivity.mLastSelectedGroupCardID)) {
                            for (int i = 0; i < MainActivity.mGroupCardList.size(); i++) {
                                CardModel mCurrentCard = MainActivity.mGroupCardList.get(i);
                                if (MainActivity.mLastSelectedGroupCardID.equals(mCurrentCard.mID)) {
                                    MainActivity.mSelectedGroupCardID = MainActivity.mLastSelectedGroupCardID;
                                    position = i;
                                    break;
                                }
                            }
                        }
                        if (MainActivity.mSelectedGroupCardID == null) {
                            MainActivity.mSelectedGroupCardID = MainActivity.mGroupCardList.get(position).mID;
                        }
                        mCoverFlow.scrollToPosition(position);
                        mTextViewNoData.setVisibility(View.GONE);
                        mTextViewName.setText(MainActivity.mGroupCardList.get(position).mDisplayName);
                    } else {
                        // An adapter with no items or an empty list shows the no-data hint and
                        // clears both the selection and the carousel.
                        MainActivity.mSelectedGroupCardID = null;
                        mCoverFlow.reset();
                        mCoverFlow.invalidate();
                        mTextViewNoData.setVisibility(View.VISIBLE);
                        mTextViewName.setText("");
                    }

                    // If the selected card is the one whose fields are loaded and its modified
                    // time is unchanged, the method returns early so an open data frame stays as
                    // it is. In every other case the frame is hidden, because its content may
                    // belong to another card or be out of date.
                    if (MainActivity.mSelectedGroupCardID != null
                            && mSelectedCard != null && mSelectedCard.mID != null
                            && MainActivity.mSelectedGroupCardID.equals(mSelectedCard.mID)) {
                        CardModel simpleCard = Card.querySimpleCard(mActivity, MainActivity.mSelectedGroupCardID);
                        if (simpleCard.mModifiedTime.equals(mSelectedCard.mModifiedTime)) {
                            return;
                        }
                    }

                    mFrameData.setVisibility(View.GONE);
                } else {
                    // Mirrors the group branch, using the favourites list and the favourite
                    // selection IDs.
                    if (mCoverFlow.getAdapter() != null && mCoverFlow.getAdapter().getCount() > 0
                            && MainActivity.mFavoritesList != null && MainActivity.mFavoritesList.size() > 0) {
                        MainActivity.mLastSelectedFavoriteCardID = MainActivity.mSelectedFavoriteCardID;

                        MainActivity.mSelectedFavoriteCardID = null;
                        int position = 0;
                        if (StringUtil.isValid(MainActivity.mLastSelectedFavoriteCardID)) {
                            for (int i = 0; i < MainActivity.mFavoritesList.size(); i++) {
                                CardModel mCurrentCard = MainActivity.mFavoritesList.get(i);
                                if (MainActivity.mLastSelectedFavoriteCardID.equals(mCurrentCard.mID)) {
                                    MainActivity.mSelectedFavoriteCardID = MainActivity.mLastSelectedFavoriteCardID;
                                    position = i;
                                    break;
                                }
                            }
                        }
                        if (MainActivity.mSelectedFavoriteCardID == null) {
                            MainActivity.mSelectedFavoriteCardID = MainActivity.mFavoritesList.get(position).mID;
                        }
                        mCoverFlow.scrollToPosition(position);
                        mTextViewNoData.setVisibility(View.GONE);
                        mTextViewName.setText(MainActivity.mFavoritesList.get(position).mDisplayName);
                    } else {
                        MainActivity.mSelectedFavoriteCardID = null;
                        mCoverFlow.reset();
                        mCoverFlow.invalidate();
                        mTextViewNoData.setVisibility(View.VISIBLE);
                        mTextViewName.setText("");
                    }

                    if (MainActivity.mSelectedFavoriteCardID != null
                            && mSelectedCard != null && mSelectedCard.mID != null
                            && MainActivity.mSelectedFavoriteCardID.equals(mSelectedCard.mID)) {
                        CardModel simpleCard = Card.querySimpleCard(mActivity, MainActivity.mSelectedFavoriteCardID);
                        if (simpleCard.mModifiedTime.equals(mSelectedCard.mModifiedTime)) {
                            return;
                        }
                    }

                    mFrameData.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * This callback method is called when the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // Releases the carousel's cached resources before the view goes. mCoverFlow is null
        // afterwards, which refreshCoverFlow checks before touching it.
        mCoverFlow.clearCache();
        mCoverFlow.releaseAllMemoryResources();
        mCoverFlow = null;

        super.onDestroyView();
    }


    /**
     * This callback method is called when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }


    /**
     * Draw indexbar.
     *
     * @param context parent's context
     * @param currentIndexLetter current index letter
     * @param forceUpdate redraw even if the letter is unchanged
     */
    private void drawIndexBar(Context context, String currentIndexLetter, boolean forceUpdate) {
        // The last drawn letter acts as a cache key: without forceUpdate, an unchanged letter
        // skips all work. The letter is recorded before anything else, even when the sort field
        // hides the bar.
        if (!forceUpdate && currentIndexLetter.equals(mLastIndexLetter)) {
            return;
        }

        // Latest index letter
        mLastIndexLetter = currentIndexLetter;

        // A hidden bar has no usable cells, so showing it again requires a full rebuild.
        if (mIndexerBarLinearLayout.getVisibility() == View.GONE) {
            MainActivity.mIsIndexBarReload = true;
        }

        // Sort fields 0 and 1 show the bar; 2 to 5 hide it and make it unclickable; any other
        // value changes nothing.
        int mSorted = AppPreferenceManager.getSortField(context);
        if (mSorted == 0 || mSorted == 1) {
            // Name.
            if (MainActivity.mIsIndexBarReload == true) {
                mIndexerBarLinearLayout.setVisibility(View.VISIBLE);
                mIndexerBarLinearLayout.setClickable(true);
                mIndexerBarLinearLayout.removeAllViews();

                // Set sort language type; some tables use half-width cells with separators.
                boolean needVisibleEnglishLetter = false;
                switch (CardModelManager.getSortLangFromIndexMode(context)) {
                    case 4: // English.
                    default:
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;

                        needVisibleEnglishLetter = false;

                        // Table intervals.
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;

                        break;

                    case 1: // Korean.
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;

                        needVisibleEnglishLetter = true;

                        // Table intervals.
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;

                        break;

                    case 2: // Japanese.
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;

                        needVisibleEnglishLetter = true;

                        // Table intervals.
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;

                        break;

                    case 5: // Chinese stroke.
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;

                        needVisibleEnglishLetter = true;

                        // Table intervals.
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;

                        break;

                    case 6: // Thai.
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;

                        needVisibleEnglishLetter = true;

                        // Table intervals.
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_THAI;

                        break;

                    case 3: // Chinese Zhuyin.
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;

                        needVisibleEnglishLetter = true;

                        // Table intervals.
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;

                        break;

                    case 7: // Swedish.
                        mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;

                        needVisibleEnglishLetter = false;

                        // Table intervals.
                        mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_SWEDEN;

                        break;
                }

                if (mIndexBarTable != null && mIndexBarTable.length > 0
                        && mIndexBarTableInterval != null && mIndexBarTableInterval.length > 0) {
                    // Set Selected Index Position.
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(currentIndexLetter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    // Integer division spreads the bar width evenly over the cells: a 520 px bar
                    // with 26 cells gives 20 px each. Any remainder is left unused at the end.
                    mSubWidth = mIndexerBarLinearLayout.getWidth() / mIndexBarTableInterval.length;

                    for (int i = 0; i < mIndexBarTableInterval.length; i++) {
                        TextView textViewMain = new TextView(context);
                        textViewMain.setText(mIndexBarTable[mIndexBarTableInterval[i]]);
                        // A cell is highlighted when the selected position is at or past its start
                        // and before the next cell's start, or at or past the last cell's start.
                        // With starts {0, 3, 6} and position 4, only the second cell is
                        // highlighted. Both branches set white text; only the background differs.
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i]
                                && (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                            textViewMain.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textViewMain.setBackgroundResource(R.drawable.indexbar_selected_background);
                        } else {
                            textViewMain.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textViewMain.setBackgroundResource(R.color.index_bar_background_color);
                        }

                        textViewMain.setGravity(Gravity.CENTER);
                        textViewMain.setLayoutParams(new ViewGroup.LayoutParams(
                                needVisibleEnglishLetter ? mSubWidth / 2 : mSubWidth,
                                needVisibleEnglishLetter ? mSubWidth / 2 : mSubWidth));

                        // Shrinks the text when the cell is too narrow: the limit is a third of
                        // the cell width for sort mode 5 and half of it otherwise, by integer
                        // division. With mSubWidth 40 and a 42 px default, 40 / 2 = 20 is below
                        // 42, so the text becomes 20 px, or 16 px when separators share the cell.
                        float textSize = textViewMain.getTextSize();
                        // If no enough space to put one word for index text size, then we reduce the text size.
                        if (CardModelManager.getSortLangFromIndexMode(context) == 5) {
                            if (mSubWidth / 3 < textSize) {
                                textSize = mSubWidth * 0.5f;

                                if (needVisibleEnglishLetter) textSize = mSubWidth * 0.4f;
                            }
                        } else {
                            if (mSubWidth / 2 < textSize) {
                                textSize = mSubWidth * 0.5f;

                                if (needVisibleEnglishLetter) textSize = mSubWidth * 0.4f;
                            }
                        }
                        textViewMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                        LinearLayout layoutMain = new LinearLayout(context);
                        layoutMain.setLayoutParams(new LinearLayout.LayoutParams(needVisibleEnglishLetter ? mSubWidth / 2 : mSubWidth,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layoutMain.setGravity(Gravity.CENTER);
                        layoutMain.addView(textViewMain);
                        mIndexerBarLinearLayout.addView(layoutMain);

                        if (needVisibleEnglishLetter) {
                            TextView textViewsub = new TextView(context);
                            // The last cell gets a blank instead of a dot. These exact strings
                            // mark separator cells, which the recolour branch below skips.
                            textViewsub.setText(i == mIndexBarTableInterval.length - 1 ? " " : "‧");
                            textViewsub.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            textViewsub.setLayoutParams(new ViewGroup.LayoutParams(mSubWidth / 2, mSubWidth / 2));
                            textViewsub.setGravity(Gravity.CENTER);
                            textViewsub.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                            LinearLayout layoutChild = new LinearLayout(context);
                            layoutChild.setLayoutParams(new LinearLayout.LayoutParams(mSubWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
                            layoutChild.setGravity(Gravity.CENTER);
                            layoutChild.addView(textViewsub);
                            mIndexerBarLinearLayout.addView(layoutChild);
                        } // end of 'if (needVisibleEnglishLetter)'
                    } // end of 'for' - index bar table interval
                } // end of 'if - (mIndexBarTable.length > 0 && mIndexBarTableInterval.length > 0)'
            } else {
                // Update Selected Index Position & Index Text Color.
                for (int i = 0; i < mIndexBarTable.length; i++) {
                    if (mIndexBarTable[i].equals(currentIndexLetter)) {
                        MainActivity.mSelectedIndexLetterPosition = i;
                        break;
                    }
                }

                int index = 0;
                // Each child must be a LinearLayout wrapping one TextView, as the rebuild creates
                // them. Separator children are skipped by their text, so index counts only label
                // cells and stays aligned with mIndexBarTableInterval.
                for (int i = 0; i < mIndexerBarLinearLayout.getChildCount(); i++) {
                    TextView indexText = (TextView) ((LinearLayout) mIndexerBarLinearLayout.getChildAt(i)).getChildAt(0);
                    if (indexText.getText().equals(" ") || indexText.getText().equals("‧")) {
                        continue;
                    }

                    if (index < mIndexBarTableInterval.length &&
                            MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[index]
                            && (index == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[index + 1])) {
                        indexText.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                        indexText.setBackgroundResource(R.drawable.indexbar_selected_background);
                    } else {
                        indexText.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                        indexText.setBackgroundResource(R.color.index_bar_background_color);
                    }
                    index++;
                } // end of 'for' - mIndexerBarLinearLayout
            } // end of 'if - 'isIndexBarReload'
        } else if (mSorted == 2 || mSorted == 3 || mSorted == 4 || mSorted == 5) {
            mIndexerBarLinearLayout.setVisibility(View.GONE);
            mIndexerBarLinearLayout.setClickable(false);
        }
    }


    /**
     * Check if it has the previous field or not.
     *
     * @return true if it has the previous field
     *         false if the field is the first one
     */
    private boolean hasPreviousField() {
        // The first entry is index 0, so a previous entry exists from index 1 up.
        return (mIndexOfSelectedField - 1 >= 0);
    }


    /**
     * Check if it has the next field or not.
     *
     * @return true if it has the next field
     *         false if the field is the last one
     */
    private boolean hasNextField() {
        // A null list, as before any button is pressed, counts as having no next entry.
        return (mSelectedFieldList != null && mSelectedFieldList.size() > mIndexOfSelectedField + 1);
    }


    /**
     * Check if the fragment is alive or not.
     *
     * @return true if the fragment is alive
     *         false if the fragment isn't added to context or detached
     */
    private boolean isFragmentAlive() {
        // Refreshes check this before touching views or casting the host, since the activity
        // reference outlives the fragment's attachment.
        return (mActivity != null && mActivity.isFinishing() == false && isAdded() && isRemoving() == false && isDetached() == false);
    }


    // Instance state is not saved.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
