/*
 * Holds per-feed playback settings and turns them into, and back from, the one-line text that
 * RecordingsManager saves per feed type. Fields are joined with "@" in a fixed order: recording
 * name, fast-forward factor, clearPos, shouldStartAtTime, startAtTime and nosleep. deserialize
 * reads them back in that same order.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

public class RecordingsManagerState {

    /**
     * The currently selected recording.
     */
    public Recording selectedRecording = null;

    /**
     * Starts as PlayerFeedState.getInstance(), so settings restored here land on that feed state.
     */
    public PlayerFeedState feedState = PlayerFeedState.getInstance();

    public long msgCount = 0;

    public volatile boolean clearPos = false;
    public static boolean changedFilePosition = false;

    public final static String PARAM_DELIM = "@";

    public String serialize() {
        return ((selectedRecording != null) ? selectedRecording.toString() : "") //
                + PARAM_DELIM + feedState.fastForwardFactor
                + PARAM_DELIM + clearPos
                + PARAM_DELIM + feedState.shouldStartAtTime
                + PARAM_DELIM + feedState.startAtTime
                + PARAM_DELIM + feedState.nosleep;

    }

    public void deserialize(String snapshot, Recording[] recordings) {
        if (snapshot == null)
            return;
        // Empty fields are kept, so every field stays at its position even with no recording
        // selected.
        String[] st = snapshot.split(PARAM_DELIM, -1);
        int i = 0;
        try {
            String selectedRecordingFilename = st[i++];
            for (Recording recording : recordings) {
                if (selectedRecordingFilename.equals(recording.toString())) {
                    this.selectedRecording = recording;
                    break;
                }
            }
            feedState.fastForwardFactor = Float.parseFloat(st[i++].trim());
            clearPos = Boolean.parseBoolean(st[i++].trim());
            feedState.shouldStartAtTime = Boolean.parseBoolean(st[i++].trim());
            feedState.startAtTime = st[i++].trim();
            feedState.nosleep = Boolean.parseBoolean(st[i++].trim());
        } catch (Exception ex) {
            // not important if any exception was thrown then use current values
        }

    }

}
