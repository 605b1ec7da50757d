package unnamed;

/**
 * Access statistics of one fallback host of the push SDK's host manager.
 */
public final class HostStatInfo {
    /** The host the fallback stands in for. */
    public String host;
    /** The fallback host (name or IP) that was accessed. */
    public String ip;
    /** Its score. */
    public int weight;
    /**
     * Counters start at 0 and are only read by toString here.
     */
    public int successCount;
    public int failureCount;
    /** Sum of the access durations, ms. */
    public long totalCost;
    /** Sum of the bytes moved. */
    public long totalSize;

    public HostStatInfo(String host, String ip, int weight) {
        this.host = host;
        this.ip = ip;
        this.weight = weight;
    }

    @Override
    public String toString() {
        return host + "/" + ip + " w=" + weight + " ok=" + successCount + " fail=" + failureCount
                + " cost=" + totalCost + " size=" + totalSize;
    }
}
