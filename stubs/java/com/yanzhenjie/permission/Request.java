// Replaces AndPermission's permission request: checks each permission, asks the system for the
// missing ones through PermissionActivity, then calls the granted action with all of them or the
// denied action with those still refused.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Request implements RequestExecutor {

    private final Context context;
    private List<String> permissions = new ArrayList<>();
    private Action granted;
    private Action denied;

    Request(Context context) {
        this.context = context;
    }

    public Request permission(String... permissions) {
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    public Request onGranted(Action granted) {
        this.granted = granted;
        return this;
    }

    public Request onDenied(Action denied) {
        this.denied = denied;
        return this;
    }

    /**
     * start asks the system at once whenever any permission is still refused, with no rationale
     * step, unlike AndPermission, whose request can first hand the refused permissions to a
     * Rationale that resumes or cancels it.
     */
    public void start() {
        if (refused().isEmpty()) {
            deliver();
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        PermissionActivity.request = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.KEY_PERMISSIONS, refused().toArray(new String[0]));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void cancel() {
        if (denied != null) {
            denied.onAction(refused());
        }
    }

    void deliver() {
        List<String> refused = refused();
        if (refused.isEmpty()) {
            if (granted != null) {
                granted.onAction(permissions);
            }
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }

    private List<String> refused() {
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        return refused;
    }
}
