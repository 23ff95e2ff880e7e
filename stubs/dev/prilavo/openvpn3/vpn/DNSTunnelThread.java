package dev.prilavo.openvpn3.vpn;

/**
 * Stand-in for the SOCKS engine's DNS tunnel thread. Here it only holds the socks listener, which
 * SocksDNSService tells when the SOCKS tunnel comes up or goes down.
 */
public class DNSTunnelThread {
    private static SocksListener socksListener;

    public interface SocksListener {
        void startSocksOpenVPN();

        void stopSocksOpenVPN();
    }

    public static void setSocksListener(SocksListener listener) {
        socksListener = listener;
    }

    static void socksStarted() {
        if (socksListener != null) {
            socksListener.startSocksOpenVPN();
        }
    }

    static void socksStopped() {
        if (socksListener != null) {
            socksListener.stopSocksOpenVPN();
        }
    }
}
