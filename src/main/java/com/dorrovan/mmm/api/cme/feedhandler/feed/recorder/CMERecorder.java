/*
 * Command-line entry point: it loads log4j settings from ./log4j.xml in the working directory,
 * then starts a generic Recorder named "CME" with the CME properties.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed.recorder;

import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;

import org.apache.log4j.xml.DOMConfigurator;

public class CMERecorder {
  public static void main(String[] args) throws Exception {
    DOMConfigurator.configure("./log4j.xml");
    Recorder rec = new Recorder("CME", CMEProperties.instance);
    rec.start();
  }
}
