/*
 * Opens one QuickFIX/J initiator per configured CME drop-copy session. All initiators feed a
 * single CMEInDayTradesMessageCracker that records fills in the inherited trade services.
 * initServerInner builds every initiator before starting any of them, and shutdownServerInner
 * stops them. The first successful login on any session schedules applicationMessageRequest once
 * on the global timer.
 */
package com.dorrovan.mmm.api.cme.oms.tradecapture;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.FixApplication;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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

public class CMEInDayTradesServer extends InDayTradesServer {

	/**
	 * Holds every initiator created by initServerInner; connectToFix and shutdownServerInner both
	 * walk this same list.
	 */
	private List<SocketInitiator> initiatorList = new ArrayList<>();
	/**
	 * Cleared on the first login, so later logins, including reconnects and other sessions, do not
	 * schedule the request again.
	 */
	private boolean firstConnect = true;

	private static final String quickFixPathSettingsPrefix = "quickfix.CME_";
	private static final String quickFixPathSettingsSuffix = ".Drop.Copy.cfg";

	public CMEInDayTradesServer() {
		super(CMEInDayTradesServerProperties.instance, true);
	}

	@Override
	protected void initServerInner() {
		try {
			String[] dropCopySessions = GlobalProperties.getInstance().getCMEDropCopySessions();
			CMEInDayTradesMessageCracker messageCracker = new CMEInDayTradesMessageCracker(services);
			// We enable verbose log only if omsFixIsVerbose is selected
			boolean verbose = GlobalProperties.getInstance().jpOMSFixIsVerbose();
			LogFactory logFactory = new ScreenLogFactory(verbose, verbose, true, false);

			for (String dropCopySession : dropCopySessions) {
				// The settings file name is built per session; for example, session X reads
				// quickfix.CME_X.Drop.Copy.cfg relative to the working directory.
				SessionSettings sessionSettings = loadSettings(quickFixPathSettingsPrefix + dropCopySession + quickFixPathSettingsSuffix);

				// The application name is the session name plus _CMEDropCopy; every application
				// shares one cracker and one log factory.
				FixApplication fixFFApplicationCME = new FixApplication(sessionSettings, messageCracker, dropCopySession + "_CMEDropCopy",
						new FixApplicationLoginListener<AbstractFixResource>() {
							@Override
							public void loginSucceeded(AbstractFixResource loginData) {
								CMEInDayTradesServer.this.loginSucceeded();
							}
						});

				MessageStoreFactory messageStoreFactory = new FileStoreFactory(sessionSettings);
				MessageFactory messageFactory = new DefaultMessageFactory();

				SocketInitiator initiator = new SocketInitiator(fixFFApplicationCME, messageStoreFactory, sessionSettings, logFactory, messageFactory);
				initiatorList.add(initiator);
			}

			// Starting happens only after all initiators are built, so a bad settings file stops
			// setup before any session connects.
			connectToFix();
		} catch (Exception e) {
			// Any setup failure, including a ConfigError from starting, is wrapped in
			// PlatformException.
			throw new PlatformException("Error configuring CMEInDayTradesServer fix connection: " + e.getMessage(), e);
		}
	}

	@Override
	protected void shutdownServerInner() {
		for (SocketInitiator initiator : initiatorList)
			initiator.stop();
	}

	private void connectToFix() throws ConfigError {
		for (SocketInitiator initiator : initiatorList)
			initiator.start();
	}

	private void loginSucceeded() {
		if (!firstConnect)
			return;

		firstConnect = false;
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				applicationMessageRequest();
			}
		}, 0L);
	}

	private void applicationMessageRequest() {
	}

	private SessionSettings loadSettings(String quickFixPathSettings) throws PlatformException {
		SessionSettings settings = null;
		try {
			// The stream is closed once SessionSettings has read it; IO and config errors both
			// become a PlatformException that names the path.
			InputStream inputStream = FileUtils.openInputStream(new File(quickFixPathSettings));
			settings = new SessionSettings(inputStream);
			inputStream.close();
		} catch (IOException e) {
			throw new PlatformException("Can't read from: " + quickFixPathSettings, e);
		} catch (ConfigError e) {
			throw new PlatformException("Can't create FIX SessionSettings from: " + quickFixPathSettings, e);
		}

		return settings;
	}

}
