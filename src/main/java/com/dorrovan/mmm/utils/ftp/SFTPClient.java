/*
 * Downloads files over SFTP with JSch. connect opens a password-authenticated session and an sftp
 * channel, optionally entering a start directory. The download and listing methods all use that
 * channel and its current directory. disconnect closes both and clears them, so another connect is
 * needed before further calls.
 */
package com.dorrovan.mmm.utils.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class SFTPClient {
	
	private static final Logger log = Logger.getLogger(SFTPClient.class); 

	private String host;
	private String user;
	private String password;
	private int port;
	private String directory;

	private ChannelSftp sFTPChannel = null;
	public Session session = null;

	public SFTPClient(String host, String user, String password, int port) {
		this(host, user, password, port, null);
	}

	public SFTPClient(String host, String user, String password, int port,
			String directory) {
		this.host = host;
		this.user = user;
		this.password = password;
		this.port = port;
		this.directory = directory;
	}

	public void connect() throws Exception {

		// With StrictHostKeyChecking set to yes, session.connect throws unless the host and its
		// key are listed in the user's ~/.ssh/known_hosts.
		String knownHostsFilename = System.getProperty("user.home")
				+ File.separator + ".ssh" + File.separator + "known_hosts";
		JSch jsch = new JSch();
		jsch.setKnownHosts(knownHostsFilename);
		session = jsch.getSession(this.user, this.host, port);
		session.setPassword(this.password);
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "yes");
		session.setConfig(config);
		session.connect();
		sFTPChannel = (ChannelSftp) session.openChannel("sftp");
		sFTPChannel.connect();

		if (this.directory != null)
			sFTPChannel.cd(this.directory);

		log.info("Connected");
	}


	public void disconnect() {
		sFTPChannel.exit();
		session.disconnect();
		log.info("Disconnected");
		sFTPChannel = null;
		session = null;
	}

	public void getFile(String filename, String outputLocation)
			throws Exception {
		log.info("Downloading file");
		// The monitor only logs the start and the end; count returning true lets the transfer
		// continue.
		sFTPChannel.get(filename, outputLocation, new SftpProgressMonitor() {
			public void init(int op, String src, String dest, long max) {
				log.info("Starting: " + op + " " + src + " -> " + dest
						+ " total " + max);
			}

			public boolean count(long bytes) {
				return true;
			}

			public void end() {
				log.info("Finished!");
			}
		});
	}

	public void getFilesByPattern(String filePattern, String outputLocation)
			throws Exception {
		log.info("Downloading file");

		@SuppressWarnings("unchecked")
		Vector<ChannelSftp.LsEntry> files = sFTPChannel.ls(filePattern);

		// The pattern is matched in the current directory, and outputLocation is prefixed to each
		// name without a separator, so it must end in one: /tmp/in/ plus a.csv gives
		// /tmp/in/a.csv.
		for (ChannelSftp.LsEntry file : files) {
			sFTPChannel.get(file.getFilename(),
					outputLocation + file.getFilename());
		}

	}

	public List<String> listFilesByPattern(String filePattern, String directory)
			throws Exception {
		List<String> filesList = new ArrayList<String>();

		// Change directory
		sFTPChannel.cd(directory);

		@SuppressWarnings("unchecked")
		Vector<ChannelSftp.LsEntry> files = sFTPChannel.ls(filePattern);
		for (ChannelSftp.LsEntry file : files) {
			filesList.add(file.getFilename());
		}

		return filesList;
	}
}
