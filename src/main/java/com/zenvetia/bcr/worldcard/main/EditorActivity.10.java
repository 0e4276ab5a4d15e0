package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import com.zenvetia.bcr.worldcard.model.Define;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCCardField;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Editor screen for one card; mIsChange records whether any save step altered the card model.
 */
public class EditorActivity extends Activity {
    /**
     * Static and starts null; it must be assigned before organization entries are saved, because
     * new company, department and title fields take their IDs from it.
     */
    private static Global mGlobal = null;
	private int mFieldSource = 0;
    /**
     * saveEntries sets this whenever it adds, removes or rewrites a field, and never resets it.
     */
    private boolean mIsChange = false;
	/**
	 * Read by position during address saves, so it must line up index for index with the entries
	 * passed in for type 3.
	 */
	private ArrayList<EditEntry> mAddressEntries = new ArrayList<EditEntry>();

	/**
	 * Copies editor entries into the card model from CommonUtility.getCardModel. fieldType picks
	 * the branch: 100 for organizations, 3 for addresses, 1 for names, and anything else for
	 * single-value fields, where 2 and 10 get extra handling. A blank entry deletes its matching
	 * field, and an unmatched non-blank entry adds a new one.
	 */
	private void saveEntries(ArrayList<EditEntry> entries,
                             final int cardModelIndex, final int fieldType) {
		// Both flags carry across all entries of one call; they decide which new field becomes
		// main and whether display texts are cleared at the end.
		boolean hasAddress = false;
        boolean hasCompany = false;
		WCXF_CardModel cardModel = CommonUtility.getCardModel(this);

		// copy to fields.
		for (int i = 0; i < entries.size(); ++i) {
            boolean hasFound = false;
			EditEntry entry = entries.get(i);
            // organization: company, department and job title.
            if (fieldType == 100) {
                boolean update = true;
                boolean isSave = false;
                // getData1 to getData4 must not return null here. An entry counts as blank only
                // when all four are empty.
                if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                        || entry.getData3().length() > 0 || entry.getData4().length() > 0) {
                    isSave = true;
                }
                // A blank entry with an organization ID removes every company, department and job
                // title sharing that ID. Matches are collected first and removed afterwards,
                // because removing inside the for-each would throw
                // ConcurrentModificationException. A blank entry with a null ID falls through to
                // the update and adds nothing, since every part is empty.
                if (!isSave && entry.mOrganizationID != null) {
                    LinkedList<WCCardField> removeFields = new LinkedList<WCCardField>();
                    for (WCCardField fieldInfo : cardModel.mWCCardField) {
                        // Existing type 2, 4 and 5 fields must have a non-null mData11.
                        if (fieldInfo.mFieldType == 2 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                            removeFields.add(fieldInfo);
                        } else
                        if (fieldInfo.mFieldType == 4 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                            removeFields.add(fieldInfo);
                        } else
                        if (fieldInfo.mFieldType == 5 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                            removeFields.add(fieldInfo);
                        }
                    }
                    for (WCCardField fieldInfo : removeFields) {
                        // remove field.
                        cardModel.mWCCardField.remove(fieldInfo);
                    }
                    removeFields.clear();

                    // Skips the per-part update; the continue below still moves on to the next
                    // entry.
                    update = false;
                    mIsChange = true;
                }
                if (update) {
                    // Company.
                    {
                        // Only the first company field with this organization ID is used.
                        boolean hasFoundCompany = false;
                        String data = entry.getData1();
                        for (WCCardField fieldInfo : cardModel.mWCCardField) {
                            if (fieldInfo.mFieldType == 2 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                                hasFoundCompany = true;

                                if (data != null && data.length() == 0) {
                                    // remove this field.
                                    cardModel.mWCCardField.remove(fieldInfo);
                                    mIsChange = true;
                                    if (fieldInfo.mIsMain) {
                                        cardModel.mWCCardInfo.mDisplayCompany = "";
                                    }
                                } else {
                                    // Only a non-null stored value is overwritten.
                                    if (fieldInfo.mFieldValue != null) {
                                        if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                            fieldInfo.mFieldValue = data;
                                            mIsChange = true;
                                        }
                                    }
                                    // The second part goes into mData1. Reusing data is harmless
                                    // here, because after a match the add-new check below is
                                    // skipped.
                                    data = entry.getData2();
                                    if (fieldInfo.mData1 != null) {
                                        if (fieldInfo.mData1.compareTo(data) != 0) {
                                            fieldInfo.mData1 = data;
                                            mIsChange = true;
                                        }
                                    }
                                    if (fieldInfo.mIsMain) {
                                        hasCompany = true;
                                        cardModel.mWCCardInfo.mDisplayCompany = fieldInfo.mFieldValue;
                                    }
                                }
                                // Leaving right after the match is what lets the remove above
                                // happen inside the for-each without a
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                        // When nothing matched, data still holds the first part, so an empty
                        // company adds no field.
                        if (!hasFoundCompany && data != null) {
                            if (data.length() > 0) {
                                WCCardField newField = new WCCardField();
                                newField.mFieldType = 2;
                                newField.mCardID = cardModel.mWCCardInfo.mCardID;
                                newField.mFieldValue = data;
                                newField.mValueType = 4;
                                newField.mData11 = entry.mOrganizationID;
                                // Post-increment: the field takes the current counter and the
                                // counter advances, so each field added gets its own ID.
                                newField.mFieldID = mGlobal.mRecordFieldID++;
                                newField.mFieldSource = 0;
                                newField.mIsExport = true;
                                newField.mIsRear = false;

                                data = entry.getData2();
                                if (data != null) {
                                    if (data.length() > 0)
                                        newField.mData1 = data;
                                }

                                // Only the first company made in this call becomes main and sets
                                // the display company. A matched main company also counts, through
                                // hasCompany.
                                if (!hasCompany) {
                                    newField.mIsMain = true;
                                    hasCompany = true;
                                    cardModel.mWCCardInfo.mDisplayCompany = newField.mFieldValue;
                                }
                                cardModel.mWCCardField.add(newField);
                            }
                        }
                    }

                    // Department.
                    {
                        boolean hasFoundDepartment = false;
                        String data = entry.getData3();
                        for (WCCardField fieldInfo : cardModel.mWCCardField) {
                            if (fieldInfo.mFieldType == 4 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                                hasFoundDepartment = true;

                                if (data != null && data.length() == 0) {
                                    // remove this field.
                                    cardModel.mWCCardField.remove(fieldInfo);
                                    mIsChange = true;
                                } else {
                                    if (fieldInfo.mFieldValue != null) {
                                        if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                            fieldInfo.mFieldValue = data;
                                            mIsChange = true;
                                        }
                                    }
                                }
                                // Same as for the company: breaking at once keeps the for-each
                                // from resuming over the changed list.
                                break;
                            }
                        }
                        if (!hasFoundDepartment && data != null) {
                            if (data.length() > 0) {
                                WCCardField newField = new WCCardField();
                                newField.mFieldType = 4;
                                newField.mCardID = cardModel.mWCCardInfo.mCardID;
                                newField.mFieldValue = data;
                                newField.mValueType = 1;
                                newField.mData11 = entry.mOrganizationID;
                                newField.mFieldID = mGlobal.mRecordFieldID++;
                                newField.mFieldSource = 0;
                                newField.mIsExport = true;
                                newField.mIsRear = false;

                                cardModel.mWCCardField.add(newField);
                            }
                        }
                    }

                    // Job Title.
                    {
                        boolean hasFoundJobTitle = false;
                        String data = entry.getData4();
                        for (WCCardField fieldInfo : cardModel.mWCCardField) {
                            if (fieldInfo.mFieldType == 5 && fieldInfo.mData11.equals(entry.mOrganizationID)) {
                                hasFoundJobTitle = true;

                                if (data != null && data.length() == 0) {
                                    // remove this field.
                                    cardModel.mWCCardField.remove(fieldInfo);
                                    mIsChange = true;
                                } else {
                                    if (fieldInfo.mFieldValue != null) {
                                        if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                            fieldInfo.mFieldValue = data;
                                            mIsChange = true;
                                        }
                                    }
                                }
                                // Same as for the company: breaking at once keeps the for-each
                                // from resuming over the changed list.
                                break;
                            }
                        }
                        if (!hasFoundJobTitle && data != null) {
                            if (data.length() > 0) {
                                WCCardField newField = new WCCardField();
                                newField.mFieldType = 5;
                                newField.mCardID = cardModel.mWCCardInfo.mCardID;
                                newField.mFieldValue = data;
                                newField.mValueType = 1;
                                newField.mData11 = entry.mOrganizationID;
                                newField.mFieldID = mGlobal.mRecordFieldID++;
                                newField.mFieldSource = 0;
                                newField.mIsExport = true;
                                newField.mIsRear = false;

                                cardModel.mWCCardField.add(newField);
                            }
                        }
                    }
                }
                // Organization entries never reach the field-ID matching below.
                continue;
            }
			// The size is read once. That holds only because every remove(j) below is followed by
			// the break after the match.
			for (int j = 0, nFieldSize = cardModel.mWCCardField.size(); j < nFieldSize; ++j) {
				WCCardField fieldInfo = cardModel.mWCCardField.get(j);
                if (fieldInfo.mFieldType == 3) {
                    // has address field.
                    hasAddress = true;
                }
				// Fields are matched by field ID. The export flag is copied before the
				// keep-or-remove decision.
				if(fieldInfo.mFieldID == entry.mFieldID) {
                    hasFound = true;
                    fieldInfo.mIsExport = entry.mIsExport;
                    if (fieldType == 3) {
                        boolean update = true;
                        boolean isSave = false;
                        // Only the first five address parts decide whether the field stays. For
                        // example, an entry with only part 6 filled is removed.
                        if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                                || entry.getData3().length() > 0 || entry.getData4().length() > 0
                                || entry.getData5().length() > 0) {
                            isSave = true;
                        }
                        // we need to remove field.
                        if (!isSave) {
                            // remove field.
                            entry.mIsExpand = false;
                            // The entry's expand state is cleared along with the field.
                            cardModel.mWCCardField.remove(j);
                            update = false;
                            mIsChange = true;
                        }

                        if (update) {
                            fieldInfo.mIsExpand = entry.mIsExpand;
                            String data = entry.getData1();
                            if (fieldInfo.mData1 != null) {
                                if (fieldInfo.mData1.compareTo(data) != 0) {
                                    fieldInfo.mData1 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData2();
                            if (fieldInfo.mData2 != null) {
                                if (fieldInfo.mData2.compareTo(data) != 0) {
                                    fieldInfo.mData2 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData3();
                            if (fieldInfo.mData3 != null) {
                                if (fieldInfo.mData3.compareTo(data) != 0) {
                                    fieldInfo.mData3 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData4();
                            if (fieldInfo.mData4 != null) {
                                if (fieldInfo.mData4.compareTo(data) != 0) {
                                    fieldInfo.mData4 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData5();
                            if (fieldInfo.mData5 != null) {
                                if (fieldInfo.mData5.compareTo(data) != 0) {
                                    fieldInfo.mData5 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData6();
                            if (fieldInfo.mData6 != null) {
                                if (fieldInfo.mData6.compareTo(data) != 0) {
                                    fieldInfo.mData6 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData7();
                            if (fieldInfo.mData7 != null) {
                                if (fieldInfo.mData7.compareTo(data) != 0) {
                                    fieldInfo.mData7 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData8();
                            if (fieldInfo.mData8 != null) {
                                if (fieldInfo.mData8.compareTo(data) != 0) {
                                    fieldInfo.mData8 = data;
                                    mIsChange = true;
                                }
                            }
                            // The subtype comes from mAddressEntries at the same index i, not from
                            // entry, so mAddressEntries must hold more than i items.
                            if (fieldInfo.mFieldSubtype != mAddressEntries.get(i).mFieldSubtype) {
                                fieldInfo.mFieldSubtype = mAddressEntries.get(i).mFieldSubtype;
                                mIsChange = true;
                            }
                            // update field value.
                            data = WCXF_Utility.getCombinedAddress(this, fieldInfo,
                                    cardModel.mWCCardInfo.mCardFrontRecogLang,
                                    cardModel.mWCCardInfo.mCardRearRecogLang);
                            if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                fieldInfo.mFieldValue = data;
                                mIsChange = true;
                            }
                            // Rebuilt values are marked with value type 4.
                            fieldInfo.mValueType = 4;
                        }
                    } else if (fieldType == 1) {
                        boolean update = true;
                        boolean isSave = false;
						// A name is kept if any of its nine parts is non-empty.
						if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                                || entry.getData3().length() > 0 || entry.getData4().length() > 0
                                || entry.getData5().length() > 0 || entry.getData6().length() > 0
                                || entry.getData7().length() > 0 || entry.getData8().length() > 0
                                || entry.getData9().length() > 0) {
							isSave = true;
						}
						// we need to remove field.
						if (!isSave) {
							// remove field.
                            entry.mIsExpand = false;
							cardModel.mWCCardField.remove(j);
							update = false;
                            mIsChange = true;
						}

                        if (update) {
                            fieldInfo.mIsExpand = entry.mIsExpand;
                            String data = entry.getData1();
                            if (fieldInfo.mData1 != null) {
                                if (fieldInfo.mData1.compareTo(data) != 0) {
                                    fieldInfo.mData1 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData2();
                            if (fieldInfo.mData2 != null) {
                                if (fieldInfo.mData2.compareTo(data) != 0) {
                                    fieldInfo.mData2 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData3();
                            if (fieldInfo.mData3 != null) {
                                if (fieldInfo.mData3.compareTo(data) != 0) {
                                    fieldInfo.mData3 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData4();
                            if (fieldInfo.mData4 != null) {
                                if (fieldInfo.mData4.compareTo(data) != 0) {
                                    fieldInfo.mData4 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData5();
                            if (fieldInfo.mData5 != null) {
                                if (fieldInfo.mData5.compareTo(data) != 0) {
                                    fieldInfo.mData5 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData6();
                            if (fieldInfo.mData6 != null) {
                                if (fieldInfo.mData6.compareTo(data) != 0) {
                                    fieldInfo.mData6 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData7();
                            if (fieldInfo.mData7 != null) {
                                if (fieldInfo.mData7.compareTo(data) != 0) {
                                    fieldInfo.mData7 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData8();
                            if (fieldInfo.mData8 != null) {
                                if (fieldInfo.mData8.compareTo(data) != 0) {
                                    fieldInfo.mData8 = data;
                                    mIsChange = true;
                                }
                            }
                            data = entry.getData9();
                            if (fieldInfo.mData9 != null) {
                                if (fieldInfo.mData9.compareTo(data) != 0) {
                                    fieldInfo.mData9 = data;
                                    mIsChange = true;
                                }
                            }
                            // update field value.
                            data = WCXF_Utility.getViewerCombinedName(fieldInfo.mData2, fieldInfo.mData3, fieldInfo.mData4, PreferenceInfo.getInstance().getIndexByName(this));
                            if (fieldInfo.mFieldValue != null) {
                                if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                    fieldInfo.mFieldValue = data;
                                }
                            }
                            fieldInfo.mValueType = 4;
                        }
					} else {
						// single field.
						if (entry.getData1().length() == 0) {
							// remove field.
                            mIsChange = true;
							// Single-value field: an empty first part deletes it, whatever the
							// other parts hold.
							cardModel.mWCCardField.remove(j);
						} else {
                            String data = entry.getData1();
                            if (fieldInfo.mFieldValue != null) {
                                if (fieldInfo.mFieldValue.compareTo(data) != 0) {
                                    fieldInfo.mFieldValue = data;
                                    mIsChange = true;
                                }
                            }
                            if (fieldInfo.mFieldSubtype != entry.mFieldSubtype) {
                                fieldInfo.mFieldSubtype = entry.mFieldSubtype;
                                mIsChange = true;
                            }
							fieldInfo.mIsExpand = entry.mIsExpand;

							// Type 2 stores parts 2 to 4 in mData1 to mData3 and uses value type
							// 4, the same layout as the organization company field, where mData1
							// holds the second part.
							if (fieldType == 2) {
								fieldInfo.mValueType = 4;
								fieldInfo.mData1 = entry.getData2();
								fieldInfo.mData2 = entry.getData3();
								fieldInfo.mData3 = entry.getData4();
							}
						}
					}
					// Needed after any remove(j): the cached size and the index would no longer
					// match the list.
					break;
				}
			}
			// No field has the entry's ID. The change flag is set before the blank check, so even
			// a blank unmatched entry marks the card as changed.
			if (!hasFound) {
                mIsChange = true;
                if (fieldType == 3) {
                    boolean isSave = false;
                    if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                            || entry.getData3().length() > 0 || entry.getData4().length() > 0
                            || entry.getData5().length() > 0) {
                        isSave = true;
                    }
                    // A new address keeps the entry's own field ID, type and subtype rather than
                    // taking one from the global counter.
                    if (isSave) {
                        WCCardField fieldInfo = new WCCardField();
                        fieldInfo.mData1 = entry.getData1();
                        fieldInfo.mData2 = entry.getData2();
                        fieldInfo.mData3 = entry.getData3();
                        fieldInfo.mData4 = entry.getData4();
                        fieldInfo.mData5 = entry.getData5();
                        fieldInfo.mData6 = entry.getData6();
                        fieldInfo.mData7 = entry.getData7();
                        fieldInfo.mData8 = entry.getData8();

                        fieldInfo.mFieldID = entry.mFieldID;
                        fieldInfo.mFieldType = entry.mFieldType;
                        fieldInfo.mFieldSubtype = entry.mFieldSubtype;
                        fieldInfo.mFieldValue = WCXF_Utility.getCombinedAddress(this, fieldInfo,
                                cardModel.mWCCardInfo.mCardFrontRecogLang,
                                cardModel.mWCCardInfo.mCardRearRecogLang);
                        fieldInfo.mCardID = cardModel.mWCCardInfo.mCardID;
                        fieldInfo.mValueType = 4;
                        fieldInfo.mIsExpand = entry.mIsExpand;
                        fieldInfo.mIsExport = entry.mIsExport;

                        // The first address becomes main only if no type 3 field was seen during
                        // the matching scans of this call.
                        if (!hasAddress) {
                            hasAddress = true;
                            fieldInfo.mIsMain = true;
                            cardModel.mWCCardInfo.mDisplayAddress = fieldInfo.mFieldValue;
                        }
                        cardModel.mWCCardField.add(fieldInfo);
                    }
                } else
				if (fieldType == 1) {
					boolean isSave = false;
					if (entry.getData1().length() > 0 || entry.getData2().length() > 0
                            || entry.getData3().length() > 0 || entry.getData4().length() > 0
                            || entry.getData5().length() > 0 || entry.getData6().length() > 0
                            || entry.getData7().length() > 0 || entry.getData8().length() > 0
                            || entry.getData9().length() > 0) {
						isSave = true;
					}
					if (isSave) {
						WCCardField fieldInfo = new WCCardField();
						fieldInfo.mData1 = entry.getData1();
						fieldInfo.mData2 = entry.getData2();
						fieldInfo.mData3 = entry.getData3();
						fieldInfo.mData4 = entry.getData4();
						fieldInfo.mData5 = entry.getData5();
						fieldInfo.mData6 = entry.getData6();
						fieldInfo.mData7 = entry.getData7();
						fieldInfo.mData8 = entry.getData8();
						fieldInfo.mData9 = entry.getData9();

						fieldInfo.mFieldID = entry.mFieldID;
						fieldInfo.mFieldType = entry.mFieldType;
						fieldInfo.mFieldSubtype = entry.mFieldSubtype;
                        // Version 0 builds the name with the name-order index only; other versions
                        // also pass the eastern name-order index.
                        int appVersion = Define.getAppVersion(this);
                        if (appVersion == 0)
                            // field value.
						    fieldInfo.mFieldValue = WCXF_Utility.getViewerCombinedName(fieldInfo.mData2, fieldInfo.mData3, fieldInfo.mData4, PreferenceInfo.getInstance().getIndexByName(this));
                        else
                            // field value.
                            fieldInfo.mFieldValue = WCXF_Utility.getCombinedName3(fieldInfo.mData2, fieldInfo.mData3, fieldInfo.mData4, PreferenceInfo.getInstance().getIndexByName(this), PreferenceInfo.getInstance().getIndexByEastName(this));
                        fieldInfo.mCardID = cardModel.mWCCardInfo.mCardID;
						fieldInfo.mValueType = 4;
						fieldInfo.mIsExpand = entry.mIsExpand;
                        fieldInfo.mIsExport = entry.mIsExport;
						// Only new name fields copy the field order from the entry.
						fieldInfo.mFieldOrder = entry.mFieldOrder;

						// A new name becomes main only when the card has no display name yet. The
						// first name is combined from parts 2 and 3, and the last name is part 4.
						if (cardModel.mWCCardInfo.mDisplayName == null || cardModel.mWCCardInfo.mDisplayName.length() == 0) {
							fieldInfo.mIsMain = true;
							String firstName = WCXF_Utility.getCombinedFirstName(fieldInfo.mData2, fieldInfo.mData3);
							cardModel.mWCCardInfo.mDisplayName = fieldInfo.mFieldValue;
							cardModel.mWCCardInfo.mFirstName = firstName;
							cardModel.mWCCardInfo.mLastName = fieldInfo.mData4;
						}

						cardModel.mWCCardField.add(fieldInfo);
					}
				} else {
					boolean isSave = false;
					if (entry.getData1().length() > 0) {
						isSave = true;
					}
					if (isSave) {
						WCCardField fieldInfo = new WCCardField();
						fieldInfo.mFieldValue = entry.getData1();
						fieldInfo.mFieldID = entry.mFieldID;
						fieldInfo.mFieldType = entry.mFieldType;
						fieldInfo.mFieldSubtype = entry.mFieldSubtype;
						fieldInfo.mCardID = cardModel.mWCCardInfo.mCardID;
                        fieldInfo.mIsExport = entry.mIsExport;
						// Type 10 gets value type 3; every other single-value type gets 1.
						if (fieldType == 10) {
							fieldInfo.mValueType = 3;
						} else {
							fieldInfo.mValueType = 1;
						}
						cardModel.mWCCardField.add(fieldInfo);
					}
				}
			}
		}
		// The display address is cleared only by address saves, and only when no address field was
		// seen or added.
		if (fieldType == 3) {
			if (!hasAddress) {
				cardModel.mWCCardInfo.mDisplayAddress = "";
			}
        }
        if (!hasCompany) {
            cardModel.mWCCardInfo.mDisplayCompany = "";
        }
	}
}
