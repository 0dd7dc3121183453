/*
 * Collects one complete reference-data cycle from a stream of decoded FAST messages, keeping only
 * instrument messages that list a wanted ISIN. Collection starts at a StartRefData, and after the
 * matching EndRefData the processor flags itself done, notifies its listener and ignores all later
 * messages. Each kept message is stored both as the decoded Message in msgs and as a copy of its
 * raw datagram in msgBAs. The raw copy comes from the static current packet, so setCurrPacket must
 * be called for each datagram before its messages are passed to parse.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.fixdata.cache;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageFields;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;

import java.net.DatagramPacket;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class XENBSInstrFixedDataCacheProcessor implements XENBSMessageParser {
	
	private static final Logger log = Logger.getLogger( XENBSInstrFixedDataCacheProcessor.class );
	
	/**
	 * Static, so every instance shares the same current packet and counter.
	 */
	private static DatagramPacket currPacket = null;
	private static int currPacketSeq = 0;
	
	private boolean loadAll = false;
	private final String[] isins2Cache;
	private Listener listener = null;
	private boolean fixedDataProcessed = false;
	private boolean readRefInfo = false;
	private boolean finishedRefInfo = false;
	
	public final Header< Message > msgs = new Header< Message >();
	public final Header< byte[] > msgBAs = new Header< byte[] >();
	/**
	 * Starts below any sequence value, so the first packet seen after setCurrPacket always passes
	 * the check in cacheCurrPacket.
	 */
	private int msgBAs_lastSeq = -999;
	
	public XENBSInstrFixedDataCacheProcessor( String[] isins2Cache ) {
		this.isins2Cache = isins2Cache;
		// Only a single "*" entry switches to load-all; a "*" alongside other ISINs is compared as
		// a literal value.
		if ( ( ( isins2Cache.length == 1 ) && ( isins2Cache[0].equals( "*" ) ) ) )
			loadAll = true;
	}
	
	public boolean isFixedDataProcessed() {
		return fixedDataProcessed;
	}
	
	public void registerListener( Listener listener ) {
		this.listener = listener;
	}

	@Override
	public void parse( Message message ) {
		if ( fixedDataProcessed ) return;
		String msgTemplateName = message.getTemplate().getName();
		if ( XENBSMessageTemplate.StartRefData.name().equals( msgTemplateName ) ) {
			// Once a cycle has finished, a later StartRefData leaves readRefInfo false, so a
			// second cycle is never collected.
			readRefInfo = !finishedRefInfo;
			if ( readRefInfo ) {
				msgs.addLast( message );
				cacheCurrPacket();
				log.error( message );
			}
		} else if ( XENBSMessageTemplate.EndRefData.name().equals( msgTemplateName ) ) {
			boolean oldFinishedProductRefInfo = finishedRefInfo;
			// finishedRefInfo becomes true only if a StartRefData came first. When joining
			// mid-cycle, the first EndRefData arrives with readRefInfo false, so nothing is cached
			// and collection waits for the next StartRefData.
			finishedRefInfo = readRefInfo;
			readRefInfo = false;
			// Acts only on the false-to-true transition, so the listener fires at most once.
			if ( ( finishedRefInfo ) && ( !oldFinishedProductRefInfo ) ) {
				msgs.addLast( message );
				cacheCurrPacket();
				log.error( message );
				postFixDataProcessing();
			}
		} else if ( XENBSMessageTemplate.InstrumentReferenceData.name().equals( msgTemplateName ) && readRefInfo ) {
			parseInstrumentReferenceInfo( message );
		}
	}

	private void parseInstrumentReferenceInfo( Message message ) {
		SequenceValue seq = message.getSequence( XENBSMessageFields.SecListGroup.name() );
		int length = seq.getLength();
		boolean cacheMsg = false;
		for ( int i = 0; i < length; i++ ) {
			GroupValue gv = seq.get( i );
			String isinStr = gv.getString( XENBSMessageFields.isin.name() );
			// One matching ISIN in the security list is enough to keep the whole message.
			if ( shouldCacheInstrFixData( isinStr ) ) {
				cacheMsg = true; break;
			}
		}
		if ( cacheMsg ) {
			msgs.addLast( message );
			cacheCurrPacket();
			log.error( message );
		}
	}

	private boolean shouldCacheInstrFixData( String isin ) {
		if ( loadAll ) return true;
		for ( String isin2Cache : isins2Cache ) 
			if ( isin2Cache.equals( isin ) )
				return true;
		return false;
	}

	private void postFixDataProcessing() {
		if ( !fixedDataProcessed && finishedRefInfo ) {
			fixedDataProcessed = true;
			if ( listener != null ) listener.fixDataProcessed();
		}
	}

	public static void setCurrPacket( DatagramPacket currPacket ) {
		XENBSInstrFixedDataCacheProcessor.currPacket = currPacket;
		currPacketSeq ++;
	}
	
	private void cacheCurrPacket() {
		DatagramPacket currPacketInner = currPacket;
		int currPacketSeqInner = currPacketSeq;
		// Messages decoded from the same packet copy it only once, because msgBAs_lastSeq then
		// equals the counter. For example, a packet numbered 5 that holds StartRefData and two
		// matching instruments yields one byte array.
		if ( ( msgBAs_lastSeq < currPacketSeqInner ) && ( currPacketInner != null ) ) {
			msgBAs_lastSeq = currPacketSeqInner;
			// Copying the first getLength bytes means later reuse of the packet's array does not
			// change the cached bytes.
			byte[] defCopyBA = new byte[ currPacketInner.getLength() ];
			System.arraycopy( currPacketInner.getData(), 0, defCopyBA, 0, defCopyBA.length );
			msgBAs.addLast( defCopyBA );
		}
	}
	
	public static interface Listener {
		void fixDataProcessed();
	}
}
