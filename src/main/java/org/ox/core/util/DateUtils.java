/*
 * Shifts a date by whole days through a Calendar in the default time zone; a negative count moves
 * it back.
 */
package org.ox.core.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
