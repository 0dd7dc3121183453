/*
 * Loads MXHSV recordings from the directory that the global properties give for the MXHSV handler
 * type, taking each file's IP-and-port key from its file name.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class MXHSVRecordingsLoader extends AbstractRecordingsLoader {
    /**
     * Resolved once, when the class loads.
     */
    public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.MXHSV);
	protected MXHSVRecordingsLoader() {
		super(recordingsDirectory);
	}
	/**
	 * A name without ".rec" makes indexOf return -1 and substring throw, as does a name shorter
	 * than 28 characters.
	 */
	@Override
	protected String getIpAndPort(String filename) {
		// the address sits between a fixed-length file name prefix and the ".rec" suffix
		return filename.substring(28, filename.indexOf(".rec"));
	}

}
