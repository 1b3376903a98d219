/*
 * Stand-in for the jingchen pull-to-refresh library (not served here): a ListView that can be
 * pulled down when it shows its first row at the top and up when it shows its last row in full.
 */
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		int last = getChildCount() - 1;
		return getLastVisiblePosition() == getCount() - 1 && last >= 0 && getChildAt(last).getBottom() <= getMeasuredHeight();
	}
}
