package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.GroupInfo;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Card editor screen: name fields, phonetic prompts, group membership and the favorite toggle.
 * mGlobal is static and shared across instances.
 */
public class EditorActivity extends Activity {
	
	 // Global Variables
	
    private static Global mGlobal = null;    				// Global Object to store global variable
    
    // Views---------------------------------------------------------------------------------------
    private EditText mNameGivenView = null;       			// Given name field
    private EditText mNameMiddleView = null;       			// Middle name field
    private EditText mNameFamilyView = null;       			// Family name field
    /**
     * Set by the phonetic touch listeners just before dialog 46 or 47 is shown.
     */
    private TextView mSelectedEntry = null;     			// For Current Select Item
    /**
     * Source text handed to dialog 46. It is only set on the language code 2 path.
     */
    private String   mSelectedString = "";                  // For Current Select Value

    private Button	mGroupSpinner = null;
    
    // Boolean variable
    private boolean mIsFavorite = false;                    // For Favorite
    
    /**
     * Set to true by the move-group dialog; nothing shown here resets it.
     */
    private boolean mIsOtherChange = false;
    
    // ArrayList
    private ArrayList <GroupInfo> ptrGroupInfo = null;
    
    /**
     * Entry i holds the checked state of ptrGroupInfo.get(i). Both must be indexed alike.
     */
    private boolean[] ptrGroupCheckStatus = null;
    
    /**
     * Emptied whenever dialog 6 closes through its yes or no button.
     */
    private ArrayList<String> mMoveGroupList = new ArrayList<String>();
    
    /**
     * saveToDatabaseAction runs off the UI thread, and its result is boxed as a Long in the
     * udm_save_finish message. Nothing is saved when mHandler is null, since the save call sits
     * inside the check.
     */
    class SaveDatabaseThread extends Thread {
        public void run() {
            if (mHandler != null) {
                mHandler.obtainMessage(R.id.udm_save_finish, Long.valueOf(saveToDatabaseAction()))
                        .sendToTarget();
            }
        }
    }
    
	/**
	 * Listener OnClick NoMoveGroup Dialog
	 */
	private DialogInterface.OnClickListener mNoMoveDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Both the yes and no paths clear mMoveGroupList. removeDialog discards managed dialog
			// 6, so onCreateDialog builds it afresh on the next showDialog.
			mMoveGroupList.clear();
			removeDialog(6);
		}
	};
	
	/**
	 * Listener OnClick MoveGroup Dialog
	 */
	private DialogInterface.OnClickListener mYesMoveDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			// Marks the card as changed even though no text field was edited.
			mIsOtherChange = true;
			
			String string_groupName = getResources().getString(R.string.editor_group_label) + ":";
			
			/*collect the selected groups and update the card's group record*/
			boolean blnFirstChk = false;
			List<String> updateGroupIDList = new ArrayList<String>();
			
			/*normal group*/
			int group_size = ptrGroupCheckStatus.length;
			// ptrGroupCheckStatus and ptrGroupInfo are read with the same index, and the loop runs
			// over the flag array's length. Worked example: flags {true,false,true} over groups
			// A,B,C give the IDs of A and C and the label "<label>:A,C".
			for ( int i = 0 ; i < group_size ; i++) {
				if (ptrGroupCheckStatus[i]) {
					updateGroupIDList.add(String.valueOf(ptrGroupInfo.get(i).mGroupID));
					// blnFirstChk picks the separator: the first checked name is appended bare and
					// each later one gets a leading comma.
					if (!blnFirstChk) {
						string_groupName += ptrGroupInfo.get(i).mGroupName;
					}else {
						string_groupName += ("," + ptrGroupInfo.get(i).mGroupName);
					}
					blnFirstChk = true;
				}
			}
			
			/* favorites */
			if (mIsFavorite) {
				// Added after the loop but inserted at index 0, so the ID order is "2" first, then
				// the checked groups in ptrGroupCheckStatus order. The label, by contrast, lists
				// the favorites name last.
				updateGroupIDList.add(0, String.valueOf(2));//favorites is first index
				if (!blnFirstChk) {
					string_groupName += getResources().getString(R.string.sql_database_group_favorites);
				}else {
					string_groupName += ("," + getResources().getString(R.string.sql_database_group_favorites));
				}
			}
			
			/* no group selected: fall back to group 100 */
			if (!(blnFirstChk) && ! (mIsFavorite)){
				updateGroupIDList.add(String.valueOf(100));
				string_groupName = string_groupName + WCXF_Utility.queryGroupName(EditorActivity.this, null, String.valueOf(100));
			}
			
			mGroupSpinner.setText(string_groupName);
			
			WCXF_Utility.updateCardInfoGroupRecord(EditorActivity.this , updateGroupIDList);
			
			mMoveGroupList.clear();
			
			removeDialog(6);
		}
	};
	/**
	 * For New Card Dialogue Listener
	 */
	private DialogInterface.OnClickListener mNewDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Dialog 6 is removed before dialog 10 opens, so the two are never up together.
			removeDialog(6);
			showDialog(10);
		}
	};
	
	/**
	 * Listener for 'No' Button: discards the edit and closes the editor.
	 */
	private DialogInterface.OnClickListener mNoDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			removeAllEntries();
			JNISDK.FreeBinaryBitmap();

            // There are three outcomes. Outside insert-contact mode, modes 2 and 4 and holder mode
            // with mode 1 reload the stored record. Non-holder mode 1 deletes the card's image
            // files. In insert-contact mode the images are deleted and the model is cleared. Every
            // path ends in finish().
            if (!mGlobal.mIsInsertContact){	
				// Reload the stored card
				if (mGlobal.mEditorMode == 2 ||
						 (mGlobal.mCardHolderMode && mGlobal.mEditorMode == 1) ||
						 mGlobal.mEditorMode == 4) {
    				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
    				if (cardModel != null) {
    					// PersonID is read before clearCardModel runs, because the model it comes
    					// from is cleared on the next line.
    					String PersonID = cardModel.mWCCardInfo.mCardID;
    			    	CommonUtility.clearCardModel(EditorActivity.this, mGlobal.mCardModelIndex);
    			    	mGlobal.mCardModel.add(new WCXF_CardModel(EditorActivity.this));
    			    	WCXF_CardModel reloadCardModel = WCXF_Utility.queryCardRecord(EditorActivity.this, null, PersonID);
    			    	String image_folder = CommonUtility.getStorageCardDirectory(EditorActivity.this);
    			    	WCXF_Utility.readItemImage(image_folder, PersonID, reloadCardModel);
    			    	CommonUtility.setCardModel(EditorActivity.this, reloadCardModel);
    				}
                } else if (!mGlobal.mCardHolderMode && mGlobal.mEditorMode == 1) {
    				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
    				if (cardModel != null) {
    					String PersonID = cardModel.mWCCardInfo.mCardID;
    					
    					// An IOException from deleting images is printed and ignored, so the
    					// editor still closes.
    					try {
							CommonUtility.deleteImageFile(EditorActivity.this, PersonID);
						} catch (IOException e) {
							e.printStackTrace();
						} 
    				}
                }
			}
			else {
				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
				
				if (cardModel != null) {
					String PersonID = cardModel.mWCCardInfo.mCardID;
					
					try {
						CommonUtility.deleteImageFile(EditorActivity.this, PersonID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				CommonUtility.clearCardModel(EditorActivity.this, mGlobal.mCardModelIndex);
			}
			finish();
		}
	};
	/**
	 * Listener for 'Yes' Button of "Save All".
	 */
	private DialogInterface.OnClickListener mSaveDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			SaveDatabaseThread mSaveDatabaseThread = new SaveDatabaseThread();
			
			if (mSaveDatabaseThread != null) {
				mSaveDatabaseThread.start();
			}

			// The thread is started before dialog 110 is shown, so the save runs while the dialog
			// is up.
			showDialog(110);
		}
	};
    /**
     * Touch Listener for NamePhoneticGivenView.
     */
    private View.OnTouchListener mNamePhoneticGivenTouchListener = new View.OnTouchListener() {
        // This listener acts only on ACTION_DOWN and always returns false, so the touch is not
        // consumed and the field keeps its normal focus and cursor handling. Language code 3
        // prefills an empty field from getPhonetic and opens dialog 47. Code 2 hands over the
        // source text and opens dialog 46. Any other code clears the field and shows the hint.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TextView aEditEntry = (TextView) v;
                if (aEditEntry == null || mNameGivenView == null) {
                    return false;
                }
                int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                if (UITempLanguageCode == 3) {
                    if (aEditEntry.getText().length() == 0) {
                        String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                mNameGivenView.getText().toString());
                        if (hint != null) {
                            aEditEntry.setText(hint);
                        }
                    }
                    // Records which field the dialog works on.
                    mSelectedEntry = aEditEntry;
                    showDialog(47);
                    
                }
                else if (UITempLanguageCode == 2) {
                    mSelectedString = mNameGivenView.getText().toString();
                    mSelectedEntry = aEditEntry;
                    showDialog(46);
                } 
                else {
                    aEditEntry.setText("");
                    aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for the given name phonetic field of an entry.
     */
    private View.OnTouchListener mCommonNamePhoneticGivenTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touches on views that findEntryForView cannot map to an entry are ignored. In
                // this listener the source text comes from getData2.
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData2() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    if (UITempLanguageCode == 3) {
                        if (aEditEntry.getText().length() == 0) {
                            String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                    entry.getData2().toString());
                            if (hint != null) {
                                aEditEntry.setText(hint);
                            }
                        }
                        mSelectedEntry = aEditEntry;
                        showDialog(47);
                    }
                    else if (UITempLanguageCode == 2) {
                        mSelectedString = entry.getData2();
                        mSelectedEntry = aEditEntry;
                        showDialog(46);
                    } 
                    else {
                        aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for NamePhoneticFamilyView.
     */
    private View.OnTouchListener mNamePhoneticFamilyTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TextView aEditEntry = (TextView) v;
                if (aEditEntry == null || mNameFamilyView == null) {
                    return false;
                }
                int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                if (UITempLanguageCode == 3) {
                    if (aEditEntry.getText().length() == 0) {
                        String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                mNameFamilyView.getText().toString());
                        if (hint != null) {
                            aEditEntry.setText(hint);
                        }
                    }
                    mSelectedEntry = aEditEntry;
                    showDialog(47);
                    
                }
                else if (UITempLanguageCode == 2) {
                    mSelectedString = mNameFamilyView.getText().toString();
                    mSelectedEntry = aEditEntry;
                    showDialog(46);
                } 
                else {
                    aEditEntry.setText("");
                    aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for the family name phonetic field of an entry.
     */
    private View.OnTouchListener mCommonNamePhoneticFamilyTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // In this listener the source text comes from getData4.
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData4() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    if (UITempLanguageCode == 3) {
                        if (aEditEntry.getText().length() == 0) {
                            String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                    entry.getData4().toString());
                            if (hint != null) {
                                aEditEntry.setText(hint);
                            }
                        }
                        mSelectedEntry = aEditEntry;
                        showDialog(47);
                    }
                    else if (UITempLanguageCode == 2) {
                        mSelectedString = entry.getData4();
                        mSelectedEntry = aEditEntry;
                        showDialog(46);
                    } 
                    else {
                        aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for NamePhoneticMiddleView.
     */
    private View.OnTouchListener mNamePhoneticMiddleTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TextView aEditEntry = (TextView) v;
                if (aEditEntry == null || mNameMiddleView == null) {
                    return false;
                }
                int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                if (UITempLanguageCode == 3) {
                    if (aEditEntry.getText().length() == 0) {
                        String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                mNameMiddleView.getText().toString());
                        if (hint != null) {
                            aEditEntry.setText(hint);
                        }
                    }
                    mSelectedEntry = aEditEntry;
                    showDialog(47);
                    
                }
                else if (UITempLanguageCode == 2) {
                    mSelectedString = mNameMiddleView.getText().toString();
                    mSelectedEntry = aEditEntry;
                    showDialog(46);
                } 
                else {
                    aEditEntry.setText("");
                    aEditEntry.setHint(R.string.editor_hint_name_phonetic_middle_label);
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for the middle name phonetic field of an entry.
     */
    private View.OnTouchListener mCommonNamePhoneticMiddleTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // In this listener the source text comes from getData3.
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData3() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    if (UITempLanguageCode == 3) {
                        if (aEditEntry.getText().length() == 0) {
                            String hint = CommonUtility.getPhonetic(EditorActivity.this, 
                                    entry.getData3().toString());
                            if (hint != null) {
                                aEditEntry.setText(hint);
                            }
                        }
                        mSelectedEntry = aEditEntry;
                        showDialog(47);
                    }
                    else if (UITempLanguageCode == 2) {
                        mSelectedString = entry.getData3();
                        mSelectedEntry = aEditEntry;
                        showDialog(46);
                    } 
                    else {
                        aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_name_phonetic_given_label);
                    }
                }
            }
            return false;
        }
    };
    /**
     * Touch Listener for CompanyPhoneticView.
     */
    private View.OnTouchListener mCompanyPhoneticTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                EditEntry entry = findEntryForView(v);
                if (entry != null) {
                    TextView aEditEntry = (TextView) v;
                    if (aEditEntry == null || entry.getData1() == null) {
                        return false;
                    }
                    int UITempLanguageCode = Define.getUILanguage(EditorActivity.this);
                    // Only code 2 opens a dialog here, with the company text passed through
                    // getTrimCompany first. Every other code, 3 included, clears the field.
                    if (UITempLanguageCode == 2)
                    {
                    	mSelectedString = WCXF_Utility.getTrimCompany(entry.getData1());
                    	mSelectedEntry = aEditEntry;
                    	showDialog(46);	
                    } else {
                    	aEditEntry.setText("");
                        aEditEntry.setHint(R.string.editor_hint_company_phonetic_label);
                    }
                }
            }
            return false;
        }
    };

    /**
     * OnClick Listener for Favorite Image.
     */
    private View.OnClickListener mImageBtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The flag flips before the button lookup, so it changes even when R.id.editor_star is
			// not found.
			mIsFavorite = !mIsFavorite;
			ImageButton aImageButton = (ImageButton) findViewById(R.id.editor_star);
			if (aImageButton != null) {
				
				WCXF_CardModel cardModel = CommonUtility.getCardModel(EditorActivity.this);
				
				if (mIsFavorite) {
					// Outside holder mode the in-memory group list is edited directly. In holder
					// mode the change goes through addFavorites or deleteFavorites and then
					// updateCardInfoGroupRecord.
					if (!mGlobal.mCardHolderMode) {
						// Favoriting drops "100" and puts "2" at the front, never twice.
						if (cardModel.mWCCardInfo.mGroupID.contains(String.valueOf(100))) {
							cardModel.mWCCardInfo.mGroupID.remove(String.valueOf(100));	
						}
						
						if (!cardModel.mWCCardInfo.mGroupID.contains(String.valueOf(2))) {
							cardModel.mWCCardInfo.mGroupID.add(0,String.valueOf(2));
						}
					}
					else {
						WCXF_Utility.addFavorites(EditorActivity.this, cardModel);
					}
					aImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_on_button));
				}
				else {
					if (!mGlobal.mCardHolderMode) {
						cardModel.mWCCardInfo.mGroupID.remove(String.valueOf(2));
						
						// Removing "2" from a list that held only "2" would leave it empty, so
						// "100" is added back.
						if (cardModel.mWCCardInfo.mGroupID.size() == 0) {
							cardModel.mWCCardInfo.mGroupID.add(String.valueOf(100));
						}
					}
					else {
						WCXF_Utility.deleteFavorites(EditorActivity.this, cardModel.mWCCardInfo.mCardID);
					}
					aImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.editor_rating_off_button));
				}
				
				// If the card only has groups 2 and 3, also add group 100
				int systemGroupSize = 0;
				for (String groupID : cardModel.mWCCardInfo.mGroupID) {
					if (groupID.equals(String.valueOf(2))) {
						systemGroupSize++;
					}
					else if (groupID.equals(String.valueOf(3))) {
						systemGroupSize++;
					}
				}
				
				// Also true for an empty list, since 0 equals 0. Worked example: ["2","3"] counts
				// 2 of size 2, so "100" is appended, giving ["2","3","100"]. A non-holder favorite
				// on ["100"] becomes ["2"] above, then ["2","100"] here.
				if (systemGroupSize == cardModel.mWCCardInfo.mGroupID.size()) {
					cardModel.mWCCardInfo.mGroupID.add(String.valueOf(100));
				}
				
				if (mGlobal.mCardHolderMode) {
					WCXF_Utility.updateCardInfoGroupRecord(cardModel , mIsFavorite);
				}
				
				String GroupName = getResources().getString(R.string.editor_group_label) + ":";
		    	int groupSize = cardModel.mWCCardInfo.mGroupID.size();
		    	
		    	String groupName = "";
		    	
			    // The label follows mGroupID order. A name that queries as null is skipped but
			    // still leaves its comma. For example, ["2","100"] gives "<label>:<name of
			    // 2>,<name of 100>".
			    for(int i =0 ; i < groupSize ; i++){
			    	groupName = WCXF_Utility.queryGroupName(EditorActivity.this, null, cardModel.mWCCardInfo.mGroupID.get(i));
			    	
				    	if (groupName != null){
				    		GroupName = GroupName + groupName;
				    	}
				    	if (i < groupSize-1){
				    		GroupName = GroupName + ",";
				    	}
			    }
				
				if (mGroupSpinner != null){
					mGroupSpinner.setText(GroupName);
				}
			}
		}
	};
   
}
