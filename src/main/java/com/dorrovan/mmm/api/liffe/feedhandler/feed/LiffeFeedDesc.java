/*
 * Feed descriptor that adds a management address, a management port and a stream id to the generic
 * FeedDesc, and includes these three fields in equality and hashing. The short constructor passes
 * 0 as the last super argument and leaves the extra fields at null, 0 and 0; the long one
 * delegates to it and then fills them in.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

public class LiffeFeedDesc extends FeedDesc {
	public String mgmtAddress;
	public int mgmtPort;
	public int streamId;
	
	public LiffeFeedDesc(FeedType type, FeedService service, String address, int port) {
		super(type, service, address, port, 0);
	}
	
	public LiffeFeedDesc(FeedType type, FeedService service, String mgmtAddress, int mgmtPort, String address, int port, int streamId) {
		this(type, service, address, port);
		this.mgmtAddress = mgmtAddress;
		this.mgmtPort = mgmtPort;
		this.streamId = streamId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing classes exactly means a plain FeedDesc never equals a LiffeFeedDesc, even when
		// their shared fields match.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		LiffeFeedDesc that = (LiffeFeedDesc) o;

		if (mgmtPort != that.mgmtPort) return false;
		if (streamId != that.streamId) return false;
		//noinspection RedundantIfStatement
		if (mgmtAddress != null ? !mgmtAddress.equals(that.mgmtAddress) : that.mgmtAddress != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal descriptors hash alike.
		int result = super.hashCode();
		result = 31 * result + (mgmtAddress != null ? mgmtAddress.hashCode() : 0);
		result = 31 * result + mgmtPort;
		result = 31 * result + streamId;
		return result;
	}
}
