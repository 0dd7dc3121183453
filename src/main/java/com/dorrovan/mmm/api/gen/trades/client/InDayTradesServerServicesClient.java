/*
 * Client side of the in-day trades RPC service over a Rabbit broker channel. Each public call
 * opens the channel and the JSON-RPC proxy on first use and sends the user to the remote method.
 * The remote method replies with a JSON string, which Gson decodes into a typed list. The channel
 * and the proxy are kept in fields and reused by later calls on the same instance.
 */
package com.dorrovan.mmm.api.gen.trades.client;

import com.dalrolio.capital.model.exception.PlatformException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;
import com.dorrovan.mmm.api.gen.trades.interfaces.InDayTradesServerServicesIfc;
import com.dorrovan.mmm.api.gen.trades.interfaces.InDayTradesServerServicesInternal;
import com.dorrovan.mmm.api.gen.trades.model.InDayPosition;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.RabbitSettings;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.log4j.Logger;

public class InDayTradesServerServicesClient implements InDayTradesServerServicesIfc {

    private static final Logger log = Logger.getLogger(InDayTradesServerServicesClient.class);

    private final InDayTradesServerProperties properties;


    private Gson gson = new Gson();

    /**
     * Stays null until a proxy is created successfully, so a failed attempt is retried on the next
     * call.
     */
    private BasicChannel.JsonRPCClientProxy<InDayTradesServerServicesInternal> proxy = null;

    private BasicChannel channelToServer = null;


    public InDayTradesServerServicesClient(InDayTradesServerProperties properties) {
        this.properties = properties;
    }

    @Override
    public List<InDayPosition> getInDayPosition(String user) {
        BasicChannel.JsonRPCClientProxy<InDayTradesServerServicesInternal> proxy = getProxy();
        String result = proxy.proxy.getInDayPosition(user);
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build InDayPosition objects rather than untyped maps.
        Type type = new TypeToken<List<InDayPosition>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    @Override
    public List<InDayTrade> getInDayTrades(String user) {
        BasicChannel.JsonRPCClientProxy<InDayTradesServerServicesInternal> proxy = getProxy();
        String result = proxy.proxy.getInDayTrades(user);
        Type type = new TypeToken<List<InDayTrade>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    /**
     * Builds the proxy on the shared channel with the queue name from the properties. An
     * IOException becomes a PlatformException and any other exception is wrapped in a
     * RuntimeException, so callers only see unchecked errors.
     */
    private BasicChannel.JsonRPCClientProxy<InDayTradesServerServicesInternal> getProxy() {
        if (proxy == null) {
            try {
                log.error("Trying to connect to Rabbit - with RPC Client");
                BasicChannel.JsonRpcClientWrapper<InDayTradesServerServicesInternal> client =
                        getToServerChannel().createJsonRPCClientWrapper("", properties.getRPCQueueName(), InDayTradesServerServicesInternal.class);
                log.error("Connected to Rabbit - with RPC Client");
                proxy = client.getProxyWrapper();
            } catch (IOException e) {
                throw new PlatformException("Error in position server host or IP, check PositionServer.properties file", e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return proxy;
    }

    /**
     * Created once per client from the RabbitSettings credentials and the host and port in the
     * properties, then shared by every proxy call.
     */
    private BasicChannel getToServerChannel() {
        if (channelToServer == null) {
            String host = properties.getHost();
            int port = properties.getPort();
            channelToServer = new BasicChannel(RabbitSettings.BrokerUserName, RabbitSettings.BrokerPassword, "/", host, port, RabbitSettings.Heartbeat, "InDayTradesServerRPCClient");

        }
        return channelToServer;
    }

}
