/*
 * Picks a rounded-corner list selector on each touch-down, based on whether the pressed row is the
 * first, last, only or a middle row, so the press highlight matches the row's corners;
 * interception itself is left to ListView.
 */
package com.zenvetia.bcr.worldcard.cardholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;

public class CornerListView extends ListView {

    public CornerListView(Context context) {
        super(context);
    }

    public CornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent aMotionEvent) {
    	switch (aMotionEvent.getAction()) {
	        case MotionEvent.ACTION_DOWN:	        
		        int x = (int)aMotionEvent.getX();
		        int y = (int)aMotionEvent.getY();
	        
		        // A touch outside any row yields INVALID_POSITION and keeps the previous selector.
		        int itemnum = pointToPosition(x, y);
		        if (itemnum == AdapterView.INVALID_POSITION)
		            break;
		        
		        // With five rows, row 0 gets the top shape, row 4 the bottom, rows 1 to 3 the
		        // center; with one row, row 0 is also last and gets the fully rounded default.
		        if (itemnum == 0) {
		            if (itemnum == (getAdapter().getCount()-1))
		                setSelector(R.drawable.list_default_round);
		            else
		                setSelector(R.drawable.list_top_round);
		        } else if (itemnum == (getAdapter().getCount()-1))
		            setSelector(R.drawable.list_bottom_round);
		        else
		            setSelector(R.drawable.list_center_round);
		        break;
    	}
        
        return super.onInterceptTouchEvent(aMotionEvent);
    }
}
