/*
 * Replays a recorded FAST stream from a file rather than a socket: it loads and registers the
 * templates, then decodes every message in a loop timed by MyStaticStopWatch and prints the
 * elapsed time. For product reference messages whose prodId contains FDAX, the stream entries are
 * read; delta and trade messages for one contract id have their timestamps turned into dates and
 * printed. Several branches only print an empty string, which writes nothing.
 */
package com.dorrovan.mmm.test;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.stopwatch.MyStaticStopWatch;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.SequenceValue;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class MyFASTTest {

	/**
	 * Only FileNotFoundException is declared, and it comes from opening either of the two input
	 * files.
	 */
	public static void main(String[] args) throws FileNotFoundException {
        
        InputStream templateSource = new FileInputStream("./E130_X0008002_FINAL.xml");
        
        MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
        MessageTemplate[] templates = templateLoader.load(templateSource);
        
        
        InputStream fastEncodedStream = new FileInputStream("./CEFUPlaybackFile.20110106_224.0.29.205_50000.play");
        // A 512 * 1024 = 524,288 byte buffer sits between the file and the decoder, so the
        // decoder's reads are served from memory and refilled in chunks of up to that size.
        fastEncodedStream = new BufferedInputStream(fastEncodedStream, 512*1024);
        MessageInputStream messageIn = new MessageInputStream(fastEncodedStream);
        
        // Registration must finish before the first readMessage, because each message is decoded
        // against the template its id names; templates with a null id are skipped.
        for (MessageTemplate template : templates) {
            if (template.getId() != null) {
                messageIn.registerTemplate(new Integer(template.getId()), template);
            }
        }

        // The stopwatch covers only the decode loop, not template loading or opening the files.
        MyStaticStopWatch.start();

        Message message;
        message = messageIn.readMessage();

        while (message != null) {
            
            //Check for a Fast Reset Message
            if ("FastReset".equals(message.getTemplate().getName())) {
                // FastReset clears the decoding state, so values carried over by copy or delta
                // operators start again from scratch.
                messageIn.reset();
            } else if ("StartProductReferenceInformation".equals(message.getTemplate().getName())) {
            	// print("") writes nothing, so these branches only consume the message.
            	System.out.print("");
            } else if ("EndProductReferenceInformation".equals(message.getTemplate().getName())) {
            	System.out.print("");
            } else if ("StartSingleLegReferenceInformation".equals(message.getTemplate().getName())) {
            	System.out.print("");
            } else if ("EndSingleLegReferenceInformation".equals(message.getTemplate().getName())) {
            	System.out.print("");
            } else if ("ProductReferenceInformation".equals(message.getTemplate().getName())) {
            	parseProductReferenceInformation(message);
            } else if ("SingleLegReferenceInformation".equals(message.getTemplate().getName())) {
            	//ignored
            } else if ("OrderBookSnapshotInformation".equals(message.getTemplate().getName())) {
            	//ignored
            } else if ("OrderBookDeltaInformation".equals(message.getTemplate().getName())) {
            	parseOrderBookDeltaInformation(message);
            } else if ("TradeInformation".equals(message.getTemplate().getName())) {
            	parseTradeInformation(message);
            }
            
            // A read error (OpenFAST's end of input among them) is printed and ends the pass.
            try {
                message = messageIn.readMessage();
            } catch (Exception e) {
                e.printStackTrace();
                message = null;
            }
        }         

        MyStaticStopWatch.end();
        MyStaticStopWatch.printTime();
        
	}

    /**
     * Only product ids containing the substring FDAX go further; for each entry of the streams
     * sequence, five stream fields are read and their values discarded.
     */
    private static void parseProductReferenceInformation(Message message) {
    	String prodId = message.getString("prodId");
    	if (prodId.contains("FDAX")) {
    		SequenceValue seq = message.getSequence("streams");
            // getLength gives the number of entries, and an empty sequence skips the loop.
            int length = seq.getLength();
            for (int i = 0; i<length; i++) {
                GroupValue gv = seq.get(i);
                gv.getString("streamType");
                gv.getString("streamService");
                gv.getString("streamAddr");
                gv.getString("streamPort");
                gv.getInt("mktDpth");
                System.out.print("");
            }            
    	}
    }

    private static void parseSingleLegReferenceInformation(Message message) {
    	String prodId = message.getString("prodId");
    	if (prodId.contains("FDAX")) {
    		System.out.print("");
    	}
    }	
    
    private static void parseOrderBookSnapshotInformation(Message message) {
    	GroupValue contractDescGroup = message.getGroup("contractDescription");
    	if (contractDescGroup != null) {
    		if ((contractDescGroup.getString("cntrId")).equals("33095680")) {
    			SequenceValue seq = message.getSequence("entries");
    			int length = seq.getLength();
    			byte entryTypeStr = 0;
    			float entryPrice = 0;
    			int entrySize = 0;
    			for (int i = 0; i<length; i++) {
    				GroupValue gv = seq.get(i);
    				entryTypeStr = (byte)gv.getString("entryType").charAt(0);
    				entryPrice = (float)gv.getDouble("entryPrc");
    				entrySize = gv.getInt("entryQty");
    				if (entryTypeStr == (byte)'1' || entryTypeStr == (byte)'2') {
    					int priceLevel = gv.getInt("entryPrcLvl");
    				}
    				System.out.print("");
    			}
    		}
    	} else {
    		System.out.print("");
    	}
    }

    private static void parseOrderBookDeltaInformation(Message message) {
    	GroupValue contractDescGroup = message.getGroup("contractDescription");
    	if (contractDescGroup != null) {
    		if ((contractDescGroup.getString("cntrId")).equals("33095681")) {
    			// microsFromMidnight holds hiResTimestamp, and long division by 1000 turns it into
    			// milliseconds: 32,400,123,456 becomes 32,400,123, which is added to today's
    			// millisecond time.
    			long microsFromMidnight = message.getLong("hiResTimestamp");
    			// today comes from DateUtils, given the time string 00:00:00 and a Date built from
    			// the market time that MarketTimeManager reports.
    			Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
    			Date now = new Date(today.getTime() + microsFromMidnight/1000);
    			// One line is printed per matching delta message, stamped with the computed time.
    			System.out.println(now + "- Bid/Ask Change");
    			SequenceValue seq = message.getSequence("entries");
    			int length = seq.getLength();
    			byte updateActionStr = 0;
    			byte entryTypeStr = 0;
    			float entryPrice = 0;
    			int entrySize = 0;
    			for (int i = 0; i<length; i++) {
    				GroupValue gv = seq.get(i);
    				// Only the first character of each code string is kept, cast to a byte so it
    				// can be compared with character literals.
    				updateActionStr = (byte)gv.getString("updateAction").charAt(0);
    				entryTypeStr = (byte)gv.getString("entryType").charAt(0);
        			entryPrice = (float)gv.getDouble("entryPrc");
        			entrySize = gv.getInt("entryQty");
    			    // Only entries whose entry type is '1' or '2' have entryPrcLvl read.
    			    if (entryTypeStr == (byte)'1' || entryTypeStr == (byte)'2') {
    			    	int priceLevel = gv.getInt("entryPrcLvl");
    			    	System.out.print("");
    			    }
    			    System.out.print("");
    			}
    		}
    	} else {
    		System.out.print("");
    	}
    }
    
    private static void parseTradeInformation(Message message) {
    	GroupValue contractDescGroup = message.getGroup("contractDescription");
    	// Trades for the same contract id as the deltas print one line each, stamped with the
    	// computed time.
    	if (contractDescGroup != null) {
    		if ((contractDescGroup.getString("cntrId")).equals("33095681")) {
    			// Here timestamp is added to today's milliseconds as read, with no scaling.
    			long microsFromMidnight = message.getLong("timestamp");
    			Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
    			Date now = new Date(today.getTime() + microsFromMidnight);
    			System.out.println(now + "- Ticker");
    		}
    	}
    }
    
}
