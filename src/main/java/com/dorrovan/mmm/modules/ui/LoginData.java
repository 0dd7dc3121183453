/*
 * Holds the login user name, password, account, account manager and runner name. The no-argument
 * constructor reads them from GlobalProperties, and the other constructor takes them directly.
 * Password, userName and ip stay mutable after construction; the other fields are fixed.
 */
package com.dorrovan.mmm.modules.ui;

import com.dorrovan.mmm.utils.GlobalProperties;

public class LoginData {

    private final String sivronUserName;
    private final String account;
    private final String accountManager;
    private final String runnerName;
    /**
     * Set by neither constructor, so it is null until setUserName is called; it is a separate
     * field from sivronUserName.
     */
    private String userName;
    private String password;
    /**
     * Null until setIp is called.
     */
    private String ip;


    public LoginData() {
        this.sivronUserName = GlobalProperties.getInstance().getSivronUserName().trim();
        // The user name is trimmed and the password upper-cased here, matching the upper-casing
        // StartUpUI applies to a typed password; a null property value would throw
        // NullPointerException.
        this.password = GlobalProperties.getInstance().getSivronPassword().toUpperCase();
        this.accountManager = GlobalProperties.getInstance().getSivronAccountManager();
        this.account = GlobalProperties.getInstance().getSivronAccountNumber();
        this.runnerName = GlobalProperties.getInstance().getRunnerName();
    }

    /**
     * Stores the values exactly as given, without the trim or upper-casing applied by the
     * no-argument constructor.
     */
    public LoginData(String sivronUserName, String password, String account, String accountManager, String runnerName) {
        this.sivronUserName = sivronUserName;
        this.password = password;
        this.account = account;
        this.accountManager = accountManager;
        this.runnerName = runnerName;
    }

    public String getPassword() {
        return password;
    }

    public String getSivronUserName() {
        return sivronUserName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountManager() {
        return accountManager;
    }

    public String getRunnerName() {
        return runnerName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
