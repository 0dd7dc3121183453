/*
 * Base for guards that throttle deals. Subclasses fill the counters map, where each key is an
 * extractor that turns a deal into a number, and checkDeal feeds that number to each counter under
 * the key. Every counter must accept the deal, or the guard raises an emergency that throws a
 * GuardException naming the counter. The timer start and stop methods hand the stored task to the
 * shared GlobalTimer, using the cycle as the period.
 */
package com.dorrovan.mmm.utils.guards.rhythm.old;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.GuardException;
import com.dalrolio.capital.util.logger.LogType;
import com.dalrolio.capital.util.logger.PlatformLogger;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.rhythm.old.extractors.DealDataExtractor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

abstract public class OrderRhythmGuard {

    final private PlatformEnvironment platformEnvironment;
    private ScheduledTask scheduledTask;
    /**
     * Filled by subclass constructors after super returns; as a HashMap it visits extractors in no
     * set order.
     */
    protected Map<DealDataExtractor, List<OrderRhythmGuardCounter>> counters;

    private static final Logger log = Logger.getLogger(OrderRhythmGuard.class);
    private final GlobalTimer globalTimer;
    /**
     * Period given to GlobalTimer in startTimer; both subclasses pass 100.
     */
    private final int cycle;

    private static final PlatformLogger platformLogger = PlatformLogger.getLogger(OrderRhythmGuard.class);

    public OrderRhythmGuard(int cycle) {
        this.cycle = cycle;
        counters = new HashMap<DealDataExtractor, List<OrderRhythmGuardCounter>>();
        platformEnvironment = PlatformEnvironment.getInstance();
        globalTimer = GlobalTimer.getInstance();
        init();
    }

    private void init() {
    }

    public void startTimer() {
        log.info("rhythm Schedule Task has been Started");
        globalTimer.scheduleTask(scheduledTask, 0, cycle);
    }

    public void stopTimer() {
        log.info("rhythm Schedule Task has been removed");
        globalTimer.releaseTask(scheduledTask);
    }

    /**
     * Runs the deal through every counter of every extractor; the first counter that rejects it
     * logs the violation and raises an emergency.
     *
     * @param deal the deal to check
     * @return true when all counters accept the deal
     */
    public boolean checkDeal(Deal deal) {
        Set<DealDataExtractor> extractors = counters.keySet();

        for (DealDataExtractor extractor : extractors) {
            List<OrderRhythmGuardCounter> orderRhythmGuardCounters = counters.get(extractor);
            // One value per extractor is shared by all of its counters, so each extractor runs
            // once per deal.
            float amount = extractor.extractAmount(deal);
            for (OrderRhythmGuardCounter orderRhythmGuardCounter : orderRhythmGuardCounters) {
                // processAmount both tests and records the amount, so counters checked before a
                // rejecting one have already stored it.
                if (orderRhythmGuardCounter.processAmount(amount, System.currentTimeMillis())) {

                } else {
                    String message = "The software sent too many orders. ";
                    // Logs the rejecting counter's settings and its seconds window before the
                    // emergency is raised.
                    platformLogger.addOrderRhythmGuardCounterException(message + orderRhythmGuardCounter.getSettings(),
                            LogType.orderRhythmGuardCounterException,
                            orderRhythmGuardCounter.getSettings().getSeconds());
                    // The base emergency throws, so callers of checkDeal get a GuardException
                    // rather than false unless a subclass overrides emergency.
                    emergency(message + orderRhythmGuardCounter);
                    return false;
                }
            }
        }
        return true;
    }

    public boolean checkOrder(Order order) {

        // Orders pass unconditionally; no counter is consulted.
        return true;
    }

    public void emergency(String cause) {
        throw new GuardException(getClass().getSimpleName()+" : \n" + cause, ExceptionSeverity.error,
                new Exception("emergency"));
    }

}
