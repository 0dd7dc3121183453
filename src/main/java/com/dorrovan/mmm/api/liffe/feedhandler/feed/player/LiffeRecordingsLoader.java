/*
 * Loads Liffe recordings from the configured recordings directory and takes each recording's
 * ip-and-port from its file name.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class LiffeRecordingsLoader extends AbstractRecordingsLoader {
	public final static String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.Liffe);
	
	protected LiffeRecordingsLoader() {
		super(recordingsDirectory);
	}
	
	@Override
	protected String getIpAndPort(String name) {
		// Takes the characters from index 28 up to ".rec", e.g. ".rec" at index 40 yields
		// characters 28 to 39; a name without ".rec" throws StringIndexOutOfBoundsException.
		return name.substring(28, name.indexOf(".rec"));
	}
}
