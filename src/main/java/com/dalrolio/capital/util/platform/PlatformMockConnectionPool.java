package com.dalrolio.capital.util.platform;

import java.sql.Connection;

/**
 * Offline pool: every connection request, whatever overload is used, ends here and returns null.
 */
public class PlatformMockConnectionPool extends PlatformConnectionPool {
    @Override
    public Connection getDBConnection(String schema, String connectURI, String connectionUsername, String connectionPassword) {
        return null;//return null since we are working offline
    }
}
