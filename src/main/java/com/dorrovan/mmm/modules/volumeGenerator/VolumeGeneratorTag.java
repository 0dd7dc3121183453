package com.dorrovan.mmm.modules.volumeGenerator;

import com.dorrovan.mmm.quoting.CoverInformation;

/**
 * Marker interface to indicate that this quote is coming from a VolumeGeneratorModuleImpl
 */
public interface VolumeGeneratorTag extends CoverInformation {
}
