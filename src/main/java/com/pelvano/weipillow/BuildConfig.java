package com.pelvano.weipillow;

public final class BuildConfig  {
	  public final static boolean DEBUG = true;
}
