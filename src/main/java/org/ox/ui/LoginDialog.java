/*
 * A full-screen dialog that shows web pages: a title bar with a close button and the page title, a
 * thin divider, and a WebView filling the rest. The view tree is built in onCreate, so the WebView
 * and title exist only once the dialog has been created, and loadUrl must come after that. Nav
 * colors come from the shared OxLoginThemeConfig. An optional clause callback from
 * LoginAuthManager may replace the WebView clients after the defaults are set. Closing stops page
 * loading before the dialog is cancelled.
 */
package org.ox.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.ox.base.OxLoginThemeConfig;
import org.ox.core.session.LoginFacade;
import org.ox.login.auth.LoginAuthManager;
import org.ox.core.util.DisplayUtil;
import org.ox.face.OxClauseWebViewCallback;

public class LoginDialog extends Dialog {

    private WebView webView;
    private TextView titleView;
    private int theme = 0;

    /**
     * A non-zero theme is remembered so createTitleBar pads the bar by the status bar height; on M
     * and later the decor lays out behind the status bar with dark status icons.
     */
    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.theme = themeResId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
    @Override
    protected void onStart() {
        // Re-applied on every start so the window fills the screen even if the theme sizes dialogs
        // smaller.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private ViewGroup createTitleBar() {
        LinearLayout titleBar = new LinearLayout(getContext());
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Only themed dialogs get top padding equal to the status bar height, keeping the bar's
        // content clear of the translucent status bar set in onCreate.
        if (theme != 0) {
            titleBar.setPadding(0, DisplayUtil.getStatusBarHeight(getContext()), 0, 0);
        }

        final RelativeLayout headLayout = new RelativeLayout(getContext());
        headLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(getContext(), 50)));

        TextView rightView = new TextView(getContext());
        RelativeLayout.LayoutParams rightViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightViewLayoutParams.rightMargin = DisplayUtil.dpToPx(getContext(), 16);
        rightView.setLayoutParams(rightViewLayoutParams);
        rightView.setText("关闭");
        rightView.setTextSize(13);
        rightView.setTextColor(Color.BLACK);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading stops before cancel; cancel then leads to dismiss, which stops loading
                // again.
                webView.stopLoading();
                cancel();
            }
        });
        headLayout.addView(rightView);

        titleView = new TextView(getContext());
        RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setGravity(Gravity.CENTER);
        titleViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleView.setMaxLines(1);
        titleView.setMaxWidth(DisplayUtil.dpToPx(getContext(), 200));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setLayoutParams(titleViewLayoutParams);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        headLayout.addView(titleView);

        titleBar.addView(headLayout);

        // White and black are applied first and replaced only when the config's isSet flags say a
        // color was chosen, so an untouched config keeps these defaults.
        titleBar.setBackgroundColor(Color.WHITE);
        OxLoginThemeConfig config = LoginFacade.getInstance().getThemeConfig();
        if (config.isSetNavColor()) {
            titleBar.setBackgroundColor(config.getNavColor());
        }
        titleView.setTextColor(Color.BLACK);
        rightView.setTextColor(Color.BLACK);
        if (config.isSetNavTextColor()) {
            rightView.setTextColor(config.getNavTextColor());
            titleView.setTextColor(config.getNavTextColor());
        }
        return titleBar;
    }

    private ViewGroup createContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.WHITE);

        layout.addView(createTitleBar());

        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), 1)));
        divider.setBackgroundColor(0xfff5f5f5);
        layout.addView(divider);

        // Kept in a field because dismiss, loadUrl, the close button and both clients all use this
        // same instance.
        webView = new WebView(getContext());

        LinearLayout.LayoutParams webviewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webviewLayoutParams);
        layout.addView(webView);
        return layout;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        webView.stopLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature requests must come before setContentView or the window throws; both the window
        // form and the dialog form are used.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The window is sized to the full screen and anchored to the bottom. On Lollipop and
            // later the status bar is made translucent and transparent, so the content sits under
            // a clear bar.
            window.setGravity(Gravity.BOTTOM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // clear the semi-transparent status bar tint set by the system decor view
                    try {
                        // The class and field are hidden platform internals, so on devices without
                        // them the lookup throws and the catch keeps the default tint.
                        Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                        Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                        field.setAccessible(true);
                        field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);
                    } catch (Exception e) {
                    }
                }
            }
        }

        WebSettings setting = webView.getSettings();

        setting.setSupportZoom(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setLoadsImagesAutomatically(true);
        // JavaScript and multiple windows are enabled, and wide viewport with overview mode fits
        // pages to the screen width.
        setting.setJavaScriptEnabled(true);
        setting.setSupportMultipleWindows(true);

        // Below API 17 these three interface names are removed from the WebView before any page
        // loads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads into this same WebView and true is returned, so links
                // never leave the dialog for another app.
                LoginDialog.this.webView.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title replaces the title bar text each time the WebView reports one.
                LoginDialog.this.titleView.setText(title);
            }
        });

        // The callback runs last, after both default clients are set, so any client it installs
        // replaces them; with no callback the defaults stay.
        OxClauseWebViewCallback callback = LoginAuthManager.getInstance().getClauseCallback();
        if (callback != null) {
            callback.overrideWebViewClient(titleView, webView);
        }
    }

    /**
     * Needs onCreate to have run, since webView is created there; on a dialog not yet shown the
     * field is still null.
     */
    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }
}
