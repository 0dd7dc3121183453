/*
 * Holds an application's display settings (name, activity and trader), with placeholder strings as
 * defaults. Equality compares all three fields and is one of the checks BaseAssetModel makes
 * before combining two models. copy returns an independent instance, so a copied model can be
 * edited without touching its source.
 */
package com.dorrovan.mmm.management.station.model;

public class AppConfig {
    protected String appName = "appName";
    protected String activity = "activity";
    protected String trader = "trader";

    /**
     * Keeps the three placeholder values.
     */
    public AppConfig(){
    }

    public AppConfig(String appName, String activity, String trader){
        this.appName = appName;
        this.activity = activity;
        this.trader = trader;
    }

    @Override
    public boolean equals(Object otherObj){
        if (!(otherObj instanceof AppConfig)){
            return false;
        }
        AppConfig other = (AppConfig)otherObj;
        return appName.equals(other.appName) && activity.equals(other.activity) && trader.equals(other.trader);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTrader() {
        return trader;
    }

    public void setTrader(String trader) {
        this.trader = trader;
    }

    public AppConfig copy() {
        return new AppConfig(appName, activity, trader);
    }

}
