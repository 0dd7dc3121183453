/*
 * Reads simulation switches once, when the class is initialized, from two property singletons and
 * the OMS setting, and derives the PROD or SIM mode label from them. Also holds database
 * credentials and fixed SQL text.
 */
package com.dalrolio.capital.model.constants;

import com.dalrolio.capital.util.CommonProperties;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.utils.GlobalProperties;

public class Settings {

    public static boolean gpSimLight = CommonProperties.getInstance().isSimLight();
    public static boolean gpSimFull  = CommonProperties.getInstance().isSimFull();
    public static boolean gpSimOMS   = OMS.isSimLightOMS(GlobalProperties.getInstance().getOMS());

    /**
     * Sim mode is on if any one of the three sources asks for it; pure sim follows the full-sim
     * flag alone.
     */
    public static boolean IS_SIM_LIGHT_MODE      = gpSimLight || gpSimFull || gpSimOMS;

    public static boolean IS_SIM_LIGHT_PURE_SIM  = gpSimFull;

    public static boolean nonOptionsApplication = false;

    public static final String deltasFileNameForTesting = "c:\\jdoe\\sivron\\dv.txt";

    public static final float MIN_MARKET_VALUE = 1000;

    public static String generateModeLabel() {
        return generateModeLabel(IS_SIM_LIGHT_MODE);
    }

    /**
     * false gives "PROD" and true gives "SIM"; the no-argument form passes IS_SIM_LIGHT_MODE.
     */
    public static String generateModeLabel(boolean simLight) {
        String title;
        if(!simLight) {
            title = "PROD";
        } else {
            title = "SIM";
        }
        return title;
    }

    // Turn off by default
    public static boolean PLATFORM_LOGGER_ENABLED = false;
    public static final int GUARD_RYTHM_CYCLE = 100;

    // Database credentials
    public static final String CONNECTION_PASSWORD  = GlobalProperties.getInstance().getSql_Db_Password();
    public static final String CONNECTION_USERNAME  = GlobalProperties.getInstance().getSql_Db_UserName();

    public static final String INDEX_WEIGHTS             = "SELECT * FROM indexweights ";
    public static final String DV_LAST_UPDATE_SP         = "CALL dv.spLastUpdate()";


    /**
     * Ends in "from ", so a table name must be appended to make a full query.
     */
    public static final String SETTINGS_ENTRY_QUERY = "SELECT * from ";
}
