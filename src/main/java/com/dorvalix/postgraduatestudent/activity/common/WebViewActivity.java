/*
 * Shows a web page in an embedded WebView, with a horizontal progress bar and a share button, for
 * a URL and title passed as intent extras. startActivity packs the two extras, and onCreate reads
 * them back. When the URL is non-empty, onCreate configures the WebView through initWebView and
 * then loads the page. The WebViewClient shows the progress bar when a page starts and hides it
 * when it finishes. The WebChromeClient feeds load progress into the same bar and turns page
 * alerts, confirms and prompts into native handling. onDestroy tears the WebView down before
 * calling the superclass.
 */
package com.dorvalix.postgraduatestudent.activity.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvalix.postgraduatestudent.R;
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity;
import com.dorvalix.postgraduatestudent.wxapi.WXManager;

public class WebViewActivity extends BaseTitleActivity {
    /**
     * Intent extra keys. startActivity writes them and onCreate reads them, so both sides must use
     * these constants.
     */
    public final static String WEBVIEW_TITLE_FLAG = "webview_title";
    public final static String WEBVIEW_URL_FLAG = "webview_url";

    private ProgressBar mProgressBar;
    private String mUrlStr;
    private String mTitleStr;
    private WebView mWebView;

    /**
     * A null url or title is put into the intent as is; onCreate's emptiness checks later skip it.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent startIntent = new Intent();
        startIntent.setClass(context, WebViewActivity.class);
        startIntent.putExtra(WEBVIEW_TITLE_FLAG, title);
        startIntent.putExtra(WEBVIEW_URL_FLAG, url);
        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lookups rely on the layout named by getLayoutId containing these ids.
        mWebView = findViewById(R.id.mWebView);
        mProgressBar = findViewById(R.id.progress_horizontal);
        Intent intent = getIntent();
        if (intent != null) {
            mUrlStr = intent.getStringExtra(WEBVIEW_URL_FLAG);
            mTitleStr = intent.getStringExtra(WEBVIEW_TITLE_FLAG);
            if (!TextUtils.isEmpty(mTitleStr)) {
                setBaseTitle(mTitleStr);
            }

            // With an empty URL the WebView stays unconfigured and blank. initWebView runs before
            // loadUrl so that JavaScript and both clients already apply to the first page.
            if (!TextUtils.isEmpty(mUrlStr)) {
                initWebView();
                mWebView.loadUrl(mUrlStr);
            }
        }
        // The share button is added even when no URL was given. The lambda reads mUrlStr and
        // mTitleStr when it is clicked, so it shares whatever onCreate stored.
        setMoreImageResources(R.mipmap.ic_share, () -> WXManager.INSTANCE.shareWebpage(WebViewActivity.this, mUrlStr, mTitleStr, "文件"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript must be on for page scripts, and so for the alert, confirm and prompt hooks
        // below to be reached.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Registers the activity to build the context menu on a long press inside the page.
        mWebView.setOnCreateContextMenuListener(this);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown on every page start, including links followed inside the
                // WebView, and hidden again in onPageFinished.
                mProgressBar.setVisibility((View.VISIBLE));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load, so a page with a certificate error is not displayed.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.equals("about:blank")) {
                    mWebView.loadUrl(url);
                }
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100, and the value is passed to the
                // bar unscaled.
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the alert is handled here. The page script
                // stays blocked until result.confirm runs from the OK button, and
                // setCancelable(false) stops Back from closing the dialog without an answer.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK maps to result.confirm, so window.confirm returns true in the page; Cancel
                // maps to result.cancel, which returns false.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Every prompt is cancelled at once without showing any UI, so window.prompt in
                // the page gets null.
                result.cancel();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy. The field is then nulled,
        // so nothing may use mWebView after this.
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // This layout must contain the mWebView and progress_horizontal ids looked up in onCreate.
        return R.layout.activity_web_view;
    }
}
