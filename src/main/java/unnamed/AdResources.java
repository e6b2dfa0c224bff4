/*
 * Groups named int constants into five nested holders. LayoutRes and Layout share layout names
 * with equal values, IdRes and Id do the same for ids, and StringRes has no twin. The *Res holders
 * use only compile-time constants, which javac copies into every class that reads them. Id and
 * Layout leave a few fields blank and fill them in static initializers, so those fields are read
 * at run time. Id and Layout also carry entries their twins lack, and paired entries currently
 * hold equal values.
 */
package unnamed;

/**
 * Contains only static nested holders; the public constructor at the end creates an instance with
 * no state.
 */
public final class AdResources {
        /**
         * Every field here is a compile-time constant, so a class that reads
         * LayoutRes.ad_native_card gets the number copied in at compile time and keeps it until
         * that class is recompiled. Each name here also appears in Layout with the same value, and
         * Layout adds nine notification layouts that this holder lacks.
         */
        public static final class LayoutRes {
                /**
                 * The twenty-seven abc_ entries take consecutive values from 2131427328 to
                 * 2131427354, one per line. The ad_ entries and those after them skip numbers, so
                 * a value cannot be worked out from its position.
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
                 * Layout fills ad_native_banner, ad_native_banner_root and ad_native_card at run
                 * time, while here all three are constants. Both holders hold the same numbers, so
                 * at run time either one gives 2131427378 for ad_native_banner. Only these
                 * constant versions can serve as switch case labels.
                 */
                public static final int ad_dialog_consent = 2131427376;
                public static final int ad_native_banner = 2131427378;
                public static final int ad_native_banner_root = 2131427379;
                public static final int ad_native_card = 2131427381;
                public static final int ad_policy_activity = 2131427382;
                /**
                 * Only six notification layouts appear here. Names such as
                 * notification_media_action and notification_template_big_media exist only in
                 * Layout, so code that needs them must read Layout.
                 */
                public static final int notification_action = 2131427510;
                public static final int notification_action_tombstone = 2131427511;
                public static final int notification_template_custom_big = 2131427518;
                public static final int notification_template_icon_group = 2131427519;
                public static final int notification_template_part_chronometer = 2131427523;
                public static final int notification_template_part_time = 2131427524;
                /**
                 * In every holder the names run in plain character order and the numbers rise with
                 * them; for example, select_dialog_item_material is 2131427536 and
                 * select_dialog_multichoice_material is 2131427537.
                 */
                public static final int select_dialog_item_material = 2131427536;
                public static final int select_dialog_multichoice_material = 2131427537;
                public static final int select_dialog_singlechoice_material = 2131427538;
                public static final int support_simple_spinner_dropdown_item = 2131427546;
        }
        
	    /**
	     * Mirrors Id name for name and value for value, minus seven entries that only Id has:
	     * action0, cancel_action, content, end_padder, item_touch_helper_previous_elevation,
	     * media_actions and status_bar_latest_event_content. Every field here is a constant,
	     * including the seven ad_ ids that Id assigns in its static block.
	     */
	    public static final class IdRes{
		    /**
		     * The nineteen entries from action_bar to activity_chooser_view_content run
		     * consecutively from 2131296263 to 2131296281. Id's action0 sits one below, at
		     * 2131296262, and has no entry here.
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
			 * The ad_ ids from ad_action_textview to ad_title_textview span 2131296282 to
			 * 2131296299, and no name here takes 2131296296. Seven of them are blank finals in Id.
			 * Because these are constants, a switch can use IdRes.ad_title_textview as a case
			 * label but cannot use Id.ad_title_textview.
			 */
			public static final int ad_action_textview = 2131296282;
			public static final int ad_choices_linearLayout = 2131296283;
			public static final int ad_consent_continue_btn = 2131296284;
			public static final int ad_consent_tip = 2131296285;
			public static final int ad_consent_webview = 2131296286;
			public static final int ad_cover_imageview = 2131296287;
			public static final int ad_cover_layout = 2131296288;
			public static final int ad_cover_mediaview = 2131296289;
			public static final int ad_des_layout = 2131296290;
			public static final int ad_describe_textview = 2131296291;
			public static final int ad_icon = 2131296292;
			public static final int ad_icon_container = 2131296293;
			public static final int ad_icon_imageview = 2131296294;
			public static final int ad_icon_layout = 2131296295;
			public static final int ad_native_banner_root_linearLayout = 2131296297;
			public static final int ad_native_layout = 2131296298;
			public static final int ad_title_textview = 2131296299;
			/**
			 * From add onward the values are not sequential; for example, alertTitle is 2131296303
			 * and async is 2131296310. The number for a new name therefore cannot be inferred from
			 * its neighbours.
			 */
			public static final int add = 2131296300;
			public static final int adjust_height = 2131296301;
			public static final int adjust_width = 2131296302;
			public static final int alertTitle = 2131296303;
			public static final int async = 2131296310;
			public static final int auto = 2131296311;
			public static final int blocking = 2131296316;
			public static final int bottom = 2131296317;
			public static final int buttonPanel = 2131296339;
			public static final int checkbox = 2131296357;
			public static final int chronometer = 2131296358;
			public static final int contentPanel = 2131296371;
			public static final int custom = 2131296394;
			public static final int customPanel = 2131296395;
			public static final int dark = 2131296397;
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
			public static final int icon_only = 2131296511;
			public static final int image = 2131296513;
			public static final int info = 2131296515;
			public static final int italic = 2131296517;
			public static final int left = 2131296624;
			public static final int light = 2131296626;
			public static final int line1 = 2131296627;
			public static final int line3 = 2131296628;
			public static final int listMode = 2131296630;
			public static final int list_item = 2131296631;
			public static final int message = 2131296686;
			public static final int multiply = 2131296693;
			public static final int native_layout = 2131296695;
			public static final int none = 2131296702;
			public static final int normal = 2131296703;
			/**
			 * notification_background, notification_main_column and
			 * notification_main_column_container take three consecutive values, 2131296704 to
			 * 2131296706, the same as in Id.
			 */
			public static final int notification_background = 2131296704;
			public static final int notification_main_column = 2131296705;
			public static final int notification_main_column_container = 2131296706;
			public static final int parentPanel = 2131296714;
			public static final int progress_bar = 2131296758;
			public static final int progress_circular = 2131296759;
			public static final int progress_horizontal = 2131296760;
			public static final int radio = 2131296765;
			public static final int right = 2131296783;
			public static final int right_icon = 2131296785;
			public static final int right_side = 2131296786;
			public static final int screen = 2131296809;
			public static final int scrollIndicatorDown = 2131296811;
			public static final int scrollIndicatorUp = 2131296812;
			public static final int scrollView = 2131296813;
			/**
			 * The ten search_ entries are consecutive from 2131296816 to 2131296825, and
			 * select_dialog_listview follows at 2131296827.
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
			public static final int standard = 2131296870;
			public static final int start = 2131296872;
			public static final int submenuarrow = 2131296875;
			public static final int submit_area = 2131296876;
			public static final int tabMode = 2131296881;
			public static final int tag_transition_group = 2131296884;
			public static final int text = 2131296886;
			public static final int text2 = 2131296887;
			public static final int textSpacerNoButtons = 2131296888;
			public static final int textSpacerNoTitle = 2131296889;
			public static final int text_layout = 2131296894;
			public static final int time = 2131296897;
			public static final int title = 2131296898;
			public static final int titleDividerNoCustom = 2131296899;
			public static final int title_template = 2131296900;
			public static final int top = 2131296904;
			public static final int topPanel = 2131296905;
			public static final int uniform = 2131297044;
			public static final int up = 2131297045;
			public static final int wide = 2131297088;
			public static final int wrap_content = 2131297091;
		}
	    /**
	     * Named int constants for strings. This holder has no twin, so a changed value here needs
	     * no matching edit elsewhere. Every class that reads one of these values must still be
	     * recompiled, because each read is inlined.
	     */
	    public static final class StringRes {
			/**
			 * The twenty-nine abc_ entries run consecutively from 2131689474 to 2131689502.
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
			 * The four ad_ strings are consecutive, 2131689508 to 2131689511, and stand apart from
			 * the abc_ block before them and the common_ block after them.
			 */
			public static final int ad_consent_dialog_title = 2131689508;
			public static final int ad_consent_tip = 2131689509;
			public static final int ad_continue = 2131689510;
			public static final int ad_privacy_policy = 2131689511;
			/**
			 * The common_ entries run consecutively from 2131689544 to 2131689561, eighteen values
			 * for eighteen names.
			 */
			public static final int common_google_play_services_enable_button = 2131689544;
			public static final int common_google_play_services_enable_text = 2131689545;
			public static final int common_google_play_services_enable_title = 2131689546;
			public static final int common_google_play_services_install_button = 2131689547;
			public static final int common_google_play_services_install_text = 2131689548;
			public static final int common_google_play_services_install_title = 2131689549;
			public static final int common_google_play_services_notification_channel_name = 2131689550;
			public static final int common_google_play_services_notification_ticker = 2131689551;
			public static final int common_google_play_services_unknown_issue = 2131689552;
			public static final int common_google_play_services_unsupported_text = 2131689553;
			public static final int common_google_play_services_update_button = 2131689554;
			public static final int common_google_play_services_update_text = 2131689555;
			public static final int common_google_play_services_update_title = 2131689556;
			public static final int common_google_play_services_updating_text = 2131689557;
			public static final int common_google_play_services_wear_update_text = 2131689558;
			public static final int common_open_on_phone = 2131689559;
			public static final int common_signin_button_text = 2131689560;
			public static final int common_signin_button_text_long = 2131689561;
			/**
			 * install, the four roboto_ names, search_menu_title and
			 * status_bar_notification_info_overflow have isolated values, so each must be copied
			 * exactly rather than derived from a neighbour.
			 */
			public static final int install = 2131689634;
			public static final int roboto_condensed = 2131689767;
			public static final int roboto_light = 2131689768;
			public static final int roboto_medium = 2131689769;
			public static final int roboto_regular = 2131689770;
			public static final int search_menu_title = 2131689776;
			public static final int status_bar_notification_info_overflow = 2131689816;
		}
    /**
     * Holds the same names and values as IdRes plus seven more. Most fields are constants, but the
     * seven ad_ ids with no initializer are blank finals. javac cannot inline those, so every read
     * fetches the field from this class at run time.
     */
    public static final class Id
    {

        /**
         * action0 has no counterpart in IdRes, so code that needs it must read Id.
         */
        public static final int action0 = 2131296262;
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
         * A blank final, declared without a value and filled by the static block below. That block
         * must assign it exactly once or the class does not compile, and the value it sets,
         * 2131296282, equals IdRes.ad_action_textview.
         */
        public static final int ad_action_textview;
        public static final int ad_choices_linearLayout = 2131296283;
        public static final int ad_consent_continue_btn = 2131296284;
        public static final int ad_consent_tip = 2131296285;
        public static final int ad_consent_webview = 2131296286;
        /**
         * Another blank final, set to 2131296287 in the static block; ad_cover_mediaview,
         * ad_describe_textview, ad_icon_imageview, ad_native_banner_root_linearLayout and
         * ad_title_textview work the same way.
         */
        public static final int ad_cover_imageview;
        public static final int ad_cover_layout = 2131296288;
        public static final int ad_cover_mediaview;
        public static final int ad_des_layout = 2131296290;
        public static final int ad_describe_textview;
        public static final int ad_icon = 2131296292;
        public static final int ad_icon_container = 2131296293;
        public static final int ad_icon_imageview;
        public static final int ad_icon_layout = 2131296295;
        public static final int ad_native_banner_root_linearLayout;
        public static final int ad_native_layout = 2131296298;
        public static final int ad_title_textview;
        public static final int add = 2131296300;
        public static final int adjust_height = 2131296301;
        public static final int adjust_width = 2131296302;
        public static final int alertTitle = 2131296303;
        public static final int async = 2131296310;
        public static final int auto = 2131296311;
        public static final int blocking = 2131296316;
        public static final int bottom = 2131296317;
        public static final int buttonPanel = 2131296339;
        /**
         * cancel_action exists only in this holder, as do content, end_padder,
         * item_touch_helper_previous_elevation, media_actions and status_bar_latest_event_content.
         */
        public static final int cancel_action = 2131296342;
        public static final int checkbox = 2131296357;
        public static final int chronometer = 2131296358;
        /**
         * content and contentPanel are separate entries with adjacent values, 2131296370 and
         * 2131296371.
         */
        public static final int content = 2131296370;
        public static final int contentPanel = 2131296371;
        public static final int custom = 2131296394;
        public static final int customPanel = 2131296395;
        public static final int dark = 2131296397;
        public static final int decor_content_parent = 2131296409;
        public static final int default_activity_button = 2131296410;
        public static final int edit_query = 2131296426;
        public static final int end = 2131296428;
        public static final int end_padder = 2131296429;
        public static final int expand_activities_button = 2131296436;
        public static final int expanded_menu = 2131296437;
        public static final int forever = 2131296458;
        public static final int home = 2131296505;
        public static final int icon = 2131296509;
        public static final int icon_group = 2131296510;
        public static final int icon_only = 2131296511;
        public static final int image = 2131296513;
        public static final int info = 2131296515;
        public static final int italic = 2131296517;
        public static final int item_touch_helper_previous_elevation = 2131296521;
        public static final int left = 2131296624;
        public static final int light = 2131296626;
        public static final int line1 = 2131296627;
        public static final int line3 = 2131296628;
        public static final int listMode = 2131296630;
        public static final int list_item = 2131296631;
        public static final int media_actions = 2131296681;
        public static final int message = 2131296686;
        public static final int multiply = 2131296693;
        public static final int native_layout = 2131296695;
        public static final int none = 2131296702;
        public static final int normal = 2131296703;
        public static final int notification_background = 2131296704;
        public static final int notification_main_column = 2131296705;
        public static final int notification_main_column_container = 2131296706;
        public static final int parentPanel = 2131296714;
        public static final int progress_bar = 2131296758;
        public static final int progress_circular = 2131296759;
        public static final int progress_horizontal = 2131296760;
        public static final int radio = 2131296765;
        public static final int right = 2131296783;
        public static final int right_icon = 2131296785;
        public static final int right_side = 2131296786;
        public static final int screen = 2131296809;
        public static final int scrollIndicatorDown = 2131296811;
        public static final int scrollIndicatorUp = 2131296812;
        public static final int scrollView = 2131296813;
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
        public static final int standard = 2131296870;
        public static final int start = 2131296872;
        public static final int status_bar_latest_event_content = 2131296873;
        public static final int submenuarrow = 2131296875;
        public static final int submit_area = 2131296876;
        public static final int tabMode = 2131296881;
        public static final int tag_transition_group = 2131296884;
        public static final int text = 2131296886;
        public static final int text2 = 2131296887;
        public static final int textSpacerNoButtons = 2131296888;
        public static final int textSpacerNoTitle = 2131296889;
        public static final int text_layout = 2131296894;
        public static final int time = 2131296897;
        public static final int title = 2131296898;
        public static final int titleDividerNoCustom = 2131296899;
        public static final int title_template = 2131296900;
        public static final int top = 2131296904;
        public static final int topPanel = 2131296905;
        public static final int uniform = 2131297044;
        public static final int up = 2131297045;
        public static final int wide = 2131297088;
        public static final int wrap_content = 2131297091;

        // assigned here so these values are not inlined as compile-time constants
        static
        {
            // Each line sets one blank final declared above, and all seven values currently match
            // IdRes; for example, both ad_action_textview fields are 2131296282. Dropping a line
            // or assigning a field twice is a compile error.
            ad_action_textview = 2131296282;
            ad_cover_imageview = 2131296287;
            ad_cover_mediaview = 2131296289;
            ad_describe_textview = 2131296291;
            ad_icon_imageview = 2131296294;
            ad_native_banner_root_linearLayout = 2131296297;
            ad_title_textview = 2131296299;
        }

        /**
         * Public constructor with an empty body; an instance carries no state, since every member
         * is static.
         */
        public Id()
        {
        }
    }

    /**
     * Holds the same names and values as LayoutRes plus nine notification layouts. Its three ad_
     * layouts are blank finals set in the static block, so classes that read Layout.ad_native_card
     * see the value assigned when Layout is initialized, without being recompiled.
     */
    public static final class Layout
    {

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
        public static final int ad_dialog_consent = 2131427376;
        /**
         * A blank final with no value here; the static block gives it 2131427378, the same as
         * LayoutRes.ad_native_banner, and it cannot serve as a switch case label.
         */
        public static final int ad_native_banner;
        public static final int ad_native_banner_root;
        public static final int ad_native_card;
        public static final int ad_policy_activity = 2131427382;
        public static final int notification_action = 2131427510;
        public static final int notification_action_tombstone = 2131427511;
        /**
         * This line and the five after it, together with notification_template_lines_media,
         * notification_template_media and notification_template_media_custom, have no counterpart
         * in LayoutRes.
         */
        public static final int notification_media_action = 2131427512;
        public static final int notification_media_cancel_action = 2131427513;
        public static final int notification_template_big_media = 2131427514;
        public static final int notification_template_big_media_custom = 2131427515;
        public static final int notification_template_big_media_narrow = 2131427516;
        public static final int notification_template_big_media_narrow_custom = 2131427517;
        public static final int notification_template_custom_big = 2131427518;
        public static final int notification_template_icon_group = 2131427519;
        public static final int notification_template_lines_media = 2131427520;
        public static final int notification_template_media = 2131427521;
        public static final int notification_template_media_custom = 2131427522;
        public static final int notification_template_part_chronometer = 2131427523;
        public static final int notification_template_part_time = 2131427524;
        public static final int select_dialog_item_material = 2131427536;
        public static final int select_dialog_multichoice_material = 2131427537;
        public static final int select_dialog_singlechoice_material = 2131427538;
        public static final int support_simple_spinner_dropdown_item = 2131427546;

        // assigned here so these values are not inlined as compile-time constants
        static
        {
            // Each of the three blank finals must be assigned exactly once here, and the values
            // currently equal those in LayoutRes.
            ad_native_banner = 2131427378;
            ad_native_banner_root = 2131427379;
            ad_native_card = 2131427381;
        }

    }


    /**
     * A public no-argument constructor for a class whose members are all static nested holders.
     */
    public AdResources()
    {
    }
}
