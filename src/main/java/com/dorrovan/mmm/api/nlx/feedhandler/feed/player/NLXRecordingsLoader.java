/*
 * Supplies the NLX recordings directory from global properties and derives each feed's address
 * from its recording file name.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

@SuppressWarnings("javadoc")
public class NLXRecordingsLoader extends AbstractRecordingsLoader {

	public static final String recordingsDirectory = GlobalProperties.getInstance()
	.getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.NFX);

	protected NLXRecordingsLoader() {
		super(recordingsDirectory);
	}

	/**
	 * Takes the characters from index 26 up to ".rec"; a shorter name or one lacking ".rec" makes
	 * substring throw.
	 */
	@Override
	protected String getIpAndPort(String name) {
		// skips the fixed-length prefix of the recording file name
		return name.substring(26, name.indexOf(".rec"));
	}

}
