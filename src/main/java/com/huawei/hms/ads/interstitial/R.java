package com.huawei.hms.ads.interstitial;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int hiad_adId = 2130903356;
        public static final int hiad_bannerSize = 2130903357;
        public static final int hiad_roundCorner = 2130903362;

        private attr() {
        }
    }

    public static final class color {
        public static final int emui_color_bg = 2131034216;
        public static final int hiad_0_percent_black = 2131034224;
        public static final int hiad_10_percent_black = 2131034225;
        public static final int hiad_10_percent_white = 2131034226;
        public static final int hiad_15_percent_white = 2131034227;
        public static final int hiad_20_percent_black = 2131034228;
        public static final int hiad_25_percent_white = 2131034229;
        public static final int hiad_30_percent_black = 2131034230;
        public static final int hiad_30_percent_white = 2131034231;
        public static final int hiad_40_percent_white = 2131034232;
        public static final int hiad_50_percent_black = 2131034233;
        public static final int hiad_50_percent_white = 2131034234;
        public static final int hiad_60_percent_black = 2131034235;
        public static final int hiad_70_percent_black = 2131034236;
        public static final int hiad_80_percent_black = 2131034237;
        public static final int hiad_80_percent_white = 2131034238;
        public static final int hiad_activie_app_desc_color = 2131034239;
        public static final int hiad_app_down_installing_bg = 2131034240;
        public static final int hiad_app_down_installing_stroke = 2131034241;
        public static final int hiad_app_down_installing_text = 2131034242;
        public static final int hiad_app_down_processing_backgroud = 2131034243;
        public static final int hiad_app_down_processing_progress = 2131034244;
        public static final int hiad_app_down_processing_text = 2131034245;
        public static final int hiad_app_text_color = 2131034246;
        public static final int hiad_continue_play_btn_text = 2131034249;
        public static final int hiad_dialog_gray_10 = 2131034250;
        public static final int hiad_down_normal_bg = 2131034251;
        public static final int hiad_down_normal_bg_press = 2131034252;
        public static final int hiad_down_normal_stroke = 2131034253;
        public static final int hiad_down_normal_text = 2131034254;
        public static final int hiad_emui_8_btn_color = 2131034257;
        public static final int hiad_emui_9_btn_color = 2131034258;
        public static final int hiad_emui_accent = 2131034259;
        public static final int hiad_emui_black = 2131034260;
        public static final int hiad_emui_color_1 = 2131034261;
        public static final int hiad_emui_color_10 = 2131034262;
        public static final int hiad_emui_color_11 = 2131034263;
        public static final int hiad_emui_color_2 = 2131034264;
        public static final int hiad_emui_color_3 = 2131034265;
        public static final int hiad_emui_color_4 = 2131034266;
        public static final int hiad_emui_color_5 = 2131034267;
        public static final int hiad_emui_color_6 = 2131034268;
        public static final int hiad_emui_color_7 = 2131034269;
        public static final int hiad_emui_color_8 = 2131034270;
        public static final int hiad_emui_color_9 = 2131034271;
        public static final int hiad_emui_color_gray_1 = 2131034272;
        public static final int hiad_emui_color_gray_10 = 2131034273;
        public static final int hiad_emui_color_gray_2 = 2131034274;
        public static final int hiad_emui_color_gray_3 = 2131034275;
        public static final int hiad_emui_color_gray_4 = 2131034276;
        public static final int hiad_emui_color_gray_5 = 2131034277;
        public static final int hiad_emui_color_gray_6 = 2131034278;
        public static final int hiad_emui_color_gray_7 = 2131034279;
        public static final int hiad_emui_color_gray_8 = 2131034280;
        public static final int hiad_emui_color_gray_9 = 2131034281;
        public static final int hiad_emui_functional_blue = 2131034282;
        public static final int hiad_emui_functional_green = 2131034283;
        public static final int hiad_emui_functional_red = 2131034284;
        public static final int hiad_emui_primary = 2131034285;
        public static final int hiad_emui_white = 2131034286;
        public static final int hiad_landing_app_down_normal_bg = 2131034287;
        public static final int hiad_landing_app_down_normal_bg_pressed = 2131034288;
        public static final int hiad_open_btn_normal_bg = 2131034289;
        public static final int hiad_open_btn_pressed_bg = 2131034290;
        public static final int hiad_seekbar_thumb_edge_color = 2131034291;
        public static final int hiad_text_color_ad_hiden = 2131034292;
        public static final int hiad_text_shadow_color = 2131034293;
        public static final int hiad_transparent = 2131034294;
        public static final int hiad_video_buffer_progress_end = 2131034295;
        public static final int hiad_video_buffer_progress_start = 2131034296;
        public static final int hiad_video_progress_bg = 2131034297;
        public static final int hiad_video_progress_blue = 2131034298;
        public static final int hiad_video_progress_buffer = 2131034299;
        public static final int hiad_video_time_txt = 2131034300;
        public static final int hiad_whythisad_btn_fb_bg_normal_color = 2131034301;
        public static final int hiad_whythisad_btn_fb_bg_special_color = 2131034302;
        public static final int hiad_whythisad_btn_fb_text_color = 2131034303;
        public static final int hiad_whythisad_btn_hide_text_color = 2131034304;
        public static final int hiad_whythisad_btn_why_text_color = 2131034305;
        public static final int hiad_whythisad_normal_bg = 2131034306;
        public static final int hiad_whythisad_normal_bg_pressed = 2131034307;
        public static final int hiad_whythisad_root_bg = 2131034308;

        private color() {
        }
    }

    public static final class dimen {
        public static final int hiad_10_dp = 2131099797;
        public static final int hiad_12_dp = 2131099798;
        public static final int hiad_14_dp = 2131099799;
        public static final int hiad_16_dp = 2131099800;
        public static final int hiad_17_dp = 2131099801;
        public static final int hiad_1_dp = 2131099803;
        public static final int hiad_20_dp = 2131099804;
        public static final int hiad_22_dp = 2131099805;
        public static final int hiad_24_dp = 2131099806;
        public static final int hiad_2_dp = 2131099807;
        public static final int hiad_32_dp = 2131099808;
        public static final int hiad_36_dp = 2131099809;
        public static final int hiad_3_dp = 2131099810;
        public static final int hiad_40_dp = 2131099811;
        public static final int hiad_48_dp = 2131099812;
        public static final int hiad_4_dp = 2131099813;
        public static final int hiad_54_dp = 2131099814;
        public static final int hiad_56_dp = 2131099815;
        public static final int hiad_66_dp = 2131099817;
        public static final int hiad_6_dp = 2131099818;
        public static final int hiad_72_dp = 2131099819;
        public static final int hiad_7_dp = 2131099820;
        public static final int hiad_8_dp = 2131099821;
        public static final int hiad_ad_label_margin_bottom = 2131099822;
        public static final int hiad_ad_label_margin_start = 2131099823;
        public static final int hiad_ad_label_text_size = 2131099824;
        public static final int hiad_alert_msg_margin_b = 2131099825;
        public static final int hiad_app_detail_height = 2131099826;
        public static final int hiad_app_detail_padding = 2131099827;
        public static final int hiad_app_download_height = 2131099828;
        public static final int hiad_app_download_padding = 2131099829;
        public static final int hiad_app_download_width = 2131099830;
        public static final int hiad_app_icon_size = 2131099831;
        public static final int hiad_app_permission_width = 2131099832;
        public static final int hiad_download_bar_height = 2131099833;
        public static final int hiad_download_bar_item_icon_size = 2131099834;
        public static final int hiad_download_bar_item_min_text = 2131099835;
        public static final int hiad_download_bar_item_text = 2131099836;
        public static final int hiad_download_button_radius = 2131099837;
        public static final int hiad_download_button_stroke_processing_width = 2131099838;
        public static final int hiad_download_button_stroke_width = 2131099839;
        public static final int hiad_emui_master_body_1 = 2131099841;
        public static final int hiad_emui_master_body_2 = 2131099842;
        public static final int hiad_emui_master_caption_1 = 2131099843;
        public static final int hiad_emui_master_caption_2 = 2131099844;
        public static final int hiad_emui_master_display_1 = 2131099845;
        public static final int hiad_emui_master_display_2 = 2131099846;
        public static final int hiad_emui_master_display_3 = 2131099847;
        public static final int hiad_emui_master_display_4 = 2131099848;
        public static final int hiad_emui_master_display_5 = 2131099849;
        public static final int hiad_emui_master_subtitle = 2131099850;
        public static final int hiad_emui_master_title_1 = 2131099851;
        public static final int hiad_emui_master_title_2 = 2131099852;
        public static final int hiad_extand_download_button_radius = 2131099853;
        public static final int hiad_linespacing_l = 2131099854;
        public static final int hiad_linespacing_m = 2131099855;
        public static final int hiad_linespacing_s = 2131099856;
        public static final int hiad_margin_l = 2131099857;
        public static final int hiad_margin_m = 2131099858;
        public static final int hiad_margin_s = 2131099859;
        public static final int hiad_margin_xl = 2131099860;
        public static final int hiad_margin_xs = 2131099861;
        public static final int hiad_native_video_play_btn_h = 2131099865;
        public static final int hiad_native_video_play_btn_w = 2131099866;
        public static final int hiad_non_wifi_alert_msg_text_margin_side = 2131099867;
        public static final int hiad_non_wifi_alert_msg_text_size = 2131099868;
        public static final int hiad_non_wifi_play_button_h = 2131099869;
        public static final int hiad_non_wifi_play_button_w = 2131099870;
        public static final int hiad_padding_l = 2131099871;
        public static final int hiad_padding_m = 2131099872;
        public static final int hiad_padding_s = 2131099873;
        public static final int hiad_padding_xl = 2131099874;
        public static final int hiad_padding_xs = 2131099875;
        public static final int hiad_page_margin_side = 2131099876;
        public static final int hiad_radius_l = 2131099877;
        public static final int hiad_radius_m = 2131099878;
        public static final int hiad_radius_s = 2131099879;
        public static final int hiad_reward_button_height = 2131099880;
        public static final int hiad_text_12_sp = 2131099881;
        public static final int hiad_text_13_sp = 2131099882;
        public static final int hiad_text_14_sp = 2131099883;
        public static final int hiad_text_15_sp = 2131099884;
        public static final int hiad_text_16_sp = 2131099885;
        public static final int hiad_text_18_sp = 2131099886;
        public static final int hiad_text_9_sp = 2131099887;
        public static final int hiad_video_buffering_w = 2131099888;
        public static final int hiad_video_play_time_marge_l = 2131099889;
        public static final int hiad_video_progressbar_h = 2131099890;
        public static final int hiad_video_sound_toggle_h = 2131099891;
        public static final int hiad_video_sound_toggle_w = 2131099892;
        public static final int hiad_video_time_margin_b = 2131099893;
        public static final int hiad_video_total_time_marge_r = 2131099894;
        public static final int hiad_wifi_preload_label_v_m = 2131099895;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int hiad_choices_whythisad_info = 2131165341;
        public static final int hiad_choices_whythisad_x = 2131165342;

        private drawable() {
        }
    }

    public static final class id {
        public static final int hiad_id_video_texture_view = 2131296454;

        private id() {
        }
    }

    public static final class layout {
        public static final int hiad_view_video = 2131492938;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int hiad_dismiss_dilaog = 2131689472;
        public static final int hiad_no_prompt_in_days = 2131689473;
        public static final int hiad_reward_countdown = 2131689474;

        private plurals() {
        }
    }

    public static final class string {
        public static final int hiad_ad_label = 2131755133;
        public static final int hiad_ad_label_new = 2131755134;
        public static final int hiad_app_installed = 2131755135;
        public static final int hiad_app_permission = 2131755136;
        public static final int hiad_choices_ad_closed = 2131755137;
        public static final int hiad_choices_ad_no_interest = 2131755138;
        public static final int hiad_choices_hide = 2131755139;
        public static final int hiad_choices_whythisad = 2131755140;
        public static final int hiad_consume_data_to_play_video = 2131755141;
        public static final int hiad_consume_data_to_play_video_no_data_size = 2131755142;
        public static final int hiad_continue_download = 2131755143;
        public static final int hiad_continue_download_new = 2131755144;
        public static final int hiad_continue_to_play = 2131755145;
        public static final int hiad_copy_link = 2131755146;
        public static final int hiad_data_size_prompt = 2131755147;
        public static final int hiad_default_app_name = 2131755148;
        public static final int hiad_default_skip_text = 2131755149;
        public static final int hiad_default_skip_text_time = 2131755150;
        public static final int hiad_detail = 2131755151;
        public static final int hiad_detail_download_now = 2131755152;
        public static final int hiad_dialog_accept = 2131755153;
        public static final int hiad_dialog_allow = 2131755154;
        public static final int hiad_dialog_cancel = 2131755155;
        public static final int hiad_dialog_close = 2131755156;
        public static final int hiad_dialog_continue = 2131755157;
        public static final int hiad_dialog_dismiss = 2131755158;
        public static final int hiad_dialog_install_desc = 2131755159;
        public static final int hiad_dialog_install_source = 2131755160;
        public static final int hiad_dialog_ok = 2131755161;
        public static final int hiad_dialog_open = 2131755162;
        public static final int hiad_dialog_reject = 2131755163;
        public static final int hiad_dialog_title = 2131755164;
        public static final int hiad_dialog_title_tip = 2131755165;
        public static final int hiad_download_app_via_mobile_data = 2131755166;
        public static final int hiad_download_download = 2131755167;
        public static final int hiad_download_download_with_size = 2131755168;
        public static final int hiad_download_failed_toast_content = 2131755169;
        public static final int hiad_download_file_corrupted = 2131755170;
        public static final int hiad_download_file_not_exist = 2131755171;
        public static final int hiad_download_install = 2131755172;
        public static final int hiad_download_installing = 2131755173;
        public static final int hiad_download_no_space = 2131755174;
        public static final int hiad_download_open = 2131755175;
        public static final int hiad_download_resume = 2131755176;
        public static final int hiad_download_retry_toast_content = 2131755177;
        public static final int hiad_download_use_mobile_network = 2131755178;
        public static final int hiad_download_use_mobile_network_zh = 2131755179;
        public static final int hiad_install_completed = 2131755180;
        public static final int hiad_landing_page_open_app = 2131755181;
        public static final int hiad_link_already_copied = 2131755182;
        public static final int hiad_mobile_download_prompt = 2131755183;
        public static final int hiad_network_error = 2131755184;
        public static final int hiad_network_no_available = 2131755185;
        public static final int hiad_no_more_remind = 2131755186;
        public static final int hiad_non_wifi_download_prompt = 2131755187;
        public static final int hiad_non_wifi_download_prompt_zh = 2131755188;
        public static final int hiad_open_in_browser = 2131755189;
        public static final int hiad_page_load_failed = 2131755190;
        public static final int hiad_permission_dialog_title = 2131755191;
        public static final int hiad_prepare_download = 2131755192;
        public static final int hiad_prepare_download_title = 2131755193;
        public static final int hiad_prepare_download_zh = 2131755194;
        public static final int hiad_privacy_policy = 2131755195;
        public static final int hiad_refresh = 2131755196;
        public static final int hiad_reminder_app_over_size = 2131755197;
        public static final int hiad_reward_close_dialog_close = 2131755198;
        public static final int hiad_reward_close_dialog_continue = 2131755199;
        public static final int hiad_reward_close_dialog_message = 2131755200;
        public static final int hiad_whether_download = 2131755201;
        public static final int hiad_wifi_loaded_already = 2131755202;
        public static final int hiad_wifi_loaded_already_zh = 2131755203;

        private string() {
        }
    }

    public static final class styleable {
        public static final int PPSBannerView_hiad_adId = 0;
        public static final int PPSBannerView_hiad_bannerSize = 1;
        public static final int PPSRoundCornerLayout_hiad_roundCorner = 0;
        public static final int[] PPSBannerView = {R.attr.hiad_adId, R.attr.hiad_bannerSize};
        public static final int[] PPSRoundCornerLayout = {R.attr.hiad_roundCorner};

        private styleable() {
        }
    }

}
