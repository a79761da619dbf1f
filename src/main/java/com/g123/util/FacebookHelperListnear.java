/*
 * Callback interface with one method, onComplete, that receives a single string.
 */
package com.g123.util;

public interface FacebookHelperListnear{
	public void onComplete(String str);
}
