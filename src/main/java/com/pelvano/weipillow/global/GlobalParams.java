/*
 * Holds one process-wide, mutable list of BaseActivity instances, shared through a static field.
 */
package com.pelvano.weipillow.global;

import com.pelvano.weipillow.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局参数
 */

public class GlobalParams {
	
	public static List<BaseActivity> activities = new ArrayList<BaseActivity>();
}
