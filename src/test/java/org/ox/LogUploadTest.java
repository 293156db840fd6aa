/*
 * Checks that log files written inside a time window are uploaded and deleted once the platform
 * server holds a log command for that window, while later files stay. The test writes two logs and
 * keeps their bytes. It waits for the scheduler that init starts, then releases the SDK so it
 * stops. Next it queues the command and inits again so the scheduler fetches it. It then polls
 * until the window's files are gone and compares each upload byte for byte with what it kept.
 */
package org.ox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.core.SdkLogger;
import org.ox.core2.ProfileManager;
import org.ox.core2.SdkManager;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest extends OxTestBase {

    /**
     * Collects every plain file under dir, depth first, so logs kept in subfolders count too.
     */
    private static List<File> logFiles(File dir) {
        List<File> files = new ArrayList<>();
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                files.addAll(logFiles(file));
            } else {
                files.add(file);
            }
        }
        return files;
    }

    /** Logs of the window the platform's command names are uploaded, then deleted; release stops the scheduler. */
    @Test
    public void commandWindowLogsAreUploadedAndDeleted() throws Exception {
        long begin = System.currentTimeMillis();
        init();
        SdkLogger.writeInner("test", "inside the window");
        SdkLogger.writeInner("test", "inside the window");
        List<File> inWindow = logFiles(SdkLogger.getLogDir());
        assertTrue(inWindow.size() >= 2);
        List<byte[]> contents = new ArrayList<>();
        for (File file : inWindow) {
            // A log name is thirteen digits, a dash, word characters and .log; the leading
            // millisecond number is parsed again at the end to place the file in or out of the
            // window.
            assertTrue(file.getName().matches("\\d{13}-\\w+\\.log") && file.length() > 0);
            contents.add(Files.readAllBytes(file.toPath()));
        }
        long end = System.currentTimeMillis();
        // The pause makes the next log's timestamp later than end, so that file falls outside the
        // window.
        Thread.sleep(5);
        SdkLogger.writeInner("test", "after the window");

        // Polls up to 100 times 20 ms, about 2 s, for the scheduler before asserting it runs.
        for (int i = 0; i < 100 && !ProfileManager.getInstance().isRunning(); i++) {
            Thread.sleep(20); // started by init after the host heard its result
        }
        assertTrue(ProfileManager.getInstance().isRunning());
        sdk.release();
        assertFalse(ProfileManager.getInstance().isRunning());

        platform.pushLogCommand(APP_ID, "", "", begin, end);
        init(); // starts the log scheduler again, which asks for commands at once
        File uploads = new File(platform.uploadDir, (String) SdkManager.getValue("uid"));
        // Up to 200 polls of 50 ms, about 10 s, until every file of the window has been deleted.
        for (int i = 0; i < 200 && inWindow.stream().anyMatch(File::exists); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < inWindow.size(); i++) {
            assertFalse(inWindow.get(i).exists());
            // Uploads keep the log's file name in a folder named for the stored uid, so each kept
            // content is matched to its upload by name.
            assertArrayEquals(contents.get(i), Files.readAllBytes(new File(uploads, inWindow.get(i).getName()).toPath()));
        }
        for (File file : logFiles(SdkLogger.getLogDir())) {
            // Any file still on the device must carry a timestamp after end, which leaves only the
            // log written after the window.
            assertTrue(Long.parseLong(file.getName().split("-")[0]) > end);
        }
    }
}
