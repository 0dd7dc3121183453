package org.boris.xlloop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stands in for XLLoop's FunctionServer: listens on its port for the spreadsheet client and
 * answers each request with its function handler. A request is one line, the function name and its
 * arguments separated by tabs; the answer is one line, the result, or "#ERROR " and the reason.
 */
public class FunctionServer {

	private final int port;
	private FunctionHandler handler;

	public FunctionServer(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setFunctionHandler(FunctionHandler handler) {
		this.handler = handler;
	}

	/**
	 * Serves clients until the thread is stopped; each client is served on its own thread.
	 */
	public void run() throws IOException {
		ServerSocket serverSocket = new ServerSocket(port);
		try {
			while (true) {
				final Socket socket = serverSocket.accept();
				new Thread("XLLoop client " + socket.getRemoteSocketAddress()) {
					@Override
					public void run() {
						serve(socket);
					}
				}.start();
			}
		} finally {
			serverSocket.close();
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			String line;
			while ((line = in.readLine()) != null) {
				// Requests are tab-separated text lines here, unlike XLLoop, whose server uses a
				// binary protocol.
				String[] parts = line.split("\t", -1);
				try {
					if (!handler.hasFunction(parts[0])) {
						throw new IllegalArgumentException("Unknown function " + parts[0]);
					}
					out.println(handler.execute(parts[0], Arrays.copyOfRange(parts, 1, parts.length, Object[].class)));
				} catch (Exception e) {
					out.println("#ERROR " + e);
				}
			}
			socket.close();
		} catch (IOException e) {
			// the client went away
		}
	}
}
