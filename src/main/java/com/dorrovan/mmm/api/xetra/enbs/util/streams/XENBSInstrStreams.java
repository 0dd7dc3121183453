/*
 * Holds the streams of one instrument, identified by isix, split into two per-service sets, and
 * registerStream routes each stream to the set for its service. Equality and hash use isix alone,
 * so two instances with the same isix but different service sets are equal.
 */
package com.dorrovan.mmm.api.xetra.enbs.util.streams;

import com.dalrolio.capital.model.exception.PlatformException;

public class XENBSInstrStreams {
    public final String isix;

    public final XENBSServiceStreams serviceA;
    public final XENBSServiceStreams serviceB;


    // C'TOR
    // =====
    public XENBSInstrStreams(final String isix) {
        // Starts with two new, empty service sets.
        this(isix, new XENBSServiceStreams(), new XENBSServiceStreams());
    }
    public XENBSInstrStreams(final String isix,
                             final XENBSServiceStreams serviceA,
                             final XENBSServiceStreams serviceB) {
        this.isix = isix;
        this.serviceA = serviceA;
        this.serviceB = serviceB;
    }

    // FUNCS
    // =====
    public void registerStream(final XENBSStream stream) {
        // A stream whose service is null, which translate gives for an unknown char, matches
        // neither branch and is rejected.
        if (stream.streamService == XENBSStreamService.ServiceA) {
            this.serviceA.registerStream(stream);
        } else if (stream.streamService == XENBSStreamService.ServiceB) {
            this.serviceB.registerStream(stream);
        } else {
            throw new PlatformException("Unknown (service) stream tried to register.");
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XENBSInstrStreams that = (XENBSInstrStreams) o;

        if (isix != null ? !isix.equals(that.isix) : that.isix != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return isix != null ? isix.hashCode() : 0;
    }
}
