package com.dralera.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int auth_card_bg = 2131034141;

        public static int auth_card_elevation = 2131034142;

        public static int auth_divider = 2131034143;

        public static int auth_forgot_link = 2131034144;

        public static int auth_input_bg = 2131034145;

        public static int auth_input_stroke = 2131034146;

        public static int auth_input_stroke_focused = 2131034147;

        public static int auth_text_primary = 2131034148;

        public static int auth_text_secondary = 2131034149;

        public static int auth_toggle_bg = 2131034150;

        public static int auth_toggle_selected = 2131034151;

        public static int auth_toggle_text = 2131034152;

        public static int black = 2131034157;

        public static int chat_bubble_received = 2131034176;

        public static int chat_bubble_sent = 2131034177;

        public static int primary = 2131034890;

        public static int primary_stroke = 2131034895;

        public static int subscription_inactive = 2131034906;

        public static int subscription_inactive_on_dark = 2131034907;

        public static int white = 2131034916;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_auth_card = 2131165305;

        public static int bg_auth_gradient = 2131165306;

        public static int bg_auth_toggle_container = 2131165307;

        public static int bg_auth_toggle_selected = 2131165308;

        public static int bg_auth_toggle_unselected = 2131165309;

        public static int bg_chat_bubble_received = 2131165310;

        public static int bg_chat_bubble_sent = 2131165311;

        public static int bg_message_input = 2131165312;

        public static int bg_referral_input = 2131165313;

        public static int ic_arrow_forward = 2131165352;

        public static int ic_bkash = 2131165353;

        public static int ic_google = 2131165362;

        public static int ic_nagad = 2131165375;

        public static int ic_subscription = 2131165380;
    }

    public static final class id {
        private id() {}

        public static int app_bar = 2131230802;

        public static int authModeToggle = 2131230806;

        public static int bottom_controls = 2131230818;

        public static int btnApplyReferral = 2131230828;

        public static int btnBack = 2131230829;

        public static int btnContinue = 2131230830;

        public static int btnCopyAmount = 2131230831;

        public static int btnCopyCode = 2131230832;

        public static int btnCopyWallet = 2131230833;

        public static int btnEmailAuth = 2131230834;

        public static int btnForgotPassword = 2131230835;

        public static int btnLogout = 2131230836;

        public static int btnModeSignIn = 2131230837;

        public static int btnModeSignUp = 2131230838;

        public static int btnRetryConfig = 2131230839;

        public static int btnRetryPlansEmpty = 2131230840;

        public static int btnSend = 2131230841;

        public static int btnShareLink = 2131230842;

        public static int btnSignIn = 2131230843;

        public static int btnSkip = 2131230844;

        public static int btnStartChat = 2131230845;

        public static int btnSubmit = 2131230846;

        public static int btnToggle = 2131230847;

        public static int btnVerify = 2131230848;

        public static int cardBkash = 2131230858;

        public static int cardInviteEarn = 2131230859;

        public static int cardLiveChat = 2131230860;

        public static int cardNagad = 2131230861;

        public static int cardPlan = 2131230862;

        public static int content_container = 2131230888;

        public static int content_main_root = 2131230889;

        public static int drawer_header_app_name = 2131230929;

        public static int drawer_header_subscription = 2131230930;

        public static int drawer_header_user = 2131230931;

        public static int drawer_layout = 2131230932;

        public static int emailPasswordCard = 2131230942;

        public static int etEmail = 2131230948;

        public static int etMessage = 2131230949;

        public static int etPassword = 2131230950;

        public static int etReferralCode = 2131230951;

        public static int etTransactionId = 2131230952;

        public static int fabCenter = 2131230956;

        public static int fabCreateTicket = 2131230957;

        public static int fabSearch = 2131230958;

        public static int fragmentContainer = 2131230973;

        public static int imgProviderLogo = 2131230999;

        public static int joystick = 2131231009;

        public static int layoutConfigError = 2131231014;

        public static int layoutConfigLoading = 2131231015;

        public static int layoutContent = 2131231016;

        public static int layoutPlansEmpty = 2131231017;

        public static int main_content_root = 2131231028;

        public static int mapView = 2131231029;

        public static int nav_home = 2131231089;

        public static int nav_invite_earn = 2131231090;

        public static int nav_logout = 2131231091;

        public static int nav_subscription = 2131231092;

        public static int nav_support = 2131231093;

        public static int nav_view = 2131231094;

        public static int planContainer = 2131231145;

        public static int progressVerify = 2131231150;

        public static int recyclerMessages = 2131231156;

        public static int recyclerTickets = 2131231157;

        public static int tilEmail = 2131231257;

        public static int tilPassword = 2131231258;

        public static int toolbar = 2131231264;

        public static int tvAmount = 2131231276;

        public static int tvConfigError = 2131231277;

        public static int tvConversationsLabel = 2131231278;

        public static int tvCoordinates = 2131231279;

        public static int tvInstructions = 2131231280;

        public static int tvInviteLink = 2131231281;

        public static int tvLatestRequestStatus = 2131231282;

        public static int tvMockStatus = 2131231283;

        public static int tvNoConversations = 2131231284;

        public static int tvNotice = 2131231285;

        public static int tvPlanLabel = 2131231286;

        public static int tvPlanPrice = 2131231287;

        public static int tvProviderTitle = 2131231288;

        public static int tvReferralCode = 2131231289;

        public static int tvSender = 2131231290;

        public static int tvStatus = 2131231291;

        public static int tvSubject = 2131231292;

        public static int tvSubscriptionBadge = 2131231293;

        public static int tvSubscriptionStatus = 2131231294;

        public static int tvText = 2131231295;

        public static int tvTime = 2131231296;

        public static int tvWaitingStatus = 2131231297;

        public static int tvWalletNumber = 2131231298;
    }

    public static final class layout {
        private layout() {}

        public static int activity_auth = 2131427356;

        public static int activity_blocked = 2131427357;

        public static int activity_invite = 2131427358;

        public static int activity_main = 2131427359;

        public static int activity_subscribe = 2131427360;

        public static int activity_support = 2131427361;

        public static int activity_support_chat = 2131427362;

        public static int content_main = 2131427366;

        public static int dialog_referral_code = 2131427383;

        public static int drawer_header = 2131427384;

        public static int fragment_bottom_sheet_payment_details = 2131427385;

        public static int fragment_bottom_sheet_payment_method = 2131427386;

        public static int fragment_support_list = 2131427387;

        public static int item_plan_card = 2131427390;

        public static int item_support_message = 2131427391;

        public static int item_support_message_received = 2131427392;

        public static int item_support_message_sent = 2131427393;

        public static int item_support_ticket = 2131427394;
    }

    public static final class menu {
        private menu() {}

        public static int drawer_menu = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_adaptive_back = 2131623937;

        public static int ic_launcher_adaptive_fore = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820576;

        public static int auth_debug_copied = 2131820578;

        public static int auth_debug_hint = 2131820579;

        public static int auth_email_hint = 2131820580;

        public static int auth_email_required = 2131820581;

        public static int auth_footer = 2131820582;

        public static int auth_forgot_enter_email = 2131820583;

        public static int auth_forgot_password = 2131820584;

        public static int auth_forgot_sent = 2131820585;

        public static int auth_or = 2131820586;

        public static int auth_password_hint = 2131820587;

        public static int auth_password_min = 2131820588;

        public static int auth_password_required = 2131820589;

        public static int auth_sign_in = 2131820590;

        public static int auth_sign_up = 2131820591;

        public static int auth_tagline = 2131820592;

        public static int back = 2131820593;

        public static int blocked_message = 2131820597;

        public static int blocked_title = 2131820598;

        public static int config_error_message = 2131820645;

        public static int default_web_client_id = 2131820648;

        public static int enable_mock_app = 2131820649;

        public static int gcm_defaultSenderId = 2131820672;

        public static int google_api_key = 2131820673;

        public static int google_app_id = 2131820674;

        public static int google_crash_reporting_api_key = 2131820675;

        public static int google_storage_bucket = 2131820676;

        public static int home = 2131820679;

        public static int invite_earn_already_referred = 2131820681;

        public static int invite_earn_apply = 2131820682;

        public static int invite_earn_copied = 2131820683;

        public static int invite_earn_copy = 2131820684;

        public static int invite_earn_enter_code = 2131820685;

        public static int invite_earn_instructions = 2131820686;

        public static int invite_earn_invalid_code = 2131820687;

        public static int invite_earn_self_referral = 2131820688;

        public static int invite_earn_share = 2131820689;

        public static int invite_earn_share_text = 2131820690;

        public static int invite_earn_share_title = 2131820691;

        public static int invite_earn_title = 2131820692;

        public static int invite_earn_your_code = 2131820693;

        public static int loading_plans = 2131820695;

        public static int logout = 2131820696;

        public static int mock_app_not_set = 2131820740;

        public static int navigation_drawer_close = 2131820804;

        public static int navigation_drawer_open = 2131820805;

        public static int not_signed_in = 2131820806;

        public static int payment_amount_bdt = 2131820813;

        public static int payment_amount_copied = 2131820814;

        public static int payment_amount_label = 2131820815;

        public static int payment_copy_amount = 2131820816;

        public static int payment_copy_wallet = 2131820817;

        public static int payment_instructions_text = 2131820818;

        public static int payment_instructions_title = 2131820819;

        public static int payment_merchant_label = 2131820820;

        public static int payment_merchant_name = 2131820821;

        public static int payment_method_bkash_desc = 2131820822;

        public static int payment_method_nagad_desc = 2131820823;

        public static int payment_method_subtitle = 2131820824;

        public static int payment_method_title = 2131820825;

        public static int payment_wallet_copied = 2131820826;

        public static int payment_wallet_label = 2131820827;

        public static int plan_30d = 2131820828;

        public static int plan_30d_price = 2131820829;

        public static int plan_3d = 2131820830;

        public static int plan_3d_price = 2131820831;

        public static int plan_7d = 2131820832;

        public static int plan_7d_price = 2131820833;

        public static int plans_not_configured = 2131820834;

        public static int premium_active_until = 2131820835;

        public static int project_id = 2131820836;

        public static int provider_bkash = 2131820837;

        public static int provider_nagad = 2131820838;

        public static int provider_other = 2131820839;

        public static int referral_dialog_hint = 2131820841;

        public static int referral_dialog_skip = 2131820842;

        public static int referral_dialog_submit = 2131820843;

        public static int referral_dialog_subtitle = 2131820844;

        public static int referral_dialog_title = 2131820845;

        public static int retry = 2131820846;

        public static int service_notification_channel = 2131820853;

        public static int service_notification_text = 2131820854;

        public static int service_notification_title = 2131820855;

        public static int sign_in_with_google = 2131820862;

        public static int sign_out = 2131820863;

        public static int start = 2131820865;

        public static int stop = 2131820868;

        public static int subscribe = 2131820869;

        public static int subscribe_activated = 2131820870;

        public static int subscribe_check_internet = 2131820871;

        public static int subscribe_connection_failed = 2131820872;

        public static int subscribe_continue = 2131820873;

        public static int subscribe_error = 2131820874;

        public static int subscribe_loading = 2131820875;

        public static int subscribe_login_again = 2131820876;

        public static int subscribe_network_error = 2131820877;

        public static int subscribe_rejected = 2131820878;

        public static int subscribe_request_failed = 2131820879;

        public static int subscribe_request_submitted = 2131820880;

        public static int subscribe_select_plan = 2131820881;

        public static int subscribe_server_error = 2131820882;

        public static int subscribe_server_try_later = 2131820883;

        public static int subscribe_service_unavailable = 2131820884;

        public static int subscribe_sign_in_required = 2131820885;

        public static int subscribe_status_active = 2131820886;

        public static int subscribe_status_none = 2131820887;

        public static int subscribe_submit = 2131820888;

        public static int subscribe_success = 2131820889;

        public static int subscribe_title = 2131820890;

        public static int subscribe_too_many_requests = 2131820891;

        public static int subscribe_transaction_hint = 2131820892;

        public static int subscribe_transaction_label = 2131820893;

        public static int subscribe_transaction_required = 2131820894;

        public static int subscribe_trx_already_used = 2131820895;

        public static int subscribe_unauthorized = 2131820896;

        public static int subscribe_verify = 2131820897;

        public static int subscribe_waiting = 2131820898;

        public static int subscribe_wallet_label = 2131820899;

        public static int subscription = 2131820900;

        public static int subscription_badge_active = 2131820901;

        public static int subscription_badge_active_1 = 2131820902;

        public static int subscription_badge_inactive = 2131820903;

        public static int subscription_expired = 2131820904;

        public static int subscription_expired_message = 2131820905;

        public static int subscription_free_expired = 2131820906;

        public static int support = 2131820907;

        public static int support_create_ticket = 2131820908;

        public static int support_live_chat_subtitle = 2131820909;

        public static int support_live_chat_title = 2131820910;

        public static int support_message_hint = 2131820911;

        public static int support_my_conversations = 2131820912;

        public static int support_no_tickets = 2131820913;

        public static int support_permission_denied = 2131820914;

        public static int support_send = 2131820915;

        public static int support_start_chat = 2131820916;

        public static int support_subject_hint = 2131820917;

        public static int support_submit = 2131820918;

        public static int support_ticket_created = 2131820919;

        public static int support_title = 2131820920;

        public static int support_type_message = 2131820921;

        public static int tap_to_set_location = 2131820922;

        public static int wallet_number_placeholder = 2131820925;
    }

    public static final class style {
        private style() {}

        public static int Theme_FakeGPS = 2131886631;

        public static int Theme_FakeGPS_Auth = 2131886632;

        public static int Widget_FakeGPS_Auth_TextInput = 2131886909;

        public static int Widget_FakeGPS_Auth_ToggleButton = 2131886910;
    }
}
