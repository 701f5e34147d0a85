/*
 * Serialises values into a byte buffer and parses them back out. Pack methods append big-endian
 * integers, raw bytes and strings at len and throw IndexOutOfBoundsException before writing if the
 * buffer would overflow; unpack methods read forward from a separate cursor, loc, and throw when a
 * read would pass len. Because the two positions are independent, a packet built with pack calls
 * can be read from its start after reset. use and unUse keep a synchronized reference count that
 * refuses to go below zero.
 */
package com.milalia.eptt.core.common;

import java.util.Arrays;

// CHECKSTYLE:OFF PublicCount FinalClass
public class Packet {
    public static final int PACKET_SIZE = 1500;
    private int useCount = 0;
    public byte[] data;
    /**
     * Number of filled bytes: the next pack writes at this index and every unpack treats it as the
     * end of readable data.
     */
    public int len = 0;
    public int pktNum = 0;
    public boolean signed = false;

    /**
     * Read cursor; each unpack starts here and advances it past what it consumed.
     */
    public int loc = 0;

    public Packet() {
        data = new byte[PACKET_SIZE];
    }

    public Packet(final int packetSize) {
        data = new byte[packetSize];
    }

    /**
     * Equal only when len, signed and the whole data arrays match, so bytes beyond len and the
     * array capacity also count; hashCode uses data alone, which keeps equal packets hashing
     * alike.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Packet)) {
            return false;
        }

        final Packet pkt = (Packet)o;
        if (this.len != pkt.len) {
            return false;
        }

        if (this.signed != pkt.signed) {
            return false;
        }

        //Compare the data
        return Arrays.equals(this.data, pkt.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }


    public int getUseCount() {
        return this.useCount;
    }

    /**
     * Rewinds only the read cursor; len and data stay, so the same contents can be parsed again.
     * Always returns true.
     */
    public boolean reset() {
        this.loc = 0;
        return true;
    }

    /**
     * True while at least one filled byte remains unread.
     */
    public boolean room() {
        return this.loc < this.len;
    }

    /**
     * Writes the string's bytes with no terminating zero, so a string later read by unpackString
     * must be followed by pack8(0).
     */
    public void packString(final String s) throws IndexOutOfBoundsException {
        byte[] tmp = Helpers.stringToByteArray(s);
        int l = s.length();

        /* Check buffer overrun */
        if (len + l > data.length) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < l; i++) {
            data[len++] = tmp[i];
        }
    }

    /**
     * Encodes with the named charset and counts the encoded bytes, so one character may take
     * several bytes.
     */
    public void packString(final String s, final String charset)
            throws IndexOutOfBoundsException {
        byte[] tmp = Helpers.stringToByteArray(s, charset);
        int l = tmp.length;

        /* Check buffer overrun */
        if (len + l > data.length) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < l; i++) {
            data[len++] = tmp[i];
        }
    }


    /**
     * Writes exactly size bytes: "AB" with size 4 gives 'A','B',0,0, while "ABCDEF" with size 4
     * keeps 'A' to 'D' with no zero. The capacity check uses size, so nothing is written when the
     * field would not fit.
     */
    public void packFixedString(final String s, final int size)
            throws IndexOutOfBoundsException {
        byte[] tmp = Helpers.stringToByteArray(s);
        int l = s.length();

        /* Check buffer overrun */
        if (len + size > data.length) {
            throw new IndexOutOfBoundsException();
        }

        // If input string exceeds fixed size, limit it to size
        if (l > size) {
            l = size;
        }

        for (int i = 0; i < l; i++) {
            data[len++] = tmp[i];
        }

        for (; l < size; l++) {
            data[len++] = 0;
        }
    }

    /**
     * Truncation cuts the encoded bytes at size, which can split a multi-byte character.
     */
    public void packFixedString(final String s, final int size, final String charset)
            throws IndexOutOfBoundsException {
        byte[] tmp = Helpers.stringToByteArray(s, charset);
        int l = tmp.length;

        /* Check buffer overrun */
        if (len + size > data.length) {
            throw new IndexOutOfBoundsException();
        }

        // If input string exceeds fixed size, limit it to size
        if (l > size) {
            l = size;
        }

        for (int i = 0; i < l; i++) {
            data[len++] = tmp[i];
        }

        for (; l < size; l++) {
            data[len++] = 0;
        }
    }


    /**
     * Keeps only the low 8 bits, so pack8(0x1FF) stores 0xFF.
     */
    public void pack8(final int v) throws IndexOutOfBoundsException {
        if ((this.len + 1) > this.data.length) {
            throw new IndexOutOfBoundsException();
        }

        this.data[this.len++] = (byte) (v & 0xff);
    }

    /**
     * Stores the low 16 bits high byte first: 0x1234 becomes 0x12 then 0x34; higher bits are
     * dropped.
     */
    public void pack16(final int v) throws IndexOutOfBoundsException {
        if ((this.len + 2) > this.data.length) {
            throw new IndexOutOfBoundsException();
        }

        byte b;
        b = (byte) ((v >> 8) & 0xff);

        this.data[this.len++] = b;
        b = (byte) (v & 0xff);
        this.data[this.len++] = b;
    }

    /**
     * Stores all four bytes most significant first: 0x01020304 becomes 01 02 03 04.
     */
    public void pack32(final int v) throws IndexOutOfBoundsException {
        if ((this.len + 4) > this.data.length) {
            throw new IndexOutOfBoundsException();
        }

        byte b;
        b = (byte) ((v >> 24) & 0xff);
        this.data[this.len++] = b;
        b = (byte) ((v >> 16) & 0xff);
        this.data[this.len++] = b;
        b = (byte) ((v >> 8) & 0xff);
        this.data[this.len++] = b;
        b = (byte) (v & 0xff);
        this.data[this.len++] = b;
    }

    /**
     * Copies len bytes of d starting at offset; the parameter hides the field, so this.len is the
     * write position here.
     */
    public void packData(final byte[] d, final int offset, final int len) throws IndexOutOfBoundsException {
        if ((this.len + len) > this.data.length) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < len; i++) {
            this.data[this.len++] = d[offset + i];
        }
    }

    /**
     * Reads from loc up to a zero byte and leaves loc just past that zero; if no zero appears
     * before len it throws and loc stays where it was.
     */
    public String unpackString() throws IndexOutOfBoundsException {
        final int start = this.loc;
        int end = start;

        while ((this.data[end] != 0) && end < this.len) {
            end++;
        }

        if (end >= this.len) {
            throw new IndexOutOfBoundsException();
        }

        final int l = end - start;
        final String s = Helpers.byteArrayToString(this.data, start, l);
        this.loc = end + 1;
        return s;
    }

    public String unpackString(final String charset) throws IndexOutOfBoundsException {
        final int start = this.loc;
        int end = start;

        while ((this.data[end] != 0) && end < this.len) {
            end++;
        }

        if (end >= this.len) {
            throw new IndexOutOfBoundsException();
        }

        final int l = end - start;
        final String s = Helpers.byteArrayToString(this.data, start, l, charset);
        this.loc = end + 1;
        return s;
    }


    /**
     * Consumes exactly size bytes and returns those before the first zero: with bytes 'A','B',0,0
     * and size 4 it returns "AB" and moves loc by 4.
     */
    public String unpackFixedString(final int size) throws IndexOutOfBoundsException {
        int start = this.loc;

        // If start is already past size, (ie. No source bytes for this field) this
        // will throw IndexOutOfBoundsException
        if ((this.loc + size) > this.len) {
            throw new IndexOutOfBoundsException();
        }

        int end = start;
        while (end < start + size && this.data[end] != 0) {
            end++;
        }

        final int l = end - start;
        final String s = Helpers.byteArrayToString(this.data, start, l);
        this.loc = start + size;

        return s;
    }

    public String unpackFixedString(final int size, final String charset)
            throws IndexOutOfBoundsException {
        int start = this.loc;

        // If start is already past size, (ie. No source bytes for this field) this
        // will throw IndexOutOfBoundsException
        if ((this.loc + size) > this.len) {
            throw new IndexOutOfBoundsException();
        }

        int end = start;
        while (end < start + size && this.data[end] != 0) {
            end++;
        }

        final int l = end - start;
        final String s = Helpers.byteArrayToString(this.data, start, l, charset);
        this.loc = start + size;

        return s;
    }

    /**
     * Returns 0 to 255, since the mask undoes the sign extension of a Java byte.
     */
    public int unpack8() throws IndexOutOfBoundsException {
        /* Check underflow */
        if ((this.loc + 1) > this.len) {
            throw new IndexOutOfBoundsException();
        }

        return this.data[this.loc++] & 0xff;
    }

    /**
     * Rebuilds a 16-bit value high byte first, in the range 0 to 65535.
     */
    public int unpack16() throws IndexOutOfBoundsException {
        /* Check underflow */
        if ((this.loc + 2) > this.len) {
            throw new IndexOutOfBoundsException();
        }

        return ((this.data[this.loc++] & 0xff) << 8) + (this.data[loc++] & 0xff);
    }

    /**
     * Shifts in four bytes high first; a top byte of 0x80 or more makes the result negative, e.g.
     * FF FF FF FF gives -1.
     */
    public int unpack32() throws IndexOutOfBoundsException {
        int t;
        /* Check underflow */
        if ((this.loc + 4) > this.len) {
            throw new IndexOutOfBoundsException();
        }

        t = (this.data[this.loc++] & 0xff);
        t = ((t << 8) + (this.data[this.loc++] & 0xff));
        t = ((t << 8) + (this.data[this.loc++] & 0xff));
        t = ((t << 8) + (this.data[this.loc++] & 0xff));

        return t;
    }

    /**
     * Returns a new array holding the next len bytes and advances loc by len; the local array
     * hides the field data.
     */
    public byte[] unpackData(final int len) throws IndexOutOfBoundsException {
        int cnt = 0;

        /* Check underflow */
        if ((this.loc + len) > this.len) {
            throw new IndexOutOfBoundsException();
        }

        byte[] data = new byte[len];

        while (cnt < len) {
            data[cnt++] = this.data[loc++];
        }

        return data;
    }

    public synchronized void use() {
        this.useCount++;
    }

    /**
     * Throws RuntimeException naming pktNum when the count is already zero, so more unUse than use
     * calls are reported instead of driving the count negative.
     */
    public synchronized void unUse() throws RuntimeException {
        if (this.useCount <= 0) {
            throw new RuntimeException(new StringBuilder().append("Double Free Packet: ").append(this.pktNum).toString());
        }
        this.useCount--;
    }
}
