package service.m8;

public final class R {
  private R() {
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_background = 0x7f0e0001;

    public static int ic_launcher_foreground = 0x7f0e0002;

    public static int ic_launcher_monochrome = 0x7f0e0003;

    private mipmap() {
    }
  }

  public static final class string {
    public static int gcm_defaultSenderId = 0x7f110071;

    public static int google_api_key = 0x7f110072;

    public static int google_app_id = 0x7f110073;

    public static int google_crash_reporting_api_key = 0x7f110074;

    public static int google_storage_bucket = 0x7f110075;

    public static int project_id = 0x7f1100b4;

    private string() {
    }
  }

  public static final class xml {
    public static int filepaths = 0x7f140000;

    private xml() {
    }
  }
}
