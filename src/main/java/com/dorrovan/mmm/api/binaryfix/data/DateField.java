/*
 * A date field that carries an extra long time, which toString appends after the formatted date.
 */
package com.dorrovan.mmm.api.binaryfix.data;

import com.dalrolio.capital.util.DateUtils;

import java.util.Date;

public class DateField extends Field<Date>{
    private long time;

    public DateField(int key, int length, Date value, long time) {
        super(key, length, value);
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString(String name) {
        // A null date prints as null, but the time is still appended.
        return name + "=" + (value!=null ? DateUtils.dateToString(value,"dd/MM/yyyy'T'HH:mm:ss.SSS") : "null") + " time: " + time;
    }
}
