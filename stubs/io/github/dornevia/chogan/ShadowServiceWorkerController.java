package io.github.dornevia.chogan;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's WebView provider, which Robolectric (the host here) lacks: Capacitor's Bridge
 * asks ServiceWorkerController for an instance at start. This one keeps the client it is given.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
  private static final ServiceWorkerController INSTANCE = new ServiceWorkerController() {
    private ServiceWorkerClient client;

    @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }

    @Override public void setServiceWorkerClient(ServiceWorkerClient client) { this.client = client; }
  };

  @Implementation
  protected static ServiceWorkerController getInstance() { return INSTANCE; }
}
