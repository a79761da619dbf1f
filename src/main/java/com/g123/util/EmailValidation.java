package com.g123.util;

import android.util.Patterns;

public class EmailValidation {

	/**
	 * True for a non-null address matching Android's e-mail address pattern; surrounding spaces
	 * are not trimmed.
	 */
	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
