package com.alvovan.dom;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130771968;
        public static final int cardCornerRadius = 2130771969;
        public static final int cardElevation = 2130771970;
        public static final int cardMaxElevation = 2130771971;
        public static final int cardPreventCornerOverlap = 2130771973;
        public static final int cardUseCompatPadding = 2130771972;
        public static final int com_facebook_auxiliary_view_position = 2130771983;
        public static final int com_facebook_confirm_logout = 2130771985;
        public static final int com_facebook_foreground_color = 2130771979;
        public static final int com_facebook_horizontal_alignment = 2130771984;
        public static final int com_facebook_is_cropped = 2130771990;
        public static final int com_facebook_login_text = 2130771986;
        public static final int com_facebook_logout_text = 2130771987;
        public static final int com_facebook_object_id = 2130771980;
        public static final int com_facebook_object_type = 2130771981;
        public static final int com_facebook_preset_size = 2130771989;
        public static final int com_facebook_style = 2130771982;
        public static final int com_facebook_tooltip_mode = 2130771988;
        public static final int contentPadding = 2130771974;
        public static final int contentPaddingBottom = 2130771978;
        public static final int contentPaddingLeft = 2130771975;
        public static final int contentPaddingRight = 2130771976;
        public static final int contentPaddingTop = 2130771977;

        public attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131034113;
        public static final int cardview_light_background = 2131034112;
        public static final int cardview_shadow_end_color = 2131034115;
        public static final int cardview_shadow_start_color = 2131034114;
        public static final int com_facebook_blue = 2131034126;
        public static final int com_facebook_button_background_color = 2131034127;
        public static final int com_facebook_button_background_color_disabled = 2131034128;
        public static final int com_facebook_button_background_color_focused = 2131034129;
        public static final int com_facebook_button_background_color_focused_disabled = 2131034130;
        public static final int com_facebook_button_background_color_pressed = 2131034131;
        public static final int com_facebook_button_background_color_selected = 2131034132;
        public static final int com_facebook_button_border_color_focused = 2131034133;
        public static final int com_facebook_button_login_silver_background_color = 2131034134;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131034135;
        public static final int com_facebook_button_send_background_color = 2131034136;
        public static final int com_facebook_button_send_background_color_pressed = 2131034137;
        public static final int com_facebook_button_text_color = 2131034144;
        public static final int com_facebook_device_auth_text = 2131034138;
        public static final int com_facebook_likeboxcountview_border_color = 2131034139;
        public static final int com_facebook_likeboxcountview_text_color = 2131034140;
        public static final int com_facebook_likeview_text_color = 2131034141;
        public static final int com_facebook_messenger_blue = 2131034142;
        public static final int com_facebook_send_button_text_color = 2131034145;
        public static final int com_facebook_share_button_text_color = 2131034143;
        public static final int common_action_bar_splitter = 2131034125;
        public static final int common_signin_btn_dark_text_default = 2131034116;
        public static final int common_signin_btn_dark_text_disabled = 2131034118;
        public static final int common_signin_btn_dark_text_focused = 2131034119;
        public static final int common_signin_btn_dark_text_pressed = 2131034117;
        public static final int common_signin_btn_default_background = 2131034124;
        public static final int common_signin_btn_light_text_default = 2131034120;
        public static final int common_signin_btn_light_text_disabled = 2131034122;
        public static final int common_signin_btn_light_text_focused = 2131034123;
        public static final int common_signin_btn_light_text_pressed = 2131034121;

        public color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int cardview_compat_inset_shadow = 2131099652;
        public static final int cardview_default_elevation = 2131099651;
        public static final int cardview_default_radius = 2131099650;
        public static final int com_facebook_auth_dialog_corner_radius = 2131099653;
        public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131099654;
        public static final int com_facebook_button_corner_radius = 2131099655;
        public static final int com_facebook_likeboxcountview_border_radius = 2131099656;
        public static final int com_facebook_likeboxcountview_border_width = 2131099657;
        public static final int com_facebook_likeboxcountview_caret_height = 2131099658;
        public static final int com_facebook_likeboxcountview_caret_width = 2131099659;
        public static final int com_facebook_likeboxcountview_text_padding = 2131099660;
        public static final int com_facebook_likeboxcountview_text_size = 2131099661;
        public static final int com_facebook_likeview_edge_padding = 2131099662;
        public static final int com_facebook_likeview_internal_padding = 2131099663;
        public static final int com_facebook_likeview_text_size = 2131099664;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131099665;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131099666;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131099667;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131099668;
        public static final int com_facebook_share_button_padding_bottom = 2131099669;
        public static final int com_facebook_share_button_padding_left = 2131099670;
        public static final int com_facebook_share_button_padding_right = 2131099671;
        public static final int com_facebook_share_button_padding_top = 2131099672;
        public static final int com_facebook_share_button_text_size = 2131099673;
        public static final int com_facebook_tooltip_horizontal_padding = 2131099674;


        public dimen() {
        }
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int bg_change_pwd = 2130837506;
        public static final int bg_login_email = 2130837507;
        public static final int bg_main = 2130837508;
        public static final int bg_main_container = 2130837509;
        public static final int bg_popup = 2130837510;
        public static final int bg_popup_coming_soon = 2130837511;
        public static final int bg_register_email = 2130837512;
        public static final int box = 2130837513;
        public static final int box2 = 2130837514;
        public static final int box3 = 2130837515;
        public static final int box_announcement = 2130837516;
        public static final int box_community = 2130837517;
        public static final int box_community_container = 2130837518;
        public static final int box_event = 2130837519;
        public static final int box_inbox = 2130837520;
        public static final int box_message = 2130837521;
        public static final int box_profile = 2130837522;
        public static final int box_support = 2130837523;
        public static final int box_topup = 2130837524;
        public static final int btn_bind_email = 2130837525;
        public static final int btn_bind_phone = 2130837526;
        public static final int btn_cancel = 2130837527;
        public static final int btn_close = 2130837528;
        public static final int btn_close2 = 2130837529;
        public static final int btn_community_facebook = 2130837530;
        public static final int btn_community_fanpage = 2130837531;
        public static final int btn_community_instagram = 2130837532;
        public static final int btn_community_line = 2130837533;
        public static final int btn_confirm = 2130837534;
        public static final int btn_confirm_forgot_password = 2130837535;
        public static final int btn_home_announcement = 2130837536;
        public static final int btn_home_community = 2130837537;
        public static final int btn_home_event = 2130837538;
        public static final int btn_home_profile = 2130837539;
        public static final int btn_home_support = 2130837540;
        public static final int btn_home_topup = 2130837541;
        public static final int btn_logout_no = 2130837542;
        public static final int btn_logout_yes = 2130837543;
        public static final int btn_ok = 2130837544;
        public static final int btn_profile_change_pwd = 2130837545;
        public static final int btn_profile_email = 2130837546;
        public static final int btn_profile_fb = 2130837547;
        public static final int btn_profile_forgot_pwd = 2130837548;
        public static final int btn_profile_logout = 2130837549;
        public static final int btn_profile_phone = 2130837550;
        public static final int btn_show_register_email = 2130837551;
        public static final int btn_support_inbox = 2130837552;
        public static final int btn_support_message = 2130837553;
        public static final int btn_support_send = 2130837554;
        public static final int carousel_btn_left = 2130837555;
        public static final int carousel_btn_right = 2130837556;
        public static final int carousel_dot_default = 2130837557;
        public static final int carousel_dot_selected = 2130837558;
        public static final int com_facebook_auth_dialog_background = 2130837559;
        public static final int com_facebook_auth_dialog_cancel_background = 2130837560;
        public static final int com_facebook_auth_dialog_header_background = 2130837561;
        public static final int com_facebook_button_background = 2130837562;
        public static final int com_facebook_button_icon = 2130837563;
        public static final int com_facebook_button_icon_blue = 2130837564;
        public static final int com_facebook_button_icon_white = 2130837565;
        public static final int com_facebook_button_like_background = 2130837566;
        public static final int com_facebook_button_like_icon_selected = 2130837567;
        public static final int com_facebook_button_login_silver_background = 2130837568;
        public static final int com_facebook_button_send_background = 2130837569;
        public static final int com_facebook_button_send_icon_blue = 2130837570;
        public static final int com_facebook_button_send_icon_white = 2130837571;
        public static final int com_facebook_close = 2130837572;
        public static final int com_facebook_favicon_white = 2130837573;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837574;
        public static final int com_facebook_profile_picture_blank_square = 2130837575;
        public static final int com_facebook_send_button_icon = 2130837576;
        public static final int com_facebook_tooltip_black_background = 2130837577;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837578;
        public static final int com_facebook_tooltip_black_topnub = 2130837579;
        public static final int com_facebook_tooltip_black_xout = 2130837580;
        public static final int com_facebook_tooltip_blue_background = 2130837581;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837582;
        public static final int com_facebook_tooltip_blue_topnub = 2130837583;
        public static final int com_facebook_tooltip_blue_xout = 2130837584;
        public static final int email_bind_info = 2130837585;
        public static final int email_btn_1 = 2130837586;
        public static final int facebook_btn_1 = 2130837587;
        public static final int forgot_password_info = 2130837588;
        public static final int form_change_password = 2130837589;
        public static final int form_email_bind = 2130837590;
        public static final int form_forgot_password = 2130837591;
        public static final int form_input_profile = 2130837592;
        public static final int form_phone_bind = 2130837593;
        public static final int guest_btn_1 = 2130837594;
        public static final int guest_btn_2 = 2130837595;
        public static final int ic_launcher = 2130837596;
        public static final int in_permission_bg = 2130837597;
        public static final int logout_info = 2130837598;
        public static final int messenger_bubble_large_blue = 2130837599;
        public static final int messenger_bubble_large_white = 2130837600;
        public static final int messenger_bubble_small_blue = 2130837601;
        public static final int messenger_bubble_small_white = 2130837602;
        public static final int messenger_button_blue_bg_round = 2130837603;
        public static final int messenger_button_blue_bg_selector = 2130837604;
        public static final int messenger_button_send_round_shadow = 2130837605;
        public static final int messenger_button_white_bg_round = 2130837606;
        public static final int messenger_button_white_bg_selector = 2130837607;
        public static final int new_form_do = 2130837608;
        public static final int ok_btn = 2130837609;
        public static final int phone_bind_info = 2130837610;
        public static final int phone_btn_1 = 2130837611;
        public static final int phone_btn_2 = 2130837612;
        public static final int sdk_button_3claws = 2130837613;
        public static final int server_time_container = 2130837614;

        public drawable() {
        }
    }

    public static final class id {
        public static final int automatic = 2131361804;
        public static final int bottom = 2131361798;
        public static final int box_count = 2131361795;
        public static final int btn_agreement_ok = 2131361851;
        public static final int btn_announcement_left = 2131361812;
        public static final int btn_announcement_right = 2131361813;
        public static final int btn_change_password_close = 2131361903;
        public static final int btn_change_password_confirm = 2131361902;
        public static final int btn_community_facebook = 2131361827;
        public static final int btn_community_fanpage = 2131361828;
        public static final int btn_community_instagram = 2131361829;
        public static final int btn_community_line = 2131361830;
        public static final int btn_event_left = 2131361833;
        public static final int btn_event_right = 2131361834;
        public static final int btn_forgot_password_close = 2131361908;
        public static final int btn_forgot_password_confirm = 2131361907;
        public static final int btn_get_code = 2131361872;
        public static final int btn_get_code_close = 2131361870;
        public static final int btn_guess_alert_cancel = 2131361854;
        public static final int btn_guess_alert_ok = 2131361855;
        public static final int btn_login_email = 2131361842;
        public static final int btn_login_email_close = 2131361837;
        public static final int btn_login_facebook = 2131361844;
        public static final int btn_login_guest = 2131361846;
        public static final int btn_login_phone_close = 2131361857;
        public static final int btn_login_phone_confirm = 2131361864;
        public static final int btn_login_phone_get_code = 2131361863;
        public static final int btn_login_phone_get_password = 2131361860;
        public static final int btn_login_phone_register = 2131361865;
        public static final int btn_login_prodigy = 2131361845;
        public static final int btn_logout_close = 2131361935;
        public static final int btn_logout_no = 2131361934;
        public static final int btn_logout_yes = 2131361933;
        public static final int btn_main_container_announce = 2131361881;
        public static final int btn_main_container_close = 2131361874;
        public static final int btn_main_container_community = 2131361887;
        public static final int btn_main_container_event = 2131361878;
        public static final int btn_main_container_profile = 2131361890;
        public static final int btn_main_container_support = 2131361884;
        public static final int btn_main_container_topup = 2131361893;
        public static final int btn_profile_change_password = 2131361924;
        public static final int btn_profile_email = 2131361917;
        public static final int btn_profile_email_bind = 2131361930;
        public static final int btn_profile_facebook_bind = 2131361923;
        public static final int btn_profile_logout = 2131361931;
        public static final int btn_profile_name_ok = 2131361913;
        public static final int btn_profile_name_rename = 2131361914;
        public static final int btn_profile_phone = 2131361921;
        public static final int btn_profile_profpic = 2131361910;
        public static final int btn_promo_close = 2131361947;
        public static final int btn_promo_left = 2131361950;
        public static final int btn_promo_right = 2131361951;
        public static final int btn_register_email = 2131361957;
        public static final int btn_register_email_close = 2131361953;
        public static final int btn_show_register_email = 2131361843;
        public static final int btn_support_inbox = 2131361960;
        public static final int btn_support_send = 2131361959;
        public static final int btn_support_send_cancel = 2131361967;
        public static final int btn_support_send_message = 2131361968;
        public static final int btn_verify_email = 2131361940;
        public static final int btn_verify_email_close = 2131361941;
        public static final int btn_verify_phone = 2131361945;
        public static final int btn_verify_phone_close = 2131361946;
        public static final int button = 2131361796;
        public static final int cancel_button = 2131361820;
        public static final int cbox_tocpp = 2131361847;
        public static final int center = 2131361801;
        public static final int com_facebook_body_frame = 2131361822;
        public static final int com_facebook_button_xout = 2131361824;
        public static final int com_facebook_device_auth_instructions = 2131361817;
        public static final int com_facebook_device_dialog_title = 2131361816;
        public static final int com_facebook_fragment_container = 2131361815;
        public static final int com_facebook_login_activity_progress_bar = 2131361821;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131361826;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131361825;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131361823;
        public static final int confirmation_code = 2131361818;
        public static final int display_always = 2131361805;
        public static final int dots_announcement = 2131361811;
        public static final int dots_event = 2131361832;
        public static final int dots_promo = 2131361949;
        public static final int etxt_change_password_confirm = 2131361901;
        public static final int etxt_change_password_new = 2131361900;
        public static final int etxt_change_password_old = 2131361899;
        public static final int etxt_confirm_email = 2131361906;
        public static final int etxt_email = 2131361905;
        public static final int etxt_get_code = 2131361871;
        public static final int etxt_login_email = 2131361838;
        public static final int etxt_login_email_password = 2131361839;
        public static final int etxt_login_password = 2131361841;
        public static final int etxt_login_phone_number = 2131361859;
        public static final int etxt_login_phone_password = 2131361862;
        public static final int etxt_profile_email = 2131361916;
        public static final int etxt_profile_name = 2131361912;
        public static final int etxt_profile_phone = 2131361920;
        public static final int etxt_register_email = 2131361954;
        public static final int etxt_register_email_confirm_password = 2131361956;
        public static final int etxt_register_email_password = 2131361955;
        public static final int etxt_role_id = 2131361925;
        public static final int etxt_support_send_content = 2131361965;
        public static final int etxt_support_send_subject = 2131361964;
        public static final int etxt_user_id = 2131361926;
        public static final int etxt_verify_email = 2131361937;
        public static final int etxt_verify_password = 2131361938;
        public static final int etxt_verify_password_confirm = 2131361939;
        public static final int etxt_verify_phone = 2131361944;
        public static final int img_announcement_pager_item = 2131361814;
        public static final int img_event_pager_item = 2131361835;
        public static final int img_login_phone_close = 2131361856;
        public static final int img_main_container_announce = 2131361880;
        public static final int img_main_container_community = 2131361886;
        public static final int img_main_container_event = 2131361877;
        public static final int img_main_container_profile = 2131361889;
        public static final int img_main_container_support = 2131361883;
        public static final int img_main_container_topup = 2131361892;
        public static final int img_profile_profpic = 2131361909;
        public static final int img_promo_pager_item = 2131361952;
        public static final int inline = 2131361799;
        public static final int large = 2131361807;
        public static final int layout_agreement = 2131361849;
        public static final int layout_change_password = 2131361898;
        public static final int layout_forgot_password = 2131361904;
        public static final int layout_get_code = 2131361869;
        public static final int layout_guess_alert = 2131361852;
        public static final int layout_login_phone_message = 2131361867;
        public static final int layout_login_phone_password = 2131361861;
        public static final int layout_logout = 2131361932;
        public static final int layout_main_container_frag_page = 2131361896;
        public static final int layout_profile_server_time = 2131361928;
        public static final int layout_support_btngroup = 2131361958;
        public static final int layout_support_inbox = 2131361969;
        public static final int layout_support_inbox_container = 2131361970;
        public static final int layout_support_inbox_message = 2131361973;
        public static final int layout_support_send = 2131361961;
        public static final int layout_support_send_container = 2131361962;
        public static final int layout_verify_email = 2131361936;
        public static final int layout_verify_phone = 2131361942;
        public static final int left = 2131361802;
        public static final int list_support_inbox = 2131361971;
        public static final int messenger_send_button = 2131361897;
        public static final int never_display = 2131361806;
        public static final int normal = 2131361808;
        public static final int open_graph = 2131361792;
        public static final int page = 2131361793;
        public static final int pager_announcement = 2131361810;
        public static final int pager_event = 2131361831;
        public static final int pager_promo = 2131361948;
        public static final int permission = 2131361836;
        public static final int progress_bar = 2131361819;
        public static final int right = 2131361803;
        public static final int small = 2131361809;
        public static final int spin_login_phone_number = 2131361858;
        public static final int spin_support_category = 2131361963;
        public static final int spin_verify_phone = 2131361943;
        public static final int standard = 2131361797;
        public static final int top = 2131361800;
        public static final int tv_description = 2131361927;
        public static final int tv_forgot_password = 2131361840;
        public static final int txt_agreement = 2131361850;
        public static final int txt_get_code_message = 2131361873;
        public static final int txt_guess_alert = 2131361853;
        public static final int txt_login_phone_forgot = 2131361866;
        public static final int txt_login_phone_message = 2131361868;
        public static final int txt_profile_email = 2131361915;
        public static final int txt_profile_name = 2131361911;
        public static final int txt_profile_phone = 2131361919;
        public static final int txt_profile_server_time = 2131361929;
        public static final int txt_profile_verify_email = 2131361918;
        public static final int txt_profile_verify_phone = 2131361922;
        public static final int txt_support_inbox_content = 2131361977;
        public static final int txt_support_inbox_empty = 2131361972;
        public static final int txt_support_inbox_subject = 2131361976;
        public static final int txt_support_inbox_subject_time = 2131361979;
        public static final int txt_support_inbox_subject_title = 2131361978;
        public static final int txt_support_inbox_threads_content = 2131361982;
        public static final int txt_support_inbox_threads_time = 2131361981;
        public static final int txt_support_inbox_threads_user = 2131361980;
        public static final int txt_support_inbox_time = 2131361975;
        public static final int txt_support_inbox_user = 2131361974;
        public static final int txt_support_send_error = 2131361966;
        public static final int txt_tocpp = 2131361848;
        public static final int unknown = 2131361794;
        public static final int viewdiv_main_container_announce = 2131361882;
        public static final int viewdiv_main_container_community = 2131361888;
        public static final int viewdiv_main_container_event = 2131361879;
        public static final int viewdiv_main_container_left = 2131361875;
        public static final int viewdiv_main_container_nav = 2131361895;
        public static final int viewdiv_main_container_profile = 2131361891;
        public static final int viewdiv_main_container_support = 2131361885;
        public static final int viewdiv_main_container_top = 2131361876;
        public static final int viewdiv_main_container_topup = 2131361894;

        public id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;

        public integer() {
        }
    }

    public static final class layout {
        public static final int announcement_fragment = 2130903040;
        public static final int announcement_list_view = 2130903041;
        public static final int announcement_pager_item = 2130903042;
        public static final int com_facebook_activity_layout = 2130903043;
        public static final int com_facebook_device_auth_dialog_fragment = 2130903044;
        public static final int com_facebook_login_fragment = 2130903045;
        public static final int com_facebook_tooltip_bubble = 2130903046;
        public static final int community_fragment = 2130903047;
        public static final int event_fragment = 2130903048;
        public static final int event_list_view = 2130903049;
        public static final int event_pager_item = 2130903050;
        public static final int in_permission_activity = 2130903051;
        public static final int login_email_fragment = 2130903052;
        public static final int login_fragment = 2130903053;
        public static final int login_fragment_agreement_popup = 2130903054;
        public static final int login_fragment_guess_alert_popup = 2130903055;
        public static final int login_phone_fragment = 2130903056;
        public static final int login_phone_get_code_popup = 2130903057;
        public static final int main_container = 2130903058;
        public static final int main_container_fragment = 2130903059;
        public static final int messenger_button_send_blue_large = 2130903060;
        public static final int messenger_button_send_blue_round = 2130903061;
        public static final int messenger_button_send_blue_small = 2130903062;
        public static final int messenger_button_send_white_large = 2130903063;
        public static final int messenger_button_send_white_round = 2130903064;
        public static final int messenger_button_send_white_small = 2130903065;
        public static final int profile_change_password_popup = 2130903066;
        public static final int profile_forgot_pwd_popup = 2130903067;
        public static final int profile_fragment = 2130903068;
        public static final int profile_fragment_do = 2130903069;
        public static final int profile_logout_popup = 2130903070;
        public static final int profile_verify_email_popup = 2130903071;
        public static final int profile_verify_phone_popup = 2130903072;
        public static final int promo_fragment = 2130903073;
        public static final int promo_list_view = 2130903074;
        public static final int promo_pager_item = 2130903075;
        public static final int register_email_fragment = 2130903076;
        public static final int register_email_fragment_popup = 2130903077;
        public static final int support_fragment = 2130903078;
        public static final int support_subject_list_view = 2130903079;
        public static final int support_threads_list_view = 2130903080;

        public layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int com_facebook_device_auth_instructions = 2131165187;
        public static final int com_facebook_image_download_unknown_error = 2131165188;
        public static final int com_facebook_internet_permission_error_message = 2131165189;
        public static final int com_facebook_internet_permission_error_title = 2131165190;
        public static final int com_facebook_like_button_liked = 2131165191;
        public static final int com_facebook_like_button_not_liked = 2131165192;
        public static final int com_facebook_loading = 2131165193;
        public static final int com_facebook_loginview_cancel_action = 2131165194;
        public static final int com_facebook_loginview_log_in_button = 2131165195;
        public static final int com_facebook_loginview_log_in_button_long = 2131165196;
        public static final int com_facebook_loginview_log_out_action = 2131165197;
        public static final int com_facebook_loginview_log_out_button = 2131165198;
        public static final int com_facebook_loginview_logged_in_as = 2131165199;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131165200;
        public static final int com_facebook_send_button_text = 2131165201;
        public static final int com_facebook_share_button_text = 2131165202;
        public static final int com_facebook_tooltip_default = 2131165203;
        public static final int facebook_app_id = 2131165185;
        public static final int fb_login_protocol_scheme = 2131165186;
        public static final int messenger_send_button_text = 2131165204;

        public string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int Base_CardView = 2131230722;
        public static final int CardView = 2131230723;
        public static final int CardView_Dark = 2131230725;
        public static final int CardView_Light = 2131230724;
        public static final int MessengerButton = 2131230727;
        public static final int MessengerButtonText = 2131230734;
        public static final int MessengerButtonText_Blue = 2131230735;
        public static final int MessengerButtonText_Blue_Large = 2131230736;
        public static final int MessengerButtonText_Blue_Small = 2131230737;
        public static final int MessengerButtonText_White = 2131230738;
        public static final int MessengerButtonText_White_Large = 2131230739;
        public static final int MessengerButtonText_White_Small = 2131230740;
        public static final int MessengerButton_Blue = 2131230728;
        public static final int MessengerButton_Blue_Large = 2131230729;
        public static final int MessengerButton_Blue_Small = 2131230730;
        public static final int MessengerButton_White = 2131230731;
        public static final int MessengerButton_White_Large = 2131230732;
        public static final int MessengerButton_White_Small = 2131230733;
        public static final int com_facebook_auth_dialog = 2131230741;
        public static final int com_facebook_button = 2131230742;
        public static final int com_facebook_button_like = 2131230743;
        public static final int com_facebook_button_send = 2131230744;
        public static final int com_facebook_button_share = 2131230745;
        public static final int com_facebook_loginview_default_style = 2131230746;
        public static final int com_facebook_loginview_silver_style = 2131230747;
        public static final int dialog_theme = 2131230726;
        public static final int tooltip_bubble_text = 2131230748;

        public style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 12;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int[] CardView = {16843071, 16843072, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardUseCompatPadding, R.attr.cardPreventCornerOverlap, R.attr.contentPadding, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop, R.attr.contentPaddingBottom};
        public static final int[] com_facebook_like_view = {R.attr.com_facebook_foreground_color, R.attr.com_facebook_object_id, R.attr.com_facebook_object_type, R.attr.com_facebook_style, R.attr.com_facebook_auxiliary_view_position, R.attr.com_facebook_horizontal_alignment};
        public static final int[] com_facebook_login_view = {R.attr.com_facebook_confirm_logout, R.attr.com_facebook_login_text, R.attr.com_facebook_logout_text, R.attr.com_facebook_tooltip_mode};
        public static final int[] com_facebook_profile_picture_view = {R.attr.com_facebook_preset_size, R.attr.com_facebook_is_cropped};

        public styleable() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2130968576;

        public xml() {
        }
    }

    public R() {
    }
}
