/*
 * Lifecycle states of sequential playback: ready for a day, creating its runner, playing.
 */
package com.dorrovan.mmm.api.dictionary;

public enum SequentialPlaybackState {
	ready, creating, playing
	
}
