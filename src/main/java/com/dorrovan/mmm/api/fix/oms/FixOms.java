/*
 * FIX order-management connection configured per suffix from ./fix.oms.<suffix>.properties and
 * ./quickfix.oms.<suffix>.cfg; a suffix containing "TEST" marks it as simulated. connect either
 * connects now or, when this OMS type is flagged to connect later and a connect time is set,
 * schedules the connection through TimeEventScheduler at that market time. The scheduled path
 * reports login at once. Both paths either wait for the feed or connect directly, as configured.
 * getRejectionEnum maps reject text to an enum value.
 */
package com.dorrovan.mmm.api.fix.oms;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;

public class FixOms extends JpOms {
    /**
     * Read once per instance, so configuration changes after construction are not seen.
     */
    private final Map<OMSType, Boolean> connectLaterMap = GlobalProperties.getInstance().getConnectToFixLaterByOMS();

    public FixOms(String suffix, FeedHandler... feedHandler) {
        super(getOMSType(suffix), "./fix.oms." + suffix + ".properties", "./quickfix.oms." + suffix + ".cfg", feedHandler);
        if (suffix.contains("TEST")) {
            isSim = true;
        }
    }

    @Override
    public void connect() {
        omsShouldConnect = true;
        String fixConnectTime = GlobalProperties.getInstance().scheduleFixConnectTime();

        // containsKey is checked before get so that a missing entry is not unboxed from null. A
        // connect time of "00:00" means nothing is scheduled.
        if (connectLaterMap.containsKey(omsType) && connectLaterMap.get(omsType) && !fixConnectTime.equals("00:00")) {

            DateTime now = new DateTime(MarketTimeManager.instance.getMarketTime());
            // The time is parsed as "HH:mm"; for example, "08:30" gives hour 8 and minute 30.
            // Seconds and milliseconds are kept from the current market time.
            Date connectDate = now
                    .withHourOfDay(Integer.parseInt(fixConnectTime.substring(0, 2)))
                    .withMinuteOfHour(Integer.parseInt(fixConnectTime.substring(3, 5))).toDate();
            Date connectEndDate = null;


            String endTimeStr = GlobalProperties.getInstance().scheduleFixConnectEndTime();
            if (!endTimeStr.equals("00:00")) {
                connectEndDate = now
                        .withHourOfDay(Integer.parseInt(endTimeStr.substring(0, 2)))
                        .withMinuteOfHour(Integer.parseInt(endTimeStr.substring(3, 5))).toDate();

                log.info("connectEndDate=" + connectEndDate);
            }

            // Schedules when the connect time is still ahead or the end time has passed. Example:
            // at 10:00 with connect 08:30 and end 09:00, the end has passed, so the connection is
            // scheduled for 08:30 the next day. At 08:45 with the same settings, neither holds and
            // the code falls through to connect immediately.
            if (connectDate.after(now.toDate()) || (connectEndDate != null && connectEndDate.before(now.toDate()))) {

                // Set before any connection is made, while the real connect waits for the
                // scheduled time.
                isConnected = true;
                Date connectDateToUse = connectDate;

                if (connectEndDate!=null && connectEndDate.before(now.toDate())) {
                    connectDateToUse = new DateTime(connectDateToUse).plusDays(1).toDate();
                    log.info("connectEndDate is be fore now, schedule connection to the next day: " + connectDateToUse);
                }

                TimeEventScheduler.signupSubject(new TimeEventSubject() {
                    @Override
                    public void timeEventHappened() {
                        // The wait-for-feed setting is read when the event fires, not when it is
                        // scheduled.
                        if (GlobalProperties.getInstance().fixWaitForFeedToConnect()) {
                            connectAfterFeedIsConnected();
                        } else {
                            connectInner();
                        }
                    }
                }, connectDateToUse.getTime());
                // loginSucceeded is called with null right away, ahead of the scheduled
                // connection. The return skips the immediate connect below.
                loginSucceeded(null);
                return;
            }
        }

        if (GlobalProperties.getInstance().fixWaitForFeedToConnect()) {
            connectAfterFeedIsConnected();
        } else {
            connectInner();
        }

    }


    public static OMSType getOMSType(String suffix) {
        // For example, suffix "TEST" gives OMS type "fixTEST".
        return new OMSType.OMSTypeWithSuffix(OMSType.OMSTypeEnum.fix.name() + suffix);
    }

    /**
     * Matches case-insensitively by substring, checking in order, so the first match wins; for
     * example, "Throttle limit exceeded" gives Throttle. Unmatched text gives Default.
     * rejectionMessage must not be null.
     */
    public static OMSRejectionEnum getRejectionEnum(String rejectionMessage) {
        OMSRejectionEnum rejectionEnum;

        if (rejectionMessage.toLowerCase().contains("too late to cancel")) {
            rejectionEnum =  OMSRejectionEnum.TooLateToCancel;
        } else if (rejectionMessage.toLowerCase().contains("throttle")) {
            rejectionEnum =  OMSRejectionEnum.Throttle;
        } else if (rejectionMessage.toLowerCase().contains("order modify no such order on book")) {
            rejectionEnum = OMSRejectionEnum.TooLateToUpdate;
        } else {
            rejectionEnum = OMSRejectionEnum.Default;
        }

        return rejectionEnum;
    }
}
