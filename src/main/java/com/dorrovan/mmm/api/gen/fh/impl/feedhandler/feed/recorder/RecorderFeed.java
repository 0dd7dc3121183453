/*
 * Records one multicast feed to disk: it joins the feed's group, receives each datagram and
 * appends an 8-byte timestamp followed by the datagram's bytes to a per-feed file. Receiving uses
 * either a blocking MulticastSocket or a non-blocking DatagramChannel, chosen once from global
 * properties. connect() joins the group and, unless one thread serves several channels, starts
 * RecordFeedTask; otherwise an external caller runs initRecorderTask, then tryToReadData
 * repeatedly until it returns false, then closeRecorderTask. The connected flag is shared by all
 * these paths: disconnect() clears it to stop reading, while a loop that ends with it still set
 * triggers a reconnect.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;
import com.dorrovan.mmm.utils.BufferedFileWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.MembershipKey;

import org.apache.log4j.Logger;

public class RecorderFeed
	implements Feed {

	protected static final Logger log = Logger.getLogger(RecorderFeed.class);
	
	/**
	 * Computed once at class load, so every recording in this process lands in the same date
	 * directory, even if it keeps running past midnight.
	 */
	private static final String dateAddition 	= DateUtils.getTimeDate("yyyyMMdd");
	
	/**
	 * Overwritten by initRecorderTask; RecordFeedTask uses its own local flag instead.
	 */
	private Boolean useNanoTime = GlobalProperties.getInstance().useServerTimeNano();
	
	protected boolean useNonBlockingSocket 			= GlobalProperties.getInstance().useNonBlockingSocket();
	protected boolean useAsyncLogging				= GlobalProperties.getInstance().getUseAssyncLogging();
	/**
	 * When true, connect() starts no reading thread except for FixedData feeds, leaving reads to
	 * tryToReadData.
	 */
	protected boolean singleThreadMultipleChannels	= GlobalProperties.getInstance().getSingleThreadMultipleChannels();
	
	protected Runnable recordFeedTask;	
	protected Runnable recordFeedWriteToDiskTask;
	
	/**
	 * Wildcard address with the feed's port; both socket kinds bind here.
	 */
	private final InetSocketAddress bindAddr;
	protected InetSocketAddress group;
	protected InetAddress nonBlockingGroup;	
	protected final String network;
	private final NetworkInterface networkInterface;
	public BufferedFileWrapper bfw;
	/**
	 * Membership from the non-blocking join; disconnect() drops it while the channel stays open.
	 */
	private MembershipKey key;
	protected String filename;
	protected MulticastSocket socket = null;
	protected DatagramChannel nonBlockingSocket = null;
	protected boolean connected = false;
	private String name;
	protected FeedProperties prop;
	protected final FeedDesc feed;
	
	// one thread fills the first buffer, not in use
	// the second is being written to disk
	// 1 - ready to save to disk, 0 - not ready to disk, in use
	protected volatile int[] isBufferReadyToSaveToDisk = new int[2]; 
	protected ByteBuffer[] target = new ByteBuffer[2];
	protected int indexByteBuffer = 0; // points to the buffer, from two, that is filled in
	
	private FeedReconnect reconnectManager;
	
	/**
	 * State for the externally driven path, set by initRecorderTask and reused by every
	 * tryToReadData call.
	 */
	private ByteBuffer buffer;
	private ByteBuffer timeStamp;
	DatagramPacket packet;
	
	public RecorderFeed(final String name, final FeedProperties prop, final FeedDesc feed, final String network) {
		
		this.group = null;
		this.nonBlockingGroup = null;
		
		this.name = name;
		this.prop = prop;
		this.feed = feed;
		recordFeedTask = new RecordFeedTask(name);
		if (useAsyncLogging) {
			recordFeedWriteToDiskTask = new RecordFeedWriteToDiskTask(name + "SaverToFile");
		}
		
		// Relative to the working directory; the recording file is created inside it.
		File dir = new File(dateAddition);
		if (!dir.exists()) {
			dir.mkdir();
		}
			
		// Only one of group or nonBlockingGroup is set; the other stays null, so each later use
		// checks useNonBlockingSocket first.
		if (!useNonBlockingSocket) {
			group = new InetSocketAddress(feed.address, feed.port);
		} else {
			try {
				this.nonBlockingGroup = InetAddress.getByName(feed.address);
			} catch (UnknownHostException e) {
				log.error(e);
				PlatformEnvironment.getInstance().dispatchFatalMessage("multicast non blocking socket failure in InetAddress.getByName " + feed.address);
			}
		}
			
		bindAddr = new InetSocketAddress(feed.port);

		this.network = network;
		networkInterface = SelectNetDriver.getInst(network).getNetworkInterface();
		
		// Yields "<date>/<name>RecordingFile.<date>_<address>_<port>.rec", and the file is opened
		// for appending, so reconnects on the same day extend it.
		filename = dateAddition + "/" + name + "RecordingFile" + "." + dateAddition + '_' + feed.address + '_' + feed.port + ".rec";
		bfw		= new BufferedFileWrapper(filename, true);
		
		// Created once here; connect() binds it only on first use, so the same channel serves
		// every reconnect.
		if (useNonBlockingSocket) {
			try {
				nonBlockingSocket = DatagramChannel.open(StandardProtocolFamily.INET);
				nonBlockingSocket.setOption(StandardSocketOptions.SO_REUSEADDR,  true);
			} catch (Exception e) {
				log.error(e);
				PlatformEnvironment.getInstance().dispatchFatalMessage("multicast non blocking socket failure in socket creation");
			}			
		}
	}

	@Override
	public boolean shouldReconnect() {
		return true;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Drains the two target buffers alternately to the recording file through its own stream,
	 * opened in append mode.
	 */
	protected class RecordFeedWriteToDiskTask implements Runnable {

		protected String name;

		public RecordFeedWriteToDiskTask(final String name) {
			this.name = name;
		}

		@Override
		public void run() {

			int indexSaveToDisk = 0;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filename, true);
			} catch (FileNotFoundException e) {
				log.error("Can not open file " + filename);
			}

			while (true) {
				
				// Busy-spins until the filler marks this buffer ready, or until the feed
				// disconnects when it has no buffer to fill. Buffers are drained
				// strictly in order 0, 1, 0, ..., so the filler must publish them in the same
				// alternation.
				if (isBufferReadyToSaveToDisk[indexSaveToDisk] == 0) {
					if (!isConnected() && null == target[indexSaveToDisk]) {
						try {
							fos.close();
						} catch (IOException e1) {
							log.error("Can not close file " + filename);
						}
						return;
					}
					continue;
				}

				try {
					// Writes the whole backing array, not just position..limit, then clears the
					// buffer and hands it back by resetting its flag.
					fos.write(target[indexSaveToDisk].array());
				} catch (Exception e) {
					log.error("dumpMessagesToFile Could not write last message to a file " + e);
				}
				
				target[indexSaveToDisk].clear();
				isBufferReadyToSaveToDisk[indexSaveToDisk] = 0;
				indexSaveToDisk = 1 - indexSaveToDisk;
				
				// Exits after draining one buffer, or above while disconnected with no buffer to
				// wait for.
				if (!isConnected()) {
					try {
						fos.close();
					} catch (IOException e1) {
						log.error("Can not close file " + filename);
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Reading loop run on its own thread; it stops when connected is cleared or the socket is
	 * found closed.
	 */
	protected class RecordFeedTask implements Runnable {
		
		protected String name;
		
		public RecordFeedTask(final String name) {
			this.name = name;
		}
		
		@Override
		public void run() {
			
			// Built before connected is set, so the finally block always has a manager to
			// reconnect with.
			reconnectManager = new FeedReconnect(prop);
			connected = true;
			boolean toContinue;
			try {
				if (!useNonBlockingSocket) {
					log.info("Starting to listen to " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network);
				} else {
					log.info("Starting to listen to " + name + " - " + nonBlockingGroup.toString() + " " + key + " / " + network);	
				}
				
				// Nanosecond stamps apply only to Delta feeds with the global option on; every
				// other feed is stamped in epoch milliseconds.
				final boolean useNanoTime = FeedType.Delta.equals(feed.type) && GlobalProperties.getInstance().useServerTimeNano();
				if (useNanoTime) {
					saveNanosAndMillisToFile();					
				}
				
				// 256 KiB is larger than any UDP payload, so a datagram is never truncated.
				ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
				ByteBuffer timeStamp = ByteBuffer.allocate(8);
				// The packet wraps the buffer's own array, so a blocking receive fills the buffer
				// directly; only its limit must be set afterwards.
				DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
				
				if(!useNonBlockingSocket) {
					toContinue = !socket.isClosed();
				} else {
					toContinue = nonBlockingSocket.isOpen();
				}
				

				while (true) {
					
					// Checked before every receive; a blocking receive stuck waiting only returns
					// when the socket is closed.
					if (!connected || !toContinue) {
						break;
					}
					
					buffer.clear();
					
					if (!useNonBlockingSocket) {
						socket.receive(packet);
						buffer.limit(packet.getLength());						
					} else {
						// A null result means no datagram was waiting; the loop polls again at
						// once, without sleeping.
						if (nonBlockingSocket.receive(buffer) == null) {
							continue;
						} else {
							buffer.flip();
						}
					}
					
					timeStamp.clear();						
					// Taken after the receive returns, so it marks when the recorder got the
					// datagram. The stamp is a big-endian long, ByteBuffer's default order.
					timeStamp.putLong((useNanoTime ? System.nanoTime() : System.currentTimeMillis()));
					timeStamp.flip();
					
					// Stamp and payload go out back to back with no length between them.
					bfw.bc.write(timeStamp);
					bfw.bc.write(buffer);

					if (!useNonBlockingSocket) {
						toContinue = !socket.isClosed();
					} else {
						toContinue = nonBlockingSocket.isOpen();
					}
					
				}
				
			} catch (Exception e) {
				// Closing the socket under a blocked receive also lands here, reporting a
				// recoverable message even for a requested disconnect.
				log.error(e, e);
				if (!useNonBlockingSocket) {
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + " - " + group.getHostName() + " / " + group.getPort() + " : Exception in parse caused it to disconnect. See log for details.");					
				} else {
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + " - " + nonBlockingGroup.toString() + " : Exception in parse caused it to disconnect. See log for details.");					
				}
			} finally {
				// Still true only if the loop ended on its own (closed socket or exception); after
				// disconnect() it is false and no reconnect happens.
				if (connected) {
					try {
						disconnect();
					} catch (Exception e) {
						log.error(e, e);
					}
					reconnectManager.reconnect(RecorderFeed.this);
				}
			}
		}
	}

	/**
	 * Reopens the file if a previous disconnect closed it, joins the group, then starts the
	 * reading and optional disk-writer threads.
	 */
	@Override
	public void connect() throws IOException {
		log.info("connect for " + feed.address + " / " + feed.port);
		
		// A disconnect closes the recording file, so a reconnect opens it again for appending.
		if (!bfw.fc.isOpen()) {
			bfw = new BufferedFileWrapper(filename, true);
		}
		
		if (!useNonBlockingSocket) {
			// A new socket each time, because disconnect() closes the old one.
			socket = new MulticastSocket(bindAddr);
			socket.joinGroup(group, networkInterface);
			log.info("group joined for " + feed.address + " / " + feed.port);
		} else {
			// Binding again would throw, since the channel survives disconnects already bound.
			if (nonBlockingSocket.getLocalAddress() == null) {
				nonBlockingSocket.bind(bindAddr);
			}
			nonBlockingSocket.setOption(StandardSocketOptions.IP_MULTICAST_IF, networkInterface);
			key = nonBlockingSocket.join(nonBlockingGroup, networkInterface);
			log.info("group joined for " + feed.address + " / " + feed.port + key);
			// Set after joining, so the reading loops see receive() return null when no data is
			// waiting.
			nonBlockingSocket.configureBlocking(false);
		}
		
		connected = true;

		// FixedData feeds always get their own thread, even in single-thread mode.
		if (!singleThreadMultipleChannels || feed.type == FeedType.FixedData) {
			new Thread(recordFeedTask, getName()).start();
		}
		
		// The writer thread stops once connected is false and it has no buffer to wait for.
		if (useAsyncLogging) {
			new Thread(recordFeedWriteToDiskTask, getName() + "SaverToFile").start();
		}
	}

	/**
	 * Does nothing if already disconnected, so repeated calls schedule only one cleanup.
	 */
	@Override
	public void disconnect() throws IOException {
		
		if (isConnected()) {
			// Cleared at once so the reading loops stop at their next check; leaving the group and
			// closing the file happen about 500 later on the global timer, and any IOException
			// there is ignored.
			connected = false;
			
			// leave the group and close the recording file after a short delay
			GlobalTimer.getInstance().scheduleTask(
				new ScheduledTask() {
			
					@Override
					public void onTimer() {
						try {
								if (!useNonBlockingSocket) {
									if (null != socket) {
										// Closing the socket makes a receive blocked in
										// RecordFeedTask throw, ending that loop.
										socket.leaveGroup(group, networkInterface);
										socket.close();
									}
								} else {
									// The non-blocking channel itself stays open. Only the
									// membership is dropped, so a later connect() reuses the
									// already bound channel.
									key.drop();
								}
								closeRecFile();
						} catch (IOException ex) {
						}
					}
				},
				500);
		}
	}

	/**
	 * Single-thread counterpart of RecordFeedTask's setup; must run before tryToReadData.
	 */
	protected void initRecorderTask() {
		
		reconnectManager = new FeedReconnect(prop);
		
		connected = true;
		
		if (!useNonBlockingSocket) {
			log.info("Starting to listen to " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network);
		} else {
			log.info("Starting to listen to " + name + " - " + nonBlockingGroup.toString() + " " + key + " / " + network);	
		}
		
		// Writes the field, so the choice stays in force for later tryToReadData calls.
		useNanoTime = FeedType.Delta.equals(feed.type) && GlobalProperties.getInstance().useServerTimeNano();
		if (useNanoTime) {
			saveNanosAndMillisToFile();					
		}
		
		buffer = ByteBuffer.allocate(256 * 1024);
		timeStamp = ByteBuffer.allocate(8);		
		packet = new DatagramPacket(buffer.array(), buffer.capacity());
	}
	
	/**
	 * Like RecordFeedTask's finally block: if reading ended while still connected, disconnect and
	 * schedule a reconnect.
	 */
	protected void closeRecorderTask() {
		
		final boolean wanted2KeepReading = connected;
		
		if (wanted2KeepReading) {
			try {
				disconnect();
			} catch (Exception e) {
				log.error(e, e);
			}
			reconnectManager.reconnect(this);
		}
	}
	
	/**
	 * Reads and records at most one datagram; returns false only when disconnected or the socket
	 * is closed, true otherwise.
	 */
	protected boolean tryToReadData() {
		
		boolean toContinue;
		
		if (!useNonBlockingSocket) {
			toContinue = !socket.isClosed();
		} else {
			toContinue = nonBlockingSocket.isOpen();
		}
		
		if (connected && toContinue) {
			try {
				
				buffer.clear();
				
				if (!useNonBlockingSocket) {
					socket.receive(packet);
					buffer.limit(packet.getLength());						
				} else {
					if (nonBlockingSocket.receive(buffer) == null) {
						// No datagram waiting is not an end of data; the caller should poll again.
						return true;
					} else {
						buffer.flip();
					}
				}
				
				timeStamp.clear();						
				timeStamp.putLong((useNanoTime ? System.nanoTime() : System.currentTimeMillis()));
				timeStamp.flip();
					
				bfw.bc.write(timeStamp);
				bfw.bc.write(buffer);
				
			} catch (Exception e) {
				// Errors are logged and reported but do not stop reading; the method still returns
				// true.
				log.error(e, e);
				if (!useNonBlockingSocket) {
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + " - " + group.getHostName() + " / " + group.getPort() + " : Exception in parse caused it to disconnect. See log for details.");					
				} else {
					PlatformEnvironment.getInstance().dispatchRecoverableMessage(getName() + " - " + nonBlockingGroup.toString() + " : Exception in parse caused it to disconnect. See log for details.");					
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes a header of two longs, milliseconds then nanoseconds, read back to back. A later nano
	 * stamp n then maps to about milliTime + (n - nanoTime) / 1,000,000 ms. The file is appended
	 * to, so each start adds another pair ahead of its records.
	 */
	protected void saveNanosAndMillisToFile() {
		
		ByteBuffer synchronizer = ByteBuffer.allocate(8);
		
		try {
			
			final long milliTime = System.currentTimeMillis();
			final long nanoTime = System.nanoTime();
			
			if (!useNonBlockingSocket) {
				log.info("Initializing recording of " + name + " - " + group.getHostName() + " / " + group.getPort() + " / " + network + " "
						+ "with milli time " + milliTime + " and nano time " + nanoTime);					
			} else {
				log.info("Initializing recording of " + name + " - " + nonBlockingGroup.toString() + " / " + network + " "
						+ "with milli time " + milliTime + " and nano time " + nanoTime);					
			}
			
			synchronizer.clear();
			synchronizer.putLong(milliTime);
			synchronizer.flip();		
			bfw.bc.write(synchronizer);
			
			synchronizer.clear();
			synchronizer.putLong(nanoTime);
			synchronizer.flip();		
			bfw.bc.write(synchronizer);
			
			// Flushed so the header reaches the file before any record.
			bfw.bc.flush();
			
		} catch (Exception e1) {
			log.error("Could not save nanos and millis to file");
		}
	}
	
	/**
	 * With name "X", host h and port p this gives "Xh:p recorder"; thread names build on it.
	 */
	@Override
	public String getName() {
		if (!useNonBlockingSocket) {
			return name + group.getHostName() + ":" + group.getPort() + " recorder";			
		} else {
			return name + nonBlockingGroup.toString() + " recorder";
		}
	}
	
    /**
     * The flush sits in try so the channel closes even if the flush fails; connect() then sees it
     * closed and reopens the file.
     */
    private void closeRecFile()
            throws IOException {
        try {
            bfw.bc.flush();
        } finally {
            bfw.fc.close();
        }
    }

	
}
