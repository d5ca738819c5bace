/*
 * Maps each layout name to a fixed int identifier, so code can refer to a layout by constant
 * rather than by name. All 146 fields are public static final ints. Their values start at
 * 2130903040 (0x7F030000) and rise by one per line down to 2130903185, so every ID in the class is
 * distinct. The class keeps no other state and has no methods, so no call order applies. Because
 * the fields are compile-time constants, any class that reads one copies the number into itself
 * when it is built. A changed value therefore only reaches those classes once they are rebuilt.
 */
package com.lanvira.wx;

/**
 * The class is final, so it cannot be subclassed. Every value here shares the top byte 0x7F and
 * the second byte 0x03. That leaves the low 16 bits as a running index from 0 to 145, and that
 * index is what tells one layout from another.
 */
public final class R$layout {
    /**
     * Index 0 is 2130903040 − 0x7F030000 = 0, the lowest value in the class. Each later value is
     * this base plus the line's position in the list.
     */
    public static final int ab_location_button = 2130903040;
    /**
     * The abc_-prefixed run starts here at index 1 and ends at abc_simple_dropdown_hint,
     * 2130903063, index 23. It follows ab_location_button because '_' has a lower character code
     * than 'c'.
     */
    public static final int abc_action_bar_title_item = 2130903041;
    public static final int abc_action_bar_up_container = 2130903042;
    public static final int abc_action_bar_view_list_nav_layout = 2130903043;
    public static final int abc_action_menu_item_layout = 2130903044;
    public static final int abc_action_menu_layout = 2130903045;
    public static final int abc_action_mode_bar = 2130903046;
    public static final int abc_action_mode_close_item_material = 2130903047;
    public static final int abc_activity_chooser_view = 2130903048;
    public static final int abc_activity_chooser_view_include = 2130903049;
    public static final int abc_activity_chooser_view_list_item = 2130903050;
    public static final int abc_expanded_menu_layout = 2130903051;
    public static final int abc_list_menu_item_checkbox = 2130903052;
    public static final int abc_list_menu_item_icon = 2130903053;
    public static final int abc_list_menu_item_layout = 2130903054;
    public static final int abc_list_menu_item_radio = 2130903055;
    public static final int abc_popup_menu_item_layout = 2130903056;
    public static final int abc_screen_content_include = 2130903057;
    public static final int abc_screen_simple = 2130903058;
    public static final int abc_screen_simple_overlay_action_mode = 2130903059;
    public static final int abc_screen_toolbar = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    public static final int abc_simple_dropdown_hint = 2130903063;
    /**
     * The names after the abc_ run continue in sorted order with values still rising by one. A
     * repeated value would make two names indistinguishable to any code that compares IDs.
     */
    public static final int accept_terms_dialog = 2130903064;
    public static final int activity_add_location = 2130903065;
    public static final int activity_alert_details = 2130903066;
    public static final int activity_alert_preferences = 2130903067;
    public static final int activity_alerts_container = 2130903068;
    public static final int activity_settings = 2130903069;
    public static final int ad_container = 2130903070;
    public static final int alert_location_prefs_row = 2130903071;
    public static final int alert_settings_other = 2130903072;
    public static final int alerts_inbox = 2130903073;
    public static final int cell_alert_default_location = 2130903074;
    public static final int cell_alert_inbox = 2130903075;
    public static final int cell_alert_inbox_header_recent = 2130903076;
    public static final int cell_alert_inbox_header_today = 2130903077;
    public static final int cell_alert_location = 2130903078;
    public static final int cell_alert_no_alerts = 2130903079;
    public static final int cell_alert_type = 2130903080;
    public static final int cell_alert_type_category = 2130903081;
    public static final int cell_location_search = 2130903082;
    public static final int cell_locations_header = 2130903083;
    public static final int center_toolbar = 2130903084;
    public static final int container_tab_layout = 2130903085;
    public static final int content_frame = 2130903086;
    public static final int current_conditions = 2130903087;
    public static final int current_conditions_static = 2130903088;
    public static final int current_conditions_wrapper = 2130903089;
    public static final int dialog_color_picker = 2130903090;
    public static final int feed = 2130903091;
    public static final int feed_item = 2130903092;
    public static final int feedview = 2130903093;
    public static final int findlocation = 2130903094;
    public static final int forecast_list = 2130903095;
    public static final int forecast_list_item = 2130903096;
    /**
     * The fragment_ entries take nine consecutive values, from 2130903097 to 2130903105, which are
     * indices 57 to 65.
     */
    public static final int fragment_alert_default_locations = 2130903097;
    public static final int fragment_alert_inbox = 2130903098;
    public static final int fragment_alert_locations = 2130903099;
    public static final int fragment_alert_preferences = 2130903100;
    public static final int fragment_alerts_container = 2130903101;
    public static final int fragment_alerts_today_inbox = 2130903102;
    public static final int fragment_force_phone_alert_inbox = 2130903103;
    public static final int fragment_force_phone_alert_preferences = 2130903104;
    public static final int fragment_settings = 2130903105;
    public static final int holo_button_list_item = 2130903106;
    public static final int hourly_forecast_hint = 2130903107;
    public static final int hourly_forecast_list_item = 2130903108;
    public static final int inbox_tab_layout = 2130903109;
    public static final int landing_page = 2130903110;
    public static final int light_radio_button = 2130903111;
    public static final int list_header = 2130903112;
    public static final int location_conditions_balloon = 2130903113;
    public static final int location_conditions_dialog = 2130903114;
    public static final int location_manager = 2130903115;
    public static final int location_manager_dialog = 2130903116;
    public static final int location_manager_map = 2130903117;
    public static final int location_picker = 2130903118;
    public static final int map = 2130903119;
    public static final int map_layer_selection = 2130903120;
    public static final int map_layers = 2130903121;
    public static final int map_type_selection = 2130903122;
    public static final int mediaview = 2130903123;
    public static final int menu = 2130903124;
    public static final int menu_frame = 2130903125;
    public static final int message_box = 2130903126;
    public static final int my_radio_button = 2130903127;
    public static final int nav_list = 2130903128;
    public static final int nav_row = 2130903129;
    /**
     * Index 90 is 2130903130 − 2130903040.
     */
    public static final int notification = 2130903130;
    public static final int notification_prefs = 2130903131;
    public static final int notification_prefs_row = 2130903132;
    public static final int opened_alert_message = 2130903133;
    public static final int place_confirm_delete = 2130903134;
    public static final int place_found_entry = 2130903135;
    public static final int places_entry = 2130903136;
    public static final int plain_text_view = 2130903137;
    public static final int preference_preview_layout = 2130903138;
    public static final int primary_layer_selection = 2130903139;
    public static final int privacy_policy = 2130903140;
    /**
     * The saftnet_ names hold indices 101 to 104 (2130903141–2130903144).
     */
    public static final int saftnet_alerts_enable_request = 2130903141;
    public static final int saftnet_basic_list_item = 2130903142;
    public static final int saftnet_expanded_list_item = 2130903143;
    public static final int saftnet_list_item = 2130903144;
    public static final int secondary_layer_selection = 2130903145;
    public static final int separator = 2130903146;
    public static final int setlocation = 2130903147;
    public static final int seven_day_list_item = 2130903148;
    public static final int slidingmenumain = 2130903149;
    public static final int spinner_textview = 2130903150;
    public static final int splash_page = 2130903151;
    /**
     * This sits at index 112, among the app's own layouts rather than beside the abc_ run, because
     * its position follows from sorting by name, not by prefix group.
     */
    public static final int support_simple_spinner_dropdown_item = 2130903152;
    public static final int tab_host = 2130903153;
    /**
     * The tablet_ run covers 19 consecutive IDs, from 2130903154 to 2130903172, which are indices
     * 114 to 132.
     */
    public static final int tablet_alerts_tile = 2130903154;
    public static final int tablet_articles_viewpager = 2130903155;
    public static final int tablet_articles_webview = 2130903156;
    public static final int tablet_articles_wrapper = 2130903157;
    public static final int tablet_categories = 2130903158;
    public static final int tablet_categories_tile = 2130903159;
    public static final int tablet_categories_view = 2130903160;
    public static final int tablet_categories_view_item = 2130903161;
    public static final int tablet_categories_viewpager = 2130903162;
    public static final int tablet_home = 2130903163;
    public static final int tablet_image_tile = 2130903164;
    public static final int tablet_map = 2130903165;
    public static final int tablet_map_layer_selection = 2130903166;
    public static final int tablet_media_tile = 2130903167;
    public static final int tablet_twitter_button = 2130903168;
    public static final int tablet_twitter_tile = 2130903169;
    public static final int tablet_twitter_webview = 2130903170;
    public static final int tablet_twitter_webview_dialog = 2130903171;
    public static final int tablet_weather_tile = 2130903172;
    public static final int terms_conditions = 2130903173;
    public static final int ugc_options = 2130903174;
    public static final int ugc_submission_form = 2130903175;
    public static final int view_frame = 2130903176;
    public static final int weather_landing_page = 2130903177;
    public static final int weather_map_fragment = 2130903178;
    public static final int webview = 2130903179;
    public static final int widget = 2130903180;
    public static final int widget_config_activity = 2130903181;
    public static final int wm_info_window_layout = 2130903182;
    public static final int wm_marker_custer_text = 2130903183;
    public static final int wm_zoom_buttons_layout = 2130903184;
    /**
     * The last entry is 2130903185 = 0x7F030091, index 145. Counting index 0 at the top, that
     * accounts for all 146 constants.
     */
    public static final int zone_forecast = 2130903185;

    /**
     * The constructor does nothing beyond Object's constructor. Since every field is static, an
     * instance gives no access that the class name alone does not.
     */
    public R$layout() {
    }
}
