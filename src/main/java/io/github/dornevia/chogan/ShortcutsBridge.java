package io.github.dornevia.chogan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 홈 화면 동적 바로가기를 JS가 건넨 게임 목록으로 설정한다.
 * 바로가기는 chogan://game/<id>로 MainActivity를 연다.
 */
public class ShortcutsBridge {

    private final Context context;

    public ShortcutsBridge(Context context) {
        this.context = context.getApplicationContext();
    }

    /** json = [{id, label, icon: base64 이미지}]. 조건에 맞지 않는 항목은 건너뛴다. */
    @JavascriptInterface
    public void set(String json) {
        // ShortcutManager exists only from API 25 (N_MR1). On older devices, or with null input,
        // the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || json == null) return;
        try {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            if (sm == null) return;
            JSONArray arr = new JSONArray(json);
            List<ShortcutInfo> out = new ArrayList<>();
            // 앞에서부터 최대 4개
            for (int i = 0; i < arr.length() && out.size() < 4; i++) {
                // A non-object entry is skipped. For example, with six entries where the second is
                // a number, the first, third, fourth and fifth are kept.
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                String id = o.optString("id");
                String label = o.optString("label");
                // optString gives "" for a missing key, which fails both the id pattern and the
                // label check.
                if (!id.matches("[a-z0-9-]{1,32}") || label.isEmpty()) continue;
                byte[] bytes;
                try {
                    // Invalid Base64 throws IllegalArgumentException, which skips only this entry.
                    bytes = Base64.decode(o.optString("icon"), Base64.DEFAULT);
                } catch (IllegalArgumentException badIcon) {
                    continue;
                }
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Bytes that are not a decodable image, including empty bytes, give null.
                if (bmp == null) continue;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("chogan://game/" + id),
                        context, MainActivity.class);
                // The shortcut id carries a "game-" prefix. The rank is the list size before
                // adding, so kept entries rank 0 to 3 in input order.
                out.add(new ShortcutInfo.Builder(context, "game-" + id)
                        .setShortLabel(label)
                        .setIcon(Icon.createWithBitmap(bmp))
                        .setRank(out.size())
                        .setIntent(intent)
                        .build());
            }
            // Skipping an empty list means a fully invalid input does not clear the existing
            // shortcuts.
            if (!out.isEmpty()) sm.setDynamicShortcuts(out);
        } catch (JSONException | IllegalArgumentException | IllegalStateException ignored) {
            // 잘못된 입력이나 설정 실패는 무시한다.
        }
    }
}
