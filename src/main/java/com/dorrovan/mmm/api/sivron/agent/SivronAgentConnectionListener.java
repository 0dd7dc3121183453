/*
 * Single callback that hands a LoginHelper to a listener when the agent connects.
 */
package com.dorrovan.mmm.api.sivron.agent;

import com.dorrovan.mmm.api.gen.util.LoginHelper;

public interface SivronAgentConnectionListener {
    void sivronAgentConnected(LoginHelper loginData);
}
