/*
 * Deprecated Sivron connection variant that reports itself as SimLight and, when
 * Settings.IS_SIM_LIGHT_PURE_SIM is set, skips the Sivron agent and the superclass disconnect. It
 * returns no account connections and its connect does nothing.
 */
package com.dorrovan.mmm.api.simlight.light;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.ConnectionSettingsImpl;
import com.dorrovan.mmm.api.sivron.SivronAccountConnection;
import com.dorrovan.mmm.api.sivron.SivronTradingConnection;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReader;

import org.apache.log4j.Logger;

@Deprecated
public class SimLightTradingConnection extends SivronTradingConnection
{
	private static final Logger log = Logger.getLogger(SimLightTradingConnection.class);
	private KReader kReader =  null;
	
	public SimLightTradingConnection(ConnectionSettingsImpl sivronConnectionSettings)
	{
		super(sivronConnectionSettings);
	}

	@Override
	public SivronAccountConnection createAccountConnection(Account account)
	{
		return null;
	}
	
	@Override
	public boolean isSimLight()
	{
		return true;
	}
	
	public void connect()
	{
	}
	
	@Override
	protected boolean shouldInitSivronAgent()
	{
		return !Settings.IS_SIM_LIGHT_PURE_SIM;
	}

	@Override
	public void disconnect()
	{
		// In pure-sim mode only the KReader is closed, if present; its failures are logged and not
		// rethrown.
		if (!Settings.IS_SIM_LIGHT_PURE_SIM)
		{
			super.disconnect();
		}
		else
		{
			if (kReader != null)
			{
				try
				{
					kReader.disconnect();
				}
				catch (Exception ex)
				{
					log.error("Error trying to disconnect KReader.", ex);
				}
			}
		}
	}
}
