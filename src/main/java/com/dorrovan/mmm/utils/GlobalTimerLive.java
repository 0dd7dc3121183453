/*
 * Live GlobalTimer built on java.util.Timer, with one Timer thread per scheduled task. Cyclic
 * tasks sit in timers and one-shot tasks in timersWithoutCycle; the release methods cancel from
 * these maps and isAlive checks them. Every run goes through activateTask, so a failing task is
 * reported instead of stopping its timer.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GlobalTimerLive extends GlobalTimer {
    // scheduled tasks
    private final Map<ScheduledTask, Timer> timers = new HashMap<ScheduledTask, Timer>();
    private final Map<ScheduledTask, Timer> timersWithoutCycle = new HashMap<ScheduledTask, Timer>();

    // a singleton
    protected GlobalTimerLive() {
    }

    public void scheduleTask(final ScheduledTask scheduledTask, long delay, boolean useMarketTime) {
        // The duplicate check looks only at cyclic tasks, and useMarketTime is not read; delays
        // are wall-clock milliseconds.
        if (timers.containsKey(scheduledTask)) {
            throw new RuntimeException("scheduleTask" + scheduledTask + " is already scheduled");
        }

        final Timer timer = new Timer();
        timersWithoutCycle.put(scheduledTask, timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activateTask(scheduledTask);
                // After its single run the timer cancels itself and removes its entry, so isAlive
                // turns false.
                timer.cancel();
                timer.purge();
                timersWithoutCycle.remove(scheduledTask);
            }
        }, delay);
    }

    public void scheduleTaskAtTime(ScheduledTask scheduledTask, String executionTime) {
        // executionTime = "09:00"

        long delay = DateUtils.getTime(executionTime) - MarketTimeManager.instance.getMarketTime();

        // the time has already passed today, move to the next day
        while (delay < 0) {
            // Adds whole days until the delay is not negative: one hour past gives -3,600,000 ms,
            // then 82,800,000 ms, 23 hours ahead.
            delay += 1000 * 3600 * 24;
        }

        scheduleTask(scheduledTask, delay);
    }

    public void scheduleTask(ScheduledTask scheduledTask, long delay, long cycle, boolean ignored) {
        if (timers.containsKey(scheduledTask)) {
            throw new PlatformException("scheduleTask" + scheduledTask + " is already scheduled", ExceptionSeverity.error);
        }

        // A cycle of 0 schedules and registers nothing, so isAlive stays false for it.
        if (cycle != 0L) {
            Timer timer = new Timer();
            timers.put(scheduledTask, timer);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activateTask(scheduledTask);
                }
            }, delay, cycle);
        }
    }

    public void releaseTask(ScheduledTask scheduledTask) {

        Timer timer = this.timers.remove(scheduledTask);

        if (timer != null) {
            timer.cancel();
        } else {
            // Releasing a task with no cyclic timer, one-shot tasks included, throws;
            // releaseIfTaskExist does the same without throwing.
            throw new RuntimeException("can't release the scheduleTask " + scheduledTask + " because it doesn't exist");
        }
    }

    public void releaseIfTaskExist(ScheduledTask scheduledTask) {

        Timer timer = this.timers.remove(scheduledTask);
        if (timer != null) {
            timer.cancel();
        }
    }

    public void releaseIfTaskWithoutCycleExist(ScheduledTask scheduledTask) {
        // Cancelling a one-shot timer before it fires skips its run.
        Timer timer = this.timersWithoutCycle.remove(scheduledTask);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Cancels only cyclic timers; pending one-shot timers still fire.
     */
    public void releaseAllTasks() {
        for (Timer timer : this.timers.values()) {
            timer.cancel();
        }
        this.timers.clear();
    }

    public boolean isAlive(ScheduledTask scheduledTask) {
        return timers.containsKey(scheduledTask) || timersWithoutCycle.containsKey(scheduledTask);
    }

    /**
     * The executor does the scheduling; the market-time flag has no effect here.
     */
    public void schedule(ScheduledExecutorService executorService, Runnable runnable, long delay, TimeUnit timeUnit, boolean ignored) {
        executorService.schedule(runnable, delay, timeUnit);
    }

    public void scheduleAtFixedRate(ScheduledExecutorService executorService, Runnable runnable, long delay, long cycle, TimeUnit timeUnit, boolean ignored) {
        executorService.scheduleAtFixedRate(runnable, delay, cycle, timeUnit);
    }
}
