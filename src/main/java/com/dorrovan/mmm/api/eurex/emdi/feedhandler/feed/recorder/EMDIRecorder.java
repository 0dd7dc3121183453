/*
 * Command-line recorder for EMDI multicast groups. main configures log4j and starts the base
 * Recorder, which calls createRecorders with a group list and the fixed-data flag. Each resulting
 * EMDIRecorderFeed records one group.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.recorder;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import javolution.text.TypeFormat;

import org.apache.log4j.xml.DOMConfigurator;

public class EMDIRecorder extends Recorder {

    public static void main(String[] args) throws Exception {
        DOMConfigurator.configure("./log4j.xml");
        Recorder rec = new EMDIRecorder("EMDI", EMDIProperties.instance);
        rec.start();
    }

    public EMDIRecorder(String name, FeedProperties prop) {
        super(name, prop);
    }

    @Override
    protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
        Header<RecorderFeed> recorders = new Header<RecorderFeed>();

        // Groups are separated by semicolons, and each is address/port/network: host/5000/net
        // gives address host, port 5000 and network net. A group with fewer than three parts
        // throws ArrayIndexOutOfBoundsException, and a non-numeric port fails to parse.
        String[] groupsArr = groups.split(";");
        for(String group : groupsArr) {
            String[] addressPortNetwork = group.split("/");
            String address = addressPortNetwork[0];
            int port = TypeFormat.parseInt(addressPortNetwork[1]);
            String network = addressPortNetwork[2];
            // Every group in one call gets the same type, FixedData or Delta, and is described as
            // ServiceA with a final value of 0.
            FeedType type = isFixedData ? FeedType.FixedData : FeedType.Delta;
            recorders.addLast(new EMDIRecorderFeed(name, prop, new FeedDesc(type, FeedService.ServiceA, address, port, 0), network));
        }

        return recorders;
    }

}
