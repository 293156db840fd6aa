/*
 * Single-method callback that receives an OxRequestResult.
 */
package org.ox.face;

import org.ox.base.OxRequestResult;

/**
 * 请求结果回调
 */
public interface OxNotifier {
    void onActionResult(OxRequestResult result);
}
