package com.selronex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int photo_dialog_in_anim=0x7f040000;
        public static final int photo_dialog_out_anim=0x7f040001;
        public static final int scale_anim=0x7f040002;
    }
    public static final class array {
        public static final int pref_list_titles=0x7f0a0000;
        public static final int pref_list_values=0x7f0a0001;
        public static final int pref_transform_list_titles=0x7f0a0002;
        public static final int pref_transform_list_values=0x7f0a0003;
    }
    public static final class attr {
        /** slidinglayer起始距离
		 */
        public static final int offsetDistance=0x7f010003;
        public static final int style=0x7f010010;
        public static final int max=0x7f01000e;
        public static final int changeStateOnTap=0x7f010002;
        public static final int border_width=0x7f010007;
        public static final int textIsDisplayable=0x7f01000f;
        /** SlidingMenu向右滑留多大距离
		 */
        public static final int rightPadding=0x7f010006;
        /** slidinglayer阴影drawable
		 */
        public static final int shadowDrawable=0x7f010000;
        /** slidinglayer阴影尺寸
		 */
        public static final int shadowSize=0x7f010001;
        /** 相对于哪个容器的边粘附
		 */
        public static final int stickTo=0x7f010005;
        public static final int previewOffsetDistance=0x7f010004;
        public static final int roundColor=0x7f010009;
        public static final int textColor=0x7f01000c;
        public static final int roundProgressColor=0x7f01000a;
        public static final int border_color=0x7f010008;
        public static final int textSize=0x7f01000d;
        public static final int roundWidth=0x7f01000b;
    }
    public static final class color {
        public static final int black=0x7f060007;
        public static final int blue=0x7f06000c;
        public static final int blue_green=0x7f06000d;
        public static final int bluebacground=0x7f06000f;
        public static final int bluebacground2=0x7f060010;
        public static final int bluegrey=0x7f06000e;
        public static final int color_tv_h=0x7f06000b;
        public static final int font_color=0x7f060009;
        public static final int gray=0x7f060011;
        public static final int light_blue=0x7f060005;
        public static final int light_gray=0x7f060006;
        public static final int orange=0x7f060004;
        public static final int pale_gray=0x7f060012;
        public static final int possible_result_points=0x7f060002;
        public static final int result_view=0x7f060000;
        public static final int thin_font_color=0x7f06000a;
        public static final int transparent=0x7f060008;
        public static final int viewfinder_mask=0x7f060001;
        public static final int white=0x7f060003;
        public static final int yello_color=0x7f060013;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int common_textsize=0x7f07000d;
        public static final int connect_device_textsize=0x7f070007;
        public static final int cur_exam_listview_margin_top=0x7f070014;
        public static final int cur_exam_listview_margin_top_back=0x7f070015;
        public static final int driving_subject_three_title=0x7f070003;
        public static final int exam_line_name_textsize=0x7f070006;
        public static final int exit_account=0x7f070018;
        public static final int get_share_line_textsize=0x7f070005;
        public static final int input_login_register_info_textsize=0x7f07000c;
        public static final int input_suggestion_textsize=0x7f070019;
        public static final int layer_size=0x7f070011;
        public static final int login_register_btn_textsize=0x7f07000b;
        public static final int manage_line_textsize=0x7f070016;
        public static final int mine_operation_child_textSize=0x7f07000a;
        public static final int mine_operation_textSize=0x7f070009;
        public static final int minimum_textsize=0x7f07000e;
        public static final int offset_distance=0x7f070013;
        public static final int page_title_textsize=0x7f070002;
        public static final int preview_offset_distance=0x7f070012;
        public static final int select_site_textSize=0x7f07000f;
        public static final int setting_list_item_textsize=0x7f070017;
        public static final int shadow_size=0x7f070010;
        public static final int simulate_exam_line_textsize=0x7f070004;
        public static final int submit_btn_textsize=0x7f07001a;
        public static final int user_nick_name_textSize=0x7f070008;
    }
    public static final class drawable {
        public static final int abc_ic_menu_moreoverflow_mtrl_alpha=0x7f020000;
        public static final int about_we_src=0x7f020001;
        public static final int add_gear=0x7f020002;
        public static final int add_new_lines_btn=0x7f020003;
        public static final int add_new_lines_btn_2=0x7f020004;
        public static final int arrow_down=0x7f020005;
        public static final int arrow_left_right_alt=0x7f020006;
        public static final int arrow_up=0x7f020007;
        public static final int arrows_src=0x7f020008;
        public static final int arrows_src_yello=0x7f020009;
        public static final int back_btn=0x7f02000a;
        public static final int back_btn_right=0x7f02000b;
        public static final int background_hot_city_selector=0x7f02000c;
        public static final int bc_hot_city_item=0x7f02000d;
        public static final int blue_circle_side=0x7f02000e;
        public static final int btn_back_selet=0x7f02000f;
        public static final int btn_login_selector=0x7f020010;
        public static final int button_red=0x7f020011;
        public static final int button_red_pressed=0x7f020012;
        public static final int button_red_selector=0x7f020013;
        public static final int change_line=0x7f020014;
        public static final int change_subj=0x7f020015;
        public static final int choose=0x7f020016;
        public static final int container_rocket=0x7f020017;
        public static final int container_rocket_left=0x7f020018;
        public static final int container_rocket_right=0x7f020019;
        public static final int custom_circle_side=0x7f02001a;
        public static final int custom_circle_side_login=0x7f02001b;
        public static final int custom_dialog_background=0x7f02001c;
        public static final int custom_round=0x7f02001d;
        public static final int custon_circle_side_login1=0x7f02001e;
        public static final int dashboard=0x7f02001f;
        public static final int dec_gear=0x7f020020;
        public static final int delblue=0x7f020021;
        public static final int dialog_backgd=0x7f020022;
        public static final int dialog_btn1=0x7f020023;
        public static final int dialog_btn2=0x7f020024;
        public static final int drive_slowdown=0x7f020025;
        public static final int driving_school_src=0x7f020026;
        public static final int editor_btn=0x7f020027;
        public static final int edittext_koufen=0x7f020028;
        public static final int edittext_selector1=0x7f020029;
        public static final int eso=0x7f02002a;
        public static final int euc=0x7f02002b;
        public static final int front_crossing_gostraight=0x7f02002c;
        public static final int front_crossing_turn_around=0x7f02002d;
        public static final int front_crossing_turn_left=0x7f02002e;
        public static final int front_crossing_turn_right=0x7f02002f;
        public static final int gear_img=0x7f020030;
        public static final int gesture=0x7f020031;
        public static final int gps=0x7f020032;
        public static final int gray_custom_circle_side=0x7f020033;
        public static final int guiding_exam_background=0x7f020034;
        public static final int ic_delete=0x7f020035;
        public static final int ic_launcher=0x7f020036;
        public static final int ic_launcher_back=0x7f020037;
        public static final int icon_background=0x7f020038;
        public static final int icon_exit_login=0x7f020039;
        public static final int icon_gcoding=0x7f02003a;
        public static final int icon_lock=0x7f02003b;
        public static final int icon_marka=0x7f02003c;
        public static final int icon_markb=0x7f02003d;
        public static final int icon_markc=0x7f02003e;
        public static final int icon_markd=0x7f02003f;
        public static final int icon_phone=0x7f020040;
        public static final int icon_profile=0x7f020041;
        public static final int icon_verification_code=0x7f020042;
        public static final int iconfont_car=0x7f020043;
        public static final int iconfont_left=0x7f020044;
        public static final int img_setting_blue=0x7f020045;
        public static final int judge_src=0x7f020046;
        public static final int knx=0x7f020047;
        public static final int kny=0x7f020048;
        public static final int lighting01=0x7f020049;
        public static final int list_item_bg=0x7f02004a;
        public static final int login_background=0x7f02004b;
        public static final int login_logo=0x7f02004c;
        public static final int loginbackground=0x7f02004d;
        public static final int logintop=0x7f02004e;
        public static final int ltl=0x7f02004f;
        public static final int lxi=0x7f020050;
        public static final int main_header_selector=0x7f020051;
        public static final int main_header_selector1=0x7f020052;
        public static final int main_screen_rocket=0x7f020053;
        public static final int manual_deduct=0x7f020054;
        public static final int match_return_button_nor_right=0x7f020055;
        public static final int meeting=0x7f020056;
        public static final int menu_background=0x7f020057;
        public static final int menu_item_contacts=0x7f020058;
        public static final int menu_item_find=0x7f020059;
        public static final int menu_item_home=0x7f02005a;
        public static final int menu_item_setting=0x7f02005b;
        public static final int message_bg=0x7f02005c;
        public static final int meun_my_messge=0x7f02005d;
        public static final int motorcycle_type=0x7f02005e;
        public static final int nav_bg_txt_color=0x7f02005f;
        public static final int no_gps=0x7f020060;
        public static final int num_0=0x7f020061;
        public static final int num_1=0x7f020062;
        public static final int num_2=0x7f020063;
        public static final int num_3=0x7f020064;
        public static final int num_4=0x7f020065;
        public static final int num_5=0x7f020066;
        public static final int num_6=0x7f020067;
        public static final int num_7=0x7f020068;
        public static final int num_8=0x7f020069;
        public static final int num_9=0x7f02006a;
        public static final int num_e=0x7f02006b;
        public static final int num_r=0x7f02006c;
        public static final int overtaking=0x7f02006d;
        public static final int pass=0x7f02006e;
        public static final int pass_busstop=0x7f02006f;
        public static final int pass_crosswalk=0x7f020070;
        public static final int pass_exam=0x7f020071;
        public static final int pass_school=0x7f020072;
        public static final int passcrosswalknosound=0x7f020073;
        public static final int photo_camera_normal=0x7f020074;
        public static final int photo_camera_pressed=0x7f020075;
        public static final int photo_camera_selector=0x7f020076;
        public static final int photo_cancel_normal=0x7f020077;
        public static final int photo_cancel_pressed=0x7f020078;
        public static final int photo_cancel_selector=0x7f020079;
        public static final int photo_choose_bg=0x7f02007a;
        public static final int photo_gallery_normal=0x7f02007b;
        public static final int photo_gallery_pressed=0x7f02007c;
        public static final int photo_gallery_selector=0x7f02007d;
        public static final int point=0x7f02007e;
        public static final int preparation=0x7f02007f;
        public static final int progressbar_circle_1=0x7f020080;
        public static final int pullover=0x7f020081;
        public static final int qrcode_scan_line=0x7f020082;
        public static final int rectangle=0x7f020083;
        public static final int registerbackground=0x7f020084;
        public static final int road_minimum_speed=0x7f020085;
        public static final int rome_btn=0x7f020086;
        public static final int round_island=0x7f020087;
        public static final int seekbar_background=0x7f020088;
        public static final int select_custon_circle_side_login=0x7f020089;
        public static final int service_arrow_down=0x7f02008a;
        public static final int service_arrow_up=0x7f02008b;
        public static final int setting=0x7f02008c;
        public static final int shadow=0x7f02008d;
        public static final int shape_main_imageview=0x7f02008e;
        public static final int share_btn=0x7f02008f;
        public static final int shift_gear=0x7f020090;
        public static final int shre_src=0x7f020091;
        public static final int sidebar_shadow=0x7f020092;
        public static final int signal_cardoorclosed=0x7f020093;
        public static final int signal_cardooropened=0x7f020094;
        public static final int signal_foglight=0x7f020095;
        public static final int signal_footbrake=0x7f020096;
        public static final int signal_frontlight1=0x7f020097;
        public static final int signal_frontlight2=0x7f020098;
        public static final int signal_handbrake=0x7f020099;
        public static final int signal_headsignal=0x7f02009a;
        public static final int signal_lamp=0x7f02009b;
        public static final int signal_leftlight=0x7f02009c;
        public static final int signal_r=0x7f02009d;
        public static final int signal_rearsignal=0x7f02009e;
        public static final int signal_rightlight=0x7f02009f;
        public static final int signal_safetybelt=0x7f0200a0;
        public static final int signal_whistle=0x7f0200a1;
        public static final int signal_widthlight=0x7f0200a2;
        public static final int skin_tips_dot_small=0x7f0200a3;
        public static final int speed_tv_img=0x7f0200a4;
        public static final int spinner_selector=0x7f0200a5;
        public static final int spinner_style=0x7f0200a6;
        public static final int spinner_style1=0x7f0200a7;
        public static final int src1=0x7f0200a8;
        public static final int start_exam=0x7f0200a9;
        public static final int stop_exam=0x7f0200aa;
        public static final int straight_line_driving=0x7f0200ab;
        public static final int tab_coach_normal=0x7f0200ac;
        public static final int tab_coach_pressed=0x7f0200ad;
        public static final int tab_discover_normal=0x7f0200ae;
        public static final int tab_discover_pressed=0x7f0200af;
        public static final int tab_driving_exam_group_normal=0x7f0200b0;
        public static final int tab_driving_exam_group_pressed=0x7f0200b1;
        public static final int tab_driving_exam_normal=0x7f0200b2;
        public static final int tab_driving_exam_pressed=0x7f0200b3;
        public static final int tab_src=0x7f0200b4;
        public static final int tunnel=0x7f0200b5;
        public static final int u385=0x7f0200b6;
        public static final int u392=0x7f0200b7;
        public static final int u394=0x7f0200b8;
        public static final int umeng_socialize_qq_on=0x7f0200b9;
        public static final int umeng_socialize_qzone_on=0x7f0200ba;
        public static final int umeng_socialize_wechat=0x7f0200bb;
        public static final int umeng_socialize_wxcircle=0x7f0200bc;
        public static final int unlogin_user_icon=0x7f0200bd;
        public static final int update_data_src=0x7f0200be;
        public static final int vehicle_start=0x7f0200bf;
        public static final int welcome=0x7f0200c0;
        public static final int xxx=0x7f0200c1;
        public static final int xxxdowm=0x7f0200c2;
        public static final int yello_custom_circle_side=0x7f0200c3;
        public static final int yello_gray_custom_circle_side=0x7f0200c4;
    }
    public static final class fraction {
        public static final int dialog_min_width_major=0x7f080000;
        public static final int dialog_min_width_minor=0x7f080001;
    }
    public static final class id {
        public static final int FILL=0x7f050005;
        public static final int Gallery_layout=0x7f050154;
        public static final int GpsDirection=0x7f050130;
        public static final int Light_type=0x7f050107;
        public static final int Light_type_specification=0x7f050108;
        public static final int RealTimeStatus_LL=0x7f050123;
        public static final int STROKE=0x7f050004;
        public static final int ScrollView_ponit=0x7f050110;
        public static final int TextView01=0x7f05013d;
        public static final int TextView02=0x7f05013f;
        public static final int Title_TextView=0x7f050049;
        public static final int Tv_Test=0x7f05004a;
        public static final int VersionDer_tv=0x7f050165;
        public static final int about_version_code=0x7f050014;
        public static final int auto_focus=0x7f050006;
        public static final int back_btn=0x7f05008e;
        public static final int bmapView=0x7f050076;
        public static final int bottom=0x7f050003;
        public static final int bottom_tab_bar=0x7f0500cb;
        public static final int btn_camera=0x7f050120;
        public static final int btn_cancel=0x7f050121;
        public static final int btn_commit=0x7f05006d;
        public static final int btn_complete=0x7f05003a;
        public static final int btn_editor=0x7f050112;
        public static final int btn_manage_line=0x7f050150;
        public static final int btn_photo_album=0x7f05011f;
        public static final int btn_reset_password=0x7f05005a;
        public static final int btn_save_user=0x7f05002c;
        public static final int btn_showmenu=0x7f05004c;
        public static final int change_passwroid_layout=0x7f050021;
        public static final int closeOrcanseBtn=0x7f050163;
        public static final int connection_equipment_tv=0x7f050152;
        public static final int content=0x7f050087;
        public static final int context_layout=0x7f050078;
        public static final int dashboardView=0x7f050134;
        public static final int decode=0x7f050007;
        public static final int decode_failed=0x7f050008;
        public static final int decode_succeeded=0x7f050009;
        public static final int deductPassrate=0x7f050081;
        public static final int deductReason=0x7f050082;
        public static final int deductSubject=0x7f05007f;
        public static final int deductTimes=0x7f050080;
        public static final int edit_suggestiondiscription=0x7f05006c;
        public static final int editor_btn=0x7f05010c;
        public static final int email_et=0x7f050027;
        public static final int email_text=0x7f050026;
        public static final int emptylayout=0x7f050030;
        public static final int encode_failed=0x7f05000a;
        public static final int encode_succeeded=0x7f05000b;
        public static final int epl_item_city_firstletter=0x7f0500bd;
        public static final int epl_item_cityname=0x7f0500b0;
        public static final int epl_item_deduct_content=0x7f0500b1;
        public static final int et_code=0x7f050038;
        public static final int et_password=0x7f050059;
        public static final int et_password_code=0x7f0500c7;
        public static final int et_phonenum=0x7f050035;
        public static final int expandablelistview_device=0x7f05002f;
        public static final int face_image=0x7f050055;
        public static final int face_layout=0x7f05014f;
        public static final int file_size=0x7f0500ac;
        public static final int find_password_tv=0x7f050070;
        public static final int flv_shine_gv_cover=0x7f05007b;
        public static final int flv_shine_gv_point=0x7f05007e;
        public static final int gps_title_textView=0x7f050079;
        public static final int gridview=0x7f050012;
        public static final int gridview_item_btn_hot_city=0x7f0500bf;
        public static final int guiding_exam_exit=0x7f05003c;
        public static final int guiding_exam_light_box=0x7f05003e;
        public static final int guiding_exam_line_name=0x7f05003b;
        public static final int guiding_exam_start_btn=0x7f05003f;
        public static final int guiding_exam_teach_box=0x7f05003d;
        public static final int head_image=0x7f050157;
        public static final int hsv_content=0x7f050090;
        public static final int hsv_view=0x7f05008f;
        public static final int ima_top=0x7f050040;
        public static final int image=0x7f050102;
        public static final int imageView1=0x7f05009b;
        public static final int imageViewIcon=0x7f05007d;
        public static final int imageView_comprehensice_operation=0x7f050145;
        public static final int imageView_move=0x7f0500a1;
        public static final int imageView_operation=0x7f0500c4;
        public static final int imageView_replace=0x7f05009e;
        public static final int imageView_tip_data_update=0x7f0500f3;
        public static final int imageView_tip_device=0x7f0500ee;
        public static final int imageView_tip_msg=0x7f0500e1;
        public static final int imageView_update=0x7f0500a4;
        public static final int imageview_arrow=0x7f0500b4;
        public static final int imageview_back=0x7f050041;
        public static final int imageview_finish_exam=0x7f05014c;
        public static final int imageview_head=0x7f05001d;
        public static final int imageview_homepage_profile=0x7f050048;
        public static final int imageview_no_site=0x7f050060;
        public static final int imageview_profile=0x7f0500d7;
        public static final int imageview_profile1=0x7f0500d6;
        public static final int imageview_qrcode_bitmap=0x7f0500b5;
        public static final int img1=0x7f050091;
        public static final int img_arrow_right=0x7f0500f2;
        public static final int img_background=0x7f05004d;
        public static final int img_exit=0x7f0500fb;
        public static final int img_menu_more=0x7f050047;
        public static final int img_pass_exam=0x7f0500c3;
        public static final int img_setting=0x7f0500fd;
        public static final int instructions=0x7f0500b8;
        public static final int jiaolian=0x7f050155;
        public static final int jump_btn=0x7f05010f;
        public static final int launch_product_query=0x7f05000c;
        public static final int layout=0x7f050166;
        public static final int layout1=0x7f0500b2;
        public static final int layout2=0x7f0500bc;
        public static final int layout_about_us=0x7f0500f4;
        public static final int layout_back=0x7f050050;
        public static final int layout_car_model=0x7f0500e2;
        public static final int layout_evaluate_device=0x7f0500ea;
        public static final int layout_mymsg=0x7f0500dd;
        public static final int layout_param_setting=0x7f0500f6;
        public static final int layout_recommendfriends=0x7f0500f8;
        public static final int layout_select_driving_school=0x7f0500e6;
        public static final int layout_top=0x7f050044;
        public static final int lbGear=0x7f05012f;
        public static final int lbSpeed_1=0x7f050131;
        public static final int lbSpeed_2=0x7f050132;
        public static final int lbSpeed_3=0x7f050133;
        public static final int left=0x7f050001;
        public static final int lightDeduction=0x7f050100;
        public static final int lightDeductionCode=0x7f050101;
        public static final int light_ScrollView=0x7f050109;
        public static final int light_iamge=0x7f050106;
        public static final int light_title_tv=0x7f050104;
        public static final int light_vido_image=0x7f050105;
        public static final int lightnum=0x7f0500ff;
        public static final int lin_abstract=0x7f050096;
        public static final int lin_detail=0x7f050094;
        public static final int lin_exam_point=0x7f050147;
        public static final int lin_input_verification_code=0x7f0500d3;
        public static final int lin_log=0x7f050097;
        public static final int lin_more_menu=0x7f050046;
        public static final int lin_recorditem=0x7f050093;
        public static final int lin_share_platform=0x7f050137;
        public static final int lin_temp_point=0x7f05014a;
        public static final int lin_title=0x7f050084;
        public static final int lineView=0x7f05008a;
        public static final int line_name_tv=0x7f05010b;
        public static final int linearlayout_login=0x7f0500da;
        public static final int linearlayout_user=0x7f0500d8;
        public static final int linelayout_login=0x7f0500c6;
        public static final int linelayout_register=0x7f0500d0;
        public static final int lines_listView=0x7f05014e;
        public static final int listView_deduct_detail=0x7f0500c5;
        public static final int list_point_listView=0x7f050111;
        public static final int listview=0x7f05005e;
        public static final int lll=0x7f05001f;
        public static final int logo_image=0x7f0500c0;
        public static final int look_share_line_note_tv=0x7f050118;
        public static final int look_share_line_sharetime=0x7f050119;
        public static final int look_share_linename_tv=0x7f050117;
        public static final int look_share_lines_btn=0x7f050018;
        public static final int look_share_lines_download_btn=0x7f05011a;
        public static final int look_share_lines_listview=0x7f050019;
        public static final int look_share_lines_phone_edit=0x7f050017;
        public static final int look_share_number_tv=0x7f050116;
        public static final int look_singTime_tv=0x7f050033;
        public static final int lv_comprehensive_judge=0x7f050146;
        public static final int lv_deduct=0x7f050095;
        public static final int lv_drivingRecord=0x7f050122;
        public static final int lv_manual_deduct=0x7f05011c;
        public static final int lv_show_lines=0x7f050053;
        public static final int lv_system_setting=0x7f050066;
        public static final int mWebView=0x7f05001c;
        public static final int main_fragment=0x7f05004b;
        public static final int map_container=0x7f05004f;
        public static final int menu_image1=0x7f0500de;
        public static final int menu_image2=0x7f0500e3;
        public static final int menu_image3=0x7f0500e7;
        public static final int menu_image4=0x7f0500eb;
        public static final int menu_image5=0x7f0500f0;
        public static final int menu_image6=0x7f0500f5;
        public static final int menu_image7=0x7f0500f7;
        public static final int menu_image8=0x7f0500f9;
        public static final int menu_listview=0x7f0500dc;
        public static final int message=0x7f050088;
        public static final int mypb_update=0x7f05008d;
        public static final int name_loction=0x7f050159;
        public static final int name_textView=0x7f050158;
        public static final int negativeButton=0x7f05008b;
        public static final int new_password_ed=0x7f050073;
        public static final int num=0x7f0500fe;
        public static final int old_password_ed=0x7f050071;
        public static final int operating_steps_image1=0x7f05015b;
        public static final int operating_steps_image2=0x7f05015c;
        public static final int operation_textView=0x7f05007a;
        public static final int pager=0x7f050092;
        public static final int pbDoorOpen=0x7f05012a;
        public static final int pbFarHeadLight=0x7f050126;
        public static final int pbFogLight=0x7f050127;
        public static final int pbFootBrake=0x7f05012e;
        public static final int pbHandBrake=0x7f05012d;
        public static final int pbHeadLight=0x7f050125;
        public static final int pbLeftLight=0x7f050124;
        public static final int pbRightLight=0x7f050129;
        public static final int pbSafeBeltOpen=0x7f05012b;
        public static final int pbSpeaker=0x7f05012c;
        public static final int pbWidthLight=0x7f050128;
        public static final int pb_update=0x7f050162;
        public static final int phone_nume_ed=0x7f050025;
        public static final int phone_nume_text=0x7f050024;
        public static final int point_Score_tv=0x7f050114;
        public static final int point_image=0x7f0500c1;
        public static final int point_name_tv=0x7f0500c2;
        public static final int positiveButton=0x7f050089;
        public static final int preview_view=0x7f050057;
        public static final int progressBar=0x7f05002d;
        public static final int progressBar1=0x7f05001a;
        public static final int progressBarone=0x7f05014d;
        public static final int progressNotice=0x7f050160;
        public static final int progressbar=0x7f050061;
        public static final int quit=0x7f05000d;
        public static final int register_et_password_code=0x7f0500d2;
        public static final int register_et_phonenum=0x7f0500d1;
        public static final int register_et_verification_code=0x7f0500d4;
        public static final int rel_getcode=0x7f050036;
        public static final int rel_null=0x7f050039;
        public static final int relativelayout_connect_device=0x7f050031;
        public static final int restart_preview=0x7f05000e;
        public static final int return_scan_result=0x7f05000f;
        public static final int right=0x7f050000;
        public static final int right_arrow=0x7f0500df;
        public static final int right_arrow2=0x7f0500e4;
        public static final int right_arrow3=0x7f0500e8;
        public static final int right_arrow4=0x7f0500ed;
        public static final int rl_data_update=0x7f0500ef;
        public static final int rl_delete_item=0x7f050099;
        public static final int rl_exit=0x7f050067;
        public static final int rl_exit_login=0x7f0500fa;
        public static final int rl_function_introduction=0x7f050063;
        public static final int rl_head_title=0x7f050069;
        public static final int rl_head_titleout=0x7f05006e;
        public static final int rl_move_position=0x7f05009f;
        public static final int rl_no_site=0x7f05005f;
        public static final int rl_param_setting=0x7f050062;
        public static final int rl_pass_exam=0x7f050115;
        public static final int rl_privacy_and_disclaimer=0x7f050065;
        public static final int rl_replace_item=0x7f05009c;
        public static final int rl_settting=0x7f0500fc;
        public static final int rl_suggestion_feedback=0x7f050064;
        public static final int rl_temp_subject=0x7f050148;
        public static final int rl_temp_subject_unfold=0x7f05014b;
        public static final int rl_update_number=0x7f0500a2;
        public static final int rl_without_line=0x7f050054;
        public static final int romve_btn=0x7f05010e;
        public static final int sava=0x7f050077;
        public static final int search_book_contents_failed=0x7f050010;
        public static final int search_book_contents_succeeded=0x7f050011;
        public static final int seekbar=0x7f05015f;
        public static final int setting_cancel_btn=0x7f05006a;
        public static final int setting_save_btn=0x7f05006b;
        public static final int sex_sp=0x7f050029;
        public static final int sex_text1=0x7f050028;
        public static final int share_Spinner=0x7f050136;
        public static final int share_bottom_bar=0x7f050138;
        public static final int share_btn=0x7f05010d;
        public static final int share_tv=0x7f050135;
        public static final int simulate_Gallery=0x7f050156;
        public static final int slidingLayer=0x7f05004e;
        public static final int spinner_replace_project=0x7f0500a8;
        public static final int split=0x7f050015;
        public static final int src=0x7f050085;
        public static final int src_image=0x7f050167;
        public static final int sure_password_ed=0x7f050075;
        public static final int textView1=0x7f0500ba;
        public static final int textView2=0x7f0500bb;
        public static final int tile_layout=0x7f050151;
        public static final int title=0x7f050086;
        public static final int title_btn_save_user=0x7f050164;
        public static final int title_connection_equipment=0x7f050153;
        public static final int top=0x7f050002;
        public static final int top_title_layout=0x7f050045;
        public static final int tv=0x7f050103;
        public static final int tv1=0x7f0500a9;
        public static final int tv2=0x7f0500ab;
        public static final int tv3=0x7f0500ad;
        public static final int tv4=0x7f0500af;
        public static final int tv_add_line=0x7f050056;
        public static final int tv_buy_device=0x7f050034;
        public static final int tv_cancel=0x7f05011d;
        public static final int tv_car_type=0x7f0500e5;
        public static final int tv_change_city=0x7f05005d;
        public static final int tv_coach=0x7f0500cd;
        public static final int tv_comprefensive_score=0x7f050144;
        public static final int tv_comprefensive_title=0x7f050143;
        public static final int tv_connect_device=0x7f050032;
        public static final int tv_count=0x7f05015e;
        public static final int tv_cur_city=0x7f05005c;
        public static final int tv_cur_project=0x7f0500a6;
        public static final int tv_cur_project_title=0x7f0500a5;
        public static final int tv_curpoint_name=0x7f05011b;
        public static final int tv_data_update=0x7f0500f1;
        public static final int tv_deduct=0x7f050113;
        public static final int tv_deduct_exam_name=0x7f0500b3;
        public static final int tv_delete_item=0x7f05009a;
        public static final int tv_device_model=0x7f0500b6;
        public static final int tv_device_name=0x7f0500b9;
        public static final int tv_discovery=0x7f0500cf;
        public static final int tv_distance=0x7f05013e;
        public static final int tv_driving_exam=0x7f0500cc;
        public static final int tv_driving_exam_group=0x7f0500ce;
        public static final int tv_driving_school=0x7f0500e9;
        public static final int tv_evaluate_device=0x7f0500ec;
        public static final int tv_exit=0x7f050068;
        public static final int tv_forget_pwd=0x7f0500ca;
        public static final int tv_fragment=0x7f05015a;
        public static final int tv_get_line=0x7f050052;
        public static final int tv_getcode=0x7f050037;
        public static final int tv_hand=0x7f05007c;
        public static final int tv_line_item_title=0x7f050098;
        public static final int tv_login=0x7f0500c9;
        public static final int tv_manual_deduct=0x7f050083;
        public static final int tv_message=0x7f05011e;
        public static final int tv_move_position=0x7f0500a0;
        public static final int tv_msg=0x7f0500e0;
        public static final int tv_my_device_text=0x7f05002e;
        public static final int tv_name_tile=0x7f05001e;
        public static final int tv_page_title=0x7f050051;
        public static final int tv_password_ed=0x7f050023;
        public static final int tv_password_tile=0x7f050022;
        public static final int tv_password_tile1=0x7f050072;
        public static final int tv_password_tile2=0x7f050074;
        public static final int tv_password_tile3=0x7f05006f;
        public static final int tv_point=0x7f050142;
        public static final int tv_register=0x7f0500d5;
        public static final int tv_replace_item=0x7f05009d;
        public static final int tv_replect_project_title=0x7f0500a7;
        public static final int tv_score=0x7f050141;
        public static final int tv_service_protocol=0x7f0500c8;
        public static final int tv_share_phone_number=0x7f050016;
        public static final int tv_share_qq=0x7f05013b;
        public static final int tv_share_qzone=0x7f05013c;
        public static final int tv_share_wechat=0x7f050139;
        public static final int tv_share_wxcircle=0x7f05013a;
        public static final int tv_showlogin=0x7f050042;
        public static final int tv_showregister=0x7f050043;
        public static final int tv_site_name=0x7f05015d;
        public static final int tv_temp_subject=0x7f050149;
        public static final int tv_text=0x7f05005b;
        public static final int tv_times=0x7f050140;
        public static final int tv_update_number=0x7f0500a3;
        public static final int tv_update_progress=0x7f05008c;
        public static final int tv_update_size=0x7f050161;
        public static final int tv_user_name=0x7f0500d9;
        public static final int tv_version=0x7f0500b7;
        public static final int update_time=0x7f0500ae;
        public static final int userNameTv=0x7f050020;
        public static final int user_name=0x7f0500db;
        public static final int user_type_sp=0x7f05002b;
        public static final int user_type_textview=0x7f05002a;
        public static final int version_num=0x7f0500aa;
        public static final int videoView=0x7f050168;
        public static final int viewfinder_view=0x7f050058;
        public static final int webView=0x7f05001b;
        public static final int webView_drivinggrop=0x7f0500be;
        public static final int webView_light=0x7f05010a;
        public static final int webview=0x7f050013;
        public static final int welcome_image_view=0x7f050169;
    }
    public static final class layout {
        public static final int acquire_shared_line=0x7f030000;
        public static final int activity_about_us=0x7f030001;
        public static final int activity_car_model=0x7f030002;
        public static final int activity_edit_user_info=0x7f030003;
        public static final int activity_evaluate_device=0x7f030004;
        public static final int activity_find_password=0x7f030005;
        public static final int activity_guid_simulation_exam=0x7f030006;
        public static final int activity_login=0x7f030007;
        public static final int activity_main=0x7f030008;
        public static final int activity_manage_lines=0x7f030009;
        public static final int activity_match_evaluate_device=0x7f03000a;
        public static final int activity_page_bottom_device=0x7f03000b;
        public static final int activity_privacy_and_disclaimer=0x7f03000c;
        public static final int activity_reset_password=0x7f03000d;
        public static final int activity_select_driving_school=0x7f03000e;
        public static final int activity_select_exam_place=0x7f03000f;
        public static final int activity_service_protocol=0x7f030010;
        public static final int activity_setting=0x7f030011;
        public static final int activity_setting_params=0x7f030012;
        public static final int activity_simulation_exam_guid=0x7f030013;
        public static final int activity_suggestion_feedback=0x7f030014;
        public static final int activity_title=0x7f030015;
        public static final int activity_webview=0x7f030016;
        public static final int change_password=0x7f030017;
        public static final int collect_line_map_fragment=0x7f030018;
        public static final int collect_point_main=0x7f030019;
        public static final int deduct_item=0x7f03001a;
        public static final int deduct_item_examtwo=0x7f03001b;
        public static final int dialog=0x7f03001c;
        public static final int dialog_update_proges=0x7f03001d;
        public static final int driving_subjecone_frgment=0x7f03001e;
        public static final int driving_subject_three_home=0x7f03001f;
        public static final int driving_subjectfour_fragment=0x7f030020;
        public static final int driving_subjectthree_drivingrecord=0x7f030021;
        public static final int driving_subjectthree_fragment=0x7f030022;
        public static final int driving_subjecttwo_fragment=0x7f030023;
        public static final int edit_line_item=0x7f030024;
        public static final int edit_project_layout=0x7f030025;
        public static final int evaluate_device_version_update=0x7f030026;
        public static final int examination_main=0x7f030027;
        public static final int expandablelist_item_child=0x7f030028;
        public static final int expandablelist_item_deduct_content=0x7f030029;
        public static final int expandablelist_item_deduct_exam_name=0x7f03002a;
        public static final int expandablelist_item_device_detail=0x7f03002b;
        public static final int expandablelist_item_device_name=0x7f03002c;
        public static final int expandablelist_item_head=0x7f03002d;
        public static final int fragment_coach=0x7f03002e;
        public static final int fragment_discovery=0x7f03002f;
        public static final int fragment_drivingexam=0x7f030030;
        public static final int fragment_drivinggroup=0x7f030031;
        public static final int fragment_temp_exam=0x7f030032;
        public static final int gridview_item_hot_city=0x7f030033;
        public static final int gridview_point_item=0x7f030034;
        public static final int item_exam_project=0x7f030035;
        public static final int layout_login=0x7f030036;
        public static final int layout_menu_bottom=0x7f030037;
        public static final int layout_register=0x7f030038;
        public static final int layout_slide_menu=0x7f030039;
        public static final int light_deduction_item=0x7f03003a;
        public static final int light_gridview_item=0x7f03003b;
        public static final int light_instructions_item=0x7f03003c;
        public static final int light_operation_fragment=0x7f03003d;
        public static final int light_video=0x7f03003e;
        public static final int lines_item=0x7f03003f;
        public static final int list_point_main=0x7f030040;
        public static final int list_point_main_item=0x7f030041;
        public static final int listview_item_cp_judge_text=0x7f030042;
        public static final int listview_item_line=0x7f030043;
        public static final int listview_item_manual_deduct=0x7f030044;
        public static final int listview_item_text=0x7f030045;
        public static final int listview_point_item=0x7f030046;
        public static final int listview_system_setting=0x7f030047;
        public static final int look_share_lines_item=0x7f030048;
        public static final int manual_deduct=0x7f030049;
        public static final int message=0x7f03004a;
        public static final int photo_choose_dialog=0x7f03004b;
        public static final int practice_records_fragment=0x7f03004c;
        public static final int progressbar=0x7f03004d;
        public static final int real_time_tatus_activity=0x7f03004e;
        public static final int receive_driver_license_fragment=0x7f03004f;
        public static final int sex_item=0x7f030050;
        public static final int share_lines_dialog=0x7f030051;
        public static final int share_platform=0x7f030052;
        public static final int signup_fragment=0x7f030053;
        public static final int simulate_driving_exam_main=0x7f030054;
        public static final int simulate_driving_exam_main2=0x7f030055;
        public static final int simulate_driving_fragment=0x7f030056;
        public static final int simulate_driving_gallery_item=0x7f030057;
        public static final int single_operation_fragment=0x7f030058;
        public static final int single_operation_instructions_item=0x7f030059;
        public static final int site_item=0x7f03005a;
        public static final int slidebar_dialog=0x7f03005b;
        public static final int spinner_title_text=0x7f03005c;
        public static final int update_progress=0x7f03005d;
        public static final int user_activity_title=0x7f03005e;
        public static final int version_description=0x7f03005f;
        public static final int video_player=0x7f030060;
        public static final int videos_main=0x7f030061;
        public static final int welcome=0x7f030062;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int close_button_container=0x7f09002b;
        public static final int default_login_button_text=0x7f090017;
        public static final int get_has_shared_line=0x7f090020;
        public static final int add_new_line=0x7f090021;
        public static final int downglide_put_away=0x7f090024;
        public static final int pref_title_stick_container=0x7f090025;
        public static final int pref_title_transformer=0x7f090026;
        public static final int pref_title_enable_preview_mode=0x7f090027;
        public static final int pref_title_show_offset=0x7f090029;
        public static final int pref_title_show_shadow=0x7f090028;
        public static final int not_connected_device=0x7f090013;
        public static final int login_and_synchronize_data=0x7f090012;
        public static final int system_setting=0x7f090014;
        public static final int login_title=0x7f090015;
        public static final int register_title=0x7f090016;
        public static final int homepage_title=0x7f090010;
        public static final int please_input_phone_number_hint=0x7f090019;
        public static final int please_input_password_hint=0x7f09001a;
        public static final int register_button_text=0x7f090018;
        public static final int please_login_text=0x7f090011;
        public static final int register_or_login_express_accept=0x7f09001b;
        public static final int acquire_vertificate_code_text=0x7f09001f;
        public static final int open_button_container=0x7f09002a;
        public static final int swipe_label=0x7f09002c;
        public static final int head_image=0x7f090004;
        public static final int swipe_left_label=0x7f09002d;
        public static final int without_line_tip=0x7f090022;
        public static final int upglide_load_more=0x7f090023;
        public static final int scan_text=0x7f090001;
        public static final int forget_password_and_click_to_find=0x7f09001d;
        public static final int service_protocol_text=0x7f09001c;
        public static final int chang_password=0x7f09000a;
        public static final int please_input_vertificate_code_hint=0x7f09001e;
        public static final int updateprogress=0x7f090002;
        public static final int bind_phone_number=0x7f090006;
        public static final int swipe_right_label=0x7f09002e;
        public static final int swipe_down_label=0x7f090030;
        public static final int swipe_up_label=0x7f09002f;
        public static final int pref_go=0x7f09003a;
        public static final int save_user_info_button=0x7f09000f;
        public static final int user_sex=0x7f09000d;
        public static final int params_setting=0x7f09003d;
        public static final int version_update_content=0x7f09003c;
        public static final int verion_id=0x7f09003b;
        public static final int not_applicable=0x7f090039;
        public static final int label_slide_joy=0x7f090038;
        public static final int label_rotation=0x7f090037;
        public static final int label_alpha=0x7f090036;
        public static final int label_none=0x7f090035;
        public static final int label_bottom=0x7f090034;
        public static final int label_top=0x7f090033;
        public static final int label_left=0x7f090032;
        public static final int label_right=0x7f090031;
        public static final int email_address=0x7f09000c;
        public static final int no_phone_number_hint=0x7f09000b;
        public static final int old_password=0x7f090007;
        public static final int new_password=0x7f090008;
        public static final int sure_new_password=0x7f090009;
        public static final int please_input_suggestion=0x7f090045;
        public static final int nick_name=0x7f090005;
        public static final int user_role_type=0x7f09000e;
        public static final int image_desc=0x7f090003;
        public static final int privacy_and_disclaimer=0x7f090040;
        public static final int new_function_introduction=0x7f09003e;
        public static final int submit_suggestion_textsize=0x7f090046;
        public static final int suggestion_feedback=0x7f09003f;
        public static final int exit_account=0x7f090041;
        public static final int arrow_desc=0x7f090042;
        public static final int cancel=0x7f090043;
        public static final int save=0x7f090044;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int StartTheme=0x7f0b0002;
        public static final int fragment_text=0x7f0b0003;
        public static final int dialog=0x7f0b0007;
        public static final int DialogText_Title=0x7f0b000b;
        public static final int spinner_style_white=0x7f0b000d;
        public static final int main_menu_animstyle=0x7f0b0006;
        public static final int mProgress_circle=0x7f0b0008;
        public static final int Dialog=0x7f0b0009;
        public static final int DialogText=0x7f0b000a;
        public static final int main_bar_item=0x7f0b0004;
        public static final int dialog_activity=0x7f0b000e;
        public static final int main_bar_item1=0x7f0b000c;
        public static final int transparentFrameWindowStyle=0x7f0b0005;
    }
    public static final class styleable {
        /** The border color of the marker's on image.
        <p>Must be a color value, in form of "<code>#rgb</code>", "<code>#argb</code>",
                                        "<code>#rrggbb</code>", or "<code>#aarrggbb</code>".
         */
        public static final int CircleImageView_border_color = 1;

        /** The border width of the marker's on image.
        <p>Must be a dimension value, which is a floating point number appended with a
                                        unit such as "<code>14.5sp</code>".
                                        Available units are: px (pixels), dp (density-independent pixels),
                                        sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
                                        This may also be a reference to a resource (in the form
                                        "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
                                        theme attribute (in the form
                                        "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
                                        containing a value of this type.</p>       
         */
        public static final int CircleImageView_border_width = 0;

        public static final int RoundProgressBar_max = 5;

        public static final int RoundProgressBar_roundColor = 0;

        public static final int RoundProgressBar_roundProgressColor = 1;

        public static final int RoundProgressBar_roundWidth = 2;

        public static final int RoundProgressBar_style = 7;

        public static final int RoundProgressBar_textColor = 3;

        public static final int RoundProgressBar_textIsDisplayable = 6;

        public static final int RoundProgressBar_textSize = 4;

        /** drawable displayed at the bottom edge of the sliding layer, may contain
		 translucent pixels
		 */
        public static final int SlidingLayer_shadowDrawable = 0;

        /** size of drawable that should peek out from underneath the sliding layer
		 */
        public static final int SlidingLayer_shadowSize = 1;

        /** wether the sliding layer's state should toggle on tap
		 */
        public static final int SlidingLayer_changeStateOnTap = 2;

        /** the distance between the top of the screen and the top of the sliding layer when open
		 */
        public static final int SlidingLayer_offsetDistance = 3;

        /** the distance between the top of the screen and the top of the first element after the sliding layer
		 */
        public static final int SlidingLayer_previewOffsetDistance = 4;

        /** which edge of the enclosing view this sliding layer should stick to
		 */
        public static final int SlidingLayer_stickTo = 5;


        /** Space in pixels that might appear to the right of your
         sliding content
         */
        public static final int SlidingMenu_rightPadding = 0;

        public static final int[] CircleImageView = {
            0x7f010007, 0x7f010008
        };

        public static final int[] RoundProgressBar = {
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };

        public static final int[] SlidingLayer = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };

        public static final int[] SlidingMenu = {
            0x7f010006
        };
    }
}
