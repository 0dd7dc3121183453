/*
 * Loads MDP3 recordings from the recordings directory configured for the MDP3 feed handler type.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class MDP3RecordingsLoader extends AbstractRecordingsLoader {

	public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.MDP3);
	
	protected MDP3RecordingsLoader() {
		super(recordingsDirectory);
	}

	@Override
	protected String getIpAndPort(String name) {
		// The first .rec in the file name must come at or after index 27; the text between the two
		// is returned as the address.
		return name.substring(27, name.indexOf(".rec"));
	}


}
