/*
 * Feeds the ChoganShortcuts bridge a JSON list of game entries and reads the resulting dynamic
 * shortcuts back from ShortcutManager. Native graphics mode makes the 8x8 bitmap really compress
 * to PNG, so the Base64 icon built from it is a decodable image.
 */
package io.github.dornevia.chogan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutsBridgeTest {
  @Test
  public void setMakesUpToFourShortcutsAndSkipsBadItems() {
    ActivityController<MainActivity> app = Host.launch(null);
    ShortcutsBridge bridge = (ShortcutsBridge) shadowOf(Host.webView(app)).getJavascriptInterface("ChoganShortcuts");
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    String icon = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    // Each of the first five entries is unusable: one has no icon, one an icon string of a single
    // character, one an id with uppercase and underscore, one an empty label, and one an icon
    // string that is not the PNG.
    StringBuilder json = new StringBuilder("[{\"id\":\"noicon\",\"label\":\"N\"},{\"id\":\"badb64\",\"label\":\"M\",\"icon\":\"A\"},"
        + "{\"id\":\"Bad_Id\",\"label\":\"B\",\"icon\":\"" + icon + "\"},"
        + "{\"id\":\"empty\",\"label\":\"\",\"icon\":\"" + icon + "\"},"
        + "{\"id\":\"text\",\"label\":\"T\",\"icon\":\"bm90IGFuIGltYWdl\"}");
    // Five valid entries g1 to g5 follow, so the limit of four keeps g1 to g4 and drops g5.
    for (int i = 1; i <= 5; i++) json.append(",{\"id\":\"g").append(i).append("\",\"label\":\"Game ").append(i)
        .append("\",\"icon\":\"").append(icon).append("\"}");
    bridge.set(json.append("]").toString());
    // Unparsable JSON must leave the shortcuts from the previous call in place.
    bridge.set("[{not json");
    List<ShortcutInfo> made = new ArrayList<>(app.get().getSystemService(ShortcutManager.class).getDynamicShortcuts());
    // getDynamicShortcuts promises no order, so sorting by rank lines each shortcut up with its
    // position in the input.
    made.sort(Comparator.comparingInt(ShortcutInfo::getRank));
    assertEquals(4, made.size());
    for (int i = 0; i < 4; i++) {
      ShortcutInfo s = made.get(i);
      assertEquals("game-g" + (i + 1), s.getId());
      assertEquals("Game " + (i + 1), s.getShortLabel());
      assertEquals(i, s.getRank());
      Intent open = s.getIntent();
      assertEquals(Intent.ACTION_VIEW, open.getAction());
      assertEquals("chogan://game/g" + (i + 1), open.getDataString());
      assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
  }
}
