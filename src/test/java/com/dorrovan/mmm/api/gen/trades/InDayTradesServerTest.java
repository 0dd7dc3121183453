package com.dorrovan.mmm.api.gen.trades;

import com.dorrovan.mmm.api.gen.positions.ToolProcess;
import com.dorrovan.mmm.api.gen.trades.client.InDayTradesServerServicesClient;
import com.dorrovan.mmm.api.gen.trades.model.InDayPosition;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.api.gen.trades.testserver.TestInDayTradesServer;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * InDayTradesServer runs TestInDayTradesServer from settings/InDayTradesServer against the
 * loopback RabbitMQ; a client here asks it for a user's in-day trades and positions.
 */
public class InDayTradesServerTest {

    @Test(timeout = 90000)
    public void answersInDayTradesAndPositions() throws Exception {
        String queue = "InDayTradesServerRPCQueueName-" + System.currentTimeMillis();
        try (ToolProcess server = new ToolProcess("InDayTradesServer", Collections.singletonMap("RPCQueueName", queue),
                InDayTradesServer.class, TestInDayTradesServer.class.getName())) {
            assertTrue(server.tail(), server.awaitOutput("Added rpc server queue=" + queue, 1, 60));
            InDayTradesServerServicesClient client = new InDayTradesServerServicesClient(
                    new InDayTradesServerProperties(server.file("InDayTradesServer.properties").getPath()) { });
            // The test server adds trade n every second for user U(n%5+1) on tradable "ABCD"[n%4]:
            // trade 1 is user U2, tradable B, amount 1, sell.
            List<InDayTrade> trades = client.getInDayTrades("U2");
            long end = System.currentTimeMillis() + 20000;
            while ((trades == null || trades.isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(500);
                trades = client.getInDayTrades("U2");
            }
            assertTrue(server.tail(), trades != null && !trades.isEmpty());
            InDayTrade first = trades.get(0);
            assertEquals("1", first.tradeId);
            assertEquals("B", first.tradableId);
            assertEquals("U2", first.user);

            List<InDayPosition> positions = client.getInDayPosition("U2");
            InDayPosition inB = null;
            for (InDayPosition position : positions) {
                if (position.tradableId.equals("B")) {
                    inB = position;
                }
            }
            // Trade 21, the next of U2 in B, comes 20 seconds after trade 1.
            assertTrue(String.valueOf(positions), inB != null);
            assertEquals(-1, inB.netAmount);
        }
    }
}
