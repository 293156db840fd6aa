// Replaces AndPermission's com.yanzhenjie.permission.RequestExecutor: goes on with a permission
// request (asks the system) or cancels it (its denied action runs).
package com.yanzhenjie.permission;

public interface RequestExecutor {

    void execute();

    void cancel();
}
