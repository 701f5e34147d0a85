package locator;

import app.eventqueue.EventQueue;
import app.location2.LocationClient;

/**
 * Asks the location service for the locations of a group's members.
 */
public final class RequestGroupLocationsTask extends EventQueue.QueuedEvent {
    public final LocationClient client;
    public final int gid;

    public RequestGroupLocationsTask(LocationClient client, int gid) {
        this.client = client;
        this.gid = gid;
    }

    @Override
    public final void process() {
        client.requestGroupLocations(gid);
    }
}
