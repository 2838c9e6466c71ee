package io.github.dornevia.chogan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 진행도 백업 파일 저장·공유.
 *
 * <p>노출 최소화: 이름·내용·형식을 전부 검증한다 — 임의 내용을 다운로드폴더에 쏟는 채널이 되면 안 된다.
 * 공유용 파일은 cache/share에 둔다.
 */
public class FileBridge {

  private static final String NAME_RE = "chogan-progress-\\d{4}-\\d{2}-\\d{2}\\.json";
  private static final String MIME = "application/json";
  private static final int MAX_CHARS = 16 * 1024 * 1024; // 이보다 크면 거부

  private final Activity activity;

  public FileBridge(Activity activity) { this.activity = activity; }

  /** 다운로드폴더 저장은 MediaStore Downloads(API 29+) 전용 경로. */
  @JavascriptInterface
  public boolean canSave() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; }

  /**
   * Downloads/Chogan/로 저장.
   */
  @JavascriptInterface
  public boolean saveFile(String name, String content) {
    if (!canSave()) return false;
    byte[] data = check(name, content);
    if (data == null) return false;
    ContentResolver cr = activity.getContentResolver();
    ContentValues cv = new ContentValues();
    cv.put(MediaStore.Downloads.DISPLAY_NAME, name);
    cv.put(MediaStore.Downloads.MIME_TYPE, MIME);
    cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Chogan");
    cv.put(MediaStore.Downloads.IS_PENDING, 1); // 쓰는 동안 목록에 안 띄운다
    Uri uri = cr.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
    if (uri == null) return false;
    try (OutputStream os = cr.openOutputStream(uri)) {
      if (os == null) throw new IOException("no output stream");
      os.write(data);
    } catch (IOException e) {
      cr.delete(uri, null, null); // 반쯤 쓴 파일은 지운다
      return false;
    }
    cv.clear();
    cv.put(MediaStore.Downloads.IS_PENDING, 0);
    cr.update(uri, cv, null, null);
    return true;
  }

  /**
   * 공유 시트 — cache/share에 써서 FileProvider URI로 넘기고, UI 스레드에서 선택 창을 띄운다.
   */
  @JavascriptInterface
  public boolean shareFile(String name, String content) {
    byte[] data = check(name, content);
    if (data == null) return false;
    File dir = new File(activity.getCacheDir(), "share");
    if (!dir.isDirectory() && !dir.mkdirs()) return false;
    File f = new File(dir, name);
    try (FileOutputStream fos = new FileOutputStream(f)) { fos.write(data); }
    catch (IOException e) { return false; }
    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", f);
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType(MIME);
    send.putExtra(Intent.EXTRA_STREAM, uri);
    send.setClipData(ClipData.newRawUri("", uri));
    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent chooser = Intent.createChooser(send, null);
    activity.runOnUiThread(() -> activity.startActivity(chooser));
    return true;
  }

  /**
   * 이름·크기·형식을 검증해 UTF-8 바이트를 돌려준다. 통과하지 못하면 null.
   */
  private static byte[] check(String name, String content) {
    if (name == null || !name.matches(NAME_RE)) return null;
    if (content == null || content.length() > MAX_CHARS) return null;
    // 우리가 만든 백업만: 선두의 형식 식별자로 확인한다.
    if (!content.startsWith("{\"app\":\"chogan\"")) return null;
    return content.getBytes(StandardCharsets.UTF_8);
  }
}
