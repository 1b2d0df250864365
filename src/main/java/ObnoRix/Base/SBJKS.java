/*
 * Provides independent, stateless helpers: error codes, date arithmetic through
 * java.util.Calendar, big-endian conversion between ints and bytes, and widening of a string's
 * bytes to two bytes each, in little- or big-endian order.
 */
package ObnoRix.Base;

import java.util.Calendar;
import java.util.Date;

import org.freepascal.rtl.system;

public final class SBJKS
{
  public static final byte E_JKS_FORMAT_ERROR = (byte)1;
  public static final byte E_JKS_READ_ERROR = (byte)2;
  public static final byte E_JKS_WRITE_ERROR = (byte)3;
  public static final byte E_JKS_VERSION_ERROR = (byte)4;
  public static final byte E_JKS_KEY_FORMAT_ERROR = (byte)5;
  public static final byte E_JKS_UNKNOWN_CERT = (byte)6;
  public static final byte E_JKS_CHECKSUM = (byte)7;
  public static final byte E_JKS_SIGNATURE = (byte)8;
  public static final byte E_JKS_NO_SPACE = (byte)9;
  
  static final Date incDay(Date date, int days)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Field 5 is Calendar.DATE, so adding days carries across month and year ends in the default
    // time zone; field 14, used below, is Calendar.MILLISECOND.
    calendar.add(5, days);
    return calendar.getTime();
  }
  
  static final Date incMilliSecond(Date date, int milliSeconds)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(14, milliSeconds);
    return calendar.getTime();
  }
  
  static final int daysBetween(Date from, Date to)
  {
    // One hour is added before truncating, so a span one hour short of whole days still counts: 47
    // hours gives (169200000 + 3600000) / 86400000 = 2. Negative spans give 0.
    int i = (int)((to.getTime() - from.getTime() + 3600000L) / 86400000L);
    if (i < 0) {
      i = 0;
    }
    return i;
  }
  
  static final int milliSecondOfTheDay(Date date)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // The result is the millisecond field, 0 to 999, within the current second.
    return calendar.get(14);
  }
  
  static final int beData2Int(byte[] data, int length)
  {
    int i = 0;
    if (length < 1) {
      return i;
    }
    // Only lengths 1, 2 and 4 are decoded, and any other length gives 0. For example, {0x01, 0x02}
    // with length 2 gives 258.
    switch (length)
    {
    case 1: 
      i = data[0] & 0xFF;
      break;
    case 2: 
      i = (data[1] & 0xFF) + ((data[0] & 0xFF) << 8);
      break;
    case 4: 
      i = (data[3] & 0xFF) + (((data[0] & 0xFF) << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8));
      break;
    default: 
      return i;
    }
    return i;
  }
  
  /**
   * Writes the low length bytes of value big-endian into data[0], which must hold length bytes.
   * For example, 258 with length 2 gives 0x01, 0x02.
   */
  static final void int2BEData(int value, byte[][] data, int length)
  {
    if (length < 1) {
      return;
    }
    for (;; length -= 1)
    {
      data[0][(length - 1)] = ((byte)(value & 0xFF & 0xFF));
      value >>>= 8;
      if (length <= 1) {
        break;
      }
    }
  }
  
  static final byte[] stringToWide(String s)
  {
    byte[] source = SBUtils.bytesOfString(s);
    byte[] result = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[(source != null ? source.length : 0) << 1], false, true);
    int k;
    if (source != null) {
      k = source.length;
    } else {
      k = 0;
    }
    if (k >= 1)
    {
      int j = 0;
      do
      {
        j++;
        int index = j - 1;
        // A byte above 127 becomes 0xC0 | its top two bits, then 0x80 | its low six bits, so 0xE9
        // gives 0xC3, 0xA9. Any other byte becomes that byte followed by 0.
        if ((source[index] & 0xFF) > 127)
        {
          int high = ((source[index] & 0xFF) >>> 6 & 0x1F | 0xC0) & 0xFF;
          int pos = index * 2;
          result[pos] = ((byte)high);
          result[(pos + 1)] = ((byte)((source[index] & 0xFF & 0x3F | 0x80) & 0xFF));
        }
        else
        {
          int pos = index * 2;
          result[pos] = ((byte)(source[index] & 0xFF));
          result[(pos + 1)] = 0;
        }
      } while (k > j);
    }
    byte[][] holder = new byte[1][];
    system.fpc_initialize_array_dynarr(holder, 0);
    holder[0] = source;
    SBUtils.releaseArray(holder);
    return result;
  }
  
  static final byte[] stringToUniBe(String s)
  {
    byte[] result;
    if ((s == null ? 0 : s.length()) <= 0)
    {
      result = SBUtils.emptyArray();
    }
    else
    {
      result = stringToWide(s);
      int i;
      if (s == null) {
        i = 0;
      } else {
        i = s.length();
      }
      if (i >= 1)
      {
        int k = 0;
        // Swaps each pair produced by stringToWide, so 'A' changes from 0x41, 0x00 to 0x00, 0x41.
        do
        {
          k++;
          int m = (k - 1) * 2;
          int n = result[m] & 0xFF;
          result[m] = ((byte)(result[(m + 1)] & 0xFF));
          result[(m + 1)] = ((byte)n);
        } while (i > k);
      }
    }
    return result;
  }
}
