/*
 * Finds client recordings on disk and treats each subdirectory of the recordings directory as one
 * recording named after it. A subdirectory is kept only if it holds both a FixData.dump and a
 * MarketData.dump file. Its .rec files are then added to the market data recording, keyed by the
 * address and port in their names.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.RecordingImpl;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ClientRecordingsLoader extends AbstractRecordingsLoader {
    /**
     * Read once, when the class is initialized.
     */
    public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.Client);

    public ClientRecordingsLoader() {
        super(recordingsDirectory);
    }

    // the ip and port follow a fixed-length prefix of the recording file name
    protected String getIpAndPort(String name) {
        // Keeps the part between the prefix and the first ".rec"; a name whose first ".rec" starts
        // before index 29 throws StringIndexOutOfBoundsException.
        return name.substring(29, name.indexOf(".rec"));
    }

    @Override
    public Recording[] load() {
        File dir = new File(recordingsDirectory);
        // Stays empty when the directory is missing or not a directory, so load then returns an
        // empty array.
        File[] recDirs = new File[0];
        if (dir.exists() && dir.isDirectory()) {
            recDirs = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            });
        }

        ArrayList<ClientRecording> recordings = new ArrayList<>();
        for (File recDir : recDirs) {
            File[] recFiles = recDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Uses contains rather than endsWith, so any name with ".rec" anywhere in it
                    // matches.
                    return name.contains(".rec");
                }
            });

            File[] fixFiles = recDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contains(".dump");
                }
            });

            String recDate = recDir.getName();
            File fixDataFile = null;
            File marketDataFile = null;
            for (File recFile : fixFiles) {
                // If several files end with the same suffix, the last one listed wins.
                if (recFile.getName().endsWith("FixData.dump")) {
                    fixDataFile = recFile;
                } else if (recFile.getName().endsWith("MarketData.dump")) {
                    marketDataFile = recFile;
                }
            }

            // only recordings with both dump files are listed
            if (fixDataFile != null && marketDataFile != null) {
                ClientRecording recording = new ClientRecording(recDate, new FixRecording(recDate, fixDataFile, marketDataFile), new RecordingImpl(recDate));
                for (File recFile : recFiles) {
                    String ipAndPort = getIpAndPort(recFile.getName());
                    // Two .rec files with the same address and port key replace each other in
                    // recFilez.
                    recording.marketDataRecording.recFilez.put(ipAndPort, recFile);
                }
                recordings.add(recording);
            }
        }
        ClientRecording[] recordingsArr = new ClientRecording[recordings.size()];
        return recordings.toArray(recordingsArr);
    }
}
