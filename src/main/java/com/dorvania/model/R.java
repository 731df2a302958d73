package com.dorvania.model;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130772235;
        public static final int circleCrop = 2130772169;
        public static final int colorScheme = 2130772236;
        public static final int imageAspectRatio = 2130772168;
        public static final int imageAspectRatioAdjust = 2130772167;
        public static final int scopeUris = 2130772237;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 2131624003;
        public static final int common_google_signin_btn_text_dark = 2131624199;
        public static final int common_google_signin_btn_text_dark_default = 2131624004;
        public static final int common_google_signin_btn_text_dark_disabled = 2131624005;
        public static final int common_google_signin_btn_text_dark_focused = 2131624006;
        public static final int common_google_signin_btn_text_dark_pressed = 2131624007;
        public static final int common_google_signin_btn_text_light = 2131624200;
        public static final int common_google_signin_btn_text_light_default = 2131624008;
        public static final int common_google_signin_btn_text_light_disabled = 2131624009;
        public static final int common_google_signin_btn_text_light_focused = 2131624010;
        public static final int common_google_signin_btn_text_light_pressed = 2131624011;
        public static final int common_plus_signin_btn_text_dark = 2131624201;
        public static final int common_plus_signin_btn_text_dark_default = 2131624012;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131624013;
        public static final int common_plus_signin_btn_text_dark_focused = 2131624014;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131624015;
        public static final int common_plus_signin_btn_text_light = 2131624202;
        public static final int common_plus_signin_btn_text_light_default = 2131624016;
        public static final int common_plus_signin_btn_text_light_disabled = 2131624017;
        public static final int common_plus_signin_btn_text_light_focused = 2131624018;
        public static final int common_plus_signin_btn_text_light_pressed = 2131624019;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837754;
        public static final int common_google_signin_btn_icon_dark = 2130837755;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837756;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837757;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837758;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837759;
        public static final int common_google_signin_btn_icon_light = 2130837760;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837761;
        public static final int common_google_signin_btn_icon_light_focused = 2130837762;
        public static final int common_google_signin_btn_icon_light_normal = 2130837763;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837764;
        public static final int common_google_signin_btn_text_dark = 2130837765;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837766;
        public static final int common_google_signin_btn_text_dark_focused = 2130837767;
        public static final int common_google_signin_btn_text_dark_normal = 2130837768;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837769;
        public static final int common_google_signin_btn_text_light = 2130837770;
        public static final int common_google_signin_btn_text_light_disabled = 2130837771;
        public static final int common_google_signin_btn_text_light_focused = 2130837772;
        public static final int common_google_signin_btn_text_light_normal = 2130837773;
        public static final int common_google_signin_btn_text_light_pressed = 2130837774;
        public static final int common_ic_googleplayservices = 2130837775;
        public static final int common_plus_signin_btn_icon_dark = 2130837776;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837777;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837778;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837779;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837780;
        public static final int common_plus_signin_btn_icon_light = 2130837781;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837782;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837783;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837784;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837785;
        public static final int common_plus_signin_btn_text_dark = 2130837786;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837787;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837788;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837789;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837790;
        public static final int common_plus_signin_btn_text_light = 2130837791;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837792;
        public static final int common_plus_signin_btn_text_light_focused = 2130837793;
        public static final int common_plus_signin_btn_text_light_normal = 2130837794;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837795;
    }
    public static final class id {
        public static final int adjust_height = 2131689527;
        public static final int adjust_width = 2131689528;
        public static final int auto = 2131689544;
        public static final int dark = 2131689545;
        public static final int icon_only = 2131689541;
        public static final int light = 2131689546;
        public static final int none = 2131689492;
        public static final int placeholder = 2131689478;
        public static final int standard = 2131689542;
        public static final int wide = 2131689543;
    }
    public static final class integer {
        public static final int animation_medium = 2131427333;
        public static final int gms_version = 2131427339;
        public static final int google_play_services_version = 2131427340;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131230830;
        public static final int auth_google_play_services_client_google_display_name = 2131230831;
        public static final int common_google_play_services_api_unavailable_text = 2131230740;
        public static final int common_google_play_services_enable_button = 2131230741;
        public static final int common_google_play_services_enable_text = 2131230742;
        public static final int common_google_play_services_enable_title = 2131230743;
        public static final int common_google_play_services_install_button = 2131230744;
        public static final int common_google_play_services_install_text_phone = 2131230745;
        public static final int common_google_play_services_install_text_tablet = 2131230746;
        public static final int common_google_play_services_install_title = 2131230747;
        public static final int common_google_play_services_invalid_account_text = 2131230748;
        public static final int common_google_play_services_invalid_account_title = 2131230749;
        public static final int common_google_play_services_network_error_text = 2131230750;
        public static final int common_google_play_services_network_error_title = 2131230751;
        public static final int common_google_play_services_notification_ticker = 2131230752;
        public static final int common_google_play_services_restricted_profile_text = 2131230753;
        public static final int common_google_play_services_restricted_profile_title = 2131230754;
        public static final int common_google_play_services_sign_in_failed_text = 2131230755;
        public static final int common_google_play_services_sign_in_failed_title = 2131230756;
        public static final int common_google_play_services_unknown_issue = 2131230757;
        public static final int common_google_play_services_unsupported_text = 2131230758;
        public static final int common_google_play_services_unsupported_title = 2131230759;
        public static final int common_google_play_services_update_button = 2131230760;
        public static final int common_google_play_services_update_text = 2131230761;
        public static final int common_google_play_services_update_title = 2131230762;
        public static final int common_google_play_services_updating_text = 2131230763;
        public static final int common_google_play_services_updating_title = 2131230764;
        public static final int common_google_play_services_wear_update_text = 2131230765;
        public static final int common_open_on_phone = 2131230766;
        public static final int common_signin_button_text = 2131230767;
        public static final int common_signin_button_text_long = 2131230768;
        public static final int deep_link_host = 2131230900;
        public static final int gcm_project_id = 2131230962;
        public static final int notification_accepted_your_follow_request = 2131231021;
        public static final int notification_added = 2131231022;
        public static final int notification_added_you_to_a_chat = 2131231023;
        public static final int notification_confirmed = 2131231025;
        public static final int notification_confirmed_their_pinpoint = 2131231026;
        public static final int notification_confirmed_your_pinpoint = 2131231027;
        public static final int notification_count_button = 2131231028;
        public static final int notification_is_now_following_you = 2131231029;
        public static final int notification_people_to_a_chat = 2131231030;
        public static final int notification_pinpoint = 2131231031;
        public static final int notification_pinpointed_a_location = 2131231032;
        public static final int notification_pressed = 2131231033;
        public static final int notification_pressed_their_count_button = 2131231034;
        public static final int notification_pressed_their_vote_button = 2131231035;
        public static final int notification_pressed_your_count_button = 2131231036;
        public static final int notification_pressed_your_vote_button = 2131231037;
        public static final int notification_sent_you_a_button = 2131231038;
        public static final int notification_sent_you_a_link = 2131231039;
        public static final int notification_sent_you_a_sticker = 2131231040;
        public static final int notification_sent_you_a_yubl = 2131231041;
        public static final int notification_shared_their_whereabouts = 2131231042;
        public static final int notification_starred_your_yubl = 2131231043;
        public static final int notification_to_a_chat = 2131231044;
        public static final int notification_vote_button = 2131231046;
        public static final int notification_wants_to_follow_you = 2131231047;
        public static final int notification_wants_your_vote = 2131231048;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
            2130772167,
            2130772168,
            2130772169
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
            2130772235,
            2130772236,
            2130772237
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
