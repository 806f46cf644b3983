/*
 * Robolectric tests for MainActivity that launch it, drive its WebView and main looper, and check
 * that the splash screen stays up until the page finishes or ten seconds pass, and that pausing
 * writes cookies to storage. Two shadows stand in for device behaviour that Robolectric lacks.
 */
package com.dradevex.jinta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.LoadedWebView.class, MainActivityTest.CountedFlush.class})
public class MainActivityTest {

    // The device's page progress when a page has finished, which Robolectric's WebView leaves at 0.
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() { return 100; }
    }

    // The device's cookie storage write, which Robolectric's flush leaves out: counted here.
    @Implements(className = "android.webkit.RoboCookieManager")
    public static class CountedFlush {
        static int flushes;
        @Implementation
        protected void flush() { flushes++; }
    }

    @Before
    public void setUp() {
        // The device's installed WebView, whose major version Capacitor checks.
        PackageInfo webView = new PackageInfo();
        webView.versionName = "120.0";
        // Set before any launch, so Capacitor's version check reads major version 120.
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean splashHeld(MainActivity activity) {
        // dispatchOnPreDraw returns true when a pre-draw listener cancels the draw, which is how a
        // held splash screen shows up.
        return activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
    }

    @Test
    public void splashHoldsUntilThePageHasLoaded() {
        MainActivity activity = launch();
        WebView webView = activity.getBridge().getWebView();
        assertEquals("http://localhost", shadowOf(webView).getLastLoadedUrl());
        assertTrue(splashHeld(activity));
        // Drives the WebViewClient the activity installed, as the device would once the page
        // loads.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost");
        assertFalse(splashHeld(activity));
        // Passes only if a repeat launch does not throw.
        launch(); // a second start of the same install
    }

    @Test
    public void splashLetsGoAfterTenSeconds() {
        MainActivity activity = launch();
        // At 9 seconds the timeout has not fired; one more second reaches the 10-second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(splashHeld(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(splashHeld(activity));
    }

    @Test
    public void pauseFlushesTheCookies() {
        CookieManager.getInstance().setCookie("http://localhost", "session=1");
        // setup runs the activity through resume, and pause then triggers onPause.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertEquals(1, CountedFlush.flushes);
        // The cookie is still readable after the flush.
        assertEquals("session=1", CookieManager.getInstance().getCookie("http://localhost"));
    }
}
