/*
 * Shared name constants for risk code; the index portfolio and the index company share one name.
 */
package com.dalrolio.capital.model.constants;

public class RiskConstants {

     public static final String INDEX_PORTFOLIO_NAME = "Index";
     public static final String INDEX_COMPANY_NAME = "Index";

    public static final String DANEL_BANK_POSITION_DRIVER_NAME = "danelBankPosition_driver";
}
