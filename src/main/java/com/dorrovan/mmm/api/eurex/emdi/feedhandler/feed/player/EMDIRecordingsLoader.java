/*
 * Finds EMDI recordings in the recordings directory configured for EurexEMDI and takes each feed's
 * address from the file name.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.AbstractRecordingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

public class EMDIRecordingsLoader extends AbstractRecordingsLoader {

    protected static final String recDir = GlobalProperties.getInstance().getK300RecordingsDirectory(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI);

    public EMDIRecordingsLoader() {
        super(recDir);
    }

    @Override
    protected String getIpAndPort(String name) {
        // Takes the text from offset 27 up to the first .rec; for a name without .rec, indexOf
        // returns -1 and substring throws.
        return name.substring(27, name.indexOf(".rec"));
    }
}
