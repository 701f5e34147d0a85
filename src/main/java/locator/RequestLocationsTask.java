package locator;

import app.eventqueue.EventQueue;
import app.location2.LocationClient;

/**
 * Asks the location service for the locations of the given users (null: every contact).
 */
public final class RequestLocationsTask extends EventQueue.QueuedEvent {
    public final LocationClient client;
    public final int[] userIds;

    public RequestLocationsTask(LocationClient client, int[] userIds) {
        this.client = client;
        this.userIds = userIds;
    }

    @Override
    public final void process() {
        client.requestLocations(userIds);
    }
}
