/*
 * Tests DateUtil's fixed-pattern formatters and parsers, the multi-form ISO 8601 parser and the
 * duration wording.
 */
package fr.dorrinia.dlweb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

  // 2026-12-12 10:20:30 GMT
  static final Date DATE = new Date(1797070830000L);

  @Test
  public void formatsAndParsesEachPattern() {
    assertEquals("20261212102030", DateUtil.formatUS_FOURTEEN_DIGITS_Date(DATE));
    assertEquals(DATE, DateUtil.parseUS_FOURTEEN_DIGITS_Date("20261212102030"));
    assertEquals("20261212", DateUtil.formatUS_HEIGHT_DIGITS_Date(DATE));
    // The eight-digit form keeps only the day, so parsing gives that day's midnight, 10:20:30
    // earlier than DATE.
    assertEquals(new Date(1797033600000L), DateUtil.parseUS_HEIGHT_DIGITS_Date("20261212"));
    assertEquals("20261212T102030Z", DateUtil.formatISO_8601_T_COMPACT(DATE));
    assertEquals(DATE, DateUtil.parseISO_8601_T_COMPACT("20261212T102030Z"));
  }

  @Test
  public void parseISO8601TriesEachForm() {
    assertEquals(DATE, DateUtil.parseISO_8601_Date("2026-12-12T10:20:30Z"));
    assertEquals(DATE, DateUtil.parseISO_8601_Date("2026-12-12 10:20:30Z"));
    assertEquals(DATE, DateUtil.parseISO_8601_Date("20261212T102030Z"));
    // An unrecognised form gives null instead of throwing.
    assertNull(DateUtil.parseISO_8601_Date("12/12/2026"));
  }

  @Test
  public void formatDurationPluralsAndAnd() {
    // Units with a zero value are skipped, a count of 1 takes the singular, and the last part is
    // joined with 'and'. 3723 s splits into 1 h, 2 min and 3 s, and zero gives 'none'.
    assertEquals("2 years and 1 day", DateUtil.formatDuration((long)(2 * DateUtil.SECONDS_IN_YEAR + DateUtil.SECONDS_IN_DAY)));
    assertEquals("1 hour 2 minutes and 3 seconds", DateUtil.formatDuration(3723));
    assertEquals("none", DateUtil.formatDuration(0));
  }
}
