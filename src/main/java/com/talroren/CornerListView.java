/*
 * A ListView subclass that only passes the XML-inflation constructor through and adds no behavior.
 */
package com.talroren;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表布局使用的 ListView
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
