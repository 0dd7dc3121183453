/*
 * Applies FMR holdings messages to the online position of the matching tradable and reports each
 * changed position to the FMROMS. The tradable is looked up by the message's bno, and unknown ones
 * are logged and skipped. Each message's morning amount, today's change and execution value are
 * added to what the position already holds, so the position accumulates across messages instead of
 * being replaced.
 */
package com.dorrovan.mmm.api.fmr.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.fmr.dataObject.BnoDataMessage;
import com.fmr.listener.HoldingsListener;

import org.apache.log4j.Logger;

/**
 * Listener for account positions
 */
public class FMROMSPositionListener implements HoldingsListener {

    private static final Logger log = Logger.getLogger(FMROMSPositionListener.class);

    private final FMROMS oms;

    /**
     * Constructor
     * @param oms oms
     */
    public FMROMSPositionListener(FMROMS oms) {
        this.oms = oms;
    }

    @Override
    public void bnoDataReceived(BnoDataMessage.BnoData bnoData, long l) {
        if (log.isInfoEnabled()) {
            log.info("Received " + toString(bnoData));
        }

        String tradableId = String.valueOf(bnoData.getBno());
        Tradable tradable = oms.getMarketsManager().getTradable(tradableId);
        if (tradable != null) {
            // position from bno data is the morning position and what happens today through FMR
            int amountDoneToday = (int) (bnoData.getAmount() - bnoData.getMorningAmount());
            int startAmount = (int) bnoData.getMorningAmount();
            float totalActivitySum = (float) bnoData.getTotalExecutionValue();
            // parse holdings
            SimplePosition position = tradable.getPosition().getOnlinePosition();
            // Each value is added to the position's current value: starting from zero, one message
            // as above gives start 100 and today 50, and a second identical message raises them to
            // 200 and 100.
            int totalStartAmount = position.getStartAmount() + startAmount;
            position.setStartAmount(totalStartAmount);
            int totalAmountDoneToday = position.getAmountDoneToday() + amountDoneToday;
            position.setAmountDoneToday(totalAmountDoneToday);
            // setAmounts receives the same summed start and today amounts just stored by the two
            // setters.
            position.setAmounts(totalStartAmount, totalAmountDoneToday);
            position.setTotalActivitySum(position.getTotalActivitySum() + totalActivitySum);

            // The OMS is notified with the shared position object only after all its fields are
            // updated.
            oms.positionChanged(position);
        } else {
            log.error("Received position from FMR with unknown tradable, ignoring");
        }
    }

    /**
     * Builds the one-line dump of holdings fields that the info log writes for each received
     * message.
     */
    public static String toString(BnoDataMessage.BnoData bnoData) {
        return new StringBuffer("BnoData{ BNO=").append(bnoData.getBno())
                .append(", BnoType=").append(bnoData.getBnoType())
                .append(", OrderedAmount=").append(bnoData.getOrderedAmount())
                .append(", Amount=").append(bnoData.getAmount())
                .append(", Rating=").append(bnoData.getRating())
                .append(", Multiplier=").append(bnoData.getMultiplier())
                .append(", Amount=").append(bnoData.getAmount())
                .append(", Account=").append(bnoData.getAccount())
                .append(", Sug=").append(bnoData.getSug())
                .append(", MorningAmount=").append(bnoData.getMorningAmount())
                .append(", TotalExecutionValue=").append(bnoData.getTotalExecutionValue())
                .append(" }").toString();
    }

}
