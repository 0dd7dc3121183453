/*
 * Starts InDayTradesServer in its own process through ToolProcess, once with TestInDayTradesServer
 * and once with ICEInDayTradesServer as its argument, and queries it over RPC through
 * InDayTradesServerServicesClient. Each run gets a queue name made unique by the current time.
 * Each run also waits for a known line in the server's output before asking anything. The first
 * test checks a generated trade and the position it leaves. The second starts a QuickFIX/J
 * acceptor on a free loopback port, answers the server's trade capture request with one report,
 * and checks the booked position.
 */
package com.dorrovan.mmm.api.gen.trades;

import com.dorrovan.mmm.api.gen.positions.ToolProcess;
import com.dorrovan.mmm.api.gen.trades.client.InDayTradesServerServicesClient;
import com.dorrovan.mmm.api.gen.trades.model.InDayPosition;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.api.gen.trades.testserver.TestInDayTradesServer;
import com.dorrovan.mmm.api.ice.oms.tradecapture.ICEInDayTradesServer;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.FieldNotFound;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.field.ExecID;
import quickfix.field.ExecType;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.OrderID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.PreviouslyReported;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TradeDate;
import quickfix.field.TradeReportID;
import quickfix.field.TradeRequestID;
import quickfix.field.TransactTime;
import quickfix.fix44.TradeCaptureReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * InDayTradesServer runs TestInDayTradesServer from settings/InDayTradesServer against the
 * loopback RabbitMQ; a client here asks it for a user's in-day trades and positions. The ICE
 * variant runs from settings/ICEInDayTradesServer against a loopback trade capture acceptor.
 */
public class InDayTradesServerTest {

    @Test(timeout = 90000)
    public void answersInDayTradesAndPositions() throws Exception {
        // The millisecond suffix keeps this run's RPC queue apart from queues of earlier runs on
        // the same broker.
        String queue = "InDayTradesServerRPCQueueName-" + System.currentTimeMillis();
        // The override rewrites the RPCQueueName line in the server's settings copy, and the test
        // server's class name goes to InDayTradesServer's main as its argument.
        try (ToolProcess server = new ToolProcess("InDayTradesServer", Collections.singletonMap("RPCQueueName", queue),
                InDayTradesServer.class, TestInDayTradesServer.class.getName())) {
            // The server prints this line once its RPC queue is added, and no request is sent
            // before then; on failure, the assertion message is the end of the server's output.
            assertTrue(server.tail(), server.awaitOutput("Added rpc server queue=" + queue, 1, 60));
            // The client reads the properties file from the server's working copy, so it uses the
            // same overridden queue name.
            InDayTradesServerServicesClient client = new InDayTradesServerServicesClient(
                    new InDayTradesServerProperties(server.file("InDayTradesServer.properties").getPath()) { });
            // The test server adds trade n every second for user U(n%5+1) on tradable "ABCD"[n%4]:
            // trade 1 is user U2, tradable B, amount 1, sell.
            List<InDayTrade> trades = client.getInDayTrades("U2");
            // Trades are added one per second from the server's start, so the first query may come
            // back null or empty; it is retried every 500 ms for up to 20 seconds.
            long end = System.currentTimeMillis() + 20000;
            while ((trades == null || trades.isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(500);
                trades = client.getInDayTrades("U2");
            }
            assertTrue(server.tail(), trades != null && !trades.isEmpty());
            // By the formula above, trade 1 goes to U(1 % 5 + 1) = U2 on "ABCD"[1 % 4] = B, and it
            // is U2's first trade, so it heads the list.
            InDayTrade first = trades.get(0);
            assertEquals("1", first.tradeId);
            assertEquals("B", first.tradableId);
            assertEquals("U2", first.user);

            // U2's trades 6, 11 and 16 go to C, D and A, so B's position has only trade 1 in it
            // until trade 21 arrives.
            List<InDayPosition> positions = client.getInDayPosition("U2");
            InDayPosition inB = null;
            for (InDayPosition position : positions) {
                if (position.tradableId.equals("B")) {
                    inB = position;
                }
            }
            // Trade 21, the next of U2 in B, comes 20 seconds after trade 1.
            assertTrue(String.valueOf(positions), inB != null);
            // A net amount of -1 is the single sell of amount 1 from trade 1; the check relies on
            // running before trade 21 adds to B, about 20 seconds later.
            assertEquals(-1, inB.netAmount);
        }
    }

    /**
     * The acceptor answers the server's trade capture request (which its FIX 4.4 dictionary checks)
     * with one report of a buy of 5 BRN by trader T1 (party role 11); the client then gets T1's position.
     */
    @Test(timeout = 90000)
    public void iceServerBooksTradeCaptureReport() throws Exception {
        // A ServerSocket on port 0 gets a free port from the OS and is closed at once, so the
        // acceptor can bind that port next.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Equal StartTime and EndTime make the session schedule cover the whole day, so the
        // acceptor takes logons at any hour.
        SessionSettings settings = new SessionSettings();
        settings.setString("ConnectionType", "acceptor");
        settings.setString("StartTime", "00:00:00");
        settings.setString("EndTime", "00:00:00");
        settings.setString("SocketAcceptAddress", "127.0.0.1");
        settings.setString("SocketAcceptPort", String.valueOf(port));
        // For this acceptor, ICE is its own SenderCompID and ICE_TC_CLIENT the peer, so the
        // server's settings must log on with the mirrored pair.
        settings.setString(new SessionID("FIX.4.4", "ICE", "ICE_TC_CLIENT"), "BeginString", "FIX.4.4");
        SocketAcceptor ice = new SocketAcceptor(new ApplicationAdapter() {
            @Override
            public void fromApp(Message request, SessionID id) throws FieldNotFound {
                // The constructor takes the report's required fields; quantity 5 at price 101.5 is
                // the trade the server is expected to book.
                TradeCaptureReport report = new TradeCaptureReport(new TradeReportID("TR1"), new PreviouslyReported(false),
                        new LastQty(5), new LastPx(101.5), new TradeDate("20261212"), new TransactTime(new Date()));
                report.set(new TradeRequestID(request.getString(TradeRequestID.FIELD)));
                report.set(new ExecID("EX1"));
                report.set(new ExecType(ExecType.TRADE));
                report.set(new Symbol("BRN"));
                // The side group carries the buy and, nested in it, a party entry naming T1 with
                // role ORDER_ORIGINATION_TRADER (11); the client later asks for positions by that
                // same T1.
                TradeCaptureReport.NoSides side = new TradeCaptureReport.NoSides();
                side.set(new Side(Side.BUY));
                side.set(new OrderID("O1"));
                TradeCaptureReport.NoSides.NoPartyIDs trader = new TradeCaptureReport.NoSides.NoPartyIDs();
                trader.set(new PartyID("T1"));
                trader.set(new PartyIDSource('D'));
                trader.set(new PartyRole(PartyRole.ORDER_ORIGINATION_TRADER));
                side.addGroup(trader);
                report.addGroup(side);
                // lookupSession finds the live session by the ID that fromApp received, so the
                // report goes back over the same connection.
                Session.lookupSession(id).send(report);
            }
        }, new MemoryStoreFactory(), settings, new ScreenLogFactory(false, false, false), new DefaultMessageFactory());
        // The acceptor is started before the server process, which is given its port through the
        // SocketConnectPort override below.
        ice.start();
        Map<String, String> overrides = new HashMap<String, String>();
        overrides.put("SocketConnectPort", String.valueOf(port));
        overrides.put("RPCQueueName", "ICEInDayTradesServerRPCQueueName-" + System.currentTimeMillis());
        try (ToolProcess server = new ToolProcess("ICEInDayTradesServer", overrides, InDayTradesServer.class,
                ICEInDayTradesServer.class.getName())) {
            // This output line shows the server received the BRN report; only after it appears is
            // the position asked for.
            assertTrue(server.tail(), server.awaitOutput("Received trade notification: securityID=BRN", 1, 60));
            InDayTradesServerServicesClient client = new InDayTradesServerServicesClient(
                    new InDayTradesServerProperties(server.file("ICEInDayTradesServer.properties").getPath()) { });
            List<InDayPosition> positions = client.getInDayPosition("T1");
            // Exactly one position is expected: the buy of 5 BRN, which gives a net amount of 5.
            assertTrue(server.tail(), positions != null && positions.size() == 1);
            assertEquals("BRN", positions.get(0).tradableId);
            assertEquals(5, positions.get(0).netAmount);
        } finally {
            // try-with-resources closes the ToolProcess first; then finally stops the acceptor,
            // even when an assertion fails.
            ice.stop();
        }
    }
}
