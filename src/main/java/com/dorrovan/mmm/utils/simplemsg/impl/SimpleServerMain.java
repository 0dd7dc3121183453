/*
 * Starts a SimpleServer on the host and port from the command line, falling back to localhost and
 * 1435, after scheduling a process shutdown at the configured time.
 */
package com.dorrovan.mmm.utils.simplemsg.impl;

import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.util.Date;

public class SimpleServerMain
{
	private static final int DEFAULT_PORT = 1435;
	private static final String DEFAULT_HOST = "localhost";

	public static void main(String[] args)
	{
		String host;
		if(args.length >= 1)
			host = args[0];
		else
			host = DEFAULT_HOST;

		int port;
		if(args.length >= 2)
		{
			String portS = args[1];
			// A non-numeric port throws NumberFormatException before the server is built.
			port = Integer.valueOf(portS).intValue();
		} else
		{
			port = DEFAULT_PORT;
		}

		SimpleServer server = new SimpleServer(host, port);
		scheduleShutdown(server);
		try
		{
			server.start();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void scheduleShutdown(SimpleServer server)
	{
		Date now = new Date();
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();
		// Schedules only when the configured time is still ahead; otherwise no shutdown is
		// registered and the server runs on.
		if(shutdownDate.after(now))
		{
			TimeEventScheduler.signupSubject(new TimeEventSubject()
			{
				@Override
				public void timeEventHappened()
				{
					server.stop();
					System.exit(0);
				}
			}, shutdownDate.getTime());
		}
	}
}
