/*
 * Receives each DriverPosition that ReplicationAgent finds new or changed.
 */
package com.dorrovan.mmm.api.gen.positions.academy.driver;

public interface AgentListener {

  public void positionChanged(DriverPosition position);
}
