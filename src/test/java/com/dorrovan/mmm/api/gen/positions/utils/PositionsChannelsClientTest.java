/*
 * Checks that closing the client's channels leaves the channel toward the client open. The
 * singleton client uses a properties path held in a private static field, which is set by
 * reflection.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dorrovan.mmm.utils.rabbit.BasicChannel;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The channels client reads settings/PositionsServer/PositionsServer.properties and uses the
 * loopback RabbitMQ.
 */
public class PositionsChannelsClientTest {

    @Test(timeout = 60000)
    public void closeChannelLeavesTheClientChannelOpen() throws Exception {
        Field file = PositionServerRabbitUtils.class.getDeclaredField("Properties_file");
        file.setAccessible(true);
        file.set(null, "settings/PositionsServer/PositionsServer.properties");
        PositionsChannelsClient client = PositionsChannelsClient.getInstance();
        BasicChannel toClient = client.getToClientChannel();
        // The server channel is fetched as well, so both channels exist before closeChannel runs.
        client.getToServerChannel();
        client.closeChannel();
        assertTrue(toClient.isOpen());
    }
}
