package com.zenvetia.bcr.worldcard.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CompanyComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.EnglishComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.HiraganaComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.KoreanComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.NameComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.PinyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.StrokeComparator;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.ZhuyinComparator;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowAdapter;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends FragmentStateLossActivity {

    /**
     * Group whose cards fill mGroupCardList. The unverified list is always checked against the
     * fixed group 3.
     */
    public static int mGroupID = 1;

    public static LinkedList<CardModel> mUnverifiedCardList = new LinkedList<CardModel>();

    public static LinkedList<CardModel> mGroupCardList = new LinkedList<CardModel>();
    public static LinkedList<CardModel> mFavoritesList = new LinkedList<CardModel>();

    public static CardHolderAdapter mGroupCardAdapter;
    public static FavoritesAdapter mFavoritesAdapter;

    public static CoverFlowAdapter mCoverFlowGroupCardAdapter;
    public static CoverFlowAdapter mCoverFlowFavoritesAdapter;

    private ProgressDialog mProgressDialog;
    private boolean mIsPause;

    public MainFragmentPagerAdapter mMainFragmentPagerAdapter;

    private String mLastSortTime;

    private boolean mIsDismissDialog;

    private CoverFlowFragment mCoverFlowFragment;


    // Refreshes the cached card lists and adapters for the modified cards, then reloads the card views.
    public class UpdateCardHolderTask extends AsyncTask<Void, Integer, Void> {

        private Context mContext;
        private String[] mModifiedCardIDs;
        private List<CardHolderAdapter.Item> mCardItems;
        private List<FavoritesAdapter.Item> mFavoriteCardItems;

        /**
         * aModifiedCardIDs must not be null, because onPreExecute reads its length. IDs are
         * matched against mID ignoring case.
         */
        public UpdateCardHolderTask(Context aContext, String[] aModifiedCardIDs) {
            mContext = aContext;
            mModifiedCardIDs = aModifiedCardIDs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A dialog is created only while the activity is not paused. When paused with no
            // earlier dialog, nothing is configured or shown.
            if (!mIsPause && mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(MainActivity.this);
            }

            if (mProgressDialog != null) {
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
                // The spinner is shown only for batches of 10 or more IDs. Smaller updates run
                // without it.
                if (mModifiedCardIDs.length >= 10) {
                    mProgressDialog.show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            LinkedList<CardModel> modifiedCardList = new LinkedList<CardModel>();
            ArrayList<String> deleteCardIDs = new ArrayList<String>();

            boolean isFound;

            // The sort field is read once, so the whole run uses a single sort type even if the
            // preference changes meanwhile.
            int sortType = AppPreferenceManager.getInstance().getSortField(mContext);

            // Every change to mGroupCardList and mUnverifiedCardList in this method happens while
            // holding the lock on mGroupCardList.
            synchronized (mGroupCardList) {

                for (int i = 0; i < mModifiedCardIDs.length; i++) {
                    isFound = false;
                    // A card that is already listed stays in the list, unrefreshed, while it still
                    // exists in group 3. In both cases isFound blocks the add below.
                    for (CardModel ptr : mUnverifiedCardList) {
                        if (ptr.mID.equalsIgnoreCase(mModifiedCardIDs[i])) {
                            isFound = true;
                            if (!Card.queryCardExist(mModifiedCardIDs[i], 3)) {
                                // The break right after remove is required, because continuing a
                                // for-each over a LinkedList after changing it throws
                                // ConcurrentModificationException. The same applies to the adds
                                // inside the loops below.
                                mUnverifiedCardList.remove(ptr);
                                break;
                            }
                        }
                    }

                    // A card not yet listed is appended only if it now exists in group 3.
                    if (!isFound && Card.queryCardExist(mModifiedCardIDs[i], 3)) {
                        CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), mModifiedCardIDs[i], sortType);
                        mUnverifiedCardList.add(cardModel);
                    }

                    if (mGroupCardList.size() != 0) {
                        isFound = false;

                        // Cards already in the list are only collected here and are removed or
                        // repositioned after the pass. Changing the list mid-iteration would break
                        // the for-each. If querySimpleCard returns null, the old entry is left as
                        // it is.
                        for (CardModel ptr : mGroupCardList) {
                            if (ptr.mID.equalsIgnoreCase(mModifiedCardIDs[i])) {
                                isFound = true;
                                if (Card.queryCardExist(ptr.mID, mGroupID)) {
                                    CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), ptr.mID, sortType);
                                    if (cardModel != null) {
                                        modifiedCardList.add(cardModel);
                                    }
                                } else {
                                    deleteCardIDs.add(ptr.mID);
                                }
                                break;
                            }
                        }

                        if (!isFound) {
                            if (Card.queryCardExist(mModifiedCardIDs[i], mGroupID)) {
                                CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), mModifiedCardIDs[i], sortType);
                                if (cardModel != null) {

                                    boolean isFind = false;
                                    int j = 0;
                                    // Types 0 and 1 group cards by mLetter. A new card goes before
                                    // the first card with the same letter, or at the end if there
                                    // is none. The full sort below settles the final order either
                                    // way.
                                    if (sortType == 1 || sortType == 0) {
                                        for (CardModel ptr : mGroupCardList) {
                                            if (ptr.mLetter.equalsIgnoreCase(cardModel.mLetter)) {
                                                mGroupCardList.add(j, cardModel);
                                                isFind = true;
                                                break;
                                            }
                                            j++;
                                        }
                                        if (!isFind) {
                                            mGroupCardList.add(cardModel);
                                        }
                                    } else {
                                        for (CardModel ptr : mGroupCardList) {
                                            // Type 5 orders by mModifiedTime and every other
                                            // non-letter type by mCreatedTime. The comparison is
                                            // lexical on the strings, ignoring case.
                                            if (sortType == 5) {
                                                if (cardModel.mModifiedTime.compareToIgnoreCase(ptr.mModifiedTime) > 0) {
                                                    if (j > 0) {
                                                        mGroupCardList.add(j-1, cardModel);
                                                    } else {
                                                        mGroupCardList.add(j, cardModel);
                                                    }
                                                    isFind = true;
                                                    break;
                                                }
                                            } else {
                                                if (cardModel.mCreatedTime.compareToIgnoreCase(ptr.mCreatedTime) > 0) {
                                                    if (j > 0) {
                                                        mGroupCardList.add(j-1, cardModel);
                                                    } else {
                                                        mGroupCardList.add(j, cardModel);
                                                    }
                                                    isFind = true;
                                                    break;
                                                }
                                            }
                                            j++;
                                        }

                                        if (!isFind) {
                                            mGroupCardList.add(0, cardModel);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Null or empty IDs are skipped only when the list is empty. This branch
                        // appends without positioning.
                        if (mModifiedCardIDs[i] != null && mModifiedCardIDs[i].length() > 0) {
                            if (Card.queryCardExist(mModifiedCardIDs[i], mGroupID)) {
                                CardModel cardModel = Card.querySimpleCard(MainActivity.this.getBaseContext(), mModifiedCardIDs[i], sortType);
                                mGroupCardList.add(cardModel);
                            }
                        }
                    }
                }

                // Deletions run after the pass for the same iteration reason. Only the first
                // case-insensitive ID match is removed.
                for (String deletedID : deleteCardIDs) {
                    isFound = false;
                    int index = 0;
                    for (CardModel ptr : mGroupCardList) {
                        if (deletedID.equalsIgnoreCase(ptr.mID)) {
                            isFound = true;
                            break;
                        }
                        index++;
                    }

                    if (isFound) {
                        mGroupCardList.remove(index);
                    }
                }

                // Each refreshed card is removed and reinserted. Only sort types 0 and 1 get the
                // full sort below, so for other types the position chosen here is the final order.
                for (CardModel modified : modifiedCardList) {
                    isFound = false;
                    int index = 0;
                    for (CardModel ptr : mGroupCardList) {
                        if (modified.mID.equalsIgnoreCase(ptr.mID)) {
                            isFound = true;
                            break;
                        }
                        index++;
                    }

                    if (isFound) {
                        mGroupCardList.remove(index);

                        // Removing the card emptied the list, so there is nothing to position it
                        // against.
                        if (mGroupCardList.size() == 0) {
                            mGroupCardList.add(modified);
                        } else {
                            boolean isFind = false;
                            if (sortType == 1 || sortType == 0) {
                                for (int i = 0; i < mGroupCardList.size(); i++) {
                                    CardModel ptr = mGroupCardList.get(i);
                                    if (ptr.mLetter.equalsIgnoreCase(modified.mLetter)) {
                                        //insert modified card
                                        mGroupCardList.add(i, modified);
                                        isFind = true;
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < mGroupCardList.size(); i++) {
                                    CardModel ptr = mGroupCardList.get(i);

                                    if (sortType == 5) {
                                        if (modified.mModifiedTime.compareToIgnoreCase(ptr.mModifiedTime) > 0) {
                                            if (i > 0) {
                                                mGroupCardList.add(i-1, modified);
                                            } else {
                                                mGroupCardList.add(i, modified);
                                            }
                                            isFind = true;
                                            break;
                                        }
                                    } else {
                                        if (modified.mCreatedTime.compareToIgnoreCase(ptr.mCreatedTime) > 0) {
                                            if (i > 0) {
                                                mGroupCardList.add(i-1, modified);
                                            } else {
                                                mGroupCardList.add(i, modified);
                                            }
                                            isFind = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!isFind) {
                                //add to front
                                mGroupCardList.add(0, modified);
                            }
                        }
                    }
                }

                int sortFrom, sortTo;
                if (sortType == 1 || sortType == 0) {

                    // Any index-language mode outside 1 to 5 falls back to EnglishComparator.
                    switch (CardModelManager.getSortLangFromIndexMode(mContext)) {
                        case 1:
                            Collections.sort(mGroupCardList, new KoreanComparator());
                            break;

                        case 2:
                            Collections.sort(mGroupCardList, new HiraganaComparator());
                            break;

                        case 3:
                            Collections.sort(mGroupCardList, new ZhuyinComparator());
                            break;

                        case 4:
                            Collections.sort(mGroupCardList, new PinyinComparator());
                            break;

                        case 5:
                            Collections.sort(mGroupCardList, new StrokeComparator());
                            break;
                        default:
                            Collections.sort(mGroupCardList, new EnglishComparator());
                            break;
                    }

                    // Second pass: after the letter sort, each run of cards sharing mLetter is
                    // sorted by name (type 0) or company (type 1). subList's end index is
                    // exclusive.
                    String ptrIndexLetter = null;
                    sortFrom = 0;

                    for (int i = 0; i < mGroupCardList.size(); i++) {
                        sortTo = i;

                        CardModel ptr = mGroupCardList.get(i);

                        if (ptrIndexLetter == null) {
                            ptrIndexLetter = ptr.mLetter;
                            sortFrom = i;
                        } else {
                            if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) || i == mGroupCardList.size()-1) {

                                if (sortType == 0) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new NameComparator());
                                } else if (sortType == 1) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new CompanyComparator());
                                }

                                // The last card needs special handling for its end bound. If it
                                // starts a new letter, it is a one-card run, so sortTo stays at
                                // size-1. If it continues the current run, sortTo becomes size so
                                // the run includes it. For example, letters A,B,B,B sort [0,1) and
                                // then [1,4).
                                if (!ptrIndexLetter.equalsIgnoreCase(ptr.mLetter) && i == mGroupCardList.size()-1) {
                                    if (i == mGroupCardList.size()-1) {
                                        sortTo = mGroupCardList.size()-1;
                                    }
                                } else {
                                    if (i == mGroupCardList.size()-1) {
                                        sortTo = mGroupCardList.size();
                                    }
                                }

                                if (sortType == 0) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new NameComparator());
                                } else if (sortType == 1) {
                                    Collections.sort(mGroupCardList.subList(sortFrom, sortTo), new CompanyComparator());
                                }

                                ptrIndexLetter = ptr.mLetter;
                                sortFrom = i;
                            }
                        }
                    }
                }
            }

            // Adapter items are rebuilt only while the pager adapter exists. Otherwise mCardItems
            // and mFavoriteCardItems stay null.
            if (mMainFragmentPagerAdapter!=null)
            {
                if (mGroupCardAdapter != null) {
                    mLastSortTime = DateTimeUtil.getNowDate();
                    // sortItems gets a shallow copy rather than the static list itself. The
                    // resulting items are built off the main thread and handed to the adapters
                    // only in onPostExecute.
                    mCardItems = mGroupCardAdapter.sortItems((LinkedList<CardModel>) mGroupCardList.clone());
                }

                // Favorites are re-queried in full on every run, whichever IDs were modified.
                mFavoritesList = Card.queryFavoritesInOrder(MainActivity.this);
                if (mFavoritesAdapter != null) {
                    mFavoriteCardItems = mFavoritesAdapter.sortItems((LinkedList<CardModel>) mFavoritesList.clone());
                }

                if (mCoverFlowGroupCardAdapter != null) {
                    mLastSortTime = DateTimeUtil.getNowDate();
                    // The cover-flow adapters receive the live lists, not copies.
                    mCoverFlowGroupCardAdapter.putItem(mGroupCardList);
                }

                if (mCoverFlowFavoritesAdapter != null) {
                    mCoverFlowFavoritesAdapter.putItem(mFavoritesList);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // This flags the dialog for dismissal. This task never calls dismiss itself.
            mIsDismissDialog = true;

            if (mMainFragmentPagerAdapter!=null)
            {
                if (mGroupCardAdapter != null) {
                    mGroupCardAdapter.setItems(mCardItems);
                }

                if (mFavoritesAdapter != null) {
                    mFavoritesAdapter.setItems(mFavoriteCardItems);
                }

                if (mCoverFlowFragment != null) {
                    mCoverFlowFragment.refreshCoverFlow();
                }
            }

            (new LoadCardsTask(false, false, false, false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
