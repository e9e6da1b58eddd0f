/*
 * Static helpers: a connectivity check and two date conversions that catch parse errors and return
 * a fallback instead of throwing.
 */
package com.TelraLin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; no active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Parses dateInput as yyyy-MM-dd and reformats it with dateFormat, e.g. "2015-03-07" with
	 * "dd-MMM-yyyy" gives "07-Mar-2015" in an English default locale. Any failure, including a bad
	 * pattern, is logged and returns the empty string.
	 */
	public static  String convertdateFormat(String dateInput,String dateFormat){

	    String startDate="";
	    try {

	          final SimpleDateFormat inputFormat =  new SimpleDateFormat("yyyy-MM-dd");

	          SimpleDateFormat outputFormat  = new SimpleDateFormat(dateFormat);

	         Date parsed = inputFormat.parse( dateInput ) ;

	          startDate= outputFormat.format(parsed);

	    } 
	    catch(Exception e)
	    {
	        Log.e("dateFormatDDMMMYYYYtoEEEEddMMMYYYY::: ", " error  "+ e);
	    }
	    return startDate;

	}
	
	/**
	 * Parses dd-MMM-yyyy text; if parsing fails, the returned Calendar still holds the current
	 * time.
	 */
	public static Calendar getCalenederFromDate(String userInput) {
		String expectedPattern = "dd-MMM-yyyy";
		SimpleDateFormat formatter = new SimpleDateFormat(expectedPattern);
		Calendar c = Calendar.getInstance();
		Date date;
		try {
			date = formatter.parse(userInput);
			System.out.println(date);
			c.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;

	}
	
	

}
