package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prilavo.cumilla.R;

import unnamed.PrefsHelper;
import unnamed.StringLookup;
import unnamed.VpnStateLevel;

/**
 * Stand-in for the OpenVPN core's HTTP injector engine (payload, SNI, SSH forward and proxy, modes
 * 0 to 5). It opens no socket: it reads the settings Main stored in PrefsHelper and reports its
 * steps, one a second, to the bound listener on the main thread and through VpnStatus. The status
 * lines carry the progress words Main looks for (the StringLookup ids of its updateProgressFromStatus
 * and setStatusText), so the progress circle follows them. stopInjector() stops it.
 */
public class InjectorService extends Service {
    /** Listener for the injector's status lines. */
    public interface StatusListener {
        void addStatus(String status);
    }

    /** The binder a bound client gets; it hands out the service itself. */
    public final class LocalBinder extends Binder {
        public InjectorService service = InjectorService.this;
    }

    public StatusListener listener;

    private final LocalBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handler.removeCallbacksAndMessages(null);
        PrefsHelper prefs = PrefsHelper.getInstance(this);
        int mode = prefs.getTunnelMode();
        final String host = prefs.getHost();
        String tunnel = mode == 2 || mode == 5 ? "ssh " + prefs.getForwardHost() + ":" + prefs.getForwardPort() : host;
        String[] steps = {
                StringLookup.get(3076970539932189181L) + " mode " + mode + " " + prefs.getProtocol() + " " + host,
                StringLookup.get(3076970471212712445L) + " " + prefs.getHttpRequest().split("\\R", 2)[0],
                StringLookup.get(3076970406788203005L) + " " + tunnel,
                StringLookup.get(3076970282234151421L) + " " + StringLookup.get(3076970625831535101L) + " " + host};
        this.running = true;
        VpnStatus.updateStateString("WAIT", host, R.string.state_wait, VpnStateLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        for (int i = 0; i < steps.length; i++) {
            final String status = steps[i];
            final boolean last = i == steps.length - 1;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InjectorService.this.report(status);
                    if (last) {
                        VpnStatus.updateStateString("CONNECTED", host, R.string.state_connected, VpnStateLevel.LEVEL_CONNECTED);
                    }
                }
            }, 1000L * (i + 1));
        }
        return START_NOT_STICKY;
    }

    private void report(String status) {
        if (this.listener != null) {
            this.listener.addStatus(status);
        }
    }

    /** Stops the injector: pending steps are dropped and, if it was running, the stop is reported. */
    public void stopInjector() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.running) {
            this.running = false;
            this.report(StringLookup.get(3076970338068726269L) + " stopped");
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, VpnStateLevel.LEVEL_NOTCONNECTED);
        }
    }

    @Override
    public void onDestroy() {
        this.stopInjector();
        super.onDestroy();
    }
}
