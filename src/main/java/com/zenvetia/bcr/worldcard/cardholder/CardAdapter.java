/*
 * Feeds the card-holder list, where each CardInfoItem becomes either a card row (name, company,
 * thumbnail, unverified marker) or a separator row showing an index letter. A parallel list of
 * CardStatus entries is keyed by card ID and rebuilt whenever the mode or check state is reset; it
 * holds the check marks for edit mode, where row taps call toggle and report the running selected
 * count to the hosting context. Outside edit mode, a tap on a row or its image, or a long press,
 * first writes the chosen position into the shared Global object. The row tap then opens the
 * viewer or the editor itself, while the other two hand off to the host's listener. Each getView
 * pass also decodes images for a window of rows around the bound position and clears card data
 * outside that window.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.main.CardHolderActivity;
import com.zenvetia.bcr.worldcard.main.EditorActivity;
import com.zenvetia.bcr.worldcard.main.ViewerActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.utility.BitmapUtility;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_CardModel;
import com.zenvetia.bcr.worldcard.wcxf.WCXF_Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * The hosting context must implement CardAdapterListener and be a CardHolderActivity, since the
 * constructor and getCardIndex cast it. Of the SectionIndexer methods, only getPositionForSection
 * returns anything beyond a constant.
 */
public class CardAdapter extends BaseAdapter implements SectionIndexer
{

	/**
	 * Static, so every adapter instance shares it, and each constructor call overwrites it with
	 * the application object cast to Global.
	 */
	private static Global mGlobal = null;

	/**
	 * onToggle gets the running selected count after each edit-mode tap; both click callbacks get
	 * the tapped list position, which is stored in mGlobal.mSelectedIndex before the call.
	 */
	public interface CardAdapterListener
	{
		public void onToggle(int aSelectedCount);

		public void onClickImage(int aPostion);

		public void onLongClickItem(int aPostion);

	}

	private CardAdapterListener mCardAdapterListener = null;

	// ArrayList for saving contents.
	private ArrayList<CardInfoItem> mContentList = null;

	// Activity's object.
	private Context mContext = null;

	// True if showing in editing mode.
	private boolean mIsCheckBox = false;

	// ArrayList for item status.
	private ArrayList<CardStatus> mItemStatus = new ArrayList<CardStatus>();

	// The number of selected items.
	private int mSelectedItemCount = 0;

	// True if all items are selected.
	private boolean mIsSelectedAll = false;

	// To prevent multiple users from re-entering.
	private boolean mIsClicked = false;

	// the largest pre-loading card image.
	private int mMaxNumber = 10;

	/**
	 * Card list information.
	 */
	public static final class CardStatus
	{
		// Card ID.
		public String mCardID;

		// True if checked.
		public boolean mIsCheck;
	}

	/**
	 * Kept in the inflated row's tag, so a recycled row reuses its child views without calling
	 * findViewById again.
	 */
	static final class ViewHolder
	{
		ImageButton mCheckBox;

		LinearLayout mCardImageLayout;

		ImageView mCardImage;

		TextView mName;

		TextView mCompany;

		TextView mCatalog;

		ImageButton mVerified;
	}

	/**
	 * The content list is held by reference, so later changes the caller makes to it show up in
	 * getCount and getView; statuses are built only for non-separator rows, all unchecked.
	 */
	public CardAdapter(Context aContext, ArrayList<CardInfoItem> aContentList, int aMaxNumber)
	{
		super();

		// Get global object.
		mGlobal = (Global) aContext.getApplicationContext();

		// Throws ClassCastException unless the context implements CardAdapterListener.
		mCardAdapterListener = (CardAdapterListener) aContext;

		// Activity's object.
		mContext = aContext;

		// ArrayList for saving contents.
		mContentList = aContentList;

		// the largest pre-loading card image.
		mMaxNumber = aMaxNumber;

		if (mItemStatus != null)
		{
			mItemStatus.clear();
		}

		for (CardInfoItem ptr : mContentList)
		{

			if (!ptr.getIsSeparation())
			{
				CardStatus obj = new CardStatus();
				obj.mCardID = ptr.getCardID();
				obj.mIsCheck = false;
				mItemStatus.add(obj);
			}
		}

	}

	/**
	 * Switch mode.
	 * 
	 * @param aIsCheckBox
	 */
	public void switchEditMode(boolean aIsCheckBox)
	{

		// Statuses are rebuilt from the current list, so check marks are dropped on every switch,
		// whether entering or leaving edit mode.
		if (mItemStatus != null)
		{
			mItemStatus.clear();
		}

		for (CardInfoItem ptr : mContentList)
		{
			if (!ptr.getIsSeparation())
			{
				CardStatus obj = new CardStatus();
				obj.mCardID = ptr.getCardID();
				obj.mIsCheck = false;
				mItemStatus.add(obj);
			}
		}

		mIsCheckBox = aIsCheckBox;

		// The number of selected items.
		mSelectedItemCount = 0;

		mIsSelectedAll = false;

	}

	/**
	 * Reset item status.
	 */
	public void resetItemStatus()
	{
		// Unlike switchEditMode, this leaves mSelectedItemCount and mIsSelectedAll at their old
		// values until resetSelectedItem, toggleAll or getSelectedCount updates them.
		if (mItemStatus != null)
		{
			mItemStatus.clear();
		}

		for (CardInfoItem ptr : mContentList)
		{
			if (!ptr.getIsSeparation())
			{
				CardStatus obj = new CardStatus();
				obj.mCardID = ptr.getCardID();
				obj.mIsCheck = false;
				mItemStatus.add(obj);
			}
		}
	}

	/**
	 * Reset the number of selected items.
	 */
	public void resetSelectedItem()
	{
		// The number of selected items.
		mSelectedItemCount = 0;

	}

	@Override
	public int getCount()
	{
		// Separator rows are included in the count.
		return mContentList.size();
	}

	@Override
	public Object getItem(int aPosition)
	{
		return mContentList.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition)
	{
		// Positions serve as IDs, so an item's ID shifts whenever rows are inserted or removed
		// before it.
		return aPosition;
	}

	/**
	 * Finds the card's status by card ID, flips it, swaps the passed checkbox drawable and adjusts
	 * the running count, which it returns; for example, with two cards checked, checking a third
	 * returns 3. A separator row or an ID with no status changes nothing but still refreshes the
	 * list.
	 */
	private int toggle(ImageButton aCheckBox, int aPosition)
	{

		CardInfoItem getContent = mContentList.get(aPosition);

		if (!getContent.getIsSeparation())
		{
			// find the status of this card
			for (CardStatus ptr : mItemStatus)
			{
				if (ptr.mCardID.equals(getContent.getCardID()))
				{
					if (ptr.mIsCheck)
					{
						// cancel
						ptr.mIsCheck = false;
						aCheckBox.setBackgroundResource(R.drawable.cardholder_check_off);
						mSelectedItemCount--;
					}
					else
					{
						// check
						ptr.mIsCheck = true;
						aCheckBox.setBackgroundResource(R.drawable.cardholder_check_on);
						mSelectedItemCount++;

					}
					break;
				}
			}

		}

		// Redrawing makes getView re-read every status; drawing any unchecked row also clears
		// mIsSelectedAll.
		notifyDataSetChanged();
		return mSelectedItemCount;
	}

	/**
	 * Toggle all check box.
	 * 
	 * @return
	 */
	public boolean toggleAll()
	{
		// Selecting all sets the count to the number of non-separator rows, so 3 cards under 2
		// letter rows give 5 rows and a count of 3; deselecting sets it to 0. Either way, every
		// status then takes the new flag.
		if (!mIsSelectedAll)
		{

			mSelectedItemCount = 0;
			mIsSelectedAll = true;
			for (CardInfoItem ptrContent : mContentList)
			{
				if (!ptrContent.getIsSeparation())
				{
					mSelectedItemCount++;
				}
			}
		}
		else
		{
			mIsSelectedAll = false;
			mSelectedItemCount = 0;
		}

		for (CardStatus ptr : mItemStatus)
		{
			ptr.mIsCheck = mIsSelectedAll;
		}

		notifyDataSetChanged();

		return mIsSelectedAll;
	}

	public boolean getSlelectedAll()
	{
		return mIsSelectedAll;
	}

	/**
	 * Get checked items.
	 * 
	 * @return
	 */
	public ArrayList<CardStatus> getCheckItem()
	{
		// Adds every status whose ID matches a non-separator row with a non-null ID, without
		// looking at mIsCheck, once per matching row; the CardStatus objects themselves are added,
		// so the caller shares them with the adapter.
		ArrayList<CardStatus> getStatus = new ArrayList<CardStatus>();

		for (CardStatus ptr : mItemStatus)
		{
			for (CardInfoItem obj : mContentList)
			{
				if (!obj.getIsSeparation() && obj.getCardID() != null)
				{
					if (ptr.mCardID.equals(obj.getCardID()))
					{
						getStatus.add(ptr);
					}
				}
			}
		}

		return getStatus;

	}

	/**
	 * Get number of the selected items.
	 * 
	 * @return
	 */
	public int getSelectedCount()
	{
		// Recounts from scratch and stores the result back into the running count; only checked
		// statuses whose ID matches a non-separator row are counted, once per matching row. The
		// local list it fills is never returned.
		mSelectedItemCount = 0;
		ArrayList<CardStatus> getStatus = new ArrayList<CardStatus>();

		for (CardStatus ptr : mItemStatus)
		{
			for (CardInfoItem obj : mContentList)
			{
				if (!obj.getIsSeparation() && obj.getCardID() != null)
				{
					if (ptr.mCardID.equals(obj.getCardID()))
					{
						if (ptr.mIsCheck)
						{
							getStatus.add(ptr);
							mSelectedItemCount++;
						}
					}
				}
			}
		}

		return mSelectedItemCount;

	}

	@Override
	public View getView(int aPosition, View aView, ViewGroup aViewGroup)
	{
		return listModeItemView(aPosition, aView, aViewGroup);
	}

	/**
	 * List mode.
	 * 
	 * @param aPosition
	 * @param aView
	 * @param aViewGroup
	 * @return
	 */
	private View listModeItemView(int aPosition, View aView, ViewGroup aViewGroup)
	{

		ViewHolder getViewHolder;

		// A null view means a fresh inflate; otherwise the recycled row's holder comes back from
		// its tag.
		if (aView == null)
		{

			getViewHolder = new ViewHolder();

			aView = LayoutInflater.from(mContext).inflate(R.layout.cardholder_list_item, null);

			getViewHolder.mCardImage = (ImageView) aView.findViewById(R.id.cardholder_item_image);

			getViewHolder.mCardImageLayout = (LinearLayout) aView.findViewById(R.id.cardholder_item_image_layout);

			getViewHolder.mName = (TextView) aView.findViewById(R.id.cardholder_item_name);
			getViewHolder.mCompany = (TextView) aView.findViewById(R.id.cardholder_item_company);
			getViewHolder.mCatalog = (TextView) aView.findViewById(R.id.cardholder_item_catalog);
			getViewHolder.mCheckBox = (ImageButton) aView.findViewById(R.id.cardholder_item_checkbox);
			getViewHolder.mVerified = (ImageButton) aView.findViewById(R.id.cardholder_item_verified);

			aView.setTag(getViewHolder);
		}
		else
		{
			getViewHolder = (ViewHolder) aView.getTag();
		}

		// The row's ID carries its position, because the listeners below recover the position with
		// getId and recycled views get rebound to new positions.
		aView.setId(aPosition);

		// Half again mMaxNumber using integer division: an mMaxNumber of 10 gives 15, so the image
		// window spans about 2 × 15 rows.
		int getNumber = mMaxNumber + mMaxNumber / 2;
		int nSize = mContentList.size();
		int start_pos = 0;
		int end_pos = 0;

		// A list shorter than twice the window half-width loads images for every row.
		if (nSize < getNumber * 2)
		{
			start_pos = 0;
			end_pos = nSize;
		}
		else
		{
			// Near the top the window is pinned to start at 0; with getNumber 15 it runs from 0 to
			// 30.
			if (aPosition <= getNumber)
			{
				start_pos = 0;
				end_pos = getNumber * 2;
			}
			else
			{
				// Near the end the window is pinned to the last rows; with nSize 100 and aPosition
				// 90 it runs from 70 to 100.
				if (aPosition > nSize - getNumber)
				{
					start_pos = nSize - getNumber * 2;
					end_pos = nSize;

				}
				else
				{
					// In the middle the window is centred, so aPosition 50 gives 35 to 65; the
					// load loop tests i <= end_pos, so both ends are included.
					start_pos = aPosition - getNumber;
					end_pos = aPosition + getNumber;
				}
			}
		}

		if (aPosition < mContentList.size())
		{

			LinearLayout getInfoLayout = (LinearLayout) aView.findViewById(R.id.cardholder_item_info);

			CardInfoItem getContent = mContentList.get(aPosition);

			if (!getContent.getIsSeparation())
			{

				// All three start non-clickable; only the image layout is made clickable again,
				// and only outside edit mode.
				getInfoLayout.setClickable(false);
				getViewHolder.mCardImageLayout.setClickable(false);
				getViewHolder.mCheckBox.setClickable(false);

				getInfoLayout.setVisibility(View.VISIBLE);
				getViewHolder.mCatalog.setVisibility(View.GONE);

				int getWestNameType = PreferenceInfo.getInstance().getIndexByName(mContext);
				int getEastNameType = PreferenceInfo.getInstance().getIndexByEastName(mContext);

				getViewHolder.mName.setVisibility(View.VISIBLE);
				getViewHolder.mCompany.setVisibility(View.VISIBLE);

				getViewHolder.mName.setText(getContent.getDisplayName(mContext, getWestNameType, getEastNameType));
				getViewHolder.mCompany.setText(getContent.getCompany());

				// getDimension returns pixels as a float, truncated here into the target decode
				// size.
				int getViewWidth = (int) mContext.getResources().getDimension(R.dimen.cardholder_default_image_width);

				int getViewHeight = (int) mContext.getResources().getDimension(R.dimen.cardholder_default_image_height);

				Bitmap ptrCardImage = null;
				boolean isRefresh = false;

				CardInfoItem ptrContent = null;

				// Walks the whole list on every bind, not only this row: non-separator rows inside
				// the window get a bitmap if they lack one, and those outside are cleared.
				for (int i = 0; i < nSize; i++)
				{

					ptrContent = mContentList.get(i);

					// Passing the globally selected index arms isRefresh, which forces one reload
					// for the first in-window card row at or after that index, even if it already
					// has a bitmap; the flag is then disarmed.
					if (mGlobal.mSelectedIndex == i)
					{
						isRefresh = true;
					}

					if ((i >= start_pos && i <= end_pos) && !ptrContent.getIsSeparation())
					{

						// not separation row
						if (ptrContent.getCardBitmap() == null || isRefresh)
						{

							isRefresh = false;

							// deocde from file
							String getFilePath = CommonUtility.getStorageCardDirectory(mContext) + File.separator
									+ ptrContent.getCardID() + "Photo.jpg";
							ptrCardImage = null;

							try
							{
								// Sources are tried in order: the Photo file in the storage
								// directory, the _thumb file in the thumbnail directory, the Front
								// file, and finally a bundled placeholder. An exception is printed
								// and leaves the result null, so the next source is tried.
								ptrCardImage = BitmapUtility.loadBitmapFromFile(getFilePath, getViewWidth, getViewHeight);

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							if (ptrCardImage != null)
							{
								ptrContent.setCardBitmap(ptrCardImage);
							}
							else
							{
								try
								{
									getFilePath = CommonUtility.getThumbCardDirectory(mContext) + File.separator
											+ ptrContent.getCardID() + "_thumb.jpg";

									ptrCardImage = BitmapUtility.loadBitmapFromThumbFile(getFilePath, getViewWidth,
											getViewHeight);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

								if (ptrCardImage != null)
								{
									ptrContent.setCardBitmap(ptrCardImage);
								}
								else
								{

									try
									{
										getFilePath = CommonUtility.getStorageCardDirectory(mContext) + File.separator
												+ ptrContent.getCardID() + "Front.jpg";

										ptrCardImage = BitmapUtility.loadBitmapFromFile(getFilePath, getViewWidth,
												getViewHeight);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}

									if (ptrCardImage != null)
									{

										// Only the Front fallback writes a thumbnail, so a later
										// bind of this card can find it at the thumbnail step.
										ptrContent.setCardBitmap(ptrCardImage);

										try
										{
											// for the future image loading
											// speedup
											// create the thumb-nail file
											BitmapUtility.doThumbForBitmap(mContext, ptrCardImage, ptrContent.getCardID());

										}
										catch (Exception e)
										{
											e.printStackTrace();
										}

									}
									else
									{
										// The placeholder drawable depends on whether external
										// storage is mounted.
										if (CommonUtility.hasMountedSDCard())
										{
											ptrContent.setCardBitmap(BitmapFactory.decodeResource(mContext.getResources(),
													R.drawable.cardholder_card_default));
										}
										else
										{
											ptrContent.setCardBitmap(BitmapFactory.decodeResource(
													mContext.getResources(), R.drawable.cardholder_card_default_nosdcard));
										}

									}
								}
							}

						}

					}
					else
					{
						// Separators hold no image, so only card rows outside the window are
						// cleared.
						if (!ptrContent.getIsSeparation())
						{
							// out of the pre-loading range, release the card data.
							ptrContent.clear();
						}
					}

				}

				Bitmap getBitmap = getContent.getCardBitmap();
				// A null or recycled bitmap is skipped, and the row then keeps whatever image its
				// recycled view last showed.
				if (getBitmap != null && !getBitmap.isRecycled())
				{
					getViewHolder.mCardImage.setImageBitmap(getBitmap);
				}

				if (mIsCheckBox)
				{
					boolean getCheckBox = false;

					// The status is found by card ID, because positions include separator rows and
					// the statuses do not.
					for (CardStatus ptr : mItemStatus)
					{
						if (!getContent.getIsSeparation())
						{
							if (getContent.getCardID() != null && ptr.mCardID != null)
							{
								if (ptr.mCardID.equals(getContent.getCardID()))
								{
									getCheckBox = ptr.mIsCheck;
									break;
								}
							}
						}
					}

					if (getCheckBox)
					{
						getViewHolder.mCheckBox.setBackgroundResource(R.drawable.cardholder_check_on);
					}
					else
					{
						// Drawing any unchecked row drops the select-all flag, so after a single
						// uncheck the next toggleAll selects everything instead of clearing.
						mIsSelectedAll = false;
						getViewHolder.mCheckBox.setBackgroundResource(R.drawable.cardholder_check_off);
					}

					// The whole row toggles: its tag supplies the checkbox, and its ID supplies
					// the position.
					aView.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View aView)
						{
							ViewHolder ptrViewHolder = (ViewHolder) aView.getTag();

							int getCount = toggle(ptrViewHolder.mCheckBox, aView.getId());

							mCardAdapterListener.onToggle(getCount);
						}
					});

					getViewHolder.mCheckBox.setVisibility(View.VISIBLE);
				}
				else
				{

					// Enable touches for the image area.
					getViewHolder.mCardImageLayout.setClickable(true);
					// The image layout carries the position too, because its click arrives with
					// the layout, not the row, as the view.
					getViewHolder.mCardImageLayout.setId(aPosition);
					getViewHolder.mCardImageLayout.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View aView)
						{

							// Before selecting, the shared card model is reset: an empty one is
							// initialised, a non-empty one is cleared, and a null one is left
							// alone.
							if (mGlobal.mCardModel != null)
							{

								if (mGlobal.mCardModel.size() == 0)
								{
									CommonUtility.initCardModel(mContext);
								}
								else
								{
									WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(mContext);
									if (ptrCardModel != null)
									{
										ptrCardModel.clear();
									}

								}
							}

							mGlobal.mCardHolderMode = true;

							mGlobal.mSelectedIndex = aView.getId();
							// Maps the position in this list, which includes separators, to the
							// item's index in the activity's card list.
							mGlobal.mCurrentIndex = getCardIndex();

							mCardAdapterListener.onClickImage(mGlobal.mSelectedIndex);

						}

					});

					aView.setOnLongClickListener(new View.OnLongClickListener()
					{

						@Override
						public boolean onLongClick(View aView)
						{

							// Same model reset and selection as the image click, then the
							// long-press callback instead of the image callback.
							if (mGlobal.mCardModel != null)
							{

								if (mGlobal.mCardModel.size() == 0)
								{
									CommonUtility.initCardModel(mContext);
								}
								else
								{
									WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(mContext);
									if (ptrCardModel != null)
									{
										ptrCardModel.clear();
									}

								}
							}

							mGlobal.mCardHolderMode = true;

							mGlobal.mSelectedIndex = aView.getId();
							mGlobal.mCurrentIndex = getCardIndex();

							mCardAdapterListener.onLongClickItem(mGlobal.mSelectedIndex);

							// Hides the soft keyboard for the window holding the pressed row,
							// using the main activity's input method service.
							if (mGlobal.mMainActivity != null)
							{
								((InputMethodManager) mGlobal.mMainActivity
										.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
										aView.getWindowToken(), 0);
							}

							// Returning true consumes the press, so no click is delivered after
							// it.
							return true;
						}
					});

					aView.setOnClickListener(new View.OnClickListener()
					{

						public void onClick(View aView)
						{

							// avoid multiple users from re-entering.
							if (!mIsClicked)
							{

								// The flag is cleared again at the end of this handler, so it only
								// blocks taps that arrive before the handler finishes.
								mIsClicked = true;

								mGlobal.mCardHolderMode = true;

								if (mGlobal.mCardModel != null)
								{

									if (mGlobal.mCardModel.size() == 0)
									{
										CommonUtility.initCardModel(mContext);
									}
									else
									{
										WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(mContext);
										if (ptrCardModel != null)
										{
											// The field list is cleared before the model itself.
											if (ptrCardModel.mWCCardField != null)
											{
												ptrCardModel.mWCCardField.clear();
											}

											ptrCardModel.clear();
										}
									}
								}

								// Set the mode to card.
								mGlobal.mCardHolderMode = true;

								// The index in the list.
								mGlobal.mSelectedIndex = aView.getId();
								mGlobal.mCurrentIndex = getCardIndex();

								String getDirectory = CommonUtility.getStorageCardDirectory(mContext);

								CardInfoItem ptrCardInfoItem = mContentList.get(mGlobal.mSelectedIndex);

								if (ptrCardInfoItem != null)
								{

									// Loads the record for this card ID, reads its image files
									// from the storage directory into the record, and installs it
									// as the current card model before an activity is chosen.
									WCXF_CardModel ptrCardModel = WCXF_Utility.queryCardRecord(mContext, null,
											ptrCardInfoItem.getCardID());
									WCXF_Utility.readItemImage(getDirectory, ptrCardInfoItem.getCardID(), ptrCardModel);

									CommonUtility.setCardModel(mContext, ptrCardModel);

									if (WCXF_Utility.isUnverifiedCard(mContext, null, ptrCardInfoItem.getCardID()))
									{

										if (ptrCardModel != null)
										{
											// The model's bitmaps are loaded twice, once with
											// false and once with true as the last argument, and
											// only when the query returned a model.
											BitmapUtility.loadBitmap(mContext, ptrCardModel, false);
											BitmapUtility.loadBitmap(mContext, ptrCardModel, true);
										}

										// Unverified card: open it in the editor.
										mGlobal.mEditorMode = 4;

										Intent getIntent = new Intent(mContext, EditorActivity.class);
										// CLEAR_TOP brings back an existing instance of the target
										// activity and finishes everything above it, instead of
										// stacking a new copy.
										getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(getIntent);

									}
									else
									{
										mGlobal.mEditorMode = 2;

										Intent getIntent = new Intent(mContext, ViewerActivity.class);
										getIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(getIntent);

									}

								}

								mIsClicked = false;

							}

						}

					});

					getViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
				}

				// The unverified marker uses GONE, not INVISIBLE, so it takes no space on verified
				// rows.
				if (getContent.getIsUnverified())
				{
					getViewHolder.mVerified.setVisibility(View.VISIBLE);
				}
				else
				{
					getViewHolder.mVerified.setVisibility(View.GONE);
				}

			}
			else
			{
				// separation

				LinearLayout getItemLayout = (LinearLayout) aView.findViewById(R.id.cardholder_item_layout);

				// avoid clicking on a separation item in list.
				getItemLayout.setClickable(false);
				// The layout is made non-focusable as well, so keyboard or trackball focus also
				// skips separator rows.
				getItemLayout.setFocusable(false);

				getInfoLayout.setVisibility(View.GONE);
				getViewHolder.mCatalog.setVisibility(View.VISIBLE);
				// For this sort language, an index character with a code below 65 that is not '#'
				// is shown as its numeric code: a letter value of "1" (code 49) displays as "49".
				if (mGlobal.mSortLanguage == 5)
				{
					char getLetter = getContent.getLetter().charAt(0);

					String getIndexStr = getContent.getLetter();

					if ((getLetter < 65) && (getLetter != '#') && (getLetter != '#'))
					{
						int getInteger = (int) getLetter;
						getIndexStr = String.valueOf(getInteger);
					}

					getViewHolder.mCatalog.setText(getIndexStr);
				}
				else
				{
					getViewHolder.mCatalog.setText(getContent.getLetter());
				}

				getViewHolder.mName.setVisibility(View.GONE);
				getViewHolder.mCompany.setVisibility(View.GONE);

				// No-op listeners replace the card listeners a recycled view may still hold, so
				// tapping a separator does nothing.
				getViewHolder.mCardImageLayout.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View aView)
					{
					}
				});

				aView.setOnLongClickListener(new View.OnLongClickListener()
				{

					public boolean onLongClick(View aView)
					{
						// Returning true consumes the long press, so no click follows it.
						return true;
					}

				});

				aView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View aView)
					{

					}
				});

			}

		}

		return aView;
	}

	/**
	 * Retrieves the card index.
	 * 
	 * @return Card index.
	 */
	private int getCardIndex()
	{
		// Stays -1 when the selected item is not found in the activity's list; matching uses
		// CardInfoItem's equals.
		int getIndex = -1;

		CardInfoItem ptrCardInfoItem = mContentList.get(mGlobal.mSelectedIndex);

		if (ptrCardInfoItem != null)
		{
			// Throws ClassCastException unless the adapter was created with a CardHolderActivity.
			CardHolderActivity getActivity = (CardHolderActivity) mContext;

			if (getActivity != null)
			{

				ArrayList<CardInfoItem> getCards = getActivity.mCardInfoList;

				CardInfoItem ptrItem = null;

				for (int i = 0; i < getCards.size(); i++)
				{

					ptrItem = getCards.get(i);

					if (ptrItem.equals(ptrCardInfoItem))
					{
						getIndex = i;
						break;
					}

				}

			}

		}

		return getIndex;
	}

	@Override
	public Object[] getSections()
	{
		// Returning null means no section labels are supplied to the list.
		return null;
	}

	@Override
	public int getSectionForPosition(int aPosition)
	{
		// Every position reports section 0.
		return 0;
	}

	@Override
	public int getPositionForSection(int aSection)
	{

		// Returns the first row, card or separator, whose letter starts with aSection as a
		// character code, ignoring case: aSection 66 ('B') matches a row whose letter is "b" or
		// "B". Returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++)
		{
			// section row item
			CardInfoItem mContent = mContentList.get(i);
			char firstChar = mContent.getLetter().toUpperCase().charAt(0);

			if (firstChar == aSection)
			{
				return i;
			}
		}
		return -1;
	}

}
