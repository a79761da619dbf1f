/*
 * Declares an empty public class with no fields or methods.
 */
package com.g123.util;

public class FacebookHelper {
	
}
