/*
 * Key names for shared preferences, each constant's value equal to its own name.
 */
package com.g123.activity.helper;

public class SharedPreferenceKeyStorage {

	public static final String SPLASH_SCREEN_STATUS = "SPLASH_SCREEN_STATUS";
	public static final String DOWNLOADING_SPLASHANDBACKGROUNDIMAGE = "DOWNLOADING_SPLASHANDBACKGROUNDIMAGE";
}
