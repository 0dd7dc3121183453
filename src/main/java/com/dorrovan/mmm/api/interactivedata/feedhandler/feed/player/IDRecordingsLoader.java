/*
 * Scans the configured recordings directory and returns every complete recording as an array,
 * empty if the directory is missing. Each direct subdirectory contributes at most its first file
 * whose name contains "_IDFeedMain.dump", and every such file directly in the directory is taken
 * too. A main file counts only when its queries, query-replies and timestamp companions all exist;
 * their paths come from replacing "Main" in the main file's path.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class IDRecordingsLoader implements RecordingsLoader {

    /**
     * Resolved once, when the class loads.
     */
    public static final String recordingsDirectory =
            GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);

    @Override
    public Recording[] load() {
        File dir = new File(recordingsDirectory);
        ArrayList<IDRecording> recordings = new ArrayList<IDRecording>();

        //don't bother if this is not a folder
        if (dir.exists() && dir.isDirectory()) {
            // File.listFiles guarantees no order, so which file counts as first at 566 follows the
            // platform's listing order.
            for (File recordingDir : dir.listFiles()) {
                if (recordingDir.exists() && recordingDir.isDirectory()) {
                    try {
                        //load the first "Main" type recording of each sub-directory
                        File[] idFeedMainRecFiles = recordingDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.contains("_IDFeedMain.dump");
                            }
                        });

                        if (idFeedMainRecFiles.length > 0) {
                            String mainFilenamePath = idFeedMainRecFiles[0].getPath();
                            // replace changes every "Main" in the whole path, directory names
                            // included: ".../d1/x_IDFeedMain.dump" becomes
                            // ".../d1/x_IDFeedQueries.dump".
                            String queriesFilename = mainFilenamePath.replace("Main", "Queries");
                            File queriesFile = new File(queriesFilename);
                            String queryRepliesFilename = mainFilenamePath.replace("Main", "QueryReplies");
                            File queryRepliesFile = new File(queryRepliesFilename);
                            String timestampFilename = mainFilenamePath.replace("Main", "Timestamp");
                            File timestampFile = new File(timestampFilename);
                            // Incomplete recordings are skipped silently, and an exception only
                            // skips this directory.
                            if (queriesFile.exists() && queryRepliesFile.exists() && timestampFile.exists()) {
                                recordings.add(new IDRecording(idFeedMainRecFiles[0], queriesFile, queryRepliesFile, timestampFile));
                            }
                        }

                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

            //collect data from files directly under the parent folder
            File[] idFeedMainRecFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contains("_IDFeedMain.dump");
                }
            });
            // Unlike subdirectories, every matching file here is taken; a failure skips only that
            // file.
            for (File idFeedMainRecFile : idFeedMainRecFiles) {
                try {
                    String mainFilenamePath = idFeedMainRecFile.getPath();
                    String queriesFilename = mainFilenamePath.replace("Main", "Queries");
                    File queriesFile = new File(queriesFilename);
                    String queryRepliesFilename = mainFilenamePath.replace("Main", "QueryReplies");
                    File queryRepliesFile = new File(queryRepliesFilename);
                    String timestampFilename = mainFilenamePath.replace("Main", "Timestamp");
                    File timestampFile = new File(timestampFilename);
                    if (queriesFile.exists() && queryRepliesFile.exists() && timestampFile.exists()) {
                        recordings.add(new IDRecording(idFeedMainRecFile, queriesFile, queryRepliesFile, timestampFile));
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        // The array is sized to the list, so toArray fills it and returns it.
        IDRecording[] arrRecordings = new IDRecording[recordings.size()];
        return recordings.toArray(arrRecordings);
    }
}
