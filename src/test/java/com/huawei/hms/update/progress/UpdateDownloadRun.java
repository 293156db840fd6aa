/*
 * Runs UpdateDownloader once, against a given URL or a local HTTP server, and prints how its
 * progress dialog changes and whether the download succeeded. The download callback writes into
 * result, while the loop runs main-looper tasks one at a time so each dialog update can be seen
 * before the next one replaces it. The wait ends when the callback runs or after two minutes.
 */
package com.huawei.hms.update.progress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.hms.base.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Example: a download (-Dupdate.url, else -Dupdate.size bytes from a loopback server) with its dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadRun {
    /**
     * result[0] is the success flag and result[1] the delivered file; result[0] stays null until
     * the callback runs, which is what ends the wait loop.
     */
    private final Object[] result = new Object[2];

    @Test
    public void run() throws Exception {
        // The served body is all zero bytes and 1 << 20 = 1,048,576 bytes long unless update.size
        // is set.
        byte[] apk = new byte[Integer.getInteger("update.size", 1 << 20)];
        // Port 0 lets the system pick a free port, which is read back to build the default URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        // Setting update.url bypasses the local server, though the server is still started and
        // stopped.
        String url = System.getProperty("update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "update.apk");
        // Sends Android log output to standard output so the downloader's logs appear among the
        // printed steps.
        ShadowLog.stream = System.out;
        System.out.println("downloading " + url + " to " + file);

        new UpdateDownloader(activity).start(url, file, (success, f) -> {
            result[0] = success;
            result[1] = f;
        });
        int shown = -1;
        // 120,000,000,000 ns is two minutes.
        long deadline = System.nanoTime() + 120_000_000_000L;
        while (result[0] == null && System.nanoTime() < deadline) {
            // one message at a time, printing the dialog in steps of 10%
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ProgressBar bar = dialog == null ? null : dialog.findViewById(R.id.download_info_progress);
            // Prints only when progress / 10 changes: 0 to 9 map to 0, 10 to 19 map to 1, and so
            // on. A download whose progress only rises therefore prints at most eleven lines.
            if (dialog != null && dialog.isShowing() && bar.getProgress() / 10 != shown) {
                shown = bar.getProgress() / 10;
                TextView text = dialog.findViewById(R.id.hms_progress_text);
                System.out.println("dialog shows " + text.getText() + " (bar " + bar.getProgress() + "/" + bar.getMax() + ")");
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + (dialog == null ? "never shown" : dialog.isShowing() ? "still showing" : "dismissed"));
        // Boolean.TRUE.equals also covers a timeout, where result[0] is still null, and reports
        // that case as failed.
        System.out.println("download " + (Boolean.TRUE.equals(result[0])
                ? "succeeded: " + result[1] + ", " + ((File) result[1]).length() + " bytes" : "failed"));
        server.stop(0);
    }
}
