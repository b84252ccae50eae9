package com.valdavik.myapplication;

public final class R {
    private R() {}

    public static final class layout {
        public static final int activity_add_cow = 2131558428;
        public static final int activity_ai = 2131558429;
        public static final int activity_calving = 2131558430;
        public static final int activity_cow_profile = 2131558431;
        public static final int activity_edit_cow = 2131558432;
        public static final int activity_home = 2131558433;
        public static final int activity_login = 2131558434;
        public static final int activity_other = 2131558435;
        public static final int activity_registration = 2131558436;
        public static final int activity_reminder = 2131558437;
        public static final int activity_vet = 2131558438;
        public static final int activity_vet_check = 2131558439;
        public static final int item_reminder = 2131558456;
        public static final int toolbar_layout = 2131558540;

        private layout() {}
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int colorAccent = 2131099695;
        public static final int primary_color = 2131100231;
        public static final int purple_200 = 2131100240;
        public static final int purple_500 = 2131100241;
        public static final int purple_700 = 2131100242;
        public static final int teal_200 = 2131100256;
        public static final int teal_700 = 2131100257;
        public static final int white = 2131100263;

        private color() {}
    }

    public static final class style {
        public static final int Bold16spText = 2131951885;
        public static final int DailyTotalText = 2131951889;
        public static final int EditTextStyle = 2131951890;
        public static final int MyCustomTheme = 2131951911;
        public static final int Theme_MyMuhoho = 2131952230;

        private style() {}
    }

    public static final class string {
        public static final int app_name = 2131886108;
        public static final int btn_submit = 2131886112;
        public static final int default_web_client_id = 2131886136;
        public static final int error_loading_data = 2131886138;
        public static final int gcm_defaultSenderId = 2131886142;
        public static final int google_api_key = 2131886143;
        public static final int google_app_id = 2131886144;
        public static final int google_crash_reporting_api_key = 2131886145;
        public static final int google_storage_bucket = 2131886146;
        public static final int hint_ai_date = 2131886148;
        public static final int hint_birth_weight = 2131886149;
        public static final int hint_bull_code = 2131886150;
        public static final int hint_dam = 2131886151;
        public static final int hint_dob = 2131886152;
        public static final int hint_last_calving = 2131886153;
        public static final int hint_name = 2131886154;
        public static final int hint_no_lactations = 2131886155;
        public static final int milk_report_button = 2131886194;
        public static final int project_id = 2131886236;
        public static final int save_button = 2131886237;
        public static final int select_date_button = 2131886239;
        public static final int toast_cow_added = 2131886241;
        public static final int toast_failed_to_add_cow = 2131886242;
        public static final int toast_fill_required_fields = 2131886243;
        public static final int toast_no_internet = 2131886244;

        private string() {}
    }

    public static final class drawable {
        public static final int add = 2131230806;
        public static final int black = 2131230809;
        public static final int blue = 2131230810;
        public static final int chat = 2131230819;
        public static final int cow = 2131230839;
        public static final int cow6 = 2131230840;
        public static final int cow_container_background = 2131230841;
        public static final int cow_profile_background = 2131230842;
        public static final int divider = 2131230848;
        public static final int green = 2131230851;
        public static final int ic_add_cow = 2131230852;
        public static final int ic_calving = 2131230853;
        public static final int ic_insemination = 2131230855;
        public static final int ic_insemination2 = 2131230856;
        public static final int ic_launcher_background = 2131230858;
        public static final int ic_launcher_foreground = 2131230859;
        public static final int ic_my_herd = 2131230867;
        public static final int ic_playstore_icon = 2131230868;
        public static final int mix = 2131230887;
        public static final int my_cows_button_background = 2131230898;
        public static final int notify22 = 2131230911;
        public static final int notify3 = 2131230912;
        public static final int red = 2131230914;
        public static final int reminder_item_background = 2131230915;
        public static final int rounded_black_border = 2131230916;
        public static final int rounded_button_background = 2131230917;
        public static final int share = 2131230918;
        public static final int sms4 = 2131230919;
        public static final int white = 2131230924;

        private drawable() {}
    }

    public static final class id {
        public static final int action_search = 2131361857;
        public static final int add_cow_button = 2131361862;
        public static final int btn_date_picker = 2131361885;
        public static final int btn_save = 2131361886;
        public static final int btn_submit = 2131361887;
        public static final int btn_update = 2131361888;
        public static final int buttonLogin = 2131361889;
        public static final int buttonLogout = 2131361890;
        public static final int buttonRegister = 2131361892;
        public static final int buttonRequestApproval = 2131361893;
        public static final int calves_count = 2131361894;
        public static final int chat_button = 2131361904;
        public static final int chat_layout = 2131361905;
        public static final int cow_profile_layout = 2131361929;
        public static final int dry_count = 2131361961;
        public static final int editTextEmail = 2131361965;
        public static final int editTextFirstName = 2131361966;
        public static final int editTextKvbNumber = 2131361967;
        public static final int editTextLastName = 2131361968;
        public static final int editTextPassword = 2131361969;
        public static final int editTextPhone = 2131361970;
        public static final int editText_bullname = 2131361971;
        public static final int editText_cowname = 2131361972;
        public static final int editText_date = 2131361973;
        public static final int editText_firstname = 2131361974;
        public static final int editText_mobile = 2131361975;
        public static final int editText_price = 2131361976;
        public static final int et_ai_date = 2131361986;
        public static final int et_birth_weight = 2131361987;
        public static final int et_bull_code = 2131361988;
        public static final int et_dam = 2131361989;
        public static final int et_dob = 2131361990;
        public static final int et_last_calving = 2131361991;
        public static final int et_name = 2131361992;
        public static final int et_no_lact = 2131361993;
        public static final int farm_text = 2131361998;
        public static final int farming = 2131361999;
        public static final int footer_buttons_layout = 2131362012;
        public static final int heifers_count = 2131362025;
        public static final int icon_layout = 2131362032;
        public static final int income_count = 2131362038;
        public static final int layout_add_cow = 2131362048;
        public static final int layout_calving = 2131362049;
        public static final int layout_dry = 2131362050;
        public static final int layout_insemination = 2131362051;
        public static final int layout_reminders = 2131362052;
        public static final int left_icon = 2131362055;
        public static final int milking_count = 2131362086;
        public static final int missing_cow = 2131362088;
        public static final int month_count = 2131362089;
        public static final int my_cows_button = 2131362121;
        public static final int my_cows_title = 2131362122;
        public static final int radio_P_dtestnegative = 2131362158;
        public static final int radio_P_dtestpositive = 2131362159;
        public static final int radio_cowaborted = 2131362160;
        public static final int radio_dry = 2131362161;
        public static final int radio_group_cow_name = 2131362162;
        public static final int radio_group_field = 2131362163;
        public static final int recyclerView = 2131362166;
        public static final int reminder_description = 2131362167;
        public static final int reminder_name = 2131362168;
        public static final int reminder_switch = 2131362169;
        public static final int right_icon = 2131362173;
        public static final int share_button = 2131362200;
        public static final int share_layout = 2131362201;
        public static final int sms_balance = 2131362209;
        public static final int spinnerCounty = 2131362216;
        public static final int spinner_cow_status2 = 2131362217;
        public static final int spinner_pdtest = 2131362218;
        public static final int spinner_repeat = 2131362219;
        public static final int submit_button = 2131362240;
        public static final int textViewCounty = 2131362266;
        public static final int textViewEmail = 2131362267;
        public static final int textViewFirstName = 2131362268;
        public static final int textViewForgotPassword = 2131362269;
        public static final int textViewInstructions = 2131362270;
        public static final int textViewLastName = 2131362271;
        public static final int textViewLogin = 2131362272;
        public static final int textViewPassword = 2131362273;
        public static final int textViewPhone = 2131362274;
        public static final int textViewRegister = 2131362275;
        public static final int textViewVetStatus = 2131362276;
        public static final int text_repeat_description = 2131362280;
        public static final int toolbar = 2131362292;
        public static final int toolbar_title = 2131362293;
        public static final int total_count = 2131362296;
        public static final int update = 2131362310;
        public static final int update2 = 2131362311;

        private id() {}
    }

    public static final class array {
        public static final int edit_fields = 2130903040;
        public static final int months_array = 2130903041;
        public static final int spinner_cow_status = 2130903042;
        public static final int spinner_pdtest = 2130903043;
        public static final int spinner_pdtest_options = 2130903044;

        private array() {}
    }

    public static final class menu {
        public static final int menu_catalogue = 2131623936;

        private menu() {}
    }

    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;

        private xml() {}
    }

    public static final class font {
        public static final int custom_font = 2131296256;
        public static final int font = 2131296257;
        public static final int your_custom_font = 2131296258;

        private font() {}
    }
    public static final class dimen {
        public static final int cow_layout_margin_bottom = 2131165278;
        public static final int cow_name_text_size = 2131165279;
        public static final int volume_margin_right = 2131165778;
        public static final int volume_text_size = 2131165779;

        private dimen(){}
    }
    public static final class mipmap {
        public static final int ic_add_cow = 2131689472;
        public static final int ic_calving = 2131689473;
        public static final int ic_launcher = 2131689474;
        public static final int ic_launcher_round = 2131689475;
        public static final int ic_placeholder = 2131689476;

        private mipmap() {}
    }
}
