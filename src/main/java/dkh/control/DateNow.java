package dkh.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text as the inspection files hold it, e.g. "24-12-2024 08:05:00" (InspectedData,
 * InspDateTime, FileDateTime).
 */
public class DateNow {

	public static final String FORMAT = "dd-MM-yyyy HH:mm:ss";

	/**
	 * The current local time as file date text.
	 */
	public static String now() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/**
	 * Reads file date text back; text in another form throws ParseException.
	 */
	public static Date parseDate(String date) throws ParseException {
		return new SimpleDateFormat(FORMAT).parse(date);
	}
}
