package device.pryme;

import app.privaren.BleButtonBase;
import java.util.Set;
import java.util.UUID;

/**
 * Pryme Bluetooth Button
 *
 */
public final class PrymePttDevice extends BleButtonBase {

	/*
	 * Data members
	 */

	/*
	 * Bluetooth characteristics
	 */
	public static final UUID serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID pttUuid     = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

// -- Internal state --

	public final Set<UUID> uuids = new PttUuidSet();

// == Methods == 
// -- Public methods --
	@Override
	public final Set<UUID> getServiceUuids() {
		// Returns the same set instance on every call, holding only pttUuid.
		return this.uuids;
	}

	@Override
	public final UUID getCharacteristicUuid() {
		return serviceUuid;
	}

	@Override
	public final String getDeviceName() { return "Pryme"; }

	@Override
	public final boolean hasPttButton() { return true; }

	/**
	 * Detect when the Bluetooth PTT button is pushed and released.
	 * @param data Newly received bytearray of data.
	 */
	@Override
	public final void onDataReceived(final byte[] data) {
		/// ``` 
		/// if not pressed AND data[0] has bit 0x01
		///     pressPtt()
		/// else if pressed AND not data[0] has bit 0x01
		///		releasePtt()
		/// ``` 

		if (!this.pressed && (data[0] & 0x01) == 0x01 ) {
			// Only bit 0x01 of data[0] counts, and data must not be empty. Press and release fire
			// only when the bit differs from pressed, so repeated reports do nothing.
			this.pressPtt();
		} else if (this.pressed && (data[0] & 0x01) == 0) {
			this.releasePtt();
		}
	}

// -- Public constructors --
	public PrymePttDevice() {
		super();
	}
}
