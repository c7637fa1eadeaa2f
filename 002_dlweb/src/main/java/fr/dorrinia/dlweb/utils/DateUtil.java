/*
 * Formats and parses dates as text in fixed GMT patterns (digit-only forms and three ISO 8601
 * layouts), renders a time zone offset as a signed hh:mm suffix, and spells a number of seconds
 * out in words. Each pattern lives in its own ThreadLocal, so every calling thread lazily builds
 * and then reuses its own SimpleDateFormat. The public helpers only fetch the current thread's
 * instance and pass it to formatDate or parseDate. The multi-pattern parser tries the ISO layouts
 * in a fixed order and returns the first that succeeds.
 */
package fr.dorrinia.dlweb.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtil {

  /**
   * SimpleDateFormat keeps mutable state while formatting and parsing, so each constant holds one
   * instance per thread instead of a shared one; fetch it with get() on the thread that uses it.
   */
  public static final ThreadLocal<DateFormat> DATE_US_14_DIGITS;
  public static final ThreadLocal<DateFormat> DATE_US_8_DIGITS;
  public static final ThreadLocal<DateFormat> DATE_ISO_8601_T;
  public static final ThreadLocal<DateFormat> DATE_ISO_8601_T_COMPACT;
  public static final ThreadLocal<DateFormat> DATE_ISO_8601_SPACE;
  public static final ThreadLocal<DateFormat[]> DATE_ISO_8601_FORMATS;
  static {
    // Every pattern uses this zone, so formatting writes UTC clock time and parsing reads text as
    // UTC whatever the JVM default zone is; the quoted 'Z' in the ISO patterns is matched as a
    // literal, not read as a zone.
    final TimeZone gmt = TimeZone.getTimeZone("GMT");
    DATE_US_14_DIGITS = new ThreadLocal<DateFormat>() {
      @Override
      protected DateFormat initialValue() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDateFormat.setTimeZone(gmt);
        return simpleDateFormat;
      }
    };

    DATE_US_8_DIGITS = new ThreadLocal<DateFormat>() {
      @Override
      protected DateFormat initialValue() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setTimeZone(gmt);
        return simpleDateFormat;
      }
    };

    DATE_ISO_8601_T = new ThreadLocal<DateFormat>() {
      @Override
      protected DateFormat initialValue() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(gmt);
        return simpleDateFormat;
      }
    };

    DATE_ISO_8601_T_COMPACT = new ThreadLocal<DateFormat>() {
      @Override
      protected DateFormat initialValue() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        simpleDateFormat.setTimeZone(gmt);
        return simpleDateFormat;
      }
    };

    DATE_ISO_8601_SPACE = new ThreadLocal<DateFormat>() {
      @Override
      protected DateFormat initialValue() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(gmt);
        return simpleDateFormat;
      }
    };

    DATE_ISO_8601_FORMATS = new ThreadLocal<DateFormat[]>() {
      @Override
      protected DateFormat[] initialValue() {
        // The array reuses this thread's instances of the three single ISO formats, in the order
        // parseDate tries them: T-separated, then space-separated, then compact.
        return new DateFormat[] { DATE_ISO_8601_T.get(), DATE_ISO_8601_SPACE.get(),
            DATE_ISO_8601_T_COMPACT.get() };
      }
    };
  }

  public static DateFormat[] getISO_8601_DATE_FORMATS_GMT() {
    return DATE_ISO_8601_FORMATS.get();

  }

  public static DateFormat getUS_HEIGHT_DIGITS_DATE_FORMATS() {
    return DATE_US_8_DIGITS.get();

  }

  public static DateFormat getUS_FOURTEEN_DIGITS_DATE_FORMATS() {
    return DATE_US_14_DIGITS.get();

  }

  /**
   * Produces the same text as formatISO_8601_T, since both use the DATE_ISO_8601_T instance.
   */
  public static String formatISO_8601_Date(Date date) {
    return formatDate(DATE_ISO_8601_T.get(), date);

  }

  public static String formatUS_HEIGHT_DIGITS_Date(Date date) {
    return formatDate(getUS_HEIGHT_DIGITS_DATE_FORMATS(), date);
  }

  public static String formatUS_FOURTEEN_DIGITS_Date(Date date) {
    return formatDate(getUS_FOURTEEN_DIGITS_DATE_FORMATS(), date);
  }

  public static String formatISO_8601_T(Date date) {
    return DATE_ISO_8601_T.get().format(date);

  }

  public static String formatISO_8601_T_COMPACT(Date date) {
    return DATE_ISO_8601_T_COMPACT.get().format(date);

  }

  public static String formatISO_8601_SPACE(Date date) {
    return DATE_ISO_8601_SPACE.get().format(date);
  }

  public static Date parseISO_8601_Date(String text) {
    return parseDate(getISO_8601_DATE_FORMATS_GMT(), text);
  }

  public static Date parseISO_8601_T(String text) {
    return parseDate(DATE_ISO_8601_T.get(), text);
  }

  public static Date parseISO_8601_T_COMPACT(String text) {
    return parseDate(DATE_ISO_8601_T_COMPACT.get(), text);
  }

  public static Date parseISO_8601_SPACE(String text) {
    return parseDate(DATE_ISO_8601_SPACE.get(), text);
  }

  public static Date parseUS_HEIGHT_DIGITS_Date(String text) {
    return parseDate(getUS_HEIGHT_DIGITS_DATE_FORMATS(), text);
  }

  public static Date parseUS_FOURTEEN_DIGITS_Date(String text) {
    return parseDate(getUS_FOURTEEN_DIGITS_DATE_FORMATS(), text);
  }

  public static String formatDate(DateFormat dateFormat, Date date) {
    return dateFormat.format(date);
  }

  /**
   * Only ParseException becomes null; other exceptions reach the caller. DateFormat.parse(String)
   * reads from the start of the text and need not consume the whole string.
   */
  public static Date parseDate(DateFormat dateFormat, String text) {
    try {
      return dateFormat.parse(text);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Unlike the single-format overload, this one swallows any exception and moves on to the next
   * format; it returns null only when every format fails or the array is empty.
   */
  public static Date parseDate(DateFormat[] formats, String date) {
    for (DateFormat format : formats) {
      Date parsedDate = null;
      try {
        parsedDate = format.parse(date);
      } catch (Exception e) {
      }
      if (parsedDate != null) {
        return parsedDate;
      }
    }
    return null;
  }

  /**
   * The offset is taken at the given instant, so a daylight saving shift at that time is included.
   */
  public static String getIso8601TimeZone(TimeZone tz, long time) {
    int tzinmillis = tz.getOffset(time);

    if (tzinmillis == 0) {
      return "";
    }

    // Integer division and remainder keep the offset's sign: for -19800000 ms, h is -5 and m is
    // -30, which the negation below turns into 5 and 30, giving -05:30.
    int h = tzinmillis / (1000 * 60 * 60);
    int m = (tzinmillis % (1000 * 60 * 60)) / (1000 * 60);
    // An offset smaller than one minute rounds to zero hours and minutes and, like a zero offset,
    // yields an empty suffix rather than +00:00.
    if (h == 0 && m == 0) {
      return "";
    }
    boolean plus = tzinmillis > 0;
    if (!plus) {
      h = -h;
      m = -m;
    }
    StringBuilder builder = new StringBuilder((plus ? "+" : "-"));
    if (h < 10) {
      builder = builder.append('0');
    }
    builder = builder.append(h).append(':');
    if (m < 10) {
      builder = builder.append('0');
    }
    builder = builder.append(m);
    return builder.toString();
  }

  /**
   * Years and months are fixed averages, 365.25 and 30.5 days of 86400 seconds, so the breakdown
   * is approximate rather than calendar-based.
   */
  public static final double SECONDS_IN_YEAR = 31557600d;
  public static final double SECONDS_IN_MONTH = 2635200d;
  public static final double SECONDS_IN_DAY = 86400d;
  public static final double SECONDS_IN_HOUR = 3600d;
  public static final double SECONDS_IN_MINUTE = 60d;

  /**
   * Each step divides by the largest remaining unit and keeps the remainder; the compound %=
   * converts the double result back to long. Example 3661: zero years, months and days, then 1
   * hour, 1 minute and 1 second.
   */
  public static String formatDuration(long durationSeconds) {
    final long years = (long) (durationSeconds / SECONDS_IN_YEAR);
    durationSeconds %= SECONDS_IN_YEAR;
    final long month = (long) (durationSeconds / SECONDS_IN_MONTH);
    durationSeconds %= SECONDS_IN_MONTH;
    final long days = (long) (durationSeconds / SECONDS_IN_DAY);
    durationSeconds %= SECONDS_IN_DAY;
    final long hours = (long) (durationSeconds / SECONDS_IN_HOUR);
    durationSeconds %= SECONDS_IN_HOUR;
    final long minutes = (long) (durationSeconds / SECONDS_IN_MINUTE);
    durationSeconds %= SECONDS_IN_MINUTE;
    final long seconds = durationSeconds;
    final List<String> out = new ArrayList<String>();
    if (years > 0)
      out.add(years + " year" + (years > 1 ? "s" : ""));
    if (month > 0)
      out.add(month + " month" + (month > 1 ? "s" : ""));
    if (days > 0)
      out.add(days + " day" + (days > 1 ? "s" : ""));
    if (hours > 0)
      out.add(hours + " hour" + (hours > 1 ? "s" : ""));
    if (minutes > 0)
      out.add(minutes + " minute" + (minutes > 1 ? "s" : ""));
    if (seconds > 0)
      out.add(seconds + " second" + (seconds > 1 ? "s" : ""));
    // Zero and negative durations yield no positive part, so they print as none.
    if (out.isEmpty())
      out.add("none");
    // Puts "and" before the last part by copying the last element to the end and overwriting its
    // old slot: [1 hour, 1 minute, 1 second] becomes [1 hour, 1 minute, and, 1 second], which
    // joins to "1 hour 1 minute and 1 second".
    if (out.size() > 1) {
      out.add(out.get(out.size() - 1));
      out.set(out.size() - 2, "and");
    }
    return StringUtils.join(out, " ");
  }

}
