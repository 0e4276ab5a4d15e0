/*
 * Builds a full-width popup holding a grid of icon-and-title items and shows it, with a
 * bottom-sheet animation, at a height taken from a caller's view. The constructor inflates the
 * layout, fills the grid through getAdapter from two parallel resource-id arrays and attaches the
 * click listener. show, isShowing and dismiss then act on the one mPopupWindow it created. If the
 * arrays are null or differ in length, or there is no inflater or inflated view, the constructor
 * returns early. mPopupWindow then stays null, and the runtime methods do nothing or report false.
 */
package com.zenvetia.bcr.worldcard.interfaces.normals.sheets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.zenvetia.bcr.worldcard.chinese.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomSheet
{
    /**
     * Placement options for show. Any other value puts the sheet at offset 0 from the top of the
     * window.
     */
    public static final int COVER_VIEW = 0;
    public static final int APPEND_VIEW = 1;

    private LayoutInflater mLayoutInflater = null;
    private AdapterView.OnItemClickListener mListener = null;

    private PopupWindow mPopupWindow = null;
    private PopupWindow mMask = null;

    /**
     * Parallel arrays of drawable ids and title string ids. Index i of each makes grid cell i, so
     * both must have the same length.
     */
    private int[] mItemImages = null;
    private int[] mItemTitles = null;

    ///////////////////////////
    // Lifecycle
    @SuppressWarnings("deprecation")
    public BottomSheet(Context context, LayoutInflater layoutInflater, int[] resourceIds, int[] resourceTitles, AdapterView.OnItemClickListener listener)
    {
        mLayoutInflater = layoutInflater;
        mListener = listener;

        mItemImages = resourceIds;
        mItemTitles = resourceTitles;

        if ((mItemImages == null) || (mItemTitles == null) ||
            (mItemImages.length != mItemTitles.length))
        {
            return;
        }

        if (mLayoutInflater == null)
        {
            return;
        }

        View view = mLayoutInflater.inflate(R.layout.popupwindow_bottomsheet, null);
        if (view == null)
        {
            return;
        }

        // Object Mapping
        GridView gridViewItems = (GridView) view.findViewById(R.id.gridView_Items);
        if (gridViewItems != null)
        {
            // A click on a cell reaches the caller's listener with the cell's position, which is
            // the index into the two arrays.
            gridViewItems.setAdapter(getAdapter(context));

            // Listener Binding
            if (mListener != null)
            {
                gridViewItems.setOnItemClickListener(mListener);
            }
        }

        // mMask is never shown. show anchors to the caller's view instead. It is built
        // before mPopupWindow, so mMask is non-null whenever mPopupWindow is.
        mMask = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMask.setFocusable(false);
        mMask.setBackgroundDrawable(new ColorDrawable(0xAAAAAAAA));

        // The height wraps the grid's content, and the width spans the window, so only a vertical
        // offset matters in show.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.animation_BottomSheet);
    }

    // Helper Method
    private ListAdapter getAdapter(Context context)
    {
        // Same length check as the constructor. A null result would leave the grid with no adapter
        // and no cells.
        if ((mItemImages == null) || (mItemTitles == null) ||
            (mItemImages.length != mItemTitles.length))
        {
            return null;
        }

        // Each row maps "image" to a drawable id and "name" to the resolved title text.
        // SimpleAdapter binds those keys, in that order, to imageView and textView in
        // item_topsheet. Images {a, b} with titles {t1, t2} give two cells.
        List<Map<String, Object>> listItem = new ArrayList<>();
        for (int i = 0; i < mItemImages.length; ++i)
        {
            Map<String, Object> map = new HashMap<>();
            map.put("image", mItemImages[i]);
            map.put("name", context.getResources().getString(mItemTitles[i]));

            listItem.add(map);
        }

        return new SimpleAdapter(context, listItem, R.layout.item_topsheet,
                                 new String[] { "image", "name" },
                                 new int[] { R.id.imageView, R.id.textView });
    }
    // End Lifecycle
    ///////////////////////////

    ///////////////////////////
    // Runtime
    public void show(View view, int option)
    {
        // A null mPopupWindow means construction returned early, so there is nothing to show.
        if ((view == null) || (mPopupWindow == null))
        {
            return;
        }

        // getLocationOnScreen fills [x, y]. Only y is used, since the sheet spans the full width.
        final int[] viewPosition = new int[2];
        view.getLocationOnScreen(viewPosition);

        // COVER_VIEW puts the sheet's top edge at the view's bottom: a view at y=200 with height
        // 100 gives offset 300. APPEND_VIEW uses the view's top, which is 200.
        if (option == COVER_VIEW)
        {
            mPopupWindow.showAtLocation(view, Gravity.TOP, 0, viewPosition[1] + view.getHeight());
        }
        else if (option == APPEND_VIEW)
        {
            mPopupWindow.showAtLocation(view, Gravity.TOP, 0, viewPosition[1]);
        }
        else
        {
            mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        }
    }

    public boolean isShowing()
    {
        return ((mPopupWindow != null) && mPopupWindow.isShowing());
    }

    public void dismiss()
    {
        if (mPopupWindow != null)
        {
            mPopupWindow.dismiss();
        }
    }
    // End Runtime
    ///////////////////////////
}
