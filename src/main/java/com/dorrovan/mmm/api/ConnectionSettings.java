/*
 * Supplies the login data from which a trading connection takes its runner, user and account
 * details.
 */
package com.dorrovan.mmm.api;

import com.dorrovan.mmm.modules.ui.LoginData;

public interface ConnectionSettings {

    public LoginData getLoginData();

}
