package com.zenvetia.bcr.worldcard.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The old screens' date helpers: the shared ones come from DateTimeUtil; these add the export and
 * backup file names, the build time, the editor's date display and the exchange file's dates.
 */
public class DateUtility extends DateTimeUtil {
	/**
	 * A stored date: year-month-day, then optionally hours, minutes and seconds
	 * ("2024-01-31 10:20:30", "2024-01-31T10:20:30Z", "2024-01-31").
	 */
	private static final Pattern STORED_DATE = Pattern.compile(
			"(\\d{1,4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

	private static String formatNow(String aPattern) {
		return new SimpleDateFormat(aPattern, Locale.US).format(new Date());
	}

	/**
	 * File name (without extension) of an export: the current local time, e.g. "20240131_154502".
	 */
	public static String getExportFileName() {
		return formatNow("yyyyMMdd_HHmmss");
	}

	/**
	 * Name of a backup zip or backup folder: the current local time, e.g. "20240131154502".
	 */
	public static String getBackupBuildDateInfo() {
		return formatNow("yyyyMMddHHmmss");
	}

	/**
	 * The date the installed package was built (last installed), as yyyyMMdd; "" when unknown.
	 */
	public static String getBuildTime(Context aContext) {
		try {
			long time = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).lastUpdateTime;
			return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * A new date field holds today, in the editor's stored form yyyy-MM-ddTHH:mm:ssZ.
	 */
	public static String getDefaultDate() {
		return formatNow("yyyy-MM-dd'T'HH:mm:ss'Z'");
	}

	/**
	 * The date part of a stored date ("2024-01-31T10:20:30Z", "2024-1-31 10:20:30") as shown in
	 * the editor and viewer: "2024-01-31". Text that is no year-month-day comes back unchanged.
	 */
	public static String convertDisplayDateFormat(String aDate) {
		Matcher m = STORED_DATE.matcher(aDate.trim());
		if (!m.matches())
			return aDate;
		return String.format(Locale.US, "%1$04d-%2$02d-%3$02d", Integer.parseInt(m.group(1)),
				Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
	}

	/**
	 * A stored date as the exchange file keeps it; null when the text is no date.
	 */
	public static WCXFModel.WCXFDate getWCXFDate(String aDate) {
		if (aDate == null)
			return null;
		Matcher m = STORED_DATE.matcher(aDate.trim());
		if (!m.matches())
			return null;
		WCXFModel.WCXFDate date = new WCXFModel.WCXFDate();
		date.mYear = Integer.parseInt(m.group(1));
		date.mMonth = Integer.parseInt(m.group(2));
		date.mDay = Integer.parseInt(m.group(3));
		if (m.group(4) != null) {
			date.mHour = Integer.parseInt(m.group(4));
			date.mMinute = Integer.parseInt(m.group(5));
			date.mSecond = (m.group(6) != null) ? Integer.parseInt(m.group(6)) : 0;
		}
		return date;
	}

	/**
	 * A point in time (local time) as the exchange file keeps it.
	 */
	public static WCXFModel.WCXFDate getWCXFDate(Date aDate) {
		Calendar c = Calendar.getInstance();
		c.setTime(aDate);
		WCXFModel.WCXFDate date = new WCXFModel.WCXFDate();
		date.mYear = c.get(Calendar.YEAR);
		date.mMonth = c.get(Calendar.MONTH) + 1;
		date.mDay = c.get(Calendar.DAY_OF_MONTH);
		date.mHour = c.get(Calendar.HOUR_OF_DAY);
		date.mMinute = c.get(Calendar.MINUTE);
		date.mSecond = c.get(Calendar.SECOND);
		return date;
	}
}
