// Stand-in for the Adjust SDK (adjust-android), which no registry serves here.
package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK, which no registry serves here: an event, named by its
 * event token.
 */
public class AdjustEvent {

    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
