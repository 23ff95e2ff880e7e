package de.blinkt.openvpn.core;

import java.util.LinkedList;

/**
 * Stand-in for the OpenVPN core's traffic history: the byte totals recorded by k.x, one sample per
 * call, the oldest dropped past five minutes of one-second samples. Readers lock on the history.
 */
public class j {
    private static final int MAX_SAMPLES = 300;

    public final LinkedList<c> c = new LinkedList<>();

    /** One sample: the time it was taken and the byte totals in (d) and out (e) at that time. */
    public static class c {
        public final long a;
        public final long d;
        public final long e;

        public c(long time, long in, long out) {
            this.a = time;
            this.d = in;
            this.e = out;
        }
    }

    public synchronized void a(long in, long out) {
        c.add(new c(System.currentTimeMillis(), in, out));
        while (c.size() > MAX_SAMPLES) {
            c.removeFirst();
        }
    }
}
