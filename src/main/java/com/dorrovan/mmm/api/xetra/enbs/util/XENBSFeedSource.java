/*
 * Feed origins; XENBSProperties parses one by name, defaulting to LiveMulticast.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

public enum  XENBSFeedSource {
	LiveMulticast,
	LiveUnicast,
	Manager
}
