package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import java.util.ArrayList;
import java.util.Calendar;

public class EditorActivity extends Activity {
	
	private LayoutInflater mInflater = null;
	/**
	 * Static, so all instances of this activity share it, including the editor mode and the
	 * focused field ID.
	 */
	private static Global mGlobal = null;
	private EditText mFocusEditText = null;
	private EditEntry mFocusDateEntry = null;
    
	/**
	 * Holds one editor row: its hints, layout state, export switch and the view currently built
	 * for it.
	 */
	private static final class EditEntry extends EditorAdapter.Entry {
		public EditorActivity mActivity = null;
		public int mKeyListener;		
		public View mView = null;
		
		public String mHint1 = "";
		public String mHint2 = "";
		public String mHint3 = "";
		public String mHint4 = "";
		public String mHint5 = "";
        public String mHint6 = "";
        public String mHint7 = "";
        public String mHint8 = "";
		public String mHint9 = "";
		/**
		 * -1 means no subtype. Date subtypes 1001 to 1003 are displayed from their leading date
		 * part only.
		 */
		public int mFieldSubtype = -1;
		public int mLines = 1;	
		public int mFieldID = 0; 
		public int mFieldSource = 0; 
		public boolean mIsExpand = false;	
		public boolean mIsExport = true;	//switch status
		public int mLeft = -1;
		public int mTop = -1;
		public int mRight = -1;
		public int mBottom = -1;
		
		public String mOrganizationID = null;
		public WCCardField mCompanyField;
		public WCCardField mDepartmentField;
		public WCCardField mJobTitleField;
	}
	
	private LinearLayout mFieldLayout = null;	
	private ArrayList<EditEntry> mNameEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mPhoneEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mEmailEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mImEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mWebEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mOrganizationEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mDateEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mBirthdayEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mSexEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mNoteEntries = new ArrayList<EditEntry>();
	private ArrayList<EditEntry> mUnifiedBusinessNumberEntries = new ArrayList<EditEntry>();	
	private ArrayList<ArrayList<EditEntry>> mSections = new ArrayList<ArrayList<EditEntry>>();
	
	View buildViewForEntry(EditEntry entry) {
		View ptr = null;
		EditText data;
		int lan = -1;

		// The layout is chosen by field type: 11 note, 12 sex, 10 date, 3 address, 100
		// organization and 1 name. Types 4, 5 and 14 use the layout without a label.
		if (entry.mFieldType == 11) {
			ptr = mInflater.inflate(R.layout.editor_field_note, mFieldLayout, false);
		} else if (entry.mFieldType == 12) {
			ptr = mInflater.inflate(R.layout.editor_field_sex, mFieldLayout, false);
		} else if (entry.mFieldType == 10) {
			ptr = mInflater.inflate(R.layout.editor_field_date, mFieldLayout, false);
		} else if (entry.mFieldType == 3) {
			ptr = mInflater.inflate(R.layout.editor_address, mFieldLayout, false);
		} else if (entry.mFieldType == 100) {
			ptr = mInflater.inflate(R.layout.editor_organization, mFieldLayout, false);
		} else if (entry.mFieldType == 1) {
			if (entry.mIsExpand)
			    ptr = mInflater.inflate(R.layout.editor_name_expand, mFieldLayout, false);
			else
				ptr = mInflater.inflate(R.layout.editor_name, mFieldLayout, false);
		} else if (entry.mFieldType == 5 || 
				entry.mFieldType == 4 || 
				entry.mFieldType == 14) {
		    ptr = mInflater.inflate(R.layout.editor_field_nolabel, mFieldLayout, false);
		} else {
			ptr = mInflater.inflate(R.layout.editor_field, mFieldLayout, false);
		}

		// The tag links the row back to its entry. mView is overwritten on each rebuild, so it
		// always refers to the latest row.
		ptr.setTag(entry);
		entry.mView = ptr;
		
		// Note and sex rows get no label binding.
		if (entry.mFieldType != 11 &&
				entry.mFieldType != 12) {
			entry.bindLabel(this);
		}

		if (entry.mFieldType == 3) {
			data = (EditText) ptr.findViewById(R.id.data1);
			data.setHint(entry.mHint1);
			data.setText(entry.mData1);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			
			data = (EditText) ptr.findViewById(R.id.data2);
			data.setHint(entry.mHint2);
			data.setText(entry.mData2);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);

			data = (EditText) ptr.findViewById(R.id.data3);
			data.setHint(entry.mHint3);
			data.setText(entry.mData3);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);

			data = (EditText) ptr.findViewById(R.id.data4);
			data.setHint(entry.mHint4);
			data.setText(entry.mData4);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);

			data = (EditText) ptr.findViewById(R.id.data5);
			data.setHint(entry.mHint5);
			data.setText(entry.mData5);
            data.setClickable(true);
            // Clickable but not focusable, so no keyboard opens and this field is changed only
            // through dialog 33.
            data.setFocusable(false);
            data.setOnClickListener(new EditText.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Removing the managed dialog before showing it makes the activity build it
    				// again instead of reusing the cached one.
    				removeDialog(33);
    				mFocusEditText = (EditText)v;
    				EditEntry temp = findEntryForView(v);	
    				if (temp != null) {
    					// This replaces the view's own ID with the field ID, so on this row a
    					// later findViewById with R.id.data5 no longer finds this EditText.
    					mFocusEditText.setId(temp.mFieldID);
    					mGlobal.mFocusFieldID = temp.mFieldID;
    				}
    				showDialog(33);
    			}       	
            });
		} else if (entry.mFieldType == 1) {
			lan = Define.getUILanguage(ptr.getContext());
			
			data = (EditText) ptr.findViewById(R.id.data2);
			data.setHint(entry.mHint2);
			data.setText(entry.mData2);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			data.setSingleLine();

			data = (EditText) ptr.findViewById(R.id.data4);
			data.setHint(entry.mHint4);
			data.setText(entry.mData4);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			data.setSingleLine();
			
			data = (EditText) ptr.findViewById(R.id.data9);
			data.setHint(entry.mHint9);
			data.setText(entry.mData9);
			data.setOnFocusChangeListener(mCommonFieldFocusListener);
			data.setSingleLine();


			//Phonetic for given name			
			if (! entry.mIsExpand) {
				// In the collapsed layout, phonetic rows are hidden except for UI languages 2 and
				// 3. The expanded layout keeps the visibility it was inflated with.
				LinearLayout linear = (LinearLayout) ptr.findViewById(R.id.data6_layout);
				if (linear != null) {
					linear.setVisibility(View.GONE);
					if(lan == 2 || 
							lan == 3) {
						linear.setVisibility(View.VISIBLE);
					}
				}			
			}
            data = (EditText) ptr.findViewById(R.id.data6);
            data.setHint(entry.mHint6);
            data.setText(entry.mData6);
            if(lan == 2 ||
					lan == 3) {
                // The phonetic touch listeners are attached only for UI languages 2 and 3, the
                // same languages that show the phonetic rows.
                data.setOnTouchListener(mCommonNamePhoneticGivenTouchListener);
            }            
            data.setSingleLine();
            
			//Phonetic for family name			
			if (! entry.mIsExpand) {
				LinearLayout linear = (LinearLayout) ptr.findViewById(R.id.data8_layout);
				if (linear != null) {
					linear.setVisibility(View.GONE);
					if(lan == 2 || 
							lan == 3) {
						linear.setVisibility(View.VISIBLE);
					}
				}			
			}
            data = (EditText) ptr.findViewById(R.id.data8);
            data.setHint(entry.mHint8);
            data.setText(entry.mData8);
            if(lan == 2 || 
					lan == 3) {
                data.setOnTouchListener(mCommonNamePhoneticFamilyTouchListener);
            }               
            data.setSingleLine();
                       
            // For UI languages 1, 2 and 3 the middle phonetic row is made visible only when a
            // middle name exists; otherwise it keeps its inflated visibility.
            if (entry.mIsExpand == true) {
    			//Phonetic for middle name			
            	LinearLayout linear = (LinearLayout) ptr.findViewById(R.id.data7_layout);
            	
    			if(lan == 2  ||
						lan == 3 ||
						lan == 1) {
    				if (linear != null && entry.mData3 != null && entry.mData3.length() > 0) 
    					linear.setVisibility(View.VISIBLE);
    			} else {
    				linear.setVisibility(View.VISIBLE);
    			}
    			
                data = (EditText) ptr.findViewById(R.id.data7);
                data.setHint(entry.mHint7);
                data.setText(entry.mData7);
                if(lan == 2 || 
						lan == 3) {
                    data.setOnTouchListener(mCommonNamePhoneticMiddleTouchListener);
                }                 
                data.setSingleLine();
                
    			linear = (LinearLayout) ptr.findViewById(R.id.data3_layout);
    			
    			// For these languages the middle name row shows only when a middle name exists
    			if(lan == 2  ||
						lan == 3 ||
						lan == 1) {
    				if (linear != null && entry.mData3 != null && entry.mData3.length() > 0) 
    					linear.setVisibility(View.VISIBLE);
    			} else {
    				linear.setVisibility(View.VISIBLE);
    			}
                    			
            	data = (EditText) ptr.findViewById(R.id.data3);
            	data.setHint(entry.mHint3);
            	data.setText(entry.mData3);
            	data.setOnFocusChangeListener(mCommonFieldFocusListener);
            	data.setSingleLine();
        	
            	data = (EditText) ptr.findViewById(R.id.data1);
            	data.setHint(entry.mHint1);
            	data.setText(entry.mData1);
            	data.setOnFocusChangeListener(mCommonFieldFocusListener);
            	data.setSingleLine();
            	
            	data = (EditText) ptr.findViewById(R.id.data5);
            	data.setHint(entry.mHint5);
            	data.setText(entry.mData5);
            	data.setOnFocusChangeListener(mCommonFieldFocusListener);
            	data.setSingleLine();
            }	
            
            if(lan == 2 || 
					lan == 3) {
            	// INVISIBLE keeps the plain button's space in the row. The alternate button is
            	// used when the layout has it; otherwise the plain one is shown instead.
            	ImageButton nameMoreNo = (ImageButton)ptr.findViewById(R.id.editor_name_more);
            	nameMoreNo.setVisibility(View.INVISIBLE);
            	ImageButton nameMore = (ImageButton)ptr.findViewById(R.id.editor_name_more_jk);
            	if (nameMore != null) {
            		nameMore.setVisibility(View.VISIBLE);
            		
            		nameMore.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				EditEntry temp = findEntryForView(v);
        					temp.mIsExpand = !temp.mIsExpand;

        					// saveLayoutData runs first, while the current rows still exist. The
        					// sections and views are then rebuilt for the toggled mIsExpand state.
        					saveLayoutData();
        					removeAllEntries();
        					switchLayout(EditorActivity.this);
        					setupSections();
        					buildViews();        	
            			}       	
            		});
            	} else {
            		nameMore = (ImageButton)ptr.findViewById(R.id.editor_name_more);
            		nameMore.setVisibility(View.VISIBLE);
            		
            		nameMore.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				EditEntry temp = findEntryForView(v);
        					temp.mIsExpand = !temp.mIsExpand;

        					saveLayoutData();
        					removeAllEntries();
        					switchLayout(EditorActivity.this);
        					setupSections();
        					buildViews();        	
            			}       	
            		});
            	}
            } else {
            	ImageButton nameMore = (ImageButton)ptr.findViewById(R.id.editor_name_more);
            	
            	if (nameMore != null) {
            		nameMore.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				EditEntry temp = findEntryForView(v);
        					temp.mIsExpand = !temp.mIsExpand;

        					saveLayoutData();
        					removeAllEntries();
        					switchLayout(EditorActivity.this);
        					setupSections();
        					buildViews();        	
            			}       	
            		});
            	}
            }  
            
		} else if (entry.mFieldType == 11) {
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {			
				// Notes accept multi-line text and scroll vertically.
				data.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				data.setOnFocusChangeListener(mCommonFieldFocusListener);
				data.setVerticalScrollBarEnabled(true);
				data.setHint(entry.mHint1);

				// Text is set only when the field is still empty, so any text the inflated layout
				// already holds is kept.
				if (data.length() == 0) 
					data.setText(entry.mData1);			
			}		
		} else if (entry.mFieldType == 100) {
			data = (EditText) ptr.findViewById(R.id.data1);
			
			if (data != null) {
				// Company, department and job title each have their own focus listener rather than
				// the common one.
				data.setOnFocusChangeListener(mCompanyFieldFocusListener);
				data.setHint(entry.mHint1);
				data.setText(entry.mData1);
				data.setInputType(InputType.TYPE_CLASS_TEXT);  
			}
			
			data = (EditText) ptr.findViewById(R.id.data2);
			if (data != null) {
				data.setHint(entry.mHint2);
				data.setText(entry.mData2);
				data.setOnFocusChangeListener(mCompanyFieldFocusListener);
				
	            // lan is set earlier only in the name branch, so it is read again here for the
	            // phonetic company field.
	            lan = Define.getUILanguage(ptr.getContext());
				if(lan == 2 || 
						lan == 3) {
		            data.setOnTouchListener(mCompanyPhoneticTouchListener);
				}
				data.setSingleLine();
			}
			
			data = (EditText) ptr.findViewById(R.id.data3);
			if (data != null) {
				data.setOnFocusChangeListener(mDepartmentFieldFocusListener);
				data.setHint(entry.mHint3);
				data.setText(entry.mData3);
				data.setInputType(InputType.TYPE_CLASS_TEXT);  
			}
			
			data = (EditText) ptr.findViewById(R.id.data4);
			if (data != null) {
				data.setOnFocusChangeListener(mJobTitleFieldFocusListener);
				data.setHint(entry.mHint4);
				data.setText(entry.mData4);
				data.setInputType(InputType.TYPE_CLASS_TEXT);  
			}
		} else if (entry.mFieldType == 12) {
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {
				data.setHint(entry.mHint1);	
				
				// An empty sex value is stored back as "0". Only "0" shows male; any other value
				// shows female.
				if (entry.mData1.length() == 0) entry.mData1 = "0";
				
				if (entry.mData1.compareToIgnoreCase("0") == 0)
					data.setText(getResources().getString(R.string.editor_sex_field_male));
				else 
					data.setText(getResources().getString(R.string.editor_sex_field_female));


				data.setFocusable(true);
				data.setOnClickListener(new EditText.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {					
	    				mFocusEditText = (EditText)v;
	    				EditEntry temp = findEntryForView(v);	
	    				if (temp != null) {
		    				mFocusEditText.setId(temp.mFieldID);
	    					mGlobal.mFocusFieldID = temp.mFieldID;
	    				}
	    				showDialog(31);
	    			}       	
	            });
			}
		} else if (entry.mFieldType == 10) {
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {
				data.setHint(entry.mHint1);

				if (entry.mFieldSubtype != 1001 && 
						entry.mFieldSubtype != 1002 &&
						entry.mFieldSubtype != 1003) 
					data.setText(entry.mData1);
				else {
					String []dateArray;
					
					// For subtypes 1001 to 1003 only the text before the first space is shown, so
					// "a b" displays from "a"; an empty mData1 still yields one empty token.
					dateArray = entry.mData1.split(" ");
					if (dateArray != null) {
						String datetemp = DateUtility.convertDisplayDateFormat(dateArray[0].trim());
						data.setText(datetemp);
					}	
				}
				
				data.setFocusable(true);
				
				data.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View mView, MotionEvent mEvent) {
						// Masking with 0xFF drops the pointer-index bits of the action, so a touch
						// from a second finger still compares equal to ACTION_DOWN.
						int iAction = (mEvent.getAction() & 0x000000FF);

						if (iAction ==  MotionEvent.ACTION_DOWN) {
							mFocusEditText = (EditText)mView;
							mFocusDateEntry = findEntryForView(mView);
							if (mFocusDateEntry.mFieldSubtype == 1001) {
								// Subtype 1001 uses dialog 63 and every other date subtype uses
								// dialog 32; the same split must hold for the show call below.
								removeDialog(63);
							} else {
								removeDialog(32);
							}
							if (mFocusDateEntry != null) {
								mFocusEditText.setId(mFocusDateEntry.mFieldID);
								mGlobal.mFocusFieldID = mFocusDateEntry.mFieldID;
							}

							// Empty date field starts from today's date
							if (mFocusEditText != null && mFocusEditText.getText().length() == 0) {
								String date = "";
								Calendar calendar = Calendar.getInstance();  
								if (calendar != null) {
									int year = calendar.get(Calendar.YEAR);  
									int month = calendar.get(Calendar.MONTH);  
									int day = calendar.get(Calendar.DAY_OF_MONTH);  										
							        // Calendar.MONTH counts from zero, so month 0 is written as 1;
							        // no part is zero-padded, so single-digit months and days give
							        // strings like "Y-3-5".
							        date = year + "-" + (month + 1) + "-" + day;
								}
								mFocusEditText.setText(date);
							}
							if (mFocusDateEntry.mFieldSubtype == 1001) {
								showDialog(63);
							} else {
								showDialog(32);
							}
						}
						// Returning false lets the EditText go on with its own touch handling
						// after the dialog is requested.
						return false;
					}       	
				});
				
			}
		} else {
			data = (EditText) ptr.findViewById(R.id.data1);
			if (data != null) {
				data.setOnFocusChangeListener(mCommonFieldFocusListener);
				// Multi-line rows get a fixed line count capped by mMaxLines; everything else is
				// single-line.
				if (entry.mLines > 1) {
					data.setLines(entry.mLines);
					data.setMaxLines(entry.mMaxLines);
				} else {
					data.setSingleLine();
				}
				data.setHint(entry.mHint1);

				if (data.length() == 0) 
					data.setText(entry.mData1);
				
				if (entry.mFieldType == 7) {
					data.setInputType(InputType.TYPE_CLASS_TEXT | 
							InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else if (entry.mFieldType == 6) {
					data.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			}
		}

		ImageButton deleteBtn = (ImageButton) ptr.findViewById(R.id.delete);
		
		if (deleteBtn != null) {
			deleteBtn.setOnClickListener(mCommonClickListener);
			// Export modes show a check box instead of the delete button
			if (mGlobal.mEditorMode == 1 || 
					mGlobal.mEditorMode == 3 || 
					mGlobal.mEditorMode == 6) {
				
				// The check image reflects mIsExport. The same click listener serves both the
				// delete and the check role.
				if (entry.mIsExport) {
					deleteBtn.setBackgroundResource(R.drawable.editor_check_button);
				} else {
					deleteBtn.setBackgroundResource(R.drawable.editor_uncheck_button);
				}
			} else {
				deleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_button_delete));
			}
		}
		
		return ptr;
	}
	
	/**
	 * List order here fixes the section order. Clearing first keeps repeated calls from adding the
	 * lists twice.
	 */
	private void setupSections() {
		mSections.clear();
		mSections.add(mNameEntries);
		mSections.add(mPhoneEntries);
		mSections.add(mEmailEntries);
		mSections.add(mImEntries);
		mSections.add(mAddressEntries);
		mSections.add(mWebEntries);
		mSections.add(mOrganizationEntries);
		mSections.add(mUnifiedBusinessNumberEntries);
		mSections.add(mDateEntries);
		mSections.add(mBirthdayEntries);
        mSections.add(mNoteEntries);
		mSections.add(mSexEntries);
	}
	
	private final class AddButtonPickedListener implements DialogInterface.OnClickListener {
		ArrayList<EditEntry> mEntries;
		int mFieldType = -1;
		
		public AddButtonPickedListener (ArrayList<EditEntry> entries, int aFieldType) {
			mEntries = entries;
			mFieldType = aFieldType;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {			
			// which is the index of the item picked in the dialog. It is passed on with -1 as the
			// third argument.
			newFieldtoLayout(mEntries, mFieldType, -1, which);
		}
	}
}
