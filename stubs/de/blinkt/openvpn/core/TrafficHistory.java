package de.blinkt.openvpn.core;

import java.util.LinkedList;

/**
 * Stand-in for the OpenVPN core's traffic history: the byte totals recorded by
 * VpnStatus.updateByteCount, one sample per call, the oldest dropped past five minutes of
 * one-second samples. Readers lock on the history.
 */
public class TrafficHistory {
    /**
     * ics-openvpn also keeps minute and hour lists; this stub keeps only the newest 300 samples.
     */
    private static final int MAX_SAMPLES = 300;

    public final LinkedList<TrafficDatapoint> samples = new LinkedList<>();

    /** One sample: the time it was taken and the byte totals in and out at that time. */
    public static class TrafficDatapoint {
        public final long timestamp;
        public final long in;
        public final long out;

        public TrafficDatapoint(long timestamp, long in, long out) {
            this.timestamp = timestamp;
            this.in = in;
            this.out = out;
        }
    }

    public synchronized void add(long in, long out) {
        samples.add(new TrafficDatapoint(System.currentTimeMillis(), in, out));
        while (samples.size() > MAX_SAMPLES) {
            samples.removeFirst();
        }
    }
}
