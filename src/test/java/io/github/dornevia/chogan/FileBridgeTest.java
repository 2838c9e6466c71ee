/*
 * Exercises the ChoganFiles bridge against Robolectric's content-resolver and activity shadows:
 * saving a backup into Downloads through MediaStore, and sharing it as a cached file through a
 * chooser. Both calls take a file name and JSON text, and the tests show that each refuses bad
 * input before it touches storage or starts anything.
 */
package io.github.dornevia.chogan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class FileBridgeTest {
  /**
   * NAME follows the file-name form the bridge accepts, where a plain "progress.json" is refused;
   * in BACKUP the app field is chogan, and its non-ASCII key checks that the bytes go out as
   * UTF-8.
   */
  private static final String NAME = "chogan-progress-2026-12-16.json";
  private static final String BACKUP = "{\"app\":\"chogan\",\"games\":{\"ë\":1}}";
  private final ActivityController<MainActivity> app = Host.launch(null);
  private final MainActivity activity = app.get();
  private final FileBridge files = (FileBridge) shadowOf(Host.webView(app)).getJavascriptInterface("ChoganFiles");

  @Test
  public void saveFileWritesBackupToDownloads() {
    ShadowContentResolver cr = shadowOf(activity.getContentResolver());
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    // The insert is expected to produce row id 1 in the Downloads collection, so the stream
    // registered for that URI captures what the bridge writes.
    cr.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), written);
    assertTrue(files.canSave());
    // A wrong name and JSON with another app value are both refused, and the zero insert count
    // proves neither reached MediaStore.
    assertFalse(files.saveFile("progress.json", BACKUP));
    assertFalse(files.saveFile(NAME, "{\"app\":\"other\"}"));
    assertEquals(0, cr.getInsertStatements().size());
    assertTrue(files.saveFile(NAME, BACKUP));
    ContentValues cv = cr.getInsertStatements().get(0).getContentValues();
    assertEquals(NAME, cv.getAsString(MediaStore.Downloads.DISPLAY_NAME));
    assertEquals("application/json", cv.getAsString(MediaStore.Downloads.MIME_TYPE));
    assertEquals("Download/Chogan", cv.getAsString(MediaStore.Downloads.RELATIVE_PATH));
    // The row starts with IS_PENDING 1, and a later update sets it to 0, the MediaStore way of
    // keeping the entry hidden until its bytes are in.
    assertEquals(1, (int) cv.getAsInteger(MediaStore.Downloads.IS_PENDING));
    assertEquals(BACKUP, written.toString(StandardCharsets.UTF_8));
    assertEquals(0, (int) cr.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Downloads.IS_PENDING));
  }

  @Test
  public void shareFileWritesCacheCopyAndStartsChooser() throws Exception {
    // A name with a parent-directory step is refused, and no activity may be started for it.
    assertFalse(files.shareFile("../" + NAME, BACKUP));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(files.shareFile(NAME, BACKUP));
    File copy = new File(activity.getCacheDir(), "share/" + NAME);
    assertEquals(BACKUP, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("application/json", send.getType());
    // The shared URI maps the cache copy under share/ onto the app's share authority, and the
    // read-grant flag lets the receiving app open it.
    assertEquals(Uri.parse("content://io.github.dornevia.chogan.share/share/" + NAME),
        send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }
}
