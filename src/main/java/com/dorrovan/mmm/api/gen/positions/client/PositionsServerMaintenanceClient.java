/*
 * Implements the positions-server maintenance operations on the client side by sending each call
 * through a JSON-RPC proxy. The proxy wrapper is taken from PositionsChannelsClient once, in the
 * constructor, and all four methods reuse it. Each method returns whatever the remote call
 * returns, such as the int from createEODPosition.
 */
package com.dorrovan.mmm.api.gen.positions.client;

import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerMaintenanceServices;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsChannelsClient;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;

public class PositionsServerMaintenanceClient implements IPositionsServerMaintenanceServices {

	/**
	 * Package-private, so classes in this package can reach the same proxy wrapper.
	 */
	BasicChannel.JsonRPCClientProxy<IPositionsServerMaintenanceServices> iPositionsServerMaintenanceServices;

	public PositionsServerMaintenanceClient() {
		this.iPositionsServerMaintenanceServices = PositionsChannelsClient.getInstance().getPositionsServerMaintenanceClient();
	}


	@Override
	public int createEODPosition() {
		// The int comes straight from the remote call; no local check is made on its value.
		return this.iPositionsServerMaintenanceServices.proxy.createEODPosition();
	}

	@Override
	public void reloadServer() {
		this.iPositionsServerMaintenanceServices.proxy.reloadServer();
	}

	@Override
	public void shutDownServer() {
		this.iPositionsServerMaintenanceServices.proxy.shutDownServer();
	}

	@Override
	public void restartServer() {
		this.iPositionsServerMaintenanceServices.proxy.restartServer();
	}
	
}
