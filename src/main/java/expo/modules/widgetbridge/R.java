package expo.modules.widgetbridge;

public final class R {
  private R() {}

  public static final class layout {
    private layout() {}
    public static int widget_small = 0x7f0d009a;
    public static int widget_medium = 0x7f0d0099;
  }

  public static final class id {
    private id() {}
    public static int widget_root = 0x7f0a02c3;
    public static int record_cta = 0x7f0a0209;
    public static int plan_cta = 0x7f0a01fe;
    public static int face = 0x7f0a0125;
  }

  public static final class drawable {
    private drawable() {}
    public static int widget_preview_small = 0x7f080203;
    public static int widget_preview_medium = 0x7f080202;
    public static int qubi_sleeping = 0x7f0801f3;
    public static int qubi_celebrating = 0x7f0801f2;
    public static int qubi_wave = 0x7f0801f4;
    public static int ic_upload = 0x7f08014a;
    public static int ic_check = 0x7f08012d;
    public static int ic_calendar = 0x7f080126;
    public static int ic_clock = 0x7f08012f;
    public static int ic_flame = 0x7f080134;
    public static int ic_refresh = 0x7f080143;
    public static int ic_list_check = 0x7f080138;
    public static int ic_mic = 0x7f08013c;
    public static int ic_sparkles = 0x7f080148;
    public static int ic_tile_mic = 0x7f080149;
  }

  public static final class xml {
    private xml() {}
    public static int widget_info_small = 0x7f16000e;
    public static int widget_info_medium = 0x7f16000d;
  }

  public static final class string {
    private string() {}
    public static int study_widget_label = 0x7f1301c5;
    public static int study_widget_desc_small = 0x7f1301c4;
    public static int study_widget_desc_medium = 0x7f1301c3;
    public static int study_tile_label = 0x7f1301c2;
  }

  public static final class font {
    private font() {}
    public static int fredoka_regular = 0x7f090002;
    public static int fredoka_medium = 0x7f090001;
    public static int fredoka_semibold = 0x7f090003;
    public static int fredoka_bold = 0x7f090000;
  }
}
