/*
 * Keeps a client module and the guard manager in step with the server. The constructor installs a
 * factory so that GuardManager.getInstance yields a ProxyGuardManager. On connection, feed
 * subscriptions apply the server's status messages locally, while UI and guard listeners send
 * local changes back through ClientDispatcher. Two receiving flags mark changes that came from the
 * server, so the listeners do not send them back. The wrapper also routes server platform messages
 * to PlatformEnvironment and sends a periodic keep-alive.
 */
package com.dorrovan.mmm.utils.clientserver.client;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.clientserver.protocol.CSToken;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSMessage;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSQueryReplyListener;
import com.dorrovan.mmm.api.clientserver.protocol.feed.live.CSClientManager;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.modules.api.ActivationListener;
import com.dorrovan.mmm.modules.ui.components.PlatformMsgSeverity;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.GWStateChangeListener;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.GuardManagerFactory;
import com.dorrovan.mmm.utils.guards.ProxyGuardManager;

public class ClientModuleWrapper <E extends Module> implements ConnectionListener
{
	/**
	 * Read once when the class loads. setupAppGuardian multiplies it by 1000 and rounds it to get
	 * the timer period.
	 */
	private static final float keepAlive = GlobalProperties.getInstance().getAppGuardianKeepAliveInterval();
	
	protected final E module;
	
	/**
	 * True only while a module status sent by the server is being applied. The UI activation
	 * listener checks it so that the same change is not sent back as a new request.
	 */
	private boolean recievingModuleActivationStatus = false;
	/**
	 * Serves the same purpose for the guard manager, covering both activation changes and gateway
	 * changes.
	 */
	private boolean recievingGuardManagerStatus = false;
	
	public ClientModuleWrapper(E module)
	{
		this.module = module;
		// Assigned before the getInstance call below, so the instance that call creates is a
		// ProxyGuardManager.
		GuardManagerFactory.factory = new GuardManagerFactory()
		{
			@Override
			public GuardManager create()
			{
				return new ProxyGuardManager();
			}
		};
		
		GuardManager.getInstance(); //create proxy version to be ready to get reply messages from server. 
	}
	
	@Override
	public void connected()
	{
		// Runs all setup on each connection. The keep-alive timer starts with delay 0, so the
		// first keep-alive goes out at once.
		setupModuleActivation();
		setupGuardManager();
		setupErrorMsgReceive();
		setupAppGuardian();
	}
	
	private void setupModuleActivation()
	{
		try
		{
			CSClientManager.instance.feed.subscribe(CSTopic.ModuleActivationStatus, new CSQueryReplyListener()
			{
				@Override
				public boolean replyReceived(CSMessage msg)
				{
					// Walks the keyvals until it is back at the header. Only ModuleStatus entries
					// are used, and one that matches the module's current state is ignored.
					Node<CSKeyVal> node = msg.keyvals.next();
					while (node.isNotHeader())
					{
						CSKeyVal kv = node.value;
						
						if (kv.safeToken == CSToken.ModuleStatus)
						{
							boolean on = Boolean.parseBoolean(kv.value);
							if (module.isEnabled() != on)
							{
								try 
								{
									// The flag is set around on/off so the UI listener below skips
									// its request if it fires during the call. The finally block
									// clears the flag even if the call throws.
									recievingModuleActivationStatus = true;
									if (on) module.on(); else module.off("Off by remote server");
								}
								finally
								{
									recievingModuleActivationStatus = false;
								}
							}
						}
						
						node = node.next();
					}
					
					// Returning false keeps the subscription, the opposite of
					// QueryReplyValidator's true.
					return false;
				}
			});
		}
		catch (Exception ex) {} //TODO handle.
		
		// Local UI toggles reach the server only when no server status is being applied.
		module.registerUIActivationListener(new ActivationListener()
		{
			@Override
			public void activationChanged(boolean active)
			{
				if (!recievingModuleActivationStatus) ClientDispatcher.requestModuleActivationChange(active);
			}
		});
	}
	
	private void setupGuardManager()
	{
		try
		{
			CSClientManager.instance.feed.subscribe(CSTopic.GuardManagerStatus, new CSQueryReplyListener()
			{
				@Override
				public boolean replyReceived(CSMessage msg)
				{
					Node<CSKeyVal> node = msg.keyvals.next();
					while (node.isNotHeader())
					{
						CSKeyVal kv = node.value;
						
						// This topic carries both the activation flag and the gateway flag, told
						// apart by token. Each is applied only if it differs from the current
						// state.
						if (kv.safeToken == CSToken.GuardManagerStatus)
						{
							boolean active = Boolean.parseBoolean(kv.value);
							GuardManager guardsManager = GuardManager.getInstance();
							if (guardsManager.isActive() != active)
							{
								try 
								{
									recievingGuardManagerStatus = true;
									guardsManager.setActive(active);
								}
								finally
								{
									recievingGuardManagerStatus = false;
								}
							}
						}
						else if (kv.safeToken == CSToken.GuardManagerGWStatus)
						{
							boolean gwOpen = Boolean.parseBoolean(kv.value);
							GuardManager guardsManager = GuardManager.getInstance();
							if (guardsManager.isGwOpen() != gwOpen)
							{
								try 
								{
									recievingGuardManagerStatus = true;
									if (gwOpen) guardsManager.openGW(); else guardsManager.closeGW();
								}
								finally
								{
									recievingGuardManagerStatus = false;
								}
							}
						}
						
						node = node.next();
					}
					
					return false;
				}
			});
		}
		catch (Exception ex) {} //TODO handle.
		
		// Registered on the proxy instance the constructor arranged. The flag check stops
		// setActive calls driven by the server from being requested back.
		GuardManager.getInstance().registerActivationListener(new ActivationListener()
		{
			@Override
			public void activationChanged(boolean active)
			{
				if (! recievingGuardManagerStatus) ClientDispatcher.requestGuardManagerActivationChange(active);
			}
		});
				
		// Gateway counterpart of the listener above, guarded by the same flag.
		GuardManager.getInstance().registerGWListener(new GWStateChangeListener()
		{
			@Override
			public void gatewayStateChanged(boolean gwOpen)
			{
				if (! recievingGuardManagerStatus) ClientDispatcher.requestGuardManagerGWStatusChange(gwOpen);
			}
		});
	}
	
	private void setupErrorMsgReceive()
	{
		try
		{
			CSClientManager.instance.feed.subscribe(CSTopic.PlatformMessages, new CSQueryReplyListener()
			{
				@Override
				public boolean replyReceived(CSMessage msg)
				{
					// Collects the severity and the text from pairs in any order, and the last of
					// each wins. An unknown severity name drops the whole message.
					PlatformMsgSeverity severity = null;
					String msgContent = null;
					
					Node<CSKeyVal> node = msg.keyvals.next();
					while (node.isNotHeader())
					{
						CSKeyVal kv = node.value;
						
						if (kv.safeToken != null)
						{
							switch (kv.safeToken)
							{
								case PlatformMsgSeverity: 
								{
									try { severity = PlatformMsgSeverity.valueOf(kv.value);	} catch (Exception ex) { return false; } //unknown severity
									break;
								}
								case PlatformMsg: 
								{
									msgContent = kv.value;
									break;
								}
							}
						}
						
						node = node.next();
					}
					
					// Nothing is dispatched without text; the severity selects which
					// PlatformEnvironment dispatch method receives the text.
					if (msgContent != null)
					{
						switch (severity)
						{
							case Fatal: PlatformEnvironment.getInstance().dispatchFatalMessage(msgContent); return false;
							case Recoverable: PlatformEnvironment.getInstance().dispatchRecoverableMessage(msgContent);	return false;
							case Warning: PlatformEnvironment.getInstance().dispatchWarningMessage(msgContent);
							case Information: PlatformEnvironment.getInstance().dispatchInformationMessage(msgContent);
							default: return false;
						}
					}
					
					return false;
				}
			});
		}
		catch (Exception ex) {} //TODO handle.
	}
	
	private void setupAppGuardian()
	{
		// Converts the interval by multiplying by 1000 and rounding; for example, 0.75 gives 750.
		long keepAliveCheckInterval = Math.round(keepAlive * 1000);
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
		{
			@Override
			public void onTimer()
			{
				try
				{
					// Each tick sends an AppGuardianKA request with the empty listener. Any
					// exception, including one from a null feed, is ignored until the next tick.
					CSClientManager.instance.feed.request(CSTopic.AppGuardianKA, CSQueryReplyListener.empty);
				}
				catch (Exception ex){}
			}
		},
		0, keepAliveCheckInterval);
	}
}
