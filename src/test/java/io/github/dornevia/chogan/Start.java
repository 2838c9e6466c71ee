package io.github.dornevia.chogan;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start (README): mvn test -Dtest=Start [-Dlink=chogan://game/&lt;id&gt;]. Launches the app on its host
 * and prints the URL that the WebView loaded and the JS interfaces registered on it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() {
    WebView wv = Host.webView(Host.launch(System.getProperty("link")));
    ShadowWebView web = shadowOf(wv);
    System.out.println("loaded: " + web.getLastLoadedUrl());
    for (String name : Host.BRIDGES) {
      Object bridge = web.getJavascriptInterface(name);
      if (bridge != null) System.out.println("interface: " + name + " (" + bridge.getClass().getSimpleName() + ")");
    }
  }
}
