/*
 * Stand-in for MPAndroidChart's BarDataSet (the chart library is not served here).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

	private final List<BarEntry> entries;
	private final String label;
	private float barSpacePercent = 15f;
	private int[] colors = { Color.rgb(140, 234, 255) };
	private int barShadowColor = Color.LTGRAY;

	public BarDataSet(List<BarEntry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<BarEntry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors[index % colors.length];
	}

	public void setBarShadowColor(int color) {
		barShadowColor = color;
	}

	public int getBarShadowColor() {
		return barShadowColor;
	}
}
