package com.dorrovan.mmm.api.gen.positions.interfaces;

public interface IPositionsServerMaintenanceServices {

    /***
     * performs all the required actions to be done upon end of day.
     * saving positions to history. reloading the server. etc
     */
    public int createEODPosition();


    public void reloadServer();


    public void shutDownServer();


    public void restartServer();
}
