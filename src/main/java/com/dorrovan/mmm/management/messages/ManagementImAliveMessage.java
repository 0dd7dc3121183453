/*
 * Heartbeat message reporting an application's name, host, running state, gateway and guard flags,
 * and any error text, under an IM_ALIVE header. The station's subscriber accepts only
 * BASE_ASSET_STATUS, so it logs these messages as unexpected and discards them.
 */
package com.dorrovan.mmm.management.messages;

public class ManagementImAliveMessage extends ManagementMessage {
    public String applicationName;
    public String host;
    public Boolean isRunning;
    public Boolean isGwOpen;
    public Boolean isGuardOpen;
    public Boolean isGuardianConnected;
    public String errorMsg;

    public ManagementImAliveMessage(String applicationName, String host, Boolean isRunning, Boolean isGwOpen, Boolean isGuardOpen, Boolean isGuardianConnected, String errorMsg){
        super(ManagementMessageHeader.MessageType.IM_ALIVE);
        this.applicationName = applicationName;
        this.host = host;
        this.isRunning = isRunning;
        this.isGwOpen = isGwOpen;
        this.isGuardOpen = isGuardOpen;
        this.isGuardianConnected = isGuardianConnected;
        this.errorMsg = errorMsg;
    }
}
