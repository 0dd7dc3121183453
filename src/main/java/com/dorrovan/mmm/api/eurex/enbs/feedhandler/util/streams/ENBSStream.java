/*
 * Immutable description of one stream: its type, its service, the address and port it is received
 * on, and its market depth; ENBSProductStreams files it by service and type.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams;

public class ENBSStream {
    public final ENBSStreamType streamType;
    public final ENBSStreamService streamService;
    public final String streamAddress;
    public final int streamPort;
    public final int marketDepth;

    public ENBSStream(final ENBSStreamType streamType, final ENBSStreamService streamService, final String streamAddress, final int streamPort, final int marketDepth) {
        this.streamType = streamType;
        this.streamService = streamService;
        this.streamAddress = streamAddress;
        this.streamPort = streamPort;
        this.marketDepth = marketDepth;
    }
}
