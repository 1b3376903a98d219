/*
 * Stand-in for MPAndroidChart's YAxis (the chart library is not served here).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private int labelCount = 6;
	private float spaceTop = 10f;

	public void setLabelCount(int count) {
		labelCount = count;
	}

	public int getLabelCount() {
		return labelCount;
	}

	/** 最高的柱子之上留出的空间, 占最大值的百分比 */
	public void setSpaceTop(float percent) {
		spaceTop = percent;
	}

	public float getSpaceTop() {
		return spaceTop;
	}
}
