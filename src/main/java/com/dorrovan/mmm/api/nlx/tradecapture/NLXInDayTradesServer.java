/*
 * Runs the in-day trades server over a FIX initiator session. initServerInner loads session
 * settings from a config file in the working directory, wires a message cracker to the shared
 * services, and wraps both in a FixApplication with a login listener. It then builds a file
 * message store, a screen log and a socket initiator, and starts the initiator.
 * shutdownServerInner stops that initiator, so it relies on initServerInner having built it first.
 */
package com.dorrovan.mmm.api.nlx.tradecapture;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.FixApplication;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FileStoreFactory;
import quickfix.LogFactory;
import quickfix.MessageFactory;
import quickfix.MessageStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;

public class NLXInDayTradesServer extends InDayTradesServer {

	private static final String quickFixPathSettings="quickfix.NLX.Drop.Copy.cfg";

	private SocketInitiator initiator;
	/**
	 * Set to false on the first successful login reported by the FIX application.
	 */
	private boolean firstConnect = true;

	public NLXInDayTradesServer () {
		super(NLXInDayTradesServerProperties.instance, false);
	}

	@Override
	protected void initServerInner() {

		SessionSettings sessionSettings = loadSettings();
		NLXInDayTradesMessageCracker messageCracker = new NLXInDayTradesMessageCracker(services);

		try{
			FixApplication fixFFApplication = new FixApplication(sessionSettings,messageCracker,"NLXDropCopy",new FixApplicationLoginListener<AbstractFixResource>() {

				@Override
				public void loginSucceeded(AbstractFixResource loginData) {
					NLXInDayTradesServer.this.loginSucceeded();
				}
			});

			MessageStoreFactory messageStoreFactory = new FileStoreFactory(sessionSettings);
			boolean verbose = GlobalProperties.getInstance().jpOMSFixIsVerbose();
			// The ScreenLogFactory flags are incoming, outgoing, events and heartbeats. The
			// verbose setting controls message logging; events are always logged and heartbeats
			// never are.
			LogFactory logFactory = new ScreenLogFactory( verbose, verbose, true, false );

			MessageFactory messageFactory = new DefaultMessageFactory();
			initiator = new SocketInitiator( fixFFApplication, messageStoreFactory, sessionSettings, logFactory,	messageFactory );
			connectToFix();
		}catch(Exception e){
			// Any failure while building or starting the initiator surfaces as a PlatformException
			// that keeps the original cause.
			throw new PlatformException("Error configuring NLXInDayTradesServer fix connection: "+e.getMessage(),e);
		}
	}


	@Override
	protected void shutdownServerInner() {
		// initiator is only assigned in initServerInner, so it is null if that method did not get
		// that far.
		initiator.stop();
	}

	private void connectToFix() throws ConfigError {
		initiator.start();
	}




	private void loginSucceeded(){
		if(firstConnect)
		{
			firstConnect = false;
		}
	}

	private SessionSettings loadSettings() throws PlatformException
	{
		SessionSettings retVal = null;
		try {
			// The relative file name is resolved against the process's working directory.
			InputStream inputStream = FileUtils.openInputStream(new File(quickFixPathSettings));
			retVal = new SessionSettings( inputStream );
			inputStream.close();
		} catch (IOException e) {
			throw new PlatformException("Can't read from: " + quickFixPathSettings, e);
		} catch (ConfigError e) {
			throw new PlatformException("Can't create FIX SessionSettings from: " + quickFixPathSettings, e);
		}

		return retVal;
	}
}
