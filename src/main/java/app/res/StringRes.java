/*
 * Holds named int ids for string resources as static final fields of an abstract class, so callers
 * read them and nothing is instantiated through new. Most fields get their value in their own
 * declaration. Eleven are declared blank and get their value in the static initializer at the end,
 * which runs once when the class is first initialized. No method reads or combines the fields;
 * each is just a name for one fixed number.
 */
package app.res;

/** String resource ids. */
public abstract class StringRes {
    /**
     * A blank final with no initializer, so it is not a constant variable. The compiler accepts it
     * only because the static block below assigns it exactly once. Deleting that assignment, or
     * adding a second one, is a compile error.
     */
    public static final int privacy_policy;
    /**
     * Blank like privacy_policy and assigned in the static block. Unlike sso_google_failed further
     * down, it cannot serve as a switch case label or as an annotation element value, since
     * neither accepts a non-constant field.
     */
    public static final int sso_email_failed;
    /**
     * Initialized with a constant expression, so it is a constant variable. Code compiled against
     * it gets the number copied in, and reading it never starts initialization of this class.
     * Changing the number here therefore needs every caller recompiled, or they keep the old
     * value.
     */
    public static final int email_address = 2132017357;
    public static final int password = 2132017649;
    public static final int google_desc = 2132017461;
    /**
     * Blank final. Every read is a real field access at run time, and the first read starts class
     * initialization, which runs the static block before the value is seen.
     */
    public static final int google_sign_in;
    public static final int app_bar_menu_share = 2132017225;
    public static final int home_desc = 2132017468;
    public static final int app_bar_menu_bookmark = 2132017223;
    /**
     * Treated like the other constant fields. It is a plain compile-time int, no different in
     * behavior from the descriptive names around it.
     */
    public static final int unnamedStringOne = 2132017166;
    public static final int app_bar_menu_search = 2132017224;
    public static final int home_sign_out = 2132017469;
    public static final int app_name = 2132017226;
    public static final int status_bar_notification_info_overflow = 2132017822;
    public static final int manual_desc = 2132017536;
    public static final int dalnolor_account = 2132017489;
    public static final int manual_title = 2132017537;
    /**
     * Blank final assigned in the static block. Until that block has run, during a circular
     * initialization, a read from inside the class's own initialization could observe 0 rather
     * than the assigned id.
     */
    public static final int home_welcome;
    public static final int search_menu_title = 2132017785;
    /**
     * Blank final. Because its value is only read at run time, changing its assignment below takes
     * effect for callers without recompiling them, unlike the constant fields.
     */
    public static final int loading;
    public static final int use_same_acc = 2132017876;
    public static final int link_or_create_dalnolor_account = 2132017508;
    /**
     * Blank final. The initializer block assigns it first of all, but order there has no effect,
     * since each statement stores a literal and reads no other field.
     */
    public static final int continue_with_your_email_address;
    public static final int lorem_ipsum = 2132017518;
    public static final int continue_btn = 2132017319;
    /**
     * Blank final. A switch such as case StringRes.error: does not compile, while case
     * StringRes.email_address: does, because only the latter is a constant expression.
     */
    public static final int error;
    public static final int invalid;
    public static final int trial_text = 2132017867;
    /**
     * Blank final, set to a literal in the static block. Like all fields here it is public and
     * final, so no other code can reassign it.
     */
    public static final int required;
    public static final int forgot_password = 2132017454;
    /**
     * Blank final. Its neighbor sign_up is also blank, and get_started two lines down is a
     * constant, so these three act differently under switch and recompilation despite sitting
     * together.
     */
    public static final int sign_in;
    public static final int sign_up;
    public static final int get_started = 2132017457;
    public static final int label_shape_system_title = 2132017496;
    public static final int theme_name_hint = 2132017857;
    public static final int label_color_scheme_title = 2132017493;
    public static final int shape_appearance_large_label = 2132017798;
    public static final int text_appearance_button_label = 2132017840;
    public static final int text_appearance_overline_label = 2132017848;
    public static final int tab_title_instructions = 2132017835;
    public static final int instructions_options_title = 2132017482;
    public static final int instructions_how_to_title = 2132017481;
    public static final int instructions_enable_dark_title = 2132017479;
    public static final int instructions_how_to = 2132017480;
    public static final int tab_title_theme_summary = 2132017836;
    /**
     * Constant variable. Constants like this one can appear in switch cases and annotation values,
     * and are read without touching this class at run time.
     */
    public static final int abc_capital_off = 2132017174;
    public static final int abc_capital_on = 2132017175;
    public static final int tab_title_components = 2132017834;
    public static final int text_body_2 = 2132017851;
    public static final int text_button = 2132017852;
    public static final int mtrl_chip_close_icon_content_description = 2132017581;
    public static final int label_typography_scale_title = 2132017497;
    public static final int abc_searchview_description_clear = 2132017187;
    public static final int abc_menu_sym_shortcut_label = 2132017184;
    public static final int bottom_nav_news_title = 2132017251;
    public static final int bottom_nav_music_title = 2132017250;
    public static final int dialog_label_title = 2132017338;
    public static final int abc_activity_chooser_view_see_all = 2132017172;
    public static final int switch_label_title = 2132017828;
    public static final int abc_searchview_description_query = 2132017188;
    public static final int fab_transformation_scrim_behavior = 2132017435;
    public static final int abc_searchview_description_submit = 2132017190;
    public static final int hide_bottom_view_on_scroll_behavior = 2132017467;
    public static final int character_counter_overflowed_content_description = 2132017281;
    public static final int mtrl_picker_toggle_to_year_selection = 2132017620;
    public static final int icon_content_description = 2132017471;
    public static final int abc_toolbar_collapse_description = 2132017194;
    public static final int shape_appearance_small_label = 2132017800;
    public static final int abc_prepend_shortcut_label = 2132017185;
    public static final int shape_appearance_medium_label = 2132017799;
    /**
     * Constant variable, inlined into any code compiled against it. A rename here breaks callers
     * at compile time, but a changed number reaches them only after they are recompiled.
     */
    public static final int androidx_startup = 2132017221;
    public static final int drawer_label_title = 2132017354;
    public static final int button_label_title = 2132017263;
    public static final int password_toggle_content_description = 2132017651;
    public static final int mtrl_exceed_max_badge_number_suffix = 2132017583;
    public static final int text_appearance_body_2_label = 2132017839;
    public static final int abc_shareactionprovider_share_with_application = 2132017193;
    public static final int error_icon_content_description = 2132017369;
    public static final int abc_menu_delete_shortcut_label = 2132017178;
    public static final int card_label_title = 2132017277;
    public static final int radio_button_label_title = 2132017771;
    public static final int bottom_app_bar_label_title = 2132017247;
    public static final int character_counter_content_description = 2132017280;
    public static final int appbar_scrolling_view_behavior = 2132017230;
    public static final int exposed_dropdown_menu_content_description = 2132017433;
    public static final int abc_shareactionprovider_share_with = 2132017192;
    public static final int chip_action_title = 2132017286;
    public static final int tabs_label_title = 2132017837;
    public static final int text_field_label_title = 2132017854;
    public static final int chip_label_title = 2132017290;
    public static final int abc_menu_meta_shortcut_label = 2132017181;
    public static final int snackbar_action_text = 2132017809;
    public static final int button_right_button_label = 2132017265;
    public static final int checkbox_label_title = 2132017285;
    public static final int fab_label_title = 2132017434;
    public static final int abc_action_bar_home_description = 2132017168;
    public static final int clear_text_end_icon_content_description = 2132017294;
    public static final int abc_action_bar_up_description = 2132017169;
    public static final int mtrl_picker_a11y_prev_month = 2132017585;
    public static final int abc_action_menu_overflow_description = 2132017170;
    public static final int chip_entry_title = 2132017288;
    public static final int text_overline = 2132017856;
    public static final int mtrl_picker_day_of_week_column_header = 2132017594;
    public static final int text_headline_6 = 2132017855;
    public static final int abc_menu_enter_shortcut_label = 2132017179;
    public static final int abc_activitychooserview_choose_application = 2132017173;
    public static final int mtrl_picker_confirm = 2132017590;
    public static final int bottom_nav_places_title = 2132017252;
    public static final int mtrl_picker_cancel = 2132017589;
    public static final int button_left_button_label = 2132017264;
    public static final int abc_searchview_description_voice = 2132017191;
    public static final int mtrl_badge_numberless_content_description = 2132017569;
    public static final int mtrl_picker_range_header_title = 2132017606;
    public static final int bottom_sheet_label_title = 2132017255;
    public static final int bottom_nav_favorites_title = 2132017248;
    public static final int mtrl_picker_announce_current_selection = 2132017587;
    public static final int mtrl_picker_range_header_unselected = 2132017607;
    public static final int abc_menu_shift_shortcut_label = 2132017182;
    public static final int mtrl_picker_navigate_to_year_description = 2132017601;
    public static final int abc_menu_function_shortcut_label = 2132017180;
    /**
     * Constant variable. The initializer is an int literal within int range, so no cast or
     * widening is involved.
     */
    public static final int common_google_play_services_notification_ticker = 2132017303;
    public static final int abc_action_mode_done = 2132017171;
    public static final int chip_choice_title = 2132017287;
    public static final int dialog_button_label = 2132017337;
    public static final int mtrl_picker_range_header_only_start_selected = 2132017604;
    public static final int abc_menu_alt_shortcut_label = 2132017176;
    public static final int bottom_sheet_behavior = 2132017253;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2132017619;
    public static final int snackbar_label_title = 2132017810;
    public static final int character_counter_pattern = 2132017282;
    public static final int abc_menu_ctrl_shortcut_label = 2132017177;
    public static final int common_google_play_services_enable_text = 2132017297;
    public static final int abc_menu_space_shortcut_label = 2132017183;
    public static final int common_google_play_services_updating_text = 2132017309;
    public static final int common_google_play_services_unknown_issue = 2132017304;
    public static final int abc_search_hint = 2132017186;
    public static final int abc_searchview_description_search = 2132017189;
    public static final int bottom_nav_label_title = 2132017249;
    public static final int bottom_sheet_button_label = 2132017254;
    public static final int button_center_button_label = 2132017262;
    public static final int chip_filter_title = 2132017289;
    public static final int common_google_play_services_enable_button = 2132017296;
    public static final int common_google_play_services_enable_title = 2132017298;
    public static final int common_google_play_services_install_button = 2132017299;
    public static final int common_google_play_services_install_text = 2132017300;
    public static final int common_google_play_services_install_title = 2132017301;
    public static final int common_google_play_services_notification_channel_name = 2132017302;
    public static final int common_google_play_services_unsupported_text = 2132017305;
    public static final int common_google_play_services_update_button = 2132017306;
    public static final int common_google_play_services_update_text = 2132017307;
    public static final int common_google_play_services_update_title = 2132017308;
    public static final int common_google_play_services_wear_update_text = 2132017310;
    public static final int common_open_on_phone = 2132017311;
    public static final int common_signin_button_text = 2132017312;
    public static final int common_signin_button_text_long = 2132017313;
    public static final int fab_transformation_sheet_behavior = 2132017436;
    public static final int mtrl_picker_a11y_next_month = 2132017584;
    public static final int mtrl_picker_date_header_selected = 2132017591;
    public static final int mtrl_picker_date_header_title = 2132017592;
    public static final int mtrl_picker_date_header_unselected = 2132017593;
    public static final int mtrl_picker_invalid_format = 2132017596;
    public static final int mtrl_picker_invalid_range = 2132017599;
    public static final int mtrl_picker_out_of_range = 2132017602;
    public static final int mtrl_picker_range_header_only_end_selected = 2132017603;
    public static final int mtrl_picker_range_header_selected = 2132017605;
    public static final int mtrl_picker_save = 2132017608;
    public static final int mtrl_picker_text_input_date_hint = 2132017610;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2132017611;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2132017612;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2132017617;
    public static final int mtrl_picker_toggle_to_day_selection = 2132017618;
    public static final int path_password_eye = 2132017652;
    public static final int path_password_eye_mask_strike_through = 2132017653;
    public static final int path_password_eye_mask_visible = 2132017654;
    public static final int path_password_strike_through = 2132017655;
    public static final int snackbar_message_text = 2132017811;
    /**
     * Declared with its value right here, unlike sso_email_failed, which is blank. So this one is
     * inlined and switch-usable, and that one is read at run time.
     */
    public static final int sso_google_failed = 2132017815;
    public static final int text_appearance_body_1_label = 2132017838;
    public static final int text_appearance_caption_label = 2132017841;
    public static final int text_appearance_h1_label = 2132017842;
    public static final int text_appearance_h2_label = 2132017843;
    public static final int text_appearance_h3_label = 2132017844;
    public static final int text_appearance_h4_label = 2132017845;
    public static final int text_appearance_h5_label = 2132017846;
    public static final int text_appearance_h6_label = 2132017847;
    public static final int text_appearance_subtitle_1_label = 2132017849;
    public static final int text_appearance_subtitle_2_label = 2132017850;
    public static final int text_field_hint_text = 2132017853;
    /**
     * The last declared field is a constant. The static initializer that follows covers only the
     * eleven blank fields, none of these.
     */
    public static final int top_app_bar_label_title = 2132017866;

    static {
        // The static initializer is where all blank finals get their values. Java requires each to
        // be definitely assigned here exactly once before the block completes, so every statement
        // is a single literal store.
        continue_with_your_email_address = 2132017320;
        error = 2132017361;
        google_sign_in = 2132017462;
        home_welcome = 2132017470;
        invalid = 2132017483;
        // A plain int store. Nothing here can throw, so class initialization cannot fail and leave
        // the class unusable.
        loading = 2132017509;
        privacy_policy = 2132017676;
        required = 2132017779;
        sign_in = 2132017805;
        sign_up = 2132017806;
        // Last of the eleven assignments, matching the eleven blank declarations above one for
        // one. Adding a new blank field above without a matching line here stops compilation.
        sso_email_failed = 2132017814;
    }
}
