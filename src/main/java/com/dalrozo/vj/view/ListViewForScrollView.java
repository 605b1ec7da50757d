package com.dalrozo.vj.view;

import android.content.Context;
import android.util.AttributeSet;

import kf156.view.FullListView;

/**
 * A ListView that measures itself at the full height of its rows, so it can sit inside a ScrollView
 * (the app's FullListView under the name the module's layouts use).
 */
public class ListViewForScrollView extends FullListView {

    /**
     * Only the attribute constructor exists, so the view is made from layout XML.
     */
    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
