/*
 * Loads EOBI recordings from the recordings directory configured for EurexEOBI, taking each feed's
 * ip and port from the file name.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class EOBIRecordingsLoader extends AbstractRecordingsLoader {

	protected static final String recDir = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.EurexEOBI);

	public EOBIRecordingsLoader() {
		super(recDir);
	}

	@Override
	protected String getIpAndPort(String name) {
		// Returns the text from index 27 up to ".rec". A name without ".rec" there throws
		// StringIndexOutOfBoundsException.
		return name.substring(27, name.indexOf(".rec"));
	}

}
