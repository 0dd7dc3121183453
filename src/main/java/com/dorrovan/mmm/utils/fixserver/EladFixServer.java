package com.dorrovan.mmm.utils.fixserver;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.ResourceUtil;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.OrderIdProvider;
import com.dorrovan.mmm.api.fix.UniqueOrderIdGenerator;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fix.versions.FixProtocol40;
import com.dorrovan.mmm.api.fix.versions.FixProtocol41;
import com.dorrovan.mmm.api.fix.versions.FixProtocol42;
import com.dorrovan.mmm.api.fix.versions.FixProtocol43;
import com.dorrovan.mmm.api.fix.versions.FixProtocol44;
import com.dorrovan.mmm.api.fix.versions.FixProtocol50;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import quickfix.Acceptor;
import quickfix.Application;
import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FieldConvertError;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
import quickfix.MessageFactory;
import quickfix.MessageStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.field.DeliverToCompID;
import quickfix.field.IDSource;

/**
 * An Main for quickfix gateway. READS parameters in jp.properties and loads
 * quickfix settings from quickfix.cfg.
 * 
 */
public class EladFixServer implements
		FixApplicationLoginListener<Object> {

	private static final Logger log = Logger.getLogger(EladFixServer.class);
		
	private static final String QUICKFIX_SETTINGS_PATH = "./quickfix.cfg";

	private final Map<String, String> properties;
	private final String versionString;

	public final SymbolProvider symbolProvider;
	private final OrderIdProvider orderIdProvider = new UniqueOrderIdGenerator();

	private final SessionID activeSession;
	final FixProtocol activeProtocol;

	/**
	 * Constructor.
	 */
	public EladFixServer() {

		properties = ResourceUtil.readPropertiesFromFileSystem("./jp.properties");
		versionString = properties.get("versionString");
		symbolProvider = (SymbolProvider) ReflectionUtil.create(ReflectionUtil.getClassForName(properties.get("symbolProvider")));
		
		// Settings must load before the protocol and session are resolved; a bad file stops the
		// constructor with a PlatformException.
		SessionSettings settings = loadSettings();
		try {
			// resolve the fix protocol and the active session for the configured version
			activeProtocol = resolveFixProtocol();
			// Throws FixFeedException, which is not caught below, when no session's begin string
			// equals versionString.
			activeSession = resolveActiveSessionID(settings);
			Application application = new EladFixServerApplication(settings,
					this);
			MessageStoreFactory messageStoreFactory = new MemoryStoreFactory();
			// The store keeps messages in memory only, so sequence numbers and messages are lost
			// on restart.
			LogFactory logFactory = new ScreenLogFactory(true, true, true);
			MessageFactory messageFactory = new DefaultMessageFactory();
			Acceptor acceptor = new SocketAcceptor(application,
					messageStoreFactory, settings, logFactory, messageFactory);
			// The acceptor starts inside the constructor, so building this object opens the
			// listening sockets.
			acceptor.start();
		} catch (ConfigError e) {
			throw new PlatformException(
					"Error configuring quickfix protocol API: "
							+ e.getMessage(), e);
		} catch (FieldConvertError e) {
			throw new PlatformException(
					"Error configuring quickfix protocol API", e);
		}
	}

	/**
	 * Helper method loads session settings from {@value #QUICKFIX_SETTINGS_PATH}.
	 * 
	 * @return Valid {@link SessionSettings}.
	 * @throws PlatformException
	 *            if fails because cant read properties from file or settings
	 *            are invalid.
	 */
	private SessionSettings loadSettings() throws PlatformException {
		try {
			InputStream inputStream = FileUtils.openInputStream(new File(
					QUICKFIX_SETTINGS_PATH));
			SessionSettings settings = new SessionSettings(inputStream);
			// The stream is closed only on success; if SessionSettings throws, it stays open.
			inputStream.close();
			return settings;
		} catch (IOException e) {
			throw new PlatformException("Can't read from: "
					+ QUICKFIX_SETTINGS_PATH, e);
		} catch (ConfigError e) {
			throw new PlatformException(
					"Can't create FIX SessionSettings from: "
							+ QUICKFIX_SETTINGS_PATH, e);
		}
	}

	/**
	 * Helper method, iterates over all sessions and returns first session that
	 * matches version. i.e. FIX.4.4
	 * 
	 * @param settings
	 *            Valid {@link SessionSettings}.
	 * @return Valid {@link SessionID}.
	 * @throws FixFeedException
	 *            if there are no sessions for the given version.
	 */
	@SuppressWarnings("unchecked")
	private SessionID resolveActiveSessionID(
			SessionSettings settings) {
		SessionID sessionID;
		// Returns the first section whose begin string matches, so when several sessions share a
		// version, their order in the config file decides.
		Iterator<SessionID> sectionIterator = settings.sectionIterator();
		while ((sectionIterator).hasNext()) {
			sessionID = sectionIterator.next();
			if (sessionID.getBeginString().equals(versionString)) {
				log.info("Active session: " + sessionID);
				return sessionID;
			}
		}
		throw new FixFeedException("No active session was resolved.");
	}

	/**
	 * Helper method iterates over known and supported versions and returns
	 * first {@link FixProtocol} that matches session version. I.e. FIX.4.4
	 * 
	 * @return {@link FixProtocol} or <code>null</code> if no fix protocol
	 *         supported version matches session version.
	 */
	private FixProtocol resolveFixProtocol() {
		// Order matters: the first protocol listing versionString among its version strings wins.
		final FixProtocol[] protocols = 
			{new FixProtocol40(), new FixProtocol41(), new FixProtocol42(), 
			 new FixProtocol43(), new FixProtocol44(), new FixProtocol50()
		};

		// take properties from config
		String deliverToCompIdStr = properties.get("deliverToCompId");
		DeliverToCompID deliverToCompId = ((deliverToCompIdStr != null) ? new DeliverToCompID(
				deliverToCompIdStr) : null);
		String symbolSourceIdStr = properties.get("symbolSourceId");
		// An empty symbolSourceId is treated as absent, unlike deliverToCompId, where an empty
		// value still builds a field.
		IDSource symbolSourceId = ((symbolSourceIdStr != null) && (!symbolSourceIdStr
				.isEmpty()) ? new IDSource(symbolSourceIdStr) : null);

		// read version and set properties in each one and check matching
		for (FixProtocol protocol : protocols) {
			// Every candidate is configured before it is checked, so whichever one is returned is
			// ready to use.
			protocol.setSymbolProvider(symbolProvider, symbolSourceId);
			protocol.setDeliverToCompId(deliverToCompId);
			protocol.setOrderIdProvider(orderIdProvider);

			// for every protocol check matching version
			for (String version : protocol.getVersionStrings()) {
				if (version.equals(versionString)) {
					log.info("FIX version: " + version);
					return protocol;
				}
			}
		}
		return null;
	}

	@Override
	public void loginSucceeded(Object loginInfo) {
		System.out.println("Login succeeded");
	}

	public static void main(String[] args) {
		// Logging must be configured before the server is built so that startup messages are
		// written.
		DOMConfigurator.configure("./log4j.xml");
		new EladFixServer();
	}

}
