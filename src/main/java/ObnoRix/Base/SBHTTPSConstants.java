/*
 * Holds shared tables for HTTP handling: the two version strings and their byte forms, request
 * method names, English day and month abbreviations, numeric codes for request kinds and two
 * message texts. The static initializer fills every table once, when the class loads. The request
 * codes run from 0, for a custom method, through 8, and the method-name table lines up with them
 * offset by one.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBHTTPSConstants
{
  public static final String SInvalidDateTime = "Invalid date/time parameter";
  /**
   * Index 0 is HTTP/1.0 and index 1 is HTTP/1.1, the same order as HTTP10ByteArray and
   * HTTP11ByteArray.
   */
  public static String[] HTTPVersionStrings = new String[2];
  /**
   * Entry c - SB_HTTP_REQUEST_FIRST names request code c: GET (1) is at 0 and CONNECT (8) is at 7,
   * while SB_HTTP_REQUEST_CUSTOM (0) has no entry.
   */
  public static String[] HTTPCommandStrings = new String[8];
  /**
   * Monday is index 0 and Sunday is index 6, which differs from java.util.Calendar, where Sunday
   * is 1.
   */
  public static String[] WkDays = new String[7];
  public static String[] WeekDays = new String[7];
  /**
   * Zero-based, so a one-based month m is read as Months[m - 1].
   */
  public static String[] Months = new String[12];
  public static TByteArrayConst HTTP10ByteArray;
  public static TByteArrayConst HTTP11ByteArray;
  public static final byte SB_HTTP_REQUEST_CUSTOM = (byte)0;
  public static final byte SB_HTTP_REQUEST_GET = (byte)1;
  public static final byte SB_HTTP_REQUEST_POST = (byte)2;
  public static final byte SB_HTTP_REQUEST_HEAD = (byte)3;
  public static final byte SB_HTTP_REQUEST_OPTIONS = (byte)4;
  public static final byte SB_HTTP_REQUEST_DELETE = (byte)5;
  public static final byte SB_HTTP_REQUEST_TRACE = (byte)6;
  public static final byte SB_HTTP_REQUEST_PUT = (byte)7;
  public static final byte SB_HTTP_REQUEST_CONNECT = (byte)8;
  public static final byte SB_HTTP_REQUEST_FIRST = SBHTTPSConstants.SB_HTTP_REQUEST_GET;
  public static final byte SB_HTTP_REQUEST_LAST = SBHTTPSConstants.SB_HTTP_REQUEST_CONNECT;
  /**
   * Format text with one %d placeholder for the index.
   */
  public static final String sfIndexOutOfBounds = "Index out of bounds (%d).";
  
  private static final void SBHTTPSCONSTANTS_$$_finalize_implicit()
  {
  }
  
  static
  {
    system.fpc_initialize_array_unicodestring(SBHTTPSConstants.HTTPVersionStrings, 0);
    system.fpc_initialize_array_unicodestring(SBHTTPSConstants.HTTPCommandStrings, 0);
    system.fpc_initialize_array_unicodestring(SBHTTPSConstants.WkDays, 0);
    system.fpc_initialize_array_unicodestring(SBHTTPSConstants.WeekDays, 0);
    system.fpc_initialize_array_unicodestring(SBHTTPSConstants.Months, 0);
    // Both holder objects must exist before the deep copies at the end of this block write into
    // them.
    SBHTTPSConstants.HTTP10ByteArray = new TByteArrayConst();
    SBHTTPSConstants.HTTP11ByteArray = new TByteArrayConst();
    SBHTTPSConstants.HTTPVersionStrings[0] = "HTTP/1.0";
    SBHTTPSConstants.HTTPVersionStrings[1] = "HTTP/1.1";
    SBHTTPSConstants.HTTPCommandStrings[0] = "GET";
    SBHTTPSConstants.HTTPCommandStrings[1] = "POST";
    SBHTTPSConstants.HTTPCommandStrings[2] = "HEAD";
    SBHTTPSConstants.HTTPCommandStrings[3] = "OPTIONS";
    SBHTTPSConstants.HTTPCommandStrings[4] = "DELETE";
    SBHTTPSConstants.HTTPCommandStrings[5] = "TRACE";
    SBHTTPSConstants.HTTPCommandStrings[6] = "PUT";
    SBHTTPSConstants.HTTPCommandStrings[7] = "CONNECT";
    SBHTTPSConstants.WkDays[0] = "Mon";
    SBHTTPSConstants.WkDays[1] = "Tue";
    SBHTTPSConstants.WkDays[2] = "Wed";
    SBHTTPSConstants.WkDays[3] = "Thu";
    SBHTTPSConstants.WkDays[4] = "Fri";
    SBHTTPSConstants.WkDays[5] = "Sat";
    SBHTTPSConstants.WkDays[6] = "Sun";
    SBHTTPSConstants.WeekDays[0] = "Monday";
    SBHTTPSConstants.WeekDays[1] = "Tuesday";
    SBHTTPSConstants.WeekDays[2] = "Wednesday";
    SBHTTPSConstants.WeekDays[3] = "Thursday";
    SBHTTPSConstants.WeekDays[4] = "Friday";
    SBHTTPSConstants.WeekDays[5] = "Saturday";
    SBHTTPSConstants.WeekDays[6] = "Sunday";
    SBHTTPSConstants.Months[0] = "Jan";
    SBHTTPSConstants.Months[1] = "Feb";
    SBHTTPSConstants.Months[2] = "Mar";
    SBHTTPSConstants.Months[3] = "Apr";
    SBHTTPSConstants.Months[4] = "May";
    SBHTTPSConstants.Months[5] = "Jun";
    SBHTTPSConstants.Months[6] = "Jul";
    SBHTTPSConstants.Months[7] = "Aug";
    SBHTTPSConstants.Months[8] = "Sep";
    SBHTTPSConstants.Months[9] = "Oct";
    SBHTTPSConstants.Months[10] = "Nov";
    SBHTTPSConstants.Months[11] = "Dec";
    // The bytes come from the same literal as HTTPVersionStrings[0] and are copied into the holder
    // created above.
    TByteArrayConst.assign(SBUtils.bytesOfString("HTTP/1.0")).fpcDeepCopy(SBHTTPSConstants.HTTP10ByteArray);
    TByteArrayConst.assign(SBUtils.bytesOfString("HTTP/1.1")).fpcDeepCopy(SBHTTPSConstants.HTTP11ByteArray);
  }
}
