/*
 * Loads bundled beep clips as raw PCM. loadBeep opens a classpath resource by file name, and
 * readPcmSamples reads all its bytes and swaps each 16-bit sample from little-endian to big-endian
 * order. getBeepFileNames returns a new array of the clip names a caller can pass to loadBeep.
 * appendField is a small logging helper.
 */
package app.audio2;

import com.milalia.eptt.jcommon.Debugger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class BeepLoader {

    /**
     * Appends value to the builder and logs the whole text under tag; HeadsetReceiver uses it to
     * finish its state log line.
     */
    public static void appendField(StringBuilder builder, int value, String tag) {
        Debugger.i(tag, builder.append(value).toString());
    }

    /**
     * Returns null for a null stream. Otherwise the whole stream must fit in the 128000-byte
     * buffer, and the stream is closed once it reaches end of file.
     */
    public static byte[] readPcmSamples(InputStream stream) throws IOException {
        if (stream != null) {
            byte[] tempb = new byte[128000];
            DataInputStream in0 = new DataInputStream(stream);
            int i = 0;
            while (true) {
                try {
                    tempb[i++] = in0.readByte();
                } catch (EOFException e) {
                    break;
                }
            }
            in0.close();
            // i is one past the number of bytes read; swap each little-endian sample to big-endian
            byte[] newb = new byte[i - 1];
            // Example: input bytes 0x34 0x12 give s = 0x1234, which is stored as 0x12 0x34. With
            // an odd byte count the last byte is not copied and stays 0 in newb. An empty stream
            // gives an empty array.
            for (int ix = 0; ix < (i - 1) / 2; ix++) {
                short s = (short) (((tempb[2 * ix + 1] & 0xff) << 8) |
                        (tempb[2 * ix] & 0xff));
                newb[2 * ix] = (byte) (s >> 8);
                newb[2 * ix + 1] = (byte) (s & 0xff);
            }
            tempb = newb;

            return tempb;
        } else
            Debugger.w("AF", "stream is null");
        return null;
    }

    /**
     * Returns null when the resource is missing, because readPcmSamples returns null for a null
     * stream. Read errors are logged and not thrown, so callers must check for null.
     */
    public static byte[] loadBeep(String filename) {
        InputStream resource = BeepLoader.class.getResourceAsStream("/com/milalia/eptt/android/common/audio/beeps/" + filename);
        byte[] pcm = null;
        try {
            pcm = readPcmSamples(resource);
        } catch (IOException e) {
            Debugger.i("AF", "Could not find beep resource: " + filename);
            Debugger.e("AF", "loadClip threw up: ", e);
            e.printStackTrace();
        }
        return pcm;
    }

    public static String[] getBeepFileNames() {
        return new String[]{
                "call-start.pcm",
                "floor-deny.pcm",
                "floor-taken.pcm",
                "floor-revoke.pcm",
                "floor-idle.pcm",
                "floor-grant.pcm",
                "call-lost.pcm",
                "new-msg.pcm",
                "busy-bonk.pcm",
                "klaxon.pcm",
                "bloop.pcm",
                "ready.pcm",
                "not-ready.pcm",
                "call-start-nb.pcm",
                "floor-deny-nb.pcm",
                "floor-taken-nb.pcm",
                "floor-revoke-nb.pcm",
                "floor-idle-nb.pcm",
                "floor-grant-nb.pcm",
                "klaxon-nb.pcm",
                "bloop-nb.pcm"};
    }
}
