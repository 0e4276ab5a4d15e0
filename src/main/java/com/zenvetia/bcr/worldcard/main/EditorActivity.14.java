package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;

/**
 * Editor screen for one card's fields. Each editable row is an EditEntry, and the row classes
 * below read the activity's resources and its shared click listener.
 */
public class EditorActivity extends Activity {
    /**
     * Static and shared by every entry. Both factory methods dereference it when a card field has
     * ID -1, so it must be assigned before any entry is built for a new field.
     */
    private static Global               mGlobal                 = null;

    private int                 mFieldSource        = 0;

     /**
      * One editor row. Field values are cached in mData1..mData9 and refreshed from the row's view
      * whenever the view exists, so the cached copy outlives the view.
      */
     private static final class EditEntry extends EditorAdapter.Entry {
        /**
         * Set only by newFieldEntry from its key type argument; entries from the other paths keep
         * 0.
         */
        public int              mKeyListener    =   0;

        public EditorActivity   mActivity       = null;
        /**
         * Null until the row view is attached. The getters fall back to cached data while it is
         * null. setCheckBox and bindLabel dereference it without a check.
         */
        public View             mView           = null;

        public String           mHint1          = "";

        /**
         * -1 means no subtype. bindLabel finds no subtype match for it and falls back to an empty
         * label.
         */
        public int              mFieldSubtype   = -1;

        public int              mFieldID        = 0;

        public int              mFieldSource    = 0;

        public boolean          mIsExport       = true;

        /**
         * Source-region coordinates copied from the card field; -1 is the default when no region
         * was given.
         */
        public int              mLeft           = -1;
        public int              mTop            = -1;
        public int              mRight          = -1;
        public int              mBottom         = -1;

        /**
         * Stays null unless the organization constructor finds a non-null field to take it from.
         */
        public String           mOrganizationID = null;

        // reference card fields
        public WCCardField      mCompanyField   = null;
        public WCCardField      mDepartmentField= null;
        public WCCardField      mJobTitleField  = null;

        /**
         * Generic field row. The subtype stays -1 and export stays true until the caller sets
         * them.
         */
        public EditEntry(
                final EditorActivity aActivity,
                final String aLabel, final int aFieldType,
                final String aData,
                final int aFieldID, final int aFieldSource,
                final int aLeft, final int aTop, final int aRight, final int aBottom) {
            this.mActivity          = aActivity;
            this.mButtonLabel       = aLabel;
            this.mFieldType         = aFieldType;
            this.mData1             = aData;
            this.mFieldID           = aFieldID;
            this.mFieldSource       = aFieldSource;
            this.mLeft              = aLeft;
            this.mTop               = aTop;
            this.mRight             = aRight;
            this.mBottom            = aBottom;
        }

        /**
         * Organization row grouping company, department and job title. mOrganizationID is always
         * null on entry here, so the checks reduce to "first non-null field". A non-null company
         * field decides even when its mData11 is null, and the department and job title are then
         * not consulted.
         */
        public EditEntry(
                final EditorActivity aActivity,
                final String aLabel,
                final int aFieldType,
                final WCCardField aCompany,
                final WCCardField aDepartment,
                final WCCardField aJobTitle) {
            this.mActivity          = aActivity;
            this.mButtonLabel       = aLabel;
            this.mFieldType         = aFieldType;

            // the organization ID is taken from the first given field
            if(this.mOrganizationID == null && aCompany != null) {
                this.mOrganizationID = aCompany.mData11;
            } else if(this.mOrganizationID == null && aDepartment != null) {
                this.mOrganizationID = aDepartment.mData11;
            } else if(this.mOrganizationID == null && aJobTitle != null) {
                this.mOrganizationID = aJobTitle.mData11;
            }

            this.mCompanyField      = aCompany;
            this.mDepartmentField   = aDepartment;
            this.mJobTitleField     = aJobTitle;
        }

        /**
         * If the view is not attached yet, only the fields are stored. The label is applied when
         * bindLabel runs for the new view.
         */
        public void setLabel(final Context aContext, final int aSubtype, final String aButtonLabel) {
            this.mFieldSubtype  = aSubtype;
            this.mButtonLabel   = aButtonLabel;

            if(this.mView != null) {
                this.bindLabel(aContext);
            }
        }

        /**
         * Requires mView. The delete button's background doubles as the export indicator: checked
         * when mIsExport is true, unchecked otherwise.
         */
        public void setCheckBox() {
            final ImageButton tempButton = (ImageButton)this.mView.findViewById(R.id.delete);

            if(tempButton != null) {
                if(this.mIsExport) {
                    tempButton.setBackgroundResource(R.drawable.editor_check_button);
                } else {
                    tempButton.setBackgroundResource(R.drawable.editor_uncheck_button);
                }
            }
        }

        /**
         * Requires mView. A type or subtype with no case here leaves the label empty, and that
         * empty text is still set on the button for visible types.
         */
        public void bindLabel(final Context aContext) {
            // label text for the row button, picked by field type and subtype
            String tempLabel = "";

            switch(this.mFieldType) {
            // Type 1 is the only type that shows the caller-supplied label unchanged.
            case 1:
                tempLabel   = this.mButtonLabel;
                break;
            case 2:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_company_label);
                break;
            case 3:
            case 7:
                // Types 3 and 7 share this switch, so subtypes 301..303 and 701..703 map to the
                // same labels.
                switch(this.mFieldSubtype) {
                case 301:
                case 701:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 302:
                case 702:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 303:
                case 703:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                }
                break;
            case 4:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_department_label);
                break;
            case 5:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_title_label);
                break;
            case 6:
                // Subtype 610 is not handled and yields an empty label.
                switch(this.mFieldSubtype) {
                case 601:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 602:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 603:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_mobile_label);
                    break;
                case 604:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_main_label);
                    break;
                case 605:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_iphone_label);
                    break;
                case 606:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_pager_label);
                    break;
                case 607:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_workfax_label);
                    break;
                case 608:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_homefax_label);
                    break;
                case 609:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                case 611:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_googlevoice_label);
                    break;
                }
                break;
            case 8:
                switch(this.mFieldSubtype) {
                case 801:
                    tempLabel   = this.mActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
                    break;
                case 802:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_work_label);
                    break;
                case 803:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_home_label);
                    break;
                case 804:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                case 809:
                    tempLabel   = this.mActivity.getResources().getString(R.string.viewer_web_field_blog_label);
                    break;
                case 810:
                    tempLabel   = this.mActivity.getResources().getString(R.string.viewer_web_field_profile_label);
                    break;
                }
                break;
            case 9:
                switch(this.mFieldSubtype) {
                case 901:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_skype_label);
                    break;
                case 902:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_msn_label);
                    break;
                case 903:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_yahoo_label);
                    break;
                case 904:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_icq_label);
                    break;
                case 905:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_qq_label);
                    break;
                case 906:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_jabber_label);
                    break;
                case 907:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_gtalk_label);
                    break;
                case 908:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_aim_label);
                    break;
                case 909:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    break;
                }
                break;
            case 10:
                switch(this.mFieldSubtype) {
                // Date subtypes also set the first input's hint to the same text as the label.
                case 1001:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_birthday_label);
                    {
                        final String tempHint1 = this.mActivity.getResources().getString(R.string.common_birthday_label);
                        final EditText tempData1 = (EditText)this.mView.findViewById(R.id.data1);
                        if(tempData1 != null) {
                            tempData1.setHint(tempHint1);
                        }
                    }
                    break;
                case 1002:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_anniversary_label);
                    {
                        final String tempHint1 = this.mActivity.getResources().getString(R.string.common_anniversary_label);
                        final EditText tempData1 = (EditText)this.mView.findViewById(R.id.data1);
                        if(tempData1 != null) {
                            tempData1.setHint(tempHint1);
                        }
                    }
                    break;
                case 1003:
                    tempLabel   = this.mActivity.getResources().getString(R.string.common_other_label);
                    {
                        final String tempHint1 = this.mActivity.getResources().getString(R.string.common_other_label);
                        final EditText tempData1 = (EditText)this.mView.findViewById(R.id.data1);
                        if(tempData1 != null) {
                            tempData1.setHint(tempHint1);
                        }
                    }
                    break;
                }
                break;
            case 100:
                tempLabel   = this.mActivity.getResources().getString(R.string.common_organization_label);
                break;
            case 14:
                tempLabel   = this.mActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                break;
            }

            // Types 2, 4, 5 and 100 use INVISIBLE, which keeps the button's space in the row
            // layout. Birthday uses GONE, which removes the space. Hidden buttons get neither text
            // nor click listener.
            final Button tempButtonLabel = (Button)this.mView.findViewById(R.id.editor_button_label);
            if(tempButtonLabel != null) {
                if(this.mFieldType == 2 ||
                    this.mFieldType == 4 ||
                    this.mFieldType == 5 ||
                    this.mFieldType == 100) {
                    tempButtonLabel.setVisibility(View.INVISIBLE);
                } else if(this.mFieldType == 10 &&
                            this.mFieldSubtype == 1001) {
                    tempButtonLabel.setVisibility(View.GONE);
                } else {
                    tempButtonLabel.setText(tempLabel);

                    // One listener is shared by all rows; it tells rows apart through the clicked
                    // view.
                    tempButtonLabel.setOnClickListener(this.mActivity.mCommonClickListener);
                }
            }
        }

        /**
         * Types 12 and 10 never read the view and return the cached mData1. For every other type,
         * the view's text replaces the cache as a side effect. Returns "" instead of null.
         */
        public String getData1() {
            if(this.mFieldType != 12 &&
                this.mFieldType != 10 &&
                this.mView != null) {
                final TextView tempData1 = (TextView)this.mView.findViewById(R.id.data1);
                if(tempData1 != null) {
                    final CharSequence tempCS = tempData1.getText();
                    if(tempCS != null) {
                        this.mData1 = tempCS.toString();
                    }                            
                }
            }

            // mData1 is a String, so toString returns the same value.
            return (this.mData1 != null) ? this.mData1.toString() : "";
        }

        /**
         * getData2 to getData9 follow the same pattern without the type exclusion. A missing view
         * or missing input keeps the last cached value, and null becomes "".
         */
        public String getData2() {
            if(this.mView != null) {
                final TextView tempData2 = (TextView)this.mView.findViewById(R.id.data2);
                if(tempData2 != null) {
                    final CharSequence tempCS = tempData2.getText();
                    if(tempCS != null) {
                        this.mData2 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData2 != null) ? this.mData2.toString() : "";
        }

        public String getData3() {
            if(this.mView != null) {
                final TextView tempData3 = (TextView)this.mView.findViewById(R.id.data3);
                if(tempData3 != null) {
                    final CharSequence tempCS = tempData3.getText();
                    if(tempCS != null) {
                        this.mData3 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData3 != null) ? this.mData3.toString() : "";
        }

        public String getData4() {
            if(this.mView != null) {
                final TextView tempData4 = (TextView)this.mView.findViewById(R.id.data4);
                if(tempData4 != null) {
                    final CharSequence tempCS = tempData4.getText();
                    if(tempCS != null) {
                        this.mData4 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData4 != null) ? this.mData4.toString() : "";
        }

        public String getData5() {
            if(this.mView != null) {
                final TextView tempData5 = (TextView)this.mView.findViewById(R.id.data5);
                if(tempData5 != null) {
                    final CharSequence tempCS = tempData5.getText();
                    if(tempCS != null) {
                        this.mData5 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData5 != null) ? this.mData5.toString() : "";
        }

        public String getData6() {
            if(this.mView != null) {
                final TextView tempData6 = (TextView)this.mView.findViewById(R.id.data6);
                if(tempData6 != null) {
                    final CharSequence tempCS = tempData6.getText();
                    if(tempCS != null) {
                        this.mData6 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData6 != null) ? this.mData6.toString() : "";
        }

        public String getData7() {
            if(this.mView != null) {
                final TextView tempData7 = (TextView)this.mView.findViewById(R.id.data7);
                if(tempData7 != null) {
                    final CharSequence tempCS = tempData7.getText();
                    if(tempCS != null) {
                        this.mData7 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData7 != null) ? this.mData7.toString() : "";
        }

        public String getData8() {
            if(this.mView != null) {
                final TextView tempData8 = (TextView)this.mView.findViewById(R.id.data8);
                if(tempData8 != null) {
                    final CharSequence tempCS = tempData8.getText();
                    if(tempCS != null) {
                        this.mData8 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData8 != null) ? this.mData8.toString() : "";
        }

        public String getData9() {
            if(this.mView != null) {
                final TextView tempData9 = (TextView)this.mView.findViewById(R.id.data9);
                if(tempData9 != null) {
                    final CharSequence tempCS = tempData9.getText();
                    if(tempCS != null) {
                        this.mData9 = tempCS.toString();
                    }                            
                }
            }

            return (this.mData9 != null) ? this.mData9.toString() : "";
        }

        /**
         * Builds a row with an empty label and no hint or key listener. It is the only factory
         * that moves focus to a newly created field.
         */
        public static final EditEntry newSexEntry(final EditorActivity aActivity, final WCCardField aCardFieldInfo) {
            EditEntry tempEntry = new EditEntry(
                aActivity, 
                "", 
                aCardFieldInfo.mFieldType, 
                aCardFieldInfo.mFieldValue,
                aCardFieldInfo.mFieldID,
                aCardFieldInfo.mFieldSource,
                aCardFieldInfo.mLeft,
                aCardFieldInfo.mTop,
                aCardFieldInfo.mRight,
                aCardFieldInfo.mBottom);
            if (tempEntry != null) {
                tempEntry.mFieldType    = aCardFieldInfo.mFieldType;
                tempEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
                tempEntry.mFieldOrder   = aCardFieldInfo.mFieldOrder;
                tempEntry.mIsExport     = aCardFieldInfo.mIsExport;

                // An ID of -1 marks a field not yet numbered. A fresh ID is taken from the shared
                // counter and written back into the card field, so a second call for the same
                // field reuses it.
                if (aCardFieldInfo.mFieldID == -1) {
                    // Post-increment: with the counter at 12, this entry gets 12 and the counter
                    // becomes 13.
                    tempEntry.mFieldID  = mGlobal.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = tempEntry.mFieldID;
                    // The newly created field becomes the focus target.
                    mGlobal.mFocusFieldID = aCardFieldInfo.mFieldID;
                }
            }

            return tempEntry;
        }
        /**
         * Label comes from the subtype first, then the type switch below may override it. This
         * method modifies aCardFieldInfo: empty date values are replaced and unnumbered fields get
         * an ID.
         */
        public static final EditEntry newFieldEntry(final EditorActivity aActivity, final WCCardField aCardFieldInfo, final int aKeyType) {

            String tempLabel = "";
                                    
            // Subtypes 301..303 and 610 are not listed here, so they give an empty label unless
            // the type switch sets one.
            switch(aCardFieldInfo.mFieldSubtype) {
            case 701:
                tempLabel = aActivity.getResources().getString(R.string.common_work_label);
                break;
            case 702:
                tempLabel = aActivity.getResources().getString(R.string.common_home_label);
                break;
            case 703:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            case 601:
                tempLabel = aActivity.getResources().getString(R.string.common_work_label);
                break;
            case 602:
                tempLabel = aActivity.getResources().getString(R.string.common_home_label);
                break;
            case 603:
                tempLabel = aActivity.getResources().getString(R.string.common_mobile_label);
                break;
            case 604:
                tempLabel = aActivity.getResources().getString(R.string.common_main_label);
                break;
            case 605:
                tempLabel = aActivity.getResources().getString(R.string.common_iphone_label);
                break;
            case 606:
                tempLabel = aActivity.getResources().getString(R.string.common_pager_label);
                break;
            case 607:
                tempLabel = aActivity.getResources().getString(R.string.common_workfax_label);
                break;
            case 608:
                tempLabel = aActivity.getResources().getString(R.string.common_homefax_label);
                break;
            case 609:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            case 611:
                tempLabel = aActivity.getResources().getString(R.string.common_googlevoice_label);
                break;
            case 801:
                tempLabel = aActivity.getResources().getString(R.string.viewer_web_field_homepage_label);
                break;
            case 802:
                tempLabel = aActivity.getResources().getString(R.string.common_work_label);
                break;
            case 803:
                tempLabel = aActivity.getResources().getString(R.string.common_home_label);
                break;
            case 804:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            case 809:
                tempLabel = aActivity.getResources().getString(R.string.viewer_web_field_blog_label);
                break;
            case 810:
                tempLabel = aActivity.getResources().getString(R.string.viewer_web_field_profile_label);
                break;
            case 901:
                tempLabel = aActivity.getResources().getString(R.string.common_skype_label);
                break;
            case 902:
                tempLabel = aActivity.getResources().getString(R.string.common_msn_label);
                break;
            case 903:
                tempLabel = aActivity.getResources().getString(R.string.common_yahoo_label);
                break;
            case 904:
                tempLabel = aActivity.getResources().getString(R.string.common_icq_label);
                break;
            case 905:
                tempLabel = aActivity.getResources().getString(R.string.common_qq_label);
                break;
            case 906:
                tempLabel = aActivity.getResources().getString(R.string.common_jabber_label);
                break;
            case 907:
                tempLabel = aActivity.getResources().getString(R.string.common_gtalk_label);
                break;
            case 908:
                tempLabel = aActivity.getResources().getString(R.string.common_aim_label);
                break;
            case 909:
                tempLabel = aActivity.getResources().getString(R.string.common_other_label);
                break;
            }

            String tempHint1 = "";

            // This must run after the subtype switch. Types 2, 4, 5, 10 and 14 replace the subtype
            // label. Types 6, 7, 8, 9 and 11 keep it and set only the hint.
            switch(aCardFieldInfo.mFieldType) {
            case 2:
                tempLabel   = aActivity.getResources().getString(R.string.common_company_label);
                tempHint1   = aActivity.getResources().getString(R.string.common_company_label);
                break;
            case 4:
                tempLabel   = aActivity.getResources().getString(R.string.common_department_label);
                tempHint1   = aActivity.getResources().getString(R.string.common_department_label);
                break;
            case 5:
                tempLabel   = aActivity.getResources().getString(R.string.common_title_label);
                tempHint1   = aActivity.getResources().getString(R.string.common_title_label);
                break;
            case 6:
                tempHint1   = aActivity.getResources().getString(R.string.common_phone_label);
                break;
            case 7:
                tempHint1   = aActivity.getResources().getString(R.string.common_email_label);
                break;
            case 8:
                tempHint1   = aActivity.getResources().getString(R.string.common_website_label);
                break;
            case 9:
                tempHint1   = aActivity.getResources().getString(R.string.common_im_label);
                break;
            // Any date subtype other than 1001 or 1002 is labelled as "other".
            case 10:
                if(aCardFieldInfo.mFieldSubtype == 1001) {
                    tempLabel   = aActivity.getResources().getString(R.string.common_birthday_label);
                    tempHint1   = aActivity.getResources().getString(R.string.common_birthday_label);
                } else if(aCardFieldInfo.mFieldSubtype == 1002) {
                    tempLabel   = aActivity.getResources().getString(R.string.common_anniversary_label);
                    tempHint1   = aActivity.getResources().getString(R.string.common_anniversary_label);
                } else {
                    tempLabel   = aActivity.getResources().getString(R.string.common_other_label);
                    tempHint1   = aActivity.getResources().getString(R.string.common_other_label);
                }

                // Runs before the constructor so the entry's mData1 receives the default date. The
                // card field itself is also updated, so an empty date is never shown blank.
                if(aCardFieldInfo.mFieldValue == null || aCardFieldInfo.mFieldValue.length() == 0) {
                    aCardFieldInfo.mFieldValue  = DateUtility.getDefaultDate();
                }
                break;
            case 11:
                tempHint1   = aActivity.getResources().getString(R.string.common_notes_label);
                break;
            case 14:
                tempLabel   = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                tempHint1   = aActivity.getResources().getString(R.string.editor_hint_corporate_number_label);
                break;
            }

            EditEntry tempEntry = new EditEntry(
                aActivity, 
                tempLabel, 
                aCardFieldInfo.mFieldType, 
                aCardFieldInfo.mFieldValue,
                aCardFieldInfo.mFieldID,
                aCardFieldInfo.mFieldSource,
                aCardFieldInfo.mLeft,
                aCardFieldInfo.mTop,
                aCardFieldInfo.mRight,
                aCardFieldInfo.mBottom);
            if (tempEntry != null) {
                tempEntry.mHint1        = tempHint1;
                tempEntry.mFieldType    = aCardFieldInfo.mFieldType;
                tempEntry.mFieldSubtype = aCardFieldInfo.mFieldSubtype;
                tempEntry.mFieldOrder   = aCardFieldInfo.mFieldOrder;
                tempEntry.mKeyListener  = aKeyType;
                tempEntry.mIsExport     = aCardFieldInfo.mIsExport;

                // Same numbering as in newSexEntry, but focus is left unchanged.
                if (aCardFieldInfo.mFieldID == -1) {
                    tempEntry.mFieldID  = mGlobal.mRecordFieldID++;
                    aCardFieldInfo.mFieldID = tempEntry.mFieldID;
                }
            }

            return tempEntry;
        }
    }
}
