/*
 * Reads a file of length-prefixed frames and hands them out one at a time as Blocks that a
 * BlobSource owner allocates, tags and measures. Each frame is a version byte, a data length and a
 * padding length, followed by that many data and padding bytes. While fewer than MAX_PENDING units
 * are queued, getNextBlob reads ahead in chunks, then moves the head of the queue onto a history
 * list of about HISTORY_SIZE units, so skipReverse can step back without rereading. Position,
 * history and pending totals are counted in the owner's measure units, not file bytes.
 */
package com.milalia.eptt.jcommon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import app.core.ByteQueue.Block;
import app.core.DebugLog;

public class FrameInputStream {
    public interface BlobSource {
        Block allocateBlob();

        int measure(Block blob);

        boolean tagBlob(int version, Block blob);
    }

    private File file;

    private ArrayList<Block> queuedBlobs;
    private ArrayList<Block> historyBlobs;

    private BufferedInputStream stream;

    private int position = 0;               // position of delivered data
    private int historyBytes = 0;           // measure of history blobs
    private int pendingBytes = 0;           // measure of pending blobs

    private BlobSource owner;
    /**
     * Size of the last parsed frame, header included; each read fills a scratch buffer of 100 such
     * frames. A kept frame has at least one data byte, so this never drops below 4. That gives at
     * least 400 bytes, always enough for a leftover partial frame, which is at most 257 bytes.
     */
    private int packetSize = 179;
    private byte[] leftover = null;

    private static final int HISTORY_SIZE = 1000;
    private static final int MAX_PENDING  = 950;

    public FrameInputStream(File file, BlobSource src) {
        DebugLog.debug0(8, "FIS: start");

        this.file = file;
        this.owner = src;

        queuedBlobs = new ArrayList<>();
        historyBlobs = new ArrayList<>();
        try {
            DebugLog.debug0(32, "FIS: start: file=" + file.getName() + ", len=" + file.length());
            stream = new BufferedInputStream(new FileInputStream(file));
        } catch (Exception e) {
            DebugLog.debug0(1, "FIS: Fail FileInputStream: "+ e);
            stream = null;
        }
    }

    public synchronized boolean isDataAvailable() {
        if (queuedBlobs.size() > 0) return true;

        int nb = -1;
        try {
            nb = (stream != null) ? stream.available() : 0;
        } catch (Exception e) {
            DebugLog.debug0(8, "FIS: Fail available: " + e);
        }

        return nb > 0;
    }

    /**
     * Moves back by n measure units. Within the history window, delivered blobs go back
     * newest-first to the front of the queue until position is at or below the target, so it can
     * land short of it. For example, with three history blobs of 20 at position 60, n=30 moves two
     * and lands at 20. A target before the window reopens the file and replays forward; a negative
     * target just reopens at 0.
     */
    public synchronized boolean skipReverse(int n) throws Exception {
        int newPos = position - n;
        DebugLog.debug0(8, "FIS: skipReverse by " + n);
        boolean rval = true;
        if (newPos < 0) {
            rval = reset();
            if (!rval) DebugLog.debug0(2, "FIS: skipReverse Fail reset by " + n);
        } else if (newPos < (position - historyBytes)) {
            rval = reset();
            if (rval) {
                rval = skipForward(newPos);
            } else {
                DebugLog.debug0(2, "FIS: skipReverse Fail skipForward reset by " + n);
            }
        } else {
            // we will move blobs out of history to queued
            int index = historyBlobs.size() - 1;
            while (position > newPos && index >= 0) {
                Block qb = historyBlobs.get(index);
                int bytes = qb.mark;
                historyBlobs.remove(index);
                queuedBlobs.add(0, qb);
                index--;
                pendingBytes += bytes;
                historyBytes -= bytes;
                position -= bytes;
            }
        }
        return rval;
    }

    /**
     * Returns null when nothing is queued and the read adds no complete frame, as at end of file.
     */
    public synchronized Block getNextBlob() throws Exception {
        Block b = null;

        DebugLog.debug0(8, "FIS:  getNextBlob frameCount=" + position);

        DebugLog.debug0(8, "FIS: fill, eps=" + packetSize + ", ffc=" + pendingBytes + ", fis=" + stream);
        if (pendingBytes < MAX_PENDING && stream != null) {
            int SCRATCH = 100;
            byte[] scratch = new byte[SCRATCH  * packetSize];

            // Put back the partial frame saved by the previous read
            int loff = 0;
            int read;
            int valid;
            boolean isEOF;
            if (leftover != null) {
                System.arraycopy(leftover, 0, scratch, 0, leftover.length);
                loff = leftover.length;
                leftover = null;
            }

            // read may return fewer bytes than asked for; only complete frames are parsed, and the
            // tail becomes leftover.
            read = stream.read(scratch, loff, scratch.length - loff);
            isEOF = (read <= 0);

            // at EOF the saved partial frame is not parsed again
            valid = (read > 0) ? loff + read : read;
            int p = 0;
            boolean linkEnd = false;
            while (p + 3 <= valid && !linkEnd) {
                int version = scratch[p] & 0xFF;
                int ll = scratch[p + 1] & 0xFF;
                int pl = scratch[p + 2] & 0xFF;
                int vd = ll + pl;
                // Frames already queued by this call stay queued when this throws.
                if (vd > 255) throw new java.lang.Exception("FrameInputStream.fill: failed len=" + ll + ", padLen=" + pl);

                if ((p + 3 + ll + pl) <= valid) {
                    if (ll == 0) {
                        // zero length blob: drop it
                        DebugLog.debug0(2, "FIS: got a 0 length blob. Drop it");
                        // The padding bytes are skipped along with the empty frame.
                        p += (3 + ll + pl);
                        continue;
                    }
                    Block vb = owner.allocateBlob();

                    // readPos and writePos carry the data and padding lengths, while data holds
                    // both parts together.
                    vb.readPos = ll;
                    vb.writePos = pl;
                    vb.data = new byte[vd];
                    System.arraycopy(scratch, p + 3, vb.data, 0, vd);
                    p += (3 + ll + pl);
                    // measure sees the block only after the owner has tagged it with the version.
                    owner.tagBlob(version, vb);
                    vb.mark = owner.measure(vb);
                    queuedBlobs.add(vb);
                    pendingBytes += vb.mark;
                    packetSize = 3 + vb.readPos + vb.writePos;
                } else {
                    // We just read a partial frame. We need to save
                    // it for the next call to fill.
                    linkEnd = true;
                }
            }
            if (p < valid && !isEOF) {
                // save off the last set of bytes for the next fill.
                DebugLog.debug0(8, "FIS: did not get whole packet. save for later, len=" + (valid - p));
                leftover = new byte[valid - p];
                System.arraycopy(scratch, p, leftover, 0, valid - p);
            } else if (p < valid) {
                // Sadly we got EOF and we just read a partial
                // frame.  OK, play the game and return what frames
                // we did get
                DebugLog.debug3(2, "FIS: Yikes hit EOF and have data left over! ", p, " < ", valid);
            }
        }

        if (queuedBlobs.size() > 0) {
            b = queuedBlobs.get(0);
            int bytes = b.mark;

            queuedBlobs.remove(0);
            historyBlobs.add(b);
            pendingBytes -= bytes;
            historyBytes += bytes;
            position += bytes;

            // Keeps history at or below 1000 units by dropping the oldest blobs: a total of 1010
            // with an oldest blob of 40 drops to 970.
            while (historyBytes > HISTORY_SIZE && historyBlobs.size() > 0) {
                Block qb = historyBlobs.get(0);
                historyBlobs.remove(0);
                historyBytes -= qb.mark;
            }
        }

        return b;
    }

    public synchronized int getPosition() {
        DebugLog.debug0(8, "FIS: getPosition: " + position);
        return position;
    }

    /**
     * Clears the queues, leftover and position, then reopens the file at its start. Returns false
     * if the file cannot be opened; stream stays null and getNextBlob returns null.
     */
    public synchronized boolean reset() {
        DebugLog.debug0(8, "FIS: reset");
        close();
        try {
            DebugLog.debug0(32, "FIS: reset: file=" + file.getName() + ", len=" + file.length());
            stream = new BufferedInputStream(new FileInputStream(file));
        } catch (Exception e) {
            DebugLog.debug0(1, "FIS: reset Fail new: " + e);
            stream = null;
        }
        return stream != null;
    }

    /**
     * loc is relative and counted in measure units. Delivers blobs until position passes the
     * target, possibly overshooting by part of a blob, and returns false if the blobs run out
     * first.
     */
    public synchronized boolean skipForward(int loc) throws Exception {
        DebugLog.debug0(8, "FIS: skipForward by " + loc);
        int pos = position + loc;
        Block b;
        while (position < pos) {
            b = this.getNextBlob();
            if (b == null) return false;
        }

        return true;
    }

    public synchronized void close() {
        DebugLog.debug0(8, "FIS: close");
        historyBlobs.clear();
        queuedBlobs.clear();
        position = 0;
        historyBytes = 0;
        pendingBytes = 0;
        leftover = null;
        try {
            stream.close();
        } catch (Exception e) {
            DebugLog.debug0(1, "FIS: close Fail: "+ e);
        } finally {
            stream = null;
        }
    }
}
