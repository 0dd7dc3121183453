/*
 * Identifies the sending application by runner, account and user name. By default these come from
 * GlobalProperties, so each message header carries the local process's identity. Equality compares
 * all three strings, which is how the station matches status messages from the same application.
 * copy returns a separate instance holding the same strings.
 */
package com.dorrovan.mmm.management.messages;

import com.dorrovan.mmm.utils.GlobalProperties;

public class AppId {
    public String runner;
    public String account;
    public String username;

    public AppId(){
        runner = GlobalProperties.getInstance().getRunnerName();
        account = GlobalProperties.getInstance().getSivronAccountNumber();
        username = GlobalProperties.getInstance().getSivronUserName();
    }

    public AppId(String runner, String account, String username){
        this.runner = runner;
        this.account = account;
        this.username = username;
    }

    @Override
    public boolean equals(Object otherObj){
        if (!(otherObj instanceof AppId)){
            return false;
        }
        AppId other = (AppId)otherObj;
        return runner.equals(other.runner) && account.equals(other.account) && username.equals(other.username);
    }

    @Override
    public String toString(){
        return runner + " " + account + " " + username;
    }

    public AppId copy(){
        return new AppId(runner, account, username);
    }
}
