/*
 * Builds the intent WeChat would send back for a response by running the WeChat SDK's own sending
 * code under Robolectric and capturing the activity that code starts.
 */
package com.dorlaren.housework.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

/** The intent WeChat sends back to the app with a response, made by the WeChat SDK itself (tests and runs). */
public final class WeChatAnswer {
    private WeChatAnswer() {
    }

    /**
     * The bundle carries resp's fields plus the SDK's message token, and MMessageActV2.send
     * addresses the app's own package. Robolectric records the started activity instead of
     * launching it, so getNextStartedActivity returns that intent, or null if send started
     * nothing.
     */
    public static Intent intentFor(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
