/*
 * Holds a flat table of named int constants, grouped in the nested Drawables class, so other code
 * can refer to each value by name instead of by its raw number. There are no methods and no state.
 * Every field is a compile-time constant, so javac copies its value into each class that reads it.
 * A changed value therefore only reaches those callers once they are recompiled too.
 */
package com.lanraren.android.widgets;

/**
 * Serves only as an outer namespace: it declares no fields or methods of its own, and callers
 * reach the values as DrawableIds.Drawables.name.
 */
public final class DrawableIds {
    /**
     * Every member is a public static final int with a literal value, so any of them can be used
     * where Java needs a constant expression, such as a switch case label.
     */
    public static final class Drawables {
        /**
         * From this field down to abc_vector_test the values rise by exactly one per line,
         * starting at 2130837516 and ending at 2130837595, which is 80 entries with no gaps or
         * repeats.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2130837516;
        public static final int abc_action_bar_item_background_material = 2130837517;
        public static final int abc_btn_borderless_material = 2130837518;
        public static final int abc_btn_check_material = 2130837519;
        /**
         * Names that differ only in a numeric suffix, like _000 and _015 here, hold adjacent
         * values, so code that picks between them by computing an offset from one of them relies
         * on this order staying unchanged.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2130837520;
        public static final int abc_btn_check_to_on_mtrl_015 = 2130837521;
        public static final int abc_btn_colored_material = 2130837522;
        public static final int abc_btn_default_mtrl_shape = 2130837523;
        public static final int abc_btn_radio_material = 2130837524;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2130837525;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2130837526;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837527;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837528;
        public static final int abc_cab_background_internal_bg = 2130837529;
        public static final int abc_cab_background_top_material = 2130837530;
        public static final int abc_cab_background_top_mtrl_alpha = 2130837531;
        public static final int abc_control_background_material = 2130837532;
        public static final int abc_dialog_material_background = 2130837533;
        public static final int abc_edit_text_material = 2130837534;
        public static final int abc_ic_ab_back_material = 2130837535;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2130837536;
        public static final int abc_ic_clear_material = 2130837537;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837538;
        public static final int abc_ic_go_search_api_material = 2130837539;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837540;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2130837541;
        public static final int abc_ic_menu_overflow_material = 2130837542;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837543;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837544;
        public static final int abc_ic_menu_share_mtrl_alpha = 2130837545;
        public static final int abc_ic_search_api_material = 2130837546;
        /**
         * The three size variants of each star name are consecutive, 2130837547 to 2130837549 for
         * the full star and 2130837550 to 2130837552 for the half star.
         */
        public static final int abc_ic_star_black_16dp = 2130837547;
        public static final int abc_ic_star_black_36dp = 2130837548;
        public static final int abc_ic_star_black_48dp = 2130837549;
        public static final int abc_ic_star_half_black_16dp = 2130837550;
        public static final int abc_ic_star_half_black_36dp = 2130837551;
        public static final int abc_ic_star_half_black_48dp = 2130837552;
        public static final int abc_ic_voice_search_api_material = 2130837553;
        public static final int abc_item_background_holo_dark = 2130837554;
        public static final int abc_item_background_holo_light = 2130837555;
        public static final int abc_list_divider_mtrl_alpha = 2130837556;
        public static final int abc_list_focused_holo = 2130837557;
        public static final int abc_list_longpressed_holo = 2130837558;
        public static final int abc_list_pressed_holo_dark = 2130837559;
        public static final int abc_list_pressed_holo_light = 2130837560;
        public static final int abc_list_selector_background_transition_holo_dark = 2130837561;
        public static final int abc_list_selector_background_transition_holo_light = 2130837562;
        public static final int abc_list_selector_disabled_holo_dark = 2130837563;
        public static final int abc_list_selector_disabled_holo_light = 2130837564;
        public static final int abc_list_selector_holo_dark = 2130837565;
        public static final int abc_list_selector_holo_light = 2130837566;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837567;
        public static final int abc_popup_background_mtrl_mult = 2130837568;
        public static final int abc_ratingbar_indicator_material = 2130837569;
        public static final int abc_ratingbar_material = 2130837570;
        public static final int abc_ratingbar_small_material = 2130837571;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2130837572;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2130837573;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2130837574;
        public static final int abc_scrubber_primary_mtrl_alpha = 2130837575;
        public static final int abc_scrubber_track_mtrl_alpha = 2130837576;
        public static final int abc_seekbar_thumb_material = 2130837577;
        public static final int abc_seekbar_tick_mark_material = 2130837578;
        public static final int abc_seekbar_track_material = 2130837579;
        public static final int abc_spinner_mtrl_am_alpha = 2130837580;
        public static final int abc_spinner_textfield_background_material = 2130837581;
        public static final int abc_switch_thumb_material = 2130837582;
        public static final int abc_switch_track_mtrl_alpha = 2130837583;
        public static final int abc_tab_indicator_material = 2130837584;
        public static final int abc_tab_indicator_mtrl_alpha = 2130837585;
        public static final int abc_text_cursor_material = 2130837586;
        public static final int abc_text_select_handle_left_mtrl_alpha = 2130837587;
        public static final int abc_text_select_handle_middle_mtrl_alpha = 2130837588;
        public static final int abc_text_select_handle_right_mtrl_alpha = 2130837589;
        public static final int abc_textfield_activated_mtrl_alpha = 2130837590;
        public static final int abc_textfield_default_mtrl_alpha = 2130837591;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2130837592;
        public static final int abc_textfield_search_default_mtrl_alpha = 2130837593;
        public static final int abc_textfield_search_material = 2130837594;
        /**
         * This is the last value in the unbroken run; the four constants after it are not
         * contiguous with it or with each other.
         */
        public static final int abc_vector_test = 2130837595;
        /**
         * Jumps from 2130837595 to 2130837782, so arithmetic over a range of these constants must
         * not cross this point.
         */
        public static final int ic_cancel_grey600_18dp = 2130837782;
        public static final int ic_launcher = 2130837808;
        public static final int ic_search_grey600_18dp = 2130837843;
        /**
         * Highest value in the table at 2130838040; the values stay ascending in declaration order
         * right through to this last field, though the gaps before it are uneven.
         */
        public static final int notification_template_icon_bg = 2130838040;
    }
}
