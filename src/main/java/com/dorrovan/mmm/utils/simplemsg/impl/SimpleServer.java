/*
 * Relays frames between clients: run hands each accepted connection to a Worker on its own thread,
 * and onMessage dispatches by command byte. endPointsMap maps each logged-in id to its endpoint.
 * LOGIN adds to it, LOGOFF removes, MESSAGE looks up one destination and ECHO fans out to all
 * entries.
 */
package com.dorrovan.mmm.utils.simplemsg.impl;

import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.utils.simplemsg.AbstractServer;
import com.dorrovan.mmm.utils.simplemsg.EndPoint;
import com.dorrovan.mmm.utils.simplemsg.MessageSupport;
import com.dorrovan.mmm.utils.simplemsg.Worker;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SimpleServer extends AbstractServer
{
	private static final Logger log = Logger.getLogger(SimpleServer.class);

	private final Map<String, EndPoint> endPointsMap = new ConcurrentHashMap<>();

	public SimpleServer(String host, int port)
	{
		super(host, port);
	}

	public SimpleServer(int port)
	{
		super(port);
	}

	public Map<String, EndPoint> getEndPointsMap()
	{
		return endPointsMap;
	}

	@Override
	public void onMessage(ByteBuffer bb, int expectedSize, EndPoint endPoint) throws IOException
	{
		switch(MessageSupport.command(bb))
		{
		case Command.LOGIN:
			String cid = new String(bb.array(), 5, 10).trim();
			// A taken id gets LOGIN_ERROR, and this endpoint is not registered.
			if(endPointsMap.containsKey(cid))
			{
				log.warn("attempt to duplicate login with clientId " + cid);
				// duplicate() gives its own position and limit over the shared static bytes, so
				// sends never move the static buffer's state.
				send(endPoint.channel, Command.LOGIN_ERROR_MSG.duplicate(), 0, Command.LOGIN_ERROR_MSG.limit());
			} else
			{
				endPoint.id = cid;
				endPointsMap.put(cid, endPoint);
				log.info("login: " + cid);
				send(endPoint.channel, Command.LOGIN_OK_MSG.duplicate(), 0, Command.LOGIN_OK_MSG.limit());
			}
			break;
		case Command.LOGOFF:
			endPointsMap.remove(endPoint.id);
			log.info("removing endpoint " + endPoint.id);
			break;
		case Command.MESSAGE:
			try
			{
				String dstId = new String(bb.array(), 5, 10).trim();
				EndPoint dst = endPointsMap.get(dstId);
				if(dst != null)
				{
					// Overwrites the 10-byte destination field with the sender's padded id, so the
					// receiver reads it as the sender; rewind then sends from byte 0.
					bb.position(5);
					bb.put(StringUtils.padWithSpaces(endPoint.id, 10).getBytes(), 0, 10);
					bb.rewind();
					send(dst.channel, bb);
				} else
				{
					log.error("could not send message to destination " + dstId);
				}
			} catch(Exception ex)
			{
				throw new RuntimeException(ex);
			}
			break;
		case Command.ECHO:
			// Writes the length less one at offset 1 and sends from byte 1, dropping the ECHO
			// byte; e.g. length 5 (ECHO, inner command, "abc") goes out as length 4, inner
			// command, "abc".
			int newLen = bb.getInt(0) - 1;
			bb.putInt(1, newLen);

			for(EndPoint point : endPointsMap.values())
			{
				try
				{
					send(point.channel, bb, 1, bb.limit());
				} catch(Exception e)
				{
					log.error("error sending echo msg to point : " + (point != null ? point : "?"));
				}
			}
			break;
		default:
			// Logs the bytes from the current position, clamped so the slice stays inside the
			// array.
			int pos = Math.min(bb.position(), bb.array().length);
			int unknownLen = Math.max(0, Math.min(expectedSize, bb.array().length - pos));
			log.warn("unknown message " + new String(bb.array(), pos, unknownLen));
			break;
		}
	}

	@Override
	public SimpleServer start()
	{
		return (SimpleServer) super.start();
	}

	@Override
	public void run()
	{
		for(log.info("server listening");;)
			try
			{
				// Each accepted channel is set to blocking and gets its own thread; its EndPoint
				// has no id until LOGIN.
				SocketChannel agentChannel = ssc.accept();
				agentChannel.configureBlocking(true);
				Thread t1 = new Thread(new Worker(SimpleServer.this, new EndPoint(null, agentChannel)));
				t1.start();
			} catch(AsynchronousCloseException e)
			{
				log.info("server closed");
				break;
			} catch(Exception e)
			{
				throw new RuntimeException("Error in listening communication in SivronSocketOrderExecuter.", e);
			}
	}
}
