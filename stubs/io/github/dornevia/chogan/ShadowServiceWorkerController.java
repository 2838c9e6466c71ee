package io.github.dornevia.chogan;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's WebView provider, which Robolectric (the host here) lacks: Capacitor's Bridge
 * asks ServiceWorkerController for an instance at start. No service worker runs here, so the client it
 * is handed is never called and is not kept.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
  private static final ServiceWorkerController INSTANCE = new ServiceWorkerController() {
    @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }

    @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
  };

  @Implementation
  protected static ServiceWorkerController getInstance() { return INSTANCE; }
}
