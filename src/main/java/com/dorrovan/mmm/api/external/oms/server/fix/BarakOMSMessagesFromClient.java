package com.dorrovan.mmm.api.external.oms.server.fix;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.GuardException;
import com.dorrovan.mmm.api.external.oms.server.BarakOMSServer;
import com.dorrovan.mmm.api.external.oms.server.positions.BarakOMSPosition;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSCoverInformation;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSOrderStatus;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.CharField;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.OrdStatusReqID;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PosReqID;
import quickfix.field.PosReqType;
import quickfix.field.Price;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.Side;
import quickfix.field.TimeInForce;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderStatusRequest;
import quickfix.fix50.RequestForPositions;

/**
 * Handles all messages received from a client
 */
public class BarakOMSMessagesFromClient {
    private static final Logger log = Logger.getLogger(BarakOMSMessagesFromClient.class);

    private final BarakOMSServer omsServer;
    /**
     * Not set by the constructor; setToClient must be called before any handler runs, because
     * every handler calls toClient without a null check.
     */
    private BarakOMSMessagesToClient toClient;

    public BarakOMSMessagesFromClient(BarakOMSServer omsServer) {
        this.omsServer = omsServer;
    }

    public void setToClient(BarakOMSMessagesToClient toClient) {
        this.toClient = toClient;
    }

    /**
     * Validates product, security ID, routing, account, side, order type and time in force in that
     * order; the first failure sends one rejection carrying the request's fields and a reason,
     * then returns. A required field missing from the message throws FieldNotFound out of this
     * method before any rejection is sent.
     */
    public void handleNewOrderSingle(NewOrderSingle message, SessionID sessionID) throws FieldNotFound {
        // Client should set this ID so that we recognize it
        Product product = message.getProduct();
        SecurityID securityID = message.getSecurityID();
        Account account = message.getAccount();
        ClOrdID clientId = message.getClOrdID();
        Side side = message.getSide();
        OrderQty orderQty = message.getOrderQty();
        OrdType ordType = message.getOrdType();
        TimeInForce timeInForce = message.getTimeInForce();
        Price price = message.getPrice();
        // Optional field 5812 holds free text; it is null when absent and is echoed in every reply
        // for this order.
        String freeText = message.isSetField(5812) ? message.getString(5812) : null;

        // Check if we know this product
        BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(product.getValue());
        if (baseAsset == null) {
            // Unknown product
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Unknown Product");
            return;
        }

        // Check if we know this security ID
        Tradable tradable = omsServer.getTradable(securityID.getValue());
        if (tradable == null) {
            // Unknown security ID
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Unknown Security ID");
            return;
        }

        // Check if we have a routing defined for this tradable's asset
        OMS oms = omsServer.getOMS(tradable.getType(), baseAsset, tradable.getExchange());
        if (oms == null) {
            // Routing not defined
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "No routing defined for this tradable");
            return;
        }

        // Check if we have this account on the definition of the routing (which holds the corresponding internal account)
        OMSAccount omsAccount = oms.getAccount(account.getValue());
        if (omsAccount == null) {
            // Unknown account
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Unknown Account");
            return;
        }

        // Verify we support the buy/sell value
        BuySell action = BarakOMSFixHelper.getBuySell(side.getValue());
        if (action == null) {
            // Unsupported buy/sell value
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Unsupported Side");
            return;
        }

        // Verify we support the order type
        OrderType orderType = BarakOMSFixHelper.getOrderType(ordType.getValue());
        if (orderType == null) {
            // Unsupported order type
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Unsupported Order Type");
            return;
        }

        // Verify we support the execution type (time in force)
        ExecutionType executionType = BarakOMSFixHelper.getExecutionType(timeInForce.getValue());
        if (executionType == null) {
            // Unsupported time in force
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Unsupported Time In Force");
            return;
        }

        // From here on any exception, guard or otherwise, becomes an order rejection instead of
        // leaving the method.
        try {
            // Assumes we'll always have an integer quantity (otherwise, rounds to nearest integer)
            int amount = (int) Math.round(orderQty.getValue());
            // Price is read again from the message and narrowed to float, e.g. 1234567.89 becomes
            // 1234567.875; the quantity above uses Math.round, so 10.5 gives 11 and 10.4 gives 10.
            float priceF = (float) message.getPrice().getValue();

            // Each new order takes the next user reference from the account's executor; the cover
            // information links it back to this session and client ID, starting as newPending.
            Order newOrder = new Order(tradable, amount, priceF, action, omsAccount.getAccount(), executionType,
                    omsAccount.getOrdersExecutor().getNextUserRef(), orderType);
            newOrder.setCoverInformation(new BarakOMSCoverInformation(sessionID, clientId.getValue(),
                    freeText, BarakOMSOrderStatus.newPending));

            omsAccount.getOrdersExecutor().newOrder(newOrder);
        } catch (GuardException e) {
            log.error("GuardException: Error handling new order from client: " + e.toString());
            // Guard exceptions are just warnings which need to be correctly handled by upper layers
            // (e.g. notify user about order rejection due to violation of exchange requirements)
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Guard Exception: " + e.getMessage());
        } catch (Exception e) {
            log.error("Exception: Error handling new order from client: " + e.toString());
            toClient.sendOrderRejected(sessionID, securityID, product, account, clientId, side, orderQty, price, ordType,
                    timeInForce, freeText, "Error Sending Order");
        }
    }

    /**
     * Runs the same checks as a new order except time in force, then checks that the stored order
     * has the same tradable, account, side and order type before submitting a replacement. Every
     * failure is sent as a replace failure.
     */
    public void handleOrderCancelReplaceRequest(OrderCancelReplaceRequest message,
                                                SessionID sessionID) throws FieldNotFound {
        // Client should set this ID so that we recognize it
        Product product = message.getProduct();
        SecurityID securityID = message.getSecurityID();
        Account account = message.getAccount();
        OrderID orderID = message.getOrderID();
        ClOrdID clientId = message.getClOrdID();
        Side side = message.getSide();
        OrderQty orderQty = message.getOrderQty();
        OrdType ordType = message.getOrdType();
        Price price = message.getPrice();
        String freeText = message.isSetField(5812) ? message.getString(5812) : null;
        // Stays "NONE" in every failure sent before the stored order is found, and also when that
        // order has no BarakOMSCoverInformation; otherwise it becomes the client ID the stored
        // order was placed with.
        OrigClOrdID origClOrdID = new OrigClOrdID("NONE");

        // Check if we know this product
        BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(product.getValue());
        if (baseAsset == null) {
            // Unknown product
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unknown Product");
            return;
        }

        // Check if we know this security ID
        Tradable tradable = omsServer.getTradable(securityID.getValue());
        if (tradable == null) {
            // Unknown security ID
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unknown Security ID");
            return;
        }

        // Check if we have a routing defined for this tradable's asset
        OMS oms = omsServer.getOMS(tradable.getType(), baseAsset, tradable.getExchange());
        if (oms == null) {
            // Routing not defined
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "No routing defined for this tradable");
            return;
        }

        // Check if we have this account on the definition of the routing (which holds the corresponding internal account)
        OMSAccount omsAccount = oms.getAccount(account.getValue());
        if (omsAccount == null) {
            // Unknown account
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unknown Account");
            return;
        }

        // Verify we support the buy/sell value
        BuySell action = BarakOMSFixHelper.getBuySell(side.getValue());
        if (action == null) {
            // Unsupported buy/sell value
            toClient.sendOrderReplaceFailure(
                    sessionID, orderID, clientId, origClOrdID, freeText, "Unsupported Side");
            return;
        }

        // Verify we support the order type
        OrderType orderType = BarakOMSFixHelper.getOrderType(ordType.getValue());
        if (orderType == null) {
            // Unsupported order type
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unsupported Order Type");
            return;
        }

        // Verify we know this order ID
        Order approvedOrder = omsAccount.getOrderRegistry().getOrderByID(orderID.getValue());
        if (approvedOrder == null) {
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Order Not Found");
            return;
        }

        BarakOMSCoverInformation approvedOrderCoverInformation = null;
        // Cover information can be absent or of another type; only BarakOMSCoverInformation
        // carries the client ID and status used below.
        if (approvedOrder.getCoverInformation() != null &&
                approvedOrder.getCoverInformation() instanceof BarakOMSCoverInformation) {
            approvedOrderCoverInformation = (BarakOMSCoverInformation) approvedOrder.getCoverInformation();
            origClOrdID.setValue(approvedOrderCoverInformation.clientId);
        }

        // Verify this update request is for the same security
        if (approvedOrder.getTradable() != tradable) {
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Security ID not the sane as original order");
            return;
        }
        // Verify this update request is for the same account
        if (approvedOrder.getAccount() != omsAccount.getAccount()) {
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Account not the sane as original order");
            return;
        }
        // Verify this update request is for the same buy/sell
        if (approvedOrder.getBuySell() != action) {
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Side not the sane as original order");
            return;
        }
        // Verify this update request is for the same order type
        if (approvedOrder.getOrderType() != orderType) {
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Order Type not the sane as original order");
            return;
        }

        // Captured before the status is changed so that both catch blocks can put it back; null
        // when the order has no BarakOMSCoverInformation, and then nothing is restored.
        BarakOMSOrderStatus previousStatus =
                approvedOrderCoverInformation != null ? approvedOrderCoverInformation.status : null;
        try {
            // Assumes we'll always have an integer quantity (otherwise, rounds to nearest integer)
            int amount = (int) Math.round(orderQty.getValue());
            // Narrowing to float keeps about 7 significant digits, e.g. 1234567.89 becomes
            // 1234567.875; the replacement's tradable, side, account and execution type come from
            // the stored order, and the request's time in force is not read.
            float priceF = (float) price.getValue();

            // Mark old order as pending update
            if (approvedOrderCoverInformation != null)
                approvedOrderCoverInformation.status = BarakOMSOrderStatus.updatePendingOld;
            else
                log.error("handleOrderCancelReplaceRequest - approvedOrderCoverInformation is null! " +
                        "Did not set order status to updatePendingOld for URef " +
                        approvedOrder.getUserReference());

            // Submit new order with specific userReference (to indicate we are overriding an old order)
            Order newUpdatedOrder = new Order(approvedOrder.getTradable(), amount, priceF,
                    approvedOrder.getBuySell(), approvedOrder.getAccount(), approvedOrder.getExecutionType(),
                    omsAccount.getOrdersExecutor().getNextUserRefForUpdate(approvedOrder.getUserReference()));
            newUpdatedOrder.setCoverInformation(new BarakOMSCoverInformation(sessionID, clientId.getValue(),
                    freeText, BarakOMSOrderStatus.updatePendingNew));

            // The old order is already marked updatePendingOld at this point; if this call throws,
            // both catch blocks restore previousStatus and a replace failure is sent; if it
            // returns, the status is left as set.
            omsAccount.getOrdersExecutor().updateOrder(approvedOrder, newUpdatedOrder);
        } catch (GuardException e) {
            log.error("GuardException: Error handling cancel replace order from client: " + e.toString());
            if (approvedOrderCoverInformation != null)
                approvedOrderCoverInformation.status = previousStatus;
            // Guard exceptions are just warnings which need to be correctly handled by upper layers
            // (e.g. notify user about order rejection due to violation of exchange requirements)
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Guard Exception: " + e.getMessage());
        } catch (Exception e) {
            log.error("Exception: Error handling cancel replace order from client: " + e.toString());
            if (approvedOrderCoverInformation != null)
                approvedOrderCoverInformation.status = previousStatus;
            toClient.sendOrderReplaceFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Error Replacing Order");
        }
    }

    /**
     * Checks product, security ID, routing, account and side; the side is only checked for support
     * and is not compared with the stored order. Every failure is sent as a deletion failure.
     */
    public void handleOrderCancelRequest(OrderCancelRequest message, SessionID sessionID) throws FieldNotFound {
        // Client should set this ID so that we recognize it
        Product product = message.getProduct();
        SecurityID securityID = message.getSecurityID();
        Account account = message.getAccount();
        OrderID orderID = message.getOrderID();
        ClOrdID clientId = message.getClOrdID();
        Side side = message.getSide();
        // Starts as the request's own ClOrdID, so early failures echo it back; it is overwritten
        // with the stored order's client ID once that order's BarakOMSCoverInformation is found.
        OrigClOrdID origClOrdID = new OrigClOrdID(clientId.getValue());
        String freeText = message.isSetField(5812) ? message.getString(5812) : null;

        // Check if we know this product
        BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(product.getValue());
        if (baseAsset == null) {
            // Unknown product
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unknown Product");
            return;
        }

        // Check if we know this security ID
        Tradable tradable = omsServer.getTradable(securityID.getValue());
        if (tradable == null) {
            // Unknown security ID
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unknown Security ID");
            return;
        }

        // Check if we have a routing defined for this tradable's asset
        OMS oms = omsServer.getOMS(tradable.getType(), baseAsset, tradable.getExchange());
        if (oms == null) {
            // Routing not defined
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "No routing defined for this tradable");
            return;
        }

        // Check if we have this account on the definition of the routing (which holds the corresponding internal account)
        OMSAccount omsAccount = oms.getAccount(account.getValue());
        if (omsAccount == null) {
            // Unknown account
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unknown Account");
            return;
        }

        // Verify we support the buy/sell value
        BuySell action = BarakOMSFixHelper.getBuySell(side.getValue());
        if (action == null) {
            // Unsupported buy/sell value
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Unsupported Side");
            return;
        }

        Order approvedOrder = omsAccount.getOrderRegistry().getOrderByID(orderID.getValue());
        if (approvedOrder == null) {
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Order Not Found");
            return;
        }

        // status and clientIdForDeletion are saved first so that a failed deleteOrder leaves the
        // cover information as it was before this request.
        BarakOMSCoverInformation coverInformation = null;
        BarakOMSOrderStatus previousStatus = null;
        String previousClientIdForDeletion = null;
        if (approvedOrder.getCoverInformation() != null &&
                approvedOrder.getCoverInformation() instanceof BarakOMSCoverInformation) {
            coverInformation =
                    (BarakOMSCoverInformation) approvedOrder.getCoverInformation();
            origClOrdID.setValue(coverInformation.clientId);
            previousStatus = coverInformation.status;
            previousClientIdForDeletion = coverInformation.clientIdForDeletion;

            // Mark old order as pending deletion
            coverInformation.status = BarakOMSOrderStatus.deletePending;

            // Store client id which was used to ask for deletion
            coverInformation.clientIdForDeletion = clientId.getValue();
        }

        // Any exception from deleteOrder restores the saved status and deletion client ID before
        // the failure is sent.
        try {
            omsAccount.getOrdersExecutor().deleteOrder(approvedOrder);
        } catch (GuardException e) {
            log.error("GuardException: Error handling cancel order from client: " + e.toString());
            if (coverInformation != null) {
                coverInformation.status = previousStatus;
                coverInformation.clientIdForDeletion = previousClientIdForDeletion;
            }
            // Guard exceptions are just warnings which need to be correctly handled by upper layers
            // (e.g. notify user about order rejection due to violation of exchange requirements)
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Guard Exception: " + e.getMessage());
        } catch (Exception e) {
            log.error("Exception: Error handling cancel order from client: " + e.toString());
            if (coverInformation != null) {
                coverInformation.status = previousStatus;
                coverInformation.clientIdForDeletion = previousClientIdForDeletion;
            }
            toClient.sendOrderDeletionFailure(sessionID, orderID, clientId, origClOrdID, freeText,
                    "Error Deleting Order");
        }
    }

    /**
     * Reads tag 1233 as a single character: 'Y' opens the gateway and any other value closes it.
     * If the tag is absent, getField throws FieldNotFound.
     */
    public void handleReadyToTrade(Message message) throws FieldNotFound {
        char ready = message.getField(new CharField(1233)).getValue();
        if (ready == 'Y') {
            // Notify OMS server to open the gate
            if (!omsServer.openGW())
                // Opening failed, report the gateway state to the client
                toClient.sendGatewayStateChanged(true);
        } else {
            // Notify OMS server to close the gate
            if (!omsServer.closeGW())
                // Closing failed, report the gateway state to the client
                toClient.sendGatewayStateChanged(false);
        }
    }

    public void handleRequestForPositions(RequestForPositions message,
                                          SessionID sessionID) throws FieldNotFound {
        PosReqID reqId = message.getPosReqID();
        PosReqType reqType = message.getPosReqType();
        Account account = message.getAccount();
        // A request type with no entry in typeById is rejected with a total of 0 and no reports.
        BarakOMSPosition.PositionType positionType = BarakOMSPosition.PositionType.typeById
                .get(reqType.getValue());
        if (positionType == null)
            toClient.sendPositionRequestAck(sessionID, reqId, 0, BarakOMSFixHelper.invalid,
                    BarakOMSFixHelper.rejected, account);
        else {
            Map<Tradable, List<BarakOMSPosition>> positions = omsServer.getPositions(positionType);
            if (positions == null || positions.isEmpty())
                toClient.sendPositionRequestAck(sessionID, reqId, 0, BarakOMSFixHelper.noPositionsMatch,
                        BarakOMSFixHelper.completed, account);
            else {
                // The total counts tradables (map keys), not single positions: 3 tradables holding
                // 5 positions give a total of 3 and 3 reports, each carrying that tradable's list.
                int totNumPositions = positions.size();
                toClient.sendPositionRequestAck(sessionID, reqId, totNumPositions, BarakOMSFixHelper.valid,
                        BarakOMSFixHelper.completed, account);
                // Reports go out in the map's iteration order, after the acknowledgement that
                // announces the total.
                for (Tradable tradable : positions.keySet()) {
                    List<BarakOMSPosition> tradablePositions = positions.get(tradable);
                    toClient.sendPositionReport(sessionID, reqId, totNumPositions, reqType, BarakOMSFixHelper.valid,
                            BarakOMSFixHelper.completed, account, tradable, tradablePositions);
                }
            }
        }
    }

    /**
     * With an OrderID the lookup is by account and ID only, not by session; without one, it
     * returns the open orders linked to this session for the account.
     */
    public void handleOrderStatusRequest(OrderStatusRequest message,
                                         SessionID sessionID) throws FieldNotFound {
        OrdStatusReqID reqId = message.getOrdStatusReqID();
        Account account = message.getAccount();

        List<Order> openOrders = new ArrayList<Order>();
        if (message.isSetOrderID()) {
            // If we're asking for a specific orderID
            String orderId = message.getOrderID().getValue();
            Order order = omsServer.getOrder(account.getValue(), orderId);
            if (order != null)
                openOrders.add(order);
        } else {
            // ... otherwise, just give all orders forked to this connection (by sessionID)
            Collection<Order> orders = omsServer.getOpenOrdersBySessionId(account.getValue(), sessionID);
            if (orders != null)
                openOrders.addAll(orders);
        }

        // When nothing matches, only the noOrdersMatch acknowledgement is sent, with a count of 0
        // and no execution reports.
        if (openOrders.isEmpty())
            toClient.sendOrderStatusRequestAck(sessionID, reqId, BarakOMSFixHelper.noOrdersMatch, 0, account);
        else {
            // totNumPositions here is the number of orders, and one execution report follows the
            // acknowledgement for each order.
            int totNumPositions = openOrders.size();
            toClient.sendOrderStatusRequestAck(sessionID, reqId, BarakOMSFixHelper.ordReqValid, totNumPositions,
                    account);
            for (Order order : openOrders) {
                toClient.sendExecutionReportAsResponseToOrderStatusRequest(sessionID, order);
            }
        }
    }

    /**
     * Replies on the requesting session with the server's current volume; the message itself is
     * not read.
     */
    public void handleVolumeRequest(SessionID sessionID) {
        toClient.sendVolume(sessionID, omsServer.getMyVolume());
    }
}
