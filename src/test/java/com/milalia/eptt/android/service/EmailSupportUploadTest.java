package com.milalia.eptt.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.duty.DutyStateController;
import app.injection.AppComponent;
import app.util.CommonUtils;

import com.milalia.eptt.android.PttApp;
import com.milalia.eptt.android.viewmodel.EmailSupportViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A support report sent from the support screen's view model (EmailSupportUseCase starts it
 * on its own thread) is zipped by EmailSupport and uploaded through CoreManager.DebugEmailEvent to
 * the server, which stores it.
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
        EmailSupportViewModel.sendEmailSupport(new AppComponent(new CommonUtils(), new CommonUtils(), new DutyStateController(),
                (PttApp) RuntimeEnvironment.getApplication()).viewModelFactoryProvider.get().create(EmailSupportViewModel.class),
                "no audio on channel 2");
        File dir = run.supportDir.toFile();
        // the server writes the report into its file after making it: read it once its zip is whole
        File[] report = new File[1];
        RunningCore.await(() -> {
            File[] files = dir.listFiles();
            return files != null && files.length == 1 && whole(report[0] = files[0]);
        });
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(report[0]))) {
            ZipEntry first = zip.getNextEntry();
            assertEquals("mesg.txt", first.getName());
            // the subject (app, account and server) ends with the user's text
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).endsWith("no audio on channel 2"));
        }
    }

    /** The zip's end record (written last) is there. */
    private static boolean whole(File zip) {
        try (ZipFile z = new ZipFile(zip)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
