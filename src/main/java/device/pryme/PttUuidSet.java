/*
 * Hash set that holds PrymePttDevice.pttUuid from construction onward.
 */
package device.pryme;

import java.util.HashSet;
import java.util.UUID;

class PttUuidSet extends HashSet<UUID> {
	public PttUuidSet() {
		this.add(PrymePttDevice.pttUuid);
	}
}
