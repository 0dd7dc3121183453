package com.dorrovan.mmm.modules.volumeGenerator;

/**
 * Defines the side of which the volume generator will take on
 * In Ask mode - it will sell at time of cover
 * In Bid mode - it will buy and in Any mode, the volume generator will decide according to the state of the market
 * None mode states that that VG should not take place
 */
public enum VolumeGeneratorMode {
	None,
	Bid,
	Ask,
	Any
}
