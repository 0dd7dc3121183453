/*
 * Holds a timestamp in market time as millis and nanos from MarketTimeManager, plus
 * System.nanoTime() taken at construction for measuring durations. It can also hold an optional
 * ExchangeTimestamp with a sequence and exchange-side timing fields. The now() factories all go
 * through the seven-argument constructor, so they always create an ExchangeTimestamp, even when
 * every field is null. The setters write into that object, so they need an instance built that
 * way; after the one- or two-argument constructors exchangeTimestamp is null and a setter throws
 * NullPointerException.
 */
package com.dorrovan.mmm.utils;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.concurrent.TimeUnit;

public class BarakTimestamp {
    /** millis since epoch according to current market time (from k300) */
    public long millis;

    /** nanos from epoch according to current market time (from k300) */
    public long nanos;



    /** keeps current 'System.nanoTime()', the timestamp was instantiated. This number is meaningless by itself and
     *  is only used for calculating durations from now */
    public long currentNanoTime;

    /**
     * Null unless the seven-argument constructor ran; read through the setters and toString.
     */
    public ExchangeTimestamp    exchangeTimestamp;

    public BarakTimestamp(long millis) {
        // Nanos are derived from millis, for example 1500 ms gives 1,500,000,000 ns; there is no
        // sub-millisecond part.
        this(millis, TimeUnit.MILLISECONDS.toNanos(millis));
        currentNanoTime = System.nanoTime();
    }

    public BarakTimestamp(long millis, long nanos) {
        this.millis = millis;
        this.nanos = nanos;
        currentNanoTime = System.nanoTime();
    }

    public BarakTimestamp(long millis, long nanos, Integer sequence, Long gwRequestTime, Long matchingRequestTime, Long matchingTime, Long exchangeTime) {
        this(millis, nanos);
        exchangeTimestamp = new ExchangeTimestamp(sequence, gwRequestTime, matchingRequestTime, matchingTime, exchangeTime);
        // Taken again after the ExchangeTimestamp is built, overwriting the value set by the
        // delegated constructor.
        currentNanoTime = System.nanoTime();
    }

    public static BarakTimestamp now() {
        return now(null);
    }

    public static BarakTimestamp now (Integer sequenceNumber) {
        return now(sequenceNumber, null, null, null, null);
    }

    /**
     * Argument order maps matchingRequestTime to matchingQueueTime and exchangeTime to
     * sendingTime; both market-time reads come from MarketTimeManager.instance.
     */
    public static BarakTimestamp now(Integer sequence, Long gwRequestTime, Long matchingRequestTime, Long matchingTime, Long exchangeTime) {
        return new BarakTimestamp(MarketTimeManager.instance.getMarketTime(), MarketTimeManager.instance.getMarketTimeNanos(),
                sequence, gwRequestTime, matchingRequestTime, matchingTime, exchangeTime);
    }

    @Override
    public String toString() {
        // exchangeTimestamp prints through its own toString, or as "null" when absent.
        return "millis: " + millis + ", nanos: " + nanos + " / Exchange: " + exchangeTimestamp;
    }

    public void setGwRequestTime(Long gwRequestTime) {
        exchangeTimestamp.gwRequestTime = gwRequestTime;
    }

    public void setMatchingQueueTime(Long matchingQueueTime) {
        exchangeTimestamp.matchingQueueTime = matchingQueueTime;
    }

    public void setMatchingTime(Long matchingTime) {
        exchangeTimestamp.matchingTime = matchingTime;
    }

    public void setSendingTime(Long sendingTime) {
        exchangeTimestamp.sendingTime = sendingTime;
    }

    public void setSequence(Integer sequenceNum) {
        exchangeTimestamp.sequence = sequenceNum;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing
     * BarakTimestamp; all five fields may be null.
     */
    public class ExchangeTimestamp {
        private Integer sequence;
        private Long    gwRequestTime;
        private Long    matchingQueueTime;
        private Long    matchingTime;
        private Long    sendingTime;

        public ExchangeTimestamp(Integer sequence, Long gwRequestTime, Long matchingQueueTime, Long matchingTime, Long sendingTime) {
            this.sequence = sequence;
            this.gwRequestTime = gwRequestTime;
            this.matchingQueueTime = matchingQueueTime;
            this.matchingTime = matchingTime;
            this.sendingTime = sendingTime;
        }

        public Integer getSequence() {
            return sequence;
        }

        public Long getSendingTime() {
            return sendingTime;
        }

        public Long getGwRequestTime() {
            return gwRequestTime;
        }

        public Long getMatchingQueueTime() {
            return matchingQueueTime;
        }

        public Long getMatchingTime() {
            return matchingTime;
        }

        @Override
        public String toString() {
            return toString(", ");
        }


        /**
         * Only non-null fields appear, each followed by delim except sending. For example, seq 5
         * and match 100 with ", " give "seq: 5, match: 100, ".
         */
        public String toString(String delim) {
            return (this.getSequence() != null ? "seq: " + this.getSequence() + delim : "") +
                    (this.getGwRequestTime() != null ? "gwReq: " + this.getGwRequestTime() + delim : "") +
                    (this.getMatchingQueueTime() != null ? "matchQ: " + this.getMatchingQueueTime() + delim : "") +
                    (this.getMatchingTime() != null ? "match: " + this.getMatchingTime() + delim : "") +
                    (this.getSendingTime() != null ? "sending: " + this.getSendingTime() : "");
        }

        /**
         * Compares all five fields with null-safe equals and requires the exact same class.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ExchangeTimestamp that = (ExchangeTimestamp) o;

            if (sequence != null ? !sequence.equals(that.sequence) : that.sequence != null) return false;
            if (sendingTime != null ? !sendingTime.equals(that.sendingTime) : that.sendingTime != null) return false;
            if (gwRequestTime != null ? !gwRequestTime.equals(that.gwRequestTime) : that.gwRequestTime != null)
                return false;
            if (matchingQueueTime != null ? !matchingQueueTime.equals(that.matchingQueueTime) : that.matchingQueueTime != null)
                return false;
            if (matchingTime != null ? !matchingTime.equals(that.matchingTime) : that.matchingTime != null)
                return false;


            return true;
        }
    }
}
