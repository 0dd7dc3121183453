/*
 * Looks up the guards profile id for a runner class, user and account through a chain of plain
 * JDBC queries on the "settings" schema. It turns the runner class into its type, the account into
 * its id and the user name into its id. It then keeps only the runners linked to both the account
 * and the user. A last query picks the profile of a runner in that set that has the requested
 * type. A missing type, account or user, or an empty shared runner set, raises a
 * PlatformException, and SQL errors are wrapped in one.
 */
package com.dorrovan.mmm.modules.ui.guards.settings;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class GuardsProfileDBUtils {
    private static final Logger log = Logger.getLogger(GuardsProfileDBUtils.class);
    private static final String SCHEMA_NAME = "settings";
    /**
     * Built once when the class loads: the "schemaName" token in the configured URL is replaced
     * with "settings", so every call connects with the same URL.
     */
    private static final String SKEW_DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", SCHEMA_NAME);


    /**
     * Returns null when none of the shared runners has the requested type. Example: account
     * runners {3,5,8} and user runners {5,8,9} leave {5,8}, and only those two ids are matched
     * against the type.
     */
    public static Integer getGuardsProfileHibernateId(String runnerTypeClazz , String user, String account) {
        Connection conn = null;
        PreparedStatement preparedStatement = null;
        try {
            conn = PlatformConnectionPool.getInst().getDBConnection(SCHEMA_NAME, SKEW_DB_URL);
            //get runnerType

            preparedStatement = conn.prepareStatement("select type from runnerTypeEntity where clazz=?");
            preparedStatement.setString(1, runnerTypeClazz);
            ResultSet resultSet = preparedStatement.executeQuery();
            // Only the first matching row is read, here and in the next two lookups.
            if (!resultSet.next()) {
                throw new PlatformException("Runner class " + runnerTypeClazz + " not found!" );
            }
            int runnerTypeId = resultSet.getInt("type");

            preparedStatement = conn.prepareStatement("select accountId from accountEntity where account=?");
            preparedStatement.setString(1, account);
            resultSet = preparedStatement.executeQuery();
            if (!resultSet.next()) {
                throw new PlatformException("Account " + account + " not found!" );
            }
            int accountId = resultSet.getInt("accountId");

            preparedStatement = conn.prepareStatement("select id from sivronUser where sivronUserName=?");
            preparedStatement.setString(1, user);
            resultSet = preparedStatement.executeQuery();
            if (!resultSet.next()) {
                throw new PlatformException("User " + user + " not found!" );
            }
            int userId = resultSet.getInt("id");

            preparedStatement = conn.prepareStatement("select runners_runnerid from runnerentity_accountentity where accounts_accountId=?");
            preparedStatement.setInt(1, accountId);
            resultSet = preparedStatement.executeQuery();
            // A set, so a runner linked to the account twice is counted once.
            Set<Integer> runnersForAccount = new HashSet<>();
            while (resultSet.next()) {
                int runnerId = resultSet.getInt("runners_runnerid");
                runnersForAccount.add(runnerId);
            }


            preparedStatement = conn.prepareStatement("select runners_runnerid from runnerentity_sivronuser where sivronUsers_id=?");
            preparedStatement.setInt(1, userId);
            resultSet = preparedStatement.executeQuery();
            Set<Integer> runnersForAccountAndUser = new HashSet<>();
            while (resultSet.next()) {
                int runnerId = resultSet.getInt("runners_runnerid");
                // Keeps a user's runner only if the account also has it, which intersects the two
                // sets.
                if (runnersForAccount.contains(runnerId)) {
                    runnersForAccountAndUser.add(runnerId);
                }
            }

            // Without this check the IN list below would be empty.
            if (runnersForAccountAndUser.isEmpty()) {
                throw new PlatformException("No runners for account and user!");
            }

            // Adds one "?," placeholder for each runner in the set.
            StringBuffer sql = new StringBuffer("select guardsProfile_profileId from runnerEntity where runnerType_type=? and runnerId in (");
            for (Integer runnerId : runnersForAccountAndUser) {
                sql.append("?,");
            }
            // Drops the trailing comma, so two runners give "... runnerId in (?,?)".
            String sqlS = sql.substring(0, sql.length()-1) + ")";

            preparedStatement = conn.prepareStatement(sqlS);
            // Parameter 1 is the type, and runner ids fill 2 onward, walking the same set as the
            // placeholder loop so the counts agree.
            preparedStatement.setInt(1,runnerTypeId);
            int index=2;
            for (Integer runnerId : runnersForAccountAndUser) {
                preparedStatement.setInt(index,runnerId);
                index++;
            }
            resultSet = preparedStatement.executeQuery();
            // With several matching runners, the first row returned wins, and the query sets no
            // order.
            if (!resultSet.next()) {
                return null;
            }

            return resultSet.getInt("guardsProfile_profileId");

        } catch (SQLException e) {
            // Only SQLException is wrapped here; the PlatformExceptions thrown above pass through
            // unchanged.
            throw new PlatformException("Can't load guard profile id from DB" , e);
        } finally {
            // A failure while closing is printed, not rethrown, so it does not replace the
            // method's result or exception.
            try {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
