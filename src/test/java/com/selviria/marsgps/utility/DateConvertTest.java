/*
 * Checks DateConvert's Gregorian and Persian conversions on fixed dates, and checks that split
 * zero-pads the parts of the date.
 */
package com.selviria.marsgps.utility;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateConvertTest {
    private final DateConvert convert = new DateConvert();

    @Test
    public void convertsKnownDatesBothWays() {
        // With true the time is kept, as here; with false it is dropped, as in the next two lines.
        assertEquals("1405-09-26 08:00:00", convert.GregorianToPersian("2026-12-17 08:00:00", true));
        assertEquals("1403-01-01", convert.GregorianToPersian("2024-03-20 10:00", false));
        assertEquals("1378-12-10", convert.GregorianToPersian("2000-02-29", false));
        // Converting back keeps the time text as given, including the unpadded 0:0, while the date
        // comes out zero-padded.
        assertEquals("2026-12-17 0:0", convert.PersianToGregorian("1405-9-26 0:0", true));
        assertEquals("2025-03-20", convert.PersianToGregorian("1403-12-30", false));
        assertEquals("2024-03-19", convert.PersianToGregorian("1402-12-29 23:59", false));
    }

    @Test
    public void splitKeepsTheZeroPaddedDate() {
        // Split pads single digits, so 9 becomes 09 and 6 becomes 06; the second check compares it
        // with today's converted date.
        convert.split("1405-9-6 7:5");
        assertEquals("1405-09-06", convert.getDateSplit());
        convert.split(convert.GetCurrentDatePersian());
        assertEquals(convert.GregorianToPersian(convert.GetCurrentDate(), false), convert.getDateSplit());
    }
}
