/*
 * Stand-in for MPAndroidChart's BarData (the chart library is not served here): the x labels and
 * the data sets of one bar chart.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;

public class BarData {

	private final List<String> xVals;
	private final List<BarDataSet> dataSets;
	private Typeface valueTypeface;
	private int valueTextColor = Color.BLACK;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<BarDataSet> getDataSets() {
		return dataSets;
	}

	public void setValueTypeface(Typeface typeface) {
		valueTypeface = typeface;
	}

	public Typeface getValueTypeface() {
		return valueTypeface;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
