package dev.prilavo.openvpn3.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prilavo.cumilla.R;

import dev.prilavo.openvpn3.vpn.logger.SkStatus;

import unnamed.PrefsHelper;
import unnamed.VpnStateLevel;

/**
 * Stand-in for the UDP tunnel engine of modes 7 and 8. It opens no socket: on start it reports WAIT
 * for the stored target host and starts the SOCKS service that carries the traffic (which starts
 * OpenVPN through the socks listener); on destroy it reports DISCONNECTED.
 */
public class UDPThread extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SkStatus.updateStateString("WAIT", "udp " + PrefsHelper.getInstance(this).getTargetHost(), R.string.state_wait,
                VpnStateLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        TunnelManagerHelper.startSocksHttp(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        SkStatus.updateStateString("DISCONNECTED", "", R.string.state_disconnected, VpnStateLevel.LEVEL_NOTCONNECTED);
        super.onDestroy();
    }
}
