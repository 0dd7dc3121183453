/*
 * Adds a fixed host address, port and client id to LoginData, and passes an empty runner name to
 * the parent.
 */
package com.dorrovan.mmm.modules.ui;

public class LoginDataExt extends LoginData {

    private final String ipAddress;
    private final int port;
    private final int clientId;


    /**
     * The userName argument becomes the parent's sivronUserName, so getUserName stays null.
     * Account manager comes before account here and is swapped back for the parent.
     */
    public LoginDataExt(String ipAddress, int port, int clientId, String userName, String password, String accountManager, String account) {
        super(userName, password, account, accountManager, "");
        this.ipAddress = ipAddress;
        this.port = port;
        this.clientId = clientId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public int getClientId() {
        return clientId;
    }
}
