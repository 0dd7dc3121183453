/*
 * Lists recordings in a directory that is read from global properties once, when the class loads.
 * load returns one K300Recording per matching file. It returns an empty array when the path is
 * missing or is not a directory.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.manager;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FilenameFilter;

public class K300RecordingsLoader implements RecordingsLoader {

	public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.Sivron);
	public Recording[] load() {
		File dir = new File(recordingsDirectory);
		File[] recordingFiles = new File[]{};
		if (dir.exists() && dir.isDirectory()) {
			recordingFiles = dir.listFiles(
					new FilenameFilter() {
						public boolean accept(File dir, String name) {
							// Both parts may appear anywhere in the name, so a name like
							// k300FeedV2-a.dump.bak also matches.
							return name.contains("k300FeedV2") && name.contains(".dump");
						}
					}
			);
		}
		// Recordings keep the order listFiles returns, and listFiles promises no particular order.
		K300Recording[] recordings = new K300Recording[recordingFiles.length];
		for (int i=0; i<recordingFiles.length; i++) {
			recordings[i] = new K300Recording(recordingFiles[i]);
		}

		return recordings;
	}
}
