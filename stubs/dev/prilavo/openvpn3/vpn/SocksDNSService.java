package dev.prilavo.openvpn3.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prilavo.cumilla.R;

import dev.prilavo.openvpn3.vpn.logger.SkStatus;

import java.util.Locale;

import unnamed.PrefsHelper;
import unnamed.VpnStateLevel;

/**
 * Stand-in for the SOCKS-over-HTTP and DNS tunnel engine. It opens no socket: on start it reports
 * WAIT for the stored target host, a second later counts the stored payload as sent, reports
 * CONNECTED, tells the socks listener and then calls the tun listener once a second. On destroy it
 * tells the socks listener and reports DISCONNECTED.
 */
public class SocksDNSService extends Service {
    private static TunListener tunListener;
    /** Time the tunnel came up in ms, 0 when it is down. */
    private static long startTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (tunListener != null) {
                tunListener.updateBytesTime();
            }
            SocksDNSService.this.handler.postDelayed(this, 1000L);
        }
    };

    public interface TunListener {
        void updateBytesTime();
    }

    public static void setTunListener(TunListener listener) {
        tunListener = listener;
    }

    /** Time since the tunnel came up as HH:MM:SS, zeros while it is down. */
    public static String getTime() {
        long elapsed = startTime == 0 ? 0 : (System.currentTimeMillis() - startTime) / 1000L;
        return String.format(Locale.US, "%02d:%02d:%02d", elapsed / 3600, elapsed / 60 % 60, elapsed % 60);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handler.removeCallbacksAndMessages(null);
        PrefsHelper prefs = PrefsHelper.getInstance(this);
        final String target = prefs.getTargetHost();
        final String payload = prefs.getPayload();
        SkStatus.updateStateString("WAIT", target, R.string.state_wait, VpnStateLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatisticsGraphData.getStatisticData().getDataTransferStats().addBytesSent(payload.getBytes().length);
                startTime = System.currentTimeMillis();
                SkStatus.updateStateString("CONNECTED", target, R.string.state_connected, VpnStateLevel.LEVEL_CONNECTED);
                DNSTunnelThread.socksStarted();
                SocksDNSService.this.tick.run();
            }
        }, 1000L);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        startTime = 0;
        DNSTunnelThread.socksStopped();
        SkStatus.updateStateString("DISCONNECTED", "", R.string.state_disconnected, VpnStateLevel.LEVEL_NOTCONNECTED);
        super.onDestroy();
    }
}
