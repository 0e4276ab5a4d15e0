/*
 * Shows the card list in a RecyclerView bound to MainActivity's static group adapter, with a side
 * index bar of letters, a pull-to-refresh layout and floating buttons that open search, camera
 * capture, import, manual entry, email signature and photo selection screens. List scrolling and
 * index-bar touches both write MainActivity static fields (the current letter, the selected letter
 * position, the selected card ID and the reload flag), and drawIndexBar reads those fields to
 * rebuild or recolor the bar. The bar's letter table and slot table come from the sort language
 * whenever the bar is rebuilt, and the bar is hidden for sort fields 2 to 5. A one-shot layout
 * listener set in onViewCreated runs the first redrawIndexBar, and a second layout listener on the
 * list draws the bar again each time the list grows taller until onPause removes it.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SearchContactsActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout.BGANormalRefreshViewHolder;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout.BGARefreshLayout;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionMenu;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.utilities.CameraUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.camerav2api.CameraV2Activity;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.emailsignaturecomponent.EmailSignatureMain;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.lite.JNISDK_LITE;

import java.util.ArrayList;

/**
 * The fragment registers itself as the refresh delegate in onCreateView, so
 * onBGARefreshLayoutBeginRefreshing runs on each pull-down of the list.
 */
public class CardHolderFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Set in onAttach and used by every handler as the context and as the activity that starts
     * other screens. onActivityCreated and setCardListUI cast it to MainActivity, so the host must
     * be that class.
     */
    private Activity mActivity;

    public BGARefreshLayout mRefreshCardList;

    public RecyclerView mRecyclerViewCardList;
    private TextView mTextViewNoData;
    private TextView mTextViewSelectedIndex;
    public FloatingActionButton mFabCamera;
    public FloatingActionMenu mFabAdd;

    public LinearLayout mIndexBar;
    /**
     * Full list of index letters for the current sort language, and
     * MainActivity.mSelectedIndexLetterPosition indexes into it. It starts empty so the length
     * checks in the scroll handler hold before the first draw.
     */
    private String[] mIndexBarTable = new String[0];
    /**
     * Positions in mIndexBarTable of the letters that get their own slot on the bar. Slot i covers
     * table entries from interval[i] up to, but not including, interval[i+1], and the last slot
     * runs to the end of the table. With {0,3,6} and 8 letters, slot 1 covers entries 3, 4 and 5.
     */
    private int[] mIndexBarTableInterval = new int[0];
    /**
     * Pixel height of one slot: the bar height divided by the slot count. It stays 0 until a
     * rebuild has measured a laid-out bar, and the touch handler skips the y-to-slot mapping while
     * it is 0, so there is no division by zero.
     */
    private int mSubHeight = 0;
    /**
     * Letter most recently passed to drawIndexBar. It lets repeated draws for the same letter
     * return early and supplies the letter for forced redraws on resume and when the list grows.
     */
    private String mLastIndexLetter = "";

    /**
     * Listener that redraws the bar when the list height grows. It is null whenever it is not
     * registered, which lets addIndexGlobalLayoutListener avoid adding it twice.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListenerIndex = null;
    /**
     * Largest list height seen so far by the growth listener. It is reset to 0 on add and on
     * remove, so the next nonzero height always counts as growth.
     */
    private int mLastCardListHeight = 0;

    /**
     * Creates a fragment without an arguments bundle. All state is set up later in the lifecycle
     * callbacks.
     */
    public synchronized static CardHolderFragment newInstance() {
        CardHolderFragment cardHolderFragment = new CardHolderFragment();
        return cardHolderFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onActivityCreated()");
        // Views already exist here because onCreateView runs before onActivityCreated. The "no
        // data" text is shown only while MainActivity's group list is empty.
        mRecyclerViewCardList.setAdapter(MainActivity.mGroupCardAdapter);
        mTextViewNoData.setVisibility(((MainActivity) mActivity).mGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ZenveTia", "CardHolderFragment onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_cardholder, container, false);

        mRefreshCardList = view.findViewById(R.id.swipe_refresh_widget);
        mRefreshCardList.setDelegate(this);
        mRefreshCardList.setRefreshViewHolder(new BGANormalRefreshViewHolder(mActivity));

        mRecyclerViewCardList = view.findViewById(R.id.recyclerView_CardList);
        mRecyclerViewCardList.setLayoutManager(new LinearLayoutManager(mActivity));

        // Keeps the index bar's highlighted letter and the selected card in step with the item at
        // the top of the list as it scrolls.
        mRecyclerViewCardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll closes the add menu so it never stays open over moving content.
                closeFloatingActionMenu();
                // findFirstVisibleItemPosition returns -1 when nothing is visible. Both that case
                // and a position past the adapter's item count are skipped.
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (position != -1 && position < MainActivity.mGroupCardAdapter.getItemCount()) {
                    CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(position);
                    if (item instanceof CardHolderAdapter.EntryItem) {
                        // An entry item gives its own letter. The top entry becomes the selected
                        // card only when MainActivity reports no card viewer layout, so an open
                        // viewer keeps its card.
                        MainActivity.mFinalLetter = ((CardHolderAdapter.EntryItem) (MainActivity.mGroupCardAdapter.getItem(position))).mLetter;
                        if (!MainActivity.mIsCardViewerLayoutExist) {
                            MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) (MainActivity.mGroupCardAdapter.getItem(position))).mCardID;
                        }
                    } else if (item instanceof CardHolderAdapter.SectionItem) {
                        MainActivity.mFinalLetter = ((CardHolderAdapter.SectionItem) (MainActivity.mGroupCardAdapter.getItem(position))).mText;
                    } else {
                        // Any other item type resets the selection to the first table letter, or
                        // to "" when no table is loaded yet, and clears the selected card.
                        MainActivity.mSelectedIndexLetterPosition = 0;
                        MainActivity.mFinalLetter = mIndexBarTable.length > 0 ? mIndexBarTable[MainActivity.mSelectedIndexLetterPosition] : "";
                        if (!MainActivity.mIsCardViewerLayoutExist) {
                            MainActivity.mSelectedGroupCardID = null;
                        }
                    }

                    // The redraw is posted to the bar's queue only when the letter changes, so
                    // steady scrolling within one section adds no work. drawIndexBar repeats the
                    // same check.
                    if (!MainActivity.mFinalLetter.equals(mLastIndexLetter)) {
                        mIndexBar.post(new Runnable() {
                            public void run() {
                                drawIndexBar(mActivity, MainActivity.mFinalLetter, false);
                            }
                        });
                    }
                }
            }
        });

        // Returns false so the RecyclerView still receives and handles the touch after the menu is
        // closed.
        mRecyclerViewCardList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                closeFloatingActionMenu();
                return false;
            }
        });

        // The listener reads mRecyclerViewCardList only when a layout pass runs, so it can be
        // registered before the remaining views are looked up.
        addIndexGlobalLayoutListener();

        mTextViewNoData = view.findViewById(R.id.textView_NoData);

        mTextViewSelectedIndex = view.findViewById(R.id.textView_SelectedIndexLetter);

        // mTextViewSelectedIndex was just assigned, so the letter overlay is hidden from the
        // start.
        setSelectedIndex("");

        mIndexBar = view.findViewById(R.id.linearLayout_IndexBar);
        // Maps the finger's y position to a slot and a letter, shows the letter overlay, and
        // scrolls the list to that letter's section. On release it falls back to the nearest
        // letter that has a section. The handler returns true, so it receives the whole gesture.
        mIndexBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeFloatingActionMenu();
                boolean find = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Once the bar has been measured, a touch clears the reload flag, so the
                        // following drawIndexBar calls only recolor the existing children instead
                        // of rebuilding them.
                        if (mSubHeight > 0) {
                            MainActivity.mIsIndexBarReload = false;
                        }

                        if (mIndexBarTableInterval.length > 0) {
                            int y1 = (int) event.getY();
                            if (mSubHeight > 0) {
                                // With mSubHeight 40 and y 130, y/40 gives slot 3. The clamp to
                                // the range from 0 to slots-1 maps touches above or below the bar
                                // to the end slots.
                                int y2 = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, y1 / mSubHeight));
                                MainActivity.mSelectedIndexLetterPosition = mIndexBarTableInterval[y2];
                                // Only while moving, the lower half of a slot moves the selection
                                // among the letters inside that slot. For a slot running from 6 to
                                // 10, with mSubHeight 40 and y%40 = 30, percent is (30-20)/20 =
                                // 0.5 and the offset is (10-6-1)*0.5 = 1.5, cut to 1, which
                                // selects position 7. ACTION_DOWN and the upper half of a slot use
                                // the slot's first letter.
                                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                    if (y2 < mIndexBarTableInterval.length - 1) {
                                        int lastPart = y1 % mSubHeight;
                                        if (lastPart > mSubHeight / 2) {
                                            float percent = Math.max(0, (lastPart - mSubHeight / 2) / (float) (mSubHeight / 2));
                                            MainActivity.mSelectedIndexLetterPosition += (int) ((mIndexBarTableInterval[y2 + 1] - mIndexBarTableInterval[y2] - 1) * percent);
                                        }
                                    }
                                }
                                // Keeps the position inside the letter table even if an interval
                                // entry points past its end.
                                MainActivity.mSelectedIndexLetterPosition = Math.min(mIndexBarTable.length - 1, MainActivity.mSelectedIndexLetterPosition);
                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                setSelectedIndex(letter);
                                // Linear scan for a section item (view type 1) whose text is the
                                // letter. The scroll puts that section at the top, and an entry
                                // (view type 0) right after it becomes the selected card. When no
                                // section matches, the list stays where it is.
                                for (int i = 0; i < MainActivity.mGroupCardAdapter.getItemCount(); i++) {
                                    CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(i);
                                    if (item.mViewType == 1) {
                                        if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                            ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                            if (i + 1 < MainActivity.mGroupCardAdapter.getItemCount()) {
                                                CardHolderAdapter.Item nextItem = MainActivity.mGroupCardAdapter.getItem(i + 1);
                                                if (nextItem.mViewType == 0) {
                                                    MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) nextItem).mCardID;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        boolean is_up = true;
                        // The search runs only when slots exist and the adapter holds more than
                        // one item. Otherwise the selection returns to the first letter and the
                        // bar is drawn around it.
                        if (mIndexBarTableInterval.length > 0 && MainActivity.mGroupCardAdapter.getItemCount() > 1) {
                            int y1 = (int) event.getY();
                            if (mSubHeight > 0) {
                                int y2 = Math.min(mIndexBarTableInterval.length - 1, Math.max(0, y1 / mSubHeight));
                                int startPosition = mIndexBarTableInterval[y2];
                                // The letter comes from the position left by the last DOWN or MOVE
                                // event. The release y only provides startPosition, the first
                                // letter of the released slot, which the forward pass starts
                                // after.
                                String letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                setSelectedIndex(letter);

                                // On release, if the chosen letter has no section in the list, the
                                // search steps backwards toward index 0. From 0 it jumps to the
                                // letter after the slot's first letter and steps forward. The loop
                                // ends when a matching section is found, when the adapter holds a
                                // single item, or when the forward pass wraps back to index 0.
                                while (true) {
                                    find = false;
                                    for (int i = 0; i < MainActivity.mGroupCardAdapter.getItemCount(); i++) {
                                        CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(i);
                                        if (item.mViewType == 1) {
                                            if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                                ((LinearLayoutManager) mRecyclerViewCardList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                                                if (i + 1 < MainActivity.mGroupCardAdapter.getItemCount()) {
                                                    CardHolderAdapter.Item nextItem = MainActivity.mGroupCardAdapter.getItem(i + 1);
                                                    if (nextItem.mViewType == 0) {
                                                        MainActivity.mSelectedGroupCardID = ((CardHolderAdapter.EntryItem) nextItem).mCardID;
                                                    }
                                                }
                                                find = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (find) {
                                        setSelectedIndex(letter);
                                        break;
                                    } else {
                                        // A one-item adapter has nothing to jump to, so the search
                                        // stops at position 0 with the current letter.
                                        if (MainActivity.mGroupCardAdapter.getItemCount() == 1) {
                                            MainActivity.mSelectedIndexLetterPosition = 0;
                                            setSelectedIndex(letter);
                                            break;
                                        }

                                        // Trace with a 26-letter table, release in the slot
                                        // starting at 3 and position 5 with no sections from F
                                        // back to A. The position steps down to 0, then jumps to 4
                                        // with is_up false, then steps up. On reaching 25 it is
                                        // set back to 0 while the letter stays the last entry, and
                                        // the next failed pass hits the branch below and ends with
                                        // position 0.
                                        if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                            if (is_up) {
                                                MainActivity.mSelectedIndexLetterPosition--;
                                            } else {
                                                MainActivity.mSelectedIndexLetterPosition++;
                                            }
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                            if (MainActivity.mSelectedIndexLetterPosition >= (mIndexBarTable.length - 1)) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                            }
                                        } else {
                                            // The forward pass is entered only once. A second
                                            // arrival at position 0, or a slot start with no
                                            // letter after it, ends the search at the first
                                            // letter.
                                            if (!is_up || startPosition + 1 >= mIndexBarTable.length) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                                break;
                                            }
                                            MainActivity.mSelectedIndexLetterPosition = startPosition + 1;
                                            letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                            setSelectedIndex(letter);
                                            is_up = false;
                                            if (MainActivity.mSelectedIndexLetterPosition >= (mIndexBarTable.length - 1)) {
                                                MainActivity.mSelectedIndexLetterPosition = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            MainActivity.mSelectedIndexLetterPosition = 0;
                            drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                        }
                        // The overlay shows letters only during the drag and is hidden once the
                        // finger is lifted.
                        setSelectedIndex("");
                        break;
                    default:
                        break;
                }

                // Every event ends with a draw around the selected position. drawIndexBar returns
                // early when that letter is already drawn.
                if (mIndexBarTable != null && mIndexBarTable.length > 0) {
                    drawIndexBar(mActivity, mIndexBarTable[MainActivity.mSelectedIndexLetterPosition], false);
                }
                // Consuming the event keeps MOVE and UP events coming to this listener.
                return true;
            }
        });

        FloatingActionButton fabSearch = view.findViewById(R.id.floatingActionButton_Search);
        fabSearch.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabSearch.setImageResource(R.drawable.selector_fab_search);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();
                // The search screen opens only when at least one card is stored, and otherwise a
                // short toast is shown.
                if (Card.queryCardCount(mActivity) > 0) {
                    Intent SCIntent = new Intent();
                    SCIntent.putExtra("category_id", 1);
                    SCIntent.setClass(mActivity, SearchContactsActivity.class);
                    mActivity.startActivityForResult(SCIntent, 9021);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mFabCamera = view.findViewById(R.id.floatingActionButton_Camera);
        mFabCamera.setColorNormal(getResources().getColor(R.color.background_toolbar));
        mFabCamera.setImageResource(R.drawable.selector_fab_camera);
        mFabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                // The capture proceeds when ProtectionUtil.checkLicense returns true or GetCount
                // returns a positive number, and otherwise the lite warning dialog is shown. The
                // manual entry, email signature and photo buttons pass 1 the same way, while the
                // import button passes 2.
                int licErr = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || licErr > 0) {
                    // One 10-character ID names the record, and the image file names are built
                    // from it, such as the ID followed by "Front.jpg" and "Back.jpg".
                    String recordName = CardModelManager.createUniqueID(10);
                    String frontName = recordName + "Front.jpg";
                    String backName = recordName + "Back.jpg";

                    String sourcePath = "1";
                    // CameraPref receives the front name, back name, source path and record name
                    // in this order.
                    String photoNames[] = { frontName, backName, sourcePath, recordName };
                    ArrayList<Byte>  recognitionLanguageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    CameraPref cameraPref = new CameraPref(
                            FileManager.IMAGES_PATH,
                            photoNames,
                            CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(recognitionLanguageKernelIDs),
                            recognitionLanguageKernelIDs,
                            (byte) 0,
                            CardModelManager.getResIDFromKernelID((byte) 0),
                            0,
                            false);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CAMERA_PREF", cameraPref);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Uses the Camera2-based activity when CameraUtil reports support, and the
                    // older camera activity otherwise. It is started without a request code, so no
                    // result comes back.
                    if (CameraUtil.checkCamera2Support(mActivity)) {
                        intent.setClass(mActivity, CameraV2Activity.class);
                    } else {
                        intent.setClass(mActivity, Camera.class);
                    }
                    mActivity.startActivity(intent);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });

        // Each mini button added below closes the menu first and then runs the same license gate
        // before starting its screen.
        mFabAdd = (FloatingActionMenu) view.findViewById(R.id.floatingActionMenu_Add);
        mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);

        FloatingActionButton fabAddFromImport = new FloatingActionButton(mActivity);
        // Size 1 is used for all four mini buttons, which are added in the order import, manual
        // input, email signature, photo.
        fabAddFromImport.setButtonSize(1);
        fabAddFromImport.setLabelText(getResources().getString(R.string.Data_AddFromImport));
        fabAddFromImport.setImageResource(R.drawable.selector_fab_add_import);
        fabAddFromImport.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabAddFromImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                int licErr = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2);
                if (ProtectionUtil.checkLicense(mActivity) || licErr > 0) {
                    Intent intent = new Intent(mActivity, ImportActivity.class);
                    // Started on the activity, so the result goes to the activity's
                    // onActivityResult and not to this fragment's.
                    mActivity.startActivityForResult(intent, ImportActivity.REQUEST_CODE_IMPORT);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabAddFromImport);

        FloatingActionButton fabAddFromManuallyInput = new FloatingActionButton(mActivity);
        fabAddFromManuallyInput.setButtonSize(1);
        fabAddFromManuallyInput.setLabelText(getResources().getString(R.string.Data_AddFromManuallyInput));
        fabAddFromManuallyInput.setImageResource(R.drawable.selector_fab_add_manually);
        fabAddFromManuallyInput.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabAddFromManuallyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                int licErr = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || licErr > 0) {
                    Intent intent = new Intent(mActivity, CardEditorActivity.class);
                    // The editor opens in its new-contact mode, and the result returns under
                    // CardEditorActivity.REQUEST_CODE_EDITOR.
                    intent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
                    mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabAddFromManuallyInput);

        FloatingActionButton fabAddFromEmailSignature = new FloatingActionButton(mActivity);
        fabAddFromEmailSignature.setButtonSize(1);
        fabAddFromEmailSignature.setLabelText(getResources().getString(R.string.Data_AddFromEmailSignature));
        fabAddFromEmailSignature.setImageResource(R.drawable.selector_fab_add_esignature);
        fabAddFromEmailSignature.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabAddFromEmailSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                int licErr = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || licErr > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("DATABASEPATH", FileManager.PRIVATE_ROOT_PATH);
                    // The first-open flag is read and sent before it is cleared, so the email
                    // signature screen receives true only on its first launch.
                    intent.putExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, AppPreferenceManager.getInstance().getIsFirstOpenESignature(mActivity));
                    intent.setClass(mActivity, EmailSignatureMain.class);
                    AppPreferenceManager.getInstance().setIsFirstOpenESignature(mActivity, false);
                    mActivity.startActivityForResult(intent, 1001);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabAddFromEmailSignature);

        FloatingActionButton fabAddFromPhoto = new FloatingActionButton(mActivity);
        fabAddFromPhoto.setButtonSize(1);
        fabAddFromPhoto.setLabelText(getResources().getString(R.string.Data_AddFromPhoto));
        fabAddFromPhoto.setImageResource(R.drawable.selector_fab_add_photo);
        fabAddFromPhoto.setColorNormal(getResources().getColor(R.color.background_toolbar));
        fabAddFromPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingActionMenu();

                int licErr = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
                if (ProtectionUtil.checkLicense(mActivity) || licErr > 0) {
                    ArrayList<Byte> recognitionLanguageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
                    // The stored recognition language is passed with its resource ID as the
                    // preselected language, next to the full list of languages allowed for this
                    // app version.
                    byte language = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);

                    // The arguments are positional. Among them are the DCIM folder to browse, the
                    // "jpg" file type, the drawables for the explorer buttons and the recognition
                    // language lists with the preselected language.
                    FEPref fePref = new FEPref(
                            0,
                            0,
                            999,
                            FileManager.DCIM_PATH,
                            "jpg",
                            com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout,
                            0,
                            0,
                            R.drawable.cardviewer_sort_selector,
                            0,
                            0,
                            0,
                            R.drawable.file_explorer_select_all,
                            R.drawable.file_explorer_un_select_all,
                            R.drawable.zoom_view_selector,
                            R.drawable.zoom_view_open_selector,
                            CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(recognitionLanguageKernelIDs),
                            recognitionLanguageKernelIDs,
                            CardModelManager.getResIDFromKernelID(language),
                            language,
                            true,
                            2000,
                            false,
                            true
                    );

                    Bundle FEbundle = new Bundle();
                    FEbundle.putSerializable("FILE_EXPLORER_PREF", fePref);
                    Intent FEintent = new Intent();
                    FEintent.putExtras(FEbundle);
                    FEintent.setClass(mActivity, FileExplorerMainActivity.class);
                    // The chosen photos return to the activity under
                    // MainActivity.REQUEST_CODE_PHOTO_SELECTION.
                    mActivity.startActivityForResult(FEintent, MainActivity.REQUEST_CODE_PHOTO_SELECTION);
                } else {
                    VersionManager.showDialogLiteWarning(mActivity, false);
                }
            }
        });
        mFabAdd.addMenuButton(fabAddFromPhoto);

        return view;
    }

    public void onResume() {
        super.onResume();
        // The 500 ms delay lets the views lay out first. is_refresh true forces a draw with the
        // last letter even though it has not changed.
        mRecyclerViewCardList.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawIndexBar(mActivity, mLastIndexLetter, true);
            }
        }, 500);
    }

    public void onPause() {
        // Unregisters the list-height listener and resets its stored height so growth is measured
        // afresh if the listener is added again.
        removeIndexGlobalLayoutListener();
        super.onPause();
    }

    /**
     * Writes nothing to outState and does not call the superclass method.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("ZenveTia", "CardHolderFragment onDestroyView()");
    }

    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("ZenveTia", "CardHolderFragment onViewCreated()");

        // The first index bar draw is scheduled only for a fresh creation, not when restoring from
        // saved state.
        if (savedInstanceState == null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first layout pass, so it runs once.
                        // Android versions before Jelly Bean only have the older
                        // removeGlobalOnLayoutListener name.
                        if (observer != null && observer.isAlive()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                observer.removeOnGlobalLayoutListener(this);
                            } else {
                                observer.removeGlobalOnLayoutListener(this);
                            }
                        }

                        // The bar is drawn only when MainActivity has built its adapter. Passing 0
                        // also scrolls the list to the top.
                        if (MainActivity.mGroupCardAdapter != null) {
                            redrawIndexBar(0);
                        }
                    }
                }
            );
        }
    }

    /**
     * Chooses the letter table for the sort language, moves the selected position to a letter that
     * has a section in the list, forces a full rebuild of the bar and draws it. An action of 0 or
     * more scrolls the list to that adapter position, and a negative action leaves the scroll
     * alone.
     */
    public void redrawIndexBar(int action) {
        if (mActivity != null) {
            String letter = "";
            // 依據Sort的mode而換語系, Reset index
            switch (AppPreferenceManager.getSortField(mActivity)) {
                case 0:
                case 1:
                    switch (CardModelManager.getSortLangFromIndexMode(mActivity)) {
                        case 1:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                            break;
                        case 2:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                            break;
                        case 3:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                            break;
                        case 4:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            break;
                        case 5:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                            break;
                        case 6:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                            break;
                        case 7:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                            break;
                        default:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            break;
                    }

                    // A position kept from another language's longer table may not fit this one,
                    // so it falls back to the first letter.
                    if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTable.length) {
                        MainActivity.mSelectedIndexLetterPosition = 0;
                    }

                    letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];

                    boolean find = false;
                    boolean is_left = true;
                    // The search walks back from the current position to 0, then forward from 1,
                    // and stops on a letter that has a section or on reaching the last index. For
                    // example, with no sections for C, B and A and position 2, it tries 1 and 0,
                    // then moves forward through 1, 2, 3 and so on until a section is found or the
                    // last index resets it to A.
                    while (true) {
                        find = false;
                        for (int i = 0; i < MainActivity.mGroupCardAdapter.getItemCount(); i++) {
                            CardHolderAdapter.Item item = MainActivity.mGroupCardAdapter.getItem(i);
                            if (item.mViewType == 1) {
                                if (((CardHolderAdapter.SectionItem) item).mText.equals(letter)) {
                                    find = true;
                                    break;
                                }
                            }
                        }

                        if (find) {
                            break;
                        } else {
                            if (MainActivity.mSelectedIndexLetterPosition > 0) {
                                if (is_left) {
                                    MainActivity.mSelectedIndexLetterPosition--;
                                } else {
                                    MainActivity.mSelectedIndexLetterPosition++;
                                }
                                letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                            } else {
                                MainActivity.mSelectedIndexLetterPosition++;
                                letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                is_left = false;
                            }

                            // Reaching the last index ends the search with the first letter
                            // selected.
                            if (MainActivity.mSelectedIndexLetterPosition >= (mIndexBarTable.length - 1)) {
                                MainActivity.mSelectedIndexLetterPosition = 0;
                                letter = mIndexBarTable[MainActivity.mSelectedIndexLetterPosition];
                                break;
                            }
                        }
                    }

                    // Forces drawIndexBar to rebuild the bar's children for the table chosen here.
                    MainActivity.mIsIndexBarReload = true;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    //隱藏IndexBar
                    mIndexBar.setVisibility(View.GONE);
                    mIndexBar.setClickable(false);
                    break;
                default:
                    break;
            }

            drawIndexBar(mActivity, letter, false);

            if (action >= 0) {
                mRecyclerViewCardList.scrollToPosition(action);
            }
        }
    }

    /**
     * Either rebuilds the bar's child views from the language tables, when the reload flag is set
     * or the bar is hidden, or only recolors the existing children to highlight the slot that
     * holds the letter.
     */
    public void drawIndexBar(final Context context, String letter, boolean is_refresh) {
        // Without is_refresh, a call for the letter already drawn does nothing, which keeps
        // repeated scroll and touch events cheap.
        if (!is_refresh) {
            if (letter.equals(mLastIndexLetter)) {
                return;
            }
        }

        mLastIndexLetter = letter;

        // A hidden bar is always rebuilt when it is shown again, because its children may belong
        // to another table.
        if (mIndexBar.getVisibility() == View.GONE) {
            MainActivity.mIsIndexBarReload = true;
        }

        switch (AppPreferenceManager.getSortField(context)) {
            case 0:
            case 1:
                if (MainActivity.mIsIndexBarReload) {
                    mIndexBar.setVisibility(View.VISIBLE);
                    mIndexBar.setClickable(true);

                    mIndexBar.removeAllViews();

                    // When is_part is true, each slot is a half-height letter followed by a
                    // half-height separator view, and when false, each slot is one full-height
                    // letter. English, Swedish and the default table use full height, and the
                    // other languages use split slots.
                    boolean is_part = true;
                    switch (CardModelManager.getSortLangFromIndexMode(context)) {
                        case 1:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_KOREAN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_KOREAN;
                            is_part = true;
                            break;
                        case 2:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_JAPANESE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_JAPANESE;
                            is_part = true;
                            break;
                        case 3:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ZHUYIN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ZHUYIN;
                            is_part = true;
                            break;
                        case 4:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            is_part = false;
                            break;
                        case 5:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_STROKE;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_STROKE;
                            is_part = true;
                            break;
                        case 6:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_THAI;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_THAI;
                            is_part = true;
                            break;
                        case 7:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_SWEDEN;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_SWEDEN;
                            is_part = false;
                            break;
                        default:
                            mIndexBarTable = UIDefs.INDEX_BAR_TABLE_ENGLISH;
                            mIndexBarTableInterval = UIDefs.INDEX_BAR_TABLE_INTERVALS_ENGLISH;
                            is_part = false;
                            break;
                    }

                    // TABLE為空時就不處理Draw
                    if (mIndexBarTable == null || mIndexBarTable.length <= 0) {
                        return;
                    }

                    // Without slots there is no height to divide, so the draw also stops here.
                    if (mIndexBarTableInterval == null || mIndexBarTableInterval.length <= 0) {
                        return;
                    }

                    // The selected position moves to the letter's table index. An unknown letter,
                    // such as "", leaves the previous position in place.
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(letter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    // A bar not yet laid out has height 0, which makes mSubHeight 0 and turns off
                    // touch mapping until a later draw. For example, 520 px over 26 slots gives 20
                    // px, or 10 px letters and 10 px dots in split mode.
                    int height = mIndexBar.getHeight();
                    mSubHeight  = height / mIndexBarTableInterval.length;
                    for (int i = 0; i < mIndexBarTableInterval.length; i++) {
                        TextView tv = new TextView(context);
                        tv.setText(mIndexBarTable[mIndexBarTableInterval[i]]);

                        // A slot is highlighted when interval[i] is at most the selected position
                        // and the position is below interval[i+1], or when the slot is the last
                        // one. With intervals {0,5,10} and position 7, slot 1 is highlighted.
                        if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[i] && (i == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[i + 1])) {
                            tv.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                            tv.setBackgroundResource(R.drawable.indexbar_selected_background);
                        } else {
                            tv.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            tv.setBackgroundResource(R.color.index_bar_background_color);
                        }

                        tv.setGravity(Gravity.CENTER);
                        tv.setLayoutParams(new ViewGroup.LayoutParams(is_part ? mSubHeight / 2 : mSubHeight, is_part ? mSubHeight / 2 : mSubHeight));
                        float defTextSize = tv.getTextSize();

                        // Sort modes 2 and 5 allow text up to a third of the slot height, and the
                        // other modes up to half. Larger default text shrinks to 0.5 of the slot,
                        // or 0.4 when split, and smaller text is scaled to 0.9. For example, with
                        // a 20 px slot and 42 px default text in English mode, 10 < 42 gives 10
                        // px.
                        switch (CardModelManager.getSortLangFromIndexMode(context)) {
                            case 2:
                            case 5:
                                if (mSubHeight / 3 < defTextSize) {
                                    defTextSize = mSubHeight * 0.5f;
                                    if (is_part) {
                                        defTextSize = mSubHeight * 0.4f;
                                    }
                                } else {
                                    defTextSize *= 0.9f;
                                }
                                break;
                            default:
                                if (mSubHeight / 2 < defTextSize) {
                                    defTextSize = mSubHeight * 0.5f;
                                    if (is_part) {
                                        defTextSize = mSubHeight * 0.4f;
                                    }
                                } else {
                                    defTextSize *= 0.9f;
                                }
                                break;
                        }
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defTextSize);
                        LinearLayout ll = new LinearLayout(context);
                        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, is_part ? mSubHeight / 2 : mSubHeight));
                        ll.setGravity(Gravity.CENTER);
                        ll.addView(tv);
                        mIndexBar.addView(ll);

                        if (is_part) {
                            TextView tv_part = new TextView(context);
                            // Every slot gets a separator view, but the last one holds a blank, so
                            // split mode keeps two children per slot.
                            tv_part.setText(i == mIndexBarTableInterval.length - 1 ? " " : "\u2027");
                            tv_part.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                            tv_part.setLayoutParams(new ViewGroup.LayoutParams(mSubHeight / 2, mSubHeight / 2));
                            tv_part.setGravity(Gravity.CENTER);
                            tv_part.setTextSize(TypedValue.COMPLEX_UNIT_PX, defTextSize);
                            LinearLayout ll_part = new LinearLayout(context);
                            ll_part.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mSubHeight / 2));
                            ll_part.setGravity(Gravity.CENTER);
                            ll_part.addView(tv_part);
                            mIndexBar.addView(ll_part);
                        }
                    }
                } else {
                    // The recolor path reuses the existing children. Separator views are
                    // recognised by their text and skipped, so startPos counts only letter slots.
                    for (int i = 0; i < mIndexBarTable.length; i++) {
                        if (mIndexBarTable[i].equals(letter)) {
                            MainActivity.mSelectedIndexLetterPosition = i;
                            break;
                        }
                    }

                    int startPos = 0;
                    for (int i = 0; i < mIndexBar.getChildCount(); i++) {
                        LinearLayout ll = (LinearLayout) mIndexBar.getChildAt(i);
                        TextView tv = (TextView) ll.getChildAt(0);
                        if (tv.getText().equals(" ") || tv.getText().equals("\u2027")) {
                            continue;
                        } else {
                            // Letter children beyond the current slot count are drawn as
                            // unselected.
                            if (startPos < mIndexBarTableInterval.length) {
                                if (MainActivity.mSelectedIndexLetterPosition >= mIndexBarTableInterval[startPos] && (startPos == mIndexBarTableInterval.length - 1 || MainActivity.mSelectedIndexLetterPosition < mIndexBarTableInterval[startPos + 1])) {
                                    tv.setTextColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
                                    tv.setBackgroundResource(R.drawable.indexbar_selected_background);
                                } else {
                                    tv.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                                    tv.setBackgroundResource(R.color.index_bar_background_color);
                                }
                            } else {
                                tv.setTextColor(context.getResources().getColor(R.color.textColor_cardholder_section));
                                tv.setBackgroundResource(R.color.index_bar_background_color);
                            }
                            startPos++;
                        }
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                mIndexBar.setVisibility(View.GONE);
                mIndexBar.setClickable(false);
                break;
            default:
                break;
        }
    }


    /**
     * Shows the given letter in the large overlay when StringUtil.isValid accepts it, and
     * otherwise clears and hides the overlay. Passing "" hides it.
     */
    public void setSelectedIndex(String index) {
        if (mTextViewSelectedIndex != null) {
            if (StringUtil.isValid(index)) {
                mTextViewSelectedIndex.setText(index);
                mTextViewSelectedIndex.setVisibility(View.VISIBLE);
            } else {
                mTextViewSelectedIndex.setText("");
                mTextViewSelectedIndex.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Only when the stored setting is missing or empty does the pull-down end on its own after
        // 3000 ms. Otherwise the indicator keeps running until setRefreshUI(false) or another
        // endRefreshing call.
        String value = MySetting.queryData(100);
        if (value == null || value.length() == 0) {
            // 延迟3s后关闭下拉刷新
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshCardList.endRefreshing();
                }
            }, 3000);
        }
    }

    /**
     * Closes the add menu only when it is open and puts back the plain add icon. Every button,
     * scroll and touch handler in this fragment calls it first.
     */
    public void closeFloatingActionMenu() {
        if (mFabAdd != null) {
            if (mFabAdd.isOpened()) {
                mFabAdd.close(false);
                mFabAdd.setMenuButtonResID(R.drawable.selector_fab_add);
            }
        }
    }

    /**
     * The null check allows calls before onCreateView has created the refresh layout.
     */
    public void setRefreshUI(boolean visible) {
        if (mRefreshCardList != null) {
            if (visible) {
                mRefreshCardList.beginRefreshing();
            } else {
                mRefreshCardList.endRefreshing();
            }
        }
    }

    /**
     * Updates the empty-list hint after the group list changes, and does nothing before the view
     * exists.
     */
    public void setCardListUI() {
        if (mTextViewNoData != null) {
            // 如果沒有任何名片，顯示提示：NO Data
            mTextViewNoData.setVisibility(((MainActivity) mActivity).mGroupCardList.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * View.getHandler returns null while the refresh layout is not attached to a window.
     */
    public Handler getHandler() {
        return mRefreshCardList.getHandler();
    }


    /**
     * Registers the growth listener only when none is registered, and resets the stored height so
     * the first nonzero list height triggers a draw.
     */
    private void addIndexGlobalLayoutListener() {
        if (mGlobalLayoutListenerIndex == null) {
            mLastCardListHeight = 0;
            mGlobalLayoutListenerIndex = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int currentCardListHeight = mRecyclerViewCardList.getHeight();

                    // 列表高度變大時才重畫IndexBar
                    if (currentCardListHeight > 0 && currentCardListHeight > mLastCardListHeight) {
                        mLastCardListHeight = currentCardListHeight;
                        // is_refresh true gets past the same-letter check. A rebuild, which
                        // recomputes mSubHeight, happens only when the reload flag is set or the
                        // bar is hidden.
                        drawIndexBar(mActivity, mLastIndexLetter, true);
                    }
                }
            };

            mRecyclerViewCardList.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
        }
    }

    /**
     * Android versions before Jelly Bean only have the older removal method name. Setting the
     * field to null lets addIndexGlobalLayoutListener register a new listener later.
     */
    private void removeIndexGlobalLayoutListener() {
        if (mGlobalLayoutListenerIndex != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRecyclerViewCardList.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListenerIndex);
            } else {
                mRecyclerViewCardList.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListenerIndex);
            }

            mGlobalLayoutListenerIndex = null;
            mLastCardListHeight = 0;
        }
    }


}
