// Stand-in for the Persian date picker library's PersianCalendar: today's Persian date, month
// zero-based as the pickers take it.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import com.selviria.marsgps.utility.DateConvert;

public class PersianCalendar {
    private final String[] today;

    public PersianCalendar() {
        DateConvert convert = new DateConvert();
        today = convert.GregorianToPersian(convert.GetCurrentDate(), false).split("-");
    }

    public int getPersianYear() {
        return Integer.parseInt(today[0]);
    }

    public int getPersianMonth() {
        return Integer.parseInt(today[1]) - 1;
    }

    public int getPersianDay() {
        return Integer.parseInt(today[2]);
    }
}
