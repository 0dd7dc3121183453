/*
 * Writes the latency results held by an OLTsManager in two forms: a dated CSV file with one row
 * per tracked order, and percentile summaries reported through PlatformUIUtils. dump is the only
 * public entry point: it builds the date prefix and output folder, then calls dumpToCSV and
 * writeLatencyMessage in that order. Both walk the same Header<OLTResult> chain of nodes.
 * Round-trip times come from nanosecond differences between timestamps on each result.
 * writeLatencyMessage uses createHistogram to turn lists of millisecond durations into text lines
 * of percentiles.
 */
package com.dorrovan.mmm.orders.latency;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.baml.BAMLLatency;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math.stat.StatUtils;

/**
 * Has only static members and keeps no state between calls, so each dump works only from the
 * manager it is given.
 */
public class OLTsLogWriter {
    /**
     * Factor that turns a nanosecond difference into milliseconds; for example 2,500,000 ns *
     * 1.0e-6 gives 2.5 ms.
     */
    protected static final double NANOS_TO_MILLIS = 1.0e-6D;

    /**
     * Reads the manager's name, results and bamlLatencyValues fields directly, so these must be
     * filled in before the call. The CSV is written first, and a failure there throws before any
     * summary is reported.
     */
    public static void dump(final OLTsManager oltsManager) {
		// The market init time is formatted as yyyy-MM-dd and used as the file-name prefix, so
		// runs on different market days write to different files.
		final SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		final String dateAddition = dateFormat.format(MarketTimeManager.instance.getInitMarketTime());
		// Relative to the process working directory; dumpToCSV opens its file under this same
		// folder, so the folder must exist before that call.
		final File outputDir = new File("./latency");
		if (! outputDir.exists()) {
		    outputDir.mkdir();
		}

        // Writes one CSV row per result and throws PlatformException with fatal severity if an
        // IOException occurs.
        dumpToCSV( oltsManager.getName(), oltsManager.results,  dateAddition);

        // Builds the text percentile summary from the same results, plus averages of the BAML
        // values when there are any.
        writeLatencyMessage(oltsManager.getName(), oltsManager.results, oltsManager.bamlLatencyValues);
    }

    /* == dumping to CSV == */

    private static void dumpToCSV(final String name,
                                  final Header<OLTResult> results,
                                  final String dateAddition) {
        // Declared outside the try so the finally block can still reach the channel if an
        // exception is thrown partway through writing.
        FileWrapper fwLatency = null;

        try {
            // File name has the form ./latency/<date>_<name>_Latency.csv, so a second dump for the
            // same name on the same market day targets the same file.
            fwLatency = new FileWrapper("./latency/" + dateAddition + "_" + name + "_Latency.csv", false);
            ByteBufferWrapper bbwTradeResult = new ByteBufferWrapper(1024);

            // The first sixteen columns match the fixed fields of each row. Rows can have more
            // fields after these: one pair per time tag and a coverOrder pair, which have no
            // headings.
            String headline = "time, millis, tradableId, uRef, orderId, buySell, action, amount, price, sent, orderApp, inBook, gracefulFinish, omsRoundTripMillis, feedRoundTripMillis, tcCount";

            headline = headline + "\n";
            writeLineToFW(fwLatency, bbwTradeResult, headline);

            // Formats only the time of day of sendTimeMillis for the first column; the raw
            // millisecond value follows in the second column.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
            // Starts at the node after the header and stops when it comes back to a header node,
            // so an empty chain writes only the headline.
            for (Node<OLTResult> node = results.next(); node.isNotHeader(); node = node.next()) {
                OLTResult result = node.value;
                // Timestamps that are zero or negative are written as 0, which marks the stage as
                // not reached.
                long sendTime = (result.sendTime > 0L) ? result.sendTime : 0L;
                long orderApprovedTime = (result.orderApprovedTime > 0L) ? result.orderApprovedTime : 0L;
                long inBookTime = (result.inBookTime > 0L) ? result.inBookTime : 0L;
                // Left as null, and so as an empty CSV field, when the order was never approved.
                // Example: sendTime 1,000,000 and orderApprovedTime 3,500,000 give (2,500,000) /
                // 1.0E6 = 2.5.
                Double omsRoundTripMillis = (orderApprovedTime > 0L) ? Double.valueOf((orderApprovedTime - sendTime) / 1.0E6D) : null;
                Double feedRoundTripMillis = (inBookTime > 0L) ? Double.valueOf((inBookTime - sendTime) / 1.0E6D) : null;
                // Uses the wall-clock millisecond send time, not the nanosecond sendTime used for
                // the round-trip columns.
                String dateStr = dateFormat.format(new Date(result.sendTimeMillis));
                String resultStr = dateStr + ',' + result.sendTimeMillis + ',' + result.tradableId + ',' + result.userReference + ',' + result.orderId + ',' + result.buySell + ',' + result.orderAction + ',' + result.orderAmount + ',' + result.orderPrice + ',' + sendTime + ',' + orderApprovedTime + ',' + inBookTime + ',' + result.gracefulFinish + ',' + ((omsRoundTripMillis != null) ? omsRoundTripMillis : "") + "," + ((feedRoundTripMillis != null) ? feedRoundTripMillis : "") + "," + result.tcCount;

                // Each tag becomes two fields, the tag name followed by its value, in the
                // iteration order of the timeTags map.
                for (String tag : result.timeTags.keySet()) {
                    resultStr = resultStr + "," + tag + "," + result.timeTags.get(tag);
                }
                // Rows for orders that have a cover order end with the cover order's user
                // reference, so rows can differ in their number of fields.
                if (result.coverOrderTracker != null) {
                    resultStr = resultStr + ",coverOrder," + result.coverOrderTracker.getUserReference();
                }
                resultStr = resultStr + "\n";
                writeLineToFW(fwLatency, bbwTradeResult, resultStr);
            }
            // Closes the channel once the last row is written; the finally block closes it again
            // on both the success and the failure path.
            fwLatency.fc.close();
        } catch (IOException ex) {
            // Wraps the I/O failure with fatal severity, which means the summary step in dump is
            // skipped.
            throw new PlatformException("Error writing to latency file.", ExceptionSeverity.fatal, ex);
        } finally {
            // Checks for null because the FileWrapper constructor may be the call that threw,
            // leaving fwLatency null. Errors on this close are ignored so that they do not hide
            // the first exception.
            if ((fwLatency != null) && (fwLatency.fc != null)) {
                try {
                    fwLatency.fc.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }
    }

    /**
     * Sorts each result's durations into lists: overall and per action for OMS approval, the same
     * for OMS approval on options only, and the same for feed in-book time. It also collects
     * deal-discover to cover-approve times. It reports all of these as one message, then reports
     * BAML averages in a second message.
     */
    private static void writeLatencyMessage(final String name, final Header<OLTResult> results, final List<BAMLLatency> bamlLatencyValues) {
        List<Double> omsRoundTrips = new LinkedList<Double>();
        List<Double> omsRoundTripsNew = new LinkedList<Double>();
        List<Double> omsRoundTripsDelete = new LinkedList<Double>();
        List<Double> omsRoundTripsUpdate = new LinkedList<Double>();
        List<Double> feedRoundTrips = new LinkedList<Double>();
        List<Double> feedRoundTripsNew = new LinkedList<Double>();
        List<Double> feedRoundTripsDelete = new LinkedList<Double>();
        List<Double> feedRoundTripsUpdate = new LinkedList<Double>();
        List<Double> omsRoundTripsOptionsOnly = new LinkedList<Double>();
        List<Double> omsRoundTripsOptionsOnlyNew = new LinkedList<Double>();
        List<Double> omsRoundTripsOptionsOnlyDelete = new LinkedList<Double>();
        List<Double> omsRoundTripsOptionsOnlyUpdate = new LinkedList<Double>();

        // Filled only for results that have a cover order tracker and both required time tags.
        List<Double> dealDiscoverTimeToCoverApprove = new LinkedList<Double>();

        // The loop ends at a null node or a node with a null value. Unlike dumpToCSV, it does not
        // call isNotHeader.
        for (Node<OLTResult> res = results.next(); (null != res) && (null != res.value); res = res.next()) {
            double approveTime;
            // Both timestamps must be positive. A result missing either one is left out of every
            // OMS list, so the list sizes can be smaller than the result count.
            if ((res.value.orderApprovedTime > 0L) && (res.value.sendTime > 0L)) {
                approveTime = (res.value.orderApprovedTime - res.value.sendTime) * NANOS_TO_MILLIS;
                omsRoundTrips.add(Double.valueOf(approveTime));

                // Has no default branch, so actions other than NEW, UPDATE and DELETE are counted
                // only in the overall list.
                switch (res.value.orderAction) {
                    case NEW:
                        omsRoundTripsNew.add(Double.valueOf(approveTime));
                        break;
                    case UPDATE:
                        omsRoundTripsUpdate.add(Double.valueOf(approveTime));
                        break;
                    case DELETE:
                        omsRoundTripsDelete.add(Double.valueOf(approveTime));
                        break;
                }

                // Every option result has already been added to the general OMS lists above, so
                // options are counted in both the general and the options-only summaries.
                if (res.value.tradableType.isOption()) {
                    omsRoundTripsOptionsOnly.add(Double.valueOf(approveTime));

                    switch (res.value.orderAction) {
                        case NEW:
                            omsRoundTripsOptionsOnlyNew.add(Double.valueOf(approveTime));
                            break;
                        case UPDATE:
                            omsRoundTripsOptionsOnlyUpdate.add(Double.valueOf(approveTime));
                            break;
                        case DELETE:
                            omsRoundTripsOptionsOnlyDelete.add(Double.valueOf(approveTime));
                            break;
                    }
                }

            }

            double inBookTime;
            // Checked separately from the approval check, so a result can add to the feed lists
            // without adding to the OMS lists, or the other way round.
            if ((res.value.inBookTime > 0L) && (res.value.sendTime > 0L)) {
                inBookTime = (res.value.inBookTime - res.value.sendTime) * NANOS_TO_MILLIS;
                feedRoundTrips.add(Double.valueOf(inBookTime));

                switch (res.value.orderAction) {
                    case NEW:
                        feedRoundTripsNew.add(Double.valueOf(inBookTime));
                        break;
                    case UPDATE:
                        feedRoundTripsUpdate.add(Double.valueOf(inBookTime));
                        break;
                    case DELETE:
                        feedRoundTripsDelete.add(Double.valueOf(inBookTime));
                        break;
                }
            }

            // Measured from this order's DealDiscoverTime tag to the OrderApprovedTime tag on its
            // cover order. Both values are read from the tag maps, not from the orderApprovedTime
            // field.
            if (null != res.value.coverOrderTracker) {
                Long dealDiscoverTime = res.value.timeTags.get("DealDiscoverTime");
                if (null != dealDiscoverTime) {
                    // If either tag is missing, the pair is skipped without an error.
                    Long coverApproveTime = res.value.coverOrderTracker.timeTags.get("OrderApprovedTime");
                    if (null != coverApproveTime) {
                        dealDiscoverTimeToCoverApprove.add(Double.valueOf((coverApproveTime.longValue() - dealDiscoverTime.longValue()) * NANOS_TO_MILLIS));
                    }
                }
            }
        }

        // Uses the default locale, so the decimal and grouping signs can vary; with exactly two
        // fraction digits, 2.5 is shown as 2.50 in an English locale.
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        // Arguments are given in the order overall, NEW, UPDATE, DELETE, which createHistogram
        // needs for its labels to be right.
        String omsRoundTripHistogram = createHistogram(omsRoundTrips, omsRoundTripsNew, omsRoundTripsUpdate, omsRoundTripsDelete, format);
        String feedRoundTripHistogram = createHistogram(feedRoundTrips, feedRoundTripsNew, feedRoundTripsUpdate, feedRoundTripsDelete, format);
        String omsRoundTripOptionsOnlyHistogram = createHistogram(omsRoundTripsOptionsOnly, omsRoundTripsOptionsOnlyNew, omsRoundTripsOptionsOnlyUpdate, omsRoundTripsOptionsOnlyDelete, format);

        // Uses the single-list form because this measurement is not split by order action.
        String dealDiscoverTimeToCoverApproveHistogram = createHistogram(dealDiscoverTimeToCoverApprove, format);

        // The header line is always sent, even when every section is empty.
        StringBuilder message = new StringBuilder("Latency test results for " + name + " (millis):\n");
        if (!feedRoundTripHistogram.isEmpty()) {
            message.append("\tfeed round trip: ").append(feedRoundTripHistogram);
        }
        if (!omsRoundTripHistogram.isEmpty()) {
            message.append("\toms round trip: ").append(omsRoundTripHistogram);
        }
        if (!omsRoundTripOptionsOnlyHistogram.isEmpty()) {
            message.append("\toms round trip options: ").append(omsRoundTripOptionsOnlyHistogram);
        }

        // Starts with an extra blank line; each non-empty summary already ends in two newlines.
        if (!dealDiscoverTimeToCoverApproveHistogram.isEmpty()) {
            message.append("\n\tQuote deal discover time to cover approve: ").append(dealDiscoverTimeToCoverApproveHistogram);
        }

        // Sent before the BAML values are looked at, so this message does not depend on them.
        PlatformUIUtils.reportInfoMsg(message.toString());

        // Guards the means: StatUtils.mean of an empty array returns NaN, so the BAML message is
        // left out completely when there are no values.
        if (bamlLatencyValues.size() > 0) {
            final List<Double> toExchangeTimeList = new LinkedList<Double>();
            final List<Double> exchangeRoundTripTimeList = new LinkedList<Double>();
            final List<Double> fromExchangeTimeList = new LinkedList<Double>();
            for (BAMLLatency latencyValue: bamlLatencyValues) {
                toExchangeTimeList.add(Double.valueOf(latencyValue.millisToExchange));
                exchangeRoundTripTimeList.add(Double.valueOf(latencyValue.millisExchangeRoundTrip));
                fromExchangeTimeList.add(Double.valueOf(latencyValue.millisFromExchange));
            }
            // Each average is the plain arithmetic mean; for example 1.0, 2.0 and 4.5 give 7.5 / 3
            // = 2.50 when formatted.
            final double avgToExchangeTime = StatUtils.mean(ArrayUtils.toPrimitive(toExchangeTimeList.toArray(new Double[toExchangeTimeList.size()])));
            final double avgExchangeRoundTripTime = StatUtils.mean(ArrayUtils.toPrimitive(exchangeRoundTripTimeList.toArray(new Double[exchangeRoundTripTimeList.size()])));
            final double avgFromExchangeTime = StatUtils.mean(ArrayUtils.toPrimitive(fromExchangeTimeList.toArray(new Double[fromExchangeTimeList.size()])));
            PlatformUIUtils.reportInfoMsg(new StringBuilder().append("BAML Latency test results for ").append(name).append(" (millis):\n")
                            .append("\taverage to exchange time: ").append(format.format(avgToExchangeTime))
                            .append(", average exchange round trip time: ").append(format.format(avgExchangeRoundTripTime))
                            .append(", average from exchange time: ").append(format.format(avgFromExchangeTime)).append("\n")
                            .toString());
        }
    }

    /**
     * Returns an empty string when the overall list is empty, and the caller uses that to leave
     * out the whole section. Otherwise it writes one overall line, then an indented line for each
     * action list that has entries.
     */
    private static String createHistogram(List<Double> roundTrips, List<Double> roundTripsNew, List<Double> roundTripsUpdate, List<Double> roundTripsDelete, NumberFormat format) {
        StringBuilder str = new StringBuilder();
        // Because of this check, the per-action lists are never reported without the overall list.
        if (!roundTrips.isEmpty()) {
            double[] roundTripsArr = ArrayUtils.toPrimitive(roundTrips.toArray(new Double[roundTrips.size()]));
            // StatUtils.percentile estimates at position p*(n+1)/100. For the values 1, 2, 3, 4,
            // the 2% position is 0.1, below 1, so the result is the minimum, 1. The 50% position
            // is 2.5, which interpolates to 2.5. The 98% position is 4.9, not less than n, so the
            // result is the maximum, 4.
            double twoRoundTrip = (0 < roundTripsArr.length) ? StatUtils.percentile(roundTripsArr, 2.0D) : (1.0D / 0.0D);
            double tenRoundTrip = (0 < roundTripsArr.length) ? StatUtils.percentile(roundTripsArr, 10.0D) : (1.0D / 0.0D);
            double quarterRoundTrip = (0 < roundTripsArr.length) ? StatUtils.percentile(roundTripsArr, 25.0D) : (1.0D / 0.0D);
            double medianRoundTrip = (0 < roundTripsArr.length) ? StatUtils.percentile(roundTripsArr, 50.0D) : (1.0D / 0.0D);
            double threeQuartersRoundTrip = (0 < roundTripsArr.length) ? StatUtils.percentile(roundTripsArr, 75.0D) : (1.0D / 0.0D);
            double ninetyRoundTrip = (0 < roundTripsArr.length) ? StatUtils.percentile(roundTripsArr, 90.0D) : (1.0D / 0.0D);
            double ninetyEightRoundTrip = (0 < roundTripsArr.length) ? StatUtils.percentile(roundTripsArr, 98.0D) : (1.0D / 0.0D);

            // Pads the sample count to width 10 so the percentile columns line up across lines;
            // the overall line ends with a blank line that comes before the action lines.
            str.append("size=").append(StringUtils.padWithSpaces(String.valueOf(roundTrips.size()), 10)).append("\t 2% = ").append(format.format(twoRoundTrip)).append("\t10% = ").append(format.format(tenRoundTrip)).append("\t25% = ").append(format.format(quarterRoundTrip)).append("\t50% = ").append(format.format(medianRoundTrip)).append("\t75% = ").append(format.format(threeQuartersRoundTrip)).append("\t90% = ").append(format.format(ninetyRoundTrip)).append("\t98% = ").append(format.format(ninetyEightRoundTrip)).append("\n\n");

            // Each action line repeats the same seven percentiles for its own subset, labelled
            // with the action name.
            if (!roundTripsNew.isEmpty()) {
                double[] roundTripsNewArr = ArrayUtils.toPrimitive(roundTripsNew.toArray(new Double[roundTripsNew.size()]));

                double twoRoundTripNew = (0 < roundTripsNewArr.length) ? StatUtils.percentile(roundTripsNewArr, 2.0D) : (1.0D / 0.0D);
                double tenRoundTripNew = (0 < roundTripsNewArr.length) ? StatUtils.percentile(roundTripsNewArr, 10.0D) : (1.0D / 0.0D);
                double quarterRoundTripNew = (0 < roundTripsNewArr.length) ? StatUtils.percentile(roundTripsNewArr, 25.0D) : (1.0D / 0.0D);
                double medianRoundTripNew = (0 < roundTripsNewArr.length) ? StatUtils.percentile(roundTripsNewArr, 50.0D) : (1.0D / 0.0D);
                double threeQuartersRoundTripNew = (0 < roundTripsNewArr.length) ? StatUtils.percentile(roundTripsNewArr, 75.0D) : (1.0D / 0.0D);
                double ninetyRoundTripNew = (0 < roundTripsNewArr.length) ? StatUtils.percentile(roundTripsNewArr, 90.0D) : (1.0D / 0.0D);
                double ninetyEightRoundTripNew = (0 < roundTripsNewArr.length) ? StatUtils.percentile(roundTripsNewArr, 98.0D) : (1.0D / 0.0D);

                str.append("\t\tNEW: ").append("size=").append(StringUtils.padWithSpaces(String.valueOf(roundTripsNew.size()), 10)).append("\t 2% = ").append(format.format(twoRoundTripNew)).append("\t10% = ").append(format.format(tenRoundTripNew)).append("\t25% = ").append(format.format(quarterRoundTripNew)).append("\t50% = ").append(format.format(medianRoundTripNew)).append("\t75% = ").append(format.format(threeQuartersRoundTripNew)).append("\t90% = ").append(format.format(ninetyRoundTripNew)).append("\t98% = ").append(format.format(ninetyEightRoundTripNew)).append("\n");
            }

            if (!roundTripsUpdate.isEmpty()) {
                double[] roundTripsUpdateArr = ArrayUtils.toPrimitive(roundTripsUpdate.toArray(new Double[roundTripsUpdate.size()]));

                double twoRoundTripUpdate = (0 < roundTripsUpdateArr.length) ? StatUtils.percentile(roundTripsUpdateArr, 2.0D) : (1.0D / 0.0D);
                double tenRoundTripUpdate = (0 < roundTripsUpdateArr.length) ? StatUtils.percentile(roundTripsUpdateArr, 10.0D) : (1.0D / 0.0D);
                double quarterRoundTripUpdate = (0 < roundTripsUpdateArr.length) ? StatUtils.percentile(roundTripsUpdateArr, 25.0D) : (1.0D / 0.0D);
                double medianRoundTripUpdate = (0 < roundTripsUpdateArr.length) ? StatUtils.percentile(roundTripsUpdateArr, 50.0D) : (1.0D / 0.0D);
                double threeQuartersRoundTripUpdate = (0 < roundTripsUpdateArr.length) ? StatUtils.percentile(roundTripsUpdateArr, 75.0D) : (1.0D / 0.0D);
                double ninetyRoundTripUpdate = (0 < roundTripsUpdateArr.length) ? StatUtils.percentile(roundTripsUpdateArr, 90.0D) : (1.0D / 0.0D);
                double ninetyEightRoundTripUpdate = (0 < roundTripsUpdateArr.length) ? StatUtils.percentile(roundTripsUpdateArr, 98.0D) : (1.0D / 0.0D);

                str.append("\t\tUPDATE: ").append("size=").append(StringUtils.padWithSpaces(String.valueOf(roundTripsUpdate.size()), 10)).append("\t 2% = ").append(format.format(twoRoundTripUpdate)).append("\t10% = ").append(format.format(tenRoundTripUpdate)).append("\t25% = ").append(format.format(quarterRoundTripUpdate)).append("\t50% = ").append(format.format(medianRoundTripUpdate)).append("\t75% = ").append(format.format(threeQuartersRoundTripUpdate)).append("\t90% = ").append(format.format(ninetyRoundTripUpdate)).append("\t98% = ").append(format.format(ninetyEightRoundTripUpdate)).append("\n");
            }

            if (!roundTripsDelete.isEmpty()) {
                double[] roundTripsDeleteArr = ArrayUtils.toPrimitive(roundTripsDelete.toArray(new Double[roundTripsDelete.size()]));

                double twoRoundTripDelete = (0 < roundTripsDeleteArr.length) ? StatUtils.percentile(roundTripsDeleteArr, 2.0D) : (1.0D / 0.0D);
                double tenRoundTripDelete = (0 < roundTripsDeleteArr.length) ? StatUtils.percentile(roundTripsDeleteArr, 10.0D) : (1.0D / 0.0D);
                double quarterRoundTripDelete = (0 < roundTripsDeleteArr.length) ? StatUtils.percentile(roundTripsDeleteArr, 25.0D) : (1.0D / 0.0D);
                double medianRoundTripDelete = (0 < roundTripsDeleteArr.length) ? StatUtils.percentile(roundTripsDeleteArr, 50.0D) : (1.0D / 0.0D);
                double threeQuartersRoundTripDelete = (0 < roundTripsDeleteArr.length) ? StatUtils.percentile(roundTripsDeleteArr, 75.0D) : (1.0D / 0.0D);
                double ninetyRoundTripDelete = (0 < roundTripsDeleteArr.length) ? StatUtils.percentile(roundTripsDeleteArr, 90.0D) : (1.0D / 0.0D);
                double ninetyEightRoundTripDelete = (0 < roundTripsDeleteArr.length) ? StatUtils.percentile(roundTripsDeleteArr, 98.0D) : (1.0D / 0.0D);

                str.append("\t\tDELETE: ").append("size=").append(StringUtils.padWithSpaces(String.valueOf(roundTripsDelete.size()), 10)).append("\t 2% = ").append(format.format(twoRoundTripDelete)).append("\t10% = ").append(format.format(tenRoundTripDelete)).append("\t25% = ").append(format.format(quarterRoundTripDelete)).append("\t50% = ").append(format.format(medianRoundTripDelete)).append("\t75% = ").append(format.format(threeQuartersRoundTripDelete)).append("\t90% = ").append(format.format(ninetyRoundTripDelete)).append("\t98% = ").append(format.format(ninetyEightRoundTripDelete)).append("\n");
            }

            // Ends the section with a blank line after the last action line.
            str.append("\n");
        }
        return str.toString();
    }


    /**
     * Same percentile line as the overall line of the four-list form, with no breakdown by action;
     * an empty list also gives an empty string.
     */
    private static String createHistogram(List<Double> times, NumberFormat format) {
        StringBuilder str = new StringBuilder();
        if (!times.isEmpty()) {
            double[] arr = ArrayUtils.toPrimitive(times.toArray(new Double[times.size()]));
            double twoRoundTrip = (0 < arr.length) ? StatUtils.percentile(arr, 2.0D) : (1.0D / 0.0D);
            double tenRoundTrip = (0 < arr.length) ? StatUtils.percentile(arr, 10.0D) : (1.0D / 0.0D);
            double quarterRoundTrip = (0 < arr.length) ? StatUtils.percentile(arr, 25.0D) : (1.0D / 0.0D);
            double medianRoundTrip = (0 < arr.length) ? StatUtils.percentile(arr, 50.0D) : (1.0D / 0.0D);
            double threeQuartersRoundTrip = (0 < arr.length) ? StatUtils.percentile(arr, 75.0D) : (1.0D / 0.0D);
            double ninetyRoundTrip = (0 < arr.length) ? StatUtils.percentile(arr, 90.0D) : (1.0D / 0.0D);
            double ninetyEightRoundTrip = (0 < arr.length) ? StatUtils.percentile(arr, 98.0D) : (1.0D / 0.0D);

            str.append("size=").append(StringUtils.padWithSpaces(String.valueOf(times.size()), 10)).append("\t 2% = ").append(format.format(twoRoundTrip)).append("\t10% = ").append(format.format(tenRoundTrip)).append("\t25% = ").append(format.format(quarterRoundTrip)).append("\t50% = ").append(format.format(medianRoundTrip)).append("\t75% = ").append(format.format(threeQuartersRoundTrip)).append("\t90% = ").append(format.format(ninetyRoundTrip)).append("\t98% = ").append(format.format(ninetyEightRoundTrip)).append("\n\n");
        }

        return str.toString();
    }

    /**
     * Encodes each line with the platform default charset and reuses one buffer for every line, so
     * each line must fit in the buffer's capacity.
     */
    private static void writeLineToFW(final FileWrapper fwTrades, final ByteBufferWrapper bbwTradeResult, final String resultStr)
            throws IOException {
        ByteBuffer bb = bbwTradeResult.bb;
        // Resets position and limit so the bytes of the earlier line are overwritten, not added
        // to.
        bb.clear();
        bb.put(resultStr.getBytes());
        // Sets the limit to the bytes just written and the position back to zero, so the write
        // sends only this line and not the unused rest of the buffer.
        bb.flip();
        // Writes at the channel's current position, so lines appear in the file in the order of
        // the calls.
        fwTrades.fc.write(bb);
    }

}
