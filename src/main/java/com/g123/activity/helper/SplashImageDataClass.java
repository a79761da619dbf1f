/*
 * Holds one splash image URL as a mutable string that starts empty rather than null.
 */
package com.g123.activity.helper;

public class SplashImageDataClass {
	String splashImageUrl = "";

	public String getSplashImageUrl() {
		return splashImageUrl;
	}

	public void setSplashImageUrl(String splashImageUrl) {
		this.splashImageUrl = splashImageUrl;
	}
	
	
}
