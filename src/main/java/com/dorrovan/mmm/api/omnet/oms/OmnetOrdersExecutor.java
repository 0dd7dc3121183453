/*
 * Sends order, delete, update, two-sided quote and mass-quote transactions to an Omnet exchange
 * connection and reports the outcomes back to the OMS. Each submitting method checks that the
 * tradable carries an Omnet extension, then queues the blocking API call on one transaction thread
 * shared by every instance, so transactions go out one at a time in submission order. Failures are
 * passed to a rejection thread and acknowledgements to an approval thread, so OMS callbacks never
 * run on the transaction thread. Acknowledgements of new, updated and deleted orders go through
 * sets held on the OMS: an identifier already present is removed and not reported again here,
 * otherwise it is added and the event is reported.
 */
package com.dorrovan.mmm.api.omnet.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtIfc;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetTwoSideQuote;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIServices;
import com.dorrovan.mmm.api.omnet.oms.parsers.OmnetOrderChangedParser;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class OmnetOrdersExecutor extends AbstractRealOrdersExecutor {

    private static final Logger log = Logger.getLogger(OmnetOrdersExecutor.class);
    /**
     * Set through setOMSAccount; getAccount and every queued callback read it, so it must be set
     * before any of them runs.
     */
    private OMSAccount omsAccount;
    private final OmnetOMS oms;

    /**
     * Static, so all executors share these three single-thread queues; each queue runs its tasks
     * strictly one after another, which keeps callbacks of one kind in the order they were
     * scheduled.
     */
    private final static ScheduledExecutorService rejectionExecutor = Executors.newSingleThreadScheduledExecutor();
    private final static ScheduledExecutorService approvedExecutor = Executors.newSingleThreadScheduledExecutor();
    private final static ScheduledExecutorService transactionExecutor = Executors.newSingleThreadScheduledExecutor();


    public OmnetOrdersExecutor(OmnetOMS oms) {
        this.oms = oms;
    }

    @Override
    public Account getAccount() {
        return omsAccount.getAccount();
    }

    @Override
    public void setOMSAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
    }

    @Override
    public boolean newOrder(final Order order) {
        // Orders on tradables without an Omnet extension are not sent, and nothing is queued or
        // reported for them.
        if (!(order.getTradable().ext instanceof OmnetTradableExtIfc))
            return false;

        final OmnetSeries series = ((OmnetTradableExtIfc) order.getTradable().ext).getSeries();
        transactionExecutor.execute(new Runnable() {
            public void run() {

                // The price goes through Math.round, so 101.5 is sent as 102 and 101.4 as 101; a
                // null result means the exchange accepted the order.
                final String rejectionReason = OmnetAPIServices.sendOrder(oms.getSgxState(), series,
                        order, order.getAmount(),
                        Math.round(order.getPrice()), order.getBuySell(),
                        order.getAccountString(), order.getUserReference(),
                        order.getOrderType(), order.getExecutionType());
                if (rejectionReason != null) {
                    // A "Deal" reason schedules neither a rejection nor an approval, so the order
                    // is left for other events to resolve.
                    if (!rejectionReason.equals("Deal")) {
                        // Even with a zero delay the callback runs on the rejection thread, after
                        // any rejection scheduled before it.
                        rejectionExecutor.schedule(new Runnable() {
                            public void run() {
                                try {
                                    oms.orderRejected(order, omsAccount,
                                            rejectionReason);
                                } catch (Exception e) {
                                    log.error("Error in order rejected", e);
                                }
                            }
                        }, 0, TimeUnit.MILLISECONDS);
                    }
                } else {
                    approvedExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                boolean removed = false;
                                // The key joins user reference and id as strings, so reference
                                // "ABC" with id 42 gives "ABC42"; it must match the key other code
                                // puts in the same set.
                                String orderIdentifier = order.getUserReference() + order.getId();

                                // Immediate-or-cancel orders skip this set, so removed stays false
                                // and they are always reported as approved below.
                                if (order.getExecutionType() != ExecutionType.IOC) {
                                    synchronized (oms.newOrdersUserRefAcked) {
                                        // Checking and then adding inside one synchronized block
                                        // keeps another thread from adding the same key between
                                        // the two steps.
                                        removed = oms.newOrdersUserRefAcked.remove(orderIdentifier);
                                        if (!removed)
                                            oms.newOrdersUserRefAcked.add(orderIdentifier);
                                    }
                                }

                                if (!removed) {
                                    order.setOrderStatus(OrderStatus.Approved);
                                    oms.orderApproved(order, omsAccount);
                                }

                                // For immediate-or-cancel orders a second set pairs approval with
                                // deletion: if the id was already there the order is reported
                                // deleted right after its approval, otherwise the id is left for
                                // the deletion side to find.
                                if (order.getExecutionType() == ExecutionType.IOC) {
                                    synchronized (oms.iocOrderIdsDeleted) {
                                        removed = oms.iocOrderIdsDeleted.remove(order.getId());
                                        if (removed)
                                            oms.orderDeleted(order, omsAccount);
                                        else
                                            oms.iocOrderIdsDeleted.add(order.getId());
                                    }
                                }
                            } catch (Exception e) {
                                log.error("Error in order approved", e);
                            }
                        }
                    }, 0, TimeUnit.MILLISECONDS);
                }
            }
        });

        // Returns false even though the transaction has been queued; the outcome arrives only
        // through OMS callbacks.
        return false;
    }

    @Override
    public boolean deleteOrder(final Order order) {
        if (!(order.getTradable().ext instanceof OmnetTradableExtIfc))
            return false;

        // Series is looked up on the caller's thread before the task is queued.
        final OmnetSeries series = ((OmnetTradableExtIfc) order.getTradable().ext).getSeries();

        transactionExecutor.execute(new Runnable() {
            public void run() {
                String rejectionReason = OmnetAPIServices.deleteOrder(oms.getSgxState(), order.getId(), order, series,
                        order.getAccountString(), order.getBuySell(), order.getAmount());

                if (rejectionReason != null) {
                    // This reason is not reported as a failure; instead the id is added to the
                    // parser's set of orders filled after a delete.
                    if (!rejectionReason.equals("Approved Amount Less Than Sent"))
                        rejectionExecutor.schedule(new Runnable() {
                            public void run() {
                                try {
                                    // A missing order is reported as a warning, every other reason
                                    // as an error.
                                    if (rejectionReason.equals("Order does not exist"))
                                        PlatformUIUtils.reportWarningMsg("Could not delete order " + order.getId() +
                                                ", reason=" + rejectionReason);
                                    else
                                        PlatformUIUtils.reportErrorMsg("Could not delete order " + order.getId() +
                                                ", reason=" + rejectionReason);

                                    // If the registry still lists the order as pending deletion,
                                    // it is reported as approved again so the failed delete does
                                    // not leave it in that state.
                                    if (omsAccount.getOrderRegistry().isInDeletedPendingOrders(order.getId())) {
                                        oms.orderApproved(order, omsAccount);
                                    }
                                } catch (Exception e) {
                                    log.error("Error in orderCanceledFailure", e);
                                }
                            }
                        }, rejectionReason.equals("Order does not exist") ? 100 : 0, TimeUnit.MILLISECONDS);
                    else
                        OmnetOrderChangedParser.filledOrdersAfterDelete.add(order.getId());
                } else {
                    approvedExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                boolean removed;
                                // Same rendezvous as for new orders, keyed by order id alone; the
                                // order is marked canceled and reported deleted only when the id
                                // was not already present.
                                synchronized (oms.deletedOrderIdAcked) {
                                    removed = oms.deletedOrderIdAcked.remove(order.getId());
                                    if (!removed)
                                        oms.deletedOrderIdAcked.add(order.getId());
                                }
                                if (!removed) {
                                    order.setOrderStatus(OrderStatus.Canceled);
                                    oms.orderDeleted(order, omsAccount);
                                }
                            } catch (Exception e) {
                                log.error("Error in order deleted", e);
                            }
                        }
                    }, 0, TimeUnit.MILLISECONDS);
                }
            }
        });

        return false;
    }

    @Override
    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
        // Returns true for every tradable type.
        return true;
    }

    @Override
    public boolean deleteAllOpenOrdersForBaseAsset(final OMSAccount omsAccount, TradableType tradableType, final BaseAsset baseAsset) {
        // Market, country and commodity codes are worked out on the caller's thread before the
        // task is queued.
        final long market = OmnetCommonUtils.getMarket(baseAsset, tradableType);
        final long country = OmnetCommonUtils.getCountry(baseAsset);
        final long commodity = OmnetCommonUtils.getCommodity(baseAsset, tradableType);

        transactionExecutor.execute(new Runnable() {
            public void run() {
                String rejectionReason = OmnetAPIServices.deleteAllOpenOrders(oms.getSgxState(),
                        omsAccount.getAccount().getAccountNumber(),
                        market, country, commodity);
                if (rejectionReason != null) {
                    // A failure only shows an info message; no OMS callback is made for this
                    // transaction.
                    PlatformUIUtils.reportInfoMsg("Delete all open orders error: " + rejectionReason);
                }
            }
        });
        return false;
    }

    @Override
    public boolean updateOrder(final Order order, final Order updatedOrder) {
        if (!(order.getTradable().ext instanceof OmnetTradableExtIfc))
            return false;

        final OmnetSeries series = ((OmnetTradableExtIfc) order.getTradable().ext).getSeries();

        transactionExecutor.execute(new Runnable() {
            public void run() {
                // The change is sent as a signed difference: an order of 10 updated to 15 sends
                // +5, updated to 6 sends -4.
                int deltaAmount = updatedOrder.getAmount() - order.getAmount();
                final String rejectionReason = OmnetAPIServices.updateOrder(oms, oms.getSgxState(), order.getId(), series, deltaAmount,
                        Math.round(updatedOrder.getPrice()), updatedOrder.getUserReference(),
                        omsAccount.getAccount().getAccountNumber(), order.getBuySell(), order.getAmount());

                if (rejectionReason != null) {
                    if (!rejectionReason.equals("Approved Amount Less Than Sent"))
                        rejectionExecutor.schedule(new Runnable() {
                            public void run() {
                                try {
                                    // A missing order is rejected as too late to update, any other
                                    // reason with the default rejection kind.
                                    oms.orderRejected(updatedOrder, omsAccount,
                                            rejectionReason, rejectionReason.equals("Order does not exist") ?
                                            OMSRejectionEnum.TooLateToUpdate : OMSRejectionEnum.Default);
                                } catch (Exception e) {
                                    log.error("Error in order rejected", e);
                                }
                            }
                        }, rejectionReason.equals("Order does not exist") ? 100 : 0, TimeUnit.MILLISECONDS);
                } else {
                    approvedExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                // The key takes the user reference of the updated order with the
                                // id of the original one.
                                String orderIdentifier = updatedOrder.getUserReference() + order.getId();
                                boolean removed;
                                synchronized (oms.updatedOrderUserRefAcked) {
                                    removed = oms.updatedOrderUserRefAcked.remove(orderIdentifier);
                                    if (!removed)
                                        oms.updatedOrderUserRefAcked.add(orderIdentifier);
                                }
                                // The original order is reported canceled and deleted first, then
                                // the updated order takes over the original id and is reported
                                // approved, so the registry sees the replacement under the same
                                // id.
                                if (!removed) {
                                    order.setOrderStatus(OrderStatus.Canceled);
                                    oms.orderDeleted(order, omsAccount);
                                    updatedOrder.setOrderStatus(OrderStatus.Approved);
                                    updatedOrder.setId(order.getId());
                                    oms.orderApproved(updatedOrder, omsAccount);
                                }
                            } catch (Exception e) {
                                log.error("Error in order updated", e);
                            }
                        }
                    }, 0, TimeUnit.MILLISECONDS);
                }
            }
        });

        return false;
    }

    @Override
    public boolean isTwoSideQuoteSupported() {
        return true;
    }

    @Override
    public boolean newTwoSidedQuote(final TwoSidedQuote quote) {
        if (!(quote.getTradable().ext instanceof OmnetTradableExtIfc))
            return false;

        final OmnetSeries series = ((OmnetTradableExtIfc) quote.getTradable().ext).getSeries();

        transactionExecutor.execute(new Runnable() {
            public void run() {
                OmnetAPIServices.TwoSidedQuoteTransactionStatus status = OmnetAPIServices.twoSidedPriceQuote(oms.getSgxState(), series,
                        quote.getAccount().getAccountNumber(), OrderType.LMT, quote.getUserReference(), "0",
                        Math.round(quote.getBuyPrice()), quote.getBuyAmount(),
                        Math.round(quote.getSellPrice()), quote.getSellAmount(), false);
                // A rejection is reported only when both sides fail; if either bid or ask was
                // accepted, nothing is reported here.
                if (!status.askOk && !status.bidOk)
                    rejectionExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                oms.quoteRejected(quote, omsAccount, status.errorMsg);
                            } catch (Exception e) {
                                log.error("Error in quote rejected", e);
                            }
                        }
                    }, 1, TimeUnit.MILLISECONDS);
            }
        });

        return false;
    }

    @Override
    public boolean modifyTwoSidedQuote(final TwoSidedQuote quote, final TwoSidedQuote newQuote) {
        if (!(quote.getTradable().ext instanceof OmnetTradableExtIfc))
            return false;

        final OmnetSeries series = ((OmnetTradableExtIfc) quote.getTradable().ext).getSeries();

        transactionExecutor.execute(new Runnable() {
            public void run() {
                // The quote id of the new quote is sent so the exchange replaces that quote rather
                // than creating one.
                OmnetAPIServices.TwoSidedQuoteTransactionStatus status = OmnetAPIServices.twoSidedPriceQuote(oms.getSgxState(), series,
                        newQuote.getAccount().getAccountNumber(), OrderType.LMT, newQuote.getUserReference(), newQuote.getQuoteId(),
                        Math.round(newQuote.getBuyPrice()), newQuote.getBuyAmount(),
                        Math.round(newQuote.getSellPrice()), newQuote.getSellAmount(), false);
                if (!status.askOk && !status.bidOk)
                    rejectionExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                oms.quoteRejected(newQuote, omsAccount, status.errorMsg);
                            } catch (Exception e) {
                                log.error("Error in quote rejected", e);
                            }
                        }
                    }, 1, TimeUnit.MILLISECONDS);
            }
        });

        return false;
    }

    @Override
    public boolean cancelTwoSidedQuote(final TwoSidedQuote quote) {
        if (!(quote.getTradable().ext instanceof OmnetTradableExtIfc))
            return false;

        final OmnetSeries series = ((OmnetTradableExtIfc) quote.getTradable().ext).getSeries();

        transactionExecutor.execute(new Runnable() {
            public void run() {
                // Cancelling sends the existing quote id with both amounts set to zero and the
                // final flag set to true.
                OmnetAPIServices.TwoSidedQuoteTransactionStatus status = OmnetAPIServices.twoSidedPriceQuote(oms.getSgxState(), series,
                        quote.getAccount().getAccountNumber(), OrderType.LMT, quote.getUserReference(), quote.getQuoteId(),
                        Math.round(quote.getBuyPrice()), 0,
                        Math.round(quote.getSellPrice()), 0, true);
                if (!status.askOk && !status.bidOk)
                    rejectionExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                // A failed cancel is reported as a cancel failure rather than a
                                // quote rejection.
                                oms.quoteCancelledFailure(quote, omsAccount, status.errorMsg);
                            } catch (Exception e) {
                                log.error("Error in quote rejected", e);
                            }
                        }
                    }, 1, TimeUnit.MILLISECONDS);
            }
        });

        return false;
    }

    @Override
    public boolean isMassQuoteSupported() {
        return true;
    }

    @Override
    public boolean storeMassQuotes() {
        // Returns true with no other work.
        return true;
    }

    @Override
    public boolean executeMassQuote(final MassQuote quote) {
        // The quote list is built on the caller's thread; a single non-Omnet quote makes the
        // method return false before anything is queued.
        List<OmnetTwoSideQuote> quotes = new ArrayList<OmnetTwoSideQuote>();
        for (TwoSidedQuote twoSidedQuote : quote.getQuotes()) {
            if (!(twoSidedQuote.getTradable().ext instanceof OmnetTradableExtIfc))
                return false;

            OmnetSeries series = ((OmnetTradableExtIfc) twoSidedQuote.getTradable().ext).getSeries();
            // A quote with nothing to replace that is not empty is sent with id "0" as a new
            // quote; a replacing or empty quote keeps its own id.
            String quoteId = twoSidedQuote.quoteToReplace == null && !twoSidedQuote.isEmpty() ? "0" : twoSidedQuote.getQuoteId();

            quotes.add(OmnetAPIServices.createTwoSidedQuote(series, OrderType.LMT, quoteId,
                    Math.round(twoSidedQuote.getBuyPrice()), twoSidedQuote.getBuyAmount(),
                    Math.round(twoSidedQuote.getSellPrice()), twoSidedQuote.getSellAmount()));
        }

        transactionExecutor.execute(new Runnable() {
            public void run() {
                OmnetAPIServices.TwoSidedQuoteBlockTransactionStatus status =
                        OmnetAPIServices.twoSidedPriceQuoteBlock(oms.getSgxState(),
                                quote.getAccount().getAccountNumber(), quote.getUserReference(), quotes);
                // The whole block is treated as one result, so a failure rejects the mass quote as
                // a whole.
                if (!status.success)
                    rejectionExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                oms.massQuoteRejected(quote, omsAccount, status.errorMsg);
                            } catch (Exception e) {
                                log.error("Error in mass quote rejected", e);
                            }
                        }
                    }, 1, TimeUnit.MILLISECONDS);
                // The id from the status is stored even after a failure, on the transaction thread
                // and possibly before the rejection callback has run.
                quote.setQuoteId(status.orderId);
            }
        });

        return false;
    }

    @Override
    public boolean canAddQuoteToMassQuote(MassQuote massQuote, TwoSidedQuote quote) {
        // Another quote may be added only while the mass quote reports it is not full; the quote
        // itself is not checked.
        return massQuote.isNotFull();
    }

}
