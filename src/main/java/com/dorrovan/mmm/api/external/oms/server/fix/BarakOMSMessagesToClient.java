/*
 * Turns order life-cycle events and query results into FIX messages for clients and hands them to
 * the acceptor for delivery. Each order carries cover information (client ID, session, free text,
 * status) that the handlers read, or create when absent, and move through pending, approved and
 * deleted states. This lets the two halves of a replace, the deletion of the old order and the
 * approval of the new one, arrive in either order and still produce a single replaced report.
 * Execution reports for new, replaced, canceled, traded and status-query events are all built by
 * one full builder behind thin wrappers. Messages go to the cover information's session, or to
 * every session when it has none.
 */
package com.dorrovan.mmm.api.external.oms.server.fix;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.external.oms.server.BarakOMSServer;
import com.dorrovan.mmm.api.external.oms.server.positions.BarakOMSPosition;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSCoverInformation;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSErrorCode;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSOrderStatus;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.userref.JPUserRefGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import quickfix.IntField;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.CumQty;
import quickfix.field.CxlRejReason;
import quickfix.field.CxlRejResponseTo;
import quickfix.field.ExecID;
import quickfix.field.ExecType;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.LeavesQty;
import quickfix.field.LongQty;
import quickfix.field.MsgType;
import quickfix.field.OrdStatus;
import quickfix.field.OrdStatusReqID;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PosMaintRptID;
import quickfix.field.PosReqID;
import quickfix.field.PosReqResult;
import quickfix.field.PosReqStatus;
import quickfix.field.PosReqType;
import quickfix.field.PosType;
import quickfix.field.Price;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.ShortQty;
import quickfix.field.Side;
import quickfix.field.Text;
import quickfix.field.TimeInForce;
import quickfix.field.TotalNumPosReports;
import quickfix.field.TotalVolumeTraded;
import quickfix.field.TransactTime;
import quickfix.field.UserStatus;
import quickfix.fix40.OrderCancelReject;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.PositionReport;
import quickfix.fix50.RequestForPositionsAck;

/**
 * Methods for creating and sending FIX messages to the client on the approval/deletion of the order
 * and when order is partially/completely filled.
 */
public class BarakOMSMessagesToClient
{
    private static final Logger log = Logger.getLogger(BarakOMSMessagesToClient.class);

    /**
     * Used only to look up the base asset of a tradable, whose getPegasusId value fills the
     * Product field.
     */
    private final BarakOMSServer omsServer;
    /**
     * Delivers every outgoing message, either to one session or to all sessions.
     */
    private final BarakOMSFixAcceptor acceptor;

    private JPUserRefGenerator idGenerator = new JPUserRefGenerator();
    /**
     * Static, so every instance of this class draws from the same strictly increasing sequence;
     * the first call to incrementAndGet yields 1.
     */
    private static final AtomicLong idGeneratorCounter = new AtomicLong(0);

    // Cover information of multi-leg orders, kept by order ID so that it can be restored
    // when a filled order no longer carries it.
    private Map<String, BarakOMSCoverInformation> multiLegOrderIdToCoverInfo = new HashMap<String, BarakOMSCoverInformation>();

    /**
     * Constructor.
     */
    public BarakOMSMessagesToClient(BarakOMSServer omsServer, BarakOMSFixAcceptor acceptor)
    {
        this.omsServer = omsServer;
        this.acceptor = acceptor;
    }

    /**
     * Handle order approved and sent to the client status of the order.
     */
    public void handleOrderApproved(Order order)
    {
        // Cover information is taken from the order, or a blank one is attached to it, so later
        // handlers of the same order see the status set here.
        BarakOMSCoverInformation coverInformation;

        if (order.getCoverInformation() != null
            && order.getCoverInformation() instanceof BarakOMSCoverInformation) {
            coverInformation = (BarakOMSCoverInformation)order.getCoverInformation();
        }
        else {
            coverInformation = new BarakOMSCoverInformation(null, null, null, null);
            order.setCoverInformation(coverInformation);
        }

        // A cancel was in flight but the order was approved instead. The status goes back to
        // approved and the client gets a cancel reject quoting the ClOrdID it sent with the
        // cancel.
        if (coverInformation.status == BarakOMSOrderStatus.deletePending) {
            coverInformation.status = BarakOMSOrderStatus.approved;
            sendOrderDeletionFailure(order, coverInformation);
            return;
        }

        else if (coverInformation.status == BarakOMSOrderStatus.updatePendingNew) {
            // get the old order
            if (order.orderToReplace != null
                && order.orderToReplace.getCoverInformation() != null
                && order.orderToReplace.getCoverInformation() instanceof BarakOMSCoverInformation) {

                // The new half of a replace is marked approved first. If the old order's deletion
                // callback comes later, it then sees approved and sends the replaced report
                // itself.
                coverInformation.status = BarakOMSOrderStatus.approved;

                BarakOMSCoverInformation oldOrderCoverInfo =
                                (BarakOMSCoverInformation)order.orderToReplace.getCoverInformation();
                if (oldOrderCoverInfo.status == BarakOMSOrderStatus.updatePendingOld) {
                    log.info("Got order approved before order deleted for URef " + order.getUserReference());
                    // do nothing because the deletion callback of the old order will send the replace confirmation
                    return;
                }
                else if(oldOrderCoverInfo.status == BarakOMSOrderStatus.deleted) {
                    // OrigClOrdID is the old order's client ID, falling back to its user
                    // reference. For example, an old client ID A1 and a new one B2 give a replaced
                    // report with ClOrdID B2 and OrigClOrdID A1.
                    String oldUserRef = (oldOrderCoverInfo.clientId != null) ? oldOrderCoverInfo.clientId
                                    : order.orderToReplace.getUserReference();
                    sendExecutionReportWithOrigClientID(order, coverInformation, BarakOMSFixHelper.replacedExecType,
                                    BarakOMSFixHelper.replacedOrdStatus, coverInformation.sessionID, oldUserRef);
                    return;
                }
            }
        }
        else if (coverInformation.status != BarakOMSOrderStatus.newPending) {
            // Any status other than the expected newPending is only logged; the order is still
            // reported as new.
            log.info("handleOrderApproved -  coverInformation.status=" + coverInformation.status);
        }
        // Reached for a plain new order, and also for a replace whose old order is missing, has no
        // cover information or is in any other status. In those cases the client sees a new report
        // rather than a replaced one.
        coverInformation.status = BarakOMSOrderStatus.approved;

        sendExecutionReport(order, coverInformation, BarakOMSFixHelper.newExecType,
                        BarakOMSFixHelper.newOrdStatus, coverInformation.sessionID);
    }

    /**
     * Unlike the approval path, a modification reports replaced at once, with no OrigClOrdID and
     * no check of a pending status; the status is forced to approved.
     */
    public void handleOrderModified(Order order)
    {
        BarakOMSCoverInformation coverInformation;

        if (order.getCoverInformation() != null
            && order.getCoverInformation() instanceof BarakOMSCoverInformation) {
            coverInformation = (BarakOMSCoverInformation)order.getCoverInformation();
        }
        else {
            coverInformation = new BarakOMSCoverInformation(null, null, null, null);
            order.setCoverInformation(coverInformation);
        }
        coverInformation.status = BarakOMSOrderStatus.approved;
        sendExecutionReport(order, coverInformation, BarakOMSFixHelper.replacedExecType,
                BarakOMSFixHelper.replacedOrdStatus, coverInformation.sessionID);
    }

    /**
     * Order deleted status of the order.
     */
    public void handleOrderDeleted(Order order)
    {
        BarakOMSCoverInformation coverInformation;

        if (order.getCoverInformation() != null
            && order.getCoverInformation() instanceof BarakOMSCoverInformation) {
            coverInformation = (BarakOMSCoverInformation)order.getCoverInformation();
        }
        else {
            coverInformation = new BarakOMSCoverInformation(null, null, null, null);
            order.setCoverInformation(coverInformation);
        }

        // Rejection is handled before the replace bookkeeping below and always returns, so a
        // rejected order never produces a canceled report.
        if (order.getOrderStatus().isRejected()) {
            String rejectionReason;
            if (order.rejectOrderMessage != null) {
                rejectionReason = order.rejectOrderMessage;
            }
            else {
                rejectionReason = "Rejected by Exchange";
            }
            
            if (order.orderToReplace != null)
            {
                // A rejected replacement order: the old order is set back to approved
                // and the client gets a replace reject.
                String origClientId = null;
                if (order.orderToReplace.getCoverInformation() != null
                    && order.orderToReplace.getCoverInformation() instanceof BarakOMSCoverInformation) {
                    BarakOMSCoverInformation oldCoverInfo =
                        (BarakOMSCoverInformation)order.orderToReplace.getCoverInformation();
                    origClientId = oldCoverInfo.clientId;    
                    // The old order leaves its updatePendingOld state, so its own later deletion
                    // callback no longer takes the replace path below.
                    oldCoverInfo.status = BarakOMSOrderStatus.approved;
                }
                if (origClientId == null) { //safety check
                    origClientId = order.orderToReplace.getUserReference();
                }
                
                String clientId = (coverInformation.clientId != null)
                                    ? coverInformation.clientId : order.getUserReference();
                coverInformation.status = BarakOMSOrderStatus.deleted;
                // The reject carries the literal OrderID NONE, the new request's ID as ClOrdID and
                // the old order's ID as OrigClOrdID, with the rejection reason as text.
                sendOrderReplaceFailure(coverInformation.sessionID, new OrderID("NONE"),  
                        new ClOrdID(clientId), new OrigClOrdID(origClientId),
                        coverInformation.freeText, rejectionReason);
            }
            else {
                String clientId = (coverInformation.clientId != null)
                                    ? coverInformation.clientId : order.getUserReference();
                coverInformation.status = BarakOMSOrderStatus.deleted;
                // A rejected order that replaces nothing is reported as a rejected execution
                // report rather than as a cancel reject.
                sendOrderRejected(coverInformation.sessionID, order, clientId, 
                        coverInformation.freeText, rejectionReason);
            }
             return;
        }

        // Order Modification can cause a oldOrder.delete AND a newOrder.approve 
        // to return at different times.
        if (coverInformation.status == BarakOMSOrderStatus.updatePendingOld) {
            // The new order's status decides who reports the replace. If its approval has not
            // arrived, this callback stays silent. If it has, this callback sends the replaced
            // report on the new order's behalf, using the new order's session and the old order's
            // client ID as OrigClOrdID.
            if (order.orderToBeReplacedWith != null
                && order.orderToBeReplacedWith.getCoverInformation() != null
                && order.orderToBeReplacedWith.getCoverInformation() instanceof BarakOMSCoverInformation) {

                coverInformation.status = BarakOMSOrderStatus.deleted;

                BarakOMSCoverInformation newOrderCoverInfo =
                                (BarakOMSCoverInformation)order.orderToBeReplacedWith.getCoverInformation();
                if (newOrderCoverInfo.status == BarakOMSOrderStatus.updatePendingNew) {
                    log.info("handleOrderDeleted - updatePendingNew - Approved not received yet. " + 
                    		"Not sending delete for URef " + order.getUserReference());
                    // do nothing because the approval of the new order will send the replace confirmation
                    return;
                }   
                else if(newOrderCoverInfo.status == BarakOMSOrderStatus.approved) {
                    // Send replaced status for the old order if the new order has been approved
                    String oldUserRef = (coverInformation.clientId != null) ? coverInformation.clientId
                                    : order.getUserReference();
                    sendExecutionReportWithOrigClientID(order.orderToBeReplacedWith, 
                                    newOrderCoverInfo, 
                                    BarakOMSFixHelper.replacedExecType, BarakOMSFixHelper.replacedOrdStatus, 
                                    newOrderCoverInfo.sessionID, oldUserRef);
                    return;
                }   
            }
            // Reached when the replace link is missing or the new order is in any other status;
            // the old order then falls through and is reported as canceled.
            log.info("handleOrderDeleted - updatePendingOld - orderToBeReplacedWith : " + order.orderToBeReplacedWith);
        }
        else if (coverInformation.status != BarakOMSOrderStatus.deletePending) {
            // Statuses other than deletePending are only logged; the order is still reported as
            // canceled.
            log.info("handleOrderDeleted -  coverInformation.status=" + coverInformation.status);
        }
        coverInformation.status = BarakOMSOrderStatus.deleted;

        sendExecutionReport(order, coverInformation, BarakOMSFixHelper.canceledExecType,
                BarakOMSFixHelper.canceledOrdStatus, coverInformation.sessionID);
    }

    /**
     * Plain report with no OrigClOrdID and no fill fields.
     */
    private void sendExecutionReport(Order order, BarakOMSCoverInformation coverInformation,
            ExecType execType, OrdStatus ordStatus, SessionID sessionID)
    {
        sendExecutionReportFull(order, coverInformation, execType, ordStatus, sessionID, null, null, null);
    }

    /**
     * Used for replaced reports; origClientID becomes OrigClOrdID.
     */
    private void sendExecutionReportWithOrigClientID(Order order, BarakOMSCoverInformation coverInformation,
                                            ExecType execType, OrdStatus ordStatus, SessionID sessionID,
                                            String origClientID)
    {
        sendExecutionReportFull(order, coverInformation, execType, ordStatus, sessionID, origClientID, null, null);
    }

    /**
     * Used for trades; lastQty and lastPx become LastQty and LastPx for the single deal.
     */
    private void sendExecutionReportWithFill(Order order, BarakOMSCoverInformation coverInformation,
                                    ExecType execType, OrdStatus ordStatus, SessionID sessionID,
                                    Integer lastQty, Float lastPx)
    {
        sendExecutionReportFull(order, coverInformation, execType, ordStatus, sessionID, null, lastQty, lastPx);
    }

    /**
     * Builds and routes every execution report of this class except rejections. ClOrdID is the
     * cover information's client ID, or the order's user reference when none was recorded.
     * Optional parameters left null are left out of the message.
     */
    private void sendExecutionReportFull(Order order, BarakOMSCoverInformation coverInformation,
            ExecType execType, OrdStatus ordStatus, SessionID sessionID,
            String origClientID, Integer lastQty, Float lastPx)
    {
        ExecutionReport executionReport = new ExecutionReport();
        executionReport.setField(new OrderID(order.getId()));
        executionReport.setField(new ClOrdID((coverInformation.clientId != null) ?
                                                coverInformation.clientId : order.getUserReference()));

        // Set for replaced orders
        if (origClientID != null) {
            executionReport.setField(new OrigClOrdID(origClientID));
        }

        executionReport.setField(createNewExecId());
        executionReport.setField(execType);
        executionReport.setField(ordStatus);
        executionReport.setField(new Account(order.getAccountString()));
        executionReport.setField(new SecurityID(order.getTradable().getId()));
        executionReport.setField(new Product(omsServer.getBaseAsset(order.getTradable()).getPegasusId()));
        executionReport.setField(BarakOMSFixHelper.getSide(order.getBuySell()));
        // Orig QTY from client order
        executionReport.setField(new OrderQty(order.getAmount() + order.getFillAmount()));
        executionReport.setField(BarakOMSFixHelper.getOrderType(order.getOrderType()));

        // Price (tag 44) as its string form
        executionReport.setString(44, String.valueOf(order.getPrice()));
        executionReport.setField(BarakOMSFixHelper.getExecutionType(order.getExecutionType()));
        // Remaining QTY
        executionReport.setField(new LeavesQty(order.getAmount()));
        if (lastQty != null) {
            executionReport.setField(new LastQty(lastQty));
        }
        if (lastPx != null) {
            executionReport.setField(new LastPx(lastPx));
        }
        executionReport.setField(new CumQty(order.getFillAmount()));
        executionReport.setField(new TransactTime());

        if (coverInformation.freeText != null) {
            // Tag 5812 carries the cover information's free text and is added only when that text
            // is present.
            executionReport.setField(new StringField(5812, coverInformation.freeText));
        }
        // A null session broadcasts the report to every session. This happens, for example, for an
        // order whose cover information was created blank above.
        if (sessionID != null) {
            acceptor.sendMessageToClient(executionReport, sessionID);
        }
        else {
            acceptor.sendMessageToAllSessions(executionReport);
        }
    }


    /**
     * Order cancellation failed.
     */
    public void handleOrderCancledFailure(Order order)
    {
        BarakOMSCoverInformation coverInformation;

        if (order.getCoverInformation() != null
            && order.getCoverInformation() instanceof BarakOMSCoverInformation) {
            coverInformation = (BarakOMSCoverInformation)order.getCoverInformation();
        }
        else {
            coverInformation = new BarakOMSCoverInformation(null, null, null, null);
            order.setCoverInformation(coverInformation);
        }

        // back to previous state as our deletion call failed
        coverInformation.status = BarakOMSOrderStatus.approved;

        sendOrderDeletionFailure(order, coverInformation);
    }

    /**
     * Builds a cancel reject from the order's cover information. ClOrdID is clientIdForDeletion,
     * the ID stored for the cancel request, and OrigClOrdID is the order's own client ID or user
     * reference.
     */
    private void sendOrderDeletionFailure(Order order, BarakOMSCoverInformation coverInformation)
    {
        sendOrderDeletionFailure(coverInformation.sessionID, new OrderID(order.getId()),
                new ClOrdID(coverInformation.clientIdForDeletion),
                new OrigClOrdID((coverInformation.clientId != null) ?
                                coverInformation.clientId : order.getUserReference()),
                coverInformation.freeText, "Cancel Reject From Exchange");
    }

    /**
     * Differs from sendOrderReplaceFailure only in the CxlRejResponseTo value, which marks the
     * reject as an answer to a cancel request.
     */
    public void sendOrderDeletionFailure(SessionID sessionID,
                                          OrderID orderID,
                                          ClOrdID clientId,
                                          OrigClOrdID origClOrdID,
                                          String freeText,
                                          String cancelFailureReason){
        sendOrderCancledFailure(sessionID, orderID, clientId, origClOrdID,
                                freeText, BarakOMSFixHelper.responseToCancelRequest, 
                                cancelFailureReason);
    }

    /**
     * Same as sendOrderDeletionFailure, except that CxlRejResponseTo marks the reject as an answer
     * to a replace request.
     */
    public void sendOrderReplaceFailure(SessionID sessionID,
                                          OrderID orderID,
                                          ClOrdID clientId,
                                          OrigClOrdID origClOrdID,
                                          String freeText,
                                          String cancelFailureReason){
        sendOrderCancledFailure(sessionID, orderID, clientId, origClOrdID,
                                freeText, BarakOMSFixHelper.responseToReplaceRequest,
                                cancelFailureReason);
    }

    /**
     * Builds the OrderCancelReject shared by both failure kinds. origClOrdID is optional, and the
     * given reason goes into Text.
     */
    private void sendOrderCancledFailure(SessionID sessionID,
                                      OrderID orderID, ClOrdID clientId,
                                      OrigClOrdID origClOrdID,
                                      String freeText,
                                      CxlRejResponseTo responseTo,
                                      String cancelFailureReason)
    {
        OrderCancelReject orderCancelReject = new OrderCancelReject();
        orderCancelReject.set(orderID);
        orderCancelReject.set(clientId);
        
        if(origClOrdID != null){
            orderCancelReject.setField(origClOrdID);
        }
        
        orderCancelReject.set(orderID);
        // OrdStatus 8 is the FIX Rejected status and CxlRejReason 99 is the FIX catch-all Other,
        // so the actual reason travels only in Text.
        orderCancelReject.setField(new OrdStatus('8'));
        orderCancelReject.setField(new TransactTime());
        orderCancelReject.setField(responseTo);
        orderCancelReject.setField(new CxlRejReason(99));
        orderCancelReject.setField(new Text(cancelFailureReason));
        if (freeText != null) {
            orderCancelReject.setField(new StringField(5812, freeText));
        }

        // Same routing as execution reports: a null session means all sessions.
        if (sessionID != null) {
            acceptor.sendMessageToClient(orderCancelReject, sessionID);
        }
        else {
            acceptor.sendMessageToAllSessions(orderCancelReject);
        }
    }

    /**
     * Reports one trade on the deal's original order; a deal with no original order sends nothing.
     */
    public void handleDealHappened(Deal deal)
    {
        Order order = deal.getOriginalOrder();

        if (order != null) {
            BarakOMSCoverInformation coverInformation;
            if (order.getCoverInformation() != null
                    && order.getCoverInformation() instanceof BarakOMSCoverInformation) {
                coverInformation = (BarakOMSCoverInformation)order.getCoverInformation();
            }
            else {
                // Fall back to the cover information kept for multi-leg orders
                if (multiLegOrderIdToCoverInfo.containsKey(order.getId())) {
                    coverInformation = multiLegOrderIdToCoverInfo.get(order.getId());
                    order.setCoverInformation(coverInformation);    
                }
                else {
                    coverInformation = new BarakOMSCoverInformation(null, null, null, null);
                    order.setCoverInformation(coverInformation);
                }  
            }

            // For multi-leg orders, the cover information is stored by order ID on every deal. A
            // later deal on an order object that lacks it then still reports with the right client
            // ID and session, through the fallback above.
            if (order.getTradable().isMultiLeg()) {
                String id = order.getId();
                multiLegOrderIdToCoverInfo.put(id, coverInformation);
            }

            // A remaining amount of zero counts as a complete fill. If 70 remains after a deal of
            // 30, the fill status is partial; when a later deal of 70 leaves 0, it is full.
            boolean fullDeal = order.getAmount() == 0;

            OrdStatus ordStatus = fullDeal ? BarakOMSFixHelper.fillOrdStatus
                                            : BarakOMSFixHelper.partFillOrdStatus;
            sendExecutionReportWithFill(order, coverInformation, BarakOMSFixHelper.tradeExecType, ordStatus,
                            coverInformation.sessionID,
                            deal.getAmount(), deal.getPrice());
        }
    }

    /**
     * Copies the order's fields into the field-level overload. Unlike the full execution report,
     * OrderQty here is the order's current amount alone, without the fill amount added.
     */
    public void sendOrderRejected(SessionID sessionID, Order order, String clientId,
                                    String freeText, String rejectionReason)
    {
        sendOrderRejected(sessionID, new SecurityID(order.getTradable().getId()),
                new Product(omsServer.getBaseAsset(order.getTradable()).getPegasusId()),
                new Account(order.getAccountString()), new ClOrdID(clientId),
                BarakOMSFixHelper.getSide(order.getBuySell()), new OrderQty(order.getAmount()),
                new Price(order.getPrice()), BarakOMSFixHelper.getOrderType(order.getOrderType()),
                BarakOMSFixHelper.getExecutionType(order.getExecutionType()), freeText, rejectionReason);
    }

    /**
     * Builds a rejection execution report with ExecType and OrdStatus 8 (FIX Rejected), OrderID
     * NONE, and zero LeavesQty and CumQty. The reason goes in Text and the optional free text in
     * tag 5812.
     */
    public void sendOrderRejected(SessionID sessionID, SecurityID securityID, Product product,
            Account account, ClOrdID clientId, Side action, OrderQty amount, Price price,
            OrdType orderType, TimeInForce executionType, String freeText, String rejectionReason)
    {
        ExecutionReport executionReport = new ExecutionReport();

        executionReport.setField(new OrderID("NONE"));
        executionReport.setField(clientId);
        executionReport.setField(createNewExecId());
        executionReport.setField(new ExecType('8'));
        executionReport.setField(new OrdStatus('8'));
        executionReport.setField(account);
        executionReport.setField(securityID);
        executionReport.setField(product);
        executionReport.setField(action);
        executionReport.setField(amount);
        executionReport.setField(orderType);
        executionReport.setField(price);
        executionReport.setField(executionType);
        executionReport.setField(new LeavesQty(0.0));
        executionReport.setField(new CumQty(0.0));
        executionReport.setField(new TransactTime());
        executionReport.setField(new Text(rejectionReason));
        if (freeText != null) {
            executionReport.setField(new StringField(5812, freeText));
        }
        if (sessionID != null) {
            acceptor.sendMessageToClient(executionReport, sessionID);
        }
        else {
            acceptor.sendMessageToAllSessions(executionReport);
        }
    }

    /**
     * Each call consumes one value of the shared counter.
     */
    private ExecID createNewExecId()
    {
        return new ExecID(generateNewId());
    }

    /**
     * Serves ExecIDs and position report IDs alike, so both draw from one sequence through this
     * instance's generator.
     */
    private String generateNewId()
    {
        return idGenerator.generate(idGeneratorCounter.incrementAndGet());
    }

    /**
     * The gateway state is always broadcast to all sessions, as a user notification with a
     * matching code.
     */
    public void sendGatewayStateChanged(boolean gwOpen)
    {
        if (gwOpen) {
            sendUserNotification(BarakOMSErrorCode.GatewayOpen, "Gateway Open");
        }
        else {
            sendUserNotification(BarakOMSErrorCode.GatewayClosed, "Gateway Closed");
        }
    }

    /**
     * Hand-built message of type CB whose UserStatus is the error code's numeric code. It is
     * always broadcast, never sent to one session.
     */
    public void sendUserNotification(BarakOMSErrorCode errorCode, String text)
    {
        Message message = new Message();
        message.getHeader().setField(new MsgType("CB"));
        message.setField(new UserStatus(errorCode.code));
        message.setField(new Text(text));
        acceptor.sendMessageToAllSessions(message);
    }

    /**
     * Acknowledges a position request to the given session only. The ack's PosMaintRptID is a
     * freshly generated ID, and TotalNumPosReports carries the count supplied by the caller.
     */
    public void sendPositionRequestAck(SessionID sessionID, PosReqID reqId,
                    int totalNumPositionReports, PosReqResult reqResult, PosReqStatus reqStatus,
                    Account account)
    {
        RequestForPositionsAck message = new RequestForPositionsAck(new PosMaintRptID(generateNewId())
                                                        , reqResult, reqStatus);
        message.setField(reqId);
        message.setField(new TotalNumPosReports(totalNumPositionReports));
        message.setField(account);

        acceptor.sendMessageToClient(message, sessionID);
    }

    /**
     * Sends one report for a single tradable, with one NoPositions group per position in list
     * order; an empty list sends a report with no groups. Price is set in a group only when the
     * position has one, and is converted to float.
     */
    public void sendPositionReport(SessionID sessionID, PosReqID reqId, int totalNumPositionReports,
                    PosReqType reqType, PosReqResult reqResult, PosReqStatus reqStatus,
                    Account account, Tradable tradable, List<BarakOMSPosition> positions)
    {
        PositionReport message = new PositionReport();

        message.setField(new PosMaintRptID(generateNewId()));
        message.setField(reqId);
        message.setField(reqType);
        message.setField(new TotalNumPosReports(totalNumPositionReports));
        message.setField(reqResult);
        message.setField(reqStatus);
        message.setField(account);
        message.setField(new SecurityID(tradable.getId()));
        message.setField(new Product(omsServer.getBaseAsset(tradable).getPegasusId()));

        for (BarakOMSPosition position : positions) {
            PositionReport.NoPositions group = new PositionReport.NoPositions();
            group.setField(new PosType(position.type.code));
            group.setField(new LongQty(position.longQty));
            group.setField(new ShortQty(position.shortQty));
            if (position.price != null) {
                group.setField(new Price(position.price.floatValue()));
            }
             message.addGroup(group);
        }
        acceptor.sendMessageToClient(message, sessionID);
    }


    /**
     * Hand-built ack of type HA. Tag 7271 carries totalNumOrders, and ordReqResult is added as
     * given.
     */
    public void sendOrderStatusRequestAck(SessionID sessionID,
                    OrdStatusReqID reqId, IntField ordReqResult, int totalNumOrders,
                    Account account)
    {
        Message message = new Message();

        message.getHeader().setField(new MsgType("HA"));
        message.setField(reqId);
        message.setField(ordReqResult);
        message.setField(new IntField(7271, totalNumOrders));
        message.setField(account);

        acceptor.sendMessageToClient(message, sessionID);
    }

    /**
     * Answers an order status request to the given session, which overrides the session in the
     * cover information. OrdStatus is chosen in order: any fill gives the part-fill status,
     * otherwise a replacing order gives replaced, otherwise new. For example, an untraded order
     * that replaced another reports replaced, and the same order after a fill of 10 reports
     * part-fill.
     */
    public void sendExecutionReportAsResponseToOrderStatusRequest(SessionID sessionID, Order order)
    {
        BarakOMSCoverInformation coverInformation;

        if (order.getCoverInformation() != null
            && order.getCoverInformation() instanceof BarakOMSCoverInformation) {
            coverInformation = (BarakOMSCoverInformation)order.getCoverInformation();
        }
        else {
            coverInformation = new BarakOMSCoverInformation(null, null, null, null);
            order.setCoverInformation(coverInformation);
        }

        OrdStatus ordStatus = (order.getFillAmount() > 0)
                            ? BarakOMSFixHelper.partFillOrdStatus :
                                 ((order.orderToReplace != null) ?
                                   BarakOMSFixHelper.replacedOrdStatus : BarakOMSFixHelper.newOrdStatus);
        sendExecutionReport(order, coverInformation, BarakOMSFixHelper.orderStatusExecType,
                ordStatus, sessionID);
    }

    /**
     * Sends the given volume as TotalVolumeTraded, on a hand-built message of type VO, to one
     * session.
     */
    public void sendVolume(SessionID sessionID, long myVolume)
    {
        Message message = new Message();

        message.getHeader().setField(new MsgType("VO"));
        message.setField(new TotalVolumeTraded(myVolume));

        acceptor.sendMessageToClient(message, sessionID);
    }
}
