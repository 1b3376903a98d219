/*
 * A vertical wheel of strings: a drag sets a pixel offset, onDraw lays items one unitHeight apart
 * around the centre band shifted by that offset, and release folds the rounded offset into the
 * selected index. indexAt is the one place that turns an offset into an index, clamped to the
 * list, so the highlight, selecting and endSelect always agree.
 */
package com.pelvano.weipillow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvano.weipillow.R;

import java.util.ArrayList;

/**
 * 滚轮选择器: 上下拖动选择一项, 松手后停在最近的一项并回调endSelect
 */
public class ScrollerNumberPicker extends View {

	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Index drawn in the centre band when offset is 0.
	 */
	private int selected;
	/** 拖动中相对选中项的偏移(像素), 向下为正 */
	private float offset;
	private float downY;
	private boolean isEnable;
	private int itemNumber;
	private float unitHeight;
	private int normalColor, selectedColor, lineColor;
	private float normalSize, selectedSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		normalColor = a.getColor(R.styleable.NumberPicker_normalTextColor, Color.GRAY);
		normalSize = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * density);
		selectedColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, Color.BLACK);
		selectedSize = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 22 * density);
		unitHeight = a.getDimension(R.styleable.NumberPicker_unitHight, 40 * density);
		// Rows shown; with unitHeight it sets the wanted height, e.g. 5 rows of 40 dp ask for 200
		// dp.
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 5);
		lineColor = a.getColor(R.styleable.NumberPicker_lineColor, Color.GRAY);
		isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
		a.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		dataList = data;
		// A new list restarts at its first item.
		selected = 0;
		invalidate();
	}

	public void setDefault(int index) {
		// Out-of-range indexes are ignored, so call this after setData.
		if (index >= 0 && index < dataList.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public void setEnable(boolean enable) {
		isEnable = enable;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the default width but asks for itemNumber rows of height, within what the parent
		// allows.
		setMeasuredDimension(getMeasuredWidth(), resolveSize((int) (itemNumber * unitHeight), heightMeasureSpec));
	}

	/** 偏移换算成的选中位置, 限制在数据范围内 */
	private int indexAt(float dy) {
		// Dragging down one unitHeight moves to the previous item; e.g. selected 3 and a drag of
		// 1.6 units rounds to 2, giving 1. An empty list clamps to -1, then to 0.
		int index = selected - Math.round(dy / unitHeight);
		return Math.max(0, Math.min(dataList.size() - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable || dataList.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// Keeps scrolling parents from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset = event.getY() - downY;
			if (onSelectListener != null) {
				int index = indexAt(offset);
				onSelectListener.selecting(index, dataList.get(index));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Uses the release position, so the result matches the finger even without a move
			// event; cancel is treated as release.
			selected = indexAt(event.getY() - downY);
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, dataList.get(selected));
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setColor(lineColor);
		canvas.drawLine(0, centerY - unitHeight / 2, getWidth(), centerY - unitHeight / 2, paint);
		canvas.drawLine(0, centerY + unitHeight / 2, getWidth(), centerY + unitHeight / 2, paint);
		int current = indexAt(offset);
		for (int i = 0; i < dataList.size(); i++) {
			// Item i sits (i - selected) rows from the centre plus the drag offset; rows more than
			// one unit outside the view are skipped.
			float y = centerY + (i - selected) * unitHeight + offset;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			paint.setColor(i == current ? selectedColor : normalColor);
			paint.setTextSize(i == current ? selectedSize : normalSize);
			// Subtracting half of descent plus ascent centres the glyphs vertically on y.
			canvas.drawText(dataList.get(i), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	public interface OnSelectListener {
		void selecting(int id, String text);

		void endSelect(int id, String text);
	}
}
