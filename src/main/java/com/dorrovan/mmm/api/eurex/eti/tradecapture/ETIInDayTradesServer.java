/*
 * Runs the ETI trade capture connection inside the generic in-day trades server. Initialisation
 * builds an ETITradeCaptureServer, hands it the inherited services so submitted trades reach them,
 * and connects; shutdown closes it if one was built.
 */
package com.dorrovan.mmm.api.eurex.eti.tradecapture;

import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;

public class ETIInDayTradesServer extends InDayTradesServer{


	private ETITradeCaptureServer server;
	
	public ETIInDayTradesServer() {
		super(ETIInDayTradesServerProperties.instance, true);
	}


	@Override
	protected void initServerInner() {
		// Reset first so that shutdownServerInner sees null when create throws.
		server = null;
		try {
			server = ETITradeCaptureServer.create();
			server.setServices(services);

			boolean connected = server.connectEurex();
			if (!connected){
				log.fatal("Failed connecting to eurex, restart the server manually");
				ETITradeCaptureServer.closeServerAndShutdown(server);
			}
		} catch (Exception e) {
			log.fatal("Exception while running ETI Server, restart the server manually", e);
			shutdown();
		}
	}
	
	@Override
	protected void shutdownServerInner() {
		if(server != null){
			try {
				server.close();
			} catch (Exception ce) {
				log.error("Exception while closing ETI Trade Capture Server", ce);
			}
		}
	}
}
