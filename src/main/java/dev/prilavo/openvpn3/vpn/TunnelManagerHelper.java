/*
 * Sends start and stop intents for SocksDNSService. startService on a running service only
 * delivers another start, while stopService stops it however many starts came before.
 */
package dev.prilavo.openvpn3.vpn;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the SOCKS tunnel service.
 */
public class TunnelManagerHelper {
    public static void startSocksHttp(Context context) {
        context.startService(new Intent(context, SocksDNSService.class));
    }

    public static void stopSocksHttp(Context context) {
        context.stopService(new Intent(context, SocksDNSService.class));
    }
}
