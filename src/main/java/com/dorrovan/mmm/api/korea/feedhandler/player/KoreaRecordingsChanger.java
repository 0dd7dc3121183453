/*
 * Supplies a player feed with the recorded files of a Korea recording. The constructor turns the
 * configured fix-data and market-data group lists, entries of "address/port" joined by ";", into
 * "address_port" keys. start looks up one file per key in the given recording and passes both
 * lists to the player feed. Only the first start passes fix-data files; later starts pass
 * market-data files only. stop disconnects the feed handler.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class KoreaRecordingsChanger implements RecordingsChanger {
	private static final Logger log = Logger.getLogger(KoreaRecordingsChanger.class);
	
	private final KoreaFeedHandler fh;
	private final KoreaPlayerFeed playerFeed;
	private KoreaRecording koreaRecording = null;
	
	/**
	 * Keys are kept in config order, so the entry "host/5000" becomes "host_5000". This is the
	 * form under which KoreaRecordingsLoader keys a recording's files.
	 */
	private List<String> fixDataIPAndPorts = new ArrayList<String>();
	private List<String> marketDataIPAndPorts = new ArrayList<String>();
	
	public KoreaRecordingsChanger(KoreaFeedHandler fh, KoreaPlayerFeed playerFeed){
		this.fh = fh;
		this.playerFeed = playerFeed;
		
		String fixDataIPAndPorts = KoreaGlobalProperties.getInstance().getFixDataIPAndPorts();
		String[] groupsArr = fixDataIPAndPorts.split(";");
		for (String group : groupsArr) {
            String[] addressAndPort = group.split("/");
            String address = addressAndPort[0];
            // An entry with no "/" fails on the index above, and a non-numeric port fails here, so
            // a malformed list aborts construction.
            int port = TypeFormat.parseInt(addressAndPort[1]);
            this.fixDataIPAndPorts.add(address + "_" + port);
        }
		
		String marketDataIPAndPorts = KoreaGlobalProperties.getInstance().getMarketDataIPAndPorts();
		 groupsArr = marketDataIPAndPorts.split(";");
		for (String group : groupsArr) {
            String[] addressAndPort = group.split("/");
            String address = addressAndPort[0];
            int port = TypeFormat.parseInt(addressAndPort[1]);
            this.marketDataIPAndPorts.add(address + "_" + port);
        }
		

        
	}

	@Override
	public void start(Recording recording, RecordingsManagerState recordingState,
			MarketTimeManager mtm) throws FileNotFoundException {

		// Read before the field is overwritten below, because a null field is the only sign that
		// start has not run before.
		boolean firstTime = (koreaRecording == null);
		
		this.koreaRecording = (KoreaRecording) recording;
		
		List<File> fixDataFiles = new ArrayList<>();
		
		for(String fixDataIPAndPort : this.fixDataIPAndPorts){
			fixDataFiles.add(koreaRecording.retrieveRecFile(fixDataIPAndPort));
		}
		
		List<File> marketDataFiles = new ArrayList<>();
		
		for(String marketDataIPAndPort : this.marketDataIPAndPorts){
			marketDataFiles.add(koreaRecording.retrieveRecFile(marketDataIPAndPort));
		}
		
		if(firstTime)
			this.playerFeed.setRecording(koreaRecording, fixDataFiles, marketDataFiles,recordingState);
		else
			this.playerFeed.setRecordingMarketData(koreaRecording, marketDataFiles,  recordingState);

	}

	@Override
	public void stop() {
		// Failures are logged and not rethrown, so stop always returns normally.
		try {
			this.fh.disconnect();
		} catch (Exception ex) {
			log.error(ex, ex);
		}
	}

}
