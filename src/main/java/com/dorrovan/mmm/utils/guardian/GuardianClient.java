/*
 * Tray application that connects to the ApplicationGuardian address, sends it a framed keep-alive
 * on a fixed interval, and sends the close commands on request from a popup menu. reconnect counts
 * attempts: a failed connect notifies the listener and schedules another attempt after a delay
 * until isReconnectExhausted, while a successful one resets the count and starts the repeating
 * keep-alive task. A failed keep-alive closes the channel, cancels its own task and schedules a
 * reconnect. Listener callbacks report each state change, which IconListener shows as a green, red
 * or blinking icon. main wires the icon, client and menu together.
 */
package com.dorrovan.mmm.utils.guardian;

import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class GuardianClient {
	/**
	 * Output goes to the ApplicationGuardian logger category.
	 */
	private final static Logger log = Logger.getLogger(ApplicationGuardian.class);

	private static final String serverIP = GlobalProperties.getInstance().getAppGuardianIP();
	private static final int serverPort = GlobalProperties.getInstance().getAppGuardianPort();
	private static final float keepAlive = GlobalProperties.getInstance().getAppGuardianKeepAliveInterval();
	private static final int maxNoOfReconnects = GlobalProperties.getInstance().getAppGuardianNoOfReconnects();
	private static final long delayBetweenReconnects = GlobalProperties.getInstance().getAppGuardianDelayBetweenReconnects();

	private static final ImageIcon shieldGreen = PlatformUIUtils.loadImageIcon("/images/Shield_Green.png");
	private static final ImageIcon shieldYellow = PlatformUIUtils.loadImageIcon("/images/Shield_Yellow.png");
	private static final ImageIcon shieldRed = PlatformUIUtils.loadImageIcon("/images/Shield_Red.png");

	private SocketChannel channel = null;
	/**
	 * Counts attempts since the last successful connect; with a maximum of 3, calls counting 1 to
	 * 3 try to connect and the fourth gives up.
	 */
	private int noOfReconnects = 0;
	private boolean connected = false;
	private boolean stopReconnect = false;

	public final Listener listener;

	public GuardianClient(Listener listener) {
		this.listener = listener;
	}

	public void reconnect() {
		// Incremented before the check, so the first call counts as attempt 1.
		noOfReconnects++;

		if (isReconnectExhausted()) {
			log.info("Reached max reconnects Or user stopped reconnect. Will not try again.");
			disconnected();
			return;
		}
		try {
			log.info("Trying to connect to App.");
			channel = connectToApp();
		} catch (Exception ex) {
			log.error("Error connecting to app");
			disconnected();
			// Retries through the timer after delayBetweenReconnects instead of calling itself
			// directly.
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				@Override
				public void onTimer() {
					reconnect();
				}
			}, delayBetweenReconnects);
			return;
		}

		// if connection didn't fail
		noOfReconnects = 0;
		connected();

		// One buffer serves every keep-alive of this connection; each menu command builds its own.
		final ByteBufferWrapper bbw = new ByteBufferWrapper(100);
		final long keepAliveCheckInterval = (long) Math.round(keepAlive * 1000);
		// Zero initial delay sends the first keep-alive at once, then one every interval, for
		// example 2500 ms for 2.5 s.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				try {
					GuardianClient.this.sendMessage(bbw, ApplicationGuardian.keepAliveMsg);
				} catch (Exception ex) {
					log.error("Error Sending Keep Alive. Guardian Error. Disconnecting.", ex);
					disconnected();
					// clean and retry to connect
					try {
						channel.close();
					} catch (Exception e) {
					}
					try {
						// Here this is the keep-alive task itself, released so it stops writing to
						// the closed channel before a new connection schedules its own.
						GlobalTimer.getInstance().releaseIfTaskExist(this);
					} catch (Exception e) {
					}
					GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
						@Override
						public void onTimer() {
							reconnect();
						}
					}, delayBetweenReconnects);
				}
			}
		}, 0, keepAliveCheckInterval);
	}

	/**
	 * Frames the message as a 4-byte int length followed by the text bytes, which is what
	 * ApplicationGuardian reads; for example, a 17-character prefix plus '_' and a 13-digit time
	 * gives a length of 31.
	 */
	private void sendMessage(ByteBufferWrapper bbw, String messagePrefix) throws IOException {
		bbw.bb.clear();
		String keepAliveMsg = messagePrefix + '_' + System.currentTimeMillis();
		bbw.bb.putInt(keepAliveMsg.length()).put(keepAliveMsg.getBytes());
		bbw.bb.flip();
		channel.write(bbw.bb);
	}

	/**
	 * In blocking mode, connect finishes or throws before returning, and the pending loop only
	 * completes a connection that is still pending.
	 */
	private SocketChannel connectToApp() throws IOException {
		SocketChannel channel = SocketChannel.open();
		channel.configureBlocking(true);
		channel.connect(new InetSocketAddress(serverIP, serverPort));
		while (channel.isConnectionPending()) {
			channel.finishConnect();

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				log.error(e, e);
			}
		}
		return channel;
	}

	private void connected() {
		connected = true;
		if (listener != null) {
			listener.connected(this);
		}
	}

	private void disconnected() {
		connected = false;
		if (listener != null) {
			listener.disconnected(this);
		}
	}

	/**
	 * Used by the try again menu item before it calls reconnect.
	 */
	public void resetReconnects() {
		this.noOfReconnects = 0;
	}

	/**
	 * Setting stopReconnect makes isReconnectExhausted true, so after the closed channel fails the
	 * next keep-alive, the scheduled reconnect gives up at once and reports disconnected.
	 */
	public void disconnect() {
		stopReconnect = true;

		if (channel != null) {
			try {
				channel.close();
			} catch (Exception e) {
			}
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * True once the user stopped the client or the attempt count passes the configured maximum.
	 */
	public boolean isReconnectExhausted() {
		return stopReconnect || noOfReconnects > maxNoOfReconnects;
	}

	public static void main(String[] args) throws IOException {
		DOMConfigurator.configure("./log4j.xml");

		final TrayIcon icon = new TrayIcon(shieldYellow.getImage(), "Guardian");
		try {
			SystemTray.getSystemTray().add(icon);
		} catch (AWTException ex) {
			log.error(ex, ex);
		}

		// The IconListener constructor starts the blinking icon before the first attempt is made.
		final GuardianClient guardian = new GuardianClient(new IconListener(icon));
		guardian.reconnect();

		PopupMenu menu = new PopupMenu();
		MenuItem exit = new MenuItem("exit");
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					guardian.disconnect();
				} catch (Exception ex) {
				}
				try {
					SystemTray.getSystemTray().remove(icon);
				} catch (Exception ex) {
				}
				System.exit(0);
			}
		});
		MenuItem tryAgain = new MenuItem("try again");
		tryAgain.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Acts only when retries are exhausted, so a second attempt chain is not started
				// while one is still running.
				if (guardian.isReconnectExhausted()) {
					guardian.resetReconnects();
					guardian.reconnect();
				}
			}
		});
		// Menu commands write one framed message over the current channel, using their own
		// buffers.
		MenuItem closeAllModules = new MenuItem("close all modules");
		closeAllModules.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ByteBufferWrapper bbw = new ByteBufferWrapper(100);
				try {
					guardian.sendMessage(bbw, ApplicationGuardian.closeAllModulesMsg);
				} catch (IOException e1) {
					log.error("Error trying to send close all modules message", e1);
				}
			}
		});
		MenuItem closeAndCancelOrders = new MenuItem("close and cancel orders");
		closeAndCancelOrders.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ByteBufferWrapper bbw = new ByteBufferWrapper(100);
				try {
					guardian.sendMessage(bbw, ApplicationGuardian.closeAndCancelOrdersMsg);
				} catch (IOException e1) {
					log.error("Error trying to send close all modules and cancel orders message", e1);
				}
			}
		});
		menu.add(closeAllModules);
		menu.add(closeAndCancelOrders);
		menu.add(tryAgain);
		menu.add(exit);
		icon.setPopupMenu(menu);
	}

	public interface Listener {
		void connected(GuardianClient guardian);

		void disconnected(GuardianClient guardian);
	}

	private static class IconListener implements Listener {
		private final TrayIcon icon;

		public IconListener(TrayIcon icon) {
			this.icon = icon;

			activateReconnectingUI();
		}

		@Override
		public void connected(GuardianClient guardian) {
			deactivateReconnectingUI();
			icon.setImage(shieldGreen.getImage());
		}

		@Override
		public void disconnected(GuardianClient guardian) {
			// Red means no more attempts will be made; otherwise the icon blinks while retries
			// continue.
			if (guardian.isReconnectExhausted()) {
				deactivateReconnectingUI();
				icon.setImage(shieldRed.getImage());
			} else {
				activateReconnectingUI();
			}
		}

		private boolean reconnectingUIActivated = false;
		/**
		 * Each run shows yellow, then red, calling Stuff.zzz(500) after each change, and it checks
		 * the flag before each change, so deactivation stops the cycle partway through.
		 */
		private final ScheduledTask reconnectingUITask = new ScheduledTask() {
			@Override
			public void onTimer() {
				if (reconnectingUIActivated) {
					icon.setImage(shieldYellow.getImage());
					Stuff.zzz(500);
				}
				if (reconnectingUIActivated) {
					icon.setImage(shieldRed.getImage());
					Stuff.zzz(500);
				}
			}
		};

		/**
		 * The guard keeps repeated disconnected calls from scheduling the blink task more than
		 * once.
		 */
		private void activateReconnectingUI() {
			if (!reconnectingUIActivated) {
				reconnectingUIActivated = true;
				GlobalTimer.getInstance().scheduleTask(reconnectingUITask, 0, 500);
			}
		}

		private void deactivateReconnectingUI() {
			if (reconnectingUIActivated) {
				reconnectingUIActivated = false;
				GlobalTimer.getInstance().releaseIfTaskExist(reconnectingUITask);
			}
		}
	}
}
