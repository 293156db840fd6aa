/*
 * Stands in for the China Mobile one-key sign-in SDK (com.cmic.sso.sdk): its login page. It shows
 * the title, the masked number (extra "securityphone") and the login button (id 0x4444) as the
 * theme config sets them, and the views the app registered; the button completes the request of
 * AuthnHelper.loginAuth, back cancels it.
 */
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.auth.AuthnHelper;

import java.util.Map;

public class LoginAuthActivity extends Activity implements View.OnClickListener {
    public static final int LOGIN_BUTTON_ID = 0x4444;

    private AuthnHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = AuthnHelper.getInstance(this);
        helper.onPage(this, true);
        AuthThemeConfig theme = helper.getAuthThemeConfig();

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor((Integer) theme.get("NavColor", 0xff0085d0));
        TextView title = new TextView(this);
        title.setText((String) theme.get("NavText", "一键登录"));
        title.setTextColor((Integer) theme.get("NavTextColor", 0xffffffff));
        titleBar.addView(title);
        page.addView(titleBar);

        TextView number = new TextView(this);
        number.setText(getIntent().getStringExtra("securityphone"));
        number.setTextColor((Integer) theme.get("NumberColor", 0xff333333));
        number.setTextSize((Integer) theme.get("NumberSize", 18));
        page.addView(number);

        Button login = new Button(this);
        login.setId(LOGIN_BUTTON_ID);
        login.setText((String) theme.get("LogBtnText", "本机号码一键登录"));
        login.setTextColor((Integer) theme.get("LogBtnTextColor", 0xffffffff));
        int background = getResources().getIdentifier((String) theme.get("LogBtnImgPath", ""), "drawable", getPackageName());
        if (background != 0) {
            login.setBackgroundResource(background);
        }
        login.setOnClickListener(this);
        page.addView(login);

        for (Map.Entry<String, AuthRegisterViewConfig> entry : helper.getAuthRegistViewConfigs().entrySet()) {
            final AuthRegisterViewConfig config = entry.getValue();
            View view = config.getView();
            if (view == null || view.getParent() != null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (config.getCustomInterface() != null) {
                        config.getCustomInterface().onClick(v.getContext());
                    }
                }
            });
            (config.getRootViewId() == 1 ? titleBar : page).addView(view);
        }
        setContentView(page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == LOGIN_BUTTON_ID) {
            helper.onLogin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            helper.onCancel(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        helper.onPage(this, false);
        super.onDestroy();
    }
}
