/*
 * Immutable holder for one LoginData reference, which getLoginData returns as given, null
 * included.
 */
package com.dorrovan.mmm.api;

import com.dorrovan.mmm.modules.ui.LoginData;

public class ConnectionSettingsImpl implements ConnectionSettings {

    private final LoginData loginData;

    public ConnectionSettingsImpl(LoginData loginData) {
        this.loginData = loginData;
    }

    @Override
    public LoginData getLoginData() {
        return loginData;
    }
}
