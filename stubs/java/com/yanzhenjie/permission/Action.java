// Replaces AndPermission's com.yanzhenjie.permission.Action (not served by a registry): the answer
// of a permission request.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {

    void onAction(List<String> permissions);
}
