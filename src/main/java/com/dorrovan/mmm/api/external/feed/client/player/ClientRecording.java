/*
 * Pairs a recording's FIX data with its market data recording under one name, which the loader
 * takes from the recording's directory. Date and validity come from the FIX recording only.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dorrovan.mmm.api.fix.feedhandler.player.FixRecording;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.RecordingImpl;

import java.util.Date;

public class ClientRecording implements Recording {
    private final String recDate;
    public final FixRecording fixRecording;
    public final RecordingImpl marketDataRecording;

    public ClientRecording(String recDate, FixRecording fixRecording, RecordingImpl marketDataRecording) {
        this.recDate = recDate;
        this.fixRecording = fixRecording;
        this.marketDataRecording = marketDataRecording;
    }

    @Override
    public Date getDate() {
        return fixRecording.getDate();
    }

    @Override
    public boolean isValid() {
        return fixRecording.isValid();
    }

    @Override
    public String toString() {
        return recDate;
    }

    /**
     * Equality and hash use recDate alone, so two recordings with the same name count as equal
     * whatever files they hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientRecording that = (ClientRecording) o;

        return recDate != null ? recDate.equals(that.recDate) : that.recDate == null;

    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, consistent with equals treating two null names as equal.
        return recDate != null ? recDate.hashCode() : 0;
    }
}
