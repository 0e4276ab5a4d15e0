package com.zenvetia.bcr.worldcard.interfaces.normals.dragsort;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The row frame of a DragSortListView: it holds the view the list's adapter made as its only
 * child, and is the view that moves while its row is dragged.
 */
public class DragSortItemView extends FrameLayout {

	public DragSortItemView(Context aContext) {
		super(aContext);
	}
}
