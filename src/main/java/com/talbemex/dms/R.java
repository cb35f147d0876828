package com.talbemex.dms;

public final class R {
    public static final class attr {
        public static final int aimingView = 2130837538;
        public static final int centerOffsetVertical = 2130837576;
        public static final int enableTapToFocus = 2130837629;
        public static final int font = 2130837632;
        public static final int fontProviderAuthority = 2130837634;
        public static final int fontProviderCerts = 2130837635;
        public static final int fontProviderFetchStrategy = 2130837636;
        public static final int fontProviderFetchTimeout = 2130837637;
        public static final int fontProviderPackage = 2130837638;
        public static final int fontProviderQuery = 2130837639;
        public static final int fontStyle = 2130837640;
        public static final int fontWeight = 2130837642;
        public static final int imageOnly = 2130837656;
        public static final int showDetectRegion = 2130837769;
        public static final int showHelpPrompts = 2130837771;
        public static final int useLabsResolver = 2130837833;
        public static final int visualizerBelowHelp = 2130837835;
        public static final int visualizerLocation = 2130837836;
        public static final int visualizerType = 2130837837;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2130968650;
        public static final int notification_icon_bg_color = 2130968651;
        public static final int ripple_material_light = 2130968662;
        public static final int secondary_text_default_material_light = 2130968664;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034187;
        public static final int compat_button_inset_vertical_material = 2131034188;
        public static final int compat_button_padding_horizontal_material = 2131034189;
        public static final int compat_button_padding_vertical_material = 2131034190;
        public static final int compat_control_corner_material = 2131034191;
        public static final int notification_action_icon_size = 2131034203;
        public static final int notification_action_text_size = 2131034204;
        public static final int notification_big_circle_margin = 2131034205;
        public static final int notification_content_margin_start = 2131034206;
        public static final int notification_large_icon_height = 2131034207;
        public static final int notification_large_icon_width = 2131034208;
        public static final int notification_main_column_padding_top = 2131034209;
        public static final int notification_media_narrow_margin = 2131034210;
        public static final int notification_right_icon_size = 2131034211;
        public static final int notification_right_side_padding_top = 2131034212;
        public static final int notification_small_icon_background_padding = 2131034213;
        public static final int notification_small_icon_size_as_large = 2131034214;
        public static final int notification_subtext_size = 2131034215;
        public static final int notification_top_pad = 2131034216;
        public static final int notification_top_pad_large_text = 2131034217;
    }
    public static final class drawable {
        public static final int app_background = 2131099810;
        public static final int dis_mic = 2131099858;
        public static final int dis_viz_circle = 2131099859;
        public static final int notification_action_background = 2131099892;
        public static final int notification_bg = 2131099893;
        public static final int notification_bg_low = 2131099894;
        public static final int notification_bg_low_normal = 2131099895;
        public static final int notification_bg_low_pressed = 2131099896;
        public static final int notification_bg_normal = 2131099897;
        public static final int notification_bg_normal_pressed = 2131099898;
        public static final int notification_icon_background = 2131099899;
        public static final int notification_template_icon_bg = 2131099900;
        public static final int notification_template_icon_low_bg = 2131099901;
        public static final int notification_tile_bg = 2131099902;
        public static final int notify_panel_notification_icon_bg = 2131099903;
        public static final int spinner = 2131099914;
    }
    public static final class id {
        public static final int action_container = 2131165200;
        public static final int action_divider = 2131165202;
        public static final int action_image = 2131165203;
        public static final int action_text = 2131165209;
        public static final int actions = 2131165210;
        public static final int async = 2131165221;
        public static final int blocking = 2131165225;
        public static final int bottomLeft = 2131165227;
        public static final int bottomRight = 2131165228;
        public static final int chronometer = 2131165286;
        public static final int forever = 2131165312;
        public static final int help_textview = 2131165318;
        public static final int icon = 2131165321;
        public static final int icon_group = 2131165322;
        public static final int info = 2131165347;
        public static final int italic = 2131165350;
        public static final int line1 = 2131165353;
        public static final int line3 = 2131165354;
        public static final int microphone = 2131165368;
        public static final int none = 2131165374;
        public static final int normal = 2131165375;
        public static final int notification_background = 2131165376;
        public static final int notification_main_column = 2131165377;
        public static final int notification_main_column_container = 2131165378;
        public static final int right_icon = 2131165389;
        public static final int right_side = 2131165390;
        public static final int tag_transition_group = 2131165433;
        public static final int text = 2131165436;
        public static final int text2 = 2131165437;
        public static final int time = 2131165457;
        public static final int title = 2131165458;
        public static final int topLeft = 2131165463;
        public static final int topRight = 2131165465;
        public static final int visualizer = 2131165478;
        public static final int viz_circle = 2131165479;
        public static final int viz_microphone = 2131165480;
        public static final int waveform = 2131165481;
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;
    }
    public static final class layout {
        public static final int help_prompts = 2131296296;
        public static final int notification_action = 2131296298;
        public static final int notification_action_tombstone = 2131296299;
        public static final int notification_template_custom_big = 2131296306;
        public static final int notification_template_icon_group = 2131296307;
        public static final int notification_template_part_chronometer = 2131296311;
        public static final int notification_template_part_time = 2131296312;
        public static final int visualizer_mic = 2131296319;
        public static final int visualizer_waveform = 2131296320;
    }
    public static final class string {
        public static final int error_camera_text_already_open = 2131492968;
        public static final int error_camera_text_configuration_failed = 2131492969;
        public static final int error_camera_text_disconnected = 2131492970;
        public static final int error_camera_text_io_error = 2131492971;
        public static final int error_camera_text_no_camera = 2131492972;
        public static final int error_camera_text_no_full_support = 2131492973;
        public static final int error_camera_text_permission_error = 2131492974;
        public static final int error_camera_text_unknown = 2131492975;
        public static final int error_camera_title_already_open = 2131492976;
        public static final int error_camera_title_configuration_failed = 2131492977;
        public static final int error_camera_title_disconnected = 2131492978;
        public static final int error_camera_title_io_error = 2131492979;
        public static final int error_camera_title_no_camera = 2131492980;
        public static final int error_camera_title_no_full_support = 2131492981;
        public static final int error_camera_title_permission_error = 2131492982;
        public static final int error_camera_title_unknown = 2131492983;
        public static final int error_dis_text_already_initialized = 2131492984;
        public static final int error_dis_text_camera_configuration_exception = 2131492985;
        public static final int error_dis_text_no_camera = 2131492986;
        public static final int error_dis_text_resolve = 2131492987;
        public static final int error_dis_title_already_initialized = 2131492988;
        public static final int error_dis_title_audio = 2131492989;
        public static final int error_dis_title_camera_exception_configuration = 2131492990;
        public static final int error_dis_title_capture = 2131492991;
        public static final int error_dis_title_no_camera = 2131492992;
        public static final int error_dis_title_reader = 2131492993;
        public static final int error_dis_title_resolve = 2131492994;
        public static final int error_dms_reader_audio_unsupported_audio_config = 2131492995;
        public static final int error_dms_reader_image_alloc_failed = 2131492996;
        public static final int error_dms_reader_image_talbemex_required = 2131492997;
        public static final int error_dms_reader_image_unsupported_bitmap_format = 2131492998;
        public static final int error_dms_reader_image_unsupported_read_type = 2131492999;
        public static final int error_dms_reader_image_wrong_bitmap_format = 2131493000;
        public static final int error_dms_reader_internal = 2131493001;
        public static final int error_dms_reader_invalid_image_region = 2131493002;
        public static final int error_dms_reader_invalid_parameter = 2131493003;
        public static final int error_dms_reader_invalid_symbology = 2131493004;
        public static final int error_dms_reader_missing_module = 2131493005;
        public static final int error_dms_reader_missing_module_audio = 2131493006;
        public static final int error_dms_reader_missing_module_barcode = 2131493007;
        public static final int error_dms_reader_missing_module_watermark = 2131493008;
        public static final int error_dms_reader_no_valid_symbology = 2131493009;
        public static final int error_dms_reader_not_initialized = 2131493010;
        public static final int error_dms_resolver_bad_credentials = 2131493011;
        public static final int error_dms_resolver_default_credentials = 2131493012;
        public static final int error_dms_resolver_invalid_response = 2131493013;
        public static final int error_dms_resolver_network = 2131493014;
        public static final int error_dms_resolver_not_started = 2131493015;
        public static final int error_dms_resolver_service_not_available = 2131493016;
        public static final int error_success = 2131493017;
        public static final int exception_no_talbemex_reader = 2131493018;
        public static final int image_view = 2131493024;
        public static final int logcat_error_image_rec = 2131493025;
        public static final int prompt_distance = 2131493050;
        public static final int prompt_focus = 2131493053;
        public static final int prompt_light = 2131493054;
        public static final int status_bar_notification_info_overflow = 2131493088;
        public static final int title_expanded_fresh = 2131493090;
        public static final int title_giai = 2131493091;
        public static final int title_smart_label = 2131493093;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558637;
        public static final int TextAppearance_Compat_Notification_Info = 2131558638;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558640;
        public static final int TextAppearance_Compat_Notification_Time = 2131558643;
        public static final int TextAppearance_Compat_Notification_Title = 2131558645;
        public static final int Widget_Compat_NotificationActionContainer = 2131558750;
        public static final int Widget_Compat_NotificationActionText = 2131558751;
    }
    public static final class styleable {
        public static final int[] DMSDetectorView = {2130837538, 2130837576, 2130837629, 2130837656, 2130837769,
                2130837771, 2130837833, 2130837835, 2130837836, 2130837837};
        public static final int DMSDetectorView_aimingView = 0;
        public static final int DMSDetectorView_centerOffsetVertical = 1;
        public static final int DMSDetectorView_enableTapToFocus = 2;
        public static final int DMSDetectorView_imageOnly = 3;
        public static final int DMSDetectorView_showDetectRegion = 4;
        public static final int DMSDetectorView_showHelpPrompts = 5;
        public static final int DMSDetectorView_useLabsResolver = 6;
        public static final int DMSDetectorView_visualizerBelowHelp = 7;
        public static final int DMSDetectorView_visualizerLocation = 8;
        public static final int DMSDetectorView_visualizerType = 9;
        public static final int[] FontFamily = {2130837634, 2130837635, 2130837636, 2130837637, 2130837638, 2130837639};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837632,
                2130837640, 2130837641, 2130837642, 2130837832};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
