/*
 * Stand-in for the Tencent push SDK's Huawei channel receiver: the Huawei base receiver
 * (com.huawei.hms.support.api.push.PushReceiver, also a stand-in) does the dispatching.
 */
package com.tencent.android.hwpush;

import com.huawei.hms.support.api.push.PushReceiver;

public class HWPushMessageReceiver extends PushReceiver {
}
