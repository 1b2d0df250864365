/*
 * Converts between date strings and java.util.Date. It uses SimpleDateFormat for RFC 1123 style
 * expiration strings and the ThreeTen backport for ISO-8601 strings with offsets. It also builds
 * per-customer preference keys.
 */
package dkh.https.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class DateUtilities {

    private static final String TAG = DateUtilities.class.getSimpleName();

    // Parses an RFC 1123 style date; returns null when the string cannot be parsed.
    public static Date formatExpirationDate(String expirationDate) {

        // Locale.ENGLISH keeps the day and month names (such as "Tue" and "Jun") parseable
        // whatever the device language is.
        SimpleDateFormat format =
                new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

        Date date = null;
        try {
            date = format.parse(expirationDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * A null input gives null. A string without an offset or zone makes ZonedDateTime.parse throw
     * an unchecked DateTimeParseException instead of returning null.
     */
    public static Date ISODateStringToDate(String isoDateString) {
        if (isoDateString == null)
            return null;

        Instant instant;

        ZonedDateTime date;

        // Parse the ISO date string
        date = ZonedDateTime.parse(isoDateString);

        instant = date.toInstant();

        return DateTimeUtils.toDate(instant);
    }

    public static String dateToISOString(Date date) {
        if (date == null)
            return null;

        DateTimeFormatter formatter;

        Instant instant;

        ZonedDateTime zonedDate;

        formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

        instant = Instant.ofEpochMilli(date.getTime());

        // The offset written is that of the device's default zone. Two devices can therefore
        // produce different text for one instant, yet both strings parse back to the same Date.
        zonedDate = ZonedDateTime.ofInstant(
                Instant.ofEpochMilli(date.getTime()),
                ZoneId.systemDefault());

        return zonedDate.format(formatter);
    }

    /**
     * Produces one key per customer, for example "dkh.idex.CustomerChangeDateTime." followed by
     * the customer's UUID.
     */
    public static String getCustomerChangeKey(String customerUuid) {
        return Constants.Preferences.CUSTOMER_CHANGE_DATETIME + "." + customerUuid;
    }
}
