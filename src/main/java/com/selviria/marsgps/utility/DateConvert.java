/*
 * Converts the date part of "y-M-d[ H:m[:s]]" texts between Gregorian and Jalali. It counts days
 * from a fixed start, then splits that count into calendar cycles. It writes the result
 * zero-padded and keeps the time part as written. The converting methods parse with parseDate and
 * write with format, while split() stores its padded date in dateSplit for a later getDateSplit()
 * call.
 */
package com.selviria.marsgps.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts "y-M-d[ H:m[:s]]" texts between the Gregorian and the Persian (Jalali) calendar.
 */
public class DateConvert {

    /**
     * Days in the months before each Gregorian month of a common year; gregorianToPersian adds
     * February's leap day through gy2.
     */
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private String dateSplit = "";

    /**
     * withTime keeps the time part after the converted date. A text that holds no date, as a
     * tracker that never reported has, comes back unchanged.
     */
    public String GregorianToPersian(String dateTime, boolean withTime) {
        // Checked before parsing, since parseDate throws on a text that lacks three dash-separated
        // numbers.
        if (dateTime.trim().isEmpty()) {
            return dateTime;
        }
        int[] d = parseDate(dateTime);
        return format(gregorianToPersian(d[0], d[1], d[2]), dateTime, withTime);
    }

    public String PersianToGregorian(String dateTime, boolean withTime) {
        if (dateTime.trim().isEmpty()) {
            return dateTime;
        }
        int[] d = parseDate(dateTime);
        return format(persianToGregorian(d[0], d[1], d[2]), dateTime, withTime);
    }

    /**
     * Keeps the date part of dateTime, zero-padded as yyyy-MM-dd, for getDateSplit().
     */
    public void split(String dateTime) {
        int[] d = parseDate(dateTime);
        dateSplit = String.format(Locale.US, "%04d-%02d-%02d", d[0], d[1], d[2]);
    }

    public String getDateSplit() {
        return dateSplit;
    }

    public String GetCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String GetCurrentDatePersian() {
        return GregorianToPersian(GetCurrentDate(), true);
    }

    private static int[] parseDate(String dateTime) {
        String[] parts = dateTime.trim().split(" ")[0].split("-");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    private static String format(int[] date, String dateTime, boolean withTime) {
        // Locale.US keeps ASCII digits even when ContextLang has made Persian the default locale.
        String result = String.format(Locale.US, "%04d-%02d-%02d", date[0], date[1], date[2]);
        String[] parts = dateTime.trim().split(" ");
        if (withTime && parts.length > 1) {
            result += " " + parts[1];
        }
        return result;
    }

    private static int[] gregorianToPersian(int gy, int gm, int gd) {
        // The current year's leap day counts only once past February: March 2020 gives gy2 = 2021
        // and so counts 29 February 2020, while January 2020 does not.
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six Jalali months have 31 days (6 × 31 = 186) and the rest 30. For 2021-03-21
        // the count ends at year 1400 with days 0, giving 1400-01-01.
        if (days < 186) {
            return new int[]{jy, 1 + days / 31, 1 + days % 31};
        }
        return new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    private static int[] persianToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) {
                days++;
            }
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        // The leftover day is walked through the month lengths: day 60 of a leap year drops
        // January's 31 and stops at February 29.
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm];
            gm++;
        }
        return new int[]{gy, gm + 1, gd};
    }
}
