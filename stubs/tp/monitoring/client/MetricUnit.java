// Stand-in for the maker's monitoring client tp.monitoring.client, which no registry serves here.
package tp.monitoring.client;

/**
 * Stand-in for the maker's monitoring client (tp.monitoring.client), which no registry serves
 * here: the unit of a recorded value (the app records with NONE).
 */
public enum MetricUnit {
    NONE
}
