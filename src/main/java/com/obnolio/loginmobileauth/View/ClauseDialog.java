/*
 * A full-screen dialog that shows one web page under a custom navigation bar. The constructor
 * stores the URL and builds the whole view tree at once, but nothing is fetched until loadUrl is
 * called. setupViews builds the layout first, because that is where the WebView field gets
 * assigned, and only then applies settings and clients to it. The bar's background, text color,
 * back icon and transparency are read from the shared auth UI config, and both the back button and
 * dismiss stop any page load in progress.
 */
package com.obnolio.loginmobileauth.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.loginmobileauth.MergeAuthHelper;
import com.obnolio.loginmobileauth.Utils.AspLog;
import com.obnolio.loginmobileauth.Utils.ResourceUtils;

public class ClauseDialog extends Dialog {
    private WebView webView;
    private String url;

    public ClauseDialog(Context context, int theme, String url) {
        super(context, theme);
        this.url = url;
        // Runs inside the constructor because requestWindowFeature must be called before any
        // content view is set.
        setupViews();
    }

    protected void setupViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window == null) {
            AspLog.e("ClauseDialog", "get window null");
            // Returning here skips createContentLayout, so the webView field stays null for the
            // rest of the dialog's life.
            return;
        }
        window.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        // createContentLayout assigns webView, so this call must come before the settings lines
        // below touch it.
        setContentView(createContentLayout());
        WebSettings webSettings = webView.getSettings();
        configureSettings(webSettings);
        hardenWebView(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The parameter url shadows the field. Each link the page follows is loaded in
                // this same WebView instead of being handed to another app, and returning true
                // tells WebView the navigation is already handled.
                webView.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Loads the URL given to the constructor and can be called again to reload it.
     */
    public void loadUrl() {
        webView.loadUrl(url);
    }

    /**
     * 设置webview
     */
    public void configureSettings(WebSettings webSettings) {
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; this setter exists only
        // from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            webSettings.setDisplayZoomControls(false);
        }
        // Every page is fetched from the network rather than from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);// 不保存表单数据
        webSettings.setSavePassword(false);
    }

    public void hardenWebView(WebView webView){
        // Any Throwable from these calls is swallowed, so the dialog still opens with whatever
        // settings already applied.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Removes JavaScript interfaces that some system WebViews register by default, so
                // page script cannot call them.
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Blocks http resources from loading inside an https page.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        } catch (Throwable e){
        }
    }

    private ViewGroup createContentLayout(){
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);

        // View IDs are generated at runtime, and the empty title leaves the bar with no text.
        RelativeLayout authNavView = createNavBar(getContext(), View.generateViewId(),
                View.generateViewId(), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.stopLoading();
                        cancel();
                    }
                });

        // These params replace the 49dp ones createNavBar set, so the bar ends up 50dp tall.
        linearLayout.addView(authNavView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50)));
        if (MergeAuthHelper.getInstance().getAuthUIConfig().getAuthNavTransparent()){
            // Alpha 0 makes the bar's background drawable fully transparent while the back button
            // stays visible.
            authNavView.getBackground().setAlpha(0);
        }
        webView = new WebView(getContext());
        LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // With the bar already added, MATCH_PARENT height lets the WebView fill the rest of the
        // vertical layout.
        linearLayout.addView(webView, webParam);
        return linearLayout;
    }


    public RelativeLayout createNavBar(Context context, int navId, int backId, String title, View.OnClickListener onClickListener) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(49));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setId(navId);

        ImageButton imgBtn = new ImageButton(context);
        RelativeLayout.LayoutParams imgBtnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imgBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imgBtnLayoutParams.setMargins(dpToPx(12), 0, 0, 0);
        imgBtn.setLayoutParams(imgBtnLayoutParams);
        imgBtn.setId(backId);
        imgBtn.setOnClickListener(onClickListener);
        imgBtn.setBackgroundColor(Color.TRANSPARENT);

        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        relativeLayout.addView(imgBtn);
        relativeLayout.addView(titleView);

        try{
            relativeLayout.setBackgroundColor(MergeAuthHelper.getInstance().getAuthUIConfig().getNavColor());
        } catch (Exception e){
            // If the config color cannot be read, 0x00FFFFFF is white with zero alpha, so the bar
            // is transparent.
            relativeLayout.setBackgroundColor(0x00FFFFFF);
        }

        titleView.setText(title);
        titleView.setTextColor(MergeAuthHelper.getInstance().getAuthUIConfig().getNavTextColor());
        try {
            imgBtn.setImageResource(ResourceUtils.getImageResId(context, MergeAuthHelper.getInstance().getAuthUIConfig().getNavReturnImgPath()));
        } catch (Exception e) {
            imgBtn.setImageResource(ResourceUtils.getImageResId(context, ""));
        }
        return relativeLayout;
    }

    private int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 50dp at density 2.75
        // gives 137.5 + 0.5 = 138.
        return (int)(dp * (getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    public void dismiss() {
        // The back button's cancel also ends up here, because Dialog.cancel calls dismiss, so
        // stopLoading runs on that path too.
        super.dismiss();
        webView.stopLoading();
    }
}
