package com.dorrovan.mmm.utils;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.feed.player.PrivateFeedQueue;
import com.dorrovan.mmm.api.gen.fh.feed.player.PrivateFeedQueueItem;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Schedules tasks either on the market clock, through the private feed queue, or on the system
 * clock, through GlobalTimerLive. Market-time one-shot tasks are tracked in scheduledTasks and
 * market-time cyclic tasks in scheduledCyclicTasks, so they can be queried and cancelled. The maps
 * are plain HashMaps, which are changed both by the callers and by queued events.
 */
public class GlobalTimerManager extends GlobalTimerLive {

    private final Map<ScheduledTask, PrivateFeedQueueItem> scheduledTasks;
    private final Map<ScheduledTask, PrivateFeedQueueItem> scheduledCyclicTasks;

    private final PrivateFeedQueue pfdQueue;

    protected GlobalTimerManager() {
        this.pfdQueue = PrivateFeedQueue.getInstance();
        scheduledTasks = new HashMap<ScheduledTask, PrivateFeedQueueItem>();
        scheduledCyclicTasks = new HashMap<ScheduledTask, PrivateFeedQueueItem>();
    }

    /**
     * schedules a given task after the given delay.
     * When useMktTime is set, the task is scheduled in the private feed queue, which is processed according to
     * the market clock; otherwise it is scheduled by the system clock.
     *
     * @param scheduledTask
     * @param delay
     * @param useMktTime
     */
    @Override
    public void scheduleTask(final ScheduledTask scheduledTask, final long delay, boolean useMktTime) {

        if (useMktTime) {

            // A relative time of zero or less means the market clock has not started yet, so
            // queueing now would measure the delay from an undefined base.
            if (MarketTimeManager.instance.rtp.getRelativeTimeInNanos() > 0) {
                Callable<Object> event = new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        activateTask(scheduledTask);
                        // The entry is removed only after the task has run, so isAlive still
                        // reports true while activateTask is executing.
                        scheduledTasks.remove(scheduledTask);
                        return scheduledTask;
                    }
                };

                PrivateFeedQueueItem queueItem = pfdQueue.scheduleEventIn(event, delay);
                if (queueItem != null) {
                    // When the queue returns null, nothing is recorded, so isAlive reports false
                    // and the release methods find nothing to cancel on the market-time side.
                    scheduledTasks.put(scheduledTask, queueItem);
                }

            }
            else{
                // so if the relative time is not set, we will retry in 100 milliseconds
                GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        // The retry goes through the singleton rather than this instance, and it
                        // repeats every 100 ms for as long as the market clock stays unset.
                        GlobalTimer.getInstance().scheduleTask(scheduledTask, delay, true);
                    }
                }, 100L, false);
            }

        }
        else{
            // this is the case which is scheduled by system time so we delegate to GlobalTimerLive
            super.scheduleTask(scheduledTask, delay, false);
        }
    }

    /**
     * schedules a given task after the given delay and then repeatedly every cycle.
     * When useMktTime is set, the task is scheduled in the private feed queue, which is processed according to
     * the market clock; otherwise it is scheduled by the system clock.
     *
     * @param scheduledTask
     * @param delay
     * @param cycle
     * @param useMktTime
     */
    @Override
    public void scheduleTask(final ScheduledTask scheduledTask, final long delay, final long cycle, boolean useMktTime) {

        if (useMktTime) {

            if (MarketTimeManager.instance.rtp.getRelativeTimeInNanos() > 0) {
                Callable<Object> event = new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // The next cycle is queued before the task runs, so an exception from
                        // activateTask does not stop the repetition, and the new queue item
                        // replaces this one in scheduledCyclicTasks so releaseTask cancels the
                        // pending cycle.
                        scheduleTask(scheduledTask, cycle, cycle, true);
                        activateTask(scheduledTask);
                        return scheduledTask;
                    }
                };

                PrivateFeedQueueItem queueItem = pfdQueue.scheduleEventIn(event, delay);
                if (queueItem != null) {
                    scheduledCyclicTasks.put(scheduledTask, queueItem);
                }

            }
            else{
                // so if the relative time is not set, we will retry in 100 milliseconds
                GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        GlobalTimer.getInstance().scheduleTask(scheduledTask, delay, cycle,true);
                    }
                }, 100L, false);
            }

        }
        else{
            // this is the case which is scheduled by system time so we delegate to GlobalTimerLive
            super.scheduleTask(scheduledTask, delay, cycle, false);
        }
    }


    /**
     * release the given Task
     *
     * @param scheduledTask
     */
    @Override
    public void releaseTask(ScheduledTask scheduledTask) {

        // Only the cyclic map is checked here, so a one-shot market-time task falls through to the
        // system-clock release and stays queued; releaseIfTaskWithoutCycleExist is the method that
        // cancels those.
        PrivateFeedQueueItem queueItem = scheduledCyclicTasks.remove(scheduledTask);
        if (queueItem != null){
            this.pfdQueue.removeItemFromPrivateQueue(queueItem);
        }
        else{
            super.releaseTask(scheduledTask);
        }

    }

    /**
     * see GlobalTimerLive#releaseIfTaskExist
     *
     * @param scheduledTask
     */
    @Override
    public void releaseIfTaskExist(ScheduledTask scheduledTask) {

        PrivateFeedQueueItem queueItem = scheduledCyclicTasks.remove(scheduledTask);
        if (queueItem != null){
            this.pfdQueue.removeItemFromPrivateQueue(queueItem);
        }
        else{
            super.releaseIfTaskExist(scheduledTask);
        }

    }

    @Override
    public void releaseIfTaskWithoutCycleExist(ScheduledTask scheduledTask) {
        PrivateFeedQueueItem queueItem = scheduledTasks.remove(scheduledTask);
        if (queueItem != null){
            this.pfdQueue.removeItemFromPrivateQueue(queueItem);
        }
        else{
            super.releaseIfTaskWithoutCycleExist(scheduledTask);
        }
    }

    /**
     * Release all tasks
     */
    @Override
    public void releaseAllTasks() {
        // One-shot market-time tasks in scheduledTasks are not removed here and still fire after
        // this call.
        for (PrivateFeedQueueItem queueItem : scheduledCyclicTasks.values()) {
            this.pfdQueue.removeItemFromPrivateQueue(queueItem);
        }
        scheduledCyclicTasks.clear();
        super.releaseAllTasks();
    }

    /**
     * @param scheduledTask
     * @return true if the task is still scheduled
     */
    @Override
    public boolean isAlive(ScheduledTask scheduledTask) {
        // A task counts as alive if it is pending on either clock.
        return ( scheduledCyclicTasks.containsKey(scheduledTask) || scheduledTasks.containsKey(scheduledTask) || super.isAlive(scheduledTask) );
    }

    /**
     * schedules a task after "delay" as defined by the mode of "useMktTime".
     *
     * @param executorService
     * @param runnable
     * @param delay
     * @param timeUnit
     * @param useMktTime
     */
    @Override
    public void schedule(ScheduledExecutorService executorService, final Runnable runnable, final long delay, final TimeUnit timeUnit, boolean useMktTime) {

        if (useMktTime) {

            ScheduledTask scheduledTask = new ScheduledTask() {
                @Override
                public void onTimer() {
                    runnable.run();
                }
            };
            // The delay is converted to milliseconds, so any part below one millisecond is
            // dropped, and a delay of 1500 microseconds becomes 1 ms.
            this.scheduleTask(scheduledTask, timeUnit.toMillis(delay), true);

        } else {
            super.schedule(executorService, runnable, delay, timeUnit, false);
        }

    }

    /**
     * Runs the given task at the given market time.
     *
     * @param scheduledTask
     * @param executionTime - for example "09:00:00"
     */
    @Override
    public void scheduleTaskAtTime(final ScheduledTask scheduledTask, final String executionTime) {


        if (MarketTimeManager.instance.rtp.getRelativeTimeInNanos() > 0) {

            // Target time in nanoseconds minus the current market time gives the remaining delay.
            // For example, a target of 09:00:00 with a market time of 08:59:30 gives 30 seconds,
            // which is 30,000,000,000 ns. A time already passed gives a negative delay.
            long delayNanos =  TimeUnit.MILLISECONDS.toNanos( DateUtils.getTime(executionTime, GlobalProperties.getInstance().getTimeZone()) ) - MarketTimeManager.instance.getMarketTimeNanos();
            // The private queue is keyed by relative time, so the delay is added to the current
            // relative time rather than to the market time.
            long relativeNanoTime = MarketTimeManager.instance.rtp.getRelativeTimeInNanos() + delayNanos;


            Callable<Object> event = new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    activateTask(scheduledTask);
                    scheduledTasks.remove(scheduledTask);
                    return scheduledTask;
                }
            };

            PrivateFeedQueueItem queueItem = pfdQueue.scheduleEventAt(event, relativeNanoTime);
            if (queueItem != null) {
                scheduledTasks.put(scheduledTask, queueItem);
            }

        }
        else{
            // so if the relative time is not set, we will retry in 100 milliseconds
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    GlobalTimer.getInstance().scheduleTaskAtTime(scheduledTask, executionTime);
                }
            }, 100L, false);
        }

    }

    /**
     * schedules a task after "delay" and then every "cycle" as defined by the mode of "useMktTime".
     *
     * @param executorService
     * @param runnable
     * @param delay
     * @param cycle
     * @param timeUnit
     * @param useMktTime
     */
    @Override
    public void scheduleAtFixedRate(ScheduledExecutorService executorService, final Runnable runnable, final long delay, final long cycle, TimeUnit timeUnit, boolean useMktTime) {

        if (useMktTime) {

            ScheduledTask scheduledTask = new ScheduledTask() {
                @Override
                public void onTimer() {
                  runnable.run();
                }
            };
            // Both the delay and the cycle are truncated to whole milliseconds before they are
            // passed to the market-time scheduler.
            this.scheduleTask(scheduledTask, timeUnit.toMillis(delay), timeUnit.toMillis(cycle), true);

        } else {
            super.scheduleAtFixedRate(executorService, runnable, delay, cycle, timeUnit, false);
        }

    }
}
