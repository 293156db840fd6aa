/*
 * Stand-in for Tencent IM's manager (the IM SDK and its service are absent here). It keeps the
 * offline-push token it is given and answers: an error for a missing token or business id,
 * success otherwise.
 */
package com.tencent.imsdk;

import android.text.TextUtils;
import android.util.Log;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private TIMOfflinePushToken offlinePushToken;

    public static TIMManager getInstance() {
        return instance;
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            callBack.onError(1, "token is empty");
        } else if (token.getBussid() <= 0) {
            callBack.onError(2, "invalid business id " + token.getBussid());
        } else {
            offlinePushToken = token;
            Log.i("TIMManager", "offline push token kept: business id " + token.getBussid() + ", token " + token.getToken());
            callBack.onSuccess();
        }
    }

    public TIMOfflinePushToken getOfflinePushToken() {
        return offlinePushToken;
    }
}
