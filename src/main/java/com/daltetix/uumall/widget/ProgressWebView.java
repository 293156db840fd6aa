/*
 * WebView that adds a thin horizontal ProgressBar as its own child view and drives it from its own
 * WebChromeClient. Below 100 the bar is visible and shows the progress value; at 100 it is hidden.
 */
package com.daltetix.uumall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView，进度条随页面加载进度走，加载完隐藏
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        // 3dp converted to pixels and truncated by the cast, e.g. density 3.0 gives 9 and density
        // 1.5 gives 4.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // Resolves to AbsoluteLayout.LayoutParams because WebView extends it; the bar sits at x 0,
        // y 0 across the top of the page.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressbar);
        // Calling setWebChromeClient again later replaces this client and stops the bar from
        // updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressbar.setVisibility(GONE);
                } else {
                    // Shows the bar again when a new load starts after a finished one.
                    if (progressbar.getVisibility() == GONE) {
                        progressbar.setVisibility(VISIBLE);
                    }
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
