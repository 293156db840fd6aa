/*
 * Adapts the AuthnHelper SDK to the ISdkHelper contract. init stores the app credentials, applies
 * the UIConfig from MergeAuthHelper as the authorization page theme and registers custom views.
 * After that, loginTokenImpl and verifyTokenImpl call the SDK and turn its result codes into the
 * module's integer codes before calling AuthCallback with operator type "1". The authHelper, appId
 * and appKey fields set in init are shared by every later call, so init must run first.
 * closeAuthPage and closeSmsPage pass straight through to the SDK.
 */
package com.obnolio.loginmobileauth.SdkHelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.obnolio.loginmobileauth.Utils.AspLog;
import com.obnolio.loginmobileauth.Utils.CustomViewConfig;
import com.obnolio.loginmobileauth.Utils.CustomViewInterface;
import com.obnolio.loginmobileauth.View.UIConfig;
import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class CmccSdkHelper extends ISdkHelper {
    /**
     * Assigned only in init, and every method of this class dereferences it, so calling any of
     * them before init throws NullPointerException.
     */
    private AuthnHelper authHelper;
    /**
     * The credentials live in these private fields; this class does not assign the inherited
     * mAppId and mAppKey.
     */
    private String appId;
    private String appKey;

    @Override
    public void init(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        authHelper = AuthnHelper.getInstance(context);
        AuthnHelper.setDebugMode(true);
        // The UI config is read once here, so changes made to it afterwards reach the SDK only if
        // init is called again.
        UIConfig uiConfig = MergeAuthHelper.getInstance().getAuthUIConfig();
        authHelper.SMSAuthOn(uiConfig.getSmsOn()); //短信登录

        // The whole theme is built in one builder chain and set on the SDK during init, so it is
        // already in place when loginAuth is first called.
        authHelper.setAuthThemeConfig(
                new AuthThemeConfig.Builder()
                        .setAuthNavTransparent(uiConfig.getAuthNavTransparent())//授权页导航栏透明
                        .setNavColor(uiConfig.getNavColor())//授权页导航栏背景色
                        .setNavText(uiConfig.getNavText())//授权页导航栏标题
                        .setNavTextColor(uiConfig.getNavTextColor())//授权页导航栏标题颜色
                        .setNavReturnImgPath(uiConfig.getNavReturnImgPath())//授权页导航栏返回图标名称
                        .setLogoImgPath(uiConfig.getLogoImgPath())//授权页logo图片
                        .setLogoWidthDip(uiConfig.getLogoWidth())//授权页logo宽
                        .setLogoHeightDip(uiConfig.getLogoHeight())//授权页logo高
                        .setLogoHidden(uiConfig.isLogoHidden())//隐藏logo
                        .setNumberColor(uiConfig.getNumberColor())//设置手机号颜色
                        .setSwitchAccTextColor(uiConfig.getSwitchAccTextColor())//设置切换账号文案颜色
                        .setNumberSize(uiConfig.getNumberSize())//设置手机号文字大小
                        .setLogBtnText(uiConfig.getLogBtnText())//设置登陆按钮文字
                        .setLogBtnTextColor(uiConfig.getLogBtnTextColor())//设置登录按钮文字颜色
                        .setLogBtnImgPath(uiConfig.getLogBtnBackgroundPath())//登录按钮背景图片
                        .setAuthBGImgPath(uiConfig.getAuthBGImgPath())//授权页背景
                        .setClauseOne(uiConfig.getClauseNameToCMCC(), uiConfig.getClauseUrl())//条款一
                        .setClauseTwo(uiConfig.getClauseNameTwoToCMCC(), uiConfig.getClauseUrlTwo())//条款二
                        .setClauseColor(uiConfig.getClauseBaseColor(), uiConfig.getClauseColor())//隐私条款文字颜色
                        .setUncheckedImgPath(uiConfig.getUncheckedImgPath())//设置自定义未勾选CheckBox图片
                        .setCheckedImgPath(uiConfig.getCheckedImgPath())//设置自定义勾选CheckBox图片
                        .setSloganTextColor(uiConfig.getSloganTextColor())//通栏文字颜色

                        .setLogoOffsetY(uiConfig.getLogoOffsetY())//logo偏移量
                        .setLogoOffsetY_B(uiConfig.getLogoOffsetY_B())
                        .setNumFieldOffsetY(uiConfig.getNumFieldOffsetY())
                        .setNumFieldOffsetY_B(uiConfig.getNumFieldOffsetY_B())
                        .setSloganOffsetY(uiConfig.getSloganOffsetY())
                        .setSloganOffsetY_B(uiConfig.getSloganOffsetY_B())
                        .setLogBtnOffsetY(uiConfig.getLogBtnOffsetY())
                        .setLogBtnOffsetY_B(uiConfig.getLogBtnOffsetY_B())
                        .setSwitchOffsetY(uiConfig.getSwitchAccOffsetY())
                        .setPrivacyOffsetY(uiConfig.getPrivacyOffsetY())
                        .setPrivacyOffsetY_B(uiConfig.getPrivacyOffsetY_B())
                        .setSmsLogBtnText(uiConfig.getSmsLogBtnText())
                        .setSmsLogBtnImgPath(uiConfig.getSmsLogBtnImgPath())
                        .setSmsLogBtnTextColor(uiConfig.getSmsLogBtnTextColor())
                        .setSmsNavText(uiConfig.getSmsNavText())
                        .setPrivacyState(uiConfig.getPrivacyState())
                        .setSwitchAccHidden(uiConfig.isSwitchAccHidden())
                        .setSmsCodeImgPath(uiConfig.getSmsCodeImgPath())
                        .setSmsNavTransparent(uiConfig.getSmsNavTransparent())
                        .setSmsCodeBtnTextColor(uiConfig.getSmsCodeBtnTextColor())
                        .build()
        );

        // Custom views are taken from MergeAuthHelper's list as it stands at this moment; entries
        // added later are not registered unless init runs again.
        registerCustomViews();
    }
    @Override
    public void loginTokenImpl(AuthCallback callback) {
        authHelper.delScrip();
        authHelper.loginAuth(appId, appKey,
                new TokenListener() {

                    @Override
                    public void onGetTokenComplete(int requestCode, JSONObject result) {
                        // Default reported when result is null or when its code matches none of
                        // the mapped values below.
                        int resultCode = 900100;
                        String authToken = null;
                        if (result != null) {
                            Log.d("CmccSdkHelper", "SDKRequestCode "
                                    + requestCode);
                            // The SDK code is read as an int and turned into a string for the
                            // comparisons; a result without resultCode gets 900008, which no
                            // branch maps, so it is reported as 900100.
                            String resultCodeCMCC = "";
                            if (result.has("resultCode")) {
                                resultCodeCMCC = result.optInt("resultCode") + "";
                                // The token is taken whenever present, even if the code is not
                                // mapped to 0, so a caller can receive a token together with a
                                // non-zero code.
                                if (result.has("token")) {
                                    authToken = result.optString("token");
                                }
                            } else {
                                resultCodeCMCC = "900008";
                            }
                            // Mapping: 103000 becomes 0, 200020 becomes 900014, 200060 becomes
                            // 900015 and 200022 becomes 900005. For example, {"resultCode":200060}
                            // yields onAuthResult(900015, null, "1").
                            if(TextUtils.equals("103000",resultCodeCMCC)) {
                                resultCode = 0;
                            }else if(TextUtils.equals("200020",resultCodeCMCC)) {
                                resultCode = 900014;
                            }else if(TextUtils.equals("200060",resultCodeCMCC)) {
                                resultCode = 900015;
                            }else if(TextUtils.equals("200022",resultCodeCMCC)) {
                                resultCode = 900005;
                            }
                            callback.onAuthResult(resultCode,authToken,"1");
                            AspLog.i("CmccSdkHelper"," cmcc login resultCode "+resultCode);
                        } else {
                            // A null result still produces one callback, with 900100 and no token.
                            callback.onAuthResult(resultCode,null,"1");
                        }
                    }
                }, 1111);
    }

    @Override
    public void verifyTokenImpl(AuthCallback callback) {
        authHelper.delScrip();
        authHelper.mobileAuth(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int requestCode, JSONObject result) {
                int resultCode = 900100;
                String authToken = null;
                if (result != null) {
                    Log.d("CmccSdkHelper", "SDKRequestCode "
                            + requestCode);
                    String resultCodeCMCC = "";
                    if (result.has("resultCode")) {
                        resultCodeCMCC = result.optInt("resultCode") + "";
                        if (result.has("token")) {
                            authToken = result.optString("token");
                        }
                    } else {
                        resultCodeCMCC = "900008";
                    }
                    // Only 103000, 200020 and 200022 are mapped on this path; 200060, which login
                    // maps to 900015, falls through to 900100 here.
                    if(TextUtils.equals("103000",resultCodeCMCC)) {
                        resultCode = 0;
                    }else if(TextUtils.equals("200020",resultCodeCMCC)) {
                        resultCode = 900014;
                    }else if(TextUtils.equals("200022",resultCodeCMCC)) {
                        resultCode = 900005;
                    }
                    callback.onAuthResult(resultCode,authToken,"1");
                    AspLog.i("CmccSdkHelper"," cmcc verify resultCode "+resultCode);
                } else {
                    callback.onAuthResult(resultCode,null,"1");
                }
            }
        }, 2222);
    }

    /**
     * Passes straight to the SDK; it needs init to have set authHelper first.
     */
    public void closeAuthPage() {
        authHelper.quitAuthActivity();
    }

    public void closeSmsPage() {
        authHelper.quitSmsActivity();
    }

    /**
     * Wraps each CustomViewConfig from MergeAuthHelper in an AuthRegisterViewConfig registered
     * under the same tag. The SDK gets the view and its root view id, and clicks are routed back
     * to the module's interface.
     */
    private void registerCustomViews() {
        HashMap<String, CustomViewConfig> customViewConfigs = MergeAuthHelper.getInstance().getCustomViewConfigList();
        // A null or empty map registers nothing and leaves the SDK untouched.
        if (customViewConfigs==null||customViewConfigs.size()==0) return;
        try {
            Set<String> keySet = customViewConfigs.keySet();
            for (String viewTag : keySet) {
                // Each entry has its own try block, so a bad entry, such as a null config that
                // fails on getView, is logged and the loop moves on to the next tag.
                try {
                    CustomViewConfig customViewConfig = customViewConfigs.get(viewTag);
                    View view = customViewConfig.getView();
                    int rootViewId = customViewConfig.getRootViewId();
                    // Made final so the anonymous CustomInterface can capture it; that adapter
                    // forwards the SDK's click to CustomViewInterface, and a null interface makes
                    // clicks do nothing.
                    final CustomViewInterface customInterface = customViewConfig.getCustomInterface();
                    AuthRegisterViewConfig authRegisterXmlConfig = new AuthRegisterViewConfig.Builder()
                            .setView(view)
                            .setRootViewId(rootViewId)
                            .setCustomInterface(new CustomInterface() {
                                @Override
                                public void onClick(Context context) {
                                    if (customInterface == null) return;
                                    customInterface.onClick(context);
                                }
                            }).build();
                    authHelper.addAuthRegistViewConfig(viewTag, authRegisterXmlConfig);
                }catch (Exception e){
                    e.printStackTrace();
                    AspLog.i("CmccSdkHelper","动态注册失败");
                }
            }
        }catch (Exception e){
            // Catches failures outside the per-entry block, such as reading the key set;
            // registration of any remaining tags then stops.
            AspLog.i("CmccSdkHelper","动态加载失败-doRegisterView");
			e.printStackTrace();
        }
    }
}
