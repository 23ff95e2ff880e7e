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
public class VpnStatus {
    /** Listener for state changes and for the profile that connected. */
    public interface StateListener {
        void updateState(String state, String logMessage, int resid, VpnStateLevel level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    /** Listener for byte totals and their differences since the previous update. */
    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /** Uuid of the profile that connected last, in VpnProfile.getUUIDString() form. */
    public static String lastConnectedUuid;
    public static final TrafficHistory trafficHistory = new TrafficHistory();

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResid = R.string.state_noprocess;
    private static VpnStateLevel lastLevel = VpnStateLevel.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    /** Adds a state listener (once) and tells it the current state. */
    public static void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
        listener.updateState(lastState, lastMessage, lastResid, lastLevel, null);
    }

    /** Adds a byte-count listener (once) and tells it the last totals. */
    public static void addByteCountListener(ByteCountListener listener) {
        if (!byteListeners.contains(listener)) {
            byteListeners.add(listener);
        }
        listener.updateByteCount(lastIn, lastOut, 0, 0);
    }

    /** Removes a listener from both lists. */
    public static void removeListener(StateListener listener) {
        stateListeners.remove(listener);
        byteListeners.remove(listener);
    }

    /** The last log line: the localized state, then the message if there is one. */
    public static String getLastCleanLogMessage(Context context) {
        String text = lastResid != 0 ? context.getString(lastResid) : lastState;
        return lastMessage.isEmpty() ? text : text + ": " + lastMessage;
    }

    /** Records a new state and tells the state listeners. */
    public static void updateStateString(String state, String message, int resid, VpnStateLevel level) {
        lastState = state;
        lastMessage = message == null ? "" : message;
        lastResid = resid;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            listener.updateState(state, lastMessage, resid, level, null);
        }
    }

    /** Records the profile that connected and tells the state listeners. */
    public static void setConnectedVPNProfile(String uuid) {
        lastConnectedUuid = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    /**
     * Records new byte totals: the differences to the previous totals, one history sample, then
     * the byte listeners are told.
     */
    public static void updateByteCount(long in, long out) {
        long diffIn;
        long diffOut;
        synchronized (VpnStatus.class) {
            diffIn = in - lastIn;
            diffOut = out - lastOut;
            lastIn = in;
            lastOut = out;
        }
        trafficHistory.add(in, out);
        for (ByteCountListener listener : byteListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
