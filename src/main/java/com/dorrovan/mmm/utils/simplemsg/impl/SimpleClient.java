/*
 * Client side of the framed protocol, where each frame is a 4-byte length counting the bytes after
 * it, then a command byte, then the payload. login sends the id, onMessage sets loggedIn on
 * LOGIN_OK, and waitUntilConnected polls that flag, so it returns only once a LOGIN_OK has been
 * handled.
 */
package com.dorrovan.mmm.utils.simplemsg.impl;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.StringUtils;
import com.dorrovan.mmm.utils.simplemsg.AbstractClient;
import com.dorrovan.mmm.utils.simplemsg.EndPoint;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class SimpleClient extends AbstractClient
{
	private static final Logger log = Logger.getLogger(SimpleClient.class);

	private boolean loggedIn;

	public SimpleClient(String host, int port)
	{
		super(host, port);
	}

	@Override
	public void onMessage(ByteBuffer bb, int expectedSize, EndPoint endPoint) throws IOException
	{
		switch(command(bb))
		{
		case Command.LOGIN_ERROR:
			log.error("login: error");
			break;
		case Command.LOGIN_OK:
			if(log.isInfoEnabled()) log.info("login: ok");
			loggedIn = true;
			break;
		case Command.MESSAGE:
			byte[] data = bb.array();
			if(data.length < 15)
			{
				log.error("malformed message of length " + data.length);
				break;
			}
			String frm = new String(data, 5, 10).trim();
			// Text length is expectedSize less the 15 header bytes, capped by what the array holds
			// and floored at 0; e.g. expectedSize 20 with a 30-byte array gives 5.
			int txtLen = Math.max(0, Math.min(expectedSize - (4 + 1 + 10), data.length - 15));
			String txt = new String(data, 15, txtLen);
			if(log.isInfoEnabled()) log.info("message from " + frm + " [" + txt + "]");
			break;
		}
	}

	@Override
	public SimpleClient connect()
	{
		return (SimpleClient) super.connect();
	}

	public SimpleClient login(String id)
	{
		this.id = id.trim();
		// Length 11 counts the command byte and the 10-byte id field. Only the first 10 bytes of
		// the padded, untrimmed id are sent, while the stored id is trimmed.
		ByteBuffer bb = ByteBuffer.allocate(15).putInt(11).put(Command.LOGIN).put(StringUtils.padWithSpaces(id, 10).getBytes(), 0, 10);
		send(channel, bb, 0, 15);
		return this;
	}

	public String getId()
	{
		return id;
	}

	public void logoff()
	{
		try
		{
			send(channel, Command.LOGOFF_MSG, 0, Command.LOGOFF_MSG.limit());
		} finally
		{
			close();
		}
	}

	public void sendTo(String dstid, String txt)
	{
		byte[] txtBytes = txt.getBytes();
		// Text is capped at 1048556 bytes; e.g. "hi" gives msgLen 2, len 13 and a 17-byte buffer.
		int msgLen = Math.min(txtBytes.length, 1048556);
		int len = 1 + 10 + msgLen;
		ByteBuffer bb = ByteBuffer.allocate(4 + len).putInt(len).put(Command.MESSAGE).put(StringUtils.padWithSpaces(dstid, 10).getBytes(), 0, 10).put(txtBytes, 0, msgLen);
		bb.flip();
		send(channel, bb);
	}

	public void sendAll(byte command, String txt)
	{
		byte[] txtBytes = txt.getBytes();
		int len = txtBytes.length;
		// Wraps an inner command in ECHO; the server strips the ECHO byte and sends the rest to
		// every logged-in endpoint.
		ByteBuffer bb = ByteBuffer.allocate(6 + len).putInt(2 + len).put(Command.ECHO).put(command).put(txtBytes);
		bb.flip();
		send(channel, bb);
	}

	public void sendAll(byte command)
	{
		ByteBuffer bb = ByteBuffer.allocate(6).putInt(2).put(Command.ECHO).put(command);
		bb.flip();
		send(channel, bb);
	}

	public boolean isLoggedIn()
	{
		return loggedIn;
	}

	public SimpleClient waitUntilConnected(long timeout)
	{
		long start = System.currentTimeMillis();
		// Polls every 100 ms and swallows interrupts, so the wait ends only on login or timeout.
		while((System.currentTimeMillis() - start) < timeout && !isLoggedIn())
		{
			try
			{
				Thread.sleep(100);
			} catch(InterruptedException e)
			{
			}
		}

		if(!isLoggedIn())
			throw new PlatformException("timeout waiting for client to connect");

		return this;
	}
}
