/*
 * Renders one business card as a scrollable detail page inside a view pager, and lets the user act
 * on its fields. onCreateView loads the card model and its images, then setButtonControl fills a
 * vertical list in a fixed order: a header (photo, name, groups, favorite star), the communication
 * rows with their action buttons, the social search buttons, and the remaining fields. Each action
 * button's view ID is replaced by the index of its field in mCardModel.mWCCardField, and the touch
 * and key listeners use that index to build a dial, SMS, mail, map or web intent. Toggling the
 * star writes the favorite state to the database, updates the in-memory group list and marks the
 * card's sync entry as locally modified.
 */
package com.zenvetia.bcr.worldcard.viewpager.indicator;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The fragment keeps only the card ID across recreation; everything it shows is rebuilt from the
 * database each time onCreateView runs.
 */
public final class InfoViewFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores mCardID, so a fragment recreated by the
     * system can reload the same card.
     */
    private static final	String							KEY_CONTENT = "ViewFragment:Content";
    /**
     * Static, so it is shared by every instance in the process. It is set by newInstance and then
     * replaced by the hosting activity in onCreate.
     */
    private static Context								mContext = null;
    /**
     * Key used to load the card record and its image directory. newInstance sets it, and onCreate
     * may overwrite it from a saved bundle.
     */
    private	String										mCardID = "";
    /**
     * Loaded in onCreateView. setButtonControl, setActionFieldView and setOtherFieldView
     * dereference it without a null check, so it must be loaded before the view is built.
     */
    private WCXF_CardModel								mCardModel = null;

    /**
     * The vertical list that every section row, separator and social-button row is appended to, in
     * the order setButtonControl calls the builders.
     */
    private LinearLayout								mLayoutListView = null;
    // Photo
    private	Bitmap										mPhoto = null;

    /**
     * Mirrors whether the card is in the favorites group. It is read from the database when the
     * view is built and flipped by mImageBtnClickListener before that listener writes the change
     * back.
     */
    private boolean										mIsFavorite = false;
    /**
     * Set to true by every action listener as soon as a touch or key event arrives, and cleared
     * again in onResume and onCreateView.
     */
    private boolean										mIsAction = false;
    /**
     * Decides whether phone rows show working dial and SMS buttons or hide them. It starts true
     * and becomes false once no SIM serial number can be read.
     */
    private boolean										mIsPhoneFunction = true;
    /**
     * Application object cast to Global; the favorite toggle sets its reload flag. It is static
     * and is assigned only in newInstance.
     */
    private static Global 								mGlobal	= null;
    /**
     * Root of the inflated info layout. The favorite listener keeps it so it can refresh the group
     * text after a toggle.
     */
    private View 										mView = null;

    /**
     * Stores the context and the application Global in the static fields before it creates the
     * fragment, so instances built this way have both available in their lifecycle callbacks.
     */
    public static InfoViewFragment newInstance(Context aContext, String aCardID) {
        mContext = aContext;
        mGlobal = (Global) aContext.getApplicationContext();

        InfoViewFragment f = new InfoViewFragment();
        f.mCardID = aCardID;	   
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null static context means no instance was created through newInstance or onCreate in
        // this process, as after the system restores the fragment on its own. In that case the
        // pager's finish flag is raised.
        if(mContext == null) {
            MyViewPager.mIsFinish = true;
        }

        // Replaces the static context with the hosting activity, so later database, preference and
        // resource calls use a live activity context.
        mContext = getActivity();
        // On recreation the card ID comes only from the bundle, because the system does not call
        // newInstance again.
        if(savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CONTENT)) {
            mCardID = savedInstanceState.getString(KEY_CONTENT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the action flag when the fragment comes back to the foreground, for example after
        // returning from a launched dial, mail, map or browser activity.
        if(mIsAction) {
            mIsAction = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Rebuilding the view starts with no pending action.
        mIsAction = false;

        if(mCardID != null) {
            // The null second argument is the database parameter of queryCardRecord. The result
            // replaces any model left from a previous view, so each onCreateView shows the current
            // stored card.
            mCardModel = WCXF_Utility.queryCardRecord(mContext, 
                    null, 
                    mCardID); 

            // Read Photo
            String path = CommonUtility.getStorageCardDirectory(mContext);
            // Reads the card's images from the storage-card directory into the model. This must
            // run before setButtonControl, because setPhotoView checks mPhotoImage on the model.
            WCXF_Utility.readItemImage(path, 
                    mCardID, 
                    mCardModel);		
        }

        // Builds the whole card page. This needs mCardModel from the step above, since the
        // builders dereference it directly.
        View btnView = setButtonControl(inflater);
        btnView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Wraps the inflated page in a full-size container that carries the viewer background and
        // pins the content to the top centre.
        LinearLayout layoutContainer = new LinearLayout(mContext);
        layoutContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        layoutContainer.setGravity(Gravity.TOP | Gravity.CENTER);
        layoutContainer.setBackgroundResource(R.drawable.viewer_background);
        layoutContainer.addView(btnView);

        // setActionFieldView reads mIsPhoneFunction inside setButtonControl above, so a change
        // made here takes effect the next time this instance builds its view.
        String simNumber = CommonUtility.getSimSerialNumber(mContext);
        if(simNumber == null) {
            mIsPhoneFunction = false;
        }

        return layoutContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the card ID; the model, the photo and the flags are rebuilt from storage by
        // onCreateView.
        outState.putString(KEY_CONTENT, mCardID);
    }

    /**
     * Inflates the info layout, fills its header and appends every section to mLayoutListView,
     * then returns the root view. The header is the photo, the name, the groups and the favorite
     * star. Each separator is hidden afterwards if the builders that follow it add no rows.
     */
    private View setButtonControl(LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.viewer_tab_info, null);

        // Favorite
        ImageButton favorite = (ImageButton)mView.findViewById(R.id.viewer_star);
        if(favorite != null) {
            // Reads the favorite state from the database rather than from the model's group list,
            // so the star matches stored data when the view is built.
            mIsFavorite = WCXF_Utility.queryFavorites(mContext, 
                    null,
                    mCardModel.mWCCardInfo.mCardID);
            if(mIsFavorite) {
                favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
            }
            else {
                favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
            }
            // A single shared listener handles the star. It relies on mView, mCardModel and
            // mIsFavorite, which are all set by this point.
            favorite.setOnClickListener(mImageBtnClickListener);
        }

        // Must be found before any builder runs, because setCommunityFieldView, setActionFieldView
        // and setOtherFieldView all append to it.
        mLayoutListView = (LinearLayout)mView.findViewById(R.id.viewer_list);

        // Photo
        setPhotoView(mView);

        // Name before groups. setMainNameView also writes a recombined mDisplayName back into the
        // model, and that value is used as its fallback text.
        setMainNameView(mView);
        setGroupView(mView);

        // Communication separator action field label
        int actionFieldNum = 0;

        // The separator is appended to the list before the rows beneath it are known. It is hidden
        // later if actionFieldNum stays 0.
        LinearLayout layoutCommunication = (LinearLayout)inflater.inflate(R.layout.viewer_item_separator, null);
        if (layoutCommunication != null) {
            layoutCommunication.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            layoutCommunication.setBackgroundResource(R.color.viewer_entry_background_color);

            TextView labelCommunication = (TextView)layoutCommunication.findViewById(R.id.viewer_group_separator_label);
            if (labelCommunication != null) {
                labelCommunication.setText(R.string.viewer_group_communication_label);
                // The separator is added only when its label view exists, so a layout without that
                // label leaves no header.
                mLayoutListView.addView(layoutCommunication);
            }
        }

        // item 2 action into listView
        int nSize = 0;
        // Communication rows are appended in a fixed order of field types: 6, then 7, then 3, then
        // 8. Each call returns how many rows it added, and the sum decides whether the separator
        // stays visible.
        nSize = setActionFieldView(inflater, 6);
        actionFieldNum += nSize;

        // item 1 action into listView
        nSize = setActionFieldView(inflater, 7);
        actionFieldNum += nSize;

        // item 1 action into listView
        nSize = setActionFieldView(inflater, 3);
        actionFieldNum += nSize;

        // item 1 action into listView
        nSize = setActionFieldView(inflater, 8);
        actionFieldNum += nSize;

        // community action
        setCommunityFieldView(inflater);

        // The social-button row adds nothing to actionFieldNum. A card with no communication
        // fields therefore loses the communication header but still shows the social buttons.
        if (actionFieldNum == 0) {
            // Communication seperator action field is 0.
            // It should not visible.
            layoutCommunication.setVisibility(View.GONE);
        }

        // Other separator into listView
        LinearLayout layoutOther = (LinearLayout)inflater.inflate(R.layout.viewer_item_separator, null);
        // Second separator, for the remaining fields. Like the first, it is hidden afterwards when
        // otherFieldNum stays 0.
        if (layoutOther != null) {
            layoutOther.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            layoutOther.setBackgroundResource(R.color.viewer_entry_background_color);

            TextView labelOther = (TextView)layoutOther.findViewById(R.id.viewer_group_separator_label);
            if (labelOther != null) {
                labelOther.setText(R.string.viewer_group_other_label);
                mLayoutListView.addView(layoutOther);
            }
        }

        int otherFieldNum = 0;

        // Other field of name . (such as, display name, prefix, first name, middle name, last name, near name)
        nSize = setOtherFieldView(inflater, 1);
        otherFieldNum += nSize;

        // InstantMessage
        nSize = setOtherFieldView(inflater, 9);
        otherFieldNum += nSize;

        // Organization name
        nSize = setOtherFieldView(inflater, 100);
        // Type 100 does not match any stored field type. setOtherFieldView treats it as a marker
        // for the grouped organization rows built from types 2, 4 and 5.
        otherFieldNum += nSize;

        // CorporateNumber
        nSize = setOtherFieldView(inflater, 14);
        otherFieldNum += nSize;

        // Birthday
        nSize = setOtherFieldView(inflater, 10);
        otherFieldNum += nSize;

        nSize = setOtherFieldView(inflater, 13);
        otherFieldNum += nSize;

        // Customize
        nSize = setOtherFieldView(inflater, 101);
        otherFieldNum += nSize;

        // Notes
        nSize = setOtherFieldView(inflater, 11);
        otherFieldNum += nSize;

        // Example: a card holding only phone numbers gets 0 from every call in this block, so the
        // second header is hidden and only the communication section shows.
        if (otherFieldNum == 0) {
            // Other seperator action field is 0.
            // It should not visible.
            layoutOther.setVisibility(View.GONE);
        }
        // Returns the same root stored in mView, and the favorite listener keeps working on that
        // view afterwards.
        return mView;
    }

    //
    // Set listener for button
    //
    private OnClickListener mImageBtnClickListener = new OnClickListener() { 
        // Runs on each star tap. It flips the favorite state, writes it to the database, updates
        // the model's group list and the star image, refreshes the group text, and marks the
        // card's sync entry as changed.
        @Override
        public void onClick(View v) {   
            // Raises the application-wide reload flag on Global so that code outside this fragment
            // can see the card data has changed.
            mGlobal.mIsReloadData = true;
            mIsFavorite = !mIsFavorite;

            ImageButton star = null;
            // v is the star button itself. View.findViewById returns the view when its own ID
            // matches, so this yields v unless the ID no longer matches.
            star = (ImageButton)v.findViewById(R.id.viewer_star);

            if(star != null) {
                // After the flip, true means the card has just become a favorite. The group ID
                // string "2" is added to or removed from the model's list, so later group queries
                // and displays match the database.
                if(mIsFavorite) {
                    // add favorite group
                    WCXF_Utility.addFavorites(mContext,
                            mCardModel);
                    // change mCardModel GroupIDList
                    mCardModel.mWCCardInfo.mGroupID.add(String.valueOf(2));
                    // change resource
                    star.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
                }
                else {  
                    // delete favorite group
                    WCXF_Utility.deleteFavorites(mContext,
                            mCardModel.mWCCardInfo.mCardID);
                    // change mCardModel GroupIDList
                    mCardModel.mWCCardInfo.mGroupID.remove(String.valueOf(2));
                    // change resource
                    star.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
                }
            }
            // Runs whether or not the star was found. The group text is always requeried after the
            // toggle.
            setGroupView(mView);
            // Opens the card database in writable mode to update the sync record. Nothing further
            // happens if it cannot be opened.
            SQLiteDatabase cardDatabase = WCXF_Utility.getSQLiteDatabase(mContext, true);
            if(cardDatabase != null) {
                SyncEntry syncEntry = null;
                syncEntry = SyncUtility.querySyncContact(mContext, cardDatabase, mCardModel.mWCCardInfo.mCardID);
                // Only cards that already have a sync entry are updated. The modification time is
                // set to now and the status to 1.
                if(syncEntry != null) {
                    syncEntry.mModifiedTime = DateUtility.getSyncNowDate();
                    syncEntry.mStatus = 1;

                    // An action of 0 is replaced according to whether a Google ID is stored. For
                    // example, mGoogleID null or "" gives action 2, and "abc" gives action 1. Any
                    // other action is left unchanged.
                    if (syncEntry.mAction == 0) {
                        if (syncEntry.mGoogleID == null || syncEntry.mGoogleID.length() == 0) {
                            syncEntry.mAction = 2;
                        } else {
                            syncEntry.mAction = 1;
                        }
                    }
                    // Writes the changed entry back through the same database handle it was read
                    // from.
                    SyncUtility.updateSyncContactByLocal(mContext, cardDatabase, syncEntry);
                }
            }
        } 
    };	

    //
    // Set Social Networking buttons : Facebook, Twitter, LinkedIn
    //
    private void setCommunityFieldView(LayoutInflater inflater) {
        // Inflates the row of three social search buttons and wires each one to its search method.
        // The row is appended after the communication rows and before the other separator.
        LinearLayout layoutCommunity = (LinearLayout)inflater.inflate(R.layout.viewer_community, null);

        if (layoutCommunity != null) {
            // Facebook button
            ImageButton facebookBtn = (ImageButton)layoutCommunity.findViewById(R.id.viewer_facebook);
            if (facebookBtn != null) {
                facebookBtn.setOnClickListener(new OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                        onSearchFacebook();
                    }
                });
            }

            // Twitter button
            ImageButton twitterBtn = (ImageButton)layoutCommunity.findViewById(R.id.viewer_twitter);
            if (twitterBtn != null) {
                twitterBtn.setOnClickListener(new OnClickListener() { 
                    @Override
                    public void onClick(View v) {
                        onSearchTwitter();
                    }
                });
            }

            // LinkedIn button & Add viewer_item into item list.
            ImageButton linkedinBtn = (ImageButton)layoutCommunity.findViewById(R.id.viewer_linkedin);
            if (linkedinBtn != null) {
                linkedinBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSearchLinkedIn();
                    }
                });
            }

            // Added even when none of the three buttons exists in the layout.
            mLayoutListView.addView(layoutCommunity);
        }
    }

    //
    // Set Social Networking function : Facebook
    // Step 1. Get searching keyword from "Email" field, the full name or the "Company" field.
    // Step 2. Prepared URL and bind searching keyword before search.
    //
    private void onSearchFacebook() {
        // Query "Email" field
        String key = getFieldValueByType(7, -1);

        // Picks the search key in this order: email, then full name, then company. An empty result
        // moves to the next source. For example, a card with no email but first and last names
        // searches by the combined name.
        if ((key == null) || (key.length() == 0)) {
            // Full name
            key = getFullName();
        }

        if ((key == null) || (key.length() == 0)) {
            // Query "Company" field
            key = getFieldValueByType(2, -1);
        }

        // Only a null key stops the search. An empty company value still launches a search with an
        // empty query.
        if (key == null) {
            return;
        }

        // The key is appended to the query as it is, whereas onSearchTwitter URL-encodes its key
        // first.
        String mSearchString = "https://www.facebook.com/search/results.php?init=quick&q=" + key;
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSearchString));
        startActivity(facebookIntent);
    }

    //
    // Set Social Networking function : LinkedIn
    // Step 1. Query database for getting searching keyword from "LastName" and "FirstName" field.
    // Step 2. Prepared URL and bind two searching keyword before search.
    // example : 	"http://www.linkedin.com/pub/dir/?first=first.name&last=last.name"
    //
    private void onSearchLinkedIn() {
        // Reads the first name from mData2 and the last name from mData4 of the first type-1
        // field. getFieldValueByType handles subtypes 1001 and 1003.
        String lastNameString = null, firstNameString = null;

        // Query name field to get first name string.
        firstNameString = getFieldValueByType(1, 1001);

        // Query name field to get last name string.
        lastNameString = getFieldValueByType(1, 1003);

        // Stops only when both names are null or both are empty. A single missing name still
        // launches the directory search.
        if ((firstNameString == null) && (lastNameString == null)) {
            // both are null to do nothing.
            return;
        } else {
            if ((firstNameString != null) && (firstNameString.length() == 0) &&
                    (lastNameString != null) && (lastNameString.length() == 0)) {
                // both are empty string to do nothing.
                return;
            } else {
                // Do serach procedure with searching keyword.
                String mSearchString = "http://www.linkedin.com/pub/dir/?first=" + firstNameString + "&last="
                        + lastNameString;

                // Don't care about first name and last name all found or one of them found.
                // Jump to results of LinkedIn to do search.
                Intent linkedinIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSearchString));
                startActivity(linkedinIntent);
            }
        }
    }

    //
    // Set Social Networking function : Twitter
    //
    private void onSearchTwitter() {
        String mURL = null;

        // Full name
        String key = getFullName();

        // Uses the opposite order to Facebook: full name first, then email. The company field is
        // not consulted.
        if ((key == null) || (key.length() == 0)) {
            // Query "Email" field
            key = getFieldValueByType(7, -1);
        }

        if (key == null) {
            return;
        }

        try {
            // Encodes the key as UTF-8 form data, so spaces become '+'. If the encoding were
            // rejected, the raw key would be used instead.
            mURL = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mURL = key;
        }

        // The encoded key becomes the q parameter of the mobile search URL, which is opened with
        // ACTION_VIEW.
        String mSearchString = "http://mobile.twitter.com/search?q=" + mURL;
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSearchString));
        startActivity(twitterIntent);
    }

    //
    // Get Full Name Response is according to the rule of Language Setting
    // return : string of Full Name.
    //
    private String getFullName() {
        // Returns null when no card model is loaded. Otherwise it returns the first and last name
        // joined according to the stored name-order preference.
        String mFullName = null;

        if (mCardModel != null) {
            String firstName = mCardModel.mWCCardInfo.mFirstName;
            String lastName = mCardModel.mWCCardInfo.mLastName;
            // The name-order index comes from the shared preferences singleton, so a change in
            // settings affects the next call without a reload.
            int nameIndex = PreferenceInfo.getInstance().getIndexByName(mContext);
            mFullName = WCXF_Utility.getCombinedName(firstName, lastName, nameIndex);

            // When the app version is 0, the result is recomputed with the four-argument combiner,
            // which also takes the Eastern name-order index. That replaces the value computed just
            // above.
            int edition = Define.getAppVersion(mContext);
            if (edition == 0) {
                int eastNameIndex = PreferenceInfo.getInstance().getIndexByEastName(mContext);
                mFullName = WCXF_Utility.getCombinedName(firstName, lastName, nameIndex, eastNameIndex);
            }
        }

        return mFullName;
    }

    //
    // get fieldValue by its type.
    //
    private String getFieldValueByType(int fieldType, int subType) {
        // Searches the card's fields for the first one of the given type and picks its value
        // according to the subtype. The result is null when no field matches, or when the pair of
        // arguments is not handled.
        String value = null;
        WCCardField pWCCardField = null;

        if (mCardModel != null) {
            int nSize = mCardModel.mWCCardField.size();
            for(int i = 0; i < nSize; i++) {
                pWCCardField = mCardModel.mWCCardField.get(i);
                if(pWCCardField != null) {
                    // subType -1 returns mFieldValue for type 7 or type 2. Subtypes 1001 and 1003
                    // return mData2 and mData4 from the first field of the requested type.
                    if ((pWCCardField.mFieldType == fieldType) ) {
                        // fieldType is match. then checking subType.
                        if (subType == -1) {
                            // case of "Email" field and "Company" field to get vaule in fieldValue.
                            if (pWCCardField.mFieldType == 7) {
                                // With "Email" field. Subtype 702 is taken at once, 701 is kept as fallback.
                                if (pWCCardField.mFieldSubtype == 702) {
                                    // A 702 email wins at once. A 701 email is kept but can still
                                    // be replaced by a later 702. Example: fields [701 a@x, 702
                                    // b@y] give b@y, and [701 a@x] alone gives a@x. Other email
                                    // subtypes are never returned.
                                    value = pWCCardField.mFieldValue;
                                    break;
                                } else if (pWCCardField.mFieldSubtype == 701) {
                                    value = pWCCardField.mFieldValue;
                                }
                            } else if (pWCCardField.mFieldType == 2) {
                                // With "Company" field. It's value stored in mFieldValue
                                value = pWCCardField.mFieldValue;
                                // The first company field is taken as it stands, even when the
                                // card holds several organizations.
                                break;
                            }
                        } else if (subType == 1001) {
                            // first name string in mData2.
                            value = pWCCardField.mData2;
                            break;
                        } else if (subType == 1003) {
                            // last name string in mData4.
                            value = pWCCardField.mData4;
                            break;
                        }
                    }
                }
            }
        }
        // Callers treat null as not found. An empty string is returned when a matching field has
        // an empty value.
        return value;
    }

    // 
    // Set Photo
    //
    private void setPhotoView(View view) {
        // Without card info there is nothing to show, and any previous photo stays on screen.
        if(mCardModel == null || mCardModel.mWCCardInfo == null) {
            return;
        }

        // Frees the bitmap from a previous onCreateView before a new one is loaded, so rebuilding
        // the view does not hold two photo bitmaps.
        if(mPhoto != null && !mPhoto.isRecycled()) {
            mPhoto.recycle();
        }
        mPhoto = null;

        // Read Photo
        if(mCardModel.mWCCardInfo.mPhotoImage != null) {
            // set photo into the slide view
            int nWidth = 0;
            int nHeight = 0;

            // Target size for the decode, in pixels, from dimension resources.
            nWidth = (int)getResources().getDimension(R.dimen.cardholder_default_image_width);
            nHeight = (int)getResources().getDimension(R.dimen.cardholder_default_image_height);

            // Photo format : JPEG
            String cardID = mCardModel.mWCCardInfo.mCardID;
            // mPhotoImage only signals that a photo exists. The bitmap is decoded from the card's
            // Photo.jpg file, whose path is resolved by card ID.
            String photoPathName = CommonUtility.getAbsoluteFileName(mContext, 0, cardID, "Photo.jpg");
            try {
                // Any failure while decoding is logged and leaves mPhoto null, so the default
                // photo drawable is used instead.
                mPhoto = BitmapUtility.loadBitmapFromFile(photoPathName, nWidth, nHeight);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Falls back to the default photo drawable when the card has no photo or loading failed.
        if(mPhoto == null) {
            mPhoto = BitmapUtility.drawableToBitmap(getResources().getDrawable(R.drawable.editor_photo));
        }

        if(mPhoto != null) {
            ImageView photoImageView = (ImageView)view.findViewById(R.id.viewer_image);
            if (photoImageView != null) {
                photoImageView.setImageBitmap(mPhoto);
            }
        }
    }

    //
    // Set primary name info
    //
    private void setMainNameView(View view) {
        // set displayName into the slide view
        if(mCardModel == null || mCardModel.mWCCardInfo == null) {
            return;
        }

        // The main name row is filled only if the layout has the name view. If it is missing, the
        // model's mDisplayName is not recomputed either.
        TextView textNameView = (TextView)view.findViewById(R.id.viewer_name);
        if (textNameView != null) {
            // Recomputes mDisplayName in the model before display. Version 0 uses the
            // three-argument combiner with the name-order index; other versions also pass the
            // Eastern index.
            int edition = Define.getAppVersion(mContext);
            if (edition == 0) {
                mCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getCombinedName(mCardModel.mWCCardInfo.mFirstName,
                        mCardModel.mWCCardInfo.mLastName,
                        PreferenceInfo.getInstance().getIndexByName(mContext));
            } else {
                mCardModel.mWCCardInfo.mDisplayName = WCXF_Utility.getCombinedName(mCardModel.mWCCardInfo.mFirstName,
                        mCardModel.mWCCardInfo.mLastName,
                        PreferenceInfo.getInstance().getIndexByName(mContext),
                        PreferenceInfo.getInstance().getIndexByEastName(mContext));
            }

            // Returns the card's main name field, or null when none exists. Null makes the branch
            // below show the recomputed mDisplayName instead.
            WCCardField nameCardField = WCXF_Utility.getMainName(mCardModel);

            if(nameCardField != null) {
                String displayName = "";

                // Versions other than 1, 2 and 3 always use the name-order index. Those three use
                // the Eastern index when either name contains CJK text; the non-short-circuit |
                // runs both checks.
                if (edition != 1 &&
                        edition != 2 &&
                        edition != 3){
                    displayName = WCXF_Utility.getViewerCombinedName(mContext, 
                            nameCardField, 
                            PreferenceInfo.getInstance().getIndexByName(mContext));
                } else if(WCXF_Utility.isCJKString(mCardModel.mWCCardInfo.mFirstName)
                        | WCXF_Utility.isCJKString(mCardModel.mWCCardInfo.mLastName)){
                    displayName = WCXF_Utility.getViewerCombinedName(mContext, 
                            nameCardField, 
                            PreferenceInfo.getInstance().getIndexByEastName(mContext));
                } else {
                    displayName = WCXF_Utility.getViewerCombinedName(mContext, 
                            nameCardField, 
                            PreferenceInfo.getInstance().getIndexByName(mContext));
                }
                
                // The viewer form of the main name field takes precedence over mDisplayName.
                textNameView.setText(displayName);
            } else {
                textNameView.setText(mCardModel.mWCCardInfo.mDisplayName);
            }
        }
    }

    //
    // Set Group info
    //
    private void setGroupView(View view) {
        // Shows the card's groups as a single string queried from the database by card ID. The
        // favorite listener calls it again after each toggle.
        if(mCardModel == null || mCardModel.mWCCardInfo == null) {
            return;
        }

        // The text is read from the database, not from the model's mGroupID list, so it reflects
        // what the favorite listener has just written.
        TextView textGroup = (TextView)view.findViewById(R.id.viewer_group);
        if (textGroup != null) {
            String displayGroup = WCXF_Utility.queryDisplayGroupRecord(mContext,  
                    mCardModel.mWCCardInfo.mCardID);
            textGroup.setText(displayGroup);
        }
    }

    //
    // Set action field items
    //
    private int setActionFieldView(LayoutInflater inflater, int fieldType) {
        int count = 0;

        int nSize = 0;

        // append action items
        nSize = mCardModel.mWCCardField.size();
        // Appends one row for each field of the requested type, in the order the fields are
        // stored, and returns the number of rows added. Example: a card with two type-6 fields and
        // one type-7 field returns 2 for type 6 and 1 for type 7.
        for(int i = 0; i < nSize; i++) {
            WCCardField pWCCardField = mCardModel.mWCCardField.get(i);
            LinearLayout layoutItem = null;
            if(pWCCardField != null) {
                if(pWCCardField.mFieldType == fieldType) {
                    // Only types 6, 7, 3 and 8 build a row; any other type leaves layoutItem null
                    // and adds nothing. Type 6 uses the two-button layout, and the others use the
                    // one-button layout.
                    if(fieldType == 6) {
                        // item 2 action layout
                        layoutItem = (LinearLayout)inflater.inflate(R.layout.viewer_item_2action, null);

                        // Label for display
                        TextView labelTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_title);
                        // A subtype not listed here keeps the title text that comes with the
                        // inflated layout.
                        if(pWCCardField.mFieldSubtype == 601) {
                            labelTextView.setText(getResources().getString(R.string.common_work_label));
                        } else if(pWCCardField.mFieldSubtype == 602) {
                            labelTextView.setText(getResources().getString(R.string.common_home_label));
                        } else if(pWCCardField.mFieldSubtype == 603) {
                            labelTextView.setText(getResources().getString(R.string.common_mobile_label));
                        } else if(pWCCardField.mFieldSubtype == 604) {
                            labelTextView.setText(getResources().getString(R.string.common_main_label));
                        } else if(pWCCardField.mFieldSubtype == 605) {
                            labelTextView.setText(getResources().getString(R.string.common_iphone_label));
                        } else if(pWCCardField.mFieldSubtype == 606) {
                            labelTextView.setText(getResources().getString(R.string.common_pager_label));
                        } else if(pWCCardField.mFieldSubtype == 607) {
                            labelTextView.setText(getResources().getString(R.string.common_workfax_label));
                        } else if(pWCCardField.mFieldSubtype == 608) {
                            labelTextView.setText(getResources().getString(R.string.common_homefax_label));
                        } else if(pWCCardField.mFieldSubtype == 609) {
                            labelTextView.setText(getResources().getString(R.string.common_other_label));
                        } else if(pWCCardField.mFieldSubtype == 611) {
                            labelTextView.setText(getResources().getString(R.string.common_googlevoice_label));
                        }

                        // Combine Display text
                        String displayText = "";
                        // Phone rows show the stored value unchanged. The '#' to ',' substitution
                        // happens only when a dial or SMS intent is built.
                        displayText = pWCCardField.mFieldValue;
                        TextView displayTextView = null;
                        displayTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_context);
                        displayTextView.setText(displayText);

                        // Dial and SMS action
                        if(mIsPhoneFunction) {
                            // Action 1 event
                            ImageButton action1ImageBtn = (ImageButton)layoutItem.findViewById(R.id.viewer_action1);
                            // With phone support, action 1 dials and action 2 sends SMS. Without
                            // it, both buttons are made INVISIBLE rather than GONE, so the row
                            // keeps its layout.
                            action1ImageBtn.setBackgroundResource(R.drawable.viewer_action_dial);
                            action1ImageBtn.setOnTouchListener(mAction1TouchListener);
                            action1ImageBtn.setOnKeyListener(mAction1KeyListener);
                            // The button's view ID is replaced by the field's index i. The
                            // listeners call mWCCardField.get(v.getId()) with it, so the field
                            // list must keep its order while the view is shown.
                            action1ImageBtn.setId(i);

                            // Action 2 event
                            ImageButton action2ImageBtn = (ImageButton)layoutItem.findViewById(R.id.viewer_action2);
                            action2ImageBtn.setBackgroundResource(R.drawable.viewer_action_sms);
                            action2ImageBtn.setOnTouchListener(mAction2TouchListener);
                            action2ImageBtn.setOnKeyListener(mAction2KeyListener);
                            action2ImageBtn.setId(i);
                        } else {
                            ((ImageButton)layoutItem.findViewById(R.id.viewer_action1)).setVisibility(View.INVISIBLE);
                            ((ImageButton)layoutItem.findViewById(R.id.viewer_action2)).setVisibility(View.INVISIBLE);
                        }
                    } else if(fieldType == 7) {
                        // item 1 action layout
                        layoutItem = (LinearLayout)inflater.inflate(R.layout.viewer_item_1action, null);
                        // Label for display
                        TextView labelTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_title);
                        // Email subtypes 701, 702 and 703 get the work, home and other labels; the
                        // single action button opens a mail intent.
                        if(pWCCardField.mFieldSubtype == 701) {
                            labelTextView.setText(getResources().getString(R.string.viewer_email_field_work_label));
                        } else if(pWCCardField.mFieldSubtype == 702) {
                            labelTextView.setText(getResources().getString(R.string.viewer_email_field_home_label));
                        } else if(pWCCardField.mFieldSubtype == 703) {
                            labelTextView.setText(getResources().getString(R.string.viewer_email_field_other_label));
                        }

                        // Combine Display text
                        String displayText = "";
                        displayText = pWCCardField.mFieldValue;
                        TextView displayTextView = null;
                        displayTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_context);
                        displayTextView.setText(displayText);

                        // Action 1 event
                        ImageButton action1ImageBtn = (ImageButton)layoutItem.findViewById(R.id.viewer_action1);
                        // Email, address and web rows always get an active action button; only
                        // phone rows depend on mIsPhoneFunction.
                        action1ImageBtn.setBackgroundResource(R.drawable.viewer_action_email);
                        action1ImageBtn.setOnTouchListener(mAction1TouchListener);
                        action1ImageBtn.setOnKeyListener(mAction1KeyListener);
                        action1ImageBtn.setId(i);
                    } else if(fieldType == 3) {
                        // item 1 action layout
                        layoutItem = (LinearLayout)inflater.inflate(R.layout.viewer_item_1action, null);

                        // Label for display
                        TextView labelTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_title);
                        if(pWCCardField.mFieldSubtype == 301) {
                            labelTextView.setText(getResources().getString(R.string.viewer_address_field_work_label));
                        } else if(pWCCardField.mFieldSubtype == 302) {
                            labelTextView.setText(getResources().getString(R.string.viewer_address_field_home_label));
                        } else if(pWCCardField.mFieldSubtype == 303) {
                            labelTextView.setText(getResources().getString(R.string.viewer_address_field_other_label));
                        }

                        // Combine Display text
                        String displayText = "";
                        // Address parts are trimmed, and a null part becomes "" before the parts
                        // are passed to getFullAddress.
                        String mData1TrimStr = "";
                        String mData2TrimStr = "";
                        String mData3TrimStr = "";
                        String mData4TrimStr = "";
                        String mData6TrimStr = "";

                        // mData1, mData2, mData3, mData4 and mData6 are used here. getFullAddress
                        // receives "" in the fifth position.
                        if(pWCCardField.mData1 != null) {
                            mData1TrimStr = pWCCardField.mData1.trim();
                        }
                        if(pWCCardField.mData2 != null) {
                            mData2TrimStr = pWCCardField.mData2.trim();
                        }   
                        if(pWCCardField.mData3 != null) {
                            mData3TrimStr = pWCCardField.mData3.trim();
                        }
                        if(pWCCardField.mData4 != null) {
                            mData4TrimStr = pWCCardField.mData4.trim();
                        }
                        if(pWCCardField.mData6 != null) {
                            mData6TrimStr = pWCCardField.mData6.trim();
                        }

                        // mData8 holds the address format as text. A missing, empty or non-numeric
                        // value gives -1; for example "12" becomes 12, while "x" throws, is caught
                        // and becomes -1.
                        Integer formatType = null;
                        short languageID = WCXF_Utility.getSystemLanguage();
                        if(pWCCardField.mData8 != null && pWCCardField.mData8.length() > 0) {
                            try {
                                formatType = Integer.valueOf(pWCCardField.mData8);
                            } catch (NumberFormatException e) {
                                formatType = null;
                            }
                        }

                        // Formats the address for display with the system language ID. The map
                        // button builds its query separately, from getCombinAddress.
                        String address = 
                                WCXF_Utility.getFullAddress(mData1TrimStr, 
                                        mData2TrimStr,
                                        mData3TrimStr,
                                        mData4TrimStr,
                                        "",
                                        mData6TrimStr,
                                        formatType != null ? formatType : -1,
                                        -1, 
                                        languageID,
                                        false);

                        displayText = address;
                        TextView displayTextView = null;
                        displayTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_context);
                        displayTextView.setText(displayText);

                        // Action 1 event
                        ImageButton action1ImageBtn = (ImageButton)layoutItem.findViewById(R.id.viewer_action1);
                        // The map button's intent is built from the field at index i when it is
                        // pressed, not from the text shown here.
                        action1ImageBtn.setBackgroundResource(R.drawable.viewer_action_map);
                        action1ImageBtn.setOnTouchListener(mAction1TouchListener);
                        action1ImageBtn.setOnKeyListener(mAction1KeyListener);
                        action1ImageBtn.setId(i);
                    } else if(fieldType == 8) {
                        // item 1 action layout
                        layoutItem = (LinearLayout)inflater.inflate(R.layout.viewer_item_1action, null);

                        // Label for display
                        TextView labelTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_title);
                        // Web subtypes 801 to 804, 809 and 810 get their own labels; any other
                        // subtype keeps the layout's default title.
                        if(pWCCardField.mFieldSubtype == 802) {
                            labelTextView.setText(getResources().getString(R.string.common_work_label));
                        } else if(pWCCardField.mFieldSubtype == 803) {
                            labelTextView.setText(getResources().getString(R.string.common_home_label));
                        } else if(pWCCardField.mFieldSubtype == 801) {
                            labelTextView.setText(getResources().getString(R.string.viewer_web_field_homepage_label));
                        } else if(pWCCardField.mFieldSubtype == 804) {
                            labelTextView.setText(getResources().getString(R.string.common_other_label));
                        } else if(pWCCardField.mFieldSubtype == 809) {
                            labelTextView.setText(getResources().getString(R.string.viewer_web_field_blog_label));
                        } else if(pWCCardField.mFieldSubtype == 810) {
                            labelTextView.setText(getResources().getString(R.string.viewer_web_field_profile_label));
                        }

                        // Combine Display text
                        String displayText = "";
                        displayText = pWCCardField.mFieldValue;

                        TextView displayTextView = null;
                        displayTextView = (TextView)layoutItem.findViewById(R.id.viewer_field_context);
                        displayTextView.setText(displayText);

                        // Action 1 event
                        ImageButton action1ImageBtn = (ImageButton)layoutItem.findViewById(R.id.viewer_action1);
                        action1ImageBtn.setBackgroundResource(R.drawable.viewer_action_url);
                        action1ImageBtn.setOnTouchListener(mAction1TouchListener);
                        action1ImageBtn.setOnKeyListener(mAction1KeyListener);
                        action1ImageBtn.setId(i);
                    }

                    // Only rows that were built are counted, so the total equals the number of
                    // views added to the list.
                    if(layoutItem != null) {
                        mLayoutListView.addView(layoutItem);
                        count++;
                    }
                }
            }
        }

        // The caller sums these counts to decide whether the communication separator stays
        // visible.
        return count;
    }

    //
    // Set other field
    //
    private int setOtherFieldView(LayoutInflater inflater, int fieldType) {
        // Appends rows for the non-communication field types and returns how many were added. Type
        // 100 builds one row for each organization, grouped by ID; every other type builds one row
        // for each matching field.
        int count = 0;

        int nSize = mCardModel.mWCCardField.size();
        // Only for organization
        if(fieldType == 100) {
            // Holds each organization ID once, in the order first seen among the type 2, 4 and 5
            // fields.
            ArrayList<String> mOrganizationIDList = new ArrayList<String>();
            mOrganizationIDList.clear();

            // Compose organization ID
            // Get a unique organization list for loop later.
            for(WCCardField pCardField : mCardModel.mWCCardField) {
                // Company, department and title fields share an organization ID in mData11, and
                // that ID ties them into one row.
                if(pCardField.mFieldType == 2 ||
                        pCardField.mFieldType == 4 ||
                        pCardField.mFieldType == 5) {
                    boolean needInsert = true;
                    for(String id : mOrganizationIDList) {
                        // The comparison also handles null IDs, so at most one null entry is
                        // collected.
                        if(id == null ? pCardField.mData11 == null : id.equals(pCardField.mData11)) {
                            needInsert = false;
                            break;
                        }
                    }

                    // Example: fields with IDs "1", "1", "2" give the list ["1", "2"], which
                    // produces two organization rows.
                    if(needInsert) {
                        mOrganizationIDList.add(pCardField.mData11);
                    }
                }
            }

            // Generate organization field by comparison same organization number in mData11 field.
            String mTitle = getResources().getString(R.string.common_title_label);
            // The three labels are loaded once, outside the loop, and are prefixed to each part of
            // the text.
            String mDepartment = getResources().getString(R.string.common_department_label);
            String mCompany = getResources().getString(R.string.common_company_label);
            // The loop runs once for each unique ID, and one row is built per ID.
            for(String organizationID : mOrganizationIDList) {
                String mOtherTitle = "", mOtherDepartment = "", mOtherCompany = "";
                // One loop generates one organization.
                LinearLayout layoutOtherItem = (LinearLayout)inflater.inflate(R.layout.viewer_item, null);
                // The row is inflated first; it is added to the list only when its text turns out
                // to be non-empty.
                if(layoutOtherItem != null) {
                    TextView labelTextView = (TextView)layoutOtherItem.findViewById(R.id.viewer_field_title);
                    TextView otherTextView = (TextView)layoutOtherItem.findViewById(R.id.viewer_field_context);

                    labelTextView.setText(getResources().getString(R.string.common_organization_label));
                    mOtherTitle = "";
                    mOtherDepartment = "";
                    mOtherCompany = "";
                    // Get Title, Department, Company values from each field according to organizationID.
                    for(WCCardField findCardField : mCardModel.mWCCardField) {
                        // When several fields of the same type share an ID, the last one in the
                        // list wins.
                        if((findCardField.mData11 != null) && findCardField.mData11.equals(organizationID)) {
                            if(findCardField.mFieldType == 2) {
                                // Company field
                                mOtherCompany = findCardField.mFieldValue;
                            } else if(findCardField.mFieldType == 4) {
                                // Department field
                                mOtherDepartment = findCardField.mFieldValue;
                            } else if(findCardField.mFieldType == 5) {
                                // Title field
                                mOtherTitle = findCardField.mFieldValue;
                            }
                        }
                    }

                    // Joins the non-empty parts in the order company, department, title, with a
                    // newline only between parts that are present. Example: company Acme, no
                    // department, title CEO gives "<company label> : Acme\n<title label> : CEO".
                    String displayText = "";
                    if((mOtherCompany != null) && (mOtherCompany.length() > 0)) {
                        displayText += mCompany + " : " + mOtherCompany;

                        if(((mOtherDepartment != null) && (mOtherDepartment.length() > 0)) || ((mOtherTitle != null) && (mOtherTitle.length() > 0))) {
                            displayText += "\n";
                        }
                    }

                    if((mOtherDepartment != null) && (mOtherDepartment.length() > 0)) {
                        displayText += mDepartment + " : " + mOtherDepartment;

                        if(((mOtherTitle != null) && (mOtherTitle.length() > 0))) {
                            displayText += "\n";
                        }
                    }

                    if((mOtherTitle != null) && (mOtherTitle.length() > 0)) {
                        displayText += mTitle + " : " + mOtherTitle;
                    }
                    otherTextView.setText(displayText);
                    // Do not find empty layout item in viewer UI.
                    if (displayText.length() > 0) {
                        // A row is added only when at least one part was non-empty, so
                        // organizations with all parts blank leave no row.
                        mLayoutListView.addView(layoutOtherItem);
                        count++;
                    }
                }
            }
        } else {
            // Every other type walks all fields in stored order, with one row per match; the
            // branches below fill in the label and the text.
            for(int i = 0; i < nSize; i++) {
                WCCardField pWCCardField = mCardModel.mWCCardField.get(i);
                if(pWCCardField != null) {
                    if(pWCCardField.mFieldType == fieldType) {
                        LinearLayout layoutOtherItem = (LinearLayout)inflater.inflate(R.layout.viewer_item, null);
                        TextView labelTextView = (TextView)layoutOtherItem.findViewById(R.id.viewer_field_title);
                        TextView otherTextView = (TextView)layoutOtherItem.findViewById(R.id.viewer_field_context);
                        // Type 14 is labelled with the corporate-number string and shows the
                        // stored value unchanged.
                        if(fieldType == 14) {
                            labelTextView.setText(getResources().getString(R.string.editor_hint_corporate_number_label));        
                            otherTextView.setText(pWCCardField.mFieldValue);
                        } else if(fieldType == 10) {
                            if(pWCCardField.mFieldSubtype == 1001) {
                                labelTextView.setText(getResources().getString(R.string.common_birthday_label));
                            } else if(pWCCardField.mFieldSubtype == 1002) {
                                labelTextView.setText(getResources().getString(R.string.common_anniversary_label));
                            } else if(pWCCardField.mFieldSubtype == 1003) {
                                labelTextView.setText(getResources().getString(R.string.common_other_label));
                            }

                            // Only the part before the first space is formatted for display; any
                            // text after that space is dropped. A value with no space is formatted
                            // as a whole.
                            String[] tmpText = pWCCardField.mFieldValue.split(" ");
                            String displayText = null;

                            if(tmpText != null) {
                                // The first split token, trimmed, is converted by DateUtility into
                                // the display date format.
                                displayText = DateUtility.convertDisplayDateFormat(tmpText[0].trim());
                                otherTextView.setText(displayText);
                            }
                        } else if(fieldType == 9) {
                            // Subtypes 901 to 909 map to the labels of the messaging services; any
                            // other subtype keeps the layout's default title.
                            if(pWCCardField.mFieldSubtype == 901) {
                                labelTextView.setText(getResources().getString(R.string.common_skype_label));
                            } else if(pWCCardField.mFieldSubtype == 902) {
                                labelTextView.setText(getResources().getString(R.string.common_msn_label));
                            } else if(pWCCardField.mFieldSubtype == 903) {
                                labelTextView.setText(getResources().getString(R.string.common_yahoo_label));
                            } else if(pWCCardField.mFieldSubtype == 904) {
                                labelTextView.setText(getResources().getString(R.string.common_icq_label));
                            } else if(pWCCardField.mFieldSubtype == 905) {
                                labelTextView.setText(getResources().getString(R.string.common_qq_label));
                            } else if(pWCCardField.mFieldSubtype == 906) {
                                labelTextView.setText(getResources().getString(R.string.common_jabber_label));
                            } else if(pWCCardField.mFieldSubtype == 907) {
                                labelTextView.setText(getResources().getString(R.string.common_gtalk_label));
                            } else if(pWCCardField.mFieldSubtype == 908) {
                                labelTextView.setText(getResources().getString(R.string.common_aim_label));
                            } else if(pWCCardField.mFieldSubtype == 909) {
                                labelTextView.setText(getResources().getString(R.string.common_other_label));
                            }
                            otherTextView.setText(pWCCardField.mFieldValue);
                        } else if(fieldType == 1 && ((pWCCardField.mIsMain) == false)) {
                            // A row is built only for non-main name fields, because the main name
                            // is already shown in the header. A main type-1 field matches none of
                            // these branches and is dropped by the add condition below.
                            int edition = Define.getAppVersion(mContext);
                            String displayName;
                            if (edition != 1 &&
                                edition != 2 &&
                                edition != 3) {
                                displayName = WCXF_Utility.getViewerCombinedName(mContext, 
                                        pWCCardField, 
                                        PreferenceInfo.getInstance().getIndexByName(mContext));
                            } else {
                                // Model layout is the ultimate layout. hence, It needs to change label name.
                                labelTextView.setText(getResources().getString(R.string.common_name_label));

                                // In versions 1, 2 and 3 the name order is chosen per field: the
                                // Eastern index is used when the first name in mData2 plus the
                                // last name in mData4 contains CJK text.
                                String nameStr = pWCCardField.mData2 + pWCCardField.mData4;
                                boolean isEastern = WCXF_Utility.isCJKString(nameStr);
                                if (isEastern) {
                                    displayName = WCXF_Utility.getViewerCombinedName(mContext, 
                                            pWCCardField, 
                                            PreferenceInfo.getInstance().getIndexByEastName(mContext));
                                } else {
                                    displayName = WCXF_Utility.getViewerCombinedName(mContext, 
                                            pWCCardField, 
                                            PreferenceInfo.getInstance().getIndexByName(mContext));
                                }
                            }
                            
                            otherTextView.setText(displayName);
                        } else if(fieldType == 11) {
                            labelTextView.setText(getResources().getString(R.string.common_notes_label));
                            otherTextView.setText(pWCCardField.mFieldValue);
                        } else if(fieldType == 101) {
                            // Custom fields, type 101, take their label from mData1 and their text
                            // from mFieldValue.
                            labelTextView.setText(pWCCardField.mData1);
                            otherTextView.setText(pWCCardField.mFieldValue);
                        }

                        // Skips the main name field of type 1; every other matched row is added
                        // and counted.
                        if((layoutOtherItem != null) && ((fieldType != 1) || (pWCCardField.mIsMain == false))) {
                            mLayoutListView.addView(layoutOtherItem);
                            count++;
                        }
                    }
                }
            }
        }

        // The caller adds this count to otherFieldNum to decide whether the other separator stays
        // visible.
        return count;
    }

    //
    // Action 2 key listener
    //
    private OnKeyListener mAction2KeyListener = new OnKeyListener() {
        // Keyboard or D-pad counterpart of the SMS button. A centre press on a phone row opens an
        // SMS compose intent for the number at the field index stored in the button ID.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean bResult = false;

            // Events other than key-down are reported as handled only for DPAD_CENTER, so the
            // matching key-up is consumed along with the press.
            if(event.getAction() != KeyEvent.ACTION_DOWN) {
                return keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
            }
            switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mIsAction = true;
                if(mCardModel != null) {
                    // v.getId() holds the field index set in setActionFieldView. The index must
                    // still be valid in mWCCardField.
                    WCCardField pCardField = mCardModel.mWCCardField.get(v.getId());
                    if(pCardField != null) {
                        String tmpCardField = "";
                        if(pCardField.mFieldType == 6) {
                            // Each '#' in the number becomes ',', for example "123#45" becomes
                            // "smsto:123,45". The intent is started directly, without a chooser.
                            tmpCardField = "smsto:" + pCardField.mFieldValue.toString().replace('#', ',');
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(tmpCardField));
                            if(smsIntent != null) {
                                startActivity(smsIntent);
                            }
                        }
                    }
                }
                bResult = true;
                break;
            }
            return bResult;
        }
    };

    //
    // Action 2 touch listener
    //
    private OnTouchListener mAction2TouchListener = new OnTouchListener() {
        // Builds the SMS intent on ACTION_DOWN and launches it on ACTION_UP. The intent lives in
        // mActionIntent, which it shares with the action 1 touch listener.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mIsAction = true;

            switch(event.getAction()) {
            // Only phone fields set the intent here. Fields of any other type leave mActionIntent
            // as it was.
            case MotionEvent.ACTION_DOWN:
                if(mCardModel != null) {
                    WCCardField pCardField = mCardModel.mWCCardField.get(v.getId());
                    if(pCardField != null) {
                        String tmpCardField = "";
                        if(pCardField.mFieldType == 6) {
                            tmpCardField = "smsto:" + pCardField.mFieldValue.toString().replace('#', ',');
                            mActionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(tmpCardField));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                v.clearFocus();
                // Launches whatever mActionIntent holds at release time, so the intent depends on
                // the most recent ACTION_DOWN that set it.
                if(mActionIntent != null) {
                    startActivity(mActionIntent);
                }
                break;
            }
            // Returning false leaves the button's own touch handling, such as pressed state and
            // focus, in effect.
            return false;
        }
    };

    //
    // Action 1 key listener
    //
    private OnKeyListener mAction1KeyListener = new OnKeyListener() {
        // D-pad centre on the primary action button. It builds the intent for the field at the
        // button's stored index and starts it straight away.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean bResult = false;
            // Non-down events consume only DPAD_CENTER, which mirrors the action 2 key listener.
            if(event.getAction() != KeyEvent.ACTION_DOWN) {
                return keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
            }
            switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Focus is cleared before the action starts, so the button does not stay
                // highlighted when the user returns.
                v.clearFocus();
                mIsAction = true;
                if(mCardModel != null) {
                    WCCardField pCardField = mCardModel.mWCCardField.get(v.getId());
                    if(pCardField != null) {
                        String tmpCardField = "";
                        Intent tmpActionIntent = null;       
                        // Field types 6, 7, 3 and 8 produce call, mail, map and web intents; any
                        // other type leaves the intent null and nothing starts.
                        switch(pCardField.mFieldType) {
                        case 6:
                            // ACTION_CALL places the call directly, without the dialer screen,
                            // which Android allows only when the app holds the CALL_PHONE
                            // permission.
                            tmpCardField = "tel:" + pCardField.mFieldValue.toString().replace('#', ',');
                            tmpActionIntent = new Intent(Intent.ACTION_CALL, Uri.parse(tmpCardField));
                            break;
                        case 7:
                            tmpCardField = "mailto:" + pCardField.mFieldValue.toString();
                            tmpActionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(tmpCardField));
                            break;
                        case 3:
                            // The map query is the combined address, URI-encoded, in the
                            // geo:0,0?q= form that Android map apps accept as a search.
                            tmpCardField = WCXF_Utility.getCombinAddress(pCardField);
                            tmpActionIntent = new Intent(Intent.ACTION_VIEW, 
                                    Uri.parse("geo:0,0?q=" + Uri.encode(tmpCardField)));
                            break;
                        case 8:
                            tmpCardField = pCardField.mFieldValue.toString();
                            tmpActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpCardField.contains("://") ? tmpCardField : "http://" + tmpCardField));
                            break;
                        }

                        // Calls start directly. Mail, map and web intents go through a chooser
                        // with no title, so the user picks the handling app.
                        if(pCardField.mFieldType == 6) {
                            if(tmpActionIntent != null) {
                                startActivity(tmpActionIntent);
                            }
                        } else {
                            if(tmpActionIntent != null) {
                                startActivity(Intent.createChooser(tmpActionIntent, null));
                            }
                        }
                    }
                }
                bResult = true;
                break;
            }
            return bResult;
        }
    };

    //
    // Action 1 touch listener
    //
    private Intent mActionIntent = null;
    /**
     * Press-and-release path for the primary action. ACTION_DOWN stores the intent in
     * mActionIntent, the field declared just above, and ACTION_UP starts it. mActionIntent is also
     * written by the action 2 touch listener.
     */
    private OnTouchListener mAction1TouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mIsAction = true;

            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Requests focus on press; ACTION_UP clears it again.
                v.requestFocus();
                if(mCardModel != null) {
                    // Builds the same intents as the action 1 key listener, from the field at the
                    // index stored in the button's ID.
                    WCCardField pCardField = mCardModel.mWCCardField.get(v.getId());
                    if(pCardField != null) {
                        String tmpCardField = "";
                        switch(pCardField.mFieldType) {
                        case 6:
                            tmpCardField = "tel:" + pCardField.mFieldValue.toString().replace('#', ',');
                            mActionIntent = new Intent(Intent.ACTION_CALL, Uri.parse(tmpCardField));
                            break;
                        case 7:
                            tmpCardField = "mailto:" + pCardField.mFieldValue.toString();
                            mActionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(tmpCardField));
                            break;
                        case 3:
                            tmpCardField = WCXF_Utility.getCombinAddress(pCardField);
                            mActionIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("geo:0,0?q=" + Uri.encode(tmpCardField)));
                            break;
                        case 8:
                            tmpCardField = pCardField.mFieldValue.toString();
                            mActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpCardField.contains("://") ? tmpCardField : "http://" + tmpCardField));
                            break;
                        }
                    }
                }
                break;
            // Looks the field up again on release only to choose between starting the call
            // directly and showing a chooser for other types.
            case MotionEvent.ACTION_UP:
                v.clearFocus();
                if(mCardModel != null) {
                    WCCardField pCardField = mCardModel.mWCCardField.get(v.getId());
                    if(pCardField != null) {
                        // Calls are started directly, while every other type goes through
                        // Intent.createChooser, matching the key listener.
                        if(pCardField.mFieldType == 6) {
                            if(mActionIntent != null) {
                                startActivity(mActionIntent);
                            }
                        } else {
                            if(mActionIntent != null) {
                                startActivity(Intent.createChooser(mActionIntent, null));
                            }
                        }
                    }
                }
                break;
            }
            // Returning false lets the button keep its default touch handling after this listener
            // has run.
            return false;
        }
    };
}
