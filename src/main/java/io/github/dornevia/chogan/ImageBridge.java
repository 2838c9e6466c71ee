package io.github.dornevia.chogan;

import android.app.Activity;

/**
 * JS에 ChoganAndroid로 건네는 이미지 브리지. 어느 파일도 그 JS 메서드를 부르지 않아
 * MainActivity가 부르는 생성자만 둔다.
 */
public class ImageBridge {
  public ImageBridge(Activity activity) {}
}
