/*
 * Builds the list of available recordings from a directory tree. Each subdirectory of
 * recordingsDirectory becomes one RecordingImpl, named after the subdirectory. Every file in it
 * whose name contains ".rec" is stored under a key that the subclass derives from the file name.
 * If the root is missing or is not a directory, load returns an empty array.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

public abstract class AbstractRecordingsLoader implements RecordingsLoader {
	public final String recordingsDirectory;

	protected AbstractRecordingsLoader(String recordingsDirectory) {
		this.recordingsDirectory = recordingsDirectory;
	}

	/**
	 * ManagerFeedFactory.createDeltaFeed looks files up by address + '_' + port, so the keys
	 * returned here must use that form for delta channels to be found.
	 */
	protected abstract String getIpAndPort(String fileName);

	public Recording[] load() {
		File dir = new File(recordingsDirectory);
		File[] recDirs = new File[0];

		if (dir.exists() && dir.isDirectory()) {
			recDirs = dir.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});
		}

		ArrayList<RecordingImpl> recordings = new ArrayList<>();

		for (File recDir : recDirs) {
			File[] recFiles = recDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// This tests contains, not endsWith, so a name such as "x.rec.old" is also
					// picked up.
					return name.contains(".rec");
				}
			});

			String recDate = recDir.getName();
			RecordingImpl recording = new RecordingImpl(recDate);

			for (File recFile : recFiles) {
				String ipAndPort = getIpAndPort(recFile.getName());
				(recording.recFilez).put(ipAndPort, recFile);
			}

			recordings.add(recording);
		}

		RecordingImpl[] recordingsArr = new RecordingImpl[recordings.size()];
		return recordings.toArray(recordingsArr);
	}

}
