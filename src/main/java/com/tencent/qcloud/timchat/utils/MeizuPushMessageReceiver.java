/*
 * Handles Meizu push callbacks through the Tencent IM wrapper receiver. Most status callbacks only
 * log. A registration status carries the push ID, which is reported to the IM server as the
 * offline push token under this channel's business ID. A clicked notification is wrapped in a
 * NotificationBean with push type 3 and broadcast inside the app under the notification action.
 * That broadcast is the counterpart of the passthrough broadcast sent by the Huawei receiver.
 */
package com.tencent.qcloud.timchat.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import base.NotificationBean;

import com.daltetix.uumall.AndroidApplication;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.tencent.android.mzpush.MZPushMessageReceiver;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

public class MeizuPushMessageReceiver extends MZPushMessageReceiver {
    private static final String TAG= MeizuPushMessageReceiver.class.getSimpleName();
    /**
     * Business ID sent with the token report; it differs from the one used by the Huawei receiver.
     */
    private static final int busiid = 4330;
    @Override
    public void onRegister(Context context, String pushId) {
        Log.d(TAG,"onRegister: ");
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
        Log.d(TAG,"onUnRegister: ");
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Log.d(TAG,"onPushStatus: ");
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.d(TAG,"pushId: "+registerStatus.getPushId()+"|Expiretime: "+registerStatus.getExpireTime()+"|str: "+registerStatus.toString());
        // 通过TIM提供的接口上报魅族推送token
        TIMOfflinePushToken meizuPush = new TIMOfflinePushToken(busiid,registerStatus.getPushId());
        // The push ID is used as the token; the outcome is only logged and a failure is not
        // retried.
        TIMManager.getInstance().setOfflinePushToken(meizuPush, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "setOfflinePushToken failed, code: "+code+"|msg: "+msg);
            }
            @Override
            public void onSuccess() {
                Log.i(TAG, "setOfflinePushToken succ");
            }
        });

    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.d(TAG,"onUnRegisterStatus: ");
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.d(TAG,"onSubTagsStatus: ");
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.d(TAG,"onSubAliasStatus: ");
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        String content = mzPushMessage.getContent();
        NotificationBean notificationBean = new NotificationBean();
        // The text goes into desc rather than json, and passthrough is false, so a receiver can
        // treat this as a tapped notification rather than a data message.
        notificationBean.setDesc(content);
        notificationBean.setPushType(3);
        notificationBean.setPassthrough(false);
        // Source holds the whole MzPushMessage object, whereas the Huawei path stores the raw
        // payload string.
        notificationBean.setSource(mzPushMessage);
        Intent intent = new Intent("com.daltetix.jzms.activity.MSG_NOTIFICATION_ACTION");
        intent.putExtra("PUSH_TYPE",3);
        intent.putExtra("com.daltetix.jzms.activity.MSG_NOTIFICATION_ACTION", notificationBean);
        // The package and the broadcast come from the application instance rather than the
        // callback context; delivery is still limited to this app's receivers.
        intent.setPackage(AndroidApplication.getInstance().getPackageName());
        AndroidApplication.getInstance().sendBroadcast(intent);
    }
}
