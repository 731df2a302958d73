package com.dorvania.app.toolbox;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Get the number of years difference between two dates
     * @param birthDate start date (eg. birth date)
     * @param withDate end date (eg. new years day)
     * @return years
     */
    public static int getYearsDifference(Date birthDate, Date withDate) {
        // Both dates are read in the device's default time zone. A time close to midnight can
        // therefore land on a different calendar day.
        Calendar born = getCalendar(birthDate);
        Calendar newYear = getCalendar(withDate);

        // Example: born 15 Mar 2000, compared with 14 Mar 2020, gives 20 - 1 = 19; on 15 Mar it
        // gives 20. Someone born 29 Feb is still one year short on 28 Feb. If withDate is earlier
        // than birthDate, the result is negative.
        int difference = newYear.get(Calendar.YEAR) - born.get(Calendar.YEAR);

        int birthMonth = born.get(Calendar.MONTH);
        int currentMonth = newYear.get(Calendar.MONTH);
        if (birthMonth > currentMonth) {
            //if born month greater than current month, not yet reached the birthday
            difference--;
        } else if (birthMonth == currentMonth) {
            //if in the same month, compare the days
            int birthDay = born.get(Calendar.DAY_OF_MONTH);
            int currentDay = newYear.get(Calendar.DAY_OF_MONTH);
            if (birthDay > currentDay) {
                difference--;
            }
        }

        return difference;
    }

    private static Calendar getCalendar(Date dateOfBirth) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateOfBirth);
        return cal;
    }
}
