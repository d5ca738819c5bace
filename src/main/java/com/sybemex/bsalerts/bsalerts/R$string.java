/*
 * Holds int identifiers for string resources, which code turns into text through calls such as
 * Context.getString or Resources.getText. Every field is a compile-time constant initialized
 * inline, so users have the value copied in when compiled, and no class initialization runs on
 * access. There are no methods or mutable state; each value is a distinct lookup key.
 */
package com.sybemex.bsalerts.bsalerts;

/**
 * Each value must match the packaged resource table entry of the same name; a mismatched value
 * resolves to a different string or throws Resources.NotFoundException, and callers see a changed
 * value only after recompiling.
 */
public final class R$string {
    /**
     * All identifiers here lie between 2131165185 on this field and 2131165453 on
     * wallet_buy_button_place_holder, and they increase in declaration order.
     */
    public static final int abc_action_bar_home_description = 2131165185;
    public static final int abc_action_bar_home_description_format = 2131165186;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165187;
    public static final int abc_action_bar_up_description = 2131165188;
    public static final int abc_action_menu_overflow_description = 2131165189;
    public static final int abc_action_mode_done = 2131165190;
    public static final int abc_activity_chooser_view_see_all = 2131165191;
    public static final int abc_activitychooserview_choose_application = 2131165192;
    public static final int abc_searchview_description_clear = 2131165193;
    public static final int abc_searchview_description_query = 2131165194;
    public static final int abc_searchview_description_search = 2131165195;
    public static final int abc_searchview_description_submit = 2131165196;
    public static final int abc_searchview_description_voice = 2131165197;
    public static final int abc_shareactionprovider_share_with = 2131165198;
    public static final int abc_shareactionprovider_share_with_application = 2131165199;
    /**
     * Values are not always consecutive: after 2131165199 the next field is 2131165201, so no code
     * should compute one identifier by adding an offset to another.
     */
    public static final int accept = 2131165201;
    public static final int action_done = 2131165202;
    public static final int action_settings = 2131165203;
    /**
     * The common_ fields run from 2131165229 up to 2131165258 with one value per field, but
     * nothing in the code ties them to that order, so each should be looked up by its own field
     * name.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131165229;
    public static final int common_android_wear_update_text = 2131165230;
    public static final int common_android_wear_update_title = 2131165231;
    public static final int common_google_play_services_enable_button = 2131165232;
    public static final int common_google_play_services_enable_text = 2131165233;
    public static final int common_google_play_services_enable_title = 2131165234;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165235;
    public static final int common_google_play_services_install_button = 2131165236;
    public static final int common_google_play_services_install_text_phone = 2131165237;
    public static final int common_google_play_services_install_text_tablet = 2131165238;
    public static final int common_google_play_services_install_title = 2131165239;
    public static final int common_google_play_services_invalid_account_text = 2131165240;
    public static final int common_google_play_services_invalid_account_title = 2131165241;
    public static final int common_google_play_services_needs_enabling_title = 2131165242;
    public static final int common_google_play_services_network_error_text = 2131165243;
    public static final int common_google_play_services_network_error_title = 2131165244;
    public static final int common_google_play_services_notification_needs_installation_title = 2131165245;
    public static final int common_google_play_services_notification_needs_update_title = 2131165246;
    public static final int common_google_play_services_notification_ticker = 2131165247;
    public static final int common_google_play_services_sign_in_failed_text = 2131165248;
    public static final int common_google_play_services_sign_in_failed_title = 2131165249;
    public static final int common_google_play_services_unknown_issue = 2131165250;
    public static final int common_google_play_services_unsupported_text = 2131165251;
    public static final int common_google_play_services_unsupported_title = 2131165252;
    public static final int common_google_play_services_update_button = 2131165253;
    public static final int common_google_play_services_update_text = 2131165254;
    public static final int common_google_play_services_update_title = 2131165255;
    public static final int common_open_on_phone = 2131165256;
    public static final int common_signin_button_text = 2131165257;
    public static final int common_signin_button_text_long = 2131165258;
    public static final int commono_google_play_services_api_unavailable_text = 2131165259;
    /**
     * This pair holds 2131165267 and 2131165268, and the store_picture_ pair below holds
     * 2131165415 and 2131165416; each is still a separate key passed on its own to a string
     * lookup.
     */
    public static final int create_calendar_message = 2131165267;
    public static final int create_calendar_title = 2131165268;
    public static final int decline = 2131165280;
    public static final int store_picture_message = 2131165415;
    public static final int store_picture_title = 2131165416;
    /**
     * Highest identifier in this class; none of the fields here is 0, the value Android resource
     * APIs use for no resource.
     */
    public static final int wallet_buy_button_place_holder = 2131165453;
}
