/*
 * Holds Android resource identifiers as static ints, grouped into nested holder classes by
 * resource kind, so code can pass them to resource lookups instead of literal numbers. Nothing is
 * computed at run time: every value is a fixed literal set during class initialization, and every
 * holder has a private constructor so none is instantiated. Within each group the values rise in
 * the same order as the alphabetically listed names. The styleable group works differently: its
 * int arrays list attribute identifiers and its scalar fields are positions in those arrays, so
 * both must change together.
 */
package androidx.viewpager;

/** Resources for ViewPager. */
public final class R_2 {

  /**
   * Private so the outer holder is never instantiated; members are reached only through the static
   * nested classes.
   */
  private R_2() {}

  /** Attributes for ViewPager. */
  public static final class attr {
    /**
     * Attribute identifiers; several recur inside the styleable arrays, e.g. alpha's value
     * 2130903081 is element 3 of ColorStateListItem, the slot that ColorStateListItem_alpha = 3
     * names.
     */
    public static int alpha = 2130903081;
    public static int font = 2130903172;
    public static int fontProviderAuthority = 2130903174;
    public static int fontProviderCerts = 2130903175;
    public static int fontProviderFetchStrategy = 2130903177;
    public static int fontProviderFetchTimeout = 2130903178;
    public static int fontProviderPackage = 2130903179;
    public static int fontProviderQuery = 2130903180;
    public static int fontStyle = 2130903182;
    public static int fontVariationSettings = 2130903183;
    public static int fontWeight = 2130903184;
    /**
     * The same value closes the FontFamilyFont array at index 9, matching FontFamilyFont_ttcIndex.
     */
    public static int ttcIndex = 2130903458;

    private attr() {}
  }

  /** Colors for ViewPager. */
  public static final class color {

    /**
     * Color identifiers; the values leave gaps (2131034208 then 2131034221), so a neighbour's
     * value cannot be inferred from the one before it.
     */
    public static int notification_action_color_filter = 2131034207;
    public static int notification_icon_bg_color = 2131034208;
    public static int ripple_material_light = 2131034221;
    public static int secondary_text_default_material_light = 2131034223;

    private color() {}
  }

  /** Dimensions for ViewPager. */
  public static final class dimen {
    /**
     * Each field holds an identifier, not a size; the actual dimension comes only from resolving
     * it through Android Resources.
     */
    public static int compat_button_inset_horizontal_material = 2131099732;
    public static int compat_button_inset_vertical_material = 2131099733;
    public static int compat_button_padding_horizontal_material = 2131099734;
    public static int compat_button_padding_vertical_material = 2131099735;
    public static int compat_control_corner_material = 2131099736;
    public static int compat_notification_large_icon_max_height = 2131099737;
    public static int compat_notification_large_icon_max_width = 2131099738;
    public static int notification_action_icon_size = 2131099767;
    public static int notification_action_text_size = 2131099768;
    public static int notification_big_circle_margin = 2131099769;
    public static int notification_content_margin_start = 2131099770;
    public static int notification_large_icon_height = 2131099771;
    public static int notification_large_icon_width = 2131099772;
    public static int notification_main_column_padding_top = 2131099773;
    public static int notification_media_narrow_margin = 2131099774;
    public static int notification_right_icon_size = 2131099775;
    public static int notification_right_side_padding_top = 2131099776;
    public static int notification_small_icon_background_padding = 2131099777;
    public static int notification_small_icon_size_as_large = 2131099778;
    public static int notification_subtext_size = 2131099779;
    public static int notification_top_pad = 2131099780;
    public static int notification_top_pad_large_text = 2131099781;

    private dimen() {}
  }

  /** Drawables for ViewPager. */
  public static final class drawable {
    /**
     * Drawable identifiers; 2131165370 is skipped between notification_icon_background and
     * notification_template_icon_bg, so the run is not continuous.
     */
    public static int notification_action_background = 2131165362;
    public static int notification_bg = 2131165363;
    public static int notification_bg_low = 2131165364;
    public static int notification_bg_low_normal = 2131165365;
    public static int notification_bg_low_pressed = 2131165366;
    public static int notification_bg_normal = 2131165367;
    public static int notification_bg_normal_pressed = 2131165368;
    public static int notification_icon_background = 2131165369;
    public static int notification_template_icon_bg = 2131165371;
    public static int notification_template_icon_low_bg = 2131165372;
    public static int notification_tile_bg = 2131165373;
    public static int notify_panel_notification_icon_bg = 2131165374;

    private drawable() {}
  }

  /** IDs for ViewPager. */
  public static final class id {

    /**
     * View identifiers, rising with the names from action_container at 2131230766 to title at
     * 2131230941, with gaps between.
     */
    public static int action_container = 2131230766;
    public static int action_divider = 2131230768;
    public static int action_image = 2131230769;
    public static int action_text = 2131230775;
    public static int actions = 2131230776;
    public static int async = 2131230786;
    public static int blocking = 2131230789;
    public static int chronometer = 2131230802;
    public static int forever = 2131230830;
    public static int icon = 2131230843;
    public static int icon_group = 2131230844;
    public static int info = 2131230850;
    public static int italic = 2131230853;
    public static int line1 = 2131230857;
    public static int line3 = 2131230858;
    public static int normal = 2131230873;
    public static int notification_background = 2131230874;
    public static int notification_main_column = 2131230875;
    public static int notification_main_column_container = 2131230876;
    public static int right_icon = 2131230886;
    public static int right_side = 2131230887;
    public static int tag_transition_group = 2131230931;
    public static int tag_unhandled_key_event_manager = 2131230932;
    public static int tag_unhandled_key_listeners = 2131230933;
    public static int text = 2131230935;
    public static int text2 = 2131230936;
    public static int time = 2131230940;
    public static int title = 2131230941;

    private id() {}
  }

  /** Integers for ViewPager. */
  public static final class integer {
    /**
     * An identifier for an integer resource, not the integer itself; resolve it to get the number.
     */
    public static int status_bar_notification_info_maxnum = 2131296261;

    private integer() {}
  }

  /** Layouts for ViewPager. */
  public static final class layout {
    /**
     * The six layout identifiers are consecutive, 2131427364 through 2131427369.
     */
    public static int notification_action = 2131427364;
    public static int notification_action_tombstone = 2131427365;
    public static int notification_template_custom_big = 2131427366;
    public static int notification_template_icon_group = 2131427367;
    public static int notification_template_part_chronometer = 2131427368;
    public static int notification_template_part_time = 2131427369;

    private layout() {}
  }

  /** Strings for ViewPager. */
  public static final class string {
    /**
     * Resolving this identifier yields the string; the text itself is not held here.
     */
    public static int status_bar_notification_info_overflow = 2131624811;

    private string() {}
  }

  /** Styles for ViewPager. */
  public static final class style {
    /**
     * The five TextAppearance identifiers run consecutively from 2131689711; the two Widget ones
     * form a separate run from 2131689827.
     */
    public static int TextAppearance_Compat_Notification = 2131689711;
    public static int TextAppearance_Compat_Notification_Info = 2131689712;
    public static int TextAppearance_Compat_Notification_Line2 = 2131689713;
    public static int TextAppearance_Compat_Notification_Time = 2131689714;
    public static int TextAppearance_Compat_Notification_Title = 2131689715;
    public static int Widget_Compat_NotificationActionContainer = 2131689827;
    public static int Widget_Compat_NotificationActionText = 2131689828;

    private style() {}
  }

  /** Styleable for ViewPager. */
  public static final class styleable {
    /**
     * Positions in the ColorStateListItem array, listed by name rather than by index:
     * ColorStateListItem_android_color = 0 selects 16843173 and ColorStateListItem_lStar = 4
     * selects 2130903202.
     */
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;
    /**
     * Positions 0 to 4 of FontFamilyFont hold the android_ entries and 5 to 9 the others; e.g.
     * FontFamilyFont_fontWeight = 8 picks 2130903184, equal to attr.fontWeight.
     */
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;
    /**
     * FontFamily positions 0 to 7, one for each of the eight array entries;
     * FontFamily_fontProviderQuery = 6 picks 2130903180, equal to attr.fontProviderQuery.
     */
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;
    /**
     * The two GradientColorItem positions, matching its two-entry array.
     */
    public static int GradientColorItem_android_color = 0;
    public static int GradientColorItem_android_offset = 1;
    /**
     * The twelve GradientColor positions use each of 0 to 11 exactly once; e.g.
     * GradientColor_android_type = 2 picks 16843169 from the array.
     */
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_type = 2;
    /**
     * Each styleable array is sorted by ascending value and the position constants follow that
     * order, so inserting an entry shifts every later position and the matching constants must be
     * renumbered.
     */
    public static int[] ColorStateListItem = {
      16843173, 16843551, 16844359, 2130903081, 2130903202
    };
    /**
     * Eight entries indexed by the FontFamily_ constants; index 0 equals
     * attr.fontProviderAuthority and index 1 equals attr.fontProviderCerts.
     */
    public static int[] FontFamily = {
      2130903174,
      2130903175,
      2130903176,
      2130903177,
      2130903178,
      2130903179,
      2130903180,
      2130903181
    };
    /**
     * Ten entries; the last five equal attr.font, fontStyle, fontVariationSettings, fontWeight and
     * ttcIndex, in that order.
     */
    public static int[] FontFamilyFont = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130903172,
      2130903182,
      2130903183,
      2130903184,
      2130903458
    };
    /**
     * Twelve entries, each read at the position given by one GradientColor_ constant.
     */
    public static int[] GradientColor = {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
    };
    /**
     * Its first entry equals ColorStateListItem's first, so the same attribute sits at position 0
     * in both arrays.
     */
    public static int[] GradientColorItem = {16843173, 16844052};

    private styleable() {}
  }
}
