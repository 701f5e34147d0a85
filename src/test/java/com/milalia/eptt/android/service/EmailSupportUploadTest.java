package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;

import app.audio3.DeferredServiceCall;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * G.34: a support report (the call EmailSupportUseCase starts on its own thread) is zipped by
 * EmailSupport and uploaded through CoreManager.DebugEmailEvent to the server, which stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSupportUploadTest {
    private RunningCore run;

    @Before
    public void setUp() throws Exception {
        run = new RunningCore();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void debugZipReachesTheServer() throws Exception {
        // once the start-up's web requests (lists, first message sync) are done
        RunningCore.await(() -> run.core.messageManager != null && run.core.messageManager.firstRx);
        new DeferredServiceCall(run.core.supportLogger, "no audio on channel 2", "details").run();
        File dir = run.supportDir.toFile();
        RunningCore.await(() -> dir.listFiles() != null && dir.listFiles().length == 1);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(dir.listFiles()[0]))) {
            ZipEntry first = zip.getNextEntry();
            assertEquals("mesg.txt", first.getName());
            assertEquals("no audio on channel 2", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
