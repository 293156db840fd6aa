/*
 * Handles Huawei push callbacks through the Tencent IM wrapper receiver. A token from the push
 * channel is reported to the IM server together with this receiver's business ID. A passthrough
 * message is decoded as UTF-8 JSON, wrapped in a NotificationBean and broadcast to receivers
 * inside this app under the passthrough action. Notification opens and button clicks are only
 * logged.
 */
package com.tencent.qcloud.timchat.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import base.NotificationBean;

import com.huawei.hms.support.api.push.PushReceiver;
import com.tencent.android.hwpush.HWPushMessageReceiver;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

import util.GsonUtilx;

public class HwPushMessageReceiver extends HWPushMessageReceiver{
    private final String TAG="HwPushMessageReceiver";
    //在console后台查看，与前台一致
    private long mBussId = 4329;

    /**
     * 渠道方Push Token上报通道
     * @param context  上下文
     * @param token  渠道返回的Push Token
     * @param extras Bundle格式扩展字段，包含belongId
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token+",belongId = "+belongId;
        Log.e(TAG, "onToken， " + content);
        //将token上报到TIM服务器
        TIMOfflinePushToken pushToken = new TIMOfflinePushToken(mBussId,token);
        // Both callbacks only log the outcome, and no retry is made here, so a failed report
        // leaves the token unreported.
        TIMManager.getInstance().setOfflinePushToken(pushToken, new TIMCallBack() {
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

    /**
     * 渠道方Push消息上报通道方法
     * @param context 上下文
     * @param msg 消息内容
     * @param bundle Bundle格式扩展字段
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = "onPushMsg， 收到一条Push消息： " + new String(msg, "UTF-8");
            String payload = new String(msg, "UTF-8");
            // A null bean or a null content field skips the broadcast, but the message is still
            // logged below.
            HwPassthroughMsgContent pushMsgContent = GsonUtilx.GsonToBean(payload, HwPassthroughMsgContent.class);
            if (pushMsgContent != null && pushMsgContent.getContent() != null) {
                Intent intent = new Intent("com.daltetix.jzms.activity.MSG_PASSTHROUGH_ACTION");
                NotificationBean notificationBean = new NotificationBean();
                notificationBean.setJson(pushMsgContent.getContent());
                // Push type 2 is set both in the bean and as the PUSH_TYPE extra, so a receiver
                // can tell this path apart from the Meizu path, which uses 3.
                notificationBean.setPushType(2);
                notificationBean.setPassthrough(true);
                notificationBean.setSource(payload);
                intent.putExtra("com.daltetix.jzms.activity.MSG_PASSTHROUGH_ACTION", notificationBean);
                intent.putExtra("PUSH_TYPE", 2);
                // Setting the package limits delivery to receivers in this app.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
            Log.e(TAG, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Event扩展消息接收通道
     * @param context 上下文
     * @param event   事件的枚举类型值，是EVENT定义的枚举值
     * @param extras  事件的扩展信息
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // Only these two events are logged, but every event, including these, is still passed on
        // to the superclass.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            extras.getInt("pushNotifyId", 0);
            String content = "onEvent， 收到通知附加消息： " + extras.getString("pushMsg");
            Log.e(TAG, content);
        }
        super.onEvent(context, event, extras);
    }
}
