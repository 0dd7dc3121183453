package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

/**
 * Type shared by the decoded notification templates.
 */
public interface XETSAM_Notification {
	void read(CByteBuffer input, int len);
}
