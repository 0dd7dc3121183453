/*
 * Immutable value carrying the runner type, account, user and requested action for a risk guard
 * event; Kill is the only action defined.
 */
package com.dorrovan.mmm.modules.guards;

public class ApplicationRiskGuardsMessage {

    public enum Action {Kill};

    public final String runnerType;
    public final String account;
    public final String user;
    public final Action action;

    public ApplicationRiskGuardsMessage(String runnerType, String account, String user, Action action) {
        this.runnerType = runnerType;
        this.account = account;
        this.user = user;
        this.action = action;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null user prints as user='null'.
        return "ApplicationRiskGuardsMessage{" +
                "runnerType='" + runnerType + '\'' +
                ", account='" + account + '\'' +
                ", user='" + user + '\'' +
                ", action=" + action +
                '}';
    }
}
