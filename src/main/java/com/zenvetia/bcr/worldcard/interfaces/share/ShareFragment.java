/*
 * Builds a screen where the user picks an output format, and for plain-text sharing the card
 * fields to include, then turns the given card IDs into files or text. In share mode, UriTask
 * builds files or a text body in the background and hands the result to the system chooser. In
 * export mode, ExportTask writes one or more files. If a cloud destination was chosen in
 * ExportActivity, ExportTask passes the paths to UploadTask, which creates a folder and uploads
 * the files one at a time. The chosen format is held in mFileFormat and saved to
 * AppPreferenceManager, so the last choice comes back next time. Share and export mode give the
 * same format code different meanings.
 */
package com.zenvetia.bcr.worldcard.interfaces.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.exchange.CSV_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * A fragment used in two modes chosen by mActionType, one of the ACTION_TYPE values. The same
 * layout is reused in both modes; the mode decides which rows are visible, which preference stores
 * the format, and which task the action button starts.
 */
public class ShareFragment extends Fragment {
    private static final String TAG = "ShareFragment";
    private static final String ARG_SHARED_CARD_IDS = "sharedCardIDs";
    private static final String ARG_ACTION_TYPE = "actionType";

    /**
     * One of ACTION_TYPE.SHARE (0) or ACTION_TYPE.EXPORT (1); every mode-dependent switch in this
     * class handles just these two values.
     */
    private int mActionType;
    private CheckBox mCheckBoxTextAddress;
    private RadioButton mCheckBoxCSVGmail;
    private RadioButton mCheckBoxCSVOutlook;
    private RadioButton mCheckBoxImage;
    private RadioButton mCheckBoxText;
    private CheckBox mCheckBoxTextCompany;
    private CheckBox mCheckBoxTextEmail;
    private CheckBox mCheckBoxTextIM;
    private CheckBox mCheckBoxTextName;
    private CheckBox mCheckBoxTextPhone;
    private CheckBox mCheckBoxTextWeb;
    private RadioButton mCheckBoxVCF;
    private RadioButton mCheckBoxWCXF;
    private RadioButton mCheckBoxXLSX;
    /**
     * Format code read by the task started from the action button; the same number means different
     * formats per mode, for example 3 is image when sharing but CSV (Outlook) when exporting.
     */
    private int mFileFormat;
    private LinearLayout mLinearLayoutTextSelector;
    /**
     * IDs of the cards to share or export; the tasks walk it in order, and the list index feeds
     * file numbering in the VCF and image paths.
     */
    private ArrayList<String> mSharedCardIDs = new ArrayList<>();
    private Activity mActivity;
    private ProgressDialog mExportProgressDialog;
    /**
     * Share of the export progress bar given to uploading. The remaining 0.30 (about 30 points)
     * covers building the files locally.
     */
    private final double PERCENTAGE_OF_CLOUD_PROGRESS = 0.70;

    /**
     * Sets the fields directly and also stores them in the arguments Bundle, so onCreate can
     * restore them when the system recreates the fragment with its empty constructor.
     */
    public static synchronized ShareFragment newInstance(ArrayList<String> sharedCardIDs, int actionType) {
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.mSharedCardIDs = sharedCardIDs;
        shareFragment.mActionType = actionType;
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_SHARED_CARD_IDS, sharedCardIDs);
        args.putInt(ARG_ACTION_TYPE, actionType);
        shareFragment.setArguments(args);
        return shareFragment;
    }

    /**
     * Keeps the host activity for dialogs, toasts, preferences and finish(); the tasks use it
     * after their background work.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Reads the arguments back. A missing ID list leaves the current list in place, and a missing
     * action type falls back to the value already in the field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> ids = args.getStringArrayList(ARG_SHARED_CARD_IDS);
            if (ids != null) {
                mSharedCardIDs = ids;
            }
            mActionType = args.getInt(ARG_ACTION_TYPE, mActionType);
        }
    }

    /**
     * Binds every row and button in one pass: title texts per mode, one click listener per format
     * row, restoring the saved format, the text-field check boxes and the action button. The
     * format listeners use mLinearLayoutTextSelector, which is assigned later in this method; that
     * is fine because clicks can only come after the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_share, container, false);
        FrameLayout frameLayoutBackButton = (FrameLayout) view.findViewById(R.id.frameLayout_BackButton);
        // Share mode ends the whole activity, while export mode only removes this fragment so the
        // host activity stays open.
        frameLayoutBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mActivity.finish();
                        break;
                    case ACTION_TYPE.EXPORT:
                        getActivity().getSupportFragmentManager().beginTransaction().remove(ShareFragment.this).commit();
                        break;
                }
            }
        });

        TextView textViewTitle = (TextView) view.findViewById(R.id.textView_Title);
        TextView textViewSubTitleFormat = (TextView) view.findViewById(R.id.textView_SubTitle_Format);
        TextView textViewSubTitleTextInfo = (TextView) view.findViewById(R.id.textView_SubTitle_TextInfo);
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                textViewTitle.setText(R.string.Data_Share);
                textViewSubTitleFormat.setText(R.string.Tip_SelectSharedTextInfo);
                textViewSubTitleTextInfo.setText(R.string.Tip_sentence_SelectSharedTextInfo);
                break;
            case ACTION_TYPE.EXPORT:
                textViewTitle.setText(R.string.Data_Export);
                textViewSubTitleFormat.setText(R.string.Tip_SelectExportFileFormat);
                textViewSubTitleTextInfo.setText(R.string.Tip_sentence_SelectExportTextInfo);
                break;
        }

        // Kept final so the text row listener can scroll it down after the field selector appears.
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView_ItemList);

        // Format codes - share: 0 WCXF, 1 CSV (Gmail), 2 VCF, 3 image, 4 text, 5 CSV (Outlook), 6 XLSX
        // Format codes - export: 0 WCXF, 1 CSV (Gmail), 2 VCF, 3 CSV (Outlook), 4 XLSX
        mCheckBoxWCXF = (RadioButton) view.findViewById(R.id.checkBox_WCXF);
        // Each format radio button starts unchecked here; the saved format is re-checked further
        // down, once all buttons are bound.
        mCheckBoxWCXF.setChecked(false);
        FrameLayout frameLayoutCheckBoxWCXF = (FrameLayout) view.findViewById(R.id.frameLayout_ShareWCXF);
        frameLayoutCheckBoxWCXF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every format row follows the same order: clear all seven radio buttons, check
                // its own, hide the text field selector, then store the code in the field and in
                // the mode's preference.
                unCheckAllRadioButton();
                mCheckBoxWCXF.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);

                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 0;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 0);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 0;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 0);
                        break;
                }
            }
        });

        // The XLSX row uses code 6 when sharing and code 4 when exporting, matching the case
        // labels that UriTask and ExportTask switch on.
        mCheckBoxXLSX = (RadioButton) view.findViewById(R.id.checkBox_Excel);
        mCheckBoxXLSX.setChecked(false);
        FrameLayout frameLayoutCheckBoxXSLX = (FrameLayout) view.findViewById(R.id.frameLayout_ShareExcel);
        frameLayoutCheckBoxXSLX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxXLSX.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 6;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 6);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 4;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 4);
                        break;
                }
            }
        });

        // The Excel row is hidden below Lollipop (API 21). The saved format restore below can
        // still check the hidden button if that code was stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            frameLayoutCheckBoxXSLX.setVisibility(View.VISIBLE);
        } else {
            frameLayoutCheckBoxXSLX.setVisibility(View.GONE);
        }


        // CSV (Outlook) is code 5 in share mode and 3 in export mode. CSV (Gmail), WCXF and VCF
        // keep the same codes, 1, 0 and 2, in both modes.
        mCheckBoxCSVOutlook = (RadioButton) view.findViewById(R.id.checkBox_CSVOutlook);
        mCheckBoxCSVOutlook.setChecked(false);
        FrameLayout frameLayoutCheckBoxCSVOutlook = (FrameLayout) view.findViewById(R.id.frameLayout_ShareCSVOutlook);
        frameLayoutCheckBoxCSVOutlook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxCSVOutlook.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 5;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 5);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 3;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 3);
                        break;
                }
            }
        });

        mCheckBoxCSVGmail = (RadioButton) view.findViewById(R.id.checkBox_CSVGmail);
        mCheckBoxCSVGmail.setChecked(false);
        FrameLayout frameLayoutCheckBoxCSVGmail = (FrameLayout) view.findViewById(R.id.frameLayout_ShareCSVGmail);
        frameLayoutCheckBoxCSVGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxCSVGmail.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 1;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 1);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 1;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 1);
                        break;
                }
            }
        });

        mCheckBoxVCF = (RadioButton) view.findViewById(R.id.checkBox_VCF);
        mCheckBoxVCF.setChecked(false);
        FrameLayout frameLayoutCheckBoxVCF = (FrameLayout) view.findViewById(R.id.frameLayout_ShareVCF);
        frameLayoutCheckBoxVCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxVCF.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                switch (mActionType) {
                    case ACTION_TYPE.SHARE:
                        mFileFormat = 2;
                        AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 2);
                        break;
                    case ACTION_TYPE.EXPORT:
                        mFileFormat = 2;
                        AppPreferenceManager.getInstance().setExportedFileFormat(mActivity, 2);
                        break;
                }
            }
        });

        mCheckBoxImage = (RadioButton) view.findViewById(R.id.checkBox_Image);
        mCheckBoxImage.setChecked(false);
        FrameLayout frameLayoutCheckBoxImage = (FrameLayout) view.findViewById(R.id.frameLayout_ShareImage);
        // Image and text sharing only exist in share mode, so their rows are hidden when
        // exporting; their listeners therefore write only the shared-format preference.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                frameLayoutCheckBoxImage.setVisibility(View.VISIBLE);
                break;
            case ACTION_TYPE.EXPORT:
                frameLayoutCheckBoxImage.setVisibility(View.GONE);
                break;
        }

        frameLayoutCheckBoxImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unCheckAllRadioButton();
                mCheckBoxImage.setChecked(true);
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                // Code 3 here is the share-mode image format; the same number is CSV (Outlook) in
                // ExportTask.
                mFileFormat = 3;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 3);
            }
        });

        mCheckBoxText = (RadioButton) view.findViewById(R.id.checkBox_Text);
        mCheckBoxText.setChecked(false);
        final FrameLayout frameLayoutCheckBoxText = (FrameLayout) view.findViewById(R.id.frameLayout_ShareText);
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                frameLayoutCheckBoxText.setVisibility(View.VISIBLE);
                break;
            case ACTION_TYPE.EXPORT:
                frameLayoutCheckBoxText.setVisibility(View.GONE);
                break;
        }

        // Unlike the other format rows, this one shows the field selector instead of hiding it,
        // and it stores code 4, which is text in share mode.
        frameLayoutCheckBoxText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLinearLayoutTextSelector.setVisibility(View.VISIBLE);
                // Scrolls to the bottom only when text was not already selected, so the newly
                // shown field list comes into view. The scroll is posted so it runs after the
                // selector has been laid out at its new height.
                if (!mCheckBoxText.isChecked()) {
                    mLinearLayoutTextSelector.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }

                unCheckAllRadioButton();
                mCheckBoxText.setChecked(true);

                mFileFormat = 4;
                AppPreferenceManager.getInstance().setSharedFileFormat(mActivity, 4);
            }
        });

        // Restores the last used format for this mode. A stored code with no matching case leaves
        // every button unchecked, but mFileFormat still takes that code, so the action button runs
        // whatever branch the task has for it.
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                // Retrieve the file format that previously shared
                int mSharedFileFormatCode = AppPreferenceManager.getInstance().getSharedFileFormat(mActivity);
                switch (mSharedFileFormatCode) {
                    case 0:
                        mCheckBoxWCXF.setChecked(true);
                        break;
                    case 6:
                        mCheckBoxXLSX.setChecked(true);
                        break;
                    case 5:
                        mCheckBoxCSVOutlook.setChecked(true);
                        break;
                    case 1:
                        mCheckBoxCSVGmail.setChecked(true);
                        break;
                    case 2:
                        mCheckBoxVCF.setChecked(true);
                        break;
                    case 3:
                        mCheckBoxImage.setChecked(true);
                        break;
                    case 4:
                        mCheckBoxText.setChecked(true);
                        break;
                }
                mFileFormat = mSharedFileFormatCode;
                break;
            case ACTION_TYPE.EXPORT:
                // Retrieve the file format that previously exported
                int mExportedFileFormatCode = AppPreferenceManager.getInstance().getExportedFileFormat(mActivity);
                switch (mExportedFileFormatCode) {
                    case 0:
                        mCheckBoxWCXF.setChecked(true);
                        break;
                    case 4:
                        mCheckBoxXLSX.setChecked(true);
                        break;
                    case 3:
                        mCheckBoxCSVOutlook.setChecked(true);
                        break;
                    case 1:
                        mCheckBoxCSVGmail.setChecked(true);
                        break;
                    case 2:
                        mCheckBoxVCF.setChecked(true);
                        break;
                }
                mFileFormat = mExportedFileFormatCode;
                break;
        }

        // Assigned only after the restore above, so its visibility can follow the restored text
        // button: shown when sharing as text, otherwise hidden.
        mLinearLayoutTextSelector = (LinearLayout) view.findViewById(R.id.linearLayout_TextSelector);
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                mLinearLayoutTextSelector.setVisibility(mCheckBoxText.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case ACTION_TYPE.EXPORT:
                mLinearLayoutTextSelector.setVisibility(View.GONE);
                break;
        }

        // TextView - Name
        mCheckBoxTextName = (CheckBox) view.findViewById(R.id.checkBox_TextName);
        // Each of the seven field check boxes starts from its own saved preference, and these
        // preferences are shared-text settings used in both modes.
        mCheckBoxTextName.setChecked(AppPreferenceManager.getInstance().getSharedTextFromName(mActivity));
        FrameLayout frameLayoutTextName = (FrameLayout) view.findViewById(R.id.frameLayout_TextName);
        frameLayoutTextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row acts as the toggle: flip the box, then save its new state right
                // away, so the preference always matches the screen.
                mCheckBoxTextName.setChecked(!mCheckBoxTextName.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromName(mActivity, mCheckBoxTextName.isChecked());
            }
        });

        // TextView - Company
        mCheckBoxTextCompany = (CheckBox) view.findViewById(R.id.checkBox_TextCompany);
        mCheckBoxTextCompany.setChecked(AppPreferenceManager.getInstance().getSharedTextFromCompany(mActivity));
        FrameLayout frameLayoutTextCompany = (FrameLayout) view.findViewById(R.id.frameLayout_TextCompany);
        frameLayoutTextCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextCompany.setChecked(!mCheckBoxTextCompany.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromCompany(mActivity, mCheckBoxTextCompany.isChecked());
            }
        });

        // TextView - Phone
        mCheckBoxTextPhone = (CheckBox) view.findViewById(R.id.checkBox_TextPhone);
        mCheckBoxTextPhone.setChecked(AppPreferenceManager.getInstance().getSharedTextFromPhone(mActivity));
        FrameLayout frameLayoutTextPhone = (FrameLayout) view.findViewById(R.id.frameLayout_TextPhone);
        frameLayoutTextPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextPhone.setChecked(!mCheckBoxTextPhone.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromPhone(mActivity, mCheckBoxTextPhone.isChecked());
            }
        });

        // TextView - Address
        mCheckBoxTextAddress = (CheckBox) view.findViewById(R.id.checkBox_TextAddress);
        mCheckBoxTextAddress.setChecked(AppPreferenceManager.getInstance().getSharedTextFromAddress(mActivity));
        FrameLayout frameLayoutTextAddress = (FrameLayout) view.findViewById(R.id.frameLayout_TextAddress);
        frameLayoutTextAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextAddress.setChecked(!mCheckBoxTextAddress.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromAddress(mActivity, mCheckBoxTextAddress.isChecked());
            }
        });

        // TextView - Email
        mCheckBoxTextEmail = (CheckBox) view.findViewById(R.id.checkBox_TextEmail);
        mCheckBoxTextEmail.setChecked(AppPreferenceManager.getInstance().getSharedTextFromEmail(mActivity));
        FrameLayout frameLayoutTextEmail = (FrameLayout) view.findViewById(R.id.frameLayout_TextEmail);
        frameLayoutTextEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextEmail.setChecked(!mCheckBoxTextEmail.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromEmail(mActivity, mCheckBoxTextEmail.isChecked());
            }
        });

        // TextView - Web
        mCheckBoxTextWeb = (CheckBox) view.findViewById(R.id.checkBox_TextWeb);
        mCheckBoxTextWeb.setChecked(AppPreferenceManager.getInstance().getSharedTextFromWeb(mActivity));
        FrameLayout frameLayoutTextWeb = (FrameLayout) view.findViewById(R.id.frameLayout_TextWeb);
        frameLayoutTextWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextWeb.setChecked(!mCheckBoxTextWeb.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromWeb(mActivity, mCheckBoxTextWeb.isChecked());
            }
        });

        // TextView - IM
        mCheckBoxTextIM = (CheckBox) view.findViewById(R.id.checkBox_TextIM);
        mCheckBoxTextIM.setChecked(AppPreferenceManager.getInstance().getSharedTextFromIM(mActivity));
        FrameLayout frameLayoutTextIM = (FrameLayout) view.findViewById(R.id.frameLayout_TextIM);
        frameLayoutTextIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxTextIM.setChecked(!mCheckBoxTextIM.isChecked());
                AppPreferenceManager.getInstance().setSharedTextFromIM(mActivity, mCheckBoxTextIM.isChecked());
            }
        });

        // Picks the share or export icon. setBackground only exists from Jelly Bean (API 16), so
        // older devices use setBackgroundDrawable.
        ImageView imageViewActionIcon = (ImageView) view.findViewById(R.id.imageView_ActionIcon);
        switch (mActionType) {
            case ACTION_TYPE.SHARE:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    imageViewActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
                else
                    imageViewActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_share));
                break;
            case ACTION_TYPE.EXPORT:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    imageViewActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
                else
                    imageViewActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_export));
                break;
        }

        // The action button checks the input, gathers the selected field types, then starts the
        // task that matches the mode and, for export, the destination.
        FrameLayout frameLayoutActionButton = (FrameLayout) view.findViewById(R.id.frameLayout_ActionButton);
        frameLayoutActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays true unless a check below finds nothing to send, in which case a toast is
                // shown and no task starts.
                boolean readyToNextStep = true;

                if (mCheckBoxImage.isChecked()) {
                    // 沒圖片要檢查
                    boolean hasCard = false;
                    // Image sharing goes ahead if at least one card has a front image file; the
                    // loop stops at the first card that has one.
                    for (String cardId : mSharedCardIDs) {
                        if (FileUtil.isFileExists(ImageManager.getCardImagePath(cardId, true))) {
                            hasCard = true;
                            break;
                        }
                    }

                    if (!hasCard) {
                        Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();
                        readyToNextStep = false;
                    }
                }

                if (readyToNextStep) {
                    // Field type codes are added in the row order shown on screen: name, company,
                    // phone, address, email, web, IM. UriTask writes text fields in this list
                    // order for each card. The list is built in every format but is only read by
                    // the text branch.
                    ArrayList<Integer> fieldCategoryTypes = new ArrayList<>();
                    if (mCheckBoxTextName.isChecked()) {
                        fieldCategoryTypes.add(1); // name
                    }

                    if (mCheckBoxTextCompany.isChecked()) {
                        fieldCategoryTypes.add(2); // company
                    }

                    if (mCheckBoxTextPhone.isChecked()) {
                        fieldCategoryTypes.add(6); // phone
                    }

                    if (mCheckBoxTextAddress.isChecked()) {
                        fieldCategoryTypes.add(3); // address
                    }

                    if (mCheckBoxTextEmail.isChecked()) {
                        fieldCategoryTypes.add(7); // email
                    }

                    if (mCheckBoxTextWeb.isChecked()) {
                        fieldCategoryTypes.add(8); // web
                    }

                    if (mCheckBoxTextIM.isChecked()) {
                        fieldCategoryTypes.add(9); // IM
                    }

                    switch (mActionType) {
                        case ACTION_TYPE.SHARE:
                            new UriTask(fieldCategoryTypes).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case ACTION_TYPE.EXPORT:
                            // The export destination comes from a static field on ExportActivity.
                            // Positions 2 to 4 need a network connection before the task starts;
                            // any other value starts nothing.
                            switch (ExportActivity.mClickedPosition) {
                                case 1: // local storage
                                    new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    break;
                                case 2: // cloud storage
                                case 3:
                                case 4:
                                    if (NetworkUtil.isConnected(mActivity)) {
                                        new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                            }
                            break;
                    }

                }
            }
        });
        return view;
    }

    /**
     * Clears all seven format radio buttons. They are not in one RadioGroup, so each row listener
     * calls this before checking its own button to keep exactly one checked.
     */
    void unCheckAllRadioButton() {
        mCheckBoxWCXF.setChecked(false);
        mCheckBoxXLSX.setChecked(false);
        mCheckBoxCSVOutlook.setChecked(false);
        mCheckBoxCSVGmail.setChecked(false);
        mCheckBoxVCF.setChecked(false);
        mCheckBoxImage.setChecked(false);
        mCheckBoxText.setChecked(false);
    }

    /**
     * True only while the activity is set and not finishing and this fragment is added, not being
     * removed and not detached. UriTask checks it before touching its progress dialog.
     */
    private boolean isFragmentAlive() {
        return (mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached());
    }

    /**
     * Uploads the exported files to the logged-in cloud account inside a "data_exchange" folder.
     * doInBackground starts asynchronous calls and polls volatile flags until the callbacks report
     * that they are done.
     */
    public class UploadTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Result returned to onPostExecute: 0 counts as success, and any other value shows the
         * failure toast. Each upload callback overwrites it, so after several files it holds the
         * last file's code.
         */
        int mReturnCode = 0;
        /**
         * True while the folder creation callback is pending; the wait loop in doInBackground
         * polls it.
         */
        volatile boolean mIsCreatingFolder = false;
        /**
         * True while an upload chain is running. It is set from each uploadFile return value and
         * cleared when the last file's callback arrives.
         */
        volatile boolean mIsUploadingFile = false;
        /**
         * Position in the params array of the file now uploading; it is advanced in the callback,
         * and the progress formula reads it.
         */
        private int mFileListIndex;
        private int mFileListLength;
        /**
         * Fraction of the cloud share taken by one file, 1/n. With 4 files it is 0.25, so each
         * finished file adds 0.25 × 0.70 = 17.5 points.
         */
        private double mSubPercentage;
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1.0 - PERCENTAGE_OF_CLOUD_PROGRESS;

        /**
         * Uploads params[mFileListIndex] and, from its onReturn callback, calls itself for the
         * next index. This chains the files strictly one after another, never in parallel.
         */
        private void uploadFileList(final CloudEntry parentFolder, final String[] params) {
            mIsUploadingFile = CloudStorageManager.getInstance().uploadFile(mActivity, parentFolder, new File(params[mFileListIndex]).getName(), params[mFileListIndex],
                    0, new CloudListener() {
                        @Override
                        public void onProgress(int type, long downloaded, long filesize) {
                            if (mExportProgressDialog != null) {
                                // Local share plus finished files plus the current file's
                                // fraction. With 2 files, index 1 half done: 0.30 + 0.5 × 0.70 ×
                                // (1 + 0.5) = 0.825, shown as 82.
                                double percentage = PERCENTAGE_OF_LOCAL_PROGRESS + (mSubPercentage * PERCENTAGE_OF_CLOUD_PROGRESS * ((double) mFileListIndex + ((double) downloaded / (double) filesize)));
                                int value = (int) (100.0 * percentage);
                                mExportProgressDialog.setProgress(value);
                            }
                        }

                        @Override
                        public void onReturn(int ID, int returnCode, String msg, Object object) {
                            Log.d(TAG, "returnCode = " + returnCode + ", message: " + msg);

                            mReturnCode = returnCode;

                            // If more files remain, advance the index, show progress at that
                            // file's start and upload it. With 2 files after the first: 0.30 + 0.5
                            // × 0.70 × 1 = 0.65, shown as 65.
                            if (mFileListIndex < mFileListLength - 1) {
                                mFileListIndex++;

                                if (mExportProgressDialog != null) {
                                    double percentage = PERCENTAGE_OF_LOCAL_PROGRESS + (mSubPercentage * PERCENTAGE_OF_CLOUD_PROGRESS * (double) mFileListIndex);
                                    int value = (int) (100.0 * percentage);
                                    mExportProgressDialog.setProgress(value);
                                }
                                // Called before this callback returns, so mIsUploadingFile takes
                                // the next call's result before the wait loop can see the chain as
                                // finished.
                                uploadFileList(parentFolder, params);

                            } else {
                                // Last file done: clear the busy flag so the wait loop can exit,
                                // and reset the index for any later use of this task.
                                mIsUploadingFile = false;
                                mFileListIndex = 0;
                            }
                            Log.d(TAG, "mIsUploadingFile set false");
                        }
                    });
        }

        /**
         * params holds the local paths built by ExportTask. Returns 0 on success, or -1 when not
         * logged in or the folder could not be made; otherwise the last upload's code.
         */
        @Override
        protected Integer doInBackground(final String... params) {
            mFileListLength = params.length;
            // Assumes at least one path. ExportTask only starts this task when its list is not
            // empty.
            mSubPercentage = 1.0 / (double) mFileListLength;
            String rootFolderName = "WorldCard";
            // Provider 4 gets no root folder name
            if (CloudStorageManager.getServiceProvider() == 4) {
                rootFolderName = "";
            }

            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // The folder "data_exchange" is created under the root folder, and its outcome
                // arrives through the callback. The busy flag is set before the call, and the
                // wait loop below waits for it only if the call returns true.
                mIsCreatingFolder = true;
                boolean isStarted = CloudStorageManager.getInstance().createFolder(mActivity, rootFolderName, "data_exchange", 0, new CloudListener() {

                    @Override
                    public void onReturn(int ID, int returnCode, String msg, Object object) {
                        Log.d(TAG, "returnCode = " + returnCode + ", message: " + msg);

                        // 0: created, -6: folder already exists
                        if (returnCode == 0 || returnCode == -6) {
                            mFileListIndex = 0;
                            // Starts the upload chain inside this callback and before
                            // mIsCreatingFolder is cleared below. The wait loop therefore sees
                            // mIsUploadingFile set before it sees creation end.
                            uploadFileList((CloudEntry) object, params);
                        } else {
                            mReturnCode = -1;
                        }

                        mIsCreatingFolder = false;
                    }

                    @Override
                    public void onProgress(int type, long downloaded, long filesize) {

                    }
                });

                // Polls every 100 ms. If createFolder did not start (isStarted false), only the
                // upload flag is checked, and that is still false, so the loop exits at once with
                // the current mReturnCode.
                while ((isStarted && mIsCreatingFolder) || mIsUploadingFile) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mReturnCode = -1;
            }

            // The local export files are deleted after the wait, whether the upload worked or
            // failed.
            for (String param : params) {
                FileUtil.deleteFile(param);
            }

            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            if (mExportProgressDialog != null && mExportProgressDialog.isShowing()) {
                mExportProgressDialog.dismiss();
            }

            if (returnCode != 0) {
                Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
            }

            mActivity.finish();

            super.onPostExecute(returnCode);
        }
    }

    /**
     * Writes the selected cards in the chosen export format. For local storage it finishes here;
     * for cloud destinations it passes the file paths to UploadTask. Its progress dialog is the
     * shared mExportProgressDialog, which UploadTask keeps updating and closes.
     */
    public class ExportTask extends AsyncTask<Void, Integer, ArrayList<String>> {
        final double PERCENTAGE_OF_LOCAL_PROGRESS = 1.0 - PERCENTAGE_OF_CLOUD_PROGRESS;
        private Handler mHandler = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable by back or by an outside touch, so the user waits until the export or
            // upload ends and the dialog is dismissed.
            mExportProgressDialog = new ProgressDialog(mActivity);
            mExportProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // An empty number format hides the "n/max" count, leaving only the percentage bar.
            mExportProgressDialog.setProgressNumberFormat("");
            mExportProgressDialog.setCancelable(false);
            mExportProgressDialog.setCanceledOnTouchOutside(false);
            mExportProgressDialog.show();

            // Created in onPreExecute, so this Handler belongs to the main thread. Exporters that
            // take it post progress messages here from the worker thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // For local export, the message's arg1 is used as the bar value as is. For
                    // cloud export it is scaled into the first 30 points, for example arg1 50
                    // becomes 15, leaving the rest for uploading.
                    switch (ExportActivity.mClickedPosition) {
                        case 1: // local storage
                            // Update the progress bar
                            if (msg.what == 1000
                                    || msg.what == CSV_IO.MESSAGE_CSV_STEP_COUNT) {
                                mExportProgressDialog.setProgress(msg.arg1);
                            }
                            break;
                        case 2: // cloud storage
                        case 3:
                        case 4:
                            // Update the progress bar
                            if (msg.what == 1000
                                    || msg.what == CSV_IO.MESSAGE_CSV_STEP_COUNT) {
                                int val = (int) (msg.arg1 * PERCENTAGE_OF_LOCAL_PROGRESS);
                                mExportProgressDialog.setProgress(val);
                            }
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }

        /**
         * Returns the paths of the files that were written. VCF gives one file per card, and the
         * other formats give one file for all cards. The list is empty if nothing was written or
         * the format code has no case.
         */
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> result = new ArrayList<>();
            String mPath = "";

            // Export-mode codes: 0 WCXF, 1 CSV (Gmail), 2 VCF, 3 CSV (Outlook), 4 XLSX. Only the
            // VCF branch sets progress itself; the others pass mHandler so the exporter can report
            // it.
            switch (mFileFormat) {
                case 2: // VCF
                    // A card whose vCard file does not exist after export is skipped. Its progress
                    // step is then also skipped, so the bar can end below the top.
                    for (int i = 0; i < mSharedCardIDs.size(); i++) {
                        mPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                        if (FileUtil.isFileExists(mPath)) {
                            result.add(mPath);
                            switch (ExportActivity.mClickedPosition) {
                                case 1: // local storage
                                    // Local bar by cards done: the first of 4 cards gives (0 + 1)
                                    // × 100 / 4 = 25.
                                    mExportProgressDialog.setProgress((int) ((i + 1) * 100.0 / mSharedCardIDs.size()));
                                    break;
                                case 2: // cloud storage
                                case 3:
                                case 4:
                                    // Cloud bar keeps to the local 30 points: the first of 4 cards
                                    // gives 1 × 30 / 4 = 7.5, truncated to 7.
                                    int value = (int) ((i + 1) * (100.0 * PERCENTAGE_OF_LOCAL_PROGRESS) / (double) mSharedCardIDs.size());
                                    mExportProgressDialog.setProgress(value);
                                    break;
                            }

                        }
                    }
                    break;
                case 1: // CSV (Gmail)
                    // The third argument selects the CSV layout; this branch passes 0 and the
                    // Outlook branch passes 4.
                    mPath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 0, mHandler);
                    if (FileUtil.isFileExists(mPath)) {
                        result.add(mPath);
                    }
                    break;
                case 3: // CSV (Outlook)
                    mPath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 4, mHandler);
                    if (FileUtil.isFileExists(mPath)) {
                        result.add(mPath);
                    }
                    break;
                case 0: // WCXF
                    mPath = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(mPath)) {
                        result.add(mPath);
                    }
                    break;
                case 4: // XLSX
                    mPath = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, mHandler);
                    if (FileUtil.isFileExists(mPath)) {
                        result.add(mPath);
                    }
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> filePathList) {
            // Any file written counts as success, even if some VCF cards were skipped.
            if (filePathList != null && filePathList.size() > 0) {
                // Cloud positions go on to upload with the dialog still open. Local export closes
                // the dialog, asks the media scanner to index the new files so they show up at
                // once, then finishes.
                switch (ExportActivity.mClickedPosition) {
                    case 2: // cloud storage
                    case 3:
                    case 4:
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePathList.toArray(new String[filePathList.size()]));
                        break;
                    case 1: // local storage
                        if (mExportProgressDialog != null && mExportProgressDialog.isShowing()) {
                            mExportProgressDialog.dismiss();
                        }

                        FileManager.callMediaScanner(mActivity, filePathList.toArray(new String[filePathList.size()]));

                        Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
                        mActivity.finish();
                        break;
                }
            } else {
                // Counts the cards before the first one that Card.queryCardExist finds, stopping
                // at that card.
                int countOfSelectedItems = 0;
                for (String id : mSharedCardIDs) {
                    if (Card.queryCardExist(id, 1)) {
                        break;
                    } else {
                        countOfSelectedItems++;
                    }
                }
                // The count equals the list size only when no listed card was found, including an
                // empty list. Then the "no card" message is shown instead of the general failure
                // message; either way the activity finishes.
                if (countOfSelectedItems == mSharedCardIDs.size()) {
                    Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
                }
                mActivity.finish();
            }

            super.onPostExecute(filePathList);
        }
    }

    /**
     * Builds a share Intent in the background from the share-mode format code and opens the system
     * chooser with it. mFieldTypesInText comes from the check boxes and is used only for text
     * sharing.
     */
    public class UriTask extends AsyncTask<Void, Integer, Intent> {
        /**
         * URIs for every file to attach; it becomes the EXTRA_STREAM list, or gives its single
         * item when only one image is shared.
         */
        ArrayList<Parcelable> mUriList = new ArrayList<>();
        /**
         * Plain-text body built by the text branch, one field value per line across all cards.
         */
        String mUriString = "";
        ArrayList<Integer> mFieldTypesInText;

        private ProgressDialog mProgressDialog = null;

        UriTask(ArrayList<Integer> fieldTypesInText) {
            mFieldTypesInText = fieldTypesInText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is only created while the fragment is alive; onPostExecute treats a null
            // dialog as nothing to dismiss.
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        /**
         * Share-mode codes: 0 WCXF, 1 CSV (Gmail), 2 VCF, 3 image, 4 text, 5 CSV (Outlook), 6
         * XLSX. Returns null when nothing could be built, and onPostExecute then shows the no-data
         * toast.
         */
        @Override
        protected Intent doInBackground(Void... params) {
            Intent result = null;
            String mPath = "";

            switch (mFileFormat) {
                case 2: // VCF
                    // More than 5 cards are packed into one zip; 5 or fewer are attached as
                    // separate .vcf files. For example, 6 cards give one zip and 3 cards give
                    // three attachments.
                    if (mSharedCardIDs.size() > 5) {

                        // To Zip
                        ArrayList<String> mVcfPathList = new ArrayList<>();

                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            mPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if (FileUtil.isFileExists(mPath)) {
                                mVcfPathList.add(mPath);
                            }
                        }

                        if (mVcfPathList.size() > 0) {
                            // The name carries the current local time to the second, for example
                            // "Vcf_yyyyMMdd_HHmmss.zip" filled in with that time.
                            String zipFileName = "Vcf_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                            if (FileUtil.zipFiles(mVcfPathList, FileManager.TEMP_PATH, zipFileName, null)) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(FileManager.TEMP_PATH + zipFileName));
                                    mUriList.add(fileUri);
                                } else {
                                    Uri fileUri = Uri.fromFile(new File(FileManager.TEMP_PATH + zipFileName));
                                    mUriList.add(fileUri);
                                }

                                // SEND_MULTIPLE is used even for the single zip, so receivers read
                                // a list from EXTRA_STREAM.
                                result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                result.setType("application/zip");
                                result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                            }
                        }
                    } else {
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            mPath = CardModelManager.exportVCardAndGetPath(mActivity, mSharedCardIDs.get(i), i);
                            if (FileUtil.isFileExists(mPath)) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(mPath));
                                    mUriList.add(fileUri);
                                } else {
                                    Uri fileUri = Uri.fromFile(new File(mPath));
                                    mUriList.add(fileUri);
                                }
                            }
                        }

                        // With no vCard file written, result stays null.
                        if ((mUriList != null) && (mUriList.size() > 0)) {
                            result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            result.setType("application/vcf");
                            result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    }
                    break;
                // CSV, WCXF and XLSX shares each export one file for all cards and pass null as
                // the handler, since this task shows only a spinner.
                case 1: // CSV (Gmail)
                    mPath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 0, null);
                    if (FileUtil.isFileExists(mPath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(mPath));
                            mUriList.add(fileUri);
                        } else {
                            Uri fileUri = Uri.fromFile(new File(mPath));
                            mUriList.add(fileUri);
                        }

                        result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        result.setType("application/csv");
                        result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 5: // CSV (Outlook)
                    mPath = CardModelManager.exportCSVAndGetPath(mActivity, mSharedCardIDs, 4, null);
                    if (FileUtil.isFileExists(mPath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(mPath));
                            mUriList.add(fileUri);
                        } else {
                            Uri fileUri = Uri.fromFile(new File(mPath));
                            mUriList.add(fileUri);
                        }

                        result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        result.setType("application/csv");
                        result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 0: // WCXF
                    mPath = CardModelManager.exportWCXFAndGetPath(mActivity, mSharedCardIDs, null);
                    if (FileUtil.isFileExists(mPath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(mPath));
                            mUriList.add(fileUri);
                        } else {
                            Uri fileUri = Uri.fromFile(new File(mPath));
                            mUriList.add(fileUri);
                        }

                        result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        result.setType("application/wcxf");
                        result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 6: // XLSX
                    mPath = CardModelManager.exportXLSXAndGetPath(mActivity, mSharedCardIDs, null);
                    if (FileUtil.isFileExists(mPath)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(mPath));
                            mUriList.add(fileUri);
                        } else {
                            Uri fileUri = Uri.fromFile(new File(mPath));
                            mUriList.add(fileUri);
                        }

                        result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        result.setType("application/xlsx");
                        result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                    }
                    break;
                case 3: // image
                    // Above 5 cards both sides of each card go into one zip. The zip is tried even
                    // if no image exists; when zipFiles returns false, no Intent is built.
                    if (mSharedCardIDs.size() > 5) {
                        ArrayList<String> mPathList = new ArrayList<>();

                        for (String cardId : mSharedCardIDs) {
                            String imgFilePath = ImageManager.getCardImagePath(cardId, true);
                            if (FileUtil.isFileExists(imgFilePath)) {
                                mPathList.add(imgFilePath);
                            }

                            imgFilePath = ImageManager.getCardImagePath(cardId, false);
                            if (FileUtil.isFileExists(imgFilePath)) {
                                mPathList.add(imgFilePath);
                            }
                        }

                        String zipFileName = "Img_" + DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault()) + ".zip";
                        if (FileUtil.zipFiles(mPathList, FileManager.TEMP_PATH, zipFileName, null)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(FileManager.TEMP_PATH + zipFileName));
                                mUriList.add(fileUri);
                            } else {
                                Uri fileUri = Uri.fromFile(new File(FileManager.TEMP_PATH + zipFileName));
                                mUriList.add(fileUri);
                            }

                            result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            result.setType("application/zip");
                            result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    } else {

                        // With 5 or fewer cards each image is copied to a readable name in
                        // TEMP_PATH. A card named "Card Name" in first place gives
                        // "01_Card_Name_Front.jpg" and "01_Card_Name_Back.jpg".
                        for (int i = 0; i < mSharedCardIDs.size(); i++) {
                            // Card name
                            CardModel card = Card.querySimpleCard(mActivity, mSharedCardIDs.get(i));
                            String defaultName = card.mDisplayName;
                            // A card whose display name fails StringUtil.isValid takes the
                            // localized "no name" string, so a file name is always produced.
                            if (!StringUtil.isValid(defaultName)) {
                                // default value
                                defaultName = mActivity.getResources().getString(R.string.Com_NoName);
                            }

                            // Create a specific file name
                            defaultName = defaultName.replace(" ", "_");
                            // The two-digit position prefix keeps files in list order and apart
                            // when two cards share a name.
                            defaultName = String.format("%02d_", (i + 1)) + defaultName;
                            String outputPath = FileManager.TEMP_PATH + defaultName;

                            // Front
                            String tempFilePath = ImageManager.getCardImagePath(mSharedCardIDs.get(i), true);
                            if (FileUtil.isFileExists(tempFilePath)) {
                                String sourceFile = tempFilePath;
                                String destFile = outputPath + "_Front.jpg";

                                // Any earlier copy at the same target is removed before copying.
                                FileUtil.deleteFile(destFile);
                                // Each copy is recorded in ShareActivity's
                                // mSharedFilePathShouldBeDelete list. The cast works because this
                                // task only starts in share mode.
                                if (FileUtil.copyFile(sourceFile, destFile)) {
                                    ((ShareActivity) mActivity).mSharedFilePathShouldBeDelete.add(destFile);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(destFile));
                                        mUriList.add(fileUri);
                                    } else {
                                        Uri fileUri = Uri.fromFile(new File(destFile));
                                        mUriList.add(fileUri);
                                    }
                                }
                            }

                            // Back
                            tempFilePath = ImageManager.getCardImagePath(mSharedCardIDs.get(i), false);
                            if (FileUtil.isFileExists(tempFilePath)) {
                                String sourceFile = tempFilePath;
                                String destFile = outputPath + "_Back.jpg";

                                FileUtil.deleteFile(destFile);
                                if (FileUtil.copyFile(sourceFile, destFile)) {
                                    ((ShareActivity) mActivity).mSharedFilePathShouldBeDelete.add(destFile);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri fileUri = FileProvider.getUriForFile(mActivity, mActivity.getResources().getString(R.string.bcr_file_authorities), new File(destFile));
                                        mUriList.add(fileUri);
                                    } else {
                                        Uri fileUri = Uri.fromFile(new File(destFile));
                                        mUriList.add(fileUri);
                                    }
                                }
                            }
                        }

                        // One image is sent with ACTION_SEND and a single EXTRA_STREAM value; two
                        // or more use SEND_MULTIPLE; none leaves result null.
                        if (mUriList != null && mUriList.size() == 1) {
                            result = new Intent(Intent.ACTION_SEND);
                            result.setType("image/jpeg");
                            result.putExtra(Intent.EXTRA_STREAM, mUriList.get(0));
                        } else if (mUriList != null && mUriList.size() > 1) {
                            result = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            result.setType("image/jpeg");
                            result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);
                        }
                    }
                    break;
                // Appends one line per selected field per card, in card order and then in
                // check-box order. Cards are not separated beyond the newline.
                case 4: // text
                    String extraInfo;
                    for (String cardId : mSharedCardIDs) {
                        for (int fieldType : mFieldTypesInText) {

                            // A newline goes before each new value only once the text so far
                            // passes StringUtil.isValid, so there is no leading break. For name
                            // "A" then company "B" the text becomes "A\nB".
                            if (StringUtil.isValid(mUriString)) {
                                mUriString += "\n";
                            }
                            extraInfo = Card.queryFieldValuesByPriorityToString(mActivity, cardId, true, fieldType, null);
                            mUriString += extraInfo;
                        }
                    }

                    // Text is only shared when something was gathered; with no fields checked or
                    // no values found, result stays null.
                    if (StringUtil.isValid(mUriString)) {
                        result = new Intent(Intent.ACTION_SEND);
                        result.setType("text/plain");
                        result.putExtra(Intent.EXTRA_SUBJECT, "");
                        result.putExtra(Intent.EXTRA_TEXT, mUriString);
                    }
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Intent result) {
            // The dismiss is skipped when the fragment is no longer alive.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // The chooser is started from the activity with ShareActivity.REQUEST_CODE_URI, so the
            // result comes back to the activity and not to this fragment.
            if (result != null) {
                mActivity.startActivityForResult(Intent.createChooser(result, null), ShareActivity.REQUEST_CODE_URI);
            } else {
                Toast.makeText(mActivity, R.string.Tip_NoDataToShare, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Mode codes for newInstance and mActionType: 0 shares through the chooser, 1 exports to local
     * or cloud storage.
     */
    public static class ACTION_TYPE {
        public static final int SHARE = 0;
        public static final int EXPORT = 1;
    }
}
