/*
 * Bootstraps a trades query server: main builds the concrete subclass named in the first argument
 * by reflection, arms a daily shutdown timer, then calls run. run creates the shared services
 * object, lets the subclass initialise, and starts a named thread serving JSON-RPC requests over a
 * broker channel that wraps those services. Subclasses supply initServerInner and
 * shutdownServerInner; since services is assigned in run, subclasses can use it in initServerInner
 * but not in their constructors.
 */
package com.dorrovan.mmm.api.gen.trades.server;

import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;
import com.dorrovan.mmm.api.gen.trades.interfaces.InDayTradesServerServicesInternal;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.RabbitSettings;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public abstract class InDayTradesServer {
	
	protected static final Logger log = Logger.getLogger(InDayTradesServer.class);
	
	private final InDayTradesServerProperties properties;
	private final boolean shouldUseBackupFileForRecovery;
	private final String backupStartTime;
	protected InDayTradesServerServicesImpl services;
	
	public static void main(String[] args) {
		DOMConfigurator.configure("./log4j.xml");
		String serverClassName = args[0];
		InDayTradesServer server = createServer(serverClassName);
		scheduleShutdown(server);
		
		// If run fails, shutdown runs before the error is rethrown, so subclass cleanup still
		// happens.
		try { server.run(); }
		catch( Exception e ) { server.shutdown(); throw new RuntimeException(e); }
	}
	
	private static InDayTradesServer createServer(String serverClassName) {
		return (InDayTradesServer)ReflectionUtil.create( ReflectionUtil.getClassForName(serverClassName) );
	}
	
	private static void scheduleShutdown(final InDayTradesServer server) {
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
		long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
		// Example: shutdown time 18:00 and now 19:00 gives minus one hour, plus 24 hours is 23
		// hours, so the process stops at 18:00 the next day.
		if (timeToTarget < 0) timeToTarget += 24 * 3600 * 1000; //target passed already - shutdown tomorrow
		System.out.println("Will shut down process in " + timeToTarget + " millis (" + timeToTarget / 1000f / 60 / 60 + " hours)");
		
		GlobalTimer.getInstance().scheduleTask(
			new ScheduledTask() {
				@Override
				public void onTimer() {
					// Shutdown runs first, then the JVM exits, which also ends the listener
					// thread.
					server.shutdown();
					System.exit(0);
				}
			}, 
			timeToTarget);
	}
	
	protected InDayTradesServer(InDayTradesServerProperties properties, boolean shouldUseBackupFileForRecovery) {
		// A null start time makes loadFromFile accept a backup written any time since midnight.
		this(properties, shouldUseBackupFileForRecovery, null); //will recover after the start of the day
	}
	
	protected InDayTradesServer(InDayTradesServerProperties properties, boolean shouldUseBackupFileForRecovery, String backupStartTime) {
		this.properties = properties;
		this.shouldUseBackupFileForRecovery = shouldUseBackupFileForRecovery;
		this.backupStartTime = backupStartTime;
	}
	
	public void run() {
		// Must come before initServerInner and before the listener builds its wrapper, since both
		// read this field.
		services = new InDayTradesServerServicesImpl(shouldUseBackupFileForRecovery, backupStartTime);
		initServerInner();
		// The request loop runs on its own thread, so run returns as soon as it is started.
		startListenToClients();
		log.info("In Day Trades Server Started");
	}
	
	public void shutdown() {
		try {
			log.error("Shutdown In Day Trades Server");
			shutdownServerInner();
		} catch( Exception e ) { //critical code, don't let anything prevent it from being finished;
			log.info(e.getMessage());
		}
	}
	
	protected abstract void initServerInner();
	protected abstract void shutdownServerInner();
	
	private void startListenToClients() {
		Thread thread = new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							BasicChannel.JsonRpcServerWrapper serverWrapper = createServerWrapper();
							serverWrapper.mainloop();
						} catch( IOException e ) { throw new RuntimeException(e); }
					}
				}, "InDayTradesServerThread");
		thread.start();
	}	

	private BasicChannel.JsonRpcServerWrapper createServerWrapper() {
		try {
			String RPCQueueName = properties.getRPCQueueName();
			String host = properties.getHost();
			int port = properties.getPort();
			BasicChannel basicChannel = new BasicChannel(
					RabbitSettings.BrokerUserName, RabbitSettings.BrokerPassword, "/",
					host, port, RabbitSettings.Heartbeat, "InDayTradesServerRPC");
			// Requests on the queue are dispatched against the internal interface, implemented by
			// a wrapper that returns the services' results as JSON strings.
			return basicChannel.createJsonRPCServerWrapper(
					RPCQueueName, 
					InDayTradesServerServicesInternal.class, 
					new InDayTradesServerServicesInternalWrapper(services),
					false);
		} catch( IOException e ) { throw new RuntimeException(e); }
	}
}
