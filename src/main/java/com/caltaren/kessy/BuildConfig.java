package com.caltaren.kessy;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
