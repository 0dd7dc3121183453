/*
 * Command-line entry point that loads log4j settings from ./log4j.xml in the working directory and
 * starts a Recorder named "MXHSV" with the MXHSV properties.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.recorder;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.recorder.Recorder;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;

import org.apache.log4j.xml.DOMConfigurator;

public class MXHSVRecorder {
	public static void main(String args[]) throws Exception{
		// Logging is configured before the Recorder is built so its output follows that file.
		DOMConfigurator.configure("./log4j.xml");
		Recorder recorder = new Recorder("MXHSV", MXHSVProperties.instance);
		recorder.start();
	}
}
