/*
 * Searches the stored business cards, either by a typed keyword or by advanced filter conditions
 * kept in static lists on AdvancedSearchContactsFragment, and shows the hits through the static
 * mCardAdapter. Each keystroke goes through a delayed post on mSearchHandler to mSearchRunnable,
 * which starts a SearchTask; the advanced path goes through mAdvanceSearchRunnable and an
 * AdvanceSearchTask. Both tasks replace mSearchContacts from a pool thread and then send
 * FIND_SEARCH_FINISH to mHandler on the UI thread. That handler clears mIsSearchRunning, re-runs
 * the search if the keyword changed in the meantime, and otherwise hands the list to the adapter
 * and, when the layout has one, to the card viewer pane. Leaving the screen while a search runs
 * blocks on the mSignal monitor until the running flag drops.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.advancedsearch.AdvancedSearchContactsFragment;
import com.zenvetia.bcr.worldcard.interfaces.advancedsearch.FilterCondition;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.SwedenComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ThaiComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.search.IDComparator;
import com.zenvetia.bcr.worldcard.interfaces.search.SearchContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.search.SearchContactsFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

/**
 * The underlying activity of search contacts action bar.
 */
public class SearchContactsActivity extends FragmentActivity
{
	/**
	 * Message code that both task types send to mHandler when their background work ends;
	 * handleMessage ignores any other value.
	 */
	public static final int FIND_SEARCH_FINISH = 100;
	/**
	 * Intent extra naming the card category to search; when it is absent, mCategoryID stays 1, and
	 * the value 2 makes keyword searches run over a copy of MainActivity.mFavoritesList.
	 */
	public static final String INTENT_ID_CATEGORY_ID = "category_id";
	public static final int REQUEST_CODE_EDITOR = 9021;

	
	/**
	 * Current results. Background tasks assign a new list to this field instead of filling the old
	 * one, so the adapter only sees it after mHandler calls putItems; UI-thread code also clears
	 * it in place before a new advanced search.
	 */
	private ArrayList<CardModel>     mSearchContacts = new ArrayList<CardModel>();
	/**
	 * Last text accepted from the search box. onTextChanged compares against it to drop repeated
	 * callbacks, and mHandler compares it with the keyword a finished search used to decide
	 * whether to search again.
	 */
	private String                   mKeyword = "";
	/**
	 * True from the moment a search is scheduled or started until mHandler receives
	 * FIND_SEARCH_FINISH; it keeps a second search from being posted while one is pending, and the
	 * exit paths wait on mSignal until it is false.
	 */
	private boolean                  mIsSearchRunning = false;
	/**
	 * Set when input or a returning activity asks for a search while one is still running, so the
	 * finish handler can decide whether to queue another.
	 */
	private boolean                  mIsNewKeyword    = false;
	private int                      mCategoryID = 1;
	/**
	 * Static and public, and built anew in every onCreate over the mSearchContacts list of that
	 * instance.
	 */
	public static SearchContactsAdapter mCardAdapter;	
	/**
	 * Handler bound to the UI thread in onCreate; every scheduling path checks it for null before
	 * posting.
	 */
	private Handler                  mSearchHandler = null;
	/**
	 * Monitor shared by the exit threads, which wait on it, and by both tasks' onPostExecute,
	 * which wake them with notifyAll.
	 */
	private Object                   mSignal = new Object();
	private FrameLayout              mClearButton;
	private EditText                 mSearchEditText;
	private ProgressDialog           mProgressDialog = null;
	private SearchTask               mSearchTask;
	private AdvanceSearchTask        mAdvanceSearchTask;
	/**
	 * Snapshot clone of MainActivity.mUnverifiedCardList taken at the start of each keyword search
	 * and of each advanced search that finds IDs; item clicks check it to decide between the
	 * editor and the viewer.
	 */
	public static LinkedList<CardModel> mUnverifiedContactsList;
	
	private CardViewerPagerFragment mCardViewerPagerFragment;
	/**
	 * True when the inflated layout contains the card viewer container, which turns on the
	 * in-place viewer pane handled by loadCardViewerIfExist.
	 */
	public boolean mIsCardViewerLayoutExist = false;
	/**
	 * ID of the card to show in the viewer pane; set by item clicks, and filled with the first
	 * result when it is not valid.
	 */
	public String mSelectedGroupCardID;
	/**
	 * ID and modified time of the card last pushed into the viewer pane; loadCardViewerIfExist
	 * reloads the pane only when either differs from the card it picks.
	 */
	private String mLastSelectedGroupCardID;
	private String mLastSelectedGroupCardModifiedTime;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcontacts);

		FrameLayout cardViewerFragmentFrameLayout = (FrameLayout) findViewById(R.id.frameLayout_CardViewerFragment);
		// The layout variant decides the mode: without this container, clicks start
		// CardViewerActivity instead of updating a pane.
		mIsCardViewerLayoutExist = (cardViewerFragmentFrameLayout != null);
		
		// Get category id from intent
		if (getIntent() != null)
		{
			// getInt falls back to 1 as well, so a missing extra and an absent value give the same
			// category.
			if (getIntent().hasExtra(INTENT_ID_CATEGORY_ID) == true)
			{
				mCategoryID = getIntent().getExtras().getInt(INTENT_ID_CATEGORY_ID, 1);
			}
		}
		
		// Create handler
		mSearchHandler = new Handler();

		// Setup cancel button
		final FrameLayout cacnelButton = (FrameLayout) findViewById(R.id.frameLayout_BackButton);
		// Cancel leaves the screen the same way as the back key: right away when idle, or after
		// the running search ends behind a non-cancelable spinner.
		cacnelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mIsSearchRunning == true)
				{
					// Create progress bar
					final ProgressDialog progressDialog = new ProgressDialog(SearchContactsActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.Tip_find_duplicate_message_action_wait));
					progressDialog.setCancelable(false);
					progressDialog.show();
					
					// The wait happens on a new thread so the UI thread stays free; mHandler must
					// still run there to clear mIsSearchRunning, and the task's onPostExecute must
					// run there to call notifyAll.
					Thread thread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Wait until query finish
							synchronized (mSignal)
							{
								try
								{
									// The flag is checked in a loop, not once. If the finished
									// search finds the keyword changed, mHandler sets
									// mIsSearchRunning back to true and posts another run, so this
									// thread keeps waiting until that later search ends as well.
									while (mIsSearchRunning == true)
									{
										mSignal.wait();
									}
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}

							// Dismiss progress dialog
							if (progressDialog != null)
								progressDialog.dismiss();
							
							// The filter lists are static on AdvancedSearchContactsFragment and
							// outlive this activity, so leaving empties them to keep old
							// conditions out of the next search screen.
							clearSearchCondition();
							
							// Finish activity
							setResult(RESULT_CANCELED);
							finish();
						}
					});
					thread.start();
				}
				else
				{
					clearSearchCondition();
					
					// Finish activity
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
			
		// Setup advanced button
		final FrameLayout advancedButton = (FrameLayout) findViewById(R.id.frameLayout_AdvancedButton);
		// Opens the advanced search screen in local mode; its RESULT_OK comes back through
		// onActivityResult under REQUEST_CODE_ADVANCED_SEARCH.
		advancedButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SearchContactsActivity.this, AdvancedSearchContactsActivity.class);
				intent.putExtra("LOCAL_MODE", true);
				startActivityForResult(intent, AdvancedSearchContactsActivity.REQUEST_CODE_ADVANCED_SEARCH);
			}
		});

		// Setup select button
		final FrameLayout selectButton = (FrameLayout) findViewById(R.id.frameLayout_SelectButton);
		selectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies the results into a fresh LinkedList and assigns it to
				// SelectingActivity.mSelectingCardList; with no results it shows a toast and
				// starts nothing.
				if (mSearchContacts != null && mSearchContacts.size() > 0)
				{
					// Transfer card list to the selected list which includes all cards
					LinkedList<CardModel> cardList = new LinkedList<CardModel>();
					Iterator<CardModel>  iter = mSearchContacts.iterator();
					while (iter.hasNext())
					{
						CardModel model = iter.next();
						cardList.add(model);
					}
					SelectingActivity.mSelectingCardList = cardList;
					
					// Get card model list and start selecting action
					Intent intent = new Intent(SearchContactsActivity.this, SelectingActivity.class);
					startActivityForResult(intent, SelectingActivity.REQUEST_CODE_SELECTING);
				}
				else
				{
					Toast.makeText(SearchContactsActivity.this, R.string.Tip_NoCard, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Setup clear button
		mClearButton = (FrameLayout) findViewById(R.id.button_clear);
		// Hidden until the search box holds text; onTextChanged toggles it afterwards.
		mClearButton.setVisibility(View.GONE);
		mClearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mKeyword is reset before setText so the watcher sees equal text and returns
				// early; the search is scheduled here with no delay instead. While a search is
				// running this click posts nothing.
				mKeyword = "";
				mSearchEditText.setText("");
				
				if (mIsSearchRunning == false && mSearchHandler != null)
				{
					mIsSearchRunning = true;
					mSearchHandler.post(mSearchRunnable);			
				}
			}
		});
		
		// Setup edit text
		mSearchEditText = (EditText) findViewById(R.id.search_context);
		mSearchEditText.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// If input contents are the same, do not search
				if (String.valueOf(s).equals(mKeyword) == true)
				{
					return;
				}
				
				// Update keyword
				mKeyword = String.valueOf(s);

				if (mKeyword.length() > 0)
				{
					// Clear search advance condition
					clearSearchCondition();
					
					mClearButton.setVisibility(View.VISIBLE);
					mClearButton.bringToFront();
				}
				else
				{
					mClearButton.setVisibility(View.GONE);
					mClearButton.clearFocus();
				}
						
				// If is not searching, directly put to search process. Otherwise, wait until it will do search
				if (mIsSearchRunning == false)
				{
					if (mSearchHandler != null)
					{	
						// Debounce: each keystroke cancels the pending run and restarts the delay.
						// Typing "a" then "b" quickly schedules a run after 1000 ms, then replaces
						// it with one after 500 ms, so only "ab" is searched. The running flag is
						// set later, when mSearchRunnable actually runs.
						mSearchHandler.removeCallbacks(mSearchRunnable);
						mIsNewKeyword = false;
						if (mKeyword.length() == 0)
						{
							// If length is zero, do search immediately
							mSearchHandler.postDelayed(mSearchRunnable, 0);	
						}
						else if (mKeyword.length() == 1)
						{
							// If length is 1, wait 1 second before searching
							mSearchHandler.postDelayed(mSearchRunnable, 1000);
						}
						else
						{
							// If length is greater than 1, wait 0.5 second before searching
							mSearchHandler.postDelayed(mSearchRunnable, 500);
						}
					}
				}
				else
				{
					// The finish handler checks this flag together with a text comparison to
					// decide whether the result it holds is stale.
					mIsNewKeyword = true;
				}			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		// Setup search contacts fragment
		SearchContactsFragment searchContactsFragment = SearchContactsFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.frameLayout_SearchContactsFragment, searchContactsFragment).commit();	
				
		// Setup card adapter
		mCardAdapter = new SearchContactsAdapter(this, mSearchContacts);
		mCardAdapter.setOnItemClickListener(new SearchContactsAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int groupPosition, int itemPosition, int absolutePosition)
			{
				// Guards against a position beyond the current results, since the list can be
				// replaced between layout and click.
				if (absolutePosition >= mSearchContacts.size())
				{
					return;
				}
				
				CardModel tempModel = mSearchContacts.get(absolutePosition);
				boolean isExistInNewCardList = false;
				// Linear scan by mID over the unverified snapshot; a match opens
				// CardEditorActivity in UNVERIFIED mode, anything else goes to the viewer pane or
				// CardViewerActivity.
				Iterator<CardModel>  iter = mUnverifiedContactsList.iterator();
				while (iter.hasNext())
				{
					CardModel model = iter.next();
					if (tempModel.mID.equals(model.mID))
					{
						isExistInNewCardList = true;
						break;
					}
				}
				
				if (isExistInNewCardList == true)
				{
					Intent intent = new Intent(SearchContactsActivity.this, CardEditorActivity.class);
					intent.putExtra("card_id", tempModel.mID);
					intent.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.UNVERIFIED);
					startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
				}
				else
				{
					mSelectedGroupCardID = tempModel.mID;
					
					// In the pane layout, the click only changes the selected ID and refreshes
					// both the pane and the list, without starting an activity.
					if (loadCardViewerIfExist() == true)
					{
						mCardAdapter.notifyDataSetChanged();
						return;
					}
					
					// CardViewerActivity reads the whole result list from this static list, and
					// the click position sent below picks the starting card within it.
					CardViewerActivity.mCustomSimpleCardList.clear();
					Iterator<CardModel> iter_model = mSearchContacts.iterator();
					while (iter_model.hasNext())
					{
						CardModel model = iter_model.next();
						CardViewerActivity.mCustomSimpleCardList.add(model);
					}
					
					Intent intent = new Intent(SearchContactsActivity.this, CardViewerActivity.class);
					intent.putExtra("query_list_type", CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.putExtra("click_position", absolutePosition);
			        intent.putExtra("new_mode", 0);
					// 9002 is the request code that onActivityResult checks to rerun the search
					// when the viewer returns RESULT_OK.
					startActivityForResult(intent, 9002);
				}
			}

			@Override
			public boolean onItemLongClick(View view, int groupPosition, int itemPosition, int absolutePosition)
			{
				// Transfer card list to the selected list
				SelectingActivity.mSelectingCardList.clear();
				Iterator<CardModel>  iter = mSearchContacts.iterator();
				while (iter.hasNext())
				{
					CardModel model = iter.next();
					SelectingActivity.mSelectingCardList.add(model);
				}
				
				// Get card model list and start selecting action
				Intent intent = new Intent(SearchContactsActivity.this, SelectingActivity.class);
				intent.putExtra("click_position", absolutePosition);	
				startActivityForResult(intent, SelectingActivity.REQUEST_CODE_SELECTING);
				return true;
			}
		});
		
		loadCardViewerIfExist();
	}
	
	/**
	 * A method to calculate advanced search filter condition.
	 * @return Return the total of search advanced filter conditions.
	 */
	private int countSearchCondition()
	{
		// Sums the sizes of the three static condition lists, counting a null list as 0; for
		// example 2 contact conditions and 1 date condition give 3. onActivityResult uses 0 to
		// choose the keyword search over the advanced one.
		int conditionCount = 0;
		
		if (AdvancedSearchContactsFragment.mFilterContactCondition != null)
		{
			conditionCount += AdvancedSearchContactsFragment.mFilterContactCondition.size();
		}
		
		if (AdvancedSearchContactsFragment.mFilterCategoryCondition != null)
		{
			conditionCount += AdvancedSearchContactsFragment.mFilterCategoryCondition.size();
		}
		
		if (AdvancedSearchContactsFragment.mFilterDateCondition != null)
		{
			conditionCount += AdvancedSearchContactsFragment.mFilterDateCondition.size();
		}
		
		return conditionCount;
	}
	
	/**
	 * A method to clear search advance condition.
	 */
	private void clearSearchCondition()
	{	
		// Empties the lists in place instead of setting them to null, so any other holder of these
		// list objects sees them empty too.
		if (AdvancedSearchContactsFragment.mFilterContactCondition != null)
		{
			AdvancedSearchContactsFragment.mFilterContactCondition.clear();
		}
		
		if (AdvancedSearchContactsFragment.mFilterCategoryCondition != null)
		{
			AdvancedSearchContactsFragment.mFilterCategoryCondition.clear();
		}
		
		if (AdvancedSearchContactsFragment.mFilterDateCondition != null)
		{
			AdvancedSearchContactsFragment.mFilterDateCondition.clear();
		}
	}
	
	/**
	 * Hook the pressed key of mobile device. If the search thread is
	 * running, wait until it finishes, then finish the activity.
	 * 
	 * @param keyCode keyboard code. See class, KeyEvent.
	 * @param event See class KeyEvent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed here, and follows the same wait-or-finish logic as the cancel
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mIsSearchRunning == true)
			{
				// Create progress bar
				final ProgressDialog progressDialog = new ProgressDialog(SearchContactsActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.Tip_find_duplicate_message_action_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				Thread thread = new Thread(new Runnable()
				{
					
					@Override
					public void run()
					{
						// Wait until query finish
						synchronized (mSignal)
						{
							try
							{
								while (mIsSearchRunning == true)
								{
									mSignal.wait();
								}
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}

						// Dismiss progress dialog
						if (progressDialog != null)
							progressDialog.dismiss();

						clearSearchCondition();
						
						// Finish activity
						setResult(RESULT_CANCELED);
						finish();
					}
				});
				thread.start();
			}
			else
			{
				clearSearchCondition();
				
				// Finish activity
				setResult(RESULT_CANCELED);
				finish();
			}
						
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK)
		{
			// After the viewer or the selecting screen returns RESULT_OK, the active search is
			// rerun so edits and deletions show up: the keyword search when no advanced conditions
			// remain, the advanced search otherwise.
			if (requestCode == 9002 || requestCode == SelectingActivity.REQUEST_CODE_SELECTING)
			{
				// If is not searching, directly put to search process. Otherwise, wait until it will do search 
				if (mIsSearchRunning == false)
				{
					if (mSearchHandler != null)
					{
						// The flag is set before posting, unlike the text watcher path, so nothing
						// else can schedule a search before the runnable starts.
						mIsSearchRunning = true;
						mIsNewKeyword    = false;
						
						if (countSearchCondition() == 0)
						{	
							mSearchHandler.postDelayed(mSearchRunnable, 0);
						}
						else
						{
							mSearchHandler.postDelayed(mAdvanceSearchRunnable, 0);
						}
					}
				}
				else
				{
					// The finish handler only reruns when mKeyword also differs from the keyword
					// the finished search used.
					mIsNewKeyword = true;
				}
			}
			else if (requestCode == AdvancedSearchContactsActivity.REQUEST_CODE_ADVANCED_SEARCH)
			{
				// Returning from the advanced screen replaces any keyword search: the shown list
				// is emptied at once when a keyword was active, then the box is cleared and the
				// advanced task is posted.
				if (mKeyword != null && mKeyword.length() > 0)
				{
					mSearchContacts.clear();
					mCardAdapter.putItems(mSearchContacts);
					mCardAdapter.notifyDataSetChanged();
				}
				
				mKeyword = "";
				// mKeyword is already empty, so the watcher returns early and no keyword search is
				// posted by this setText.
				mSearchEditText.setText("");
				
				mClearButton.setVisibility(View.GONE);
				mClearButton.clearFocus();
				
				if (mIsSearchRunning == false)
				{
					if (mSearchHandler != null)
					{
						mIsSearchRunning = true;
						mIsNewKeyword    = false;
						mSearchHandler.postDelayed(mAdvanceSearchRunnable, 0);
					}
				}
				else
				{
					mIsNewKeyword = true;
				}
			}
		}
	}

	/**
	 * Runs on the UI thread; the task is started on THREAD_POOL_EXECUTOR rather than the default
	 * serial executor.
	 */
	private Runnable mSearchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mIsSearchRunning = true;
			mSearchTask = new SearchTask();
			mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there even though the
	 * tasks send from a background thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Check current status of searching is finished
			if (msg.what == FIND_SEARCH_FINISH)
			{
				// Update status
				mIsSearchRunning = false;

				// Check content of keyword field has changed or not.
				// If it has changed during search is running, we need to put
				// search task in the queue again.
				String text = (String) msg.obj;
				// A search started for "ab" while the user typed "abc" finishes with mIsNewKeyword
				// true and obj "ab" not equal to "abc", so a new search is posted at once and the
				// stale result is not shown. If the text returned to "ab", the strings match and
				// the finished result is shown.
				if (mIsNewKeyword == true && text.equals(mKeyword) == false)
				{
					if (mSearchHandler != null)
					{
						mIsSearchRunning = true;
						mIsNewKeyword = false;
						mSearchHandler.postDelayed(mSearchRunnable, 0);
					}
				}
				else
				{
					mIsNewKeyword = false;
					
					// In the pane layout the viewer is refreshed against the new results before
					// the list redraws; both branches end by giving the adapter the new list.
					if (loadCardViewerIfExist() == true)
					{
						mCardAdapter.putItems(mSearchContacts);
						mCardAdapter.notifyDataSetChanged();
						return;
					}
					
					mCardAdapter.putItems(mSearchContacts);
					mCardAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	private class SearchTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Filter null string
			mKeyword = StringUtil.filterNull(mKeyword);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Taken on every keyword search, so the editor-or-viewer choice on click reflects the
			// unverified cards at the time of the last search.
			mUnverifiedContactsList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();
			
			try
			{
				// Check keyword contains Japanese word or not. If yes, search
				// keyword with Japanese factory. Otherwise, find Chinese words
				if (CardModelManager.containsJapaneseWord(mKeyword))
				{
					// For Japanese keywords, the keyword is compared with two converted forms.
					// When exactly one conversion leaves it unchanged, the query gets both forms,
					// the unchanged one first; otherwise it is a single-keyword query. With
					// category 2 each query runs over a clone of the favorites list; in the
					// single-keyword case, other categories search a clone of
					// MainActivity.mGroupCardList.
					String keywordConvertKata = CardModelManager.covertKatakana2Hiragana(mKeyword);
					String keywordConvertHira = CardModelManager.covertHiragana2Katakana(mKeyword);
					boolean isMatchOriginal = mKeyword.equalsIgnoreCase(keywordConvertKata) ? true : false;
					boolean isMatchTransfer = mKeyword.equalsIgnoreCase(keywordConvertHira) ? true : false;
					
					if (isMatchOriginal == true && isMatchTransfer == false)
					{
						if (mCategoryID == 2)
						{
							mSearchContacts = Card.querySearchedCardList(keywordConvertKata, keywordConvertHira, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
						}
						else
						{
							mSearchContacts = Card.querySearchedCardList(SearchContactsActivity.this, keywordConvertKata, keywordConvertHira);
						}
					}
					else if (isMatchOriginal == false && isMatchTransfer == true)
					{
						if (mCategoryID == 2)
						{
							mSearchContacts = Card.querySearchedCardList(keywordConvertHira, keywordConvertKata, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
						}
						else
						{
							mSearchContacts = Card.querySearchedCardList(SearchContactsActivity.this, keywordConvertHira, keywordConvertKata);
						}
					}
					else
					{
						if (mCategoryID == 2)
						{
							mSearchContacts = Card.querySearchedCardList(mKeyword, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
						}
						else
						{
							mSearchContacts = Card.querySearchedCardList(mKeyword, (LinkedList<CardModel>) MainActivity.mGroupCardList.clone());
						}
					}
				}
				else
				{
					// keywordConvertS2t holds the t2s output and keywordConvertT2s the s2t output.
					// The branches follow the Japanese case, except that the single-keyword case
					// outside favorites calls the database query with mKeyword as both arguments.
					// An IOException from the converter leaves mSearchContacts as it was, and the
					// finish message is still sent.
					String keywordConvertS2t = JChineseConvertor.getInstance().t2s(mKeyword);
					String keywordConvertT2s = JChineseConvertor.getInstance().s2t(mKeyword);
					boolean isMatchOriginal = mKeyword.equalsIgnoreCase(keywordConvertS2t) ? true : false;
					boolean isMatchTransfer = mKeyword.equalsIgnoreCase(keywordConvertT2s) ? true : false;
					
					if (isMatchOriginal == true && isMatchTransfer == false)
					{
						if (mCategoryID == 2)
						{
							mSearchContacts = Card.querySearchedCardList(keywordConvertS2t, keywordConvertT2s, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
						}
						else
						{
							mSearchContacts = Card.querySearchedCardList(SearchContactsActivity.this, keywordConvertS2t, keywordConvertT2s);
						}
					}
					else if (isMatchOriginal == false && isMatchTransfer == true)
					{
						if (mCategoryID == 2)
						{
							mSearchContacts = Card.querySearchedCardList(keywordConvertT2s, keywordConvertS2t, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
						}
						else
						{
							mSearchContacts = Card.querySearchedCardList(SearchContactsActivity.this, keywordConvertT2s, keywordConvertS2t);
						}
					}
					else
					{
						if (mCategoryID == 2)
						{
							mSearchContacts = Card.querySearchedCardList(mKeyword, (LinkedList<CardModel>) MainActivity.mFavoritesList.clone());
						}
						else
						{
							mSearchContacts = Card.querySearchedCardList(SearchContactsActivity.this, mKeyword, mKeyword);
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// Send the event of completion of search
			Message msg = new Message();
			msg.obj = mKeyword;
			msg.what = FIND_SEARCH_FINISH;
			mHandler.sendMessage(msg);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// Wakes any exit thread waiting for the search; the waiter then checks the running
			// flag that mHandler clears.
			synchronized (mSignal)
			{
				mSignal.notifyAll();
			}
		}
	}	
	
	private class AdvanceSearchTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Clears on the UI thread before the background work; doInBackground later assigns a
			// new list to the field.
			mSearchContacts.clear();
		}
		
		/**
		 * Turns a list of conditions into matching card IDs. For each condition it builds a WHERE
		 * clause and queries the IDs. The first condition counted fills the result; each later one
		 * intersects with it when its mCondition is 0, or otherwise adds its IDs and drops
		 * duplicates. Conditions with mFiledType 9999 are skipped.
		 */
		private ArrayList<String> searchContact(ArrayList<FilterCondition> filterCondition)
		{
			ArrayList<String> resultList = new ArrayList<String>();
			int conditionCount = 0;

			if (filterCondition != null && filterCondition.size() > 0)
			{
				try
				{
					Iterator<FilterCondition> iter = filterCondition.iterator();
					while (iter.hasNext())
					{
						FilterCondition condition = iter.next();
						
						// The skip happens before conditionCount is incremented, so a following
						// condition is still treated as the first.
						if (condition.mFiledType == 9999)
						{							
							continue;
						}
						
						String sql = " WHERE ";
						
						// Restrict the field type of the condition
						switch (condition.mFiledType)
						{
							case 0:
								sql += "(";
								sql += "FieldType=1" + " OR ";
								sql += "FieldType=105";
								sql += ")";
								sql += " AND ";
								break;
							case 1:
								sql += "FieldType=2";
								sql += " AND ";
								break;
							case 2:
								sql += "FieldType=4";
								sql += " AND ";
								break;
							case 3:
								sql += "FieldType=5";
								sql += " AND ";
								break;
							case 4:
								sql += "FieldType=6";
								sql += " AND ";
								break;
							case 5:
								sql += "FieldType=3";
								sql += " AND ";
								break;
							case 6:
								sql += "FieldType=7";
								sql += " AND ";
								break;
							case 7:
								sql += "FieldType=8";
								sql += " AND ";
								break;
							case 8:
								sql += "FieldType=9";
								sql += " AND ";
								break;
							case 9:
								sql += "FieldType=14";
								sql += " AND ";
								break;
							case 10:
								sql += "FieldType=11";
								sql += " AND ";
								break;
							case 13:
								sql += "(";
								sql += "FieldType=10" + " OR ";
								sql += "FieldType=104";
								sql += ")";
								sql += " AND ";
								break;
							default:
								break;
						}
						
						// Stays null for types the second switch does not handle, so such a
						// condition adds nothing and the AND step skips it.
						ArrayList<String> queryList = null;
						
						switch (condition.mFiledType)
						{
							case 0:
							{
								String value = condition.mValue1;
								value = value != null ? value : "";
								String valueS2T = JChineseConvertor.getInstance().t2s(value);
								String valueT2S = JChineseConvertor.getInstance().s2t(value);
								boolean isMatchOriginal = value.equalsIgnoreCase(valueS2T) ? true : false;
								boolean isMatchTransfer = value.equalsIgnoreCase(valueT2S) ? true : false;
								String[] args;
								
								// Each "?" needs a matching argument in the same order: 9
								// placeholders with 9 arguments here, or 18 in the two-pattern
								// branch, where each column is tried against the t2s form and then
								// the s2t form. A value both conversions leave unchanged takes the
								// two-pattern branch, binding the same pattern twice per column.
								if (isMatchOriginal == false && isMatchTransfer == false)
								{
									sql += "(";
									sql += "FieldValue LIKE ?";
									sql += " OR ";
									sql += "Data1 LIKE ?";
									sql += " OR ";
									sql += "Data2 LIKE ?";
									sql += " OR ";
									sql += "Data3 LIKE ?";
									sql += " OR ";
									sql += "Data4 LIKE ?";
									sql += " OR ";
									sql += "Data5 LIKE ?";
									sql += " OR ";
									sql += "Data7 LIKE ?";
									sql += " OR ";
									sql += "Data8 LIKE ?";
									sql += " OR ";
									sql += "Data9 LIKE ?";								
									sql += ")";

									// For parameter
									args = new String[] {"%" + value + "%", "%" + value + "%", "%" + value + "%",
										"%" + value + "%", "%" + value + "%", "%" + value + "%",
										"%" + value + "%", "%" + value + "%", "%" + value + "%"};
								}
								else
								{
									sql += "(";
									sql += "FieldValue LIKE ?" + " OR " + "FieldValue LIKE ?";
									sql += " OR ";
									sql += "Data1 LIKE ?" + " OR " + "Data1 LIKE ?";
									sql += " OR ";
									sql += "Data2 LIKE ?" + " OR " + "Data2 LIKE ?";
									sql += " OR ";
									sql += "Data3 LIKE ?" + " OR " + "Data3 LIKE ?";
									sql += " OR ";
									sql += "Data4 LIKE ?" + " OR " + "Data4 LIKE ?";
									sql += " OR ";
									sql += "Data5 LIKE ?" + " OR " + "Data5 LIKE ?";
									sql += " OR ";
									sql += "Data7 LIKE ?" + " OR " + "Data7 LIKE ?";
									sql += " OR ";
									sql += "Data8 LIKE ?" + " OR " + "Data8 LIKE ?";
									sql += " OR ";
									sql += "Data9 LIKE ?" + " OR " + "Data9 LIKE ?";								
									sql += ")";		
									
									// For parameter
									args = new String[] {"%" + valueS2T + "%", "%" + valueT2S + "%", "%" + valueS2T + "%",
										"%" + valueT2S + "%", "%" + valueS2T + "%", "%" + valueT2S + "%",
										"%" + valueS2T + "%", "%" + valueT2S + "%", "%" + valueS2T + "%",
										"%" + valueT2S + "%", "%" + valueS2T + "%", "%" + valueT2S + "%",
										"%" + valueS2T + "%", "%" + valueT2S + "%", "%" + valueS2T + "%",
										"%" + valueT2S + "%", "%" + valueS2T + "%", "%" + valueT2S + "%"};
								}
								
								// Returns the IDs of cards whose fields match the clause and
								// arguments.
								queryList = Card.queryAdvanceSearchedCardList(sql, args);	
							}
							break;
							case 1:
							case 2:
							case 3:
							{
								String value = condition.mValue1;
								value = value != null ? value : "";
								String valueS2T = JChineseConvertor.getInstance().t2s(value);
								String valueT2S = JChineseConvertor.getInstance().s2t(value);
								boolean isMatchOriginal = value.equalsIgnoreCase(valueS2T) ? true : false;
								boolean isMatchTransfer = value.equalsIgnoreCase(valueT2S) ? true : false;
								String[] args;
								
								// Same scheme as type 0 over fewer columns: 5 placeholders and 5
								// arguments, or 10 in the two-pattern branch.
								if (isMatchOriginal == false && isMatchTransfer == false)
								{
									sql += "(";
									sql += "FieldValue LIKE ?";
									sql += " OR ";
									sql += "Data1 LIKE ?";
									sql += " OR ";
									sql += "Data2 LIKE ?";
									sql += " OR ";
									sql += "Data4 LIKE ?";
									sql += " OR ";
									sql += "Data6 LIKE ?";
									sql += ")";

									// For parameter
									args = new String[] {"%" + value + "%", "%" + value + "%", "%" + value + "%",
										"%" + value + "%", "%" + value + "%"};
								}
								else
								{
									sql += "(";
									sql += "FieldValue LIKE ?" + " OR " + "FieldValue LIKE ?";
									sql += " OR ";
									sql += "Data1 LIKE ?" + " OR " + "Data1 LIKE ?";
									sql += " OR ";
									sql += "Data2 LIKE ?" + " OR " + "Data2 LIKE ?";
									sql += " OR ";
									sql += "Data4 LIKE ?" + " OR " + "Data4 LIKE ?";
									sql += " OR ";
									sql += "Data6 LIKE ?" + " OR " + "Data6 LIKE ?";
									sql += ")";		
									
									// For parameter
									args = new String[] {"%" + valueS2T + "%", "%" + valueT2S + "%", "%" + valueS2T + "%",
										"%" + valueT2S + "%", "%" + valueS2T + "%", "%" + valueT2S + "%",
										"%" + valueS2T + "%", "%" + valueT2S + "%", "%" + valueS2T + "%",
										"%" + valueT2S + "%"};
								}
								
								queryList = Card.queryAdvanceSearchedCardList(sql, args);	
							}
							break;
							// These types match the field value alone, with one pattern and no
							// script conversion.
							case 4:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							{			
								String value = condition.mValue1;
								value = value != null ? value : "";
								
								sql += "FieldValue LIKE ?";						
								queryList = Card.queryAdvanceSearchedCardList(sql, new String[] {"%" + value + "%"});	
							}
							break;
							case 5:
							{
								String value = condition.mValue1;
								value = value != null ? value : "";
								String valueS2T = JChineseConvertor.getInstance().t2s(value);
								String valueT2S = JChineseConvertor.getInstance().s2t(value);
								boolean isMatchOriginal = value.equalsIgnoreCase(valueS2T) ? true : false;
								boolean isMatchTransfer = value.equalsIgnoreCase(valueT2S) ? true : false;
								String[] args;
								
								// Seven columns here, so 7 arguments in the single-pattern branch
								// and 14 in the two-pattern branch.
								if (isMatchOriginal == false && isMatchTransfer == false)
								{
									sql += "(";
									sql += "FieldValue LIKE ?";
									sql += " OR ";
									sql += "Data1 LIKE ?";
									sql += " OR ";
									sql += "Data2 LIKE ?";
									sql += " OR ";
									sql += "Data3 LIKE ?";
									sql += " OR ";
									sql += "Data4 LIKE ?";
									sql += " OR ";
									sql += "Data5 LIKE ?";
									sql += " OR ";
									sql += "Data6 LIKE ?";
									sql += ")";

									// For parameter
									args = new String[] {"%" + value + "%", "%" + value + "%", "%" + value + "%",
										"%" + value + "%", "%" + value + "%", "%" + value + "%",
										"%" + value + "%"};
								}
								else
								{
									sql += "(";
									sql += "FieldValue LIKE ?" + " OR " + "FieldValue LIKE ?";
									sql += " OR ";
									sql += "Data1 LIKE ?" + " OR " + "Data1 LIKE ?";
									sql += " OR ";
									sql += "Data2 LIKE ?" + " OR " + "Data2 LIKE ?";
									sql += " OR ";
									sql += "Data3 LIKE ?" + " OR " + "Data3 LIKE ?";
									sql += " OR ";
									sql += "Data4 LIKE ?" + " OR " + "Data4 LIKE ?";
									sql += " OR ";
									sql += "Data5 LIKE ?" + " OR " + "Data5 LIKE ?";
									sql += " OR ";
									sql += "Data6 LIKE ?" + " OR " + "Data6 LIKE ?";
									sql += ")";		
									
									// For parameter
									args = new String[] {"%" + valueS2T + "%", "%" + valueT2S + "%", "%" + valueS2T + "%",
										"%" + valueT2S + "%", "%" + valueS2T + "%", "%" + valueT2S + "%",
										"%" + valueS2T + "%", "%" + valueT2S + "%", "%" + valueS2T + "%",
										"%" + valueT2S + "%", "%" + valueS2T + "%", "%" + valueT2S + "%",
										"%" + valueS2T + "%", "%" + valueT2S + "%"};
								}
								
								queryList = Card.queryAdvanceSearchedCardList(sql, args);	
							}
							break;
							case 12:
							{
								// Each entry of mValues is parsed as an integer section number;
								// the matching cards come from DBManager.mCard, and only their
								// mIDs are kept.
								ArrayList<Integer> sectionList = new ArrayList<Integer>();
								
								Iterator<String> iterSection = condition.mValues.iterator();
								while (iterSection.hasNext())
								{
									String letter = iterSection.next();
									sectionList.add(Integer.valueOf(letter));
								}
																
								Card mCard = DBManager.mCard;
								ArrayList<CardModel> cardModelList = mCard.querySimpleCardListBySearch(SearchContactsActivity.this, sectionList, true);
								queryList = new ArrayList<String>();
								Iterator<CardModel> iterCardModel = cardModelList.iterator();
								while (iterCardModel.hasNext())
								{
									CardModel model = iterCardModel.next();
									queryList.add(model.mID);
								}
							}
							break;
							case 18:
							{
								String fromTime = condition.mValue1;
								String toTime = condition.mValue2;
								
								// Both ends are inclusive: a from date D becomes CreateTime >=
								// 'DT00:00:00Z', and a to date E becomes CreateTime <=
								// 'ET23:59:59Z'. Either end may be missing, giving a one-sided
								// range.
								if (fromTime != null && fromTime.length() > 0)
								{
									fromTime += "T" + "00:00:00Z";
									
									sql += "CreateTime" + " >= " + "'" + fromTime + "'";
									
									if (toTime != null && toTime.length() > 0)
									{
										toTime += "T" + "23:59:59Z";
										sql += " AND ";
										sql += "CreateTime" + " <= " + "'" + toTime + "'";
									}
								}
								else if (toTime != null && toTime.length() > 0)
								{
									toTime += "T" + "23:59:59Z";
									
									sql += "CreateTime" + " <= " + "'" + toTime + "'";
								}
								
								queryList = Card.queryAdvanceSearchedCardListByDate(sql);
							}
							break;
							case 19:
							{
								String fromTime = condition.mValue1;
								String toTime = condition.mValue2;
								
								// Same date range scheme as type 18, applied to ModifiedTime.
								if (fromTime != null && fromTime.length() > 0)
								{
									fromTime += "T" + "00:00:00Z";
									
									sql += "ModifiedTime" + " >= " + "'" + fromTime + "'";
									
									if (toTime != null && toTime.length() > 0)
									{
										toTime += "T" + "23:59:59Z";
										sql += " AND ";
										sql += "ModifiedTime" + " <= " + "'" + toTime + "'";
									}
								}
								else if (toTime != null && toTime.length() > 0)
								{
									toTime += "T" + "23:59:59Z";
									
									sql += "ModifiedTime" + " <= " + "'" + toTime + "'";
								}
								
								queryList = Card.queryAdvanceSearchedCardListByDate(sql);
							}
								break;
						}
						
						// Example of the OR branch: results [a, b] plus query [b, c] sort to [a,
						// b, b, c], the duplicate scan collects [b], and removing b once leaves
						// [a, b, c]. Three copies of b produce two entries in the duplicate list,
						// so exactly one copy survives.
						if (conditionCount != 0)
						{
							// Condition 0 is AND, otherwise OR
							if (condition.mCondition == 0)
							{
								if (queryList != null)
								{
									resultList = andCondition(resultList, queryList);
								}
							}
							else
							{
								if (queryList != null && queryList.size() > 0)
								{
									resultList.addAll(queryList);
								}
								
								if (resultList.size() > 1)
								{
									// Sort ID
									Collections.sort(resultList, new IDComparator());

									// Find duplicate ID and create a duplicate ID list
									ArrayList<String> duplicateIDList = new ArrayList<String>();
									// The loop stops at the second-to-last index because each step
									// reads the element after i.
									for (int i = 0; i < resultList.size() && i != (resultList.size() - 1); i++)
									{
										String ID = resultList.get(i);
										String nextID = resultList.get(i + 1);
										if (ID.compareToIgnoreCase(nextID) == 0)
										{
											// Add to duplicate ID list
											duplicateIDList.add(ID);
										}
									}

									// Remove duplicate ID from card list
									Iterator<String>iterDuplicate = duplicateIDList.iterator();
									while (iterDuplicate.hasNext())
									{
										String ID = iterDuplicate.next();
										resultList.remove(ID);
									}
								}
							}
						}
						else
						{
							if (queryList != null && queryList.size() > 0)
							{
								resultList.addAll(queryList);
							}
						}
						
						// Counts only conditions that reached this point, so the first one that is
						// not skipped seeds the result unconditionally.
						conditionCount++;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return resultList;
		}
		
		/**
		 * Keeps in source only the IDs found in target, and returns the same source object. Both
		 * lists are sorted in place first, so the caller's lists are reordered too. The early stop
		 * and the startIndex resume assume IDComparator orders IDs the same way
		 * compareToIgnoreCase does.
		 */
		private ArrayList<String> andCondition(ArrayList<String> source, ArrayList<String> target)
		{
			if (target != null)
			{
				// Sort target card list by ID
				Collections.sort(target, new IDComparator());
				
				// Sort source card list by ID
				Collections.sort(source, new IDComparator());
				
				// Find out the contacts which do not exist in the target and mark them
				ArrayList<String> removedContactList = new ArrayList<String>();
				int startIndex = 0;
				for (int i = 0; i < source.size(); i++)
				{
					String ID = source.get(i);
					boolean isFound = false;
					// Each source ID is scanned from startIndex until a target ID compares
					// greater. If IDComparator sorts alphabetically, source [a, c, d] against
					// target [b, c] drops a (b is greater), keeps c, and drops d (the scan runs
					// out), leaving [c].
					for (int j = startIndex; j < target.size(); j++)
					{
						String targetID = target.get(j);
						if (ID.compareToIgnoreCase(targetID) == 0)
						{
							isFound = true;
							break;
						}
						else if (ID.compareToIgnoreCase(targetID) < 0)
						{
							startIndex = j;
							break;
						}
					}
					
					if (isFound == false)
					{
						removedContactList.add(ID);
					}
				}
				
				// Remove the marked contacts from the source list
				Iterator<String> iter = removedContactList.iterator();
				while (iter.hasNext())
				{
					String ID = iter.next();
					// remove(Object) deletes the first equal occurrence, so an ID present twice in
					// source and missing from target is listed twice and removed twice.
					source.remove(ID);
				}
			}
			
			return source;
		}
		
		/**
		 * Filters in three stages: contact conditions, then category, then date. An absent or
		 * empty condition list passes through; a stage whose conditions match nothing clears the
		 * result and stops. For example, contacts giving [a, b] and category giving [b, c] leave
		 * [b], and an empty date result then clears it.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			ArrayList<String> cardResult = new ArrayList<String>();
			
			// Step 1 : Search android and iceorchidy contact first
			boolean isFoundContact = false;
			if (AdvancedSearchContactsFragment.mFilterContactCondition != null && AdvancedSearchContactsFragment.mFilterContactCondition.size() > 0)
			{
				ArrayList<String> resultList = searchContact(AdvancedSearchContactsFragment.mFilterContactCondition);
				if (resultList != null && resultList.size() > 0)
				{
					cardResult.addAll(resultList);
					isFoundContact = true;
				}
			}
			else
			{
				// No contact conditions means the category and date stages start from an empty
				// result and copy their own hits instead of intersecting.
				isFoundContact = true;
			}
			
			//Step 2 : Search category
			if (isFoundContact == true)
			{
				boolean isFoundCategory = false;
				if (AdvancedSearchContactsFragment.mFilterCategoryCondition != null && AdvancedSearchContactsFragment.mFilterCategoryCondition.size() > 0)
				{
					ArrayList<String> resultList = searchContact(AdvancedSearchContactsFragment.mFilterCategoryCondition);
					if (resultList != null && resultList.size() > 0)
					{
						if (cardResult.size() == 0)
						{
							cardResult.addAll(resultList);
						}
						else
						{
							cardResult = andCondition(cardResult, resultList);
						}
						
						isFoundCategory = cardResult.size() > 0;
					}
					else
					{
						// Not found any category, clear all card result
						cardResult.clear();
						isFoundCategory = false;
					}
				}
				else
				{
					isFoundCategory = true;
				}
				
				// Step 3 : Search date
				if (isFoundCategory == true)
				{
					if (AdvancedSearchContactsFragment.mFilterDateCondition != null && AdvancedSearchContactsFragment.mFilterDateCondition.size() > 0)
					{
						ArrayList<String> resultList = searchContact(AdvancedSearchContactsFragment.mFilterDateCondition);
						if (resultList != null && resultList.size() > 0)
						{
							// An empty result at this point means no earlier stage produced IDs,
							// so the date hits are taken as they are.
							if (cardResult != null && cardResult.size() == 0)
							{
								cardResult.addAll(resultList);
							}
							else
							{
								cardResult = andCondition(cardResult, resultList);
							}
						}
						else
						{
							// Not found any date, clear all card result
							cardResult.clear();
						}
					}
				}
			}
			
			// The results are gathered in a new list, which replaces mSearchContacts even when
			// nothing matched, so an empty advanced search shows an empty list.
			ArrayList<CardModel> searchContacts = new ArrayList<CardModel>();
			
			// Turns the surviving IDs into card models: every card is loaded, sorted by ID, and
			// each ID is looked up with Bsearch. IDs with no card are dropped, and an empty result
			// leaves searchContacts empty.
			if (cardResult != null && cardResult.size() > 0)
			{	
				// Get unverified contact list
				mUnverifiedContactsList = (LinkedList<CardModel>) MainActivity.mUnverifiedCardList.clone();
				
				// Get all cards
				Card mCard = DBManager.mCard;
				ArrayList<CardModel> cardList = mCard.querySimpleCardListBySearch(SearchContactsActivity.this, null, false);
				
				// Sort searchedCards list by cards ID
				Collections.sort(cardList, new Comparator<CardModel>()
				{
					public int compare(CardModel first, CardModel second)
					{
						// Uses the same compareToIgnoreCase that Bsearch uses, so the binary
						// search follows this order. The comparator returns 1 or -1 and never 0.
						return first.mID.compareToIgnoreCase(second.mID) > 0 ? 1 : -1;
					};
				});
				
				// Create searched card list
				ArrayList<CardModel> searchedCardList = new ArrayList<CardModel>();
				if (cardList.size() > 0)
				{
					Iterator<String> iter = cardResult.iterator();
					while (iter.hasNext())
					{
						String ID = iter.next();
						CardModel model = Bsearch(cardList, 0, cardList.size() - 1, ID);
						if (model != null)
						{
							searchedCardList.add(model);	
						}
					}
				}
				
				AppPreferenceManager pref = AppPreferenceManager.getInstance();
				// Per the comment below, 0 means name and 1 means company; any other rule keeps
				// the order of the ID list.
				int sortRule = pref.getSortField(SearchContactsActivity.this);
				// Sort rule 0 is by name, 1 is by company
				if (sortRule == 0 || sortRule == 1)
				{
					// Get current sort language
					int index = CardModelManager.getSortLangFromIndexMode(SearchContactsActivity.this);

					// Top layer for first by section, seconds by name
					switch (index)
					{
						case 1:
							Collections.sort(searchedCardList, new KoreanComparator());
							break;
						case 2:
							Collections.sort(searchedCardList, new HiraganaComparator());
							break;
						case 3:
							Collections.sort(searchedCardList, new ZhuyinComparator());
							break;
						case 4:
							Collections.sort(searchedCardList, new PinyinComparator());
							break;
						case 5:
							Collections.sort(searchedCardList, new StrokeComparator());
							break;
						case 6:
							Collections.sort(searchedCardList, new ThaiComparator());
							break;
						case 7:
							Collections.sort(searchedCardList, new SwedenComparator());
							break;
		
						default:
							Collections.sort(searchedCardList, new EnglishComparator());
							break;
					}
					
					// Second pass: walks the section-sorted list, tracking where the current
					// mLetter section starts, and sorts each finished section by name or company.
					// subList is a view, so sorting it reorders searchedCardList itself.
					String prevLetter = null;
					int assignIndex = 0;
					// Sort the cards of each section
					for (int i = 0; i < searchedCardList.size(); i++)
					{
						CardModel model = searchedCardList.get(i);
						if (prevLetter == null)
						{
							prevLetter = model.mLetter;
							assignIndex = i;
						}
						else
						{
							// A section is closed when the letter changes or at the last element.
							// With letters [A, A, B, B, B], index 2 sorts [0, 2), and the last
							// index, still B, sorts [2, 5). With [A, A, B] the last index changes
							// letter and sorts [0, 2), leaving the single B alone.
							if (prevLetter.equalsIgnoreCase(model.mLetter) == false || i == (searchedCardList.size() - 1))
							{
								if (sortRule == 0)
								{
									// Sub layer by name
									List<CardModel> tempList = null;
									
									if (i == (searchedCardList.size() - 1) && prevLetter.equalsIgnoreCase(model.mLetter) == false)
									{
										tempList = searchedCardList.subList(assignIndex, searchedCardList.size() - 1);
									}
									else if (prevLetter.equalsIgnoreCase(model.mLetter) == false && i == (searchedCardList.size() - 1))
									{
										tempList = searchedCardList.subList(assignIndex, i);
									}
									else if (i == (searchedCardList.size() - 1))
									{
										tempList = searchedCardList.subList(assignIndex, searchedCardList.size());
									}
									else
									{
										tempList = searchedCardList.subList(assignIndex, i);
									}
									
									Collections.sort(tempList, new NameComparator());
								}
								else if (sortRule == 1)
								{
									// Sub layer by company
									List<CardModel> tempList = null;
									
									if (i == (searchedCardList.size() - 1) && prevLetter.equalsIgnoreCase(model.mLetter) == false)
									{
										tempList = searchedCardList.subList(assignIndex, searchedCardList.size() - 1);
									}
									else if (prevLetter.equalsIgnoreCase(model.mLetter) == false && i == (searchedCardList.size() - 1))
									{
										tempList = searchedCardList.subList(assignIndex, i);
									}
									else if (i == (searchedCardList.size() - 1))
									{
										tempList = searchedCardList.subList(assignIndex, searchedCardList.size());
									}
									else
									{
										tempList = searchedCardList.subList(assignIndex, i);
									}
									Collections.sort(tempList, new CompanyComparator());
								}
								
								assignIndex = i;
								prevLetter = model.mLetter;
							}
						}
					}
				}
				
				Iterator<CardModel> iter = searchedCardList.iterator();
				while (iter.hasNext())
				{
					CardModel model = iter.next();
					searchContacts.add(model);
				}
			}	
			// The field is assigned from the background thread; the adapter only picks it up when
			// mHandler calls putItems.
			mSearchContacts = searchContacts;

			// Send the event of completion of search
			Message msg = new Message();
			// mKeyword is empty here because mAdvanceSearchRunnable cleared it, so the finish
			// handler compares an empty keyword with the current text.
			msg.obj = mKeyword;
			msg.what = FIND_SEARCH_FINISH;
			mHandler.sendMessage(msg);

			return null;
		}
		
		// Binary search algorithm function. Note, searchedCardList must be sorted first.
		CardModel Bsearch(ArrayList<CardModel> searchedCardList, int startPosition, int endPosition, String ID)
		{
			if (startPosition <= endPosition)
			{			
				int middle = startPosition + ((endPosition - startPosition) / 2);
				CardModel middleCard = searchedCardList.get(middle);
				
				if (ID.compareToIgnoreCase(middleCard.mID) == 0)
				{
					return middleCard;
				}
				else if (ID.compareToIgnoreCase(middleCard.mID) < 0)
				{
					return Bsearch(searchedCardList, startPosition, middle - 1, ID);
				}
				else
				{
					return Bsearch(searchedCardList, middle + 1, endPosition, ID);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The dialog opened by mAdvanceSearchRunnable closes here before any exit thread is
			// woken.
			hideProgressDialog();
			
			synchronized (mSignal)
			{
				mSignal.notifyAll();
			}
			
			super.onPostExecute(result);
		}
	}	
	
	/**
	 * Returns false at once without the pane. Otherwise it keeps the selected ID if valid, or
	 * selects the first result, and pushes that card into the viewer. An empty result, or an ID
	 * absent from the results, leaves the blank CardModel created here. On the first call it
	 * creates the fragment; later calls reload only when the card's ID or modified time changed.
	 * Then it returns true.
	 */
	private boolean loadCardViewerIfExist()
	{
		if (mIsCardViewerLayoutExist == false)
		{
			return false;
		}
		
		CardModel cardModel = new CardModel();
		if (mSearchContacts != null && mSearchContacts.size() > 0)
		{
			// If selected group card is not valid, then select first card
			if (StringUtil.isValid(mSelectedGroupCardID) == false)
			{
				// Picking a new default also forgets the last loaded card, so the comparison below
				// always triggers a reload.
				mSelectedGroupCardID = mSearchContacts.get(0).mID;
				
				mLastSelectedGroupCardID = null;
				mLastSelectedGroupCardModifiedTime = null;
			}
			
			Iterator<CardModel> iter = mSearchContacts.iterator();
			while (iter.hasNext())
			{
				CardModel model = iter.next();
				if (model.mID.equals(mSelectedGroupCardID))
				{
					cardModel = model;
					break;
				}
			}			
		}
		else
		{
			// All group cards are removed, so clear selected group card in last
			mLastSelectedGroupCardID = null;
			mLastSelectedGroupCardModifiedTime = null;
		}
		
		// The viewer reads its single card from the static mCustomSimpleCardList at pager position
		// 0, so both must be set before the fragment is created.
		if (mCardViewerPagerFragment == null)
		{
			// Setup simple card list
			CardViewerActivity.mCustomSimpleCardList.clear();
			CardViewerActivity.mCustomSimpleCardList.add(cardModel);
			
			// Set pager position
			CardViewerActivity.mPagerPosition = 0;
			
			mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(0);
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment).commit();
		}
		else
		{
			// If current selected group card, and last selected group card are not the same
			if (StringUtil.isValid(mLastSelectedGroupCardID) == false || mLastSelectedGroupCardID.equals(cardModel.mID) == false
				|| StringUtil.isValid(mLastSelectedGroupCardModifiedTime) == false || mLastSelectedGroupCardModifiedTime.equals(cardModel.mModifiedTime) == false)
			{
				// Setup simple card list
				CardViewerActivity.mCustomSimpleCardList.clear();
				CardViewerActivity.mCustomSimpleCardList.add(cardModel);
				
				// Set pager position
				CardViewerActivity.mPagerPosition = 0;
				
				// Preload index, selected group card and its close group card positions
				mCardViewerPagerFragment.loadSimpleCardListTask(true);
			}
		}
		
		// Stored after every call, including the blank model, so the next call compares against
		// what the pane now shows.
		mLastSelectedGroupCardID = cardModel.mID;
		mLastSelectedGroupCardModifiedTime = cardModel.mModifiedTime;
		
		return true;
	}
	
	private void showProgressDialog()
	{
		// Created once and then reused; it cannot be cancelled, so it stays until
		// hideProgressDialog dismisses it.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDialog.setMessage(getResources().getString(R.string.Tip_find_duplicate_message_action_wait));
			mProgressDialog.setCancelable(false);
		}
		
		mProgressDialog.show();
	}

	private void hideProgressDialog()
	{
		// Skips the dismiss when the dialog is not showing or the activity is finishing.
		if (mProgressDialog != null && mProgressDialog.isShowing() == true && isFinishing() == false)
		{
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Runs on the UI thread. It shows the spinner, clears any keyword results and the search box
	 * (the watcher returns early since mKeyword is reset first), and starts the advanced task on
	 * the thread pool. Its onPostExecute dismisses the spinner.
	 */
	private Runnable        mAdvanceSearchRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mIsSearchRunning = true;
			showProgressDialog();
						
			if (mKeyword != null && mKeyword.length() > 0)
			{
				mSearchContacts.clear();
				mCardAdapter.putItems(mSearchContacts);
				mCardAdapter.notifyDataSetChanged();
			}
			
			mKeyword = "";
			mSearchEditText.setText("");
			mClearButton.setVisibility(View.GONE);
			mClearButton.clearFocus();
			
			mAdvanceSearchTask = new AdvanceSearchTask();
			mAdvanceSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	};
}
