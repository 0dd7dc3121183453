/*
 * Relays raw bytes in both directions between a remote push-private gateway, reached as a TCP
 * client, and a local agent that connects to a loopback server port. The constructor starts both
 * relay threads, which share the socket and stream fields, so each thread sees the other's
 * connects and disconnects. Each direction idles in 500 ms sleeps until the opposite side has a
 * stream to write to. A gateway failure clears the gateway streams, closes both sockets and
 * reconnects at once. An agent failure clears only the agent streams and waits for the next local
 * connection.
 */
package com.dorrovan.mmm.api.sivron.oms.oe;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ThreadUtils;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class SivronPushPrivateProxy {

	private static final Logger log = Logger.getLogger(SivronPushPrivateProxy.class);
	private final LoginData loginData;

	private final String pushPrivateIP;
	private final int pushPrivatePort;
	private final int pushPrivateLocalPort;

	/**
	 * Only stored and returned here; the relay threads never read it.
	 */
	private String sessionId = null;

	private Socket pushPrivateSocket;
	/**
	 * The names are reversed: the "Input" fields are the streams written to, and the "Output"
	 * fields are the streams read from.
	 */
	private OutputStream pushPrivateInput; //write
	private InputStream pushPrivateOutput; //read

	private Socket agentSocket;
	private OutputStream agentInput; //write
	private InputStream agentOutput;   //read

	public SivronPushPrivateProxy(LoginData loginData) {
		this.pushPrivateIP = GlobalProperties.getInstance().getSivronPushPrivateIP();
		this.pushPrivatePort = GlobalProperties.getInstance().getSivronPushPrivatePort();
		this.pushPrivateLocalPort = GlobalProperties.getInstance().getSivronPushPrivateLocalPort();
		this.loginData = loginData;
		// Returns with both threads running; an IOException while binding the server socket comes
		// back as a PlatformException.
		createProxy();
	}

	public LoginData getLoginData() {
		return loginData;
	}

	public String getPushPrivateIP() {
		return pushPrivateIP;
	}

	public int getPushPrivatePort() {
		return pushPrivatePort;
	}

	public int getPushPrivateLocalPort() {
		return pushPrivateLocalPort;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	private void createProxy() {
		try {
			Runnable gatewayToAgent = new Runnable() {
				public void run() {
					int size;
					while (true) {
						try {
							pushPrivateSocket = new Socket();
							SocketAddress fundSocketAddress = new InetSocketAddress(getPushPrivateIP(), getPushPrivatePort()); //leave it in the while loop because the socket might need to be reconnected to
							pushPrivateSocket.setTcpNoDelay(true);
							pushPrivateSocket.setSendBufferSize(191);
							pushPrivateSocket.setReceiveBufferSize(200);
							pushPrivateSocket.connect(fundSocketAddress);
							pushPrivateInput = pushPrivateSocket.getOutputStream(); //write
							pushPrivateOutput = pushPrivateSocket.getInputStream(); //read
							// Allocated again on each reconnect, so it is sized for one large read
							// per gateway session.
							byte[] b = new byte[200000];

							while (pushPrivateOutput != null) {
								// Nothing is read from the gateway until an agent is connected, so
								// gateway data waits in the socket meanwhile.
								if (agentInput == null) {
									ThreadUtils.sleep(500);
									continue;
								}
								size = pushPrivateOutput.read(b);
								if (size < 0) {
									// End of stream is turned into an IOException so that the
									// catch block tears down and the outer loop reconnects.
									throw new IOException("Push private connection closed by remote side.");
								}
								// A local copy, because the agent thread can set agentInput to
								// null between the check and the write; bytes read while no agent
								// is connected are dropped.
								OutputStream agentOut = agentInput;
								if (size > 0 && agentOut != null) {
									agentOut.write(b, 0, size);
									agentOut.flush();
									System.out.println("sivron->size:" + size + "-> |" + new String(b, 0, size) + "|");
								}
							}

						} catch (IOException e) {
							// Clearing these makes the agent thread pause, and closing the agent
							// socket makes its pending read fail so it goes back to accept.
							pushPrivateInput = null;
							pushPrivateOutput = null;
							disconnectFromGateway();
							disconnectFromAgent();
							PlatformEnvironment.getInstance().handleException(new PlatformException("Error in pushPrivateToAgent communication in SivronPushPrivateProxy.", ExceptionSeverity.error, e));
						}
					}
				}
			};

			Thread gatewayToAgentThread = new Thread(gatewayToAgent, "pushPrivateToAgent");
			gatewayToAgentThread.start();

			final ServerSocket serverSocket = new ServerSocket();
			// Bound to the loopback address, so only processes on this machine can connect as the
			// agent.
			serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), getPushPrivateLocalPort()));

			Runnable agentToGateway = new Runnable() {
				public void run() {
					int size;
					while (true) {
						try {
							// Serves one agent at a time; the next accept happens only after the
							// current connection fails.
							agentSocket = serverSocket.accept();
							agentInput = agentSocket.getOutputStream(); //write
							agentOutput = agentSocket.getInputStream(); //read
							byte[] b = new byte[2000];

							while (agentOutput != null) {
								if (pushPrivateInput == null) {
									ThreadUtils.sleep(500);
									continue;
								}
								size = agentOutput.read(b);
								if (size < 0) {
									throw new IOException("Agent connection closed by remote side.");
								}
								if (size > 0) {
									pushPrivateInput.write(b, 0, size);
									pushPrivateInput.flush();
									System.out.println("agent->size:" + size + "-> |" + new String(b, 0, size) + "|");
								}
							}
						} catch (IOException e) {
							// The gateway socket stays open, and the gateway thread pauses until a
							// new agent connects.
							agentInput = null;
							agentOutput = null;
							PlatformEnvironment.getInstance().handleException(new PlatformException("Error in agentToPushPrivate communication in SivronPushPrivateProxy.", ExceptionSeverity.error, e));
						}
					}
				}
			};

			Thread agentToGatewayThread = new Thread(agentToGateway, "agentToPushPrivate");
			agentToGatewayThread.start();

		} catch (IOException e) {
			throw new PlatformException("Error creating proxy for SivronPushPrivateProxy.", ExceptionSeverity.error, e);
		}
	}

	private void disconnectFromAgent() {
		if (agentSocket == null) {
			return;
		}
		try {
			agentSocket.close();
		} catch (IOException e) {
			log.error(e);
		}
	}

	public void disconnectFromGateway() {
		try {
			// Relies on the gateway thread having already created pushPrivateSocket; a close
			// failure is only logged.
			pushPrivateSocket.close();
		} catch (IOException e) {
			log.error(e);
		}
	}

	public String getAccount() {
		return getLoginData().getAccount();
	}

	public static void main(String[] args) throws Exception {

	}
}
