/*
 * Builds the list of recordings from the configured directory. Each subdirectory becomes one
 * recording named by its directory name, which is later parsed as a yyyyMMdd date. Every file
 * whose name contains ".play" is added under a key cut from its name. If the directory is missing
 * or is not a directory, an empty array is returned.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class XENBSRecordingsLoader implements RecordingsLoader {
    public final static String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.XetraEnBS);

    @Override
    public Recording[] load() {
        File fromDir = new File(recordingsDirectory);
        // The empty default gives an empty result when the directory is absent.
        File[] dirs = new File[0];
        if (fromDir.exists() && fromDir.isDirectory()) {
            dirs = fromDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
        }

        ArrayList<XENBSRecording> recordings = new ArrayList<XENBSRecording>();

        for (File dir : dirs) {
            File[] f = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The test is contains rather than endsWith, so ".play" anywhere in the name
                    // matches.
                    return name.contains(".play");
                }
            });

            String recDate = dir.getName();
            XENBSRecording recording = new XENBSRecording(recDate);
            for (File file : f) {
                // the file name from index 26 up to ".play" is the stream's key
                String ipAndPort = file.getName().substring(26,file.getName().indexOf(".play"));
                recording.recFilez.put(ipAndPort, file);
            }

            // A subdirectory with no matching files still becomes a recording with an empty map.
            recordings.add(recording);
        }

        XENBSRecording[] recordingsArr = new XENBSRecording[recordings.size()];
        return recordings.toArray(recordingsArr);
    }
}
