// Stand-in for the maker's monitoring client tp.monitoring.client, which no registry serves here.
package tp.monitoring.client;

/**
 * Stand-in for the maker's monitoring client (tp.monitoring.client), which no registry serves
 * here: counts and records metrics under one tag set; {@link TpMonitoring#flush()} writes them out.
 */
public final class TaggedMonitor {

    private final TpMonitoring client;
    private final String tags;

    TaggedMonitor(TpMonitoring client, String tags) {
        this.client = client;
        this.tags = tags;
    }

    /** Adds {@code value} to the counter of {@code name} under these tags. */
    public void count(String name, int value) {
        client.count(name, tags, value);
    }

    /** Records one value of {@code name} under these tags (count, sum, min and max are kept). */
    public void record(String name, double value, MetricUnit unit) {
        client.record(name, tags, value, unit == null ? MetricUnit.NONE : unit);
    }
}
