// Stand-in for the maker's monitoring client tp.monitoring.client, which no registry serves here.
package tp.monitoring.client;

/**
 * Stand-in for the maker's monitoring client (tp.monitoring.client), which no registry serves
 * here: the entry point of the metrics, which {@link #withTags} scopes to a tag set.
 */
public final class Monitor {

    private final TpMonitoring client;

    Monitor(TpMonitoring client) {
        this.client = client;
    }

    /** Metrics under the given tags, a comma-separated list of key=value pairs (e.g. "country=US,k=v"). */
    public TaggedMonitor withTags(String tags) {
        return new TaggedMonitor(client, tags == null ? "" : tags);
    }
}
