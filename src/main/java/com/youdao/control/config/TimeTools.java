package com.youdao.control.config;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Time stamps and random numbers for the signed texts, and day steps for the date bars.
 */
@SuppressLint("SimpleDateFormat")
public class TimeTools {

	private static final Random RANDOM = new Random();

	/**
	 * The time field of the signed texts, e.g. "2015-08-19 04:42:30". It has no comma; the
	 * server's time (currnetServerTime) has the same form.
	 */
	public static String initCurrentTm() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A random six-digit number. */
	public static int getsjNum() {
		return 100000 + RANDOM.nextInt(900000);
	}

	/** A random four-digit number (the nonce of the older signed texts). */
	public static int getsjNum4F() {
		return 1000 + RANDOM.nextInt(9000);
	}

	/** The day before a yyyy-MM-dd day, e.g. "2015-03-01" gives "2015-02-28". */
	public static String getSpecifiedDayBefore(String day) {
		return addDays(day, -1);
	}

	/** The day after a yyyy-MM-dd day, e.g. "2015-02-28" gives "2015-03-01". */
	public static String getSpecifiedDayAfter(String day) {
		return addDays(day, 1);
	}

	/** An unreadable day is given back unchanged. */
	private static String addDays(String day, int n) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(day));
			c.add(Calendar.DAY_OF_MONTH, n);
			return format.format(c.getTime());
		} catch (ParseException e) {
			return day;
		}
	}
}
