/*
 * Loads ICE recordings from the directory configured for the ICE feed handler, and derives each
 * recording's feed address from its file name.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class ICERecordingsLoader extends AbstractRecordingsLoader {

    public static final String recordingsDirectory = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.ICE);

    public ICERecordingsLoader() {
        super(recordingsDirectory);
    }

    @Override
    protected String getIpAndPort(String name) {
        return name.substring(26, name.indexOf(".rec"));
    }
}
