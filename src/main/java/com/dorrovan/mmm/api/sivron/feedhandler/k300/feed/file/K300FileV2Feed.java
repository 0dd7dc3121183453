/*
 * Replays a recorded K300 feed from a file. The constructor opens the recording read-only and
 * makes the file's channel the feed channel. Each header read first waits out a pause, then takes
 * an 8-byte feed time and hands it to the shared playback state. After that it leaves the standard
 * header read to the base class. rewind moves the file position back to an entry in a
 * time-to-position list.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.file;

import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.feed.player.RewindableFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300AbstractFeed;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager.K300Recording;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** For recording */
public class K300FileV2Feed extends K300AbstractFeed implements RewindableFeed {

	private final K300Recording recording;
	/**
	 * Playback state given by the caller: readNextMsgHeader waits on its pause flag and passes it
	 * each feed time; the shorter constructor gives each feed a fresh one.
	 */
	private final RecordingsManagerState s;
	private RandomAccessFile raf;
	/**
	 * Pairs of market time and file position; rewind searches it from the end and empties it
	 * afterwards.
	 */
	private List<Pair<Long, Long>> timeToPositionList = new ArrayList<Pair<Long,Long>>();

	public K300FileV2Feed(MarketsManager marketsManager, K300Recording recording) throws FileNotFoundException {
		this(marketsManager, recording, new RecordingsManagerState());
	}

	@Override
	public boolean autoInit() {
		return false;
	}

	public K300FileV2Feed(MarketsManager marketsManager, K300Recording recording, RecordingsManagerState s) throws FileNotFoundException {
		// The base feed gets no channel; the channel is set only once the file opens, and a
		// missing file throws FileNotFoundException before any field is set.
		super(marketsManager, null);
		this.recording = recording;
		File file = recording.file;
		raf = new RandomAccessFile(file, "r");
		this.channel = raf.getChannel();
		this.s = s;
	}

	/** @param msgHeaderBB - empty buffer for the next msg header of K300 market data */
	public void readNextMsgHeader(ByteBuffer msgHeaderBB) throws IOException {
		// Holds the reading thread here for as long as the shared pause flag stays set.
		while (s.feedState.paused) {
			Stuff.zzz(100);
		}
		msgHeaderBB.clear();

		// Read the feed time
		msgHeaderBB.limit(8);
		// The limit of 8 makes this read take at most the 8-byte feed time, leaving the rest of
		// the header to the base read.
		if (channel.read( msgHeaderBB ) == -1) {
			// The end of the recording: an auto-played one ends the run with its date, as the other
			// players do; otherwise the header read reports the end and the listening stops.
			if (GlobalProperties.getInstance().autoPlay()) {
				log.error("No more messages. Exiting execution for date " + recording);
				RecordingsManager.getDefaultInstance().stopCSV();
				System.exit(Integer.parseInt(recording.toString().replace("-", "")));
			}
			super.readNextMsgHeader(msgHeaderBB);
		}
		msgHeaderBB.flip();
		long currentTimeNano = msgHeaderBB.getLong();
		// The message time reaches the shared state before the base header read runs.
		s.feedState.advanceFeedTimeAndDispatchMatureEvents(currentTimeNano);

		// this is the standard
		super.readNextMsgHeader(msgHeaderBB);
	}

	public void rewind(long time) {
		long filePos = 0L;
		// Example: market time 1000 and time 300 give target 700; the walk from the end stops at
		// the latest entry at or before 700 and seeks to its position, or to 0 if none matches.
		long targetTime = MarketTimeManager.instance.getMarketTime() - time;
		Object[] objects = timeToPositionList.toArray();
		for (int i= objects.length-1; i>0; i--) {
			Pair<Long, Long> object = (Pair<Long, Long>) objects[i];
			if (object.getFirst() <= targetTime) {
				filePos = object.getSecond();
				break;
			}

		}
		timeToPositionList.clear();
		try {
			// seek moves the file pointer, which the file's channel shares, so the next reads
			// continue from filePos.
			raf.seek(filePos);
			this.channel = raf.getChannel();
		} catch (IOException e) {
			PlatformEnvironment.getInstance().handleException(e);
		}
	}
}
