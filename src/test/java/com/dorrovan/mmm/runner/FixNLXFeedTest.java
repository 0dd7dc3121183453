/*
 * Starts a loopback FIX acceptor playing the NLX side, then a runner process from settings/FIXFeed
 * whose connect port points at it and whose accept port moves to a free one. It then waits in the
 * runner's log for the bid from the acceptor's W and the offer from its X. The acceptor picks its
 * answer by message content: a request whose field 1355 is R gets the security definitions, and
 * any other application message gets the market data. nlxStandIn is package-visible and static,
 * and numericIds switches the security ids between symbols and numbers.
 */
package com.dorrovan.mmm.runner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.Group;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.StringField;
import quickfix.field.LegRatioQty;
import quickfix.field.LegSecurityID;
import quickfix.field.LegSide;
import quickfix.field.LegSymbol;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryType;
import quickfix.field.MDPriceLevel;
import quickfix.field.MDUpdateAction;
import quickfix.field.MaturityDate;
import quickfix.field.MaturityMonthYear;
import quickfix.field.SecurityID;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.fix50.MarketDataIncrementalRefresh;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityDefinition;

import static org.junit.Assert.assertNotNull;

/**
 * The fixNLX feed (settings/FIXFeed) in a FeedsServer runner against a loopback FIX acceptor: the
 * acceptor sends one future per NLX base asset, then a snapshot (W) and an incremental (X) for one
 * of them, and both reach the book.
 */
public class FixNLXFeedTest {

    private static final String[] BASE_ASSET_SYMBOLS = {"NU", "NB", "NS", "NI", "NL", "NR"};

    @Test(timeout = 90000)
    public void snapshotAndIncrementalReachTheBook() throws Exception {
        int fixPort = MainRunnerProcess.freePort();
        // The acceptor is started before the runner, so the runner's outgoing connection finds a
        // listener.
        SocketAcceptor exchange = nlxStandIn(fixPort, false);
        exchange.start();
        Map<String, String> overrides = new HashMap<String, String>();
        overrides.put("SocketConnectPort", String.valueOf(fixPort));
        overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        try (FeedRunnerProcess runner = new FeedRunnerProcess("FIXFeed", overrides).start()) {
            // Waits up to 75 seconds to cover start-up and reference data. The expected text comes
            // from the W's bid of size 5 at 101.5 and is matched as a regex, so its dots match any
            // character.
            String snapshot = runner.awaitLine("GBL_NLX MAR28 New bid layer 0: 5 @ 101.5", 75);
            assertNotNull(runner.logTail(), snapshot);
            // Only 10 seconds here, since the X is sent right after the W in the same reply.
            String incremental = runner.awaitLine("GBL_NLX MAR28 New ask layer 0: 7 @ 102.0", 10);
            assertNotNull(runner.logTail(), incremental);
        } finally {
            // Stops the acceptor even when the runner or an assertion fails.
            exchange.stop(true);
        }
    }

    /**
     * Loopback FIX acceptor standing in for NLX: answers the reference-data request (stream "R")
     * with one future per base asset (two and a spread of them for NU), and the market-data request
     * with a W and an X for NUH8. With numericIds the security ids are 101, 102, ... (as the ITCH
     * order book ids of the NLX feed), otherwise they equal the symbols.
     */
    static SocketAcceptor nlxStandIn(int port, final boolean numericIds) throws Exception {
        SessionID sessionID = new SessionID("FIXT.1.1", "NLX", "NLX_CLIENT");
        SessionSettings settings = new SessionSettings();
        settings.setString("ConnectionType", "acceptor");
        settings.setString("StartTime", "00:00:00");
        settings.setString("EndTime", "00:00:00");
        settings.setString("HeartBtInt", "30");
        settings.setString("SocketAcceptAddress", "127.0.0.1");
        settings.setString("SocketAcceptPort", String.valueOf(port));
        settings.setString("DefaultApplVerID", "FIX.5.0");
        // No data dictionary is loaded, so incoming requests are not validated against one.
        settings.setString("UseDataDictionary", "N");
        settings.setString(sessionID, "BeginString", "FIXT.1.1");
        return new SocketAcceptor(new ApplicationAdapter() {
            @Override
            public void fromApp(Message request, SessionID id) {
                Session session = Session.lookupSession(id);
                // Tests the raw message text, with its SOH separators, for field 1355 equal to R.
                if (request.toString().contains("\0011355=R\001")) {
                    // next starts at 100 and is incremented before use, so NUH8 gets 101, the
                    // other five futures get 102 to 106, NUM8 gets 107 and the spread 108. This is
                    // why the legs below use "101" and "107".
                    int next = 100;
                    for (String symbol : BASE_ASSET_SYMBOLS) {
                        session.send(future(symbol + "H8", numericIds ? String.valueOf(++next) : symbol + "H8", "202803"));
                    }
                    session.send(future("NUM8", numericIds ? String.valueOf(++next) : "NUM8", "202806"));
                    SecurityDefinition spread = new SecurityDefinition();
                    spread.set(new Symbol("NUH8M8"));
                    spread.set(new SecurityID(numericIds ? String.valueOf(++next) : "NUH8M8"));
                    spread.set(new SecurityType("11"));
                    spread.addGroup(leg("NUH8", numericIds ? "101" : "NUH8", 'B'));
                    spread.addGroup(leg("NUM8", numericIds ? "107" : "NUM8", 'S'));
                    session.send(spread);
                } else {
                    MarketDataSnapshotFullRefresh snapshot = new MarketDataSnapshotFullRefresh();
                    snapshot.set(new Symbol("NUH8"));
                    // Field 1180 is set to "P" on both the snapshot and the incremental.
                    snapshot.setField(new StringField(1180, "P"));
                    snapshot.addGroup(entry(new MarketDataSnapshotFullRefresh.NoMDEntries(), MDEntryType.BID, 101.5, 5));
                    session.send(snapshot);
                    MarketDataIncrementalRefresh incremental = new MarketDataIncrementalRefresh();
                    incremental.setField(new StringField(1180, "P"));
                    Group group = entry(new MarketDataIncrementalRefresh.NoMDEntries(), MDEntryType.OFFER, 102.0, 7);
                    group.setField(new MDUpdateAction(MDUpdateAction.NEW));
                    group.setField(new Symbol("NUH8"));
                    incremental.addGroup(group);
                    session.send(incremental);
                }
            }
        }, new MemoryStoreFactory(), settings, new ScreenLogFactory(settings), new DefaultMessageFactory());
    }

    /**
     * MaturityDate appends day 15 to the month, so "202803" becomes "20280315".
     */
    private static SecurityDefinition future(String symbol, String securityId, String monthYear) {
        SecurityDefinition definition = new SecurityDefinition();
        definition.set(new Symbol(symbol));
        definition.set(new SecurityID(securityId));
        definition.set(new SecurityType("3"));
        definition.set(new MaturityMonthYear(monthYear));
        definition.set(new MaturityDate(monthYear + "15"));
        return definition;
    }

    /**
     * Each leg has ratio 1, and the side comes from the caller: 'B' for NUH8 and 'S' for NUM8.
     */
    private static Group leg(String symbol, String securityId, char side) {
        Group leg = new SecurityDefinition.NoLegs();
        leg.setField(new LegSymbol(symbol));
        leg.setField(new LegSecurityID(securityId));
        leg.setField(new LegSide(side));
        leg.setField(new LegRatioQty(1));
        return leg;
    }

    /**
     * Each entry is placed at price level 1 with the given type, price and size.
     */
    private static Group entry(Group group, char type, double price, int size) {
        group.setField(new MDEntryType(type));
        group.setField(new MDEntryPx(price));
        group.setField(new MDEntrySize(size));
        group.setField(new MDPriceLevel(1));
        return group;
    }
}
