/*
 * Holds mutable static state shared between screens rather than fixed constants: country lists,
 * the details of a card being sent, the receiver count and the date type set by DateValidation.
 * The values live only as long as the process and start empty or at the defaults shown.
 */
package com.g123.util;

import java.util.ArrayList;

public class Constant {
	
	public static class CountryListUtils
	{
		public static String COUNTRY_ID_SELECTED = "";
		public static ArrayList<String> COUNTRY_NAMES;
		public static ArrayList<String> COUNTRY_ID;
		
		static{
			COUNTRY_NAMES = new ArrayList<String>();
			COUNTRY_ID = new ArrayList<String>();
			
		}
	}
	
	public static class ThanksUtils
	{
		public static String CARD_ID = "";
		public static String NOTIFY = "";
		public static String SENDER_NAME = "";
		public static String SENDER_EMAIL = "";
		public static String MESSAGE = "";
		public static String RECEIVER_NAME = "";
		public static String RECEIVER_EMAIL = "";
		public static String TITLE = "";
		public static String DELIVERY_DATE = "";
		public static boolean WISH_NOW = false;
		public static boolean SENDTOANOTHER = false;
	}
	
	public static class ReceiverDetails 
	{
		public static int RECEIVER_COUNT = 1;
	}
	
	public static class SenderDetails
	{
		public static String SENDER_NAME = "";
		public static String SENDER_EMAIL = "";
	}
	
	public static class DateUtils
	{
		/**
		 * DateValidation.checkWhetherValidDate sets this to "current" or "deferred" when it
		 * accepts a date and leaves it unchanged when it rejects one.
		 */
		public static String CURRENT_DEFERRED_DATETYPE = "current";
	}
	
	public static String API_DATE = "";
	public static String dateOne = "";
	public static String dateTwo = "";
	public static String dateThree = "";
	public static String dateFour = "";
	public static String dateFive = "";
	
	public static String RESPONSE = "";
	
}
