/*
 * Shows a phone-number login screen built entirely in code from the shared UIConfig held by
 * MergeAuthHelper, and reports outcomes through MergeAuthHelper.authResult. Intent extras supply
 * the phone number, an access code, the operator type and app credentials. onCreate builds the
 * views, links the privacy check box to the login button and applies the configured offsets. A tap
 * on login with the box checked shows a loading state and sends the access code to the CtAuth SDK
 * when operatorType is "2", or to UniAuthHelper otherwise. Each SDK callback turns the JSON reply
 * into a result code and token. Back navigation reports 900014, and onDestroy dismisses dialogs
 * and detaches the caller's custom views.
 */
package com.obnolio.loginmobileauth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.obnolio.loginmobileauth.Utils.ActivityUtils;
import com.obnolio.loginmobileauth.Utils.AspLog;
import com.obnolio.loginmobileauth.Utils.CustomViewConfig;
import com.obnolio.loginmobileauth.Utils.CustomViewInterface;
import com.obnolio.loginmobileauth.Utils.ResourceUtils;
import com.obnolio.loginmobileauth.View.ClauseDialog;
import com.obnolio.loginmobileauth.View.LoadingView;
import com.obnolio.loginmobileauth.View.UIConfig;
import com.cmic.sso.sdk.utils.d;
import com.unicom.xiaowo.login.UniAuthHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AspLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Same object as this, set in onCreate before initViews runs. Dialogs, toasts and resource
     * lookups use it, so it is null only before onCreate.
     */
    private Context activityContext;
    /**
     * Both clause dialogs exist only when the config has a matching URL and stay null otherwise.
     * That null is what tells buildClickableText which clause links to add.
     */
    private ClauseDialog clauseDialog;
    private ClauseDialog clauseDialogTwo;

    private RelativeLayout navLayout;
    private CheckBox privacyCheckBox;
    private RelativeLayout contentLayout;
    private LinearLayout privacyLayout;
    private RelativeLayout loginButton;

    private LoadingView loadingView;
    private ImageView logoView;
    private RelativeLayout sloganLayout;
    private RelativeLayout numberLayout;

    /**
     * Always created in createPrivacyView, with a fixed agreement page chosen by operatorType.
     */
    private ClauseDialog privacyDialog;
    /**
     * View.generateViewId hands out positive ids, so -1 matches no view in onClick until
     * createPrivacyView and createNavBar store the real ids.
     */
    private int checkContainerId = -1;
    private int backButtonId = -1;
    /**
     * Read from intent extras in initViews, and each may be null when the caller omits it.
     * operatorType "2" routes login to CtAuth; any other value, including null, routes it to
     * UniAuthHelper.
     */
    private String accessCode;
    private String operatorType;
    private String phoneNumber;
    private String appId;
    private String appKey;
    private LinearLayout privacyCheckContainer;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, because the clause dialogs and resource lookups built
        // there use activityContext.
        activityContext = this;
        initViews();
    }

    public void finishActivity() {
        // Both a login callback and a back press can reach here, and the isFinishing guard keeps a
        // second call from calling finish again.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A zero repeat count reacts only to the first event of a held key, so 900014 is reported
        // once per press rather than once per repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MergeAuthHelper.getInstance().authResult(900014, null, operatorType);
            finishActivity();
            return true;
        }
        // Any other key keeps the platform's default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is dismissed before the window goes away; the clause dialogs
        // may be null when their URL was not configured.
        if (null != privacyDialog)
            privacyDialog.dismiss();
        if (null != clauseDialog)
            clauseDialog.dismiss();
        if (null != clauseDialogTwo) {
            clauseDialogTwo.dismiss();
        }
        ActivityUtils.getInstance().clearView();
        // Detaches the configured custom views from the nav and content layouts. It also clears
        // the shared config list in MergeAuthHelper, so the views are not added again by a later
        // screen.
        removeCustomViews();
        super.onDestroy();
    }

    /**
     * Builds the whole screen. Each create* method assigns its own field, such as loginButton,
     * privacyCheckBox or logoView. applyOffsets and the listeners read those fields, so the create
     * calls must run before them. Any exception in the main block is reported as result 900301
     * and closes the screen instead of crashing the host app.
     */
    private void initViews() {
        // Translucent status and navigation bars let the background reach under the system bars.
        // The later setFitsSystemWindows(true) on the root pads the content back out of those
        // areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // uiConfig is read once here, while the create* methods and listeners fetch it again from
        // MergeAuthHelper when they run.
        UIConfig uiConfig = MergeAuthHelper.getInstance().getAuthUIConfig();
        phoneNumber = getIntent().getStringExtra("secure_phone");
        accessCode = getIntent().getStringExtra("accessCode");
        operatorType = getIntent().getStringExtra("operatorType");
        appId = getIntent().getStringExtra("appId");
        appKey = getIntent().getStringExtra("appKey");

        // Clause dialogs must exist before createPrivacyView, which passes them to
        // buildClickableText. An empty URL leaves the dialog null, so no link is added for that
        // clause.
        if (!TextUtils.isEmpty(uiConfig.getClauseUrl())) {
            clauseDialog = new ClauseDialog(activityContext, generateId(), uiConfig.getClauseUrl());
            clauseDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false after dismissing leaves the key event unconsumed, so the
                    // dialog's own back handling still runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        clauseDialog.dismiss();
                    }
                    return false;
                }
            });
        }

        if (!TextUtils.isEmpty(uiConfig.getClauseUrlTwo())) {
            clauseDialogTwo = new ClauseDialog(activityContext, generateId(), uiConfig.getClauseUrlTwo());
            clauseDialogTwo.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        clauseDialogTwo.dismiss();
                    }
                    return false;
                }
            });
        }

        RelativeLayout rootView = new RelativeLayout(this);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A background name that cannot be resolved, or no name at all, falls back to a white
        // background.
        String bg = uiConfig.getAuthBGImgPath();
        if (!TextUtils.isEmpty(bg)) {
            try {
                rootView.setBackgroundResource(ResourceUtils.getResourceId(activityContext, bg));
            } catch (Exception e) {
                e.printStackTrace();
                rootView.setBackgroundColor(Color.WHITE);
            }
        } else {
            rootView.setBackgroundColor(Color.WHITE);
        }
        setContentView(rootView);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        try {
            // Ids are generated before createNavBar so contentLayout can position itself BELOW
            // navLayout by id, and onClick can match the back button by id.
            int navId = generateId();
            int backId = generateId();
            navLayout = createNavBar(this, navId, backId, uiConfig.getNavText());
            rootView.addView(navLayout);

            if (uiConfig.getAuthNavTransparent()) {
                // getBackground is the ColorDrawable that createNavBar set. A zero alpha hides
                // only the bar colour, not the back button or title.
                navLayout.getBackground().setAlpha(0);
            }

            contentLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentParams.addRule(RelativeLayout.BELOW, navLayout.getId());
            contentLayout.setLayoutParams(contentParams);
            rootView.addView(contentLayout);
            // The logo is added to rootView, not to contentLayout, so its top margin counts from
            // the top of the screen, not from under the nav bar. Being added after contentLayout,
            // it draws above it.
            ImageView logo = createLogoView();

            rootView.addView(logo);

            // Custom views are added to contentLayout before the number, slogan, button and
            // privacy views, so those later views draw on top where they overlap.
            addCustomViews();

            contentLayout.addView(createNumberView());
            contentLayout.addView(createSloganView());
            contentLayout.addView(createLoginButton());
            contentLayout.addView(createPrivacyView());

            // Needs loginButton and privacyCheckBox, which the create calls above assign. While
            // loading, the button is not clickable, so a second request cannot start until
            // hideLoading runs.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!privacyCheckBox.isChecked()) {
                        Toast.makeText(activityContext, "请同意服务条款", Toast.LENGTH_LONG).show();
                    } else {
                        startLogin();
                    }
                }
            });

            // Runs after all create calls and overwrites the default margins they set with the
            // configured offsets.
            applyOffsets();

            // Swaps the check box background image between the configured checked and unchecked
            // images. If a configured name cannot be resolved, a built-in default image is used
            // instead.
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        loginButton.setEnabled(true);
                        try {
                            privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(activityContext, MergeAuthHelper.getInstance().getAuthUIConfig().getCheckedImgPath()));
                        } catch (Exception e) {
                            privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(activityContext, "umcsdk_check_image"));
                        }
                    } else {
                        loginButton.setEnabled(true);
                        try {
                            privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(activityContext, MergeAuthHelper.getInstance().getAuthUIConfig().getUncheckedImgPath()));
                        } catch (Exception e) {
                            privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(activityContext, "umcsdk_uncheck_image"));
                        }
                    }
                }
            });

            // Makes the button, check box and tap container clickable for the first time.
            hideLoading();

            // setChecked(true) also fires the listener above, which sets the same checked image;
            // the explicit call repeats it. setChecked(false) on a box that is already unchecked
            // fires no listener, so the image is set directly.
            try {
                if (uiConfig.getPrivacyState()) {
                    privacyCheckBox.setChecked(true);
                    privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(this, uiConfig.getCheckedImgPath()));
                    loginButton.setEnabled(true);
                } else {
                    privacyCheckBox.setChecked(false);
                    privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(this, uiConfig.getUncheckedImgPath()));
                    loginButton.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                privacyCheckBox.setChecked(false);
            }
            // Gives ActivityUtils a handle whose finishActivity closes this screen from outside
            // it.
            ActivityUtils.getInstance().addView(new ActivityUtils.ActivityView() {
                @Override
                public void finishActivity() {
                    AspLoginActivity.this.finishActivity();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The operator type is reported as null here, unlike the back-press path.
            MergeAuthHelper.getInstance().authResult(900301, null, null);
            finishActivity();
        }
    }

    private void applyOffsets() {
        // Each element uses its _B value to choose an edge. When _B is 0, the plain offset becomes
        // a top margin; otherwise _B becomes a bottom margin. This matches the ALIGN_PARENT_TOP or
        // ALIGN_PARENT_BOTTOM rule that the create method chose from the same test. For example, a
        // logo offset of 100 at density 3 gives a 300 px top margin.
        UIConfig uiConfig = MergeAuthHelper.getInstance().getAuthUIConfig();
        // set logoview offset
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getLogoOffsetY_B() == 0) {
            setMargins(logoView, 0, dpToPx(activityContext, uiConfig.getLogoOffsetY()), 0, 0);
        } else {
            setMargins(logoView, 0, 0, 0, dpToPx(activityContext, uiConfig.getLogoOffsetY_B()));
        }

        // set numberView offset
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getNumFieldOffsetY_B() == 0) {

            setMargins(numberLayout, 0, dpToPx(activityContext, uiConfig.getNumFieldOffsetY()), 0, 0);
        } else {
            setMargins(numberLayout, 0, 0, 0, dpToPx(activityContext, uiConfig.getNumFieldOffsetY_B()));
        }

        // set sloganView offset
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getSloganOffsetY_B() == 0) {
            setMargins(sloganLayout, 0, dpToPx(activityContext, uiConfig.getSloganOffsetY()), 0, 0);
        } else {
            setMargins(sloganLayout, 0, 0, 0, dpToPx(activityContext, uiConfig.getSloganOffsetY_B()));
        }

        // set loginbtn offset
        int orientation = getResources().getConfiguration().orientation;
        // Landscape keeps 146 dp on each side of the login button and portrait keeps 46 dp. Any
        // other orientation value keeps the margins that createLoginButton set.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (MergeAuthHelper.getInstance().getAuthUIConfig().getLogBtnOffsetY_B() == 0) {
                setMargins(loginButton, dpToPx(activityContext, 146), dpToPx(activityContext, uiConfig.getLogBtnOffsetY()), dpToPx(activityContext, 146), 0);
            } else {
                setMargins(loginButton, dpToPx(activityContext, 146), 0, dpToPx(activityContext, 146), dpToPx(activityContext, uiConfig.getLogBtnOffsetY_B()));
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (MergeAuthHelper.getInstance().getAuthUIConfig().getLogBtnOffsetY_B() == 0) {
                setMargins(loginButton, dpToPx(activityContext, 46), dpToPx(activityContext, uiConfig.getLogBtnOffsetY()), dpToPx(activityContext, 46), 0);
            } else {
                setMargins(loginButton, dpToPx(activityContext, 46), 0, dpToPx(activityContext, 46), dpToPx(activityContext, uiConfig.getLogBtnOffsetY_B()));
            }
        }

        // set privacy offset
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getPrivacyOffsetY() == 0) {
            setMargins(privacyLayout, dpToPx(activityContext, 52), 0, dpToPx(activityContext, 52), dpToPx(activityContext, uiConfig.getPrivacyOffsetY_B()));
        } else {
            setMargins(privacyLayout, dpToPx(activityContext, 52), dpToPx(activityContext, uiConfig.getPrivacyOffsetY()), dpToPx(activityContext, 52), 0);
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast needs the view's parent to be a RelativeLayout, which holds for each view
        // applyOffsets passes. Calling setLayoutParams again triggers a new layout with the
        // changed margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    /**
     * The loading state is shown before the request starts. Each operator callback, and each
     * early return for an empty access code, calls hideLoading, which makes the button and check
     * box clickable again.
     */
    public void startLogin() {
        showLoading();
        // The value "2" selects CtAuth. Every other value, including null, goes to UniAuthHelper
        // with the app id and key from the intent.
        if (TextUtils.equals(operatorType, "2")) {
            requestCtccLogin(accessCode);
        } else {
            requestCuccLogin(accessCode, appId, appKey);
        }
    }

    /**
     * An empty token is reported as 900010 and returns right away, with the loading state
     * cleared. No request is sent in that case.
     */
    private void requestCtccLogin(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            MergeAuthHelper.getInstance().authResult(900010, null, null);
            hideLoading();
            return;
        }

        MergeAuthHelper helper = MergeAuthHelper.getInstance();
        // The three timeouts come from MergeAuthHelper and are passed unchanged into CtSetting.
        int connectTimeOut = helper.getConnTimeout();
        int readTimeOut = helper.getReadTimeout();
        int totalTimeout = helper.getTotalTimeout();
        CtSetting setting = new CtSetting(connectTimeOut, readTimeOut, totalTimeout);
        CtAuth.getInstance().requestLogin(accessToken, setting, new ResultListener() {
            @Override
            public void onResult(String result) {
                // res starts at 900010 and changes only when the reply has a "result" field. For
                // example, {"result":0,"responseData":"{\"accessToken\":\"t\"}"} reports (0, "t",
                // "2"). A result of -8100 reports 900005, and a reply without "result" keeps
                // 900010 with null data, so it reports 900100.
                if (!TextUtils.isEmpty(result)) {
                    int res = 900010;
                    String data = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("result")) {
                            res = jsonObject.optInt("result");
                            if (jsonObject.has("responseData")) {
                                data = jsonObject.optString("responseData");
                            }
                        }
                        if (res == 0 && !TextUtils.isEmpty(data)) {
                            JSONObject response = new JSONObject(data);
                            String valueToken = null;
                            if (response.has("accessToken")) {
                                valueToken = response.optString("accessToken");
                            }
                            MergeAuthHelper.getInstance().authResult(0, valueToken, "2");
                        } else if (res == -8100) {
                            MergeAuthHelper.getInstance().authResult(900005, null, "2");
                        } else {
                            MergeAuthHelper.getInstance().authResult(900100, null, "2");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MergeAuthHelper.getInstance().authResult(res, null, null);
                    }

                    AspLog.i("AspLoginActivity", "ctcc requestLogin ---> result : " + res);
                } else {
                    MergeAuthHelper.getInstance().authResult(900100, null, null);
                }
                // Runs after every branch, including the empty-reply branch, so the screen leaves
                // the loading state whatever the reply was.
                hideLoading();
            }
        });
    }

    private void requestCuccLogin(String accessToken, String appId, String appKey) {
        // An empty access code reports 900009, the code the UniAuthHelper path uses, and no
        // request is sent.
        if (TextUtils.isEmpty(accessToken)) {
            MergeAuthHelper.getInstance().authResult(900009, null, null);
            hideLoading();
            return;
        }
        UniAuthHelper helper = UniAuthHelper.getInstance(activityContext);
        helper.getLoginToken(appId, appKey, accessToken, new com.unicom.xiaowo.login.ResultListener() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // res changes only after all parsing succeeds, so any exception while reading
                    // the reply reports 900009. For example, a reply with resultCode "0" and
                    // resultData {"access_token":"t"} reports (0, "t", "3"), while resultCode "1"
                    // reports 900009 with whatever token was parsed.
                    int res = 900009;
                    String resultCode = String.valueOf(900009);
                    String resultMsg = "error";
                    String token = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        resultCode = jsonObject.optString("resultCode");
                        resultMsg = jsonObject.optString("resultMsg");
                        String response = jsonObject.optString("resultData");

                        if (!TextUtils.isEmpty(response)) {
                            token = new JSONObject(response).optString("access_token");
                        }
                        res = TextUtils.equals("0", resultCode) ? 0 : 900009;
                        MergeAuthHelper.getInstance().authResult(res, token, "3");
                    } catch (Exception e) {
                        MergeAuthHelper.getInstance().authResult(res, token, "3");
                    }
                    // The log shows the raw resultCode and resultMsg as parsed, which can differ
                    // from the mapped res.
                    AspLog.i("AspLoginActivity", "cucc getLoginToken ---> result : " + resultCode + " resultMsg " + resultMsg);
                } else {
                    // An empty reply is treated as a failed request and reported as 900100, the
                    // same code the CtAuth path uses.
                    MergeAuthHelper.getInstance().authResult(900100, null, "3");
                }
                hideLoading();
            }
        });
    }

    public RelativeLayout createNavBar(Context context, int navId, int backId, String title) {
        // A nav bar 49 dp tall, pinned to the top of the root. Its id must be set because
        // contentLayout is placed below it by id.
        RelativeLayout navLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(context, 49));
        navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        navLayout.setLayoutParams(navParams);
        navLayout.setId(navId);

        backButton = new ImageButton(context);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        backParams.setMargins(dpToPx(context, 12), 0, 0, 0);
        backButton.setLayoutParams(backParams);
        // The id is kept in backButtonId because onClick tells the back button from the check box
        // container by id, with the activity as the shared listener.
        backButtonId = backId;
        backButton.setId(backId);
        backButton.setOnClickListener(this);
        backButton.setBackgroundColor(Color.TRANSPARENT);

        TextView navText = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        navText.setLayoutParams(textParams);
        // This white text colour is replaced by the configured nav text colour once the title is
        // set.
        navText.setTextColor(Color.WHITE);
        navText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);


        navLayout.addView(backButton);
        navLayout.addView(navText);

        try {
            // If the config getter throws, a fallback colour is used for the bar.
            navLayout.setBackgroundColor(MergeAuthHelper.getInstance().getAuthUIConfig().getNavColor());
        } catch (Exception e) {
            navLayout.setBackgroundColor(0xffffff);
        }

        navText.setText(title);
        navText.setTextColor(MergeAuthHelper.getInstance().getAuthUIConfig().getNavTextColor());

        try {
            // An unresolvable return image name falls back to a built-in image.
            int resId = ResourceUtils.getResourceId(context, MergeAuthHelper.getInstance().getAuthUIConfig().getNavReturnImgPath());
            backButton.setImageResource(resId);
        } catch (Exception e) {
            backButton.setImageResource(ResourceUtils.getResourceId(context, "umcsdk_return_bg"));
        }

        return navLayout;
    }

    private View createNumberView() {
        numberLayout = new RelativeLayout(this);
        numberLayout.setId(generateId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The _B test here must match the one in applyOffsets, which later replaces the 210 dp
        // default top margin with the configured margin for that edge.
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getNumFieldOffsetY_B() == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layoutParams.setMargins(0, dpToPx(this, 210), 0, 0);
        numberLayout.setLayoutParams(layoutParams);

        TextView mobileNumberView = new TextView(this);
        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        numberParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mobileNumberView.setGravity(Gravity.CENTER_VERTICAL);
        try {
            // Size is in sp, so it follows the user's font scale; 18 sp is used only if reading
            // the config throws.
            mobileNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MergeAuthHelper.getInstance().getAuthUIConfig().getNumberSize());
        } catch (Exception e) {
            mobileNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // A null or empty phone number extra is shown as empty text.
        if (TextUtils.isEmpty(phoneNumber))
            phoneNumber = "";
        mobileNumberView.setText(phoneNumber);
        mobileNumberView.setId(generateId());
        numberLayout.addView(mobileNumberView, numberParams);
        try {
            mobileNumberView.setTextColor(MergeAuthHelper.getInstance().getAuthUIConfig().getNumberColor());
        } catch (Exception e) {
            mobileNumberView.setTextColor(0xff333333);
        }
        return numberLayout;
    }

    private RelativeLayout createSloganView() {
        sloganLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams sloganParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // The slogan gets no id, since nothing is positioned relative to it. The 270 dp default
        // top margin is overwritten by applyOffsets.
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getSloganOffsetY_B() == 0) {
            sloganParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            sloganParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        sloganParams.setMargins(0, dpToPx(this, 270), 0, 0);
        sloganLayout.setLayoutParams(sloganParams);

        TextView sloganView = new TextView(this);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sloganView.setLayoutParams(infoParams);
        sloganView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // The slogan text is chosen with the same "2" test that startLogin uses to pick the SDK.
        if (TextUtils.equals(operatorType, "2")) {
            sloganView.setText("中国电信提供认证服务");
        } else {
            sloganView.setText("认证服务由联通统一认证提供");
        }
        sloganLayout.addView(sloganView);

        try {
            int color = MergeAuthHelper.getInstance().getAuthUIConfig().getSloganTextColor();
            sloganView.setTextColor(color);
        } catch (Exception e) {
            sloganView.setTextColor(0x9A3A404C);
        }

        return sloganLayout;
    }

    private RelativeLayout createLoginButton() {
        // A RelativeLayout serves as the button so it can hold both the label and the loading
        // indicator. It is 36 dp tall, and its 46 dp side margins are replaced by applyOffsets
        // depending on orientation.
        loginButton = new RelativeLayout(this);
        loginButton.setId(generateId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(this, 36));

        if (MergeAuthHelper.getInstance().getAuthUIConfig().getLogBtnOffsetY_B() == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layoutParams.setMargins(dpToPx(this, 46), dpToPx(this, 300), dpToPx(this, 46), 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loginButton.setLayoutParams(layoutParams);

        TextView loginText = new TextView(this);
        loginText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loginText.setLayoutParams(textParams);
        loginButton.addView(loginText);

        // The loading indicator starts GONE and is toggled only by showLoading and hideLoading. It
        // sits at the right edge, 12 dp in, so the centred label does not move.
        loadingView = new LoadingView(this);
        loadingView.setBackgroundResource(ResourceUtils.getResourceId(this, "umcsdk_load_dot_white"));
        loadingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loadingParams.rightMargin = dpToPx(this, 12);

        loginButton.addView(loadingView, loadingParams);
        loginText.setText(MergeAuthHelper.getInstance().getAuthUIConfig().getLogBtnText());

        try {
            loginText.setTextColor(MergeAuthHelper.getInstance().getAuthUIConfig().getLogBtnTextColor());
        } catch (Exception e) {
            loginText.setTextColor(0xffffffff);
        }

        try {
            // An unresolvable background name falls back to the built-in button background.
            int res = ResourceUtils.getResourceId(activityContext, MergeAuthHelper.getInstance().getAuthUIConfig().getLogBtnBackgroundPath());
            loginButton.setBackgroundResource(res);
        } catch (Exception e) {
            e.printStackTrace();

            loginButton.setBackgroundResource(ResourceUtils.getResourceId(activityContext, "umcsdk_login_btn_bg"));
        }

        return loginButton;
    }

    private ImageView createLogoView() {
        logoView = new ImageView(this);
        // The configured logo width and height are in dp and converted here. For example, 80 × 80
        // at density 2 gives a 160 × 160 px view.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                dpToPx(this, MergeAuthHelper.getInstance().getAuthUIConfig().getLogoWidth()),
                dpToPx(this, MergeAuthHelper.getInstance().getAuthUIConfig().getLogoHeight())
        );
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getLogoOffsetY_B() == 0) {
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        logoParams.setMargins(0, dpToPx(this, 126), 0, 0);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoView.setLayoutParams(logoParams);
        logoView.setId(View.generateViewId());

        try {
            int logoImgId = ResourceUtils.getResourceId(this, MergeAuthHelper.getInstance().getAuthUIConfig().getLogoImgPath());
            logoView.setBackgroundResource(logoImgId);
        } catch (Exception e) {
            logoView.setBackgroundResource(ResourceUtils.getResourceId(this, "umcsdk_mobile_logo"));
        }

        // INVISIBLE rather than GONE keeps the logo's space.
        boolean logoHidden = MergeAuthHelper.getInstance().getAuthUIConfig().isLogoHidden();
        logoView.setVisibility(logoHidden ? View.INVISIBLE : View.VISIBLE);
        return logoView;
    }

    private LinearLayout createPrivacyView() {
        privacyLayout = new LinearLayout(this);
        privacyLayout.setOrientation(LinearLayout.HORIZONTAL);
        privacyLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // A zero top offset aligns the privacy row to the bottom, the opposite pattern from the
        // other elements; applyOffsets uses the same test.
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getPrivacyOffsetY() == 0) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        layoutParams.setMargins(dpToPx(this, 42), 0, dpToPx(this, 52), dpToPx(this, 40));
        privacyLayout.setLayoutParams(layoutParams);

        // A 30 dp container wraps the 9 dp check box so the tap target is larger. Its click goes
        // to onClick, which toggles the box by id.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                dpToPx(this, 30),
                dpToPx(this, 30)
        );

        privacyCheckContainer = new LinearLayout(this);
        privacyCheckContainer.setOnClickListener(this);
        privacyCheckContainer.setOrientation(LinearLayout.HORIZONTAL);
        checkContainerId = generateId();
        privacyCheckContainer.setId(checkContainerId);
        privacyCheckContainer.setLayoutParams(containerParams);

        privacyCheckBox = new CheckBox(this);
        privacyCheckBox.setChecked(false);
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                dpToPx(this, 9),
                dpToPx(activityContext, 9)
        );

        checkBoxParams.setMargins(dpToPx(this, 20), dpToPx(this, 2), 0, 0);
        privacyCheckBox.setLayoutParams(checkBoxParams);
        privacyCheckContainer.addView(privacyCheckBox);

        privacyLayout.addView(privacyCheckContainer);
        TextView privacyText = new TextView(this);
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        textParams.setMargins(dpToPx(this, 5), 0, 0, dpToPx(this, 5));
        privacyText.setLayoutParams(textParams);
        privacyLayout.addView(privacyText);

        privacyText.setTextColor(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseBaseColor());
        // The agreement page follows operatorType: "2" gets one fixed page and any other value
        // gets the other. The dialog exists before buildClickableText, so the fixed terms link
        // always has a target.
        if (TextUtils.equals("2", operatorType)) {
            privacyDialog = new ClauseDialog(this, generateId(), "https://e.189.cn/sdk/agreement/detail" +
                    ".do?hidetop=true");
        } else {
            privacyDialog = new ClauseDialog(this, generateId(), "https://opencloud.wostore" +
                    ".cn/authz/resource/html/disclaimer.html?fromsdk=true");
        }
        // buildPrivacyText must produce the content, because buildClickableText relies on its
        // fixed prefix length to place the links.
        privacyText.setText(buildClickableText(buildPrivacyText(), privacyDialog, clauseDialog, clauseDialogTwo));
        privacyText.setLineSpacing(8, 1);
        privacyText.setHighlightColor(android.R.color.transparent);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // the clause links would not open.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // An empty ColorDrawable replaces the default check mark, so only the background image set
        // by the listener shows the state.
        privacyCheckBox.setButtonDrawable(new ColorDrawable());
        try {
            privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(this, MergeAuthHelper.getInstance().getAuthUIConfig().getUncheckedImgPath()));
        } catch (Exception e) {
            privacyCheckBox.setBackgroundResource(ResourceUtils.getResourceId(this, "umcsdk_uncheck_image"));
        }

        return privacyLayout;
    }

    /**
     * Link positions assume that content comes from buildPrivacyText. That text starts with a
     * 15-character prefix, for example "登录即同意中国电信认证服务条款". Characters 5 to 15 are the operator's
     * own terms and open privacyDialog. Configured clause names follow at index 16, after "和", so
     * the searches start at index 15.
     */
    public static SpannableString buildClickableText(String content, ClauseDialog privacyDialog, ClauseDialog clauseDialog, ClauseDialog clauseDialogTwo) {
        SpannableString result = new SpannableString(content);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                try {
                    ds.setColor(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseColor());
                } catch (Exception e) {
                    ds.setColor(0x00F08200);
                }
            }

            @Override
            public void onClick(View widget) {
                // A span only opens its dialog when that dialog is not already showing, so
                // repeated taps do not reopen or reload the page.
                if (privacyDialog != null && !privacyDialog.isShowing()) {
                    privacyDialog.show();
                    privacyDialog.loadUrl();
                }
            }
        };
        ClickableSpan clauseSpan = null;
        if (clauseDialog != null)
            clauseSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseColor());
                    } catch (Exception e) {
                        ds.setColor(0x00F08200);
                    }

                }

                @Override
                public void onClick(View widget) {
                    if (!clauseDialog.isShowing()) {
                        clauseDialog.show();
                        clauseDialog.loadUrl();
                    }
                }
            };
        ClickableSpan clauseSpanTwo = null;
        if (clauseDialogTwo != null)
            clauseSpanTwo = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    try {
                        ds.setColor(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseColor());
                    } catch (Exception e) {
                        ds.setColor(0x00F08200);
                    }

                }

                @Override
                public void onClick(View widget) {
                    if (clauseDialogTwo != null && !clauseDialogTwo.isShowing()) {
                        clauseDialogTwo.show();
                        clauseDialogTwo.loadUrl();
                    }
                }
            };
        // The fixed terms span always covers characters 5 to 15 of the prefix, whatever clause
        // names follow.
        result.setSpan(privacySpan, 5, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (clauseDialog != null && clauseDialogTwo != null) {
            //项目名称{{}} 文字用UIConfig 配置的
            String clauseName = MergeAuthHelper.getInstance().getAuthUIConfig().getClauseName();
            // Each span is bounded by the first occurrence, at or after the start index, of the
            // name's first and last characters; the whole name is never matched. For example, with
            // names "用户协议" and "隐私政策" the first span is 16–20. The second search starts at index
            // 19, giving 21–25. The clause name must be non-empty, or substring fails.
            String firstClauseName = clauseName.substring(0, 1);
            String lastClauseName = clauseName.substring(clauseName.length() - 1, clauseName.length());
            result.setSpan(clauseSpan, content.indexOf(firstClauseName, 15), content.indexOf(lastClauseName, 15) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            int index = content.indexOf(lastClauseName, 15);
            //项目名称{{}} 文字用UIConfig 配置的

            String clauseNameTwo = MergeAuthHelper.getInstance().getAuthUIConfig().getClauseNameTwo();
            String firstClauseNameTwo = clauseNameTwo.substring(0, 1);
            String lastClauseNameTwo = clauseNameTwo.substring(clauseNameTwo.length() - 1, clauseNameTwo.length());
            // The search for the second name's last character starts one past the first name's end
            // character, so when both names end with the same character the second span does not
            // stop on the first name.
            result.setSpan(clauseSpanTwo, content.indexOf(firstClauseNameTwo, index), content.indexOf(lastClauseNameTwo, index + 1) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (clauseDialog != null) {
            String clauseName = MergeAuthHelper.getInstance().getAuthUIConfig().getClauseName();
            String firstClauseName = clauseName.substring(0, 1);
            String lastClauseName = clauseName.substring(clauseName.length() - 1, clauseName.length());
            result.setSpan(clauseSpan, content.indexOf(firstClauseName, 15), content.indexOf(lastClauseName, 15) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        } else if (clauseDialogTwo != null) {
            String clauseNameTwo = MergeAuthHelper.getInstance().getAuthUIConfig().getClauseNameTwo();
            String firstClauseNameTwo = clauseNameTwo.substring(0, 1);
            String lastClauseNameTwo = clauseNameTwo.substring(clauseNameTwo.length() - 1, clauseNameTwo.length());
            result.setSpan(clauseSpanTwo, content.indexOf(firstClauseNameTwo, 15), content.indexOf(lastClauseNameTwo, 15) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return result;
    }

    /**
     * The trailing "和" in termsWithAnd is used only when at least one clause name is configured.
     * That keeps the clause names starting at index 16 for buildClickableText.
     */
    private String buildPrivacyText() {
        String termsWithAnd;
        String terms;
        // The value "3" selects one wording and every other value selects the other. For example,
        // with only a first clause name "A", the content is the 15-character prefix, "和", "A",
        // then the closing phrase.
        if (TextUtils.equals(operatorType, "3")) {
            termsWithAnd = "登录即同意中国联通认证服务条款和";
            terms = "登录即同意中国联通认证服务条款";
        } else {
            termsWithAnd = "登录即同意中国电信认证服务条款和";
            terms = "登录即同意中国电信认证服务条款";
        }
        String content = "";
        if (!TextUtils.isEmpty(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseName())
                && !TextUtils.isEmpty(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseNameTwo())) {
            // When both names are set, they are joined with "、", which buildClickableText skips by
            // searching for the second name's first character.
            content = termsWithAnd + MergeAuthHelper.getInstance().getAuthUIConfig().getClauseName() +
                    "、" + MergeAuthHelper.getInstance().getAuthUIConfig().getClauseNameTwo() +
                    "并使用本机号码登录";
        } else if (!TextUtils.isEmpty(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseName())) {
            content = termsWithAnd + MergeAuthHelper.getInstance().getAuthUIConfig().getClauseName() + "并使用本机号码登录";
        } else if (!TextUtils.isEmpty(MergeAuthHelper.getInstance().getAuthUIConfig().getClauseNameTwo())) {
            content = termsWithAnd + MergeAuthHelper.getInstance().getAuthUIConfig().getClauseNameTwo() + "并使用本机号码登录";
        } else {
            content = terms + "并使用本机号码登录";
        }
        return content;
    }

    private void addCustomViews() {
        HashMap<String, CustomViewConfig> viewList = MergeAuthHelper.getInstance().getCustomViewConfigList();
        // A null list means no custom views were configured, and nothing is added.
        if (viewList == null) {
            return;
        }

        try {
            for (final String key : viewList.keySet()) {
                try {
                    // The value is read again from MergeAuthHelper for each key. A failure on one
                    // view is caught inside the loop, so the remaining views are still added.
                    final CustomViewConfig value = MergeAuthHelper.getInstance().getCustomViewConfigList().get(key);
                    View view = value.getView();
                    int rootViewId = value.getRootViewId();
                    final CustomViewInterface listener = value.getCustomInterface();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The caller's listener runs first. Keys containing the finish marker
                            // then close the screen after the call to d.a, and no authResult is
                            // reported on that path.
                            if (listener != null) {
                                listener.onClick(v.getContext());
                            }
                            if (key.contains("umcskd_authority_finish")) {
                                d.a("authPageOut");
                                finish();
                            }
                        }
                    });

                    // root view id 1 places the view in the navigation bar
                    if (rootViewId == 1) {
                        // Views placed in the nav bar go into the RelativeLayout built by
                        // createNavBar; all others go into contentLayout under the nav bar.
                        navLayout.addView(view);
                    } else {
                        contentLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCustomViews() {
        HashMap<String, CustomViewConfig> viewList = MergeAuthHelper.getInstance().getCustomViewConfigList();
        if (viewList == null) {
            return;
        }
        for (final String key : viewList.keySet()) {
            // Each view is removed from the same parent that addCustomViews chose, using the same
            // rootViewId test. A failure for one entry is logged and does not stop the rest.
            CustomViewConfig value = MergeAuthHelper.getInstance().getCustomViewConfigList().get(key);
            try {
                View view = value.getView();
                int rootViewId = value.getRootViewId();
                if (rootViewId == 1) {
                    navLayout.removeView(view);
                } else {
                    contentLayout.removeView(view);
                }
                value.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the loop, so the whole config list is dropped only after every view has been
        // detached.
        MergeAuthHelper.getInstance().removeCustomViewConfig();
    }

    /**
     * The login button, the check box and its tap container are re-enabled together, so the
     * privacy choice cannot change while a request is running.
     */
    private void hideLoading() {
        // Called from both SDK callbacks and from the empty-token early returns, so every request
        // path ends here.
        loadingView.setGone();
        loginButton.setClickable(true);
        privacyCheckBox.setClickable(true);
        privacyCheckContainer.setClickable(true);
    }

    private void showLoading() {
        // Disables taps on the button and both privacy controls until hideLoading runs.
        loadingView.setVisible();
        loginButton.setClickable(false);
        privacyCheckBox.setClickable(false);
        privacyCheckContainer.setClickable(false);
    }

    private int generateId() {
        // View.generateViewId returns ids that do not clash with ids from resource files, so views
        // built in code can be looked up and positioned by id.
        return View.generateViewId();
    }

    public static int dpToPx(Context context, float dpValue) {
        try {
            // Adding 0.5 before the cast rounds to the nearest pixel. For example, 46 dp at
            // density 2.75 is 126.5, plus 0.5 gives 127. If the display metrics cannot be read,
            // the dp value is returned unscaled.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dpValue;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The activity is the click listener for both the check box container and the back button,
        // so the branch is chosen by comparing the view id with the stored ids.
        if(id == checkContainerId){
            if (privacyCheckBox.isChecked()) {
                // setChecked fires the listener in initViews, which updates the check box image.
                privacyCheckBox.setChecked(false);
            } else {
                privacyCheckBox.setChecked(true);
            }
        } else if (id == backButtonId) {

            // Reports the same 900014 result and operator type as the hardware back key in
            // onKeyDown.
            MergeAuthHelper.getInstance().authResult(900014, null, operatorType);
            finishActivity();
        }
    }

}
