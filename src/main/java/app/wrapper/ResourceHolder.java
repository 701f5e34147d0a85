/*
 * Holds one Payload in a public field that can be replaced after construction.
 */
package app.wrapper;

import app.payload.Payload;

public final class ResourceHolder {
    public Payload resource;

    public ResourceHolder(Payload resource) {
        this.resource = resource;
    }
}
