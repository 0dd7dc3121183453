/*
 * Wraps one RabbitMQ connection and channel and offers publishing, subscriptions, exchange
 * declaration and JSON-RPC clients and servers on it. It records what was set up so it can be
 * rebuilt after the broker drops the channel: subscriptions in subscribeDetailsMap, fanout
 * exchanges in fanoutExchanges, and RPC wrappers in rpcClients and rpcServers. The channel's
 * shutdown listener, a failed publish in produce and a subscriber task that sees a shutdown can
 * each call tryToReconnect. That method stops the current subscriber tasks, opens a new connection
 * through connect(false) and replays the records, with reconnectLock letting one thread do it at a
 * time. A keep-alive subscription on a UUID-named queue gets a publish every 30 seconds from a
 * GlobalTimer task, and each subscription is drained by a SubscriberTask that passes deliveries to
 * its Subscriber and then acks them.
 */
package com.dorrovan.mmm.utils.rabbit;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.json.Json;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.tools.jsonrpc.JsonRpcClient;
import com.rabbitmq.tools.jsonrpc.JsonRpcException;
import com.rabbitmq.tools.jsonrpc.JsonRpcServer;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class BasicChannel {
    private static final Logger log = Logger.getLogger(BasicChannel.class);

    /**
     * Replaced by every connect call; publishes, declarations and new consumers go to whichever
     * channel is current at call time.
     */
    private Channel channel;
    /**
     * Also the identity test in the shutdown listener: a listener acts only while the connection
     * it was created for is still this field.
     */
    private Connection connection;

    /**
     * Holds the credentials and address set in the constructor; every connect, including each
     * reconnect attempt, opens a new connection from it.
     */
    public ConnectionFactory factory;

    private final String channelName;
    /**
     * When true, a disconnection seen by the listener, produce or a subscriber task is passed to
     * PlatformEnvironment.handleException at error severity; when false the listener reports it
     * through PlatformUIUtils instead.
     */
    private final boolean closeTraderOnDisconnection;

    /**
     * Only names declared with type fanout through exchangeDeclare; the replay after a reconnect
     * empties it and lets exchangeDeclare add each name back.
     */
    private List<String> fanoutExchanges = new ArrayList<String>();
    /**
     * Everything needed to repeat each subscribe after a reconnect, keyed by exchange,
     * broker-reported queue name and routing key; a second subscribe with the same three values
     * replaces the earlier entry.
     */
    private Map<SubscribeDetailsKey, SubscribeDetails> subscribeDetailsMap = new HashMap<SubscribeDetailsKey, SubscribeDetails>();
    /**
     * Wrappers are added here and not removed; each one's client and proxy are rebuilt on every
     * successful reconnect.
     */
    private List<JsonRpcClientWrapper> rpcClients = new ArrayList<JsonRpcClientWrapper>();
    private List<JsonRpcServerWrapper> rpcServers = new ArrayList<JsonRpcServerWrapper>();
    /**
     * Serializes tryToReconnect between the shutdown listener, producers such as the keep-alive
     * timer, and subscriber tasks.
     */
    private ReentrantLock reconnectLock = new ReentrantLock();

    private static final String KeepAliveExchange = "keepAlive.exchange";
    private static final String KeepAliveQueue = "keepAlive.queue";
    private static final String KeepAliveRoutingKey = "keepAlive.routingKey";
    /**
     * Set once, by the first connect; close releases it from GlobalTimer.
     */
    private ScheduledTask keepAliveTask;

    /**
     * Uses the broker settings from RabbitSettings with virtual host "/" and
     * closeTraderOnDisconnection false.
     */
    public BasicChannel(String channelName) {
        this(RabbitSettings.BrokerUserName, RabbitSettings.BrokerPassword, "/", RabbitSettings.BrokerIp, RabbitSettings.BrokerPort, RabbitSettings.Heartbeat, channelName);
    }

    public BasicChannel(String userName, String password, String virtualHost, String brokerIp, int brokerPort, int heartbeat, String channelName) {
        this(userName, password, virtualHost, brokerIp, brokerPort, heartbeat, channelName, false);
    }

    /**
     * Configures the factory and connects at once, so construction either yields an open channel
     * with a running keep-alive or throws PlatformException.
     */
    public BasicChannel(String userName, String password, String virtualHost, String brokerIp, int brokerPort, int heartbeat, String channelName, boolean closeTraderOnDisconnection) {
        this.channelName = channelName;
        this.closeTraderOnDisconnection = closeTraderOnDisconnection;
        factory = new ConnectionFactory();
        factory.setUsername(userName);
        factory.setPassword(password);
        factory.setVirtualHost(virtualHost);
        factory.setRequestedHeartbeat(heartbeat);
        factory.setHost(brokerIp);
        factory.setPort(brokerPort);

        log.info("Connecting to channel " + channelName + " : ip=" + brokerIp + ", port=" + brokerPort);

        connect(true);
    }

    /**
     * Opens a fresh connection and channel and installs the shutdown listener. On reconnect it
     * only redeclares the keep-alive exchange, because the keep-alive subscription is stored in
     * subscribeDetailsMap and is replayed with declareExchange false, which needs the exchange to
     * exist first.
     */
    private void connect(boolean isFirstTime) {
        Connection oldConnection = connection;
        connection = null;
        if (oldConnection != null && !isFirstTime) {
            // Aborted after the field is cleared, so its channel's listener no longer reconnects.
            oldConnection.abort();
        }
        try {
            // Create connection
            connection = factory.newConnection();
        }
        catch (Exception e) {
            // In the constructor this reaches the caller; inside tryToReconnect it counts as one
            // failed attempt and the loop retries.
            throw new PlatformException("could not create connection", e);
        }

        try {
            // Create channel
            channel = connection.createChannel();
            final Connection owner = connection;
            // Every channel close not made by this application (as close() makes one) reports the
            // close and then enters tryToReconnect, unless the channel's connection has since been
            // replaced.
            channel.addShutdownListener(new ShutdownListener() {
                @Override
                public void shutdownCompleted(ShutdownSignalException e) {
                    if (owner != connection || e.isInitiatedByApplication()) {
                        return;
                    }
                    if (BasicChannel.this.closeTraderOnDisconnection) {
                        PlatformEnvironment.getInstance().handleException(new PlatformException("Rabbit channel " + channelName + " was closed", ExceptionSeverity.error, e));
                    }
                    else {
                        PlatformUIUtils.reportErrorMsg("Rabbit channel " + channelName + " was closed", e);
                    }
                    // tryToReconnect blocks the calling thread for at least 2 seconds per attempt
                    // while it holds the lock.
                    tryToReconnect();
                }
            });
            if (isFirstTime) {
                generateKeepAliveTask();
            }
            else {
                // if KeepAliveTask was already created, exchangesDeclare method will redeclare the exchange in the connection that has just created
                exchangeDeclare(KeepAliveExchange, "direct");
            }
        }
        catch (IOException e) {
            // Only createChannel throws IOException here: exchangeDeclare reports its own failure
            // and returns false, and subscribe throws PlatformException, which passes through
            // unwrapped.
            throw new PlatformException("could not create channel", e);
        }
    }

    /**
     * Counts attempts over the object's lifetime; nothing resets it after a success, so the limit
     * of 100 applies to all reconnects together.
     */
    private int reconnectAttemptsNum = 0;

    /**
     * Returns true when the channel is already open on entry or a reconnect succeeds, and false
     * after the attempt limit. A thread that waited on the lock while another reconnected finds
     * the channel open and returns true without a second replay.
     */
    private boolean tryToReconnect() {
        reconnectLock.lock();
        try {
            if (channel.isOpen()) {
                return true;
            }
            PlatformUIUtils.reportErrorMsg("Rabbit channel " + channelName + " was disconnected, Trying to reconnect");

            // Taken once before the loop, so every attempt replays the same subscription set; the
            // map stays empty until a replay refills it.
            Map<SubscribeDetailsKey, SubscribeDetails> toSubscribe = stopCurrentConnectionsBeforeReconnect();

            // At 2000 ms per sleep, 100 attempts take at least 200 seconds, all while holding
            // reconnectLock.
            while (reconnectAttemptsNum < 100) {
                Stuff.zzz(2000);
                log.info("Trying to reconnect to rabbit");
                reconnectAttemptsNum++;
                try {
                    connect(false);
                    PlatformUIUtils.reportInfoMsg("Reconnected successfully to channel " + channelName);
                    // Runs after the success message; an exception from the replay still lands in
                    // the catch below and counts as a failed attempt.
                    startConnectionsAfterReconnect(toSubscribe);
                    return true;
                }
                catch (Exception e) {
                    log.error("Could not reconnect", e);
                    // Tasks started by a failed replay are stopped; the next pass replays toSubscribe again.
                    stopCurrentConnectionsBeforeReconnect();
                }
            }
            log.info("Will not try to reconnect to rabbit, more than 100 reconnection attempts");
            return false;
        } finally {
            reconnectLock.unlock();
        }
    }

    /**
     * Snapshots and empties subscribeDetailsMap, then flags each task to stop. stop only clears a
     * flag, so a task blocked in nextDelivery leaves its loop after its next wake-up. A task that
     * was itself waiting in tryToReconnect sees the cleared flag when it continues and exits.
     */
    private Map<SubscribeDetailsKey, SubscribeDetails> stopCurrentConnectionsBeforeReconnect() {
        // Copied because the map is cleared next and the replay puts fresh entries back into it.
        Map<SubscribeDetailsKey, SubscribeDetails> toSubscribe = new HashMap<SubscribeDetailsKey, SubscribeDetails>(subscribeDetailsMap);
        subscribeDetailsMap.clear();
        for (SubscribeDetailsKey key : toSubscribe.keySet()) {
            SubscribeDetails details = toSubscribe.get(key);
            details.subscriberTask.stop();
        }
        return toSubscribe;
    }

    private void startConnectionsAfterReconnect(Map<SubscribeDetailsKey, SubscribeDetails> toSubscribe) throws IOException, JsonRpcException, TimeoutException {
        // Copied and cleared because each exchangeDeclare below adds the name back; looping over
        // the live list would change it during iteration.
        ArrayList<String> exchangesToDeclare = new ArrayList<String>(fanoutExchanges);
        fanoutExchanges.clear();
        for (String exchange : exchangesToDeclare) {
            exchangeDeclare(exchange, "fanout");
        }
        // Each replay creates a new consumer and SubscriberTask and a new map entry; any
        // SubscribeObj returned earlier still points at the old, stopped task.
        for (SubscribeDetailsKey key : toSubscribe.keySet()) {
            SubscribeDetails details = toSubscribe.get(key);
            subscribeWithDetails(
                                        key.exchangeName, key.queueName, key.routingKey, details.subscriber,
                                          details.autoDelete, details.useTimeout, details.declareExchange
            );
        }
        // Each server is recreated on the new channel and stored in its wrapper; mainloop calls
        // made after this use the new server.
        for (JsonRpcServerWrapper serverWrapper : rpcServers) {
            log.info("Reconnecting server queue=" + serverWrapper.queueName + "...");
            serverWrapper.server = createJsonRPCServer(serverWrapper.queueName, serverWrapper.interfaceClass, serverWrapper.interfaceInstance, serverWrapper.autoDelete);
            log.info("Server queue=" + serverWrapper.queueName + " connected!");
        }
        // Adds 5 seconds, under the lock, between rebuilding servers and rebuilding clients.
        Stuff.zzz(5000);
        for (JsonRpcClientWrapper clientWrapper : rpcClients) {
            log.info("Reconnecting client exchange=" + clientWrapper.exchange + ", routingKey=" + clientWrapper.routingKey + "...");
            clientWrapper.client = createJsonRPCClient(clientWrapper.exchange, clientWrapper.routingKey, clientWrapper.timeout);
            // The new proxy goes into the shared JsonRPCClientProxy, so callers holding
            // getProxyWrapper() see it on their next read of proxy.
            clientWrapper.proxyWrapper.proxy = clientWrapper.proxyClass.cast(clientWrapper.client.createProxy(clientWrapper.proxyClass));
            log.info("Client routingKey=" + clientWrapper.routingKey + " connected!");
        }
    }

    /**
     * Declares the keep-alive exchange and subscribes a UUID-suffixed queue with autoDelete and no
     * exchange declaration. It then schedules a timer task that, after 30 seconds and every 30
     * seconds after that, publishes the JSON form of an empty string to that queue. The
     * subscription is replayed on reconnect like any other; the timer task is created only once.
     */
    private void generateKeepAliveTask() {
        exchangeDeclare(KeepAliveExchange, "direct");
        UUID uuid = UUID.randomUUID();
        // The UUID keeps each instance's queue and routing key distinct, so two instances on the
        // same exchange do not receive each other's keep-alives.
        final String queueName = KeepAliveQueue + uuid;
        final String routingKey = KeepAliveRoutingKey + uuid;
        subscribe(KeepAliveExchange, queueName, routingKey, new Subscriber<QueueingConsumer.Delivery>() {
            @Override
            public void onMessage(QueueingConsumer.Delivery item) {
                log.debug("KeepAliveReceived");
            }
        }, true, false);


        // scheduling
        GlobalTimer.getInstance().scheduleTask(keepAliveTask = new ScheduledTask() {
            @Override
            public void onTimer() {
                // A failed publish here goes through produce's reconnect path, so the timer thread
                // can start and wait out a reconnect.
                produce(KeepAliveExchange, routingKey, "");
            }
        }, 30000, 30000);
    }

    /**
     * Returns the queue name the broker reported, not necessarily the argument.
     */
    public String subscribe(String exchangeName, String queueName, String routingKey, Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber) {
        return subscribeWithDetails(exchangeName, queueName, routingKey, subscriber).queueName;
    }

    /**
     * Defaults: autoDelete true, waits for deliveries without a timeout, and declares the exchange
     * as direct.
     */
    public SubscribeObj subscribeWithDetails(String exchangeName, String queueName, String routingKey, Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber) {
        return subscribeWithDetails(exchangeName, queueName, routingKey, subscriber, true, false, true);
    }

    /**
     * The same as subscribeWithDetails with useTimeout false; the keep-alive subscription uses
     * this method with declareExchange false.
     */
    public String subscribe(String exchangeName, String queueName_p, String routingKey, final Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber_p, boolean autoDelete, boolean declareExchange) {
        return subscribeWithDetails(exchangeName, queueName_p, routingKey, subscriber_p, autoDelete, false, declareExchange).queueName;
    }

    /**
     * Declares a non-durable, auto-delete exchange and records fanout names for replay. A failure
     * goes to PlatformEnvironment.handleException and returns false instead of throwing.
     */
    public boolean exchangeDeclare(String exchange, String type) {
        try {
            boolean durable = false;
            boolean autoDelete = true;
            boolean internal = false;
            Map<String, Object> arguments = null;
            channel.exchangeDeclare(exchange, type, durable, autoDelete, internal, arguments);
            if (type.equals("fanout")) {
                fanoutExchanges.add(exchange);
            }
            return true;
        }
        catch (IOException e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("Exception in exchange declare", ExceptionSeverity.error, e));
            return false;
        }
    }

    /**
     * Optionally declares a direct exchange, declares and binds the queue, and starts a consumer
     * with manual acks. After that it records the call for replay and schedules a SubscriberTask
     * on GlobalTimer, whose onTimer runs the delivery loop until stopped.
     */
    public SubscribeObj subscribeWithDetails(String exchangeName, String queueName_p, String routingKey, final Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber_p, boolean autoDelete, boolean useTimeout, boolean declareExchange) {
        String queueName;
        QueueingConsumer queueingConsumer;
        try {
            boolean durable = false;
            boolean exclusive = false;
            Map<String, Object> arguments = null;

            if (declareExchange) {
                // This library overload leaves the exchange not auto-delete and does not record it
                // in fanoutExchanges; a replay declares it again through declareExchange.
                channel.exchangeDeclare(exchangeName, "direct", durable); // Set durable = false
            }
            // The name the broker reports is the one recorded as the key and returned to the
            // caller.
            queueName = channel.queueDeclare(queueName_p, durable, false, autoDelete, arguments).getQueue();
            channel.queueBind(queueName_p, exchangeName, routingKey);
            // Set autoAck = false, message should be explicitly acknowledged
            boolean noAck = false;

            queueingConsumer = new QueueingConsumer(channel);
            channel.basicConsume(queueName_p, noAck, queueingConsumer);
        }
        catch (IOException e) {
            throw new PlatformException("could not subscribe", e);
        }
        SubscriberTask subscriberTask = new SubscriberTask(queueingConsumer, subscriber_p, useTimeout);

        // Stored only after the consumer has started, so a subscribe that throws leaves no replay
        // entry.
        subscribeDetailsMap.put(
                new SubscribeDetailsKey(exchangeName, queueName, routingKey),
                new SubscribeDetails(subscriber_p, autoDelete, useTimeout, declareExchange, subscriberTask)
        );
        GlobalTimer.getInstance().scheduleTask(subscriberTask, 1000L);
        return new SubscribeObj(queueName, subscriberTask);
    }

    /**
     * The arguments must match the key subscribe stored, with the queue name the broker reported,
     * for the consumer and task to be removed. The queue itself stays; deleteQueue removes it.
     */
    public void unsubscribe(String exchangeName, String queueName, String routingKey) {
        try {
            channel.queueUnbind(queueName, exchangeName, routingKey);
            // The consumer is cancelled and its subscriber task stopped along with the binding
            // and the replay entry.
            SubscribeDetails details = subscribeDetailsMap.remove(new SubscribeDetailsKey(exchangeName, queueName, routingKey));
            // With no matching entry, only the binding is removed and any consumer keeps running.
            if (details != null) {
                details.subscriberTask.stop();
                String consumerTag = details.subscriberTask.queueingConsumer.getConsumerTag();
                channel.basicCancel(consumerTag);
                // Wakes the task's wait for a delivery, which may have no timeout.
                details.subscriberTask.queueingConsumer.handleCancel(consumerTag);
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes the queue whether or not it has consumers or messages; any replay entry for it stays
     * in subscribeDetailsMap.
     */
    public void deleteQueue(String queueName) {
        try {
            channel.queueDelete(queueName);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks only the current channel, so it is false from a drop until connect assigns the new
     * channel.
     */
    public boolean isOpen() {
        return channel.isOpen();
    }

    /**
     * Closing the channel fires the shutdown listener, which does not reconnect a close made here.
     * The keep-alive stops first, so its send does not reconnect the closed channel.
     */
    public void close() {
        try {
            GlobalTimer.getInstance().releaseIfTaskExist(keepAliveTask);
            channel.close();
            connection.close();
        }
        catch (Exception e) {
            throw new PlatformException("could not close channel/connection", e);
        }
    }

    /**
     * Serializes with Json.toWrap and sends the bytes of the result in the platform default
     * charset.
     */
    public boolean produce(String exchangeName, String routingKey, Object object) {
        String json = Json.toWrap(object);

        byte[] messageBodyBytes = json.getBytes();
        return produce(exchangeName, routingKey, messageBodyBytes);
    }

    /**
     * Publishes with MINIMAL_BASIC properties. On SocketException or AlreadyClosedException it
     * tries to reconnect and, if that returns true, sends again by calling itself. If the
     * reconnect returns false, the error is rethrown, with SocketException wrapped in
     * RuntimeException.
     */
    public boolean produce(String exchangeName, String routingKey, byte[] messageBodyBytes) {
        try {
            channel.basicPublish(exchangeName, routingKey, MessageProperties.MINIMAL_BASIC, messageBodyBytes);
            return true;
        }
        catch (SocketException e) { // This indicates an error on the TCP socket (e.g., connection reset by peer)
            if (closeTraderOnDisconnection) {
                PlatformEnvironment.getInstance().handleException(new PlatformException("Rabbit channel " + channelName + " was closed", ExceptionSeverity.error, e));
            }
            if (tryToReconnect()) {
                // reproduce
                return produce(exchangeName, routingKey, messageBodyBytes);
            }
            throw new RuntimeException(e);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        catch (AlreadyClosedException e) {
            if (closeTraderOnDisconnection) {
                PlatformEnvironment.getInstance().handleException(new PlatformException("Rabbit channel " + channelName + " was closed", ExceptionSeverity.error, e));
            }
            if (tryToReconnect()) {
                // reproduce
                return produce(exchangeName, routingKey, messageBodyBytes);
            }
            throw e;
        }
    }

    public <T>  JsonRpcClientWrapper createJsonRPCClientWrapper(String exchange, String routingKey, Class<T> proxyClass) throws JsonRpcException, IOException, TimeoutException {
        return createJsonRPCClientWrapper(exchange, routingKey, proxyClass, -1);
    }

    /**
     * Builds a client and a proxy of proxyClass on the current channel and registers the wrapper
     * so each reconnect rebuilds both. Calls go through getProxyWrapper().proxy, which reconnect
     * replaces; a proxy copied out earlier keeps the old channel.
     */
    public <T>  JsonRpcClientWrapper createJsonRPCClientWrapper(String exchange, String routingKey, Class<T> proxyClass, int timeout) throws JsonRpcException, IOException, TimeoutException {
        JsonRpcClient rpcClient = createJsonRPCClient(exchange, routingKey, timeout);
        T proxy = proxyClass.cast(rpcClient.createProxy(proxyClass));
        JsonRpcClientWrapper clientWrapper = new JsonRpcClientWrapper<T>(exchange, routingKey, proxyClass, rpcClient, proxy, timeout);
        rpcClients.add(clientWrapper);
        log.info("Added rpc client exchange=" + clientWrapper.exchange + ", routingKey=" + routingKey);
        return clientWrapper;
    }

    private JsonRpcClient createJsonRPCClient(String exchange, String routingKey, int timeout) throws IOException, JsonRpcException, TimeoutException {
        return new JsonRpcClient(channel, exchange, routingKey);
    }

    /**
     * Declares the queue, builds a server on the current channel and registers the wrapper for
     * rebuilding on reconnect; requests are served only once the caller runs mainloop.
     */
    public JsonRpcServerWrapper createJsonRPCServerWrapper(String queueName, Class interfaceClass, Object interfaceInstance, boolean autoDelete) throws IOException {
        JsonRpcServer rpcServer = createJsonRPCServer(queueName, interfaceClass, interfaceInstance, autoDelete);
        JsonRpcServerWrapper serverWrapper = new JsonRpcServerWrapper(queueName, interfaceClass, interfaceInstance, autoDelete, rpcServer);
        rpcServers.add(serverWrapper);
        log.info("Added rpc server queue=" + queueName);
        return serverWrapper;
    }

    private JsonRpcServer createJsonRPCServer(String queueName, Class interfaceClass, Object interfaceInstance, boolean autoDelete) throws IOException {
        boolean durable = false;
        boolean exclusive = false;
        // Declared before JsonRpcServer is built on it, and declared again on each rebuild after a
        // reconnect.
        channel.queueDeclare(queueName, durable, exclusive, autoDelete, null);
        return new JsonRpcServer(channel, queueName, interfaceClass, interfaceInstance);
    }

    public Connection getConnection() {
        return connection;
    }

    public void purge(String queueName) {
        if (channel != null) {
            try {
                channel.queuePurge(queueName);
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Result of subscribeWithDetails: the broker-reported queue name and the task created by that
     * call, not a replacement made by a later reconnect.
     */
    public static class SubscribeObj {
        public final String queueName;
        public final SubscriberTask subscriberTask;

        public SubscribeObj(String queueName, SubscriberTask subscriberTask) {
            this.queueName = queueName;
            this.subscriberTask = subscriberTask;
        }
    }

    /**
     * Non-static so it can reach channelName, closeTraderOnDisconnection and tryToReconnect. Each
     * instance drains one consumer inside a single long onTimer call and acks each delivery after
     * onMessage returns.
     */
    public class SubscriberTask implements ScheduledTask {
        private final QueueingConsumer queueingConsumer;
        private final Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber;
        private final boolean useTimeout;
        /**
         * Cleared by stop; the loop reads it before each wait, after an interrupt and after a
         * cancel.
         */
        private boolean runInfinite = true;

        public SubscriberTask(QueueingConsumer queueingConsumer, Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber, boolean useTimeout) {
            this.queueingConsumer = queueingConsumer;
            this.subscriber = subscriber;
            this.useTimeout = useTimeout;
        }

        @Override
        public void onTimer() {
            while (runInfinite) {
                com.rabbitmq.client.QueueingConsumer.Delivery delivery;
                try {
                    // With useTimeout, a 10-second wait that gets no message returns null, so
                    // runInfinite is checked again at least every 10 seconds. Without it, the wait
                    // lasts until a delivery, a cancel or a shutdown.
                    delivery = useTimeout ? queueingConsumer.nextDelivery(10000) : queueingConsumer.nextDelivery(); // throws InterruptedException, ShutdownSignalException
                }
                catch (InterruptedException ie) {
                    // Goes back to the loop condition, so a task that was stopped exits here.
                    continue;
                }
                catch (ConsumerCancelledException e) {
                    // Cancelled by unsubscribe, which stopped this task first.
                    if (!runInfinite) {
                        return;
                    }
                    // A cancel that was not preceded by stop propagates out of onTimer and ends
                    // the task.
                    throw e;
                }
                catch (ShutdownSignalException e) {
                    // A close made by this application ends the loop.
                    if (e.isInitiatedByApplication()) {
                        return;
                    }
                    if (closeTraderOnDisconnection) {
                        PlatformEnvironment.getInstance().handleException(new PlatformException("Rabbit channel " + channelName + " was closed", ExceptionSeverity.error, e));
                    }
                    // After a reconnect the replay has stopped this task, so continue ends the
                    // loop and the replayed task takes over the queue.
                    if (tryToReconnect()) {
                        continue;
                    }
                    PlatformUIUtils.reportErrorMsg("Rabbit channel "  + channelName + " was disconnected", e);
                    throw e;
                }
                if (delivery != null) {
                    // onMessage runs on this task's thread; an exception from it leaves the
                    // message unacked and ends the loop.
                    subscriber.onMessage(delivery);
                    try {
                        // The ack goes to the channel that delivered this message.
                        queueingConsumer.getChannel().basicAck(delivery.getEnvelope().getDeliveryTag(), false);
                    }
                    catch (AlreadyClosedException e) {
                        // That channel has closed, so the broker redelivers the message.
                    }
                    catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        /**
         * Only sets the flag; it neither cancels the consumer nor wakes a blocked wait, which is
         * why unsubscribe also cancels.
         */
        public void stop() {
            runInfinite = false;
        }
    }

    /**
     * Value key over the three names, with equals and hashCode that accept nulls, so lookups in
     * unsubscribe and the replay match by content.
     */
    private static class SubscribeDetailsKey {
        public final String exchangeName;
        public final String queueName;
        public final String routingKey;

        private SubscribeDetailsKey(String exchangeName, String queueName, String routingKey) {
            this.exchangeName = exchangeName;
            this.queueName = queueName;
            this.routingKey = routingKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubscribeDetailsKey that = (SubscribeDetailsKey) o;

            if (exchangeName != null ? !exchangeName.equals(that.exchangeName) : that.exchangeName != null)
                return false;
            if (queueName != null ? !queueName.equals(that.queueName) : that.queueName != null) return false;
            //noinspection RedundantIfStatement
            if (routingKey != null ? !routingKey.equals(that.routingKey) : that.routingKey != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination, with a null part counted as 0.
            int result = exchangeName != null ? exchangeName.hashCode() : 0;
            result = 31 * result + (queueName != null ? queueName.hashCode() : 0);
            result = 31 * result + (routingKey != null ? routingKey.hashCode() : 0);
            return result;
        }
    }

    /**
     * The settings subscribeWithDetails needs to repeat a subscription, with the names kept in the
     * key, plus the task to stop before the replay.
     */
    private static class SubscribeDetails {
        public final Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber;
        public final boolean autoDelete;
        public final boolean useTimeout;
        public final boolean declareExchange;
        public final SubscriberTask subscriberTask;

        private SubscribeDetails(Subscriber<com.rabbitmq.client.QueueingConsumer.Delivery> subscriber, boolean autoDelete, boolean useTimeout, boolean declareExchange, SubscriberTask subscriberTask) {
            this.subscriber = subscriber;
            this.autoDelete = autoDelete;
            this.useTimeout = useTimeout;
            this.declareExchange = declareExchange;
            this.subscriberTask = subscriberTask;
        }
    }

    /**
     * client and proxyWrapper.proxy are replaced in place by each reconnect; the other fields are
     * the inputs used to rebuild them.
     */
    public static class JsonRpcClientWrapper<T> {
        private final String exchange;
        private final String routingKey;
        private final Class<T> proxyClass;
        private final int timeout;
        private JsonRpcClient client;
        private final JsonRPCClientProxy<T> proxyWrapper;

        public JsonRpcClientWrapper(String exchange, String routingKey, Class<T> proxyClass, JsonRpcClient client, T proxy, int timeout) {
            this.proxyClass = proxyClass;
            this.client = client;
            this.routingKey = routingKey;
            this.exchange = exchange;
            this.timeout = timeout;
            proxyWrapper = new JsonRPCClientProxy<T>(proxy);
        }

        public JsonRPCClientProxy<T> getProxyWrapper() {
            return proxyWrapper;
        }
    }

    /**
     * Mutable holder shared by the caller and the wrapper, so a reconnect can swap the proxy
     * behind a reference the caller already holds.
     */
    public static class JsonRPCClientProxy<T> {
        public T proxy;

        public JsonRPCClientProxy(T proxy) {
            this.proxy = proxy;
        }
    }

    public static class JsonRpcServerWrapper {
        private final String queueName;
        private final Class interfaceClass;
        private final Object interfaceInstance;
        private final boolean autoDelete;
        private JsonRpcServer server;

        public JsonRpcServerWrapper(String queueName, Class interfaceClass, Object interfaceInstance, boolean autoDelete, JsonRpcServer server) {
            this.queueName = queueName;
            this.interfaceClass = interfaceClass;
            this.interfaceInstance = interfaceInstance;
            this.autoDelete = autoDelete;
            this.server = server;
        }

        /**
         * Blocks running the server that is current at call time; a later reconnect replaces the
         * field but does not move a running loop onto the new server.
         */
        public void mainloop() throws IOException {
            server.mainloop();
        }
    }

    /**
     * Manual check: connects to a local broker as guest and then, once a second, prints a line
     * whenever the channel is closed.
     */
    public static void main(String[] args) {

        DOMConfigurator.configure("./log4j.xml");


        BasicChannel basicChannel = new BasicChannel("guest", "guest", "/", "localhost", 5672, 0, "Test");

        basicChannel.connect(true);

        System.out.println("Connected");

        while (true) {
            if (!basicChannel.channel.isOpen()) {
                System.out.println("Channel closed");
            }
            Stuff.zzz(1000);
        }
    }
}
