/*
 * Holds the server side of the positions server's RabbitMQ messaging as an eagerly created
 * singleton. Two lazily created channels serve it: one on which client deals are consumed, and one
 * that publishes messages to clients on the exchange from PositionServerRabbitUtils. The two
 * JSON-RPC server methods each open a new connection per call and bind a service implementation to
 * the internal or maintenance RPC queue, named by the same PositionServerRabbitUtils getters the
 * client proxies use.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerMaintenanceServices;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerServicesInternal;
import com.dorrovan.mmm.api.gen.positions.server.PositionsServerMaintenanceServices;
import com.dorrovan.mmm.api.gen.positions.server.PositionsServerServicesImpl;
import com.dorrovan.mmm.api.gen.positions.server.PositionsServerServicesInternalWrapper;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.RabbitSettings;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;

import org.apache.log4j.Logger;

public class PositionsChannelsServer {
    /**
     * Same string as PositionsChannelsClient.ApplicationsGroupChangeRoutingKey.
     */
    public static String ApplicationsGroupChangeRoutingKey = "ApplicationGroupChange";

    private static final Logger log = Logger.getLogger(PositionsChannelsServer.class);

    private BasicChannel listenToDealsFromClients=null;
    private BasicChannel sendToClientChannel=null;


    /**
     * Created when the class is initialized, so getInstance needs no locking and never returns
     * null.
     */
    private static final PositionsChannelsServer instance = new PositionsChannelsServer();

    private PositionsChannelsServer(){

    }
    public static PositionsChannelsServer getInstance(){
        return instance;
    }


    /**
     * Created on first call and then reused; both deal subscription methods subscribe on this one
     * channel.
     */
    public BasicChannel getDealsFromClientChannels(){
        if (listenToDealsFromClients ==null){
            listenToDealsFromClients = PositionServerRabbitUtils.getInstance().createChannel();
        }
        return listenToDealsFromClients;
    }

    /**
     * Both publish methods go through this getter, so the first publish creates the channel.
     */
    public BasicChannel getToClientChannel(){
        if (sendToClientChannel ==null){
            sendToClientChannel = PositionServerRabbitUtils.getInstance().createChannel();
        }
        return sendToClientChannel;
    }


    /**
     * Passes the object to BasicChannel.produce as is; only the produce overload chosen differs
     * from publishToClientChannel, which sends raw bytes.
     */
    public void publishToClientChannelUsingGson(Object message, String subscriptionRoutingKey){
        getToClientChannel().produce(PositionServerRabbitUtils.getInstance().getExchange(), subscriptionRoutingKey, message);
    }

    public void publishToClientChannel(byte[] message,  String subscriptionRoutingKey){
        getToClientChannel().produce(PositionServerRabbitUtils.getInstance().getExchange(), subscriptionRoutingKey, message);
    }

    /**
     * Requires both channels to have been created through their getters first; the fields are not
     * reset, so the getters return the same closed channels afterwards.
     */
    public void closeAll() {
        listenToDealsFromClients.close();
        sendToClientChannel.close();
    }

    public BasicChannel.JsonRpcServerWrapper getPositionsServer_ServerSide(PositionsServerServicesImpl positionsServerServicesImpl) {

        try {
            String positionsServerRPCQueueName = PositionServerRabbitUtils.getInstance().getPositionsServerRPCQueueName();
            String host = PositionServerRabbitUtils.getInstance().getHost();
            int port = PositionServerRabbitUtils.getInstance().getPort();
            // Opens a connection of its own on virtual host "/" with RabbitSettings.Heartbeat,
            // rather than the configured virtual host and heartbeat used on the client side, and
            // each call opens another.
            BasicChannel basicChannel = new BasicChannel(PositionServerRabbitUtils.getInstance().getUserName(),
                    PositionServerRabbitUtils.getInstance().getPassword(), "/", host
                    , port, RabbitSettings.Heartbeat, "PositionServerRPC");
            // The implementation is wrapped in PositionsServerServicesInternalWrapper before being
            // exposed as IPositionsServerServicesInternal.
            return basicChannel.createJsonRPCServerWrapper(positionsServerRPCQueueName,
                    IPositionsServerServicesInternal.class, new PositionsServerServicesInternalWrapper(positionsServerServicesImpl),false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors getPositionsServer_ServerSide for the maintenance queue, except that the service
     * object is bound directly with no wrapper.
     */
    public BasicChannel.JsonRpcServerWrapper getPositionsServerMaintenance_ServerSide(PositionsServerMaintenanceServices positionsServerMaintenanceServices) {

        try {
            String positionsServerMaintenanceRPCQueueName = PositionServerRabbitUtils.getInstance().getPositionsServerMaintenanceRPCQueueName();
            String host = PositionServerRabbitUtils.getInstance().getHost();
            int port = PositionServerRabbitUtils.getInstance().getPort();
            BasicChannel basicChannel = new BasicChannel(PositionServerRabbitUtils.getInstance().getUserName(),
                    PositionServerRabbitUtils.getInstance().getPassword(), "/", host
                    , port, RabbitSettings.Heartbeat, "PositionServerMaintenanceRPC");
            return basicChannel.createJsonRPCServerWrapper(positionsServerMaintenanceRPCQueueName,
                    IPositionsServerMaintenanceServices.class, positionsServerMaintenanceServices,false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void closeMaintenanceClient() {
        // intentionally empty
    }

    public void subscribeToClientsDealsOld_serverSide(Subscriber<QueueingConsumer.Delivery> subscriber) {
        // Binds the fixed queue ReportingDealsQueue to routing key "deals" on exchange
        // "Postion_Exchange", so every caller shares one queue.
        getDealsFromClientChannels().subscribe("Postion_Exchange","ReportingDealsQueue", "deals", subscriber, false, true);
    }
    public void subscribeToClientsDeals_serverSide(String routingKey, Subscriber<QueueingConsumer.Delivery> subscriber) {
        // The routing key is appended to the queue name, e.g. key "trades" gives
        // "ReportingDealsQueue-trades" on exchange "Position_Exchange", so repeated calls with one
        // key reuse the same queue name.
        getDealsFromClientChannels().subscribe("Position_Exchange","ReportingDealsQueue"+"-"+routingKey, routingKey, subscriber, false, true);
    }
}
