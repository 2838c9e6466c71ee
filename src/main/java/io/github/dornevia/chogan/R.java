package io.github.dornevia.chogan;

public final class R {
  private R() {}

  public static final class string { public static int app_name = 0x7f0d001c; private string() {} }
  public static final class mipmap { public static int ic_launcher = 0x7f0c0000; private mipmap() {} }
  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f07005f;
    public static int tv_banner = 0x7f070071;
    private drawable() {}
  }
  public static final class color {
    public static int iconBackground = 0x7f050038;
    public static int launchBackground = 0x7f050039;
    private color() {}
  }
  public static final class style { public static int AppTheme_Launch = 0x7f0e0005; private style() {} }
  public static final class xml { public static int share_paths = 0x7f100000; private xml() {} }
}
