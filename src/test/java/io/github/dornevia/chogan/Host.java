package io.github.dornevia.chogan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The host's part of the start: a WebView package installed, then MainActivity launched as Android would. */
final class Host {
  static final String[] BRIDGES = {"ChoganAndroid", "ChoganBars", "ChoganApp", "ChoganShortcuts", "ChoganFiles"};

  private Host() {}

  /** Launches with the launcher intent, or with ACTION_VIEW of link when it is given. */
  static ActivityController<MainActivity> launch(String link) {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "124.0.6367.0";
    ShadowWebView.setCurrentWebViewPackage(webView);
    Intent intent = link == null
        ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return app;
  }

  static WebView webView(ActivityController<MainActivity> app) {
    return app.get().getBridge().getWebView();
  }
}
