package com.g123.util;

/**
 * Global defaults; all fields are mutable statics.
 */
public class Appconstants {
	public static String DATABASE_NAME = "FaceBookFriends.sqlite";// Database name...
	public static String DATABASE_PATH = "data/data/com.g123.FaceBookFriends";// Database path...
	public static int DEVICE_HEIGHT = 480; // Device height..
}
