/*
 * Date arithmetic on java.util.Calendar in the default time zone: helpers wrap a Date in a
 * Calendar, zero or set its time of day, shift fields and convert back. Day comparisons first
 * truncate both dates to midnight, so time of day is ignored.
 */
package com.dalredex.lib.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	public static Calendar getCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	public static void clearTime(Calendar cal) {
		applyTime(cal, 0, 0, 0, 0);
	}
	
	/**
	 * No range checks here; a lenient Calendar rolls hour 25 into 01:00 of the next day.
	 */
	public static void applyTime(Calendar cal, int hour, int minute, int second, int millisecond) {
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);
	}
	
	public static Date dayFromDate(Date date) {
		Calendar cal = getCalendar(date);
		clearTime(cal);
		return cal.getTime();
	}
	
	public static Date dayFromDateWithOffsets(Date date, int yearOffset, int monthOffset, int dayOfMonthOffset) {
		Calendar cal = getCalendar(date);
		clearTime(cal);
		
		// Order matters near month ends: 30 Jan 2023 with +1 month then +1 day gives 28 Feb then 1
		// Mar, whereas day-first would end on 28 Feb.
		cal.add(Calendar.YEAR, yearOffset);
		cal.add(Calendar.MONTH, monthOffset);
		cal.add(Calendar.DAY_OF_MONTH, dayOfMonthOffset);
		
		return cal.getTime();
	}
	
	public static Date dateFromDayTime(Date date, int hour, int minute, int second, int millisecond) {
		Calendar cal = getCalendar(date);
		applyTime(cal, hour, minute, second, millisecond);
		return cal.getTime();
	}
	
	public static Date lastDayInMonth(int month, int year)
	{
		Calendar cal = Calendar.getInstance();
		clearTime(cal);
		// Start from the first day so a longer current month doesn't roll into the next one
		cal.set(Calendar.DATE, 1);
		// month is zero-based like Calendar.MONTH, so lastDayInMonth(1, 2024) yields 29 February
		// 2024 at midnight.
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		// getActualMaximum is evaluated after month and year are set, so it reflects the target
		// month.
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		return cal.getTime();
	}
	
	public static Date today() {
		Calendar cal = Calendar.getInstance();
		clearTime(cal);
		
		return cal.getTime();
	}
	
	public static boolean isSameDay(Date date1, Date date2) {
		return compareDay(date1, date2) == 0;
	}
	
	public static boolean isBeforeDay(Date date1, Date date2) {
		return compareDay(date1, date2) < 0;
	}
	
	public static boolean isAfterDay(Date date1, Date date2) {
		return compareDay(date1, date2) > 0;
	}
	
	public static int compareDay(Date date1, Date date2) {
		return dayFromDate(date1).compareTo(dayFromDate(date2));
	}
	
	/**
	 * Steps one day at a time until start is no longer before end, so a partial day counts as one:
	 * 10:00 to 09:00 next day gives 1, and an end at or before start gives 0.
	 */
	public static int dayDiffExact(Date startDate, Date endDate) {
		Calendar startCal = getCalendar(startDate);
		Calendar endCal = getCalendar(endDate);
		
		int delta = 0;
		while (startCal.before(endCal)) {
			startCal.add(Calendar.DAY_OF_MONTH, 1);
			++delta;
		}
		return delta;
	}

	public static int yearDiff(Date startDate, Date endDate) {
		Calendar startCal = getCalendar(startDate);

		int startYear = startCal.get(Calendar.YEAR);
		int startMonth = startCal.get(Calendar.MONTH);
		int startDay = startCal.get(Calendar.DAY_OF_MONTH);

		Calendar endCal = getCalendar(endDate);

		int endYear = endCal.get(Calendar.YEAR);
		int endMonth = endCal.get(Calendar.MONTH);
		int endDay = endCal.get(Calendar.DAY_OF_MONTH);

		int diff = endYear - startYear;

		// Drops a year when the end's month and day fall before the start's: 15 Mar 2000 to 14 Mar
		// 2020 gives 19, to 15 Mar 2020 gives 20.
		if (endMonth < startMonth || (endMonth == startMonth && endDay < startDay)) {
			--diff;
		}

		return diff;
	}
}
