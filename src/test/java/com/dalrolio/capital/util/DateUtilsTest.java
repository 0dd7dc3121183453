/*
 * Checks DateUtils.getTimeDateToday against a fixed clock. A DateProvider that always returns
 * 11:30 is swapped in, and the call with 1, 0, 0 must give 12:30 on the same day. The After method
 * restores a default provider so the static clock does not leak into other tests.
 */
package com.dalrolio.capital.util;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

    @After
    public void restoreDateProvider() {
        DateUtils.setDateProvider(new DateUtils.DefaultDateProvider());
    }

    private static Date at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the milliseconds and other fields, so two calls with the same hour
        // and minute give equal Dates.
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, 17, hour, minute, 0);
        return calendar.getTime();
    }

    @Test
    public void anHourFromElevenThirtyIsTwelveThirty() {
        DateUtils.setDateProvider(new DateUtils.DateProvider() {
            @Override
            public Date getTime() {
                return at(11, 30);
            }
        });
        assertEquals(at(12, 30), DateUtils.getTimeDateToday(1, 0, 0));
    }
}
