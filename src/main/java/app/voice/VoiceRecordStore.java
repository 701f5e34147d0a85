/*
 * startBurst opens a file named from the call UUID and three numbers, recordBlob appends framed
 * blocks to it, and stopBurst closes it and renames it with a size total and an .opus suffix.
 * endCall closes a call's file without renaming it. The map of open files is the shared state,
 * guarded by the synchronized methods. ensureStorage checks the directory against a size limit and
 * free space, and can delete the oldest files.
 */
package app.voice;

import app.core.AudioRecorder;
import app.core.ByteQueue;
import app.core.DebugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

/**
 * Writes each call's voice bursts to files in dir, with one open file per call UUID. healthy
 * is set when dir exists; without it every call method does nothing. Any write failure turns it
 * off again.
 */
public final class VoiceRecordStore implements AudioRecorder {
    public boolean healthy;
    /**
     * Keyed by the UUID's string form, with at most one open file per call.
     */
    public HashMap<String, BurstFile> openFiles = new HashMap<>(8);
    /**
     * Scales the directory limit in ensureStorage: each unit allows 104857600/24 bytes, so 24
     * gives 100 MiB and 0 gives a limit of zero.
     */
    public int storageFactor;
    public File dir;

    public final class BurstFile {
        public String name;
        public BufferedOutputStream stream;
        /**
         * Sum of block.mark values recorded for this burst, not the bytes written; it ends up in
         * the final file name.
         */
        public int size = 0;
    }

    public VoiceRecordStore(File file) {
        this.dir = file;
        if (!file.isDirectory()) {
            file.mkdir();
        }
        this.healthy = file.isDirectory();
    }

    public final long dirSize(File file) {
        long total = 0;
        if (file != null && file.isDirectory()) {
            // Sums file lengths recursively through subdirectories.
            for (File child : file.listFiles()) {
                total += child.isFile() ? child.length() : dirSize(child);
            }
        } else if (file != null && file.isFile()) {
            total = 0 + file.length();
        }
        return total;
    }

    public final synchronized void endCall(UUID uuid) {
        if (uuid == null || !healthy) {
            return;
        }
        String uuidString = uuid.toString();
        BurstFile burstFile = openFiles.get(uuidString);
        if (burstFile != null) {
            DebugLog.debug1(2, "RVRE: endCall: close file uuid=", uuidString);
            // The entry is removed before closing, so it is dropped even if close throws; the file
            // keeps its name without the .opus suffix.
            openFiles.remove(uuidString);
            try {
                burstFile.stream.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Closes and forgets every open burst file, for when the store turns unhealthy: endCall and
     * stopBurst no longer reach them then. Close errors are ignored.
     */
    private void closeOpenFiles() {
        for (BurstFile open : openFiles.values()) {
            try {
                open.stream.close();
            } catch (Exception ignored) {}
        }
        openFiles.clear();
    }

    public final synchronized void recordBlob(UUID uuid, int i, ByteQueue.Block block) {
        if (uuid == null || !healthy) {
            return;
        }
        String uuidString = uuid.toString();
        BurstFile burstFile = openFiles.get(uuidString);
        if (burstFile != null) {
            burstFile.size += block.mark;
            try {
                // Each record is a one-byte tag from i, then readPos and writePos as single bytes
                // (OutputStream.write keeps only the low 8 bits), then readPos + writePos bytes of
                // data.
                burstFile.stream.write(i);
                burstFile.stream.write(block.readPos);
                burstFile.stream.write(block.writePos);
                burstFile.stream.write(block.data, 0, block.readPos + block.writePos);
            } catch (Exception e) {
                // One failed write disables the whole store, not just this call, and closes every
                // other open file too.
                healthy = false;
                closeOpenFiles();
                DebugLog.debug1(1, "RVRE: recordVoiceBlob: Fail write blob uuid: ", uuidString);
                e.printStackTrace();
            }
        } else {
            DebugLog.debug1(2, "RVRE: recordVoiceBlob: Skip no file uuid: ", uuidString);
        }
    }

    public final synchronized void startBurst(UUID uuid, long j, int i, int k) {
        if (uuid == null || !healthy) {
            return;
        }
        String uuidString = uuid.toString();
        // The name is the UUID and the three numbers joined by dashes, for example uuid-5-3-2;
        // stopBurst later appends the size and .opus.
        String f = String.format("%s-%d-%d-%d", uuidString, Long.valueOf(j), Integer.valueOf(i), Integer.valueOf(k));
        DebugLog.debug1(8, "RVRE: startNewVoiceBurst f=", f);

        BurstFile burstFile = openFiles.get(uuidString);
        // Starting a burst while one is open closes the old file unrenamed, so it never gets the
        // .opus suffix.
        if (burstFile != null) {
            DebugLog.debug1(2, "RVRE: startNewVoiceBurst: close existing: uuid=", uuidString);
            try {
                burstFile.stream.close();
            } catch (Exception e) {}
            openFiles.remove(uuidString);
        }
        try {
            BurstFile newBurstFile = new BurstFile();
            newBurstFile.name = f;
            newBurstFile.stream = new BufferedOutputStream(new FileOutputStream(new File(dir, f)));
            openFiles.put(uuid.toString(), newBurstFile);
        } catch (Exception e) {
            healthy = false;
            closeOpenFiles();
            DebugLog.debug1(2, "RVRE: startNewVoiceBurst: Fail ", e);
            DebugLog.exception(e);
        }
    }

    public final boolean ensureStorage(boolean trim) {
        // For storageFactor 24 the limit is 24 * 104857600 / 24 = 104857600 bytes; the product is
        // taken in long, divided as a double and truncated.
        long userStorageLimit = (long) (this.storageFactor * 104857600L / 24.0);

        long dirSize = dirSize(this.dir);
        long usableSpace = this.dir.getUsableSpace();

        DebugLog.debug7(2, "RVRE: checkStorage: max=", userStorageLimit, ", used=", dirSize, ", avail=", usableSpace, ", h=", this.storageFactor);
        // True when the directory is over the limit or less than 1 MiB is free; with trim false it
        // is inverted, so the result then reports whether storage is fine.
        boolean result = dirSize > userStorageLimit || usableSpace < 1048576L;
        if (!trim) {
            result ^= true;
        } else if (result) {
            // Delete the oldest files until enough space has been freed
            synchronized (this) {
                // Only the trimming runs under the object's lock; the size check above does not.
                long goal = 0;
                if (dirSize > userStorageLimit || usableSpace < 1048576L) {
                    long overflow = 0;
                    long overflow2 = 0;
                    if (1048576L > usableSpace) {
                        overflow = 1048576L - usableSpace;
                    }
                    if (dirSize > userStorageLimit) {
                        overflow2 = dirSize - userStorageLimit;
                    }
                    // goal is the larger shortfall: with 105 MiB used against a 100 MiB limit and
                    // 0.5 MiB free, goal is 5 MiB.
                    goal = overflow2 > overflow ? overflow2 : overflow;
                }
                DebugLog.debug7(8, "RVRE: trimStorage: max=", userStorageLimit, ", used=", dirSize, ", avail=", usableSpace, ", goal=", goal);
                if (goal > 0) {
                    File storageDir = this.dir;
                    if (storageDir != null && storageDir.isDirectory()) {
                        File[] listFiles = this.dir.listFiles();
                        // Stays false if the files run out before goal bytes are freed, or if the
                        // listing is null.
                        result = false;
                        if (listFiles != null) {
                            // Oldest files are deleted first until the deleted total reaches goal;
                            // subdirectories are skipped, and a failed delete frees nothing.
                            Arrays.sort(listFiles, new FileAgeComparator());
                            long deleted = 0;
                            int i = 0;
                            while (i < listFiles.length) {
                                File file = listFiles[i];
                                if (file.isFile()) {
                                    long length = file.length();
                                    DebugLog.debug3(8, "RVRE: trimStorage: delete file: ", file.getName(), ", size=", file.length());
                                    if (file.delete()) {
                                        deleted += length;
                                    } else {
                                        DebugLog.debug3(2, "RVRE: trimStorage: Fail delete file: ", file.getName(), ", size=", file.length());
                                    }
                                } else {
                                    DebugLog.debug1(2, "RVRE: trimStorage: skip dir: ", file.getName());
                                }
                                if (deleted >= goal) {
                                    result = true;
                                    break;
                                }
                                i++;
                            }
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public final synchronized void stopBurst(UUID uuid) {
        if (uuid == null || !healthy) {
            return;
        }
        String uuidString = uuid.toString();
        BurstFile burstFile = openFiles.get(uuidString);
        if (burstFile != null) {
            // The final name adds the size total and .opus, as in name-4096.opus. renameTo signals
            // failure by returning false rather than throwing, so only a close failure reaches the
            // catch.
            String f = String.format("%s-%d.opus", burstFile.name, Integer.valueOf(burstFile.size));
            openFiles.remove(uuidString);
            try {
                burstFile.stream.close();
                new File(dir, burstFile.name).renameTo(new File(dir, f));
                DebugLog.debug1(8, "RVRE: stopVoiceBurst: f=", f);
            } catch (Exception e) {
                healthy = false;
                closeOpenFiles();
                DebugLog.debug1(1, "RVRE: stopVoiceBurst: Fail write uuid: ", uuidString);
                e.printStackTrace();
            }
        } else {
            DebugLog.debug1(2, "RVRE: stopVoiceBurst: Skip no file uuid: ", uuidString);
        }
    }
}
