/*
 * Plays the user's and the device's side after a bridge call on SplashActivity, printing what
 * happens. One run handles, in this order: any update dialog not handled before, a pending
 * permission prompt, a pending capture screen, then any implicit intent left in the queue. It
 * finishes by printing a new toast. The answered set and the toast count are static and persist
 * across runs, so each dialog is tapped once and each toast count change printed once.
 */
package com.daltetix.uumall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidlib.updatelibrary.dialog.IosNormalDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpsServer;
import com.yanzhenjie.permission.PermissionActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import servers.UpdateFileServer;

/**
 * AppRun's steps after each bridge call: what the user and the device do about the update dialog,
 * the permission prompt and the scan screen. Settings (all optional):
 * -Dapp.update=download|cancel  the button tapped on the update dialog;
 * -Dapp.update.dir=DIR -Dapp.update.port=PORT  the update file server's files and port (target, 8443);
 * -Dapp.permission=grant|deny  the answer to the system's permission prompt;
 * -Dapp.scan=TEXT  the text of the QR code the camera sees.
 */
final class UpdateAndScanSteps {

    /**
     * Number of toasts that had been shown when one was last printed.
     */
    private static int toasts;
    private static final Set<Fragment> answered = new HashSet<>();

    static void run(SplashActivity activity) throws Exception {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // add returns false for a dialog handled in an earlier run, so that dialog is not
            // tapped again.
            if (fragment instanceof IosNormalDialog && answered.add(fragment)) {
                update(activity, ((IosNormalDialog) fragment).getDialog());
            }
        }
        // The prompt is checked before the capture screen because, in the scan flow, answering the
        // prompt is what starts the capture screen.
        if (opens(activity, PermissionActivity.class)) {
            // Unset or any value other than "deny" grants.
            boolean grant = !"deny".equals(System.getProperty("app.permission"));
            String[] asked = answerPrompt(activity, shadowOf(activity).getNextStartedActivity(), grant);
            System.out.println("[device] asks for " + Arrays.toString(asked) + "; [user] " + (grant ? "grants" : "denies"));
        }
        if (opens(activity, CaptureActivity.class)) {
            // opens() only peeked. This removes CaptureActivity's entry from the started queue so
            // the implicit-intent check below does not see it; the for-result record is taken
            // next.
            shadowOf(activity).getNextStartedActivity();
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            String text = System.getProperty("app.scan", "https://shop.example/goods/1");
            System.out.println("  opens CaptureActivity for result " + scan.requestCode
                    + "; [device] the camera sees a QR code of \"" + text + "\"");
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
            // The capture screen's first start is an image pick. Answering it with a QR picture
            // written to target gives it the code to decode.
            shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(qrPicture(text, new File("target")))));
            Intent result = shadowOf(capture).getResultIntent();
            System.out.println("  CaptureActivity returns " + shadowOf(capture).getResultCode() + " "
                    + (result != null ? result.getExtras() : ""));
            // Whatever code and data the capture screen set are passed back under the original
            // request, so a failed scan is forwarded too.
            shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), result);
            idle();
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Only implicit intents, which carry no component, are reported here, such as the
        // app-settings page after a denial or the home screen after cancelling a forced update.
        if (next != null && next.getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
            System.out.println("  opens " + next.getAction() + " " + (next.getData() != null ? next.getData() : next.getCategories()));
        }
        printToast();
    }

    private static void update(SplashActivity activity, Dialog dialog) throws Exception {
        System.out.println("[app] update dialog: title " + text(dialog, R.id.txt_title) + ", content "
                + text(dialog, R.id.txt_content) + ", buttons [" + text(dialog, R.id.txt_cancle) + "] ["
                + text(dialog, R.id.txt_confirm) + "]");
        // Unset or any value other than "cancel" taps download.
        boolean cancel = "cancel".equals(System.getProperty("app.update"));
        int button = cancel ? R.id.txt_cancle : R.id.txt_confirm;
        System.out.println("[user] taps " + text(dialog, button));
        // The file server runs only for a download, from target on port 8443 unless set otherwise.
        // It is stopped once the installer is seen or the wait runs out.
        HttpsServer server = cancel ? null : UpdateFileServer.start(
                new File(System.getProperty("app.update.dir", "target")), Integer.getInteger("app.update.port", 8443));
        dialog.findViewById(button).performClick();
        idle();
        if (server != null) {
            Intent installer = awaitInstaller(activity);
            server.stop(0);
            ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
            System.out.println("  progress bar at " + progress.getProgress() + "/" + progress.getMax());
            if (installer != null) {
                // The installer's content URI path, resolved under external storage, locates the
                // downloaded file.
                File file = new File(Environment.getExternalStorageDirectory(), installer.getData().getPath());
                System.out.println("  downloaded " + file.getName() + " (" + file.length() + " bytes); opens the installer: "
                        + installer.getData() + " type=" + installer.getType() + " flags=0x" + Integer.toHexString(installer.getFlags()));
            }
        }
        System.out.println("  the update dialog " + (dialog.isShowing() ? "stays" : "closes"));
    }

    private static boolean opens(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Matches an explicit intent at the head of the queue by class name, without removing it.
        return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
    }

    /** The user answers the system's prompt that PermissionActivity (started by ask) shows. */
    static String[] answerPrompt(Activity activity, Intent ask, boolean grant) {
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The permissions the prompt actually requested are the ones granted and the ones returned
        // to the caller.
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity).getNextStartedActivity();
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
        }
        prompt.onRequestPermissionsResult(1, asked, new int[asked.length]);
        idle();
        return asked;
    }

    /** Waits up to 15 s for the download to be handed to the installer (an ACTION_VIEW intent). */
    static Intent awaitInstaller(Activity activity) throws InterruptedException {
        // 300 polls of 50 ms give the 15 s limit. Each poll drains the main looper so work posted
        // back by the download can run. Every started intent read along the way is removed,
        // whether it matches or not.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** A PNG picture of the QR code of text, in dir. */
    static File qrPicture(String text, File dir) throws Exception {
        // Set modules are painted black and the rest white in a 240 by 240 image. The file is
        // always named qrcode.png, so a later call overwrites the earlier picture in the same dir.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = new File(dir, "qrcode.png");
        ImageIO.write(image, "png", picture);
        return picture;
    }

    private static void printToast() {
        // Only the latest toast is printed, so several toasts shown between runs appear as one
        // line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
