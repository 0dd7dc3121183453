/*
 * Contract for a recording that reports its validity and date.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

import java.util.Date;

public interface Recording {
	boolean isValid();
	Date getDate();
}
