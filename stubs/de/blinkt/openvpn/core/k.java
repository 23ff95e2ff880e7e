package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import com.prilavo.cumilla.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.VpnStateLevel;

/**
 * Stand-in for the OpenVPN core's status hub. It keeps the last state and log line, the last
 * connected profile uuid and the traffic history, and tells its state and byte-count listeners of
 * every change.
 */
public class k {
    /** Listener for state changes (s) and for the profile that connected (v). */
    public interface c {
        void s(String state, String logMessage, int resid, VpnStateLevel level, Intent intent);

        void v(String uuid);
    }

    /** Listener for byte totals and their differences since the previous update. */
    public interface a {
        void a(long in, long out, long diffIn, long diffOut);
    }

    /** Uuid of the profile that connected last, in VpnProfile.getState() form. */
    public static String j;
    public static final j m = new j();

    private static final List<c> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<a> byteListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResid = R.string.state_noprocess;
    private static VpnStateLevel lastLevel = VpnStateLevel.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    /** Adds a state listener (once) and tells it the current state. */
    public static void c(c listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
        listener.s(lastState, lastMessage, lastResid, lastLevel, null);
    }

    /** Adds a byte-count listener (once) and tells it the last totals. */
    public static void a(a listener) {
        if (!byteListeners.contains(listener)) {
            byteListeners.add(listener);
        }
        listener.a(lastIn, lastOut, 0, 0);
    }

    /** Removes a listener from both lists. */
    public static void t(c listener) {
        stateListeners.remove(listener);
        byteListeners.remove(listener);
    }

    /** The last log line: the localized state, then the message if there is one. */
    public static String e(Context context) {
        String text = lastResid != 0 ? context.getString(lastResid) : lastState;
        return lastMessage.isEmpty() ? text : text + ": " + lastMessage;
    }

    /** Records a new state and tells the state listeners. */
    public static void u(String state, String message, int resid, VpnStateLevel level) {
        lastState = state;
        lastMessage = message == null ? "" : message;
        lastResid = resid;
        lastLevel = level;
        for (c listener : stateListeners) {
            listener.s(state, lastMessage, resid, level, null);
        }
    }

    /** Records the profile that connected and tells the state listeners. */
    public static void v(String uuid) {
        j = uuid;
        for (c listener : stateListeners) {
            listener.v(uuid);
        }
    }

    /**
     * Records new byte totals: the differences to the previous totals, one history sample, then
     * the byte listeners are told.
     */
    public static void x(long in, long out) {
        long diffIn;
        long diffOut;
        synchronized (k.class) {
            diffIn = in - lastIn;
            diffOut = out - lastOut;
            lastIn = in;
            lastOut = out;
        }
        m.a(in, out);
        for (a listener : byteListeners) {
            listener.a(in, out, diffIn, diffOut);
        }
    }
}
