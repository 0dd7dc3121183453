/*
 * Wraps native trading-gateway functions, reached through JNIWrapper function objects held in
 * OmnetAPIFunctions, as static Java calls for session login, reference data, market-data
 * snapshots, order and quote entry, polling and queries. Each method turns its Java arguments into
 * JNIWrapper parameters together with the caller's sgxState handle, invokes one native function,
 * and reads the resulting Int32 status to build a Java result. Calls that return arrays pass a
 * pointer to an empty void pointer, let the native side store an array address in it, and then
 * cast that address to a typed ComplexArray so elements can be read. Order-related methods return
 * null on success and a message string otherwise, so callers can tell the two apart with a null
 * check. The class keeps no state of its own besides its logger; the sgxState handle and the
 * orders passed in belong to the caller.
 */
package com.dorrovan.mmm.api.omnet.omnetapi;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.popup.SwingClientMessageHandler;
import com.jniwrapper.AnsiString;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int;
import com.jniwrapper.Int32;
import com.jniwrapper.Int64;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt8;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetCompleteSnapshot;
import com.dorrovan.mmm.api.omnet.common.OmnetMarketAndInstrumentGroup;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerInstrumentStatusItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderBook;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTradingStateItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetClearingDate;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetClientTradeBaseAPI;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetComboItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingDataFeed;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingDataOMS;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSgxPriceSnapshot;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetTimeSpec;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetTwoSideQuote;
import com.dorrovan.mmm.api.omnet.oms.OmnetOMS;
import com.dorrovan.mmm.api.omnet.oms.parsers.OmnetOrderChangedAcknowledgement;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class OmnetAPIServices {

    private static final Logger log = Logger.getLogger(OmnetAPIServices.class);

    /**
     * Returned by updateOrder and deleteOrder when the native status is exactly 0 rather than
     * negative.
     */
    public static final String OrderNotInBookRejection = "Order does not exist";
    /**
     * Returned when the native status is a positive amount that differs from the caller's expected
     * amount, meaning part of the order had already been filled.
     */
    public static final String ApprovedAmountLessThanSent = "Approved Amount Less Than Sent";

    /**
     * Returned by sendOrder for a non-IOC order whose acknowledgement shows that it traded, fully
     * or partly, as soon as it was entered.
     */
    public static final String DealOnNew = "Deal";

    /**
     * Returns true for any non-negative login status, so the password-expired (2) and
     * expiration-impending (3) cases still count as a successful login. The password-change dialog
     * does not change the returned value.
     */
    public static boolean loginOmnet(Pointer.Void sgxState, String userName, String password, String address, int port) {

        log.info("Logging in user=" + userName + ", ip=" + address + ", port=" + port);

        Int32 rc = new Int32();

        AnsiString userAS = new AnsiString(userName);
        AnsiString passwordAS = new AnsiString(password);
        AnsiString gateway = new AnsiString(address);
        Int32 portI = new Int32(port);

        // The Parameter[] form is used because this call takes more arguments than the varargs
        // overloads accept, and the array order must match the native signature: state, user,
        // password, gateway, port.
        OmnetAPIFunctions.loginFunction.invoke(rc, new Parameter[]{sgxState, userAS, passwordAS, gateway, portI});

        int rcValue = (int) rc.getValue();

        // 2 = password expired
        if (rcValue == 2) {

            log.warn("Omnet password expired");

            // A visible 1x1 frame serves as the parent window for the input dialog and is hidden
            // again once the loop ends.
            JFrame tempFrame = new JFrame();
            tempFrame.setSize(1, 1);
            tempFrame.setVisible(true);

            boolean success;
            // Keeps asking until a change succeeds or the user cancels; each attempt sends the
            // original login password as the old password.
            do {
                String newPassword = SwingClientMessageHandler.askForText(tempFrame, "Enter new password");

                // A null answer means the dialog was cancelled; break leaves the loop before
                // success is read, so the loop condition never sees an unassigned value.
                if (newPassword == null) {
                    log.info("Password change cancelled");
                    break;
                }

                success = OmnetAPIServices.changePassword(sgxState, password, newPassword);

                if (!success) {
                    log.info("Could not change password");
                } else {
                    log.info("password changed");
                }

            } while (!success);

            tempFrame.setVisible(false);

        } else {

            // 3 = password expiration impending
            if (rcValue == 3) {
                // The user is only told about this case; the login still returns true.
                PlatformUIUtils.reportFatalMsg("Omnet password expiration impending for user " + userName);
            }
        }

        return (rcValue >= 0);
    }

    /**
     * Returns true when the native status is zero or positive.
     */
    public static boolean changePassword(Pointer.Void sgxState, String oldPassword, String newPassword) {

        Int32 rc = new Int32();

        OmnetAPIFunctions.changePasswordFunction.invoke(rc, sgxState, new AnsiString(oldPassword), new AnsiString(newPassword));

        return rc.getValue() >= 0;
    }

    /**
     * Returns true when the native status is zero or positive.
     */
    public static boolean logoutOmnet(Pointer.Void sgxState) {

        Int32 rc = new Int32();

        OmnetAPIFunctions.logoutFunction.invoke(rc, sgxState);

        return rc.getValue() >= 0;
    }

    /**
     * Reads every series from the native side into a new Java list, and also forwards the server
     * time that the same call returns to MarketTimeManager.
     */
    public static List<OmnetSeries> getSeriesList(Pointer.Void sgxState) {
        Int32 arraySize = new Int32();
        // The template element sets the struct layout used to read each entry, and 21000 is the
        // element count this array is created with.
        ComplexArray complexArray = new ComplexArray(new OmnetSeries(), 21000);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        // outerPointer points at arrayVoidPointer, so the native function can write the address of
        // its own series array into arrayVoidPointer.
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        OmnetTimeSpec timeSpec = new OmnetTimeSpec();
        OmnetAPIFunctions.getSeriesFunction.invoke(arraySize, sgxState, outerPointer, new Pointer(timeSpec));

        int size = (int) arraySize.getValue();
        // Must run after invoke: castTo makes arrayPointer refer to the address the native side
        // stored, so the ComplexArray layout is read from native memory rather than from the empty
        // array created above.
        arrayVoidPointer.castTo(arrayPointer);

        ComplexArray seriesArray = (ComplexArray) arrayPointer.getReferencedObject();
        List<OmnetSeries> omnetSeriesList = new ArrayList<OmnetSeries>();

        for (int i = 0; i < size; i++) {
            OmnetSeries series = (OmnetSeries) seriesArray.getElement(i);
            // Each element is cloned before it is added, unlike the snapshot and query methods,
            // which add the array's element objects directly.
            omnetSeriesList.add((OmnetSeries) series.clone());
        }

        long seconds = timeSpec.tvSec.getValue();
        long nanos = timeSpec.tvNSec.getValue();

        // The native time is split into seconds and nanoseconds; for example, tvSec 1 and tvNSec
        // 500000000 give 1500000000 ns, which is 1500 ms after conversion below.
        long nanosSinceEpoch = TimeUnit.SECONDS.toNanos(seconds) + nanos;

        MarketTimeManager.instance.marketTimeChanged(TimeUnit.NANOSECONDS.toMillis(nanosSinceEpoch));

        return omnetSeriesList;
    }

    /**
     * Same pointer-to-pointer pattern as getSeriesList, but no status or time value is returned;
     * the native length alone decides how many combinations are cloned into the list.
     */
    public static List<OmnetComboItem> getCombinationsList(Pointer.Void sgxState) {

        List<OmnetComboItem> omnetComboList = new ArrayList<>();

        Int32 arraySize = new Int32();
        ComplexArray complexArray = new ComplexArray(new OmnetComboItem(), 15000);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        OmnetAPIFunctions.getCombinationsFunction.invoke(arraySize, sgxState, outerPointer);

        int size = (int) arraySize.getValue();
        arrayVoidPointer.castTo(arrayPointer);

        ComplexArray combinationArray = (ComplexArray) arrayPointer.getReferencedObject();

        for (int i = 0; i < size; i++) {

            OmnetComboItem comboItem = (OmnetComboItem) combinationArray.getElement(i);
            omnetComboList.add((OmnetComboItem) comboItem.clone());
        }

        return omnetComboList;
    }

    /**
     * Subscribes to and snapshots every requested market/instrument group in one native call,
     * returning order-book answers and price snapshots together.
     */
    public static OmnetCompleteSnapshot snapAndSubscribeForMarketData(Pointer.Void sgxState, List<OmnetMarketAndInstrumentGroup> marketAndInstrumentGroupList) {

        int marketAndIGSize = marketAndInstrumentGroupList.size();

        // Three parallel byte arrays are built so that index i in each describes the same group;
        // an empty input list gives zero-length arrays and a count of 0.
        PrimitiveArray marketArr = new PrimitiveArray(UInt8.class, marketAndIGSize);
        PrimitiveArray instrumentGroupArr = new PrimitiveArray(UInt8.class, marketAndIGSize);
        PrimitiveArray countriesArr = new PrimitiveArray(UInt8.class, marketAndIGSize);

        for (int i = 0; i < marketAndIGSize; i++) {

            OmnetMarketAndInstrumentGroup marketAndInstrumentGroup = marketAndInstrumentGroupList.get(i);

            // Each value is narrowed to short to fit the UInt8 constructor; values outside 0..255
            // do not fit the unsigned byte the array holds.
            marketArr.setElement(i, new UInt8((short) marketAndInstrumentGroup.market));
            instrumentGroupArr.setElement(i, new UInt8((short) marketAndInstrumentGroup.instrumentGroup));
            countriesArr.setElement(i, new UInt8((short) marketAndInstrumentGroup.country));
        }

        ComplexArray complexArray = new ComplexArray(new OmnetAnswerTotalOrderBook(), 128);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        Int snapshotLen = new Int();
        Pointer snapshotLenPointer = new Pointer(snapshotLen);

        // Price snapshots come back through a second, independent pointer-to-pointer and length
        // pair, handled in the same way as the order-book answers.
        ComplexArray priceComplexArray = new ComplexArray(new OmnetSgxPriceSnapshot(), 8192);

        Pointer priceArrayPointer = new Pointer(priceComplexArray);
        Pointer.Void priceArrayVoidPointer = new Pointer.Void();
        Pointer priceOuterPointer = new Pointer(priceArrayVoidPointer);

        Int priceSnapshotLen = new Int();
        Pointer priceSnapshotLenPointer = new Pointer(priceSnapshotLen);

        Int32 rc = new Int32();

        // Argument order is countries, markets, instrument groups, then the count, which differs
        // from the market, instrument group, country order used when filling the arrays.
        OmnetAPIFunctions.snapAndSubscribeFunction.invoke(rc, new Parameter[]{sgxState, countriesArr, marketArr, instrumentGroupArr, new Int(marketAndIGSize), outerPointer, snapshotLenPointer, priceOuterPointer, priceSnapshotLenPointer});

        // The status in rc is not examined; the two lengths written by the native side alone
        // decide how many entries of each kind are read.
        int size = (int) snapshotLen.getValue();
        arrayVoidPointer.castTo(arrayPointer);

        ComplexArray answersArray = (ComplexArray) arrayPointer.getReferencedObject();
        List<OmnetAnswerTotalOrderBook> answerList = new ArrayList<>();

        for (int i = 0; i < size; i++) {

            OmnetAnswerTotalOrderBook answer = (OmnetAnswerTotalOrderBook) answersArray.getElement(i);
            answerList.add(answer);
        }

        size = (int) priceSnapshotLen.getValue();
        priceArrayVoidPointer.castTo(priceArrayPointer);

        ComplexArray priceSnapshotArray = (ComplexArray) priceArrayPointer.getReferencedObject();
        List<OmnetSgxPriceSnapshot> priceAnswerList = new ArrayList<>();

        for (int i = 0; i < size; i++) {

            OmnetSgxPriceSnapshot answer = (OmnetSgxPriceSnapshot) priceSnapshotArray.getElement(i);
            priceAnswerList.add(answer);
        }

        return new OmnetCompleteSnapshot(answerList, priceAnswerList);
    }

    /**
     * Snapshots one series without subscribing; returns null when the native status is -1,
     * otherwise a snapshot whose price list is null.
     */
    public static OmnetCompleteSnapshot snapshotForSeries(Pointer.Void sgxState, OmnetSeries series) {

        log.info("Starting snapshot for series " + series);
        ComplexArray complexArray = new ComplexArray(new OmnetAnswerTotalOrderBook(), 128);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        Int snapshotLen = new Int();
        Pointer snapshotLenPointer = new Pointer(snapshotLen);
        Int32 rc = new Int32();

        OmnetAPIFunctions.snapshotForSeriesFunction.invoke(rc, new Parameter[]{sgxState, new Pointer(series), outerPointer, snapshotLenPointer});

        if (rc.getValue() == -1) {
            return null;
        }

        int size = (int) snapshotLen.getValue();

        arrayVoidPointer.castTo(arrayPointer);

        ComplexArray answersArray = (ComplexArray) arrayPointer.getReferencedObject();
        List<OmnetAnswerTotalOrderBook> answerList = new ArrayList<>();

        for (int i = 0; i < size; i++) {

            OmnetAnswerTotalOrderBook answer = (OmnetAnswerTotalOrderBook) answersArray.getElement(i);
            answerList.add(answer);
        }

        // The second argument is null because this native call returns no price snapshots.
        return new OmnetCompleteSnapshot(answerList, null);
    }

    /**
     * Sends a new order and, when the order stays in the market, stores the returned exchange ID
     * on the order; returns null on success, the native error text, or DealOnNew.
     */
    public static String sendOrder(Pointer.Void sgxState,
                                   OmnetSeries series,
                                   Order order,
                                   int amount,
                                   int price,
                                   BuySell buySell,
                                   String account,
                                   String userRef,
                                   OrderType orderType,
                                   ExecutionType executionType) {

        Int32 status = new Int32();
        Int64 orderId = new Int64();
        // A 1000-character buffer that the native side fills with error text; its content is
        // returned as the rejection message.
        AnsiString errorMsg = new AnsiString(1000);

        OmnetAPIFunctions.sendOrderFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(series),
                new Int(amount),
                new Int(price),
                new Int(OmnetCommonUtils.getBuySellCode(buySell)),
                new AnsiString(account),
                new AnsiString(userRef),
                new Int(OmnetCommonUtils.getOrderTypeCode(orderType)),
                new Int(OmnetCommonUtils.getExecutionTypeCode(executionType)),
                new Pointer(orderId),
                errorMsg});

        int rc = (int) status.getValue();

        // The status is mapped to an acknowledgement whose orderInMarket flag and name drive both
        // the log line and the branches below.
        OmnetOrderChangedAcknowledgement changedAcknowledgement = OmnetOrderChangedAcknowledgement.getById(rc);

        boolean orderInMarket = changedAcknowledgement.orderInMarket;
        String rcText = changedAcknowledgement.name();
        // Built from the Int64 output holder itself, which the native call filled through the
        // pointer passed above.
        String orderIdStr = String.valueOf(orderId);

        log.info("New order status: " + rcText + " (" + rc + "), OrderId=" + orderIdStr);

        // An IOC order that is not in the market is not treated as rejected, since
        // immediate-or-cancel orders are expected to leave the book; it falls through to the ID
        // and fill handling below.
        if (!orderInMarket && !executionType.equals(ExecutionType.IOC)) {
            return errorMsg.getValue();
        }

        // A non-IOC order acknowledged as AllClosed or one of the
        // partially-placed-partially-closed states returns DealOnNew before its ID is stored on
        // the order.
        if (!executionType.equals(ExecutionType.IOC) &&
                (changedAcknowledgement.equals(OmnetOrderChangedAcknowledgement.AllClosed) ||
                        changedAcknowledgement.equals(OmnetOrderChangedAcknowledgement.PartiallyPlacedPartiallyClosed) ||
                        changedAcknowledgement.equals(OmnetOrderChangedAcknowledgement.PartiallyPlacedPartiallyClosedCircuitBreak))) {
            return DealOnNew;
        }

        order.setId(orderIdStr);

        // An IOC order that fully traded on entry has nothing left, so its remaining amount is set
        // to 0 here.
        if(executionType.equals(ExecutionType.IOC) && changedAcknowledgement.equals(OmnetOrderChangedAcknowledgement.AllClosed)) {
            order.omnetLeftAmount = 0;
        }

        return null;
    }

    /**
     * Changes an order's amount by deltaAmount and sets its price and user reference; a positive
     * native status is the number of contracts the order had just before the change.
     */
    public static String updateOrder(OmnetOMS oms, Pointer.Void sgxState,
                                     String orderId,
                                     OmnetSeries series,
                                     int deltaAmount,
                                     int newPrice,
                                     String newUserRef,
                                     String account,
                                     BuySell buySell,
                                     int amountBeforeUpdate) {
        Int32 status = new Int32();
        // Long.valueOf throws NumberFormatException when orderId is not a decimal number, before
        // any native call is made.
        Int64 orderIdLong = new Int64(Long.valueOf(orderId));
        AnsiString errorMsg = new AnsiString(1000);

        OmnetAPIFunctions.updateOrderFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(series),
                new Pointer(orderIdLong),
                new Int(OmnetCommonUtils.getBuySellCode(buySell)),
                new Int(deltaAmount),
                new Int(newPrice),
                new AnsiString(account),
                new AnsiString(newUserRef),
                errorMsg});

        int rc = (int) status.getValue();

        if (rc > 0) {
            log.info("Order updated. Number of contracts before change: " + rc + ", OrderId=" + orderId);

            // A mismatch means contracts were filled before the update landed; for example,
            // amountBeforeUpdate 10 and rc 7 record a fill of 3 and return
            // ApprovedAmountLessThanSent.
            if (rc != amountBeforeUpdate) {
                // orderUpdateWithFill is shared with the OMS, so each write is done while holding
                // that map's lock; the key is newUserRef followed by orderId.
                synchronized (oms.orderUpdateWithFill) {
                    oms.orderUpdateWithFill.put(newUserRef + orderId, amountBeforeUpdate - rc);
                }
                return ApprovedAmountLessThanSent;
            }

            return null;

        } else {

            log.error("Order update failed, rc=" + rc +
                    ", error msg=" + errorMsg.getValue() + ", OrderId=" + orderId);

            // A status of 0 is reported as OrderNotInBookRejection; a negative status returns the
            // native error text.
            return rc == 0 ? OrderNotInBookRejection : errorMsg.getValue();
        }
    }

    /**
     * Cancels one order; a positive native status is the quantity that was actually cancelled.
     */
    public static String deleteOrder(Pointer.Void sgxState,
                                     String orderId,
                                     Order order,
                                     OmnetSeries series,
                                     String account,
                                     BuySell buySell,
                                     int amountBeforeDelete) {
        Int32 status = new Int32();
        AnsiString errorMsg = new AnsiString(1000);
        Int64 orderIdLong = new Int64(Long.valueOf(orderId));

        OmnetAPIFunctions.deleteOrderFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(series),
                new Pointer(orderIdLong),
                new AnsiString(account),
                new Int(buySell.isBuy() ? 1 : 2),
                errorMsg});

        int rc = (int) status.getValue();

        if (rc > 0) {

            log.info("Order deleted. Canceled quantity: " + rc + " orderId: " + orderId);

            // Cancelling less than expected means the remainder was already filled; for example,
            // amountBeforeDelete 10 and rc 4 leave omnetLeftAmount at 6 and return
            // ApprovedAmountLessThanSent.
            if (rc != amountBeforeDelete) {
                order.omnetLeftAmount = amountBeforeDelete - rc;
                return ApprovedAmountLessThanSent;
            }

            return null;

        } else {

            log.error("Order deletion failed, rc=" + rc + ", error message=" + errorMsg.getValue());
            return rc == 0 ? OrderNotInBookRejection : errorMsg.getValue();
        }
    }

    /**
     * Deletes every open order for the account within one commodity, market and country, returning
     * null on success or the native error text.
     */
    public static String deleteAllOpenOrders(Pointer.Void sgxState,
                                             String account,
                                             long market,
                                             long country,
                                             long commodity) {
        Int32 status = new Int32();
        AnsiString errorMsg = new AnsiString(1000);

        // A fresh series with only commodity, market and country set serves as the filter; its
        // other fields keep their default values.
        OmnetSeries series = new OmnetSeries();
        series.commodity.setValue(commodity);
        series.market.setValue(market);
        series.country.setValue(country);

        OmnetAPIFunctions.deleteAllOpenOrdersFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(series),
                new AnsiString(account),
                errorMsg});

        int rc = (int) status.getValue();

        // Zero counts as success here, meaning no open orders matched; a positive status is the
        // number deleted.
        if (rc >= 0) {

            log.info("Delete all open orders deleted. Deleted: " + rc);

            return null;

        } else {

            log.error("Delete all open orders failed, rc=" + rc + ", error message=" + errorMsg.getValue());
            return errorMsg.getValue();
        }
    }

    /**
     * Sends a price quotation against an existing order ID; success is decided only by the
     * acknowledgement's orderInMarket flag.
     */
    public static String sendPriceQuotation(Pointer.Void sgxState,
                                            OmnetSeries series,
                                            String orderId,
                                            int amount,
                                            int price,
                                            BuySell buySell,
                                            String account,
                                            String userRef,
                                            OrderType orderType) {
        Int32 status = new Int32();
        Int64 orderIdLong = new Int64(Long.valueOf(orderId));
        // Receives the order ID assigned by the native side; it is only logged and is not
        // returned.
        Int64 orderIdRC = new Int64();
        AnsiString errorMsg = new AnsiString(1000);

        OmnetAPIFunctions.priceQuotationFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(orderIdLong),
                new Pointer(series),
                new Int(amount),
                new Int(price),
                new Int(OmnetCommonUtils.getBuySellCode(buySell)),
                new AnsiString(account),
                new AnsiString(userRef),
                new Int(OmnetCommonUtils.getOrderTypeCode(orderType)),
                new Pointer(orderIdRC),
                errorMsg});

        int rc = (int) status.getValue();

        OmnetOrderChangedAcknowledgement changedAcknowledgement = OmnetOrderChangedAcknowledgement.getById(rc);

        String rcText = changedAcknowledgement.name();
        boolean orderInMarket = changedAcknowledgement.orderInMarket;

        log.info("Price Quotation status: " + rcText + " (" + rc + "), OrderId=" + orderIdRC.getValue());

        if (orderInMarket) {
            return null;
        } else {
            return errorMsg.getValue();
        }
    }

    /**
     * Sends one bid/ask quote for a series and decodes the resulting status bits into separate bid
     * and ask outcomes.
     */
    public static TwoSidedQuoteTransactionStatus twoSidedPriceQuote(Pointer.Void sgxState,
                                                                    OmnetSeries series,
                                                                    String account,
                                                                    OrderType orderType,
                                                                    String userRef,
                                                                    String quoteId,
                                                                    int bidPrice,
                                                                    int bidAmount,
                                                                    int askPrice,
                                                                    int askAmount,
                                                                    boolean isDelete) {

        Int32 status = new Int32();
        AnsiString errorMsg = new AnsiString(1000);
        // Built through the same helper that callers use when preparing entries for
        // twoSidedPriceQuoteBlock.
        OmnetTwoSideQuote twoSideQuote = OmnetAPIServices.createTwoSidedQuote(series, orderType, quoteId, bidPrice, bidAmount, askPrice, askAmount);

        OmnetAPIFunctions.twoSidedPriceQuoteFunction.invoke(status, new Parameter[]{
                sgxState,
                new AnsiString(account),
                new AnsiString(userRef),
                new Pointer(twoSideQuote),
                errorMsg});

        long rc = status.getValue();

        log.info("TwoSidedPriceQuote rc=" + rc);

        // isDelete sets the starting value of both flags before the status bits are decoded.
        return twoSidedPriceQuoteSucceeded(rc, isDelete, errorMsg.getValue());
    }

    /**
     * Packs one series quote into the struct form used by both the single and the block quote
     * calls; quoteId must be a decimal number or Long.valueOf throws.
     */
    public static OmnetTwoSideQuote createTwoSidedQuote(OmnetSeries series,
                                                        OrderType orderType,
                                                        String quoteId,
                                                        int bidPrice,
                                                        int bidAmount,
                                                        int askPrice,
                                                        int askAmount) {

        Int64 quoteIdLong = new Int64(Long.valueOf(quoteId));

        return new OmnetTwoSideQuote(series, new Pointer(quoteIdLong), new Int(bidPrice), new Int(bidAmount), new Int(askPrice), new Int(askAmount), new Int(OmnetCommonUtils.getOrderTypeCode(orderType)));
    }

    /**
     * Sends many quotes in one native call, copying the list into a native struct array of exactly
     * the list's size.
     */
    public static TwoSidedQuoteBlockTransactionStatus twoSidedPriceQuoteBlock(Pointer.Void sgxState,
                                                                              String account,
                                                                              String userRef,
                                                                              List<OmnetTwoSideQuote> twoSideQuoteList) {

        int size = twoSideQuoteList.size();

        // Sized to the list, so an empty list produces a zero-length array and a count of 0.
        ComplexArray quotesArr = new ComplexArray(new OmnetTwoSideQuote(), size);

        int counter = 0;

        // counter ends equal to size and is used only in the success log line.
        for (OmnetTwoSideQuote quote : twoSideQuoteList) {
            quotesArr.setElement(counter, quote);
            counter++;
        }

        Int32 status = new Int32();
        AnsiString errorMsg = new AnsiString(1000);

        Int64 orderIdRC = new Int64();

        OmnetAPIFunctions.twoSidedPriceQuoteBlockFunction.invoke(status, new Parameter[]{
                sgxState,
                new AnsiString(account),
                new AnsiString(userRef),
                new Pointer(quotesArr),
                new Int(size),
                new Pointer(orderIdRC),
                errorMsg});

        long rc = status.getValue();

        // A non-negative status is the number of quotes that were updated.
        if (rc >= 0) {
            log.info("TwoSidedPriceQuoteBlock succeeded, updated " + rc + " quotes out of total " + counter);
        } else {
            log.info("TwoSidedPriceQuoteBlock failed, rc=" + rc + ", error message=" + errorMsg);
        }

        // The output ID is turned into a string even when the call failed, so callers should check
        // success first.
        return new TwoSidedQuoteBlockTransactionStatus(rc >= 0, errorMsg.getValue(), String.valueOf(orderIdRC.getValue()));
    }

    /**
     * Returns true only for a strictly positive native status, unlike login and logout, which also
     * accept 0.
     */
    public static boolean readyToTrade(Pointer.Void sgxState) {

        Int32 rc = new Int32();

        OmnetAPIFunctions.readyToTradeFunction.invoke(rc, sgxState);

        return rc.getValue() > 0;
    }

    /**
     * Returns true only for a strictly positive native status.
     */
    public static boolean subscribeForTradingBroadcasts(Pointer.Void sgxState) {

        Int32 rc = new Int32();

        OmnetAPIFunctions.subscribeForTradingBroadcastsFunction.invoke(rc, sgxState);

        return rc.getValue() > 0;
    }

    /**
     * Starts the native polling thread and reads the returned address as an OmnetPollingDataFeed
     * struct.
     */
    public static OmnetPollingDataFeed startPollingFeed(Pointer.Void sgxState) {

        Pointer pollingDataPointer = new Pointer(OmnetPollingDataFeed.class);
        Pointer.Void voidPointer = new Pointer.Void();

        // The same native function is used by startPollingOMS; only the struct type the returned
        // address is read as differs between the two.
        OmnetAPIFunctions.startPollingThreadFunction.invoke(voidPointer, sgxState);

        // Makes pollingDataPointer refer to the address the native call returned, so the struct is
        // read from native memory.
        voidPointer.castTo(pollingDataPointer);

        return (OmnetPollingDataFeed) pollingDataPointer.getReferencedObject();
    }

    /**
     * Same native call as startPollingFeed, but the result is read through the OmnetPollingDataOMS
     * layout.
     */
    public static OmnetPollingDataOMS startPollingOMS(Pointer.Void sgxState) {

        Pointer pollingDataPointer = new Pointer(OmnetPollingDataOMS.class);
        Pointer.Void voidPointer = new Pointer.Void();

        OmnetAPIFunctions.startPollingThreadFunction.invoke(voidPointer, sgxState);

        voidPointer.castTo(pollingDataPointer);

        return (OmnetPollingDataOMS) pollingDataPointer.getReferencedObject();
    }

    /**
     * Blocks in native code until the next event is signalled; returns true only for a strictly
     * positive status.
     */
    public static boolean sleepUntilNewEvent(Pointer.Void sgxState) {

        Int32 rc = new Int32();

        OmnetAPIFunctions.sleepUntilNewEventFunction.invoke(rc, sgxState);

        return rc.getValue() > 0;
    }

    /**
     * Returns the clearing date struct filled by the native side, or null when the status is not
     * positive.
     */
    public static OmnetClearingDate queryClearingDate(Pointer.Void sgxState) {
        Int32 rc = new Int32();

        Pointer pointer = new Pointer(new OmnetClearingDate());

        OmnetAPIFunctions.queryClearingDateFunction.invoke(rc, sgxState, pointer);

        if (rc.getValue() > 0) {
            return (OmnetClearingDate) pointer.getReferencedObject();
        } else {
            log.error("Could not query clearing date");
            return null;
        }
    }

    /**
     * Returns the trading states reported by the native side; on a non-positive status it logs an
     * error and returns an empty list.
     */
    public static List<OmnetAnswerTradingStateItem> queryTradingStates(Pointer.Void sgxState) {

        List<OmnetAnswerTradingStateItem> items = new ArrayList<OmnetAnswerTradingStateItem>();

        Int32 arraySize = new Int32();
        ComplexArray complexArray = new ComplexArray(new OmnetAnswerTradingStateItem(), 1000);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        Int32 rc = new Int32();

        // Unlike getSeriesList, the array length is returned through a pointer argument and the
        // status through rc.
        OmnetAPIFunctions.queryTradingStatesFunction.invoke(rc, sgxState, outerPointer, new Pointer(arraySize));

        if (rc.getValue() > 0) {
            // The cast and reads happen only on success, so a failed call never reads the array
            // address.
            arrayVoidPointer.castTo(arrayPointer);

            ComplexArray statesArray = (ComplexArray) arrayPointer.getReferencedObject();

            int size = (int) arraySize.getValue();

            for (int i = 0; i < size; i++) {
                OmnetAnswerTradingStateItem result = (OmnetAnswerTradingStateItem) statesArray.getElement(i);
                items.add(result);
            }
        } else {
            log.error("Could not trading states");
        }

        return items;
    }

    /**
     * Queries instrument trading status for one country, market and level; any non-positive status
     * gives an empty list.
     */
    public static List<OmnetAnswerInstrumentStatusItem> queryInstrumentStatus(Pointer.Void sgxState, int country, int market, int level) {

        List<OmnetAnswerInstrumentStatusItem> items = new ArrayList<OmnetAnswerInstrumentStatusItem>();

        Int32 arraySize = new Int32();


        ComplexArray complexArray = new ComplexArray(new OmnetAnswerInstrumentStatusItem(), 1000);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        Int32 rc = new Int32();

        OmnetAPIFunctions.queryInstrumentStatusFunction.invoke(rc, new Parameter[]{sgxState, new Int32(country), new Int32(market), new Int32(level), outerPointer, new Pointer(arraySize)});

        if (rc.getValue() > 0) {
            arrayVoidPointer.castTo(arrayPointer);

            ComplexArray statesArray = (ComplexArray) arrayPointer.getReferencedObject();

            int size = (int) arraySize.getValue();

            for (int i = 0; i < size; i++) {
                OmnetAnswerInstrumentStatusItem result = (OmnetAnswerInstrumentStatusItem) statesArray.getElement(i);
                items.add(result);
            }
        } else {
            log.error("Could not query instrument trading status");
        }

        return items;
    }

    /**
     * Requests trades in the sequence range fromSeq..toSeq for one country, market and instrument
     * group on the given clearing date.
     */
    public static List<OmnetClientTradeBaseAPI> queryMissingTrades(Pointer.Void sgxState, long country, long market, long instrumentGroup, int fromSeq, int toSeq, String clearingDate) {

        Int32 arraySize = new Int32();


        ComplexArray complexArray = new ComplexArray(new OmnetClientTradeBaseAPI(), 1000);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        Int32 rc = new Int32();

        // The long identifiers are narrowed to short and wrapped as unsigned bytes, so values
        // above 255 do not fit these arguments.
        OmnetAPIFunctions.queryMissingTradesFunction.invoke(rc, new Parameter[]{sgxState, new UInt8((short) country), new UInt8((short) market), new UInt8((short) instrumentGroup), new Int(fromSeq), new Int(toSeq), new AnsiString(clearingDate), outerPointer, new Pointer(arraySize)});

        long size = arraySize.getValue();

        // rc is only logged; the returned length alone decides how many trades are read, whatever
        // the status.
        log.info("queryMissingTrades rc=" + rc.getValue() + " size=" + size);
        arrayVoidPointer.castTo(arrayPointer);

        ComplexArray tradesArray = (ComplexArray) arrayPointer.getReferencedObject();

        List<OmnetClientTradeBaseAPI> trades = new ArrayList<OmnetClientTradeBaseAPI>();

        for (int i = 0; i < size; i++) {

            OmnetClientTradeBaseAPI trade = (OmnetClientTradeBaseAPI) tradesArray.getElement(i);
            trades.add(trade);
        }

        return trades;
    }

    /**
     * Lists the account's orders reported by the native side; the status is only logged and the
     * returned length decides how many items are read.
     */
    public static List<OmnetAnswerTotalOrderItem> queryTotalOrders(Pointer.Void sgxState, String account) {

        List<OmnetAnswerTotalOrderItem> answers = new ArrayList<>();

        Int32 arraySize = new Int32();


        ComplexArray complexArray = new ComplexArray(new OmnetAnswerTotalOrderItem(), 1000);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        Int32 rc = new Int32();

        OmnetAPIFunctions.queryTotalOrdersFunction.invoke(rc, new Parameter[]{sgxState, new AnsiString(account), outerPointer, new Pointer(arraySize)});

        int size = (int) arraySize.getValue();

        log.info("queryTotalOrders rc=" + rc.getValue() + ", size=" + size);

        arrayVoidPointer.castTo(arrayPointer);

        ComplexArray seriesArray = (ComplexArray) arrayPointer.getReferencedObject();

        for (int i = 0; i < size; i++) {

            OmnetAnswerTotalOrderItem result = (OmnetAnswerTotalOrderItem) seriesArray.getElement(i);
            answers.add(result);
        }

        return answers;
    }

    /**
     * Same as queryTotalOrders but calls the native inactive-orders query; entries use the same
     * item struct.
     */
    public static List<OmnetAnswerTotalOrderItem> queryInactiveOrders(Pointer.Void sgxState, String account) {

        List<OmnetAnswerTotalOrderItem> answers = new ArrayList<>();

        Int32 arraySize = new Int32();

        ComplexArray complexArray = new ComplexArray(new OmnetAnswerTotalOrderItem(), 1000);

        Pointer arrayPointer = new Pointer(complexArray);
        Pointer.Void arrayVoidPointer = new Pointer.Void();
        Pointer outerPointer = new Pointer(arrayVoidPointer);

        Int32 rc = new Int32();

        OmnetAPIFunctions.queryInactiveOrdersFunction.invoke(rc, new Parameter[]{sgxState, new AnsiString(account), outerPointer, new Pointer(arraySize)});

        int size = (int) arraySize.getValue();

        log.info("queryInactiveOrders rc=" + rc.getValue() + ", size=" + size);

        arrayVoidPointer.castTo(arrayPointer);

        ComplexArray seriesArray = (ComplexArray) arrayPointer.getReferencedObject();

        for (int i = 0; i < size; i++) {

            OmnetAnswerTotalOrderItem result = (OmnetAnswerTotalOrderItem) seriesArray.getElement(i);
            answers.add(result);
        }

        return answers;
    }

    /**
     * Deletes one inactive order; only a strictly positive status counts as success, otherwise the
     * native error text is returned.
     */
    public static String deleteInactiveOrder(Pointer.Void sgxState,
                                             String orderId,
                                             OmnetSeries series,
                                             String account,
                                             BuySell buySell) {
        Int32 status = new Int32();
        AnsiString errorMsg = new AnsiString(1000);
        Int64 orderIdLong = new Int64(Long.valueOf(orderId));

        OmnetAPIFunctions.deleteInactiveOrderFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(series),
                new Pointer(orderIdLong),
                new AnsiString(account),
                new Int(buySell.isBuy() ? 1 : 2),
                errorMsg});

        int rc = (int) status.getValue();

        // The acknowledgement name is looked up before the status is checked and is used only in
        // the success log line.
        String statusMessage = OmnetOrderChangedAcknowledgement.getById(rc).name();

        if (rc > 0) {

            log.info("Inactive Order deleted. status: " + statusMessage + " (" + rc + ")");

            return null;

        } else {

            log.info("Inactive Order deletion failed, rc=" + rc + ", error message=" + errorMsg.getValue());
            return errorMsg.getValue();
        }
    }

    /**
     * Deletes all inactive orders for the account within one commodity, market and country, using
     * a series that carries only those three fields as the filter.
     */
    public static String deleteAllInactiveOrders(Pointer.Void sgxState,
                                                 String account,
                                                 long market,
                                                 long country,
                                                 long commodity) {
        Int32 status = new Int32();
        AnsiString errorMsg = new AnsiString(1000);

        OmnetSeries series = new OmnetSeries();
        series.commodity.setValue(commodity);
        series.market.setValue(market);
        series.country.setValue(country);

        OmnetAPIFunctions.deleteAllInactiveOrdersFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(series),
                new AnsiString(account),
                errorMsg});

        int rc = (int) status.getValue();

        OmnetOrderChangedAcknowledgement changedAcknowledgement = OmnetOrderChangedAcknowledgement.getById(rc);

        // Zero counts as success here, as in deleteAllOpenOrders.
        if (rc >= 0) {

            log.info("Delete all inactive orders deleted. status: " + changedAcknowledgement.name());

            return null;

        } else {

            log.info("Delete all inactive orders failed, rc=" + rc + ", error message=" + errorMsg.getValue());
            return errorMsg.getValue();
        }
    }

    /**
     * Activates an inactive order; any non-negative status counts as success and returns null.
     */
    public static String activateOrder(Pointer.Void sgxState,
                                       String orderId,
                                       OmnetSeries series,
                                       BuySell buySell) {
        Int32 status = new Int32();
        Int64 orderIdLong = new Int64(Long.valueOf(orderId));
        AnsiString errorMsg = new AnsiString(1000);

        OmnetAPIFunctions.activateOrderFunction.invoke(status, new Parameter[]{
                sgxState,
                new Pointer(series),
                new Pointer(orderIdLong),
                new Int(OmnetCommonUtils.getBuySellCode(buySell)),
                errorMsg});

        int rc = (int) status.getValue();

        String statusMessage = OmnetOrderChangedAcknowledgement.getById(rc).name();

        if (rc >= 0) {

            log.info("Order Activated. status: " + statusMessage + " (" + rc + ")");

            return null;

        } else {

            log.info("Order activation failed, rc=" + rc + ", error msg=" + errorMsg.getValue());
            return errorMsg.getValue();
        }
    }

    // rc is a bit mask: ask flags in the low bits (0x1..0x10), bid flags above (0x20..0x200)
    private static TwoSidedQuoteTransactionStatus twoSidedPriceQuoteSucceeded(long rc, boolean isDelete, String errorMsg) {

        TwoSidedQuoteTransactionStatus status = new TwoSidedQuoteTransactionStatus(errorMsg, isDelete);

        if (rc == -1) {

            status.askOk = false;
            status.bidOk = false;

        } else {

            // For each side, bits are checked in a set order: the first pair, then placed, then
            // circuit break, so a later match overrides an earlier one. For example, rc 0x44 sets
            // askOk from the placed bit and bidOk from the closed bit, both true.
            if ((rc & 0x1) != 0 && (rc & 0x2) != 0) {
                log.info("Ask partially closed, nothing placed");
                status.askOk = false;
            } else {
                if ((rc & 0x1) != 0) {
                    log.info("Ask not placed not closed");
                    status.askOk = false;
                } else {
                    if ((rc & 0x2) != 0) {
                        log.info("Ask closed");
                        status.askOk = true;
                    }
                }
            }

            if ((rc & 0x4) != 0) {
                log.info("Ask placed");
                status.askOk = true;
            }

            // Checked after the placed bit, so a circuit break leaves askOk false even when 0x4 is
            // also set.
            if ((rc & 0x10) != 0) {
                log.info("Circuit break for ask");
                status.askOk = false;
            }

            // The bid bits mirror the ask bits shifted left by five positions: 0x20 pairs with
            // 0x1, 0x40 with 0x2 and 0x80 with 0x4.
            if ((rc & 0x20) != 0 && (rc & 0x40) != 0) {
                log.info("Bid partially closed, nothing placed");
                status.bidOk = false;
            } else {
                if ((rc & 0x20) != 0) {
                    log.info("Bid not placed not closed");
                    status.bidOk = false;
                } else {
                    if ((rc & 0x40) != 0) {
                        log.info("Bid closed");
                        status.bidOk = true;
                    }
                }
            }

            if ((rc & 0x80) != 0) {
                log.info("Bid placed");
                status.bidOk = true;
            }

            // Checked last for the bid side, so it overrides any earlier bid result.
            if ((rc & 0x200) != 0) {
                log.info("Circuit break for bid");
                status.bidOk = false;
            }
        }

        return status;
    }

    /**
     * Result of twoSidedPriceQuoteBlock: success is true when the native status was non-negative,
     * and orderId is the string form of the native output ID.
     */
    public static class TwoSidedQuoteBlockTransactionStatus {
        public final boolean success;
        public final String errorMsg;
        public final String orderId;

        public TwoSidedQuoteBlockTransactionStatus(boolean success, String errorMsg, String orderId) {

            this.success = success;
            this.errorMsg = errorMsg;
            this.orderId = orderId;
        }
    }

    /**
     * Result of a single two-sided quote; bidOk and askOk stay mutable because
     * twoSidedPriceQuoteSucceeded sets them after construction.
     */
    public static class TwoSidedQuoteTransactionStatus {
        public boolean bidOk;
        public boolean askOk;
        public final String errorMsg;

        public TwoSidedQuoteTransactionStatus(String errorMsg, boolean isDelete) {

            this.errorMsg = errorMsg;
            // Both sides start at isDelete, so for a delete a status with no relevant bits leaves
            // both sides reported as true, and for a new quote both stay false.
            this.bidOk = isDelete;
            this.askOk = isDelete;
        }
    }
}
