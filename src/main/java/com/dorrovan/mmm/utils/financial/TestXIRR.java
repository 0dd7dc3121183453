/*
 * Runs one XIRR example from main: an outlay of -100.15 followed by seven inflows, each dated by
 * its day offset from the first date, is passed to XIRR.xirr and the rate is printed.
 */
package com.dorrovan.mmm.utils.financial;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestXIRR {

    public static void main(String[] args) {

        log("Testing XIRR...");

        double values[] = new double[8];
        double dates[] = new double[8];
        String today = "14/09/2008";

        values[0] = -100.15;
        values[1] = 1.02;
        values[2] = 1.07;
        values[3] = 1.06;
        values[4] = 1.09;
        values[5] = 1.07;
        values[6] = 1.10;
        values[7] = 101.05;

        // Offsets count whole days from today, so the first flow sits at day 0 and 30/10/2008
        // lands at day 46.
        dates[0] = calcDays(today, "14/09/2008");
        dates[1] = calcDays(today, "30/10/2008");
        dates[2] = calcDays(today, "30/01/2009");
        dates[3] = calcDays(today, "30/04/2009");
        dates[4] = calcDays(today, "31/07/2009");
        dates[5] = calcDays(today, "30/10/2009");
        dates[6] = calcDays(today, "31/01/2010");
        dates[7] = calcDays(today, "30/04/2010");

        XIRRData data = new XIRRData(8,0.3,values,dates);
        double xirrValue = XIRR.xirr(data);
        log("XIRR = "+xirrValue);
        log("XIRR Test Completed...");

    }

    public static int calcDays(String fromDate, String toDate){

        long diffDays = 0l;

        try {

            // PARSE THE DATES
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Date from = df.parse(fromDate);
            Date to = df.parse(toDate);
            long diffMillis = to.getTime()-from.getTime();
            // Integer division drops any partial day, so a span losing an hour to a
            // daylight-saving change in the default time zone comes out one day short.
            diffDays = diffMillis / (24 * 60 * 60 * 1000);

        } catch (ParseException e) {
            // A date that fails to parse leaves the offset at 0.
            e.printStackTrace();
        }

        // SHOULD NOT BE TOO BIG
        return (int)diffDays;


    }

    /**
     * Prints to standard output.
     */
    public static void log(String message){

        System.out.println(message);
    }
}
