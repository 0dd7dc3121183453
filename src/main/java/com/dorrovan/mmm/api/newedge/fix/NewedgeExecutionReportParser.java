/*
 * Refines the FIX 4.4 execution-report parser for this broker's messages. It flags orders reported
 * as one leg of a spread and resolves the traded instrument from Symbol, CFICode and maturity
 * through NewedgeSymbolProvider's reverse maps and the OMS markets manager. It also treats a
 * pending cancel or replace carrying a fill as approved, and puts orders back to approved when
 * their cancel is rejected. Every lookup that fails along the way ends in null.
 */
package com.dorrovan.mmm.api.newedge.fix;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix44ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

import quickfix.CharField;
import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.field.ClOrdID;
import quickfix.field.OrdStatus;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.OrderCancelReject;

public class NewedgeExecutionReportParser extends Fix44ExecutionReportParser {

    @SuppressWarnings("unused")
    private static final Logger log = Logger.getLogger(NewedgeExecutionReportParser.class);

    public NewedgeExecutionReportParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
        Order order = super.parseOrder(executionReport);
        if (order != null) {
            // The presence check comes first because getField throws FieldNotFound when the tag is
            // absent.
            if (executionReport.isSetField(442)) { //multi-leg reporting indicator
                if (executionReport.getField(new CharField(442)).getValue() == '2') {
                    order.setSingleLegOfSpread(true);
                    // Math.round returns a long, which is cast to int; a LastQty of 2.5 becomes 3
                    // and 4.0 becomes 4.
                    order.setSingleLegLastShares((int)Math.round(executionReport.getLastQty().getValue()));
                }
            }
        }
        return order;
    }

    @Override
    protected Tradable getTradable(ExecutionReport executionReport) throws FieldNotFound {
        String symbol = executionReport.getSymbol().getValue();
        String cfiCode = executionReport.getCFICode().getValue();
        if (cfiCode.startsWith(QuickFixConstants.CALL_CFI_CODE.getValue()) || cfiCode.startsWith(QuickFixConstants.PUT_CFI_CODE.getValue())) {
            // An option symbol maps to both a base asset and a period type, so a weekly symbol
            // selects the strike group for that week rather than the monthly one.
            Pair<BaseAsset, OptionPeriodType> pair = NewedgeSymbolProvider.optionSymbolsOpp.get(symbol);
            if (pair != null) {
                BaseAsset baseAsset = pair.getFirst();
                OptionPeriodType periodType = pair.getSecond();
                OptionsMarket optionsMarket = oms.getMarketsManager().getOptionsMarket(baseAsset);
                if (optionsMarket != null) {
                    String maturityMonthYear = executionReport.getMaturityMonthYear().getValue();
                    // MaturityMonthYear is read as YYYYMM: "202406" gives month id 6 and year
                    // 2024.
                    Month month = Month.fromId(Integer.parseInt(maturityMonthYear.substring(4)));
                    int yearNum = Integer.parseInt(maturityMonthYear.substring(0, 4));
                    StrikeGroup sg = optionsMarket.getStrikeGroupByPeriod(month.getName(), yearNum, periodType);
                    if (sg != null) {
                        double strikePrice = executionReport.getStrikePrice().getValue();
                        // The prefix is tested again so the matching side of the strike is
                        // returned.
                        boolean call = cfiCode.startsWith(QuickFixConstants.CALL_CFI_CODE.getValue());
                        // The strike is looked up as a float, which is the key type
                        // StrikeGroup.getStrike takes.
                        Strike strike = sg.getStrike((float)strikePrice);
                        if (strike != null) {
                            return call ? strike.getCall() : strike.getPut();
                        }
                    }
                }
            }
        } else if (cfiCode.startsWith(QuickFixConstants.FUTURE_CFI_CODE.getValue())) {
            // Futures and multi-leg reports share the futures symbol table, so "TXF" resolves to
            // the same base asset in either branch.
            BaseAsset baseAsset = NewedgeSymbolProvider.futureSymbolsOpp.get(symbol);
            if (baseAsset != null) {
                FutureMarket futureMarket = oms.getMarketsManager().getFutureMarket(baseAsset);
                if (futureMarket != null) {
                    String maturityMonthYear = executionReport.getMaturityMonthYear().getValue();
                    Month month = Month.fromId(Integer.parseInt(maturityMonthYear.substring(4)));
                    int yearNum = Integer.parseInt(maturityMonthYear.substring(0, 4));
                    return futureMarket.getFutureForMonthAndYear(month.getName(), yearNum);
                }
            }
        }
        else if (cfiCode.startsWith(QuickFixConstants.MLEG_CFI_CODE.getValue())) {
            // A multi-leg instrument is identified by the month indices of its legs' futures, not
            // by its own symbol.
            BaseAsset baseAsset = NewedgeSymbolProvider.futureSymbolsOpp.get(symbol);
            if (baseAsset != null) {
                MultiLegMarket multiLegMarket = oms.getMarketsManager().getMultiLegMarket(baseAsset);
                if (multiLegMarket != null) {
                    // When the report carries a leg group, the instrument is rebuilt from its
                    // legs. Otherwise it is taken from an order the account already knows.
                    if (executionReport.isSetNoLegs()) {
                        FutureMarket futureMarket = oms.getMarketsManager().getFutureMarket(baseAsset);
                        int noLegs = executionReport.getNoLegs().getValue();
                        int[] futures = new int[noLegs];
                        for (int legInd=0; legInd < noLegs; legInd++) {
                            // Group 555 is NoLegs and group indices are 1-based, hence legInd+1.
                            // Tag 610 inside each leg is LegMaturityMonthYear, in the same YYYYMM
                            // form.
                            Group leg = executionReport.getGroup(legInd+1, 555);
                            String maturityMonthYear = leg.getString(610);
                            Month month = Month.fromId(Integer.parseInt(maturityMonthYear.substring(4)));
                            int yearNum = Integer.parseInt(maturityMonthYear.substring(0, 4));
                            Future future = futureMarket.getFutureForMonthAndYear(month.getName(), yearNum);
                            // If any single leg has no listed future, the whole multi-leg is
                            // unresolved.
                            if (future == null) {
                                return null;
                            }
                            // Indices are stored in report order. The multi-leg lookup therefore
                            // depends on legs arriving in the order the market keys them.
                            futures[legInd] = future.getMonthSettings().getIndex();
                        }
                        return multiLegMarket.getMultiLeg(futures);
                    } else {
                        // The fallback tries three registries in turn: sent orders by ClOrdID as
                        // user reference, then orders by broker OrderID, then pending-cancel
                        // orders by the same OrderID.
                        String userRef = executionReport.get(new ClOrdID()).getValue();
                        OMSAccount account = oms.getAccount(executionReport.getAccount().getValue());
                        if (account != null) {
                            Order order = account.getOrderRegistry().getSentOrderByUserRef(userRef);
                            if (order != null) {
                                return order.getTradable();
                            }
                            String orderId = executionReport.getOrderID().getValue();
                            order = account.getOrderRegistry().getOrderByID(orderId);
                            if (order != null) {
                                return order.getTradable();
                            }
                            order = account.getOrderRegistry().getPendingCancelOrderByID(orderId);
                            if (order != null) {
                                return order.getTradable();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected OrderStatus getOrderStatus(ExecutionReport executionReport) throws FieldNotFound {
        OrderStatus orderStatus = super.getOrderStatus(executionReport);
        if (orderStatus == null) {
            char ordStatus = executionReport.getOrdStatus().getValue();
            if ((ordStatus == OrdStatus.PENDING_CANCEL || ordStatus == OrdStatus.PENDING_REPLACE) && executionReport.isSetLastQty()) {
                if (executionReport.getLastQty().getValue() > 0.0) {
                    orderStatus = OrderStatus.Approved;
                }
            }
        }
        return orderStatus;
    }

    @Override
    protected void handleCancelReject(OrderCancelReject message, String rejectReason) throws FieldNotFound {
        String orderId = message.getOrderID().getValue();
        OMSAccount omsAccount;
        if (message.isSetAccount()) {
            // This account lookup may return null, which ends handling without any effect.
            omsAccount = oms.getAccount(message.getAccount().getValue());
        }
        else {
            // With no Account tag, the first account the OMS iterates over is used.
            omsAccount = oms.getAccounts().iterator().next();
        }
        if (omsAccount == null) {
            return;
        }
        Order deletePendingOrder;
        // Lookup by broker OrderID is tried first. OrigClOrdID, as user reference, is only tried
        // when that fails and the tag is present.
        deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
        if (deletePendingOrder != null) {
            PlatformUIUtils.reportFatalMsg("Could not delete order orderId="+orderId+", reason="+rejectReason);
            oms.orderApproved(deletePendingOrder,omsAccount);
        } else if (message.isSetOrigClOrdID()) {
            String userRef = message.getOrigClOrdID().getValue();
            deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByURef(userRef);
            if (deletePendingOrder != null) {
                PlatformUIUtils.reportFatalMsg("Could not delete order userRef="+userRef+", reason="+rejectReason);
                oms.orderApproved(deletePendingOrder,omsAccount);
            }
        }
    }
}
