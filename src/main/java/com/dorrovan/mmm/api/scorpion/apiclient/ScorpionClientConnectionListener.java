/*
 * Callback each registered listener receives after a successful Scorpion login, given the client's
 * LoginHelper.
 */
package com.dorrovan.mmm.api.scorpion.apiclient;

import com.dorrovan.mmm.api.gen.util.LoginHelper;

public interface ScorpionClientConnectionListener {
    public void scorpionClientConnected(LoginHelper loginHelper);
}
