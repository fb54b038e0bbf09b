/*
 * Extends WebView so that page events, downloads, links with no network scheme and file-chooser
 * requests reach one Listener and the host Activity. setListener must run before pages load or a
 * download starts, because the wrapped clients and the download callback call the listener
 * directly. setWebViewClient and setWebChromeClient wrap the given client, and the listener hears
 * page start, finish and error before that client does. A file chooser request is answered later,
 * when the Activity passes its result to onActivityResult. Headers collected by addHttpHeader go
 * with every loadUrl(String) call.
 */
package com.torlera.scanapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class AdvancedWebView extends WebView {

    /**
     * Request code that marks the file-picker launch, so onActivityResult can tell that result
     * apart from others the Activity receives.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;
    /**
     * Headers sent with each loadUrl(String); adding the same name twice keeps only the last
     * value, since HashMap.put replaces it.
     */
    private final Map<String, String> httpHeaders = new HashMap<>();
    private Activity activity;
    private Listener listener;
    /**
     * Callback from the latest onShowFileChooser, held until onActivityResult hands it the picked
     * file.
     */
    private ValueCallback<Uri[]> fileUploadCallback;

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);
        void onExternalPageRequest(String url);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // URLUtil.guessFileName builds the file name from the URL, the Content-Disposition header
        // and the MIME type, and the raw values are passed on with it; the listener field is read
        // only when a download starts.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> listener.onDownloadRequested(url,
                URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent));
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The given client is never installed itself: each wrapper callback calls the listener first
     * and then the client, so both must be non-null, and a later call replaces the previous
     * wrapper.
     */
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
                client.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onPageError(errorCode, description, failingUrl);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Only http and https URLs are left to the given client's decision; any other URL goes
            // to the listener, and returning true keeps the WebView from trying to load it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isNetworkUrl(url)) {
                    return client.shouldOverrideUrlLoading(view, url);
                }
                listener.onExternalPageRequest(url);
                return true;
            }
        });
    }

    public void setWebChromeClient(WebChromeClient client) {
        // Only onReceivedTitle and onShowFileChooser are overridden, so the given client's other
        // chrome callbacks are never called.
        super.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                client.onReceivedTitle(view, title);
            }

            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileUploadCallback = callback;
                // The chooser params are ignored, and the request always asks for any type through
                // ACTION_GET_CONTENT; returning true tells the WebView the callback will be
                // answered later.
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_CODE_FILE_PICKER);
                return true;
            }
        });
    }

    public void setDesktopMode(boolean enabled) {
        // Desktop mode removes " Mobile" from the default agent, so "Chrome Mobile Safari" becomes
        // "Chrome Safari"; null restores the default agent when the mode is off.
        getSettings().setUserAgentString(enabled ? WebSettings.getDefaultUserAgent(getContext()).replace(" Mobile", "") : null);
        getSettings().setUseWideViewPort(enabled);
        getSettings().setLoadWithOverviewMode(enabled);
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public void loadUrl(String url) {
        // Every load through this overload carries the collected headers.
        super.loadUrl(url, httpHeaders);
    }

    /**
     * Returns false when the press was used to step back in history, and true when there is no
     * history, leaving the caller to handle back itself.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onDestroy() {
        destroy();
    }

    /**
     * The Activity must forward its results here; RESULT_OK sends a one-element array with the
     * picked URI, and any other result sends null, which WebView treats as a cancelled choice.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER) {
            fileUploadCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? new Uri[]{intent.getData()} : null);
        }
    }
}
