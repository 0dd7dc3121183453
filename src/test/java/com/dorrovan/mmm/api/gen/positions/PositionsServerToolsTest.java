/*
 * Runs the positions server and three tools as separate processes against a live RabbitMQ and
 * MySQL, checking results both in their output and in the database. startServer seeds deals with
 * insertDeal, launches the server with the per-run overrides and waits for its start lines. Each
 * test then launches one tool with the same overrides, and stopServer closes the server at the
 * end. Portfolio, tradable and deal names carry the RUN suffix, so database counts are limited to
 * rows from this run.
 */
package com.dorrovan.mmm.api.gen.positions;

import com.dorrovan.mmm.api.gen.positions.academy.driver.AcademyDriver;
import com.dorrovan.mmm.api.gen.positions.server.PositionServerController;
import com.dorrovan.mmm.api.gen.positions.server.PositionsServer;
import com.dorrovan.mmm.api.gen.positions.utils.CreateEmptyPortfolioRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The positions server runs from settings/PositionsServer against the loopback RabbitMQ and the
 * positions database (settings/database/mmm.sql); each tool talks to it
 * from its own process. Queue and exchange names get a per-run suffix so that no other positions
 * server answers.
 */
public class PositionsServerToolsTest {

    /**
     * The run's start time in milliseconds, appended to every queue, exchange and row name this
     * run creates.
     */
    private static final String RUN = String.valueOf(System.currentTimeMillis());
    /**
     * Overrides passed to the server and to every tool, so that all of them use the same per-run
     * queues and exchange.
     */
    private static final Map<String, String> OVERRIDES = new HashMap<String, String>();
    /**
     * The server process, closed in stopServer. It stays null if startServer fails before
     * launching it, hence the null check there.
     */
    private static ToolProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        OVERRIDES.put("PositionsServerRPCQueueName", "PositionsServerRPCQueue-" + RUN);
        OVERRIDES.put("PositionsServerMaintenanceRPCQueueName", "PositionsServerMaintenanceRPCQueue-" + RUN);
        OVERRIDES.put("exchangeName", "PositionsServer_Exchange-" + RUN);
        // Deals the server loads at start: one buy for AcademyDriver, a buy and a sell for EOD.
        insertDeal("Academy-" + RUN, "A" + RUN, "a1", 0, 5, 10);
        // Action 0 is the buy side and 1 the sell side, as the EOD assertions read them: e1 buys 3
        // at 10 and e2 sells 1 at 12.
        insertDeal("Eod-" + RUN, "E" + RUN, "e1", 0, 3, 10);
        insertDeal("Eod-" + RUN, "E" + RUN, "e2", 1, 1, 12);
        server = new ToolProcess("PositionsServer", OVERRIDES, PositionsServer.class);
        // server.tail() is used only as the failure message; the start line and then a
        // queue-registration line must both appear before the tests run.
        assertTrue(server.tail(), server.awaitOutput("Positions Server Starting", 1, 60));
        assertTrue(server.tail(), server.awaitOutput("Added rpc server queue=", 2, 30));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test(timeout = 90000)
    public void createEmptyPortfolioCreatesThePortfolio() throws Exception {
        // A portfolio name unique to this run, so the counts below see only rows this tool
        // creates.
        String portfolio = "P-" + RUN;
        try (ToolProcess tool = new ToolProcess("PositionsServer", OVERRIDES, CreateEmptyPortfolioRunner.class, portfolio)) {
            // The server's answer: the portfolio, then both dummy deals back on its routing key.
            assertTrue(tool.tail(), tool.awaitOutput("Portfolio created!", 1, 60));
            assertTrue(tool.tail(), tool.awaitOutput("Deal was reported!", 2, 30));
            // The tool must exit with status 0.
            assertEquals(tool.tail(), 0, tool.awaitExit(60));
        }
        // The portfolio row is checked directly in MySQL through count, independent of the tool's
        // printed messages.
        assertEquals(1, count("SELECT COUNT(*) FROM portfolios WHERE portfolioName = ?", portfolio));
        // The loop polls every 200 ms, for up to 15 seconds, until two deal rows exist for the
        // portfolio. The assertion after it fails if they never appear.
        long end = System.currentTimeMillis() + 15000;
        while (count("SELECT COUNT(*) FROM deals d JOIN portfolios p ON d.portfolio_hibernateID = p.hibernateID WHERE p.portfolioName = ?", portfolio) < 2
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(2, count("SELECT COUNT(*) FROM deals d JOIN portfolios p ON d.portfolio_hibernateID = p.hibernateID WHERE p.portfolioName = ?", portfolio));
    }

    @Test(timeout = 90000)
    public void eodPrintsItsCountAndAggregatesTheDeals() throws Exception {
        // The condition ? = ? bound to 1 and 1 is always true, so this counts every deal in the
        // table, not only this run's. It is taken before EOD runs.
        int deals = count("SELECT COUNT(*) FROM deals WHERE ? = ?", "1", "1");
        try (ToolProcess tool = new ToolProcess("PositionsServer", OVERRIDES, PositionServerController.class, "EOD")) {
            assertEquals(tool.tail(), 0, tool.awaitExit(60));
            // The total printed by EOD must equal the deal count taken before the tool started.
            assertTrue(tool.tail(), tool.output().contains(deals + " deals were processed"));
        }
        // Buy 3 and sell 1 become one aggregated buy of 2; both originals go to the history.
        String eod = "Eod-" + RUN;
        // The amount and price checks are separate queries on the same aggregated row. In the
        // second one, activitySum 18 is the amount 2 times the price 9, consistent with insertDeal
        // storing amount times price.
        assertEquals(1, count("SELECT COUNT(*) FROM deals d JOIN portfolios p ON d.portfolio_hibernateID = p.hibernateID"
                + " WHERE p.portfolioName = ? AND d.aggregated = 1 AND d.action = 0 AND d.amount = 2", eod));
        // Its price nets the legs: (3 * 10 - 1 * 12) / 2.
        assertEquals(1, count("SELECT COUNT(*) FROM deals d JOIN portfolios p ON d.portfolio_hibernateID = p.hibernateID"
                + " WHERE p.portfolioName = ? AND d.aggregated = 1 AND d.price = 9 AND d.activitySum = 18", eod));
        // Exactly one remaining deals row for the Eod portfolio shows that the two seeded rows
        // left the live table.
        assertEquals(1, count("SELECT COUNT(*) FROM deals d JOIN portfolios p ON d.portfolio_hibernateID = p.hibernateID WHERE p.portfolioName = ?", eod));
        assertEquals(2, count("SELECT COUNT(*) FROM deals_history d JOIN portfolios p ON d.portfolio_hibernateID = p.hibernateID WHERE p.portfolioName = ?", eod));
    }

    @Test(timeout = 90000)
    public void academyDriverWritesThePortfoliosPositions() throws Exception {
        // Replication lines join fields with @@@. This prefix matches the Academy portfolio and
        // its tradable as the first two fields.
        String prefix = "Academy-" + RUN + "@@@A" + RUN + "@@@";
        try (ToolProcess tool = new ToolProcess("PositionsServer", OVERRIDES, AcademyDriver.class)) {
            // replication.dat is polled every 500 ms, for up to 40 seconds, until a line with the
            // prefix appears.
            long end = System.currentTimeMillis() + 40000;
            while (!tool.read("replication.dat").contains(prefix) && System.currentTimeMillis() < end) {
                Thread.sleep(500);
            }
            String line = null;
            // When several lines match, the loop keeps the last one in the file.
            for (String each : tool.read("replication.dat").split("\n")) {
                if (each.startsWith(prefix)) {
                    line = each;
                }
            }
            assertTrue(tool.tail(), line != null);
            // Start amount plus amount done today: 5 whether or not EOD has run.
            String[] fields = line.split("@@@");
            // Indexes 2 and 3 follow the two prefix fields. The expected 5 is deal a1's amount,
            // and the delta 0.0 demands an exact sum.
            assertEquals(line, 5.0, Double.parseDouble(fields[2]) + Double.parseDouble(fields[3]), 0.0);
        }
    }

    private static Connection connect() throws SQLException {
        // Each helper call opens its own connection to the positions schema on the local MySQL
        // server and closes it when done.
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/positions", "mmm", "mmm");
    }

    /**
     * Binds every parameter as a string, in order, and returns the first column of the first row,
     * which fits the single-row COUNT queries used here.
     */
    private static int count(String sql, String... params) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, hence i + 1.
            for (int i = 0; i < params.length; i++) {
                statement.setString(i + 1, params[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                resultSet.next();
                return resultSet.getInt(1);
            }
        }
    }

    /**
     * One deal row on a stock tradable, with its portfolio, tradable and account rows made when
     * missing.
     */
    private static void insertDeal(String portfolio, String tradableId, String dealId, int action, int amount, float price) throws SQLException {
        try (Connection connection = connect()) {
            // Portfolio, tradable and account rows are each found or created by name; the account
            // reuses the portfolio's name.
            int portfolioId = idOf(connection, "SELECT hibernateID FROM portfolios WHERE portfolioName = ?", "INSERT INTO portfolios (portfolioName) VALUES (?)", portfolio);
            // A missing tradable is inserted with the fixed name Test, money multiplier 1 and type
            // 0.
            int tradable = idOf(connection, "SELECT hibernateId FROM tradables WHERE tradableId = ?", "INSERT INTO tradables (tradableId, tradableName, moneyMultiplier, type) VALUES (?, 'Test', 1, 0)", tradableId);
            int account = idOf(connection, "SELECT hibernateID FROM accounts WHERE accountName = ?", "INSERT INTO accounts (accountName) VALUES (?)", portfolio);
            // Each deal is inserted as not aggregated and dated now, with order ID order- followed
            // by its deal ID.
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO deals (action, activitySum, aggregated, amount, date, dealID, orderID, price,"
                    + " account_hibernateID, portfolio_hibernateID, tradable_hibernateId) VALUES (?, ?, 0, ?, NOW(), ?, ?, ?, ?, ?, ?)")) {
                statement.setInt(1, action);
                // activitySum is amount times price, so deal e1 stores 3 × 10 = 30.
                statement.setFloat(2, amount * price);
                statement.setInt(3, amount);
                statement.setString(4, dealId);
                statement.setString(5, "order-" + dealId);
                statement.setFloat(6, price);
                statement.setInt(7, account);
                statement.setInt(8, portfolioId);
                statement.setInt(9, tradable);
                statement.executeUpdate();
            }
        }
    }

    /**
     * Selects the row by name and, if none exists, inserts it and selects again, so the second
     * pass returns the new row's ID. The exception is reached only if the row is still missing
     * after the insert.
     */
    private static int idOf(Connection connection, String select, String insert, String name) throws SQLException {
        for (int attempt = 0; attempt < 2; attempt++) {
            try (PreparedStatement statement = connection.prepareStatement(select)) {
                statement.setString(1, name);
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        return resultSet.getInt(1);
                    }
                }
            }
            try (PreparedStatement statement = connection.prepareStatement(insert)) {
                statement.setString(1, name);
                statement.executeUpdate();
            }
        }
        throw new SQLException("no row for " + name);
    }
}
