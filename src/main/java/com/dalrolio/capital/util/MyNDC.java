/*
 * Wraps the log4j nested diagnostic context, starting each pushed entry with a newline and the
 * current epoch milliseconds.
 */
package com.dalrolio.capital.util;

import org.apache.log4j.NDC;

public class MyNDC {
    public static void push(String text) {
        NDC.push("\n"+System.currentTimeMillis()+" | " +text);
    }

    public static void pop() {
        NDC.pop();
    }
}
