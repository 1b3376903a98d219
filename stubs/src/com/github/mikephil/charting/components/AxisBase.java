/*
 * Stand-in for MPAndroidChart's axis settings (the chart library is not served here).
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class AxisBase {

	Typeface typeface;
	boolean drawGridLines = true;

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}
}
