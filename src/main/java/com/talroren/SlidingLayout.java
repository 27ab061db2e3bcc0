package com.talroren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * The dial-pad drawer: animateToggle() shows or hides the content view and tells the open or
 * close listener. Clicks on the views named by setOtherID go to the listener given to
 * setOnClickListener.
 */
public class SlidingLayout extends LinearLayout {
	private int mHandleId;
	private int mContentId;
	private int[] mOtherIds = new int[0];
	private SlidingDrawer.OnDrawerOpenListener mOpenListener;
	private SlidingDrawer.OnDrawerCloseListener mCloseListener;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// the handle toggles the drawer through the click listener its owner gives it
	public void setHandleid(int id) {
		mHandleId = id;
	}

	public void setContentID(int id) {
		mContentId = id;
	}

	public void setOtherID(int[] ids) {
		mOtherIds = ids;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		for (int id : mOtherIds) {
			findViewById(id).setOnClickListener(l);
		}
	}

	public void setOnDrawerOpenListener(SlidingDrawer.OnDrawerOpenListener l) {
		mOpenListener = l;
	}

	public void setOnDrawerCloseListener(SlidingDrawer.OnDrawerCloseListener l) {
		mCloseListener = l;
	}

	public void animateToggle() {
		View content = findViewById(mContentId);
		if (content.getVisibility() == View.VISIBLE) {
			content.setVisibility(View.GONE);
			if (mCloseListener != null) {
				mCloseListener.onDrawerClosed();
			}
		} else {
			content.setVisibility(View.VISIBLE);
			if (mOpenListener != null) {
				mOpenListener.onDrawerOpened();
			}
		}
	}
}
