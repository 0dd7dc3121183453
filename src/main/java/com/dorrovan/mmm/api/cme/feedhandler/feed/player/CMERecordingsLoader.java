package com.dorrovan.mmm.api.cme.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class CMERecordingsLoader
	extends
		AbstractRecordingsLoader {

	/**
	 * Read once, when the class is loaded.
	 */
	public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.CME);

	protected CMERecordingsLoader() {
		super(recordingsDirectory);
	}

	@Override
	protected String getIpAndPort(String name) {
		// ip and port start at index 26 of the recording file name and end before ".rec"
		return name.substring(26, name.indexOf(".rec"));
	}
}
