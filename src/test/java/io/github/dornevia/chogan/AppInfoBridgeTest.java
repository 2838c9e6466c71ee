/*
 * Checks the JSON that the ChoganApp bridge returns from info(): version and package name come
 * from the launched app, and the installer field follows whatever installer the package manager
 * has recorded.
 */
package io.github.dornevia.chogan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppInfoBridgeTest {
  @Test
  public void infoTellsVersionPackageAndInstaller() throws Exception {
    ActivityController<MainActivity> app = Host.launch(null);
    AppInfoBridge bridge = (AppInfoBridge) shadowOf(Host.webView(app)).getJavascriptInterface("ChoganApp");
    JSONObject info = new JSONObject(bridge.info());
    assertEquals("1.0", info.getString("version"));
    assertEquals("io.github.dornevia.chogan", info.getString("pkg"));
    // With no installer recorded the field is an empty string, not absent; recording one
    // afterwards changes what the same bridge returns, so info() reads it on each call rather than
    // once at launch.
    assertEquals("", info.getString("installer"));
    app.get().getPackageManager().setInstallerPackageName("io.github.dornevia.chogan", "com.android.vending");
    assertEquals("com.android.vending", new JSONObject(bridge.info()).getString("installer"));
  }
}
