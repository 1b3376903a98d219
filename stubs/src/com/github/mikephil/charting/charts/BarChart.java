/*
 * Stand-in for MPAndroidChart's BarChart (the chart library is not served here): a view that draws
 * the bars of its data with their values, the x labels, the left and right y axes and the legend.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	private String description = "";
	private boolean drawGridBackground = true;
	private boolean touchEnabled = true;
	private boolean scaleEnabled = true;
	/** 动画进度, 0到1, 柱子高度乘以它 */
	private float phaseY = 1f;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public BarData getData() {
		return data;
	}

	public void animateY(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.getXVals().isEmpty()) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float textSize = 10 * density;
		float left = 36 * density, right = getWidth() - 36 * density;
		float top = 2 * textSize + 4 * density, bottom = getHeight() - 2 * textSize;
		float max = 0;
		for (BarDataSet set : data.getDataSets()) {
			for (BarEntry e : set.getEntries()) {
				max = Math.max(max, e.getVal());
			}
		}
		max = max <= 0 ? 1 : max * (1 + axisLeft.getSpaceTop() / 100f);
		paint.setTextSize(textSize);

		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left, top, right, bottom, paint);
		}
		// y轴刻度, 左右两边
		int labels = Math.max(2, axisLeft.getLabelCount());
		for (int i = 0; i < labels; i++) {
			float value = max * i / (labels - 1);
			float y = bottom - (bottom - top) * i / (labels - 1);
			paint.setColor(Color.LTGRAY);
			if (axisLeft.isDrawGridLinesEnabled()) {
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(Color.DKGRAY);
			paint.setTypeface(axisLeft.getTypeface());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.valueOf(Math.round(value)), left - 4 * density, y, paint);
			paint.setTypeface(axisRight.getTypeface());
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(String.valueOf(Math.round(value)), right + 4 * density, y, paint);
		}

		int count = data.getXVals().size();
		float slot = (right - left) / count;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(xAxis.getTypeface());
		paint.setColor(Color.DKGRAY);
		float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + textSize + 2 * density : top - 2 * density;
		for (int i = 0; i < count; i++) {
			canvas.drawText(data.getXVals().get(i), left + slot * (i + 0.5f), labelY, paint);
		}
		for (BarDataSet set : data.getDataSets()) {
			float space = slot * set.getBarSpacePercent() / 100f / 2;
			for (BarEntry e : set.getEntries()) {
				float x0 = left + slot * e.getXIndex() + space, x1 = left + slot * (e.getXIndex() + 1) - space;
				paint.setColor(set.getBarShadowColor());
				paint.setAlpha(60);
				canvas.drawRect(x0, top, x1, bottom, paint);
				float y = bottom - (bottom - top) * e.getVal() / max * phaseY;
				paint.setColor(set.getColor(e.getXIndex()));
				canvas.drawRect(x0, y, x1, bottom, paint);
				paint.setColor(data.getValueTextColor());
				paint.setTypeface(data.getValueTypeface());
				canvas.drawText(String.valueOf(Math.round(e.getVal())), (x0 + x1) / 2, y - 2 * density, paint);
			}
			// 图例
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.BLACK);
			canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), left, textSize, paint);
			paint.setTextAlign(Paint.Align.CENTER);
		}
		if (description.length() > 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, right, textSize, paint);
		}
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		return touchEnabled && super.onTouchEvent(event);
	}
}
