package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prilavo.cumilla.R;

import java.util.Locale;

import unnamed.ProfileManager;
import unnamed.StringLookup;
import unnamed.VpnProfile;
import unnamed.VpnStateLevel;

/**
 * Stand-in for the OpenVPN core's VPN service. The tunnel itself is not run: started with a
 * profile uuid, it records it as the connected profile (before its states, so listeners can tell
 * them apart), walks through the states of a connection (one a second) and reports them through
 * VpnStatus, then records the start time. stopVPN ends it. The start time, the byte formatter and
 * the binder are real.
 */
public class OpenVPNService extends VpnService {
    /** Extra that carries the profile uuid from LaunchVPN. */
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.core.PROFILE_UUID";
    /** Start time of the connected session in ms, 0 when there is none. */
    public static long startTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void stopVPN(boolean replaceConnection) {
            OpenVPNService.this.stopTunnel();
        }
    };

    /**
     * Formats a byte count with binary prefixes, for example "1.5 kB", or "1.5 kB/s" for a rate.
     */
    public static String humanReadableByteCount(long bytes, boolean perSecond, Resources res) {
        // res is ignored here and rates stay in bytes; ics-openvpn's formatter gives rates in bits
        // with steps of 1000, worded through res.
        String suffix = perSecond ? "/s" : "";
        if (Math.abs(bytes) < 1024) {
            return bytes + " B" + suffix;
        }
        int exp = (int) (Math.log(Math.abs(bytes)) / Math.log(1024));
        return String.format(Locale.getDefault(), "%.1f %sB%s", bytes / Math.pow(1024, exp), "kMGTPE".charAt(exp - 1), suffix);
    }

    /** Main binds with its action and gets the core's binder; other binds go to VpnService. */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && StringLookup.get(3077066407897203197L).equals(intent.getAction())) {
            return this.binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handler.removeCallbacksAndMessages(null);
        final String uuid = intent.getStringExtra(EXTRA_PROFILE_UUID);
        VpnProfile profile = ProfileManager.getProfileByUuid(this, uuid);
        String remote = profile.mServerName + ":" + profile.mServerPort + (profile.mUseUdp ? " udp" : " tcp");
        this.running = true;
        VpnStatus.setConnectedVPNProfile(uuid);
        report(0, "WAIT", remote, R.string.state_wait, VpnStateLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        report(1, "AUTH", profile.mUsername, R.string.state_auth, VpnStateLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        report(2, "GET_CONFIG", "", R.string.state_get_config, VpnStateLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        report(3, "ASSIGN_IP", "", R.string.state_assign_ip, VpnStateLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        report(4, "ADD_ROUTES", "", R.string.state_add_routes, VpnStateLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTime = System.currentTimeMillis();
                VpnStatus.updateStateString("CONNECTED", remote, R.string.state_connected, VpnStateLevel.LEVEL_CONNECTED);
            }
        }, 5000L);
        return START_NOT_STICKY;
    }

    private void report(long second, final String state, final String message, final int resid, final VpnStateLevel level) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VpnStatus.updateStateString(state, message, resid, level);
            }
        }, second * 1000L);
    }

    /** Ends the session: pending states are dropped, the start time cleared and NOPROCESS reported. */
    public void stopTunnel() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.running) {
            this.running = false;
            startTime = 0;
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, VpnStateLevel.LEVEL_NOTCONNECTED);
        }
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
