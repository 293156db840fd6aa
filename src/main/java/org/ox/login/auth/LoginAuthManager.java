/*
 * Takes over the window of the two SDK login activities, AspLoginActivity and LoginAuthActivity,
 * and replaces their content with a themed one-key authorization page. A single shared instance
 * registers itself for application activity-lifecycle and configuration callbacks in init. When
 * one of those activities is created, it reads the intent extras, clears the decor view, inflates
 * the layout chosen by the window model in OxLoginThemeConfig, binds the views and applies the
 * theme. A login tap checks the privacy box, starts the loading animation, and then either passes
 * on a phone number already in the intent or starts the operator path chosen by operatorType,
 * whose result goes to MergeAuthHelper. The instance also becomes the activity's Window.Callback,
 * so it can report a back-key cancel before it forwards each event to the activity.
 */
package org.ox.login.auth;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.obnolio.loginmobileauth.AspLoginActivity;
import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.unicom.xiaowo.login.UniAuthHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.ox.core.SdkLogger;
import org.ox.core2.SdkManager;
import org.ox.sdk.util.ResourceHelper;
import org.ox.sdk.util.DisplayUtil;
import org.ox.base.OxLoginThemeConfig;
import org.ox.core.session.LoginFacade;
import org.ox.face.OxAuthLoginActivityCallbacks;
import org.ox.face.OxClauseWebViewCallback;
import org.ox.ui.ImageAnimator;
import org.ox.ui.LoginDialog;

/**
 * The four interfaces let one object follow every activity's lifecycle, follow configuration
 * changes, handle clicks on the page's buttons, and stand in for the activity's own window
 * callback.
 */
public class LoginAuthManager
        implements Application.ActivityLifecycleCallbacks, ComponentCallbacks, View.OnClickListener, Window.Callback {
    /**
     * Set by each init call; used for the Toast and to reach the Application for callback
     * registration.
     */
    private Context context;
    /**
     * Once set, this field always holds this. Keeping it lets a later init unregister the earlier
     * registration before registering again, so events are not delivered twice.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    private ComponentCallbacks componentCallbacks = null;
    /**
     * Receives every lifecycle event of the tracked activities and the layout-completed and
     * layout-error notices. The lifecycle handlers call it without a null check.
     */
    private OxAuthLoginActivityCallbacks loginCallbacks = null;
    private OxClauseWebViewCallback clauseCallback = null;
    /**
     * Resolves layout, view, style, drawable and anim ids by name. It is built once from the
     * context passed to the first init.
     */
    private ResourceHelper resourceHelper = null;
    // Activity相关View -- Start
    private Activity activity;
    /**
     * These view references are valid only between showAuthView and onActivityDestroyed, which
     * sets them back to null.
     */
    private View authView, returnButton;
    private TextView titleView, phoneView, sloganView, loginButtonText, clauseView;
    private ImageView logoView, loadingView;
    private CheckBox privacyCheckBox;
    private ViewGroup navLayout, loginButtonLayout;
    // Activity相关View -- End
    private Button keyButton; //调用移动SDK登录时需要传的button view
    /**
     * Replaced with a new animator by initLoadingView each time the page is bound or loading
     * starts.
     */
    private ImageAnimator loadingAnimator;
    private LoginDialog authDialog;
    // 第三方登录需要
    private String securePhone, userPhone, userImsi;
    private String operatorType, accessCode, appId, appKey;

    /**
     * loginInProgress is set by startLoading and cleared by resetLoading. loadingCancelled is set
     * by stopLoading, so a rebuilt page does not show the animation again. layoutCompleted lets
     * onActivityResumed build the page only if onActivityCreated has not.
     */
    private boolean loginInProgress = false, loadingCancelled = false, layoutCompleted = false;

    private static LoginAuthManager instance;

    private LoginAuthManager() {}

    /**
     * Synchronized so that concurrent first calls create only one instance. No other state in the
     * class is guarded by a lock.
     */
    public static synchronized LoginAuthManager getInstance() {
        if (instance == null) {
            instance = new LoginAuthManager();
        }
        return instance;
    }

    /**
     * Can be called more than once. The context is replaced each time, but resourceHelper keeps
     * the one made from the first context. getApplicationContext must return an Application,
     * because of the casts.
     */
    public void init(final Context context) {
        this.context = context;
        if (resourceHelper == null) {
            resourceHelper = new ResourceHelper(context);
        }
        if (this.lifecycleCallbacks == null) {
            this.lifecycleCallbacks = this;
        } else {
            ((Application) this.context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        if (this.componentCallbacks == null) {
            this.componentCallbacks = this;
        } else {
            this.context.getApplicationContext().unregisterComponentCallbacks(componentCallbacks);
        }
        this.context.getApplicationContext().registerComponentCallbacks(componentCallbacks);
        // The default is installed only when no hooks exist yet, so hooks set through
        // setLoginCallbacks before init are kept.
        if (this.loginCallbacks == null) {
            this.loginCallbacks = new DefaultLayoutCallbacks();
        }
    }

    /**
     * Must not be given null while an auth activity is live, since every lifecycle handler calls
     * this object directly.
     */
    public void setLoginCallbacks(OxAuthLoginActivityCallbacks loginCallbacks) {
        this.loginCallbacks = loginCallbacks;
    }

    public void setClauseCallback(OxClauseWebViewCallback clauseCallback) {
        this.clauseCallback = clauseCallback;
    }

    public OxClauseWebViewCallback getClauseCallback() {
        return this.clauseCallback;
    }

    //创建视图，供SDK调用
    private Button createKeyButton() {
        if (keyButton == null) {
            keyButton = new Button(activity);
            keyButton.setId(0x4444);
        }
        return keyButton;
    }

    //创建显示协议的dialog
    private void createDialog(Activity activity) {
        // A dialog still showing is dismissed before a new one replaces it. The dialog uses the
        // style resource named umcsdk_dialog_style.
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
        // The dialog style is looked up by name on each rebuild, so each rebuilt page gets a fresh
        // dialog.
        int theme = resourceHelper.getIdentifier("umcsdk_dialog_style", "style");
        authDialog = new LoginDialog(activity, theme);
    }

    /**
     * An absent extra leaves its field null. For LoginAuthActivity the operator type is forced to
     * "1", and the secure phone comes from that activity's "securityphone" extra instead of
     * "secure_phone".
     */
    private void readIntentExtras(Activity activity) {
        securePhone = activity.getIntent().getStringExtra("secure_phone");
        accessCode = activity.getIntent().getStringExtra("accessCode");
        operatorType = activity.getIntent().getStringExtra("operatorType");
        appId = activity.getIntent().getStringExtra("appId");
        appKey = activity.getIntent().getStringExtra("appKey");
        userPhone = activity.getIntent().getStringExtra("userPhone");
        userImsi = activity.getIntent().getStringExtra("userIMSI");
        if (activity instanceof LoginAuthActivity) {
            operatorType = "1";
            securePhone = activity.getIntent().getExtras().getString("securityphone");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Events from any other activity are ignored.
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
            SdkLogger.debugTagged("AuthLoginActivity", activity + "--->onActivityCreated.");
            this.activity = activity;
            // DisplayUtil is initialised with this activity before layout, because applyTheme
            // later reads insets through it.
            DisplayUtil.init(this.activity);
            // Loading is reset before the page is built. initLoadingView shows the animation
            // whenever loginInProgress is true and loadingCancelled is false, so a flag left over
            // from an earlier session would otherwise show the spinner at once.
            resetLoading();
            loginCallbacks.onActivityCreated(this.activity);
            showAuthView(this.activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
            SdkLogger.debugTagged("AuthLoginActivity", activity + "--->onActivityStarted.");
            this.activity = activity;
            loginCallbacks.onActivityStarted(this.activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
            SdkLogger.debugTagged("AuthLoginActivity", activity + "--->onActivityResumed.");
            this.activity = activity;
            // Builds the page here only if onActivityCreated did not finish it, for example when
            // the instance started tracking after creation.
            if (!layoutCompleted) {
                showAuthView(this.activity);
            }
            loginCallbacks.onActivityResumed(this.activity);
        }
    }

    /**
     * Rebuilds the whole page. It is called from onActivityCreated, from onActivityResumed when no
     * layout exists yet, and from onConfigurationChanged.
     */
    private void showAuthView(Activity activity) {
        readIntentExtras(activity);
        Window window = activity.getWindow();
        // Installing this object as the window callback sends key, touch and menu events through
        // the overrides at the end of the class, which forward most of them to the activity.
        window.setCallback(this);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Removes whatever the SDK activity had put in its window before the custom page is added.
        decorView.removeAllViews();
        try {
            OxLoginThemeConfig config = LoginFacade.getInstance().getThemeConfig();
            // 授权页方式
            int windowModel = config.getAuthWindowModel();
            // Any window model other than the dialog model falls back to the full-screen layout.
            int layoutId = resourceHelper.getLayoutId("umcsdk_login_auth");
            if (windowModel == OxLoginThemeConfig.WINDOW_MODEL_ACTIVITY) {
                layoutId = resourceHelper.getLayoutId("umcsdk_login_auth");
            } else if (windowModel == OxLoginThemeConfig.WINDOW_MODEL_DIALOG) {
                layoutId = resourceHelper.getLayoutId("umcsdk_login_auth_dialog");
            }
            // The view is inflated without a parent, so its MATCH_PARENT layout params are set
            // explicitly before it is added.
            authView = LayoutInflater.from(activity).inflate(layoutId, null, false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            authView.setLayoutParams(params);
            decorView.addView(authView);
            bindViews(authView);
            bindListeners();
            applyTheme(config);
            // 创建授权页Dialog
            createDialog(activity);
        } catch (Exception e) {
            loginCallbacks.onLayoutError("user load View Exception", e);
        }
        // The completion hook runs even after a layout error, and its own exceptions are caught
        // separately, so layoutCompleted is still set.
        try {
            loginCallbacks.onLayoutCompleted(activity, authView);
        } catch (Exception e) {
            loginCallbacks.onLayoutError("user load View Exception", e);
        }
        SdkLogger.debugTagged("AuthLoginActivity", activity + "--->onLayoutCompleted.");
        layoutCompleted = true;
    }

    /**
     * Each view is found by resource name. A missing id produces a null that fails on first use
     * and is caught in showAuthView. initLoadingView comes last because it needs loadingView.
     */
    private void bindViews(View view) {
        returnButton = view.findViewById(resourceHelper.getViewId("umcsdk_btn_title_return"));
        logoView = view.findViewById(resourceHelper.getViewId("umcsdk_logo_img"));
        phoneView = view.findViewById(resourceHelper.getViewId("umcsdk_mobile_number"));
        phoneView.setVisibility(View.VISIBLE);
        sloganView = view.findViewById(resourceHelper.getViewId("umcsdk_slogan_tv"));
        sloganView.setVisibility(View.VISIBLE);
        loginButtonLayout = view.findViewById(resourceHelper.getViewId("umcsdk_login_btn_lay"));
        loginButtonLayout.setVisibility(View.VISIBLE);
        loginButtonText = view.findViewById(resourceHelper.getViewId("umcsdk_quick_login_text"));
        loadingView = view.findViewById(resourceHelper.getViewId("umcsdk_btn_loading_animation"));
        privacyCheckBox = view.findViewById(resourceHelper.getViewId("umcsdk_service_checkbox"));
        privacyCheckBox.setVisibility(View.VISIBLE);
        clauseView = view.findViewById(resourceHelper.getViewId("umcsdk_login_agreement"));
        clauseView.setVisibility(View.VISIBLE);
        titleView = view.findViewById(resourceHelper.getViewId("umcsdk_text_title_name"));
        navLayout = view.findViewById(resourceHelper.getViewId("umcsdk_login_title_lay"));

        // Without a secure phone from the intent, the number field shows a fixed placeholder
        // label.
        phoneView.setText(securePhone == null ? "本机号码" : securePhone);
        initLoadingView();
    }

    private void bindListeners() {
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        returnButton.setOnClickListener(this);
        loginButtonLayout.setOnClickListener(this);
        // A page rebuilt during a login keeps its login button disabled, because loginInProgress
        // is still true.
        loginButtonLayout.setEnabled(!loginInProgress);
    }

    /**
     * Each theme value is applied only when it is set: by a flag, by a non-null text, or by a
     * resource id other than -1. Otherwise the layout's own defaults stay.
     */
    private void applyTheme(OxLoginThemeConfig config) {
        setupClauseText(config);
        if (config.isSetNavColor()) {
            navLayout.setBackgroundColor(config.getNavColor());
        }
        if (config.getNavText() != null) {
            titleView.setText(config.getNavText());
        }
        if (config.isSetNavTextColor()) {
            titleView.setTextColor(config.getNavTextColor());
        }
        if (config.getNavReturnImgResId() != -1) {
            // A return view that is an ImageView gets the resource as its image. Any other view
            // gets it as its background.
            if (returnButton instanceof ImageView) {
                ((ImageView) returnButton).setImageResource(config.getNavReturnImgResId());
            } else {
                returnButton.setBackgroundResource(config.getNavReturnImgResId());
            }
        }
        if (config.getLogoImgResId() != -1) {
            logoView.setImageResource(config.getLogoImgResId());
        }
        if (config.isSetNumberColor()) {
            phoneView.setTextColor(config.getNumberColor());
        }
        if (config.getLoginBtnText() != null) {
            loginButtonText.setText(config.getLoginBtnText());
        }
        if (config.isSetLoginBtnTextColor()) {
            loginButtonText.setTextColor(config.getLoginBtnTextColor());
        }
        if (config.getLoginBtnBackgroundResId() != -1) {
            loginButtonLayout.setBackgroundResource(config.getLoginBtnBackgroundResId());
        }
        if (config.getCheckBoxButtonResId() != -1) {
            privacyCheckBox.setButtonDrawable(config.getCheckBoxButtonResId());
        }
        privacyCheckBox.setChecked(config.isPrivacyState());
        int sloganTextColor = config.getSloganTextColor();
        if (config.isSetSloganTextColor()) {
            sloganView.setTextColor(sloganTextColor);
        }
        int backgroundResId = config.getAuthBackgroundResId();
        int windowModel = config.getAuthWindowModel();
        // The background image and the inset padding apply only in the full-screen activity model.
        // The dialog layout keeps its own.
        if (backgroundResId != -1 && windowModel == OxLoginThemeConfig.WINDOW_MODEL_ACTIVITY) {
            authView.setBackgroundResource(backgroundResId);
        }
        if (windowModel == OxLoginThemeConfig.WINDOW_MODEL_ACTIVITY) {
            // Pads the title bar by the top inset and the page by the bottom inset reported by
            // DisplayUtil.
            navLayout.setPadding(0, DisplayUtil.getTopInset(navLayout.getContext()), 0, 0);
            authView.setPadding(0, 0, 0, DisplayUtil.getBottomInset(navLayout.getContext()));
        }
        privacyCheckBox.setChecked(config.isPrivacyState());
    }

    /**
     * Builds the agreement line as HTML. The operator link comes first. The first extra clause is
     * added only when its name is non-null, and the "or" text plus the second clause only when the
     * second name is non-null. The prompt text ends the line. For example, clauseName set and
     * clauseNameTwo null gives agree text, operator link, "and" text, clause link, prompt: two
     * links.
     */
    private void setupClauseText(OxLoginThemeConfig config) {
        String sloganText = "";
        String operatorClauseName = "";
        String operatorClauseUrl = "";
        if ("1".equals(operatorType) /* 移动 */) {
            sloganText = "中国移动提供认证服务";
            operatorClauseName = "中国移动认证服务协议";
            operatorClauseUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if ("2".equals(operatorType) /* 电信 */) {
            sloganText = "中国电信提供认证服务";
            operatorClauseName = "中国电信认证服务协议";
            operatorClauseUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        } else if ("3".equals(operatorType) /* 联通 */) {
            sloganText = "中国联通提供认证服务";
            operatorClauseName = "中国联通认证服务协议";
            operatorClauseUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        }
        sloganView.setText(sloganText);
        String clauseName = config.getClauseName();
        String clauseUrl = config.getClauseUrl();
        int clauseBaseColor = config.getClauseBaseColor();
        int clauseColor = config.getClauseColor();
        String clauseNameTwo = config.getClauseNameTwo();
        String clauseUrlTwo = config.getClauseUrlTwo();

        String agreeHtml = "<span>" + config.getClauseTextAgree() + "<span>" + "<a href='" + operatorClauseUrl + "'>" + operatorClauseName + "</a>";
        String clauseOneHtml = "<span>" + config.getClauseTextAnd() + "</span>" + "<a href='" + clauseUrl + "'>" + clauseName + "</a>";
        String orHtml = "<span>" + config.getClauseTextOr() + "</span>";
        String clauseTwoHtml = "<a href='" + clauseUrlTwo + "'>" + clauseNameTwo + "</a>";
        StringBuilder clauseHintStringBuilder = new StringBuilder();
        clauseHintStringBuilder.append(agreeHtml);
        if (clauseName != null) {
            clauseHintStringBuilder.append(clauseOneHtml);
        }
        if (clauseNameTwo != null) {
            clauseHintStringBuilder.append(orHtml).append(clauseTwoHtml);
        }
        clauseHintStringBuilder.append(config.getClauseTextPrompt());
        // 字体颜色 clauseBaseColor
        clauseView.setTextColor((clauseBaseColor == -1 ? Color.BLACK : clauseBaseColor));
        // 链接字体颜色 clauseColor
        setClauseLinks(clauseView, clauseHintStringBuilder.toString(), (clauseColor == -1 ? 0xFF10A2F2 : clauseColor));
    }

    /**
     * Replaces each HTML link, so a tap opens the clause in the in-page dialog instead of
     * following the URL. Links are drawn in the chosen color, with no underline and no shadow.
     */
    private class ClauseSpan extends ClickableSpan {
        private String url;
        private int color;

        ClauseSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            LoginAuthManager.this.showClauseWeb(url);
            // The highlight is cleared so the tapped link does not stay tinted after the dialog
            // opens.
            this.clearHighlight(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        private void clearHighlight(View widget) {
            if (widget instanceof TextView) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Collects the URLSpans produced by Html.fromHtml, removes every span from the copy, then adds
     * a ClauseSpan over each link's original range. The copy has the same text, so offsets read
     * from sp are still valid. Any other formatting from the HTML is dropped by clearSpans.
     */
    private void setClauseLinks(TextView tv, String html, int color) {
        // LinkMovementMethod is what delivers taps to ClickableSpan. Without it, the links would
        // not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned sp = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(sp);
        URLSpan[] urlSpans = builder.getSpans(0, sp.length(), URLSpan.class);
        builder.clearSpans();
        for (URLSpan urlSpan : urlSpans) {
            ClickableSpan span = new ClauseSpan(urlSpan.getURL(), color);
            builder.setSpan(span, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        tv.setText(builder);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //显示协议对应的web
    private void showClauseWeb(final String url) {
        try {
            // 校验链接格式
            new URL(url);
            // The dialog is null once the activity has been destroyed, and the tap then does
            // nothing.
            if (authDialog != null) {
                authDialog.show();
                authDialog.loadUrl(url);
                privacyCheckBox.setChecked(true);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            SdkLogger.logError("Clause", "Clause URL Exception," + e.getMessage(), e);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
            SdkLogger.debugTagged("AuthLoginActivity", activity + "--->onActivityPaused.");
            this.activity = activity;
            loginCallbacks.onActivityPaused(this.activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
            SdkLogger.debugTagged("AuthLoginActivity", activity + "--->onActivityStopped.");
            loginCallbacks.onActivityStopped(this.activity);
        }
    }

    /**
     * Nothing is saved; the page is rebuilt from the intent extras.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
            SdkLogger.debugTagged("AuthLoginActivity", activity + "--->onActivityDestroyed.");
            resetLoading();
            loginCallbacks.onActivityDestroyed(this.activity);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeAllViews();
            this.authView = null;
            this.titleView = null;
            this.phoneView = null;
            this.sloganView = null;
            this.loginButtonText = null;
            this.privacyCheckBox = null;
            this.clauseView = null;
            this.navLayout = null;
            this.loginButtonLayout = null;
            this.returnButton = null;
            this.logoView = null;
            this.loadingView = null;
            this.layoutCompleted = false;
            this.activity = null;
            this.authDialog = null;
            this.keyButton = null;
            System.gc();
        }
    }

    /**
     * An unchecked privacy box only shows a toast; no loading starts. Otherwise loading starts
     * before any request. An 11-character userPhone from the intent is passed straight to
     * OneKeyLoginHandler and no operator SDK is called; a 10-character one takes the operator
     * path. An operatorType outside "1" to "3" starts loading but makes no request.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == resourceHelper.getViewId("umcsdk_login_btn_lay")) {
            if (!privacyCheckBox.isChecked()) {
                Toast.makeText(context, "请同意授权", Toast.LENGTH_SHORT).show();
                return;
            }
            startLoading();
            if (!TextUtils.isEmpty(userPhone) && userPhone.length() == 11) {
                // 已经隐式获取手机号
                OneKeyLoginHandler.getInstance().onPhoneScriptSuccess(userPhone, userImsi, operatorType);
                return;
            }
            if ("1".equals(operatorType)/* 移动 */) {
                this.loginByCmcc();
            } else if ("2".equals(operatorType)/* 电信 */) {
                this.loginByCtcc();
            } else if ("3".equals(operatorType) /* 联通 */) {
                this.loginByCucc();
            }
        } else if (v.getId() == resourceHelper.getViewId("umcsdk_btn_title_return")) {
            // The return button reports code 45009 as a cancel before it closes the activity.
            OneKeyLoginHandler.getInstance().onVerifyResult("45009", "one key Login cancelled.");
            this.activity.finish();
        }
    }

    /**
     * Clears both flags and hides the animator, then drops it, so the next initLoadingView starts
     * from a quiet state.
     */
    private void resetLoading() {
        loginInProgress = false;
        loadingCancelled = false;
        if (loadingAnimator != null) {
            loadingAnimator.hide();
        }
        loadingAnimator = null;
    }

    /**
     * The flag is set first, so initLoadingView already treats the new animator as active. The
     * button is disabled to block repeated taps.
     */
    private void startLoading() {
        loginInProgress = true;
        this.initLoadingView();
        loginButtonLayout.setEnabled(false);
        loadingAnimator.show();
    }

    private void initLoadingView() {
        loadingAnimator = new ImageAnimator(loadingView, resourceHelper.getDrawableId("umcsdk_load_dot_white"),
                resourceHelper.getAnimId("umcsdk_anim_loading"));
        if (loginInProgress && !loadingCancelled) {
            loadingAnimator.show();
        }
    }

    /**
     * Meant for callers outside this class. It marks the animation cancelled, so rebuilt pages
     * keep it hidden, but it leaves loginInProgress set. Nothing happens when no animator exists.
     */
    public void stopLoading() {
        if (loadingAnimator != null) {
            loadingCancelled = true;
            loadingAnimator.hide();
        }
    }

    /**
     * May be called from any thread; finish is posted to the activity's UI thread. The runnable
     * reads the field when it runs, and any exception there is caught and logged.
     */
    public void finishAuthActivity() {
        if (activity != null) {
            if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginAuthManager.this.activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkLogger.logError("AuthActivity", "finishAuthActivity", e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (activity instanceof AspLoginActivity || activity instanceof LoginAuthActivity) {
            Resources resources = activity.getBaseContext().getResources();
            resources.updateConfiguration(newConfig, activity.getResources().getDisplayMetrics());
            showAuthView(activity);
        }
    }

    @Override
    public void onLowMemory() {
        SdkLogger.logErrorMessage("AuthLoginActivity", "onLowMemory");
    }

    /**
     * Turns the two layout hooks into no-ops, so init always leaves a non-null hook object.
     */
    private class DefaultLayoutCallbacks extends OxAuthLoginActivityCallbacks {
        @Override
        public void onLayoutError(String message, Exception e) {
        }

        @Override
        public void onLayoutCompleted(Activity activity, View pageContentView) {
        }
    }

    /**
     * 中国移动执行登录请求
     */
    private void loginByCmcc() {
        ((LoginAuthActivity) activity).onClick(createKeyButton());
    }

    /**
     * 中国电信执行登录请求
     */
    private void loginByCtcc() {
        // All three settings come from SdkManager.timeout, with the third one doubled.
        CtSetting setting = new CtSetting(SdkManager.timeout, SdkManager.timeout, SdkManager.timeout * 2);
        CtAuth.getInstance().requestLogin(accessCode, setting, new ResultListener() {
            @Override
            public void onResult(String result) {
                SdkLogger.debugTagged("AuthLoginActivity", "supplierCtccLoginToken Result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    int responseCode = 900010;
                    String data = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("result")) {
                            responseCode = jsonObject.optInt("result");
                            if (jsonObject.has("responseData")) {
                                data = jsonObject.optString("responseData");
                            }
                        }
                        // A zero result with empty responseData falls through to the 900100
                        // branch. A zero result whose data lacks accessToken reports success with
                        // a null token.
                        if (responseCode == 0 && !TextUtils.isEmpty(data)) {
                            JSONObject dataJsonObject = new JSONObject(data);
                            String accessToken = null;
                            if (dataJsonObject.has("accessToken")) {
                                accessToken = dataJsonObject.optString("accessToken");
                            }
                            MergeAuthHelper.getInstance().authResult(0, accessToken, "2");
                        } else if (responseCode == -8100) {
                            MergeAuthHelper.getInstance().authResult(900005, null, "2");
                        } else {
                            MergeAuthHelper.getInstance().authResult(900100, null, "2");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MergeAuthHelper.getInstance().authResult(responseCode, null, null);
                    }
                } else {
                    MergeAuthHelper.getInstance().authResult(900100, null, null);
                }
            }
        });
    }

    /**
     * 中国联通执行登录请求
     */
    private void loginByCucc() {
        // The helper is obtained for the current activity, and the appId, appKey and accessCode
        // come from its intent.
        UniAuthHelper uniAuthHelper = UniAuthHelper.getInstance(activity);
        uniAuthHelper.getLoginToken(appId, appKey, accessCode, new com.unicom.xiaowo.login.ResultListener() {
            @Override
            public void onResult(String result) {
                SdkLogger.debugTagged("AspLoginActivity", "cucc getLoginToken ---> result : " + result);
                if (!TextUtils.isEmpty(result)) {
                    int responseCode = 900009;
                    String accessToken = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("resultCode");
                        String dataJsonStr = jsonObject.optString("resultData");
                        if (!TextUtils.isEmpty(dataJsonStr)) {
                            JSONObject resultData = new JSONObject(dataJsonStr);
                            accessToken = resultData.optString("access_token");
                        }
                        if (TextUtils.equals("0", code)) {
                            responseCode = 0;
                        }
                        MergeAuthHelper.getInstance().authResult(responseCode, accessToken, "3");
                    } catch (Exception e) {
                        MergeAuthHelper.getInstance().authResult(responseCode, accessToken, "3");
                    }
                } else {
                    MergeAuthHelper.getInstance().authResult(900100, null, "3");
                }
            }
        });
    }

    /**
     * A released back key reports code 45009 as a cancel. Every key event, back included, is then
     * passed to the activity, so its normal handling still runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            OneKeyLoginHandler.getInstance().onVerifyResult("45009", "one key Login cancelled.");
        }
        return activity.dispatchKeyEvent(event);
    }

    /**
     * Because this object replaced the activity's window callback, each remaining event is
     * forwarded to the activity unchanged so its default handling is kept.
     */
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return activity.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return activity.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return activity.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return activity.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return activity.dispatchPopulateAccessibilityEvent(event);
    }

    @Nullable
    @Override
    public View onCreatePanelView(int featureId) {
        return activity.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return activity.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return activity.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return activity.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return activity.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        activity.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        activity.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return activity.onSearchRequested();
    }

    /**
     * This overload and the typed action-mode overload below forward the API 23 variants.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return activity.onSearchRequested(searchEvent);
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return activity.onWindowStartingActionMode(callback);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return activity.onWindowStartingActionMode(callback, type);
    }

    /**
     * Action-mode start and finish notices also stop here and are not forwarded.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

}
