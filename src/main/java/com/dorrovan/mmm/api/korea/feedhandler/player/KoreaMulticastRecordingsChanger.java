/*
 * Turns the configured fix-data and market-data multicast groups into per-group keys, then uses
 * those keys to look up the recorded file for each group in a chosen recording and hands the files
 * to the player feed. The constructor parses both property strings once. Each start call resolves
 * every key against the new recording. Only the first start passes the fix-data files. Later
 * starts swap in market data only.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class KoreaMulticastRecordingsChanger implements RecordingsChanger {
	private static final Logger log = Logger.getLogger(KoreaMulticastRecordingsChanger.class);
	
	/**
	 * Receives the resolved files; the first recording goes through setRecording and later ones
	 * through setRecordingMarketData.
	 */
	private final KoreaMulticastPlayerFeed playerFeed;
	/**
	 * Null until the first start, which is how start tells a first load from a later switch.
	 */
	private KoreaRecording koreaRecording = null;
	
	/**
	 * Keys in "address_port" form, matching the keys KoreaRecording.retrieveRecFile looks up.
	 */
	private List<String> fixDataIPAndPorts = new ArrayList<String>();
	private List<String> marketDataIPAndPorts = new ArrayList<String>();
	
	/**
	 * Each property is a ";"-separated list of "address/port" groups; for example "A/5000;B/5001"
	 * yields the keys "A_5000" and "B_5001".
	 */
	public KoreaMulticastRecordingsChanger(KoreaMulticastPlayerFeed playerFeed) {
		this.playerFeed = playerFeed;
		
		String fixDataIPAndPorts = KoreaGlobalProperties.getInstance().getFixDataIPAndPorts();
		String[] groupsArr = fixDataIPAndPorts.split(";");
		for(String group : groupsArr) {
			String[] addressAndPort = group.split("/");
			String address = addressAndPort[0];
			// Parsing the port to an int and appending it rebuilds the port as a plain decimal, so
			// "A/05000" also becomes "A_5000".
			int port = TypeFormat.parseInt(addressAndPort[1]);
			this.fixDataIPAndPorts.add(address + "_" + port);
		}
		
		String marketDataIPAndPorts = KoreaGlobalProperties.getInstance().getMarketDataIPAndPorts();
		groupsArr = marketDataIPAndPorts.split(";");
		for(String group : groupsArr) {
			String[] addressAndPort = group.split("/");
			String address = addressAndPort[0];
			int port = TypeFormat.parseInt(addressAndPort[1]);
			this.marketDataIPAndPorts.add(address + "_" + port);
		}
	}
	
	@Override
	public void start(Recording recording, RecordingsManagerState recordingState, MarketTimeManager mtm) throws FileNotFoundException {
		// This must be read before koreaRecording is overwritten below.
		boolean firstTime = koreaRecording == null;
		
		koreaRecording = (KoreaRecording) recording;
		List<File> fixDataFiles = new ArrayList<File>();
		for(String fixDataIPAndPort : fixDataIPAndPorts) {
			// retrieveRecFile throws if the recording has no file for a group, so one missing
			// group aborts the whole start.
			fixDataFiles.add(koreaRecording.retrieveRecFile(fixDataIPAndPort));
		}
		
		List<File> marketDataFiles = new ArrayList<File>();
		for(String marketDataIPAndPort : marketDataIPAndPorts) {
			marketDataFiles.add(koreaRecording.retrieveRecFile(marketDataIPAndPort));
		}
		
		// Fix data is collected once, so later recordings only replace the market-data streams
		// that are replayed.
		if(firstTime) {
			playerFeed.setRecording(koreaRecording, fixDataFiles, marketDataFiles, recordingState);
		} else {
			playerFeed.setRecordingMarketData(koreaRecording, marketDataFiles, recordingState);
		}
	}

	@Override
	public void stop() {
	}
}
