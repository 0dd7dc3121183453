/*
 * Loads NFX recordings from the directory configured for the NFX feed handler type, which is
 * resolved once when the class loads, and takes each recording's ip and port from its file name.
 */
package com.dorrovan.mmm.api.nfx.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class NFXRecordingsLoader extends AbstractRecordingsLoader{

	public static final String recordingsDirectory;

    static {
        recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.NFX);
    }
	
	protected NFXRecordingsLoader() {
		super(recordingsDirectory);
	}

	// the ip and port follow a fixed-length prefix in the recording file name
	@Override
	protected String getIpAndPort(String name) {
		// Takes the text from index 26 up to ".rec". A name without ".rec" gives -1 from indexOf,
		// and substring then throws.
		return name.substring(26, name.indexOf(".rec"));
	}
}
