/*
 * Keeps static state for the whole process: a listener list and the last state and level, which
 * updateStateString changes together. The copy-on-write list lets a listener add or remove itself
 * while being notified. Every listener is called on the caller's thread and receives a null
 * intent.
 */
package dev.prilavo.openvpn3.vpn.logger;

import android.content.Intent;
import android.util.Log;

import com.prilavo.cumilla.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringLookup;
import unnamed.VpnStateLevel;

/**
 * Status hub of the UDP and SOCKS tunnels: keeps the last state and level and tells the state
 * listeners of every change.
 */
public class SkStatus {
    private static final String TAG = "SkStatus";
    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * NOPROCESS and not connected are the starting values, so isTunnelActive is false before any
     * update arrives.
     */
    private static String lastState = "NOPROCESS";
    private static VpnStateLevel lastLevel = VpnStateLevel.LEVEL_NOTCONNECTED;

    public interface StateListener {
        void updateStateUDP(String state, String logmessage, int resid, VpnStateLevel level, Intent intent);
    }

    public static void addStateListener(StateListener listener) {
        // contains uses equals, so a listener added twice is still notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    /** Records the state and level, then tells every listener. */
    public static void updateStateString(String state, String msg, int resid, VpnStateLevel level) {
        lastState = state;
        lastLevel = level;
        // The loop walks a snapshot of the list, so a listener that removes itself during the call
        // does not disturb the iteration.
        for (StateListener listener : listeners) {
            listener.updateStateUDP(state, msg, resid, level, null);
        }
    }

    public static void logError(int resid) {
        // Only the resource id is logged, not the text it stands for.
        Log.e(TAG, "error, string resource " + resid);
    }

    public static String getLastState() {
        return lastState;
    }

    /** True from the first connecting state until the tunnel reports it is not connected. */
    public static boolean isTunnelActive() {
        return lastLevel != VpnStateLevel.LEVEL_NOTCONNECTED;
    }

    /**
     * The string resource for a state name the tunnels report. Main's own name for the VPN
     * permission state maps to state_user_vpn_permission.
     */
    public static int getLocalizedState(String state) {
        // Checked before the switch because a looked-up name is not a constant and cannot be a
        // case label.
        if (state.equals(StringLookup.get(3076971364565910013L))) {
            return R.string.state_user_vpn_permission;
        }
        switch (state) {
            case "WAIT":
                return R.string.state_wait;
            case "CONNECTED":
                return R.string.state_connected;
            case "DISCONNECTED":
                return R.string.state_disconnected;
            case "NOPROCESS":
                return R.string.state_noprocess;
            // Any name not listed, including one in other letter case such as "connected", falls
            // to state_unknown.
            default:
                return R.string.state_unknown;
        }
    }
}
