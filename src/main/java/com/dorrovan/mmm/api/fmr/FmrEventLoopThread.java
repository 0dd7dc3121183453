/*
 * A Thread that runs the given Runnable and adds nothing beyond its own type.
 */
package com.dorrovan.mmm.api.fmr;

public class FmrEventLoopThread extends Thread {

    public FmrEventLoopThread(Runnable runnable) {
        super(runnable);
    }
}
