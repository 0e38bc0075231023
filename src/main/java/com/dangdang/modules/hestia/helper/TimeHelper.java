/*
 * Gives the current time in milliseconds, as a Date or as a Calendar. It also converts between
 * epoch timestamps and a shorter count measured from the fixed instant SINCE_TIMESTAMP.
 */
package com.dangdang.modules.hestia.helper;

import java.util.Calendar;
import java.util.Date;

/**
 * The class used for getting current time.
 */

public class TimeHelper {
	private static boolean DEBUG                = false;
	private static long timeStampOffset         = 0; // debugging use only
	private static long SINCE_TIMESTAMP         = 1474443433644L;


	private static void advance(long timestamp){
		timeStampOffset += timestamp;
	}


	// timestamp
	//debug use
	public final static long now(){
		// The offset that advance accumulates is added only while DEBUG is true; otherwise this is
		// plain System.currentTimeMillis.
		return DEBUG ? (System.currentTimeMillis() + timeStampOffset) : System.currentTimeMillis();
	}
	// date
	public final static Date nowDate(){
		return new Date(now());
	}


	public static final Calendar newCalendar(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	// time since 2016-09-21 07:37:13.644 UTC
	// time duration since the date
	public final static long nowSince(){ // in milliseconds
		return now() - SINCE_TIMESTAMP;
	}

	public final static long toStandardFromSince(long since){
		return SINCE_TIMESTAMP + since;
	}

	public final static long nowSinceInSeconds(){
		// Integer division truncates, so 1999 ms past the base gives 1, and
		// toStandardFromSinceInSeconds(1) then returns the base plus 1000, losing 999 ms.
		return ( now() - SINCE_TIMESTAMP ) / 1000L;
	}

	public final static long toStandardFromSinceInSeconds(long since){
		return SINCE_TIMESTAMP + since * 1000L;
	}

	public final static long toSinceFromStandard(long standardTimestamp){
		return standardTimestamp - SINCE_TIMESTAMP;
	}
}
