/*
 * Keeps one manager per feed handler type in a static registry and fans each playback command
 * (play, rewind, stop, CSV export, settings save, state notifications) out to every registered
 * manager. The first manager created becomes the default instance, and its player state decides
 * whether play resumes or restarts. initialize must run before playback: it loads recordings and
 * restores saved settings. In auto-play mode it also schedules a task that picks the oldest
 * recording without a CSV marker file, optionally exports it, and starts playback once every
 * parallel feed has reached that point. Several paths end the process with System.exit instead of
 * returning.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.parallel.ParallelFeedManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ProcessExecutor;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class RecordingsManager {

	// Static

	private static final Logger log = Logger.getLogger(RecordingsManager.class);

	/**
	 * Registry keyed by feed handler type. autoPlay also locks on it, so only one feed at a time
	 * counts itself in and starts playback.
	 */
	private static final Map<FeedHandlerType, RecordingsManager> instancesMap = new HashMap<FeedHandlerType, RecordingsManager>();
	/**
	 * Set by the first getInstance call that creates a manager and not replaced afterwards. It is
	 * null until then, so getDefaultInstance, play and startCheckAlive depend on getInstance
	 * having run.
	 */
	private static RecordingsManager defaultRM = null;
	// TODO: make data members non public
	public Recording[] recordings;

	public static RecordingsManager getDefaultInstance() {
		return defaultRM;
	}

	/**
	 * Creates the manager on the first request for a type, using the global MarketTimeManager.
	 * Later calls with the same type return that same object.
	 */
	public static RecordingsManager getInstance(FeedHandlerType feedHandlerType) {
		RecordingsManager recordingsManager = instancesMap.get(feedHandlerType);
		if (recordingsManager == null) {
			instancesMap.put(feedHandlerType,
					recordingsManager = new RecordingsManager(MarketTimeManager.instance, feedHandlerType));
			if (defaultRM == null) {
				defaultRM = recordingsManager;
			}
		}
		return recordingsManager;
	}

	// Instance data members

	public final RecordingsManagerPlayer player = new RecordingsManagerPlayer();

	public final MarketTimeManager mtm;
	public final FeedHandlerType feedHandlerType;

	private boolean initialized = false;
	/**
	 * Static, so it counts arrivals at autoPlay across all managers, and autoPlay compares it with
	 * the number of parallel feeds.
	 */
	private static int recordingsCounter = 0;

	private RecordingsManager(MarketTimeManager mtm, FeedHandlerType feedHandlerType) {
		this.mtm = mtm;
		this.feedHandlerType = feedHandlerType;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Recordings are loaded first because loadSettings matches the saved recording name against
	 * them. initialized is set before the auto-play branch, so the flag is already true when the
	 * scheduled task runs.
	 */
	public void initialize(RecordingsLoader recordingsLoader) {
		recordings = recordingsLoader.load();
		loadSettings(recordings);
		initialized = true;
		if (GlobalProperties.getInstance().autoPlay()) {
			// The CSV directory holds the .dat marker files that selectRecording uses to tell
			// which recordings are done. A failed mkdir is ignored.
			File csvDir = new File("CSV");
			if (!csvDir.exists()) {
				try {
					csvDir.mkdir();
				} catch (SecurityException e) {
					// do nothing
				}
			}
			autoPlayCSV();
		}
	}

	private void autoPlayCSV() {
		// Each initialized manager schedules its own task with the two-second timer value. Because
		// selectRecording scans every manager, the tasks normally pick the same recording.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

			@Override
			public void onTimer() {
				Recording selectedRecording = selectRecording();
				if (selectedRecording != null) {
					// The marker name is the recording's toString followed by ".dat".
					File csvFile = new File("./CSV/" + selectedRecording + ".dat");
					if (GlobalProperties.getInstance().autoPlayCSV()) {
						log.info("Converting recording " + selectedRecording + " to CSV");
						startCSV(csvFile);
					}
					autoPlay(selectedRecording);
				} else {
					// Every recording already has a marker file, so there is nothing left to
					// convert and the process exits.
					log.info("Done converting " + recordings.length + " files to CSV");
					System.exit(ProcessExecutor.ExitCode.BAD_EXECUTION.ordinal());
				}
			}
		}, GlobalTimer.TWO_SECONDS);
	}

	private void autoPlay(Recording selectedRecording) {
		// With two parallel feeds, the first caller raises the counter to 1 and returns. The
		// second raises it to 2 and does the rest on behalf of all feeds.
		synchronized (instancesMap) {
			// only the last feed to reach this point starts playing
			if (++recordingsCounter != ParallelFeedManager.instance().getNumberOfFeeds())
				return;

			// Creating the empty marker file right away makes the next selectRecording call skip
			// this recording, even before conversion finishes.
			File csvFile = new File("./CSV/" + selectedRecording + ".dat");
			try {
				csvFile.createNewFile();
			} catch (IOException e) {
				log.error("Could not create empty file " + csvFile.getName());
			}

			// Points each manager's state at its own Recording object with the matching name,
			// since each feed loads its own array.
			for (RecordingsManager recordingsManager : instancesMap.values()) {
				boolean foundRecording = false;
				for (Recording recording : recordingsManager.recordings) {
					if (recording.toString().equals(selectedRecording.toString())) {
						foundRecording = true;
						log.info(
								"Selecting recording " + recording + " to convert to CSV for feed " + recordingsManager.feedHandlerType);
						recordingsManager.s().selectedRecording = recording;
						break;
					}
				}
				// A feed without a match ends the process. It writes an error marker named after
				// the date and feed type, then exits with the parsed date as the status, or -1
				// when the name is not a number, because the finally block runs either way.
				if (!foundRecording) {
					Integer date = -1;
					try {
						date = new Integer(selectedRecording.toString());
					} finally {
						String message = date + " - " + recordingsManager.feedHandlerType;
						log.error("Could not find recording " + message);
						File csvErrorFile = new File("./CSV/" + message + ".dat");
						try {
							csvErrorFile.createNewFile();
						} catch (IOException e) {
							log.error("Could not create file " + csvErrorFile.getName());
						}
						System.exit(date);
					}
				}
			}
			// play fans out to every manager, so this one call starts all feeds.
			play();

			String startFastPlay = GlobalProperties.getInstance().getStartFastPlayTime();
			// An empty start time keeps normal pacing. "00:00:00" turns on no-sleep at once, and
			// any other value schedules it for that time.
			if (!startFastPlay.isEmpty()) {
				if (startFastPlay.equals("00:00:00")) {
					setNoSleep(true);
				} else {
					GlobalTimer.getInstance().scheduleTaskAtTime(new ScheduledTask() {

						@Override
						public void onTimer() {
							setNoSleep(true);

						}
					}, startFastPlay);
				}
			}
			// Runs the alive check every half minute, but not when writing to the market database.
			if (GlobalProperties.getInstance().isCheckAlive() && !GlobalProperties.getInstance().isWriteToMarketDatabase()) {
				startCheckAlive(0.5F);
			}
		}
	}

	/**
	 * Polls market time. If it has not moved between two checks while the default feed state is
	 * neither paused nor stopped, the process exits with BAD_EXECUTION in CSV auto-play and
	 * INACTIVE otherwise. With checkTime 0.5, both delay and period are half a minute. The feed
	 * state is read from the default instance when this is called.
	 */
	public static void startCheckAlive(float checkTime) {
		log.info("Activating Alive Check every " + checkTime + " minutes.");
		final PlayerFeedState state = getDefaultInstance().s().feedState;
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {

			// Starts at -1, so the first check only records the time.
			long lastMarketTime = -1;

			@Override
			public void onTimer() {
				if (state == null)
					return;
				if (state.paused)
					return;
				if (state.stopped)
					return;

				long marketTime = MarketTimeManager.instance.getMarketTime();
				if (marketTime == lastMarketTime) {
					log.error(DateUtils.formatFullTime(marketTime) + ": Market time has been stuck at " + marketTime + " for "
							+ checkTime + " minutes.");
					System.exit(GlobalProperties.getInstance().autoPlayCSV() ? ProcessExecutor.ExitCode.BAD_EXECUTION.ordinal()
							: ProcessExecutor.ExitCode.INACTIVE.ordinal());
				}

				lastMarketTime = marketTime;
			}
		}, (long) (checkTime * GlobalTimer.MINUTE), (long) (checkTime * GlobalTimer.MINUTE), false);
	}

	/**
	 * Resumes instead of restarting when this manager's player is active and the default feed
	 * state is paused but not stopped. Otherwise it starts every manager's selected recording and,
	 * if enabled, attaches the market events player to the default manager's feed.
	 */
	public void play() {
		PlayerFeedState feedState = defaultRM.player.s.feedState;
		if (player.feedActive && feedState.paused && !feedState.stopped) {
			player.togglePause();
		} else {
			for (RecordingsManager recordingsManager : instancesMap.values()) {
				recordingsManager.playInternal();
			}

			if (GlobalProperties.getInstance().activateMarketEventsPlayer()) {
				defaultRM.player.createMarketEventPlayer(defaultRM.player.s.selectedRecording, defaultRM);
			}
		}
		notifyStateChanged();
	}

	/**
	 * Managers with no selected recording are skipped. A start failure is logged. In auto-play the
	 * thread then sleeps for the minimum run time plus one second (min run time 10 gives 11000 ms)
	 * before exiting with status 1.
	 */
	private void playInternal() {
		Recording recording = s().selectedRecording;
		if (recording != null) {
			try {
				player.start(recording, mtm);
			} catch (Exception ex) {
				log.error(ex, ex);
				if (GlobalProperties.getInstance().autoPlay()) {
					Stuff.zzz((GlobalProperties.getInstance().getMinRunTime() + 1) * 1000);
					System.exit(1);
				}
			}
		}

	}

	public void rewind() {
		for (RecordingsManager recordingsManager : instancesMap.values()) {
			recordingsManager.rewindInternal();
		}
	}

	private void rewindInternal() {
		player.rewind();
	}

	public void pause() {
		player.togglePause();
		notifyStateChanged();
	}

	/**
	 * Marks the feed state stopped and unpaused before stopping each player, so togglePause does
	 * nothing until playback is started again.
	 */
	public void stop() {
		PlayerFeedState.getInstance().stopped = true;
		PlayerFeedState.getInstance().paused = false;
		for (RecordingsManager recordingsManager : instancesMap.values()) {
			recordingsManager.stopInternal();
		}
		notifyStateChanged();
	}

	private void stopInternal() {
		player.stop();
	}

	public final void saveSettings() {
		for (RecordingsManager recordingsManager : instancesMap.values()) {
			recordingsManager.saveInternals();
		}
	}

	/**
	 * Writes one settings file per feed type under SavedData. A failure is logged and reported to
	 * the user but not rethrown.
	 */
	private void saveInternals() {
		try {
			FileUtils.writeStringToFile(new File("./SavedData/recordings." + feedHandlerType + ".settings"), s().serialize());
		} catch (Exception e) {
			log.error("Error saving settings to file.", e);
			PlatformEnvironment.getInstance().dispatchRecoverableMessage("Error saving settings to file. See log for details.");
		}
	}

	/**
	 * A missing file leaves the state unchanged. A read error is logged and reported, not thrown.
	 */
	public final void loadSettings(Recording[] recordings) {
		try {
			File file = new File("./SavedData/recordings." + feedHandlerType + ".settings");
			if (file.exists()) {
				String snapshot = FileUtils.readFileToString(file);
				if (snapshot != null) {
					s().deserialize(snapshot, recordings);
				}
			}
		} catch (IOException e) {
			log.error("Error loading settings from file.", e);
			PlatformEnvironment.getInstance().dispatchRecoverableMessage("Error loading settings from file. See log for details.");
		}
	}

	/**
	 * Returns the state object owned by the player, which the player also hands to the changer on
	 * start.
	 */
	public RecordingsManagerState s() {
		return player.s;
	}

	/**
	 * Sets the flag on the state from PlayerFeedState.getInstance(), then notifies listeners of
	 * every manager.
	 */
	public void setNoSleep(boolean noSleep) {
		PlayerFeedState.getInstance().nosleep = noSleep;
		notifyStateChanged();
	}

	public void startCSV(File selectedFile) {
		for (RecordingsManager recordingsManager : instancesMap.values()) {
			recordingsManager.player.startCSV(selectedFile);
		}
	}

	public void stopCSV() {
		for (RecordingsManager recordingsManager : instancesMap.values()) {
			recordingsManager.player.stopCSV();
		}
	}

	// FIXME: what and why is this needed ?
	public void setFastForward(float fastForwardFactor) {
		PlayerFeedState.getInstance().fastForwardFactor = fastForwardFactor;
	}

	public void setEndSkipTime(long endSkipTime) {
		PlayerFeedState.getInstance().endSkipTime = endSkipTime;
	}

	/**
	 * Holds only this manager's listeners; notifyStateChanged reaches the listeners of all
	 * managers.
	 */
	private Header<ValueChangeListener<Object>> stateChangedListeners = new Header<ValueChangeListener<Object>>();

	public void addStateChangedListener(ValueChangeListener<Object> stateChangeListener) {
		stateChangedListeners.addLast(stateChangeListener);
	}

	public void notifyStateChanged() {
		for (RecordingsManager recordingsManager : instancesMap.values()) {
			recordingsManager.notifyStateChangedInner();
		}
	}

	private void notifyStateChangedInner() {
		// Walks the header-based list from the first node until it comes back to a header node.
		// Each listener receives null as the value.
		for (Node<ValueChangeListener<Object>> node = stateChangedListeners.next(); node.isNotHeader(); node = node.next()) {
			node.value.valueChanged(null);
		}
	}

	/**
	 * Picks, across all managers, the earliest-dated recording that has no .dat file in CSV, and
	 * returns null when every recording has one. When dates are equal the first one found is kept,
	 * because after is strict.
	 */
	public Recording selectRecording() {
		Recording selectedRecording = null;
		for (RecordingsManager recordingsManager : instancesMap.values()) {
			for (Recording recording : recordingsManager.recordings) {
				File csvFile = new File("./CSV/" + recording + ".dat");
				if (!csvFile.exists()) {
					if (selectedRecording == null || selectedRecording.getDate().after(recording.getDate())) {
						selectedRecording = recording;
					}
				}
			}
		}
		return selectedRecording;
	}
}
