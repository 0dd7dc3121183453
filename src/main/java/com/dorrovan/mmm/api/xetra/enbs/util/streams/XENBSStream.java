/*
 * Immutable record of one feed stream: its type, service side, network address and port, market
 * depth and book type. Equality and hash look only at address and port, so two streams that differ
 * just in type, service, depth or book type count as the same.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.streams;

public class XENBSStream {
    public final XENBSStreamType streamType;
    public final XENBSStreamService streamService; //A or B

    public final String streamAddress;
    public final int streamPort;

    public final int marketDepth;
    public final int bookType;

    // C'TOR
    // =====
    public XENBSStream(final XENBSStreamType streamType, final XENBSStreamService streamService, final String streamAddress, final int streamPort, final int marketDepth, final int bookType) {
        this.streamType = streamType;
        this.streamService = streamService;
        this.streamAddress = streamAddress;
        this.streamPort = streamPort;
        this.marketDepth = marketDepth;
        this.bookType = bookType;
    }

    // FUNC
    // ====

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XENBSStream that = (XENBSStream) o;

        if (streamPort != that.streamPort) return false;
        if (streamAddress != null ? !streamAddress.equals(that.streamAddress) : that.streamAddress != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination; a null address adds 0, so a null address with port 5000
        // hashes to 5000.
        int result = streamAddress != null ? streamAddress.hashCode() : 0;
        result = 31 * result + streamPort;
        return result;
    }
}
