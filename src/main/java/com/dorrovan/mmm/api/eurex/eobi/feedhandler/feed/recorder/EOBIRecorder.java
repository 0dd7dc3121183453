/*
 * Starts the EOBI recorder and turns its group configuration into recording feeds, one for each
 * "address/port/network" entry in a semicolon-separated list.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.recorder;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.RecorderFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import javolution.text.TypeFormat;

import org.apache.log4j.xml.DOMConfigurator;

public class EOBIRecorder extends Recorder
{

  public static void main(String[] args) throws Exception {
    // Reads the log4j configuration from the working directory before the recorder starts, so
    // logging is set up first.
    DOMConfigurator.configure("./log4j.xml");
    Recorder rec = new EOBIRecorder("EOBI", EOBIProperties.instance);
    rec.start();
  }

  public EOBIRecorder(String name, FeedProperties prop) {
    super(name, prop);
  }

  @Override
  protected Header<RecorderFeed> createRecorders(boolean isFixedData, String groups) {
    Header<RecorderFeed> recorders = new Header<>();
    String[] groupsArr = groups.split(";");
    for (String group : groupsArr) {
      String[] addressPortNetwork = group.split("/");
      String address = addressPortNetwork[0];
      int port = TypeFormat.parseInt(addressPortNetwork[1]);
      String network = addressPortNetwork[2];
      // The isFixedData flag tags every feed in the list FixedData; otherwise every feed is tagged
      // Delta.
      FeedType type = (isFixedData) ? FeedType.FixedData : FeedType.Delta;
      recorders.addLast(new EOBIRecorderFeed(name, prop, new FeedDesc(type, FeedService.ServiceA, address, port, 0), network));
    }
    return recorders;
  }

}
