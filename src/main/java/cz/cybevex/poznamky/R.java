package cz.cybevex.poznamky;

public final class R {
    private R() {}

    public static final class color {
        public static int colorPrimary = 2131099698;
        public static int iconBackground = 2131099770;
        public static int splashscreen_background = 2131100613;

        private color() {}
    }

    public static final class drawable {
        public static int assets_logo_pozn = 2131230839;
        public static int ic_launcher_background = 2131230974;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231123;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231124;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_angularluminance = 2131231125;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_arrowicon = 2131231126;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_blackgradient = 2131231127;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_blackradial = 2131231128;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_circularhue = 2131231129;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_grid = 2131231130;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_hue = 2131231131;
        public static int node_modules_reanimatedcolorpicker_lib_src_assets_transparenttexture = 2131231132;
        public static int rn_edit_text_material = 2131231150;
        public static int splashscreen_logo = 2131231158;
        public static int widget_background = 2131231162;
        public static int widget_bell = 2131231163;
        public static int widget_clip = 2131231164;
        public static int widget_color_preview_shape = 2131231165;
        public static int widget_config_input_bg = 2131231166;
        public static int widget_ic_add = 2131231167;
        public static int widget_ic_camera = 2131231168;
        public static int widget_ic_mic = 2131231169;
        public static int widget_indicator_shape = 2131231170;
        public static int widget_settings = 2131231171;

        private drawable() {}
    }

    public static final class id {
        public static int bg_color_input = 2131361911;
        public static int btn_new = 2131361918;
        public static int btn_photo = 2131361919;
        public static int btn_record = 2131361920;
        public static int btn_settings = 2131361921;
        public static int color_blue = 2131361947;
        public static int color_cream = 2131361948;
        public static int color_dark = 2131361949;
        public static int color_lavender = 2131361950;
        public static int color_mint = 2131361951;
        public static int color_preview = 2131361952;
        public static int color_rose = 2131361953;
        public static int color_white = 2131361954;
        public static int display_mode_group = 2131361994;
        public static int display_mode_section = 2131361995;
        public static int empty_view = 2131362014;
        public static int font_size_label = 2131362099;
        public static int font_size_seek = 2131362100;
        public static int label_spinner = 2131362147;
        public static int list_item_root = 2131362160;
        public static int mode_label = 2131362193;
        public static int mode_pinned = 2131362194;
        public static int mode_recent = 2131362195;
        public static int note_bell = 2131362244;
        public static int note_clip = 2131362245;
        public static int note_indicator = 2131362246;
        public static int note_title = 2131362247;
        public static int notes_list = 2131362248;
        public static int opacity_label = 2131362256;
        public static int opacity_seek = 2131362257;
        public static int save_config = 2131362326;
        public static int text_color_blue = 2131362416;
        public static int text_color_dark = 2131362417;
        public static int text_color_gray = 2131362418;
        public static int text_color_green = 2131362419;
        public static int text_color_input = 2131362420;
        public static int text_color_preview = 2131362421;
        public static int text_color_rose = 2131362422;
        public static int text_color_slate = 2131362423;
        public static int text_color_white = 2131362424;
        public static int widget_bg = 2131362481;
        public static int widget_root = 2131362482;
        public static int widget_title = 2131362483;

        private id() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427400;

        private integer() {}
    }

    public static final class layout {
        public static int widget_config = 2131558550;
        public static int widget_layout = 2131558551;
        public static int widget_layout_compact = 2131558552;
        public static int widget_list_item = 2131558553;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {}
    }

    public static final class raw {
        public static int keep = 2131886081;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886082;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886083;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886084;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886085;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886086;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886087;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886088;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886089;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886090;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886091;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886092;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886093;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886094;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886095;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886096;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886097;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886098;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886099;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886100;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131951645;
        public static int expo_splash_screen_resize_mode = 2131951796;
        public static int expo_system_ui_user_interface_style = 2131951797;
        public static int gcm_defaultSenderId = 2131951814;
        public static int google_api_key = 2131951818;
        public static int google_app_id = 2131951819;
        public static int google_crash_reporting_api_key = 2131951820;
        public static int google_storage_bucket = 2131951821;
        public static int project_id = 2131951960;
        public static int react_native_dev_server_ip = 2131951962;
        public static int widget_app_name = 2131951992;
        public static int widget_bg_color = 2131951993;
        public static int widget_config_appearance = 2131951994;
        public static int widget_config_show = 2131951995;
        public static int widget_config_title = 2131951996;
        public static int widget_custom_hex = 2131951997;
        public static int widget_empty_label = 2131951998;
        public static int widget_empty_pinned = 2131951999;
        public static int widget_empty_recent = 2131952000;
        public static int widget_font_size = 2131952001;
        public static int widget_invalid_color = 2131952002;
        public static int widget_label_compact = 2131952003;
        public static int widget_label_full = 2131952004;
        public static int widget_mode_label = 2131952005;
        public static int widget_mode_pinned = 2131952006;
        public static int widget_mode_recent = 2131952007;
        public static int widget_opacity = 2131952008;
        public static int widget_pick_color_cancel = 2131952009;
        public static int widget_pick_color_ok = 2131952010;
        public static int widget_pick_color_title = 2131952011;
        public static int widget_save = 2131952012;
        public static int widget_settings_cd = 2131952013;
        public static int widget_text_color = 2131952014;
        public static int widget_untitled = 2131952015;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2132017165;
        public static int Theme_App_SplashScreen = 2132017796;

        private style() {}
    }

    public static final class xml {
        public static int widget_info = 2132148236;
        public static int widget_info_compact = 2132148237;

        private xml() {}
    }
}
