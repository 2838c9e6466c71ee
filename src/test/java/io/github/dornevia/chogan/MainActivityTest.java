package io.github.dornevia.chogan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.activity.BackEventCompat;
import androidx.activity.OnBackPressedDispatcher;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startLoadsLocalAppWithFiveBridges() {
    WebView wv = Host.webView(Host.launch(null));
    assertEquals("https://localhost", shadowOf(wv).getLastLoadedUrl());
    for (String name : Host.BRIDGES) assertNotNull(name, shadowOf(wv).getJavascriptInterface(name));
  }

  @Test
  public void shortcutLinkOpensGameAtStartAndWhileRunning() {
    ActivityController<MainActivity> app = Host.launch("chogan://game/abc");
    ShadowWebView web = shadowOf(Host.webView(app));
    assertEquals("https://localhost/games/abc/index.html?from=shortcut", web.getLastLoadedUrl());
    // Of these later links only the first may load: an id with uppercase and underscore, another
    // host and another scheme must all leave the last loaded URL at xyz-2.
    for (String link : new String[] {"chogan://game/xyz-2", "chogan://game/Bad_Id", "chogan://other/abc", "https://game/abc"}) {
      app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("https://localhost/games/xyz-2/index.html?from=shortcut", web.getLastLoadedUrl());
  }

  @Test
  public void backAsksPageThenHistoryThenSystem() {
    ActivityController<MainActivity> app = Host.launch(null);
    ShadowWebView web = shadowOf(Host.webView(app));
    OnBackPressedDispatcher back = app.get().getOnBackPressedDispatcher();
    // The page claims the first back: answering true to dismissTop means neither goBack nor finish
    // happens, as the later count of 1 and the non-finishing check confirm.
    back.onBackPressed();
    assertTrue(web.getLastEvaluatedJavascript().contains("Chogan.dismissTop()"));
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
    web.setCanGoBack(true);
    back.onBackPressed();
    // When the page answers false and history exists, the WebView goes back once and the activity
    // stays open.
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
    assertEquals(1, web.getGoBackInvocations());
    assertFalse(app.get().isFinishing());
    web.setCanGoBack(false);
    back.onBackPressed();
    // With no history left, a false answer finishes the activity and goBack is not called again.
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
    assertEquals(1, web.getGoBackInvocations());
    assertTrue(app.get().isFinishing());
  }

  @Test
  public void predictiveBackShrinksAndSlidesThenSettles() {
    ActivityController<MainActivity> app = Host.launch(null);
    WebView wv = Host.webView(app);
    OnBackPressedDispatcher back = app.get().getOnBackPressedDispatcher();
    float dp = wv.getResources().getDisplayMetrics().density;
    // Halfway through a left-edge gesture, at progress 0.5, the WebView must be scaled to 0.95 on
    // both axes, moved 24 dp to the right, and clipped to its outline.
    back.dispatchOnBackStarted(new BackEventCompat(0f, 100f, 0f, BackEventCompat.EDGE_LEFT));
    back.dispatchOnBackProgressed(new BackEventCompat(50f, 100f, 0.5f, BackEventCompat.EDGE_LEFT));
    assertEquals(0.95f, wv.getScaleX(), 1e-4);
    assertEquals(0.95f, wv.getScaleY(), 1e-4);
    assertEquals(24 * dp, wv.getTranslationX(), 1e-3);
    assertTrue(wv.getClipToOutline());
    // After the cancel, 300 ms of looper time lets the settle animation restore scale 1, zero
    // translation and no clipping.
    back.dispatchOnBackCancelled();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(1f, wv.getScaleX(), 1e-4);
    assertEquals(0f, wv.getTranslationX(), 1e-4);
    assertFalse(wv.getClipToOutline());
  }
}
