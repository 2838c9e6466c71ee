/*
 * Builds a JSON string of this app's version name, package name and installing package for page
 * script, read from PackageManager on each call. A null version or installer becomes an empty
 * string, and a failed lookup or JSON error returns an empty string instead of JSON.
 */
package io.github.dornevia.chogan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 버전·패키지·설치처를 JS에 건넨다.
 */
public class AppInfoBridge {
  private final Context context;

  public AppInfoBridge(Context context) {
    // Keeps the application context, so the bridge does not hold on to the component it was given.
    this.context = context.getApplicationContext();
  }

  /** {"version":...,"pkg":...,"installer":...} 형태의 JSON, 실패 시 빈 문자열. */
  @JavascriptInterface
  public String info() {
    try {
      PackageManager pm = context.getPackageManager();
      String pkg = context.getPackageName();
      PackageInfo info = pm.getPackageInfo(pkg, 0);
      String installer = pm.getInstallerPackageName(pkg);
      JSONObject obj = new JSONObject();
      obj.put("version", info.versionName == null ? "" : info.versionName);
      obj.put("pkg", pkg);
      obj.put("installer", installer == null ? "" : installer);
      return obj.toString();
    } catch (PackageManager.NameNotFoundException | JSONException e) {
      return "";
    }
  }
}
