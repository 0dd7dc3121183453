/*
 * Scans the configured KRX recordings directory and builds one KoreaRecording per subdirectory,
 * named after that subdirectory. Each recording holds its ".play" files, keyed by the address and
 * port found in each file name. A missing directory, or one with no subdirectories, gives an empty
 * array.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class KoreaRecordingsLoader implements RecordingsLoader {
	public final static String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.KRX);

	@Override
	public Recording[] load() {
		File dir = new File(recordingsDirectory);
		File[] recDirs = new File[0];
	    	// If the path is missing or is not a directory, recDirs stays empty and load returns
	    	// an empty array.
	    	if (dir.exists() && dir.isDirectory()) {
	    		recDirs = dir.listFiles(new FileFilter() {
		    		@Override
		    		public boolean accept(File file) {
		    			return file.isDirectory();
		    		}
	    		});
	    	}
	    	
	    	ArrayList<KoreaRecording> recordings = new ArrayList<KoreaRecording>();
	    	for (File recDir : recDirs) {
	    		File[] recFiles = recDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.contains(".play");
					}
				});
	    		
	    		String recDate = recDir.getName();
	    		
	    		KoreaRecording recording = new KoreaRecording(recDate);
	    		for(File recFile : recFiles){
                    String name = recFile.getName();
                    // The first 26 characters are the prefix that KoreaRecorder writes:
                    // "CEFUPlaybackFile." plus an 8-digit date and "_". What remains up to ".play"
                    // is the "address_port" key.
                    String ipAndPort = name.substring(26, name.indexOf(".play"));
                    recording.recFilez.put(ipAndPort, recFile);
                }
	    		
	    		recordings.add(recording);
	    	}
	    	
	    	KoreaRecording[] recordingsArr = new KoreaRecording[recordings.size()];
	    	return recordings.toArray(recordingsArr);

	}

}
