package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.zenvetia.bcr.worldcard.cardholder.CardAdapter;
import com.zenvetia.bcr.worldcard.cardholder.CardInfoItem;
import com.zenvetia.bcr.worldcard.cardholder.SideBar;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.utility.VCardIO;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CardHolderActivity extends Activity implements CardAdapter.CardAdapterListener
{
    // Field checkbox status
    private static boolean[]  mFieldCheckStatus = new boolean[8];
    
    private SideBar           mSideBar      = null;
    private LinearLayout	  mGroupLayout	  = null;
    private ImageButton       mManageButton = null;
    private ImageButton       mAddButton    = null;

    public ArrayList<CardInfoItem> mCardInfoList = new ArrayList<CardInfoItem>();
    
    private ArrayList<CardInfoItem> mContentList = new ArrayList<CardInfoItem>();

    private CardAdapter       mCardAdapter  = null;
    private ListView          mListView     = null;

    // ++++ share +++++
    private LinearLayout      mFunctionBarLayout = null;
    private Button            mDoneButton        = null;
    // ---- share -----

    // ++++ sync +++++
    private LinearLayout      mCloudBarLayout = null;
    // ---- sync -----

    private boolean           mIsEditMode   = false;
    private boolean           mIsLongClick  = false;
    private boolean 		  mIsExportSucess = false;
    
    private boolean           mIsCloudEnable     = false;
    /**
     * This limit is handed to each new CardAdapter.
     */
    private int				  mMaxNumber    = 10;


    //For share function
    private boolean 		  mIsIntent = false;
    private String 			  mSendFilePath = "";

    private Global            mGlobal       = null;

    /**
     * Rebinds the views for the current layout and mode. When aIsConfigChange is true, the
     * existing adapter and its check state are kept.
     */
    private void switchMode(boolean aIsConfigChange)
    {
        mListView = (ListView) findViewById(R.id.cardholder_listview);
        if (null != mListView) {
            mListView.setFastScrollEnabled(false);
        }

        // Add button (+)
        mAddButton = (ImageButton) findViewById(R.id.cardholder_button_new);
        if (null != mAddButton) {
            if (!mIsCloudEnable) {
                mAddButton.setOnClickListener(mButtonClickListener);
                if (mGlobal.mDefaultGroupID != 3) {
                    mAddButton.setBackgroundResource(R.drawable.cardholder_button_new);
                    mAddButton.setVisibility(View.VISIBLE);
                } else {
                    mAddButton.setVisibility(View.INVISIBLE);
                }
                // Edit mode runs after the group check and overrides it: the button is shown with
                // the move icon even when the group check hid it.
                if (mIsEditMode) {
                    mAddButton.setVisibility(View.VISIBLE);
                    mAddButton.setBackgroundResource(R.drawable.cardholder_toolbar_button_move);
                } else {
                    mAddButton.setEnabled(true);
                }
            } else {
                mAddButton.setVisibility(View.INVISIBLE);
            }
        }

        // Only a fresh entry builds a new adapter. On a configuration change the previous adapter,
        // with its checked rows, is reused.
        if (!aIsConfigChange) {
            mCardAdapter = new CardAdapter(this,
                    mContentList, mMaxNumber);
            mCardAdapter.switchEditMode(mIsEditMode);
        }
        // This must run after the adapter decision above. mSideBar must already be set before this
        // method is called, because it is used without a null check.
        mListView.setAdapter(mCardAdapter);
        mListView.setOnScrollListener(mScrollListener);
        mSideBar.setListView(mListView);

        // Toggle button(manage / done)
        mManageButton = (ImageButton) findViewById(R.id.cardholder_button_manage);
        if (null != mManageButton) {
            mManageButton.setOnClickListener(mButtonClickListener);
            if (!mIsCloudEnable) {
                if (mIsEditMode) {
                    if (mCardAdapter != null && mCardAdapter.getSlelectedAll()) {
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                    } else {
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                    }
                } else {
                    mManageButton.setBackgroundResource(R.drawable.cardholder_button_manage);
                }
            } else {
                // In cloud mode each fresh entry calls toggleAll, and its result decides both the
                // Done state and the icon. A configuration change skips this, so the selection is
                // not flipped again.
                if (!aIsConfigChange) {
                    if (mCardAdapter != null && mCardAdapter.toggleAll()) {
                        mDoneButton.setEnabled(true);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_uncheck_all);
                    } else {
                        mDoneButton.setEnabled(false);
                        mManageButton.setBackgroundResource(R.drawable.cardholder_button_check_all);
                    }
                }
            }

            // An empty list leaves nothing to send, so Done stays disabled whatever toggleAll
            // reported.
            if (mIsCloudEnable && mCardAdapter != null && mCardAdapter.getCount() == 0){
                mDoneButton.setEnabled(false);
            }

        }

        mGroupLayout = (LinearLayout) findViewById(R.id.cardholder_group);
        if( null != mGroupLayout ){
        	if( mIsEditMode && !mIsCloudEnable ){
        		mGroupLayout.setEnabled(false);
        	} else{
        		mGroupLayout.setEnabled(true);
        		// The group manager opens on ACTION_DOWN only, and returning true consumes every
        		// event, so a single touch opens it once rather than again on move or up.
        		mGroupLayout.setOnTouchListener(new View.OnTouchListener() {
    				@Override
    				public boolean onTouch(View aView, MotionEvent aMotionEvent) {
    					switch (aMotionEvent.getAction()) {
    					case MotionEvent.ACTION_DOWN:
    					{
    						CommonUtility.startGroupManageActivity(CardHolderActivity.this, GroupManageActivity.class, false);
    					}
    					break;
    					default:
    						break;
    					};
    					return true;
    				}
    			});
        	}
        }
        
        // ++++ cloud system +++++
        mCloudBarLayout = (LinearLayout) findViewById(R.id.cloud_function_bar);
        if (null != mCloudBarLayout) {
            if (!mIsCloudEnable) {
                mCloudBarLayout.setVisibility(View.GONE);
            } else {
            	mCloudBarLayout.setVisibility(View.VISIBLE);
            }
        }
        // ---- cloud system -----
        
        // ++++ share +++++
        mFunctionBarLayout = (LinearLayout) findViewById(R.id.cardholder_function_bar);
        if (null != mFunctionBarLayout) {
            if (!mIsCloudEnable) {
                if (!mIsEditMode) {
                    mFunctionBarLayout.setVisibility(View.GONE);
                } else {
                    mFunctionBarLayout.setVisibility(View.VISIBLE);
                }
                // In non-cloud mode the cloud bar is hidden again here, so mCloudBarLayout must be
                // non-null whenever the function bar is.
                mCloudBarLayout.setVisibility(View.GONE);
            } else {
                mFunctionBarLayout.setVisibility(View.GONE);
            }
        }
        // ---- share -----
        
        if( mCardInfoList.size() > 0 && mGlobal.mSelectedIndex < mCardInfoList.size() ){
        	mListView.setSelection(mGlobal.mSelectedIndex);
        }
    }

    /**
     * Builds a single smsto: URI from the checked cards; for example, values "0911" and "0922"
     * give "smsto:0911;0922". Each checked status is compared with every non-separator row by card
     * ID, so the cost is checked statuses times rows.
     */
    private void sendGroupSMS()
    {
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                .getCheckItem();
        if (null == ptrCheckBoxStatus) {
            return;
        }

        boolean bFirst = true;
        String getFieldValue = "smsto:";
        for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
        {
            for (CardInfoItem obj : mContentList)
            {
                if (!obj.getIsSeparation() && obj.getCardID() != null
                        && ptr.mIsCheck
                        && ptr.mCardID.equals(obj.getCardID()))
                {
                    // The first recipient is taken only once a card yields a non-empty value, so
                    // earlier checked cards with no value are skipped and the URI never starts
                    // with ";".
                    if (bFirst)
                    {
                        String getMobile = WCXF_Utility.querySpecificField(
                                this, obj.getCardID(), 6, 603);

                        if (null != getMobile && getMobile.length() > 0)
                        {
                            bFirst = false;
                            getFieldValue = getFieldValue + getMobile;
                        }
                        continue;
                    }
                    getFieldValue = getFieldValue
                            + ";"
                            + WCXF_Utility.querySpecificField(this,
                                    obj.getCardID(), 6, 603);
                }
            }
        }
        // A card's field can hold several values separated by newlines, and each becomes its own
        // recipient; for example "0911\n0922" becomes "0911;0922".
        getFieldValue = getFieldValue.replaceAll("\n", ";");
        Intent getIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse(getFieldValue));

        if (null != getIntent)
        {
            startActivity(Intent.createChooser(getIntent, null));
        }

        // Records that an external activity was launched from the share flow.
        mIsIntent = true;
    }

    /**
     * Builds a single mailto: URI from the checked cards using the same matching as sendGroupSMS.
     */
    private void sendGroupEmail()
    {
        ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                .getCheckItem();
        if (null == ptrCheckBoxStatus) {
            return;
        }

        boolean bFirst = true;
        String getFieldValue = "mailto:";
        for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
        {
            for (CardInfoItem obj : mContentList)
            {
                if (!obj.getIsSeparation() && obj.getCardID() != null
                        && ptr.mIsCheck
                        && ptr.mCardID.equals(obj.getCardID()))
                {
                    // Unlike the SMS version, the first matched card is taken even if its value is
                    // empty, and every later card is joined with ",".
                    if (bFirst)
                    {
                        bFirst = false;
                        getFieldValue = getFieldValue
                                + WCXF_Utility
                                        .querySpecificField(this,
                                        		obj.getCardID(),
                                                7, -1);
                        continue;
                    }
                    getFieldValue = getFieldValue
                            + ","
                            + WCXF_Utility.querySpecificField(this,
                            		obj.getCardID(), 7, -1);
                }
            }
        }
        // Newlines become commas so that several addresses stored on one card become separate
        // recipients.
        getFieldValue = getFieldValue.replaceAll("\n", ",");
        Intent actionIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse(getFieldValue));

        if (null != actionIntent)
        {
            startActivity(Intent.createChooser(actionIntent, null));
        }

        mIsIntent = true;
    }

    /**
     * @return int number of selected records
     */
    private int countSelectNumber()
    {
        int count = 0;
        if (null != mCardAdapter)
        {
            ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                    .getCheckItem();
            if (null == ptrCheckBoxStatus) {
                return 0;
            }
            for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus) {
                if (ptr.mIsCheck) {
                    count = count + 1;
                }
            }
        }
        return count;
    }

    /**
     * Writes the checked cards, or after a long click the current card, into one .vcf file with a
     * generated export name and offers it through ACTION_SEND_MULTIPLE.
     */
    private void makeVCFtoMail()
    {
        boolean isHaveContext = false;
        String getCardID = null;
        
        ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
        String vcard_filename = CommonUtility.getAbsoluteFileName(this,
                4,
                DateUtility.getExportFileName(),
                ".vcf");
        CommonUtility.makeTempDirectory(this);
        // Overwritten on every share, so only the most recent export path is kept.
        mSendFilePath = vcard_filename; 
        
        // A long click shares only the current card model; otherwise every checked card goes into
        // one file.
        if (!mIsLongClick)
        {
            try
            {
                int count = 0;
                BufferedWriter vCardBuff = new BufferedWriter(
                        new FileWriter(vcard_filename));
                ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                        .getCheckItem();
                if (null != ptrCheckBoxStatus) {
                    for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
                    {
                        for (CardInfoItem obj : mContentList)
                        {
                            if (!obj.getIsSeparation() && obj.getCardID() != null
                                    && ptr.mIsCheck
                                    && ptr.mCardID.equals(obj.getCardID()))
                            {
                            	count = count + 1;
                            	getCardID = obj.getCardID();
                                String photo_filename = CommonUtility
                                        .getAbsoluteFileName(this,
                                                0,
                                                getCardID,
                                                "Photo.jpg");
                                byte[] photo = BitmapUtility
                                        .getPhotoFileFromPath(this, photo_filename);
                                if (null != vCardBuff)
                                {
                                    VCardIO.getInstance().doExport(this,
                                            vCardBuff, getCardID, photo);
                                }
                            }
                        }
                    }
                    // The .vcf URI is added whenever a check list exists, even when no card
                    // matched.
                    uriList.add(Uri.parse("file://" + vcard_filename));
                    
                    // The front image and the body text are added only when exactly one card was
                    // exported. getCardID holds the last matched card, which is the only one in
                    // that case.
                    if(count == 1) {
                    	isHaveContext = true;
                    	//attach Front.jpg
                        String card_filename = CommonUtility.getAbsoluteFileName(
                                this, 0,
                                getCardID, "Front.jpg");
                        File ptrInputFile = new File(card_filename);
                        if (ptrInputFile != null && ptrInputFile.exists())
                        {                    
                            uriList.add(Uri.parse("file://" + card_filename));
                        }
                    }
                }
                // Closing flushes the buffered vCard data into the file before it is attached.
                vCardBuff.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // The flag is reset before the export, so a failure still sends the next share down
            // the checked-cards path.
            mIsLongClick = false;
            try {            	
                WCXF_CardModel ptrCardModel = CommonUtility
                        .getCardModel(this);
                if (null != ptrCardModel) {
                	getCardID = ptrCardModel.mWCCardInfo.mCardID;
                    String photo_filename = CommonUtility
                            .getAbsoluteFileName(
                                    this,
                                    0,
                                    getCardID,
                                    "Photo.jpg");
                    byte[] photo = BitmapUtility.getPhotoFileFromPath(
                            this, photo_filename);

                    BufferedWriter vCardBuff = new BufferedWriter(
                            new FileWriter(vcard_filename));

                    if (null != vCardBuff)
                    {
                        VCardIO.getInstance().doExport(this, vCardBuff, getCardID,
                                photo);
                        vCardBuff.close();
                        uriList.add(Uri.parse("file://" + vcard_filename));
                        
                        String card_filename = CommonUtility.getAbsoluteFileName(
                                this, 0,
                                getCardID, "Front.jpg");
                        File ptrInputFile = new File(card_filename);                   
                        if (ptrInputFile != null && ptrInputFile.exists()){                                          
                            uriList.add(Uri.parse("file://" + card_filename));
                        }
                    }
                    isHaveContext = true;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }        
        // The chooser is launched only if at least one attachment was collected; an IOException
        // before a URI is added means nothing is sent.
        if (uriList.size() > 0){
            Intent emailIntent = new Intent(
                    Intent.ACTION_SEND_MULTIPLE);
            if (null != emailIntent) {
                emailIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uriList);
                emailIntent.setType("text/plain");                		                
                if(isHaveContext){
                	String getText = CommonUtility.getSelectedFieldValues(this, mFieldCheckStatus, getCardID, true);
                	emailIntent.putExtra(Intent.EXTRA_TEXT, getText);
                }
                // The result comes back with request code 1000, so the result handler must use the
                // same code.
                startActivityForResult(Intent.createChooser(emailIntent, null),
                        1000);
                mIsIntent = true;
            }
        }
    }

    /**
     * Same flow as makeVCFtoMail, but all matched card IDs go into one .wcxf export call.
     */
    private void makeWCXFtoMail()
    {
    	boolean isHaveContext = false;
        String getCardID = null;
        
        ArrayList<Parcelable> uriList = new ArrayList<Parcelable>();
        String wcxf_filename = CommonUtility.getAbsoluteFileName(this, 4, DateUtility.getExportFileName(), ".wcxf");                    

        CommonUtility.makeTempDirectory(this);
        mSendFilePath = wcxf_filename;
        if (!mIsLongClick)
        {
            final ArrayList<CardAdapter.CardStatus> ptrCheckBoxStatus = mCardAdapter
                    .getCheckItem();
            if (null != ptrCheckBoxStatus) {
                int count = 0;
                ArrayList<String> aCardIDs = new ArrayList<String>();
                for (CardAdapter.CardStatus ptr : ptrCheckBoxStatus)
                {
                    for (CardInfoItem obj : mContentList)
                    {
                        if (!obj.getIsSeparation() && obj.getCardID() != null
                                && ptr.mIsCheck
                                && ptr.mCardID.equals(obj.getCardID()))
                        {
                        	count = count + 1;
                            aCardIDs.add(obj.getCardID());
                        }
                    }
                }                        
                
                WCXF_Utility.exportWCXF(this, wcxf_filename, aCardIDs, null, false);
                uriList.add(Uri.parse("file://" + wcxf_filename));
                // The body text is requested only when exactly one card was exported.
                if(count ==1) {        
                	isHaveContext = true;
                }
            }
            // This flag is set only on the checked-cards path; the long-click path leaves it as it
            // was.
            mIsExportSucess = true;
        } else {
            WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(this);
            ArrayList<String> aCardIDs = new ArrayList<String>();       
            aCardIDs.add(ptrCardModel.mWCCardInfo.mCardID);
            WCXF_Utility.exportWCXF(this, wcxf_filename, aCardIDs, null, false);  
            uriList.add(Uri.parse("file://" + wcxf_filename));

            // The flag is reset so the next share goes back to the checked set.
            mIsLongClick = false;
            getCardID = ptrCardModel.mWCCardInfo.mCardID;
        }        
        
        if (uriList.size() > 0){
            Intent emailIntent = new Intent(
                    Intent.ACTION_SEND_MULTIPLE);
            if (null != emailIntent) {
                emailIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, uriList);
                emailIntent.setType("text/plain");                		                
                if(isHaveContext){
                    String getText = CommonUtility
                                    .getSelectedFieldValues(this,
                                            mFieldCheckStatus, getCardID,
                                            true);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getText);
                }
                startActivityForResult(Intent.createChooser(emailIntent, null),
                        1000);
                mIsIntent = true;
            }
        }
    }   
}
