/*
 * Listens on the configured guardian address for one guardian connection at a time and reads
 * length-prefixed text messages from it on a background thread. A keep-alive message stamps
 * lastKeepAlive and marks the guardian valid. The other two messages close all modules through the
 * ModuleManager, and the second also deletes all open orders. A timer task, running only after the
 * first keep-alive, closes all modules and drops the connection when keep-alives stop arriving in
 * time, and the accept loop then waits for a new guardian. disconnect stops both loops and closes
 * the server socket.
 */
package com.dorrovan.mmm.utils.guardian;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class ApplicationGuardian {
	private final static Logger log = Logger.getLogger(ApplicationGuardian.class);

	/**
	 * Matching below uses startsWith, so the '_' and timestamp suffix that GuardianClient appends
	 * is ignored.
	 */
	final static String keepAliveMsg = "Gng3294862dAETRFS";
	final static String closeAllModulesMsg = "RbtYSdfhfg2346456A";
	final static String closeAndCancelOrdersMsg = "CacAOqwert9876432B";

	private final static String serverIP = GlobalProperties.getInstance().getAppGuardianIP();
	private final static int serverPort = GlobalProperties.getInstance().getAppGuardianPort();
	private final static float keepAliveInterval = GlobalProperties.getInstance().getAppGuardianKeepAliveInterval();
	private final static int maxKeepAlivesMissed = GlobalProperties.getInstance().getAppGuardianMaxKeepAlivesMissed();

	private final ModuleManager moduleManager;
	private ServerSocketChannel ssc;
	private SocketChannel guardianChannel;
	/**
	 * appGuardianServerListen controls the accept loop and appGuardianListen controls the read
	 * loop of the current connection; both are volatile because disconnect and disconnectClient
	 * write them from other threads.
	 */
	private volatile boolean appGuardianServerListen = true;
	private volatile boolean appGuardianListen = true;
	private boolean enabled = true;
	private boolean isValid = false;
	/**
	 * -1 means no keep-alive since the current connection began; the finally block below resets it
	 * when a connection ends.
	 */
	private long lastKeepAlive = -1;

	public ApplicationGuardian(final ModuleManager moduleManager) {
		this.moduleManager = moduleManager;
		try {
			ssc = ServerSocketChannel.open();
			ssc.socket().bind(new InetSocketAddress(serverIP, serverPort));
			log.info("app guardian binded [ssc = " + ssc + "]");
		} catch (IOException e) {
			throw new RuntimeException("could not open and bind app guardian", e);
		}
		Thread serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				log.info("app guardian started listening for it's guardian");
				while (appGuardianServerListen) {
					try {
						guardianChannel = ssc.accept();
						guardianChannel.configureBlocking(true);
						log.info("Guardian connected");
						// Set again for each new connection, because disconnectClient leaves it
						// false.
						appGuardianListen = true;
						// Each body must fit in this wrapper's buffer; a larger length makes the
						// limit call in read throw, and the catch below ends the connection.
						ByteBufferWrapper bbw = new ByteBufferWrapper(100);
						while (appGuardianListen) {
							read(guardianChannel, bbw.bb, 4);
							bbw.bb.flip();
							int bodySize = bbw.bb.getInt();

							read(guardianChannel, bbw.bb, bodySize);
							bbw.bb.flip();

							String msg = new String(bbw.ba, 0, bodySize);
							if (msg.startsWith(keepAliveMsg)) {
								log.info("Received guardian keep alive");
								lastKeepAlive = System.currentTimeMillis();
								isValid = true;
							} else if (msg.startsWith(closeAllModulesMsg)) {
								log.info("Received close all modules message");
								moduleManager.closeAllModules("Guardian Client request", false);
							} else if (msg.startsWith(closeAndCancelOrdersMsg)) {
								log.info("Received close and cancel orders message");
								moduleManager.closeAllModules("Guardian Client request", false);
								moduleManager.deleteAllOpenOrders();
							}
						} // end while read loop
					} catch (Exception e) {
						log.info(e, e);
					} finally {
						log.info("Guardian disconnected");
						lastKeepAlive = -1;
						try {
							guardianChannel.close();
						} catch (Exception e1) {
						}
					}
				} // end of connection loop
			}
		});
		serverThread.start();

		// For example, 3 missed keep-alives at a 2.5 s interval gives a 7500 ms maximum age,
		// checked every 2500 ms.
		final long maxKeepAliveAge = (long) Math.round(maxKeepAlivesMissed * keepAliveInterval * 1000);
		final long keepAliveCheckInterval = (long) Math.round(keepAliveInterval * 1000);
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				// isValid stays false until the first keep-alive, so a guardian that never sends
				// one never triggers a shutdown; it is cleared before acting, so one timeout acts
				// once.
				if (isValid) {
					if (System.currentTimeMillis() - lastKeepAlive > maxKeepAliveAge) {
						isValid = false;
						if (enabled) {
							moduleManager.closeAllModules("Guardian Keep alive fault", false);
							disconnectClient();
						}
					}
				}
			}
		}, keepAliveCheckInterval, keepAliveCheckInterval);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isValid() {
		return isValid;
	}

	/**
	 * Reads exactly length bytes into bb from position 0, with up to 5 channel reads. A read
	 * returning 0 or -1 (end of stream) stops the loop, so reads of 2 then 2 bytes satisfy length
	 * 4, but an immediate end of stream gives -1 and throws.
	 */
	private static void read(SocketChannel channel, ByteBuffer bb, int length) throws IOException {
		bb.clear();
		bb.limit(length);
		int trys = 0;
		int actualSize = 0;
		do {
			actualSize += channel.read(bb);
			trys++;
		} while (actualSize < length && actualSize > 0 && trys < 5);

		if (actualSize != length) {
			throw new PlatformException("guardian msg smaller than expected. Expected length=" + length
					+ ", actual size=" + actualSize);
		}
	}

	/**
	 * Closing the server socket makes a blocked accept throw, and closing the channel ends a
	 * blocked read. Errors are ignored, including a channel that is still null before any
	 * connection.
	 */
	public void disconnect() {
		appGuardianServerListen = false;
		appGuardianListen = false;
		try {
			ssc.close();
		} catch (Exception e) {
		}
		try {
			guardianChannel.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Ends only the current connection; the accept loop keeps waiting for the next guardian.
	 */
	public void disconnectClient() {
		appGuardianListen = false;
		try {
			guardianChannel.close();
		} catch (Exception e) {
		}
	}

}
