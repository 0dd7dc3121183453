/*
 * Looks up academy accounts in the settings schema and starts the per-minute active-time counter
 * for a logged-in portfolio. tryToConnect returns the account row as an AcademyUser, or null.
 * startCalculatingStudentActiveTime hands the counting to AcademyDBUtils.increaseActiveMinutes
 * through GlobalTimer.
 */
package com.dorrovan.mmm.modules.academy;

import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class AcademyLoginHelper {
    private static final Logger log = Logger.getLogger(AcademyLoginHelper.class);
    private static final String DB_SCHEMA_NAME = "settings";
    private static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);
    private static final String TABLE_NAME = "academyUsers";

    /**
     * Matches userName against accountNumber and returns the first matching row. Null means either
     * no row or an SQLException. Only the connection is closed explicitly in finally.
     */
    public static AcademyUser tryToConnect(String userName) {
        Connection con = null;
        try {
            con = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            PreparedStatement st = con.prepareStatement("select * from " + TABLE_NAME + " where accountNumber=?");
            st.setString(1, userName);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                return new AcademyUser(rs.getString("accountNumber"),
                        rs.getString("traderName"),
                        rs.getString("password"),
                        rs.getString("type"));
            }
        } catch (SQLException e) {
            // connection or query failure is treated as an unknown user
        } finally {
            try {
                if (con != null)
                    con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Holder for one academyUsers row, filled column by column from the result set.
     */
    public static class AcademyUser {
        public String accountNumber;
        public String traderName;
        public String password;
        public String type;

        public AcademyUser(String accountNumber, String traderName, String password, String type) {
            this.accountNumber = accountNumber;
            this.traderName = traderName;
            this.password = password;
            this.type = type;
        }
    }

    /**
     * Each call schedules a new repeating task with 60,000 ms for both timing arguments, so each
     * tick adds one minute to the portfolio's count. Nothing is returned that could cancel the
     * task.
     */
    public static void startCalculatingStudentActiveTime(final String portfolio) {
        log.info("startCalculatingStudentActiveTime, portfolio=" + portfolio);
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                AcademyDBUtils.increaseActiveMinutes(portfolio);
            }
        }, 60 * 1000, 60 * 1000);
    }
}
