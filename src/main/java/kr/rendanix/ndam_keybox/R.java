package kr.rendanix.ndam_keybox;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int in_down = 0x7f01001d;
        public static final int in_left = 0x7f01001e;
        public static final int in_right = 0x7f01001f;
        public static final int in_up = 0x7f010020;
        public static final int out_down = 0x7f010030;
        public static final int out_left = 0x7f010031;
        public static final int out_right = 0x7f010032;
        public static final int out_up = 0x7f010033;
        public static final int shake = 0x7f010034;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 0x7f050021;
        public static final int blk_to_org = 0x7f050022;
        public static final int ic_app_230502_bg = 0x7f05006c;
        public static final int mBlack = 0x7f050220;
        public static final int mBlue = 0x7f050221;
        public static final int mBrightGray = 0x7f050222;
        public static final int mGray = 0x7f050223;
        public static final int mLineGray = 0x7f050224;
        public static final int mOrange = 0x7f050225;
        public static final int mYellow = 0x7f050226;
        public static final int org_to_blk = 0x7f050304;
        public static final int purple_200 = 0x7f05030d;
        public static final int purple_500 = 0x7f05030e;
        public static final int purple_700 = 0x7f05030f;
        public static final int teal_200 = 0x7f05031c;
        public static final int teal_700 = 0x7f05031d;
        public static final int white = 0x7f050320;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cusDP_10 = 0x7f06005d;
        public static final int cusDP_100 = 0x7f06005e;
        public static final int cusDP_120 = 0x7f06005f;
        public static final int cusDP_140 = 0x7f060060;
        public static final int cusDP_20 = 0x7f060061;
        public static final int cusDP_30 = 0x7f060062;
        public static final int cusDP_40 = 0x7f060063;
        public static final int cusDP_50 = 0x7f060064;
        public static final int cusDP_6 = 0x7f060065;
        public static final int cusDP_60 = 0x7f060066;
        public static final int cusDP_80 = 0x7f060067;
        public static final int cusSP_16 = 0x7f060068;
        public static final int cusSP_18 = 0x7f060069;
        public static final int cusSP_20 = 0x7f06006a;
        public static final int cusSP_24 = 0x7f06006b;
        public static final int cusSP_26 = 0x7f06006c;
        public static final int cusSP_30 = 0x7f06006d;
        public static final int cusSP_36 = 0x7f06006e;
        public static final int cusSP_40 = 0x7f06006f;
        public static final int cusSP_50 = 0x7f060070;
        public static final int cusSP_60 = 0x7f060071;
        public static final int cusTP_qrTop = 0x7f060072;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bord_blue_r20 = 0x7f070079;
        public static final int bord_gray_r20 = 0x7f07007a;
        public static final int bord_orange_r20 = 0x7f07007b;
        public static final int box_half_top = 0x7f07007c;
        public static final int btn_ok_r20 = 0x7f070081;
        public static final int ed_ok = 0x7f07009e;
        public static final int ic_close = 0x7f0700aa;
        public static final int ic_mic = 0x7f0700af;
        public static final int ic_refresh = 0x7f0700b4;
        public static final int img_a1_btn2 = 0x7f0700b6;
        public static final int img_a1_btn3 = 0x7f0700b7;
        public static final int img_car_thumb = 0x7f0700b8;
        public static final int img_intro_bg = 0x7f0700b9;
        public static final int img_intro_logo = 0x7f0700ba;
        public static final int img_logo = 0x7f0700bb;
        public static final int img_user_thumb = 0x7f0700bc;
        public static final int img_v = 0x7f0700bd;

        private drawable() {
        }
    }

    public static final class id {
        public static final int a0_layout = 0x7f08000e;
        public static final int a0_logo = 0x7f08000f;
        public static final int a0_ready = 0x7f080010;
        public static final int a1_btn1Msg = 0x7f080011;
        public static final int a1_btn1Title = 0x7f080012;
        public static final int a1_btn2Title = 0x7f080013;
        public static final int a1_btn3Msg = 0x7f080014;
        public static final int a1_btn3Title = 0x7f080015;
        public static final int a1_btnMain1 = 0x7f080016;
        public static final int a1_btnMain2 = 0x7f080017;
        public static final int a1_btnMain3 = 0x7f080018;
        public static final int a1_btnMain4 = 0x7f080019;
        public static final int a1_layout = 0x7f08001a;
        public static final int a1_ver = 0x7f08001b;
        public static final int a2_membersLayout = 0x7f08001c;
        public static final int a2_membersProgress = 0x7f08001d;
        public static final int a2_membersTimer = 0x7f08001e;
        public static final int a2_membersUserBox = 0x7f08001f;
        public static final int a2_qrCamBack = 0x7f080020;
        public static final int a2_qrCamFront = 0x7f080021;
        public static final int a2_qrReader = 0x7f080022;
        public static final int a2_storeName = 0x7f080023;
        public static final int a2_userName = 0x7f080024;
        public static final int a2_userPic = 0x7f080025;
        public static final int a2_userTel = 0x7f080026;
        public static final int a3_QRLayoutTop = 0x7f080027;
        public static final int a3_btn_voice = 0x7f080028;
        public static final int a3_edit = 0x7f080029;
        public static final int a3_edit_ok = 0x7f08002a;
        public static final int a3_ft9 = 0x7f08002b;
        public static final int a3_headLayout = 0x7f08002c;
        public static final int a3_qrCamBack = 0x7f08002d;
        public static final int a3_qrCamFront = 0x7f08002e;
        public static final int a3_qrCamGroup = 0x7f08002f;
        public static final int a3_qrReader = 0x7f080030;
        public static final int a3_resultBox = 0x7f080031;
        public static final int a3_resultLayout = 0x7f080032;
        public static final int a3_result_cnt = 0x7f080033;
        public static final int a3_rv = 0x7f080034;
        public static final int a3_scrView = 0x7f080035;
        public static final int a4_back = 0x7f080036;
        public static final int a4_btnBox = 0x7f080037;
        public static final int a4_carImg = 0x7f080038;
        public static final int a4_carKey = 0x7f080039;
        public static final int a4_carKeyBox = 0x7f08003a;
        public static final int a4_carMap = 0x7f08003b;
        public static final int a4_carMapBox = 0x7f08003c;
        public static final int a4_carMapTitle = 0x7f08003d;
        public static final int a4_carName = 0x7f08003e;
        public static final int a4_carNum = 0x7f08003f;
        public static final int a4_carStatus = 0x7f080040;
        public static final int a4_goHome = 0x7f080041;
        public static final int a4_keyMapTitle = 0x7f080042;
        public static final int a4_keySet1 = 0x7f080043;
        public static final int a4_keySet2 = 0x7f080044;
        public static final int a4_keySetBox = 0x7f080045;
        public static final int a4_masterName = 0x7f080046;
        public static final int a4_masterPic = 0x7f080047;
        public static final int a4_masterStoreName = 0x7f080048;
        public static final int a4_masterTel = 0x7f080049;
        public static final int a4_rentName = 0x7f08004a;
        public static final int a4_rentPic = 0x7f08004b;
        public static final int a4_rentStoreName = 0x7f08004c;
        public static final int a4_rentTel = 0x7f08004d;
        public static final int a4_show1 = 0x7f08004e;
        public static final int a4_show2 = 0x7f08004f;
        public static final int a4_tempM = 0x7f080050;
        public static final int a4_temp_rent = 0x7f080051;
        public static final int a4_timer = 0x7f080052;
        public static final int a4_webView = 0x7f080053;
        public static final int a4_web_msg = 0x7f080054;
        public static final int a5_btn_voice = 0x7f080055;
        public static final int a5_check_9 = 0x7f080056;
        public static final int a5_cnt = 0x7f080057;
        public static final int a5_edit = 0x7f080058;
        public static final int a5_edit_ok = 0x7f080059;
        public static final int a5_list = 0x7f08005a;
        public static final int a5_refresh = 0x7f08005b;
        public static final int a5_title = 0x7f08005c;
        public static final int alert_Box = 0x7f080096;
        public static final int alert_cancel = 0x7f080097;
        public static final int alert_dummy = 0x7f080098;
        public static final int alert_mic = 0x7f080099;
        public static final int alert_msg = 0x7f08009a;
        public static final int alert_progress = 0x7f08009b;
        public static final int bsd_close = 0x7f0800af;
        public static final int bsd_wv = 0x7f0800b0;
        public static final int foot_more = 0x7f08010b;
        public static final int pop_cancel = 0x7f08019f;
        public static final int pop_close = 0x7f0801a0;
        public static final int pop_content = 0x7f0801a1;
        public static final int pop_keyDate = 0x7f0801a2;
        public static final int pop_keyStatus = 0x7f0801a3;
        public static final int pop_line = 0x7f0801a4;
        public static final int pop_masterName = 0x7f0801a5;
        public static final int pop_masterPic = 0x7f0801a6;
        public static final int pop_masterStore = 0x7f0801a7;
        public static final int pop_masterTel = 0x7f0801a8;
        public static final int pop_ok = 0x7f0801a9;
        public static final int pop_plz = 0x7f0801aa;
        public static final int pop_rentBox = 0x7f0801ab;
        public static final int pop_rentName = 0x7f0801ac;
        public static final int pop_rentPic = 0x7f0801ad;
        public static final int pop_rentState = 0x7f0801ae;
        public static final int pop_rentStore = 0x7f0801af;
        public static final int pop_rentTel = 0x7f0801b0;
        public static final int pop_title = 0x7f0801b1;
        public static final int rA5_carName = 0x7f0801b7;
        public static final int rA5_carName2 = 0x7f0801b8;
        public static final int rA5_carNum = 0x7f0801b9;
        public static final int rA5_date = 0x7f0801ba;
        public static final int rA5_dateBox = 0x7f0801bb;
        public static final int rA5_dateIcon = 0x7f0801bc;
        public static final int rA5_dealerName = 0x7f0801bd;
        public static final int rA5_dealerStore = 0x7f0801be;
        public static final int rA5_floor = 0x7f0801bf;
        public static final int rA5_floorBox = 0x7f0801c0;
        public static final int rA5_layout = 0x7f0801c1;
        public static final int rA5_map = 0x7f0801c2;
        public static final int rA5_set = 0x7f0801c3;
        public static final int rA5_set2 = 0x7f0801c4;
        public static final int rA8_date = 0x7f0801c5;
        public static final int rA8_title = 0x7f0801c6;
        public static final int rA8_writer = 0x7f0801c7;
        public static final int rentInfoBox = 0x7f0801cb;
        public static final int rwA3_bg = 0x7f0801d4;
        public static final int rwA3_carName = 0x7f0801d5;
        public static final int rwA3_carNum = 0x7f0801d6;
        public static final int rwA3_img = 0x7f0801d7;

        private id() {
        }
    }

    public static final class layout {
        public static final int act0_intro = 0x7f0b001c;
        public static final int act1_main = 0x7f0b001d;
        public static final int act2_user_qr = 0x7f0b001e;
        public static final int act3_search = 0x7f0b001f;
        public static final int act4_map = 0x7f0b0020;
        public static final int act5_history = 0x7f0b0021;
        public static final int bsd_web = 0x7f0b0022;
        public static final int dialog_loading = 0x7f0b0033;
        public static final int pop_dialog = 0x7f0b006f;
        public static final int pop_rent = 0x7f0b0070;
        public static final int pop_set = 0x7f0b0071;
        public static final int pop_speech = 0x7f0b0072;
        public static final int row_a1 = 0x7f0b0073;
        public static final int row_a3 = 0x7f0b0074;
        public static final int row_a5 = 0x7f0b0075;
        public static final int row_footer = 0x7f0b0076;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_app_230502 = 0x7f0d0000;
        public static final int ic_app_230502_fg = 0x7f0d0001;
        public static final int ic_app_230502_round = 0x7f0d0002;
        public static final int ic_launcher = 0x7f0d0003;
        public static final int ic_launcher_round = 0x7f0d0004;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f001c;
        public static final int hello_blank_fragment = 0x7f0f0046;

        private string() {
        }
    }

    public static final class style {
        public static final int BSDStyle = 0x7f10000b;
        public static final int Theme_NDAM_KeyBox = 0x7f100275;
        public static final int customBottomSheet = 0x7f100468;
        public static final int numberPickerCustom = 0x7f100469;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
        public static final int network_security_config = 0x7f120002;

        private xml() {
        }
    }
}
