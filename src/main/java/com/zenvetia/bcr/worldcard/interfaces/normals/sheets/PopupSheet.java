/*
 * Builds a fixed-width popup of image-only grid cells and shows it with its top-left corner on a
 * caller's view. The constructor inflates the layout, fills the grid from an array of drawable ids
 * and attaches the optional click listener. It then sizes the window from a 280 dp figure. show,
 * isShowing and dismiss act on that window. Without an inflater or an inflated view the
 * constructor returns early, mPopupWindow stays null, and the runtime methods do nothing or report
 * false. mPopupWindow is public, so callers can also reach the window directly.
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
import com.zenvetia.bcr.worldcard.managers.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupSheet
{
    private PopupWindow mMask = null;
    public PopupWindow mPopupWindow = null;

    ///////////////////////////
    // Lifecycle
    @SuppressWarnings("deprecation")
    public PopupSheet(Context context, LayoutInflater layoutInflater, int[] resourceIds, AdapterView.OnItemClickListener listener)
    {
        if (layoutInflater == null)
        {
            return;
        }

        View view = layoutInflater.inflate(R.layout.popupwindow_popupsheet, null);
        if (view == null)
        {
            return;
        }

        // Object Mapping
        GridView gridViewItems = (GridView) view.findViewById(R.id.gridView_Items);
        if (gridViewItems != null)
        {
            // A null resourceIds array makes getAdapter return null, so the grid gets no adapter
            // and shows no cells.
            gridViewItems.setAdapter(getAdapter(context, resourceIds));

            // Listener Binding
            if (listener != null)
            {
                // With a null listener the cells still show, but clicks on them do nothing here.
                gridViewItems.setOnItemClickListener(listener);
            }
        }

        mMask = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMask.setFocusable(false);
        mMask.setBackgroundDrawable(new ColorDrawable(0xAAAAAAAA));

        // The width is ImageManager.convertDpToPixel(280.0f, context), truncated to an int. The
        // height wraps the grid, unlike the full-screen size given to mMask just above.
        int dpWidth = (int) ImageManager.convertDpToPixel(280.0f, context);
        mPopupWindow = new PopupWindow(view, dpWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable match the settings of the other sheets. No animation
        // style is set here.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    // Helper Method
    private ListAdapter getAdapter(Context context, int[] resourceIds)
    {
        if (resourceIds == null)
        {
            return null;
        }

        List<Map<String, Object>> listItem = new ArrayList<>();
        // Adds one row per id, keyed "image", which SimpleAdapter binds to imageView in
        // item_popupsheet. An empty array yields an empty grid, and duplicate ids simply give
        // repeated cells.
        for (int resourceId : resourceIds)
        {
            Map<String, Object> map = new HashMap<>();
            map.put("image", resourceId);

            listItem.add(map);
        }

        return new SimpleAdapter(context, listItem, R.layout.item_popupsheet,
                                 new String[] { "image" },
                                 new int[] { R.id.imageView });
    }
    // End Lifecycle
    ///////////////////////////

    ///////////////////////////
    // Runtime
    public void show(View view)
    {
        // A null mPopupWindow means the constructor stopped early.
        if ((view == null) || (mPopupWindow == null))
        {
            return;
        }

        final int[] viewPosition = new int[2];
        view.getLocationOnScreen(viewPosition);

        // START|TOP with the view's screen x and y puts the popup's corner on the view's corner,
        // covering it. The caller's view gives the window to show in.
        mPopupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, viewPosition[0], viewPosition[1]);
    }

    /**
     * Reports false both when the window was never built and when it is built but hidden.
     */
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
