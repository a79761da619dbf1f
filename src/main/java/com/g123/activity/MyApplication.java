package com.g123.activity;

import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
	/**
	 * Shared lock object. The string literal is interned, so any equal literal elsewhere refers to
	 * the same object.
	 */
	public static String MyLock="Lock";
}
