/*
 * Holds the client side of the positions server's RabbitMQ messaging as a lazily built singleton.
 * It keeps two channels. One goes to the server: it is built on demand from the
 * PositionServerRabbitUtils connection settings and used to create JSON-RPC proxies for the
 * internal and maintenance services. The other goes to clients: it comes from
 * PositionServerRabbitUtils.createChannel and carries subscriptions. Each subscription gets a
 * timestamped queue, and the routing key to queue mapping is kept so unSubscribeToAll can delete
 * those queues later. closeChannel drops only the server channel, and the next getToServerChannel
 * call opens a new one.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerMaintenanceServices;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerServicesInternal;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class PositionsChannelsClient {
    /**
     * Routing key whose queue unSubscribeToAll leaves in place when it deletes the others.
     */
    public static String ApplicationsGroupChangeRoutingKey = "ApplicationGroupChange";

    /**
     * Maps each subscribed routing key to the queue made for it; a second subscription with the
     * same key overwrites the earlier queue name, so only the latest queue for a key is tracked.
     */
    private HashMap<String, String>routingKeyToQueue = new HashMap<String, String>();

    // Rabbit client stuff:
    private BasicChannel sendToServerChannel = null;
    private BasicChannel sendToClientChannel = null;

    private static final Logger log = Logger.getLogger(PositionsChannelsClient.class);
    private PositionsChannelsClient() throws Exception {
    }

    /**
     * Built once and reused until closeChannel sets the field back to null.
     */
    public BasicChannel getToServerChannel(){
        if (sendToServerChannel == null){
            // Its own channel, not the shared one, so closeChannel leaves the client channel open.
            PositionServerRabbitUtils rabbitUtils = PositionServerRabbitUtils.getInstance();
            sendToServerChannel = new BasicChannel(rabbitUtils.getUserName(), rabbitUtils.getPassword(), rabbitUtils.getVirtualHost(),
                    rabbitUtils.getHost(), rabbitUtils.getPort(), rabbitUtils.getHeartbeat(), "Position Server", true);
        }
        return sendToServerChannel;
    }

    /**
     * Lazily takes a channel from PositionServerRabbitUtils.createChannel; closeChannel never
     * touches it, so it stays for the life of this instance.
     */
    public BasicChannel getToClientChannel(){
        if (sendToClientChannel == null){
            sendToClientChannel = PositionServerRabbitUtils.getInstance().createChannel();
        }
        return sendToClientChannel;
    }

    public BasicChannel.JsonRPCClientProxy<IPositionsServerServicesInternal> getPositionsServerClient() {
        try {
            log.error("Trying to connect to Rabbit - with RPC Client: IPositionsServerServicesInternal");
            // Single-element array so the anonymous timer task can read a flag this method changes
            // later; a captured local must be effectively final and could not be updated.
            final boolean[] isConnected = new boolean[]{false};
            // Report an error if we are still not connected after a minute
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask(){
                @Override
                public void onTimer() {
                    if (!isConnected[0]) // fire if we aren't connected!
                        throw new PlatformException("בעיה בהתחברות לשרת פוזיציות, בדוק האם הוא למעלה");
                }
            }, 60000);

            // If creating the wrapper throws, isConnected stays false and the task scheduled above
            // throws its PlatformException when the 60000 ms timer runs.
            BasicChannel.JsonRpcClientWrapper<IPositionsServerServicesInternal> client = getToServerChannel().createJsonRPCClientWrapper(
                    "",
                    PositionServerRabbitUtils.getInstance().getPositionsServerRPCQueueName(),
                    IPositionsServerServicesInternal.class);
            isConnected[0] = true;
            log.error("Connected to Rabbit - with RPC Client");
            return client.getProxyWrapper();
        } catch (IOException e) {
            // An IOException is reported as a host or IP problem, while any other exception is
            // wrapped in a plain RuntimeException below.
            throw new PlatformException("Error in position server host or IP, check PositionServer.properties file", e);
        } catch (Exception e) {
            throw new RuntimeException (e);
        }
    }

    /**
     * Same steps as getPositionsServerClient but against the maintenance RPC queue, with no
     * connection timer, and every exception ends up wrapped in a RuntimeException.
     */
    public BasicChannel.JsonRPCClientProxy<IPositionsServerMaintenanceServices> getPositionsServerMaintenanceClient() {
        try {
            System.out.print("Rabbit RPC Trying to connect to Rabbit - with RPC Client: IPositionsServerMaintenanceServices ");
            BasicChannel.JsonRpcClientWrapper<IPositionsServerMaintenanceServices> maintenanceClient;
            maintenanceClient = getToServerChannel().createJsonRPCClientWrapper(
                    "",
                    PositionServerRabbitUtils.getInstance().getPositionsServerMaintenanceRPCQueueName(),
                    IPositionsServerMaintenanceServices.class);
            System.out.println("Rabbit RPC Connected");
            return maintenanceClient.getProxyWrapper();
        } catch (IOException e) {
           throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void subscribeToServerData_clientSide(String routingKey, Subscriber<QueueingConsumer.Delivery> subscriber){
        String nameForRabbit = "-"+ GlobalProperties.getInstance().getNameForRabbit()+"-";
        // The timestamp makes each name distinct, e.g. routing key "deals" with name X at 1234 ms
        // gives "PositionsServer_SubscriptionTo-deals-X-1234".
        String queueName = "PositionsServer_SubscriptionTo-"+routingKey+nameForRabbit + System.currentTimeMillis();
        getToClientChannel().subscribe(PositionServerRabbitUtils.getInstance().getExchange(), queueName, routingKey, subscriber);
        // Recorded so unSubscribeToAll can delete this queue later.
        routingKeyToQueue.put(routingKey, queueName);
    }


    private static PositionsChannelsClient instance;
    /**
     * Double-checked creation under the class lock; if the constructor throws, the error goes to
     * PlatformEnvironment.handleException, instance stays null, this call returns null and a later
     * call tries again.
     */
    public static PositionsChannelsClient getInstance(){
        if (instance==null){
            synchronized (PositionsChannelsClient.class) {
                if (instance==null)
                    try {
                        instance = new PositionsChannelsClient();
                    } catch (Exception e) {
                        PlatformEnvironment.getInstance().handleException(new PlatformException("Error while trying to connect to position server"+e.getMessage(), e));
                    }
            }
        }
        return instance;
    }

    public void unSubscribeToAll() {
        for (String key : routingKeyToQueue.keySet()) {
            if (!key.equals(ApplicationsGroupChangeRoutingKey)) // keep the application group subscription
                getToClientChannel().deleteQueue((routingKeyToQueue.get(key)));
        }
        // The map is replaced after the loop, so the ApplicationGroupChange queue, though not
        // deleted, is no longer tracked here.
        routingKeyToQueue = new HashMap<String, String>();
    }

    public void subscribeToPortfolioApplicationListChanges(String routingKey,Subscriber<QueueingConsumer.Delivery> subscriber){
        String nameForRabbit = "-"+ GlobalProperties.getInstance().getNameForRabbit()+"-";
        // The routing key is left out of this name, e.g. name X at 1234 ms gives
        // "PositionsServer_groupedApplicationLists--X-1234".
        String queueName = "PositionsServer_groupedApplicationLists-"+nameForRabbit + System.currentTimeMillis();
        getToClientChannel().subscribe(PositionServerRabbitUtils.getInstance().getExchange(), queueName, routingKey, subscriber);
        routingKeyToQueue.put(routingKey, queueName);
    }

    public void closeChannel() {
        try{
            if(sendToServerChannel!=null && sendToServerChannel.isOpen()){
                sendToServerChannel.close();
            }
        }finally {
            // Cleared in finally so that even a close that throws leaves the field null and
            // getToServerChannel builds a fresh channel next time.
            sendToServerChannel = null;
        }
    }
}
