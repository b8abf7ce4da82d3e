/*
 * Holds a fixed table of named int constants, one per string entry, for code in this package to
 * refer to by name. The class has no state and no callable methods, so reading these static fields
 * is its only use. Each field is a compile-time constant and is copied into the code that reads
 * it, so changing a value here takes effect only after that code is recompiled too.
 */
package com.braintreepayments.api.datacollector;

/**
 * Declared final so it cannot be subclassed; callers reach every field through the class name.
 */
public final class R$string {
    /**
     * Every value shares the upper half 0x7f12 and differs only in its low 16 bits, and no two
     * names share a value, so each name identifies one entry at run time.
     */
    public static final int abc_action_bar_home_description = 0x7f120005;
    public static final int abc_action_bar_up_description = 0x7f120006;
    public static final int abc_action_menu_overflow_description = 0x7f120007;
    public static final int abc_action_mode_done = 0x7f120008;
    public static final int abc_activity_chooser_view_see_all = 0x7f120009;
    public static final int abc_activitychooserview_choose_application = 0x7f12000a;
    public static final int abc_capital_off = 0x7f12000b;
    public static final int abc_capital_on = 0x7f12000c;
    public static final int abc_menu_alt_shortcut_label = 0x7f12000d;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f12000e;
    public static final int abc_menu_delete_shortcut_label = 0x7f12000f;
    public static final int abc_menu_enter_shortcut_label = 0x7f120010;
    public static final int abc_menu_function_shortcut_label = 0x7f120011;
    public static final int abc_menu_meta_shortcut_label = 0x7f120012;
    public static final int abc_menu_shift_shortcut_label = 0x7f120013;
    public static final int abc_menu_space_shortcut_label = 0x7f120014;
    public static final int abc_menu_sym_shortcut_label = 0x7f120015;
    public static final int abc_prepend_shortcut_label = 0x7f120016;
    public static final int abc_search_hint = 0x7f120017;
    public static final int abc_searchview_description_clear = 0x7f120018;
    public static final int abc_searchview_description_query = 0x7f120019;
    public static final int abc_searchview_description_search = 0x7f12001a;
    public static final int abc_searchview_description_submit = 0x7f12001b;
    public static final int abc_searchview_description_voice = 0x7f12001c;
    public static final int abc_shareactionprovider_share_with = 0x7f12001d;
    public static final int abc_shareactionprovider_share_with_application = 0x7f12001e;
    public static final int abc_toolbar_collapse_description = 0x7f12001f;
    /**
     * The values rise but are not contiguous: after 0x7f12001f the next is 0x7f120087, so adding
     * an offset to one constant does not reliably give another listed here.
     */
    public static final int androidx_startup = 0x7f120087;
    public static final int call_notification_answer_action = 0x7f1200cd;
    public static final int call_notification_answer_video_action = 0x7f1200ce;
    public static final int call_notification_decline_action = 0x7f1200cf;
    public static final int call_notification_hang_up_action = 0x7f1200d0;
    public static final int call_notification_incoming_text = 0x7f1200d1;
    public static final int call_notification_ongoing_text = 0x7f1200d2;
    public static final int call_notification_screening_text = 0x7f1200d3;
    public static final int copy_toast_msg = 0x7f12012f;
    public static final int error_app_link_uri_or_return_url_required = 0x7f12014b;
    public static final int error_browser_not_found = 0x7f12014c;
    public static final int error_device_not_configured_for_deep_link = 0x7f120151;
    public static final int error_request_code_invalid = 0x7f120157;
    public static final int fallback_menu_item_copy_link = 0x7f120195;
    public static final int fallback_menu_item_open_in_browser = 0x7f120196;
    public static final int fallback_menu_item_share_link = 0x7f120197;
    public static final int search_menu_title = 0x7f12025d;
    public static final int status_bar_notification_info_overflow = 0x7f12026e;

    /**
     * Private and empty, so the class cannot be instantiated from outside; its members are all
     * static.
     */
    private R$string() {
    }
}
