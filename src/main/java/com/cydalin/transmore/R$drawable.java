/*
 * Holds one public int constant for each drawable resource name, for other code to pass where
 * Android expects a drawable resource identifier. Every value shares the high bits 0x7f08, and the
 * low 16 bits run from 0x0007 to 0x0189 without a gap, one step per field in name order, which
 * gives 387 distinct identifiers. Each field is a static final int with a constant initialiser, so
 * its value is copied into any class compiled against it. A changed value therefore only reaches
 * classes that are recompiled. There is no mutable state and no call order to keep.
 */
package com.cydalin.transmore;

/**
 * The class is final and has only a private constructor, so it serves purely as a namespace: code
 * reads the fields statically and never creates or extends an instance. Because every field is a
 * constant expression, each one can also be used as a case label in a switch.
 */
public final class R$drawable {
  /**
   * This is the lowest identifier in the class: 0x7f080007, which prints as 2131230727 in decimal.
   * The abc_ entries that start here run up to abc_vector_test at 0x7f08005a, 84 consecutive
   * values that sit together because they share a prefix.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;

  public static final int abc_action_bar_item_background_material = 0x7f080008;

  public static final int abc_btn_borderless_material = 0x7f080009;

  public static final int abc_btn_check_material = 0x7f08000a;

  /**
   * Numeric suffixes compare as text, not as numbers. _000 comes before _015 because '0' sorts
   * before '1', so this pair takes 0x7f08000b and 0x7f08000c.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000b;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000c;

  public static final int abc_btn_colored_material = 0x7f08000d;

  public static final int abc_btn_default_mtrl_shape = 0x7f08000e;

  public static final int abc_btn_radio_material = 0x7f08000f;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080010;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080011;

  /**
   * The same text ordering applies to five-digit suffixes: _00001 comes before _00012, giving
   * 0x7f080012 and 0x7f080013. Because both suffixes have the same length, the text order here
   * matches the numeric order.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080012;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080013;

  public static final int abc_cab_background_internal_bg = 0x7f080014;

  public static final int abc_cab_background_top_material = 0x7f080015;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080016;

  public static final int abc_control_background_material = 0x7f080017;

  public static final int abc_dialog_material_background = 0x7f080018;

  public static final int abc_edit_text_material = 0x7f080019;

  public static final int abc_ic_ab_back_material = 0x7f08001a;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001b;

  public static final int abc_ic_clear_material = 0x7f08001c;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001d;

  public static final int abc_ic_go_search_api_material = 0x7f08001e;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001f;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080020;

  public static final int abc_ic_menu_overflow_material = 0x7f080021;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080022;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080023;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080024;

  public static final int abc_ic_search_api_material = 0x7f080025;

  public static final int abc_ic_star_black_16dp = 0x7f080026;

  public static final int abc_ic_star_black_36dp = 0x7f080027;

  public static final int abc_ic_star_black_48dp = 0x7f080028;

  public static final int abc_ic_star_half_black_16dp = 0x7f080029;

  public static final int abc_ic_star_half_black_36dp = 0x7f08002a;

  public static final int abc_ic_star_half_black_48dp = 0x7f08002b;

  public static final int abc_ic_voice_search_api_material = 0x7f08002c;

  public static final int abc_item_background_holo_dark = 0x7f08002d;

  public static final int abc_item_background_holo_light = 0x7f08002e;

  public static final int abc_list_divider_material = 0x7f08002f;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080030;

  public static final int abc_list_focused_holo = 0x7f080031;

  public static final int abc_list_longpressed_holo = 0x7f080032;

  public static final int abc_list_pressed_holo_dark = 0x7f080033;

  public static final int abc_list_pressed_holo_light = 0x7f080034;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080035;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080036;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080037;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080038;

  public static final int abc_list_selector_holo_dark = 0x7f080039;

  public static final int abc_list_selector_holo_light = 0x7f08003a;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003b;

  public static final int abc_popup_background_mtrl_mult = 0x7f08003c;

  public static final int abc_ratingbar_indicator_material = 0x7f08003d;

  public static final int abc_ratingbar_material = 0x7f08003e;

  public static final int abc_ratingbar_small_material = 0x7f08003f;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080040;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080041;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080042;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080043;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080044;

  public static final int abc_seekbar_thumb_material = 0x7f080045;

  public static final int abc_seekbar_tick_mark_material = 0x7f080046;

  public static final int abc_seekbar_track_material = 0x7f080047;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080048;

  public static final int abc_spinner_textfield_background_material = 0x7f080049;

  public static final int abc_switch_thumb_material = 0x7f08004a;

  public static final int abc_switch_track_mtrl_alpha = 0x7f08004b;

  public static final int abc_tab_indicator_material = 0x7f08004c;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004d;

  public static final int abc_text_cursor_material = 0x7f08004e;

  /**
   * Each handle position has a dark entry followed by a light entry, since 'd' sorts before 'l'.
   * Left, middle and right therefore fill three adjacent pairs from 0x7f08004f to 0x7f080054.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004f;

  public static final int abc_text_select_handle_left_mtrl_light = 0x7f080050;

  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080051;

  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080052;

  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080053;

  public static final int abc_text_select_handle_right_mtrl_light = 0x7f080054;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080055;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080056;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080057;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080058;

  public static final int abc_textfield_search_material = 0x7f080059;

  /**
   * This is the last abc_ entry, at 0x7f08005a. about follows at 0x7f08005b because, after the
   * shared "ab", 'c' sorts before 'o'.
   */
  public static final int abc_vector_test = 0x7f08005a;

  public static final int about = 0x7f08005b;

  public static final int account_bg_normal = 0x7f08005c;

  public static final int anim = 0x7f08005d;

  public static final int app = 0x7f08005e;

  /**
   * The arrow entries show that an underscore sorts before lowercase letters. arrow_down,
   * arrow_right and arrow_up (0x7f08005f to 0x7f080061) all come before arrowright at 0x7f080062,
   * because '_' has a lower character code than 'r'.
   */
  public static final int arrow_down = 0x7f08005f;

  public static final int arrow_right = 0x7f080060;

  public static final int arrow_up = 0x7f080061;

  public static final int arrowright = 0x7f080062;

  public static final int audio = 0x7f080063;

  public static final int audio_placeholder = 0x7f080064;

  public static final int avatar = 0x7f080065;

  public static final int avd_hide_password = 0x7f080066;

  public static final int avd_show_password = 0x7f080067;

  public static final int back = 0x7f080068;

  /**
   * Digits are compared one character at a time. banner_20gb (0x7f080069) therefore comes before
   * banner_7day (0x7f08006a) because '2' sorts before '7', whatever the numbers read as.
   */
  public static final int banner_20gb = 0x7f080069;

  public static final int banner_7day = 0x7f08006a;

  public static final int banner_unlimited_files = 0x7f08006b;

  public static final int bg_sidebar = 0x7f08006c;

  public static final int bg_vip = 0x7f08006d;

  /**
   * The three btn_left_ entries take 0x7f08006e to 0x7f080070, with bottom_selector ahead of false
   * and true by its first differing letter. The matching btn_right_ trio follows at 0x7f080071 to
   * 0x7f080073.
   */
  public static final int btn_left_bottom_selector = 0x7f08006e;

  public static final int btn_left_false = 0x7f08006f;

  public static final int btn_left_true = 0x7f080070;

  public static final int btn_right_bottom_selector = 0x7f080071;

  public static final int btn_right_false = 0x7f080072;

  public static final int btn_right_true = 0x7f080073;

  public static final int btn_slip = 0x7f080074;

  public static final int button_buy = 0x7f080075;

  public static final int button_cancel = 0x7f080076;

  /**
   * button_focus and button_focus_2 sit in adjacent slots because the suffixed name begins with
   * the unsuffixed one, and the normal and selector forms pair up the same way. button_selector_2
   * comes before button_selector_buy because '2' sorts below 'b'.
   */
  public static final int button_focus = 0x7f080077;

  public static final int button_focus_2 = 0x7f080078;

  public static final int button_normal = 0x7f080079;

  public static final int button_normal_2 = 0x7f08007a;

  public static final int button_selector = 0x7f08007b;

  public static final int button_selector_2 = 0x7f08007c;

  public static final int button_selector_buy = 0x7f08007d;

  public static final int button_selector_cancel = 0x7f08007e;

  public static final int button_unselect = 0x7f08007f;

  public static final int buybuybuy = 0x7f080080;

  public static final int cancel_bg = 0x7f080081;

  public static final int checkbox_blue_select = 0x7f080082;

  public static final int checkbox_gray_unselect = 0x7f080083;

  public static final int checkbox_selector = 0x7f080084;

  /**
   * chkoff22 and chkon22 (0x7f080085 and 0x7f080086) first differ at the fifth character, where
   * 'f' sorts before 'n'.
   */
  public static final int chkoff22 = 0x7f080085;

  public static final int chkon22 = 0x7f080086;

  public static final int clear = 0x7f080087;

  public static final int clear_normal = 0x7f080088;

  public static final int close = 0x7f080089;

  public static final int common_dialog_bg = 0x7f08008a;

  public static final int common_full_open_on_phone = 0x7f08008b;

  /**
   * The common_google_signin_btn_ block spans 0x7f08008c to 0x7f08009d, 18 values. The icon and
   * text groups each have a dark set and a light set of four: the base name, then _focused,
   * _normal and _normal_background. Each group also has one _disabled entry, which sorts between
   * dark and light.
   */
  public static final int common_google_signin_btn_icon_dark = 0x7f08008c;

  public static final int common_google_signin_btn_icon_dark_focused = 0x7f08008d;

  public static final int common_google_signin_btn_icon_dark_normal = 0x7f08008e;

  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f08008f;

  public static final int common_google_signin_btn_icon_disabled = 0x7f080090;

  public static final int common_google_signin_btn_icon_light = 0x7f080091;

  public static final int common_google_signin_btn_icon_light_focused = 0x7f080092;

  public static final int common_google_signin_btn_icon_light_normal = 0x7f080093;

  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080094;

  public static final int common_google_signin_btn_text_dark = 0x7f080095;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f080096;

  public static final int common_google_signin_btn_text_dark_normal = 0x7f080097;

  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f080098;

  public static final int common_google_signin_btn_text_disabled = 0x7f080099;

  public static final int common_google_signin_btn_text_light = 0x7f08009a;

  public static final int common_google_signin_btn_text_light_focused = 0x7f08009b;

  public static final int common_google_signin_btn_text_light_normal = 0x7f08009c;

  public static final int common_google_signin_btn_text_light_normal_background = 0x7f08009d;

  public static final int common_line = 0x7f08009e;

  public static final int companylogo = 0x7f08009f;

  public static final int contact = 0x7f0800a0;

  public static final int cursor = 0x7f0800a1;

  /**
   * A shorter name sorts before any longer name it begins. def (0x7f0800a2) comes before def_qq,
   * and def_qq comes before default_photo because '_' sorts below 'a'. defualt lands after
   * default_video, at 0x7f0800a6, because 'u' follows 'a'.
   */
  public static final int def = 0x7f0800a2;

  public static final int def_qq = 0x7f0800a3;

  public static final int default_photo = 0x7f0800a4;

  public static final int default_video = 0x7f0800a5;

  public static final int defualt = 0x7f0800a6;

  public static final int delete = 0x7f0800a7;

  /**
   * The six design_ entries occupy 0x7f0800a8 to 0x7f0800ad. design_ic_visibility comes before
   * design_ic_visibility_off by the same shorter-name-first rule.
   */
  public static final int design_bottom_navigation_item_background = 0x7f0800a8;

  public static final int design_fab_background = 0x7f0800a9;

  public static final int design_ic_visibility = 0x7f0800aa;

  public static final int design_ic_visibility_off = 0x7f0800ab;

  public static final int design_password_eye = 0x7f0800ac;

  public static final int design_snackbar_background = 0x7f0800ad;

  public static final int dialog_background = 0x7f0800ae;

  public static final int dialog_custom_bg = 0x7f0800af;

  public static final int dialog_shadow = 0x7f0800b0;

  public static final int done = 0x7f0800b1;

  public static final int ebook = 0x7f0800b2;

  public static final int edit = 0x7f0800b3;

  public static final int edit_line = 0x7f0800b4;

  public static final int edit_line_blue = 0x7f0800b5;

  public static final int edit_line_red = 0x7f0800b6;

  public static final int error = 0x7f0800b7;

  public static final int et_bg = 0x7f0800b8;

  public static final int et_bg_login = 0x7f0800b9;

  public static final int exit = 0x7f0800ba;

  public static final int facebook = 0x7f0800bb;

  public static final int faq = 0x7f0800bc;

  public static final int feedback = 0x7f0800bd;

  public static final int folder = 0x7f0800be;

  public static final int frame = 0x7f0800bf;

  public static final int gif_tag = 0x7f0800c0;

  public static final int google = 0x7f0800c1;

  public static final int googleg_disabled_color_18 = 0x7f0800c2;

  public static final int googleg_standard_color_18 = 0x7f0800c3;

  public static final int guide_one = 0x7f0800c4;

  public static final int guide_three = 0x7f0800c5;

  public static final int guide_two = 0x7f0800c6;

  public static final int how = 0x7f0800c7;

  /**
   * The ic_ entries, 0x7f0800c8 to 0x7f0800dd, all come before the icon entries because '_' sorts
   * before 'o' at the third character.
   */
  public static final int ic_back_normal = 0x7f0800c8;

  public static final int ic_camera = 0x7f0800c9;

  public static final int ic_check = 0x7f0800ca;

  public static final int ic_checked = 0x7f0800cb;

  public static final int ic_chk1_select = 0x7f0800cc;

  public static final int ic_chk1_unselect = 0x7f0800cd;

  public static final int ic_clear_all = 0x7f0800ce;

  public static final int ic_delete_photo = 0x7f0800cf;

  public static final int ic_dot_indicator_normal = 0x7f0800d0;

  public static final int ic_dot_indicator_selected = 0x7f0800d1;

  public static final int ic_launcher_background = 0x7f0800d2;

  public static final int ic_launcher_foreground = 0x7f0800d3;

  public static final int ic_more = 0x7f0800d4;

  public static final int ic_more_normal = 0x7f0800d5;

  /**
   * The three ic_mtrl_chip_ entries take 0x7f0800d6 to 0x7f0800d8. checked_black comes before
   * checked_circle because 'b' sorts before 'c'.
   */
  public static final int ic_mtrl_chip_checked_black = 0x7f0800d6;

  public static final int ic_mtrl_chip_checked_circle = 0x7f0800d7;

  public static final int ic_mtrl_chip_close_circle = 0x7f0800d8;

  public static final int ic_music = 0x7f0800d9;

  public static final int ic_placeholder = 0x7f0800da;

  public static final int ic_play = 0x7f0800db;

  public static final int ic_stop_normal = 0x7f0800dc;

  public static final int ic_video_play = 0x7f0800dd;

  /**
   * The icon24_ block spans 0x7f0800de to 0x7f0800f6, 25 values. Each _default name sits directly
   * before its _focus partner because 'd' sorts before 'f', so icon24_app_default and
   * icon24_app_focus are 0x7f0800de and 0x7f0800df. The adjacency depends only on the names:
   * icon24_link_focus comes before icon24_link_normal, and icon24_more and icon24_more_default
   * both come before icon24_more_focus.
   */
  public static final int icon24_app_default = 0x7f0800de;

  public static final int icon24_app_focus = 0x7f0800df;

  public static final int icon24_clear_selection = 0x7f0800e0;

  public static final int icon24_create_link = 0x7f0800e1;

  public static final int icon24_download = 0x7f0800e2;

  public static final int icon24_file_default = 0x7f0800e3;

  public static final int icon24_file_focus = 0x7f0800e4;

  public static final int icon24_link_focus = 0x7f0800e5;

  public static final int icon24_link_normal = 0x7f0800e6;

  public static final int icon24_more = 0x7f0800e7;

  public static final int icon24_more_default = 0x7f0800e8;

  public static final int icon24_more_focus = 0x7f0800e9;

  public static final int icon24_movie_default = 0x7f0800ea;

  public static final int icon24_movie_focus = 0x7f0800eb;

  public static final int icon24_music_default = 0x7f0800ec;

  public static final int icon24_music_focus = 0x7f0800ed;

  public static final int icon24_photo_default = 0x7f0800ee;

  public static final int icon24_photo_focus = 0x7f0800ef;

  public static final int icon24_records_default = 0x7f0800f0;

  public static final int icon24_records_focus = 0x7f0800f1;

  public static final int icon24_scan = 0x7f0800f2;

  public static final int icon24_send_default = 0x7f0800f3;

  public static final int icon24_send_focus = 0x7f0800f4;

  public static final int icon24_user_default = 0x7f0800f5;

  public static final int icon24_user_focus = 0x7f0800f6;

  /**
   * Size prefixes also sort as text: icon24 through icon72 run in digit order. Every iconNN entry
   * comes before icon_audio at 0x7f080102, because digits have lower character codes than '_'.
   */
  public static final int icon40_about = 0x7f0800f7;

  public static final int icon40_privacy_policy = 0x7f0800f8;

  public static final int icon40_rateus = 0x7f0800f9;

  public static final int icon40_share = 0x7f0800fa;

  public static final int icon40_userpolicy = 0x7f0800fb;

  public static final int icon48_gift = 0x7f0800fc;

  public static final int icon56_failed = 0x7f0800fd;

  public static final int icon56_receive = 0x7f0800fe;

  public static final int icon56_receive_link = 0x7f0800ff;

  public static final int icon56_send_link = 0x7f080100;

  public static final int icon72_login = 0x7f080101;

  public static final int icon_audio = 0x7f080102;

  public static final int icon_avatar = 0x7f080103;

  public static final int icon_back = 0x7f080104;

  public static final int icon_lockup = 0x7f080105;

  public static final int icon_unauthorized = 0x7f080106;

  public static final int icon_video_play = 0x7f080107;

  public static final int icon_vip = 0x7f080108;

  public static final int image = 0x7f080109;

  public static final int image_placeholder = 0x7f08010a;

  public static final int img_no_image = 0x7f08010b;

  public static final int item_link_bg = 0x7f08010c;

  public static final int item_select_bg = 0x7f08010d;

  public static final int kprogresshud_spinner = 0x7f08010e;

  public static final int lanch_icon = 0x7f08010f;

  public static final int left_accessory = 0x7f080110;

  public static final int link_card_bg = 0x7f080111;

  public static final int loading = 0x7f080112;

  /**
   * loading, loading_10 and loading_backgroud take 0x7f080112 to 0x7f080114. The digit in _10
   * places it before _backgroud.
   */
  public static final int loading_10 = 0x7f080113;

  public static final int loading_backgroud = 0x7f080114;

  public static final int login_bg = 0x7f080115;

  public static final int logo = 0x7f080116;

  public static final int logo_notify = 0x7f080117;

  public static final int logout_bg = 0x7f080118;

  public static final int main_tab_icon_my_course_nomal = 0x7f080119;

  public static final int more = 0x7f08011a;

  public static final int more_1x = 0x7f08011b;

  public static final int mtrl_snackbar_background = 0x7f08011c;

  public static final int mtrl_tabs_default_indicator = 0x7f08011d;

  public static final int music = 0x7f08011e;

  public static final int music_small = 0x7f08011f;

  public static final int my_link = 0x7f080120;

  public static final int my_link_inactive = 0x7f080121;

  public static final int navigation_empty_icon = 0x7f080122;

  public static final int no_file = 0x7f080123;

  public static final int no_network = 0x7f080124;

  /**
   * The notification_ entries fill 0x7f080125 to 0x7f08012f, eleven values.
   * notify_panel_notification_icon_bg follows at 0x7f080130 because, after "notif", 'i' sorts
   * before 'y'.
   */
  public static final int notification_action_background = 0x7f080125;

  public static final int notification_bg = 0x7f080126;

  public static final int notification_bg_low = 0x7f080127;

  public static final int notification_bg_low_normal = 0x7f080128;

  public static final int notification_bg_low_pressed = 0x7f080129;

  public static final int notification_bg_normal = 0x7f08012a;

  public static final int notification_bg_normal_pressed = 0x7f08012b;

  public static final int notification_icon_background = 0x7f08012c;

  public static final int notification_template_icon_bg = 0x7f08012d;

  public static final int notification_template_icon_low_bg = 0x7f08012e;

  public static final int notification_tile_bg = 0x7f08012f;

  public static final int notify_panel_notification_icon_bg = 0x7f080130;

  public static final int num_oval = 0x7f080131;

  public static final int orange_oval = 0x7f080132;

  public static final int other = 0x7f080133;

  /**
   * p_seekbar_thumb_normal and p_seekbar_thumb_pressed (0x7f080134 and 0x7f080135) come before
   * password_gone because '_' sorts before 'a'.
   */
  public static final int p_seekbar_thumb_normal = 0x7f080134;

  public static final int p_seekbar_thumb_pressed = 0x7f080135;

  public static final int password_gone = 0x7f080136;

  public static final int password_visible = 0x7f080137;

  public static final int pdf = 0x7f080138;

  public static final int picture_audio = 0x7f080139;

  public static final int picture_back = 0x7f08013a;

  public static final int picture_btn_music_shape = 0x7f08013b;

  public static final int picture_checkbox_selector = 0x7f08013c;

  public static final int picture_layer_progress = 0x7f08013d;

  public static final int picture_sb_thumb = 0x7f08013e;

  public static final int picture_warning = 0x7f08013f;

  public static final int ppt = 0x7f080140;

  public static final int progress_black = 0x7f080141;

  public static final int progressbar_bg = 0x7f080142;

  public static final int progressbar_horizontal_download = 0x7f080143;

  public static final int qr_code = 0x7f080144;

  /**
   * receive and its four suffixed forms take 0x7f080145 to 0x7f080149. receiving follows at
   * 0x7f08014a because 'e' sorts before 'i' at the seventh character.
   */
  public static final int receive = 0x7f080145;

  public static final int receive_enable = 0x7f080146;

  public static final int receive_inactive = 0x7f080147;

  public static final int receive_label = 0x7f080148;

  public static final int receive_unenable = 0x7f080149;

  public static final int receiving = 0x7f08014a;

  public static final int records = 0x7f08014b;

  public static final int records_inactive = 0x7f08014c;

  public static final int save_bg = 0x7f08014d;

  public static final int scan_progress = 0x7f08014e;

  /**
   * sel, sel_qq and send take 0x7f08014f to 0x7f080151. sel_qq still comes before send because 'l'
   * sorts before 'n', before any underscore is compared.
   */
  public static final int sel = 0x7f08014f;

  public static final int sel_qq = 0x7f080150;

  public static final int send = 0x7f080151;

  public static final int send_inactive = 0x7f080152;

  public static final int send_label = 0x7f080153;

  public static final int settings = 0x7f080154;

  public static final int shadow_layout = 0x7f080155;

  public static final int shape_point_normal = 0x7f080156;

  public static final int shape_point_select = 0x7f080157;

  public static final int shape_profile_titile_bg = 0x7f080158;

  public static final int share = 0x7f080159;

  public static final int share_icon = 0x7f08015a;

  public static final int share_link = 0x7f08015b;

  public static final int splash = 0x7f08015c;

  public static final int stars = 0x7f08015d;

  /**
   * The tab_ entries run from 0x7f08015e to 0x7f08016a, thirteen values. They are the six tab_bg_
   * names, then four selector names, then tab_text_bg, tab_text_selector and tab_title_selector.
   */
  public static final int tab_bg_app = 0x7f08015e;

  public static final int tab_bg_contact = 0x7f08015f;

  public static final int tab_bg_file = 0x7f080160;

  public static final int tab_bg_movie = 0x7f080161;

  public static final int tab_bg_music = 0x7f080162;

  public static final int tab_bg_photos = 0x7f080163;

  public static final int tab_mylink_selector = 0x7f080164;

  public static final int tab_receive_selector = 0x7f080165;

  public static final int tab_records_selector = 0x7f080166;

  public static final int tab_send_selector = 0x7f080167;

  public static final int tab_text_bg = 0x7f080168;

  public static final int tab_text_selector = 0x7f080169;

  public static final int tab_title_selector = 0x7f08016a;

  public static final int textfiled = 0x7f08016b;

  public static final int thumbnails = 0x7f08016c;

  public static final int tooltip_frame_dark = 0x7f08016d;

  public static final int tooltip_frame_light = 0x7f08016e;

  public static final int transfer_document = 0x7f08016f;

  public static final int transfer_history = 0x7f080170;

  public static final int tv_select_blue = 0x7f080171;

  public static final int txt = 0x7f080172;

  /**
   * The fourteen ucrop_ entries take 0x7f080173 to 0x7f080180. ucrop_vector_loader comes before
   * ucrop_vector_loader_animated by the shorter-name-first rule.
   */
  public static final int ucrop_ic_angle = 0x7f080173;

  public static final int ucrop_ic_crop = 0x7f080174;

  public static final int ucrop_ic_cross = 0x7f080175;

  public static final int ucrop_ic_delete_photo = 0x7f080176;

  public static final int ucrop_ic_done = 0x7f080177;

  public static final int ucrop_ic_next = 0x7f080178;

  public static final int ucrop_ic_reset = 0x7f080179;

  public static final int ucrop_ic_rotate = 0x7f08017a;

  public static final int ucrop_ic_scale = 0x7f08017b;

  public static final int ucrop_oval_true = 0x7f08017c;

  public static final int ucrop_shadow_upside = 0x7f08017d;

  public static final int ucrop_vector_ic_crop = 0x7f08017e;

  public static final int ucrop_vector_loader = 0x7f08017f;

  public static final int ucrop_vector_loader_animated = 0x7f080180;

  /**
   * video and video_icon, followed by vip, vip_bg, vip_bg_select and vip_no, fill 0x7f080181 to
   * 0x7f080186 by the shorter-name-first rule.
   */
  public static final int video = 0x7f080181;

  public static final int video_icon = 0x7f080182;

  public static final int vip = 0x7f080183;

  public static final int vip_bg = 0x7f080184;

  public static final int vip_bg_select = 0x7f080185;

  public static final int vip_no = 0x7f080186;

  public static final int word = 0x7f080187;

  public static final int xls = 0x7f080188;

  /**
   * This is the highest identifier: 0x7f080189, or 2131231113 in decimal. Its top bit is clear, so
   * every value in the class is a positive int.
   */
  public static final int zip = 0x7f080189;

  /**
   * The constructor is private so the class cannot be instantiated from outside. No member needs
   * an instance, since every one is static.
   */
  private R$drawable() {}
}
