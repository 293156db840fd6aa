/*
 * Shows a web page in a WebView, with a looping loading animation that the WebViewClient shows
 * when a page starts and hides when it finishes or reports an error. Callers start it through
 * open, which passes the URL as an extra and requests a result with code 2. The continue button
 * records a preference flag, launches SplashActivity and returns RESULT_OK; the close control
 * finishes without setting a result.
 */
package com.daltetix.uumall.privacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.daltetix.uumall.BaseActivity;
import com.daltetix.uumall.R;
import com.daltetix.uumall.SharedPreferencesUtil;
import com.daltetix.uumall.SplashActivity;

public class PrivacyActivity extends BaseActivity {

    /**
     * Loading indicator toggled by the WebViewClient callbacks; assigned in onCreate before the
     * client is installed.
     */
    ImageView mImageView;

    public static void open(Activity activity, String url) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("url", url);
        // Request code 2 identifies this screen in the caller's onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        WebView webView = findViewById(R.id.wb_View);
        mImageView = findViewById(R.id.iv_Loading);
        // The layout must give this ImageView an AnimationDrawable background, or the cast throws.
        final AnimationDrawable drawable = (AnimationDrawable) mImageView.getBackground();
        drawable.start();
        final WebSettings webSettings = webView.getSettings();
        //设置UA
        webSettings.setUserAgentString(webSettings.getUserAgentString() + this.getPackageName());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setTextZoom(100);
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //缩放操作
        webSettings.setBuiltInZoomControls(true);
        //其他细节操作
        webSettings.setDomStorageEnabled(true);
        // The check is strictly greater than LOLLIPOP, so mixed content is allowed only from API
        // 22 up; API 21 keeps WebView's default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        //加载 html 页面
        webView.setWebViewClient(getWebViewClient());
        // The URL comes from the extra set by open; starting this activity any other way needs the
        // same "url" extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.tv_goOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes 1 under the key WarmPrompt in the IM_LOGIN_FILE store before leaving.
                SharedPreferencesUtil.put("IM_LOGIN_FILE", "WarmPrompt", 1);
                startActivity(new Intent(PrivacyActivity.this, SplashActivity.class));
                // RESULT_OK lets the caller tell this path apart from the close control, which
                // leaves the default RESULT_CANCELED.
                PrivacyActivity.this.setResult(RESULT_OK);
                PrivacyActivity.this.finish();

            }
        });
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });
    }

    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Defers to the default, so every request loads normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mImageView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload runs on API 23 and later, and also for failed subresources, so one
                // failed asset hides the indicator even while the page is still loading.
                mImageView.setVisibility(View.GONE);
            }
        };
    }

}
