/*
 * Shows one stored card's image full-screen with a toolbar, a side or bottom bar of five contact
 * action buttons, and a list of the fields for the selected action. onCreate loads the card model
 * from the ID given to newInstance, and onActivityCreated wires every button, builds the top sheet
 * of card operations and lays out the views. refreshCardImage sizes the image from the display and
 * from whether the field list is showing, then decodes the bitmap on a background task. The
 * selected action index is shared state: it picks which field list the adapter holds and which
 * intent an item tap fires. A favorites toggle runs on another background task that rewrites
 * groups, sync status and hidden fields, then broadcasts the change.
 */
package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardFieldImage;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.cardviewer.CardViewerMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CoverFlowViewerFragment extends Fragment  {

    private static final String TAG = "CoverFlowViewerFragment";

    /**
     * Key for every database query, image path and intent on this screen. newInstance sets it
     * directly, and onCreate reads it again from the arguments, so it is also present when the
     * system recreates the fragment from its arguments alone.
     */
    private String mCardID;
    /**
     * Loaded once in onCreate and read by button setup, item taps and social search. Its
     * mNormalizedFields lists are indexed by category: the code shows list 1 on the phone and SMS
     * buttons, 2 on email, 4 on the map button and 5 on the web button. Only its groups, hidden
     * fields and raw contact ID are updated in place afterwards.
     */
    private CardModel mCard;

    /**
     * Set in onAttach and used for resources, intents, toasts and results, so it must be set
     * before onCreate runs its query.
     */
    private Activity mActivity = null;

    private View mRootView = null;
    /**
     * Anchor view that the top sheet is shown against.
     */
    private RelativeLayout mToolBar = null;
    private ImageView mImageViewFavorites = null;
    private LinearLayout mLayoutContainer = null;
    private LinearLayout mLayoutAction = null;
    /**
     * Starts hidden. Its visibility decides whether the card image gets the full space or three
     * fifths of it.
     */
    private RecyclerView mRecyclerViewFieldList = null;
    /**
     * The five action buttons, captured once in layout order so they can be re-added after their
     * parent is emptied on each layout change.
     */
    private View[] mButtonList = null;
    /**
     * -1 means no action selected yet. 0 to 4 mean phone, SMS, email, web and map. Hiding the list
     * does not reset this index, so the next item tap still uses the last shown list.
     */
    private int mIndexOfSelectedActionButton = -1;
    /**
     * Target image size in pixels, written by calcCardImageSize and used both for the view's
     * layout parameters and as the decode target.
     */
    private float mCardImageWidth, mCardImageHeight;
    private CardFieldImage mImageViewCardImage = null;

    /**
     * Rebuilt on rotation with three columns in portrait and six in landscape.
     */
    private TopSheet mTopSheet = null;
    public ActionAdapter mFieldAdapter = null;

    /**
     * Kept from onCreateView because the top sheet is built later and needs an inflater.
     */
    private LayoutInflater mLayoutInflater = null;

    /**
     * Which side of the card is shown. It changes only when the other side's image file exists.
     */
    private boolean mIsFrontImage = true;
    /**
     * Last bitmap given to the card image view. onDestroy recycles it.
     */
    private Bitmap mImageBitmap =  null;
    /**
     * Same view ID as mImageViewCardImage, looked up as a plain ImageView so setLayoutContainer
     * can move it between parents.
     */
    private ImageView mLayoutImageView;

    // Phone numbers currently shown in the list for the SMS action
    private ArrayList<CardFieldModel> mFilteredSMSList = null;

    /**
     * The card ID is written to the field and to the arguments, and onCreate loads the card from
     * it, so it must be set before the fragment is created.
     */
    public static synchronized CoverFlowViewerFragment newInstance(String cardID) {
        CoverFlowViewerFragment coverFlowViewerFragment = new CoverFlowViewerFragment();
        coverFlowViewerFragment.mCardID = cardID;
        Bundle args = new Bundle();
        // Arguments are kept by the system across re-creation, unlike the field set just above, so
        // onCreate takes the ID from here.
        args.putString("card_id", cardID);
        coverFlowViewerFragment.setArguments(args);
        return coverFlowViewerFragment;
    }

    @Override
    public void onAttach(final Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCardID = getArguments().getString("card_id");
        }
        // Runs synchronously before any view exists, so every listener set up later reads this one
        // model instance.
        mCard = Card.queryCompletedCard(mActivity, mCardID);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Saved for createTopSheet, which runs after this method returns.
        mLayoutInflater = inflater;
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_coverflowviewer, container, false);
        return mRootView;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // This callback runs only when the host handles orientation changes itself; otherwise the
        // fragment is recreated. The views are re-parented first because calcCardImageSize reads
        // the list's visibility and refreshCardImage then applies fixed sizes that overwrite the
        // image layout set here.
        setLayoutContainer(newConfig.orientation);
        refreshCardImage();

        // A sheet is rebuilt only if one exists. A portrait or landscape value dismisses it and
        // builds a new one; any other orientation value leaves it as it is.
        if (mTopSheet != null) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mTopSheet.dismiss();
                    createTopSheet(3);
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    mTopSheet.dismiss();
                    createTopSheet(6);
                    break;
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the bitmap from the view so nothing draws it after onDestroy recycles it.
        if (mImageViewCardImage != null) {
            mImageViewCardImage.setImageBitmap(null);
        }
    }

    @Override
    public void onDestroy() {
        // Recycling frees the pixel memory at once, and any view still drawing this bitmap would
        // fail; that is why onDestroyView cleared the view first.
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
        }
        super.onDestroy();
    }

    private void createTopSheet(final int columns) {
        // Icons and labels are paired by array position, and the click switch below uses the same
        // positions: 0 edit, 1 recognize, 2 share, 3 save to contacts, 4 social search, 5 delete.
        mTopSheet = new TopSheet(mActivity, mLayoutInflater,
                new int[]{R.drawable.selector_sheet_item_edit, R.drawable.selector_sheet_item_recognize, R.drawable.selector_sheet_item_share, R.drawable.selector_sheet_item_save_sys_contacts, R.drawable.selector_sheet_item_search_social, R.drawable.selector_sheet_item_delete},
                new int[]{R.string.Data_Edit, R.string.Data_Recognize, R.string.Data_Share, R.string.Data_SaveToContacts, R.string.Data_SocialSearch, R.string.Data_Delete}, columns,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
                        Intent intent;
                        switch (position) {
                            case 0:
                                // Cases 0 to 3 check queryCardExist(mCardID, 1) before acting and
                                // show the deleted-card toast when it fails. Social search and
                                // delete do not check.
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    intent = new Intent(mActivity, CardEditorActivity.class);
                                    intent.putExtra("card_id", mCardID);
                                    intent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.GENERAL);
                                    // The host activity starts this editor, so its result goes to
                                    // the activity's onActivityResult, not to this fragment. The
                                    // same holds for every startActivityForResult call here.
                                    mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;

                            case 1:
                                try {
                                    // Rebuilds the virtual image file from the in-memory card each
                                    // time, deleting any old one first. This write happens before
                                    // the existence check below, and any failure is only logged,
                                    // after which the viewer is still launched.
                                    String virtualImagePath = ImageManager.getVirtualImagePath(mCardID);
                                    final File virtualImageFile = new File(virtualImagePath);
                                    if (virtualImageFile.exists()) {
                                        virtualImageFile.delete();
                                    }

                                    FileOutputStream out = new FileOutputStream(virtualImageFile);
                                    Bitmap bitmap = ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true);
                                    // JPEG at quality 100, written straight to the virtual image
                                    // path that the viewer will read.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "FileNotFoundException: " + e.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "Exception: " + e.getMessage());
                                }
                                ArrayList<com.zenvetia.cardviewer.CardCount> mCards = new ArrayList<com.zenvetia.cardviewer.CardCount>();
                                // Pass the virtual image and both sides, marking which side is shown
                                if (mIsFrontImage) {
                                    // Both side paths are always passed. The last argument tells
                                    // the viewer which side is showing: 1 when the front is shown,
                                    // 2 when the back is.
                                    mCards.add(new com.zenvetia.cardviewer.CardCount(ImageManager.getVirtualImagePath(mCardID), ImageManager.getCardImagePath(mCardID, true), ImageManager.getCardImagePath(mCardID, false), 1));
                                } else {
                                    mCards.add(new com.zenvetia.cardviewer.CardCount(ImageManager.getVirtualImagePath(mCardID), ImageManager.getCardImagePath(mCardID, true), ImageManager.getCardImagePath(mCardID, false), 2));
                                }
                                // The list goes into a serializable preference object stored under
                                // CARDVIEWER, and the card ID is added as a separate extra.
                                final com.zenvetia.cardviewer.CardViewerPref prefs = new com.zenvetia.cardviewer.CardViewerPref(mCards);
                                intent = new Intent();
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("CARDVIEWER", prefs);
                                intent.putExtras(mBundle);
                                intent.putExtra("card_id", mCardID);
                                intent.setClass(mActivity, CardViewerMain.class);
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    mActivity.startActivityForResult(intent, 2001);
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;

                            case 2:
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    // ShareActivity takes a list of IDs, so the single card is
                                    // wrapped in a one-element list.
                                    ArrayList<String> cardIDs = new ArrayList<String>();
                                    cardIDs.add(mCardID);
                                    intent = new Intent(mActivity, ShareActivity.class);
                                    intent.putStringArrayListExtra("card_id_list", cardIDs);
                                    mActivity.startActivityForResult(intent, ShareActivity.REQUEST_CODE_SHARE);
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;

                            case 3:
                                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                    // The export dialog reports back through mExportHandler, which
                                    // stores the new raw contact ID. It uses the activity's
                                    // platform fragment manager, not the support one.
                                    CardViewerFragment.ExportAccountFragment.newInstance(mCardID, mExportHandler)
                                            .show(mActivity.getFragmentManager(),
                                                    "export_account");
                                } else {
                                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                                }
                                break;

                            case 4:
                                // Social search reads only the in-memory card, so it runs even if
                                // the card has been deleted from the database.
                                new AlertDialog.Builder(mActivity)
                                        .setCancelable(true)
                                        .setTitle(R.string.Data_SocialSearch)
                                        .setItems(new String[]{mActivity.getResources().getString(R.string.Com_Facebook),
                                                mActivity.getResources().getString(R.string.Com_Twitter),
                                                mActivity.getResources().getString(R.string.Com_LinkedIn)}, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Starts with the combined full name built from
                                                // mData[1], [2] and [3] of the first entry in list
                                                // 0. If that list is empty, it starts with an empty
                                                // string.
                                                String nameEmail = mCard.mNormalizedFields.get(0).size() > 0 ?
                                                        CardModelManager.getCombinedFullName(mActivity, mCard.mNormalizedFields.get(0).get(0).mData[1], mCard.mNormalizedFields.get(0).get(0).mData[2], mCard.mNormalizedFields.get(0).get(0).mData[3]) : "";
                                                switch (which) {
                                                    case 0:
                                                        // When the name is not valid, the first email with
                                                        // subtype 702 is tried, and only then the first with
                                                        // subtype 701. Example: no name and emails [701: a,
                                                        // 702: b] gives b, because the 702 pass runs first.
                                                        if (!StringUtil.isValid(nameEmail)) {
                                                            for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                if (email.mSubtype == 702) {
                                                                    nameEmail = email.mValue;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        if (!StringUtil.isValid(nameEmail)) {
                                                            for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                if (email.mSubtype == 701) {
                                                                    nameEmail = email.mValue;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        if (StringUtil.isValid(nameEmail)) {
                                                            Log.d(TAG, nameEmail);
                                                            // Uri.encode percent-encodes the term so spaces or
                                                            // an ampersand cannot split the query. For example,
                                                            // a space becomes %20.
                                                            Uri uri = Uri.parse("https://www.facebook.com/search/people/?q=" + Uri.encode(nameEmail));
                                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                            mActivity.startActivity(i);
                                                        } else {
                                                            // Only this first option has a third fallback:
                                                            // mData[1] of the first entry in list 3. If that is
                                                            // not valid either, the toast names all three
                                                            // missing kinds.
                                                            if (mCard.mNormalizedFields.get(3).size() > 0) {
                                                                nameEmail = mCard.mNormalizedFields.get(3).get(0).mData[1];
                                                            }
                                                            if (StringUtil.isValid(nameEmail)) {
                                                                Log.d(TAG, nameEmail);
                                                                Uri uri = Uri.parse("https://www.facebook.com/search/people/?q=" + Uri.encode(nameEmail));
                                                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                                mActivity.startActivity(i);
                                                            } else {
                                                                Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                        break;

                                                    case 1:
                                                        // The same name-then-email chain as the first
                                                        // option, but without the list 3 fallback, so its
                                                        // toast mentions only name or email.
                                                        if (!StringUtil.isValid(nameEmail)) {
                                                            for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                if (email.mSubtype == 702) {
                                                                    nameEmail = email.mValue;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        if (!StringUtil.isValid(nameEmail)) {
                                                            for (CardFieldModel email : mCard.mNormalizedFields.get(2)) {
                                                                if (email.mSubtype == 701) {
                                                                    nameEmail = email.mValue;
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        if (StringUtil.isValid(nameEmail)) {
                                                            Log.d(TAG, nameEmail);
                                                            Uri uri = Uri.parse("http://mobile.twitter.com/search?q=" + Uri.encode(nameEmail));
                                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                            mActivity.startActivity(i);
                                                        } else {
                                                            Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
                                                        }
                                                        break;

                                                    case 2:
                                                        // The third option uses only mData[1] and mData[3]
                                                        // of the first name entry as first and last name,
                                                        // each passed through filterNull. Both stay null
                                                        // when list 0 is empty.
                                                        String firstname = null, lastname = null;
                                                        if (mCard.mNormalizedFields.get(0).size() > 0) {
                                                            firstname = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[1]);
                                                        }
                                                        if (mCard.mNormalizedFields.get(0).size() > 0) {
                                                            lastname = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[3]);
                                                        }
                                                        // The search runs when either part is valid, so a
                                                        // card with only a first name still opens a query
                                                        // with an encoded last part.
                                                        if (!StringUtil.isValid(firstname) && !StringUtil.isValid(lastname)) {
                                                            Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Uri uri = Uri.parse("http://www.linkedin.com/pub/dir/?first=" + Uri.encode(firstname) + "&last=" + Uri.encode(lastname));
                                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                            mActivity.startActivity(i);
                                                        }
                                                        break;
                                                }
                                            }
                                        })
                                        .show();
                                break;

                            case 5:
                                // Delete asks for confirmation first. Cancel has an empty handler,
                                // so the dialog simply closes.
                                new AlertDialog.Builder(mActivity)
                                        .setMessage(R.string.Tip_AskDeleteCardOrNot)
                                        .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                // Broadcast the deletion so other screens can update
                                                final String[] DeletedCardIds = {mCardID};
                                                // The steps run in this order: broadcast the ID
                                                // under card_deleted, delete the card rows, delete
                                                // the sync contact entry, then delete all of its
                                                // images.
                                                Intent intent = new Intent();
                                                intent.setAction("com.zenvetia.update");
                                                intent.putExtra("card_deleted", DeletedCardIds);
                                                mActivity.sendBroadcast(intent);
                                                DBManager.mCard.deleteCompletedCard(mCardID);
                                                DBManager.mSync.deleteSyncContact(mCardID);

                                                ImageManager.deleteCardAllImage(mCardID);

                                                // Only a CardViewerActivity host is closed, with
                                                // RESULT_OK. Any other host keeps this screen open,
                                                // and later taps meet the existence checks.
                                                if (mActivity instanceof CardViewerActivity) {
                                                    mActivity.setResult(Activity.RESULT_OK);
                                                    mActivity.finish();
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                            }
                                        })
                                        .show();

                                break;
                        }

                        // Closes the sheet after any item. Dialogs and activities that the item
                        // opened stay open.
                        if (mTopSheet != null) {
                            if (mTopSheet.isShowing()) {
                                mTopSheet.dismiss();
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar is kept as the anchor for mTopSheet.show.
        mToolBar = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBar);

        // Back button
        FrameLayout frameLayoutButton = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);
        frameLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back always reports RESULT_OK, whether or not anything changed.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }
        });

        mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);
        frameLayoutButton = (FrameLayout) mRootView.findViewById(R.id.frameLayout_FavoritesButton);
        frameLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    // Passes the current favorite state, so the task removes the card from
                    // favorites when true and adds it when false.
                    new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CardModelManager.isFavorite(mCard.mGroups));
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets the initial star from the groups loaded in onCreate.
        refreshFavoritesTag();

        frameLayoutButton = (FrameLayout) mRootView.findViewById(R.id.frameLayout_NoteButton);
        frameLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    Intent intent = new Intent(mActivity, NoteActivity.class);
                    // The note editor is told to write straight to the database for this card ID.
                    intent.putExtra("edit_mode", NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY);
                    intent.putExtra("card_id", mCardID);
                    mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
                } else {
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starts with six columns in any orientation. Only a later configuration change switches
        // to three columns for portrait.
        createTopSheet(6);

        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                    // Flips only when the other side's file exists, so a one-sided card keeps
                    // showing its front and the tap does nothing.
                    String path = ImageManager.getCardImagePath(mCardID, !mIsFrontImage);
                    if (FileUtil.isFileExists(path)) {
                        mIsFrontImage = !mIsFrontImage;
                        refreshCardImage();
                    }
                }
            }
        });

        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mTopSheet is never null here, because createTopSheet ran above before this
                // listener can fire.
                mTopSheet.show(mToolBar, 0);
            }
        });

        // Phone button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_PhoneButton);
        ImageView imageView = (ImageView) mRootView.findViewById(R.id.imageView_PhoneButton);
        // A button with no fields is disabled, gets the disabled background and no listener. Each
        // action button below follows the same pattern.
        if (mCard.mNormalizedFields.get(1).size() <= 0) {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_category_selector_d);
        } else {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        // Tapping the button whose list is showing hides the list. Any other tap
                        // loads this button's fields, shows the list and records index 0. The
                        // image is then resized, because the visible list takes two fifths of the
                        // space.
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 0) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(1));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 0;
                        }

                        refreshCardImage();
                    }
                }
            });
        }

        // SMS button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_SMSButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_SMSButton);
        {
            // SMS is enabled only if at least one number qualifies: its value passes isValid, its
            // subtype is not 606, 607 or 608, and hasPhoneExtension is false. Example: an empty
            // value, a 607 number and one plain number leave one entry, so the button is enabled.
            ArrayList<CardFieldModel> validSMSList = mCard.mNormalizedFields.get(1), filterSMSList = new ArrayList<CardFieldModel>();
            for (CardFieldModel sms : validSMSList) {
                if (StringUtil.isValid(sms.mValue)) {// filter not valid
                    switch (sms.mSubtype) {
                        case 608:
                        case 607:
                        case 606:
                            break;
                        default:
                            if (!ActionManager.hasPhoneExtension(sms.mValue)) {
                                filterSMSList.add(sms);
                            }
                    }
                }
            }
            if (filterSMSList.size() <= 0) {
                frameLayout.setEnabled(false);
                imageView.setBackgroundResource(R.drawable.ic_sms_selector_d);
            } else {
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mRecyclerViewFieldList != null) {
                            if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 1) {
                                mRecyclerViewFieldList.setVisibility(View.GONE);
                            } else {
                                // The same filter runs again at tap time. Its result is kept in
                                // mFilteredSMSList because SMS item positions index this filtered
                                // list, not list 1.
                                ArrayList<CardFieldModel> validSMSList = mCard.mNormalizedFields.get(1), filterSMSList = new ArrayList<CardFieldModel>();
                                for (CardFieldModel sms : validSMSList) {
                                    if (StringUtil.isValid(sms.mValue)) {// filter not valid
                                        switch (sms.mSubtype) {
                                            case 608:
                                            case 607:
                                            case 606:
                                                break;
                                            default:
                                                if (!ActionManager.hasPhoneExtension(sms.mValue)) {
                                                    filterSMSList.add(sms);
                                                }
                                        }
                                    }
                                }

                                mFilteredSMSList = filterSMSList;
                                mFieldAdapter.putItems(filterSMSList);
                                mFieldAdapter.notifyDataSetChanged();
                                mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                                mIndexOfSelectedActionButton = 1;
                            }

                            refreshCardImage();
                        }
                    }
                });
            }
        }

        // Email button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_EmailButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_EmailButton);
        if (mCard.mNormalizedFields.get(2).size() <= 0) {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_email_selector_d);
        } else {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 2) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            // Email shows list 2 under index 2.
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(2));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 2;
                        }

                        refreshCardImage();
                    }
                }
            });
        }

        // Website button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_WebButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_WebButton);
        if (mCard.mNormalizedFields.get(5).size() <= 0) {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_share_selector_d);
        } else {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 3) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            // The web button shows list 5 but records index 3. The item click
                            // switch relies on this pairing.
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(5));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 3;
                        }

                        refreshCardImage();
                    }
                }
            });
        }

        // Address button
        frameLayout = (FrameLayout) mRootView.findViewById(R.id.frameLayout_MapButton);
        imageView = (ImageView) mRootView.findViewById(R.id.imageView_MapButton);
        if (mCard.mNormalizedFields.get(4).size() <= 0) {
            frameLayout.setEnabled(false);
            imageView.setBackgroundResource(R.drawable.ic_more_selector_d);
        } else {
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRecyclerViewFieldList != null) {
                        if (mRecyclerViewFieldList.getVisibility() != View.GONE && mIndexOfSelectedActionButton == 4) {
                            mRecyclerViewFieldList.setVisibility(View.GONE);
                        } else {
                            // The map button shows list 4 under index 4.
                            mFieldAdapter.putItems(mCard.mNormalizedFields.get(4));
                            mFieldAdapter.notifyDataSetChanged();
                            mRecyclerViewFieldList.setVisibility(View.VISIBLE);
                            mIndexOfSelectedActionButton = 4;
                        }

                        refreshCardImage();
                    }
                }
            });
        }

        Configuration configuration = mActivity.getResources().getConfiguration();
        // Must run before refreshCardImage, because setLayoutContainer assigns
        // mRecyclerViewFieldList and calcCardImageSize reads its visibility.
        setLayoutContainer(configuration.orientation);

        // Card Image
        mImageViewCardImage = (CardFieldImage) mRootView.findViewById(R.id.imageView_CardImage);
        mImageViewCardImage.setCenterImage(true, true);
        refreshCardImage();

        // Action List
        mFieldAdapter = new ActionAdapter(mActivity, null);
        mFieldAdapter.setOnItemClickListener(new ActionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int holder, final int colume, final int position) {
                CardFieldModel fieldModel;
                int action;
                // The index recorded at the last show picks the intent. position indexes the list
                // that button passed to putItems: list 1, the filtered SMS list, list 2, list 5 or
                // list 4.
                switch (mIndexOfSelectedActionButton) {
                    case 0:
                        fieldModel = mCard.mNormalizedFields.get(1).get(position);
                        // An action of 0 means the field has no action, so nothing is recorded or
                        // launched. Otherwise the value is stored as the card's last action before
                        // the intent starts.
                        action = CardModelManager.getActionByFieldType(fieldModel.mType, fieldModel.mSubtype);
                        if (action != 0) {
                            DBManager.mCard.updateLastAction(mCardID, action);
                            ActionManager.doActionIntentPhone(mActivity, fieldModel.mValue);
                        }
                        break;

                    case 1:
                        fieldModel = mFilteredSMSList.get(position);
                        // SMS skips the type lookup and always records action 2.
                        DBManager.mCard.updateLastAction(mCardID, 2);
                        ActionManager.doActionIntentSMS(mActivity, fieldModel.mValue);
                        break;

                    case 2:
                        fieldModel = mCard.mNormalizedFields.get(2).get(position);
                        action = CardModelManager.getActionByFieldType(fieldModel.mType, fieldModel.mSubtype);
                        if (action != 0) {
                            DBManager.mCard.updateLastAction(mCardID, action);
                            ActionManager.doActionIntentEmail(mActivity, fieldModel.mValue);
                        }
                        break;

                    case 3:
                        fieldModel = mCard.mNormalizedFields.get(5).get(position);
                        action = CardModelManager.getActionByFieldType(fieldModel.mType, fieldModel.mSubtype);
                        if (action != 0) {
                            DBManager.mCard.updateLastAction(mCardID, action);
                            ActionManager.doActionIntentWebsite(mActivity, fieldModel.mValue);
                        }
                        break;

                    case 4:
                        fieldModel = mCard.mNormalizedFields.get(4).get(position);
                        action = CardModelManager.getActionByFieldType(fieldModel.mType, fieldModel.mSubtype);
                        if (action != 0) {
                            DBManager.mCard.updateLastAction(mCardID, action);
                            // The address field's parts in mData are combined into one searchable
                            // string for the map intent.
                            String address = CardModelManager.getMapSearchableAddress(fieldModel.mData);
                            ActionManager.doActionIntentAddress(mActivity, address);
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(final View view, final int holder, final int colume, final int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        // mRecyclerViewFieldList was assigned by setLayoutContainer above, so it is not null here.
        mRecyclerViewFieldList.setAdapter(mFieldAdapter);
    }

    private void setLayoutContainer(final int orientation) {
        // Only the first call looks up the views, hides the list, resets the selection to -1 and
        // captures the buttons. Later calls reuse them, so the selection survives rotation.
        if (mLayoutContainer == null) {
            // This container ID comes from another module's R class, not the app's own.
            mLayoutContainer = (LinearLayout) mRootView.findViewById(com.zenvetia.mapmanager.R.id.linearLayout_Container);

            mLayoutImageView = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);

            mRecyclerViewFieldList = (RecyclerView) mRootView.findViewById(R.id.recyclerView_FieldList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            mRecyclerViewFieldList.setLayoutManager(layoutManager);
            mRecyclerViewFieldList.setVisibility(View.GONE);
            mIndexOfSelectedActionButton = -1;

            mLayoutAction = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Action);
            // Takes the first five children of the action layout in their layout order, so that
            // layout must hold at least five children.
            mButtonList = new FrameLayout[5];
            for (int i = 0; i < 5; i++) {
                mButtonList[i] = mLayoutAction.getChildAt(i);
            }
        }

        if (mLayoutContainer != null) {
            // Both parents are emptied before re-adding because a view can have only one parent.
            // The same view objects move between orientations and keep their listeners and state.
            mLayoutAction.removeAllViews();
            mLayoutContainer.removeAllViews();

            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:{
                    // In portrait everything stacks vertically: each child is full width with
                    // height 0. The image view's size set here is temporary, because
                    // refreshCardImage replaces its parameters with fixed pixel sizes.
                    ViewGroup.LayoutParams layoutParams = mLayoutImageView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = 0;
                    mLayoutImageView.setLayoutParams(layoutParams);

                    layoutParams = mRecyclerViewFieldList.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = 0;
                    mRecyclerViewFieldList.setLayoutParams(layoutParams);

                    layoutParams = mLayoutAction.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The action bar is a strip one toolbar dimension high, and the buttons share
                    // its width with width 0.
                    layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.height_toolbar);
                    mLayoutAction.setLayoutParams(layoutParams);
                    mLayoutAction.setOrientation(LinearLayout.HORIZONTAL);

                    for (int i = 0; i < 5; i++) {
                        layoutParams = mButtonList[i].getLayoutParams();
                        layoutParams.width = 0;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mButtonList[i].setLayoutParams(layoutParams);
                        mLayoutAction.addView(mButtonList[i]);
                    }

                    mLayoutContainer.setOrientation(LinearLayout.VERTICAL);
                    // The add order sets the visual order: image, then list, then action bar, top
                    // to bottom here and left to right in landscape.
                    mLayoutContainer.addView(mLayoutImageView);
                    mLayoutContainer.addView(mRecyclerViewFieldList);
                    mLayoutContainer.addView(mLayoutAction);
                }
                break;

                case Configuration.ORIENTATION_LANDSCAPE: {
                    ViewGroup.LayoutParams layoutParams = mLayoutImageView.getLayoutParams();
                    // In landscape the roles swap: widths become 0 and heights fill the parent.
                    layoutParams.width = 0;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLayoutImageView.setLayoutParams(layoutParams);

                    layoutParams = mRecyclerViewFieldList.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mRecyclerViewFieldList.setLayoutParams(layoutParams);

                    layoutParams = mLayoutAction.getLayoutParams();
                    // The action bar becomes a column one toolbar dimension wide on the right, and
                    // each button gets height 0.
                    layoutParams.width = (int) mActivity.getResources().getDimension(R.dimen.height_toolbar);
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLayoutAction.setLayoutParams(layoutParams);
                    mLayoutAction.setOrientation(LinearLayout.VERTICAL);

                    for (int i = 0; i < 5; i++) {
                        layoutParams = mButtonList[i].getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = 0;
                        mButtonList[i].setLayoutParams(layoutParams);
                        mLayoutAction.addView(mButtonList[i]);
                    }

                    mLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
                    mLayoutContainer.addView(mLayoutImageView);
                    mLayoutContainer.addView(mRecyclerViewFieldList);
                    mLayoutContainer.addView(mLayoutAction);
                }
                break;
            }
        }
    }

    private void calcCardImageSize(final int orientation) {

        // The toolbar dimension converted to pixels. It is subtracted to leave room for the bars.
        int height = (int) mActivity.getResources().getDimension(R.dimen.height_toolbar);
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Computes from the whole display rather than measured views, so it works before
                // layout. Example: a 1080x1920 display, toolbar 168 and status bar 72 give 1080 by
                // 1920 - 336 - 72 = 1512. With the list visible, the height becomes 907.2, which
                // the int casts truncate to 907.
                mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - height * 2 - getStatusBarHeight();
                if (mRecyclerViewFieldList.getVisibility() != View.GONE) {
                    mCardImageHeight = mCardImageHeight * 3.0f / 5.0f;
                }
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                // Example: a 1920x1080 display gives width 1920 - 168 = 1752, or 1051.2 with the
                // list visible, and height 1080 - 168 - 72 = 840. Any orientation other than these
                // two keeps the previous size.
                mCardImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels - height;
                if (mRecyclerViewFieldList.getVisibility() != View.GONE) {
                    mCardImageWidth = mCardImageWidth * 3.0f / 5.0f;
                }
                mCardImageHeight = mActivity.getResources().getDisplayMetrics().heightPixels - height - getStatusBarHeight();
                break;
        }
    }

    private void refreshCardImage() {
        Configuration configuration = mActivity.getResources().getConfiguration();
        // The size must be computed before the task starts, because the task decodes to these
        // dimensions.
        calcCardImageSize(configuration.orientation);

        if (mImageViewCardImage != null) {
            // The parent is the LinearLayout container, so LinearLayout parameters apply. These
            // new parameters have no weight.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) mCardImageWidth, (int) mCardImageHeight);
            mImageViewCardImage.setLayoutParams(layoutParams);

            // Each call starts a new task and does not cancel earlier ones, so whichever task
            // finishes last sets the image.
            new LoadCardImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void refreshFavoritesTag() {
        // Does nothing when the card failed to load or before the favorites view is looked up.
        if (mCard == null) {
            return;
        }

        if (mImageViewFavorites != null) {
            mImageViewFavorites.setBackgroundResource(
                    CardModelManager.isFavorite(mCard.mGroups)
                            ? R.drawable.selector_toolbar_button_favorites_checked
                            : R.drawable.selector_toolbar_button_favorites_unchecked);
        }
    }

    private boolean isFragmentAlive() {
        return mActivity != null &&
                !mActivity.isFinishing() &&
                isAdded() &&
                !isRemoving() &&
                !isDetached();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name. It returns 0 when the resource is
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The handler binds to the looper of the thread that builds the fragment, so export results
     * are handled there.
     */
    private Handler mExportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    // On success arg1 carries the new raw contact ID, which is stored both in the
                    // in-memory card and in the database. Other message codes are ignored.
                    case CardViewerFragment.EXPORT_SUCCESS:
                        mCard.mRawContactID = String.valueOf(msg.arg1);
                        DBManager.mCard.updateCardRawContactID(mCardID, mCard.mRawContactID);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public class LoadCardImageTask extends AsyncTask<Void, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(final Void... params) {
            // Clears the reference before decoding. The previous bitmap is not recycled here.
            mImageBitmap = null;
            // Reads the side flag and target size when it runs on the pool thread, so a flip or
            // resize after the task starts is picked up.
            return ImageManager.loadCardImageForLayout(mCardID, mIsFrontImage, (int) mCardImageWidth, (int) mCardImageHeight);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (mImageViewCardImage != null) {
                if (bitmap != null) {
                    // Computes the sample size from the file's stored dimensions and the target
                    // size, and passes it to initial along with the bitmap.
                    final String filePath = ImageManager.getCardImagePath(mCardID, mIsFrontImage);
                    final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(filePath);
                    final int sampleSize = BitmapUtil.computeSampleSizeTwoSide(sizeOptions.outWidth, sizeOptions.outHeight, (int) mCardImageWidth, (int) mCardImageHeight);

                    mImageBitmap = bitmap;
                    mImageViewCardImage.initial(mActivity, mImageBitmap, sampleSize);
                    mImageViewCardImage.setFrontImage(mIsFrontImage);
                } else {
                    // With no bitmap, portrait leaves the view as it was. Landscape shows a
                    // generated no-card image, with a sample size still computed from the current
                    // side's path.
                    switch (mActivity.getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            break;

                        case Configuration.ORIENTATION_LANDSCAPE: {
                            final String filePath = ImageManager.getCardImagePath(mCardID, mIsFrontImage);
                            final BitmapFactory.Options sizeOptions = BitmapUtil.getSizeOptions(filePath);
                            final int sampleSize = BitmapUtil.computeSampleSizeTwoSide(sizeOptions.outWidth, sizeOptions.outHeight, (int) mCardImageWidth, (int) mCardImageHeight);

                            mImageBitmap = ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater());
                            mImageViewCardImage.initial(mActivity, mImageBitmap, sampleSize);
                            mImageViewCardImage.setFrontImage(mIsFrontImage);
                        }
                        break;
                    }
                }
                // Reapplies the current size after the image is set, in case it changed while the
                // task ran.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) mCardImageWidth, (int) mCardImageHeight);
                mImageViewCardImage.setLayoutParams(layoutParams);
            }
            super.onPostExecute(bitmap);
        }
    }

    public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(final Boolean... params) {
            // The card's favorite state when the button was pressed: true means remove, false
            // means add.
            boolean isFavorites = params[0];
            boolean ret = false;
            Intent intent;

            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                if (isFavorites) {
                    // Removing drops the card from group 2 and deletes its favorite preference.
                    // Either step succeeding makes ret true. Example: the group delete fails but
                    // the preference delete succeeds, so ret is true.
                    ret = DBManager.mCard.deleteGroupOfCard(mCardID, 2);
                    if (DBManager.mCard.deleteFavoritePref(mCardID)) {
                        ret = true;
                    }
                } else {
                    // Adding builds group 2, fills in its name through GroupManager, appends it to
                    // the in-memory groups and writes the whole list back. The preference row is
                    // inserted only when that write succeeds.
                    final GroupModel favoritesGroup = new GroupModel();
                    favoritesGroup.mID = 2;
                    GroupManager.updateGroupName(mActivity, favoritesGroup);
                    mCard.mGroups.add(favoritesGroup);

                    ret = DBManager.mCard.updateGroupsOfCard(mCard, mCard.mGroups);

                    if (ret) {
                        DBManager.mCard.insertFavoritePrefIfNotExist(mCardID);
                    }
                }

                // update sync status
                SyncEntry syncEntry;
                // Runs whether or not the change succeeded. It marks the card's sync entry with
                // action 1, status 1 and the current sync time.
                syncEntry = DBManager.mSync.querySyncContact(mCardID);
                syncEntry.mAction = 1;
                syncEntry.mStatus = 1;
                syncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
                DBManager.mSync.updateSyncContactByLocal(syncEntry);

                if (ret) {
                    // Reloads the groups from the database only on success. Otherwise the
                    // in-memory list keeps whatever the branch above left in it.
                    mCard.mGroups = DBManager.mCard.queryGroupsOfCard(mCardID);
                }

                boolean isFavorite = false;
                boolean isCloud = false;
                // Group 2 sets the favorite flag and group 3 sets the cloud flag. Both flags feed
                // the hidden-field rewrite below.
                for (GroupModel group : mCard.mGroups) {
                    if (2 == group.mID) {
                        isFavorite = true;
                    } else if (3 == group.mID) {
                        isCloud = true;
                    }
                }

                String parsed;
                // Each entry in list 15 is parsed, rebuilt by SyncUtil with the new flags, and
                // written back with updateField. A null list is skipped.
                ArrayList<CardFieldModel> sharedFields = mCard.mNormalizedFields.get(15);
                if (sharedFields != null) {
                    for (CardFieldModel card : sharedFields) {
                        parsed = SyncUtil.parserHideFieldInfo(card.mValue);
                        card.mValue = SyncUtil.getHideField(mCard, isFavorite, isCloud, parsed);
                        DBManager.mCard.updateField(card);
                    }
                }
                // Broadcasts the card ID under card_modified so other screens refresh.
                final String [] DeletedCardIds = {mCardID};
                intent= new Intent();
                intent.setAction("com.zenvetia.update");
                intent.putExtra("card_modified", DeletedCardIds);
                mActivity.sendBroadcast(intent);
            }

            // false when the card no longer exists, because nothing above ran.
            return ret;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                // The star is redrawn only on success, from the reloaded groups.
                refreshFavoritesTag();
            }
            // The existence check runs again on the main thread. The saved toast appears whenever
            // the card exists, even if the change returned false.
            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
}
