/*
 * Static helpers that turn dates, counts, durations, distances and strings into display text.
 * shortTimeDiff picks the largest fitting unit of elapsed time, recentDateFormat chains today,
 * yesterday and same-week checks, and isYesterday and isThisWeek compare calendar fields. The date
 * formats are shared static instances using fixed US-locale patterns.
 */
package com.dorvania.framework.utils;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.dorvania.yubl.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FormattingUtils
{
	private static final SimpleDateFormat HOUR_MIN_DATE_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);
	private static final SimpleDateFormat WEEK_DAY_DATE_FORMAT = new SimpleDateFormat("EEEE", Locale.US);
	private static final SimpleDateFormat YEAR_MONTH_DAY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static final SimpleDateFormat YUBL_TIMESTAMP_DATE_FORMAT = new SimpleDateFormat("HH:mm dd/MM/yy", Locale.US);

	public static String shortTimeDiff(Resources pResources, Date pDateFrom)
	{

		String shortTime = null;
		Date dDateTo = new Date();

		long dateFrom = pDateFrom.getTime();
		long dateTo = dDateTo.getTime();

		// A future date gives a negative difference, which falls into the seconds branch and shows
		// as 0.
		long difference = dateTo - dateFrom;//in milliseconds.


		// Integer values excluding decimals.
		long seconds = difference/1000;
		long minutes = difference/60000;
		long hours = difference/3600000;
		long days = difference/86400000;
		long weeks = difference/604800000;
		// A year counts as 365 days; integer division truncates each unit, so 119 seconds is 1
		// minute.
		long years = difference/31536000000L;

		//Depending on time distance return most appropriate.
		if (seconds < 60)
		{
			if (seconds < 1)
			{
				seconds = 0;
			}
			shortTime = pResources.getString(R.string.timediff_short_seconds, (int) seconds);

		}
		else if (minutes < 60)
		{
			shortTime = pResources.getString(R.string.timediff_short_minutes, (int) minutes);

		}
		else if (hours < 24)
		{
			shortTime = pResources.getString(R.string.timediff_short_hours, (int) hours);

		}
		else if (days < 7)
		{
			shortTime = pResources.getString(R.string.timediff_short_days, (int) days);

		}
		else if (weeks < 52)
		{
			shortTime = pResources.getString(R.string.timediff_short_weeks, (int) weeks);

		}
		else if (years == 0)
		{
			shortTime = pResources.getString(R.string.timediff_short_years, 1);
		}
		else
		{
			shortTime = pResources.getString(R.string.timediff_short_years, (int) years);
		}

		return shortTime;
	}

	public static String shortNumberExpression(long pNumber)
	{
		String shortNumber;
		if (pNumber < 1000)
		{
			shortNumber = String.valueOf(pNumber);
		}
		else if (pNumber < 1000000)
		{
			// The long division already truncates before floor, so 1,999 gives "1k" and 2,500,000
			// gives "2m"; negative numbers go through the first branch unchanged.
			shortNumber = String.valueOf((int) Math.floor(pNumber/1000)) + "k";
		}
		else
		{
			shortNumber = String.valueOf((int) Math.floor(pNumber/1000000)) + "m";
		}
		return shortNumber;
	}

	public static String videoDurationFormat(long duration)
	{
		// Whole minutes, then leftover seconds: 125,000 ms gives "2:05"; minutes are not capped,
		// so 3,700,000 ms gives "61:40".
		return String.format("%d:%02d",
		TimeUnit.MILLISECONDS.toMinutes(duration),
		TimeUnit.MILLISECONDS.toSeconds(duration) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
		);
	}

	/**
	 * @see #recentDateFormat(Calendar, Date)
	 */
	public static String recentDateFormat(Date date)
	{
		return recentDateFormat(Calendar.getInstance(), date);
	}

	/**
	 *
	 * Displays todays date as hour:minute, yesterday as Yesterday, dates in the same week as day of week
	 * and anything else as year, month, day
	 *
	 * @param now	Date for the current time
	 * @param date	Date to be format
	 * @return		Relative date formatted as described
	 */
	public static String recentDateFormat(Calendar now, Date date)
	{
		// isToday uses the device's current time, not now; only the yesterday and week checks use
		// the now argument.
		if (DateUtils.isToday(date.getTime()))
		{
			return HOUR_MIN_DATE_FORMAT.format(date);
		}
		else if (isYesterday(now, date))
		{
			return "Yesterday";
		}
		else if (isThisWeek(now, date))
		{
			return WEEK_DAY_DATE_FORMAT.format(date);
		}
		else
		{
			return YEAR_MONTH_DAY_DATE_FORMAT.format(date);
		}
	}

	/**
	 * @see #isYesterday(Calendar, Date)
	 */
	public static boolean isYesterday(Date pDate)
	{
		return isYesterday(Calendar.getInstance(), pDate);
	}

	public static boolean isYesterday(Calendar now, Date pDate)
	{
		Calendar incoming = Calendar.getInstance();
		incoming.setTime(pDate);

		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(now.getTime());
		// Adding -1 to the day rolls over months and years: from 1 January it gives 31 December of
		// the previous year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		return (yesterday.get(Calendar.YEAR) == incoming.get(Calendar.YEAR)
				&& yesterday.get(Calendar.MONTH) == incoming.get(Calendar.MONTH)
				&& yesterday.get(Calendar.DATE) == incoming.get(Calendar.DATE));
	}

	/**
	 * @see #isThisWeek(Calendar, Date)
	 */
	public static boolean isThisWeek(Date pDate)
	{
		return isThisWeek(Calendar.getInstance(), pDate);
	}

	public static boolean isThisWeek(Calendar now, Date pDate)
	{
		Calendar incoming = Calendar.getInstance();
		incoming.setTime(pDate);

		// Same year, month and week of the month must all match, so a week spanning two months is
		// split; future dates in the same week also pass.
		return (now.get(Calendar.YEAR) == incoming.get(Calendar.YEAR)
				&& now.get(Calendar.MONTH) == incoming.get(Calendar.MONTH)
				&& now.get(Calendar.WEEK_OF_MONTH) == incoming.get(Calendar.WEEK_OF_MONTH));
	}

	public static String capitalize(String s)
	{
		if(s == null || s.isEmpty())
		{
			return "";
		}

		// Only the first character is upper-cased; the rest is kept as is, and a one-character
		// string has an empty tail.
		String firstString = s.length() >= 2 ? s.substring(1) : "";
		return Character.toUpperCase(s.charAt(0)) + firstString;
	}

	public static double metresToMileTenths(double metres)
	{
		// Uses 0.000621 miles per metre and rounds to one decimal: 1609 m is 0.999 miles, 9.99
		// rounds to 10, giving 1.0.
		double miles = metres * 0.000621;
		double milesTenths = Math.round(miles * 10) / (double) 10;
		return milesTenths;
	}

	public static String formatYublTimestampDate(Date pDate)
	{
		return YUBL_TIMESTAMP_DATE_FORMAT.format(pDate);
	}
}
