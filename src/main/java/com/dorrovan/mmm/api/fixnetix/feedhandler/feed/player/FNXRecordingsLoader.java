/*
 * Collects recordings from the configured Fixnetix recordings directory. Each file whose name
 * contains "_FNXFeedRepliesMain.dump" becomes a recording only when its requests and time stamp
 * files exist beside it. A missing directory gives an empty array.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FNXRecordingsLoader implements RecordingsLoader
{
	/**
	 * Read once, when the class is loaded.
	 */
	public static final String recordingsDirectory =
			 GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.Fixnetix);

	public Recording[] load()
	{
		File dir = new File(recordingsDirectory);
		File[] fnxFeedMainRecFiles = new File[0];
		if (dir.exists() && dir.isDirectory())
		{
			fnxFeedMainRecFiles = dir.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.contains("_FNXFeedRepliesMain.dump");
				}
			});
		}
		ArrayList<FNXRecording> recordings = new ArrayList<>();
		for (File fnxFeedMainRecFile : fnxFeedMainRecFiles)
		{
			try
			{
				String mainFilenamePath = fnxFeedMainRecFile.getPath();
				
				// E.g. X_FNXFeedRepliesMain.dump maps to X_FNXFeedRequests.dump and
				// X_FNXFeedTimestamp.dump; replace changes every occurrence in the whole path.
				String requestsFilename = mainFilenamePath.replace("_FNXFeedRepliesMain",
																   "_FNXFeedRequests");
				File requestsFile = new File(requestsFilename);
				
				String timestampFilename = mainFilenamePath.replace("_FNXFeedRepliesMain",
																	"_FNXFeedTimestamp");
				File timestampFile = new File(timestampFilename);
				
				// A replies file lacking either partner is skipped without notice.
				if (requestsFile.exists() && timestampFile.exists())
				{
					recordings.add(new FNXRecording(fnxFeedMainRecFile, requestsFile, timestampFile));
				}
			}
			catch(Exception ignore) {}
		}
		FNXRecording[] arrRecordings = new FNXRecording[recordings.size()];
		// The order follows listFiles, which guarantees none.
		return recordings.toArray(arrRecordings);
	}


}
