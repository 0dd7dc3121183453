/*
 * Makes JFreeChart's Day step over weekends and span only 06:00 to 22:00, for use as the period
 * class of a work-day axis. next and previous jump three days from Friday and Monday, and one day
 * otherwise. They cache each result by serial number in static maps shared by all instances. The
 * millisecond bounds match the 06:00–22:00 range that InterestGraphLogic.init builds.
 */
package com.dorrovan.mmm.utils.ui.graph;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.jfree.data.time.Day;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.date.SerialDate;

public class WorkDayTimePeriod extends Day {
    public WorkDayTimePeriod() {
        super();
    }

    public WorkDayTimePeriod(int day, int month, int year) {
        super(day, month, year);
    }

    public WorkDayTimePeriod(SerialDate serialDate) {
        super(serialDate);
    }

    public WorkDayTimePeriod(Date time) {
        super(time);
    }

    public WorkDayTimePeriod(Date time, TimeZone zone) {
        super(time, zone);
    }

    public WorkDayTimePeriod(Date time, TimeZone zone, Locale locale) {
        super(time, zone, locale);
    }

    /**
     * Shared by all instances and never cleared; maps a day's serial number to the period before
     * it.
     */
    private final static Map<Integer, WorkDayTimePeriod> serialDateToPrevPeriod = new HashMap<Integer, WorkDayTimePeriod>();

    /**
     * At serial 2 or less this returns null and caches nothing.
     */
    public RegularTimePeriod previous() {
        int serial = getSerialDate().toSerial();
        WorkDayTimePeriod prevPeriod = serialDateToPrevPeriod.get(serial);
        if (prevPeriod == null) {
            SerialDate prev = null;
            if (serial > 2) {
                // SerialDate numbers Sunday as 1 and Monday as 2, so a Monday steps back 3 days to
                // the previous Friday. Any other day, including a weekend day, steps back 1.
                int toSubtract = getSerialDate().getDayOfWeek() == 2 ? 3 : 1;
                prev = SerialDate.createInstance(serial - toSubtract);
            }
            if (prev != null) {
                WorkDayTimePeriod period = new WorkDayTimePeriod(prev.getDayOfMonth(), prev.getMonth(), prev.getYYYY());
                serialDateToPrevPeriod.put(serial, period);
                return period;
            }
        }
        return prevPeriod;
    }

    private final static Map<Integer, WorkDayTimePeriod> serialDateToNextPeriod = new HashMap<Integer, WorkDayTimePeriod>();

    @Override
    public RegularTimePeriod next() {
        int serial = getSerialDate().toSerial();
        WorkDayTimePeriod nextPeriod = serialDateToNextPeriod.get(serial);
        if (nextPeriod == null) {
            SerialDate next = null;
            if (serial < SerialDate.SERIAL_UPPER_BOUND) {
                // A Friday (day of week 6) steps forward 3 days to Monday; every other day steps
                // forward 1, so starting from a Saturday yields a Sunday.
                int toAdd = getSerialDate().getDayOfWeek() == 6 ? 3 : 1;
                next = SerialDate.createInstance(serial + toAdd);
            }
            if (next != null) {
                WorkDayTimePeriod period = new WorkDayTimePeriod(next.getDayOfMonth(), next.getMonth(), next.getYYYY());
                serialDateToNextPeriod.put(serial, period);
                return period;
            }
        }
        return nextPeriod;
    }

    @Override
    public long getFirstMillisecond() {
        // Shifts the start of the day from midnight to 06:00.
        return super.getFirstMillisecond() + 6 * 3600000;
    }

    @Override
    public long getLastMillisecond() {
        // Measured from the day's first millisecond rather than its last, so each period covers 16
        // hours and ends at 22:00.
        return super.getFirstMillisecond() + 22 * 3600000;
    }

}
