package io.github.dornevia.chogan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * 시스템 바(상태바·네비게이션바)의 색·아이콘 대비·몰입 모드를 제어하고, 화면 인셋을 JS에 넘긴다.
 */
public class BarsBridge {
  static final int BG_LIGHT = 0xFFFBF6EF;
  static final int BG_DARK = 0xFF15120E;
  private volatile String insets = "0 0 0 0"; // insets()가 돌려주는 최근 인셋 문자열(CSS px)
  private final Activity activity;
  /** null = 미정. JS가 setDark로 정하면 채워지고, 회전·포커스 복귀 때 재적용한다. */
  private Boolean dark = null;

  public BarsBridge(Activity activity) {
    this.activity = activity;
  }

  /** 엣지 투 엣지 선언 + 인셋 리스너 설치. 인셋이 바뀌면 CSS 변수(--ch-inset-*, --ch-shade-b)로
      웹에 넘기고, 뷰에는 IME 높이만 하단 패딩으로 남긴다. */
  void install(final WebView wv) {
    Window win = activity.getWindow();
    WindowCompat.setDecorFitsSystemWindows(win, false);
    // 컷아웃 영역까지 그린다(SHORT_EDGES).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      win.getAttributes().layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      win.setAttributes(win.getAttributes());
    }
    View decor = win.getDecorView();
    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(decor, (v, windowInsets) -> {
      float dp = activity.getResources().getDisplayMetrics().density;
      int barTypes = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
      Insets barInsets = windowInsets.getInsets(barTypes);
      // IME는 systemBars에 없어 따로 잰다 — 보일 때만 그 높이를 하단 패딩으로 둔다.
      boolean ime = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
      v.setPadding(0, 0, 0, ime ? windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom : 0);
      // 제스처 바(tappableElement) 하단 높이는 --ch-shade-b로 따로 보낸다. 키보드가 떠 있으면 0.
      int shadeBottom = ime ? 0 : (int) Math.ceil(windowInsets.getInsets(WindowInsetsCompat.Type.tappableElement()).bottom / dp);
      // 키보드가 떠 있으면 하단 인셋은 0.
      String val = String.format(java.util.Locale.US, "%d %d %d %d %d",
        (int) Math.ceil(barInsets.top / dp), (int) Math.ceil(barInsets.right / dp),
        ime ? 0 : (int) Math.ceil(barInsets.bottom / dp),
        (int) Math.ceil(barInsets.left / dp), shadeBottom);
      // 값이 바뀔 때만 웹에 내보낸다. html.ch-edge 클래스도 이때 붙는다.
      if (!val.equals(insets)) {
        insets = val;
        wv.evaluateJavascript(String.format(java.util.Locale.US,
          "(function(s){var r=document.documentElement;r.classList.add('ch-edge');" +
          "s.setProperty('--ch-inset-t','%spx');s.setProperty('--ch-inset-r','%spx');" +
          "s.setProperty('--ch-inset-b','%spx');s.setProperty('--ch-inset-l','%spx');" +
          "s.setProperty('--ch-shade-b','%spx');})(document.documentElement.style)",
          (Object[]) val.split(" ")), null);
      }
      // 바·컷아웃 인셋은 여기서 소비한다 — 웹이 CSS 변수로 직접 피한다.
      return new WindowInsetsCompat.Builder(windowInsets).setInsets(barTypes, Insets.NONE).build();
    });
    androidx.core.view.ViewCompat.requestApplyInsets(decor);
  }

  @JavascriptInterface
  public String insets() { return insets; }

  /** true → 다크 바탕·밝은 아이콘, false → 라이트 바탕·어두운 아이콘. */
  @JavascriptInterface
  public void setDark(final boolean v) {
    dark = v;
    activity.runOnUiThread(this::apply);
  }

  /**
   * 몰입 모드 — 시스템 바(제스처 바 포함)를 숨기고 스와이프로만 잠시 보이게 한다.
   * 회전·포커스 복귀 때 reapply가 다시 건다.
   */
  @JavascriptInterface
  public void setImmersive(final boolean v) {
    immersive = v;
    activity.runOnUiThread(this::applyImmersive);
  }

  /** 화면 켜짐 유지(FLAG_KEEP_SCREEN_ON)를 켜고 끈다. */
  @JavascriptInterface
  public void setKeepAwake(final boolean v) {
    activity.runOnUiThread(() -> {
      Window w = activity.getWindow();
      if (v) w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      else w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    });
  }

  private volatile boolean immersive = false;
  @JavascriptInterface
  public boolean isImmersive() { return immersive; }

  /** 회전·포커스 복귀 시 호출 — 마지막으로 정한 테마와 몰입 상태를 다시 건다. */
  void reapply() {
    if (dark != null) apply();
    if (immersive) applyImmersive();
  }

  private void applyImmersive() {
    Window w = activity.getWindow();
    WindowInsetsControllerCompat c = WindowCompat.getInsetsController(w, w.getDecorView());
    if (!immersive) {
      c.show(WindowInsetsCompat.Type.systemBars());
      return;
    }
    c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    c.hide(WindowInsetsCompat.Type.systemBars());
  }

  private void apply() {
    boolean d = Boolean.TRUE.equals(dark);
    int bg = d ? BG_DARK : BG_LIGHT;
    Window w = activity.getWindow();
    // 바는 투명으로 두고 바탕은 decorView 색으로 테마에 맞춘다.
    w.getDecorView().setBackgroundColor(bg);
    w.setStatusBarColor(Color.TRANSPARENT);
    // API 26 미만은 내비게이션바를 테마색으로 칠한다.
    w.setNavigationBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Color.TRANSPARENT : bg);
    // 콘트라스트 강제도 끈다(API 29+).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      w.setNavigationBarContrastEnforced(false);
      w.setStatusBarContrastEnforced(false);
    }
    WindowInsetsControllerCompat ic = WindowCompat.getInsetsController(w, w.getDecorView());
    // 라이트 테마면 어두운 아이콘.
    ic.setAppearanceLightStatusBars(!d);
    ic.setAppearanceLightNavigationBars(!d);
  }
}
