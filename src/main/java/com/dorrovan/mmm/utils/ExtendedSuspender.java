package com.dorrovan.mmm.utils;

/**
 * This is a suspender for some tasks. When a process finishes doing something,
 * it may suspend itself for a period of time, using a timer.
 *
 * Extended suspender allows you to suspend a process until you release it,
 * using "suspendUntilRelease".
 *
 */
public class ExtendedSuspender {

    private boolean stopUntilNotice = false;
    protected long freezeTime = 0;
    protected int sleepTime = 1;  // in seconds
    protected long sleepTimeMillis = 1000;

    // Use this flag if you want this suspender to be disabled.
    private boolean active = true;

    public ExtendedSuspender() {
    }

    public void release() {
        this.stopUntilNotice = false;
    }

    public void suspendUntilRelease() {
        this.stopUntilNotice = true;
        suspend();
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
        // int multiplication can overflow for sleepTime above about 2,147,483 seconds.
        this.sleepTimeMillis = sleepTime * 1000;
    }

    public boolean isFreeze(float sleepTime) {
        return isFreeze(System.currentTimeMillis(), sleepTime);
    }

    public boolean isFreeze(long timestamp, float sleepTime) {
        // Compares the elapsed time in milliseconds against sleepTime in seconds, for example 1.5
        // means 1500 ms. This ignores stopUntilNotice.
        return ((timestamp - freezeTime) <= (sleepTime * 1000));
    }

    public boolean isFreeze() {
        // Stays frozen until release() or until sleepTimeMillis has passed since the last
        // suspend(). The active flag is not consulted here.
        return (stopUntilNotice || (System.currentTimeMillis() - freezeTime) <= sleepTimeMillis);
    }

    public void suspend() {
        this.setFreezeTime(System.currentTimeMillis());
    }

    public void setFreezeTime(long timestamp) {
        freezeTime = timestamp;
    }

    @Override
    public String toString() {
        return "freeze = " + this.isFreeze();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
