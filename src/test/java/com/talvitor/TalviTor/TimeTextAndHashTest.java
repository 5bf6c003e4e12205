/*
 * Pins down the time-text helpers of TimingActivity and OverviewActivity, and MD5Hash.md5, with
 * fixed inputs, so that a change to rounding, text format or hashing shows up here first.
 */
package com.talvitor.TalviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimeTextAndHashTest {

    @Test
    public void tenthsRoundHalfAwayFromZero() {
        // 949 ms is 9.49 tenths and drops to 9, while 950 ms is exactly 9.5 and goes up to 10.
        assertEquals(9, TimingActivity.ConvertMillisecondsToTenths(949));
        assertEquals(10, TimingActivity.ConvertMillisecondsToTenths(950));
        assertEquals(0, TimingActivity.ConvertMillisecondsToTenths(49));
        // -150 ms is -1.5 tenths and goes to -2, away from zero, rather than up to -1.
        assertEquals(-2, TimingActivity.ConvertMillisecondsToTenths(-150));
    }

    @Test
    public void timeTextKeepsOneTenthsDigitAndCarriesARoundedTenIntoTheNextSecond() {
        GregorianCalendar cal = new GregorianCalendar(2026, Calendar.DECEMBER, 14, 10, 59, 59);
        cal.set(Calendar.MILLISECOND, 960);
        // 59.960 s rounds to 60.0 s, so the text carries into the minute and the hour instead of
        // showing a tenths digit of 10.
        assertEquals("2026-12-14 11:00:00.0", TimingActivity.CalToString(cal));

        GregorianCalendar read = TimingActivity.StringToCal("2026-12-14 10:20:30.7");
        assertEquals(700, read.get(Calendar.MILLISECOND));
        assertEquals("2026-12-14 10:20:30.7", TimingActivity.CalToString(read));
        // A time without a tenths digit still parses, to 0 ms, but one without a date gives null.
        assertEquals(0, TimingActivity.StringToCal("2026-12-14 10:20:30").get(Calendar.MILLISECOND));
        assertNull(TimingActivity.StringToCal("10:20:30.7"));
    }

    @Test
    public void offsetShiftsTheTimeTextAcrossMinutesAndDays() {
        // 58.7 s plus 1.5 s is 60.2 s, so the minute rolls over; a negative offset just after
        // midnight moves the text back into the day before.
        assertEquals("2026-12-14 10:01:00.2", OverviewActivity.addOffsetToTime("2026-12-14 10:00:58.7", 1500));
        assertEquals("2026-12-13 23:59:59.9", OverviewActivity.addOffsetToTime("2026-12-14 00:00:00.1", -200));
        assertNull(OverviewActivity.addOffsetToTime("not a time", 100));
    }

    @Test
    public void hashIsTheUpperCaseMd5OfUrlAndPassword() {
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5Hash.md5("", ""));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Hash.md5("a", "bc"));
    }
}
