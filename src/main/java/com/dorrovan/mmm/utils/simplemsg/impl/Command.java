/*
 * Holds the one-byte command codes of the framed protocol and three ready-made reply frames that
 * the client and server share.
 */
package com.dorrovan.mmm.utils.simplemsg.impl;

import java.nio.ByteBuffer;

public abstract class Command
{
	public static final byte LOGIN = 'l';
	public static final byte LOGOFF = 'f';
	public static final byte LOGIN_ERROR = 'e';
	public static final byte LOGIN_OK = 'o';
	public static final byte ECHO = 'h';
	public static final byte MESSAGE = 'm';

	/**
	 * Each frame is a 4-byte length of 1 plus one command byte, left unflipped at position 5.
	 */
	public static final ByteBuffer LOGOFF_MSG = ByteBuffer.allocate(5).putInt(1).put(LOGOFF);
	public static final ByteBuffer LOGIN_ERROR_MSG = ByteBuffer.allocate(5).putInt(1).put(LOGIN_ERROR);
	public static final ByteBuffer LOGIN_OK_MSG = ByteBuffer.allocate(5).putInt(1).put(LOGIN_OK);
}
