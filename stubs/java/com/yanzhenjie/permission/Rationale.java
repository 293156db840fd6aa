// Replaces AndPermission's com.yanzhenjie.permission.Rationale: explains the permissions before
// they are asked for, and resumes or cancels the request through the executor.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {

    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
