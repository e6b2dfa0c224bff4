/*
 * Holds fixed int identifiers split by kind into four nested classes for drawables, view ids,
 * layouts and strings, with no methods or state beyond these constants. Every field is a public
 * static final int with a literal value, so it is a compile-time constant: the compiler copies the
 * number into each class that reads it, and a changed value reaches callers only after they are
 * recompiled. Within each nested class the names run in character-code order and the values rise
 * strictly with them. The four value ranges do not overlap, so no number appears in two groups.
 */
package unnamed;

public final class GuideRes {

    /**
     * Drawable identifiers from 2131230727 up to 2131231199, with name prefixes such as abc_,
     * notification_, tooltip_ and ttslib_. Each value is greater than the one above it, so a scan
     * for a given id can stop as soon as it passes that value.
     */
    public static final class DrawableRes {
        /**
         * The abc_ entries form one unbroken run from 2131230727 to 2131230809, eighty-three
         * values each one above the last.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
        public static final int abc_action_bar_item_background_material = 2131230728;
        public static final int abc_btn_borderless_material = 2131230729;
        public static final int abc_btn_check_material = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
        public static final int abc_btn_colored_material = 2131230733;
        public static final int abc_btn_default_mtrl_shape = 2131230734;
        public static final int abc_btn_radio_material = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;
        public static final int abc_cab_background_internal_bg = 2131230740;
        public static final int abc_cab_background_top_material = 2131230741;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230742;
        public static final int abc_control_background_material = 2131230743;
        public static final int abc_dialog_material_background = 2131230744;
        public static final int abc_edit_text_material = 2131230745;
        public static final int abc_ic_ab_back_material = 2131230746;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;
        public static final int abc_ic_clear_material = 2131230748;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;
        public static final int abc_ic_go_search_api_material = 2131230750;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;
        public static final int abc_ic_menu_overflow_material = 2131230753;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;
        public static final int abc_ic_search_api_material = 2131230757;
        public static final int abc_ic_star_black_16dp = 2131230758;
        public static final int abc_ic_star_black_36dp = 2131230759;
        public static final int abc_ic_star_black_48dp = 2131230760;
        public static final int abc_ic_star_half_black_16dp = 2131230761;
        public static final int abc_ic_star_half_black_36dp = 2131230762;
        public static final int abc_ic_star_half_black_48dp = 2131230763;
        public static final int abc_ic_voice_search_api_material = 2131230764;
        public static final int abc_item_background_holo_dark = 2131230765;
        public static final int abc_item_background_holo_light = 2131230766;
        public static final int abc_list_divider_mtrl_alpha = 2131230767;
        public static final int abc_list_focused_holo = 2131230768;
        public static final int abc_list_longpressed_holo = 2131230769;
        public static final int abc_list_pressed_holo_dark = 2131230770;
        public static final int abc_list_pressed_holo_light = 2131230771;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
        public static final int abc_list_selector_background_transition_holo_light = 2131230773;
        public static final int abc_list_selector_disabled_holo_dark = 2131230774;
        public static final int abc_list_selector_disabled_holo_light = 2131230775;
        public static final int abc_list_selector_holo_dark = 2131230776;
        public static final int abc_list_selector_holo_light = 2131230777;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
        public static final int abc_popup_background_mtrl_mult = 2131230779;
        public static final int abc_ratingbar_indicator_material = 2131230780;
        public static final int abc_ratingbar_material = 2131230781;
        public static final int abc_ratingbar_small_material = 2131230782;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
        public static final int abc_seekbar_thumb_material = 2131230788;
        public static final int abc_seekbar_tick_mark_material = 2131230789;
        public static final int abc_seekbar_track_material = 2131230790;
        public static final int abc_spinner_mtrl_am_alpha = 2131230791;
        public static final int abc_spinner_textfield_background_material = 2131230792;
        public static final int abc_switch_thumb_material = 2131230793;
        public static final int abc_switch_track_mtrl_alpha = 2131230794;
        public static final int abc_tab_indicator_material = 2131230795;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
        public static final int abc_text_cursor_material = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
        public static final int abc_textfield_default_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
        public static final int abc_textfield_search_material = 2131230808;
        public static final int abc_vector_test = 2131230809;
        /**
         * Values stop being contiguous here: notification_action_background is 2131231050, which
         * is 241 above abc_vector_test. An id therefore cannot be reached by adding an offset to a
         * neighbour, and only the named constant gives the right number.
         */
        public static final int notification_action_background = 2131231050;
        public static final int notification_bg = 2131231051;
        public static final int notification_bg_low = 2131231052;
        public static final int notification_bg_low_normal = 2131231053;
        public static final int notification_bg_low_pressed = 2131231054;
        public static final int notification_bg_normal = 2131231055;
        public static final int notification_bg_normal_pressed = 2131231056;
        /**
         * The step between neighbours varies from here on: 2131231058, then 2131231063,
         * 2131231064, 2131231065 and 2131231068.
         */
        public static final int notification_icon_background = 2131231058;
        public static final int notification_template_icon_bg = 2131231063;
        public static final int notification_template_icon_low_bg = 2131231064;
        public static final int notification_tile_bg = 2131231065;
        public static final int notify_panel_notification_icon_bg = 2131231068;
        /**
         * The three closing entries, 2131231197 to 2131231199, are consecutive again and start 129
         * above notify_panel_notification_icon_bg.
         */
        public static final int tooltip_frame_dark = 2131231197;
        public static final int tooltip_frame_light = 2131231198;
        /**
         * This is the largest drawable value, 2131231199, and it stays below the first view id,
         * 2131296263, which keeps the drawable and id ranges apart.
         */
        public static final int ttslib_dialog_material_background_light = 2131231199;
    }

    /**
     * View identifiers from 2131296263 to 2131297091. Because they are constant expressions they
     * can serve as case labels in a switch over a view id. Two labels with the same value would
     * not compile, and the strictly rising values here rule that out.
     */
    public static final class IdRes {
        /**
         * action_bar through activity_chooser_view_content run without a gap from 2131296263 to
         * 2131296281, nineteen values in all.
         */
        public static final int action_bar = 2131296263;
        public static final int action_bar_activity_content = 2131296264;
        public static final int action_bar_container = 2131296265;
        public static final int action_bar_root = 2131296266;
        public static final int action_bar_spinner = 2131296267;
        public static final int action_bar_subtitle = 2131296268;
        public static final int action_bar_title = 2131296269;
        public static final int action_container = 2131296270;
        public static final int action_context_bar = 2131296271;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_menu_divider = 2131296274;
        public static final int action_menu_presenter = 2131296275;
        public static final int action_mode_bar = 2131296276;
        public static final int action_mode_bar_stub = 2131296277;
        public static final int action_mode_close_button = 2131296278;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int activity_chooser_view_content = 2131296281;
        /**
         * add jumps to 2131296300, 19 above the previous entry, and the spacing after this point
         * is uneven.
         */
        public static final int add = 2131296300;
        public static final int alertTitle = 2131296303;
        public static final int async = 2131296310;
        public static final int blocking = 2131296316;
        public static final int bottom = 2131296317;
        public static final int btn_download_tts = 2131296324;
        public static final int btn_select_tts = 2131296334;
        /**
         * Ordering is by character code, so an uppercase letter sorts before the underscore:
         * buttonPanel (2131296339) comes before button_layout (2131296340).
         */
        public static final int buttonPanel = 2131296339;
        public static final int button_layout = 2131296340;
        public static final int checkbox = 2131296357;
        public static final int chronometer = 2131296358;
        public static final int contentPanel = 2131296371;
        public static final int custom = 2131296394;
        public static final int customPanel = 2131296395;
        public static final int decor_content_parent = 2131296409;
        public static final int default_activity_button = 2131296410;
        public static final int edit_query = 2131296426;
        public static final int end = 2131296428;
        public static final int expand_activities_button = 2131296436;
        public static final int expanded_menu = 2131296437;
        public static final int forever = 2131296458;
        public static final int home = 2131296505;
        public static final int icon = 2131296509;
        public static final int icon_group = 2131296510;
        public static final int image = 2131296513;
        public static final int info = 2131296515;
        public static final int italic = 2131296517;
        public static final int left = 2131296624;
        public static final int line1 = 2131296627;
        public static final int line3 = 2131296628;
        /**
         * The same rule puts listMode (2131296630) before list_item (2131296631).
         */
        public static final int listMode = 2131296630;
        public static final int list_item = 2131296631;
        public static final int message = 2131296686;
        public static final int multiply = 2131296693;
        public static final int none = 2131296702;
        public static final int normal = 2131296703;
        public static final int notification_background = 2131296704;
        public static final int notification_main_column = 2131296705;
        public static final int notification_main_column_container = 2131296706;
        public static final int parentPanel = 2131296714;
        public static final int progress = 2131296756;
        public static final int progress_circular = 2131296759;
        public static final int progress_horizontal = 2131296760;
        public static final int progress_number = 2131296761;
        public static final int progress_percent = 2131296762;
        public static final int radio = 2131296765;
        public static final int right = 2131296783;
        public static final int right_icon = 2131296785;
        public static final int right_side = 2131296786;
        public static final int screen = 2131296809;
        public static final int scrollIndicatorDown = 2131296811;
        public static final int scrollIndicatorUp = 2131296812;
        public static final int scrollView = 2131296813;
        /**
         * The search_ entries from search_badge to search_voice_btn are ten consecutive values,
         * 2131296816 to 2131296825.
         */
        public static final int search_badge = 2131296816;
        public static final int search_bar = 2131296817;
        public static final int search_button = 2131296818;
        public static final int search_close_btn = 2131296819;
        public static final int search_edit_frame = 2131296820;
        public static final int search_go_btn = 2131296821;
        public static final int search_mag_icon = 2131296822;
        public static final int search_plate = 2131296823;
        public static final int search_src_text = 2131296824;
        public static final int search_voice_btn = 2131296825;
        public static final int select_dialog_listview = 2131296827;
        public static final int shortcut = 2131296851;
        public static final int spacer = 2131296863;
        public static final int split_action_bar = 2131296864;
        public static final int src_atop = 2131296867;
        public static final int src_in = 2131296868;
        public static final int src_over = 2131296869;
        public static final int start = 2131296872;
        public static final int submenuarrow = 2131296875;
        public static final int submit_area = 2131296876;
        public static final int tabMode = 2131296881;
        public static final int tag_transition_group = 2131296884;
        /**
         * Digits sort before uppercase letters, so text, text2 and textSpacerNoButtons take
         * 2131296886, 2131296887 and 2131296888 in that order.
         */
        public static final int text = 2131296886;
        public static final int text2 = 2131296887;
        public static final int textSpacerNoButtons = 2131296888;
        public static final int textSpacerNoTitle = 2131296889;
        public static final int time = 2131296897;
        public static final int title = 2131296898;
        public static final int titleDividerNoCustom = 2131296899;
        public static final int title_template = 2131296900;
        public static final int top = 2131296904;
        public static final int topPanel = 2131296905;
        /**
         * uniform is 2131297044, 139 above topPanel, which is the widest gap in this group.
         */
        public static final int uniform = 2131297044;
        public static final int up = 2131297045;
        /**
         * This is the largest view id, 2131297091, and it is still below the first layout value,
         * 2131427328.
         */
        public static final int wrap_content = 2131297091;
    }

    /**
     * Layout identifiers from 2131427328 to 2131427548, a range above every view id and below
     * every string id.
     */
    public static final class LayoutRes {
        /**
         * The abc_ layouts run without a gap from 2131427328 to 2131427354, twenty-seven values.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * notification_action is 2131427510, 156 above abc_tooltip. After it the notification_
         * entries come in pairs with gaps between them.
         */
        public static final int notification_action = 2131427510;
        public static final int notification_action_tombstone = 2131427511;
        public static final int notification_template_custom_big = 2131427518;
        public static final int notification_template_icon_group = 2131427519;
        public static final int notification_template_part_chronometer = 2131427523;
        public static final int notification_template_part_time = 2131427524;
        /**
         * The three select_dialog_ layouts are consecutive, 2131427536 to 2131427538.
         */
        public static final int select_dialog_item_material = 2131427536;
        public static final int select_dialog_multichoice_material = 2131427537;
        public static final int select_dialog_singlechoice_material = 2131427538;
        /**
         * support_simple_spinner_dropdown_item and the two ttslib_ layouts close the group as
         * consecutive values, 2131427546 to 2131427548.
         */
        public static final int support_simple_spinner_dropdown_item = 2131427546;
        public static final int ttslib_dialog_cancelableprogress = 2131427547;
        public static final int ttslib_dialog_nothear = 2131427548;
    }

    /**
     * String identifiers from 2131689474 to 2131689869, the highest of the four ranges.
     */
    public static final class StringRes {
        /**
         * The abc_ strings run without a gap from 2131689474 to 2131689502, twenty-nine values.
         */
        public static final int abc_action_bar_home_description = 2131689474;
        public static final int abc_action_bar_up_description = 2131689475;
        public static final int abc_action_menu_overflow_description = 2131689476;
        public static final int abc_action_mode_done = 2131689477;
        public static final int abc_activity_chooser_view_see_all = 2131689478;
        public static final int abc_activitychooserview_choose_application = 2131689479;
        public static final int abc_capital_off = 2131689480;
        public static final int abc_capital_on = 2131689481;
        public static final int abc_font_family_body_1_material = 2131689482;
        public static final int abc_font_family_body_2_material = 2131689483;
        public static final int abc_font_family_button_material = 2131689484;
        public static final int abc_font_family_caption_material = 2131689485;
        public static final int abc_font_family_display_1_material = 2131689486;
        public static final int abc_font_family_display_2_material = 2131689487;
        public static final int abc_font_family_display_3_material = 2131689488;
        public static final int abc_font_family_display_4_material = 2131689489;
        public static final int abc_font_family_headline_material = 2131689490;
        public static final int abc_font_family_menu_material = 2131689491;
        public static final int abc_font_family_subhead_material = 2131689492;
        public static final int abc_font_family_title_material = 2131689493;
        public static final int abc_search_hint = 2131689494;
        public static final int abc_searchview_description_clear = 2131689495;
        public static final int abc_searchview_description_query = 2131689496;
        public static final int abc_searchview_description_search = 2131689497;
        public static final int abc_searchview_description_submit = 2131689498;
        public static final int abc_searchview_description_voice = 2131689499;
        public static final int abc_shareactionprovider_share_with = 2131689500;
        public static final int abc_shareactionprovider_share_with_application = 2131689501;
        public static final int abc_toolbar_collapse_description = 2131689502;
        /**
         * The four roboto_ strings are consecutive, 2131689767 to 2131689770, and start 265 above
         * abc_toolbar_collapse_description.
         */
        public static final int roboto_condensed = 2131689767;
        public static final int roboto_light = 2131689768;
        public static final int roboto_medium = 2131689769;
        public static final int roboto_regular = 2131689770;
        public static final int search_menu_title = 2131689776;
        public static final int status_bar_notification_info_overflow = 2131689816;
        /**
         * The ttslib_ strings are sixteen consecutive values, 2131689854 to 2131689869. ttslib_OK
         * sorts before ttslib_cancel because uppercase O has a lower character code than lowercase
         * c.
         */
        public static final int ttslib_OK = 2131689854;
        public static final int ttslib_cancel = 2131689855;
        public static final int ttslib_download = 2131689856;
        public static final int ttslib_download_audio_file = 2131689857;
        public static final int ttslib_download_tts = 2131689858;
        public static final int ttslib_initialize_tts = 2131689859;
        public static final int ttslib_loading = 2131689860;
        public static final int ttslib_no = 2131689861;
        public static final int ttslib_no_tts_engine = 2131689862;
        public static final int ttslib_select_tts = 2131689863;
        public static final int ttslib_setting = 2131689864;
        public static final int ttslib_test_result_tip = 2131689865;
        public static final int ttslib_tip = 2131689866;
        public static final int ttslib_tts_engine_list_title = 2131689867;
        public static final int ttslib_tts_not_hear_tip = 2131689868;
        public static final int ttslib_yes = 2131689869;
    }

}
