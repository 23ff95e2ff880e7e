/*
 * Gives the whole process one shared counter object. Its synchronized methods let tunnel threads
 * and the UI thread add to and read the totals without losing updates.
 */
package dev.prilavo.openvpn3.vpn;

/**
 * Byte totals of the UDP and SOCKS tunnels since the app started; the tunnels add to them and Main
 * reads them once a second.
 */
public class StatisticsGraphData {
    /**
     * Created eagerly with the class, so every caller gets the same counters.
     */
    private static final StatisticsGraphData statisticData = new StatisticsGraphData();
    private final DataTransferStats dataTransferStats = new DataTransferStats();

    public static StatisticsGraphData getStatisticData() {
        return statisticData;
    }

    public DataTransferStats getDataTransferStats() {
        return this.dataTransferStats;
    }

    public static class DataTransferStats {
        private long bytesReceived;
        private long bytesSent;

        public synchronized long getBytesReceived() {
            return this.bytesReceived;
        }

        public synchronized long getBytesSent() {
            return this.bytesSent;
        }

        /**
         * Synchronized because += on a long is not atomic, and two threads adding at the same time
         * could otherwise lose a count.
         */
        public synchronized void addBytesSent(long bytes) {
            this.bytesSent += bytes;
        }
    }
}
