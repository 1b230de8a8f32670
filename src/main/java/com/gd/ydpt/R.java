package com.gd.ydpt;

public final class R {
    public static final class styleable {
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamily = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973};
        public static final int[] FontFamilyFont = {2130771974, 2130771975, 2130771976};
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131230720;
        public static final int TextAppearance_Compat_Notification_Info = 2131230721;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131230732;
        public static final int TextAppearance_Compat_Notification_Time = 2131230724;
        public static final int TextAppearance_Compat_Notification_Title = 2131230726;
        public static final int Widget_Compat_NotificationActionContainer = 2131230728;
        public static final int Widget_Compat_NotificationActionText = 2131230729;
    }

    public static final class string {
        public static final int app_name = 2130968584;
        public static final int status_bar_notification_info_overflow = 2130968576;
    }

    public static final class layout {
        public static final int activity_nfc = 2130903041;
        public static final int activity_test = 2130903045;
        public static final int notification_action = 2130903050;
        public static final int notification_action_tombstone = 2130903051;
        public static final int notification_template_custom_big = 2130903058;
        public static final int notification_template_icon_group = 2130903059;
        public static final int notification_template_part_chronometer = 2130903063;
        public static final int notification_template_part_time = 2130903064;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361793;
    }

    public static final class id {
        public static final int action_container = 2131296297;
        public static final int action_divider = 2131296304;
        public static final int action_image = 2131296298;
        public static final int action_text = 2131296299;
        public static final int actions = 2131296313;
        public static final int async = 2131296269;
        public static final int blocking = 2131296270;
        public static final int chronometer = 2131296309;
        public static final int forever = 2131296271;
        public static final int icon = 2131296311;
        public static final int icon_group = 2131296314;
        public static final int info = 2131296310;
        public static final int italic = 2131296272;
        public static final int line1 = 2131296264;
        public static final int line3 = 2131296265;
        public static final int normal = 2131296273;
        public static final int notification_background = 2131296312;
        public static final int notification_main_column = 2131296306;
        public static final int notification_main_column_container = 2131296305;
        public static final int right_icon = 2131296315;
        public static final int right_side = 2131296307;
        public static final int text = 2131296266;
        public static final int text2 = 2131296267;
        public static final int time = 2131296308;
        public static final int title = 2131296268;
    }

    public static final class drawable {
        public static final int nfc = 2130837523;
        public static final int notification_action_background = 2130837524;
        public static final int notification_bg = 2130837525;
        public static final int notification_bg_low = 2130837526;
        public static final int notification_bg_low_normal = 2130837527;
        public static final int notification_bg_low_pressed = 2130837528;
        public static final int notification_bg_normal = 2130837529;
        public static final int notification_bg_normal_pressed = 2130837530;
        public static final int notification_icon_background = 2130837531;
        public static final int notification_template_icon_bg = 2130837538;
        public static final int notification_template_icon_low_bg = 2130837539;
        public static final int notification_tile_bg = 2130837532;
        public static final int notify_panel_notification_icon_bg = 2130837533;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099652;
        public static final int compat_button_inset_vertical_material = 2131099653;
        public static final int compat_button_padding_horizontal_material = 2131099654;
        public static final int compat_button_padding_vertical_material = 2131099655;
        public static final int compat_control_corner_material = 2131099656;
        public static final int notification_action_icon_size = 2131099657;
        public static final int notification_action_text_size = 2131099658;
        public static final int notification_big_circle_margin = 2131099659;
        public static final int notification_content_margin_start = 2131099649;
        public static final int notification_large_icon_height = 2131099660;
        public static final int notification_large_icon_width = 2131099661;
        public static final int notification_main_column_padding_top = 2131099650;
        public static final int notification_media_narrow_margin = 2131099651;
        public static final int notification_right_icon_size = 2131099662;
        public static final int notification_right_side_padding_top = 2131099648;
        public static final int notification_small_icon_background_padding = 2131099663;
        public static final int notification_small_icon_size_as_large = 2131099664;
        public static final int notification_subtext_size = 2131099665;
        public static final int notification_top_pad = 2131099666;
        public static final int notification_top_pad_large_text = 2131099667;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131165184;
        public static final int notification_icon_bg_color = 2131165185;
        public static final int ripple_material_light = 2131165188;
        public static final int secondary_text_default_material_light = 2131165190;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int font = 2130771975;
        public static final int fontProviderAuthority = 2130771968;
        public static final int fontProviderCerts = 2130771971;
        public static final int fontProviderFetchStrategy = 2130771972;
        public static final int fontProviderFetchTimeout = 2130771973;
        public static final int fontProviderPackage = 2130771969;
        public static final int fontProviderQuery = 2130771970;
        public static final int fontStyle = 2130771974;
        public static final int fontWeight = 2130771976;
    }
}
