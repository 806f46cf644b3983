package com.dradevex.jinta;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.core.splashscreen.SplashScreen;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {

    /**
     * Only ever flips from false to true: set by the page listener or by the timeout, whichever
     * comes first.
     */
    private volatile boolean pageLoaded = false;

    // Failsafe: never keep the splash screen on for more than this many milliseconds,
    // even if onPageLoaded never fires.
    private static final long MAX_SPLASH_MS = 10_000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be called BEFORE super.onCreate() — Android SplashScreen API requirement.
        // Keeps the native splash showing until our WebViewListener sets pageLoaded = true.
        SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(() -> !pageLoaded);

        // Registered on the builder before super.onCreate(), which builds the bridge from it.
        bridgeBuilder.addWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoaded(WebView webView) {
                pageLoaded = true;
            }
        });

        super.onCreate(savedInstanceState);
        // Hide the splash after the timeout even if the page never reports as loaded
        new Handler(Looper.getMainLooper()).postDelayed(() -> pageLoaded = true, MAX_SPLASH_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes in-memory cookies to storage so they survive if the process is killed while in
        // the background.
        CookieManager.getInstance().flush();
    }
}
