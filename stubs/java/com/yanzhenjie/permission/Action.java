// Stands in for AndPermission's Action (library not served): the callback with the permissions
// a request was about.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
