package com.dormeto.autoclub;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int background=0x7f040000;
    }
    public static final class drawable {
        public static final int back_button_selector=0x7f020000;
        public static final int background=0x7f020001;
        public static final int check=0x7f020002;
        public static final int checknull=0x7f020003;
        public static final int et_selector=0x7f020004;
        public static final int form_input=0x7f020005;
        public static final int form_input_focus=0x7f020006;
        public static final int form_submit=0x7f020007;
        public static final int form_submit_focus=0x7f020008;
        public static final int home_button_selector=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int radiobutton=0x7f02000b;
        public static final int splash=0x7f02000c;
        public static final int submit_button_selector=0x7f02000d;
        public static final int top_back=0x7f02000e;
        public static final int top_back_hover=0x7f02000f;
        public static final int top_bg=0x7f020010;
        public static final int top_btn_bg=0x7f020011;
        public static final int top_btn_hover_bg=0x7f020012;
    }
    public static final class id {
        public static final int btn_back=0x7f07000b;
        public static final int btn_changeInfo=0x7f07001f;
        public static final int btn_changePaw=0x7f070020;
        public static final int btn_login=0x7f07000c;
        public static final int btn_register=0x7f070010;
        public static final int btn_submit=0x7f070007;
        public static final int et_affirmPassword=0x7f070013;
        public static final int et_affirmPwd=0x7f07000a;
        public static final int et_carNo=0x7f070006;
        public static final int et_location=0x7f07001b;
        public static final int et_mobileNo=0x7f07000e;
        public static final int et_model=0x7f070005;
        public static final int et_name=0x7f070001;
        public static final int et_newPwd=0x7f070009;
        public static final int et_oldPwd=0x7f070008;
        public static final int et_other=0x7f07001a;
        public static final int et_password=0x7f07000f;
        public static final int gv_main=0x7f070000;
        public static final int iv_icon=0x7f070011;
        public static final int radio_man=0x7f070002;
        public static final int radio_no=0x7f070004;
        public static final int radio_woman=0x7f070003;
        public static final int rdo_1=0x7f070015;
        public static final int rdo_2=0x7f070016;
        public static final int rdo_3=0x7f070017;
        public static final int rdo_4=0x7f070018;
        public static final int rdo_other=0x7f070019;
        public static final int rg_type=0x7f070014;
        public static final int tv_carNo=0x7f07001e;
        public static final int tv_mobileNo=0x7f07001c;
        public static final int tv_name=0x7f070012;
        public static final int tv_title=0x7f07000d;
        public static final int tv_type=0x7f07001d;
    }
    public static final class layout {
        public static final int autoclub=0x7f030000;
        public static final int changeinfo=0x7f030001;
        public static final int changepassword=0x7f030002;
        public static final int head=0x7f030003;
        public static final int login=0x7f030004;
        public static final int main_gv_item=0x7f030005;
        public static final int register=0x7f030006;
        public static final int rescue=0x7f030007;
        public static final int splash=0x7f030008;
        public static final int update_statusbar=0x7f030009;
        public static final int userinfo=0x7f03000a;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int key=0x7f050001;
        public static final int url_changeinfo=0x7f050007;
        public static final int url_changepwd=0x7f050008;
        public static final int url_getinfo=0x7f050006;
        public static final int url_register=0x7f050003;
        public static final int url_sos=0x7f050009;
        public static final int url_update=0x7f050002;
        public static final int url_user_login=0x7f050005;
        public static final int url_user_register=0x7f050004;
    }
    public static final class style {
        public static final int style_text=0x7f060002;
        public static final int style_title=0x7f060000;
        public static final int style_title_text=0x7f060001;
    }
    public static final class update_id {
        public static final int ivLogo=0x7f080000;
        public static final int pbDownload=0x7f080002;
        public static final int tvProcess=0x7f080003;
        public static final int tv_name=0x7f080001;
    }
}
