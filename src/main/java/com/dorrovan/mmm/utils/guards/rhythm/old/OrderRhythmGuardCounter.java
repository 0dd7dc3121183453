/*
 * Enforces a sliding-window cap: the amounts accepted within the last configured number of
 * seconds, plus a new one, may not exceed the configured maximum. Each accepted amount is appended
 * with its date to a list, and processAmount sums that list backwards from the newest entry. A
 * timer task started in the constructor with a 40000 period rebuilds the list without the entries
 * that fall outside the window.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old;

import com.dalrolio.capital.settings.OrderRhythm;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * OrderRhythmGuardCounter guards the sum of Order amounts that are requested to be sent within {seconds} period of time
 * Guard performs the normal function when the summary of the last %seconds's Order's amounts plus the new amount
 * does not exceed %max. Otherwise it fails.
 */
public class OrderRhythmGuardCounter {

    private long seconds;
    private OrderRhythm settings;
    private float maxSum;
    private List<AA> container;
    private ScheduledTask scheduledTask;

    /**
     * One accepted amount and the date it was recorded with; entries sit in append order.
     */
    protected class AA {
        float amount;
        long date;

        public AA(Float amount, long date) {
            this.amount = amount;
            this.date = date;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return "AA{" +
                    "amount=" + amount +
                    ", date=" + date +
                    '}';
        }
    }

    public OrderRhythmGuardCounter(final OrderRhythm settings) {
        this.settings = settings;
        this.seconds = settings.getSeconds().intValue();
        this.maxSum = settings.getMax();
        this.container = new CopyOnWriteArrayList<AA>();
        // Scheduled with zero initial delay as soon as the counter is built.
        scheduledTask = new ScheduledTask() {
            @Override
            public void onTimer() {
                OrderRhythmGuardCounter.this.cleanContainer(OrderRhythmGuardCounter.this.seconds);
            }
        };
        GlobalTimer.getInstance().scheduleTask(
                scheduledTask, 0, 40000);

    }

    public OrderRhythm getSettings() {
        return settings;
    }

    /**
     * @param amount value of the new Order request
     * @return true when processAmount is OK to be proceed and false if no
     */
    public boolean processAmount(Float amount, long date) {
        // The field is read once, so the scan and the append below work on the same list.
        List<AA> methodContainer = container;
        int location = methodContainer.size() - 1; // last
        boolean continueFlag = true;
        // Ages are measured from the current clock, while the stored date is the one the caller
        // passed.
        long now = System.currentTimeMillis();
        float sum = 0;
        // Walks from the newest entry and stops at the first entry older than the window, which
        // relies on entries having been appended in date order. Example with seconds 10, max 100
        // and entries aged 15s (40), 5s (30) and 2s (50): the sum goes to 50, then 80, and the 15s
        // entry ends the scan.
        while (continueFlag && location >= 0) {
            AA tempOrder = methodContainer.get(location);
            long diff = now - tempOrder.getDate();
            // An entry exactly seconds*1000 old still counts toward the sum.
            if (diff > seconds * 1000) {
                continueFlag = false;
            } else {
                sum += tempOrder.getAmount();
                location--;
            }
        }

        // Continuing the example, an amount of 20 gives 100 and is accepted, since only a total
        // above the max fails; 21 gives 101 and is rejected without being recorded.
        if (sum + amount > maxSum) {
            return false;
        } else {
            methodContainer.add(new AA(amount, date));
            return true;
        }
    }

    private void cleanContainer(long seconds) {
        List<AA> tempContainer = new CopyOnWriteArrayList<AA>();
        if (container.size() > 0) {
            for (AA aa : container) {
                final long JUST_TO_BE_SAFE_TIME = 1000;
                long timerInMilis = seconds * 1000;
                // Keeps entries within the window plus one extra second; with seconds 10, an entry
                // 10.5 seconds old survives and one 12 seconds old is dropped.
                if (aa.getDate() > System.currentTimeMillis() - timerInMilis - JUST_TO_BE_SAFE_TIME) {
                    tempContainer.add(aa);
                }
            }
            container = tempContainer;
        }
    }

    @Override
    public String toString() {
        String text = "OrderRhythmGuardCounter \n";
        text += "seconds=" + seconds + "\n";
        text += "max sum  in seconds=" + maxSum + "\n";
        return text;
    }

    public List<AA> getContainer() {
        return container;
    }

    public static void main(String[] args) {
    }

}
