/*
 * A freeze timer. suspend records a timestamp, isFreeze reports whether the clock is still within
 * the sleep window after it, and release clears it. The clock is either wall time or market time,
 * chosen in the constructor, with the no-argument constructor reading a global property.
 */
package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

public class SimpleSuspender {
  private long freezeTimeMillis = 0L;
  private float sleepTimeSeconds = 1f;
  /**
   * Kept in step with sleepTimeSeconds by setSleepTime; both default to one second.
   */
  private long sleepTimeMillis = 1000L;

  private boolean useMktTime;

  public SimpleSuspender() {
    this(GlobalProperties.getInstance().fastMarketTimeSupport());
  }

  public SimpleSuspender(boolean useMktTime) {
    this.useMktTime = useMktTime;
  }

  public float getSleepTime() {
    return sleepTimeSeconds;
  }

  public void setSleepTime(float sleepTimeSeconds) {
    this.sleepTimeSeconds = sleepTimeSeconds;
    // For example, 0.25 seconds becomes 250 ms.
    sleepTimeMillis = Math.round(sleepTimeSeconds * 1000);
  }

  public boolean isFreeze(float sleepTimeSeconds) {
    return isFreeze(getTime(), sleepTimeSeconds);
  }

  public boolean isFreeze(long timestampMillis, float sleepTimeSeconds) {
    // The window is inclusive. A freeze at 10000 with 2 seconds gives true at 12000 and false at
    // 12001. After release the freeze time is 0, so any clock value more than the window past 0
    // gives false.
    return timestampMillis - freezeTimeMillis <= sleepTimeSeconds*1000;
  }

  public boolean isFreeze() {
    // The second clause keeps a zero or negative sleep time frozen until release.
    return getTime() - freezeTimeMillis <= sleepTimeMillis
        || (freezeTimeMillis != 0 && sleepTimeMillis <= 0);
  }

  public void suspend() {
    suspend(getTime());
  }

  public void suspend(long timestampMillis) {
    freezeTimeMillis = timestampMillis;
  }

  public void release() {
    freezeTimeMillis = 0L;
  }

  public long getSleepTimeLeft() {
    // Never negative. For example, frozen at 10000 with 1000 ms and a current time of 10400 leaves
    // 600.
    return Math.max(freezeTimeMillis + sleepTimeMillis - getTime(), 0);
  }
  
  public int getSleepTimeLeftSec() {
    // Integer division truncates toward whole GlobalTimer.SECOND units.
    return (int)(getSleepTimeLeft() / GlobalTimer.SECOND);
  }

  private long getTime() {
    return useMktTime ? MarketTimeManager.instance.getMarketTime() : System.currentTimeMillis();
  }
}
