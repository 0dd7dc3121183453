/*
 * A standalone entry point that configures log4j from ./log4j.xml before calling
 * OmnetAPIFunctions.init(), so logging during init follows that file.
 */
package com.dorrovan.mmm.api.omnet;

import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIFunctions;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class OmnetTest {
	private static final Logger log = Logger.getLogger(OmnetTest.class);
	public static void main(String[] args) {
		DOMConfigurator.configure("./log4j.xml");
       OmnetAPIFunctions.init();
       log.info("Done Java");
	}
}
