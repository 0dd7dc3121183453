package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class GlobalTimer {

    protected static final Logger log = Logger.getLogger(GlobalTimer.class);

    /**
     * These constants are mutable statics; reassigning one does not update the others derived at
     * class initialization.
     */
    public static long SECOND = 1000;
    public static long TWO_SECONDS = 2 * SECOND;
    public static long FIVE_SECONDS = 5 * SECOND;
    public static long MINUTE = 60 * SECOND;

    // a singleton to manage timers
    private static GlobalTimer instance = null;

    public static GlobalTimer getInstance() {
        // Lazy initialization without synchronization, so two threads starting at once may each
        // create an instance.
        if (null == instance) {
            GlobalProperties gp = GlobalProperties.getInstance();
            // Fast-market-time support selects GlobalTimerManager; otherwise, or when no
            // properties exist, the live timer is used.
            instance = (gp != null && gp.fastMarketTimeSupport()) ? new GlobalTimerManager() : new GlobalTimerLive();
            log.info("Using " + instance.getClass() + " timer");
        }
        return instance;
    }

    protected void activateTask(ScheduledTask scheduledTask) {
        try {
            // Exceptions are handed to the platform handler so one failing run does not cancel a
            // repeating java.util.Timer.
            scheduledTask.onTimer();
        } catch (PlatformException e) {
            PlatformEnvironment.getInstance().handleException(e);
        } catch (Exception e) {
            // any other exception is wrapped and handled, so it doesn't escape the timer
            PlatformException exception = new PlatformException(e.toString(), ExceptionSeverity.error, e);
            // Keeps the original stack trace instead of the trace of the point where it was
            // wrapped.
            exception.setStackTrace(e.getStackTrace());
            PlatformEnvironment.getInstance().handleException(exception);
        }
    }

    /**
     * Activate a timer once after a single delay, it doesn't use market time for clock
     *
     * @param scheduledTask
     * @param delay         of time
     */
    public final void scheduleTask(ScheduledTask scheduledTask, long delay) {
        scheduleTask(scheduledTask, delay, false);
    }

    /**
     * Activate a timer once after a single delay
     *
     * @param scheduledTask
     * @param delay         of time
     * @param useMarketTime whether it uses market time for clock
     */
    public abstract void scheduleTask(ScheduledTask scheduledTask, long delay, boolean useMarketTime);

    /**
     * Schedule a task to run at the next HH:mm
     *
     * @param executionTime for example "10:00"
     */
    public abstract void scheduleTaskAtTime(ScheduledTask scheduledTask, String executionTime);

    /**
     * Activate a timer after a start delay and repeats it on a cycle
     *
     * @param scheduledTask
     * @param delay
     * @param cycle
     */
    public final void scheduleTask(ScheduledTask scheduledTask, long delay, long cycle) {
        scheduleTask(scheduledTask, delay, cycle, false);
    }

    /**
     * Activate a timer after a start delay and repeats it on a cycle
     *
     * @param scheduledTask
     * @param delay
     * @param cycle
     */
    public abstract void scheduleTask(ScheduledTask scheduledTask, long delay, long cycle, boolean useMarketTime);

    public abstract void releaseTask(ScheduledTask scheduledTask);

    public abstract void releaseIfTaskExist(ScheduledTask scheduledTask);

    public abstract void releaseIfTaskWithoutCycleExist(ScheduledTask scheduledTask);

    public abstract void releaseAllTasks();

    /**
     * @param scheduledTask
     * @return Is a task alive
     */
    public abstract boolean isAlive(ScheduledTask scheduledTask);

    /**
     * See javadocs for Executors.newScheduledThreadPool
     *
     * @param executorService
     * @param runnable
     * @param delay
     * @param timeUnit
     */
    public final void schedule(ScheduledExecutorService executorService, Runnable runnable, long delay, TimeUnit timeUnit) {
        schedule(executorService, runnable, delay, timeUnit, false);
    }

    /**
     * See javadocs for Executors.newScheduledThreadPool
     *
     * @param executorService
     * @param runnable
     * @param delay
     * @param timeUnit
     * @param useMarketTime   whether it uses market time for clock
     */
    public abstract void schedule(ScheduledExecutorService executorService, Runnable runnable, long delay, TimeUnit timeUnit, boolean useMarketTime);

    /**
     * Activate a timer after a start delay and repeats it on a cycle
     *
     * @param executorService
     * @param runnable
     * @param delay
     * @param cycle
     */
    public final void scheduleAtFixedRate(ScheduledExecutorService executorService, Runnable runnable, long delay, long cycle, TimeUnit timeUnit) {
        scheduleAtFixedRate(executorService, runnable, delay, cycle, timeUnit, false);
    }

    /**
     * Activate a timer after a start delay and repeats it on a cycle
     *
     * @param executorService
     * @param runnable
     * @param delay
     * @param cycle
     * @param timeUnit
     * @param useMarketTime   whether it uses market time for clock
     */
    public abstract void scheduleAtFixedRate(ScheduledExecutorService executorService, Runnable runnable, long delay, long cycle, TimeUnit timeUnit, boolean useMarketTime);

}
