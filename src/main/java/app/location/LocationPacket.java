/*
 * Mutable holder for one packet's sequence number, timestamp, length and three byte arrays.
 */
package app.location;

public final class LocationPacket {

	/*
	 * Data members
	 */

	public int sequenceNumber;
	public int timestamp;
	public int length;
	public byte[] payload;
	public byte[] signature;
	public byte[] checksum;
}
