/*
 * Collects diagnostics into a private debug.zip and hands the bytes to the core session as a debug
 * email event. sendEmailSupport first builds error text and adds the process exit history. It then
 * starts a logcat dump and writes into the zip a message entry, the report from getDebugInfo, the
 * config and data files added through addFileToZip, and the event and debug logs added through
 * addEventFilesToZip. It reads the zip back into memory, posts a DebugEmailEvent on the core
 * session's event queue, and finally posts onEmailSupportCompleted to every ChannelManager
 * listener. getDebugInfo builds one long text report from configuration, core session, device,
 * call, BLE and audio state, and formatStatusInfo prints its ordered key/value sections;
 * buildDebugSubject and getServerName build the email header text.
 */
package com.milalia.eptt.android.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.common.AudioDevice;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.core.common.TransactionProcessorState;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.Connection;
import app.core.DebugLog;
import app.core.Chunks;

import app.privaren.AbstractCallEntry;

import app.core2.CoreManager;

import app.core3.LogcatObserver;

import app.audio3.CallRecordingPlayer;
import app.audio3.ChannelSelector;
import app.audio3.ChannelManager;
import app.audio3.CoreListener;
import app.audio3.LogcatStoreTask;
import app.audio3.MembersFileFilter;

import app.thread.CallHistoryStore;

import app.security.KeyStoreHelper;

import app.dynamite.ContactNameFormatter;

public final class EmailSupport {

    /**
     * Taken from core.context at construction and used for every system service, settings and
     * private-file lookup in this class.
     */
    public final Context context;
    public final CoreServiceManager core;

    /**
     * core must be non-null because its context is read immediately; every later method reads
     * core's fields on each call instead of caching them.
     */
    public EmailSupport(CoreServiceManager core) {
        this.core = core;
        context = core.context;
    }

    /**
     * Static entry point that runs all its work on the calling thread. Only userObtained decides
     * whether the debug files and the logcat files are packed. topicPreamble becomes mesg.txt, and
     * error (null treated as empty) leads app-info.txt.
     */
    public static void sendEmailSupport(EmailSupport emailSupport, String topicPreamble, String error,
                                        boolean userObtained) {
        // Without a core session there is no event queue to post to, so nothing is collected and
        // no listener is told the work finished.
        if (emailSupport.core.coreSession == null) {
            Debugger.e("ESCSM", "Fail emailSupport: " + userObtained + ", message: " + topicPreamble);
            return;
        }
        // A partial wake lock keeps the CPU running while the zip is built. The timeout of 10 * 60
        // * 1000 = 600000 ms lets the system drop the lock if the release further down is never
        // reached.
        final PowerManager powerManager = (PowerManager) emailSupport.context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = (powerManager != null) ? powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, LogcatObserver.logTag + ":EmailSupportWakeLock") : null;
        if (wakeLock != null) {
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
        Debugger.i("ESCSM", "Acquire wakeLock " + wakeLock);

        // A null error becomes an empty string, so the additional device information still gets a
        // builder to append to.
        StringBuilder errorBuilder = new StringBuilder().append(error != null ? error : "");

        StringBuilder additionalInfoBuilder = new StringBuilder();
        // With no ActivityManager the whole low-RAM and exit-history block is skipped, and
        // app-info.txt holds only the caller's error text.
        ActivityManager am = (ActivityManager) emailSupport.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            additionalInfoBuilder
                    .append("\n\nisLowRamDevice: ")
                    .append(am.isLowRamDevice())
                    .append("\n");

            // Low memory kill reports and process exit reasons need Android 11 or above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                additionalInfoBuilder
                        .append("isLowMemoryKillReportSupported: ")
                        .append(ActivityManager.isLowMemoryKillReportSupported())
                        .append("\n");
                // A null package name means this app's own package, and 0 for pid and for the
                // maximum count asks for every recorded exit of any process.
                List<ApplicationExitInfo> exitInfos = am
                        .getHistoricalProcessExitReasons(null, 0, 0);
                if (exitInfos != null && exitInfos.size() > 0) {
                    additionalInfoBuilder.append("Historical Process Exit Reasons:\n");
                    for (ApplicationExitInfo exitInfo : exitInfos) {
                        additionalInfoBuilder
                                .append(exitInfo.toString())
                                .append("\n");

                        // Each exit record prints its summary and then, when the platform kept
                        // one, its trace text line by line.
                        BufferedReader reader = null;
                        try {
                            InputStream traceInputStream = exitInfo.getTraceInputStream();
                            if (traceInputStream != null) {
                                reader = new BufferedReader(new InputStreamReader(traceInputStream));
                                for (String readLine; (readLine = reader.readLine()) != null; ) {
                                    additionalInfoBuilder
                                            .append(readLine)
                                            .append("\n");
                                }
                            }
                        } catch (IOException e) {
                            // A failed trace read only drops the rest of that trace; the loop goes
                            // on with the next exit record.
                            Debugger.w("ESCSM", "skip getHistoricalProcessExitReasons getTraceInputStream e=" + e);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    Debugger.w("ESCSM", "getHistoricalProcessExitReasons close e=" + e);
                                }
                            }
                            // Runs even when reading failed, so every exit record ends with a
                            // blank line that separates it from the next.
                            additionalInfoBuilder
                                    .append("\n");
                        }
                    }
                }
            }
        }

        // The device information always comes after the caller's error text in app-info.txt.
        errorBuilder.append(additionalInfoBuilder.toString());

        final String errorMessage = errorBuilder.toString();

        final Debugger debugger = Debugger.getInstance();
        // The debugger is flushed before its event and debug files are copied below.
        debugger.flush(true);

        byte[] zipDebug = null;
        boolean addToZip = false;
        FileInputStream f = null;
        ZipOutputStream os = null;
        try {
            // Deletes any old logcat.txt and starts a logcat process writing a new one without
            // waiting for it to finish. When the filter bit is off, no new dump is made and any
            // existing logcat.txt is not removed.
            emailSupport.storeLogcatFile("logcat.txt");
            // MODE_PRIVATE opening replaces any debug.zip left from an earlier run in the app's
            // files directory.
            os = new ZipOutputStream(new BufferedOutputStream(
                    emailSupport.context.openFileOutput("debug.zip", Context.MODE_PRIVATE)));

            Debugger.i("ESCSM", "add mesg.txt to debug.zip");
            // Each entry is closed on its own and a failed close is ignored, so one bad entry does
            // not stop the next entries from being written.
            os.putNextEntry(new ZipEntry("mesg.txt"));
            // getBytes uses the platform default charset, as do the other text entries written
            // here.
            os.write(topicPreamble.getBytes());
            try {
                os.closeEntry();
            } catch (IOException e) {
                // ignore
            }

            // The full status report from getDebugInfo becomes sdk-info.txt; it is built here,
            // after the logcat process has been started.
            final String sdkInfo = emailSupport.getDebugInfo();
            Debugger.i("ESCSM", "add sdk-info.txt to debug.zip");
            os.putNextEntry(new ZipEntry("sdk-info.txt"));
            os.write(sdkInfo.getBytes());
            try {
                os.closeEntry();
            } catch (IOException e) {
                // ignore
            }

            // errorMessage always comes from a StringBuilder, so app-info.txt is written on every
            // run.
            if (errorMessage != null) {
                Debugger.i("ESCSM", "add app-info.txt to debug.zip");
                os.putNextEntry(new ZipEntry("app-info.txt"));
                os.write(errorMessage.getBytes());
                try {
                    os.closeEntry();
                } catch (IOException e) {
                    // ignore
                }
            }

            // addFileToZip reads the .enc files through the config manager, so the archive holds
            // that text under the .txt names given here.
            emailSupport.addFileToZip(os, "config.enc", "config.txt");
            if (new File(emailSupport.context.getFilesDir(), "provision.enc").exists()) {
                // The provisioning config is added only when its file exists in the files
                // directory.
                emailSupport.addFileToZip(os, "provision.enc", "provsion.txt");
            }
            // Names with no zip name are stored under their own file name and go through
            // addFileToZip's data-file branch, which decrypts them when the dbkey key exists.
            emailSupport.addFileToZip(os, "contacts.txt", null);
            emailSupport.addFileToZip(os, "groups.txt", null);
            // listFiles returns null when the directory cannot be listed, hence the guard.
            File[] files = emailSupport.context.getFilesDir().listFiles(MembersFileFilter.INSTANCE);
            if (files != null) {
                for (File file : files) {
                    emailSupport.addFileToZip(os, file.getName(), null);
                }
            }

            // Event files ordered by last modification time
            TreeMap<Long, File> eventFiles = new TreeMap<>();
            // The TreeMap keys are modification times, so the entries are later written oldest
            // first. Two files with the same time share a key, and only the one put last is kept.
            for (int i = 0; i < debugger.getMaxEventFiles(); i++) {
                File eventFile = debugger.getEventFile(i);
                if (eventFile.exists()) {
                    eventFiles.put(eventFile.lastModified(), eventFile);
                }
            }
            emailSupport.addEventFilesToZip(os, eventFiles, "event-");

            // Debug files come from a fixed 10 slots, and both logcat files are added only when
            // this flag is set, even though the logcat dump above is started either way.
            if (userObtained) {
                TreeMap<Long, File> debugFiles = new TreeMap<>();
                for (int i = 0; i < 10; i++) {
                    File debugFile = debugger.getDebugFile(i);
                    if (debugFile.exists()) {
                        debugFiles.put(debugFile.lastModified(), debugFile);
                    }
                }
                emailSupport.addEventFilesToZip(os, debugFiles, "debug-");
                emailSupport.addFileToZip(os, "logcat.txt", null);
                emailSupport.addFileToZip(os, "logcat-startcore.txt", null);
            }
        } catch (IOException ie) {
            // An IOException stops further entries. The finally block still closes the stream, and
            // the entries written so far stay in the archive.
            Debugger.e("ESCSM", "Error creating debug.zip");
            ie.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                    // Set only when close succeeds. This can happen after an IOException in the
                    // try block, so a partial archive can still be loaded and sent.
                    addToZip = true;
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // The whole zip is copied into memory one read() call per byte. On any failure zipDebug
        // stays null, and the event below is still posted with null bytes.
        if (addToZip) {
            try {
                f = emailSupport.context.openFileInput("debug.zip");
                final ByteArrayOutputStream bao = new ByteArrayOutputStream();
                int b = f.read();
                while (b >= 0) {
                    bao.write(b);
                    b = f.read();
                }
                zipDebug = bao.toByteArray();
            } catch (Exception e) {
                Debugger.w("ESCSM", "Failed to load debug.zip: " + e.toString());
            } finally {
                if (f != null) {
                    try {
                        f.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } else {
            Debugger.e("ESCSM", "Failed to get debug.zip");
        }

        // A configUrl is passed only when no configuration exists; it comes from the provisionUrl
        // metadata value. With a configuration present it is null.
        String configUrl = (emailSupport.core.getConfiguration() == null ? ContactNameFormatter.getMetaData(
                emailSupport.context, "provisionUrl") : null);

        // The email itself is handled by the DebugEmailEvent when the core session's event queue
        // processes it; this method does not wait for that.
        emailSupport.core.coreSession.eventQueue.post(
                emailSupport.core.coreSession.new DebugEmailEvent(configUrl, zipDebug));

        // The wake lock covers only building and posting, not the event's later processing.
        if (wakeLock != null) {
            Debugger.i("ESCSM", "Release wakeLock " + wakeLock);
            wakeLock.release();
        }

        // The listeners are copied into an array under their lock, and each callback is posted to
        // moManager.handler. The callbacks therefore run on that handler without the lock held,
        // and listener changes during the loop do not affect it.
        final ChannelManager moManager = emailSupport.core.moManager;
        if (moManager != null) {
            Debugger.i("MO", "onEmailSupportCompleted");
            final CoreListener[] listenerArray;
            synchronized (moManager.listeners) {
                listenerArray = moManager.listeners.toList().toArray(new CoreListener[0]);
            }
            for (CoreListener l : listenerArray) {
                moManager.handler.post(() -> l.onEmailSupportCompleted());
            }
        }
    }

    /**
     * Turns an ordered map into report text. A key with a null value prints as a section title
     * after a blank line. For {CoreMain=null, State=X} the result is the header, then
     * "\n\nCoreMain: ", then "\nState: X". A null map yields a single "No ... status information
     * available." line.
     */
    public final String formatStatusInfo(String appName, String coreManagerName,
                                         LinkedHashMap<String, String> statusDetails) {
        StringBuilder debugString = new StringBuilder();

        if (statusDetails != null) {
            debugString.append("\n\n" + appName + " " + coreManagerName + " status information:");

            for (String key : statusDetails.keySet()) {
                String value = statusDetails.get(key);

                // Null-valued keys get an extra blank line so they stand apart as subsection
                // titles; LinkedHashMap keeps them in insertion order.
                debugString.append((value == null) ? "\n\n" : "\n");

                debugString.append(key + ": ");
                if (value != null) {
                    debugString.append(value);
                }
            }
        } else {
            debugString.append("\n\nNo " + appName + " " + coreManagerName + " status information available.");
        }

        return debugString.toString();
    }

    /**
     * Dumps logcat into the app files directory under the name f, then leaves the rest to a
     * LogcatStoreTask.
     */
    public final void storeLogcatFile(String f) {
        int dbgFilter = DebugLog.getFilter();
        // Only runs when bit value 8 of the debug filter is set. A filter of 0x1F gives 0x1F & 8 =
        // 8 and goes on, while 0x17 gives 0 and returns.
        if ((dbgFilter & 8) != 8) {
            Debugger.w("ESCSM", "skip storeLogcatFile because filter=" + dbgFilter);
            return;
        }
        Debugger.s("ESCSM", "storeLogcatFile: f=" + f);
        try {
            String dest = new File(context.getFilesDir(), f).getAbsolutePath();
            Debugger.s("ESCSM", "storeLogcatFile: path=" + dest);
            // Any earlier dump is deleted first, so a stale file is not mixed with the new output.
            new File(dest).delete();
            // -d dumps the buffered log and exits, -t 10000 limits it to the last 10000 lines, and
            // -f writes straight to dest.
            final Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "10000", "-f", dest});
            Debugger.s("ESCSM", "storeLogcatFile: exec path=" + dest);
            final LogcatStoreTask task = new LogcatStoreTask(dest, p, f);
            // The task gets the path, the process and the short name 100 ms later on core.handler.
            // If posting fails it is only logged, and the process keeps running.
            if (!core.handler.postDelayed(task, 100L)) {
                Debugger.w("ESCMan", "postEvent fail event=" + task);
            }
        } catch (IOException ie) {
            Debugger.w("ESCSM", "Fail storeLogcatFile: " + f + ": " + ie);
            ie.printStackTrace();
        }
    }

    /**
     * Opens an entry named zipname, or filename when zipname is null, before reading anything. A
     * later failure therefore still leaves that entry in the zip, empty, because the finally block
     * closes it on every path, early returns included.
     */
    public final void addFileToZip(ZipOutputStream zip, String filename, String zipname) {
        if (filename == null || filename.length() <= 0) {
            Debugger.w("ESCSM", "Skip addFileToZipfile: invalid: " + zip + ", " + filename);
            return;
        }
        Debugger.i("ESCSM", "add " + filename + " to debug.zip");
        InputStream is = null;
        BufferedOutputStream out;
        BufferedReader r = null;
        ByteArrayOutputStream bao = null;
        try {
            final StringBuilder sb = new StringBuilder();
            zip.putNextEntry(new ZipEntry(zipname == null ? filename : zipname));
            // The two .enc names are not copied raw; their text comes from configManager, and no
            // file is opened directly.
            if (filename.equals("config.enc")) {
                Debugger.i("ESCSM", ":addToZipFIle CONFIG_FILE_JSON " + filename);
                zip.write(core.configManager.readConfig(filename).getBytes());

            }
            else if (filename.equals("provision.enc")) {
                Debugger.i("ESCSM", ":addToZipFIle PROVISION_CONFIG_FILE_JSON " + filename);
                zip.write(core.configManager.loadProvisionConfig().getBytes());
            }
            else {
                // A missing file is only logged here. is then stays null, the check below returns,
                // and the entry is left empty.
                try {
                    is = context.openFileInput(filename);
                } catch (FileNotFoundException fe) {
                    Debugger.w("ESCSM", "Skip addFileToZipfile: not found: " + filename + ": " + fe);
                } catch (Throwable t) {
                    Debugger.w("ESCSM", "Skip addFileToZipfile: invalid: " + zip + ", " + filename);
                    return;
                }
                if (is == null) {
                    Debugger.w("ESCSM", "Skip addFileToZipfile: invalid: " + zip + ", " + filename);
                    return;
                }
                // Logcat text is copied through a BufferedOutputStream wrapped around the zip, and
                // line endings become '\n'. The flush pushes the buffered bytes into the current
                // entry before it is closed. The wrapper is not closed, because closing it would
                // close the zip stream too.
                if ("logcat.txt".equals(filename) || "logcat-startcore.txt".equals(filename)) {
                    out = new BufferedOutputStream(zip);
                    r = new BufferedReader(
                            new InputStreamReader(is));
                    for (String line; ((line = r.readLine()) != null); ) {
                        out.write(line.getBytes());
                        out.write('\n');
                    }
                    out.flush();
                    Debugger.i("ESCSM", ":addToZipFile LOGCAT_FILE " + filename);
                }
                else {  //must be DB FILE

                    Debugger.i("ESCSM", ":addToZipFile must be a DB FILE " + filename);
                    // Any other file is treated as a data file. When the keystore holds dbkey, the
                    // whole file is read byte by byte and decrypted in one call. An empty file
                    // writes nothing, and a null decrypt result leaves the entry empty.
                    if (KeyStoreHelper.hasKey("dbkey")) {
                        Debugger.i("ESCSM", ":addToZipFile decrypt for " + filename);
                        byte[] decrypted;
                        bao = new ByteArrayOutputStream();
                        boolean bytesRead = false;
                        int b = is.read();
                        while (b >= 0) {
                            bao.write(b);
                            b = is.read();
                            bytesRead = true;
                        }
                        if (bytesRead) {
                            decrypted = KeyStoreHelper.decryptAESBytes(bao.toByteArray());
                            if(decrypted != null) {
                                Debugger.i("ESCSM", "addToZipFIle bytes len = " + decrypted.length);
                                zip.write(decrypted);
                            }
                            else {
                                Debugger.e("ESCSM", "Failed to decrypt " + filename);
                            }
                        }

                    }
                    else {
                        // Without dbkey the file is copied as text line by line, each line ending
                        // in '\n'.
                        r = new BufferedReader(
                                new InputStreamReader(is));
                        for (String line; ((line = r.readLine()) != null); ) {
                            sb.append(line).append('\n');
                        }
                        Debugger.i("ESCSM", ":addToZipFIle upgrade case for " + filename);
                        zip.write(sb.toString().getBytes());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, decrypt and config errors included, is only logged so the caller can
            // go on with the next file.
            Debugger.e("ESCSM", "Fail addFileToZipfile: add: " + filename + ": " + e);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (bao != null) {
                try {
                    bao.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            try {
                zip.closeEntry();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Writes each existing file of the map as filename + sequence + ".txt", in ascending key
     * order. With times 100, 200 and 300 the entries are event-0 (100), event-1 (200) and event-2
     * (300). Files that vanished are skipped without using a number.
     */
    public final void addEventFilesToZip(ZipOutputStream zip, SortedMap<Long, File> files,
                                         String filename) {
        BufferedInputStream origin;
        int count;
        byte[] data = new byte[8192];
        int sequence = 0;
        for (Map.Entry<Long, File> e : files.entrySet()) {
            File file = e.getValue();
            Debugger.i("ESCSM", "add " + filename + sequence + ".txt to debug.zip" +
                    ": " + file.getName());
            if (file.exists()) {
                try (FileInputStream fi = new FileInputStream(file)) {
                    origin = new BufferedInputStream(fi, data.length);
                    zip.putNextEntry(new ZipEntry(filename + sequence + ".txt"));
                    // read returns -1 at end of file, which ends the loop, and a 0-byte read
                    // writes nothing.
                    while ((count = origin.read(data)) >= 0) {
                        if (count > 0) {
                            zip.write(data, 0, count);
                        }
                    }
                } catch (Exception e2) {
                    // The error is logged and the entry still closed. The sequence number is used
                    // even so, so a later file does not reuse the failed file's name.
                    e2.printStackTrace();
                    Debugger.e("ESCSM", "Error adding " + filename + sequence + ".txt to zip file");
                } finally {
                    try {
                        zip.closeEntry();
                    } catch (Exception e3) {
                        // ignore
                    }
                }
                ++sequence;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    public final String getDebugInfo() {
        final Configuration config = core.getConfiguration();
        final ServiceStates states = core.stateManager.serviceStates;
        final String appName = (core.appNameProvider != null)
                ? core.appNameProvider.getApplicationName() : "EPTT";
        final CoreManager session = core.coreSession;
        final LinkedHashMap<String, String> coreDebugInfo;
        // Without a core session the map stays null, and formatStatusInfo then prints its "No ...
        // status information available." line.
        if (session != null) {
            coreDebugInfo = new LinkedHashMap<>(64);

            // Each section starts with a null-valued title key, so formatStatusInfo prints it as a
            // heading; putAll keeps every section's insertion order.
            final LinkedHashMap<String, String> coreMainInfo = new LinkedHashMap<>(2);
            coreMainInfo.put("CoreMain", null);
            coreMainInfo.put("State", SessionState.getName(session.sessionState));
            coreDebugInfo.putAll(coreMainInfo);

            // Primary and secondary server use separate keys
            final LinkedHashMap<String, String> registerInfo = new LinkedHashMap<>(15);
            registerInfo.put("RegisterProc", null);
            registerInfo.put("lowerLayerUp", String.valueOf(session.registrationProcessor.lowerLayerUp));
            registerInfo.put("redundancyType", String.valueOf(session.registrationProcessor.redundancyType));
            registerInfo.put("Primary Server", null);
            registerInfo.put("Name", session.registrationProcessor.primaryServerName);
            // Each address text falls back to "null", and each number after the colon to 0,
            // whenever the socket's tcpSocket is null.
            Connection connection = session.registrationProcessor.primarySocket.tcpSocket;
            Chunks.Chunk address = connection == null ? null : connection.peekChunk();
            String addressText = address != null ? session.registrationProcessor.platform.addressToString(address) : "null";
            connection = session.registrationProcessor.primarySocket.tcpSocket;
            registerInfo.put("Local IP:Port", addressText + ":" + (connection == null ? 0 : connection.getLocalPort()));
            address = session.registrationProcessor.primarySocket.getSocketAddress();
            addressText = address != null ? session.registrationProcessor.platform.addressToString(address) : "null";
            connection = session.registrationProcessor.primarySocket.tcpSocket;
            registerInfo.put("Remote IP:Port", addressText + ":" + (connection == null ? 0 : connection.available()));
            registerInfo.put("Primary State", String.valueOf(session.registrationProcessor.primarySocket.state));
            registerInfo.put("Last Use", String.valueOf(session.registrationProcessor.primarySocket.lastRxTime));
            registerInfo.put("Secondary Server", null);
            registerInfo.put("Secondary Name", session.registrationProcessor.secondaryServerName);
            connection = session.registrationProcessor.secondarySocket.tcpSocket;
            address = connection == null ? null : connection.peekChunk();
            addressText = address != null ? session.registrationProcessor.platform.addressToString(address) : "null";
            connection = session.registrationProcessor.secondarySocket.tcpSocket;
            registerInfo.put("Secondary Local IP:Port", addressText + ":" + (connection == null ? 0 : connection.getLocalPort()));
            address = session.registrationProcessor.secondarySocket.getSocketAddress();
            addressText = address != null ? session.registrationProcessor.platform.addressToString(address) : "null";
            connection = session.registrationProcessor.secondarySocket.tcpSocket;
            registerInfo.put("Secondary Remote IP:Port", addressText + ":" + (connection == null ? 0 : connection.available()));
            registerInfo.put("Secondary State", String.valueOf(session.registrationProcessor.secondarySocket.state));
            registerInfo.put("Secondary Last Use", String.valueOf(session.registrationProcessor.secondarySocket.lastRxTime));
            coreDebugInfo.putAll(registerInfo);

            final LinkedHashMap<String, String> listProcInfo = new LinkedHashMap<>(3);
            listProcInfo.put("ListProc", null);
            // The list processor's state is the ListCache state below.
            listProcInfo.put("SessionToken", Integer.toString(0));
            coreDebugInfo.putAll(listProcInfo);

            final LinkedHashMap<String, String> listCacheInfo = new LinkedHashMap<>(4);
            listCacheInfo.put("ListCache", null);
            listCacheInfo.put("ListCache State", String.valueOf(session.listCache.state.stateId()));
            listCacheInfo.put("CurrentType", Integer.toString(session.listCache.currentType));
            listCacheInfo.put("CurrentGid", Integer.toString(session.listCache.currentId));
            coreDebugInfo.putAll(listCacheInfo);

            final LinkedHashMap<String, String> protocolInfo = new LinkedHashMap<>(3);
            protocolInfo.put("EpttProtocol", null);
            protocolInfo.put("UID", Integer.toString(session.session.uid));
            coreDebugInfo.putAll(protocolInfo);

            final LinkedHashMap<String, String> transactionInfo = new LinkedHashMap<>(3);
            transactionInfo.put("TransactionProcessor", null);
            transactionInfo.put("TransactionProcessor State", TransactionProcessorState.getName(session.transactionProcessor.state));
            transactionInfo.put("TransactionProcessor QueueSize", Integer.toString(session.transactionProcessor.pendingTransactions.size()));
            coreDebugInfo.putAll(transactionInfo);

            final LinkedHashMap<String, String> eventQueueInfo;
            // Vector methods lock the vector itself, so holding its monitor keeps other threads
            // from changing the queue while size and every elementAt are read.
            synchronized (session.eventQueue.events) {
                final int size = session.eventQueue.events.size();
                eventQueueInfo = new LinkedHashMap<>(size + 6);
                eventQueueInfo.put("EventQueue", null);
                final int queueState = session.eventQueue.state;
                // Only the values 1, 2 and 3 have names here; any other state prints as "null".
                eventQueueInfo.put("EventQueue State", queueState == 1 ? "STARTUP" : queueState == 2 ? "RUNNING"
                        : queueState == 3 ? "DIED" : "null");
                eventQueueInfo.put("TestMode", String.valueOf(session.eventQueue.shutdown));
                final Object currentEvent = session.eventQueue.currentEvent;
                eventQueueInfo.put("Current Event", currentEvent != null ? currentEvent.toString() : "None");
                // Time in ms since processStartTime, shown only while an event is being processed.
                eventQueueInfo.put("Current Proc Time", session.eventQueue.currentEvent != null
                        ? Long.toString(System.currentTimeMillis() - session.eventQueue.processStartTime)
                        : "N/A");
                eventQueueInfo.put("QueueSize", Integer.toString(size));
                // One "Event i" line is added per queued event, which is why the map is sized size
                // + 6.
                for (int i = 0; i < size; i++) {
                    eventQueueInfo.put("Event " + i, session.eventQueue.events.elementAt(i).toString());
                }
            }
            coreDebugInfo.putAll(eventQueueInfo);
        } else {
            coreDebugInfo = null;
        }

        // The filter prints as uppercase hex, so a filter of 31 shows as "0x1F".
        final StringBuilder sb =
                new StringBuilder("Log filter 0x" + Integer.toHexString(DebugLog.getFilter()).toUpperCase(Locale.getDefault()));
        sb.append("\n" + appName + " Android v" + core.getAppVersion(true) + "\n" + core.describeSystem());
        sb.append("\nSDK Version:  3.3.3.2113");
        sb.append("\nCore Version: " + com.milalia.eptt.core.common.Build.VERSION + "." + com.milalia.eptt.core.common.Build.BUILD_NUM);

        if (config != null) {
            sb.append("\n\n" + appName + " Configuration:");
            sb.append("\nUsername: "   + config.username);
            sb.append("\nFirst Name: " + config.firstname);
            sb.append("\nLast Name: "  + config.lastname);

            sb.append("\nEnterprise Server: " + getServerName());
            sb.append("\nserverName: "       + config.serverName);
            sb.append("\nserverPort: "       + config.serverPort);
            sb.append("\nserverUrl: "        + config.serverUrl);
            sb.append("\nlistUrl: "          + config.listUrl);
            sb.append("\nconfigUrl: "        + config.configUrl);
            sb.append("\nuserToken: "        + config.userToken);
            sb.append("\nglobalToken: "      + config.globalToken);
            sb.append("\ncertificate: "      + config.certificate);
            sb.append("\ncertbundle: "      + config.certBundle);

            sb.append("\ncallPriority: " + (config.callPriority == null ? "null" : config.callPriority));
            // Prints 26 boolean and 7 integer feature keys by index. config.featureKeys and
            // config.featureKeyInts must hold at least that many entries.
            for (int key = 0; key < 26; ++key) {
                sb.append("\n" + FeatureKey.getName(key) + ": " + config.featureKeys[key]);
            }
            for (int key = 0; key < 7; ++key) {
                sb.append("\n" + FeatureKeyInt.getName(key) + ": " + config.featureKeyInts[key]);
            }
        }

        // Stays -1 when the zen_mode setting does not exist, just as the interruption filter is -1
        // without a NotificationManager.
        int zen = -1;
        try {
            zen = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
        } catch (Settings.SettingNotFoundException e) {
            // ignore
        }
        final NotificationManager norificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int notificationPolicy =
                norificationManager != null ? norificationManager.getCurrentInterruptionFilter() : -1;

        sb.append("\n\n" + appName + " Service States:");
        sb.append("\nUser DnD Mode: "  + states.dnd);
        sb.append("\nSilent Mode: "    + states.silent);
        sb.append("\nDuty Mode: "      + states.dutyMode);
        sb.append("\nLocation State: " + states.location);
        sb.append("\nLocation Providers Allowed: " + Settings.Secure.getString(
                context.getContentResolver(), "location_providers_allowed"));
        sb.append("\nLocation Providers All: " + ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getAllProviders());
        // Ringer mode reads -1 when there is no audio player.
        sb.append("\nAndroid Ringer Mode: " +
                (core.audioPlayer != null ? core.audioPlayer.audioManager.getRingerMode() : -1));
        sb.append("\nAndroid CurrentInterruptionFilter: " + notificationPolicy);
        sb.append("\nAndroid zen_mode: " + zen);
        // The API level test runs first, so isPackageSuspended is only called on Android 9 and
        // above; below that the line prints false.
        sb.append("\nApp Suspended: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                context.getPackageManager().isPackageSuspended()));

        sb.append("\n\n" + appName + " Client meta-data:");
        sb.append("\nrxNewMessageTone: " + ContactNameFormatter.getMetaData(context, "rxNewMessageTone"));
        sb.append("\nfloorDenyTone: " + ContactNameFormatter.getMetaData(context, "floorDenyTone"));

        sb.append("\nprovisionActivity: " + ContactNameFormatter.getMetaData(context, "provisionActivity"));

        // The phone number line is left out when no number is detected. Only the first email
        // address is printed, and getEmailAddresses must not return null.
        final String phoneNum = core.networkMonitor.getPhoneNumber();
        if (phoneNum != null) {
            sb.append("\n\nDetectedPhoneNumber: " + phoneNum);
        }
        final Vector<String> e = core.getEmailAddresses();
        final String email = e.size() > 0 ? e.elementAt(0) : null;
        if (email != null) {
            sb.append("\n\nDetectedEmails: " + email);
        }

        final DisplayMetrics metrics = context.getResources() != null
                ? context.getResources().getDisplayMetrics()
                : null;
        // densityDpi reads -1 when resources are unavailable.
        final int density = metrics != null ? metrics.densityDpi : -1;
        // Build and version information
        sb.append("\n\nPlatform Build:\nMANUFACTURER: " + Build.MANUFACTURER
                + "\nMODEL: " + Build.MODEL
                + "\nBRAND: " + Build.BRAND
                + "\nDEVICE: " + Build.DEVICE
                + "\nHARDWARE: " + Build.HARDWARE
                + "\nFINGERPRINT: " + Build.FINGERPRINT
                + "\nID: " + Build.ID
                + "\nTAGS: " + Build.TAGS
                + "\nProduct: " + Build.PRODUCT
                + "\nBoard: " + Build.BOARD
                + "\nBOOTLOADER: " + Build.BOOTLOADER
                + "\nCPU_ABI: " + Build.CPU_ABI
                + "\nCPU_ABI2: " + Build.CPU_ABI2
                + "\nDISPLAY: " + Build.DISPLAY
                + "\nHOST: " + Build.HOST
                + "\nRADIO: " + Build.RADIO
                + "\nTIME: " + Build.TIME
                + "\nTYPE: " + Build.TYPE
                + "\nUSER: " + Build.USER
                + "\nRadio version: " + Build.getRadioVersion()
                + "\ndensityDpi: " + density
                + "\nSERIAL: " + core.getSerialNumber()
        );
        sb.append("\n\nPlatform Android Version:"
                + "\nRelease: " + Build.VERSION.RELEASE
                + "\nCodename: " + Build.VERSION.CODENAME
                + "\nIncremental: " + Build.VERSION.INCREMENTAL
                + "\nSDK: " + Build.VERSION.SDK
                + "\nAPI Level: " + Build.VERSION.SDK_INT);

        // The core session sections go in after the platform sections and before the connection
        // flags below.
        String coreDebugInfoStr = formatStatusInfo(appName, "CoreMain", coreDebugInfo);
        sb.append(coreDebugInfoStr);

        sb.append("\nIsLowerLayerUp: " + core.networkMonitor.isOnline(false));
        sb.append("\nServerError: " + core.serverError);
        // Unlike the log filter, errorBits prints in lowercase hex, so 255 shows as "0xff".
        sb.append("\nErrorBits: 0x" + Integer.toHexString(core.errorBits));
        sb.append("\nDisplayFailureNotification: " + core.serviceFailed);

        // Call stats
        ESChatCallManager callManager = core.callManager;
        if (callManager != null) {
            LinkedHashMap<String, String> callMgrDebugInfo = new LinkedHashMap<>(22);
            callMgrDebugInfo.put("Call Stats", null);
            callMgrDebugInfo.put("MO Calls", Integer.toString(callManager.callCount));
            callMgrDebugInfo.put("MT Calls", Integer.toString(callManager.cancelCount));
            callMgrDebugInfo.put("Call End Reasons", null);
            // Counts for end reasons 0 through 17 inclusive, 18 in all, so callEndReasonCounts
            // needs at least 18 slots. Reasons with equal names share one map key, and the later
            // count replaces the earlier one.
            for (int key = 0; key <= 17; key++) {
                callMgrDebugInfo.put(CallEndReason.getName(key),
                        Integer.toString(callManager.callEndReasonCounts[key]));
            }

            String callMgrDebugString = formatStatusInfo(appName, "Call Stats", callMgrDebugInfo);
            sb.append(callMgrDebugString);
        }

        // Local IP addresses of network interfaces
        InetAddress[] localIps = core.networkMonitor.callIdleAction.getLocalAddresses();
        // Local addresses print in the order returned, as LocalIP[0], LocalIP[1] and so on.
        if (localIps != null) {
            sb.append("\n\nESChat Network status information:");
            for (int i = 0; i < localIps.length; ++i) {
                sb.append("\nLocalIP[" + i + "]: " + localIps[i].toString());
            }
        }

        // Channel information
        final ChannelSelector ch = core.channelReceivers;
        // The channel section appears only when channel selection is available; a missing current
        // group prints an empty name.
        if (ch != null && ch.isChannelSelectionAvailable()) {
            sb.append("\n\nChannel Selection:");
            sb.append("\ncurrentSelectedChannel: " + ch.getCurrentChannelNumber());
            final GroupList.Entry group = ch.currentChannel;
            sb.append("\ncurrentGroupName: " + (group == null ? "" : group.name));
            sb.append("\nchannelCount: " + ch.getChannelCount());
        }

        // Recent calls
        final CallHistoryStore recentsManager = core.recentsManager;
        if (recentsManager != null) {
            AbstractCallEntry[] entries = recentsManager.getEntries();
            sb.append("\n\nRecent Calls:\nCall count: " + (entries == null ? 0 : entries.length));
            if (entries != null && entries.length > 0) {
                for (AbstractCallEntry entry : entries) {
                    if (entry != null) {
                        sb.append("\nCall id=" + entry.voiceRecorderUuid);
                        // The stored timestamp is in seconds and is multiplied by 1000 because
                        // Date takes milliseconds.
                        sb.append(", date=" + new Date(entry.timestamp * 1000L));
                        sb.append(", dur= " + entry.duration + " sec");
                        sb.append(", type=" + entry.getCallType());
                        sb.append(", end=" + CallEndReason.getName(entry.endReason));
                        sb.append(", missed=" + entry.missed);
                        sb.append(", mo=" + entry.mobileOriginated);
                        sb.append(", orig=" + (entry.originator == null ? null : entry.originator.username)
                                + "(" + (entry.originator == null ? null : entry.originator.userId) + ")");
                        // Each non-null participant adds "name(id), ", so the list ends with a
                        // trailing separator.
                        sb.append(", parts=");
                        List<CallHistEntry.Participant> parts = entry.participants;
                        if (parts != null)
                            for (CallHistEntry.Participant p : parts) {
                                if (p != null) {
                                    sb.append(p.username + "(" + p.userId + "), ");
                                }
                            }
                        // When a playback manager exists, the file names of each call's recorded
                        // talk bursts follow that call's line.
                        CallRecordingPlayer recorder = core.playbackManager;
                        if (recorder != null) {
                            final List<RecordedTalkBurst> b = recorder.getRecordedTalkBursts(entry);
                            if (b != null) {
                                sb.append("\nCall Recordings (count=" + b.size() + "):");
                                for (RecordedTalkBurst r : b) {
                                    if (r != null) {
                                        sb.append("\n" + r.getFilename());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // BLE information
        final ESChatBleManager bleManager = core.bleManager;
        if (bleManager != null){
            final RxBleDevice bleDevice = bleManager.previousDevice;
            // The preferred address prints as N/A when empty; getPreferredButton must not return
            // null here.
            final String bleAddress = bleManager.getPreferredButton();
            sb.append("\n\nConnected BLE button: ");
            if (bleDevice!= null) {
                sb.append(bleDevice.getName() + " " + bleDevice.getMacAddress() +
                        " " + bleDevice.getConnectionState());
            } else {
                sb.append("N/A");
            }
            sb.append("\nPreferred address=" + (bleAddress.isEmpty() ? "N/A" : bleAddress));
            sb.append("\nState=" + bleManager.bleClient.getState().name());
            sb.append("\nScan state=" + bleManager.state.name());
            sb.append("\nScan Permissions Recommended (Needed)=" +
                    Arrays.toString(bleManager.bleClient.getRecommendedScanRuntimePermissions()));
        }

        // Audio devices
        sb.append("\n\n");
        // Lists the route manager's current devices first, then every platform output and input
        // device, numbered from 0 in the order the AudioManager returns them.
        final StringBuilder audioInfo = new StringBuilder("Audio Devices (current)");
        final ArrayList<AudioDevice> currentDevices = core.audioRouteManager.devices;
        if (currentDevices != null) {
            for (AudioDevice device : currentDevices) {
                audioInfo.append("\n" + device.toString());
            }
        }
        audioInfo.append("\n\nAudio Devices (device)");
        int output = 0;
        for (AudioDeviceInfo info : core.audioRouteManager.voiceAudio.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            audioInfo.append("\nOutput" + output + ": " + info.getProductName() + "("
                    + AudioDevice.typeStr(info.getType()) + ":" + info.getId() + ")");
            output++;
        }
        int input = 0;
        for (AudioDeviceInfo info : core.audioRouteManager.voiceAudio.audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            audioInfo.append("\nInput" + input + ": " + info.getProductName() + "("
                    + AudioDevice.typeStr(info.getType()) + ":" + info.getId() + ")");
            input++;
        }
        sb.append(audioInfo.toString());

        return sb.toString();
    }

    /**
     * Returns the email header text, ending in "Message: " so the caller can append the message.
     * The subject is username@server when configured, and the phone number otherwise; a missing
     * server or number reads UNKNOWN.
     */
    public final String buildDebugSubject() {
        // Provide username plus serverName, or the phone number, in the subject
        final Configuration config = core.getConfiguration();
        String server = getServerName();
        if (server == null) server = "UNKNOWN";
        String telephone = core.networkMonitor.getPhoneNumber();
        if (telephone == null) telephone = "UNKNOWN";
        String subject = (core.appNameProvider != null ?
                core.appNameProvider.getDebugSubject() : "Unknown Android Debug:") +
                (config != null ? config.username + "@" + server : "Unconfigured: Phone Number: " + telephone);

        final ServiceStates states = core.stateManager.serviceStates;

        StringBuilder body = new StringBuilder("Subject: " + subject +
                (config != null ? "\nCustomer: " + config.customer : "") +
                (config != null ? "\nDepartment: " + config.department : "") +
                "\nproductName: "+ (core.appNameProvider != null ? core.appNameProvider.getApplicationName() : "Unknown") +
                "\nbrandName: " + (core.appNameProvider != null ? core.appNameProvider.getBrandName() : "Unknown") +
                "\nOSVersion: "+ Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT +
                ")\nHardware: " + Build.MANUFACTURER + " " + Build.MODEL +
                "\nClient Version: " + core.getAppVersion(true) +
                "\nSDK Version: 3.3.3.2113" +
                "\nCore Version: " + com.milalia.eptt.core.common.Build.VERSION + "." + com.milalia.eptt.core.common.Build.BUILD_NUM +
                "\nServiceStates: DnD:" + (states != null ? (states.dnd == 1 ? "Yes" : "No") : "null") +
                ", Silent:"      + (states != null ? (states.silent == 1 ? "Yes" : "No") : "null") +
                ", Location:"    + (states != null ? (states.location == 1 ? "Yes" : "No") : "null") +
                ", DutyMode:"    + (states != null ? (states.dutyMode == 1 ? "Yes" : "No") : "null") +
                "\nLocation Providers Allowed: " + Settings.Secure.getString(
                        context.getContentResolver(), "location_providers_allowed") +
                "\nLocation Providers All: " + ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getAllProviders() +
                "\nMessage: ");

        return body.toString();
    }

    /**
     * Starts from config.serverName and replaces it with the first path segment of serverUrl when
     * one exists. Null is returned without a configuration.
     */
    public final String getServerName() {
        String serverName = null;
        Configuration config = core.getConfiguration();
        if (config != null) {
            serverName = config.serverName;
            String serverUrl = config.serverUrl;
            if (serverUrl != null) {
                int i = serverUrl.indexOf('/', 8);
                if (i > 0) {
                    int j = i + 1;
                    i = serverUrl.indexOf('/', j);
                    // With no second slash after the segment, for example host/seg alone,
                    // config.serverName is kept.
                    if (i > 0) {
                        serverName = serverUrl.substring(j, i);
                    }
                }
            }
        }
        return serverName;
    }
}
