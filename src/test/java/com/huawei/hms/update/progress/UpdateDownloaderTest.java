/*
 * Checks UpdateDownloader and DownloadProgressDialog against a local HTTP server that serves a
 * fixed 200,000-byte body. Each test gets a fresh server and activity. download starts a transfer
 * and pumps the main looper until the completion callback sets success, so the assertions see the
 * final dialog state. The last test drives the dialog directly, without any download.
 */
package com.huawei.hms.update.progress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.hms.base.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {
    private final byte[] apk = new byte[200_000];
    private HttpServer server;
    private Activity activity;
    /**
     * Null until the completion callback runs; download's wait loop ends once it is set.
     */
    private Boolean success;
    private File delivered;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives random bytes that are the same on every run, so the byte-for-byte
        // comparison catches a truncated or altered file.
        new Random(8).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths under /update.apk have a handler; other paths get the HTTP server's not-found
        // reply, which the failure test relies on.
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void download(String path, File file) throws InterruptedException {
        new UpdateDownloader(activity).start("http://127.0.0.1:" + server.getAddress().getPort() + path, file,
                (ok, f) -> { success = ok; delivered = f; });
        // Waits up to 20 seconds, sleeping 20 ms per round and then running due main-looper tasks,
        // so that work posted to the main thread, the callback included, can run.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (success == null && System.nanoTime() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadShowsProgressTo100AndDeliversFile() throws Exception {
        File file = new File(activity.getCacheDir(), "update.apk");
        download("/update.apk", file);

        assertEquals(Boolean.TRUE, success);
        assertEquals(file.getPath(), delivered.getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        // After completion the bar stays at 100 and the text shows 100 percent in the default
        // locale's format, even though the dialog is dismissed.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.download_info_progress)).getProgress());
        assertEquals(NumberFormat.getPercentInstance().format(1.0f),
                ((TextView) dialog.findViewById(R.id.hms_progress_text)).getText().toString());
    }

    @Test
    public void failedDownloadReportsFailureAndDismisses() throws Exception {
        // No handler matches this path, so the download must fail and deliver no file.
        download("/missing.apk", new File(activity.getCacheDir(), "missing.apk"));

        assertEquals(Boolean.FALSE, success);
        assertNull(delivered);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogSwallowsFirstBackAndIgnoresProgressAfterActivityFinished() {
        DownloadProgressDialog progress = new DownloadProgressDialog();
        progress.show(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.download_info_progress);

        // The dialog's key listener is read by reflection from the Dialog field so it can be
        // called directly.
        DialogInterface.OnKeyListener keys = ReflectionHelpers.getField(dialog, "mOnKeyListener");
        long now = SystemClock.uptimeMillis();
        // The first back press, with repeat count 0, is consumed; its repeat, with count 1, is
        // not. Because onKey is called directly, the dialog is still showing afterwards.
        assertTrue(keys.onKey(dialog, KeyEvent.KEYCODE_BACK,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0)));
        assertFalse(keys.onKey(dialog, KeyEvent.KEYCODE_BACK,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)));
        assertTrue(dialog.isShowing());

        progress.setDownloading(40);
        assertEquals(40, bar.getProgress());
        // Once the activity is finishing, progress updates are ignored: the bar stays at 40 and
        // the text at 40 percent.
        activity.finish();
        progress.setDownloading(70);
        assertEquals(40, bar.getProgress());
        assertEquals(NumberFormat.getPercentInstance().format(0.4f),
                ((TextView) dialog.findViewById(R.id.hms_progress_text)).getText().toString());
    }
}
