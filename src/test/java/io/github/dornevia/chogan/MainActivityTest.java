package io.github.dornevia.chogan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startLoadsLocalAppWithFiveBridges() {
    WebView wv = Host.webView(Host.launch(null));
    assertEquals("https://localhost", shadowOf(wv).getLastLoadedUrl());
    for (String name : Host.BRIDGES) assertNotNull(name, shadowOf(wv).getJavascriptInterface(name));
  }
}
