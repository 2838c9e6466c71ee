/*
 * Drives the ChoganBars bridge of a launched MainActivity and reads its effects off the window:
 * the inset values reported to the page, the decor background and bar appearance for the theme,
 * immersive hiding of the system bars, and the keep-screen-on flag. The fields resolve bridge,
 * window, decor and insets controller once per test instance, so each test works on its own fresh
 * launch.
 */
package io.github.dornevia.chogan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BarsBridgeTest {
  private final ActivityController<MainActivity> app = Host.launch(null);
  private final ShadowWebView web = shadowOf(Host.webView(app));
  private final BarsBridge bars = (BarsBridge) web.getJavascriptInterface("ChoganBars");
  private final Window window = app.get().getWindow();
  private final View decor = window.getDecorView();
  private final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decor);

  /**
   * Sends the decor fake insets in pixels: 24 at the top for the status bar, 48 at the bottom for
   * the navigation and tappable bars, and a 300-pixel keyboard only when ime is true.
   */
  private void dispatch(boolean ime) {
    WindowInsetsCompat.Builder b = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
        .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48))
        .setInsets(WindowInsetsCompat.Type.tappableElement(), Insets.of(0, 0, 0, 48))
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, ime ? 300 : 0))
        .setVisible(WindowInsetsCompat.Type.ime(), ime);
    decor.dispatchApplyWindowInsets(b.build().toWindowInsets());
  }

  private int background() {
    return ((ColorDrawable) decor.getBackground()).getColor();
  }

  @Test
  public void insetsReachPageAsCssVariablesAndImeAsPadding() {
    // Pixels become dp by dividing by density and rounding up, so at density 1 the expected string
    // is "24 0 48 0 48", and at density 1.5 it would be "16 0 32 0 32".
    float dp = decor.getResources().getDisplayMetrics().density;
    dispatch(false);
    String t = String.valueOf((int) Math.ceil(24 / dp)), b = String.valueOf((int) Math.ceil(48 / dp));
    assertEquals(t + " 0 " + b + " 0 " + b, bars.insets());
    // The same values must also reach the page as evaluated JavaScript that adds the ch-edge class
    // and sets the top, bottom and shade CSS variables in px.
    String js = web.getLastEvaluatedJavascript();
    assertTrue(js, js.contains("classList.add('ch-edge')") && js.contains("'--ch-inset-t','" + t + "px'")
        && js.contains("'--ch-inset-b','" + b + "px'") && js.contains("'--ch-shade-b','" + b + "px'"));
    // With no keyboard the decor gets no bottom padding; with it, the bottom values in the string
    // drop to 0 and the 300-pixel keyboard height becomes decor padding instead.
    assertEquals(0, decor.getPaddingBottom());
    dispatch(true);
    assertEquals(t + " 0 0 0 0", bars.insets());
    assertEquals(300, decor.getPaddingBottom());
  }

  @Test
  public void themeBarsFollowSetDarkAndComeBack() {
    bars.setDark(true);
    assertEquals(BarsBridge.BG_DARK, background());
    assertFalse(controller.isAppearanceLightStatusBars());
    bars.setDark(false);
    assertEquals(BarsBridge.BG_LIGHT, background());
    assertTrue(controller.isAppearanceLightNavigationBars());
    // The background is cleared to 0 before a configuration change and again before focus returns,
    // so each of those events must reapply the last theme chosen through setDark.
    decor.setBackgroundColor(0);
    app.configurationChange(new Configuration(app.get().getResources().getConfiguration()));
    assertEquals(BarsBridge.BG_LIGHT, background());
    decor.setBackgroundColor(0);
    app.windowFocusChanged(true);
    assertEquals(BarsBridge.BG_LIGHT, background());
  }

  @Test
  public void immersiveHidesAndShowsSystemBars() {
    bars.setImmersive(true);
    assertTrue(bars.isImmersive());
    assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
    int systemBars = WindowInsetsCompat.Type.systemBars();
    // In immersive mode no system-bar type may remain in the requested visible set; leaving it
    // must request all of them again.
    assertEquals(0, window.getInsetsController().getRequestedVisibleTypes() & systemBars);
    bars.setImmersive(false);
    assertFalse(bars.isImmersive());
    assertEquals(systemBars, window.getInsetsController().getRequestedVisibleTypes() & systemBars);
  }

  @Test
  public void keepAwakeSetsAndClearsFlag() {
    bars.setKeepAwake(true);
    assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    bars.setKeepAwake(false);
    assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
