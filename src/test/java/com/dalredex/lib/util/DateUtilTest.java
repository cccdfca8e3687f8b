/*
 * Exercises DateUtil's day-level helpers on local dates built with at(): comparisons that ignore
 * the time of day, a day difference that rounds up, calendar offsets and month ends, and
 * whole-year differences.
 */
package com.dalredex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** Day comparisons and differences that the date pickers, search and tracking rest on. */
public class DateUtilTest {

	/**
	 * Parses in the default zone with US formatting, so expected midnights compare equal to the
	 * day starts DateUtil returns.
	 */
	private static Date at(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text);
	}

	@Test
	public void dayComparisonsIgnoreTheTimeOfDay() throws Exception {
		Date lateMonday = at("2026-08-03 23:59");
		Date earlyTuesday = at("2026-08-04 00:01");
		Date noonTuesday = at("2026-08-04 12:00");

		// Two minutes apart across midnight still counts as the day before.
		assertTrue(DateUtil.isBeforeDay(lateMonday, earlyTuesday));
		// A later time on the same day is neither before nor after.
		assertFalse(DateUtil.isBeforeDay(noonTuesday, earlyTuesday));
		assertFalse(DateUtil.isBeforeDay(earlyTuesday, noonTuesday));
		assertTrue(DateUtil.isSameDay(earlyTuesday, noonTuesday));
		assertFalse(DateUtil.isSameDay(lateMonday, earlyTuesday));
		assertTrue(DateUtil.isAfterDay(earlyTuesday, lateMonday));
		assertFalse(DateUtil.isAfterDay(noonTuesday, earlyTuesday));
		assertEquals(0, DateUtil.compareDay(noonTuesday, earlyTuesday));

		// dayFromDate truncates to midnight of the same day.
		assertEquals(at("2026-08-04 00:00"), DateUtil.dayFromDate(noonTuesday));
		Date today = DateUtil.today();
		assertTrue(DateUtil.isSameDay(new Date(), today));
		// today is already a day start, so truncating it again changes nothing.
		assertEquals(DateUtil.dayFromDate(today), today);
	}

	@Test
	public void dayDiffExactCountsPartialDaysAsWholeAndNeverGoesNegative() throws Exception {
		Date start = at("2026-08-03 15:00");
		assertEquals(0, DateUtil.dayDiffExact(start, start));
		// One hour rounds up to a whole day, exactly 24 hours is one day, and one minute more
		// makes two.
		assertEquals(1, DateUtil.dayDiffExact(start, at("2026-08-03 16:00")));
		assertEquals(1, DateUtil.dayDiffExact(start, at("2026-08-04 15:00")));
		assertEquals(2, DateUtil.dayDiffExact(start, at("2026-08-04 15:01")));
		// An end before the start gives 0 instead of a negative count.
		assertEquals(0, DateUtil.dayDiffExact(start, at("2026-08-01 15:00")));
	}

	@Test
	public void offsetsMonthEndsAndYearDiffFollowTheCalendar() throws Exception {
		// Offsets clear the time; a month past Jan 31 lands on the last day of February.
		assertEquals(at("2024-02-29 00:00"), DateUtil.dayFromDateWithOffsets(at("2024-01-31 18:30"), 0, 1, 0));
		// A negative day offset crosses the year boundary.
		assertEquals(at("2025-12-31 00:00"), DateUtil.dayFromDateWithOffsets(at("2026-01-01 09:00"), 0, 0, -1));
		// The first offset is years: 18 years back, keeping month and day.
		assertEquals(at("2008-08-03 00:00"), DateUtil.dayFromDateWithOffsets(at("2026-08-03 09:00"), -18, 0, 0));
		// The day is kept while hour and minute are set to 11:59, and the last two arguments give
		// zero seconds and milliseconds.
		assertEquals(at("2026-08-03 11:59"), DateUtil.dateFromDayTime(at("2026-08-03 18:30"), 11, 59, 0, 0));

		// Month is zero-based.
		assertEquals(at("2024-02-29 00:00"), DateUtil.lastDayInMonth(1, 2024));
		assertEquals(at("2023-02-28 00:00"), DateUtil.lastDayInMonth(1, 2023));
		assertEquals(at("2026-12-31 00:00"), DateUtil.lastDayInMonth(11, 2026));

		// Only full years count: one day short of the tenth anniversary gives 9, the anniversary
		// itself 10.
		assertEquals(9, DateUtil.yearDiff(at("2000-03-10 00:00"), at("2010-03-09 00:00")));
		assertEquals(10, DateUtil.yearDiff(at("2000-03-10 00:00"), at("2010-03-10 00:00")));
		// Ending before the start's month and day also stays at 9.
		assertEquals(9, DateUtil.yearDiff(at("2000-03-10 00:00"), at("2010-02-28 00:00")));
	}
}
