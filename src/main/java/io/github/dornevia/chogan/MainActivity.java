package io.github.dornevia.chogan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  private BarsBridge bars;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the bridge or WebView is missing, no interface is registered and bars stays null, which
    // is why the later lifecycle callbacks check it.
    if (getBridge() != null && getBridge().getWebView() != null) {
      getBridge().getWebView().addJavascriptInterface(new ImageBridge(this), "ChoganAndroid");
      bars = new BarsBridge(this);
      getBridge().getWebView().addJavascriptInterface(bars, "ChoganBars");
      bars.install(getBridge().getWebView());
      getBridge().getWebView().addJavascriptInterface(new AppInfoBridge(this), "ChoganApp");
      getBridge().getWebView().addJavascriptInterface(new ShortcutsBridge(this), "ChoganShortcuts");
      getBridge().getWebView().addJavascriptInterface(new FileBridge(this), "ChoganFiles");
    }
    // 바로가기로 시작된 경우 해당 게임을 연다.
    if (getBridge() != null && getBridge().isMinimumWebViewInstalled()) openShortcut(getIntent());
    // 뒤로: 웹이 맨 위 오버레이를 닫으면 끝, 아니면 history 뒤로, 그것도 없으면 기본 동작.
    getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
      // True while the page's answer to a back press is pending, so extra presses in that window
      // are dropped instead of queued.
      private boolean asking;
      @Override public void handleOnBackProgressed(androidx.activity.BackEventCompat be) {
        WebView wv = getBridge() != null ? getBridge().getWebView() : null;
        if (wv != null) follow(wv, be.getProgress(), be.getSwipeEdge() == androidx.activity.BackEventCompat.EDGE_LEFT);
      }
      @Override public void handleOnBackCancelled() { settle(); }
      @Override public void handleOnBackPressed() {
        settle();
        WebView wv = getBridge() != null ? getBridge().getWebView() : null;
        if (wv == null) { leave(); return; }
        // 웹의 응답을 기다리는 중이면 겹쳐 묻지 않는다.
        if (asking) return;
        asking = true;
        // The !! turns the result into a boolean, which the callback receives as the string "true"
        // or "false". A missing Chogan object or dismissTop gives "false".
        wv.evaluateJavascript("!!(window.Chogan && Chogan.dismissTop && Chogan.dismissTop())", v -> {
          asking = false;
          if ("true".equals(v)) return; // 웹이 맨 위 오버레이를 닫았다
          if (wv.canGoBack()) wv.goBack();
          else leave();
        });
      }
      // 이 콜백을 잠시 끄고 다시 보내 시스템 기본 뒤로 동작을 태운다.
      private void leave() {
        // While this callback is disabled, the dispatcher skips it and the press reaches the
        // default handling. Re-enabling it keeps later presses coming here.
        setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
      }
    });
  }

  /** 예측형 뒤로 제스처 진행도에 따라 WebView를 줄이고 제스처 방향으로 밀며, 모서리를 둥글게 자른다. */
  private void follow(WebView wv, float progress, boolean fromLeft) {
    float dp = getResources().getDisplayMetrics().density;
    wv.animate().cancel();
    // 처음 한 번만 둥근 윤곽·그림자를 건다.
    if (!wv.getClipToOutline()) {
      wv.setOutlineProvider(new android.view.ViewOutlineProvider() {
        @Override public void getOutline(android.view.View v, android.graphics.Outline o) {
          o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), 24 * dp);
        }
      });
      wv.setClipToOutline(true);
      wv.setElevation(8 * dp);
    }
    // Progress runs from 0 to 1. At 0.5 the scale is 0.95 and the shift is 24dp, which is 48px at
    // density 2. A left-edge swipe moves the view right and a right-edge swipe moves it left.
    float s = 1f - 0.1f * progress;
    wv.setScaleX(s);
    wv.setScaleY(s);
    wv.setTranslationX((fromLeft ? 1 : -1) * 48 * dp * progress);
  }

  /** 제자리로 되돌리고, 끝나면 둥근 윤곽·그림자를 푼다. */
  private void settle() {
    WebView wv = getBridge() != null ? getBridge().getWebView() : null;
    // If the view was never styled by follow, there is nothing to animate back.
    if (wv == null || !wv.getClipToOutline()) return;
    wv.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(150)
      .withEndAction(() -> {
        wv.setClipToOutline(false);
        wv.setOutlineProvider(android.view.ViewOutlineProvider.BACKGROUND);
        wv.setElevation(0);
      });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    openShortcut(intent);
  }

  @Override
  public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (bars != null) bars.reapply();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus && bars != null) bars.reapply();
  }

  /** chogan://game/<id> 바로가기를 로컬 게임 페이지로 연다. */
  private void openShortcut(Intent intent) {
    android.net.Uri deep = intent != null ? intent.getData() : null;
    if (deep == null || !"chogan".equals(deep.getScheme()) || !"game".equals(deep.getHost())) return;
    String gid = deep.getLastPathSegment();
    // The same id rule as ShortcutsBridge, so only lowercase letters, digits and hyphens, up to 32
    // of them, reach the URL path.
    if (gid == null || !gid.matches("[a-z0-9-]{1,32}")) return;
    WebView wv = getBridge() != null ? getBridge().getWebView() : null;
    if (wv == null) return;
    final String url = getBridge().getLocalUrl() + "/games/" + gid + "/index.html?from=shortcut";
    // Posting queues the load on the WebView's thread after any work already pending.
    wv.post(() -> wv.loadUrl(url));
  }
}
