/*
 * Joins fix-data processing with playback control into one player type.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessor;

public interface FixPlayerFixDataProcessor extends FixDataProcessor, FixPlayerProcessor {

}
