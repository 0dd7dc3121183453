/*
 * Wraps Thread.sleep behind the shared static fastMode switch: while fastMode is true, every
 * method returns at once without pausing, and this holds for all callers in the process once any
 * one of them sets it.
 */
package com.dalrolio.capital.util;

public class ThreadUtils {

    public static boolean fastMode = false;

    public static void  sleepMinimum() {
        if(fastMode)
            return;
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt cuts the pause short, its stack trace is printed, and the method
            // returns normally.
            e.printStackTrace();
        }
    }

    public static void sleep(int mili) {
        if(fastMode)
            return;
        try {
            Thread.sleep(mili);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void  sleepForTest() {
        if(fastMode)
            return;
        sleep(50);
    }
    public static void sleep(int mili, int nano) {
        if(fastMode)
            return;
        try {
            Thread.sleep(mili, nano);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
