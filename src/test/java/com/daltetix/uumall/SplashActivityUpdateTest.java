/*
 * Exercises the page's update check: detectVersion with a JSON description puts up an
 * IosNormalDialog whose texts, download and cancel behaviour are checked. The download case serves
 * a random file over HTTPS from a temporary folder and follows it to the installer intent. That
 * intent's content URI must map back to a byte-identical copy under external storage. Cancel
 * depends on isForce: a forced dialog sends the user to the home screen and stays up, while an
 * optional one closes without starting anything.
 */
package com.daltetix.uumall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidlib.updatelibrary.dialog.IosNormalDialog;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.UpdateFileServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SplashActivity activity;
    private MJavaScriptInterface page;

    @Before
    public void start() {
        // Stored consent lets the splash load the page and register the bridge without showing the
        // privacy dialog.
        SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        page = (MJavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("android");
    }

    private IosNormalDialog updateDialog(String json) {
        page.detectVersion(json);
        // Drains the main looper so the dialog fragment added by the page call is committed before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (IosNormalDialog) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void pageCallShowsUpdateDialog() {
        Dialog dialog = updateDialog("{\"versionName\":\"2.0\",\"content\":\"修复了已知问题\","
                + "\"downloadUrl\":\"https://localhost/uumall.apk\",\"isForce\":0}").getDialog();
        assertEquals("发现新版本", UpdateAndScanSteps.text(dialog, R.id.txt_title));
        assertEquals("修复了已知问题", UpdateAndScanSteps.text(dialog, R.id.txt_content));
        assertEquals("以后再说", UpdateAndScanSteps.text(dialog, R.id.txt_cancle));
        assertEquals("立即下载", UpdateAndScanSteps.text(dialog, R.id.txt_confirm));
        // The middle button is hidden, so only the two side buttons remain.
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_center).getVisibility());
    }

    @Test
    public void downloadGoesToInstallerThroughUpdateProvider() throws Exception {
        // Random content lets the final byte-for-byte comparison show that the whole file arrived.
        // The file name matches the URL path served below.
        byte[] apk = new byte[200000];
        new Random().nextBytes(apk);
        Files.write(new File(folder.getRoot(), "uumall-2.0.apk").toPath(), apk);
        // Port 0 is passed, and the download URL is built from the port the server reports, so the
        // test needs no fixed port.
        HttpsServer server = UpdateFileServer.start(folder.getRoot(), 0);
        try {
            IosNormalDialog update = updateDialog("{\"versionName\":\"2.0\",\"content\":\"新版本\",\"downloadUrl\":"
                    + "\"https://localhost:" + server.getAddress().getPort() + "/uumall-2.0.apk\",\"isForce\":1}");
            update.getDialog().findViewById(R.id.txt_confirm).performClick();
            // After the installer intent appears, the dialog's progress bar must read 100.
            Intent installer = UpdateAndScanSteps.awaitInstaller(activity);
            assertNotNull(installer);
            ProgressBar progress = (ProgressBar) update.getDialog().findViewById(R.id.progress);
            assertEquals(100, progress.getProgress());

            assertEquals("application/vnd.android.package-archive", installer.getType());
            Uri uri = installer.getData();
            assertEquals("content", uri.getScheme());
            assertEquals("com.daltetix.uumall.updateprovider", uri.getAuthority());
            assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The provider URI's path is resolved under external storage to find the downloaded
            // copy.
            File received = new File(Environment.getExternalStorageDirectory(), uri.getPath());
            assertArrayEquals(apk, Files.readAllBytes(received.toPath()));
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void cancelLeavesForcedDialogForHomeAndClosesOptionalOne() {
        // No versionName is given, and isForce 1 marks this dialog as forced.
        IosNormalDialog forced = updateDialog("{\"content\":\"必须更新\",\"downloadUrl\":\"https://localhost/a.apk\",\"isForce\":1}");
        forced.getDialog().findViewById(R.id.txt_cancle).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(forced.getDialog().isShowing());

        // A bare URL is passed instead of JSON. The test only requires that cancel dismisses this
        // dialog and starts nothing.
        IosNormalDialog optional = updateDialog("https://localhost/b.apk");
        optional.getDialog().findViewById(R.id.txt_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(optional.getDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
