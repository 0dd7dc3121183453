/*
 * Builds recordings from the configured directory for a feed handler type. Each subdirectory
 * counts as a recording when it holds a file ending in FixData.dump and another ending in
 * MarketData.dump, and the subdirectory's name becomes the recording's date string. A missing
 * directory, or a path that is not a directory, gives an empty array.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FixRecordingsLoader implements RecordingsLoader{

    public final String recordingsDirectory;

    public FixRecordingsLoader(FeedHandlerType feedHandlerType) {
        // Read once, at construction, from global properties for the given feed handler type.
        recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(feedHandlerType);
    }

    @Override
    public Recording[] load() {
        File dir = new File(recordingsDirectory);
        // Stays empty when the directory is absent, so the loop below simply does nothing.
        File[] recDirs = new File[0];

        if (dir.exists() && dir.isDirectory()) {
            recDirs = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
        }

        ArrayList<FixRecording> recordings = new ArrayList<FixRecording>();

        for (File recDir : recDirs) {
            File k300DataFile = null;
            File periodicDataFile = null;

            // When several files match the same suffix, the last one in listing order wins.
            for (File file : recDir.listFiles()) {
                if (file.getName().endsWith("FixData.dump")) {
                    k300DataFile = file;
                } else if (file.getName().endsWith("MarketData.dump")) {
                    periodicDataFile = file;
                }
            }

            // A subdirectory missing either dump file is skipped.
            if (k300DataFile != null && periodicDataFile != null) {
                String recDate = recDir.getName();
                FixRecording recording = new FixRecording(recDate, k300DataFile, periodicDataFile);
                recordings.add(recording);
            }
        }

        // The array is sized exactly, so toArray fills and returns it. The order follows the
        // directory listing.
        FixRecording[] recordingsArr = new FixRecording[recordings.size()];
        return recordings.toArray(recordingsArr);
    }

}
