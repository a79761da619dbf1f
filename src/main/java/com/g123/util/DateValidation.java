/*
 * Classifies a yyyy-MM-dd date against a given reference day as "previous", "valid" or "exceeded".
 * Also turns an MM/dd/yyyy birthday into its next display date, in this year or the next. When the
 * classifier accepts a date, it records in Constant.DateUtils whether that date is the reference
 * day itself or a later, deferred day.
 */
package com.g123.util;

import android.annotation.SuppressLint;
import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateValidation {

	@SuppressLint("SimpleDateFormat")
	public static String checkWhetherValidDate(String date, String today) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

		Date spinnerDate = null;
		try {
			spinnerDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		Date actualDate = null;

		// The reference date is taken from the second argument, not from the clock
		try {
			actualDate = sdf.parse(today);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		
		String validity = "";

		// For example, a date two days before today gives a negative result and "previous". The
		// same day gives "valid" with type "current", and a later day is then checked against the
		// 60-day limit.
		int compareResult = spinnerDate.compareTo(actualDate);

		if (compareResult < 0) {
			validity = "previous";
		} else if (compareResult == 0) {
			validity = "valid";
			Constant.DateUtils.CURRENT_DEFERRED_DATETYPE = "current";
		} else if (compareResult > 0) {
			// The limit comes from the device clock, time of day included, not from the today
			// argument. A date 60 days ahead, parsed as midnight, usually falls before it and is
			// accepted, while 61 days ahead is "exceeded".
			int chkDate = DateValidation.checkWhetherValidDateExceeded(spinnerDate);
			if (chkDate > 0) {
				validity = "exceeded";
			} else {
				Constant.DateUtils.CURRENT_DEFERRED_DATETYPE = "deferred";
				validity = "valid";
			}
		}
		
		return validity;
	}
	
	/**
	 * Returns -1, 0 or 1 as the date is before, exactly at, or after the instant 60 days from now.
	 */
	private static int checkWhetherValidDateExceeded(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, 60);
		Date dateSixty = cal.getTime();
		
		int compareResult = date.compareTo(dateSixty);

		if (compareResult < 0) {
			return -1;
		} else if (compareResult == 0) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String bday_show_format(String date)throws Exception{
        String newDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date datenow = null;
        
        try {
			datenow = sdf.parse(date);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
        
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(datenow);
        Calendar currentDate = Calendar.getInstance();
         
        int datePartDate = calendar.get(Calendar.MONTH);
        int currentPartDate = currentDate.get(Calendar.MONTH);
         
        int year = currentDate.get(Calendar.YEAR);
        // The birthday is placed in the current year and moves to next year only when it passed
        // more than 3 days ago. Months after the current one always stay in this year.
        calendar.set(Calendar.YEAR, year);
         
        if(datePartDate < currentPartDate){
            // Example: today is day 100 of the year. A birthday on day 95 in an earlier month is 5
            // days past, so it moves to next year, while one on day 98 stays.
            if(currentDate.get(Calendar.DAY_OF_YEAR)  - calendar.get(Calendar.DAY_OF_YEAR)> 3){
                calendar.set(Calendar.YEAR, year + 1);
            }
        }else if(datePartDate == currentPartDate){
            if(calendar.get(Calendar.DAY_OF_MONTH) < currentDate.get(Calendar.DAY_OF_MONTH)){
                if(currentDate.get(Calendar.DAY_OF_MONTH)  - calendar.get(Calendar.DAY_OF_MONTH)> 3){
                    calendar.set(Calendar.YEAR,year +1);
                }
            } 
        }
        datenow = calendar.getTime();

        // The pattern gives the full weekday name, the short month name and a two-digit day, in
        // the default locale.
        SimpleDateFormat sdfnewformat = new SimpleDateFormat("EEEE, MMM dd");
        newDate = sdfnewformat.format(datenow);
        
        return newDate;
    }
	
	/**
	 * Applies the same year rule as bday_show_format and differs only in its output pattern, which
	 * leaves out the weekday.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String bday_show_format_without_day(String date)throws Exception{
        String newDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date datenow = null;
        
        try {
			datenow = sdf.parse(date);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
        
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(datenow);
        Calendar currentDate = Calendar.getInstance();
         
        int datePartDate = calendar.get(Calendar.MONTH);
        int currentPartDate = currentDate.get(Calendar.MONTH);
         
        int year = currentDate.get(Calendar.YEAR);
        calendar.set(Calendar.YEAR, year);
         
        if(datePartDate < currentPartDate){
            if(currentDate.get(Calendar.DAY_OF_YEAR)  - calendar.get(Calendar.DAY_OF_YEAR)> 3){
                calendar.set(Calendar.YEAR, year + 1);
            }
        }else if(datePartDate == currentPartDate){
            if(calendar.get(Calendar.DAY_OF_MONTH) < currentDate.get(Calendar.DAY_OF_MONTH)){
                if(currentDate.get(Calendar.DAY_OF_MONTH)  - calendar.get(Calendar.DAY_OF_MONTH)> 3){
                    calendar.set(Calendar.YEAR,year +1);
                }
            } 
        }
        datenow = calendar.getTime();

        SimpleDateFormat sdfnewformat = new SimpleDateFormat("MMM dd");
        newDate = sdfnewformat.format(datenow);
        
        return newDate;
    }
	
}
