/*
 * Keeps a shared PlanckDB schema where each application publishes its open orders per tradable and
 * side, and reads those of other live applications. The constructor finds or creates a root node
 * with a tradables child. registerTradable adds a node per tradable with buy and sell children.
 * updateOrders serializes an application's sorted OrderImage lists as attributes named after that
 * application on those side nodes. setKeepAlive stamps a per-application node under root, and
 * readers skip applications whose stamp is more than 20000 ms old. Every write except setKeepAlive
 * runs between schema.open and schema.commit, and lock/unlock expose that same pair so a caller
 * can span a read and a write.
 */
package com.dorrovan.mmm.orders.selfdeal;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.Pair;
import com.gn.planck.basis.Arc;
import com.gn.planck.basis.Attribute;
import com.gn.planck.basis.Node;
import com.gn.planck.basis.Schema;
import com.gn.planck.basis.Storage;
import com.gn.planck.basis.query.Predicate;
import com.gn.planck.exceptions.AbstractPlanckDBException;
import com.dorrovan.mmm.orders.Order;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The entities are: Tradable , buy/sell , orders. Each tradable will have "buy" and "sell"
 * as sons and under "buy" and "sell" we will have the relevant orders with all information our peers need in order to validate .
 * Each application should register himself, in addition we need to update our orders "keepAlive" time stamp using a timer,
 * In such a way, other applications will know , we are still alive and orders are valid . If status is dead (time stamp will be older than 20 seconds)
 * other application should regard our orders as invalid.
 * <p/>
 * For synchronizing tasks that require locking (like locking over my previous updated orders) the method lock (tradable) should be used.
 */
public class CircularTransaction {

    private static final Logger log = Logger.getLogger(CircularTransaction.class);

    /**
     * Attribute name on each application's node under root; its value is schema time written as a
     * decimal string.
     */
    private static final String KEEP_ALIVE = "keepAlive";
    /**
     * Label and arc name every instance uses to find the same shared nodes, so all instances must
     * agree on these values.
     */
    private static final String TRADABLES = "tradables";
    private static final String ROOT = "rootOfAll";

    /**
     * Its children are the tradables node, on the TRADABLES arc, and one node per application, on
     * an arc named after that application, holding the keep-alive stamp.
     */
    private Node root;
    private Schema schema;
    /**
     * Parent of one node per registered tradable, each reached through an arc named by the
     * tradable id.
     */
    private Node tradables;

    /**
     * Logs into or creates the schema and starts it before querying. When no node is labelled
     * ROOT, this instance builds root and tradables. Otherwise it reuses the first root the query
     * returns and follows its TRADABLES arc, so every instance works on one shared tree.
     */
    public CircularTransaction() throws AbstractPlanckDBException {
        Storage storage = Storage.create();
        schema = storage.loginOrCreateSchema("CircularTransactions", "Open orders sector");
        schema.start();

        Set<Node> roots = schema.getNodes(Predicate.labelEqual(ROOT));
        if (roots.size() == 0) {
            root = schema.createNode(Attribute.label(ROOT));
            tradables = schema.createNode(Attribute.label(TRADABLES));
            schema.addArcToNode(root, tradables, TRADABLES);
        } else {
            root = roots.iterator().next();
            tradables = root.getChildArc(TRADABLES).getChild();
        }
    }

    /**
     * Lock timeout for later open calls; SelfDealPreventionManager uses 5000 ms for bulk startup
     * work and 20 ms during normal operation.
     */
    public void setTimeout(int millis) {
        schema.setLockTimeout(millis);
    }

    /**
     * Calling this again with an already registered id leaves the tree untouched. A new id gets a
     * tradable node with two child nodes, on arcs named after BuySell.buy and BuySell.sell, where
     * updateOrders later writes. The work runs with the tradables node opened, and the commit in
     * finally runs even when a creation step throws. Returns true whenever it returns normally;
     * failures surface as exceptions.
     */
    public boolean registerTradable(String tradableId) throws AbstractPlanckDBException {
        schema.open(tradables);
        try {
            Arc tradableArc = tradables.getChildArc(tradableId);
            if (tradableArc == null) {
                Node tradableNode = schema.createNode();
                schema.addArcToNode(tradables, tradableNode, tradableId);
                Node buyNode = schema.createNode();
                schema.addArcToNode(tradableNode, buyNode, BuySell.buy.name());
                Node sellNode = schema.createNode();
                schema.addArcToNode(tradableNode, sellNode, BuySell.sell.name());
            }
        } finally {
            schema.commit();
        }
        return true;
    }

    /**
     * Publishes the application's full current open-order set for one tradable, not a delta.
     * convert splits and sorts the orders, then each side's list is Java-serialized onto that
     * side's node as an attribute named applicationName. An unregistered tradable fails before the
     * schema is opened. Any other failure, including the commit, is rethrown as RuntimeException.
     * Callers in SelfDealPreventionManager hold lock(tradableId) around this call.
     */
    public void updateOrders(String applicationName, String tradableId, List<Order> orders) {
        Pair<List<OrderImage>, List<OrderImage>> pair = convert(orders);
        Arc tradableArc = tradables.getChildArc(tradableId);
        if (tradableArc == null) {
            throw new PlatformException("The tradable : " + tradableId + " Doesn't exist in memory ( try to register it).");
        }

        ByteArrayOutputStream out;
        ObjectOutputStream outputStream;
        try {
            schema.open();
            try {
                Node buyNode = tradableArc.getChild().getChildArc(BuySell.buy.name()).getChild();
                // A fresh stream for each side, because each attribute must hold a standalone
                // serialized stream with its own header to be read back alone.
                out = new ByteArrayOutputStream();
                outputStream = new ObjectOutputStream(out);
                List<OrderImage> buyOrders = pair.getFirst();
                outputStream.writeObject(buyOrders);
                // flush pushes ObjectOutputStream's buffered data into out before toByteArray
                // reads it.
                outputStream.flush();
                schema.addAttributes(buyNode, Attribute.attribute(applicationName, 1, out.toByteArray()));

                Node sellNode = tradableArc.getChild().getChildArc(BuySell.sell.name()).getChild();
                out = new ByteArrayOutputStream();
                outputStream = new ObjectOutputStream(out);
                List<OrderImage> sellOrders = pair.getSecond();
                outputStream.writeObject(sellOrders);
                outputStream.flush();
                schema.addAttributes(sellNode, Attribute.attribute(applicationName, 1, out.toByteArray()));
            } finally {
                schema.commit();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns, for one side of a tradable, each live application's deserialized order list keyed
     * by application name, which can include the caller's own entry. Callers hold
     * lock(tradableId); this method opens nothing itself. Every failure, including an unregistered
     * tradable, is turned into the same PlatformException.
     */
    public Map<String, List<OrderImage>> getOrdersFromAllApplications(String tradableId, BuySell buySell) {
        Map<String, List<OrderImage>> map = new HashMap<String, List<OrderImage>>();
        try {
            Arc tradableArc = tradables.getChildArc(tradableId);
            if (tradableArc == null) {
                throw new PlatformException("The tradable : " + tradableId + " Doesn't exist in memory ( try to register it).");
            }
            for (Attribute applicationAttribute : tradableArc.getChild().getChildArc(buySell.name()).getChild().getAttributes().values()) {
                String appName = applicationAttribute.getStringName();

                // The stamp is parsed from the decimal string setKeepAlive stores. An application
                // that wrote orders but has no node under root makes this chain fail and aborts
                // the whole call.
                long lastUpdateDate = Long.parseLong(root.getChildArc(appName).getChild().getAttributes().get(KEEP_ALIVE).getStringData());
                // Stale check against the schema clock: stamp 1000 at time 22000 gives 21000,
                // which is skipped; at time 21000 the difference is 20000, which is kept.
                if (schema.getTime() - lastUpdateDate > 20000) {
                    log.error("Will not check order of application " + appName + ", data too old");
                    continue;
                }

                ByteArrayInputStream in = new ByteArrayInputStream(applicationAttribute.getData());
                ObjectInputStream inputStream = new ObjectInputStream(in);
                // Unchecked cast: the bytes are expected to be a List<OrderImage> written by
                // updateOrders or deleteAllOpenOrdersForApplication.
                map.put(appName, (List<OrderImage>) inputStream.readObject());
            }
        } catch (Exception e) {
            throw new PlatformException("Fail to find order for  : " + tradableId);
        }
        return map;
    }

    /**
     * Writes schema.getTime() as a decimal string into KEEP_ALIVE on this application's node under
     * root, creating the node and arc on the first call. It uses the same clock that readers
     * compare against, and it runs without open/commit.
     */
    public void setKeepAlive(String applicationName) throws Exception {
        Arc arc = root.getChildArc(applicationName);
        long time = schema.getTime();
        if (arc == null) {
            Node node = schema.createNode(Attribute.attribute(KEEP_ALIVE, "" + time));
            schema.addArcToNode(root, node, applicationName);
        } else {
            schema.addAttributes(arc.getChild(), Attribute.attribute(KEEP_ALIVE, "" + time));
        }
    }

    /**
     * Removes published data while keeping the tree. For every application, it removes all
     * attributes on each tradable node and on that tradable's buy and sell nodes. Registered
     * tradables and the keep-alive nodes under root stay.
     */
    public void clear() throws AbstractPlanckDBException {
        schema.open();
        try {
            List<Arc> tradableArcs = tradables.getChildrenArcs();
            for (Arc tradableArc : tradableArcs) {
                Node tradableNode = tradableArc.getChild();
                Collection<Attribute> values = tradableNode.getAttributes().values();
                for (Attribute attribute : values) {
                    schema.removeAttributes(tradableNode, attribute);
                }
                for (Arc sideArc : tradableNode.getChildrenArcs()) {
                    Node sideNode = sideArc.getChild();
                    // Iterates over a copy so that removing attributes doesn't alter the
                    // collection being walked.
                    for (Attribute attribute : new ArrayList<Attribute>(sideNode.getAttributes().values())) {
                        schema.removeAttributes(sideNode, attribute);
                    }
                }
            }
        } finally {
            schema.commit();
        }
    }

    /**
     * Splits orders by side, sending anything that is not a buy to the sell list, and copies the
     * fields peers need into OrderImage. Sorting uses OrderImage.compareTo, so index 0 of each
     * list holds its best price, which checkCrossingPrice relies on. For example, buys at 10.1,
     * 10.4 and 10.2 become 10.4, 10.2, 10.1. Each list must hold one side only for that order to
     * be consistent, and an empty input gives two empty lists.
     */
    private Pair<List<OrderImage>, List<OrderImage>> convert(List<Order> orders) {
        List<OrderImage> buyList = new ArrayList<OrderImage>();
        List<OrderImage> sellList = new ArrayList<OrderImage>();
        for (Order order : orders) {
            if (order.getBuySell().isBuy()) {
                buyList.add(new OrderImage(order.getAccount().getAccountNumber(), order.getTradableId(), order.getUserReference(),
                        order.getId(), order.getAmount(), order.getPrice(), order.getExecutionType(),
                        order.getOrderStatus(), order.getOrderType(), order.getBuySell()));
            } else {
                sellList.add(new OrderImage(order.getAccount().getAccountNumber(), order.getTradableId(), order.getUserReference(),
                        order.getId(), order.getAmount(), order.getPrice(), order.getExecutionType(),
                        order.getOrderStatus(), order.getOrderType(), order.getBuySell()));
            }
        }
        Collections.sort(sellList);
        Collections.sort(buyList);

        return new Pair<List<OrderImage>, List<OrderImage>>(buyList, sellList);
    }

    /**
     * Opens the schema on this tradable's node and holds it until unlock commits. How long it
     * waits is set by setTimeout, and a failure surfaces as RuntimeException. An unregistered id
     * fails with a NullPointerException before the try.
     */
    public void lock(String tradableId) {
        Node tradableNode = tradables.getChildArc(tradableId).getChild();
        try {
            schema.open(tradableNode);
        } catch (Exception e) {
            throw new RuntimeException("Could not lock schema for tradable " + tradableId, e);
        }
    }

    /**
     * Commits whatever the schema has open; tradableId appears only in the error message, so each
     * call must pair with a lock in the same flow, as the try/finally callers do.
     */
    public void unlock(String tradableId) {
        try {
            schema.commit();
        } catch (Exception e) {
            throw new RuntimeException("Could not lock schema for tradable " + tradableId, e);
        }
    }

    /**
     * Overwrites this application's attribute on each buy and sell node with a serialized empty
     * list, all inside one open/commit, and leaves other applications' entries alone. Sides where
     * the application never wrote are not touched. Planck exceptions propagate unchanged;
     * serialization errors become RuntimeException.
     */
    public void deleteAllOpenOrdersForApplication(String applicationName) throws AbstractPlanckDBException {
        schema.open();
        try {
            try {
                List<Arc> tradableArcs = tradables.getChildrenArcs();
                for (Arc tradableArc : tradableArcs) {
                    Node buyNode = tradableArc.getChild().getChildArc(BuySell.buy.name()).getChild();
                    if (buyNode != null) {
                        for (Attribute attribute : buyNode.getAttributes().values()) {
                            if (attribute.getStringName().equals(applicationName)) {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                ObjectOutputStream outputStream = new ObjectOutputStream(out);
                                outputStream.writeObject(new ArrayList<OrderImage>());
                                outputStream.flush();
                                schema.addAttributes(buyNode, Attribute.attribute(applicationName, 1, out.toByteArray()));
                            }
                        }
                    }

                    Node sellNode = tradableArc.getChild().getChildArc(BuySell.sell.name()).getChild();
                    if (sellNode != null) {
                        for (Attribute attribute : sellNode.getAttributes().values()) {
                            if (attribute.getStringName().equals(applicationName)) {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                ObjectOutputStream outputStream = new ObjectOutputStream(out);
                                outputStream.writeObject(new ArrayList<OrderImage>());
                                outputStream.flush();
                                schema.addAttributes(sellNode, Attribute.attribute(applicationName, 1, out.toByteArray()));
                            }
                        }
                    }
                }
            } finally {
                schema.commit();
            }
        } catch (AbstractPlanckDBException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs each application's non-empty order list per tradable and side, with its age in ms since
     * the last keep-alive, stale ones included. It reads without opening the schema. Any failure,
     * such as a missing keep-alive node, aborts the whole listing as a RuntimeException.
     */
    public void printAllOpenOrders() throws AbstractPlanckDBException {
        try {
            List<Arc> tradableArcs = tradables.getChildrenArcs();
            for (Arc tradableArc : tradableArcs) {
                Node buyNode = tradableArc.getChild().getChildArc(BuySell.buy.name()).getChild();
                if (buyNode != null) {
                    for (Attribute attribute : buyNode.getAttributes().values()) {
                        String applicationName = attribute.getStringName();
                        long lastUpdateDate = Long.parseLong(root.getChildArc(applicationName).getChild().getAttributes().get(KEEP_ALIVE).getStringData());
                        long timeDiffSinceLastUpdateInMillis = schema.getTime() - lastUpdateDate;
                        ByteArrayInputStream in = new ByteArrayInputStream(attribute.getData());
                        ObjectInputStream inputStream = new ObjectInputStream(in);
                        List<OrderImage> openOrders = (List<OrderImage>) inputStream.readObject();
                        if (openOrders.size() > 0) {
                            log.info("Open orders for app " + applicationName + " Buying tradable " + new String(tradableArc.getName()) +
                                    " (timeDiffSinceLastUpdateInMillis =" + timeDiffSinceLastUpdateInMillis + ") :");
                            for (OrderImage order : openOrders) {
                                log.info(order);
                            }
                        }
                    }
                }

                Node sellNode = tradableArc.getChild().getChildArc(BuySell.sell.name()).getChild();
                if (sellNode != null) {
                    for (Attribute attribute : sellNode.getAttributes().values()) {
                        String applicationName = attribute.getStringName();
                        long lastUpdateDate = Long.parseLong(root.getChildArc(applicationName).getChild().getAttributes().get(KEEP_ALIVE).getStringData());
                        long timeDiffSinceLastUpdateInMillis = schema.getTime() - lastUpdateDate;
                        ByteArrayInputStream in = new ByteArrayInputStream(attribute.getData());
                        ObjectInputStream inputStream = new ObjectInputStream(in);
                        List<OrderImage> openOrders = (List<OrderImage>) inputStream.readObject();
                        if (openOrders.size() > 0) {
                            log.info("Open orders for app " + applicationName + " Selling tradable " + new String(tradableArc.getName()) +
                                    " (timeDiffSinceLastUpdateInMillis =" + timeDiffSinceLastUpdateInMillis + ") :");
                            for (OrderImage order : openOrders) {
                                log.info(order);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
