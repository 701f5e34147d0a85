// A stand-in for the PTT server: packing and unpacking of its binary messages (big-endian, as the
// client's Packet class reads and writes them).
package stubs.pttserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Buf {
    byte[] data;
    int len;
    int pos;

    Buf() {
        data = new byte[1500];
    }

    Buf(byte[] d, int n) {
        data = d;
        len = n;
    }

    Buf u8(int v) {
        grow(1);
        data[len++] = (byte) v;
        return this;
    }

    Buf u16(int v) {
        return u8(v >> 8).u8(v);
    }

    Buf u32(int v) {
        return u16(v >>> 16).u16(v);
    }

    Buf bytes(byte[] b) {
        return bytes(b, 0, b.length);
    }

    Buf bytes(byte[] b, int off, int n) {
        grow(n);
        System.arraycopy(b, off, data, len, n);
        len += n;
        return this;
    }

    Buf latin1(String s) {
        return bytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void grow(int n) {
        if (len + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, len + n));
        }
    }

    boolean room() {
        return pos < len;
    }

    int r8() {
        if (pos >= len) {
            throw new IndexOutOfBoundsException();
        }
        return data[pos++] & 0xff;
    }

    int r16() {
        return (r8() << 8) | r8();
    }

    int r32() {
        return (r16() << 16) | r16();
    }

    byte[] rb(int n) {
        if (pos + n > len) {
            throw new IndexOutOfBoundsException();
        }
        byte[] b = Arrays.copyOfRange(data, pos, pos + n);
        pos += n;
        return b;
    }

    String rLatin1(int n) {
        return new String(rb(n), StandardCharsets.ISO_8859_1);
    }

    byte[] toBytes() {
        return Arrays.copyOf(data, len);
    }
}
