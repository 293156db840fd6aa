/*
 * Shows a rationale dialog for permissions that still need to be granted, and lets the user resume
 * or cancel the pending request through the executor handed in by the com.yanzhenjie.permission
 * library.
 */
package androidlib.permission.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidlib.permission.R;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 默认的权限提醒
 */

public final class DefaultRationale implements Rationale {

    @Override
    public void showRationale
            (Context context, List<String> permissions, final RequestExecutor executor) {
        // Turns raw permission strings into readable names that the user can understand.
        List<String> permissionNames = Permission.transformText(context, permissions);
        // The names go one per line into the rationale message format string.
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", permissionNames));
        // Only the two buttons call the executor, so the dialog is made non-cancelable and can't
        // be dismissed without one of them running.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resumes the pending permission request.
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drops the pending request.
                        executor.cancel();
                    }
                })
                .show();
    }
}
