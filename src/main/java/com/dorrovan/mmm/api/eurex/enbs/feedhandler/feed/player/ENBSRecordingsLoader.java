package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * This is an implementation of {@link RecordingsLoader} that scans the recordings directory for per-date sub-directories of ".play" files, and generates
 * an array of {@link ENBSRecording} instances based on these files.
 * 
 */
public class ENBSRecordingsLoader implements RecordingsLoader {
    public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.EurexEnBS);

    public Recording[] load() {
        File dir = new File(recordingsDirectory);
        // If the directory is missing, the empty array gives an empty result instead of null.
        File[] recDirs = new File[0];
        if (dir.exists() && dir.isDirectory()) {
            recDirs = dir.listFiles(new FileFilter(){
                @Override public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
        }
        ArrayList<ENBSRecording> recordings = new ArrayList<ENBSRecording>();
        for (File recDir : recDirs) {
            // Matches any name that contains ".play", not only names that end with it.
            File[] recFiles = recDir.listFiles(new FilenameFilter(){
                @Override
                public boolean accept(File dir, String name) {return name.contains(".play");}});
            String recDate = recDir.getName();
            ENBSRecording recording = new ENBSRecording(recDate);
            for (File recFile : recFiles) {
                String name = recFile.getName();
                // the IP and port follow a fixed-length prefix of the file name
                String ipAndPort = name.substring(26, name.indexOf(".play"));
                recording.recFilez.put(ipAndPort, recFile);
            }
            // A directory with no .play files is still added, as a recording with no files.
            recordings.add(recording);
        }
        ENBSRecording[] recordingsArr = new ENBSRecording[recordings.size()];
        return recordings.toArray(recordingsArr);
    }
}
