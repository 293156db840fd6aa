/*
 * Stand-in for the Tencent push SDK's Meizu channel receiver over the Meizu push SDK (the push
 * service is a device program that is absent here). It turns the channel's broadcast intents into
 * the callbacks a subclass overrides: REGISTER.FEEDBACK (extras "push_id", "expire_time") ->
 * onRegister and onRegisterStatus, UNREGISTER.FEEDBACK ("is_unregister_success") -> onUnRegister
 * and onUnRegisterStatus, MESSAGE by its "method" extra: "notification_clicked" ("content") ->
 * onNotificationClicked, "push_status", "subtags_status", "subalias_status" -> the status callbacks.
 */
package com.tencent.android.mzpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MZPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER.equals(action)) {
            String pushId = intent.getStringExtra("push_id");
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId, intent.getIntExtra("expire_time", 0)));
        } else if (ACTION_UNREGISTER.equals(action)) {
            boolean success = intent.getBooleanExtra("is_unregister_success", false);
            onUnRegister(context, success);
            onUnRegisterStatus(context, new UnRegisterStatus());
        } else if (ACTION_MESSAGE.equals(action)) {
            String method = String.valueOf(intent.getStringExtra("method"));
            if (method.equals("notification_clicked")) {
                onNotificationClicked(context, new MzPushMessage(intent.getStringExtra("content")));
            } else if (method.equals("push_status")) {
                onPushStatus(context, new PushSwitchStatus());
            } else if (method.equals("subtags_status")) {
                onSubTagsStatus(context, new SubTagsStatus());
            } else if (method.equals("subalias_status")) {
                onSubAliasStatus(context, new SubAliasStatus());
            }
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onNotificationClicked(Context context, MzPushMessage mzPushMessage);
}
