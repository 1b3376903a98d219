/*
 * Caches child view lookups for each list row in a SparseArray stored as the row's tag.
 */
package com.pelvano.weipillow.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行里的控件只查找一次, 之后从行的tag里取
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// Expects the row's tag to be unset or already this SparseArray. Any other tag object
		// fails this cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
