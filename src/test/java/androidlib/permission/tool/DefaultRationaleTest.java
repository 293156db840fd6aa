/*
 * Runs DefaultRationale under Robolectric with a real AndPermission request, checking the dialog's
 * title and text, then that the positive button resumes the request and the negative button
 * cancels it.
 */
package androidlib.permission.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultRationaleTest {

    /**
     * Order matters: the dialog message and the permissions extra are both expected in this order.
     */
    private static final List<String> PERMISSIONS =
            Arrays.asList("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE");

    @Test
    public void namesPermissionsThenResumesOrCancelsTheRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> denied = new ArrayList<>();
        // The denial handler appends the denied permissions to the list, which shows whether the
        // request was cancelled.
        RequestExecutor request = AndPermission.with(activity)
                .permission(PERMISSIONS.toArray(new String[0]))
                .onDenied(denied::addAll);

        new DefaultRationale().showRationale(activity, PERMISSIONS, request);
        // getLatestDialog returns the dialog that showRationale just displayed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        // One display name per permission, each on its own line and in list order, after the
        // prompt line and a blank line.
        assertEquals("我们需要以下权限才能继续：\n\n相机\n存储空间", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the next checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming the request starts the permission activity, whose "permissions" extra carries
        // the full list; the denial list stays empty.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PERMISSIONS, Arrays.asList(ask.getStringArrayExtra("permissions")));
        assertTrue(denied.isEmpty());

        // A second rationale on the same request, answered with the negative button this time.
        new DefaultRationale().showRationale(activity, PERMISSIONS, request);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling reports every requested permission as denied.
        assertEquals(PERMISSIONS, denied);
    }
}
