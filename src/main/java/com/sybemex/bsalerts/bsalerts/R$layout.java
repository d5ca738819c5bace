/*
 * Holds int identifiers for layout resources, the keys Android code passes to calls such as
 * setContentView or LayoutInflater.inflate to choose a layout. The abc_ fields are blank finals
 * filled by the static initializer, while the rest carry their values inline, so references to the
 * two groups compile differently. There are no methods or mutable state.
 */
package com.sybemex.bsalerts.bsalerts;

/**
 * Final class with only static fields, so it works purely as a namespace of constants; each value
 * must equal the identifier the packaged resource table gives the same name, or a lookup loads
 * another layout or throws Resources.NotFoundException.
 */
public final class R$layout {
    /**
     * Blank final with no initializer, so it is not a compile-time constant; callers read it at
     * run time, which first triggers the static block, and every abc_ field down to
     * abc_simple_dropdown_hint follows this pattern.
     */
    public static final int abc_action_bar_title_item;
    public static final int abc_action_bar_up_container;
    public static final int abc_action_bar_view_list_nav_layout;
    public static final int abc_action_menu_item_layout;
    public static final int abc_action_menu_layout;
    public static final int abc_action_mode_bar;
    public static final int abc_action_mode_close_item_material;
    public static final int abc_activity_chooser_view;
    public static final int abc_activity_chooser_view_include;
    public static final int abc_activity_chooser_view_list_item;
    public static final int abc_expanded_menu_layout;
    public static final int abc_list_menu_item_checkbox;
    public static final int abc_list_menu_item_icon;
    public static final int abc_list_menu_item_layout;
    public static final int abc_list_menu_item_radio;
    public static final int abc_popup_menu_item_layout;
    public static final int abc_screen_content_include;
    public static final int abc_screen_simple;
    public static final int abc_screen_simple_overlay_action_mode;
    public static final int abc_screen_toolbar;
    public static final int abc_search_dropdown_item_icons_2line;
    public static final int abc_search_view;
    public static final int abc_simple_dropdown_hint;
    /**
     * Initialized inline with a constant expression, so this and each later field is a
     * compile-time constant copied into the classes that use it; changing a value here takes
     * effect there only after they are recompiled.
     */
    public static final int activity_add_location = 2130903065;
    public static final int activity_alert_details = 2130903066;
    public static final int activity_alert_preferences = 2130903067;
    public static final int activity_alerts_container = 2130903068;
    public static final int activity_settings = 2130903069;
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
    public static final int fragment_alert_default_locations = 2130903097;
    public static final int fragment_alert_inbox = 2130903098;
    public static final int fragment_alert_locations = 2130903099;
    public static final int fragment_alert_preferences = 2130903100;
    public static final int fragment_alerts_container = 2130903101;
    public static final int fragment_alerts_today_inbox = 2130903102;
    public static final int fragment_force_phone_alert_inbox = 2130903103;
    public static final int fragment_force_phone_alert_preferences = 2130903104;
    public static final int fragment_settings = 2130903105;
    public static final int inbox_tab_layout = 2130903109;
    public static final int support_simple_spinner_dropdown_item = 2130903152;

    static {
        // Java requires each blank final above to be assigned exactly once in this block, and a
        // missing or repeated assignment is a compile error; the values rise by one per field,
        // from 2130903041 here to 2130903063 for abc_simple_dropdown_hint.
        abc_action_bar_title_item = 2130903041;
        abc_action_bar_up_container = 2130903042;
        abc_action_bar_view_list_nav_layout = 2130903043;
        abc_action_menu_item_layout = 2130903044;
        abc_action_menu_layout = 2130903045;
        abc_action_mode_bar = 2130903046;
        abc_action_mode_close_item_material = 2130903047;
        abc_activity_chooser_view = 2130903048;
        abc_activity_chooser_view_include = 2130903049;
        abc_activity_chooser_view_list_item = 2130903050;
        abc_expanded_menu_layout = 2130903051;
        abc_list_menu_item_checkbox = 2130903052;
        abc_list_menu_item_icon = 2130903053;
        abc_list_menu_item_layout = 2130903054;
        abc_list_menu_item_radio = 2130903055;
        abc_popup_menu_item_layout = 2130903056;
        abc_screen_content_include = 2130903057;
        abc_screen_simple = 2130903058;
        abc_screen_simple_overlay_action_mode = 2130903059;
        abc_screen_toolbar = 2130903060;
        abc_search_dropdown_item_icons_2line = 2130903061;
        abc_search_view = 2130903062;
        abc_simple_dropdown_hint = 2130903063;
    }
}
