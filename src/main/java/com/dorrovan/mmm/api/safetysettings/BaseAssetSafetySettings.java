/*
 * Maps each base asset to its maximum age for solve, read once from the safetysettings_baseasset
 * table in the settings schema. The single instance is built when the class loads, so the database
 * query runs on first use of the class, and a failure there surfaces as an exception during class
 * initialisation. Lookups after that only read the in-memory map.
 */
package com.dorrovan.mmm.api.safetysettings;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the maximum age for solve per base asset, loaded from the DB.
 */
public class BaseAssetSafetySettings {
    /**
     * Filled only by the constructor and read afterwards without locking.
     */
    private Map<BaseAsset,SafetySettings> assetToSafetySettings = new HashMap<BaseAsset, SafetySettings>();
    private static final BaseAssetSafetySettings instance = new BaseAssetSafetySettings();

    public static BaseAssetSafetySettings getInstance() { return instance; }

    private BaseAssetSafetySettings () {
        loadSettingsFromDB();
    }

    public int getMaxAgeForSolve(BaseAsset baseAsset) {
        // Assets with no row, including a null asset, get a default of 30.
        return assetToSafetySettings.get(baseAsset) != null ? assetToSafetySettings.get(baseAsset).maxAgeForSolve : 30;
    }

    private void loadSettingsFromDB() {
        Connection conn = null;
        final String DB_SCHEMA_NAME = "settings";
        // The configured SQL URL holds the literal placeholder "schemaName", which is swapped for
        // the settings schema.
        String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);

        try {
            conn = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            PreparedStatement statement = conn.prepareStatement("select * from safetysettings_baseasset");
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                // Keyed by the base asset looked up from the id column; if two rows resolve to the
                // same asset, the later row wins.
                assetToSafetySettings.put(BaseAssetUtils.getBaseAssetByPegasusId(resultSet.getInt("id")), new SafetySettings(resultSet.getInt("maxAgeForSolve")));
            }

        } catch (SQLException e) {
            // SQL failures are wrapped unchecked, so the constructor, and thus class loading,
            // fails.
            throw new PlatformException("Can't load five parameters to DB", e);
        } finally {
            try {
                if (conn != null) {
                    // Closed in finally so the connection goes back whether the query worked or
                    // not; a failure to close is only printed.
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private class SafetySettings {
        protected int maxAgeForSolve;

        private SafetySettings (int maxAgeForSolve) {
            this.maxAgeForSolve = maxAgeForSolve;
        }
    }
}
