/*
 * Runs as a standalone program that listens to the multicast reference feed, caches the raw
 * datagrams for the configured ISINs, and replays them over unicast UDP. Any datagram received on
 * the unicast socket records its sender as the client. If the cache is already complete, the whole
 * cache is resent to that client immediately. Otherwise the completion listener sends the cache to
 * the last recorded client and disconnects the feed. A scheduled event exits the process at a
 * configured time.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.fixdata.cache;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.xetra.enbs.feed.live.multicast.XENBSLiveMulticastFeed;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSProperties;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.schedule.time.TimeEventScheduler;
import com.dorrovan.mmm.utils.schedule.time.TimeEventSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.openfast.Message;
import org.openfast.MessageOutputStream;
import org.openfast.template.MessageTemplate;

public class XENBSInstrFixedDataCacheServer {

	private static final Logger log = Logger.getLogger( XENBSInstrFixedDataCacheServer.class );
	
	/**
	 * Holds the most recent sender on the unicast socket. It is written by the listener thread and
	 * read by the completion callback on the feed thread.
	 */
	private InetSocketAddress clientAddress = null;
	
	public XENBSInstrFixedDataCacheServer( MulticastToUnicastModel model, String... isins ) {
		final XENBSInstrFixedDataCacheProcessor fixedDataProcessor = new XENBSInstrFixedDataCacheProcessor( isins );
		final XENBSTemplatesProvider templatesProvider = new XENBSTemplatesProvider();
		try {
			final DatagramSocket unicastSocket = new DatagramSocket( model.unicastAddress );
			// The listener starts before the feed connects, so requests that arrive during
			// collection are recorded and served once the cache completes.
			final Thread listenToUnicastClientsThread = new Thread( new Runnable() {
				@Override
				public void run() {
					try {
						// 0x40000 is 262144 bytes, which exceeds the largest UDP payload of 65507
						// bytes, so any datagram fits whole.
						ByteBuffer buffer = ByteBuffer.allocate( 0x40000 );
						while ( true ) {
							buffer.clear();
		                    DatagramPacket packet = new DatagramPacket( buffer.array(), buffer.capacity() );
		                    unicastSocket.receive( packet );
		                    buffer.flip();
		                    buffer.limit( packet.getLength() );
		                    log.error( "received packet from Client, setting proxy address: " + new String( buffer.array(), 0, packet.getLength() ) );
		                    clientAddress = new InetSocketAddress( packet.getAddress(), packet.getPort() );
		                    // Before completion, a request only records the address; the
		                    // fixDataProcessed callback sends the cache to it later.
		                    if ( fixedDataProcessor.isFixedDataProcessed() )
		                    	dispatchBACacheToUdpClient( fixedDataProcessor, unicastSocket, clientAddress );
						}
					} catch ( Exception e ) {
						// Any exception, including a socket failure, ends the loop, so no further
						// client requests are served.
						throw new PlatformException( "Disconnected From Client", e );
					}
				}
			} );
			listenToUnicastClientsThread.start();
			
			final XENBSLiveMulticastFeed feed = new XENBSLiveMulticastFeed( templatesProvider, XENBSFeedType.ReferenceInfoFeed, fixedDataProcessor, model.multicastAddress, true );
			fixedDataProcessor.registerListener( new XENBSInstrFixedDataCacheProcessor.Listener() {
				@Override
				public void fixDataProcessed() {
					log.error( "Fixed Data Processed!" );
					// When no client has asked yet, nothing is sent now, and the first later
					// request triggers the replay from the listener thread.
					if ( clientAddress != null )
						dispatchBACacheToUdpClient( fixedDataProcessor, unicastSocket, clientAddress );
					try { feed.disconnect(); } catch ( Exception e ) {
						log.error( "Error trying to disconnect from feed" );
					}
				}
			} );
			feed.connect();
			
			// The parse loop runs on its own thread, so the constructor returns once both threads
			// are started.
			new Thread( feed.getParseFeedTask(), "XENBS-Ref-Listener" ).start();
		} catch ( IOException ex ) {
			// If the unicast socket cannot bind, the exception is printed and no thread is
			// started.
			ex.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	private static void dispatchCacheToUdpClient( XENBSInstrFixedDataCacheProcessor fixedDataProcessor, XENBSTemplatesProvider templatesProvider, DatagramSocket unicastSocket, InetSocketAddress clientAddress ) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream( 0x400000 );
			MessageOutputStream messageOS = new MessageOutputStream( os );
			for ( MessageTemplate template : templatesProvider.templates ) {
				if ( template.getId() != null )
					messageOS.registerTemplate( new Integer( template.getId() ), template );
			}
			Header< Message > msgs = fixedDataProcessor.msgs;
			Node< Message > node = msgs.next();
			while ( node.isNotHeader() ) {
				// Resetting the stream before each write keeps one message per datagram.
				os.reset();
				log.info( node.value );
				messageOS.writeMessage( node.value, true );
				byte[] msgBytes = os.toByteArray();
				DatagramPacket packet2Client = new DatagramPacket( msgBytes, 0, msgBytes.length, clientAddress );
		    	unicastSocket.send( packet2Client );
		    	Stuff.zzz( 10 );
				node = node.next();
			}
		} catch ( IOException ex ) {
			throw new PlatformException( "Problem dispatching cache to client" );
		}
	}
	
	/**
	 * Sends the raw packet copies in the order they were cached, one datagram each, walking nodes
	 * until it reaches a header node.
	 */
	private static void dispatchBACacheToUdpClient( XENBSInstrFixedDataCacheProcessor fixedDataProcessor, DatagramSocket unicastSocket, InetSocketAddress clientAddress ) {
		try {
			Header< byte[] > msgs = fixedDataProcessor.msgBAs;
			Node< byte[] > node = msgs.next();
			while ( node.isNotHeader() ) {
				byte[] msgBytes = node.value;
				DatagramPacket packet2Client = new DatagramPacket( msgBytes, 0, msgBytes.length, clientAddress );
		    	unicastSocket.send( packet2Client );
		    	Stuff.zzz( 10 );
				node = node.next();
			}
		} catch ( IOException ex ) {
			throw new PlatformException( "Problem dispatching cache to client" );
		}
	}
	
	public static void main( String[] args ) {
		DOMConfigurator.configure( "./log4j.xml" );
		// At the configured time the process calls System.exit, whatever the state of the cache.
		scheduleTimedShutdown();
		// The first address is the multicast feed source, and the second is the local address the
		// unicast socket binds to.
		MulticastToUnicastModel model = new MulticastToUnicastModel( 
				new InetSocketAddress( XENBSProperties.instance.getFDCSXetraAddress(), XENBSProperties.instance.getFDCSXetraPort() ), 
				new InetSocketAddress( XENBSProperties.instance.getFDCSCacheAddress(), XENBSProperties.instance.getFDCSCachePort() ) 
		);
		new XENBSInstrFixedDataCacheServer( model, XENBSProperties.instance.getFDCSIsins2Cache() );
	}
	
	private static void scheduleTimedShutdown() {
		Date shutdownDate = XENBSProperties.instance.getFDCSTimeToShutdown();
		TimeEventScheduler.signupSubject( new TimeEventSubject() {
			@Override
			public void timeEventHappened() {
				System.exit( 0 );
			}
		}, shutdownDate.getTime() );
	}
	
	private static class MulticastToUnicastModel {
		private final InetSocketAddress multicastAddress, unicastAddress;
		private MulticastToUnicastModel( InetSocketAddress multicastAddress, InetSocketAddress unicastAddress ) {
			this.multicastAddress = multicastAddress;
			this.unicastAddress = unicastAddress;
		}
	}
}
